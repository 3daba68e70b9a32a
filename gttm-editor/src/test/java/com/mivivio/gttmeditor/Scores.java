/*
 * Builds partwise MusicXML text from a compact note notation, one string per part, for tests to
 * open. Each part gets a score-part entry with id "P" plus its number, then its measures; only the
 * first measure carries the attributes (one division per quarter, C major, 4/4). file writes the
 * same text to a temporary file through Gui.tempFile.
 */
package com.mivivio.gttmeditor;

import java.io.File;
import java.io.IOException;

/**
 * Test-made MusicXML scores. A part is written as measures split by "|", each a list of notes
 * "C4:1" (step, optional # or b, octave, duration in quarters), rests "r:1", and chord members
 * "+E4:1" that start with the note before them. Every measure is 4/4, one division per quarter.
 */
public class Scores {

    /**
     * Part ids run P1, P2, … in argument order, and each part's MIDI channel is its number.
     */
    public static String score(String... parts) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<score-partwise version=\"3.1\">\n<part-list>\n");
        for (int p = 1; p <= parts.length; p++)
            sb.append("<score-part id=\"P").append(p).append("\"><part-name>Part ").append(p)
              .append("</part-name><midi-instrument id=\"P").append(p).append("-I1\"><midi-channel>").append(p)
              .append("</midi-channel><midi-program>1</midi-program></midi-instrument></score-part>\n");
        sb.append("</part-list>\n");
        for (int p = 1; p <= parts.length; p++) {
            sb.append("<part id=\"P").append(p).append("\">\n");
            // Measures are numbered from 1 in split order; a part without "|" is one measure.
            String[] measures = parts[p - 1].split("\\|");
            for (int m = 0; m < measures.length; m++) {
                sb.append("<measure number=\"").append(m + 1).append("\">\n");
                if (m == 0)
                    sb.append("<attributes><divisions>1</divisions><key><fifths>0</fifths><mode>major</mode></key>"
                        + "<time><beats>4</beats><beat-type>4</beat-type></time></attributes>\n");
                // Whitespace around and between tokens is dropped; an empty measure string splits
                // to one empty token, which is skipped.
                for (String n : measures[m].trim().split("\\s+")) {
                    if (n.isEmpty())
                        continue;
                    boolean chord = n.startsWith("+");
                    if (chord)
                        n = n.substring(1);
                    String[] pd = n.split(":");
                    sb.append("<note>");
                    if (chord)
                        sb.append("<chord/>");
                    if (pd[0].equals("r")) {
                        sb.append("<rest/>");
                    } else {
                        String step = pd[0].substring(0, 1);
                        String rest = pd[0].substring(1);
                        // The first character is the step and what follows is an optional
                        // accidental then the octave, e.g. "Bb3" gives step B, alter -1, octave 3,
                        // and "C4" gives alter 0, octave 4.
                        int alter = rest.startsWith("#") ? 1 : rest.startsWith("b") ? -1 : 0;
                        String octave = alter == 0 ? rest : rest.substring(1);
                        sb.append("<pitch><step>").append(step).append("</step>");
                        if (alter != 0)
                            sb.append("<alter>").append(alter).append("</alter>");
                        sb.append("<octave>").append(octave).append("</octave></pitch>");
                    }
                    // With one division per quarter the duration is written as given, e.g. ":2" is
                    // a half note; every note is voice 1.
                    sb.append("<duration>").append(pd[1]).append("</duration><voice>1</voice></note>\n");
                }
                sb.append("</measure>\n");
            }
            sb.append("</part>\n");
        }
        return sb.append("</score-partwise>\n").toString();
    }

    /** Writes the score to a temporary file. */
    public static File file(String... parts) throws IOException {
        return Gui.tempFile("score", score(parts));
    }
}
