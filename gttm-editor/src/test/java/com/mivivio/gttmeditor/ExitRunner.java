package com.mivivio.gttmeditor;

import com.InteractiveGTTMAnalyzer;

import javax.swing.JMenuItem;

/**
 * Runs in its own process for ExitTest: starts the editor and chooses File > Exit. Exits with 3
 * if the program is still running 20 seconds later.
 */
public class ExitRunner {
    public static void main(String[] args) throws Exception {
        Gui.startEditor();
        JMenuItem exit = Gui.onEdt(() -> Gui.named(
            InteractiveGTTMAnalyzer.getApplication().getMainFrame().getJMenuBar(), JMenuItem.class, "exitMenuItem"));
        Gui.later(exit::doClick);
        // Exit must end the process with code 0 before this sleep ends; otherwise exit code 3
        // fails ExitTest.
        Thread.sleep(20000);
        System.exit(3);
    }
}
