/*
 * Drives the running editor through its Swing components to check two features after each layer
 * load: the per-layer log combo boxes, whose items name snapshot files in the temp directory, and
 * the error-check combo box, which lists findings. Each test opens score.xml, ticks the check
 * boxes it needs, then calls loadAll with the shared samples or with text-substituted variants
 * written to temp files. The editor and frame are static and shared across tests, so each test
 * reloads every layer it relies on. The edt helper runs each step on the event thread, then calls
 * Gui.flush before any assertion reads the UI.
 */
package com.mivivio.gttmeditor;

import static org.junit.Assert.*;

import com.mivivio.GTTM.Model.HM;
import com.mivivio.GTTM.Model.PR;
import com.mivivio.GTTM.Model.TS;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Jobs 24 and 25: log snapshots of the five layers, and the error check (Errorcheck.pl) over the
 * six files.
 */
public class LogAndErrorCheckTest {

    /**
     * One editor for the whole class; ticked boxes and loaded layers persist from one test to the
     * next.
     */
    static GTTMEditorView editor;
    static JFrame frame;

    @BeforeClass
    public static void start() throws Exception {
        editor = Gui.startEditor();
        frame = Gui.frame();
    }

    /** A copy of the shared sample files. */
    static URL sample(String name) throws Exception {
        // Class.getResource returns null when no such resource exists under /samples on the test
        // classpath.
        return LogAndErrorCheckTest.class.getResource("/samples/" + name);
    }

    /** The sample with texts replaced in turn (from, to, from, to ...), in a temp file. */
    static URL variant(String name, String... fromTo) throws Exception {
        // Reads the sample as UTF-8; fromTo must have even length, or fromTo[i + 1] throws
        // ArrayIndexOutOfBoundsException on the last pair.
        String text = new String(Files.readAllBytes(new File(sample(name).toURI()).toPath()), "UTF-8");
        for (int i = 0; i < fromTo.length; i += 2) {
            // Each search text must be present at its own turn, so substitutions chain: in the TS
            // variant below, "primary>" becomes "x>", then "secondary>" becomes "primary>", then
            // "x>" becomes "secondary>", swapping the two tags through a placeholder.
            assertTrue(text.contains(fromTo[i]));
            // String.replace changes every occurrence, not only the first.
            text = text.replace(fromTo[i], fromTo[i + 1]);
        }
        return Gui.tempFile("variant", text).toURI().toURL();
    }

    static JComboBox box(String name) {
        return Gui.named(frame.getRootPane(), JComboBox.class, name);
    }

    static void tick(String name) {
        // Clicks only when the box is unticked, so a box left ticked by an earlier test stays on
        // instead of toggling off.
        JCheckBox box = Gui.named(frame.getRootPane(), JCheckBox.class, name);
        if (!box.isSelected())
            box.doClick();
    }

    static void edt(Callable<Object> c) throws Exception {
        Gui.onEdt(c);
        Gui.flush();
    }

    /** Loads the six layers as the open and import actions do. */
    static void loadAll(URL gpr, URL mpr, URL ts, URL pr, URL hm) throws Exception {
        edt(() -> {
            // An already opened score is kept; only the five layers are replaced.
            if (editor.getMXML() == null)
                editor.openMXML(sample("score.xml"));
            editor.openGPR(gpr);
            editor.openMPR(mpr);
            editor.setTS(new TS(ts, editor));
            editor.setPR(new PR(pr, editor));
            editor.setHARMONY(new HM(hm, editor));
            return null;
        });
    }

    static String snapshot(JComboBox box, int i) throws Exception {
        // The combo box item's text is used as a file name in java.io.tmpdir, so i must be a valid
        // item index.
        File f = new File(System.getProperty("java.io.tmpdir"), box.getItemAt(i).toString());
        return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    }

    @Test
    public void eachLayerChangeAddsASnapshotAndChoosingOneRestoresIt() throws Exception {
        String[] layers = { "gpr", "mpr", "ts", "pr", "hm" };
        edt(() -> {
            editor.openMXML(sample("score.xml"));
            for (String layer : layers)
                tick(layer + "LogCheckBox");
            return null;
        });
        loadAll(sample("GPR.xml"), sample("MPR.xml"), sample("TS.xml"), sample("PR.xml"), sample("HM.xml"));
        // first[i] holds the index of the newest snapshot of layer i after the first load.
        int[] first = new int[5];
        for (int i = 0; i < 5; i++) {
            JComboBox box = box(layers[i] + "LogComboBox");
            assertTrue(box.isEnabled());
            // The newest item is the last; an empty box gives -1, which the next assertion
            // rejects.
            first[i] = box.getItemCount() - 1;
            assertTrue(first[i] >= 0);
        }
        // Each variant changes one value so that every layer differs from the first load: GPR "3a"
        // to "2a", MPR rule 10 to 2, TS primary and secondary tags swapped, PR "weak" to "strong",
        // HM "IV" to "II".
        loadAll(variant("GPR.xml", "\"3a\"", "\"2a\""), variant("MPR.xml", "rule=\"10\"", "rule=\"2\""),
            variant("TS.xml", "primary>", "x>", "secondary>", "primary>", "x>", "secondary>"),
            variant("PR.xml", "\"weak\"", "\"strong\""), variant("HM.xml", "\"IV\"", "\"II\""));
        for (int k = 0; k < 5; k++) {
            // Copies k into an effectively final variable so the lambda below can capture it.
            final int i = k;
            JComboBox box = box(layers[i] + "LogComboBox");
            int changed = box.getItemCount() - 1;
            assertTrue(layers[i], changed > first[i]);
            assertNotEquals(layers[i], snapshot(box, first[i]), snapshot(box, changed));
            edt(() -> { box.setSelectedIndex(first[i]); return null; });
            // the chosen state is loaded back, and that load is itself logged
            assertEquals(layers[i], changed + 2, box.getItemCount());
            // Worked case: if the first load left index 0 and the variant index 1, choosing 0
            // appends index 2, so the count is 1 + 2 = 3 and item 2 must match item 0.
            assertEquals(layers[i], snapshot(box, first[i]), snapshot(box, changed + 1));
        }
    }

