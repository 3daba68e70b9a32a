/*
 * Tests that build and edit time-span and prolongational trees only through the piano roll,
 * starting from a score with no tree. A right-button box over notes opens the note popup and a
 * submenu item picks the action; actions that need a place are finished by a left click on a note,
 * made after moving the pointer there and painting the panel once. Node popups are reached by
 * right-clicking a node's drawn box, found by Roll.node. Each result is exported through save,
 * reloaded with newTS or newPR from that file, and checked again. loadFour instead loads a
 * hand-written four-leaf tree over the first measure, for the non-stable link tests.
 */
package com.mivivio.gttmeditor;

import static org.junit.Assert.*;

import com.mivivio.GTTM.Model.MusicXML.Note;
import com.mivivio.GTTM.Model.PRTree.PRNode;
import com.mivivio.GTTM.Model.TSTree.TSNode;
import com.mivivio.GTTM.Model.TSTree.Temp;

import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Jobs 19 and 20: the time-span and prolongational trees built and edited by hand from the note
 * and node popups, starting with no tree loaded; the non-stable links (Temp) that follow a
 * removed leaf or a new chord; all saved and reloaded.
 */
public class TreeEditTest {

    /**
     * Two measures of four quarters, so the notes are P1-1-1 to P1-1-4 and P1-2-1 to P1-2-4; the
     * melody rises step by step, so a box from one note's row to a later note's row covers every
     * note between them.
     */
    static final String MELODY = "C4:1 D4:1 E4:1 F4:1 | G4:1 A4:1 B4:1 C5:1";
    static GTTMEditorView editor;
    static Roll roll;

    @BeforeClass
    public static void start() throws Exception {
        editor = Gui.startEditor();
        roll = new Roll(editor);
    }

    /** A right-button box over these notes, which opens the note popup. */
    static void select(String first, String last) throws Exception {
        // The box runs from 0.4 of the first note's length to 0.9 of the last's; with the same
        // note twice it covers that note alone.
        roll.drag(roll.at(first, 0.4), roll.at(last, 0.9), true);
    }

    /** Drops a new branch (or a non-stable link) on the head of this note. */
    static void dropOn(String id) throws Exception {
        // The pointer is moved and the panel painted before the click, since the tree panel finds
        // its drop targets by painting; 0.1 of the length keeps the point near the note's start.
        roll.move(roll.at(id, 0.1));
        roll.paint();
        roll.click(roll.at(id, 0.1), false);
    }

    static Note note(String id) {
        return editor.getMXML().getNoteFromID(id);
    }

    static TSNode leaf(String id) {
        // Null when the note is in no tree, e.g. after it has been removed from its branch.
        return (TSNode) editor.getTS().anyToElement.get(id);
    }

    static File save(Runnable export) throws Exception {
        File out = File.createTempFile("tree", ".xml");
        // The empty file createTempFile made is removed so that a non-zero length can only come
        // from the export.
        out.delete();
        out.deleteOnExit();
        Gui.later(export);
        Gui.chooseFile(out);
        Gui.waitFor(() -> out.length() > 0);
        return out;
    }

