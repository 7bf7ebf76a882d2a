/*
 * Keeps a board's name typed apart from other text settings.
 */
package info.jalralor.controller;

public class DeviceName extends StringValue {
	public DeviceName(String value) {
		super(value);
	}
}
