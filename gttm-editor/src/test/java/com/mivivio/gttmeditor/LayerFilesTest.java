/*
 * Checks the loading, importing and exporting of each analysis layer (GPR, MPR, TS, PR and
 * harmony) through the editor's buttons, menus and voice dialogs. The layer XML is built in code
 * for a four-note one-voice score. Files are compared two ways: content keeps only element names
 * and chosen analysis attributes, and xml compares the whole compact document. Together they check
 * that a saved layer matches its input and that re-saving a reloaded file changes nothing. Further
 * tests cover refused files, the overwrite question, TS non-stable links, the MPR path label, and
 * voices kept across a GPR import.
 */
package com.mivivio.gttmeditor;

import static org.junit.Assert.*;

import com.mivivio.GTTM.Model.TSTree.TSNode;

import java.awt.event.WindowEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Jobs 6-10: open, import and export each analysis layer through its row's buttons, File > Import
 * and the voice dialogs, on test-made files; a saved layer reloads to what was saved. Then the
 * layer file faults: the TS non-stable links, the MPR path label, and voices kept by a GPR import.
 */
public class LayerFilesTest {

    /**
     * Two inner groups, notes 1-2 and 3-4, under one outer group; rule 2b is applied to the outer
     * group after its first child and 1b after its second.
     */
    static final String GPR = "<GPR><part id=\"P1\"><group><group><note id=\"P1-1-1\"/><note id=\"P1-1-2\"/></group>"
        + "<applied rule=\"2b\"/><group><note id=\"P1-1-3\"/><note id=\"P1-1-4\"/></group><applied rule=\"1b\"/></group></part></GPR>";
    /**
     * One metric per note at times 0 to 3 with dots 3, 1, 2, 1; only the first carries an applied
     * level and rule.
     */
    static final String MPR = "<MPR><part id=\"P1\"><metric dot=\"3\" at=\"0.0\"><applied level=\"4.0\" rule=\"2\"/>"
        + "<note id=\"P1-1-1\"/></metric><metric dot=\"1\" at=\"1.0\"><note id=\"P1-1-2\"/></metric><metric dot=\"2\" at=\"2.0\">"
        + "<note id=\"P1-1-3\"/></metric><metric dot=\"1\" at=\"3.0\"><note id=\"P1-1-4\"/></metric></part></MPR>";
    static final String HM = "<region label=\"C major\"><chord-span deg=\"I\"><note id=\"P1-1-1\"/><note id=\"P1-1-2\"/>"
        + "</chord-span><chord-span deg=\"V\"><note id=\"P1-1-3\"/></chord-span><chord-span deg=\"I\"><note id=\"P1-1-4\"/>"
        + "</chord-span></region>";
    /**
     * Empty recipe strings give plain head elements throughout, the shape TS expects.
     */
    static final String TS = "<tstree>" + tree("ts", "", "") + "</tstree>";
    /**
     * The root head gets recipe "strong"; every other head, inner and leaf, gets "progression".
     */
    static final String PR = "<prtree>" + tree("pr", " recipe=\"strong\"", " recipe=\"progression\"") + "</prtree>";

    /** A tree of two pairs of leaves (notes P1-1-n), the pair of the first two notes primary. */
    static String tree(String tag, String rootRecipe, String recipe) {
        // For example, tree("ts", "", "") yields <ts><head/><primary>(pair of notes
        // 1,2)</primary><secondary>(pair of notes 3,4)</secondary></ts>, three levels deep with
        // four leaves.
        return "<" + tag + "><head" + rootRecipe + "/><primary>" + pair(tag, recipe, "1", "2") + "</primary><secondary>"
            + pair(tag, recipe, "3", "4") + "</secondary></" + tag + ">";
    }

    static String pair(String tag, String recipe, String a, String b) {
        return "<" + tag + "><head" + recipe + "/><primary>" + leaf(tag, recipe, a) + "</primary><secondary>" + leaf(tag, recipe, b)
            + "</secondary></" + tag + ">";
    }

