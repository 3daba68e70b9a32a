/*
 * Builds and paints the outline drawn around the notes of a grouping rule, one instance per rule,
 * recursing into the rule's contained groups. createPoints turns the rule's notes into one ordered
 * loop of outline points in a model space where time is scaled by xf and note number by yf.
 * drawCurve maps those points to the screen with the shared zoom, shift and left time and hands
 * them to Geometry.drawCurve, so it draws nothing until createPoints has filled the points. The
 * view settings, the selected rule and both update flags are static, so a setter called on any one
 * contour changes them for every contour.
 */
package com.mivivio.GTTM.Editor;

import com.mivivio.GTTM.Model.GPR;
import com.mivivio.GTTM.Model.MusicXML.Note;
import com.mivivio.GTTM.Model.MusicXML.StartTimeComparator;
import com.mivivio.GTTM.Model.MusicXML.TimeInterface;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

public class GPRContour {

    /**
     * Scale factors into model space; convertX and convertY divide them back out. With xf 10, a
     * note lasting one time unit is 10 units wide, while one note-number step is 1 unit tall.
     */
    float xf = 10;
    float yf = 1;
    private static double shiftx;
    private static double shifty;
    private static double yZoom;
    private static double xZoom;
    private static double leftMostTime;
    private static double rightMostTime;
    private static GPR.GPRule selectedGPRule;
    /**
     * Shared dirty flags. The constructor, invalidateCurve, invalidateDrawing and any setter whose
     * value changes raise them; only updateDone lowers both.
     */
    private static boolean mustUpdateCurves;
    private static boolean mustUpdateDrawing;
    /**
     * Outline in model coordinates: the y − r side from left to right, then the y + r side from
     * right to left.
     */
    Vector<Point2D.Double> rawPoints = new Vector<Point2D.Double>(); //contour points
    private GPR.GPRule rule;

    /**
     * Raises both shared flags, and so affects every contour, not just this one.
     */
    public GPRContour(GPR.GPRule rule) {
        this.rule = rule;
        mustUpdateDrawing = true;
        mustUpdateCurves = true;
    }

    /**
     * Compares with the shared value, so passing the current zoom leaves the drawing flag
     * untouched; the other setters follow the same pattern.
     */
    public void setYZoom(double zoom) {
        if (yZoom != zoom) {
            invalidateDrawing();
            this.yZoom = zoom;
        }
    }

    public void setLeftMostTime(double offset) {
        if (this.leftMostTime != offset) {
            invalidateDrawing();
            this.leftMostTime = offset;
        }
    }

    public void setXZoom(double zoom) {
        if (xZoom != zoom) {
            invalidateDrawing();
            this.xZoom = zoom;
        }
    }

    public void setRightMostTime(double offset) {
        if (this.rightMostTime != offset) {
            invalidateDrawing();
            this.rightMostTime = offset;
        }
    }

    public void setSelectedGPRule(GPR.GPRule gpr) {
        if (this.selectedGPRule != gpr) {
            invalidateDrawing();
            this.selectedGPRule = gpr;
        }
    }

    void setXShift(double shift) {
        if (shiftx != shift) {
            invalidateDrawing();
            shiftx = shift;
        }
    }

    void setYShift(double shift) {
        if (shifty != shift) {
            invalidateDrawing();
            shifty = shift;
        }
    }

    /**
     * Marks both the point lists and the painting as stale; invalidateDrawing marks only the
     * painting.
     */
    public void invalidateCurve() {
        mustUpdateCurves = true;
        mustUpdateDrawing = true;
    }

    public void invalidateDrawing() {
        mustUpdateDrawing = true;
    }

    public static boolean isMustUpdateCurves() {
        return mustUpdateCurves;
    }

    public static boolean isMustUpdateDrawing() {
        return mustUpdateDrawing;
    }

    /**
     * Turns model x back into time, then offsets and scales it; with x 50, leftMostTime 2, xZoom
     * 20 and no shift, this gives (5 − 2) × 20 + 14 = 74.
     */
    private double convertX(double x) {
        return ((x / xf) - leftMostTime) * xZoom + 14 - shiftx;
    }

    /**
     * Subtracting from 127.5 flips the axis so a larger note number lands higher on screen. With
     * yZoom 4 and no shift, note 60 gives 270 and note 72 gives 222.
     */
    private double convertY(double y) {
        return (127.5 - (y / yf) % 1200) * yZoom - shifty;
    }

    /**
     * Applies scale only, without offsets, for lengths rather than positions.
     */
    private double convertW(double w) {
        return (w / xf) * xZoom;
    }

    private double convertH(double h) {
        return (h / yf) * yZoom;
    }

    private Point2D.Double convertP(Point2D.Double p) {
        return new Point2D.Double(convertX(p.x), convertY(p.y));
    }

