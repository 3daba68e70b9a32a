package com.mivivio.gttmeditor;

import com.mivivio.GTTM.Editor.TSPanel;
import com.mivivio.GTTM.Model.MusicXML.MusicXML;
import com.mivivio.GTTM.Model.MusicXML.Note;

import java.awt.Point;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Iterator;

import javax.swing.JMenuItem;

/**
 * Mouse work on the editor's piano roll (its TSPanel), in the panel's own coordinates: a note's
 * place, left and right drags, menu items of the popups it shows, and its pixels.
 */
public class Roll {

    /**
     * The editor's panel is captured once, so a Roll made before the view builds its myTSPanel
     * keeps that earlier value.
     */
    final GTTMEditorView editor;
    final TSPanel panel;

    Roll(GTTMEditorView editor) {
        this.editor = editor;
        this.panel = editor.myTSPanel;
    }

    Note note(String id) {
        return editor.getMXML().getNoteFromID(id);
    }

    /** The point at this fraction of the note's length, in the middle of its row. */
    Point at(String id, double frac) throws Exception {
        return Gui.onEdt(() -> {
            Note n = note(id);
            MusicXML score = editor.getMXML().getContent();
            double right = score.getLastNoteTime() + ((Note) score.getNoteEndTimeSet().last()).getDuration();
            // The scale maps the score's end (last start plus that note's duration) to the width
            // after a 14-pixel left margin: width 414 and end 8 give 50 pixels per unit.
            double mul = (panel.getWidth() - 14.0) / right;
            // There are 128 rows with note number 127 at the top; y is the row's middle. Height
            // 256 puts note 60 at (127 - 60 + 0.5) * 2 = 135.
            double hp = panel.getHeight() / 128.0;
            // With mul 50, a note at time 2 and duration 1 gives x = (2 + 0.5 * 1) * 50 + 14 = 139
            // for frac 0.5.
            return new Point((int) ((n.getAbsoluteTime() + frac * n.getDuration()) * mul + 14),
                (int) ((127 - n.getNoteNumber() + 0.5) * hp));
        });
    }

    void mouse(int id, Point p, boolean right, int clicks) throws Exception {
        // as the window system sends them: the button is down while pressed and dragged
        int mods = right ? InputEvent.BUTTON3_DOWN_MASK : InputEvent.BUTTON1_DOWN_MASK;
        // A move carries no button.
        int button = id == MouseEvent.MOUSE_MOVED ? MouseEvent.NOBUTTON : right ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1;
        // On release the button is already up, so no down mask is set.
        if (id == MouseEvent.MOUSE_MOVED || id == MouseEvent.MOUSE_RELEASED)
            mods = 0;
        // The lambda needs an effectively final copy of mods.
        int m = mods;
        // Only a right-button release is flagged as a popup trigger, so only that event opens a
        // popup.
        Gui.onEdt(() -> panel.dispatchEvent(new MouseEvent(panel, id, System.currentTimeMillis(), m, p.x, p.y,
            clicks, right && id == MouseEvent.MOUSE_RELEASED, button)));
    }

    void move(Point p) throws Exception {
        mouse(MouseEvent.MOUSE_MOVED, p, false, 0);
    }

    /** A drag from a to b with one button, as a user selects with a box. */
    void drag(Point a, Point b, boolean right) throws Exception {
        mouse(MouseEvent.MOUSE_PRESSED, a, right, 1);
        mouse(MouseEvent.MOUSE_DRAGGED, b, right, 1);
        mouse(MouseEvent.MOUSE_RELEASED, b, right, 1);
        Gui.flush();
    }

    /** A click on one point. */
    void click(Point p, boolean right) throws Exception {
        move(p);
        mouse(MouseEvent.MOUSE_PRESSED, p, right, 1);
        mouse(MouseEvent.MOUSE_RELEASED, p, right, 1);
        Gui.flush();
    }

    /** Presses a showing menu item (of any popup) whose text starts with this. */
    static void menu(String text) throws Exception {
        // Popups appear later on the event thread, so the item is waited for before it is clicked.
        Gui.waitFor(() -> item(text) != null);
        Gui.onEdt(() -> item(text).doClick());
    }

    static JMenuItem item(String text) {
        // Only showing items count, because a hidden popup's items stay inside their window.
        for (Window w : Window.getWindows())
            for (JMenuItem m : Gui.all(w, JMenuItem.class, m -> m.getText() != null && m.getText().startsWith(text)))
                if (m.isShowing())
                    return m;
        return null;
    }

    /** The colour the panel paints at this point. */
    int pixel(Point p) throws Exception {
        return Gui.onEdt(() -> {
            // The image is the panel's size, so a point outside the panel makes getRGB throw.
            BufferedImage img = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_RGB);
            panel.paint(img.getGraphics());
            return img.getRGB(p.x, p.y);
        });
    }

    static File file(String name, String xml) throws Exception {
        return Gui.tempFile(name, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + xml);
    }

    void open(String... parts) throws Exception {
        Gui.onEdt(() -> {
            try {
                editor.openMXML(Scores.file(parts).toURI().toURL());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        Gui.flush();
    }

    static String ids(Iterable<?> notes) {
        // The TreeSet sorts the ids and drops duplicates, so the text does not depend on iteration
        // order, as in "[P1-1-1, P1-1-2]".
        java.util.TreeSet<String> s = new java.util.TreeSet<String>();
        for (Iterator<?> i = notes.iterator(); i.hasNext();)
            s.add(((Note) i.next()).getIdName());
        return s.toString();
    }

    /** Presses an item of a submenu of the showing note popup. */
    static void popup(String submenu, String text) throws Exception {
        Gui.waitFor(() -> item(submenu) != null);
        Gui.onEdt(() -> {
            javax.swing.JMenu m = (javax.swing.JMenu) item(submenu);
            // This match is exact, unlike the prefix match of item.
            Gui.find(m.getPopupMenu(), JMenuItem.class, i -> text.equals(i.getText())).doClick();
        });
        Gui.flush();
    }

    /** Paints the panel once, as the screen does; the tree panel finds its drop targets so. */
    void paint() throws Exception {
        pixel(new Point(0, 0));
    }

    /** The middle of the box the panel draws for this tree node (TSNode or PRNode). */
    Point node(Object node) throws Exception {
        return Gui.onEdt(() -> {
            // This reads a private field by name, so renaming showingTsNodeMap or showingPrNodeMap
            // in TSPanel breaks it. Keys are the drawn shapes and values the nodes.
            java.lang.reflect.Field f = TSPanel.class.getDeclaredField(
                node instanceof com.mivivio.GTTM.Model.TSTree.TSNode ? "showingTsNodeMap" : "showingPrNodeMap");
            f.setAccessible(true);
            for (java.util.Map.Entry<?, ?> e : ((java.util.Map<?, ?>) f.get(panel)).entrySet())
                if (e.getValue() == node) {
                    java.awt.Rectangle r = ((java.awt.Shape) e.getKey()).getBounds();
                    return new Point((int) r.getCenterX(), (int) r.getCenterY());
                }
            throw new AssertionError("node not drawn");
        });
    }
}
