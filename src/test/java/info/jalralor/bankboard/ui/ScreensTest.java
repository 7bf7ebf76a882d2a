/*
 * Loads each settings form through show(), edits its controls on the FX thread, saves, and then
 * synchronizes again with the board process to check what the board stored. Before each test the
 * first board is synchronized fresh and both of its passwords go into the shared PasswordStorage,
 * so saves normally go through without a prompt. The password test stores a wrong one instead, to
 * drive the dialog. Board state lives in the process for the whole class, so values saved by one
 * test remain for the tests after it; the network test moves the address back for that reason.
 */
package info.jalralor.bankboard.ui;

import static info.jalralor.TestSupport.IP1;
import static info.jalralor.TestSupport.MAC1;
import static info.jalralor.TestSupport.button;
import static info.jalralor.TestSupport.click;
import static info.jalralor.TestSupport.fx;
import static info.jalralor.TestSupport.onFx;
import static info.jalralor.TestSupport.sync;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import info.jalralor.TestSupport;
import info.jalralor.board.ui.BrightnessSettingsController;
import info.jalralor.board.ui.DateTimeController;
import info.jalralor.board.ui.Form;
import info.jalralor.board.ui.NetworkSettingsController;
import info.jalralor.board.ui.PasswordStorage;
import info.jalralor.board.ui.SettingsGroup;
import info.jalralor.config.bankboard.ConfigManager;
import info.jalralor.controller.DeviceSettings;
import info.jalralor.controller.PasswordType;
import info.jalralor.controller.UDPClient;

import java.io.File;
import java.util.GregorianCalendar;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Slider;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/**
 * Each screen in a shown window against the stand-in board. Its boards have the user password
 * 1111 and the admin password 9999 (stubs/boards.properties).
 */
@ExtendWith(TestSupport.class)
class ScreensTest {
    /**
     * Obtained from PasswordStorage.getStorage(), the same call the forms can use, so passwords
     * set here reach them; entries are kept per board and password type.
     */
    private final PasswordStorage storage = PasswordStorage.getStorage();
    private DeviceSettings board;

    @BeforeAll
    static void loadConfiguration() throws Exception {
        // The forms take a board's layout from this configuration;
        // aBoardMissingFromTheConfigurationCannotSaveRates shows that the rates form cannot save
        // without it. The file name is resolved against the working directory.
        ConfigManager.getManager().load(new File(ConfigManager.FILE_NAME));
    }

    @BeforeEach
    void selectBoard() throws Exception {
        board = sync(IP1, MAC1);
        // Setting both passwords again before each test undoes the wrong or forgotten password
        // left by aWrongPasswordIsForgottenAndAskedForAgain.
        storage.setPassword(board, PasswordType.USER, 1111);
        storage.setPassword(board, PasswordType.ADMIN, 9999);
    }

    /**
     * Shows the form in a window with the board set, as the main window does.
     */
    private static Pane show(Callable<Form<? extends SettingsGroup>> load, DeviceSettings settings) throws Exception {
        return fx(() -> {
            Form<? extends SettingsGroup> form = load.call();
            Stage stage = new Stage();
            stage.setScene(new Scene(form.getRoot()));
            stage.show();
            // With asking turned on, a save for which the storage has no password opens the
            // password dialog; the password test depends on this.
            form.getController().setAskPassword(true);
            form.getController().setDeviceSettings(settings);
            return form.getRoot();
        });
    }

    /**
     * Gives null when no node under root has that id.
     */
    private static TextField field(Parent root, String id) {
        return (TextField) root.lookup("#" + id);
    }

    /**
     * Setting the text on the FX thread lets the forms' validation react before the next assertion
     * reads the save button's state.
     */
    private static void setText(TextField field, String text) throws Exception {
        fx(() -> {
            field.setText(text);
            return null;
        });
    }

    @Test
    void ratesShowAndSave() throws Exception {
        Pane root = show(ExchangeRateController::load, board);
        // The first child of each box is the first currency's field, and the cross box holds the
        // cross rates.
        TextField usdPurchase = (TextField) ((VBox) root.lookup("#purchaseRateBox")).getChildren().get(0);
        TextField cross = (TextField) ((VBox) root.lookup("#crossValueBox")).getChildren().get(0);
        assertEquals("91.50", usdPurchase.getText());
        assertEquals("1.0820", cross.getText());
        setText(usdPurchase, "92.25");
        setText(cross, "1.09");
        click(button(root, "Сохранить"));
        DeviceSettings saved = sync(IP1, MAC1);
        // The decimal point is dropped and two places are kept: 92.25 becomes 9225.
        assertEquals(9225, saved.getUserData().getValue(0));
        // Index 1 still holds 9350, a value this test never edits, so fields left alone are sent
        // back unchanged.
        assertEquals(9350, saved.getUserData().getValue(1));
        // Index 4 is the first cross value, kept with four places: 1.09 becomes 1.0900 and is
        // stored as 10900.
        assertEquals(10900, saved.getUserData().getValue(4));
    }