    public void drawCurve(Graphics2D g2d, int level) {
        if (rawPoints.size() == 0) {
            return;
        }

        // Converts into a fresh list so rawPoints stays in model space for any later zoom or
        // shift.
        Vector<Point2D.Double> points = new Vector<Point2D.Double>();
        for (int i = 0; i < this.rawPoints.size(); i++) {
            points.add(new Point2D.Double(convertX(rawPoints.elementAt(i).x), convertY(rawPoints.elementAt(i).y)));
        }

        Color color;
        Color linecolor;
        Color voiceColor = rule.getVoice().getColor();

        // The selected rule gets fill alpha 100 and a 2-pixel black line. The stroke is set on the
        // caller's Graphics2D and stays in effect after this returns.
        if (rule.equals(selectedGPRule)) {
            color = new Color(voiceColor.getRed(), voiceColor.getGreen(), voiceColor.getBlue(), 100);
            g2d.setStroke(new BasicStroke(2.0f));
            linecolor = new Color(0, 0, 0);
        } else {
            color = new Color(voiceColor.getRed(), voiceColor.getGreen(), voiceColor.getBlue(), 27);
            g2d.setStroke(new BasicStroke(1.5f));
            // Unselected lines alternate with nesting depth: gray on even levels, and on odd
            // levels each voice channel c becomes c/510 + 0.25, so 255 maps to 0.75 and 0 to 0.25.
            linecolor = (level % 2) == 0 ? new Color(0.4f, 0.4f, 0.4f) : new Color(voiceColor.getRed() / 510.0f + 0.25f, voiceColor.getGreen() / 510.0f + 0.25f, voiceColor.getBlue() / 510.0f + 0.25f);
        }
        GeneralPath curve = new GeneralPath();
        // The path that Geometry.drawCurve returns is stored on the rule.
        curve = Geometry.drawCurve(g2d, points, linecolor, color);
        rule.setGraph(curve);

        // Children paint after their parent, one level deeper, so they land on top of it and take
        // the other line color.
        Iterator groupIterator = rule.getContaindGroups().iterator();
        while (groupIterator.hasNext()) {
            GPR.GPRule group = (GPR.GPRule) groupIterator.next();
            group.contour.drawCurve(g2d, level + 1);
        }
    }

