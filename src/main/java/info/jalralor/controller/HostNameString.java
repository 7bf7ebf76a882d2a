/*
 * Keeps the server's host name typed apart from other text settings.
 */
package info.jalralor.controller;

public class HostNameString extends StringValue {
	public HostNameString(String value) {
		super(value);
	}
}