    static String leaf(String tag, String recipe, String n) {
        // Only leaf heads hold a chord and its note; inner heads stay empty apart from their
        // recipe.
        return "<" + tag + "><head" + recipe + "><chord><note id=\"P1-1-" + n + "\"/></chord></head></" + tag + ">";
    }


    /**
     * Shared by every test; each test opens its own score before loading a layer.
     */
    static GTTMEditorView editor;
    static JFrame frame;

    @BeforeClass
    public static void start() throws Exception {
        // Goes through the program's own main and waits until its frame is showing.
        editor = Gui.startEditor();
        frame = Gui.frame();
    }

    /** Presses a button of the window (or a menu item) and answers the file chooser with file. */
    static void load(String button, File file) throws Exception {
        // Searches the frame rather than its root pane, so menu items such as menuItemImportGPR
        // are found through their popup menus; get(0) fails with an index error if the name is
        // absent.
        Gui.later(Gui.all(frame, AbstractButton.class, b -> button.equals(b.getName())).get(0)::doClick);
        Gui.chooseFile(file);
        // Lets the load triggered by the chooser run before the caller reads the editor's state.
        Gui.flush();
    }

    static File openScore(String... parts) throws Exception {
        File score = Scores.file(parts);
        load("jButton1", score);
        // Compares the URL as well, so a score left loaded by an earlier test does not count as
        // this one.
        Gui.waitFor(() -> editor.getMXML() != null
            && score.toURI().toURL().toString().equals(editor.getMXML().getURLString()));
        return score;
    }

    /** Presses an export button, answers the voice dialog if one comes, and returns the file. */
    static File export(String button) throws Exception {
        // createTempFile reserves a fresh name; appending .xml gives a path that does not exist
        // yet, so no overwrite question appears and a non-zero length below means the export
        // wrote.
        File out = new File(File.createTempFile("layer", "").getPath() + ".xml");
        out.deleteOnExit();
        Gui.later(Gui.named(frame.getRootPane(), JButton.class, button)::doClick);
        // Whichever comes first: some exports ask for voices before the chooser, others go
        // straight to it.
        JDialog dialog = Gui.waitForWindow(JDialog.class,
            d -> d instanceof ExportVoicesDialog || !Gui.all(d, JFileChooser.class, c -> true).isEmpty());
        if (dialog instanceof ExportVoicesDialog)
            Gui.press(dialog, "OK");
        Gui.chooseFile(out);
        // The file is written after the chooser is approved, so its length is polled rather than
        // read at once.
        Gui.waitFor(() -> out.length() > 0);
        return out;
    }

    /** The file's XML without layout, for comparing. */
    static String xml(File f) throws Exception {
        // Compact format trims whitespace, so only layout differs between equal files.
        return new XMLOutputter(Format.getCompactFormat()).outputString(new SAXBuilder().build(f).getRootElement());
    }

    /**
     * The elements of the file and their analysis attributes, without what export adds: times,
     * temps and the heads of inner tree nodes.
     */
    static String content(File f) throws Exception {
        StringBuilder sb = new StringBuilder();
        content(new SAXBuilder().build(f).getRootElement(), sb);
        return sb.toString();
    }

    static void content(Element e, StringBuilder sb) {
        // Elements named at are dropped with their subtree, while an at attribute, as on metric,
        // is still listed below.
        if (e.getName().equals("at"))
            return;
        sb.append(" ").append(e.getName());
        // Attributes are written in this fixed order whatever their order in the file, and any
        // attribute not listed is ignored.
        for (String a : new String[] {"id", "rule", "dot", "at", "level", "label", "deg", "recipe"})
            if (e.getAttribute(a) != null)
                sb.append(" ").append(a).append("=").append(e.getAttributeValue(a));
        // A head whose parent has a primary child is an inner node's head: its name and listed
        // attributes stay, but its children are skipped. Leaf heads keep their chord and note.
        if (e.getName().equals("head") && e.getParentElement().getChild("primary") != null)
            return;
        // JDOM's getChildren returns a raw list, hence the cast; only elements are walked, so text
        // is never compared.
        for (Object c : e.getChildren())
            content((Element) c, sb);
    }

