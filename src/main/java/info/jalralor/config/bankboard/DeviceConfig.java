/*
 * Holds the validated settings of a display controller: currency and cross-rate names, extra info
 * lines, MAC and IP addresses, digit and decimal-point layout, and creeping-line and broadcast
 * flags. The package-private constructor checks counts and ranges in a fixed order and throws
 * WrongDeviceSettings at the first violation, some checks through wrongConfigurationError, which
 * also logs the message. After construction the object is only read through getters. toString
 * summarises part of the state for diagnostics.
 */
package info.jalralor.config.bankboard;

import info.jalralor.config.bankboard.Exceptions.WrongDeviceSettings;
import info.jalralor.controller.IPAddress;
import info.jalralor.controller.MACAddress;

import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

/**
 * Хранилище для всех настраеваемых параметров контроллера
 */
public class DeviceConfig {
    /**
     * Field budget shared by currencies and cross rates; half of it, 32, also caps the currency
     * count alone.
     */
    public static final int MAX_CURRENCY_ENTRY_COUNT = 64;
    public static final int MAX_ADDITIONAL_INFO_COUNT = 8;
    public static final int DIGIT_COUNT_MAX = 8;
    public static final int DIGIT_COUNT_MIN = 2;
    /**
     * A dot position must lie between 1 and 7 and also below the digit count, so 2 digits allow
     * only position 1, while 8 digits allow 1 to 7.
     */
    public static final int DOT_POSITION_MAX = DIGIT_COUNT_MAX - 1;
    public static final int DOT_POSITION_MIN = DIGIT_COUNT_MIN - 1;

    private List<String> currencyNames;
    private List<String> crossNames;
    private List<String> additionalInfo;

    private MACAddress macAddress;
    private IPAddress ipAddress;
    private int digitCount;
    private int dotPosition;
    private int crossDigitCount;
    private int crossDotPosition;

    private boolean haveCreepingLine;
    private int creepingLineLength;

    private boolean disableBroadcast;

    /**
     * A null list fails with NullPointerException at its first size() call, while the MAC and IP
     * addresses are stored unchecked. The lists are kept as passed, so later changes by the caller
     * show through the getters.
     */
    DeviceConfig(
            List<String> currencyNames,
            List<String> additionalInfo,
            MACAddress macAddress,
            int digitCount,
            int dotPosition,
            boolean haveCreepingLine,
            int creepingLineLength,
            IPAddress ipAddress,
            List<String> crossNames,
            int crossDigitCount,
            int crossDotPosition,
            boolean disableBroadcast
    ) throws WrongDeviceSettings {
        // For example, 33 currencies fail here, while 32 pass only if no cross rates are given.
        if (currencyNames.size() > MAX_CURRENCY_ENTRY_COUNT / 2)
            wrongConfigurationError("Указано слишком много валют");
        this.currencyNames = currencyNames;

        this.crossNames = crossNames;

        // each currency takes two fields (purchase and sell), each cross rate one
        if (currencyNames.size() * 2 + crossNames.size() > MAX_CURRENCY_ENTRY_COUNT) {
            // For example, 20 currencies and 24 cross rates need 64 fields and pass, while 25
            // cross rates need 65 and fail.
            wrongConfigurationError("Указано слишком много полей");
        }

        if (crossDigitCount > DIGIT_COUNT_MAX || crossDigitCount < DIGIT_COUNT_MIN) {
            throw new WrongDeviceSettings("Недопустимое количество цифр");
        }
        this.digitCount = digitCount;

        // With crossDigitCount 4, positions 1, 2 and 3 pass, and 4 fails because it is not below
        // the digit count.
        if (crossDotPosition > DOT_POSITION_MAX || crossDotPosition < DOT_POSITION_MIN || crossDotPosition >= crossDigitCount) {
            throw new WrongDeviceSettings("Недопустимое положение десятичной точки");
        }
        this.crossDigitCount = crossDigitCount;
        this.crossDotPosition = crossDotPosition;

        if(additionalInfo.size() > MAX_ADDITIONAL_INFO_COUNT){
            wrongConfigurationError("Слишком много записей для дополнтельной информации");
        }
        this.additionalInfo = additionalInfo;

        this.macAddress = macAddress;

        if (digitCount > DIGIT_COUNT_MAX || digitCount < DIGIT_COUNT_MIN) {
            throw new WrongDeviceSettings("Недопустимое количество цифр");
        }
        this.digitCount = digitCount;

        if (dotPosition > DOT_POSITION_MAX || dotPosition < DOT_POSITION_MIN || dotPosition >= digitCount) {
            throw new WrongDeviceSettings("Недопустимое положение десятичной точки");
        }
        this.dotPosition = dotPosition;


        this.haveCreepingLine = haveCreepingLine;

        this.creepingLineLength = creepingLineLength;

        this.disableBroadcast = disableBroadcast;

        this.ipAddress = ipAddress;
    }

