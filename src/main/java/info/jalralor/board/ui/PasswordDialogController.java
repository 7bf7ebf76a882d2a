/*
 * Shows a modal password dialog owned by the caller's window and blocks until it closes. The
 * controller's password field stays -1 unless OK was pressed, so askForPassword returns whatever
 * the button handlers left there.
 */
package info.jalralor.board.ui;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.PasswordField;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * Modal dialog that asks for a board password.
 */
public class PasswordDialogController implements Initializable {
	/**
	 * The default -1 survives cancelling and closing by the window frame, since only the OK
	 * handler writes it.
	 */
	private int password = -1;

	/**
	 * Returns the entered password, or -1 when the dialog is cancelled or closed.
	 */
	public static int askForPassword(Window window) {
		Form<PasswordDialogController> form = FxmlLoadingHelper.load(PasswordDialogController.class, "fxml/PasswordDialog.fxml");
		Stage stage = new Stage();
		stage.initOwner(window);
		stage.initModality(Modality.WINDOW_MODAL);
		stage.setTitle("Пароль");
		stage.setScene(new Scene(form.getRoot()));
		// Blocks until a handler or the frame hides the window, so the value read next is final.
		stage.showAndWait();
		return form.getController().password;
	}

	@Override
	public void initialize(URL location, ResourceBundle resources) {
		// OK stays disabled until the field holds an unsigned integer, the text that
		// okButtonClicked parses.
		okButton.disableProperty().bind(IntegerValidatorBinding.containsUnsignedInteger(passwordField).not());
	}

	@FXML
	private void okButtonClicked(ActionEvent event) {
		password = Integer.parseInt(passwordField.getText());
		passwordField.getScene().getWindow().hide();
	}

	@FXML
	private void cancelButtonClicked(ActionEvent event) {
		passwordField.getScene().getWindow().hide();
	}

	@FXML
	private PasswordField passwordField;

	@FXML
	private Button okButton;
}
