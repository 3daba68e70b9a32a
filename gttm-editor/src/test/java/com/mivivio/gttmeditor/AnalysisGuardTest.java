/*
 * Drives the running editor through its buttons and checks the refusal message each analysis
 * gives, or the error a slider shows. Before each test the voices and the score are cleared. The
 * first test then adds the score and the GPR and MPR layers one at a time, checking the message
 * that names the next missing layer. The second starts a local analysis server, opens the GPR
 * dialog against it, and stops the server before moving a slider.
 */
package com.mivivio.gttmeditor;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import javax.swing.JButton;
import javax.swing.JFrame;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.AnalysisServer;

/**
 * Jobs 11-14: each analysis button names what is missing (the score, then each layer the analysis
 * builds on) instead of opening its dialog, and a slider's analysis request that fails is named.
 */
public class AnalysisGuardTest {

    /**
     * Every analysis button gives this exact text while no score is loaded.
     */
    static final String NO_SCORE = "MXML data are not available. Please load MXML data first.";

    static GTTMEditorView editor;
    static JFrame frame;

    @BeforeClass
    public static void start() throws Exception {
        // Static and shared, so the @Before step, not a new editor, resets state between tests.
        editor = Gui.startEditor();
        frame = Gui.frame();
    }

    @Before
    public void noData() throws Exception {
        // what File > clear removes
        Gui.onEdt(() -> { editor.voices.removeAll(); editor.setMXML(null); return null; });
    }

    @Test
    public void eachAnalysisNamesWhatIsMissing() throws Exception {
        // All four analysis buttons refuse with the same message before anything is loaded.
        for (String button : new String[] { "jButton4", "jButton6", "jButton8", "jButton20" })
            assertEquals(NO_SCORE, press(frame, button));

        Gui.onEdt(() -> { editor.openMXML(Scores.file(AnalysisTest.MELODY).toURI().toURL()); return null; });
        // With only the score, each button names GPR, the first layer it lacks.
        assertTrue(press(frame, "jButton6").startsWith("GPR data are not available, but for MPR analysis GPR data are needed."));
        assertTrue(press(frame, "jButton8").startsWith("GPR data are not available, but for TS analysis both GPR and MPR data are needed."));
        assertTrue(press(frame, "jButton20").startsWith("GPR data are not available, but for PR analysis GPR, MPR and TS data are needed."));

        // Once GPR is loaded the TS and PR buttons move on to naming MPR.
        Gui.onEdt(() -> { editor.openGPR(Gui.tempFile("layer", AnalysisTest.GROUPS).toURI().toURL()); return null; });
        assertTrue(press(frame, "jButton8").startsWith("MPR data are not available, but for TS analysis both MPR and GPR data are needed."));
        assertTrue(press(frame, "jButton20").startsWith("MPR data are not available, but for PR analysis GPR, MPR and TS data are needed."));

        // With GPR and MPR loaded only the PR button is still refused, now for TS.
        Gui.onEdt(() -> { editor.openMPR(Gui.tempFile("layer", AnalysisTest.METRE).toURI().toURL()); return null; });
        assertTrue(press(frame, "jButton20").startsWith("TS data are not available, but for PR analysis GPR, MPR and TS data are needed."));
    }

    @Test
    public void aSliderRequestThatFailsIsNamed() throws Exception {
        // Port 0 lets the system pick a free port, read back through getAddress to build the
        // server address.
        HttpServer server = AnalysisServer.start(0);
        System.setProperty("analysisServer", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        Gui.onEdt(() -> { editor.openMXML(Scores.file(AnalysisTest.MELODY).toURI().toURL()); return null; });
        Gui.later(Gui.named(frame.getRootPane(), JButton.class, "jButton4")::doClick);
        GPRParamsDialog dialog = Gui.waitForWindow(GPRParamsDialog.class, d -> true);
        // Waits for the first analysis to finish, so the only request that fails is the slider's.
        Gui.waitFor(() -> dialog.statusLabel.getText().contains("ready"));
        // Stopped after the dialog is ready, so the slider's request below can not connect.
        server.stop(0);
        // Sets the scroll bar on the event thread, which sends the slider's request through
        // paramChange; its failure text must then be in the dialog's status label.
        Gui.onEdt(() -> Gui.find(dialog, ParameterEditField.class, f -> f.paramName.equals("w_GPR2a")).scrollbar.setValue(7));
        assertTrue(Gui.onEdt(() -> dialog.statusLabel.getText()).contains("Error when requesting GPR analysis: "));
        // Abort closes the dialog; the wait keeps it from lingering into the next test.
        Gui.press(dialog, "Abort");
        Gui.waitFor(() -> !dialog.isShowing());
    }

    static String press(JFrame frame, String button) throws Exception {
        // The click is posted for later, so the option pane it opens does not block this thread;
        // answerOptionPane presses OK and gives back the text the tests compare.
        Gui.later(Gui.named(frame.getRootPane(), JButton.class, button)::doClick);
        return Gui.answerOptionPane("OK");
    }

}