    /**
     * Logs at SEVERE before throwing, unlike the direct throws in the constructor, which are not
     * logged; the logged text already carries the WrongDeviceSettings prefix.
     */
    private static void wrongConfigurationError(String message) throws WrongDeviceSettings {
        WrongDeviceSettings exc = new WrongDeviceSettings(message);
        log.severe(exc.getMessage());
        throw exc;
    }

    public int getCurrencyNamesCount() {
        return currencyNames.size();
    }

    /**
     * The index must be below getCurrencyNamesCount(), or the list throws
     * IndexOutOfBoundsException.
     */
    public String getCurrencyName(int i) {
        return currencyNames.get(i);
    }

    public int getAdditionalInfoCount(){
        return additionalInfo.size();
    }

    public String getAdditionalInfoDescription(int i){
        return additionalInfo.get(i);
    }

    public MACAddress getMACAddress() {
        return macAddress;
    }

    public IPAddress getIPAddress() {
        return ipAddress;
    }

    public int getDigitCount() {
        return digitCount;
    }

    public int getDotPosition() {
        return dotPosition;
    }

    public boolean getHaveCreepingLine() {
        return haveCreepingLine;
    }

    public int getCreepingLineLength() {
        return creepingLineLength;
    }

    /**
     * Returns a read-only view, so callers cannot modify the names, but changes to the list given
     * to the constructor still appear.
     */
    public List<String> getCrossNames() {
        return Collections.unmodifiableList(crossNames);
    }

    public int getCrossDigitCount() {
        return crossDigitCount;
    }

    public int getCrossDotPosition() {
        return crossDotPosition;
    }

    /**
     * Принудительное отключение работы через широковещательные сообщения.
     * @return Следует ли использовать широковещательные сообщения.
     */
    public boolean shouldUseBroadcast() {
        // The stored flag is negated, so passing false to the constructor means broadcast is used.
        return !disableBroadcast;
    }

    @Override
    public String toString() {
        // Cross-rate settings and the IP address are left out of this summary.
        StringBuilder buf = new StringBuilder();

        buf.append(String.format("[MAC = %s, Digit count = %d, Dot position = %d, Have creeping line = %b, Creeping line length = %d, ",
                macAddress, digitCount, dotPosition, haveCreepingLine, creepingLineLength));
        printList(currencyNames, "Currency", buf);
        buf.append(", ");
        printList(additionalInfo, "Additional", buf);
        buf.append("]");

        return buf.toString();
    }

    /**
     * Each element is followed by a space, so ["USD", "EUR"] gives "Currency = { USD EUR }" and an
     * empty list gives "Currency = { }".
     */
    private static void printList(List<String> lst, String name, StringBuilder buf) {
        buf.append(name).append(" = { ");
        for (String s : lst) {
            buf.append(s).append(" ");
        }
        buf.append("}");
    }

    private static final Logger log = Logger.getLogger(DeviceConfig.class
            .getName());


}
