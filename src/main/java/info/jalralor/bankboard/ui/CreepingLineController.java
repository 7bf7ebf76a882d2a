/*
 * Edits the board's creeping line: the user types the text and picks a scroll speed. The save
 * handler copies the current DeviceSettings, puts both values into the copy and passes it to
 * FxNetworkHelper, whose background task sends it through UDPClient. load() builds the pane from
 * CreepingLinePane.fxml, which injects textField and scrollSpeedCombo before initialize fills the
 * combo. updateView leaves the controls as they are, so the form does not show what the device
 * currently holds.
 */
package info.jalralor.bankboard.ui;

import info.jalralor.board.ui.Form;
import info.jalralor.board.ui.FxNetworkHelper;
import info.jalralor.board.ui.FxmlLoadingHelper;
import info.jalralor.board.ui.SettingsGroup;
import info.jalralor.controller.CreepingLineText;
import info.jalralor.controller.DeviceSettings;
import info.jalralor.controller.UDPClient;
import info.jalralor.controller.UpdateOperations;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;
import javafx.stage.Window;

/**
 * FXML Controller class
 *
 */
public class CreepingLineController extends SettingsGroup implements Initializable {

    /**
     * Speed choices for the combo box; each pairs the parameter value sent to the device with the
     * label the user sees.
     */
    private enum ScrollSpeed {

        STATIC(0, "Без прокрутки"),
        SLOW(0x1C, "Медленно"),
        MEDIUM(0x10, "Средне"),
        HIGH(0x08, "Быстро");

        private ScrollSpeed(int v, String d) {
            velocity = v;
            description = d;
        }

        public int getVelocity() {
            return velocity;
        }

        public String getDescription() {
            return description;
        }

        /**
         * Returning the label lets the ComboBox show it without a custom cell factory.
         */
        @Override
        public String toString() {
            return description;
        }

        private int velocity;
        private String description;
    }

    public static Form<CreepingLineController> load() {
        return FxmlLoadingHelper.load(CreepingLineController.class,
                "fxml/CreepingLinePane.fxml");
    }

    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        scrollSpeedCombo.setItems(FXCollections.observableArrayList(ScrollSpeed.values()));
        // Selecting index 0 (STATIC) up front gives the combo a value, which saveButtonClicked
        // needs because it calls getVelocity on that value directly.
        scrollSpeedCombo.getSelectionModel().select(0);
    }

    @Override
    protected void updateView(DeviceSettings settings) {
    }

    @Override
    public String getGroupName() {
        return "Бегущая строка";
    }

    @Override
    public Window getWindow() {
        // This works only once the pane is in a scene; before that, getScene returns null.
        return textField.getScene().getWindow();
    }

    @FXML
    private void saveButtonClicked(ActionEvent t) {
        // A new DeviceSettings is built from the current one, and only its creeping line fields
        // are replaced before it is handed on.
        DeviceSettings newSettings = new DeviceSettings(getDeviceSettings());
        newSettings.setCreepingLineText(new CreepingLineText(textField
                .getText()));
        // The selected speed is sent as its numeric velocity; for example, SLOW gives 0x1C.
        newSettings.setCreepingLineParam(scrollSpeedCombo.getValue().getVelocity());
        FxNetworkHelper
                .updateWithNotification(this, newSettings,
                        UpdateOperations.CHANGE_CREEPING_LINE_SETTINGS
                                .getPasswordType(),
                        new FxNetworkHelper.UpdatingTask() {
                    @Override
                    public void runInBackground(DeviceSettings oldSettings,
                            DeviceSettings newSettings, int password)
                                    throws Exception {
                        UDPClient.getClient().updateCreepingLineSettings(newSettings,
                                password, getUseBroadcastRequests());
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
    private TextField textField;

    @FXML
    private ComboBox<ScrollSpeed> scrollSpeedCombo;

}
