/*
 * Loads the shipped device configuration and broken files through the ConfigManager singleton, and
 * checks the limits the DeviceConfig constructor enforces. Each load replaces what the manager
 * held before.
 */
package info.jalralor.config.bankboard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import info.jalralor.controller.MACAddress;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigManagerTest {
    private final ConfigManager manager = ConfigManager.getManager();

    @Test
    void loadsTheShippedFile() throws Exception {
        manager.load(new File(ConfigManager.FILE_NAME));
        // Two configurations, one for each board the process serves.
        assertEquals(2, manager.getAllConfigs().size());
        DeviceConfig second = manager.getConfig(MACAddress.parse("02:00:00:00:00:02"));
        assertEquals("127.0.0.3", second.getIPAddress().toString());
        assertEquals(3, second.getCurrencyNamesCount());
        assertEquals(List.of("EUR/USD", "USD/CNY"), second.getCrossNames());
        assertThrows(Exceptions.DeviceNotFound.class, () -> manager.getConfig(MACAddress.parse("02:00:00:00:00:99")));
    }

    @Test
    void aBrokenFileLeavesNoBoards(@TempDir Path dir) throws Exception {
        // Loading the good file first shows that a failed load clears the boards already loaded,
        // not merely that nothing was added.
        manager.load(new File(ConfigManager.FILE_NAME));
        // The XML is cut off mid-tag, so parsing fails.
        Path broken = Files.writeString(dir.resolve("devices.xml"), "<devices><device mac=\"02:00:00:00:00:01\"");
        assertThrows(Exceptions.ConfigurationParsingFailed.class, () -> manager.load(broken.toFile()));
        assertTrue(manager.getAllConfigs().isEmpty());
        // Well-formed XML whose digitCount is not a number fails in the same way.
        Path badNumber = Files.writeString(dir.resolve("number.xml"),
                "<devices><device mac=\"02:00:00:00:00:01\" digitCount=\"five\"/></devices>");
        assertThrows(Exceptions.ConfigurationParsingFailed.class, () -> manager.load(badNumber.toFile()));
    }

    /**
     * Fills the currency and cross name lists with copies of one name, and passes the same digit
     * count and dot position to both the rate and the cross parts.
     */
    private static DeviceConfig config(int currencies, int crosses, int digits, int dot) throws Exception {
        return new DeviceConfig(Collections.nCopies(currencies, "USD"), List.of(), MACAddress.parse("02:00:00:00:00:01"),
                digits, dot, false, 0, null, Collections.nCopies(crosses, "EUR/USD"), digits, dot, false);
    }

    @Test
    void deviceConfigRules() throws Exception {
        // 33 currencies need 66 values, more than the 64 a board holds.
        assertThrows(Exceptions.WrongDeviceSettings.class, () -> config(33, 0, 5, 2));
        // Each currency takes two of the 64 values, each cross rate one.
        config(20, 24, 5, 2);
        // 20 × 2 + 25 = 65 and 32 × 2 + 16 = 80 both go past 64.
        assertThrows(Exceptions.WrongDeviceSettings.class, () -> config(20, 25, 5, 2));
        assertThrows(Exceptions.WrongDeviceSettings.class, () -> config(32, 16, 5, 2));
        // A digit count of 9 is refused, as is a dot position of 5 with 5 digits, while a dot
        // position of 2 is accepted.
        assertThrows(Exceptions.WrongDeviceSettings.class, () -> config(1, 0, 9, 2));
        assertThrows(Exceptions.WrongDeviceSettings.class, () -> config(1, 0, 5, 5));
    }
}
