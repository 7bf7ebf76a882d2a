package info.jalralor.board.ui;

import java.io.IOException;

import javafx.fxml.FXMLLoader;
import javafx.scene.layout.Pane;

public class FxmlLoadingHelper {
	private FxmlLoadingHelper() {}

	/**
	 * Loads the FXML at the path beside the class. A load failure returns null, as in
	 * NetworkSettingsController.load.
	 */
	public static <T> Form<T> load(Class<T> controllerClass, String path) {
		try {
			FXMLLoader loader = new FXMLLoader(controllerClass.getResource(path));
			loader.load();
			return new Form<T>(loader.<T>getController(), loader.<Pane>getRoot());
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
