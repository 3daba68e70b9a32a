/*
 * Draws grouping structures over the notes and lets the user edit them: grouping-rule brackets for
 * the edit voice, contour curves for every shown voice, metric bars, and harmony-group brackets
 * with labels. Mouse motion keeps etLast, the last note in start order before the pointer's time,
 * and that note's x position. etLast supplies the time printed at the marker, the divide positions
 * offered in the popup menu, and the key used when a press records applied grouping rules. Release
 * hit-tests grouping rules first and harmony groups second, and falls through to the inherited
 * note selection only when neither is hit. The selection fields are shared by the mouse handlers,
 * painting and the popup actions, and most popup actions clear them once the model has changed.
 */
package com.mivivio.GTTM.Editor;

import com.mivivio.GTTM.Model.GPR;
import com.mivivio.GTTM.Model.HM;
import com.mivivio.GTTM.Model.MPR;
import com.mivivio.GTTM.Model.MusicXML.Note;
import com.mivivio.GTTM.Model.Profile;
import com.mivivio.gttmeditor.Voices;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Note panel that also draws and edits GPR groups, MPR metrics and HM groups.
 */
public class NoteWithGPRPanelDDraw extends NotePanel {

    /**
     * Translucent off-screen image, the size of the visible rect, that holds the contour curves.
     * paintComponent reallocates it whenever the visible size changes and redraws into it only
     * when a contour reports that its drawing is stale.
     */
    BufferedImage GPRimageBuffer;

    /**
     * mprcDot is the selected metric's dot count at press time, and mprcy is the press y. A drag
     * measures its offset from these two, not from the previous drag event, so the change never
     * accumulates rounding.
     */
    int mprcDot = 0;
    int mprcy = 0;
    /**
     * Set on press when a metric bar contains the press point, and reset to null on every other
     * press that reaches the metric check. A drag changes its dot count, and paint highlights it.
     */
    public MPR.MetricRuleTree.MPRMetric selectedMetric;

    /**
     * movMouseX is the panel x of etLast's start. movMouseX2 is the x from the previous motion
     * event, kept so the old marker area can be repainted.
     */
    int movMouseX = 0;
    int movMouseX2 = 0;
    /**
     * Null whenever no note sorts before the pointer's time. In that state both divide menu items
     * are disabled and no applied-rule entry is created on press.
     */
    Note etLast;

    /**
     * Menu item that carries a time value, so an action handler can read the divide position from
     * the event source instead of from shared state.
     */
    static private class JMenuItemAt extends JMenuItem {
        double at;
        public JMenuItemAt() {
        }
        public void setAt(double at) {
            this.at = at;
        }
        public double getAt() {
            return at;
        }
    }

    /**
     * Both divide items get their text and time from etLast each time the popup opens. The other
     * three items have fixed labels.
     */
    JMenuItemAt divideMenu = new JMenuItemAt();
    JMenuItemAt divideThisMenu = new JMenuItemAt();
    JMenuItem deleteThisMenu = new JMenuItem();
    JMenuItem deleteDescendantMenu = new JMenuItem();
    JMenuItem createSubGroupMenu = new JMenuItem();

    /**
     * One popup serves both grouping rules and harmony groups. Each action checks selectedGPRule
     * first and selectedHMGroup second, so the action goes to whichever was hit on release.
     */
    private JPopupMenu gprEditPopupMenu = new JPopupMenu();

    /**
     * Registered by both constructors, in addition to whatever motion handling the base panel
     * installs.
     */
    MouseMotionAdapter movingMouse2 = new MouseMotionAdapter() {
        @Override
        public void mouseMoved(MouseEvent evt) {
            formMouseMoved2(evt);
        }
    };

    /**
     * Inverts the time-to-x mapping used by every draw call. With width 1014, leftMostTime 0 and
     * rightMostTime 100, a mouse x of 264 gives (250/1000)*100 = time 25.
     */
    protected void formMouseMoved2(MouseEvent evt) {
        int mouseX = evt.getX();
        Note ael = new Note();
        // The probe note's order in noteListInRangeStartOrder decides which notes headSet returns.
        // Note number 0 is set together with the time, so the probe's position among notes at the
        // same time depends on Note's comparison.
        ael.setAbsoluteTime((mouseX-14) / (double)(getWidth()-14) * (rightMostTime-leftMostTime) + leftMostTime);
        ael.setByNoteNumber(0);
        etLast = null;
        // When no note sorts before the probe, etLast stays null and movMouseX keeps its previous
        // value, so the marker line stays where it was.
        SortedSet l = noteListInRangeStartOrder.headSet(ael);
        if (!l.isEmpty()) {
            etLast = (Note) l.last();
            double et = etLast.getAbsoluteTime();
            // Forward mapping x = (t - leftMostTime) * (width - 14) / span + 14, where 14 is the
            // left margin. In the example above, a note at time 25 lands at x 264.
            movMouseX = (int) ((et - leftMostTime) * (getWidth() - 14.0) / (rightMostTime-leftMostTime) + 14);
        }
        // Asks for a repaint at the old marker position first and then at the new one, so the
        // stale line is erased before the new one appears. After that, movMouseX2 records the new
        // position for the next event.
        repaint(movMouseX2, 0, movMouseX2, getHeight());
        repaint(movMouseX, 0, movMouseX, getHeight());
        movMouseX2 = movMouseX;
    }

