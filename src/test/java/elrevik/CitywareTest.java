/*
 * Runs the scanner end to end as a separate JVM in its own temporary folder, against the emulated
 * Bluetooth neighbours and the local HTTP listener from Neighbourhood. Tests inspect the process's
 * out.txt, err.txt and db_devices.txt, polling through waitFor until the expected text appears.
 * The shared posts queue and the reply are static, so they are reset after every test, and every
 * started process is ended at the same time. The last test instead runs the scanner inside this
 * JVM without emulator settings, reading and clicking its alert dialogs.
 */
package elrevik;

import static elrevik.Neighbourhood.*;
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JLabel;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import velvivex.AlertDialog;
import velvivex.CityRest;
import velvivex.ServerStatus;

/**
 * The text scanner, started as a user starts it, on the emulated neighbourhood
 */
public class CitywareTest {

    /**
     * Regex fragments for a yyyy-mm-dd date and an hh:mm:ss time.
     */
    private static final String DATE = "\\d{4}-\\d\\d-\\d\\d", TIME = "\\d\\d:\\d\\d:\\d\\d";

    /**
     * Records every process started by scan so stopScanners can end it.
     */
    private final List<Process> scanners = new ArrayList<Process>();
    /**
     * Folder of the most recent scan; read always looks there.
     */
    private File dir;

    /**
     * The emulated neighbours are started once and shared by every test in the class.
     */
    @BeforeClass
    public static void neighbours() throws Exception {
        start();
    }

    @After
    public void stopScanners() {
        for (Process scanner : scanners) { scanner.destroyForcibly(); }
        posts.clear();
        // Restores the default answer after reportsTheServersError changes it.
        reply = "OK";
    }

    /** Starts elrevik.Cityware with the options in a folder of its own */
    private Process scan(String... options) throws Exception {
        // A fresh folder per run keeps one run's db_devices.txt and output from mixing with
        // another's.
        dir = Files.createTempDirectory("scan").toFile();
        // The child JVM reaches the BlueCove emulator through these system properties, using the
        // test classpath from surefire.
        List<String> command = new ArrayList<String>(Arrays.asList("java", "-cp", CLASSPATH, "-Dbluecove.stack=emulator",
                "-Dbluecove.emu.rmiRegistryHost=localhost", "-Dbluecove.emu.rmiRegistryPort=" + EMULATOR_PORT, "elrevik.Cityware"));
        command.addAll(Arrays.asList(options));
        Process scanner = run(new ProcessBuilder(command).directory(dir)
                .redirectOutput(new File(dir, "out.txt")).redirectError(new File(dir, "err.txt")));
        scanners.add(scanner);
        return scanner;
    }

