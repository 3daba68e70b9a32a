/*
 * Runs each analysis dialog end to end against a local HTTP server. The server records every
 * request with a body and passes it to AnalysisServer, unless failure is set. Each test reloads
 * the melody, loads the needed layers through their buttons, opens a dialog with run, moves a
 * slider with slide, and ends with OK or abort. Results are checked both as text built from the
 * editor's model and as the pixels of the TS panel. Four more tests feed parsers a finished
 * process, and one makes the server refuse an analysis.
 */
package com.mivivio.gttmeditor;

import static org.junit.Assert.*;

import com.mivivio.GTTM.Model.GPR;
import com.mivivio.GTTM.Model.MPR;
import com.mivivio.GTTM.Model.MusicXML.Note;
import com.mivivio.GTTM.Model.MusicXML.StartTimeComparator;
import com.mivivio.GTTM.Model.PRTree.PRNode;
import com.mivivio.GTTM.Model.TSTree.TSNode;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.AnalysisServer;

/**
 * Jobs 11-14: each layer's analysis button against the analysis server stand-in, with a test-made
 * melody and the layers the analysis needs loaded as a user loads them. The result is drawn and
 * holds what the stand-in computes, a slider sends only its pair and changes it, OK keeps it,
 * Abort brings back what was shown before, and an answer that is not "ok" changes nothing.
 */
public class AnalysisTest {

    // measure 1: P1-1-1..4, measure 2: P1-2-1..3, measure 3: P1-3-1..2
    static final String MELODY = "C4:1 D4:1 E4:1 G4:1 | C5:2 B4:1 A4:1 | G4:2 E4:2";
    /**
     * The nine note ids in melody order; notes, chain and leaf pick them by index 0 to 8.
     */
    static final String[] IDS = { "P1-1-1", "P1-1-2", "P1-1-3", "P1-1-4", "P1-2-1", "P1-2-2", "P1-2-3", "P1-3-1", "P1-3-2" };
    /**
     * One top group holding four subgroups of notes 0-1, 2-4, 5-7 and 8, which groups() prints as
     * "[P1-1-1 P1-1-2][P1-1-3 P1-1-4 P1-2-1][P1-2-2 P1-2-3 P1-3-1][P1-3-2]".
     */
    static final String GROUPS = "<GPR><group><group>" + notes(0, 2) + "</group><group>" + notes(2, 5)
        + "</group><group>" + notes(5, 8) + "</group><group>" + notes(8, 9) + "</group></group></GPR>";
    /**
     * Twelve metrics at positions 0.0 to 11.0; dots() reads them back as "3 1 2 1 3 1 2 1 3 1 2
     * 2", the value the MPR abort is checked against.
     */
    static final String METRE = "<MPR>" + metrics(3, 1, 2, 1, 3, 1, 2, 1, 3, 1, 2, 2) + "</MPR>";

    static GTTMEditorView editor;
    static JFrame frame;
    static HttpServer server;
    /** The requests with a body that reached the server, as "script body". */
    static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /** When set, the analysis scripts answer this instead of the stand-in. */
    static volatile String failure;