    /**
     * Both are set by the release hit tests and cleared at the start of each selecting press.
     * Painting uses them to pick the highlight colour, and the popup actions use them to pick
     * their target.
     */
    GPR.GPRule selectedGPRule;
    HM.HMGroup selectedHMGroup;

    /**
     * Builds the shared popup once per instance. Both constructors call it, before the motion
     * listener is added.
     */
    private void initThisComponent() {

        // GPRRuleEdit
        {
            divideMenu.setFont(new java.awt.Font("Dialog",1,10));
            divideMenu.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    divideMenuActionPerformed(evt);
                }
            });
            gprEditPopupMenu.add(divideMenu);

            divideThisMenu.setFont(new java.awt.Font("Dialog",1,10));
            divideThisMenu.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    divideThisMenuActionPerformed(evt);
                }
            });
            gprEditPopupMenu.add(divideThisMenu);

            deleteThisMenu.setFont(new java.awt.Font("Dialog",1,10));
            deleteThisMenu.setText("Delete");
            deleteThisMenu.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    deleteThisMenuActionPerformed(evt);
                }
            });
            gprEditPopupMenu.add(deleteThisMenu);

            deleteDescendantMenu.setFont(new java.awt.Font("Dialog",1,10));
            deleteDescendantMenu.setText("Delete Descendant");
            deleteDescendantMenu.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    deleteDescendantMenuActionPerformed(evt);
                }
            });
            gprEditPopupMenu.add(deleteDescendantMenu);

            createSubGroupMenu.setFont(new java.awt.Font("Dialog",1,10));
            createSubGroupMenu.setText("Create Sub Group");
            createSubGroupMenu.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    createSubGroupMenuActionPerformed(evt);
                }
            });
            gprEditPopupMenu.add(createSubGroupMenu);
        }
    }

    /**
     * Adds a grouping rule built from the current note selection under the edit voice's rule tree,
     * then notifies the parent. Nothing happens when there is no edit voice or that voice has no
     * rule.
     */
    public void makeGPRGourpActionPerformed(ActionEvent evt) {
        Voices.Voice v = parent.getVoices().getEditVoice();
        if (v != null) {
            GPR.GPRule rr = parent.getGPR().getGPRule(v.getId());
            if (rr != null) {
                rr.addGPRuleFromNotes(selectedSet);
                parent.gprUpdated("ADD");
                repaint();
            }
        }
    }

    /**
     * Splits the selected group at the time stored in the menu item and creates subgroups. Unlike
     * the other actions it leaves the selection set, so the divided group stays highlighted.
     */
    private void divideMenuActionPerformed(ActionEvent evt) {
        JMenuItemAt sr = (JMenuItemAt) evt.getSource();
        if (selectedGPRule != null) {
            selectedGPRule.divideHereAndCreateSubGroups(sr.getAt());
            parent.gprUpdated("DIVIDE+ADD");
        } else if (selectedHMGroup != null) {
            selectedHMGroup.divideHereAndCreateSubGroups(sr.getAt());
            parent.hmUpdated("DIVIDE+ADD");
        }
        repaint();
    }

    /**
     * Splits the selected group at the menu item's time without creating subgroups, then clears
     * both selections so nothing stays highlighted after the structure has changed.
     */
    private void divideThisMenuActionPerformed(ActionEvent evt) {
        JMenuItemAt sr = (JMenuItemAt) evt.getSource();
        if (selectedGPRule != null) {
            selectedGPRule.divideHere(sr.getAt());
            parent.gprUpdated("DIVIDE");
        } else if (selectedHMGroup != null) {
            selectedHMGroup.divideHere(sr.getAt());
            parent.hmUpdated("DIVIDE");
        }
        selectedGPRule = null;
        selectedHMGroup = null;
        repaint();
    }

    /**
     * Deletes only the selected group, notifies the parent with the matching change tag, and
     * clears both selections.
     */
    private void deleteThisMenuActionPerformed(ActionEvent evt) {
        if (selectedGPRule != null) {
            selectedGPRule.deleteOnlyThisGPRule();
            parent.gprUpdated("DELETE");
        } else if (selectedHMGroup != null) {
            selectedHMGroup.deleteOnlyThisHMGroup();
            parent.hmUpdated("DELETE");
        }
        selectedGPRule = null;
        selectedHMGroup = null;
        repaint();
    }

    /**
     * Deletes the selected group's descendants and clears both selections afterwards.
     */
    private void deleteDescendantMenuActionPerformed(ActionEvent evt) {
        if (selectedGPRule != null) {
            selectedGPRule.deleteAllDesendant();
            parent.gprUpdated("DELETEALL");
        } else if (selectedHMGroup != null) {
            selectedHMGroup.deleteAllDesendant();
            parent.hmUpdated("DELETEALL");
        }
        selectedGPRule = null;
        selectedHMGroup = null;
        repaint();
    }

    /**
     * Applies only to harmony groups. The item is disabled whenever the popup opens for a grouping
     * rule, and this action clears only the harmony selection.
     */
    private void createSubGroupMenuActionPerformed(ActionEvent evt) {
        if (selectedHMGroup != null) {
            selectedHMGroup.createSubGroup();
            parent.hmUpdated("CREATE");
        }
        selectedHMGroup = null;
        repaint();
    }

    /**
     * Both constructors finish by telling the parent there is no selected metric, so its metric
     * list starts empty.
     */
    public NoteWithGPRPanelDDraw(Profile root) {
        super(root);
        initThisComponent();
        addMouseMotionListener(movingMouse2);
        parent.updateMetricList(null);
    }

    // Copy Constructor
    public NoteWithGPRPanelDDraw(NoteWithGPRPanelDDraw source, Profile root) {
        // Delegates copying to the base constructor, then gives this copy its own popup menu and
        // motion listener.
        super(source, root);
        initThisComponent();
        addMouseMotionListener(movingMouse2);
        parent.updateMetricList(null);
    }

    /**
     * Recreates exactly the curve drawGPRBrackets paints and tests the probe against it. The test
     * covers the path's interior, which the chord between the curve's ends implicitly closes. The
     * check is pre-order, so a parent whose curve is hit wins over its children. Each nesting
     * level raises the bracket by 12 px: with off 480, level 2 sits at y 456.
     */
    public GPR.GPRule hitTestGPRBrackets(GPR.GPRule r, Rectangle a, double off, double mul, int level) {

        float abts = (float) ((r.getAbsoluteTime() - leftMostTime) * mul) + 14;
        float abte = (float) ((r.getAbsoluteTime() + r.getDuration() - leftMostTime) * mul) + 14;
        float abty = (float) (off - level * 12);
        GeneralPath bracket = new GeneralPath();
        {
            bracket.moveTo(abts + 2, abty);
            bracket.curveTo(abts + 2, abty + 9, abte - 2, abty + 9, abte - 2, abty);
        }

        if (bracket.intersects(a)) {
            return r;
        }

        Iterator i = r.getContaindGroups().iterator();
        while (i.hasNext()) {
            GPR.GPRule c = (GPR.GPRule) i.next();
            GPR.GPRule ret = hitTestGPRBrackets(c, a, off, mul, level + 1);
            if (ret != null) {
                return ret;
            }
        }

        return null;
    }

    /**
     * Checks children before the node itself, so the deepest rule whose contour shape meets the
     * probe is returned rather than an enclosing one.
     */
    public GPR.GPRule hitTestGPRContours(GPR.GPRule r, Rectangle a, double off, double mul, int level) {

        Iterator i = r.getContaindGroups().iterator();
        while (i.hasNext()) {
            GPR.GPRule c = (GPR.GPRule) i.next();
            GPR.GPRule ret = hitTestGPRContours(c, a, off, mul, level + 1);
            if (ret != null) {
                return ret;
            }
        }

        if (r.getGraph().intersects(a)) {
            return r;
        }

        return null;
    }

    /**
     * Harmony brackets hang below the baseline and move down 12 px per level. The hit curve bulges
     * upward by its control points, and the test runs parent first, like the grouping-bracket
     * test.
     */
    public HM.HMGroup hitTestHMBrackets(HM.HMGroup r, Rectangle a, double off, double mul, int level) {

        // Tree for HMGroup

        float abts = (float) ((r.getAbsoluteTime() - leftMostTime) * mul) + 14;
        float abte = (float) ((r.getAbsoluteTime() + r.getDuration() - leftMostTime) * mul) + 14;
        float abty = (float) (off + level * 12);
        GeneralPath bracket = new GeneralPath();
        {
            bracket.moveTo(abts + 2, abty);
            bracket.curveTo(abts + 2, abty - 9, abte - 2, abty - 9, abte - 2, abty);
        }

        if (bracket.intersects(a)) {
            return r;
        }

        Iterator i = r.getContaindGroups().iterator();
        while (i.hasNext()) {
            HM.HMGroup c = (HM.HMGroup) i.next();
            HM.HMGroup ret = hitTestHMBrackets(c, a, off, mul, level + 1);
            if (ret != null) {
                return ret;
            }
        }

        return null;
    }

    // This is not HIT TEST but just COVERED TEST.
    public boolean isCovered(Line2D.Double l1, Line2D.Double l2) {
        if ((l1.x1 < l2.x1 && l1.x2 > l2.x2) ||
            (l1.x2 < l2.x2 && l1.x1 > l2.x1)) {
            return true;
        }
        return false;
    }

    /**
     * Draws with a 3 px stroke. The highlight colour is set on the shared Graphics2D and is not
     * reset, so all descendants of the selected rule are drawn highlighted too.
     */
    public void drawGPRBrackets(Graphics2D g2d, GPR.GPRule r, double off, double mul, int level) {
        g2d.setStroke(new BasicStroke(3.0f));
        float abts = (float) ((r.getAbsoluteTime() - leftMostTime) * mul) + 14;
        float abte = (float) ((r.getAbsoluteTime() + r.getDuration() - leftMostTime) * mul) + 14;
        float abty = (float) (off - level * 12);
        if (r.equals(selectedGPRule)) {
            g2d.setColor(new Color(0.85f,0.0f,0.45f,1.0f));
        }
        GeneralPath bracket = new GeneralPath();
        {
            bracket.moveTo(abts + 2, abty);
            bracket.curveTo(abts + 2, abty + 9, abte - 2, abty + 9, abte - 2, abty);
        }
        g2d.draw(bracket);

        Iterator i = r.getContaindGroups().iterator();
        while (i.hasNext()) {
            GPR.GPRule c = (GPR.GPRule) i.next();
            Paint pp = g2d.getPaint();
            drawGPRBrackets(g2d, c, off, mul, level + 1);
            // Restoring the paint after each child keeps a selected child's highlight from
            // spreading to its later siblings.
            g2d.setPaint(pp);
        }
    }

    /**
     * Chooses among four colours from whether the group is selected and whether it is a region.
     * Draws a flat-topped bracket 7 px high, and labels it near its left end.
     */
    public void drawHMBrackets(Graphics2D g2d, HM.HMGroup r, double off, double mul, int level) {
        float abts = (float) ((r.getAbsoluteTime() - leftMostTime) * mul) + 14;
        float abte = (float) ((r.getAbsoluteTime() + r.getDuration() - leftMostTime) * mul) + 14;
        float abty = (float) (off + level * 12);
        if (r.equals(selectedHMGroup)) {
            if (r.isRegion()) {
                g2d.setColor(new Color(0.85f,0.45f,0.15f,1.0f));
            } else {
                g2d.setColor(new Color(0.85f,0.15f,0.45f,1.0f));
            }
        } else {
            if (r.isRegion()) {
                g2d.setColor(new Color(0.05f,0.45f,0.15f,1.0f));
            } else {
                g2d.setColor(new Color(0.05f,0.15f,0.45f,1.0f));
            }
        }
        GeneralPath bracket = new GeneralPath();
        {
            bracket.moveTo(abts + 2, abty);
            bracket.lineTo(abts + 4, abty-7);
            bracket.lineTo(abte - 4, abty-7);
            bracket.lineTo(abte - 2, abty);
        }
        g2d.draw(bracket);

        // Label
        getVisibleRect();
        // String concatenation turns a null label into the text "null" instead of failing.
        String ls = ""+r.getLabel();
        g2d.setColor(new Color(1.0f,0.9f,0.8f,1.0f));
        // The two light copies, offset diagonally behind the dark one, form a halo that keeps the
        // label readable over the notes and other brackets.
        g2d.drawString(ls, abts+6, abty+1);
        g2d.drawString(ls, abts+4, abty-1);
        g2d.setColor(new Color(0.1f,0.0f,0.1f,1.0f));
        g2d.drawString(ls, abts+5, abty-0);

        Iterator i = r.getContaindGroups().iterator();
        while (i.hasNext()) {
            HM.HMGroup c = (HM.HMGroup) i.next();
            Paint pp = g2d.getPaint();
            drawHMBrackets(g2d, c, off, mul, level + 1);
            g2d.setPaint(pp);
        }
    }

    /**
     * Hit-testing order decides what a release selects. Grouping rules of the edit voice come
     * first, then harmony groups, and only a miss on both reaches the base handler's note
     * selection.
     */
    @Override
    protected void formMouseReleasedGT(MouseEvent evt) {
        // GPR Brackets Select
        GPR gpr = parent.getGPR();
        if (gpr != null && gpr.isShow()) {
            // The width is clamped so a panel narrower than the 14 px margin still gives a
            // positive scale.
            int gw = getWidth() - 14;
            if (gw < 1) {
                gw = 1;
            }
            Rectangle vr = getVisibleRect();
            int shiftx = vr.x;
            int shifty = vr.y;
            // The baseline at 80% of the visible height must match the one paintComponent uses, or
            // hits would not line up with the drawn brackets.
            double off = vr.getY() + vr.getHeight() * 0.8;
            double mulpoint = gw / (rightMostTime - leftMostTime);

            Voices.Voice editVoice = parent.getVoices().getEditVoice();
            if (editVoice != null) {
                GPR.GPRule editRule = parent.getGPR().getGPRule(editVoice.getId());
                if (gpr.isShowBrackets()) {
                    // The probe is a 1x3 rectangle, shifted 1 pixel left and 4 up. Brackets are
                    // drawn in panel coordinates, so it is not moved by the scroll offset.
                    selectedGPRule = hitTestGPRBrackets(editRule, new Rectangle(evt.getX() - 1, evt.getY() - 4, 1, 3), off, mulpoint, 0);
                }
                // Contours are only tried when no bracket was hit, so a bracket drawn over a
                // contour wins.
                if (selectedGPRule == null && gpr.isShowContours()) {
                    // Contours are drawn shifted by the scroll offset, so their probe is moved
                    // into the visible-rect frame.
                    selectedGPRule = hitTestGPRContours(editRule, new Rectangle(evt.getX() - shiftx - 1, evt.getY() - shifty - 4, 1, 3), off, mulpoint, 0);
                }
                if (selectedGPRule != null) {
                    // Replaces the note selection with the rule's notes. makeBackGround and
                    // repaint below then show that selection.
                    selectedSet = selectedGPRule.getContaindNotes();

                    if (popupTrigger) { // popup menu
                        popupTrigger = false;
                        // etLast comes from mouse motion. While no note starts left of the mouse
                        // it is null, and the divide items are disabled.
                        divideMenu.setEnabled(etLast != null);
                        divideThisMenu.setEnabled(etLast != null);
                        if (etLast != null) {
                            divideMenu.setText("Divide this group and create sub group at " + etLast.getAbsoluteTime());
                            divideMenu.setAt(etLast.getAbsoluteTime());
                            divideThisMenu.setText("Divide this group at " + etLast.getAbsoluteTime());
                            divideThisMenu.setAt(etLast.getAbsoluteTime());
                        }
                        createSubGroupMenu.setEnabled(false);
                        gprEditPopupMenu.show(this, evt.getX(), evt.getY());
                    }

                    // Plays copies of the selected notes, so changing the duration of a tied start
                    // note never touches the model notes.
                    if (autoPlay) {
                        ArrayList<Note> playSet = new ArrayList<Note>();

                        Iterator i = selectedSet.iterator();
                        String lastId = null; 
                        Double lastDuration = 0.0;
                        TreeMap<Double, Note> tempTie = new TreeMap<Double, Note>();
                        TreeMap<String, Double> sortTie = new TreeMap<String, Double>();

                        while (i.hasNext()) {
                            Note j = (Note) i.next();
                            Note temp = new Note();
                            temp.setAbsoluteTime(j.getAbsoluteTime());
                            temp.setAlter(j.getAlter());
                            temp.setAt(j.getAt());
                            temp.setDuration(j.getDuration());
                            temp.setIdName(j.getIdName());
                            temp.setOctave_base(j.getOctave_base());
                            temp.setOctave_width(j.getOctave_width());
                            temp.setParent(j.getParent());
                            temp.setRoot(j.getRoot());
                            temp.setStep(j.getStep());
                            temp.setVelocity(j.getVelocity());
                            temp.setVoice(j.getVoice());
                            temp.setTie(j.getTie());
                            
                            String temp2 = temp.getTie();
                            // A note tied with "stop" is only recorded, never played, because its
                            // sound continues the start note. Every other tie value is both
                            // recorded and played.
                            if (temp2 != null) {
                                if (temp2.equals("stop")) {
                                  tempTie.put(temp.getAbsoluteTime(), temp);
                                } else {
                                  lastId = temp.getIdName();
                                  tempTie.put(temp.getAbsoluteTime(), temp);
                                  playSet.add(temp);
                                }
                            } else {
                                 playSet.add(temp);
                            }
                        }

                        // This walks in time order and pairs each stop with the latest start. A
                        // stop before any start in the group (its start lies outside) is left
                        // out. Notes at the same time overwrite one another.
                        lastId = null;
                        for (Double key : tempTie.keySet()) {
                            Note temp = tempTie.get(key);
                           
                            if (temp.getTie() != null) {
                                if (temp.getTie().equals("start")) {
                                    lastDuration = temp.getDuration();
                                    lastId = temp.getIdName();
                                } else if (lastId != null) {
                                  // The stored length is the start note's own duration plus this
                                  // stop's duration. With a start of 1.0 and a stop of 0.5 the
                                  // played note lasts 1.5. A second stop after the same start
                                  // overwrites the entry rather than adding to it.
                                  sortTie.put(lastId,  lastDuration + temp.getDuration());
                                }
                            }
                        }

                        //edit the start
                        i = playSet.iterator();
                        // Looks up each played start note by id name in the pairing map and gives
                        // it the merged duration. Start notes with no paired stop keep their own
                        // duration.
                        while (i.hasNext()) {
                          Note temp = (Note)i.next();
                          String temp2 = temp.getTie();
                          if (temp2 != null && temp2.equals("start")) {
                            for (String key : sortTie.keySet()) {
                              Double duration = sortTie.get(key);
                              if (temp.getIdName().equals(key)) {
                                temp.setDuration(duration);
                              }
                            }
                          }
                         
                        }

                        // The player takes a Set, so the time order of playSet is not kept.
                        Set noteSet = new HashSet(playSet);
                        aNotePlayer.playNoteSet(noteSet);
                      }
                    makeBackGround();
                    repaint();
                    // Returning here skips the harmony test and the base note selection, so a hit
                    // grouping rule takes precedence.
                    return;     // Do Not Process Others INCLUDES NOTE SELECTION
                }
            }
        }

        // HM Brackets
        HM hm = parent.getHARMONY();
        if (hm != null && hm.isShow()) {
            HM.HMGroup group = null;

            if (hm != null) {
                group = hm.getHMGroup();
            }

            if (group != null) {
                int gw = getWidth() - 14;
                if (gw < 1) {
                    gw = 1;
                }
                Rectangle vr = getVisibleRect();
                // Harmony brackets hang from 5% below the top of the visible rect. The probe sits
                // 2 px below the click, while the grouping probe sits above it, because the two
                // kinds of bracket bulge in opposite directions.
                double off = vr.getY() + vr.getHeight() * 0.05;
                double mulpoint = gw / (rightMostTime - leftMostTime);
                {
                    selectedHMGroup = hitTestHMBrackets(group, new Rectangle(evt.getX() - 1, evt.getY() + 2, 1, 3), off, mulpoint, 0);
                    if (selectedHMGroup != null) {
                        selectedSet = selectedHMGroup.getContaindNotes();

                        if (popupTrigger) { // popup menu
                            popupTrigger = false;
                            divideMenu.setEnabled(etLast != null);
                            divideThisMenu.setEnabled(etLast != null);
                            if (etLast != null) {
                                divideMenu.setText("Divide this group and create sub group at " + etLast.getAbsoluteTime());
                                divideMenu.setAt(etLast.getAbsoluteTime());
                                divideThisMenu.setText("Divide this group at " + etLast.getAbsoluteTime());
                                divideThisMenu.setAt(etLast.getAbsoluteTime());
                            }
                            // Only harmony groups support creating a subgroup, so this is the one
                            // popup state that enables that item.
                            createSubGroupMenu.setEnabled(true);
                            gprEditPopupMenu.show(this, evt.getX(), evt.getY());
                        }

                        if (autoPlay) {
                            aNotePlayer.playNoteSet(selectedSet);
                        }
                        makeBackGround();
                        repaint();
                        // The parent is told about the new harmony selection only on a hit. A
                        // press clears it again through updateHMGroup(null).
                        parent.updateHMGroup(selectedHMGroup);
                        return;     // Do Not Process Others INCLUDES NOTE SELECTION
                    }
                }
            }
        }

        super.formMouseReleasedGT(evt);
    }


    /**
     * While a metric is selected, vertical drag changes its dot count by one for every 2% of the
     * visible height. With a height of 500 that is 10 px per dot: pressing at y 300 on dot 3 and
     * dragging to y 270 gives 3 + 3 = 6.
     */
    @Override
    protected void formMouseDraggedGT(MouseEvent evt) {

        if (selectedMetric != null) {
            int y = evt.getY();
            int ddot = selectedMetric.dot;
            Rectangle vr = getVisibleRect();
            // The int cast truncates toward zero, so a movement smaller than one step in either
            // direction leaves the count unchanged.
            selectedMetric.dot = mprcDot + (int) ((mprcy - y) / (vr.getHeight() * 0.02));
            // The count never drops below 1, however far the mouse is dragged down.
            if (selectedMetric.dot < 1) {
                selectedMetric.dot = 1;
            }

            // The model change is reported only when the count actually changed. The metric list
            // is refreshed on every drag event.
            if (ddot != selectedMetric.dot) {
                parent.mprUpdated("DRAGGED");
            }
            parent.updateMetricList(selectedMetric);

            // The base drag handling still runs during a metric drag, before the repaint.
            super.formMouseDraggedGT(evt);
            repaint();
            return;
        }
        super.formMouseDraggedGT(evt);
    }

    /**
     * Does nothing at all without an edit voice. When dragStatus is 4 or 5, neither the selection
     * reset nor the base press handler runs.
     */
    @Override
    protected void formMousePressedGT(MouseEvent evt) {
        if (parent.getVoices().getEditVoice() == null) return;

        // If Dragged, NO need for selection
        if (dragStatus==4 || dragStatus==5) {
        } else {

            selectedGPRule = null;
            selectedHMGroup = null;

            parent.updateHMGroup(null);

            GPR.GPRApplied applied = null;

            // GPR PRESS CHECK
            GPR gpr = parent.getGPR();
            if (gpr != null) {
                if (this.etLast != null && gpr.isShow()) {
                    // A press at a time with no applied-rule entry creates an empty entry in the
                    // model's map, keyed by etLast's start time. The group list then always
                    // receives an object whenever etLast exists and grouping is shown.
                    Map appMap = gpr.getGPRAppliedMap(parent.getVoices().getEditVoice().getId());

                    Double key = new Double(etLast.getAbsoluteTime());
                    applied = (GPR.GPRApplied) appMap.get(key);
                    if (applied == null) {
                        applied = gpr.new GPRApplied(key.doubleValue());
                        appMap.put(key, applied);
                    }
                }
            }

            // Receives null when grouping is hidden or no note lies before the pointer.
            parent.updateGroupList(applied);

            // MPR Metric check
            int pressX = evt.getX();
            mprcy = evt.getY();

            selectedMetric = null;
            // MPR ROLLS
            MPR mpr = parent.getMPR();
            if (mpr != null && mpr.isShow()) {
                MPR.MetricRuleTree mrt = mpr.getMRMPRule(parent.getVoices().getEditVoice().getId());

                TreeSet metrics = mrt.MRMPRule;
                int gw = getWidth() - 14;
                double mulpoint = gw / (rightMostTime - leftMostTime);

                double minMetric = mrt.minMetrics;

                Iterator it = metrics.iterator();
                java.awt.geom.Rectangle2D.Double ar = new Rectangle2D.Double();

                Rectangle vr = getVisibleRect();
                while (it.hasNext()) {
                    MPR.MetricRuleTree.MPRMetric metric = (MPR.MetricRuleTree.MPRMetric) it.next();
                    // Uses the same rectangle as paintComponent. The bar's bottom sits on the
                    // visible rect's bottom, and its height is dot * 5% of the visible height:
                    // with height 500 and dot 4 it is 100 px tall, starting 400 px below vr.y.
                    ar.setRect(
                                        (metric.at - leftMostTime) * mulpoint + 14,
                                        vr.getY() + vr.getHeight() - metric.dot * vr.getHeight() * 0.05,
                                        minMetric * mulpoint,
                                        metric.dot * vr.getHeight() * 0.05);
                    // The first metric in the set's order whose bar contains the press is taken.
                    // Returning skips the base press handler, so pressing a bar never selects
                    // notes.
                    if (ar.contains(pressX, mprcy)) {
                        this.selectedMetric = metric;
                        mprcDot = selectedMetric.dot;
                        parent.updateMetricList(selectedMetric);
                        repaint();
                        return;
                    }
                }
            }
            parent.updateMetricList(selectedMetric);

            //  MPR Metric Check End

            super.formMousePressedGT(evt);
        }
    }

    /**
     * Draws the overlays on top of the base notes in a fixed order: marker, metric bars, contours,
     * grouping brackets, applied-rule names, then harmony brackets. Later layers cover earlier
     * ones.
     */
    @Override
    public void paintComponent(Graphics g) {

        super.paintComponent(g);

        int gw = getWidth() - 14;
        if (gw < 1) {
            gw = 1;
        }

        Graphics2D g2d = (Graphics2D) g;
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        double mulpoint = gw / (rightMostTime - leftMostTime);

        Rectangle drawarea = getVisibleRect();
        double shiftx = drawarea.x;
        double shifty = drawarea.y;

        // The buffer matches the visible rect and not the whole panel, because contours are drawn
        // in visible-rect coordinates and blitted at the scroll offset.
        if (GPRimageBuffer == null ||
                           GPRimageBuffer.getHeight() != drawarea.height ||
                           GPRimageBuffer.getWidth() != drawarea.width) {
            GPRimageBuffer = g2d.getDeviceConfiguration().createCompatibleImage(drawarea.width, drawarea.height, java.awt.Transparency.TRANSLUCENT);
        }

        Rectangle vr = getVisibleRect();
        // Narrows the clip so nothing below is drawn over the 14 px left margin.
        g2d.clipRect(14,0,getWidth()-14,getHeight());

        // With no notes in range none of the overlays are drawn, not even the marker.
        if (noteListInRangeNoteOrder.size() == 0) {
            return;
        }

        java.awt.geom.Rectangle2D.Double ar = new Rectangle2D.Double();

        // Last ET Mouse Aware
        {
            g2d.setStroke(new BasicStroke(1.0f));
            g2d.setColor(new Color(0.8f, 0.8f, 0.2f));
            // The marker line is drawn even when etLast is null. It then stays at the last known
            // position, while its time label is left out.
            g2d.draw(new Line2D.Double(movMouseX, 0, movMouseX, getHeight()));

            if (etLast != null) {
                g2d.setFont(new Font("Dialog", Font.BOLD, 11));
                g2d.setColor(new Color(0.4f, 0.4f, 0.0f));
                g2d.drawString(" " + etLast.getAbsoluteTime(), movMouseX, vr.y + 8);
            }
        }

        // MRM metric rules for EDIT Track Only
        {
            MPR mpr = parent.getMPR();
            if (mpr != null && mpr.isShow()) {
                Voices.Voice v = parent.getVoices().getEditVoice();
                if (v != null) {
                    MPR.MetricRuleTree mrt = mpr.getMRMPRule(v.getId());
                    if (mrt != null) {
                        double minMetric = mrt.minMetrics;
                        TreeSet metrics = mrt.MRMPRule;

                        Iterator it = metrics.iterator();
                        while (it.hasNext()) {
                            MPR.MetricRuleTree.MPRMetric metric = (MPR.MetricRuleTree.MPRMetric) it.next();
                            ar.setRect(
                                                (metric.at - leftMostTime) * mulpoint + 14,
                                                vr.getY() + vr.getHeight() - metric.dot * vr.getHeight() * 0.05,
                                                minMetric * mulpoint,
                                                metric.dot * vr.getHeight() * 0.05);

                            if (metric.equals(selectedMetric)) {
                                g2d.setColor(new Color(0.9f, 0.3f, 0.2f, 0.6f));
                                g2d.fill(ar);
                                g2d.setColor(new Color(0.7f, 0.6f, 0.1f, 0.8f));
                                g2d.draw(ar);
                            } else {  // normal MPR color
                                // Unselected bars use the edit voice's note colour, filled at
                                // alpha 77 and outlined at alpha 204 out of 255.
                                Color groupColor = v.getNoteColor();
                                groupColor.getBlue();
                                g2d.setColor(new Color(groupColor.getRed(), groupColor.getGreen(), groupColor.getBlue(), 77));
                                g2d.fill(ar);
                                g2d.setColor(new Color(groupColor.getRed(), groupColor.getGreen(), groupColor.getBlue(), 204));
                                g2d.draw(ar);
                            } // mpr selected
                        }
                    }
                }
            } // MPR
        }

        // GPR contours for all shown voices, brackets for the edit voice
        {
            if (parent.getGPR() != null && parent.getGPR().isShow()) {

                double off = vr.getY() + vr.getHeight() * 0.8;
                GPR gpr = parent.getGPR();

                GPR.GPRule r = null;

                // Contours are drawn into an off-screen buffer that is redrawn only when needed
                boolean oldImageCleared = false;
                boolean visibleVoices = false;
                Enumeration e = parent.getGPR().getVoiceEnumeration();
                while (e.hasMoreElements()) {

                    r = (GPR.GPRule) e.nextElement();

                    // Each shown voice's contour receives the current scroll offset, zoom and time
                    // range on every paint. Contours themselves decide, through their update
                    // flags, whether points or pixels must be rebuilt.
                    if (r.isShow() && gpr.isShowContours()) {
                        visibleVoices = true;
                        r.contour.setXShift(shiftx);
                        r.contour.setYShift(shifty);
                        // The vertical zoom is the panel height divided by 128.
                        r.contour.setYZoom(getHeight() / 128.0);
                        r.contour.setLeftMostTime(leftMostTime);
                        r.contour.setXZoom(mulpoint);
                        r.contour.setRightMostTime(rightMostTime);
                        r.contour.setSelectedGPRule(selectedGPRule);

                            // Rebuilding points also invalidates the drawing, so the next check
                            // always redraws the buffer after a curve change.
                            if (r.contour.isMustUpdateCurves()) {
                                r.contour.createPoints();
                                r.contour.invalidateDrawing();
                            }
                            if (r.contour.isMustUpdateDrawing()) {
                                Graphics2D g2dBuffer = (Graphics2D) GPRimageBuffer.getGraphics();
                                g2dBuffer.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                                // The buffer is cleared to transparent at most once per paint,
                                // before the first stale contour is redrawn. That keeps several
                                // voices' curves in one image while removing last paint's content.
                                if (!oldImageCleared) {
                                    Composite backup = g2dBuffer.getComposite();
                                    g2dBuffer.setComposite(AlphaComposite.getInstance(AlphaComposite.CLEAR, 0f));
                                    Rectangle2D.Double rect = new Rectangle2D.Double(0, 0, GPRimageBuffer.getWidth(), GPRimageBuffer.getHeight());
                                    g2dBuffer.fill(rect);
                                    g2dBuffer.setComposite(backup);
                                    oldImageCleared = true;
                                }
                                r.contour.drawCurve(g2dBuffer, 0); /* DRAW CURVE TO BUFFER */
                                g2dBuffer.dispose();
                            }
                    }

                    // Brackets go straight to the screen and only for the edit voice, so only
                    // edit-voice rules can be hit-tested on release.
                    if (r.isShow() && gpr.isShowBrackets() && (r.getVoice().isEdit())) {
                        g2d.setColor(new Color(0.35f, 0.0f, 0.45f, 1.0f));
                        drawGPRBrackets(g2d, r, off, mulpoint, 0);
                    }

                }

                    // A buffer drawn in an earlier paint is reused unchanged whenever no contour
                    // needed redrawing.
                    if (visibleVoices) {
                        g2d.drawImage(GPRimageBuffer,null, (int) shiftx, (int) shifty);
                    }

                if (r != null && visibleVoices) {
                    // The update flags are shared by all contours, so they are cleared once,
                    // through the last rule in the enumeration, and only when contours were drawn.
                    r.contour.updateDone();
                }

                // GPR APPLY at ET
                {
                    Voices.Voice v = parent.getVoices().getEditVoice();
                    if (v != null) {
                        if (gpr.isShowBrackets()) {
                            g2d.setColor(new Color(0.1f, 0.0f, 0.2f, 1.0f));
                            g2d.setFont(new Font("Dialog", Font.BOLD, 11));
                            Map appMap = gpr.getGPRAppliedMap(v.getId());
                            if (appMap != null) {
                                Iterator keys = appMap.keySet().iterator();
                                while (keys.hasNext()) {
                                    // The counter restarts for every applied time, so rule names
                                    // stack downward from 16 px below the baseline, 12 px per
                                    // name. They start at x + 10, slightly left of the time's
                                    // position.
                                    int lineIndex = 1;
                                    Double key = (Double) keys.next();
                                    GPR.GPRApplied a = (GPR.GPRApplied) appMap.get(key);
                                    Iterator rules = a.rule.iterator();
                                    while (rules.hasNext()) {
                                        String ruleName = (String) rules.next();
                                        g2d.drawString(ruleName, (float) ((a.at - leftMostTime) * mulpoint) + 10, (float) (off + lineIndex * 12 + 4));
                                        lineIndex++;
                                    }
                                }
                            }
                        }
                    }
                }
                // GPR APPLY at ET END

            }

        }

        // HM Brackets
        if (parent.getHARMONY() != null && parent.getHARMONY().isShow()) {

            g2d.setColor(new Color(0.7f, 1.0f, 1.0f, 1.0f));

            g2d.setStroke(new BasicStroke(3.0f));

            // Uses the same 5% offset as the release handler, so the drawn harmony brackets and
            // their hit tests line up.
            double off = vr.getY() + vr.getHeight() * 0.05;

            HM hm = parent.getHARMONY();
            // Harmony is the last layer, so returning here only skips the brackets. Everything
            // else has already been drawn.
            if (hm == null) {
                return;
            }

            HM.HMGroup group = hm.getHMGroup();

            if (group == null) {
                return;
            }

            g2d.setFont(new Font("Dialog", Font.BOLD, 12));
            g2d.setColor(new Color(0.0f, 0.45f, 0.35f, 1.0f));
            drawHMBrackets(g2d, group, off, mulpoint, 0);
        }

    }
}
