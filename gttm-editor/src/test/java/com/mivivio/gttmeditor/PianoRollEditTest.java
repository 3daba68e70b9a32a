/*
 * Exercises piano-roll editing through the shared editor and a Roll helper: each test opens a
 * melody, sets the zoom sliders, loads small GPR, MPR, TS, PR or harmony documents from temp
 * files, then clicks, drags, presses buttons or dispatches keys at points taken from note
 * positions. Results are checked in the editor's model objects, in exported files, or by comparing
 * pixels painted from the note panel. Because editor, frame and roll are static and shared, a test
 * that hides contours or zooms in restores them before it ends.
 */
package com.mivivio.gttmeditor;

import static org.junit.Assert.*;

import com.mivivio.GTTM.Model.GPR;
import com.mivivio.GTTM.Model.HM;
import com.mivivio.GTTM.Model.MPR;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Jobs 15-18, 22 and 23 in the piano roll and the side tables: selecting notes, editing grouping,
 * metre and a harmony group, show / hide and zoom, voices; with the faults of the note selection,
 * the GPR bracket click in a scrolled view and the metric bar width.
 */
public class PianoRollEditTest {

    /**
     * Two bars of four one-beat notes from C4 to C5; the tests address them as P1-1-1 to P1-1-4
     * and P1-2-1 to P1-2-4.
     */
    static final String MELODY = "C4:1 D4:1 E4:1 F4:1 | G4:1 A4:1 B4:1 C5:1";
    /**
     * Note-reference elements for bar 1 and bar 2, pasted into group and chord-span bodies below.
     */
    static final String NOTES_1 = "<note id=\"P1-1-1\"/><note id=\"P1-1-2\"/><note id=\"P1-1-3\"/><note id=\"P1-1-4\"/>";
    static final String NOTES_2 = "<note id=\"P1-2-1\"/><note id=\"P1-2-2\"/><note id=\"P1-2-3\"/><note id=\"P1-2-4\"/>";
    static GTTMEditorView editor;
    static JFrame frame;
    static Roll roll;

    @BeforeClass
    public static void start() throws Exception {
        editor = Gui.startEditor();
        frame = Gui.frame();
        // roll gives the tests the note panel plus the open, click, drag, pixel and paint helpers
        // used below.
        roll = new Roll(editor);
    }

    static <T extends java.awt.Component> T named(Class<T> type, String name) {
        return Gui.named(frame.getRootPane(), type, name);
    }

    /**
     * Both sliders change in one event-thread task; validate runs in a second task so the layout
     * reflects both values before the flush.
     */
    static void zoom(int horizontal, int vertical) throws Exception {
        Gui.onEdt(() -> {
            named(JSlider.class, "horizontalZoomSlider").setValue(horizontal);
            named(JSlider.class, "verticalZoomSlider").setValue(vertical);
        });
        Gui.onEdt(() -> frame.validate());
        Gui.flush();
    }

    static void tick(String box, boolean on) throws Exception {
        Gui.onEdt(() -> {
            JCheckBox b = named(JCheckBox.class, box);
            // Clicks only when the state differs, so the box ends as requested whatever it was;
            // doClick fires the listeners a user click would.
            if (b.isSelected() != on)
                b.doClick();
        });
        Gui.flush();
    }

    static Rectangle view() throws Exception {
        // The part of the panel scrolled into view; its y is above 0 once the view has been
        // scrolled down.
        return Gui.onEdt(() -> roll.panel.getVisibleRect());
    }

    static int[] image() throws Exception {
        return Gui.onEdt(() -> {
            // Paints the whole panel into an off-screen RGB image and returns its pixels row by
            // row, width times height ints, so two paints can be compared with Arrays.equals.
            BufferedImage img = new BufferedImage(roll.panel.getWidth(), roll.panel.getHeight(), BufferedImage.TYPE_INT_RGB);
            roll.panel.paint(img.getGraphics());
            return img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
        });
    }

