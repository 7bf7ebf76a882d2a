/*
 * Runs the board process from stubs/StandInBoard.java for the length of a test class and gives
 * tests helpers to reach it and the JavaFX thread. beforeAll launches the process, waits for its
 * first output line, then keeps copying its output to the test's own output. sync asks a board for
 * its settings over UDP; onFx and fx run a callable on the FX thread, starting the platform on
 * first use; button and click find a button by its text and fire it there. The process handle and
 * the FX-started flag are static, so every test class in the JVM shares them.
 */
package info.jalralor;

import static org.junit.jupiter.api.Assertions.assertTrue;

import info.jalralor.controller.DeviceSettings;
import info.jalralor.controller.DeviceType;
import info.jalralor.controller.IPAddress;
import info.jalralor.controller.MACAddress;
import info.jalralor.controller.UDPClient;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.Parent;
import javafx.scene.control.Button;

import org.junit.jupiter.api.extension.AfterAllCallback;
import org.junit.jupiter.api.extension.BeforeAllCallback;
import org.junit.jupiter.api.extension.ExtensionContext;

/**
 * Starts the stand-in board from stubs/ around a test class (@ExtendWith(TestSupport.class)),
 * and runs code on the JavaFX thread.
 */
public final class TestSupport implements BeforeAllCallback, AfterAllCallback {
    public static final String MAC1 = "02:00:00:00:00:01";
    public static final String IP1 = "127.0.0.2";

    private static Process board;
    /**
     * Set once under the lock of onFx, because Platform.startup throws IllegalStateException if it
     * is called a second time.
     */
    private static boolean fxStarted;

    /**
     * Starts the stand-in board with its shipped boards on the tests' port (see pom.xml).
     */
    @Override
    public void beforeAll(ExtensionContext context) throws Exception {
        // Runs the current JDK's java in single-file source mode, with target/classes on the class
        // path so the script can use the compiled UDPClient and DeviceSettings; merging stderr
        // into stdout makes a compile error show up as the first line read below.
        board = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Dboard.port=" + UDPClient.PORT, "-cp", "target/classes", "stubs/StandInBoard.java")
                .redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(board.getInputStream()));
        // Blocks until the process prints a line, or gives null if it exits silently; the banner
        // is printed only after the UDP socket is bound, so tests never send before the port is
        // open.
        String first = out.readLine();
        // The line itself is the failure message, so a compile error or bind failure appears in
        // the test report.
        assertTrue(first != null && first.startsWith("Stand-in board"), first);
        // Keeps draining the output so the process never blocks on a full pipe; as a daemon, the
        // thread does not keep the JVM alive.
        Thread printer = new Thread(() -> out.lines().forEach(System.out::println));
        printer.setDaemon(true);
        printer.start();
    }

    @Override
    public void afterAll(ExtensionContext context) throws Exception {
        // Waiting for the exit frees the UDP port before the next test class starts a new process
        // on the same port.
        board.destroy();
        board.waitFor();
    }

    /**
     * With broadcast off, the request goes only to the given address; UDPClientTest shows the
     * result is null when no board with that MAC answers.
     */
    public static DeviceSettings sync(String ip, String mac) throws Exception {
        return UDPClient.getClient().synchronizeDeviceSettings(DeviceType.CURRENCY_RATE_BOARD,
                IPAddress.parse(ip), MACAddress.parse(mac), false);
    }

    /**
     * Returns at once, without waiting for the action; any Throwable, assertion errors included,
     * completes the future exceptionally. setImplicitExit(false) keeps the FX runtime alive after
     * a test's last window closes, so later tests can still post work.
     */
    public static synchronized <T> CompletableFuture<T> onFx(Callable<T> action) {
        if (!fxStarted) {
            fxStarted = true;
            Platform.startup(() -> { });
            Platform.setImplicitExit(false);
        }
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                result.complete(action.call());
            } catch (Throwable e) {
                result.completeExceptionally(e);
            }
        });
        return result;
    }

    /**
     * A failure inside the action comes out as an ExecutionException, and an action that does not
     * finish within 30 seconds as a TimeoutException.
     */
    public static <T> T fx(Callable<T> action) throws Exception {
        return onFx(action).get(30, TimeUnit.SECONDS);
    }

    /**
     * Matches the text exactly; get() throws NoSuchElementException when no button under root has
     * that text.
     */
    public static Button button(Parent root, String text) {
        return (Button) root.lookupAll(".button").stream()
                .filter(node -> text.equals(((Button) node).getText())).findFirst().get();
    }

    /**
     * Fires the button and waits until its action, with any request it sends, has finished.
     */
    public static void click(Button button) throws Exception {
        fx(() -> {
            button.fire();
            return null;
        });
    }
}
