/*
 * Keeps the server name typed apart from other text settings.
 */
package info.jalralor.controller;

public class ServerNameString extends StringValue {
	public ServerNameString(String value) {
		super(value);
	}
}
