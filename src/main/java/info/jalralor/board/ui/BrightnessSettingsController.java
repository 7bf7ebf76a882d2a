/*
 * Edits a device's display brightness and whether its display is on. initialize limits the slider
 * to whole steps from 0 to 9. updateView copies the selected settings into the slider and toggle,
 * and the base class calls it whenever the settings change. The save handler builds new settings
 * from the current ones, applies the control values, and sends them through FxNetworkHelper as an
 * NVRAM update.
 */
package info.jalralor.board.ui;

import info.jalralor.controller.DeviceSettings;
import info.jalralor.controller.DisplayBrightness;
import info.jalralor.controller.UDPClient;
import info.jalralor.controller.UpdateOperations;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Slider;
import javafx.scene.control.ToggleButton;
import javafx.stage.Window;

public class BrightnessSettingsController extends SettingsGroup implements Initializable {
	public static Form<BrightnessSettingsController> load() {
		return FxmlLoadingHelper.load(BrightnessSettingsController.class, "fxml/BrightnessSettingsPane.fxml");
	}

	@Override
	public void initialize(URL location, ResourceBundle resources) {
		// Brightness runs from 0 to 9, with one major tick per level.
		brightnessSlider.setMin(0);
		brightnessSlider.setMax(9);
		brightnessSlider.setMajorTickUnit(1);
	}

	@Override
	protected void updateView(DeviceSettings settings) {
		if (settings != null) {
			brightnessSlider.setValue(settings.getBrightness().getValue());
			// The toggle means "on", so its state is the inverse of the device's display-off flag.
			turnOnButton.setSelected(!settings.getIsDisplayOff());
		}
		else {
			// With no device selected, the controls show brightness 0 and the display as off.
			brightnessSlider.setValue(0);
			turnOnButton.setSelected(false);
		}
	}

	@Override
	public Window getWindow() {
		return brightnessSlider.getScene().getWindow();
	}

	@Override
	public String getGroupName() {
		return "Яркость";
	}

	public BrightnessSettingsController() {
	}

	@FXML
	private void saveButtonClicked(ActionEvent event) {
		// Edits go into a separate object; FxNetworkHelper merges them into the group's current
		// settings only after the device accepts them.
		DeviceSettings newSettings = new DeviceSettings(getDeviceSettings());
		// The slider holds a double and the cast truncates, so a slider position of 4.7 is sent as
		// brightness 4.
		newSettings.setBrightness(new DisplayBrightness((int) brightnessSlider.getValue()));
		newSettings.setIsDisplayOff(!turnOnButton.isSelected());

		FxNetworkHelper.updateWithNotification(this, newSettings, UpdateOperations.CHANGE_NVRAM_SETTINGS.getPasswordType(), new FxNetworkHelper.UpdatingTask() {
			@Override
			public void runInBackground(DeviceSettings oldSettings, DeviceSettings newSettings, int password) throws Exception {
				UDPClient.getClient().updateNVRAMData(newSettings, password, getUseBroadcastRequests());
			}

			@Override
			public void onFinished(DeviceSettings newSettings) {
			}

			@Override
			public void onError(Exception e) {
			}
		});
	}

  @FXML
  private Slider brightnessSlider;

  @FXML
  private ToggleButton turnOnButton;
}