    /**
     * Paints the TS panel off screen and returns its pixels; the panel must have a non-zero size,
     * because BufferedImage refuses a zero width or height.
     */
    static int[] picture() throws Exception {
        return Gui.onEdt(() -> {
            BufferedImage img = new BufferedImage(editor.myTSPanel.getWidth(), editor.myTSPanel.getHeight(), BufferedImage.TYPE_INT_RGB);
            editor.myTSPanel.paint(img.getGraphics());
            return img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
        });
    }

    static String label(String name) throws Exception {
        return Gui.onEdt(() -> Gui.named(frame.getRootPane(), JLabel.class, name).getText());
    }

    /**
     * Opens a score, loads the layer by its button and checks that it is drawn, saves it, reloads
     * the saved file and saves again: both saves hold what was loaded.
     */
    static File loadDrawSaveReload(String loadButton, String layer, String exportButton) throws Exception {
        openScore("C4:1 D4:1 E4:1 F4:1");
        int[] before = picture();
        File input = Gui.tempFile("layer", layer);
        load(loadButton, input);
        // Any pixel change after the load counts as drawn.
        assertFalse("the layer is not drawn", Arrays.equals(before, picture()));
        File saved = export(exportButton);
        // The first save must keep the analysis of the input, ignoring what export adds.
        assertEquals(content(input), content(saved));
        load(loadButton, saved);
        // A reload followed by a second save must reproduce the first save exactly, extras
        // included.
        assertEquals(xml(saved), xml(export(exportButton)));
        return saved;
    }

    @Test
    public void groupingOpensImportsAndSaves() throws Exception {
        File saved = loadDrawSaveReload("jButton3", GPR, "jButton12");
        assertTrue(label("gprPathLabel").startsWith(saved.toURI().toURL().toString()));
        // Drops the 2b rule, so the imported layer differs from the one already loaded and the
        // export shows which one is current.
        File other = Gui.tempFile("layer", GPR.replace("<applied rule=\"2b\"/>", ""));
        load("menuItemImportGPR", other);
        // The menu import asks which voices to take; OK accepts the dialog's choice as shown.
        Gui.press(Gui.waitForWindow(JDialog.class, d -> d instanceof ImportVoicesDialog), "OK");
        Gui.waitFor(() -> label("gprPathLabel").startsWith(other.toURI().toURL().toString()));
        assertEquals(content(other), content(export("jButton12")));
    }

    @Test
    public void notesSelectedForAGroupGoDownTheLoadedGroupsWithoutACrash() throws Exception {
        openScore("C4:1 D4:1 E4:1 F4:1");
        File input = Gui.tempFile("layer", GPR);
        load("jButton3", input);
        Roll roll = new Roll(editor);
        // Drags across the first two notes, which already form a group in GPR, so making a group
        // from them must leave the saved layer unchanged.
        roll.drag(roll.at("P1-1-1", 0.1), roll.at("P1-1-2", 0.9), false);
        Gui.onEdt(() -> roll.panel.makeGPRGourpActionPerformed(null));
        assertEquals(content(input), content(export("jButton12")));
    }

    @Test
    public void metreOpensImportsAndSaves() throws Exception {
        File saved = loadDrawSaveReload("jButton5", MPR, "jButton15");
        assertTrue(label("mprPathLabel").startsWith(saved.toURI().toURL().toString()));
        // Turns the third metric's dot 2 into 1; it is the only occurrence in MPR.
        File other = Gui.tempFile("layer", MPR.replace("dot=\"2\"", "dot=\"1\""));
        load("menuItemImportGPR1", other);
        Gui.press(Gui.waitForWindow(JDialog.class, d -> d instanceof ImportVoicesDialog), "OK");
        Gui.waitFor(() -> label("mprPathLabel").startsWith(other.toURI().toURL().toString()));
        assertEquals(content(other), content(export("jButton15")));
    }

