/*
 * Binding that is true while a text field's text is not empty, recomputed on each text change;
 * whitespace-only text counts as non-empty.
 */
package info.jalralor.board.ui;

import javafx.beans.binding.BooleanBinding;
import javafx.beans.binding.StringExpression;
import javafx.scene.control.TextField;

public class StringValidatorBinding extends BooleanBinding {
	private StringExpression expr;

	public StringValidatorBinding(TextField field) {
		expr = field.textProperty();
		bind(expr);
	}

	public static StringValidatorBinding isNonEmptyString(TextField field) {
		return new StringValidatorBinding(field);
	}

	@Override
	protected boolean computeValue() {
		return !expr.getValue().isEmpty();
	}
}
