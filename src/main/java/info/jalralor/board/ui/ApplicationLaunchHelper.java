/*
 * Assembles the main window from the given forms, with shared JavaFX properties tying them
 * together. With useConfig the board configuration file is loaded first, and any error is kept for
 * a popup instead of stopping start-up. Each form's controller is set up and bound so that the
 * broadcast box and the selected board reach every tab. Each tab stays disabled while no board is
 * selected. Search and, with useConfig, synchronize both fill the board list through one callback,
 * which also passes the found boards, keyed by MAC, to PasswordStorage.removeUnusedPasswords.
 */
package info.jalralor.board.ui;

import info.jalralor.config.bankboard.ConfigManager;
import info.jalralor.config.bankboard.Exceptions;
import info.jalralor.controller.DeviceSettings;
import info.jalralor.controller.DeviceType;
import info.jalralor.controller.MACAddress;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ListView;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

/**
 * Builds and shows the main window: the list of found boards beside a tab per settings form.
 */
public class ApplicationLaunchHelper {
	private ApplicationLaunchHelper() {}

	public static void launchApplication(Application application, final Stage stage, final DeviceType deviceType, boolean useConfig, boolean askPassword, Form<?>[] forms) {
		ApplicationHolder.theApplication = application;
		String configError = null;
		if (useConfig) {
			try {
				ConfigManager.getManager().load(new File(ConfigManager.FILE_NAME));
			} catch (Exceptions.Base e) {
				// Only the message is kept; the window is still built, and the popup appears after
				// it is shown.
				configError = e.getMessage();
			}
		}

		final ListView<DeviceSettings> boardList = new ListView<>();
		final CheckBox broadcastBox = new CheckBox("Широковещательные запросы");
		final TabPane tabs = new TabPane();
		for (Form<?> form : forms) {
			// The cast requires every form's controller to extend SettingsGroup; any other
			// controller throws ClassCastException here.
			final SettingsGroup group = (SettingsGroup) form.getController();
			group.setUseConfig(useConfig);
			group.setAskPassword(askPassword);
			// Bound rather than copied, so toggling the box later changes every group at once.
			group.useBroadcastRequestsProperty().bind(broadcastBox.selectedProperty());
			// Selecting a board shows it on every form.
			boardList.getSelectionModel().selectedItemProperty().addListener((observable, oldBoard, board) -> group.setDeviceSettings(board));
			Tab tab = new Tab(group.getGroupName(), form.getRoot());
			tab.setClosable(false);
			// isNull keeps the tab disabled exactly while the list has no selection, as at start.
			tab.disableProperty().bind(boardList.getSelectionModel().selectedItemProperty().isNull());
			tabs.getTabs().add(tab);
		}

		// The one callback shared by both buttons. A later board with the same MAC overwrites an
		// earlier one in the map, but both stay in the list.
		final FxNetworkHelper.SyncTask showBoards = results -> {
			boardList.getItems().setAll(results);
			Map<MACAddress, DeviceSettings> boards = new HashMap<>();
			for (DeviceSettings board : results) {
				boards.put(board.getMACAddress(), board);
			}
			PasswordStorage.getStorage().removeUnusedPasswords(boards);
		};
		Button searchButton = new Button("Поиск");
		searchButton.setOnAction(event -> FxNetworkHelper.search(deviceType, stage, showBoards));
		HBox buttons = new HBox(8, searchButton);
		if (useConfig) {
			Button syncButton = new Button("Синхронизация");
			// The box is read at click time, so each synchronization uses its current state.
			syncButton.setOnAction(event -> FxNetworkHelper.synchronize(deviceType, stage, showBoards, broadcastBox.isSelected()));
			buttons.getChildren().add(syncButton);
		}
		VBox boardPane = new VBox(8, boardList, buttons, broadcastBox);
		boardPane.setPadding(new Insets(8));

		stage.setTitle("Настройка табло курсов валют");
		// The board pane sits on the left of the BorderPane, and the tabs fill the centre. The
		// scene starts at 900 by 600.
		stage.setScene(new Scene(new BorderPane(tabs, null, null, null, boardPane), 900, 600));
		stage.show();
		if (configError != null) {
			// Shown once the window has taken focus, which would otherwise auto-hide the popup.
			final String message = configError;
			Platform.runLater(() -> PopupHelper.showPopup(message, stage));
		}
	}
}
