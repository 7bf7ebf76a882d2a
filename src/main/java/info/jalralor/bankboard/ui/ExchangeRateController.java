/*
 * Shows and edits the exchange rates and cross values stored in a device's user data. updateView
 * looks up the device's DeviceConfig by MAC address and derives the decimal layout for rates and
 * crosses from it: format string, divisor, maximum and regex. It then builds one row per currency
 * and per cross, with text fields bound both ways to ExchangeRate and Cross properties. A binding
 * over all those properties keeps the save button disabled while any value fails to parse. On
 * save, each value is parsed back to a scaled integer, packed into a UserData array at the slot it
 * was read from, and sent as NVRAM data in the background.
 */
package info.jalralor.bankboard.ui;

import info.jalralor.board.ui.Form;
import info.jalralor.board.ui.FxNetworkHelper;
import info.jalralor.board.ui.FxmlLoadingHelper;
import info.jalralor.board.ui.SettingsGroup;
import info.jalralor.config.bankboard.ConfigManager;
import info.jalralor.config.bankboard.DeviceConfig;
import info.jalralor.config.bankboard.Exceptions;
import info.jalralor.controller.DeviceSettings;
import info.jalralor.controller.UDPClient;
import info.jalralor.controller.UpdateOperations;
import info.jalralor.controller.UserData;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.beans.Observable;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.binding.StringBinding;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.stage.Window;
import javafx.util.Callback;

/**
 * FXML Controller class
 *
 */
