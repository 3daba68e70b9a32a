/*
 * Checks playback through the shared editor to the MIDI output whose name is MidiOutStandIn.NAME,
 * reading what arrived from its RECEIVED list. Class setup opens a four-note score and selects
 * that device; each test starts with RECEIVED cleared, triggers playback with the play button, a
 * drag in the TSPanel or a bracket click, waits until enough notes end, sleeps briefly to catch
 * extra messages, then compares the note-ons. Tests that load another score or clear it reopen the
 * four-note score in a finally block so later tests find it.
 */
package com.mivivio.gttmeditor;

import static org.junit.Assert.*;

import com.mivivio.GTTM.Editor.TSPanel;

import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JMenuItem;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.midi.MidiOutStandIn;

/**
 * Job 21: the play button and auto play send the notes through NotePlayer to the device chosen
 * in the MIDI device box, here the MIDI stand-in of stubs/.
 */
public class PlayTest {

    static GTTMEditorView editor;
    static JFrame frame;

    @BeforeClass
    public static void start() throws Exception {
        editor = Gui.startEditor();
        frame = Gui.frame();
        // C4, E4, D4 and G4 are MIDI pitches 60, 64, 62 and 67, the values the play test expects.
        open(Scores.score("C4:1 E4:1 D4:1 G4:1"));
        Gui.onEdt(() -> {
            JComboBox<?> devices = Gui.named(frame.getRootPane(), JComboBox.class, "jComboBox1");
            // Items are matched by toString; if none matches, the assertion fails on the previous
            // selection.
            for (int i = 0; i < devices.getItemCount(); i++)
                if (devices.getItemAt(i).toString().equals(MidiOutStandIn.NAME))
                    devices.setSelectedIndex(i);
            assertEquals(MidiOutStandIn.NAME, devices.getSelectedItem().toString());
        });
    }

    @Before
    public void clear() {
        // RECEIVED is shared by every test, so it is emptied before each one.
        MidiOutStandIn.RECEIVED.clear();
    }

    /** "pitch/velocity" of each note-on with a velocity above 0 that reached the stand-in. */
    static List<String> notesPlayed() {
        List<String> notes = new ArrayList<String>();
        // Reads under the list's monitor, the same lock notesEnded takes; velocity-0 note-ons are
        // note-offs in MIDI, so they are excluded here.
        synchronized (MidiOutStandIn.RECEIVED) {
            for (MidiOutStandIn.Message m : MidiOutStandIn.RECEIVED)
                if (m.command == ShortMessage.NOTE_ON && m.velocity > 0)
                    notes.add(m.note + "/" + m.velocity);
        }
        return notes;
    }

    /** Note-ons with velocity 0, which end the notes. */
    static int notesEnded() {
        synchronized (MidiOutStandIn.RECEIVED) {
            return (int) MidiOutStandIn.RECEIVED.stream()
                .filter(m -> m.command == ShortMessage.NOTE_ON && m.velocity == 0).count();
        }
    }

    @Test
    public void playSendsEachNoteOnceInOrderToTheChosenDevice() throws Exception {
        JButton play = Gui.named(frame.getRootPane(), JButton.class, "playSelected");
        Gui.onEdt(() -> play.doClick());
        // Four endings mean all four notes played; the extra half second lets any repeated
        // messages arrive so the exact checks catch them.
        Gui.waitFor(() -> notesEnded() >= 4);
        Thread.sleep(500);
        assertEquals(List.of("60/90", "64/90", "62/90", "67/90"), notesPlayed());
        assertEquals(4, notesEnded());
    }

    static void open(String score) throws Exception {
        File f = Gui.tempFile("score", score);
        Gui.onEdt(() -> { editor.openMXML(f.toURI().toURL()); return null; });
    }

    @Test
    public void playWithNoScoreLoadedSendsNothing() throws Exception {
        JMenuItem clear = Gui.named(frame.getJMenuBar(), JMenuItem.class, "jMenuItem4");
        // The menu click is queued with Gui.later, the option pane answered with OK, and the test
        // waits until no score is loaded.
        Gui.later(clear::doClick);
        Gui.answerOptionPane("OK");
        Gui.waitFor(() -> editor.getMXML() == null);
        try {
            JButton play = Gui.named(frame.getRootPane(), JButton.class, "playSelected");
            Gui.onEdt(() -> play.doClick());
            // With no score, nothing may reach the device within half a second.
            Thread.sleep(500);
            assertEquals(List.of(), notesPlayed());
        } finally {
            open(Scores.score("C4:1 E4:1 D4:1 G4:1"));
        }
    }

    @Test
    public void exportToAMidiFileWritesTheTempo() throws Exception {
        File out = File.createTempFile("export", ".mid");
        out.deleteOnExit();
        Gui.onEdt(() -> {
            // The assertion treats 90 as beats per minute: 60000000 / 90 = 666666 microseconds per
            // quarter note with integer division.
            editor.myTSPanel.aNotePlayer.exportNoteSetToSMF(out, editor.getMXML().getContent().getNoteStartTimeSet(), 90);
            return null;
        });
        int microsPerQuarter = -1;
        Track track = MidiSystem.getSequence(out).getTracks()[0];
        for (int i = 0; i < track.size(); i++)
            if (track.get(i).getMessage() instanceof MetaMessage && ((MetaMessage) track.get(i).getMessage()).getType() == 0x51) {
                byte[] d = ((MetaMessage) track.get(i).getMessage()).getData();
                // Each byte is masked with 0xFF because Java bytes are signed.
                microsPerQuarter = (d[0] & 0xFF) << 16 | (d[1] & 0xFF) << 8 | d[2] & 0xFF;
            }
        assertEquals(60000000 / 90, microsPerQuarter);
    }

