package info.jalralor.controller;

/**
 * A board keeps one password per type: the user one guards the displayed data, the admin one the
 * network and server settings.
 */
public enum PasswordType {
	USER,
	ADMIN;

	public int getId() {
		return ordinal();
	}
}
