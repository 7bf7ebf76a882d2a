/*
 * Edits a device's IP address, mask, gateway and name. initialize keeps the save button disabled
 * until the three address fields parse as IP addresses and the name is non-empty. updateView fills
 * or clears the fields from the selected settings. The save handler parses the fields into new
 * settings and sends them through FxNetworkHelper with the network password type.
 */
package info.jalralor.board.ui;

import info.jalralor.controller.DeviceName;
import info.jalralor.controller.DeviceSettings;
import info.jalralor.controller.IPAddress;
import info.jalralor.controller.UDPClient;
import info.jalralor.controller.UpdateOperations;

import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.binding.BooleanBinding;
import javafx.beans.binding.StringExpression;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.stage.Window;

public class NetworkSettingsController extends SettingsGroup implements Initializable {
	/**
	 * Unlike the other panes, this one loads its FXML directly; an unreadable resource yields null
	 * rather than an exception.
	 */
	public static Form<NetworkSettingsController> load() {
		try {
			FXMLLoader loader = new FXMLLoader(NetworkSettingsController.class.getResource("fxml/NetworkSettingsPane.fxml"));
			loader.load();
			return new Form<NetworkSettingsController>(loader.<NetworkSettingsController>getController(), loader.<Pane>getRoot());
		} catch (IOException ignore) {
			return null;
		}
	}

	@Override
	public String getGroupName() {
		return "Сетевые настройки";
	}

	@Override
	protected void updateView(DeviceSettings settings) {
		if (settings != null) {
			addressField.setText(settings.getIp().toString());
			maskField.setText(settings.getMask().toString());
			gatewayField.setText(settings.getGateway().toString());
			nameField.setText(settings.getName().toString());
		} else {
			addressField.setText("");
			maskField.setText("");
			gatewayField.setText("");
			nameField.setText("");
		}
	}

	/**
	 * True while the bound text is non-null and IPAddress.isAddress accepts it; the null check
	 * runs first.
	 */
	private static class IsIpAddress extends BooleanBinding {
		private StringExpression string;

		public IsIpAddress(StringExpression expression) {
			bind(expression);
			string = expression;
		}

		@Override
		protected boolean computeValue() {
			return string.get() != null && IPAddress.isAddress(string.get());
		}
	}

	@Override
	public void initialize(URL location, ResourceBundle resources) {
		// Joined with and, so any single invalid field disables saving; the name only has to
		// differ from the empty string.
		BooleanBinding isInputValid = new IsIpAddress(addressField.textProperty())
				.and(new IsIpAddress(maskField.textProperty()))
				.and(new IsIpAddress(gatewayField.textProperty()))
				.and(nameField.textProperty().isNotEqualTo(""));
		// The binding keeps the button state current as the user types, enabling it only when
		// every check passes.
		saveButton.disableProperty().bind(isInputValid.not());
	}

	@Override
	public Window getWindow() {
		return saveButton.getScene().getWindow();
	}

	@FXML
	private void saveButtonClicked(MouseEvent event) {
		DeviceSettings newSettings = new DeviceSettings(getDeviceSettings());
		// parse is only reached through the button, which stays disabled unless isAddress accepted
		// each field.
		newSettings.setIp(IPAddress.parse(addressField.getText()));
		newSettings.setMask(IPAddress.parse(maskField.getText()));
		newSettings.setGateway(IPAddress.parse(gatewayField.getText()));
		newSettings.setName(new DeviceName(nameField.getText()));

		FxNetworkHelper.UpdatingTask task = new FxNetworkHelper.UpdatingTask() {
			@Override
			public void runInBackground(DeviceSettings oldSettings, DeviceSettings newSettings, int password) throws Exception {
				// Receives both the group's current settings and the edited copy.
				UDPClient.getClient().updateDeviceNetworkSettings(oldSettings, newSettings, password, getUseBroadcastRequests());
			}

			@Override
			public void onFinished(DeviceSettings newSettings) {
			}

			@Override
			public void onError(Exception e) {
			}
		};

		FxNetworkHelper.updateWithNotification(this, newSettings, UpdateOperations.CHANGE_NETWORK_SETTINGS.getPasswordType(), task);
	}

	@FXML
	private TextField addressField;

	@FXML
	private TextField maskField;

	@FXML
	private TextField gatewayField;

	@FXML
	private TextField nameField;

	@FXML
	private Button saveButton;

	@FXML
	private Pane root;
}
