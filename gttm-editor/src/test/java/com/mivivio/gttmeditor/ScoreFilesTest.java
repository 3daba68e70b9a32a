/*
 * Tests that drive the editor's own frame to open, import and export MusicXML scores and then
 * check the loaded model, the voice buttons and the painted piano roll. The editor and its frame
 * are started once and shared; each test opens its own score with open, which clicks the open
 * button, answers the file chooser and waits until the loaded score's URL is that file's. The
 * export helper does the same through the export button and the ExportVoicesDialog and returns the
 * written file. Tests compare notes() before and after an export and reopen, read the exported XML
 * with JDOM, or look for a voice's note colour in an offscreen painting.
 */
package com.mivivio.gttmeditor;

import static org.junit.Assert.*;

import com.mivivio.GTTM.Model.MusicXML.Note;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JTextField;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Jobs 3-5: open a score, import score voices and export score voices, through the MusicXML row's
 * buttons, File > Import and the voice dialogs; then the score export faults (chords, key mode).
 */
public class ScoreFilesTest {

    /**
     * Shared by every test; no test closes it, so each one loads its own score over whatever the
     * previous test left.
     */
    static GTTMEditorView editor;
    static JFrame frame;

    @BeforeClass
    public static void start() throws Exception {
        editor = Gui.startEditor();
        frame = Gui.frame();
    }

    static void open(File score) throws Exception {
        Gui.later(Gui.named(frame.getRootPane(), JButton.class, "jButton1")::doClick);
        Gui.chooseFile(score);
        // A score from an earlier test is already loaded, so a non-null model is not enough; only
        // the URL match shows that this file has been read.
        Gui.waitFor(() -> editor.getMXML() != null && editor.getMXML().getURLString() != null
            && editor.getMXML().getURLString().equals(score.toURI().toURL().toString()));
    }

    /** Exports through the export button, renaming voice from to voice to (null: no renaming). */
    static File export(String from, String to) throws Exception {
        // The ".xml" suffix is appended to the path of the file createTempFile made, so out names
        // a second file that does not exist yet; only the export writes it.
        File out = new File(File.createTempFile("export", "").getPath() + ".xml");
        out.deleteOnExit();
        Gui.later(Gui.named(frame.getRootPane(), JButton.class, "jButton11")::doClick);
        JDialog dialog = Gui.waitForWindow(JDialog.class, d -> d instanceof ExportVoicesDialog);
        if (from != null)
            Gui.onEdt(() -> Gui.named(dialog, JTextField.class, "id " + from).setText(to));
        Gui.press(dialog, "OK");
        Gui.chooseFile(out);
        // A non-zero length is the only sign the export has finished writing; the file did not
        // exist before.
        Gui.waitFor(() -> out.length() > 0);
        return out;
    }

    /** Every note of the loaded score as part:pitch@time:duration, in start order. */
    static List<String> notes() throws Exception {
        return Gui.onEdt(() -> {
            List<String> list = new ArrayList<String>();
            // The note start-time set fixes the order, so two loads of the same notes give equal
            // lists and a list comparison checks part, pitch, onset and length together.
            Iterator it = editor.getMXML().getContent().getNoteStartTimeSet().iterator();
            while (it.hasNext()) {
                Note n = (Note) it.next();
                list.add(n.getParent().getParent().getPartID() + ":" + n.getStep() + n.getAlter() + n.getOctave_base()
                    + "@" + n.getAbsoluteTime() + ":" + n.getDuration());
            }
            return list;
        });
    }

    /** Whether the piano roll is drawn with the note colour of this voice. */
    static boolean drawn(String voiceId) throws Exception {
        return Gui.onEdt(() -> {
            Color c = editor.getVoices().getVoice(voiceId).getNoteColor();
            // Paints the piano roll into an image of its size and returns true on the first pixel
            // whose RGB equals the voice's note colour exactly; a voice with no visible notes
            // gives false.
            BufferedImage img = new BufferedImage(editor.myTSPanel.getWidth(), editor.myTSPanel.getHeight(), BufferedImage.TYPE_INT_RGB);
            editor.myTSPanel.paint(img.getGraphics());
            for (int x = 0; x < img.getWidth(); x++)
                for (int y = 0; y < img.getHeight(); y++)
                    if (img.getRGB(x, y) == c.getRGB())
                        return true;
            return false;
        });
    }

    static Document read(File f) throws Exception {
        return new SAXBuilder().build(f);
    }

    @Test
    public void openScoreDrawsEveryPartWithAVoiceButton() throws Exception {
        // Part P1 has three notes and P2 one, so four notes and one voice button per part.
        open(Scores.file("C4:1 D4:1 E4:2", "C3:4"));
        Gui.onEdt(() -> {
            assertEquals(4, editor.getMXML().getContent().getNumberOfNotes());
            assertEquals(2, Gui.all(frame.getRootPane(), JPanelVoices.VoiceButton.class, b -> true).size());
        });
        assertTrue(drawn("P1"));
        assertTrue(drawn("P2"));
    }