    @Test
    public void aTimeSpanTreeIsBuiltAndEditedByHandWithoutALoadedTree() throws Exception {
        roll.open(MELODY);
        assertNull(editor.getTS());
        select("P1-1-1", "P1-1-4");
        // Makes a default tree over the four selected notes of the first measure.
        Roll.popup("TimeSpan Tree", "make default tree");
        TSNode root = editor.getTS().getRootTsNode();
        assertEquals("[P1-1-1, P1-1-2, P1-1-3, P1-1-4]", Roll.ids(root.getDescendantNotes()));
        // the tree holds the score's own notes
        assertTrue(root.getDescendantNotes().contains(note("P1-1-1")));

        select("P1-2-1", "P1-2-2");
        Roll.popup("TimeSpan Tree", "make fused tree");
        dropOn("P1-1-4");
        select("P1-2-3", "P1-2-4");
        Roll.popup("TimeSpan Tree", "make chord");
        // A fused tree of P1-2-1 and P1-2-2 is dropped on P1-1-4 and a chord of P1-2-3 and P1-2-4
        // on P1-1-1, so the tree then covers all eight notes and both chord notes map to one leaf.
        dropOn("P1-1-1");
        root = editor.getTS().getRootTsNode();
        assertEquals(8, root.getDescendantNotes().size());
        assertEquals(TSNode.FUSION, leaf("P1-2-1").getParent().getHeadRecipe());
        assertSame(leaf("P1-2-3"), leaf("P1-2-4"));

        select("P1-1-2", "P1-1-2");
        Roll.popup("TimeSpan Tree", "set non-stable to INF");
        assertSame(Temp.INF, leaf("P1-1-2").getAt().getNonStable());

        // node popup on leaf 2: recipe, exchange, lock
        TSNode two = leaf("P1-1-2");
        // Each node popup is opened by a right click on the node's box, with the panel repainted
        // between edits; Transformation sets the parent's recipe, Exchange makes this leaf the
        // primary, and "show primary" from its sibling locks it.
        roll.click(roll.node(two), true);
        Roll.menu("Transformation");
        assertEquals(TSNode.TRANSFORMATION, two.getParent().getHeadRecipe());
        roll.paint();
        roll.click(roll.node(two), true);
        Roll.menu("Exchange");
        assertSame(two, two.getParent().getPrimary());
        roll.paint();
        roll.click(roll.node(two.getParent().getSecondary()), true);
        Roll.menu("show primary");
        assertTrue(two.isLocked());

        File out = save(editor::exportTS);
        // The tree is cleared before reading the saved file, so every later check sees only what
        // was written.
        Gui.onEdt(() -> { try { editor.setTS(null); editor.newTS(new FileReader(out)); } catch (Exception x) { throw new RuntimeException(x); } });
        root = editor.getTS().getRootTsNode();
        assertEquals(8, root.getDescendantNotes().size());
        assertEquals(2, leaf("P1-2-3").getHead().size());
        assertEquals(TSNode.FUSION, leaf("P1-2-1").getParent().getHeadRecipe());
        assertEquals(TSNode.TRANSFORMATION, leaf("P1-1-2").getParent().getHeadRecipe());
        assertSame(leaf("P1-1-2"), leaf("P1-1-2").getParent().getPrimary());
    }

    @Test
    public void aProlongationalTreeIsBuiltAndEditedByHandWithoutALoadedTree() throws Exception {
        roll.open(MELODY);
        assertNull(editor.getPR());
        select("P1-1-1", "P1-1-4");
        Roll.popup("Prolongational Tree", "make default tree");
        PRNode root = editor.getPR().getRootPrNode();
        assertEquals("[P1-1-1, P1-1-2, P1-1-3, P1-1-4]", Roll.ids(root.getDescendantNotes()));
        assertTrue(root.getDescendantNotes().contains(note("P1-1-4")));

        select("P1-2-1", "P1-2-2");
        // Two notes of the second measure, dropped as a chord on P1-1-4, bring the tree to 4 + 2 =
        // 6 notes.
        Roll.popup("Prolongational Tree", "make chord");
        dropOn("P1-1-4");
        PRNode chord = (PRNode) editor.getPR().anyToElement.get("P1-2-1");
        assertEquals(2, chord.getHead().size());
        assertEquals(6, editor.getPR().getRootPrNode().getDescendantNotes().size());

        roll.paint();
        roll.click(roll.node(chord), true);
        Roll.menu("Strong");
        // After Strong the test expects the recipe value 2.
        assertEquals(2, chord.getParent().getHeadRecipe());
        roll.paint();
        roll.click(roll.node(chord), true);
        Roll.menu("Exchange");
        assertSame(chord, chord.getParent().getPrimary());

        select("P1-1-2", "P1-1-2");
        // Removing P1-1-2 from its branch leaves five notes.
        Roll.popup("Prolongational Tree", "remove from branch");
        assertEquals(5, editor.getPR().getRootPrNode().getDescendantNotes().size());

        File out = save(editor::exportPR);
        Gui.onEdt(() -> { try { editor.setPR(null); editor.newPR(new FileReader(out)); } catch (Exception x) { throw new RuntimeException(x); } });
        PRNode saved = (PRNode) editor.getPR().anyToElement.get("P1-2-2");
        assertEquals(2, saved.getHead().size());
        assertEquals(2, saved.getParent().getHeadRecipe());
        assertSame(saved, saved.getParent().getPrimary());
        // Roll.ids sorts the ids, so this list does not depend on tree order.
        assertEquals("[P1-1-1, P1-1-3, P1-1-4, P1-2-1, P1-2-2]", Roll.ids(editor.getPR().getRootPrNode().getDescendantNotes()));
    }

