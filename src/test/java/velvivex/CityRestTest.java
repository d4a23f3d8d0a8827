/*
 * Runs the whole desktop program in this JVM. It starts the emulated neighbours and a listener,
 * points BlueCove at the emulator through system properties before main, drives the login form by
 * component name, then checks the status panel, the first post and the detection lines. It ends by
 * checking that closing the window reaches the application's exit listeners.
 */
package velvivex;

import static elrevik.Neighbourhood.*;
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.util.EventObject;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JTextField;

import org.jdesktop.application.Application;
import org.junit.Test;

/**
 * The window, started as velvivex.CityRest, on the emulated neighbourhood
 */
public class CityRestTest {

    /**
     * Set by the exit listener, proving that closing the window reached Application.exit.
     */
    private boolean closed;

    @Test
    public void loginStartsTheScanAndShowsTheNames() throws Exception {
        start();
        // Set before CityRest.main so the scanner started from the login form uses the emulator.
        System.setProperty("bluecove.stack", "emulator");
        System.setProperty("bluecove.emu.rmiRegistryHost", "localhost");
        System.setProperty("bluecove.emu.rmiRegistryPort", EMULATOR_PORT);
        String url = listen(freePort());

        CityRest.main(new String[0]);
        JFrame frame = null;
        // Polls for a showing frame for up to about 30 seconds.
        for (int i = 0; frame == null && i < 300; i++) {
            Thread.sleep(100);
            for (Frame f : Frame.getFrames()) { if (f.isShowing()) { frame = (JFrame) f; } }
        }
        assertEquals(new Dimension(400, 200), frame.getSize());
        final JFrame login = frame;
        // Filling in the form and clicking happen on the event thread. invokeAndWait ensures
        // start() has swapped the content pane before the assertions below run.
        EventQueue.invokeAndWait(() -> {
            ((JTextField) find(login, "server")).setText(url);
            ((JTextField) find(login, "password")).setText("secret");
            ((JButton) find(login, "startButton")).doClick();
        });

        ServerStatus status = CityRest.getApplication().getServerStatus();
        assertSame(status, frame.getContentPane());
        assertEquals("Online", status.getStatus());
        assertTrue(posts.poll(60, TimeUnit.SECONDS).contains("&p=secret&"));
        for (String address : neighbours) {
            assertTrue(status.getOutput(), status.getOutput().contains("EmuDevice" + address + " is being detected!\n"));
        }

        // Closing the window ends the program
        CityRest.getApplication().addExitListener(new Application.ExitListener() {
            // Returning false vetoes the exit, so the test JVM keeps running.
            public boolean canExit(EventObject event) { closed = true; return false; }
            public void willExit(EventObject event) {}
        });
        frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
        assertTrue(closed);
    }

    /**
     * Depth-first search by component name that returns the first match, or null if nothing
     * matches.
     */
    private static Component find(Component c, String name) {
        if (name.equals(c.getName())) { return c; }
        if (c instanceof java.awt.Container) {
            for (Component child : ((java.awt.Container) c).getComponents()) {
                Component found = find(child, name);
                if (found != null) { return found; }
            }
        }
        return null;
    }
}
