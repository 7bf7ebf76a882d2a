/*
 * Edits the device's server connection settings: server name, host, port, page, controller id,
 * updating period and watchdog period. updateView copies a ServerConfig into seven text fields, or
 * blanks them when there are no settings. initialize ties the save button to the validity of every
 * field. The click handler builds a fresh ServerConfig from the field text, places it in a copy of
 * the current DeviceSettings and sends it in the background through UDPClient.
 */
package info.jalralor.bankboard.ui;

import info.jalralor.board.ui.Form;
import info.jalralor.board.ui.FxNetworkHelper;
import info.jalralor.board.ui.FxmlLoadingHelper;
import info.jalralor.board.ui.IsValidPositiveShort;
import info.jalralor.board.ui.SettingsGroup;
import info.jalralor.board.ui.StringValidatorBinding;
import info.jalralor.controller.DeviceSettings;
import info.jalralor.controller.HostNameString;
import info.jalralor.controller.PageOnServerString;
import info.jalralor.controller.ServerConfig;
import info.jalralor.controller.ServerNameString;
import info.jalralor.controller.UDPClient;
import info.jalralor.controller.UpdateOperations;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.binding.BooleanBinding;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.stage.Window;

/**
 * FXML Controller class
 *
 */
public class ServerConfigurationController extends SettingsGroup implements
        Initializable {

    public static Form<ServerConfigurationController> load() {
        return FxmlLoadingHelper.load(ServerConfigurationController.class,
                "fxml/ServerConfigurationPane.fxml");
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Text fields are checked with StringValidatorBinding and numeric fields with
        // IsValidPositiveShort; joining them with and yields one binding that holds only when all
        // seven hold.
        BooleanBinding isValidInput = new StringValidatorBinding(ipField)
                .and(new StringValidatorBinding(hostField))
                .and(new IsValidPositiveShort(portField))
                .and(new StringValidatorBinding(pageField))
                .and(new IsValidPositiveShort(idField))
                .and(new IsValidPositiveShort(updatingPeriodField))
                .and(new IsValidPositiveShort(watchdogField));
        // Binding disable to the negated binding makes the button usable only while every field
        // passes its check.
        saveButton.disableProperty().bind(isValidInput.not());
    }

    @Override
    protected void updateView(DeviceSettings settings) {
        if (settings != null) {
            ServerConfig sc = settings.getServerConfig();
            // ipField carries the server name from ServerConfig, and sendButtonClicked writes it
            // back with setServerName.
            ipField.setText(sc.getServerName().toString());
            hostField.setText(sc.getHostName().toString());
            portField.setText(Integer.toString(sc.getServerPort()));
            pageField.setText(sc.getPageOnServer().toString());
            idField.setText(Integer.toString(sc.getControllerId()));
            updatingPeriodField.setText(Integer.toString(sc
                    .getUpdatingPeriod()));
            watchdogField.setText(Integer.toString(sc.getWatchdogPeriod()));
        } else {
            // With no settings every field is cleared, so values from an earlier device do not
            // stay on screen.
            ipField.setText("");
            hostField.setText("");
            portField.setText("");
            pageField.setText("");
            idField.setText("");
            updatingPeriodField.setText("");
            watchdogField.setText("");
        }
    }

    @FXML
    private void sendButtonClicked(ActionEvent t) {
        // The new ServerConfig is filled only from the fields rather than copied from the current
        // one.
        ServerConfig c = new ServerConfig();
        c.setServerName(new ServerNameString(ipField.getText()));
        c.setHostName(new HostNameString(hostField.getText()));
        c.setPageOnServer(new PageOnServerString(pageField.getText()));
        // Integer.parseInt throws NumberFormatException on text that is not a plain integer; the
        // handler relies on the save button being enabled only when IsValidPositiveShort accepts
        // the numeric fields.
        c.setServerPort(Integer.parseInt(portField.getText()));
        c.setControllerId(Integer.parseInt(idField.getText()));
        c.setWatchdogPeriod(Integer.parseInt(watchdogField.getText()));
        c.setUpdatingPeriod(Integer.parseInt(updatingPeriodField.getText()));
        DeviceSettings newSettings = new DeviceSettings(getDeviceSettings());
        newSettings.setServerConfig(c);
        FxNetworkHelper
                .updateWithNotification(this, newSettings,
                        UpdateOperations.CHANGE_SERVER_CONFIG.getPasswordType(),
                        new FxNetworkHelper.UpdatingTask() {
                    @Override
                    public void runInBackground(DeviceSettings oldSettings,
                            DeviceSettings newSettings, int password)
                                    throws Exception {
                        // Unlike the other settings groups in these files, this update passes both
                        // the old and the new settings to the client.
                        UDPClient.getClient().updateServerConfig(oldSettings,
                                newSettings, password, getUseBroadcastRequests());
                    }

                    @Override
                    public void onFinished(DeviceSettings newSettings) {
                    }

                    @Override
                    public void onError(Exception e) {
                    }
                });
    }

    @Override
    public Window getWindow() {
        // This works only once the pane is in a scene, since getScene returns null before that.
        return ipField.getScene().getWindow();
    }

    @Override
    public String getGroupName() {
        return "Конфигурация сервера";
    }

    @FXML
    private TextField ipField;

    @FXML
    private TextField hostField;

    @FXML
    private TextField portField;

    @FXML
    private TextField pageField;

    @FXML
    private TextField idField;

    @FXML
    private TextField updatingPeriodField;

    @FXML
    private TextField watchdogField;

    @FXML
    private Button saveButton;

}
