package info.jalralor.controller;

/**
 * Updates a board accepts. Each one changes only its own group of settings fields and needs the
 * password of its type.
 */
public enum UpdateOperations {
	CHANGE_NVRAM_SETTINGS(PasswordType.USER),
	CHANGE_DATE_TIME_SETTINGS(PasswordType.USER),
	CHANGE_NETWORK_SETTINGS(PasswordType.ADMIN),
	CHANGE_SERVER_CONFIG(PasswordType.ADMIN),
	CHANGE_DISPLAY_DURATION_SETTINGS(PasswordType.USER),
	CHANGE_CREEPING_LINE_SETTINGS(PasswordType.USER);

	private final PasswordType passwordType;

	private UpdateOperations(PasswordType passwordType) {
		this.passwordType = passwordType;
	}

	public PasswordType getPasswordType() {
		return passwordType;
	}
}
