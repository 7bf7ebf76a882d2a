/*
 * Keeps the creeping line text typed apart from other text settings.
 */
package info.jalralor.controller;

public class CreepingLineText extends StringValue {
	public CreepingLineText(String value) {
		super(value);
	}
}
