/*
 * Edits a device's display durations and a highlight on/off time window through a JavaFX form
 * loaded from an FXML pane. initialize ties the save button's disabled state to validation of all
 * seven fields. updateView fills the fields from the settings' duration data, or clears them when
 * there are no settings, and shows the two highlight values (minutes since midnight) as H:MM. On
 * save, the field texts are parsed into an array in index order, placed into new settings built
 * from the current ones, and sent through UDPClient inside an FxNetworkHelper update task. The
 * IsValidTime binding and the save handler both rely on parseTime, so they accept exactly the same
 * time strings.
 */
package info.jalralor.bankboard.ui;

import info.jalralor.board.ui.Form;
import info.jalralor.board.ui.FxNetworkHelper;
import info.jalralor.board.ui.FxmlLoadingHelper;
import info.jalralor.board.ui.IsValidPositiveShort;
import info.jalralor.board.ui.SettingsGroup;
import info.jalralor.controller.DeviceSettings;
import info.jalralor.controller.DisplayDurationData;
import info.jalralor.controller.UDPClient;
import info.jalralor.controller.UpdateOperations;

import java.net.URL;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.beans.binding.BooleanBinding;
import javafx.beans.binding.StringExpression;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.stage.Window;

public class TimingsController extends SettingsGroup implements Initializable
{
	/**
	 * Slot positions in the duration data array; updateView reads and saveButtonClicked writes
	 * through these same constants, so the two stay aligned.
	 */
	private static final int TIME_TIMING_INDEX = 0;
	private static final int DATE_TIMING_INDEX = 1;
	private static final int TEMPERATURE_TIMING_INDEX = 2;
	private static final int FADE_TIMING_INDEX = 3;
	private static final int CURRENCY_TIMING_INDEX = 4;
	private static final int HIGHLIGHT_ON_INDEX = 5;
	private static final int HIGHLIGHT_OFF_INDEX = 6;
	@FXML
	private TextField timeTimingField;
	@FXML
	private TextField dateTimingField;
	@FXML
	private TextField temperatureTimingField;
	@FXML
	private TextField fadeTimingField;
	@FXML
	private TextField currencyTimingField;
	@FXML
	private TextField highlightOnField;
	@FXML
	private TextField highlightOffField;
	@FXML
	private Button saveButton;

	public static Form<TimingsController> load()
	{
		return FxmlLoadingHelper.load(TimingsController.class,
		        "fxml/TimingsPane.fxml");
	}

	@Override
	public void initialize(URL url, ResourceBundle rb)
	{
		// The chained binding is true only when all five duration fields pass IsValidPositiveShort
		// and both highlight fields parse as times, so save stays disabled otherwise and the
		// handler can call Integer.parseInt without catching.
		BooleanBinding isValidInput = new IsValidPositiveShort(timeTimingField).and(
		        new IsValidPositiveShort(dateTimingField)).and(new IsValidPositiveShort(
		        temperatureTimingField)).and(new IsValidPositiveShort(fadeTimingField))
		        .and(new IsValidPositiveShort(currencyTimingField)).and(new IsValidTime(
		                highlightOnField)).and(new IsValidTime(highlightOffField));
		saveButton.disableProperty().bind(isValidInput.not());
	}

	@Override
	protected void updateView(DeviceSettings settings)
	{
		if (settings != null)
		{
			DisplayDurationData dd = settings.getDisplayDurationData();
			timeTimingField.setText(Integer.toString(dd.getValue(TIME_TIMING_INDEX)));
			dateTimingField.setText(Integer.toString(dd.getValue(DATE_TIMING_INDEX)));
			temperatureTimingField.setText(Integer.toString(dd
			        .getValue(TEMPERATURE_TIMING_INDEX)));
			fadeTimingField.setText(Integer.toString(dd.getValue(FADE_TIMING_INDEX)));
			currencyTimingField.setText(Integer.toString(dd
			        .getValue(CURRENCY_TIMING_INDEX)));
			highlightOnField.setText(formatTime(dd.getValue(HIGHLIGHT_ON_INDEX)));
			highlightOffField.setText(formatTime(dd.getValue(HIGHLIGHT_OFF_INDEX)));
		} else
		{
			timeTimingField.setText("");
			dateTimingField.setText("");
			temperatureTimingField.setText("");
			fadeTimingField.setText("");
			currencyTimingField.setText("");
			highlightOffField.setText("");
			highlightOnField.setText("");
		}
	}

