/*
 * Binding that is true while the field's text parses as an int from 0 to 32767, so 0 passes. It
 * recomputes on each text change, and null, empty or non-numeric text gives false.
 */
package info.jalralor.board.ui;

import javafx.beans.binding.BooleanBinding;
import javafx.beans.binding.StringExpression;
import javafx.scene.control.TextField;

public class IsValidPositiveShort extends BooleanBinding {
	private StringExpression expr;

	public IsValidPositiveShort(TextField field) {
		expr = field.textProperty();
		bind(expr);
	}

	@Override
	protected boolean computeValue() {
		int value;
		try {
			value = Integer.parseInt(expr.getValue());
		} catch (NumberFormatException e) {
			return false;
		}

		if (value >= 0 && value <= Short.MAX_VALUE) {
			return true;
		}

		return false;
	}
}
