package info.jalralor.controller;

/**
 * The 8 display timing values.
 */
public class DisplayDurationData extends IntValues {
	public DisplayDurationData(int[] values) {
		super(values);
	}
}
