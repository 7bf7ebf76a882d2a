/*
 * Immutable brightness level, carried in datagrams as a plain integer.
 */
package info.jalralor.controller;

public class DisplayBrightness {
	private final int value;

	public DisplayBrightness(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
