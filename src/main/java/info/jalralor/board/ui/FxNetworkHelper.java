/*
 * Runs device network operations on daemon background threads while the caller's window shows a
 * modal wait stage. update resolves a password from PasswordStorage or a dialog and runs the
 * caller's UpdatingTask off the UI thread. On success it merges the new values into the group's
 * current settings and confirms with a popup; a wrong-password failure drops the cached password.
 * search and synchronize use SyncWorker, which hands the resulting device list to a SyncTask and
 * then closes the wait stage.
 */
package info.jalralor.board.ui;

import info.jalralor.config.bankboard.ConfigManager;
import info.jalralor.config.bankboard.DeviceConfig;
import info.jalralor.controller.DeviceSettings;
import info.jalralor.controller.DeviceType;
import info.jalralor.controller.Exceptions;
import info.jalralor.controller.PasswordType;
import info.jalralor.controller.UDPClient;

import java.util.ArrayList;
import java.util.List;

import javafx.concurrent.Task;
import javafx.stage.Stage;
import javafx.stage.Window;

public class FxNetworkHelper {
	private FxNetworkHelper() {}

	/**
	 * Shared completion for list-producing workers, while subclasses supply call. On success the
	 * results go to the SyncTask before the wait stage closes. On failure the exception message is
	 * shown as a popup over the window.
	 */
	private static abstract class SyncWorker extends Task<List<DeviceSettings>> {
		private SyncTask task;
		private Stage waitNotification;
		private Window window;

		public SyncWorker(SyncTask task, Stage waitNotification, Window window) {
			this.task = task;
			this.waitNotification = waitNotification;
			this.window = window;
		}

		@Override
		protected void succeeded() {
			task.processResults(getValue());
			waitNotification.hide();
		}

		@Override
		protected void failed() {
			Throwable e = getException();
			e.printStackTrace();
			PopupHelper.showPopup(e.getMessage(), window);
			waitNotification.hide();
		}
	}

	/**
	 * A daemon thread does not keep the JVM running after the UI closes, even while a network call
	 * is still blocked.
	 */
	private static void startThread(Runnable runnable) {
		Thread thread = new Thread(runnable);
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * runInBackground runs on the worker thread and may throw; onFinished and onError run on the
	 * FX application thread once the work ends.
	 */
	public static interface UpdatingTask {
		void runInBackground(DeviceSettings oldSettings, DeviceSettings newSettings, int password) throws Exception;
		void onFinished(DeviceSettings newSettings);
		void onError(Exception e);
	}

	/**
	 * Returns false only when the user cancels the password dialog; otherwise it starts the work
	 * and returns true. Unless beQuiet is set, the call blocks in showAndWait until the task hides
	 * the wait stage.
	 */
	public static boolean update(final SettingsGroup settingsGroup, final DeviceSettings newSettings, final PasswordType passwordType, final UpdatingTask task, boolean beQuiet) {
		final DeviceSettings oldSettings = settingsGroup.getDeviceSettings();
		final PasswordStorage passwordStorage = PasswordStorage.getStorage();

		int password;
		if (settingsGroup.getAskPassword()) {
			// Passwords are cached per device and password type, so the dialog appears once per
			// pair until a wrong-password error clears the entry.
			if (passwordStorage.havePassword(oldSettings, passwordType)) {
				password = passwordStorage.getPassword(oldSettings, passwordType);
			}
			else {
				password = PasswordDialogController.askForPassword(settingsGroup.getWindow());
				if (password == -1) {
					return false;
				}
				// Cached before the request is sent; if the device rejects it, failed() removes it
				// again.
				passwordStorage.setPassword(oldSettings, passwordType, password);
			}
		}
		else {
			// -1 stands for no password, the same value the dialog returns on cancel.
			password = -1;
		}

		// Created even in quiet mode, where it is never shown.
		final Stage waitNotification = WaitNotificationController.createModalStage(settingsGroup.getWindow());
		// The anonymous Task can only capture effectively final locals, and password is assigned
		// in several branches.
		final int finalPassword = password;
		Task<Void> fxTask = new Task<Void>() {
			@Override
			protected Void call() throws Exception {
				task.runInBackground(oldSettings, newSettings, finalPassword);
				return null;
			}

			@Override
			protected void succeeded() {
				// Merges into the object the settings group already holds. Because the property is
				// not set again, its change listener does not run.
				oldSettings.updateWith(newSettings);
				task.onFinished(oldSettings);
				if (!beQuiet) {
					waitNotification.hide();
					PopupHelper.showPopup("Сохранено", settingsGroup.getWindow());
				}
			}

			@Override
			protected void failed() {
				Throwable e = getException();
				e.printStackTrace();
				// Only a wrong-password error clears the cached entry, so the next attempt asks
				// again; other errors keep it.
				if (e instanceof Exceptions.WrongPassword) {
					passwordStorage.removePassword(oldSettings, passwordType);
				}
				if (!beQuiet) {
					waitNotification.hide();
					PopupHelper.showPopup(e.getMessage(), settingsGroup.getWindow());
				}
				task.onError((Exception) e);
			}
		};

		startThread(fxTask);
		// In quiet mode nothing blocks and no popup appears, so the caller returns immediately.
		if (!beQuiet) {
			waitNotification.showAndWait();
		}
		return true;
	}

	public static void updateWithNotification(final SettingsGroup settingsGroup, final DeviceSettings newSettings, final PasswordType passwordType, final UpdatingTask task) {
		update(settingsGroup, newSettings, passwordType, task, false);
	}

	public static void updateWithoutNotification(final SettingsGroup settingsGroup, final DeviceSettings newSettings, final PasswordType passwordType, final UpdatingTask task) {
		update(settingsGroup, newSettings, passwordType, task, true);
	}

	public static interface SyncTask {
		public void processResults(List<DeviceSettings> results);
	}

	/**
	 * Blocks the caller in showAndWait until the worker's completion hides the wait stage.
	 */
	public static void search(final DeviceType deviceType, final Window window, final SyncTask task) {
		Stage waitNotification = WaitNotificationController.createModalStage(window);
		SyncWorker worker = new SyncWorker(task, waitNotification, window) {
			@Override
			public List<DeviceSettings> call() throws Exception {
				return UDPClient.getClient().searchForDevices(deviceType);
			}
		};
		startThread(worker);
		waitNotification.showAndWait();
	}

	public static void synchronize(final DeviceType type, final Window window, final SyncTask task, final boolean broadcastRequest) {
		Stage waitNotification = WaitNotificationController.createModalStage(window);
		SyncWorker worker = new SyncWorker(task, waitNotification, window) {
			@Override
			public List<DeviceSettings> call() throws Exception {
				List<DeviceSettings> result = new ArrayList<DeviceSettings>();
				// Queries each configured device with an IP address one at a time and keeps only
				// non-null replies. Broadcast is used for a device only when both its config and
				// the caller allow it.
				for (DeviceConfig c: ConfigManager.getManager().getAllConfigs()) {
					if (c.getIPAddress() != null) {
						DeviceSettings settings = UDPClient.getClient().synchronizeDeviceSettings(type, c.getIPAddress(), c.getMACAddress(), c.shouldUseBroadcast() && broadcastRequest);
						if (settings != null) {
							result.add(settings);
						}
					}
				}
				return result;
			}
		};
		startThread(worker);
		waitNotification.showAndWait();
	}
}
