/*
 * Supplies the about pane as one more settings group: load builds it from FXML,
 * ApplicationLaunchHelper uses getGroupName as the tab title, and getWindow reaches the window
 * through the label's scene.
 */
package info.jalralor.board.ui;

import info.jalralor.controller.DeviceSettings;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.stage.Window;

/**
 * Shows the program name and version.
 */
public class AboutController extends SettingsGroup implements Initializable {
	public static Form<AboutController> load() {
		return FxmlLoadingHelper.load(AboutController.class, "fxml/AboutPane.fxml");
	}

	@Override
	public void initialize(URL location, ResourceBundle resources) {
	}

	@Override
	protected void updateView(DeviceSettings settings) {
	}

	@Override
	public String getGroupName() {
		return "О программе";
	}

	@Override
	public Window getWindow() {
		// Works only once the pane sits in a scene; before that getScene gives null.
		return nameLabel.getScene().getWindow();
	}

	@FXML
	private Label nameLabel;
}