    private String read(String file) throws Exception {
        return new String(Files.readAllBytes(new File(dir, file).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void options() throws Exception {
        // -h prints usage and exits with status 0.
        assertEquals(0, scan("-h").waitFor());
        assertTrue(read("out.txt").contains("Usage:"));

        // -p as the last option has no value, so the scanner stops with status 1.
        assertEquals(1, scan("-v", "-p").waitFor());
        assertEquals("-p requires a password.  Stopping...", read("err.txt").trim());

        // Not waited on: with -s lacking a value and no -p, the scanner keeps running at the
        // password prompt.
        scan("-s");
        waitFor(new File(dir, "out.txt"), "Please enter your password: ", 1);
        assertEquals("-s requires a parameter.  Reverting to default.", read("err.txt").trim());
    }

    @Test
    public void logsEachDeviceAndUploadsTheQueue() throws Exception {
        scan("-v", "-s", listen(freePort()), "-p", "secret");
        // poll returns null after 60 seconds without a post, and the substring call below then
        // fails the test.
        String body = posts.poll(60, TimeUnit.SECONDS);
        // Source is the text between "Source=" and the first '&'.
        String source = body.substring("Source=".length(), body.indexOf('&'));
        // The local device comes first, with its name
        assertTrue(body, body.matches("Source=" + source + "&p=secret&Date_now=" + DATE + "&Time_now=" + TIME
                + "&Data1=" + source + "&Name1=EmuDevice" + source + "&Date1=" + DATE + "&Time1=" + TIME + "&Context_type1=101&.*"));
        String log = read("db_devices.txt");
        assertTrue(log, log.matches(DATE + "," + TIME + "," + source + ",EmuDevice" + source + "\n(?s).*"));
        // Each neighbour: once at discovery without a name, then with its name
        for (String address : neighbours) {
            for (String name : new String[] {"", "EmuDevice" + address}) {
                // The backreference \1 ties Data, Name, Date, Time and Context_type to one index,
                // so Data2 can only pair with Name2. The empty-name pass matches a record such as
                // "&Name3=&Date3".
                assertTrue(body, Pattern.compile("&Data(\\d+)=" + address + "&Name\\1=" + name + "&Date\\1=" + DATE
                        + "&Time\\1=" + TIME + "&Context_type\\1=101").matcher(body).find());
                // MULTILINE makes ^ and $ match at each log line rather than only at the file's
                // ends.
                assertTrue(log, Pattern.compile("^" + DATE + "," + TIME + "," + address + "," + name + "$", Pattern.MULTILINE).matcher(log).find());
            }
        }
        String out = waitFor(new File(dir, "out.txt"), "Response - OK", 1);
        // The console copy of the request shows the password as ***.
        assertTrue(out, out.startsWith("Source=" + source + "&p=***&Date_now="));
    }

    @Test
    public void buffersWhileTheServerIsDown() throws Exception {
        int port = freePort();
        // No listener is on this port yet, so uploads cannot get through.
        scan("-s", url(port), "-p", "secret");
        String err = waitFor(new File(dir, "err.txt"), "Buffering (", 1);
        // The greedy leading .* picks the last "Buffering (n)" in the file at that moment;
        // "Buffering (3)" gives 3.
        int buffered = Integer.parseInt(err.replaceAll("(?s).*Buffering \\((\\d+)\\).*", "$1"));
        listen(port);
        String body = posts.poll(60, TimeUnit.SECONDS);
        // With 3 buffered, the first post must hold both Data1 and Data4, that is the buffered
        // records plus at least one more.
        assertTrue(body, body.contains("&Data1=") && body.contains("&Data" + (buffered + 1) + "="));
    }

    @Test
    public void reportsTheServersError() throws Exception {
        // Set before the scan so the very first answer is the error.
        reply = "Error: wrong password";
        scan("-s", listen(freePort()), "-p", "wrong");
        waitFor(new File(dir, "err.txt"), "The server reported an error - Error: wrong password", 1);
    }

    @Test
    public void offlineWithoutNames() throws Exception {
        scan("-v", "-f", "-n", "-s", listen(freePort()), "-p", "secret");
        // Waiting for the offline message twice means two upload rounds were skipped.
        waitFor(new File(dir, "out.txt"), "In offline mode, not uploading", 2);
        assertTrue(posts.isEmpty());
        String[] log = read("db_devices.txt").split("\n");
        assertTrue(log.length > 2);
        // Skips the first line; every later line must end in a comma, that is, an empty name.
        for (int i = 1; i < log.length; i++) { assertTrue(log[i], log[i].endsWith(",")); }
    }

    @Test
    public void withoutBluetoothItAlertsAndStops() throws Exception {
        // Gives CityRest a status panel directly, so the test can read it without starting the
        // window.
        CityRest.serverStatus = new ServerStatus();
        // Runs in this JVM without the emulator properties that scan passes to its child
        // processes.
        Thread scanner = new Thread(() -> new Cityware(new String[] {"-p", "secret"}));
        scanner.start();
        // The two alerts must appear in this order, each closed before the next is awaited.
        assertEquals("An initialisation error has occured.  Is your Bluetooth enabled?", closeAlert());
        assertEquals("Cannot start Bluetooth discovery.  Try reseting your Bluetooth dongle.", closeAlert());
        scanner.join(10000);
        assertFalse(scanner.isAlive());
        // After the alerts the scanner returns and the status reads Offline.
        assertEquals("Offline", CityRest.getApplication().getServerStatus().getStatus());
    }

    /** Waits for an alert, and returns its message once its button has closed it */
    private static String closeAlert() throws Exception {
        // 300 tries 100 ms apart give an alert about 30 seconds to appear.
        for (int i = 0; i < 300; i++) {
            for (Window window : Window.getWindows()) {
                if (window instanceof AlertDialog && window.isShowing()) {
                    String message = null;
                    for (Component c : ((AlertDialog) window).getContentPane().getComponents()) {
                        if (c instanceof JLabel) { message = ((JLabel) c).getText(); }
                        // Clicking on the event thread with invokeAndWait means dispose has
                        // finished before the check below.
                        if (c instanceof JButton) { EventQueue.invokeAndWait(((JButton) c)::doClick); }
                    }
                    assertFalse(window.isDisplayable());
                    return message;
                }
            }
            Thread.sleep(100);
        }
        // fail throws, so the return is never reached, but Java requires one.
        fail("no alert");
        return null;
    }
}
