/*
 * Stand-in for the analysis server that the GPR, MPR, TS and PR analysis dialogs talk to
 * (ParamsDialog.serverScriptPath, by default http://203.0.113.1/analysis_scripts/, which can not be
 * reached here). A small HTTP server on 127.0.0.1 that speaks the same protocol and computes every
 * answer from what the program posted in the session; it stores no answers.
 *
 *   java stubs/src/main/java/stubs/AnalysisServer.java PORT
 *   mvn -q compile exec:exec -DanalysisServer=http://127.0.0.1:PORT/
 *
 * Protocol: GET registerSession.php gives a session id. POST bodies are "sessionID=<id>&..." (not
 * url-encoded): submitMXML.php (mxmlData=), submitGPR.php (gprData=), submitMPR.php (mprData=)
 * and submitTS.php (tsData=) keep the document in the session and answer "ok"; GPRanalysis.php,
 * MPRanalysis.php, TSanalysis.php and PRanalysis.php take "name=value" pairs, keep them in the
 * session (later requests send only the changed pair) and answer "ok" followed by the result
 * document. Anything else, a POST without a body included, gets a short error text.
 *
 * What it computes (a small stand-in, not the full theory), on the posted notes in onset order,
 * notes with one onset forming one event; note ids are numbered as MusicXML.java numbers them.
 * Parameters it reads (the others are accepted and kept):
 * - GPR: w_GPR2a (the rest after an event is longer than the rests on either side), w_GPR2b (the
 *   inter-onset interval is longer than both neighbours), w_GPR3a (the leap is larger than both
 *   neighbouring leaps), w_GPR3d (the length changes between two pairs of equal lengths), t_GPR:
 *   a transition whose summed weights of applied rules reach t_GPR is a boundary. Result: the
 *   whole voice as one group with one subgroup per stretch between boundaries.
 * - MPR: w_MPR2 (a group of the posted GPR starts there), w_MPR3 (an onset there), w_MPR5a
 *   (length of the note starting there): every beat of the time signature is a dot; level 2 is
 *   every other beat, level 3 every other level-2 position, each level's phase the one with the
 *   higher summed strength (the first on a tie), with the rules that favoured it recorded.
 * - TS: w_TSRPR1 (dots of the onset in the posted MPR), w_TSRPR3a (pitch, normalised over the
 *   piece): in each group of the posted GPR, innermost first, the child whose head scores
 *   highest is the head; the others join it as secondary branches, nearest first.
 * - PR: w_PRPR1: the posted TS tree's branching; a node whose two heads have the same pitch is
 *   strong, within w_PRPR1 * 12 semitones weak, else progression.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AnalysisServer implements HttpHandler {

    /** What one session has been posted. */
    static class Session {
        Document mxml, gpr, mpr, ts;
        Map<String, Double> params = new HashMap<String, Double>();
    }

    /** A posted note. */
    static class Note {
        String id;
        double onset, duration;
        int pitch;
    }

    /** The notes that start together. */
    static class Event {
        double onset, duration;
        int pitch;
        List<String> ids = new ArrayList<String>();
    }

    /** A measure of the first part: where it starts, how long it is and its beat. */
    static class Bar {
        double start, length, beat;
    }

    /** The posted score: notes by id, events in onset order, measures. */
    static class Score {
        Map<String, Note> notes = new HashMap<String, Note>();
        List<Event> events = new ArrayList<Event>();
        Map<String, Event> eventOf = new HashMap<String, Event>();
        List<Bar> bars = new ArrayList<Bar>();
    }

    private final Map<String, Session> sessions = new HashMap<String, Session>();
    private int lastSession = 0;

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new AnalysisServer());
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("analysis server stand-in at http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    public synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        int status = 200;
        String answer;
        if (exchange.getRequestMethod().equals("GET")) {
            if (name.equals("registerSession.php")) {
                answer = "session" + (++lastSession);
                sessions.put(answer, new Session());
            } else {
                status = 404;
                answer = "unknown request " + name;
            }
        } else {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            try {
                answer = post(name, body);
            } catch (Exception e) {
                answer = "error: " + e.getMessage();
            }
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private String post(String name, String body) throws Exception {
        if (body.isEmpty())
            throw new Exception("empty request");
        int amp = body.indexOf('&');
        if (!body.startsWith("sessionID=") || amp < 0)
            throw new Exception("no session id");
        Session s = sessions.get(body.substring("sessionID=".length(), amp));
        if (s == null)
            throw new Exception("unknown session");
        String rest = body.substring(amp + 1);
        switch (name) {
        case "submitMXML.php": s.mxml = document(rest, "mxmlData="); return "ok";
        case "submitGPR.php": s.gpr = document(rest, "gprData="); return "ok";
        case "submitMPR.php": s.mpr = document(rest, "mprData="); return "ok";
        case "submitTS.php": s.ts = document(rest, "tsData="); return "ok";
        case "GPRanalysis.php": keep(s, rest); return "ok" + text(gpr(s));
        case "MPRanalysis.php": keep(s, rest); return "ok" + text(mpr(s));
        case "TSanalysis.php": keep(s, rest); return "ok" + text(ts(s));
        case "PRanalysis.php": keep(s, rest); return "ok" + text(pr(s));
        default: throw new Exception("unknown request " + name);
        }
    }

    private static Document document(String rest, String key) throws Exception {
        if (!rest.startsWith(key))
            throw new Exception("no " + key.substring(0, key.length() - 1));
        byte[] xml = rest.substring(key.length()).getBytes(StandardCharsets.UTF_8);
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml));
    }

    private static void keep(Session s, String pairs) {
        for (String pair : pairs.split("&")) {
            int eq = pair.indexOf('=');
            s.params.put(pair.substring(0, eq), Double.valueOf(pair.substring(eq + 1)));
        }
    }

    private static double param(Session s, String name) throws Exception {
        Double v = s.params.get(name);
        if (v == null)
            throw new Exception("missing parameter " + name);
        return v;
    }

    private static String text(Document doc) throws Exception {
        StringWriter w = new StringWriter();
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(w));
        return w.toString();
    }

    private static List<Element> children(Element parent, String name) {
        List<Element> found = new ArrayList<Element>();
        if (parent == null)
            return found;
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && (name == null || n.getNodeName().equals(name)))
                found.add((Element) n);
        return found;
    }

    private static Element child(Element parent, String name) {
        List<Element> found = children(parent, name);
        return found.isEmpty() ? null : found.get(0);
    }

    private static String childText(Element parent, String name) {
        Element c = child(parent, name);
        return c == null ? null : c.getTextContent().trim();
    }

    private static Element add(Element parent, String name) {
        Element e = parent.getOwnerDocument().createElement(name);
        parent.appendChild(e);
        return e;
    }

    private static Document newDocument(String root) throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        doc.appendChild(doc.createElement(root));
        return doc;
    }

    private static double round(double t) {
        return Math.round(t * 1e6) / 1e6;
    }

    /** Reads the posted score, numbering the notes as the MusicXML import loop does. */
    static Score score(Session s) throws Exception {
        if (s.mxml == null)
            throw new Exception("no score posted");
        Score sc = new Score();
        int divisions = 24, beats = 4, beatType = 4;
        List<Note> all = new ArrayList<Note>();
        boolean firstPart = true;
        for (Element part : children(s.mxml.getDocumentElement(), "part")) {
            String partId = part.getAttribute("id");
            double abs = 0, lastAdded = 0;
            boolean tieSeen = false;
            for (Element measure : children(part, "measure")) {
                int number = Integer.parseInt(measure.getAttribute("number").trim());
                boolean hasAttributes = child(measure, "attributes") != null;
                double counter = 0;
                int n = 0;
                boolean lastRest = false;
                for (Element c : children(measure, null)) {
                    String duration = childText(c, "duration");
                    switch (c.getNodeName()) {
                    case "attributes":
                        if (childText(c, "divisions") != null)
                            divisions = Integer.parseInt(childText(c, "divisions"));
                        Element time = child(c, "time");
                        if (childText(time, "beats") != null)
                            beats = Integer.parseInt(childText(time, "beats"));
                        if (childText(time, "beat-type") != null)
                            beatType = Integer.parseInt(childText(time, "beat-type"));
                        break;
                    case "backup":
                        if (duration != null)
                            counter -= Double.parseDouble(duration) / divisions;
                        break;
                    case "forward":
                        if (duration != null)
                            counter += Double.parseDouble(duration) / divisions;
                        break;
                    case "note":
                        if (child(c, "grace") != null)
                            continue;
                        n++;
                        if (child(c, "chord") != null)
                            counter -= lastAdded;
                        Element pitch = child(c, "pitch");
                        Note note = null;
                        if (pitch != null) {
                            note = new Note();
                            note.id = partId + "-" + number + "-" + n;
                            note.onset = round(abs + counter);
                            int step = "C D EF G A B".indexOf(childText(pitch, "step").toUpperCase());
                            String alter = childText(pitch, "alter");
                            note.pitch = (Integer.parseInt(childText(pitch, "octave")) + 1) * 12 + step
                                + (alter == null ? 0 : (int) Double.parseDouble(alter));
                            all.add(note);
                            lastRest = false;
                        } else if (child(c, "rest") != null) {
                            // consecutive rests share one number, as does a first rest in a
                            // measure with attributes once a tie has been seen
                            if (lastRest || (hasAttributes && lastAdded != 0 && tieSeen))
                                n--;
                            lastRest = true;
                        } else {
                            lastRest = false;
                        }
                        if (duration != null) {
                            lastAdded = Double.parseDouble(duration) / divisions;
                            if (note != null)
                                note.duration = lastAdded;
                            counter += lastAdded;
                        }
                        Element tie = child(c, "tie");
                        if (tie != null && !"stop".equals(tie.getAttribute("type")))
                            tieSeen = true;
                        break;
                    }
                }
                Bar bar = new Bar();
                bar.start = abs;
                bar.length = "yes".equalsIgnoreCase(measure.getAttribute("implicit")) ? counter : beats * 4.0 / beatType;
                bar.beat = 4.0 / beatType;
                if (firstPart)
                    sc.bars.add(bar);
                abs += bar.length;
            }
            firstPart = false;
        }
        TreeMap<Double, Event> byOnset = new TreeMap<Double, Event>();
        for (Note note : all) {
            sc.notes.put(note.id, note);
            Event e = byOnset.get(note.onset);
            if (e == null) {
                e = new Event();
                e.onset = note.onset;
                e.pitch = note.pitch;
                byOnset.put(note.onset, e);
            }
            e.duration = Math.max(e.duration, note.duration);
            e.pitch = Math.max(e.pitch, note.pitch);
            e.ids.add(note.id);
            sc.eventOf.put(note.id, e);
        }
        sc.events.addAll(byOnset.values());
        if (sc.events.isEmpty())
            throw new Exception("the score has no notes");
        return sc;
    }

    /** Grouping: boundaries where the weights of the rules that apply reach the threshold. */
    static Document gpr(Session s) throws Exception {
        double[] weight = { param(s, "w_GPR2a"), param(s, "w_GPR2b"), param(s, "w_GPR3a"), param(s, "w_GPR3d") };
        String[] rule = { "2a", "2b", "3a", "3d" };
        double threshold = param(s, "t_GPR");
        List<Event> ev = score(s).events;
        int n = ev.size();
        // transition i lies between events i and i+1
        double[][] measure = new double[3][Math.max(n - 1, 0)];
        for (int i = 0; i + 1 < n; i++) {
            measure[0][i] = Math.max(0, ev.get(i + 1).onset - ev.get(i).onset - ev.get(i).duration);
            measure[1][i] = ev.get(i + 1).onset - ev.get(i).onset;
            measure[2][i] = Math.abs(ev.get(i + 1).pitch - ev.get(i).pitch);
        }
        Document doc = newDocument("GPR");
        Element top = add(doc.getDocumentElement(), "group");
        Element group = add(top, "group");
        for (int i = 0; i < n; i++) {
            // a rule looks at the four events around a transition
            if (i >= 2 && i + 1 < n) {
                int t = i - 1;
                boolean[] applies = new boolean[4];
                for (int r = 0; r < 3; r++)
                    applies[r] = measure[r][t] > measure[r][t - 1] && measure[r][t] > measure[r][t + 1];
                applies[3] = ev.get(t - 1).duration == ev.get(t).duration && ev.get(t + 1).duration == ev.get(t + 2).duration
                    && ev.get(t).duration != ev.get(t + 1).duration;
                double sum = 0;
                for (int r = 0; r < 4; r++)
                    if (applies[r])
                        sum += weight[r];
                if (sum > 0 && sum >= threshold) {
                    for (int r = 0; r < 4; r++)
                        if (applies[r])
                            add(top, "applied").setAttribute("rule", rule[r]);
                    group = add(top, "group");
                }
            }
            for (String id : ev.get(i).ids)
                add(group, "note").setAttribute("id", id);
        }
        return doc;
    }

    /** The onsets where a group of the posted GPR starts. */
    private static Set<Double> groupStarts(Session s, Score sc) throws Exception {
        if (s.gpr == null)
            throw new Exception("no GPR posted");
        Set<Double> starts = new HashSet<Double>();
        NodeList groups = s.gpr.getElementsByTagName("group");
        for (int g = 0; g < groups.getLength(); g++) {
            NodeList notes = ((Element) groups.item(g)).getElementsByTagName("note");
            double first = Double.MAX_VALUE;
            for (int i = 0; i < notes.getLength(); i++) {
                Note note = sc.notes.get(((Element) notes.item(i)).getAttribute("id"));
                if (note != null)
                    first = Math.min(first, note.onset);
            }
            if (first != Double.MAX_VALUE)
                starts.add(first);
        }
        return starts;
    }

    /** Metre: a beat grid, with the phases of levels 2 and 3 chosen by the strength of their positions. */
    static Document mpr(Session s) throws Exception {
        double[] weight = { param(s, "w_MPR2"), param(s, "w_MPR3"), param(s, "w_MPR5a") };
        String[] rule = { "2", "3", "5a" };
        Score sc = score(s);
        Set<Double> starts = groupStarts(s, sc);
        Map<Double, Double> lengthAt = new HashMap<Double, Double>();
        for (Event e : sc.events)
            lengthAt.put(e.onset, e.duration);
        List<Double> beats = new ArrayList<Double>();
        for (Bar bar : sc.bars)
            for (double t = bar.start; t < bar.start + bar.length - 1e-6; t += bar.beat)
                beats.add(round(t));
        Map<Double, Integer> dots = new TreeMap<Double, Integer>();
        Map<Double, List<String[]>> applied = new HashMap<Double, List<String[]>>();
        for (double t : beats)
            dots.put(t, 1);
        List<Double> level = beats;
        for (int l = 2; l <= 3; l++) {
            double[][] sum = new double[2][3];
            for (int i = 0; i < level.size(); i++) {
                double t = level.get(i);
                double[] strength = { starts.contains(t) ? 1 : 0, lengthAt.containsKey(t) ? 1 : 0,
                    lengthAt.containsKey(t) ? lengthAt.get(t) : 0 };
                for (int r = 0; r < 3; r++)
                    sum[i % 2][r] += weight[r] * strength[r];
            }
            int phase = sum[1][0] + sum[1][1] + sum[1][2] > sum[0][0] + sum[0][1] + sum[0][2] ? 1 : 0;
            List<Double> next = new ArrayList<Double>();
            for (int i = phase; i < level.size(); i += 2) {
                next.add(level.get(i));
                dots.put(level.get(i), l);
            }
            if (!next.isEmpty()) {
                List<String[]> rules = new ArrayList<String[]>();
                for (int r = 0; r < 3; r++)
                    if (sum[phase][r] > sum[1 - phase][r])
                        rules.add(new String[] { l + ".0", rule[r] });
                applied.computeIfAbsent(next.get(0), k -> new ArrayList<String[]>()).addAll(rules);
            }
            level = next;
        }
        Document doc = newDocument("MPR");
        for (Map.Entry<Double, Integer> d : dots.entrySet()) {
            Element metric = add(doc.getDocumentElement(), "metric");
            metric.setAttribute("dot", "" + d.getValue());
            metric.setAttribute("at", "" + d.getKey());
            for (String[] r : applied.getOrDefault(d.getKey(), new ArrayList<String[]>())) {
                Element a = add(metric, "applied");
                a.setAttribute("level", r[0]);
                a.setAttribute("rule", r[1]);
            }
        }
        return doc;
    }

    /** A time-span branch: its element and the event that heads it. */
    static class Branch {
        Element element;
        Event head;
    }

    /** Time-span tree: in each group of the posted GPR the best scoring child heads the others. */
    static Document ts(Session s) throws Exception {
        double wMetre = param(s, "w_TSRPR1"), wPitch = param(s, "w_TSRPR3a");
        Score sc = score(s);
        if (s.mpr == null)
            throw new Exception("no MPR posted");
        Map<Double, Integer> dots = new HashMap<Double, Integer>();
        NodeList metrics = s.mpr.getElementsByTagName("metric");
        for (int i = 0; i < metrics.getLength(); i++) {
            Element m = (Element) metrics.item(i);
            dots.merge(round(Double.parseDouble(m.getAttribute("at"))), Integer.parseInt(m.getAttribute("dot")), Math::max);
        }
        int low = Integer.MAX_VALUE, high = Integer.MIN_VALUE;
        for (Event e : sc.events) {
            low = Math.min(low, e.pitch);
            high = Math.max(high, e.pitch);
        }
        if (s.gpr == null)
            throw new Exception("no GPR posted");
        Element top = child(child(s.gpr.getDocumentElement(), "part"), "group");
        if (top == null)
            top = child(s.gpr.getDocumentElement(), "group");
        Document doc = newDocument("tstree");
        Branch root = branch(doc, top, sc, dots, wMetre, wPitch, low, high);
        if (root == null)
            throw new Exception("the posted GPR holds none of the posted notes");
        doc.getDocumentElement().appendChild(root.element);
        return doc;
    }

    private static Branch branch(Document doc, Element group, Score sc, Map<Double, Integer> dots,
            double wMetre, double wPitch, int low, int high) {
        List<Branch> kids = new ArrayList<Branch>();
        Set<Event> seen = new HashSet<Event>();
        for (Element c : children(group, null)) {
            if (c.getNodeName().equals("group")) {
                Branch b = branch(doc, c, sc, dots, wMetre, wPitch, low, high);
                if (b != null)
                    kids.add(b);
            } else if (c.getNodeName().equals("note")) {
                Event e = sc.eventOf.get(c.getAttribute("id"));
                if (e != null && seen.add(e)) {
                    Branch b = new Branch();
                    b.head = e;
                    b.element = doc.createElement("ts");
                    Element chord = add(add(b.element, "head"), "chord");
                    for (String id : e.ids)
                        add(chord, "note").setAttribute("id", id);
                    kids.add(b);
                }
            }
        }
        if (kids.isEmpty())
            return null;
        int h = 0;
        double best = -Double.MAX_VALUE;
        for (int i = 0; i < kids.size(); i++) {
            Event e = kids.get(i).head;
            double score = wMetre * dots.getOrDefault(e.onset, 0)
                + wPitch * (high == low ? 0 : (e.pitch - low) / (double) (high - low));
            if (score > best) {
                best = score;
                h = i;
            }
        }
        Branch current = kids.get(h);
        int left = h - 1, right = h + 1;
        while (left >= 0 || right < kids.size()) {
            // the nearer neighbour joins first, the following one on a tie
            Branch next = (right < kids.size() && (left < 0 || right - h <= h - left)) ? kids.get(right++) : kids.get(left--);
            Branch joined = new Branch();
            joined.head = current.head;
            joined.element = doc.createElement("ts");
            add(joined.element, "head");
            add(joined.element, "primary").appendChild(current.element);
            add(joined.element, "secondary").appendChild(next.element);
            current = joined;
        }
        return current;
    }

    /** Prolongational tree: the posted time-span tree's branching with a recipe for each node. */
    static Document pr(Session s) throws Exception {
        double range = param(s, "w_PRPR1") * 12;
        Score sc = score(s);
        if (s.ts == null)
            throw new Exception("no TS posted");
        Document doc = newDocument("prtree");
        Object[] root = prBranch(doc, child(s.ts.getDocumentElement(), "ts"), sc, range);
        if (root == null)
            throw new Exception("the posted TS holds none of the posted notes");
        doc.getDocumentElement().appendChild((Element) root[0]);
        return doc;
    }

    /** The pr element for this ts element and its head pitch, or null when it holds no known note. */
    private static Object[] prBranch(Document doc, Element ts, Score sc, double range) {
        if (ts == null)
            return null;
        Element primary = child(child(ts, "primary"), "ts"), secondary = child(child(ts, "secondary"), "ts");
        if (primary == null && secondary == null) {
            Element pr = doc.createElement("pr");
            Element chord = add(add(pr, "head"), "chord");
            int pitch = Integer.MIN_VALUE;
            for (Element n : children(child(child(ts, "head"), "chord"), "note")) {
                Note note = sc.notes.get(n.getAttribute("id"));
                if (note != null) {
                    add(chord, "note").setAttribute("id", note.id);
                    pitch = Math.max(pitch, note.pitch);
                }
            }
            return pitch == Integer.MIN_VALUE ? null : new Object[] { pr, pitch };
        }
        Object[] a = prBranch(doc, primary, sc, range), b = prBranch(doc, secondary, sc, range);
        if (a == null || b == null)
            return a == null ? b : a;
        int distance = Math.abs((Integer) a[1] - (Integer) b[1]);
        Element pr = doc.createElement("pr");
        add(pr, "head").setAttribute("recipe", distance == 0 ? "strong" : distance <= range ? "weak" : "progression");
        add(pr, "primary").appendChild((Element) a[0]);
        add(pr, "secondary").appendChild((Element) b[0]);
        return new Object[] { pr, a[1] };
    }
}
