/*
 * Starts the editor once through its testing entry, then checks its single visible frame, its
 * control labels, the Clear All confirmation and the about box. The editor and frame are static
 * and shared by every test, so each test that needs a score opens its own. Any click that opens a
 * modal dialog is queued with Gui.later, and the dialog is then answered from the test thread.
 */
package com.mivivio.gttmeditor;

import static org.junit.Assert.*;

import com.InteractiveGTTMAnalyzer;

import java.awt.Component;
import java.awt.event.WindowEvent;
import java.awt.Window;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Jobs 1, 26 and 27: the editor's window through the testing start (InteractiveGTTMAnalyzer.main),
 * clearing all data, and the about box.
 */
public class EditorWindowTest {

    /**
     * Shared across tests and never reset, so state left by one test is seen by the next in
     * whatever order JUnit runs them.
     */
    static GTTMEditorView editor;
    static JFrame frame;

    @BeforeClass
    public static void start() throws Exception {
        InteractiveGTTMAnalyzer.getApplication().startApplicationForTesting();
        editor = InteractiveGTTMAnalyzer.getApplication().getEditor();
        frame = Gui.frame();
    }

    @Test
    public void theTestingStartShowsOneWindowHoldingTheEditor() throws Exception {
        Gui.flush();
        Gui.onEdt(() -> {
            // Counts only showing JFrames, so hidden or disposed frames from earlier starts do not
            // fail the one-window rule.
            assertEquals(1, Arrays.stream(Window.getWindows()).filter(w -> w instanceof JFrame && w.isShowing()).count());
            assertTrue(SwingUtilities.isDescendingFrom(editor.getComponent(), frame));
        });
    }

    @Test
    public void everyControlAndMenuIsLabelled() throws Exception {
        Gui.onEdt(() -> {
            assertEquals("Interactive GTTM Analyzer", frame.getTitle());
            // the log boxes and the two disabled spare buttons read no label
            List<AbstractButton> buttons = Gui.all(frame.getRootPane(), AbstractButton.class,
                b -> !(b instanceof JMenu) && b.getName() != null && !b.getName().endsWith("LogCheckBox")
                    && !b.getName().equals("jButton2") && !b.getName().equals("jButton23"));
            // A lower bound that proves the filter still reaches the real controls, so the loop
            // below cannot pass on an empty list.
            assertTrue(buttons.size() > 40);
            for (AbstractButton b : buttons)
                assertTrue(b.getName() + " has no label",
                    (b.getText() != null && !b.getText().isEmpty()) || b.getIcon() != null);
            // Every titled border must carry non-empty text; c.getName() may be null, which only
            // affects the failure message.
            for (JComponent c : Gui.all(frame.getRootPane(), JComponent.class, c -> c.getBorder() instanceof TitledBorder)) {
                String title = ((TitledBorder) c.getBorder()).getTitle();
                assertTrue(c.getName() + " has no title", title != null && !title.isEmpty());
            }
            for (JLabel l : Gui.all(frame.getRootPane(), JLabel.class, l -> l.getName() != null && l.getName().startsWith("jLabel")))
                assertFalse(l.getText().isEmpty());
            List<JMenuItem> items = Gui.all(frame.getJMenuBar(), JMenuItem.class, m -> true);
            for (JMenuItem m : items)
                assertTrue(m.getName() + " has no label", m.getText() != null && !m.getText().isEmpty());
            // At least nine items, gathered through the menus' popup menus, which Gui.collect
            // walks into.
            assertTrue(items.size() >= 9);
        });
    }

    @Test
    public void clearAllDataEmptiesTheLoadedScoreAfterConfirming() throws Exception {
        // openMXML throws checked exceptions, which the Runnable overload of onEdt cannot pass on,
        // so they are wrapped here.
        Gui.onEdt(() -> {
            try {
                editor.openMXML(Scores.file("C4:1 D4:1 E4:1 F4:1").toURI().toURL());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        assertNotNull(editor.getMXML());
        JMenuItem clear = Gui.named(frame.getJMenuBar(), JMenuItem.class, "jMenuItem4");
        Gui.later(clear::doClick);
        Gui.answerOptionPane("Cancel");
        // Lets the cancelled choice finish on the event thread before the data is checked, so a
        // late clear cannot slip past the assertion.
        Gui.flush();
        assertNotNull(editor.getMXML());
        Gui.later(clear::doClick);
        Gui.answerOptionPane("OK");
        // Polled, because the OK handler may still be running when answerOptionPane returns.
        Gui.waitFor(() -> editor.getMXML() == null);
        assertEquals(0, editor.getVoices().getNumberOfVoices());
    }

    @Test
    public void closingTheClearAllWarningKeepsTheData() throws Exception {
        // The Callable overload lets openMXML's checked exceptions reach the test without
        // wrapping.
        Gui.onEdt(() -> { editor.openMXML(Scores.file("C4:1 D4:1 E4:1 F4:1").toURI().toURL()); return null; });
        Gui.later(Gui.named(frame.getJMenuBar(), JMenuItem.class, "jMenuItem4")::doClick);
        JDialog warning = Gui.waitForDialogWith(JOptionPane.class);
        // Sends the same event as the dialog's close button; the pane then returns no OK choice,
        // and the data must stay.
        Gui.onEdt(() -> warning.dispatchEvent(new WindowEvent(warning, WindowEvent.WINDOW_CLOSING)));
        Gui.waitFor(() -> !warning.isShowing());
        assertNotNull(editor.getMXML());
        assertEquals(1, editor.getVoices().getNumberOfVoices());
    }

    @Test
    public void aboutBoxOpensAndCloses() throws Exception {
        JMenuItem about = Gui.named(frame.getJMenuBar(), JMenuItem.class, "aboutMenuItem");
        Gui.later(about::doClick);
        // Matched by class rather than title, so a change to the about box's title does not break
        // the lookup.
        JDialog box = Gui.waitForWindow(JDialog.class, d -> d instanceof GTTMEditorAboutBox);
        Gui.onEdt(() -> {
            assertFalse(Gui.all(box, JLabel.class, l -> l.getText().contains("Interactive GTTM Analyzer")).isEmpty());
            assertFalse(Gui.all(box, JLabel.class, l -> l.getText().contains("1.0")).isEmpty());
        });
        // Gui.press runs the Close button's doClick on the event thread; the box then hides
        // asynchronously, hence the wait.
        Gui.press(box, "Close");
        Gui.waitFor(() -> !box.isShowing());
    }
}