    @Test
    public void timeSpanTreeImportsAndSaves() throws Exception {
        loadDrawSaveReload("jButton7", TS, "jButton16");
    }

    @Test
    public void prolongationalTreeImportsAndSaves() throws Exception {
        loadDrawSaveReload("jButton19", PR, "jButton21");
    }

    @Test
    public void harmonyImportsAndSaves() throws Exception {
        loadDrawSaveReload("jButton22", HM, "jButton24");
    }

    @Test
    public void savingATreeOrHarmonyThatIsNotLoadedSaysSo() throws Exception {
        openScore("C4:1 D4:1 E4:1 F4:1");
        // Each row pairs an export button with the word its refusal message names.
        String[][] saves = { {"jButton16", "TS"}, {"jButton21", "PR"}, {"jButton24", "harmony"} };
        for (String[] save : saves) {
            Gui.later(Gui.named(frame.getRootPane(), JButton.class, save[0])::doClick);
            // answerOptionPane returns the pane's message before pressing OK.
            assertEquals("There is no " + save[1] + " data.", Gui.answerOptionPane("OK"));
        }
    }

    @Test
    public void closingTheOverwriteQuestionKeepsTheFile() throws Exception {
        openScore("C4:1 D4:1 E4:1 F4:1");
        load("jButton7", Gui.tempFile("layer", TS));
        // An existing .xml file, so choosing it raises the overwrite question.
        File existing = Gui.tempFile("layer", "<kept/>");
        Gui.later(Gui.named(frame.getRootPane(), JButton.class, "jButton16")::doClick);
        Gui.chooseFile(existing);
        JDialog question = Gui.waitForDialogWith(JOptionPane.class);
        // Closing the question is neither yes nor no; the file must keep its text.
        Gui.onEdt(() -> question.dispatchEvent(new WindowEvent(question, WindowEvent.WINDOW_CLOSING)));
        Gui.waitFor(() -> !question.isShowing());
        // Waits for any write queued after the dialog closed, so a late overwrite would still be
        // caught.
        Gui.flush();
        assertEquals("<kept/>", new String(java.nio.file.Files.readAllBytes(existing.toPath()), "UTF-8"));
    }

    /**
     * Looks up the TS node that anyToElement maps to the note id.
     */
    static TSNode leaf(String noteId) {
        return (TSNode) editor.getTS().anyToElement.get(noteId);
    }

    @Test
    public void timeSpanTreeKeepsItsNonStableLinks() throws Exception {
        openScore("C4:1 D4:1 E4:1 F4:1");
        load("jButton7", Gui.tempFile("layer", TS));
        // as the note popup's non-stable temp drag does
        Gui.onEdt(() -> leaf("P1-1-2").getAt().setNonStable(leaf("P1-1-4").getAt()));
        File saved = export("jButton16");
        // The link is written as a relative temp path on a succ element.
        assertTrue(xml(saved).contains("<succ temp=\"./../../s/s\" />"));
        load("jButton7", saved);
        // After reloading, the link must point at the same leaf, not merely at an equal one.
        Gui.onEdt(() -> assertSame(leaf("P1-1-4"), leaf("P1-1-2").getAt().getNonStable().getOwner()));
        assertEquals(xml(saved), xml(export("jButton16")));
    }

