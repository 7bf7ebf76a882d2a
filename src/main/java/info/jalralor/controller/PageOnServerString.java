/*
 * Keeps the page path on the server typed apart from other text settings.
 */
package info.jalralor.controller;

public class PageOnServerString extends StringValue {
	public PageOnServerString(String value) {
		super(value);
	}
}
