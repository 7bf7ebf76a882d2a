package info.jalralor.controller;

/**
 * Base of the fixed-length integer blocks a board stores.
 */
public abstract class IntValues {
	private final int[] values;

	protected IntValues(int[] values) {
		this.values = values.clone();
	}

	public int getValue(int i) {
		return values[i];
	}

	int[] getValues() {
		return values.clone();
	}
}