    public void createPoints() {
        Set containedNotes = rule.getContaindNotes();
        if (containedNotes.size() > 0) {
            // A TreeSet treats notes that its comparator calls equal as one entry. Every element
            // is cast to Note below.
            TreeSet<TimeInterface> noteListStartOrder = new TreeSet<TimeInterface>(new StartTimeComparator());
            noteListStartOrder.addAll(containedNotes);

            Vector<Point2D.Double> rightpoints = new Vector<Point2D.Double>();
            Vector<Point2D.Double> leftpoints = new Vector<Point2D.Double>();

            Geometry.Circle lastcircle = null;
            Geometry.Circle firstcircle = null;

            Iterator notes = noteListStartOrder.iterator();
            Note nextnote = (Note) notes.next();
            Note lastnote = null;

            // Sizes grow with the rule's level: level 0 gives radius 1, circles 6 apart and an
            // inset of 0.65 from note ends; level 2 gives 3, 18 and 1.95.
            float r = rule.getLevel() + 1;
            double circleDistance = r * 6;
            double noteCircleDistance = r * 0.65;

            // Set when the outline moves to a note with a different y. The first circle of the
            // next note consumes the flag to place the matching corner.
            boolean comeFromAbove = false;
            boolean comeFromBelow = false;

            while (nextnote != null) {
                Note n = nextnote;
                if (notes.hasNext()) {
                    nextnote = (Note) notes.next();
                } else {
                    nextnote = null;
                }


                //note parameters
                float x1 = (float) n.getAbsoluteTime() * xf;
                float x2 = (float) (n.getAbsoluteTime() + n.getDuration()) * xf;
                float y = (float) n.getNoteNumber() * yf;
                // With width 20 and r 1, nC is round(3.33) = 3. That gives four circles evenly
                // spaced from x1 + 0.65 to x2 − 0.65, about 6.23 apart.
                int nC = (int) Math.round((x2 - x1) / circleDistance); //compute the number of circles to append on the note
                double m1x = x1 + noteCircleDistance;
                double m2x = x2 - noteCircleDistance;
                double d = 0; // the distance between the contour circles on the note
                //add the contour circles on the note
                if (nC == 0) {
                    // A short first note gets circles at both inset ends. If the insets overlap, d
                    // turns negative and a single circle sits at the note's center instead. A
                    // short later note gets one circle, at its center, or near its end if it is
                    // the last note.
                    if (lastnote == null) {
                        m1x = x1 + noteCircleDistance;
                        m2x = x2 - noteCircleDistance;
                        nC = 1;
                        d = (m2x - m1x) / nC;
                        if (d < 0) {  //if there are not space to address the two circles move part of them to the center of the note
                            m1x = (x1 + x2) / 2;
                            nC = 0;
                        }
                    } else {
                        if (nextnote == null) {
                            m1x = x2 - noteCircleDistance;
                        } else {
                            m1x = (x1 + x2) / 2;
                        }
                    }
                } else {
                    d = (m2x - m1x) / nC;
                }

                // Each circle adds its y − r point to the end of rightpoints and its y + r point
                // to the front of leftpoints, so leftpoints stays in reverse time order.
                for (int i = 0; i <= nC; i++) { //binded on the note
                    double mx = m1x + d * i;
                    Geometry.Circle c = new Geometry.Circle(new Point2D.Double(mx, y), r);
                    lastcircle = c;
                    if (firstcircle == null) {
                        firstcircle = c;
                    }
                    rightpoints.add(new Point2D.Double(mx, y - r));
                    leftpoints.add(0, new Point2D.Double(mx, y + r));
                    // Completes a downward step: the previous note's y − r side was cut at its
                    // end. Here the step's lower point becomes the corner (x1, y − r), and the
                    // leftpoints entry just added is dropped.
                    if (comeFromBelow) { //adds curve for conective the previous note
                        rightpoints.add(rightpoints.size() - 1, new Point2D.Double(x1, y - r));
                        leftpoints.remove(0);
                        comeFromBelow = false;
                    }
                    if (comeFromAbove) {
                        rightpoints.remove(rightpoints.size() - 1);
                        leftpoints.add(1, new Point2D.Double(x1, y + r));
                        comeFromAbove = false;
                    }
                }

                //connections to the next note
                if (nextnote != null) {
                    double n1x = x2;
                    double n1y = y;
                    double n2x = nextnote.getAbsoluteTime() * xf;
                    double n2y = nextnote.getNoteNumber() * yf;
                    double dx = n2x - n1x;
                    double dy = n2y - n1y;
                    double d1 = Math.sqrt(dx * dx + dy * dy);
                    // On a rise, the y − r side takes a corner at the note's end, and the last y +
                    // r point is dropped, so both sides follow the diagonal instead of doubling
                    // back. A fall mirrors this, and equal pitches do neither.
                    if (dy > 0) {//moves from center of the from-note to the next note
                        rightpoints.add(new Point2D.Double(n1x, y - r));
                        leftpoints.remove(0);
                        comeFromAbove = true;
                    }
                    if (dy < 0) {
                        rightpoints.remove(rightpoints.size() - 1);
                        leftpoints.add(0, new Point2D.Double(n1x, y + r));
                        comeFromBelow = true;
                    }
                    // Bridges a gap longer than one diameter with intermediate circles along the
                    // straight line to the next note. When nC1 rounds to 0 or 1, the loop adds
                    // none.
                    if (d1 > r * 2) {//moves from end of the from-note to the next note
                        int nC1 = (int) Math.round(d1 / circleDistance);
                        double dx1 = dx / nC1;
                        double dy1 = dy / nC1;
                        for (int i = 1; i < nC1; i++) { //add circles
                            // Narrows the bridge toward its middle: with nC1 = 4, i = 1 gives
                            // 0.75r and i = 2 gives 0.5r. The offsets are perpendicular to the
                            // direction of travel, on opposite sides.
                            double rr = r * (0.5 + (1 + Math.cos((double) i / nC1 * 2 * Math.PI)) / 4);
                            double ux = dx / d1 * rr;
                            double uy = dy / d1 * rr;
                            double upx = uy;
                            double upy = -ux;
                            double downx = -uy;
                            double downy = ux;
                            double mx = n1x + dx1 * i;
                            double my = n1y + dy1 * i;
                            Geometry.Circle c = new Geometry.Circle(new Point2D.Double(mx, my), r);
                            lastcircle = c;
                            if (firstcircle == null) {
                                firstcircle = c;
                            }
                            rightpoints.add(new Point2D.Double(mx + upx, my + upy));
                            leftpoints.add(0, new Point2D.Double(mx + downx, my + downy));
                        }
                    }
                }

                lastnote = n;
            }

            //correction of beginning and ending
            double xx = lastcircle.M.x + r * 0.77;
            rightpoints.add(new Point2D.Double(xx, lastcircle.M.y - r * 0.77));
            leftpoints.add(0, new Point2D.Double(xx, lastcircle.M.y + r * 0.77));
            xx = firstcircle.M.x - r * 0.77;
            rightpoints.add(0, new Point2D.Double(xx, firstcircle.M.y - r * 0.77));
            leftpoints.add(new Point2D.Double(xx, firstcircle.M.y + r * 0.77));

            //the following code detects points with duplicate positions (or are too close to each other) and merges them
            for (int i = 1; i < rightpoints.size(); i++) {
                double d = Geometry.getVectorLength(Geometry.getVector(rightpoints.elementAt(i), rightpoints.elementAt(i - 1)));
                if (d < 1) {
                    rightpoints.elementAt(i - 1).x = (rightpoints.elementAt(i - 1).x + rightpoints.elementAt(i). x) / 2;
                    rightpoints.elementAt(i - 1).y = (rightpoints.elementAt(i - 1).y + rightpoints.elementAt(i).y) / 2;
                    rightpoints.removeElementAt(i);
                    i--;
                }
            }

            for (int i = 1; i < leftpoints.size(); i++) {
                double d = Geometry.getVectorLength(Geometry.getVector(leftpoints.elementAt(i), leftpoints.elementAt(i - 1)));
                if (d < 1) {
                    leftpoints.elementAt(i - 1).x = (leftpoints.elementAt(i - 1).x + leftpoints.elementAt(i). x) / 2;
                    leftpoints.elementAt(i - 1).y = (leftpoints.elementAt(i - 1).y + leftpoints.elementAt(i).y) / 2;
                    leftpoints.removeElementAt(i);
                    i--;
                }
            }

            //the following code is used to smooth the curves
            rawPoints = new Vector<Point2D.Double>();
            Vector<Point2D.Double> tpoints = new Vector<Point2D.Double>();
            Vector<Point2D.Double> combined_points = new Vector<Point2D.Double>();

            for (int i = 0; i < rightpoints.size(); i++) {
                tpoints.add((Point2D.Double) rightpoints.get(i).clone());
            }
            // Runs 2 × level + 1 passes: one at level 0, five at level 2.
            int iterations = (1 + rule.getLevel()) * 2;
            for (int c = 1; c < iterations; c++) {
                Vector<Point2D.Double> filteredpoints = new Vector<Point2D.Double>();
                filteredpoints.add((Point2D.Double) tpoints.get(0).clone());
                for (int i = 1; i < tpoints.size() - 1; i++) {
                    Point2D.Double p0 = tpoints.get(i);
                    Point2D.Double pb = tpoints.get(i - 1);
                    Point2D.Double pa = tpoints.get(i + 1);
                    Double px = p0.x;
                    Double py = p0.y;
                    // On the y − r side, a point at or above both neighbours is a notch toward the
                    // notes. It is replaced by their midpoint, so smoothing only fills notches
                    // outward.
                    if (pb.y <= py
                            && pa.y <= py) {
                        px = (pa.x + pb.x) / 2;
                        py = (pa.y + pb.y) / 2;
                    }
                    filteredpoints.add(new Point2D.Double(px, py));
                }
                filteredpoints.add((Point2D.Double) tpoints.get(tpoints.size() - 1).clone());
                tpoints = filteredpoints;
            }

            combined_points.addAll(tpoints);
            tpoints = new Vector<Point2D.Double>();
            for (int i = 0; i < leftpoints.size(); i++) {
                tpoints.add((Point2D.Double) leftpoints.get(i).clone());
            }

            for (int c = 1; c < iterations; c++) {
                Vector<Point2D.Double> filteredpoints = new Vector<Point2D.Double>();
                filteredpoints.add((Point2D.Double) tpoints.get(0).clone());
                for (int i = 1; i < tpoints.size() - 1; i++) {
                    Point2D.Double p0 = tpoints.get(i);
                    Point2D.Double pb = tpoints.get(i - 1);
                    Point2D.Double pa = tpoints.get(i + 1);
                    Double px = p0.x;
                    Double py = p0.y;
                    // Mirror rule for the y + r side: a point at or below both neighbours is
                    // lifted to their midpoint.
                    if (pb.y >= py
                            && pa.y >= py) {
                        px = (pa.x + pb.x) / 2;
                        py = (pa.y + pb.y) / 2;
                    }
                    filteredpoints.add(new Point2D.Double(px, py));
                }
                filteredpoints.add((Point2D.Double) tpoints.get(tpoints.size() - 1).clone());
                tpoints = filteredpoints;
            }
            // The right run followed by the reversed left run forms the closed loop that drawCurve
            // converts.
            combined_points.addAll(tpoints);
            rawPoints = combined_points;
        }

        // Contained groups are rebuilt even when this rule has no notes of its own.
        Iterator groupIterator = rule.getContaindGroups().iterator();
        while (groupIterator.hasNext()) {
            GPR.GPRule group = (GPR.GPRule) groupIterator.next();
            group.contour.createPoints();
        }
    }

    /**
     * Lowers both shared flags for every contour at once.
     */
    void updateDone() {
        mustUpdateCurves = false;
        mustUpdateDrawing = false;
    }
}
