/*
 * Starts the program through the applet class's main and finds the frame titled "As an
 * application". It then checks that the NewJPanel inside holds a menu bar and an Open button whose
 * file chooser loads a score.
 */
package com.mivivio.gttmeditor;

import static org.junit.Assert.*;

import com.InteractiveGTTMAnalyzerApplet;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenuBar;

import org.junit.Test;

/**
 * Job 2: the applet's main shows the working editor through NewJPanel.
 */
public class AppletWindowTest {

    @Test
    public void appletMainShowsTheWorkingEditor() throws Exception {
        InteractiveGTTMAnalyzerApplet.main(new String[0]);
        JFrame frame = Gui.waitForWindow(JFrame.class, f -> "As an application".equals(f.getTitle()));
        NewJPanel panel = Gui.onEdt(() -> Gui.find(frame.getContentPane(), NewJPanel.class, p -> true));
        JButton open = Gui.onEdt(() -> {
            assertNotNull(Gui.find(panel, JMenuBar.class, m -> true));
            return Gui.named(panel, JButton.class, "jButton1");
        });
        assertEquals("Open", open.getText());
        // Queued with Gui.later because the click opens a modal chooser, which would block
        // Gui.onEdt until the dialog closed.
        Gui.later(open::doClick);
        Gui.chooseFile(Scores.file("C4:1 D4:1 E4:2", "G3:4"));
        // Polled, because the score loads only after the chooser is approved; two voice buttons
        // match the two part strings given.
        Gui.waitFor(() -> Gui.all(panel, JPanelVoices.VoiceButton.class, b -> true).size() == 2);
    }
}
