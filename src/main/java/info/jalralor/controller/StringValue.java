package info.jalralor.controller;

/**
 * Base of the text settings: built from a String, toString() gives it back.
 */
public abstract class StringValue {
	private final String value;

	protected StringValue(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}
}