    @Test
    public void theErrorCheckListsFindingsWithTheirFilesAndChoosingOneLoadsItsFile() throws Exception {
        JComboBox box = box("errorCheckComboBox");
        edt(() -> {
            editor.openMXML(sample("score.xml"));
            tick("errorCheckBox");
            return null;
        });
        loadAll(sample("GPR.xml"), sample("MPR.xml"), sample("TS.xml"), sample("PR.xml"), sample("HM.xml"));
        assertTrue(box.isEnabled());
        // A consistent load gives a single summary line and no findings.
        assertEquals(1, box.getItemCount());
        assertEquals("No inconsistency found", box.getItemAt(0));

        // the time-span leaf P1-1-2 becomes a second P1-1-1
        edt(() -> {
            editor.setTS(new TS(variant("TS.xml", "\"P1-1-2\"", "\"P1-1-1\""), editor));
            return null;
        });
        // One summary line plus three findings, each prefixed with the layer it came from.
        assertEquals(4, box.getItemCount());
        assertEquals("3 inconsistencies found", box.getItemAt(0));
        assertEquals("TS: grouping note P1-1-2 is no leaf of the time-span tree", box.getItemAt(1));
        assertEquals("TS: note P1-1-1 stands twice among the time-span leaves", box.getItemAt(2));
        assertEquals("PR: prolongational leaf P1-1-2 is no leaf of the time-span tree", box.getItemAt(3));
        // After the bad TS load no element is keyed by P1-1-2 in anyToElement.
        assertFalse(editor.getTS().anyToElement.containsKey("P1-1-2"));

        // the finding's file is the one loaded: mend it on disk, then choose the finding
        Files.copy(new File(sample("TS.xml").toURI()).toPath(),
            new File(System.getProperty("java.io.tmpdir"), "TS-TEMP.xml").toPath(),
            StandardCopyOption.REPLACE_EXISTING);
        // The test expects choosing finding 1 to reload TS from TS-TEMP.xml, just overwritten with
        // the unmodified sample, so P1-1-2 is present again.
        edt(() -> { box.setSelectedIndex(1); return null; });
        assertTrue(editor.getTS().anyToElement.containsKey("P1-1-2"));
        // Choosing a finding leaves the check ticked and the list at its four entries.
        assertTrue(editor.isErrorCheckEnabled());
        assertEquals(4, box.getItemCount());
    }

    /**
     * The timeout turns a hang in the check into a failure after 60 seconds.
     */
    @Test(timeout = 60000)
    public void anInterpreterThatWritesMuchToStderrStillFinishesTheCheck() throws Exception {
        // 200 kB of warnings is more than the stderr pipe holds
        File perl = Gui.write(File.createTempFile("perl", ".sh"), "#!/bin/sh\nhead -c 200000 /dev/zero >&2\nexec perl \"$@\"\n");
        // The wrapper script writes 200000 zero bytes to stderr, then execs perl with the same
        // arguments, so the check's own output is unchanged.
        perl.deleteOnExit();
        assertTrue(perl.setExecutable(true));
        JTextField field = Gui.named(frame.getRootPane(), JTextField.class, "perlField");
        // Keeps the current interpreter path so the finally block can restore it for the other
        // tests sharing the editor.
        String old = Gui.onEdt(() -> field.getText());
        try {
            edt(() -> {
                field.setText(perl.getPath());
                editor.openMXML(sample("score.xml"));
                tick("errorCheckBox");
                return null;
            });
            loadAll(sample("GPR.xml"), sample("MPR.xml"), sample("TS.xml"), sample("PR.xml"), sample("HM.xml"));
            // Reaching this line inside the timeout with the normal summary shows the check
            // finished despite the stderr volume.
            assertEquals("No inconsistency found", box("errorCheckComboBox").getItemAt(0));
        } finally {
            edt(() -> { field.setText(old); return null; });
        }
    }
}
