package com.mivivio.gttmeditor;

import static org.junit.Assert.*;



import javax.swing.JButton;
import javax.swing.JFrame;

import org.junit.Test;

/**
 * Jobs 11-14: each analysis button names what is missing (the score, then each layer the analysis
 * builds on) instead of opening its dialog.
 */
public class AnalysisGuardTest {

    static final String NO_SCORE = "MXML data are not available. Please load MXML data first.";

    @Test
    public void eachAnalysisNamesWhatIsMissing() throws Exception {
        GTTMEditorView editor = Gui.startEditor();
        JFrame frame = Gui.frame();
        for (String button : new String[] { "jButton4", "jButton6", "jButton8", "jButton20" })
            assertEquals(NO_SCORE, press(frame, button));

        Gui.onEdt(() -> { editor.openMXML(Scores.file(AnalysisTest.MELODY).toURI().toURL()); return null; });
        assertTrue(press(frame, "jButton6").startsWith("GPR data are not available, but for MPR analysis GPR data are needed."));
        assertTrue(press(frame, "jButton8").startsWith("GPR data are not available, but for TS analysis both GPR and MPR data are needed."));
        assertTrue(press(frame, "jButton20").startsWith("GPR data are not available, but for PR analysis GPR, MPR and TS data are needed."));

        Gui.onEdt(() -> { editor.openGPR(Gui.tempFile("layer", AnalysisTest.GROUPS).toURI().toURL()); return null; });
        assertTrue(press(frame, "jButton8").startsWith("MPR data are not available, but for TS analysis both MPR and GPR data are needed."));
        assertTrue(press(frame, "jButton20").startsWith("MPR data are not available, but for PR analysis GPR, MPR and TS data are needed."));

        Gui.onEdt(() -> { editor.openMPR(Gui.tempFile("layer", AnalysisTest.METRE).toURI().toURL()); return null; });
        assertTrue(press(frame, "jButton20").startsWith("TS data are not available, but for PR analysis GPR, MPR and TS data are needed."));
    }

    static String press(JFrame frame, String button) throws Exception {
        Gui.later(Gui.named(frame.getRootPane(), JButton.class, button)::doClick);
        return Gui.answerOptionPane("OK");
    }

}