public class ExchangeRateController extends SettingsGroup implements
        Initializable {

    /**
     * One currency row. Both rates are held as display text, formatted by formatRate when the row
     * is built, so the rate layout fields must be set before any instance is made.
     */
    public class ExchangeRate {

        public ExchangeRate(String currency, int purchaseRate, int sellRate) {
            this.currency.set(currency);
            this.purchaseRate.set(formatRate(purchaseRate));
            this.sellRate.set(formatRate(sellRate));
        }

        public String getCurrency() {
            return currency.get();
        }

        public void setCurrency(String v) {
            currency.set(v);
        }

        public StringProperty currencyProperty() {
            return currency;
        }

        public String getSellRate() {
            return sellRate.get();
        }

        public void setSellRate(String v) {
            sellRate.set(v);
        }

        public StringProperty sellRateProperty() {
            return sellRate;
        }

        public String getPurchaseRate() {
            return purchaseRate.get();
        }

        public void setPurchaseRate(String v) {
            purchaseRate.set(v);
        }

        public StringProperty purchaseRateProperty() {
            return purchaseRate;
        }

        @Override
        public String toString() {
            return "ExchangeRate{" + "currency=" + currency.get()
                    + ", sellRate=" + sellRate.get() + ", purchaseRate="
                    + purchaseRate.get() + '}';
        }

        private StringProperty currency = new SimpleStringProperty();
        private StringProperty sellRate = new SimpleStringProperty();
        private StringProperty purchaseRate = new SimpleStringProperty();
    }

    /**
     * One cross row, holding its name and its value as display text formatted with formatCross.
     */
    private class Cross {

        public Cross(String name, int value) {
            this.name.set(name);
            this.value.set(formatCross(value));
        }

        public String getName() {
            return name.get();
        }

        public void setName(String name) {
            this.name.set(name);
        }

        public String getValue() {
            return value.get();
        }

        public void setValue(String value) {
            this.value.set(value);
        }

        public StringProperty nameProperty() {
            return name;
        }

        public StringProperty valueProperty() {
            return value;
        }

        private StringProperty name = new SimpleStringProperty();
        private StringProperty value = new SimpleStringProperty();
    }

    public static Form<ExchangeRateController> load() {
        return FxmlLoadingHelper.load(ExchangeRateController.class,
                "fxml/ExchangeRatePane.fxml");
    }

    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
    }

    /**
     * Everything is cleared first so that rows from a previous device never mix with the new ones;
     * with null settings the pane stays empty.
     */
    @Override
    protected void updateView(DeviceSettings settings) {
        rates.clear();
        crosses.clear();
        currencyNameBox.getChildren().clear();
        purchaseRateBox.getChildren().clear();
        sellRateBox.getChildren().clear();
        crossNameBox.getChildren().clear();
        crossValueBox.getChildren().clear();
        if (settings == null) {
            return;
        }
        DeviceConfig c;
        try {
            c = ConfigManager.getManager().getConfig(
                    settings.getMACAddress());
        } catch (Exceptions.DeviceNotFound e) {
            // A bound disable property cannot be set, so the binding is dropped before disabling;
            // the next updateView that reaches the end binds it again.
            saveButton.disableProperty().unbind();
            saveButton.setDisable(true);
            return;
        }
        // With no currencies configured, the method returns before the layout fields are set or
        // the save binding is replaced.
        if (c.getCurrencyNamesCount() == 0) {
            return;
        }
        // Derives the rate layout from the config. For example, dot position 2 and digit count 5
        // give the format "%d.%02d", divisor 100, maximum 99999 and the pattern
        // ([0-9]{1,3})\.([0-9]{1,2}): up to three digits before the dot and up to two after it.
        rateDotPosition = c.getDotPosition();
        rateDigitCount = c.getDigitCount();
        rateFormat = "%d." + "%0" + rateDotPosition + "d";
        rateDivisor = pow10(rateDotPosition);
        rateMaxValue = pow10(rateDigitCount) - 1;
        ratePattern = Pattern.compile(String.format(
                "([0-9]{1,%d})\\.([0-9]{1,%d})", rateDigitCount
                - rateDotPosition, rateDotPosition));
        // Crosses get the same derivation from their own dot position and digit count, except that
        // their maximum is pow10 of the digit count.
        crossDotPosition = c.getCrossDotPosition();
        crossDigitCount = c.getCrossDigitCount();
        crossFormat = "%d." + "%0" + crossDotPosition + "d";
        crossDivisor = pow10(crossDotPosition);
        crossMaxValue = pow10(crossDigitCount);
        crossPattern = Pattern.compile(String.format(
                "([0-9]{1,%d})\\.([0-9]{1,%d})", crossDigitCount
                - crossDotPosition, crossDotPosition));
        UserData d = settings.getUserData();
        // Rate i reads its purchase rate from user data slot 2*i and its sell rate from slot
        // 2*i+1; saveButtonClicked writes them back to the same slots.
        for (int i = 0; i < c.getCurrencyNamesCount(); i++) {
            ExchangeRate r = new ExchangeRate(c.getCurrencyName(i),
                    d.getValue(2 * i), d.getValue(2 * i + 1));
            rates.add(r);
            Label cn = new Label(c.getCurrencyName(i));
            TextField sr = createBoundTextField(r.sellRateProperty(),
                    rateValidator);
            TextField pr = createBoundTextField(r.purchaseRateProperty(),
                    rateValidator);
            // Names and fields sit in separate VBoxes, so binding the label height to the field
            // height keeps each name level with its fields.
            cn.prefHeightProperty().bind(sr.heightProperty());
            currencyNameBox.getChildren().add(cn);
            purchaseRateBox.getChildren().add(pr);
            sellRateBox.getChildren().add(sr);
        }
        // Crosses follow directly after the rate pairs; with 3 currencies, the first cross is slot
        // 6.
        int crossStart = c.getCurrencyNamesCount() * 2;
        for (int i = 0; i < c.getCrossNames().size(); i++) {
            String crossName = c.getCrossNames().get(i);
            Cross cr = new Cross(crossName, d.getValue(crossStart + i));
            crosses.add(cr);
            Label cn = new Label(crossName);
            TextField cv = createBoundTextField(cr.valueProperty(),
                    crossValidator);
            cn.prefHeightProperty().bind(cv.heightProperty());
            crossNameBox.getChildren().add(cn);
            crossValueBox.getChildren().add(cv);
        }
        // The button is disabled while any rate or cross text fails to parse. The anonymous
        // binding depends on every value property, so each keystroke recomputes it.
        saveButton.disableProperty().bind(new BooleanBinding() {
            {
                for (ExchangeRate r : rates) {
                    bind(r.purchaseRateProperty());
                    bind(r.sellRateProperty());
                }
                for (Cross cross : crosses) {
                    bind(cross.valueProperty());
                }
            }

            @Override
            protected boolean computeValue() {
                for (ExchangeRate r : rates) {
                    if (!isValidRate(r.getPurchaseRate())) {
                        return true;
                    }
                    if (!isValidRate(r.getSellRate())) {
                        return true;
                    }
                }
                for (Cross cross : crosses) {
                    if (!isValidCross(cross.getValue())) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public Window getWindow() {
        return currencyNameBox.getScene().getWindow();
    }

    @Override
    public String getGroupName() {
        return "Курсы обмена";
    }

    /**
     * A value is valid when parseDecimal does not return its -1 sentinel, which it returns both
     * for a pattern mismatch and for a value above the maximum.
     */
    private boolean isValidRate(String v) {
        return parseDecimal(ratePattern, rateDotPosition, rateMaxValue, v)
                != -1;
    }

    private boolean isValidCross(String v) {
        return parseDecimal(crossPattern, crossDotPosition, crossMaxValue, v)
                != -1;
    }

    /**
     * Creates a right-aligned field kept in sync both ways with prop, so typing updates the model
     * that save reads. The field's text turns red whenever the validator rejects it.
     */
    private TextField createBoundTextField(StringProperty prop,
            final Callback<String, Boolean> validator) {
        final TextField result = new TextField();
        result.textProperty().bindBidirectional(prop);
        result.setAlignment(Pos.CENTER_RIGHT);
        result.setMinHeight(20);
        result.styleProperty().bind(new StringBinding() {
            {
                bind(result.textProperty());
            }

            @Override
            protected String computeValue() {
                return "-fx-text-fill: "
                        + (validator.call(result.getText()) ? "black" : "red")
                        + ";";
            }
        });
        return result;
    }

    /**
     * Computes 10 to the power x by repeated multiplication; an x of 0 or below gives 1.
     */
    private static int pow10(int x) {
        int result = 1;
        for (int i = 0; i < x; i++) {
            result *= 10;
        }
        return result;
    }

    /**
     * Splits a scaled integer at the dot; with divisor 100 and format "%d.%02d", 1205 becomes
     * "12.05".
     */
    private String formatRate(int v) {
        return String.format(rateFormat, v / rateDivisor, v % rateDivisor);
    }

    private String formatCross(int v) {
        return String.format(crossFormat, v / crossDivisor, v % crossDivisor);
    }

    /**
     * Turns text such as "12.5" into a scaled integer, or returns -1 when the text does not fully
     * match pat or the result exceeds maxValue. With dotPos 2, "12.5" gives x = 12 and y = 5 * 10
     * = 50, so the result is 12 * 100 + 50 = 1250.
     */
    private static int parseDecimal(Pattern pat, int dotPos, int maxValue,
            String v) {
        Matcher m = pat.matcher(v);
        if (!m.matches()) {
            return -1;
        }
        String b = m.group(2);
        int x = Integer.parseInt(m.group(1));
        // Scaling by the number of missing fraction digits makes "5" after the dot mean 50
        // hundredths rather than 5.
        int y = Integer.parseInt(b) * pow10(dotPos - b.length());
        int result = x * pow10(dotPos) + y;
        if (result > maxValue) {
            return -1;
        }
        return result;
    }

    @FXML
    private void saveButtonClicked(ActionEvent t) {
        // The device data holds 64 values, and unused slots stay 0. Crosses start right after
        // all rates, and DeviceConfig allows at most 64 for 2 * rates + crosses, so all fit.
        int[] ud = new int[DeviceConfig.MAX_CURRENCY_ENTRY_COUNT];
        // Each currency takes two slots, so at most half the array's length can hold currencies.
        final int maxCurrencyCount = ud.length / 2;
        for (int i = 0; i < rates.size() && i < maxCurrencyCount; i++) {
            ExchangeRate r = rates.get(i);
            // These parses match the checks of the binding that enables the button, with the same
            // pattern, dot position and maximum, so a value that gave -1 there keeps the button
            // disabled.
            ud[2 * i] = parseDecimal(ratePattern, rateDotPosition,
                    rateMaxValue, r.getPurchaseRate());
            ud[2 * i + 1] = parseDecimal(ratePattern, rateDotPosition,
                    rateMaxValue, r.getSellRate());
        }
        int crossStart = rates.size() * 2;
        for (int i = 0; i < crosses.size(); i++) {
            Cross c = crosses.get(i);
            ud[crossStart + i] = parseDecimal(crossPattern, crossDotPosition,
                    crossMaxValue, c.getValue());
        }
        // Only the user data in a copy of the current settings is replaced, and the update is sent
        // with the password type of the NVRAM change operation.
        DeviceSettings newSettings = new DeviceSettings(getDeviceSettings());
        newSettings.setUserData(new UserData(ud));
        FxNetworkHelper
                .updateWithNotification(this, newSettings,
                        UpdateOperations.CHANGE_NVRAM_SETTINGS
                                .getPasswordType(),
                        new FxNetworkHelper.UpdatingTask() {
                    @Override
                    public void runInBackground(DeviceSettings oldSettings,
                            DeviceSettings newSettings, int password)
                                    throws Exception {
                        UDPClient.getClient().updateNVRAMData(newSettings,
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

    /**
     * Rows built by the last updateView, in device order; the save binding and saveButtonClicked
     * both read them.
     */
    private List<ExchangeRate> rates = new ArrayList<>();
    /**
     * Rate layout derived in updateView from DeviceConfig; formatRate, isValidRate and
     * parseDecimal calls depend on these fields being set first.
     */
    private int rateDotPosition;
    private int rateDigitCount;
    private String rateFormat;
    private int rateDivisor;
    private int rateMaxValue;
    private Pattern ratePattern;
    private List<Cross> crosses = new ArrayList<>();
    /**
     * Cross layout, derived the same way from the cross settings in DeviceConfig.
     */
    private int crossDotPosition;
    private int crossDigitCount;
    private String crossFormat;
    private int crossDivisor;
    private int crossMaxValue;
    private Pattern crossPattern;

    /**
     * Validators for createBoundTextField. They read the layout fields at each call, so they
     * follow the layout of the device last shown.
     */
    private Callback<String, Boolean> rateValidator
            = new Callback<String, Boolean>() {
                @Override
                public Boolean call(String p) {
                    return isValidRate(p);
                }
            };

    private Callback<String, Boolean> crossValidator
            = new Callback<String, Boolean>() {
                @Override
                public Boolean call(String p) {
                    return isValidCross(p);
                }
            };

    @FXML
    private Pane root;

    /**
     * The five VBoxes hold the rows as parallel columns: names, purchase rates, sell rates, cross
     * names and cross values, each filled in the same order.
     */
    @FXML
    private VBox currencyNameBox;

    @FXML
    private VBox purchaseRateBox;

    @FXML
    private VBox sellRateBox;

    @FXML
    private VBox crossNameBox;

    @FXML
    private VBox crossValueBox;

    @FXML
    private Button saveButton;

}
