package info.jalralor.controller;

/**
 * The 64 values a board shows: currency rates and cross rates.
 */
public class UserData extends IntValues {
	public UserData(int[] values) {
		super(values);
	}
}
