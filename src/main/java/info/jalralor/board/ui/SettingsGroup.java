/*
 * Base for settings panes tied to one device's settings. Every change of the deviceSettings
 * property calls the subclass's updateView with the new value, including null, which subclasses
 * treat as no device. Flags control whether updates ask for a password and whether broadcast
 * requests may be used. FxNetworkHelper reads these flags and uses getWindow to place its dialogs.
 */
package info.jalralor.board.ui;

import info.jalralor.config.bankboard.ConfigManager;
import info.jalralor.config.bankboard.DeviceConfig;
import info.jalralor.config.bankboard.Exceptions;
import info.jalralor.controller.DeviceSettings;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.Initializable;
import javafx.stage.Window;

public abstract class SettingsGroup implements Initializable {
	public SettingsGroup() {
		// Registered in the constructor so it applies to the first setDeviceSettings. Setting the
		// same object again does not notify, so changes made in place need an explicit updateView.
		deviceSettings.addListener(new ChangeListener<DeviceSettings>() {
			@Override
			public void changed(ObservableValue<? extends DeviceSettings> observable, DeviceSettings oldValue, DeviceSettings newValue) {
				updateView(newValue);
			}
		});
	}

	private boolean useConfig;

	public boolean getUseConfig() {
		return useConfig;
	}

	public void setUseConfig(boolean value) {
		useConfig = value;
	}

	/**
	 * When false, update sends -1 as the password and never consults the cache or the dialog.
	 */
	private boolean askPassword;

	public boolean getAskPassword() {
		return askPassword;
	}

	public void setAskPassword(boolean value) {
		askPassword = value;
	}

	private ObjectProperty<DeviceSettings> deviceSettings = new SimpleObjectProperty<>();

	public DeviceSettings getDeviceSettings() {
		return deviceSettings.get();
	}

	public void setDeviceSettings(DeviceSettings settings) {
		deviceSettings.set(settings);
	}

	public ObjectProperty<DeviceSettings> deviceSettingsProperty() {
		return deviceSettings;
	}

	public abstract String getGroupName();

	protected abstract void updateView(DeviceSettings settings);

	public abstract Window getWindow();

	private BooleanProperty useBroadcastRequests = new SimpleBooleanProperty();

	/**
	 * Broadcast needs this group's flag and, if the device has a config, the config's consent too;
	 * a device without a config falls back to the flag alone. A device must be selected, since its
	 * MAC address is read.
	 */
	public boolean getUseBroadcastRequests() {
		boolean sendBroadcastRequests = useBroadcastRequests.get();
		DeviceConfig config;
		try {
			config = ConfigManager.getManager().getConfig(deviceSettings.get().getMACAddress());
		} catch (Exceptions.DeviceNotFound exception) {
			return sendBroadcastRequests;
		}
		return config.shouldUseBroadcast() && sendBroadcastRequests;
	}

	public void setUseBroadcastRequests(boolean value) {
		useBroadcastRequests.set(value);
	}

	public BooleanProperty useBroadcastRequestsProperty() {
		return useBroadcastRequests;
	}
}