	/**
	 * Splits minutes since midnight into hours and zero-padded minutes, e.g. 545 becomes "9:05".
	 */
	private static String formatTime(int time)
	{
		return String.format("%d:%02d", time / 60, time % 60);
	}

	// Returns minutes since midnight, or -1 if the text is not a valid H:MM time.
	private static int parseTime(String time)
	{
		Matcher m = timePattern.matcher(time);
		if (!m.matches())
			return -1;
		int hour, min;
		try
		{
			hour = Integer.parseInt(m.group(1));
			min = Integer.parseInt(m.group(2));
		} catch (NumberFormatException e)
		{
			return -1;
		}
		// The pattern alone admits values up to 99:99, so this range check rejects "24:00" or
		// "7:60"; "7:30" yields 7*60+30 = 450.
		if (hour > 23 || min > 59)
			return -1;
		return hour * 60 + min;
	}

	@Override
	public Window getWindow()
	{
		// Works only once the field is attached to a scene; getScene() is null before that.
		return timeTimingField.getScene().getWindow();
	}

	@Override
	public String getGroupName()
	{
		return "Отображение информации";
	}

	@FXML
	private void saveButtonClicked(ActionEvent event)
	{
		// The array has eight slots, but only indices 0 to 6 are assigned here, so slot 7 keeps
		// the default 0.
		int[] dd = new int[8];
		dd[TIME_TIMING_INDEX] = Integer.parseInt(timeTimingField.getText());
		dd[DATE_TIMING_INDEX] = Integer.parseInt(dateTimingField.getText());
		dd[TEMPERATURE_TIMING_INDEX] = Integer.parseInt(temperatureTimingField.getText());
		dd[FADE_TIMING_INDEX] = Integer.parseInt(fadeTimingField.getText());
		dd[CURRENCY_TIMING_INDEX] = Integer.parseInt(currencyTimingField.getText());
		dd[HIGHLIGHT_ON_INDEX] = parseTime(highlightOnField.getText());
		dd[HIGHLIGHT_OFF_INDEX] = parseTime(highlightOffField.getText());
		// New settings start from the current ones via the DeviceSettings constructor, and only
		// the display duration data is replaced.
		DeviceSettings newSettings = new DeviceSettings(getDeviceSettings());
		newSettings.setDisplayDurationData(new DisplayDurationData(dd));
		// The helper is given the password type of the display-duration change operation and later
		// supplies the password to runInBackground.
		FxNetworkHelper.updateWithNotification(this, newSettings,
		        UpdateOperations.CHANGE_DISPLAY_DURATION_SETTINGS.getPasswordType(),
		        new FxNetworkHelper.UpdatingTask()
		        {
			        @Override
			        public void runInBackground(DeviceSettings oldSettings,
			                DeviceSettings newSettings, int password) throws Exception
			        {
				        // Sends the whole new settings object with that password, passing the
				        // broadcast flag from getUseBroadcastRequests.
				        UDPClient.getClient().updateDynamicData(newSettings, password,
				                getUseBroadcastRequests());
			        }

			        public void onFinished(DeviceSettings newSettings)
			        {
			        }

			        @Override
			        public void onError(Exception e)
			        {
			        }
		        });
	}

	/**
	 * Recomputes whenever the bound text property changes and reports whether parseTime accepts
	 * the current text.
	 */
	private static class IsValidTime extends BooleanBinding
	{
		private StringExpression expr;

		public IsValidTime(TextField f)
		{
			expr = f.textProperty();
			bind(expr);
		}

		@Override
		protected boolean computeValue()
		{
			return parseTime(expr.getValue()) != -1;
		}
	}

	/**
	 * A one- or two-digit hour, a colon, then exactly two minute digits; matches() requires the
	 * whole text to fit, so "9:5" or " 9:05" are rejected.
	 */
	private static final Pattern timePattern = Pattern
	        .compile("([0-9]{1,2}):([0-9]{2})");
}
