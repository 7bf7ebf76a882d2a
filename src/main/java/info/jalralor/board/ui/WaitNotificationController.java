package info.jalralor.board.ui;

import javafx.scene.Scene;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * The "please wait" window shown while a request to a board runs.
 */
public class WaitNotificationController {
	public static Stage createModalStage(Window window) {
		Form<WaitNotificationController> form = FxmlLoadingHelper.load(WaitNotificationController.class, "fxml/WaitNotification.fxml");
		Stage stage = new Stage();
		stage.initOwner(window);
		stage.initModality(Modality.WINDOW_MODAL);
		stage.setScene(new Scene(form.getRoot()));
		return stage;
	}
}