    @Test
    public void aBoxSelectsNotesAndDrawsThemHighlighted() throws Exception {
        roll.open(MELODY);
        zoom(100, 100);
        Point d = roll.at("P1-1-2", 0.5), e = roll.at("P1-1-3", 0.5), f = roll.at("P1-1-4", 0.5);
        // Pixels of notes 2, 3 and 4 are read before the drag; the box covers only notes 3 and 4,
        // so their pixels must change while note 2's stays the same.
        int d0 = roll.pixel(d), e0 = roll.pixel(e), f0 = roll.pixel(f);
        roll.drag(roll.at("P1-1-3", 0.1), roll.at("P1-1-4", 0.9), false);
        assertNotEquals(e0, roll.pixel(e));
        assertNotEquals(f0, roll.pixel(f));
        assertEquals(d0, roll.pixel(d));
    }

    @Test
    public void groupsAreDividedFromTheBracketPopupInAScrolledViewAndTheirRulesEdited() throws Exception {
        roll.open(MELODY);
        // One part with two groups of four notes and rule 2a applied between them.
        File in = Roll.file("gpr", "<GPR><part id=\"P1\"><group>" + NOTES_1 + "</group><applied rule=\"2a\"/><group>"
            + NOTES_2 + "</group></part></GPR>");
        Gui.onEdt(() -> { try { editor.openGPR(in.toURI().toURL()); } catch (Exception x) { throw new RuntimeException(x); } });
        tick("gprShowBracketsCheckBox", true);
        tick("gprShowContoursCheckBox", false);
        zoom(100, 300);
        // Vertical zoom 300 makes the panel taller than the view; scrolling to a third of its
        // height forces the view's y above 0, which the assertion checks.
        Gui.onEdt(() -> roll.panel.scrollRectToVisible(new Rectangle(0, roll.panel.getHeight() / 3, 10, 10)));
        Gui.flush();
        Rectangle vr = view();
        assertTrue(vr.y > 0);
        // the first group's bracket, one level above the voice's, in the middle of note 3
        Point bracket = new Point(roll.at("P1-1-3", 0.5).x, (int) (vr.y + vr.height * 0.8) - 12 + 5);
        roll.click(bracket, true);
        // Dividing the first group at 2.0 splits it in two, so the voice holds three groups
        // instead of two.
        Roll.menu("Divide this group at 2.0");
        GPR.GPRule voice = editor.getGPR().getGPRule("P1");
        assertEquals(3, voice.getContaindGroups().size());

        // the rules applied at note 5: add one, edit it, delete the old one
        roll.click(new Point(roll.at("P1-2-1", 0.5).x, vr.y + 20), false);
        // The click near the top of the view at note 5 selects the rules applied at 4.0, which the
        // table shows as its first column name.
        JTable table = named(JTable.class, "gprAppliedTable");
        Gui.onEdt(() -> assertEquals("4.0", table.getColumnName(0)));
        Gui.press(frame.getRootPane(), named(JButton.class, "addGprAppliedRule").getText());
        // The added row comes last, so its rule is written into row count minus one.
        Gui.onEdt(() -> table.setValueAt("6", table.getRowCount() - 1, 0));
        Gui.onEdt(() -> {
            // The old 2a row may be first or second after the add, so it is found by value before
            // the delete.
            table.changeSelection("2a".equals(table.getValueAt(0, 0)) ? 0 : 1, 0, false, false);
            named(JButton.class, "deleteGprAppliedRule").doClick();
        });
        // Only rule 6 is left at time 4.0.
        assertEquals(Arrays.asList("6"), ((GPR.GPRApplied) editor.getGPR().getGPRAppliedMap("P1").get(4.0)).rule);

        File out = File.createTempFile("gpr", ".xml");
        out.deleteOnExit();
        // Exports and reloads the GPR to show that both the division and the edited rule survive
        // saving.
        editor.getGPR().exportXMLDocumentToFile(out.getPath(), true);
        Gui.onEdt(() -> { try { editor.openGPR(out.toURI().toURL()); } catch (Exception x) { throw new RuntimeException(x); } });
        assertEquals(3, editor.getGPR().getGPRule("P1").getContaindGroups().size());
        assertEquals(Arrays.asList("6"), ((GPR.GPRApplied) editor.getGPR().getGPRAppliedMap("P1").get(4.0)).rule);
        // Restores contours and normal zoom for the later tests sharing the panel.
        tick("gprShowContoursCheckBox", true);
        zoom(100, 100);
    }