    @Test
    public void metrePathLabelNeverShowsTheGroupingFile() throws Exception {
        openScore("C4:1 D4:1 E4:1 F4:1");
        File grouping = Gui.tempFile("layer", GPR);
        load("jButton3", grouping);
        // a file for a voice that has no score is refused; meanwhile the label names no MPR file
        load("jButton5", Gui.tempFile("layer", MPR.replace("P1", "P9")));
        // The label is read only once the refusal is showing, so a label set during the failed
        // load is still caught.
        Gui.waitForDialogWith(JOptionPane.class);
        assertFalse(label("mprPathLabel").contains(grouping.getName()));
        assertTrue(Gui.answerOptionPane("OK").contains("voices"));
    }

    /** Opens a two-voice score and hides its edit voice, P1, by a left press on its button. */
    static void openTwoVoicesNoneEdited() throws Exception {
        // Two part strings; the first, P1, starts as the edit voice.
        openScore("C4:1 D4:1 E4:1 F4:1", "C3:2 G3:2");
        JPanelVoices.VoiceButton p1 = Gui.onEdt(() -> Gui.find(frame.getRootPane(), JPanelVoices.VoiceButton.class, b -> b.getText().equals("P1")));
        // A left-button press at (5, 5) is sent straight to the P1 button, as a real click would
        // deliver it.
        Gui.onEdt(() -> p1.dispatchEvent(new MouseEvent(p1, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
            InputEvent.BUTTON1_DOWN_MASK, 5, 5, 1, false, MouseEvent.BUTTON1)));
        assertNull(Gui.onEdt(() -> editor.getVoices().getEditVoice()));
    }

    @Test
    public void groupingWithoutPartTagsAndNoEditVoiceIsRefused() throws Exception {
        openTwoVoicesNoneEdited();
        // Without part tags the file has no voice to go to once no voice is being edited.
        load("jButton3", Gui.tempFile("layer", "<GPR><group><note id=\"P1-1-1\"/><note id=\"P1-1-2\"/></group></GPR>"));
        assertTrue(Gui.answerOptionPane("OK").contains("no voice is being edited"));
    }

    @Test
    public void metreWithoutPartTagsAndNoEditVoiceIsRefused() throws Exception {
        openTwoVoicesNoneEdited();
        load("jButton5", Gui.tempFile("layer", "<MPR><metric dot=\"1\" at=\"0.0\"/><metric dot=\"2\" at=\"1.0\"/></MPR>"));
        assertTrue(Gui.answerOptionPane("OK").contains("no voice is being edited"));
    }

    @Test
    public void importingAGroupingVoiceKeepsTheOtherVoicesAsEdited() throws Exception {
        openScore("C4:1 D4:1 E4:1 F4:1", "C3:2 G3:2");
        // a file without part tags goes to the edit voice, P1
        load("jButton3", Gui.tempFile("layer", "<GPR><group><note id=\"P1-1-1\"/><note id=\"P1-1-2\"/><note id=\"P1-1-3\"/>"
            + "<note id=\"P1-1-4\"/></group></GPR>"));
        // an unsaved edit, as the bracket popup's divide does
        Gui.onEdt(() -> editor.getGPR().getGPRule("P1").divideHereAndCreateSubGroups(2.0));
        load("menuItemImportGPR", Gui.tempFile("layer", "<GPR><part id=\"P2\"><group><note id=\"P2-1-1\"/><note id=\"P2-1-2\"/>"
            + "</group></part></GPR>"));
        Gui.press(Gui.waitForWindow(JDialog.class, d -> d instanceof ImportVoicesDialog), "OK");
        // The ImportVoicesDialog answer is handled asynchronously; P2's rule appears only once the
        // import has run.
        Gui.waitFor(() -> editor.getGPR().getGPRule("P2") != null);
        // P1 keeps its unsaved two-group split, and P2 is added after it.
        assertEquals(" GPR part id=P1 group group note id=P1-1-1 note id=P1-1-2 group note id=P1-1-3 note id=P1-1-4"
            + " part id=P2 group note id=P2-1-1 note id=P2-1-2", content(export("jButton12")));
    }
}
