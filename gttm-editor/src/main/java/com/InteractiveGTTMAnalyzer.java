package com;

import com.mivivio.gttmeditor.GTTMEditorView;

import java.awt.Window;

import javax.swing.SwingUtilities;

import org.jdesktop.application.Application;
import org.jdesktop.application.SingleFrameApplication;

public class InteractiveGTTMAnalyzer extends SingleFrameApplication {

    protected GTTMEditorView editor;

    @Override protected void startup() {
        editor = new GTTMEditorView(this);
        show(editor);
    }

    /**
     * Left empty so no per-window configuration runs on the shown frame.
     */
    @Override protected void configureWindow(Window root) {
    }

    public static InteractiveGTTMAnalyzer getApplication() {
        return Application.getInstance(InteractiveGTTMAnalyzer.class);
    }

    public static void main(String[] args) {
        launch(InteractiveGTTMAnalyzer.class, args);
    }

    public GTTMEditorView getEditor() {
        return editor;
    }

    /**
     * Launches the program and waits until its startup has run on the event thread, so the
     * editor (getApplication().getEditor()) exists as soon as this returns.
     */
    public void startApplicationForTesting() throws Exception {
        main(null);
        SwingUtilities.invokeAndWait(() -> { });
    }
}