    @Test
    public void openReadsAFractionalTempo() throws Exception {
        // A tempo direction of 92.5 is inserted after the first measure's attributes; the model is
        // expected to hold it as 93.
        open(Gui.tempFile("score", Scores.score("C4:1 D4:1 E4:2")
            .replace("</attributes>", "</attributes><direction><sound tempo=\"92.5\"/></direction>")));
        Gui.onEdt(() -> assertEquals(93, ((Note) editor.getMXML().getContent().getNoteStartTimeSet().first())
            .getParent().getAttribute().getTempo()));
    }

    @Test
    public void highestNoteNumberIsTheHighestPitch() throws Exception {
        // By MIDI numbering E4 is 64, C4 60, G4 67 and D4 62; the file order is mixed so the
        // answer cannot come from the first or last note.
        open(Scores.file("E4:1 C4:1 G4:1 D4:1"));
        Gui.onEdt(() -> assertEquals(67, editor.getMXML().getContent().getHighestNoteNumber()));
    }

    @Test
    public void lowestNoteNumberIsTheLowestPitch() throws Exception {
        open(Scores.file("E4:1 C4:1 G4:1 D4:1"));
        Gui.onEdt(() -> assertEquals(60, editor.getMXML().getContent().getLowestNoteNumber()));
    }

    @Test
    public void noNotesInARangeBeforeOrAfterTheNotes() throws Exception {
        // The first measure is a whole rest and the four notes fill the second, so neither queried
        // range, (0, 2) or (10, 12), is expected to hold a note.
        open(Scores.file("r:4 | C4:1 D4:1 E4:1 F4:1"));
        Gui.onEdt(() -> {
            assertEquals(0, editor.getMXML().getContent().getNotesInRange(10, 12).size());
            assertEquals(0, editor.getMXML().getContent().getNotesInRange(0, 2).size());
        });
    }

    @Test
    public void importScoreAddsThePartsAsNewVoicesAndKeepsTheOldFileName() throws Exception {
        File first = Scores.file("C4:1 D4:1 E4:1 F4:1");
        open(first);
        Gui.later(Gui.named(frame.getJMenuBar(), JMenuItem.class, "menuItemImportMXML")::doClick);
        // The imported file's parts are P1 and P2, and P1 clashes with the loaded voice, so the
        // dialog offers P1-2; afterwards there are three voices and 4 + 1 + 2 = 7 notes.
        Gui.chooseFile(Scores.file("G4:4", "C3:2 D3:2"));
        JDialog dialog = Gui.waitForWindow(JDialog.class, d -> d instanceof ImportVoicesDialog);
        Gui.onEdt(() -> assertEquals("P1-2", Gui.named(dialog, JTextField.class, "voice P1").getText()));
        Gui.press(dialog, "OK");
        Gui.waitFor(() -> editor.getVoices().getNumberOfVoices() == 3);
        assertEquals(7, notes().size());
        assertTrue(drawn("P1-2"));
        assertTrue(drawn("P2"));
        // the voice that was there keeps the file it came from
        assertEquals(first.toURI().toURL().toString(), editor.getVoices().getVoice("P1").getMXMLFilename());
    }

    @Test
    public void exportedScoreReopensToTheSameNotes() throws Exception {
        // Covers a sharp, a flat, a rest and two measures per part: five notes in P1, four in P2.
        open(Scores.file("C4:1 D#4:1 r:1 Bb3:1 | G4:4", "C3:2 G2:2 | C3:4"));
        List<String> before = notes();
        File out = export("P2", "Bass");
        open(out);
        List<String> after = notes();
        // Only the renamed part's prefix may differ; every pitch, onset and duration must come
        // back unchanged.
        assertEquals(before.toString().replace("P2:", "Bass:"), after.toString());
    }

    @Test
    public void exportWritesChordsAndTheMajorMode() throws Exception {
        // a key without a mode is major
        File score = Gui.tempFile("score", Scores.score("C4:2 +E4:2 +G4:2 D4:1 +F4:1 E4:1 | C4:4").replace("<mode>major</mode>", ""));
        open(score);
        List<String> before = notes();
        File out = export(null, null);
        Element measure = read(out).getRootElement().getChild("part").getChild("measure");
        assertEquals("major", measure.getChild("attributes").getChild("key").getChildText("mode"));
        List notes = measure.getChildren("note");
        // The first measure holds C4 with E4 and G4 on top, then D4 with F4, then E4, so only the
        // added chord members carry a chord element.
        boolean[] chord = {false, true, true, false, true, false};
        for (int i = 0; i < chord.length; i++)
            assertEquals("note " + i, chord[i], ((Element) notes.get(i)).getChild("chord") != null);
        // Reopening the export must give the same notes as the original, so the chords came back
        // at their shared onsets.
        open(out);
        assertEquals(before, notes());
    }
}
