/*
 * Shows a short message as a styled label popup, centred horizontally near the bottom of a window.
 * The popup stays fully visible for three seconds, fades out over half a second, then hides.
 * Escape or auto-hide can close it sooner.
 */
package info.jalralor.board.ui;

import javafx.animation.FadeTransition;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Label;
import javafx.stage.Popup;
import javafx.stage.Window;
import javafx.util.Duration;

public class PopupHelper {
	private static final int POPUP_BOTTOM_OFFSET = 75;
	private static final Duration VISIBILITY_DURATION = new Duration(3000);
	private static final Duration FADE_DURATION = new Duration(500);

	public static Popup showPopup(String message, Window window) {
		final Popup result = new Popup();
		result.setAutoFix(true);
		result.setAutoHide(true);
		result.setHideOnEscape(true);
		Label label = new Label(message);
		label.getStylesheets().add(PopupHelper.class.getResource("css/popup.css").toString());
		label.getStyleClass().add("popup");
		result.getContent().add(label);

		// Shown before positioning, because the popup's width and height are only known once the
		// label is laid out.
		result.show(window);
		// Example: a window at x 100, width 800, with a popup 200 wide gives x = 100 + 400 - 100 =
		// 400; at y 50, height 600, with a popup 40 high, y = 50 + 600 - 40 - 75 = 535.
		double x = window.getX() + window.getWidth() / 2 - result.getWidth() / 2;
		double y = window.getY() + window.getHeight() - result.getHeight() - POPUP_BOTTOM_OFFSET;
		result.setX(x);
		result.setY(y);

		// The label is the popup's only content node, so fading it fades the whole popup.
		FadeTransition fade = new FadeTransition(FADE_DURATION, result.getContent().get(0));
		fade.setDelay(VISIBILITY_DURATION);
		fade.setFromValue(1);
		fade.setToValue(0);
		fade.setOnFinished(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent t) {
				result.hide();
			}
		});
		fade.play();

		return result;
	}
}
