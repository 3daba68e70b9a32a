package com.mivivio.gttmeditor;

import com.InteractiveGTTMAnalyzer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Test helpers: starts the editor through its own main, and finds, fills and presses the
 * components of its windows and dialogs on the event thread.
 */
public class Gui {

    /**
     * Milliseconds; the one limit for every wait in these helpers.
     */
    public static final long TIMEOUT = 20000;

    /** Starts the program as a user does and waits for its window. */
    public static GTTMEditorView startEditor() throws Exception {
        // main can return before the window exists, so the loop below polls until it shows.
        InteractiveGTTMAnalyzer.main(new String[0]);
        long end = System.currentTimeMillis() + TIMEOUT;
        while (System.currentTimeMillis() < end) {
            GTTMEditorView editor = onEdt(() -> {
                InteractiveGTTMAnalyzer app = InteractiveGTTMAnalyzer.getApplication();
                // Both checks run on the event thread; null means not ready yet.
                return app.getEditor() != null && app.getMainFrame().isShowing() ? app.getEditor() : null;
            });
            if (editor != null)
                return editor;
            Thread.sleep(100);
        }
        throw new AssertionError("the editor window did not open");
    }

    public static void onEdt(Runnable r) throws Exception {
        onEdt(() -> { r.run(); return null; });
    }

    public static <T> T onEdt(Callable<T> c) throws Exception {
        // invokeAndWait throws an Error when called from the event thread, so the call runs
        // directly.
        if (SwingUtilities.isEventDispatchThread())
            return c.call();
        AtomicReference<T> result = new AtomicReference<T>();
        // Exceptions thrown on the event thread are carried back and rethrown here. Errors such as
        // failed assertions are not caught; invokeAndWait reports them as
        // InvocationTargetException.
        AtomicReference<Exception> failure = new AtomicReference<Exception>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(c.call());
            } catch (Exception e) {
                failure.set(e);
            }
        });
        if (failure.get() != null)
            throw failure.get();
        return result.get();
    }

    /** Starts an action that may open a modal dialog, without waiting for it. */
    public static void later(Runnable r) {
        // invokeAndWait here would block until a modal dialog closed, so the test could never
        // answer it.
        SwingUtilities.invokeLater(r);
    }

    /** Waits until every event queued so far has run. */
    public static void flush() throws Exception {
        // An empty task runs only after every task queued before it.
        onEdt(() -> { });
    }

    public static <T extends Component> List<T> all(Container root, Class<T> type, Predicate<T> test) {
        List<T> found = new ArrayList<T>();
        collect(root, type, test, found);
        return found;
    }

    private static <T extends Component> void collect(Component c, Class<T> type, Predicate<T> test, List<T> found) {
        // The root itself is tested, then its descendants depth first.
        if (type.isInstance(c) && test.test(type.cast(c)))
            found.add(type.cast(c));
        // A menu's items are held by its popup menu, not among its own children, so without this
        // they would never be found.
        if (c instanceof javax.swing.JMenu)
            collect(((javax.swing.JMenu) c).getPopupMenu(), type, test, found);
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents())
                collect(child, type, test, found);
    }

    public static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) {
        List<T> found = all(root, type, test);
        if (found.isEmpty())
            throw new AssertionError("no " + type.getSimpleName() + " found");
        // The first match in depth-first order, root before children.
        return found.get(0);
    }

    /** The component with this name (setName) under root. */
    public static <T extends Component> T named(Container root, Class<T> type, String name) {
        return find(root, type, c -> name.equals(c.getName()));
    }

    /** Waits for a showing window that passes the test. */
    public static <T extends Window> T waitForWindow(Class<T> type, Predicate<T> test) throws Exception {
        long end = System.currentTimeMillis() + TIMEOUT;
        while (System.currentTimeMillis() < end) {
            T w = onEdt(() -> {
                // getWindows also returns hidden and disposed windows; isShowing leaves those out.
                for (Window window : Window.getWindows())
                    if (type.isInstance(window) && window.isShowing() && test.test(type.cast(window)))
                        return type.cast(window);
                return null;
            });
            if (w != null)
                return w;
            Thread.sleep(50);
        }
        throw new AssertionError("no " + type.getSimpleName() + " appeared");
    }

    /** Waits for a showing dialog that holds a component of this type. */
    public static JDialog waitForDialogWith(Class<? extends Component> type) throws Exception {
        // The test runs on the event thread because waitForWindow calls it inside onEdt.
        return waitForWindow(JDialog.class, d -> !all(d, type, c -> true).isEmpty());
    }

    /** Presses the button with this text in the container. */
    public static void press(Container root, String text) throws Exception {
        onEdt(() -> find(root, AbstractButton.class, b -> text.equals(b.getText())).doClick());
    }

    /** Answers the file chooser that the editor shows with this file. */
    public static void chooseFile(File file) throws Exception {
        JDialog dialog = waitForDialogWith(JFileChooser.class);
        onEdt(() -> {
            JFileChooser chooser = find(dialog, JFileChooser.class, c -> true);
            chooser.setSelectedFile(file);
            // Closes the chooser with the approve option, as the user's approve button does.
            chooser.approveSelection();
        });
    }

    /** Presses a button of the option pane that the program shows and returns its message. */
    public static String answerOptionPane(String buttonText) throws Exception {
        JDialog dialog = waitForDialogWith(JOptionPane.class);
        // The message is read before the press, because pressing closes the dialog.
        String message = onEdt(() -> String.valueOf(find(dialog, JOptionPane.class, c -> true).getMessage()));
        press(dialog, buttonText);
        return message;
    }

    /** Waits until the condition holds on the event thread. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + TIMEOUT;
        while (System.currentTimeMillis() < end) {
            if (Boolean.TRUE.equals(onEdt(condition)))
                return;
            Thread.sleep(50);
        }
        throw new AssertionError("condition not reached");
    }

    /** The editor's main window. */
    public static JFrame frame() throws Exception {
        return onEdt(() -> InteractiveGTTMAnalyzer.getApplication().getMainFrame());
    }

    /** Writes text to a new temporary .xml file. */
    public static File tempFile(String prefix, String text) throws IOException {
        File f = File.createTempFile(prefix, ".xml");
        // Removed when the test JVM exits.
        f.deleteOnExit();
        return write(f, text);
    }

    public static File write(File file, String text) throws IOException {
        FileWriter w = new FileWriter(file);
        w.write(text);
        w.close();
        return file;
    }
}