    static final String L = "<ts><head><chord><note id=\"P1-1-%d\"/></chord></head></ts>";
    /**
     * Root with primary (P1-1-1 over P1-1-2) and secondary (P1-1-3 over P1-1-4); each leaf's head
     * is a one-note chord built from the L template.
     */
    static final String FOUR = "<tstree><ts><head/><primary><ts><head/><primary>" + String.format(L, 1) + "</primary><secondary>"
        + String.format(L, 2) + "</secondary></ts></primary><secondary><ts><head/><primary>" + String.format(L, 3)
        + "</primary><secondary>" + String.format(L, 4) + "</secondary></ts></secondary></ts></tstree>";

    static void loadFour() throws Exception {
        roll.open(MELODY);
        File in = Roll.file("tstree", FOUR);
        Gui.onEdt(() -> { try { editor.newTS(new FileReader(in)); } catch (Exception x) { throw new RuntimeException(x); } });
    }

    /** Sets the non-stable link of one note to another by hand. */
    static void link(String from, String to) throws Exception {
        select(from, from);
        // After choosing the item the link target is picked by a left click on the middle of the
        // target note.
        Roll.popup("TimeSpan Tree", "set non-stable temp");
        roll.move(roll.at(to, 0.5));
        roll.paint();
        roll.click(roll.at(to, 0.5), false);
        assertSame(leaf(to).getAt(), leaf(from).getAt().getNonStable());
    }

    @Test
    public void nonStableLinksToARemovedLeafMoveToTheLeafThatTakesItsPlace() throws Exception {
        loadFour();
        // P1-1-3 links to P1-1-2; removing P1-1-2 leaves P1-1-1 alone in that subtree, so the link
        // is expected to point to the node headed by P1-1-1.
        link("P1-1-3", "P1-1-2");
        TSNode three = leaf("P1-1-3");
        select("P1-1-2", "P1-1-2");
        Roll.popup("TimeSpan Tree", "remove from branch");
        assertNull(leaf("P1-1-2"));
        assertSame(note("P1-1-1"), three.getAt().getNonStable().getOwner().getTheHead());
        assertFalse(editor.getTS().getRootTsNode().getDescendantNotes().contains(note("P1-1-2")));
    }

    @Test
    public void nonStableLinksToNotesMadeIntoAChordFollowTheChord() throws Exception {
        loadFour();
        // P1-1-1 links to P1-1-3; once P1-1-3 and P1-1-4 become a chord dropped on P1-1-2, both
        // the link and the chord's source list must name the chord's node.
        link("P1-1-1", "P1-1-3");
        TSNode one = leaf("P1-1-1");
        select("P1-1-3", "P1-1-4");
        Roll.popup("TimeSpan Tree", "make chord");
        dropOn("P1-1-2");
        TSNode chord = leaf("P1-1-3");
        assertEquals(2, chord.getHead().size());
        assertSame(chord.getAt(), one.getAt().getNonStable());
        assertTrue(chord.getAt().getNonStableSource().contains(one.getAt()));

        String saved = new String(Files.readAllBytes(save(editor::exportTS).toPath()), "UTF-8");
        // Either serialization of the empty element, with or without a space before "/>", is
        // accepted.
        assertTrue(saved, saved.contains("<note id=\"P1-1-3\" />") || saved.contains("<note id=\"P1-1-3\"/>"));
    }
}
