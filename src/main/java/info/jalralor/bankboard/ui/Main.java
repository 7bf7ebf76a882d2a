/*
 * Starts the currency rate board application. start sets two UDPClient static flags, then hands
 * the primary stage, the device type and the loaded settings forms to ApplicationLaunchHelper.
 */
package info.jalralor.bankboard.ui;

import info.jalralor.board.ui.AboutController;
import info.jalralor.board.ui.ApplicationLaunchHelper;
import info.jalralor.board.ui.BrightnessSettingsController;
import info.jalralor.board.ui.DateTimeController;
import info.jalralor.board.ui.Form;
import info.jalralor.board.ui.NetworkSettingsController;
import info.jalralor.controller.DeviceType;
import info.jalralor.controller.UDPClient;

import javafx.application.Application;
import javafx.stage.Stage;

public class Main extends Application {

    @Override
    public void start(Stage primaryStage) {
        // The flags are set before any form is loaded or the helper is called.
        UDPClient.CAN_UPDATE_FROM_SERVER = true;
        UDPClient.IS_STOP_BOARD = false;
        ApplicationLaunchHelper.launchApplication(this, primaryStage,
                DeviceType.CURRENCY_RATE_BOARD, true, true, new Form[]{
            ExchangeRateController.load(),
            CreepingLineController.load(),
            NetworkSettingsController.load(),
            BrightnessSettingsController.load(),
            DateTimeController.load(),
            TimingsController.load(),
            ServerConfigurationController.load(),
            AboutController.load()
        });
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        // Application.launch creates an instance of this class and calls start on the JavaFX
        // application thread.
        launch(args);
    }

}
