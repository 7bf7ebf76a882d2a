/*
 * Talks to the board process directly through UDPClient, with no UI involved. It checks that a
 * search finds both boards and that a board is reached by its address or by broadcast. It also
 * checks that an unknown MAC gives null and that a wrong password throws and changes nothing.
 */
package info.jalralor.controller;

import static info.jalralor.TestSupport.IP1;
import static info.jalralor.TestSupport.MAC1;
import static info.jalralor.TestSupport.sync;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import info.jalralor.TestSupport;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

@ExtendWith(TestSupport.class)
class UDPClientTest {
    @Test
    void searchFindsTheBoards() throws Exception {
        // Sorted because the order in which the boards answer is not fixed.
        List<String> found = UDPClient.getClient().searchForDevices(DeviceType.CURRENCY_RATE_BOARD)
                .stream().map(DeviceSettings::toString).sorted().collect(Collectors.toList());
        assertEquals(List.of("Касса 1 (127.0.0.2, 02:00:00:00:00:01)", "Касса 2 (127.0.0.3, 02:00:00:00:00:02)"), found);
    }

    @Test
    void synchronizeReachesABoardByIpAndByBroadcast() throws Exception {
        // 9150 is the 91.50 rate the form shows; each class gets a fresh process, so values saved
        // in ScreensTest are gone here.
        assertEquals(9150, sync(IP1, MAC1).getUserData().getValue(0));
        // Broadcast finds the board by its MAC even at an address where it is not.
        DeviceSettings byBroadcast = UDPClient.getClient().synchronizeDeviceSettings(DeviceType.CURRENCY_RATE_BOARD,
                IPAddress.parse("127.0.0.9"), MACAddress.parse("02:00:00:00:00:02"), true);
        assertEquals("Касса 2", byBroadcast.getName().toString());
        // No board has this MAC, so nothing answers and the result is null.
        assertNull(sync(IP1, "02:00:00:00:00:99"));
    }

    @Test
    void wrongPasswordIsRefusedAndChangesNothing() throws Exception {
        DeviceSettings settings = new DeviceSettings(sync(IP1, MAC1));
        settings.setBrightness(new DisplayBrightness(9));
        // NVRAM changes take the user password, so the admin password 9999 is refused.
        assertThrows(Exceptions.WrongPassword.class, () -> UDPClient.getClient().updateNVRAMData(settings, 9999, false));
        // The brightness is still 5, the board's value before the refused update.
        assertEquals(5, sync(IP1, MAC1).getBrightness().getValue());
    }
}
