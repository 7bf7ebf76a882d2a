/*
 * Shows a device's clock as separate date and time text fields and, on sync, sets the device to
 * this computer's current local time. The sync handler builds new settings holding a fresh
 * GregorianCalendar and sends them through FxNetworkHelper with the date/time password type. On
 * success it redraws the fields from the merged settings.
 */
package info.jalralor.board.ui;

import info.jalralor.controller.DeviceSettings;
import info.jalralor.controller.UDPClient;
import info.jalralor.controller.UpdateOperations;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.TextField;
import javafx.stage.Window;

public class DateTimeController extends SettingsGroup implements Initializable {
	/**
	 * Day/month/four-digit-year for the date field; the time field below uses a 24-hour clock.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
	private static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

	public static Form<DateTimeController> load() {
		return FxmlLoadingHelper.load(DateTimeController.class, "fxml/DateTimePane.fxml");
	}

	@Override
	public void initialize(URL location, ResourceBundle resources) {
	}

	@Override
	protected void updateView(DeviceSettings settings) {
		if (settings != null) {
			// One Date feeds both formats, so the date and time fields always describe the same
			// instant.
			Date date = settings.getDateTime().getTime();
			dateField.setText(dateFormat.format(date));
			timeField.setText(timeFormat.format(date));
		}
		else {
			dateField.setText("");
			timeField.setText("");
		}
	}

	@Override
	public String getGroupName() {
		return "Дата и время";
	}

	@Override
	public Window getWindow() {
		return dateField.getScene().getWindow();
	}

	@FXML
	private void syncButtonClicked(ActionEvent event) {
		DeviceSettings newSettings = new DeviceSettings(getDeviceSettings());
		// A new GregorianCalendar holds the moment of the click in the default time zone.
		newSettings.setDateTime(new GregorianCalendar());

		FxNetworkHelper.updateWithNotification(this, newSettings, UpdateOperations.CHANGE_DATE_TIME_SETTINGS.getPasswordType(), new FxNetworkHelper.UpdatingTask() {
			@Override
			public void runInBackground(DeviceSettings oldSettings, DeviceSettings newSettings, int password) throws Exception {
				UDPClient.getClient().updateDateTimeSettings(newSettings, password, getUseBroadcastRequests());
			}

			@Override
			public void onFinished(DeviceSettings newSettings) {
				// The group's settings object was updated in place rather than replaced, so the
				// property listener does not fire and the fields must be redrawn here.
				updateView(newSettings);
			}

			@Override
			public void onError(Exception e) {
			}
		});
	}

  @FXML
  private TextField dateField;

    @FXML
    private TextField timeField;
}
