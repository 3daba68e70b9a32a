package com.mivivio.gttmeditor;

import com.InteractiveGTTMAnalyzer;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * Holds the editor's whole interface: a GTTMEditorView made on the application instance, with its
 * menu bar on top, its main component in the centre and its status bar below.
 */
public class NewJPanel extends JPanel {

    /**
     * The editor is made on the application instance; this panel only lays out its menu bar, main
     * component and status bar.
     */
    public NewJPanel() {
        super(new BorderLayout());
        GTTMEditorView editor = new GTTMEditorView(InteractiveGTTMAnalyzer.getApplication());
        add(editor.getMenuBar(), BorderLayout.PAGE_START);
        add(editor.getComponent(), BorderLayout.CENTER);
        add(editor.getStatusBar(), BorderLayout.PAGE_END);
    }
}