    @BeforeClass
    public static void start() throws Exception {
        AnalysisServer standIn = new AnalysisServer();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // One handler serves every path. The script name is the last path segment, such as
        // "GPRanalysis.php".
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            String path = exchange.getRequestURI().getPath();
            String script = path.substring(path.lastIndexOf('/') + 1);
            if (body.length > 0)
                requests.add(script + " " + new String(body, StandardCharsets.UTF_8));
            // Only analysis scripts that get a body answer with failure, so opening a session and
            // posting the score still succeed in the failing test.
            if (failure != null && body.length > 0 && script.endsWith("analysis.php")) {
                byte[] answer = failure.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, answer.length);
                OutputStream out = exchange.getResponseBody();
                out.write(answer);
                out.close();
                return;
            }
            // The body was already read above; setStreams hands the handler a fresh stream of the
            // same bytes, and null keeps the exchange's own response stream.
            exchange.setStreams(new ByteArrayInputStream(body), null);
            standIn.handle(exchange);
        });
        server.start();
        // Points the editor's analysis requests at this server, so requests records what each
        // dialog sends.
        System.setProperty("analysisServer", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        editor = Gui.startEditor();
        frame = Gui.frame();
    }

    @Before
    public void defaults() throws Exception {
        // the dialogs keep their slider values for the session; each test starts from the defaults
        GPRParamsDialog.values = null;
        // Every dialog keeps its values in a static table; clearing all four makes each dialog
        // fill in its defaults again.
        MPRParamsDialog.values = null;
        TSParamsDialog.values = null;
        PRParamsDialog.values = null;
        // Cleared so a failing answer set in one test can not leak into the next.
        failure = null;
        Gui.onEdt(() -> { editor.openMXML(Scores.file(MELODY).toURI().toURL()); return null; });
    }

    @Test
    public void gprAnalysisIsDrawnFollowsItsSlidersAndOkKeepsIt() throws Exception {
        load("jButton3", GROUPS);
        int[] loaded = picture();
        JDialog dialog = run("jButton4", GPRParamsDialog.class, () -> groups(),
            "[P1-1-1 P1-1-2 P1-1-3 P1-1-4][P1-2-1][P1-2-2 P1-2-3][P1-3-1 P1-3-2]");
        // The rules applied to the voice, in sorted key order, as computed by the analysis server.
        assertEquals("[3a, 2b, 3d]", Gui.onEdt(() -> applied()));
        int[] result = picture();
        // The result must be drawn, so the panel's pixels differ from those of the loaded
        // grouping.
        assertFalse(java.util.Arrays.equals(loaded, result));

        // Position 4 sends "w_GPR3a=0.4" and joins P1-2-1 to the first group.
        slide(dialog, "w_GPR3a", 4, () -> groups(), "[P1-1-1 P1-1-2 P1-1-3 P1-1-4 P1-2-1][P1-2-2 P1-2-3][P1-3-1 P1-3-2]");
        assertFalse(java.util.Arrays.equals(result, picture()));
        Gui.press(dialog, "OK");
        Gui.waitFor(() -> !dialog.isShowing());
        assertEquals("[P1-1-1 P1-1-2 P1-1-3 P1-1-4 P1-2-1][P1-2-2 P1-2-3][P1-3-1 P1-3-2]", Gui.onEdt(() -> groups()));

        // Abort in a second dialog brings back the result that OK kept
        int[] kept = picture();
        // GPRParamsDialog.values still holds w_GPR3a at 0.4, so the second dialog's first analysis
        // yields the grouping OK kept, not the one from the defaults.
        JDialog again = run("jButton4", GPRParamsDialog.class, () -> groups(),
            "[P1-1-1 P1-1-2 P1-1-3 P1-1-4 P1-2-1][P1-2-2 P1-2-3][P1-3-1 P1-3-2]");
        // Raising t_GPR to 0.6 leaves one group with all nine notes, which abort must undo.
        slide(again, "t_GPR", 6, () -> groups(), "[P1-1-1 P1-1-2 P1-1-3 P1-1-4 P1-2-1 P1-2-2 P1-2-3 P1-3-1 P1-3-2]");
        abort(again, kept);
        assertEquals("[P1-1-1 P1-1-2 P1-1-3 P1-1-4 P1-2-1][P1-2-2 P1-2-3][P1-3-1 P1-3-2]", Gui.onEdt(() -> groups()));
    }

    @Test
    public void mprAnalysisIsDrawnFollowsItsSlidersAndAbortRestoresTheLoadedMetre() throws Exception {
        load("jButton3", GROUPS);
        load("jButton5", METRE);
        int[] loaded = picture();
        // The computed dots differ from the loaded METRE, which is what abort is later checked
        // against.
        JDialog dialog = run("jButton6", MPRParamsDialog.class, () -> dots(), "2 1 3 1 2 1 3 1 2 1 3 1");
        assertFalse(java.util.Arrays.equals(loaded, picture()));
        slide(dialog, "w_MPR2", 2, () -> dots(), "3 1 2 1 3 1 2 1 3 1 2 1");
        abort(dialog, loaded);
        assertEquals("3 1 2 1 3 1 2 1 3 1 2 2", Gui.onEdt(() -> dots()));
    }

    @Test
    public void tsAnalysisIsDrawnFollowsItsSlidersAndAbortRestoresTheLoadedTree() throws Exception {
        load("jButton3", GROUPS);
        load("jButton5", METRE);
        // A chain tree, so the computed tree differs and abort must restore this text exactly.
        load("jButton7", chain("ts", null));
        int[] loaded = picture();
        // Saved as text before the dialog replaces the tree.
        String chain = Gui.onEdt(() -> tree(editor.ts.getTSRoot()));
        JDialog dialog = run("jButton8", TSParamsDialog.class, () -> tree(editor.ts.getTSRoot()),
            "(((((P1-2-1 P1-1-4) P1-1-3) ((P1-3-1 P1-2-3) P1-2-2)) (P1-1-1 P1-1-2)) P1-3-2)");
        assertFalse(java.util.Arrays.equals(loaded, picture()));
        slide(dialog, "w_TSRPR1", 1, () -> tree(editor.ts.getTSRoot()),
            "(((((P1-2-1 P1-1-4) P1-1-3) ((P1-2-2 P1-2-3) P1-3-1)) (P1-1-1 P1-1-2)) P1-3-2)");
        abort(dialog, loaded);
        assertEquals(chain, Gui.onEdt(() -> tree(editor.ts.getTSRoot())));
    }

    @Test
    public void prAnalysisIsDrawnFollowsItsSlidersAndAbortRestoresTheLoadedTree() throws Exception {
        load("jButton3", GROUPS);
        load("jButton5", METRE);
        load("jButton7", chain("ts", null));
        // A PR chain with every recipe strong; the analysis answers with weak ones, so a restore
        // is visible.
        load("jButton19", chain("pr", "strong"));
        int[] loaded = picture();
        String strong = Gui.onEdt(() -> tree(editor.pr.getRootPrNode()));
        JDialog dialog = run("jButton20", PRParamsDialog.class, () -> tree(editor.pr.getRootPrNode()),
            "weak(P1-1-1 weak(P1-1-2 weak(P1-1-3 weak(P1-1-4 weak(P1-2-1 weak(P1-2-2 weak(P1-2-3 weak(P1-3-1 P1-3-2))))))))");
        assertFalse(java.util.Arrays.equals(loaded, picture()));
        slide(dialog, "w_PRPR1", 3, () -> tree(editor.pr.getRootPrNode()),
            "weak(P1-1-1 weak(P1-1-2 weak(P1-1-3 progression(P1-1-4 weak(P1-2-1 weak(P1-2-2 weak(P1-2-3 weak(P1-3-1 P1-3-2))))))))");
        abort(dialog, loaded);
        assertEquals(strong, Gui.onEdt(() -> tree(editor.pr.getRootPrNode())));
    }

    // An analysis process whose result is read after it has exited: each parser still adds it.

    @Test
    public void gprParserReadsTheResultOfAnExitedProcess() throws Exception {
        // The process has exited before the parser starts, so the parser reads only output that is
        // already complete.
        Process process = exited(GROUPS);
        // GPRParser is an inner class of the editor, hence editor.new; run is called directly on
        // the event thread for voice "P1".
        Gui.onEdt(editor.new GPRParser(output(process), process, "P1")::run);
        // Matches GROUPS subgroup for subgroup, so the exited process's output was read in full.
        assertEquals("[P1-1-1 P1-1-2][P1-1-3 P1-1-4 P1-2-1][P1-2-2 P1-2-3 P1-3-1][P1-3-2]", Gui.onEdt(() -> groups()));
    }

    @Test
    public void mprParserReadsTheResultOfAnExitedProcess() throws Exception {
        Process process = exited(METRE);
        Gui.onEdt(editor.new MPRParser(output(process), process, "P1")::run);
        assertEquals("3 1 2 1 3 1 2 1 3 1 2 2", Gui.onEdt(() -> dots()));
    }

    @Test
    public void tsParserReadsTheResultOfAnExitedProcess() throws Exception {
        Process process = exited(chain("ts", null));
        Gui.onEdt(editor.new TSParser(output(process), process)::run);
        assertEquals("(P1-1-1 (P1-1-2 (P1-1-3 (P1-1-4 (P1-2-1 (P1-2-2 (P1-2-3 (P1-3-1 P1-3-2))))))))",
            Gui.onEdt(() -> tree(editor.ts.getTSRoot())));
    }

    @Test
    public void prParserReadsTheResultOfAnExitedProcess() throws Exception {
        // A TS tree is loaded first, so the PR parser runs with one in place, as in the dialog
        // tests.
        load("jButton7", chain("ts", null));
        Process process = exited(chain("pr", "strong"));
        Gui.onEdt(editor.new PRParser(output(process), process)::run);
        assertEquals("strong(P1-1-1 strong(P1-1-2 strong(P1-1-3 strong(P1-1-4 strong(P1-2-1 strong(P1-2-2 strong(P1-2-3 strong(P1-3-1 P1-3-2))))))))",
            Gui.onEdt(() -> tree(editor.pr.getRootPrNode())));
    }

    @Test
    public void anAnswerThatIsNotOkIsShownAndChangesNothing() throws Exception {
        load("jButton3", GROUPS);
        int[] loaded = picture();
        // From here the server answers every analysis request with this text instead of a result.
        failure = "analysis failed";
        Gui.later(Gui.named(frame.getRootPane(), JButton.class, "jButton4")::doClick);
        // The editor wraps the answer in "Server response: ", and the GPR dialog adds its own
        // prefix.
        assertEquals("Error when requesting GPR analysis: Server response: analysis failed", Gui.answerOptionPane("OK"));
        // The dialog closes on the error, so no parameter dialog may stay showing.
        Gui.waitFor(() -> java.util.Arrays.stream(java.awt.Window.getWindows()).noneMatch(w -> w instanceof ParamsDialog && w.isShowing()));
        // The loaded grouping is unchanged in the model and on screen.
        assertEquals("[P1-1-1 P1-1-2][P1-1-3 P1-1-4 P1-2-1][P1-2-2 P1-2-3 P1-3-1][P1-3-2]", Gui.onEdt(() -> groups()));
        assertArrayEquals(loaded, picture());
    }

    // --- steps ---

    /** Loads a layer file through its button and the file chooser. */
    static void load(String button, String xml) throws Exception {
        // Written to a temporary file, which the file chooser then selects.
        File f = Gui.tempFile("layer", xml);
        Gui.later(Gui.named(frame.getRootPane(), JButton.class, button)::doClick);
        Gui.chooseFile(f);
        // Lets the event queue finish loading before the next step reads the editor.
        Gui.flush();
    }

    /** A process that has written the document as an analysis result and exited. */
    static Process exited(String xml) throws Exception {
        // Runs the system cat on a temporary file, so the process's output is the XML with a
        // declaration line; this needs a cat program on the path.
        Process process = new ProcessBuilder("cat", Gui.tempFile("result", "<?xml version=\"1.0\"?>\n" + xml + "\n").getPath()).start();
        // Waiting ensures the process has exited before any parser reads it.
        process.waitFor();
        return process;
    }

    static BufferedReader output(Process process) {
        return new BufferedReader(new InputStreamReader(process.getInputStream()));
    }

    /** Presses an analysis button and waits for its dialog's first analysis and the result drawn. */
    static JDialog run(String button, Class<? extends ParamsDialog> type, Callable<String> result, String expected) throws Exception {
        // Cleared first so the wait below sees only this dialog's requests.
        requests.clear();
        Gui.later(Gui.named(frame.getRootPane(), JButton.class, button)::doClick);
        JDialog dialog = Gui.waitForWindow(JDialog.class, type::isInstance);
        // the dialog analyses on the event thread, so a check there sees the analysis finished
        Gui.waitFor(() -> requests.stream().anyMatch(r -> r.contains("analysis.php")) && expected.equals(result.call()));
        return dialog;
    }

    /** Moves one slider through its scroll bar: only that pair is sent, and the result changes. */
    static void slide(JDialog dialog, String param, int position, Callable<String> result, String expected) throws Exception {
        requests.clear();
        Gui.onEdt(() -> Gui.find(dialog, ParameterEditField.class, f -> f.paramName.equals(param)).scrollbar.setValue(position));
        // Exactly one request must have arrived: the slider sends one pair, not the whole table.
        assertEquals(1, requests.size());
        // Position 4 on w_GPR3a must give "GPRanalysis.php sessionID=<id>&w_GPR3a=0.4", the
        // position divided by the slider scale of 10.
        assertTrue(requests.get(0), requests.get(0).matches("\\w+analysis\\.php sessionID=\\w+&" + param + "=0\\." + position));
        assertEquals(expected, Gui.onEdt(result));
    }

    static void abort(JDialog dialog, int[] before) throws Exception {
        Gui.press(dialog, "Abort");
        Gui.waitFor(() -> !dialog.isShowing());
        // The restored state must also look the same, pixel for pixel.
        assertArrayEquals(before, picture());
    }

    // --- what the editor holds and draws ---

    static int[] picture() throws Exception {
        return Gui.onEdt(() -> {
            // Paints the TS panel into an image of its current size and returns every pixel, so
            // any change in the drawing makes the arrays differ.
            BufferedImage img = new BufferedImage(editor.myTSPanel.getWidth(), editor.myTSPanel.getHeight(), BufferedImage.TYPE_INT_RGB);
            editor.myTSPanel.paint(img.getGraphics());
            return img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
        });
    }

    /** The subgroups of the voice's grouping, each with its notes. */
    static String groups() {
        // Null when no GPR is loaded or it has no rule for voice P1.
        GPR.GPRule top = editor.gpr == null ? null : editor.gpr.getGPRule("P1");
        if (top == null)
            return null;
        String s = "";
        // A top group without subgroups is printed as one group. Groups and notes are ordered by
        // start time, so the text does not depend on set order.
        for (Object g : sorted(top.getContaindGroups().isEmpty() ? Collections.singleton(top) : top.getContaindGroups())) {
            String notes = "";
            for (Object n : sorted(((GPR.GPRule) g).getContaindNotes()))
                notes += " " + ((Note) n).getIdName();
            s += "[" + notes.trim() + "]";
        }
        return s;
    }

    static String applied() {
        List<String> rules = new ArrayList<String>();
        // Map keys are sorted through a TreeSet and each entry's rule list is appended in that
        // order.
        for (Object a : new TreeSet<Object>(editor.gpr.getGPRAppliedMap("P1").keySet()))
            rules.addAll(((GPR.GPRApplied) editor.gpr.getGPRAppliedMap("P1").get(a)).rule);
        return rules.toString();
    }

    static String dots() {
        MPR.MetricRuleTree metre = editor.mpr == null ? null : editor.mpr.getMRMPRule("P1");
        if (metre == null)
            return null;
        String s = "";
        for (MPR.MetricRuleTree.MPRMetric m : metre.MRMPRule)
            s += " " + m.dot;
        return s.trim();
    }

    static String tree(TSNode n) {
        if (n == null)
            return null;
        // A node with neither child is a leaf and prints its head note's id; inner nodes print
        // "(primary secondary)".
        if (n.getPrimary() == null && n.getSecondary() == null)
            return ((Note) n.getHead().iterator().next()).getIdName();
        return "(" + tree(n.getPrimary()) + " " + tree(n.getSecondary()) + ")";
    }

    static String tree(PRNode n) {
        if (n == null)
            return null;
        if (n.getPrimary() == null && n.getSecondary() == null)
            return ((Note) n.getHead().iterator().next()).getIdName();
        // Inner PR nodes are prefixed with the recipe name the head recipe index selects, as in
        // "weak(P1-3-1 P1-3-2)".
        return PRNode.getRecipeString()[n.getHeadRecipe()] + "(" + tree(n.getPrimary()) + " " + tree(n.getSecondary()) + ")";
    }

    static List<Object> sorted(java.util.Collection<?> c) {
        // A TreeSet drops elements its comparator calls equal, so two items with the same start
        // time would appear once.
        TreeSet<Object> s = new TreeSet<Object>(new StartTimeComparator());
        s.addAll(c);
        return new ArrayList<Object>(s);
    }

    // --- test-made layer files for MELODY ---

    static String notes(int from, int to) {
        String s = "";
        // The range is half-open: notes(2, 5) gives the ids at indexes 2, 3 and 4.
        for (int i = from; i < to; i++)
            s += "<note id=\"" + IDS[i] + "\"/>";
        return s;
    }

    static String metrics(int... dots) {
        String s = "";
        // Metric i sits at position i as a decimal, such as at="3.0", with the dot count given at
        // i.
        for (int i = 0; i < dots.length; i++)
            s += "<metric dot=\"" + dots[i] + "\" at=\"" + i + ".0\"/>";
        return s;
    }

    /** A tree (tag ts or pr) that hangs every later note off the one before it. */
    static String chain(String tag, String recipe) {
        // TS trees get a bare head element; PR trees name the recipe on each inner node.
        String head = recipe == null ? "<head/>" : "<head recipe=\"" + recipe + "\"/>";
        String t = leaf(tag, IDS.length - 1);
        // Built from the back: the last two notes are joined first, and each earlier note becomes
        // the primary over the tree so far. The result reads (P1-1-1 (P1-1-2 ... (P1-3-1
        // P1-3-2))).
        for (int i = IDS.length - 2; i >= 0; i--)
            t = "<" + tag + ">" + head + "<primary>" + leaf(tag, i) + "</primary><secondary>" + t + "</secondary></" + tag + ">";
        return "<" + tag + "tree>" + t + "</" + tag + "tree>";
    }

    static String leaf(String tag, int i) {
        // A leaf holds a single note inside one chord in its head, which tree() reads back as the
        // leaf's id.
        return "<" + tag + "><head><chord><note id=\"" + IDS[i] + "\"/></chord></head></" + tag + ">";
    }
}