    @Test
    public void groupsDividedWithContoursHiddenGetTheirContoursWhenShown() throws Exception {
        roll.open(MELODY);
        zoom(100, 100);
        Gui.onEdt(() -> { try { editor.openGPR(Roll.file("gpr", "<GPR><part id=\"P1\"><group>" + NOTES_1 + "</group><group>"
            + NOTES_2 + "</group></part></GPR>").toURI().toURL()); } catch (Exception x) { throw new RuntimeException(x); } });
        tick("gprShowBracketsCheckBox", true);
        // Hiding contours before the division and showing them after it, with a paint in each
        // state, checks that the new groups gain contours.
        tick("gprShowContoursCheckBox", false);
        Rectangle vr = view();
        roll.click(new Point(roll.at("P1-1-3", 0.5).x, (int) (vr.y + vr.height * 0.8) - 12 + 5), true);
        Roll.menu("Divide this group at 2.0");
        roll.paint();
        tick("gprShowContoursCheckBox", true);
        roll.paint();
        roll.click(roll.at("P1-1-3", 0.5), false);
        // selectedSet is private to NotePanel and read by reflection; clicking note 3 is expected
        // to select the second half of the divided group, notes 3 and 4.
        java.lang.reflect.Field selected = com.mivivio.GTTM.Editor.NotePanel.class.getDeclaredField("selectedSet");
        selected.setAccessible(true);
        assertEquals("[P1-1-3, P1-1-4]", Roll.ids((Iterable<?>) selected.get(roll.panel)));
    }

    @Test
    public void aMetricIsClickedByItsBarAndItsRulesEditedAndStepped() throws Exception {
        roll.open(MELODY);
        zoom(100, 100);
        // uneven spacing: the bars are as wide as the smallest gap, 1.0
        File in = Roll.file("mpr", "<MPR><part id=\"P1\"><metric dot=\"3\" at=\"0.0\"/><metric dot=\"1\" at=\"1.0\"/>"
            + "<metric dot=\"2\" at=\"2.0\"><applied level=\"2.0\" rule=\"3\"/></metric><metric dot=\"1\" at=\"4.0\"/></part></MPR>");
        Gui.onEdt(() -> { try { editor.openMPR(in.toURI().toURL()); } catch (Exception x) { throw new RuntimeException(x); } });
        Rectangle vr = view();
        // Two pixels above the bottom of the view at note 3 is where the test expects the metric
        // at 2.0; its column name is that time and its one row holds the rule 3 from the file.
        roll.click(new Point(roll.at("P1-1-3", 0.5).x, vr.y + vr.height - 2), false);
        JTable table = named(JTable.class, "mprAppliedTable");
        Gui.onEdt(() -> assertEquals("2.0", table.getColumnName(0)));
        assertEquals(1, table.getRowCount());

        // The test expects the added row to be selected, so the selected row receives 5a in column
        // 1.
        Gui.onEdt(() -> named(JButton.class, "addMprAppliedRule").doClick());
        Gui.onEdt(() -> assertEquals(2, table.getRowCount()));
        Gui.onEdt(() -> {
            int row = table.getSelectedRow();
            table.setValueAt("5a", row, 1);
        });
        Gui.onEdt(() -> {
            // The row still holding rule 3 is found by value and deleted.
            table.changeSelection("3".equals(table.getValueAt(0, 1)) ? 0 : 1, 0, false, false);
            named(JButton.class, "deleteMprAppliedRule").doClick();
        });
        MPR.MetricRuleTree tree = editor.getMPR().getMRMPRule("P1");
        // ceiling returns the least element not below the probe MPRMetric(2.0, 0); the test
        // expects it to be the metric at 2.0.
        MPR.MetricRuleTree.MPRMetric two = tree.MRMPRule.ceiling(tree.new MPRMetric(2.0, 0));
        assertEquals(1, two.applied.size());
        assertEquals("5a", two.applied.get(0).rule);

        // With metrics at 0.0, 1.0, 2.0 and 4.0, jButton18 steps from 2.0 to 4.0, and pressing
        // jButton17 twice goes back through 2.0 to 1.0.
        Gui.onEdt(() -> named(JButton.class, "jButton18").doClick());
        Gui.onEdt(() -> assertEquals("4.0", table.getColumnName(0)));
        Gui.onEdt(() -> named(JButton.class, "jButton17").doClick());
        Gui.onEdt(() -> named(JButton.class, "jButton17").doClick());
        Gui.onEdt(() -> assertEquals("1.0", table.getColumnName(0)));

        File out = File.createTempFile("mpr", ".xml");
        out.deleteOnExit();
        editor.getMPR().exportXMLDocumentToFile(out.getPath(), true);
        String saved = new String(Files.readAllBytes(out.toPath()), "UTF-8");
        // The export holds 5a and no longer the deleted rule 3.
        assertTrue(saved, saved.contains("rule=\"5a\"") && !saved.contains("rule=\"3\""));
    }

