/*
 * Boolean binding that is true while a text field holds a decimal integer inside a fixed range,
 * recomputed whenever the text changes. The static factories pick ranges from the Java integer
 * types.
 */
package info.jalralor.board.ui;

import javafx.beans.binding.BooleanBinding;
import javafx.beans.binding.StringExpression;
import javafx.scene.control.TextField;

public class IntegerValidatorBinding extends BooleanBinding {
	private StringExpression expr;
	private long min;
	private long max;

	private IntegerValidatorBinding(TextField field, long min, long max) {
		expr = field.textProperty();
		this.min = min;
		this.max = max;
		bind(expr);
	}

	public static IntegerValidatorBinding containsByte(TextField field) {
		return new IntegerValidatorBinding(field, Byte.MIN_VALUE, Byte.MAX_VALUE);
	}

	/**
	 * The unsigned variants only exclude negatives and keep the signed maximum as the upper bound,
	 * so 200 fails containsUnsignedByte.
	 */
	public static IntegerValidatorBinding containsUnsignedByte(TextField field) {
		return new IntegerValidatorBinding(field, 0, Byte.MAX_VALUE);
	}

	public static IntegerValidatorBinding containsShort(TextField field) {
		return new IntegerValidatorBinding(field, Short.MIN_VALUE, Short.MAX_VALUE);
	}

	public static IntegerValidatorBinding containsUnsignedShort(TextField field) {
		return new IntegerValidatorBinding(field, 0, Short.MAX_VALUE);
	}

	public static IntegerValidatorBinding containsInteger(TextField field) {
		return new IntegerValidatorBinding(field, Integer.MIN_VALUE, Integer.MAX_VALUE);
	}

	public static IntegerValidatorBinding containsUnsignedInteger(TextField field) {
		return new IntegerValidatorBinding(field, 0, Integer.MAX_VALUE);
	}

	@Override
	protected boolean computeValue() {
		long value;
		try {
			// Parsing as long lets one check serve every range. Null, empty or non-digit text such
			// as "12a", and values beyond the long range, throw and yield false.
			value = Long.parseLong(expr.getValue());
		} catch (NumberFormatException e) {
			return false;
		}

		if (value >= min && value <= max) {
			return true;
		}

		return false;
	}
}
