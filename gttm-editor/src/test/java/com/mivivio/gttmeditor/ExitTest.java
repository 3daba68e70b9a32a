package com.mivivio.gttmeditor;

import static org.junit.Assert.*;

import com.InteractiveGTTMAnalyzerApplet;

import java.awt.event.WindowEvent;
import java.io.File;
import java.util.concurrent.TimeUnit;

import javax.swing.JFrame;

import org.junit.Test;

/**
 * Job 28: File > Exit ends the program, and so does closing the applet's window.
 */
public class ExitTest {

    @Test
    public void exitEndsTheProgram() throws Exception {
        assertEndsByItself(ExitRunner.class);
    }

    @Test
    public void closingTheAppletsWindowEndsTheProgram() throws Exception {
        // The child process runs ExitTest's own main below.
        assertEndsByItself(ExitTest.class);
    }

    /** Runs main's main in its own process, which must end with exit code 0 within a minute. */
    static void assertEndsByItself(Class<?> main) throws Exception {
        // The same Java and class path as the test run, so the child can load the editor and test
        // classes.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        Process p = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), main.getName())
            .inheritIO().start();
        // Sixty seconds leaves room for start-up plus the child's own 20-second limit, which ends
        // it with exit code 3.
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        assertEquals(0, p.exitValue());
    }

    /**
     * Runs in its own process for closingTheAppletsWindowEndsTheProgram: shows the applet's window
     * and closes it as its close button does. Exits with 3 if the program is still running 20
     * seconds later.
     */
    public static void main(String[] args) throws Exception {
        InteractiveGTTMAnalyzerApplet.main(new String[0]);
        JFrame frame = Gui.waitForWindow(JFrame.class, f -> "As an application".equals(f.getTitle()));
        // Queued on the event thread so this thread goes on to the sleep whatever the close
        // handling does.
        Gui.later(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
        Thread.sleep(20000);
        System.exit(3);
    }
}