    @Test
    public void aHarmonyGroupIsClickedAndItsLabelAndRegionBoxSaved() throws Exception {
        roll.open(MELODY);
        zoom(100, 100);
        Gui.onEdt(() -> { try { editor.newHARMONY(new FileReader(Roll.file("harmony", "<region label=\"C major\"><chord-span deg=\"I\">"
            + NOTES_1 + "</chord-span><chord-span deg=\"V\">" + NOTES_2 + "</chord-span></region>"))); } catch (Exception x) { throw new RuntimeException(x); } });
        Rectangle vr = view();
        // The click near the top of the view at note 6 is expected to pick the V chord span of bar
        // 2.
        roll.click(new Point(roll.at("P1-2-2", 0.5).x, (int) (vr.y + vr.height * 0.05) + 12 - 6), false);
        JTextField label = named(JTextField.class, "harmonyLabel");
        JCheckBox region = named(JCheckBox.class, "harmonyIsRegion");
        // postActionEvent fires the field's action listeners as Enter would, committing the label;
        // doClick then flips the region box on.
        Gui.onEdt(() -> {
            assertEquals("V", label.getText());
            assertFalse(region.isSelected());
            label.setText("vi");
            label.postActionEvent();
            region.doClick();
        });
        // The edited group is found by its start time, 4.0, the first beat of bar 2.
        HM.HMGroup v = (HM.HMGroup) editor.getHARMONY().getHMGroup().getContaindGroups().stream()
            .filter(g -> ((HM.HMGroup) g).getAbsoluteTime() == 4.0).findFirst().get();
        assertEquals("vi", v.getLabel());
        assertTrue(v.isRegion());

        File out = File.createTempFile("harmony", ".xml");
        // Deleting the temp file keeps its length at 0 until the export writes it, which waitFor
        // polls for.
        out.delete();
        out.deleteOnExit();
        // The export is queued with Gui.later, and the test then supplies out through
        // Gui.chooseFile.
        Gui.later(editor::exportHARMONY);
        Gui.chooseFile(out);
        Gui.waitFor(() -> out.length() > 0);
        String saved = new String(Files.readAllBytes(out.toPath()), "UTF-8");
        assertTrue(saved, saved.contains("\"vi\""));
    }

