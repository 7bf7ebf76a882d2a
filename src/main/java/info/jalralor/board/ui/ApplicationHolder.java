/*
 * Holds one shared JavaFX Application reference in a static field; the class cannot be
 * instantiated.
 */
package info.jalralor.board.ui;

import javafx.application.Application;

public class ApplicationHolder {
	private ApplicationHolder() {}

	public static Application theApplication;
}