    @Test
    void creepingLineSave() throws Exception {
        Pane root = show(CreepingLineController::load, board);
        setText(field(root, "textField"), "Курсы обновлены");
        fx(() -> {
            ((ComboBox<?>) root.lookup("#scrollSpeedCombo")).getSelectionModel().select(3);
            return null;
        });
        click(button(root, "Сохранить"));
        Properties fields = new Properties();
        // With a null operation, putFields writes every field, so both creeping-line properties
        // can be read back.
        sync(IP1, MAC1).putFields(fields, null);
        assertEquals("Курсы обновлены", fields.getProperty("creepingLineText"));
        // Picking index 3 in the speed list stores 8 as the creeping-line parameter.
        assertEquals("8", fields.getProperty("creepingLineParam"));
    }

    @Test
    void networkShowAndSave() throws Exception {
        Pane root = show(NetworkSettingsController::load, board);
        assertEquals("127.0.0.2", field(root, "addressField").getText());
        assertEquals("Касса 1", field(root, "nameField").getText());
        setText(field(root, "addressField"), "127.0.0.5");
        setText(field(root, "nameField"), "Касса 5");
        Node save = root.lookup("#saveButton");
        // The save control is driven by a primary-button MOUSE_CLICKED event with a click count of
        // 1 fired straight at it, rather than by button(), which finds only nodes with the button
        // style class.
        fx(() -> {
            Event.fireEvent(save, new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
                    false, false, false, false, true, false, false, false, false, true, null));
            return null;
        });
        DeviceSettings saved = sync("127.0.0.5", MAC1);
        assertEquals("127.0.0.5", saved.getIp().toString());
        assertEquals("Касса 5", saved.getName().toString());
        // Back to the shipped address for the other tests.
        saved.setIp(board.getIp());
        // Network settings take the admin password, 9999, passed here directly.
        UDPClient.getClient().updateDeviceNetworkSettings(saved, saved, 9999, false);
    }

    @Test
    void brightnessShowAndSave() throws Exception {
        Pane root = show(BrightnessSettingsController::load, board);
        Slider slider = (Slider) root.lookup("#brightnessSlider");
        ToggleButton turnOn = (ToggleButton) root.lookup("#turnOnButton");
        // The slider starts at the board's brightness and the toggle starts selected, which is the
        // display-on state.
        assertEquals(board.getBrightness().getValue(), slider.getValue());
        assertTrue(turnOn.isSelected());
        fx(() -> {
            slider.setValue(8);
            turnOn.setSelected(false);
            return null;
        });
        click(button(root, "Сохранить"));
        DeviceSettings saved = sync(IP1, MAC1);
        assertEquals(8, saved.getBrightness().getValue());
        // Deselecting the toggle stores the display as off.
        assertTrue(saved.getIsDisplayOff());
    }

    @Test
    void clockShowAndSet() throws Exception {
        DeviceSettings old = new DeviceSettings(board);
        // GregorianCalendar months start at 0, so this is 2 January 2001, 03:04:05; the date is
        // set straight through UDPClient with the user password.
        old.setDateTime(new GregorianCalendar(2001, 0, 2, 3, 4, 5));
        UDPClient.getClient().updateDateTimeSettings(old, 1111, false);
        Pane root = show(DateTimeController::load, sync(IP1, MAC1));
        // The form shows the date as day/month/year.
        assertEquals("02/01/2001", field(root, "dateField").getText());
        click(button(root, "Установить время компьютера"));
        long boardTime = sync(IP1, MAC1).getDateTime().getTimeInMillis();
        // The board now keeps the computer's time, within a one-minute margin of 60000 ms.
        assertTrue(Math.abs(boardTime - System.currentTimeMillis()) < 60000);
    }

    @Test
    void timingsShowAndSave() throws Exception {
        Pane root = show(TimingsController::load, board);
        // Times are stored as minutes since midnight: "8:00" is 480.
        assertEquals("8:00", field(root, "highlightOnField").getText());
        setText(field(root, "currencyTimingField"), "15");
        setText(field(root, "highlightOnField"), "7:30");
        click(button(root, "Сохранить"));
        DeviceSettings saved = sync(IP1, MAC1);
        assertEquals(15, saved.getDisplayDurationData().getValue(4));
        // "7:30" becomes 7 × 60 + 30 = 450 minutes.
        assertEquals(450, saved.getDisplayDurationData().getValue(5));
        // Index 6 keeps 1260, which is 21:00, because this test leaves that field unchanged.
        assertEquals(1260, saved.getDisplayDurationData().getValue(6));
    }

    @Test
    void serverConfigurationShowAndSave() throws Exception {
        Pane root = show(ServerConfigurationController::load, board);
        assertEquals("/rates", field(root, "pageField").getText());
        setText(field(root, "ipField"), "10.0.0.1");
        setText(field(root, "portField"), "8081");
        click(button(root, "Сохранить"));
        DeviceSettings saved = sync(IP1, MAC1);
        assertEquals("10.0.0.1", saved.getServerConfig().getServerName().toString());
        assertEquals(8081, saved.getServerConfig().getServerPort());
        // The page field is not edited, so "/rates" is sent back unchanged.
        assertEquals("/rates", saved.getServerConfig().getPageOnServer().toString());
    }

    @Test
    void invalidInputKeepsSaveDisabled() throws Exception {
        // Each show opens its own window, so all three forms stay open side by side.
        Pane network = show(NetworkSettingsController::load, board);
        // 256 is outside the 0–255 range of an address part.
        setText(field(network, "addressField"), "127.0.0.256");
        assertTrue(network.lookup("#saveButton").isDisabled());
        Pane timings = show(TimingsController::load, board);
        // "24:00" is refused as a time of day.
        setText(field(timings, "highlightOffField"), "24:00");
        assertTrue(timings.lookup("#saveButton").isDisabled());
        Pane rates = show(ExchangeRateController::load, board);
        TextField usdSell = (TextField) ((VBox) rates.lookup("#sellRateBox")).getChildren().get(0);
        setText(usdSell, "1234.00");
        assertTrue(rates.lookup("#saveButton").isDisabled());
        // "93", with no fractional part, also keeps save disabled, while "93.5", with a single
        // decimal, is accepted.
        setText(usdSell, "93");
        assertTrue(rates.lookup("#saveButton").isDisabled());
        setText(usdSell, "93.5");
        assertFalse(rates.lookup("#saveButton").isDisabled());
    }

    @Test
    void aBoardMissingFromTheConfigurationCannotSaveRates() throws Exception {
        Properties fields = new Properties();
        board.putFields(fields, null);
        // The board's own fields are copied through Properties with only the MAC changed, to one
        // that ConfigManagerTest shows is absent from the configuration.
        fields.setProperty("mac", "02:00:00:00:00:99");
        DeviceSettings unknown = new DeviceSettings();
        unknown.takeFields(fields, null);
        Pane rates = show(ExchangeRateController::load, unknown);
        assertTrue(rates.lookup("#saveButton").isDisabled());
    }

    private static Window passwordDialog() throws Exception {
        // Polls 100 times at 100 ms, about 10 seconds in all, and reads the window list on the FX
        // thread.
        for (int i = 0; i < 100; i++) {
            Window dialog = fx(() -> Window.getWindows().stream()
                    .filter(w -> w instanceof Stage && "Пароль".equals(((Stage) w).getTitle()) && w.isShowing())
                    .findFirst().orElse(null));
            if (dialog != null) {
                return dialog;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no password dialog");
    }

    @Test
    void aWrongPasswordIsForgottenAndAskedForAgain() throws Exception {
        // 4321 is not this board's user password, so the board refuses the save.
        storage.setPassword(board, PasswordType.USER, 4321);
        Pane root = show(BrightnessSettingsController::load, board);
        Slider slider = (Slider) root.lookup("#brightnessSlider");
        fx(() -> {
            slider.setValue(2);
            return null;
        });
        click(button(root, "Сохранить"));
        // A refused password is removed from the storage, and the board keeps its old brightness.
        assertFalse(storage.havePassword(board, PasswordType.USER));
        assertEquals(board.getBrightness().getValue(), sync(IP1, MAC1).getBrightness().getValue());

        // The next save asks: a negative number is not taken, and cancel sends nothing.
        CompletableFuture<Object> save = onFx(() -> {
            button(root, "Сохранить").fire();
            return null;
        });
        Parent dialog = passwordDialog().getScene().getRoot();
        setText((TextField) dialog.lookup("#passwordField"), "-1");
        // A negative number keeps OK disabled.
        assertTrue(dialog.lookup("#okButton").isDisabled());
        click(button(dialog, "Отмена"));
        // Waiting here ensures the save handler has finished before the storage is checked.
        save.get(10, TimeUnit.SECONDS);
        assertFalse(storage.havePassword(board, PasswordType.USER));

        // The right password entered in the dialog saves.
        save = onFx(() -> {
            button(root, "Сохранить").fire();
            return null;
        });
        dialog = passwordDialog().getScene().getRoot();
        setText((TextField) dialog.lookup("#passwordField"), "1111");
        click((Button) dialog.lookup("#okButton"));
        save.get(10, TimeUnit.SECONDS);
        assertEquals(2, sync(IP1, MAC1).getBrightness().getValue());
    }
}