    /** Drags a selection box over the pitch rows low..high across the whole piano roll. */
    static void dragOverPitches(int low, int high) throws Exception {
        TSPanel roll = Gui.onEdt(() -> Gui.find(frame.getRootPane(), TSPanel.class, p -> true));
        Gui.onEdt((Runnable) () -> {
            int h = roll.getHeight();
            // Maps pitch to y with 128 equal rows, pitch 127 at the top, aiming mid-row; with h =
            // 1280, pitch 62 gives 655 and pitch 60 gives 675.
            int top = (int) ((1 - (high + 0.5) / 128) * h), bottom = (int) ((1 - (low + 0.5) / 128) * h);
            long t = System.currentTimeMillis();
            // Press at x = 15, drag and release at the right edge, so the box spans the whole
            // width of the roll.
            roll.dispatchEvent(new MouseEvent(roll, MouseEvent.MOUSE_PRESSED, t, MouseEvent.BUTTON1_DOWN_MASK, 15, top, 1, false, MouseEvent.BUTTON1));
            roll.dispatchEvent(new MouseEvent(roll, MouseEvent.MOUSE_DRAGGED, t, MouseEvent.BUTTON1_DOWN_MASK, roll.getWidth() - 1, bottom, 0, false, MouseEvent.NOBUTTON));
            roll.dispatchEvent(new MouseEvent(roll, MouseEvent.MOUSE_RELEASED, t, 0, roll.getWidth() - 1, bottom, 1, false, MouseEvent.BUTTON1));
        });
    }

    @Test
    public void autoPlayPlaysTheDraggedSelectionOnlyWhenTicked() throws Exception {
        JCheckBox autoPlay = Gui.named(frame.getRootPane(), JCheckBox.class, "autoPlay");
        // The test expects autoPlay ticked at this point, so one click turns it off.
        Gui.onEdt(() -> autoPlay.doClick());
        assertFalse(autoPlay.isSelected());
        dragOverPitches(60, 62);
        // A full second passes with nothing expected, so late messages would still be seen.
        Thread.sleep(1000);
        assertEquals(List.of(), notesPlayed());
        Gui.onEdt(() -> autoPlay.doClick());
        dragOverPitches(60, 62);
        // The rows 60 to 62 hold C4 and D4 but not E4 (64) or G4 (67), so two notes play.
        Gui.waitFor(() -> notesEnded() >= 2);
        Thread.sleep(500);
        assertEquals(List.of("60/90", "62/90"), notesPlayed());
        assertEquals(2, notesEnded());
    }

    @Test
    public void autoPlayOfAGroupThatBeginsWithATiedOverNotePlaysItsOtherNotes() throws Exception {
        // The first replace adds a tie start to the three-beat D4; the second adds a tie stop to
        // bar 2's two-beat D4, so the second group begins with a tied-over D4.
        open(Scores.score("C4:1 D4:3 | D4:2 E4:2")
            .replace("<duration>3</duration>", "<duration>3</duration><tie type=\"start\"/>")
            .replace("<step>D</step><octave>4</octave></pitch><duration>2</duration>",
                "<step>D</step><octave>4</octave></pitch><duration>2</duration><tie type=\"stop\"/>"));
        try {
            File gpr = Roll.file("gpr", "<GPR><part id=\"P1\"><group><note id=\"P1-1-1\"/><note id=\"P1-1-2\"/></group>"
                + "<group><note id=\"P1-2-1\"/><note id=\"P1-2-2\"/></group></part></GPR>");
            Gui.onEdt(() -> { editor.openGPR(gpr.toURI().toURL()); return null; });
            // Ticks each box only if unticked, since a click on a ticked box would turn it off.
            Gui.onEdt(() -> {
                for (String box : new String[] { "autoPlay", "gprShowBracketsCheckBox" })
                    if (!Gui.named(frame.getRootPane(), JCheckBox.class, box).isSelected())
                        Gui.named(frame.getRootPane(), JCheckBox.class, box).doClick();
            });
            Roll roll = new Roll(editor);
            java.awt.Rectangle vr = Gui.onEdt(() -> roll.panel.getVisibleRect());
            // the second group's bracket, one level above the voice's
            roll.click(new java.awt.Point(roll.at("P1-2-2", 0.5).x, (int) (vr.y + vr.height * 0.8) - 12 + 5), false);
            Gui.waitFor(() -> notesEnded() >= 1);
            Thread.sleep(500);
            // Only E4 (64) sounds; the tied-over D4 that starts the group yields no note-on.
            assertEquals(List.of("64/90"), notesPlayed());
        } finally {
            open(Scores.score("C4:1 E4:1 D4:1 G4:1"));
        }
    }
}