    @Test
    public void showBoxesAndZoomSlidersChangeTheDrawing() throws Exception {
        roll.open(MELODY);
        zoom(100, 100);
        // A minimal tree whose head holds only P1-1-1; the secondary copies use P1-2-4, and
        // replacing "ts>" with "pr>" turns "<ts>" and "</ts>" into PR tags.
        String tree = "<ts><head><chord><note id=\"P1-1-1\"/></chord></head></ts>";
        Gui.onEdt(() -> { try {
            editor.openGPR(Roll.file("gpr", "<GPR><part id=\"P1\"><group>" + NOTES_1 + "</group><group>" + NOTES_2 + "</group></part></GPR>").toURI().toURL());
            editor.openMPR(Roll.file("mpr", "<MPR><part id=\"P1\"><metric dot=\"2\" at=\"0.0\"/><metric dot=\"1\" at=\"1.0\"/></part></MPR>").toURI().toURL());
            editor.newTS(new FileReader(Roll.file("tstree", "<tstree><ts><head/><primary>" + tree + "</primary><secondary>"
                + tree.replace("P1-1-1", "P1-2-4") + "</secondary></ts></tstree>")));
            editor.newPR(new FileReader(Roll.file("prtree", "<prtree><pr><head recipe=\"strong\"/><primary>" + tree.replace("ts>", "pr>")
                + "</primary><secondary>" + tree.replace("ts>", "pr>").replace("P1-1-1", "P1-2-4") + "</secondary></pr></prtree>")));
            editor.newHARMONY(new FileReader(Roll.file("harmony", "<region label=\"C\"><chord-span deg=\"I\">" + NOTES_1 + "</chord-span></region>")));
        } catch (Exception x) { throw new RuntimeException(x); } });
        // A selection inside note 8 is made first; then each box must change the image when turned
        // off and restore it pixel for pixel when turned on.
        roll.drag(roll.at("P1-2-4", 0.4), roll.at("P1-2-4", 0.9), false);
        for (String box : new String[] { "gprShowBracketsCheckBox", "gprShowContoursCheckBox", "mprShowCheckBox",
                "tsShowCheckBox", "prShowCheckBox", "hmShowCheckBox", "showStableCheckBox" }) {
            int[] shown = image();
            tick(box, false);
            assertFalse(box, Arrays.equals(shown, image()));
            tick(box, true);
            assertArrayEquals(box, shown, image());
        }
        zoom(300, 200);
        // At horizontal 300 and vertical 200 the panel is expected to measure 1920 by 960.
        Gui.onEdt(() -> assertEquals(new java.awt.Dimension(1920, 960), roll.panel.getSize()));
        zoom(100, 100);
    }

    @Test
    public void voiceButtonsAndCtrlDigitsShowHideAndPickTheEditVoice() throws Exception {
        // Two voices: P1 with four one-beat notes and P2 with two two-beat notes.
        roll.open("C4:1 D4:1 E4:1 F4:1", "C3:2 G3:2");
        zoom(100, 100);
        Voices voices = editor.getVoices();
        Point low = roll.at("P2-1-1", 0.5), high = roll.at("P1-1-1", 0.5);
        int low0 = roll.pixel(low), high0 = roll.pixel(high);
        JButton p2 = Gui.onEdt(() -> Gui.find(frame.getRootPane(), JPanelVoices.VoiceButton.class, b -> b.getText().equals("P2")));
        // A left press toggles P2's visibility and its pixel; a right press makes P2 the edit
        // voice.
        press(p2, MouseEvent.BUTTON1);
        assertFalse(voices.getVoice("P2").isShow());
        assertNotEquals(low0, roll.pixel(low));
        press(p2, MouseEvent.BUTTON1);
        assertEquals(low0, roll.pixel(low));
        press(p2, MouseEvent.BUTTON3);
        assertEquals("P2", voices.getEditVoice().getId());

        // Ctrl+1 toggles P1 in the same way; adding Shift picks P1 as the edit voice while P2
        // stays shown.
        key(KeyEvent.VK_1, InputEvent.CTRL_DOWN_MASK);
        assertFalse(voices.getVoice("P1").isShow());
        assertNotEquals(high0, roll.pixel(high));
        key(KeyEvent.VK_1, InputEvent.CTRL_DOWN_MASK);
        assertEquals(high0, roll.pixel(high));
        key(KeyEvent.VK_1, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK);
        assertEquals("P1", voices.getEditVoice().getId());
        assertTrue(voices.getVoice("P2").isShow() && !voices.getVoice("P2").isEdit());
    }

    static void press(JButton b, int button) throws Exception {
        // BUTTON1 gets the button-1 down mask; any other button gets the button-3 mask.
        int mods = button == MouseEvent.BUTTON1 ? InputEvent.BUTTON1_DOWN_MASK : InputEvent.BUTTON3_DOWN_MASK;
        // The press is dispatched straight to the button at (5, 5) so mouse listeners see which
        // button was used, which doClick would not carry.
        Gui.onEdt(() -> b.dispatchEvent(new MouseEvent(b, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), mods, 5, 5, 1, false, button)));
        Gui.flush();
    }

    static void key(int code, int mods) throws Exception {
        // A KEY_PRESSED with modifiers is sent straight to the panel; it carries no character,
        // hence CHAR_UNDEFINED.
        Gui.onEdt(() -> roll.panel.dispatchEvent(new KeyEvent(roll.panel, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), mods, code, KeyEvent.CHAR_UNDEFINED)));
        Gui.flush();
    }
}
