/*
 * Draws a time-span tree (TSNode) and a prolongational tree (PRNode) over the inherited note
 * display and lets the user edit both with the mouse and popup menus. paintComponent walks each
 * tree recursively from a draggable circular root handle to every node's head note. It stores each
 * clickable marker shape in showingTsNodeMap or showingPrNodeMap, and formMousePressedGT hit-tests
 * against those maps. Press, drag and release form a state machine on the inherited dragStatus:
 * DRAG_TIME_SPAN_TREE_NODE and 12 rewire an existing branch, 4 and 14 place a newly built branch,
 * and 5 picks a non-stable Temp target. During those drags, the hit test that finds the drop
 * target (tsTmpMove, prTmpMove, settingTempTarget) runs inside paintComponent, so a release acts
 * on whatever the most recent repaint found. Every edit marks the tree edited and reports a tag
 * string through parent.tsUpdated or parent.prUpdated.
 */
package com.mivivio.GTTM.Editor;

import com.mivivio.GTTM.Model.MusicXML.Note;
import com.mivivio.GTTM.Model.MusicXML.StartTimeComparator;
import com.mivivio.GTTM.Model.PRTree.PRNode;
import com.mivivio.GTTM.Model.Profile;
import com.mivivio.GTTM.Model.TSTree.TSNode;
import com.mivivio.GTTM.Model.TSTree.Temp;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.QuadCurve2D;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSeparator;

public class TSPanel extends NoteWithGPRPanelDDraw
{
    /**
     * Position of the time-span root handle, as fractions of the panel's width and height. The
     * handle's 30×30 bounding box starts at (0.4·width, 0.1·height), so a 1000×500 panel puts it
     * at (400, 50). Storing fractions keeps the handle in the same relative place when the panel
     * is resized.
     */
    double tsRootHandleX = 0.4;
    double tsRootHandleY = 0.1;
    /**
     * True between a press on the time-span root handle and the matching release. tsRootPress
     * holds the last pointer position in screen coordinates, so each drag step can add only the
     * movement since the previous step.
     */
    boolean tsRootDragging = false;
    Point tsRootPress = new Point();
    
    /**
     * The branch currently picked in the time-span tree. It is null when nothing is picked or when
     * the root was clicked, and the tsPopupMenu handlers dereference it and its parent.
     */
    TSNode selectedTs;
    /**
     * Maps each drawn time-span marker (Rectangle2D) to its TSNode. paintComponent rebuilds it on
     * every paint, so a click can only hit markers that were visible in the last paint.
     */
    HashMap showingTsNodeMap;
    /**
     * Pointer position in panel pixels while a time-span branch is dragged, moved or placed, with
     * X clamped to at least 14. The hit test in drawLineToHead also reads this point.
     */
    double tsHandleTmpX, tsHandleTmpY;
    /**
     * Midpoint of the segment found under the pointer. It becomes the origin of the translucent
     * preview of the dragged subtree.
     */
    double tsHandleTmpMoveX, tsHandleTmpMoveY;
    /**
     * Node whose incoming segment lies under the pointer, together with that segment.
     * paintComponent resets the node to null, and drawLineToHead sets it to the first match; a
     * release in DRAG_TIME_SPAN_TREE_NODE or mode 4 attaches the branch there.
     */
    TSNode tsTmpMove;
    Line2D  tsTmpMoveLine;
    
    /**
     * Prolongational counterparts of the time-span handle and drag fields. The default handle sits
     * at 0.6 of the width, to the right of the time-span handle.
     */
    double prRootHandleX = 0.6;
    double prRootHandleY = 0.1;
    boolean prRootDragging = false;
    Point prRootPress = new Point();
    
    /**
     * Branch currently picked in the prolongational tree; the prPopupMenu handlers dereference it
     * and its parent.
     */
    PRNode selectedPr = null;
    HashMap showingPrNodeMap;
    /**
     * Pointer position in panel pixels while a prolongational branch is dragged or placed, and the
     * midpoint of the hit segment used as the preview origin.
     */
    double prHandleTmpX, prHandleTmpY;
    double prHandleTmpMoveX, prHandleTmpMoveY;
    /**
     * Node whose incoming segment is under the pointer, and that segment; drawLineToHeadPR sets it
     * during paint.
     */
    PRNode prTmpMove;
    Line2D  prTmpMoveLine;

    /**
     * Panning state entered by Shift+Alt press. scrollX and scrollY hold the last pointer position
     * in screen coordinates.
     */
    boolean scrollDragging = false;
    int scrollX, scrollY;
    
    /**
     * Temp under the pointer while in mode 5. paintComponent recomputes it on each paint, and the
     * release in mode 5 applies it to every selected leaf.
     */
    Temp settingTempTarget;
    
    /**
     * When set, paintComponent draws, for each selected note, a link to its stable Temp's head or
     * to its non-stable Temp's head.
     */
    boolean showTemporalStable = false;
    boolean showTemporalNonStable = false;
    
    /**
     * Chooses QuadCurve2D instead of straight Line2D for the stable, non-stable and mode-5 links.
     */
    boolean drawWithCurve = false;

    
    public void showStable(boolean show)
    {
        showTemporalStable = show;
        repaint();
    }
    
    /**
     * Besides toggling the non-stable links, this enables or disables both non-stable menu items.
     * The set-temp and set-to-INF actions can therefore be used only while those links are shown;
     * both items start disabled in initComponents.
     */
    public void showEditNonStable(boolean show)
    {
        showTemporalNonStable = show;
        tsSetNonStableTempMenuItem.setEnabled(show);
        tsSetNonStableToInfMenuItem.setEnabled(show);
        repaint();
    }
    
    public void setDrawWithCurve(boolean curve)
    {
        drawWithCurve = curve;
        repaint();
    }

    /**
     * Only asks the layout to revalidate; it is called once, after the menus exist.
     */
    private void initializePane()
    {
        revalidate();
    }



    /** Creates new TSPanel */
    public TSPanel(Profile pm)
    {
        // The superclass must be constructed first, because initComponents and the handlers use
        // its inherited fields. initComponents must then run before any call to showEditNonStable,
        // which dereferences menu items created there.
        super(pm);	

        initComponents();
        initializePane();
    }

    /**
     * Added as a motion listener only when entering mode 4, 5 or 14, and removed again by the
     * release that ends the mode. While it is attached, plain pointer movement with no button held
     * moves the placement point.
     */
    MouseMotionAdapter movingMouse = new MouseMotionAdapter()
    {
        @Override
        public void mouseMoved(MouseEvent evt)
        {
            formMouseMoved(evt);
        }
    };
    
    /**
     * formMousePressedGT and formMouseReleasedGT call this listener directly. It reads the pointer
     * from MouseInfo in screen coordinates, which do not shift when the view scrolls under the
     * pointer.
     */
    MouseAdapter tsRootHandleMouseListener = new MouseAdapter()
    {
        @Override
        public void mousePressed(MouseEvent evt)
        {
            tsRootDragging = true;
            Point mouseP = MouseInfo.getPointerInfo().getLocation();
            tsRootPress.x = (int) mouseP.getX();
            tsRootPress.y = (int) mouseP.getY();
        }

        @Override
        public void mouseReleased(MouseEvent evt)
        {
            tsRootDragging = false;
        }
    };

    /**
     * Moves the root handle by the screen-space delta since the last step. For example, width
     * 1000, handle X 0.4 and last press X 500 with the pointer now at 520 gives tmpx = 20 + 400 =
     * 420, stored as 0.42.
     */
    MouseMotionAdapter tsRootHandleMouseMotionListener = new MouseMotionAdapter()
    {
        @Override
        public void mouseDragged(MouseEvent evt)
        {
            if(tsRootDragging)
            {
                Point mouseP = MouseInfo.getPointerInfo().getLocation();
                int locx = (int) mouseP.getX();
                int locy = (int) mouseP.getY();

                double tmpx = (int)(locx - tsRootPress.x + tsRootHandleX*getWidth());
                double tmpy = (int)(locy - tsRootPress.y + tsRootHandleY*getHeight());
                
                // Updating the press point makes the next delta incremental; without this, the
                // handle would run away by the accumulated offset.
                tsRootPress.x = locx;
                tsRootPress.y = locy;
                
                // The pixel value was truncated to an int before dividing, so the stored fraction
                // lands on whole-pixel positions.
                tsRootHandleX = tmpx/getWidth();
                tsRootHandleY = tmpy/getHeight();
                repaint();
            }
        }
    };

    /**
     * Prolongational twin of the time-span root handle listener, with the same screen-coordinate
     * bookkeeping.
     */
    MouseAdapter prRootHandleMouseListener = new MouseAdapter()
    {
        @Override
        public void mousePressed(MouseEvent evt)
        {
            prRootDragging = true;

            Point mouseP = MouseInfo.getPointerInfo().getLocation();
            prRootPress.x = (int) mouseP.getX();
            prRootPress.y = (int) mouseP.getY();
        }

        @Override
        public void mouseReleased(MouseEvent evt)
        {
            prRootDragging = false;
        }
    };

    /**
     * Same delta-and-convert-back arithmetic as the time-span handle, applied to prRootHandleX and
     * prRootHandleY.
     */
    MouseMotionAdapter prRootHandleMouseMotionListener = new MouseMotionAdapter()
    {
        @Override
        public void mouseDragged(MouseEvent evt)
        {
            if(prRootDragging)
            {
                Point mouseP = MouseInfo.getPointerInfo().getLocation();
                int locx = (int) mouseP.getX();
                int locy = (int) mouseP.getY();

                double tmpx = (int)(locx - prRootPress.x + prRootHandleX*getWidth());
                double tmpy = (int)(locy - prRootPress.y + prRootHandleY*getHeight());
                
                prRootPress.x = locx;
                prRootPress.y = locy;
                
                prRootHandleX = tmpx/getWidth();
                prRootHandleY = tmpy/getHeight();
                repaint();
            }
        }
    };

    /**
     * Drops references to nodes, maps and Temps before delegating to the superclass finalizer.
     */
    @Override
    protected void finalize()
            throws Throwable
    {
        tsRootPress = null;
        prRootPress = null;
        selectedTs = null;
        showingTsNodeMap = null;
        tsTmpMove = null;
        tsTmpMoveLine = null;
        selectedPr = null;
        showingPrNodeMap = null;
        prTmpMove = null;
        prTmpMoveLine = null;
        settingTempTarget = null;
        super.finalize();

    }

    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        // notePopupMenu appears after a selection box and holds two submenus, one for time-span
        // and one for prolongational edits. tsPopupMenu and prPopupMenu appear over a picked
        // branch.
        notePopupMenu = new JPopupMenu();
        jMenu1 = new JMenu();
        tsSetNonStableTempMenuItem = new JMenuItem();
        tsSetNonStableToInfMenuItem = new JMenuItem();
        jSeparator3 = new JSeparator();
        tsRemoveFromBranchMenuItem = new JMenuItem();
        jSeparator1 = new JSeparator();
        tsMakeDefaultTreeMenuItem = new JMenuItem();
        tsMakeFusedTreeMenuItem = new JMenuItem();
        tsMakeChordMenuItem = new JMenuItem();
        jMenu2 = new JMenu();
        prRemoveFromBranchMenuItem = new JMenuItem();
        jSeparator2 = new JSeparator();
        prMakeDefaultTreeMenuItem = new JMenuItem();
        prMakeChordMenuItem = new JMenuItem();
        tsPopupMenu = new JPopupMenu();
        tsExchangeMenuItem = new JMenuItem();
        jSeparator4 = new JSeparator();
        tsOrdinaryRadioButtonMenuItem = new JRadioButtonMenuItem();
        tsFusionRadioButtonMenuItem = new JRadioButtonMenuItem();
        tsTransformationRadioButtonMenuItem = new JRadioButtonMenuItem();
        tsCadentialRetainRadioButtonMenuItem = new JRadioButtonMenuItem();
        jSeparator41 = new JSeparator();
        tsShowPrimaryMenuItem = new JCheckBoxMenuItem();
        tsShowSecondaryMenuItem = new JCheckBoxMenuItem();
        prPopupMenu = new JPopupMenu();
        prExchangeMenuItem = new JMenuItem();
        jSeparator5 = new JSeparator();
        prProgressionRadioButtonMenuItem = new JRadioButtonMenuItem();
        prWeakRadioButtonMenuItem = new JRadioButtonMenuItem();
        prStrongRadioButtonMenuItem = new JRadioButtonMenuItem();
        jSeparator42 = new JSeparator();
        prShowPrimaryMenuItem = new JCheckBoxMenuItem();
        prShowSecondaryMenuItem = new JCheckBoxMenuItem();

        jMenu1.setText("TimeSpan Tree");
        jMenu1.setToolTipText("TimeSpan Tree");
        // Font style 1 is Font.BOLD, so every menu item uses 10-point bold Dialog.
        tsSetNonStableTempMenuItem.setFont(new Font("Dialog", 1, 10));
        tsSetNonStableTempMenuItem.setText("set non-stable temp");
        tsSetNonStableTempMenuItem.setToolTipText("set non-stable temp");
        // Starts disabled and is enabled only through showEditNonStable; the set-to-INF item below
        // follows the same rule.
        tsSetNonStableTempMenuItem.setEnabled(false);
        tsSetNonStableTempMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                tsSetNonStableTempMenuItemActionPerformed(evt);
            }
        });

        jMenu1.add(tsSetNonStableTempMenuItem);

        tsSetNonStableToInfMenuItem.setFont(new Font("Dialog", 1, 10));
        tsSetNonStableToInfMenuItem.setText("set non-stable to INF");
        tsSetNonStableToInfMenuItem.setToolTipText("set non-stable to INF");
        tsSetNonStableToInfMenuItem.setEnabled(false);
        tsSetNonStableToInfMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                tsSetNonStableToInfMenuItemActionPerformed(evt);
            }
        });

        jMenu1.add(tsSetNonStableToInfMenuItem);

        jMenu1.add(jSeparator3);

        tsRemoveFromBranchMenuItem.setFont(new Font("Dialog", 1, 10));
        tsRemoveFromBranchMenuItem.setText("remove from branch");
        tsRemoveFromBranchMenuItem.setToolTipText("remove selected notes from branch");
        tsRemoveFromBranchMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                tsRemoveFromBranchMenuItemActionPerformed(evt);
            }
        });

        jMenu1.add(tsRemoveFromBranchMenuItem);

        jMenu1.add(jSeparator1);

        tsMakeDefaultTreeMenuItem.setFont(new Font("Dialog", 1, 10));
        tsMakeDefaultTreeMenuItem.setText("make default tree");
        tsMakeDefaultTreeMenuItem.setToolTipText("make default tree");
        tsMakeDefaultTreeMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                tsMakeDefaultTreeMenuItemActionPerformed(evt);
            }
        });

        jMenu1.add(tsMakeDefaultTreeMenuItem);

        tsMakeFusedTreeMenuItem.setFont(new Font("Dialog", 1, 10));
        tsMakeFusedTreeMenuItem.setText("make fused tree");
        tsMakeFusedTreeMenuItem.setToolTipText("make fused tree");
        tsMakeFusedTreeMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                tsMakeFusedTreeMenuItemActionPerformed(evt);
            }
        });

        jMenu1.add(tsMakeFusedTreeMenuItem);

        tsMakeChordMenuItem.setFont(new Font("Dialog", 1, 10));
        tsMakeChordMenuItem.setText("make chord");
        tsMakeChordMenuItem.setToolTipText("make chord");
        tsMakeChordMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                tsMakeChordMenuItemActionPerformed(evt);
            }
        });

        jMenu1.add(tsMakeChordMenuItem);

        // The time-span submenu's actions all work on the notes in the inherited selectedSet.
        notePopupMenu.add(jMenu1);

        // The prolongational submenu offers removal, a default chain and a chord. It has no
        // non-stable Temp actions.
        jMenu2.setText("Prolongational Tree");
        jMenu2.setToolTipText("Prolongational Tree");
        prRemoveFromBranchMenuItem.setFont(new Font("Dialog", 1, 10));
        prRemoveFromBranchMenuItem.setText("remove from branch");
        prRemoveFromBranchMenuItem.setToolTipText("remove selected notes from branch");
        prRemoveFromBranchMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                prRemoveFromBranchMenuItemActionPerformed(evt);
            }
        });

        jMenu2.add(prRemoveFromBranchMenuItem);

        jMenu2.add(jSeparator2);

        prMakeDefaultTreeMenuItem.setFont(new Font("Dialog", 1, 10));
        prMakeDefaultTreeMenuItem.setText("make default tree");
        prMakeDefaultTreeMenuItem.setToolTipText("make default tree ");
        prMakeDefaultTreeMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                prMakeDefaultTreeMenuItemActionPerformed(evt);
            }
        });

        jMenu2.add(prMakeDefaultTreeMenuItem);

        prMakeChordMenuItem.setFont(new Font("Dialog", 1, 10));
        prMakeChordMenuItem.setText("make chord");
        prMakeChordMenuItem.setToolTipText("make chord");
        prMakeChordMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                prMakeChordMenuItemActionPerformed(evt);
            }
        });

        jMenu2.add(prMakeChordMenuItem);

        notePopupMenu.add(jMenu2);

        // Items of the branch popup act on the parent of selectedTs. formMouseReleasedGT sets the
        // radio and check states from that parent before showing the menu.
        tsExchangeMenuItem.setFont(new Font("Dialog", 1, 10));
        tsExchangeMenuItem.setText("Exchange");
        tsExchangeMenuItem.setToolTipText("Exchange Selected Branch");
        tsExchangeMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                tsExchangeMenuItemActionPerformed(evt);
            }
        });

        tsPopupMenu.add(tsExchangeMenuItem);

        tsPopupMenu.add(jSeparator4);

        tsOrdinaryRadioButtonMenuItem.setFont(new Font("Dialog", 1, 10));
        tsOrdinaryRadioButtonMenuItem.setText("Ordinary");
        tsOrdinaryRadioButtonMenuItem.setToolTipText("make this branch ordinary");
        tsOrdinaryRadioButtonMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                tsOrdinaryRadioButtonMenuItemActionPerformed(evt);
            }
        });

        tsPopupMenu.add(tsOrdinaryRadioButtonMenuItem);

        tsFusionRadioButtonMenuItem.setFont(new Font("Dialog", 1, 10));
        tsFusionRadioButtonMenuItem.setText("Fusion");
        tsFusionRadioButtonMenuItem.setToolTipText("make this branch fusion");
        tsFusionRadioButtonMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                tsFusionRadioButtonMenuItemActionPerformed(evt);
            }
        });

        tsPopupMenu.add(tsFusionRadioButtonMenuItem);

        tsTransformationRadioButtonMenuItem.setFont(new Font("Dialog", 1, 10));
        tsTransformationRadioButtonMenuItem.setText("Transformation");
        tsTransformationRadioButtonMenuItem.setToolTipText("make this branch transformation");
		tsTransformationRadioButtonMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                tsTransformationRadioButtonMenuItemActionPerformed(evt);
            }
        });

        tsPopupMenu.add(tsTransformationRadioButtonMenuItem);

        tsCadentialRetainRadioButtonMenuItem.setFont(new Font("Dialog", 1, 10));
        tsCadentialRetainRadioButtonMenuItem.setText("Cadential Retain");
        tsCadentialRetainRadioButtonMenuItem.setToolTipText("make this branch cadential retain");
        tsCadentialRetainRadioButtonMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                tsCadentialRetainRadioButtonMenuItemActionPerformed(evt);
            }
        });

        tsPopupMenu.add(tsCadentialRetainRadioButtonMenuItem);

        tsPopupMenu.add(jSeparator41);

        tsShowPrimaryMenuItem.setFont(new Font("Dialog", 1, 10));
        // The show-descendant check items start checked. Each later opening sets them to the
        // inverse of the child's lock state.
        tsShowPrimaryMenuItem.setSelected(true);
        tsShowPrimaryMenuItem.setText("show primary decendant");
        tsShowPrimaryMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                tsShowPrimaryMenuItemActionPerformed(evt);
            }
        });

        tsPopupMenu.add(tsShowPrimaryMenuItem);

        tsShowSecondaryMenuItem.setFont(new Font("Dialog", 1, 10));
        tsShowSecondaryMenuItem.setSelected(true);
        tsShowSecondaryMenuItem.setText("show secondary decendant");
        tsShowSecondaryMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                tsShowSecondaryMenuItemActionPerformed(evt);
            }
        });

        tsPopupMenu.add(tsShowSecondaryMenuItem);

        prExchangeMenuItem.setFont(new Font("Dialog", 1, 10));
        prExchangeMenuItem.setText("Exchange");
        prExchangeMenuItem.setToolTipText("Exchange Selected Branch");
        prExchangeMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                prExchangeMenuItemActionPerformed(evt);
            }
        });

        prPopupMenu.add(prExchangeMenuItem);

        prPopupMenu.add(jSeparator5);

        prProgressionRadioButtonMenuItem.setFont(new Font("Dialog", 1, 10));
        prProgressionRadioButtonMenuItem.setText("Progression");
        prProgressionRadioButtonMenuItem.setToolTipText("make this branch Progression");
        prProgressionRadioButtonMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                prProgressionRadioButtonMenuItemActionPerformed(evt);
            }
        });

        prPopupMenu.add(prProgressionRadioButtonMenuItem);

        prWeakRadioButtonMenuItem.setFont(new Font("Dialog", 1, 10));
        prWeakRadioButtonMenuItem.setText("Weak");
        prWeakRadioButtonMenuItem.setToolTipText("make this branch Weak");
        prWeakRadioButtonMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                prWeakRadioButtonMenuItemActionPerformed(evt);
            }
        });

        prPopupMenu.add(prWeakRadioButtonMenuItem);

        prStrongRadioButtonMenuItem.setFont(new Font("Dialog", 1, 10));
        prStrongRadioButtonMenuItem.setText("Strong");
        prStrongRadioButtonMenuItem.setToolTipText("make this branch Strong");
        prStrongRadioButtonMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                prStrongRadioButtonMenuItemActionPerformed(evt);
            }
        });

        prPopupMenu.add(prStrongRadioButtonMenuItem);

        prPopupMenu.add(jSeparator42);

        prShowPrimaryMenuItem.setFont(new Font("Dialog", 1, 10));
        prShowPrimaryMenuItem.setSelected(true);
        prShowPrimaryMenuItem.setText("show primary decendant");
        prShowPrimaryMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                prShowPrimaryMenuItemActionPerformed(evt);
            }
        });

        prPopupMenu.add(prShowPrimaryMenuItem);

        prShowSecondaryMenuItem.setFont(new Font("Dialog", 1, 10));
        prShowSecondaryMenuItem.setSelected(true);
        prShowSecondaryMenuItem.setText("show secondary decendant");
        prShowSecondaryMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                prShowSecondaryMenuItemActionPerformed(evt);
            }
        });

        prPopupMenu.add(prShowSecondaryMenuItem);

        // Minimum and preferred sizes for layout; the drawing itself scales to whatever size the
        // panel gets.
        setMinimumSize(new Dimension(100, 100));
        setPreferredSize(new Dimension(200, 200));
    }//GEN-END:initComponents

    /**
     * -1 is the sentinel that tsMakeDefaultTreeAndAddBranch treats as "make chord" instead of as a
     * recipe.
     */
    private void tsMakeChordMenuItemActionPerformed(ActionEvent evt)//GEN-FIRST:event_tsMakeChordMenuItemActionPerformed
    {//GEN-HEADEREND:event_tsMakeChordMenuItemActionPerformed
        tsMakeDefaultTreeAndAddBranch(-1);
    }//GEN-LAST:event_tsMakeChordMenuItemActionPerformed

    /**
     * Sends every selected note's non-stable link to Temp.INF. Notes with no time-span leaf, or
     * whose leaf has no Temp, are skipped.
     */
    private void tsSetNonStableToInfMenuItemActionPerformed(ActionEvent evt)//GEN-FIRST:event_tsSetNonStableToInfMenuItemActionPerformed
    {//GEN-HEADEREND:event_tsSetNonStableToInfMenuItemActionPerformed
        Iterator selIterator = selectedSet.iterator();
        while(selIterator.hasNext())
        {
            Note note = (Note) selIterator.next();
            TSNode tsLeaf = (TSNode) parent.getTS().anyToElement.get(note.getIdName());
            if (tsLeaf != null)
            {
                Temp temp = tsLeaf.getAt();
                if(temp != null)
                {
                    temp.setNonStable(Temp.INF);
                    parent.getTS().setEdited(true);
                }
            }
        }
        // "TEMP" is reported even when no selected note had a leaf and nothing changed.
        parent.tsUpdated("TEMP");
        repaint();
    }//GEN-LAST:event_tsSetNonStableToInfMenuItemActionPerformed

    /**
     * Acts on the secondary child of selectedTs's parent, which may be selectedTs itself or its
     * sibling. Toggling its lock is what the check item reflects the next time the popup opens.
     */
    private void tsShowSecondaryMenuItemActionPerformed(ActionEvent evt)//GEN-FIRST:event_tsShowSecondaryMenuItemActionPerformed
    {//GEN-HEADEREND:event_tsShowSecondaryMenuItemActionPerformed
        TSNode selParent = selectedTs.getParent();
        if (selParent != null)
        {
            TSNode secondary = selParent.getSecondary();
            if (secondary != null)
            {
                secondary.toggleLock();
                parent.getTS().setEdited(true);
                parent.tsUpdated("SHOW");
                repaint();
            }
        }
    }//GEN-LAST:event_tsShowSecondaryMenuItemActionPerformed

    /**
     * Same as the secondary toggle, but for the primary child of the selected branch's parent.
     */
    private void tsShowPrimaryMenuItemActionPerformed(ActionEvent evt)//GEN-FIRST:event_tsShowPrimaryMenuItemActionPerformed
    {//GEN-HEADEREND:event_tsShowPrimaryMenuItemActionPerformed
        TSNode selParent = selectedTs.getParent();
        if (selParent != null)
        {
            TSNode primary = selParent.getPrimary();
            if (primary != null)
            {
                primary.toggleLock();
                parent.getTS().setEdited(true);
                parent.tsUpdated("SHOW");
                repaint();
            }
        }
    }//GEN-LAST:event_tsShowPrimaryMenuItemActionPerformed

    private void tsExchangeMenuItemActionPerformed(ActionEvent evt)//GEN-FIRST:event_tsExchangeMenuItemActionPerformed
    {//GEN-HEADEREND:event_tsExchangeMenuItemActionPerformed
        tsExchangeSelected();
    }//GEN-LAST:event_tsExchangeMenuItemActionPerformed

    /**
     * Enters mode 5 only when at least one selected note already has a time-span leaf. Otherwise
     * there would be no Temp to redirect, so the method returns without a mode change.
     */
    private void tsSetNonStableTempMenuItemActionPerformed(ActionEvent evt)//GEN-FIRST:event_tsSetNonStableTempMenuItemActionPerformed
    {//GEN-HEADEREND:event_tsSetNonStableTempMenuItemActionPerformed
        if(selectedSet.isEmpty()) // no item selected
            return;
        else
        {
            boolean validLeaf = false;
            Iterator noteIter = selectedSet.iterator();
            Note note = null;
            while(noteIter.hasNext())
            {
                note = (Note) noteIter.next();
                TSNode leaf = (TSNode) parent.getTS().anyToElement.get(note.getIdName());
                if(leaf!=null)
                {
                    validLeaf = true;
                    break;
                }
            }
            if(!validLeaf) // no selected note is in the tree
                return;
            else // at least one, enter adjusting mode
            {
                // Mode 5 makes presses return early and lets paintComponent pick settingTempTarget
                // under the pointer. movingMouse keeps the pointer point current, and the next
                // release applies the target and detaches movingMouse.
                dragStatus=5;
                settingTempTarget=null;
                // adjust dest
                addMouseMotionListener(movingMouse);
            }
        }
    }//GEN-LAST:event_tsSetNonStableTempMenuItemActionPerformed

    /**
     * Rebuilds the parent's children unchanged, only to set a new recipe. The popup is shown only
     * after a release that left selectedTs with a parent, which these handlers rely on.
     */
    private void tsCadentialRetainRadioButtonMenuItemActionPerformed(ActionEvent evt)//GEN-FIRST:event_tsCadentialRetainRadioButtonMenuItemActionPerformed
    {//GEN-HEADEREND:event_tsCadentialRetainRadioButtonMenuItemActionPerformed
        TSNode selParent = selectedTs.getParent();
        selParent.setChildren(selParent.getPrimary(),selParent.getSecondary()
                ,TSNode.CADENTIAL_RETAIN);
        parent.getTS().setEdited(true);
        parent.tsUpdated("RECIPE");
        repaint();
    }//GEN-LAST:event_tsCadentialRetainRadioButtonMenuItemActionPerformed

    /**
     * Same child-preserving reset, with the TRANSFORMATION recipe.
     */
    private void tsTransformationRadioButtonMenuItemActionPerformed(ActionEvent evt)//GEN-FIRST:event_tsTransformationRadioButtonMenuItemActionPerformed
    {//GEN-HEADEREND:event_tsTransformationRadioButtonMenuItemActionPerformed
        TSNode selParent = selectedTs.getParent();
        selParent.setChildren(selParent.getPrimary(),selParent.getSecondary()
                ,TSNode.TRANSFORMATION);
        parent.getTS().setEdited(true);
        parent.tsUpdated("RECIPE");
        repaint();
    }//GEN-LAST:event_tsTransformationRadioButtonMenuItemActionPerformed

    /**
     * Same child-preserving reset, with the FUSION recipe.
     */
    private void tsFusionRadioButtonMenuItemActionPerformed(ActionEvent evt)//GEN-FIRST:event_tsFusionRadioButtonMenuItemActionPerformed
    {//GEN-HEADEREND:event_tsFusionRadioButtonMenuItemActionPerformed
        TSNode selParent = selectedTs.getParent();
        selParent.setChildren(selParent.getPrimary(),selParent.getSecondary()
                ,TSNode.FUSION);
        parent.getTS().setEdited(true);
        parent.tsUpdated("RECIPE");
        repaint();
    }//GEN-LAST:event_tsFusionRadioButtonMenuItemActionPerformed

    /**
     * Same child-preserving reset, with the ORDINARY recipe.
     */
    private void tsOrdinaryRadioButtonMenuItemActionPerformed(ActionEvent evt)//GEN-FIRST:event_tsOrdinaryRadioButtonMenuItemActionPerformed
    {//GEN-HEADEREND:event_tsOrdinaryRadioButtonMenuItemActionPerformed
        TSNode selParent = selectedTs.getParent();
        selParent.setChildren(selParent.getPrimary(),selParent.getSecondary()
                ,TSNode.ORDINARY);
        parent.getTS().setEdited(true);
        parent.tsUpdated("RECIPE");
        repaint();
    }//GEN-LAST:event_tsOrdinaryRadioButtonMenuItemActionPerformed

    /**
     * Builds a chain from the selected notes in which every internal node carries the FUSION
     * recipe.
     */
    private void tsMakeFusedTreeMenuItemActionPerformed(ActionEvent evt)//GEN-FIRST:event_tsMakeFusedTreeMenuItemActionPerformed
    {//GEN-HEADEREND:event_tsMakeFusedTreeMenuItemActionPerformed
        tsMakeDefaultTreeAndAddBranch(TSNode.FUSION);
    }//GEN-LAST:event_tsMakeFusedTreeMenuItemActionPerformed

    /**
     * Builds a chain from the selected notes in which every internal node carries the ORDINARY
     * recipe.
     */
    private void tsMakeDefaultTreeMenuItemActionPerformed(ActionEvent evt)//GEN-FIRST:event_tsMakeDefaultTreeMenuItemActionPerformed
    {//GEN-HEADEREND:event_tsMakeDefaultTreeMenuItemActionPerformed
        tsMakeDefaultTreeAndAddBranch(TSNode.ORDINARY);
    }//GEN-LAST:event_tsMakeDefaultTreeMenuItemActionPerformed

    /**
     * The order matters. tsDeleteSelectedSet detaches the leaves but keeps their anyToElement
     * entries, and tsCleanAndRebuildTempSet needs those entries and the leaves' new parent
     * pointers to re-point non-stable links before it drops the entries.
     */
    private void tsRemoveFromBranchMenuItemActionPerformed(ActionEvent evt)//GEN-FIRST:event_tsRemoveFromBranchMenuItemActionPerformed
    {//GEN-HEADEREND:event_tsRemoveFromBranchMenuItemActionPerformed
        tsDeleteSelectedSet();
        tsCleanAndRebuildTempSet(selectedSet);
        makeBackGround();
        parent.tsUpdated("REMOVE");
        repaint();

    }//GEN-LAST:event_tsRemoveFromBranchMenuItemActionPerformed

    /**
     * Prolongational removal needs no Temp step, because prDeleteSelectedSet drops the
     * anyToElement entries itself.
     */
    private void prRemoveFromBranchMenuItemActionPerformed(ActionEvent evt)//GEN-FIRST:event_prRemoveFromBranchMenuItemActionPerformed
    {//GEN-HEADEREND:event_prRemoveFromBranchMenuItemActionPerformed
        prDeleteSelectedSet();
        makeBackGround();
        parent.prUpdated("REMOVE");
        repaint();
    }//GEN-LAST:event_prRemoveFromBranchMenuItemActionPerformed

    /**
     * Builds a chain from the selected notes with every internal node using the PROGRESSION
     * recipe.
     */
    private void prMakeDefaultTreeMenuItemActionPerformed(ActionEvent evt)//GEN-FIRST:event_prMakeDefaultTreeMenuItemActionPerformed
    {//GEN-HEADEREND:event_prMakeDefaultTreeMenuItemActionPerformed
        prMakeDefaultTreeAndAddBranch(PRNode.PROGRESSION);
    }//GEN-LAST:event_prMakeDefaultTreeMenuItemActionPerformed

    /**
     * -1 asks prMakeDefaultTreeAndAddBranch for a single chord node instead of a chain.
     */
    private void prMakeChordMenuItemActionPerformed(ActionEvent evt)//GEN-FIRST:event_prMakeChordMenuItemActionPerformed
    {//GEN-HEADEREND:event_prMakeChordMenuItemActionPerformed
        prMakeDefaultTreeAndAddBranch(-1);
    }//GEN-LAST:event_prMakeChordMenuItemActionPerformed

    private void prExchangeMenuItemActionPerformed(ActionEvent evt)//GEN-FIRST:event_prExchangeMenuItemActionPerformed
    {//GEN-HEADEREND:event_prExchangeMenuItemActionPerformed
        prExchangeSelected();
    }//GEN-LAST:event_prExchangeMenuItemActionPerformed

    /**
     * Resets the parent's children with the PROGRESSION recipe. Unlike the time-span handlers,
     * each prolongational recipe reports its own tag.
     */
    private void prProgressionRadioButtonMenuItemActionPerformed(ActionEvent evt)//GEN-FIRST:event_prProgressionRadioButtonMenuItemActionPerformed
    {//GEN-HEADEREND:event_prProgressionRadioButtonMenuItemActionPerformed
        PRNode selParent = selectedPr.getParent();
        selParent.setChildren(selParent.getPrimary(),selParent.getSecondary()
                ,PRNode.PROGRESSION);
        parent.getPR().setEdited(true);
        parent.prUpdated("PROGRESSION");
        repaint();
    }//GEN-LAST:event_prProgressionRadioButtonMenuItemActionPerformed

    /**
     * Resets the parent's children with the WEAK recipe and reports "WEAK".
     */
    private void prWeakRadioButtonMenuItemActionPerformed(ActionEvent evt)//GEN-FIRST:event_prWeakRadioButtonMenuItemActionPerformed
    {//GEN-HEADEREND:event_prWeakRadioButtonMenuItemActionPerformed
        PRNode selParent = selectedPr.getParent();
        selParent.setChildren(selParent.getPrimary(),selParent.getSecondary()
                ,PRNode.WEAK);
        parent.getPR().setEdited(true);
        parent.prUpdated("WEAK");
        repaint();
    }//GEN-LAST:event_prWeakRadioButtonMenuItemActionPerformed

    /**
     * Resets the parent's children with the STRONG recipe and reports "STRONG".
     */
    private void prStrongRadioButtonMenuItemActionPerformed(ActionEvent evt)//GEN-FIRST:event_prStrongRadioButtonMenuItemActionPerformed
    {//GEN-HEADEREND:event_prStrongRadioButtonMenuItemActionPerformed
        PRNode selParent = selectedPr.getParent();
        selParent.setChildren(selParent.getPrimary(),selParent.getSecondary()
                ,PRNode.STRONG);
        parent.getPR().setEdited(true);
        parent.prUpdated("STRONG");
        repaint();
    }//GEN-LAST:event_prStrongRadioButtonMenuItemActionPerformed

    /**
     * Toggles the lock of the primary child of the selected branch's parent, if both exist.
     */
    private void prShowPrimaryMenuItemActionPerformed(ActionEvent evt)//GEN-FIRST:event_prShowPrimaryMenuItemActionPerformed
    {//GEN-HEADEREND:event_prShowPrimaryMenuItemActionPerformed
        PRNode selParent = selectedPr.getParent();
        if (selParent != null)
        {
            PRNode primary = selParent.getPrimary();
            if (primary != null)
            {
                primary.toggleLock();
                parent.getPR().setEdited(true);
                parent.prUpdated("SHOW");
                repaint();
            }
        }
    }//GEN-LAST:event_prShowPrimaryMenuItemActionPerformed

    /**
     * Toggles the lock of the secondary child of the selected branch's parent, if both exist.
     */
    private void prShowSecondaryMenuItemActionPerformed(ActionEvent evt)//GEN-FIRST:event_prShowSecondaryMenuItemActionPerformed
    {//GEN-HEADEREND:event_prShowSecondaryMenuItemActionPerformed
        PRNode selParent = selectedPr.getParent();
        if (selParent != null)
        {
            PRNode secondary = selParent.getSecondary();
            if (secondary != null)
            {
                secondary.toggleLock();
                parent.getPR().setEdited(true);
                parent.prUpdated("SHOW");
                repaint();
            }
        }
    }//GEN-LAST:event_prShowSecondaryMenuItemActionPerformed

    /**
     * Runs after leaves were cut out of the time-span tree. For each single-head leaf, it
     * re-points every Temp whose non-stable link named this leaf, then forgets the leaf if it is
     * no longer a child of its parent. Chord leaves with several heads are left alone. A null set
     * returns at once without notifying.
     */
    public void tsCleanAndRebuildTempSet(Set selSet)
    {
        if(selSet == null)
            return;
        Iterator noteIterator = selSet.iterator();
        while(noteIterator.hasNext())
        {
            Note aNote = (Note) noteIterator.next();
            Set removeSet = new HashSet();
            TSNode aLeaf = (TSNode) parent.getTS().anyToElement.get(aNote.getIdName());
            if(aLeaf != null)
            {
                // removeSet only collects the leaf; the actual forgetting is the anyToElement
                // removal further down.
                removeSet.add(aLeaf);
                // redirect the non-stable sources pointing at this leaf
                if(aLeaf.getHead().size()==1)
                {
                    Temp leafTemp = aLeaf.getAt();
                    if(leafTemp!=null)
                    {
                        // Iterates over a copy of the source set, so the loop is not disturbed if
                        // setNonStable changes the set it came from.
                        Iterator sourceIter = (new HashSet(leafTemp.getNonStableSource())).iterator();
                        while(sourceIter.hasNext())
                        {
                            Temp sourceTemp = (Temp) sourceIter.next();
                            // The replacement target is the head note of the leaf's current
                            // parent. After tsDeleteSelectedSet, that parent is the node that took
                            // the old parent's place.
                            Note parentHead = aLeaf.getParent().getTheHead();
                            TSNode parentLeaf = (TSNode) parent.getTS().anyToElement.get(parentHead.getIdName());
                            if (parentLeaf != null)
                            {
                                // If that head is still under the root reached through the leaf's
                                // parent chain, sources are moved to its leaf's Temp. Otherwise,
                                // or when the head has no leaf, they go to Temp.INF.
                                if(aLeaf.getRootNode().getDescendantNotes().contains(parentHead))
                                    sourceTemp.setNonStable(parentLeaf.getAt());
                                else
                                    sourceTemp.setNonStable(Temp.INF);
                            }
                            else
                                sourceTemp.setNonStable(Temp.INF);
                        }
                    }
                    // a leaf cut out by tsDeleteSelectedSet is no longer a child of its parent
                    if(aLeaf.getParent()!=null && aLeaf.getParent().getPrimary()!=aLeaf && aLeaf.getParent().getSecondary()!=aLeaf)
                        parent.getTS().anyToElement.remove(aNote.getIdName());
                }
            }
            // The tree is marked edited for every note in the set, even notes without a leaf. A
            // single "REBUILD" is reported after the loop.
            parent.getTS().setEdited(true);
        }
        parent.tsUpdated("REBUILD");
    }

    /**
     * Replaces the selected notes' place in the time-span tree with a freshly built branch. It is
     * a chord when recipe is -1, and otherwise a chain using that recipe for every internal node.
     */
    private void tsMakeDefaultTreeAndAddBranch(int recipe)
    {
        // Hides the note popup first, because the method can switch into mode 4, in which the next
        // release places the branch.
        notePopupMenu.setVisible(false);
        
        // Cuts the notes out of any existing branch first. This also replaces selectedSet with the
        // notes it reports as removed, which is the set the rebuild below uses.
        tsDeleteSelectedSet();
        makeBackGround();
        
        // Sorting by StartTimeComparator fixes the chain order, so earlier notes end up deeper on
        // the primary side.
        TreeSet noteList = new TreeSet(new StartTimeComparator());
        noteList.addAll(selectedSet);
        // for each selected notes
        TSNode lastTs = null;
        if(recipe == -1) // make chord
        {
            Iterator noteIter = noteList.iterator();
            // Collects every Temp whose non-stable link points at one of the old leaves, before
            // tsCleanAndRebuildTempSet redirects those links elsewhere.
            Set nonstableSource = new HashSet();
            while(noteIter.hasNext())
            {
                Note aNote = (Note) noteIter.next();
                TSNode leafNode = (TSNode) parent.getTS().anyToElement.get(aNote.getIdName());
                if(leafNode != null)
                {
                    nonstableSource.addAll(leafNode.getAt().getNonStableSource());
                }
            }
            // Cleaning runs before the chord node is created, so the old leaves are forgotten
            // before the new mapping is written.
            tsCleanAndRebuildTempSet(selectedSet);
            // A single node holds all selected notes as heads, and every note id is mapped to it.
            lastTs = new TSNode();
            lastTs.addHeads(selectedSet);
            noteIter = noteList.iterator();
            while(noteIter.hasNext())
            {
                Note aNote = (Note) noteIter.next();
                parent.getTS().anyToElement.put(aNote.getIdName(), lastTs);
            }
            // restore nonstable source
            noteIter = nonstableSource.iterator();
            // Points the saved sources at the chord's Temp, so links that led to any of the old
            // leaves now lead to the chord.
            while(noteIter.hasNext())
            {
                Temp tempItem = (Temp) noteIter.next();
                tempItem.setNonStable(lastTs.getAt());
            }
        }
        else // build default tree with the given recipe
        {
            // Builds a left-leaning chain. For notes A, B, C in start order: A alone, then node(A,
            // B), then node(node(A, B), C). The new note is always the secondary child.
            Iterator noteIter = noteList.iterator();
            while(noteIter.hasNext())
            {
                Note aNote = (Note) noteIter.next();
                TSNode leafTs = new TSNode();
                leafTs.setHead(aNote);
                parent.getTS().anyToElement.put(aNote.getIdName(), leafTs);
                TSNode tmp = leafTs;
                if(lastTs!=null)
                {
                    TSNode currentTs = new TSNode();
                    currentTs.setChildren(lastTs, tmp, recipe);
                    tmp = currentTs;
                }
                lastTs = tmp;
            }
        }
        // An empty selection leaves lastTs null, and only the Temp clean-up runs.
        if(lastTs!=null)
        {
            // With no tree yet, the new branch simply becomes the root.
            if(parent.getTS().getRootTsNode()==null)
            {
                parent.getTS().setRootTsNode(lastTs);
                tsCleanAndRebuildTempSet(selectedSet);
            }
            else
            {
                // Otherwise mode 4 waits for the user to point at an existing segment; the release
                // then wraps that segment's node and the new branch in a fresh parent.
                dragStatus = 4; // moving branch
                selectedTs = lastTs;
                addMouseMotionListener(movingMouse);
            }
        }
        else
            tsCleanAndRebuildTempSet(selectedSet);
        // Restores the selection to the sorted notes, as a new HashSet.
        selectedSet = new HashSet(noteList);
        parent.getTS().setEdited(true);
        parent.tsUpdated("DEFAULT");
    }

    /**
     * Prolongational counterpart of tsMakeDefaultTreeAndAddBranch. It does no non-stable Temp
     * handling, and mode 14 is used for placement.
     */
    private void prMakeDefaultTreeAndAddBranch(int recipe)
	{
        notePopupMenu.setVisible(false);
        
        // Removes the notes from any existing prolongational branch and drops their id mappings,
        // so the rebuild can map the ids afresh.
        prDeleteSelectedSet();
        makeBackGround();
        
        TreeSet noteList = new TreeSet(new StartTimeComparator());
        noteList.addAll(selectedSet);
        // for each selected notes
        PRNode lastPr = null;
        // Chord case: one PRNode carries every selected note as a head, and each note id maps to
        // it.
        if(recipe == -1) // make chord
        {
            Iterator noteIter = noteList.iterator();
            while(noteIter.hasNext())
            {
                Note aNote = (Note) noteIter.next();
                PRNode leafPr = (PRNode) parent.getPR().anyToElement.get(aNote.getIdName());
            }
            // The chord node is created from selectedSet, the set left by prDeleteSelectedSet,
            // while noteList supplies the ids to map.
            lastPr = new PRNode();
            lastPr.addHeads(selectedSet);
            noteIter = noteList.iterator();
            while(noteIter.hasNext())
            {
                Note aNote = (Note) noteIter.next();
                parent.getPR().anyToElement.put(aNote.getIdName(), lastPr);
            }
        }
        else // build default tree with the given recipe
        {
            // Same left-leaning chain as in the time-span version: each later note becomes the
            // secondary child of a new node above the chain so far.
            Iterator noteIter = noteList.iterator();
            while(noteIter.hasNext())
            {
                Note aNote = (Note) noteIter.next();
                PRNode leafPr = new PRNode();
                leafPr.setHead(aNote);
                parent.getPR().anyToElement.put(aNote.getIdName(), leafPr);
                PRNode tmp = leafPr;
                if(lastPr!=null)
                {
                    PRNode currentPr = new PRNode();
                    currentPr.setChildren(lastPr, tmp, recipe);
                    tmp = currentPr;
                }
                lastPr = tmp;
            }
        }
        // The new chain becomes the root when there is none; otherwise mode 14 places it on the
        // next release.
        if(lastPr!=null)
        {
            if(parent.getPR().getRootPrNode()==null)
            {
                parent.getPR().setRootPrNode(lastPr);
            }
            else
            {
                dragStatus = 14; // moving branch
                selectedPr = lastPr;
                addMouseMotionListener(movingMouse);
            }
        }
        selectedSet = new HashSet(noteList);
        parent.getPR().setEdited(true);
        parent.prUpdated("DEFAULT");
	}

    /**
     * Adds nothing to the superclass resize handling.
     */
    @Override
    protected void formComponentResizedGT(ComponentEvent evt)
    {
        super.formComponentResizedGT(evt);
    }

    /**
     * Checks in priority order: panning, the two root-handle drags, and then the inherited
     * behaviour followed by the mode-specific handling.
     */
    @Override
    protected void formMouseDraggedGT(MouseEvent evt)
    {
        // Moving the pointer right by 10 pixels translates the visible rectangle left by 10, so
        // the content follows the hand.
        if(scrollDragging)
        {
            Point mouseP = MouseInfo.getPointerInfo().getLocation();
            int XX = (int) mouseP.getX();
            int YY = (int) mouseP.getY();

            Rectangle arect = getVisibleRect();
            arect.translate(scrollX-XX,scrollY-YY);
            scrollRectToVisible(arect);

            scrollX = XX;
            scrollY = YY;
            return;
        }
        int X = evt.getX();
        int Y = evt.getY();
        // Root-handle drags bypass the superclass, so they never also start a selection box.
        if(tsRootDragging)
        {
            tsRootHandleMouseMotionListener.mouseDragged(evt);
            return;
        }
        else if(prRootDragging)
        {
            prRootHandleMouseMotionListener.mouseDragged(evt);
            return;
        }
        // The superclass runs before the mode checks, so its own drag handling applies in every
        // mode that reaches this point.
        super.formMouseDraggedGT(evt);
        // In the placement modes a drag behaves exactly like a plain move, so placing works with
        // or without a button held.
        if(dragStatus == 4 || dragStatus==5 || dragStatus==14) // moving branch
        {
             formMouseMoved(evt);
        }
        else if(dragStatus == DRAG_TIME_SPAN_TREE_NODE) // prohibit to be dragged to left space
        {
            // Panel x below 14 is the left margin that paintComponent clips away, so the drag
            // point is kept out of it.
            if(X<14) X=14; // set left bound
            tsHandleTmpX = X;
            tsHandleTmpY = Y;
            repaint();
            return;
        }
        else if(dragStatus == 12) // prohibit to be dragged to left space
        {
            if(X<14) X=14; // set left bound
            prHandleTmpX = X;
            prHandleTmpY = Y;
            repaint();
            return;
        }
        else return;
    }

    /**
     * Clamps the pointer to the panel bounds and scrolls so that point is visible, then stores it
     * as the placement point for the active mode.
     */
    protected void formMouseMoved(MouseEvent evt)
    {

        // Coordinates come from the event, not from MouseInfo, so they are already in panel space.
        int X = evt.getX();
        int Y = evt.getY();
        
        // scroll pane
        if(X<0) X=0;
        else if(X>getWidth()) X=getWidth();
        // For example, Y = -5 becomes 0 and Y = height + 20 becomes the height, so scrolling never
        // asks for a point outside the panel.
        if(Y<0) Y=0;
        else if(Y>getHeight()) Y=getHeight();
        // Auto-scrolls when the clamped point has left the visible area, which lets a placement
        // reach parts of the tree that are scrolled out of view.
        if(!getVisibleRect().contains(X,Y))
        {
            scrollRectToVisible(new Rectangle(X,Y,1,1));
        }

        // Modes 4 and 5 both use the time-span placement point; mode 5 reads it in paintComponent
        // to find settingTempTarget.
        if(dragStatus == 4 || dragStatus == 5) // moving branch
        {
             if(X<14) X=14; // set left bound
             tsHandleTmpX = X;
             tsHandleTmpY = Y;
             repaint();
             return;
        }
        else if(dragStatus == 14) // moving branch
        {
             if(X<14) X=14; // set left bound
             prHandleTmpX = X;
             prHandleTmpY = Y;
             repaint();
             return;
        }
        else return;
    }

    /**
     * Finishes whatever the matching press and the drags started, then may open a branch popup,
     * and finally always resets dragStatus.
     */
    @Override
    protected void formMouseReleasedGT(MouseEvent evt)
    {
        // Panning and root-handle drags end here without reaching the superclass or the mode
        // logic.
        if(scrollDragging)
        {
            setCursor(null);
            scrollDragging = false;
            return;
        }
        else if(tsRootDragging)
        {
            setCursor(null);
            tsRootHandleMouseListener.mouseReleased(evt);
            return;
        }
        else if(prRootDragging)
        {
            setCursor(null);
            prRootHandleMouseListener.mouseReleased(evt);
            return;
        }
        
        // The superclass sees the release before the mode checks below.
        super.formMouseReleasedGT(evt);
        // A finished selection box offers the note popup only for a popup-trigger release with
        // something selected. It also saves the click point as the starting point for a later
        // branch placement.
        if(dragStatus==DRAG_SELECTION_BOX) // drag select is finished
        {
             dragStatus = DRAG_NOTHING;
             if(selectedSet.size()==0) return;
             if(popupTrigger)
             {
                notePopupMenu.show(this,evt.getX(),evt.getY()); // show note popup menu
                tsHandleTmpX = evt.getX(); // set point for future make/move tree
                tsHandleTmpY = evt.getY();
                prHandleTmpX = evt.getX(); // set point for future make/move tree
                prHandleTmpY = evt.getY();
             }
        }
        else if(dragStatus==DRAG_TIME_SPAN_TREE_NODE) // select TSNode is finished
        {
            // tsTmpMove was set by the last paint's hit test; without a target, releasing only
            // repaints.
            if(tsTmpMove != null)
            {
                boolean updated = false;
                // First splices the old parent out of the tree by putting its primary child in its
                // place. If the old parent was the root, that primary child becomes the new root
                // with the ORDINARY recipe.
                TSNode selParent = selectedTs.getParent();
                if(selParent!=null)
                {
                    if(selParent.getParent() == null) // parent of selected node is root
                    {
                        TSNode newRoot = selParent.getPrimary();
                        newRoot.setAsRoot();
                        newRoot.setChildren(newRoot.getPrimary(), newRoot.getSecondary()
                                                        ,TSNode.ORDINARY);
                        parent.getTS().setEdited(true);
                        parent.getTS().setRootTsNode(newRoot);
                        updated = true;
                    }
                    else
                    {
                        // A non-root parent is replaced in the grandparent's matching slot by its
                        // primary child, with recipe 0.
                        if(selParent.isPrimary())
                        {
                            selParent.getParent().setChildren(selParent.getPrimary()
                                    , selParent.getParent().getSecondary() ,0);
                            parent.getTS().setEdited(true);
                            updated = true;
                        }
                        if(selParent.isSecondary())
                        {
                            selParent.getParent().setChildren(selParent.getParent().getPrimary()
                                    , selParent.getPrimary() ,0);
                            parent.getTS().setEdited(true);
                            updated = true;
                        }
                    }
                }
                // tmpParent is read before the old parent is reused, so it still names the
                // target's parent.
                TSNode tmpParent = tsTmpMove.getParent();
                // The old parent is detached and reused as the new junction: its children become
                // the target and selectedTs. It then takes the target's slot under tmpParent, and
                // tsTmpMove's primary or secondary role decides the slot.
                selParent.setParent(null);
                TSNode at = selParent; // new subroot will be at
                if(tsTmpMove.isPrimary())
                {
                    at.setChildren(tsTmpMove,selectedTs, TSNode.ORDINARY);
                    tmpParent.setChildren(at,tmpParent.getSecondary(), TSNode.ORDINARY);
                    parent.getTS().setEdited(true);
                    updated = true;
                }
                if(tsTmpMove.isSecondary())
                {
                    at.setChildren(tsTmpMove,selectedTs, TSNode.ORDINARY);
                    tmpParent.setChildren(tmpParent.getPrimary(),at, TSNode.ORDINARY);
                    parent.getTS().setEdited(true);
                    updated = true;
                }
                // "MOVE" is reported only when some relinking actually happened.
                if(updated)
                    parent.tsUpdated("MOVE");
            }
            repaint();
        }
        else if(dragStatus==12) // select PRNode is finished
        {
            // Prolongational version of the same splice-and-reinsert, using the PROGRESSION
            // recipe.
            if(prTmpMove != null)
            {
                boolean updated = false;
                PRNode selParent = selectedPr.getParent();
                if(selParent!=null)
                {
                    if(selParent.getParent() == null) // parent of selected node is root
                    {
                        PRNode newRoot = selParent.getPrimary();
                        newRoot.setAsRoot();
                        newRoot.setChildren(newRoot.getPrimary(), newRoot.getSecondary()
                                                        ,PRNode.PROGRESSION);
                        parent.getPR().setEdited(true);
                        parent.getPR().setRootPrNode(newRoot);
                        updated = true;
                    }
                    else
                    {
                        if(selParent.isPrimary())
                        {
                            selParent.getParent().setChildren(selParent.getPrimary()
                                    , selParent.getParent().getSecondary() ,0);
                            parent.getPR().setEdited(true);
                            updated = true;
                        }
                        if(selParent.isSecondary())
                        {
                            selParent.getParent().setChildren(selParent.getParent().getPrimary()
                                    , selParent.getPrimary() ,0);
                            parent.getPR().setEdited(true);
                            updated = true;
                        }
                    }
                }
                PRNode tmpParent = prTmpMove.getParent();
                selParent.setParent(null);
                PRNode at = selParent; // new subroot will be at
                if(prTmpMove.isPrimary())
                {
                    at.setChildren(prTmpMove,selectedPr, PRNode.PROGRESSION);
                    tmpParent.setChildren(at,tmpParent.getSecondary(), PRNode.PROGRESSION);
                    parent.getPR().setEdited(true);
                    updated = true;
                }
                if(prTmpMove.isSecondary())
                {
                    at.setChildren(prTmpMove,selectedPr, PRNode.PROGRESSION);
                    tmpParent.setChildren(tmpParent.getPrimary(),at, PRNode.PROGRESSION);
                    parent.getPR().setEdited(true);
                    updated = true;
                }
                if(updated)
                    parent.prUpdated("MOVE");
            }
            repaint();
        }
        else if(dragStatus==4) // moving branch is finished
        {
            // Placing a new time-span branch: a fresh junction node holds the target as primary
            // and the new branch as secondary, and takes the target's slot.
            if(tsTmpMove != null)
            {
                TSNode tmpParent = tsTmpMove.getParent();
                TSNode at = new TSNode();
                if(tsTmpMove.isPrimary())
                {
                    at.setChildren(tsTmpMove,selectedTs, TSNode.ORDINARY);
                    tmpParent.setChildren(at,tmpParent.getSecondary(), TSNode.ORDINARY);
                    parent.getTS().setEdited(true);
                    parent.tsUpdated("MOVE");
                }
                if(tsTmpMove.isSecondary())
                {
                    at.setChildren(tsTmpMove,selectedTs, TSNode.ORDINARY);
                    tmpParent.setChildren(tmpParent.getPrimary(),at, TSNode.ORDINARY);
                    parent.getTS().setEdited(true);
                    parent.tsUpdated("MOVE");
                }
                makeBackGround();
                repaint();
            }
            else
            {
                // Released with no target: the selection's Temp links are cleaned and the
                // selection dropped, and the built branch is not attached to the root.
                tsCleanAndRebuildTempSet(selectedSet);
                selectedTs = null;
                makeBackGround();
                repaint();
            }
            // Leaving mode 4 detaches movingMouse, so plain movement stops driving the placement
            // point.
            removeMouseMotionListener(movingMouse);
        }
        else if(dragStatus==14) // moving branch is finished
        {
            if(prTmpMove != null)
            {
                PRNode tmpParent = prTmpMove.getParent();
                PRNode at = new PRNode();
                if(prTmpMove.isPrimary())
                {
                    at.setChildren(prTmpMove,selectedPr, PRNode.PROGRESSION);
                    tmpParent.setChildren(at,tmpParent.getSecondary(), PRNode.PROGRESSION);
                    parent.getPR().setEdited(true);
                    parent.prUpdated("MOVE");
                }
                if(prTmpMove.isSecondary())
                {
                    at.setChildren(prTmpMove,selectedPr, PRNode.PROGRESSION);
                    tmpParent.setChildren(tmpParent.getPrimary(),at, PRNode.PROGRESSION);
                    parent.getPR().setEdited(true);
                    parent.prUpdated("MOVE");
                }
                makeBackGround();
                repaint();
            }
            else
            {
                selectedPr = null;
                makeBackGround();
                repaint();
            }
            removeMouseMotionListener(movingMouse);
        }
        else if(dragStatus==5) // setting non-stable temp move is finished
        {
        	// Applies the hovered Temp as the non-stable target of every selected note that has a
        	// leaf with a Temp. "MOVE" is reported once for each changed leaf.
        	if(settingTempTarget!=null && !selectedSet.isEmpty()) // target was set
        	{
                Iterator selIter = selectedSet.iterator();
                while(selIter.hasNext())
                {
                    Note note = (Note) selIter.next();
                    TSNode tsLeaf = (TSNode) parent.getTS().anyToElement.get(note.getIdName());
                    if(tsLeaf==null) continue;
                    Temp temp = tsLeaf.getAt();
                    if(temp!=null)
                    {
                        temp.setNonStable(settingTempTarget);
                        parent.getTS().setEdited(true);
                        parent.tsUpdated("MOVE");
                    }
                }
        	}
            repaint();
            removeMouseMotionListener(movingMouse);
        }
        // make menus show
        if((dragStatus==DRAG_TIME_SPAN_TREE_NODE||dragStatus==4) && selectedTs!=null)
        {
            // The branch popup opens only for a popup-trigger release on a branch with a parent;
            // the root has none, so it never gets one.
            TSNode selParent = selectedTs.getParent();
            if(selParent!=null)
            {
                if(popupTrigger)
                {
                	// Syncs the radio items with the parent's recipe. Exactly one item is checked
                	// when the recipe is one of the four, and none otherwise.
                	int recipe = selParent.getHeadRecipe();
                    tsOrdinaryRadioButtonMenuItem.setSelected(recipe==TSNode.ORDINARY);
                    tsFusionRadioButtonMenuItem.setSelected(recipe==TSNode.FUSION);
                    tsTransformationRadioButtonMenuItem.setSelected(recipe==TSNode.TRANSFORMATION);
                    tsCadentialRetainRadioButtonMenuItem.setSelected(recipe==TSNode.CADENTIAL_RETAIN);
                    // A check item is checked when the child is not locked; a missing child leaves
                    // its item in its previous state.
                    TSNode primary = selParent.getPrimary();
                    TSNode secondary = selParent.getSecondary();
                    if(primary!=null) {
                        if(!primary.isLocked())
                            tsShowPrimaryMenuItem.setSelected(true);
                        else tsShowPrimaryMenuItem.setSelected(false);
                    }
                    if(secondary!=null) {
                        if(!secondary.isLocked())
                            tsShowSecondaryMenuItem.setSelected(true);
                        else tsShowSecondaryMenuItem.setSelected(false);
                    }

                    // The popup is shown over the release point.
                    if(parent.getTS()!=null)
                        tsPopupMenu.show(this,evt.getX(),evt.getY());
                }
            }
        }
        if((dragStatus==12||dragStatus==14) && selectedPr!=null)
        {
            // Same popup sync for the prolongational tree, with its three recipes.
            PRNode selParent = selectedPr.getParent();
            if(selParent!=null)
            {
                if(popupTrigger)
                {
                	int recipe = selParent.getHeadRecipe();
                    prProgressionRadioButtonMenuItem.setSelected(recipe==PRNode.PROGRESSION);
                    prWeakRadioButtonMenuItem.setSelected(recipe==PRNode.WEAK);
                    prStrongRadioButtonMenuItem.setSelected(recipe==PRNode.STRONG);
                    PRNode primary = selParent.getPrimary();
                    PRNode secondary = selParent.getSecondary();
                    if(primary!=null) {
                        if(!primary.isLocked())
                            prShowPrimaryMenuItem.setSelected(true);
                        else prShowPrimaryMenuItem.setSelected(false);
                    }
                    if(secondary!=null) {
                        if(!secondary.isLocked())
                            prShowSecondaryMenuItem.setSelected(true);
                        else prShowSecondaryMenuItem.setSelected(false);
                    }

                    if(parent.getPR()!=null)
                        prPopupMenu.show(this,evt.getX(),evt.getY());
                }
            }
        }
        // Always returns to DRAG_NOTHING, so the next press starts from a clean state. The popup
        // actions then run with only selectedTs or selectedPr remembering the pick.
        dragStatus = DRAG_NOTHING;
    }

    /**
     * Decides what a press starts: panning, a root-handle drag, nothing during placement modes, or
     * otherwise the inherited press handling plus picking a tree branch under the pointer.
     */
    @Override
    protected void formMousePressedGT(MouseEvent evt)
    {
        // Shift+Alt pans and must be tested first, because Shift alone and Alt alone each start a
        // root-handle drag.
        if(evt.isShiftDown() && evt.isAltDown())
        {
            Point mouseP = MouseInfo.getPointerInfo().getLocation();
            scrollX = (int) mouseP.getX();
            scrollY = (int) mouseP.getY();
            scrollDragging = true;
            setCursor(new Cursor(Cursor.HAND_CURSOR));
            return;
        }
        
        int X= evt.getX();
        int Y= evt.getY();
        
        // The 30×30 square matches the bounding box of the drawn handle oval. Shift anywhere also
        // grabs the prolongational handle, and the prolongational handle takes priority when the
        // two handles overlap.
        if(evt.isShiftDown()
                || new Rectangle((int)(prRootHandleX*getWidth()),(int)(prRootHandleY*getHeight()),30,30).contains(evt.getPoint()))
        {
            setCursor(new Cursor(Cursor.HAND_CURSOR));
            prRootHandleMouseListener.mousePressed(evt);
            return;
        }
        else if(evt.isAltDown()
                || new Rectangle((int)(tsRootHandleX*getWidth()),(int)(tsRootHandleY*getHeight()),30,30).contains(evt.getPoint()))
        {
            setCursor(new Cursor(Cursor.HAND_CURSOR));
            tsRootHandleMouseListener.mousePressed(evt);
            return;
        }
        else if(dragStatus==4 || dragStatus==5 || dragStatus==14)
        {
            // Placement modes ignore presses, so the following release can finish the placement.
            return;
        }
        else
        {
            // Time-span picking is attempted first, only when the tree is shown and a paint has
            // filled showingTsNodeMap. A hit returns early, so a prolongational marker under a
            // time-span marker is not picked.
            super.formMousePressedGT(evt);
            selectedTs = null;
            aNotePlayer.stop();
            if(parent.getTS()!=null && showingTsNodeMap!=null && parent.getTS().isShow())
            {
                Iterator stnmi = showingTsNodeMap.keySet().iterator();
                while(stnmi.hasNext())
                {
                    Shape anArea = (Shape) stnmi.next();
                    // Markers are hit-tested with a 1×1 box at the pointer; map order decides
                    // which node wins when markers overlap.
                    if(anArea.intersects(X,Y,1,1))
                    {
                        selectedTs = (TSNode) (showingTsNodeMap.get(anArea));
                        if(selectedTs!=null)
                        {
                            // Picking a non-root branch selects all its descendant notes, so the
                            // note display highlights the whole span.
                            if(selectedTs.getParent()!=null) // if not root node
                            {
                                selectedSet = selectedTs.getDescendantNotes(); // display seleted set on pianoroll
                            }
                        }
                        else
                        {
                            selectedSet = selectedTs.getDescendantNotes(); // display seleted set on pianoroll
                        }
                        // Clicking the root node does not keep it as a branch pick: the pick is
                        // cleared and dragStatus becomes -1, with optional playback only.
                        if(selectedTs.equals(parent.getTS().getTSRoot()))
                        {
                            selectedTs=null;
                            dragStatus = -1;
                            if(autoPlay)
                                aNotePlayer.playNoteSet(selectedSet);
                        }
                        // makeBackGround runs after selectedSet changes, before the repaint below.
                        makeBackGround();

                        if(selectedTs!=null)
                        {
                            dragStatus = DRAG_TIME_SPAN_TREE_NODE;
                            tsHandleTmpX = X;
                            tsHandleTmpY = Y;

                            // A double click toggles the branch's lock, which the show-descendant
                            // menu items later reflect.
                            if(evt.getClickCount()==2)
                            {
                                selectedTs.toggleLock();
                                parent.getTS().setEdited(true);
                                parent.tsUpdated("SHOW");
                            }
                            if(autoPlay)
                                aNotePlayer.playNoteSet(selectedSet);
                        }
                        repaint();
                        // For every selected note, derives labels from its leaf's Temp. A positive
                        // stable direction puts the stable on the successor side, a negative one
                        // on the predecessor side, and zero on both; the non-stable Temp fills the
                        // opposite side.
                        if (selectedSet != null)
                        {
                            Iterator ssi = selectedSet.iterator();
                            while (ssi.hasNext())
                            {
                                Note ssin = (Note) ssi.next(); // foreach selected note
                                TSNode leaf = (TSNode) parent.getTS().anyToElement.get(ssin.getIdName());
                                Temp at = leaf.getAt();
                                double diff = at.getDifference();
                                int dir = at.getStableDirection();
                                String stable=null, pred=null, succ=null;
                                Temp stableAt = at.getStable();
                                Temp nonStableAt = at.getNonStable();
                                if(stableAt==null)
                                    stable = "null";
                                else if(stableAt==Temp.INF)
                                {
                                    if(dir>0) { stable = "+inf"; succ = stable; }
                                    else if(dir<0) { stable = "-inf"; pred = stable; }
                                    else { stable = "inf"; succ = stable; pred = stable; }
                                }
                                else
                                {
                                    Note stableN = stableAt.getOwner().getTheHead();
                                    stable = stableN.getIdName();
                                    if(dir>0) succ = stable;
                                    else if(dir<0) pred = stable;
                                    else { pred = stable; succ = stable; }
                                }
                                if(nonStableAt==null)
                                    stable = "null";
                                else if(nonStableAt==Temp.INF)
                                {
                                    if(dir<0) succ = "+inf";
                                    else if(dir>0) pred = "-inf";
                                }
                                else
                                {
                                    Note stableN = nonStableAt.getOwner().getTheHead();
                                    if(dir<0) succ = stableN.getIdName();
                                    else if(dir>0) pred = stableN.getIdName();
                                }
                                if(stableAt == Temp.INF && stableAt == Temp.INF)
                                {
                                    diff = Double.NaN;
                                    pred = "-inf"; succ = "+inf"; stable = "inf";
                                }
                            }
                        }
                        return;
                    }
                }
            }
            // Reached only when no time-span marker was hit. The prolongational tree is tried with
            // the same rules, and dragStatus 12 marks a picked prolongational branch.
            selectedPr = null;
            if(parent.getPR()!=null && showingPrNodeMap != null && parent.getPR().isShow())
            {
                Iterator stnmi = showingPrNodeMap.keySet().iterator();
                while(stnmi.hasNext())
                {
                    Shape anArea = (Shape) stnmi.next();
                    if(anArea.intersects(X,Y,1,1))
                    {
                        selectedPr = (PRNode) (showingPrNodeMap.get(anArea));
                        if(selectedPr!=null)
                        {
                            if(selectedPr.getParent()!=null) // if not root node
                            {
                                selectedSet = selectedPr.getDescendantNotes(); // display seleted set on pianoroll
                            }
                        }
                        else
                        {
                            selectedSet = selectedPr.getDescendantNotes(); // display seleted set on pianoroll
                        }
                        // Clicking the prolongational root clears the pick and sets dragStatus to
                        // -1, as for the time-span root.
                        if(selectedPr.equals(parent.getPR().getRootPrNode()))
                        {
                            selectedPr=null;
                            dragStatus = -1;
                            if(autoPlay)
                                aNotePlayer.playNoteSet(selectedSet);
                        }
                        makeBackGround();
                        if(selectedPr!=null)
                        {
                            dragStatus = 12;
                            prHandleTmpX = X;
                            prHandleTmpY = Y;

                            if(evt.getClickCount()==2)
                            {
                                selectedPr.toggleLock();
                                parent.getPR().setEdited(true);
                                parent.prUpdated("SHOW");
                            }
                            if(autoPlay)
                                aNotePlayer.playNoteSet(selectedSet);
                        }
                        repaint();
                        // break ends the marker scan after the first hit, mirroring the early
                        // return of the time-span scan.
                        break;
                    }
                }
            }
        }
    }

    /**
     * Cuts each selected note out of the time-span tree and returns, and also stores as
     * selectedSet, the notes it reports as removed. A note with no leaf counts as removed.
     */
    public Set tsDeleteSelectedSet()
    {
        Set deleted = new HashSet();
        Iterator noteIterator = selectedSet.iterator();
        while(noteIterator.hasNext())
        {
            Note aNote = (Note) noteIterator.next();
            TSNode aLeaf = (TSNode) parent.getTS().anyToElement.get(aNote.getIdName());
            // Single-head leaves are detached structurally. For chord leaves, the note is simply
            // removed from the head set.
            if(aLeaf != null)
            {
                // A leaf cut out of its branch keeps its entry in anyToElement, so that
                // tsCleanAndRebuildTempSet and the chord can still re-point the non-stable links
                // to it; tsCleanAndRebuildTempSet drops the entry.
                if(aLeaf.getHead().size()==1)
                {
                    TSNode selParent = aLeaf.getParent();
                    if(selParent!=null)
                    {
                        // Swapping makes the leaf the secondary child, so its sibling is always
                        // the primary one that takes the parent's place. For example, P(L, X)
                        // becomes P(X, L).
                        if(aLeaf.isPrimary())
                        {
                            selParent.setChildren(selParent.getSecondary(),selParent.getPrimary()
                                    , selParent.getHeadRecipe());
                        }
                        // When the parent is the root and the sibling has two children, the
                        // sibling is promoted to root and the leaf's parent pointer is set to it.
                        if(selParent.getParent() == null
                                && selParent.getPrimary().getPrimary()!=null
                                && selParent.getPrimary().getSecondary()!=null)// parent is root
                        {
                            TSNode newRoot = selParent.getPrimary();
                            newRoot.setAsRoot();
                            newRoot.setChildren(newRoot.getPrimary(), newRoot.getSecondary()
                                                                ,newRoot.getHeadRecipe());
                            parent.getTS().setRootTsNode(newRoot);
                            aLeaf.setParent(newRoot);
                            deleted.add(aNote);
                        }
                        else
                        {
                            // Otherwise the parent is replaced in the grandparent's slot by the
                            // sibling, keeping the grandparent's recipe. For example, G(P(X, L),
                            // Y) becomes G(X, Y), with L's parent pointer now X.
                            if(selParent.isPrimary())
                            {
                                selParent.getParent().setChildren(selParent.getPrimary()
                                        , selParent.getParent().getSecondary() ,selParent.getParent().getHeadRecipe());
                                aLeaf.setParent(selParent.getParent().getPrimary());
                                deleted.add(aNote);
                            }
                            else if(selParent.isSecondary())
                            {
                                selParent.getParent().setChildren(selParent.getParent().getPrimary()
                                        , selParent.getPrimary() ,selParent.getParent().getHeadRecipe());
                                aLeaf.setParent(selParent.getParent().getSecondary());
                                deleted.add(aNote);
                            }
                        }
                        parent.getTS().setEdited(true);
                    }
                    else
                    {
                        // A lone leaf without a parent is forgotten right away, because no other
                        // node keeps it reachable.
                        deleted.add(aNote);
                        parent.getTS().anyToElement.remove(aNote.getIdName());
                        parent.getTS().setEdited(true);
                    }
                }
                else
                {
                    // Removing one note from a chord leaves the chord node in place for its other
                    // notes.
                    aLeaf.removeHead(aNote);
                    deleted.add(aNote);
                    parent.getTS().anyToElement.remove(aNote.getIdName());
                    parent.getTS().setEdited(true);
                }
            }
            else
            {
                deleted.add(aNote);
                parent.getTS().anyToElement.remove(aNote.getIdName());
            }
        }
        // "DELETE" is reported once. When the parent is neither a primary nor a secondary child
        // and the root case does not apply, nothing is changed and the note is not returned.
        parent.tsUpdated("DELETE");
        selectedSet = deleted;
        return selectedSet;
    }

    /**
     * Same detaching rules as tsDeleteSelectedSet, applied to the prolongational tree.
     */
    public Set prDeleteSelectedSet()
    {
        Set deleted = new HashSet();
        Iterator noteIterator = selectedSet.iterator();
        while(noteIterator.hasNext())
        {
            Note aNote = (Note) noteIterator.next();
            PRNode aLeaf = (PRNode) parent.getPR().anyToElement.get(aNote.getIdName());
            if(aLeaf != null)
            {
                if(aLeaf.getHead().size()==1)
                {
                    PRNode selParent = aLeaf.getParent();
                    if(selParent!=null)
                    {
                        if(aLeaf.isPrimary())
                        {
                            selParent.setChildren(selParent.getSecondary(),selParent.getPrimary()
                                    , selParent.getHeadRecipe());
                        }
                        if(selParent.getParent() == null
                                && selParent.getPrimary().getPrimary()!=null
                                && selParent.getPrimary().getSecondary()!=null)// parent is root
                        {
                            PRNode newRoot = selParent.getPrimary();
                            newRoot.setAsRoot();
                            newRoot.setChildren(newRoot.getPrimary(), newRoot.getSecondary()
                                                                ,newRoot.getHeadRecipe());
                            parent.getPR().setRootPrNode(newRoot);
                            aLeaf.setParent(newRoot);
                            deleted.add(aNote);
                            // Unlike the time-span version, each detached leaf's anyToElement
                            // entry is dropped immediately, since no Temp clean-up follows.
                            parent.getPR().anyToElement.remove(aNote.getIdName());
                        }
                        else
                        {
                            if(selParent.isPrimary())
                            {
                                selParent.getParent().setChildren(selParent.getPrimary()
                                        , selParent.getParent().getSecondary() ,selParent.getParent().getHeadRecipe());
                                aLeaf.setParent(selParent.getParent().getPrimary());
                                deleted.add(aNote);
                                parent.getPR().anyToElement.remove(aNote.getIdName());
                            }
                            else if(selParent.isSecondary())
                            {
                                selParent.getParent().setChildren(selParent.getParent().getPrimary()
                                        , selParent.getPrimary() ,selParent.getParent().getHeadRecipe());
                                aLeaf.setParent(selParent.getParent().getSecondary());
                                deleted.add(aNote);
                                parent.getPR().anyToElement.remove(aNote.getIdName());
                            }
                        }
                        parent.getPR().setEdited(true);
                    }
                    else
                    {
                        deleted.add(aNote);
                        parent.getPR().anyToElement.remove(aNote.getIdName());
                        parent.getPR().setEdited(true);
                    }
                }
                else
                {
                    aLeaf.removeHead(aNote);
                    deleted.add(aNote);
                    parent.getPR().anyToElement.remove(aNote.getIdName());
                    parent.getPR().setEdited(true);
                }
            }
            else
            {
                deleted.add(aNote);
                parent.getPR().anyToElement.remove(aNote.getIdName());
            }
        }
        parent.prUpdated("DELETE");
        selectedSet = deleted;
        return selectedSet;
    }

    /**
     * Swaps the two children of the selected branch's parent and keeps its recipe. Ignored while a
     * new branch is being placed, and does nothing without a pick.
     */
    public void tsExchangeSelected()
    {
        if(dragStatus==4) return; // in moving mode
        if(selectedTs!=null)
        {
            TSNode selPar = selectedTs.getParent();
            selPar.setChildren(selPar.getSecondary(),selPar.getPrimary()
                    ,selPar.getHeadRecipe());
            // After the swap, the pick moves to whichever child is now secondary. If selectedTs
            // was secondary, the pick switches to its former sibling; if it was primary, it stays
            // on selectedTs.
            selectedTs = selPar.getSecondary();
            selectedSet = selectedTs.getDescendantNotes();
            parent.getTS().setEdited(true);
            makeBackGround();
            repaint();
            parent.tsUpdated("EXCHANGE");
        }
    }

    /**
     * Prolongational version of the child swap, blocked during mode 14.
     */
    public void prExchangeSelected()
    {
        if(dragStatus==14) return; // in moving mode
        if(selectedPr!=null)
        {
            PRNode selPar = selectedPr.getParent();
            selPar.setChildren(selPar.getSecondary(),selPar.getPrimary()
                    ,selPar.getHeadRecipe());
            selectedPr = selPar.getSecondary();
            selectedSet = selectedPr.getDescendantNotes();
            parent.getPR().setEdited(true);
            makeBackGround();
            repaint();
            parent.prUpdated("EXCHANGE");
        }
    }

    /**
     * Draws in layers: the root handles, then the prolongational tree, then the time-span tree
     * with its links and previews, and finally the inherited notes on top. Each tree walk also
     * refreshes its hit-test map and drop target.
     */
    @Override
    synchronized public void paintComponent(Graphics g)
    {
        super.paintComponent(g);

        // heipoint splits the height into 128 pitch rows, and mulpoint is pixels per time unit
        // across the width minus the 14-pixel margin. A note anchors at x = (start + 0.1·duration
        // − leftMostTime)·mulpoint + 14 and y = (127.5 − noteNumber%1200)·heipoint.
        double heipoint = (double) getHeight()/128;
        float floatHeight = (float) heipoint;
        // For example, width 1014 with times 0 to 1000 gives mulpoint 1, so a note at 200 lasting
        // 100 anchors at x = 224. With height 256, note number 60 anchors at y = 67.5·2 = 135.
        double mulpoint = ((double)getWidth()-14)/(rightMostTime-leftMostTime);

        Graphics2D g2d = (Graphics2D) g;
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_RENDERING,RenderingHints.VALUE_RENDER_SPEED);
        // Clips off the 14-pixel left margin, matching the +14 offset in every x coordinate and
        // the X ≥ 14 clamps in the mouse handlers.
        g2d.clipRect(14,0,getWidth()-14,getHeight());
        g2d.setStroke(new BasicStroke(5));
        g2d.setColor(new Color(0.3f, 0.3f, 0.4f));
        // Each 30×30 oval's top-left is the handle fraction times the panel size, the same box the
        // press hit test uses.
        g2d.drawOval((int)(tsRootHandleX*getWidth()),(int)(tsRootHandleY*getHeight()),30,30);
        g2d.setColor( new Color(0.4f, 0.3f, 0.3f));
        g2d.drawOval((int)(prRootHandleX*getWidth()),(int)(prRootHandleY*getHeight()),30,30);

        if(parent.getPR() != null && parent.getPR().getRootPrNode()!=null && parent.getPR().isShow())
        {
        	// draw lines from root to head of prolongation tree
            Stroke savedStroke = g2d.getStroke();
            g2d.setStroke(new BasicStroke(1f));

            Line2D aLine = new Line2D.Double();

            PRNode rootPr = parent.getPR().getRootPrNode();
            // Resetting the drop target before the walk means only the current pointer position
            // can produce a target.
            prTmpMove = null;
            
            Note headNote2 = rootPr.getTheHead();
            
            double rtpx2 = prRootHandleX*getWidth()+15;
            double rtpy2 = prRootHandleY*getHeight()+15;
            // Uses the same anchor formula as every other note position in this class.
            double nnx2 = (headNote2.getAbsoluteTime()+headNote2.getDuration()*0.1-leftMostTime)*mulpoint+14;
            double nny2 = (127.5-(double)(headNote2.getNoteNumber()%1200))*heipoint;

            double dep2 = rootPr.getDepth();
            // atan2 gets (dx, dy), so sin gives the x step and cos the y step. The start point
            // moves 19 pixels from the handle centre toward the head, clearing the oval's edge; a
            // head straight below gives angle 0 and a step of 19 down.
            double rad2 = Math.atan2(nnx2-rtpx2,nny2-rtpy2);
            rtpx2 += 19*Math.sin(rad2);
            rtpy2 += 19*Math.cos(rad2);
            
            // The map is nulled while the new one is built and only then published.
            showingPrNodeMap = null;
            HashMap shPrMap = new HashMap();

            // The root's own line and marker are drawn unless the root reports itself as
            // secondary. With no parent the recipe stays PROGRESSION, so the root marker is
            // outlined.
            if(!rootPr.isSecondary())
            {
                if(rootPr.equals(selectedPr) || rootPr.getAncestor().contains(selectedPr))
                    g2d.setColor( new Color(1f, 0.6f, 0f));
                else
                    g2d.setColor( rootPr.getTheHead().getVoice().getColor());

                aLine.setLine(rtpx2,rtpy2,nnx2,nny2);
                g2d.draw(aLine);
                
                Ellipse2D aRec = new Ellipse2D.Double(rtpx2-4,rtpy2-4,8,8);
                int recipe = PRNode.PROGRESSION;
                if(rootPr.getParent()!=null)
                    recipe = rootPr.getParent().getHeadRecipe();
                if(selectedPr!=null && (rootPr.equals(selectedPr)||rootPr.getAncestor().contains(selectedPr.getParent())))
                    g2d.setColor( new Color(1f, 0.6f, 0f));
                if(recipe == PRNode.PROGRESSION)
                    g2d.draw(aRec );
                else g2d.fill(aRec);

                // Registering the root marker lets a click on it reach the root-pick path in
                // formMousePressedGT.
                shPrMap.put(aRec,rootPr);
            }
            // Recurses through the whole prolongational tree from the shifted start point, filling
            // shPrMap and possibly prTmpMove.
            drawLineToHeadPR(g2d, rootPr, mulpoint,heipoint,rtpx2,rtpy2,aLine,shPrMap);
            showingPrNodeMap = shPrMap;

            g2d.setStroke(savedStroke);
            // While rewiring with a target, the target segment is drawn thick and the picked
            // subtree is drawn as a 60%-opaque preview starting from that segment's midpoint.
            if(prTmpMove!=null && dragStatus == 12)
            {
                g2d.setColor(new Color(1f, 0.6f, 0f));
                Stroke stroke = g2d.getStroke();
                g2d.setStroke(new BasicStroke(4));
                g2d.draw(prTmpMoveLine);
                g2d.setStroke(new BasicStroke(2));
                g2d.setColor(new Color(0.9f, 0.3f, 0f));

                AlphaComposite ac = AlphaComposite.getInstance(AlphaComposite.SRC_OVER,0.6f);
                g2d.setComposite(ac);

                drawLineToHead2PR(g2d,selectedPr,mulpoint,heipoint,prHandleTmpMoveX,prHandleTmpMoveY,aLine);
                g2d.setStroke(stroke);
            }
            else
                if(dragStatus == 14)
                {
                    // While placing a new branch, the preview follows the pointer, and the target
                    // segment is highlighted once one is found.
                    Stroke stroke = g2d.getStroke();
                    if(prTmpMove!=null) {
                        g2d.setColor(new Color(1f, 0.6f, 0f));
                        g2d.setStroke(new BasicStroke(4));
                        g2d.draw(prTmpMoveLine);
                    }
                    g2d.setStroke(new BasicStroke(2));
                    g2d.setColor(new Color(0.9f, 0.3f, 0f));

                    AlphaComposite ac = AlphaComposite.getInstance(AlphaComposite.SRC_OVER,0.6f);
                    g2d.setComposite(ac);

                    drawLineToHead2PR(g2d,selectedPr,mulpoint,heipoint,prHandleTmpX,prHandleTmpY,aLine);
                    g2d.setStroke(stroke);
                }
        }
        
        // The time-span layer draws only when a root exists and the tree is shown; rtpx and rtpy
        // start at the handle centre, 15 pixels into the 30-pixel oval.
        if(parent != null && parent.getTS() != null && parent.getTS().getRootTsNode()!=null && parent.getTS().isShow())
        {
            double rtpx = tsRootHandleX*getWidth()+15;
            double rtpy = tsRootHandleY*getHeight()+15;

            Stroke savedStroke = g2d.getStroke();

            // Declared but not passed to any stroke in this method.
            float[] dashPattern= new float[] { 4f, 4f, 4f, 4f };

            // Stable links run from each selected note to the head of its stable Temp's owner; INF
            // and null stables draw nothing.
            if(showTemporalStable) // draw lines between notes and their stable
            {
                g2d.setStroke(new BasicStroke(1));
                g2d.setColor(new Color(0.1f, 0.3f, 0f));

                Iterator noteIter2 = selectedSet.iterator();
                while(noteIter2.hasNext())
                {
                    Note aNote = (Note) noteIter2.next();
                    TSNode aLeaf = (TSNode) parent.getTS().anyToElement.get(aNote.getIdName());
                    if(aLeaf==null) continue;
                    double anotex = (aNote.getAbsoluteTime()+aNote.getDuration()*0.1-leftMostTime)*mulpoint+14;
                    double anotey = (127.5-(double)(aNote.getNoteNumber()%1200))*heipoint;
                    // Curve control point pushed away from the root handle by 10% in x and 14% in
                    // y. For a note at (300, 200) with the handle centre at (100, 100), it lands
                    // at (320, 214).
                    double anotevw = anotex+(anotex-rtpx)*0.1;
                    double anotevh = anotey+(anotey-rtpy)*0.14;
                    // goto stable
                    Temp stable = aLeaf.getAt().getStable();
                    if(stable!=null && stable != Temp.INF && stable.getOwner()!=null)
                    {
                        Note bNote = stable.getOwner().getTheHead();
                        if(bNote!=null)
                        {
                            double bnotex = (bNote.getAbsoluteTime()+bNote.getDuration()*0.1-leftMostTime)*mulpoint+14;
                            double bnotey = (127.5-(double)(bNote.getNoteNumber()%1200))*heipoint;
                            if(drawWithCurve)
                                g2d.draw(new QuadCurve2D.Double(anotex, anotey, anotevw, anotevh, bnotex, bnotey));
                            else
                                g2d.draw(new Line2D.Double(anotex, anotey, bnotex, bnotey));
                        }
                    }
                }
            }

            // Non-stable links use the same anchors. INF links run to a panel edge chosen by the
            // stable direction, and other links run to the head of the non-stable Temp's owner.
            if(showTemporalNonStable) // draw lines between notes and their non-stable
            {
                g2d.setStroke(new BasicStroke(1));
                g2d.setColor(new Color(0f, 0.5f, 0f));

                Iterator noteIter2 = selectedSet.iterator();
                while(noteIter2.hasNext())
                {
                    Note aNote = (Note) noteIter2.next();
                    TSNode aLeaf = (TSNode) parent.getTS().anyToElement.get(aNote.getIdName());
                    if(aLeaf==null) continue;
                    double anotex = (aNote.getAbsoluteTime()+aNote.getDuration()*0.1-leftMostTime)*mulpoint+14;
                    double anotey = (127.5-(double)(aNote.getNoteNumber()%1200))*heipoint;
                    double anotevw = anotex+(anotex-rtpx)*0.1;
                    double anotevh = anotey+(anotey-rtpy)*0.14;
                    // A deeper control point (34% in y) is used for the INF links so they bow
                    // further than links between notes.
                    double anotevw2 = anotex+(anotex-rtpx)*0.1;
                    double anotevh2 = anotey+(anotey-rtpy)*0.34;
                    // goto nonstable
                    Temp nstable = aLeaf.getAt().getNonStable();
                    if(nstable==Temp.INF)
                    {
                         // draw line to - or + inf
                        int stableDirection = aLeaf.getAt().getStableDirection();
                        // Direction 1 sends the INF link to the left edge and direction -1 to the
                        // right edge, both at height 0.75·height − 0.5·rtpy. Direction 0 draws
                        // nothing.
                        if(stableDirection==1)
                        {
                            if(drawWithCurve)
                                g2d.draw(new QuadCurve2D.Double(anotex, anotey, anotevw2, anotevh2, 14, getHeight()*0.75-rtpy*0.5));
                            else
                                g2d.draw(new Line2D.Double(anotex, anotey, 14, getHeight()*0.75-rtpy*0.5));
                        }
                        if(stableDirection==-1)
                        {
                            if(drawWithCurve)
                                g2d.draw(new QuadCurve2D.Double(anotex, anotey, anotevw2, anotevh2, getWidth(), getHeight()*0.75-rtpy*0.5));
                            else
                                g2d.draw(new Line2D.Double(anotex, anotey, getWidth(), getHeight()*0.75-rtpy*0.5));
                        }
                        
                    }
                    else if(nstable!=null && nstable.getOwner()!=null)
                    {
                        Note bNote = nstable.getOwner().getTheHead();
                        if(bNote!=null)
                        {
                            double bnotex = (bNote.getAbsoluteTime()+bNote.getDuration()*0.1-leftMostTime)*mulpoint+14;
                            double bnotey = (127.5-(double)(bNote.getNoteNumber()%1200))*heipoint;
                            if(drawWithCurve)
                                g2d.draw(new QuadCurve2D.Double(anotex, anotey, anotevw, anotevh, bnotex, bnotey));
                            else
                                g2d.draw(new Line2D.Double(anotex, anotey, bnotex, bnotey));
                        }
                    }
                }
            }

            // Mode 5 preview: every selected note with a non-stable Temp gets a line or curve to
            // the pointer, and the note under the pointer becomes the candidate target.
            if(dragStatus == 5)
            {
                // adjust temp
                Iterator noteIter2 = selectedSet.iterator();
                g2d.setStroke(new BasicStroke(2));
                g2d.setColor(new Color(0f, 0.7f, 0.5f));
                while(noteIter2.hasNext())
                {
                    Note aNote = (Note) noteIter2.next();
                    TSNode aLeaf = (TSNode) parent.getTS().anyToElement.get(aNote.getIdName());
                    if(aLeaf==null) continue;
                    double anotex = (aNote.getAbsoluteTime()+aNote.getDuration()*0.1-leftMostTime)*mulpoint+14;
                    double anotey = (127.5-(double)(aNote.getNoteNumber()%1200))*heipoint;
                    double anotevw = anotex+(anotex-rtpx)*0.1;
                    double anotevh = anotey+(anotey-rtpy)*0.14;
                    // goto nonstable
                    Temp nstable = aLeaf.getAt().getNonStable();
                    if(nstable!=null)
                    {
                        if(drawWithCurve)
                            g2d.draw(new QuadCurve2D.Double(anotex, anotey, anotevw, anotevh, tsHandleTmpX, tsHandleTmpY));
                        else
                            g2d.draw(new Line2D.Double(anotex, anotey, tsHandleTmpX, tsHandleTmpY));
                    }
                }

                // find note under cursor
                settingTempTarget = null;
                // Inverts the screen mapping, without the 0.1·duration shift. With height 256 and
                // pointer y 135, the pitch is (1 − 135/256)·128 ≈ 60.5, truncated to 60.
                selectionNowX = (tsHandleTmpX-14)/((double)getWidth()-14)*(rightMostTime-leftMostTime)+leftMostTime;
                selectionNowY = (int) ((1-tsHandleTmpY/(double)getHeight())*128f);
                g2d.setStroke(new BasicStroke(3));
                g2d.setColor(new Color(1f,0.1f,0.2f));

                // The first note in noteListInRangeEndOrder that is not selected, has a leaf with
                // a Temp, matches the pitch row and spans the pointer time becomes
                // settingTempTarget; it is outlined and the scan stops.
                Iterator candidateIter = noteListInRangeEndOrder.iterator();
                while(candidateIter.hasNext())
                {
                    Note candidateNote = (Note) candidateIter.next();
                    if(selectedSet.contains(candidateNote)) continue;
                    TSNode candidateLeaf = (TSNode) parent.getTS().anyToElement.get(candidateNote.getIdName());

                    if(candidateLeaf!=null
                        && candidateNote.getNoteNumber()%1200==selectionNowY
                            && candidateNote.getAbsoluteTime()<=selectionNowX
                            && candidateNote.getDuration()+candidateNote.getAbsoluteTime()>=selectionNowX)
                    {
                        if(candidateLeaf.getAt()!=null)
                        {
                            g2d.draw(new Rectangle2D.Double((candidateNote.getAbsoluteTime()
                            		-leftMostTime)*mulpoint+14,(127-candidateNote.getNoteNumber()%1200)*heipoint
                            		,candidateNote.getDuration()*mulpoint,heipoint));
                            settingTempTarget = candidateLeaf.getAt();
                            break;
                        }
                    }
                }
            }
            // Restores the stroke and full opacity before drawing the time-span tree itself.
            g2d.setStroke(savedStroke);
            g2d.setComposite(AlphaComposite.SrcOver);
            
            // draw line from root to head of ts tree
            TSNode rootTs = parent.getTS().getRootTsNode();
            Line2D aLine = new Line2D.Double();

            // Resetting the drop target before the walk means only the current pointer position
            // can produce a target.
            tsTmpMove = null;
            
            Note headNote = rootTs.getTheHead();
            double nnx = (headNote.getAbsoluteTime()+headNote.getDuration()*0.1-leftMostTime)*mulpoint+14;
            double nny = (127.5-(double)(headNote.getNoteNumber()%1200))*heipoint;

            double dep = rootTs.getDepth();
            // Same 19-pixel step off the handle centre as the prolongational root, from the
            // unshifted handle centre.
            double rad = Math.atan2(nnx-rtpx,nny-rtpy);
            rtpx += 19*Math.sin(rad);
            rtpy += 19*Math.cos(rad);
            savedStroke = g2d.getStroke();
            g2d.setStroke(new BasicStroke(1.2f));
            showingTsNodeMap = null;
            HashMap shTsMap = new HashMap();

            // Time-span markers are 8×8 squares: outlined for ORDINARY and filled for other
            // recipes. A parentless root stays outlined.
            if(!rootTs.isSecondary())
            {
                if(rootTs.equals(selectedTs) || rootTs.getAncestor().contains(selectedTs))
                    g2d.setColor( new Color(0f, 0.6f, 1f));
                else
                    g2d.setColor( rootTs.getTheHead().getVoice().getNoteColor());

            	aLine.setLine(rtpx,rtpy,nnx,nny);
                g2d.draw(aLine);
                Rectangle2D aRec = new Rectangle2D.Double(rtpx-4,rtpy-4,8,8);
                int recipe = TSNode.ORDINARY;
                if(rootTs.getParent()!=null)
                    recipe = rootTs.getParent().getHeadRecipe();
                if(selectedTs!=null && (rootTs.equals(selectedTs)||rootTs.getAncestor().contains(selectedTs.getParent())))
                    g2d.setColor(new Color(0f, 0.6f, 1f));
                if(recipe == TSNode.ORDINARY)
                    g2d.draw(aRec );
                else g2d.fill(aRec);

            	shTsMap.put(aRec,rootTs);
            }
            // Walks the time-span tree, drawing branches, filling shTsMap and possibly setting
            // tsTmpMove for the release handler.
            drawLineToHead(g2d, rootTs, mulpoint,heipoint,rtpx,rtpy,aLine,shTsMap);
            showingTsNodeMap = shTsMap;

            g2d.setStroke(savedStroke);
            // Rewire and placement previews, as for the prolongational tree but in blue, starting
            // from the segment midpoint or the pointer respectively.
            if(tsTmpMove!=null && dragStatus == DRAG_TIME_SPAN_TREE_NODE)
            {
                g2d.setColor(new Color(0f, 0.6f, 1f));
                Stroke stroke = g2d.getStroke();
                g2d.setStroke(new BasicStroke(4));
                g2d.draw(tsTmpMoveLine);
                g2d.setStroke(new BasicStroke(2));
                g2d.setColor(new Color(0f, 0.3f, 0.9f));

                AlphaComposite ac = AlphaComposite.getInstance(AlphaComposite.SRC_OVER,0.6f);
                g2d.setComposite(ac);

                drawLineToHead2(g2d,selectedTs,mulpoint,heipoint,tsHandleTmpMoveX,tsHandleTmpMoveY,aLine);
                g2d.setStroke(stroke);
            }
            else
                if(dragStatus == 4)
                {
                    Stroke stroke = g2d.getStroke();
                    if(tsTmpMove!=null) {
                        g2d.setColor(new Color(0f, 0.6f, 1f));
                        g2d.setStroke(new BasicStroke(4));
                        g2d.draw(tsTmpMoveLine);
                    }
                    g2d.setStroke(new BasicStroke(2));
                    g2d.setColor(new Color(0f, 0.3f, 0.9f));

                    AlphaComposite ac = AlphaComposite.getInstance(AlphaComposite.SRC_OVER,0.6f);
                    g2d.setComposite(ac);

                    drawLineToHead2(g2d, selectedTs, mulpoint, heipoint, tsHandleTmpX, tsHandleTmpY, aLine);
                    g2d.setStroke(stroke);
                }
        }
        paintNotes(g2d, mulpoint,heipoint);// paint notes & draw other info
    }

    int debugC = 0;
    private JMenu jMenu1;
    private JMenu jMenu2;
    private JSeparator jSeparator1;
    private JSeparator jSeparator2;
    private JSeparator jSeparator3;
    private JSeparator jSeparator4;
    private JSeparator jSeparator41;
    private JSeparator jSeparator42;
    private JSeparator jSeparator5;

    /**
     * The only public menu; both tree builders hide it before they start rebuilding.
     */
    public JPopupMenu notePopupMenu;
    private JMenuItem prExchangeMenuItem;
    private JMenuItem prMakeChordMenuItem;
    private JMenuItem prMakeDefaultTreeMenuItem;
    private JPopupMenu prPopupMenu;
    private JRadioButtonMenuItem prProgressionRadioButtonMenuItem;
    private JMenuItem prRemoveFromBranchMenuItem;
    private JCheckBoxMenuItem prShowPrimaryMenuItem;
    private JCheckBoxMenuItem prShowSecondaryMenuItem;
    private JRadioButtonMenuItem prStrongRadioButtonMenuItem;
    private JRadioButtonMenuItem prWeakRadioButtonMenuItem;
    private JRadioButtonMenuItem tsCadentialRetainRadioButtonMenuItem;
    private JMenuItem tsExchangeMenuItem;
    private JRadioButtonMenuItem tsFusionRadioButtonMenuItem;
    private JMenuItem tsMakeChordMenuItem;
    private JMenuItem tsMakeDefaultTreeMenuItem;
    private JMenuItem tsMakeFusedTreeMenuItem;
    private JRadioButtonMenuItem tsOrdinaryRadioButtonMenuItem;
    private JPopupMenu tsPopupMenu;
    private JMenuItem tsRemoveFromBranchMenuItem;
    private JMenuItem tsSetNonStableTempMenuItem;
    private JMenuItem tsSetNonStableToInfMenuItem;
    private JCheckBoxMenuItem tsShowPrimaryMenuItem;
    private JCheckBoxMenuItem tsShowSecondaryMenuItem;
    private JRadioButtonMenuItem tsTransformationRadioButtonMenuItem;


    /**
     * Draws one node and recurses into its children. The segment from (tmpx, tmpy) toward the
     * node's head is cut at 1/depth to get the children's start point; from (0, 0) toward a head
     * at (100, 200) with depth 4, that point is (25, 50).
     */
    private void drawLineToHead(Graphics2D g2d
            ,TSNode aTs, double mulpoint,double heipoint
            , double tmpx, double tmpy, Line2D aLine,HashMap shTsMap)
    {
        Note headNote = aTs.getTheHead();
        // A node without a head is skipped together with its whole subtree.
        if(headNote == null) return;
        double nnx = (headNote.getAbsoluteTime()+headNote.getDuration()*0.1-leftMostTime)*mulpoint+14;
        double nny = (127.5-(double)(headNote.getNoteNumber()%1200))*heipoint;
        double dep = aTs.getDepth();

        // Only secondary children draw a line and marker here; a primary child adds no line of its
        // own.
        if(aTs.isSecondary())
        {
            if(aTs.equals(selectedTs) || aTs.getAncestor().contains(selectedTs))
                g2d.setColor( new Color(0f, 0.6f, 1f));
            else
                g2d.setColor( aTs.getTheHead().getVoice().getNoteColor());

            Rectangle2D aRec = null;
            // Hidden voices get neither a line nor a marker, so their nodes cannot be picked until
            // the voice is shown again.
            if(aTs.getTheHead().getVoice().isShow())
            {
                aLine.setLine(tmpx,tmpy,nnx,nny);
                g2d.draw(aLine);
                aRec = new Rectangle2D.Double(tmpx-4,tmpy-4,8,8);
            }
            int recipe = TSNode.ORDINARY;
            if(aTs.getParent()!=null)
                recipe = aTs.getParent().getHeadRecipe();
            if(aRec!=null)
            {
                if(recipe == TSNode.ORDINARY)
                    g2d.draw(aRec );
                else g2d.fill(aRec);
                
                // Each visible marker is registered for click hit-testing in formMousePressedGT.
                shTsMap.put(aRec,aTs);
            }
        }

        // ddppx and ddppy are this node's branching point and the start point for both children.
        double ddppx = tmpx + (nnx-tmpx)/dep;
        double ddppy = tmpy + (nny-tmpy)/dep;

        // Rewire hit test: this node's segment up to its branching point must cross an 8×8 box at
        // (x−3, y−4) around the pointer. The node is rejected if it is the picked branch, lies
        // inside it, is its parent, is the root, or is one of its siblings.
        if(dragStatus == DRAG_TIME_SPAN_TREE_NODE && tsTmpMove == null
                )
        {
            Line2D hitLine = new Line2D.Double(tmpx,tmpy,ddppx,ddppy);
            if (
                    hitLine.intersects(tsHandleTmpX-3, tsHandleTmpY-4, 8, 8)
                    &&
                    !selectedTs.isAncestorOf( aTs )
                    && !aTs.equals( selectedTs )
                    && !selectedTs.getParent().equals( aTs )
                    && aTs.getParent() != null
                    && !aTs.getParent().equals( selectedTs.getParent() )
                    )
            {
                // The first match in traversal order wins, because the guard requires tsTmpMove to
                // still be null; its midpoint becomes the preview origin.
                tsHandleTmpMoveX = (tmpx + ddppx)/2;
                tsHandleTmpMoveY = (tmpy + ddppy)/2;
                tsTmpMove = aTs;
                tsTmpMoveLine = hitLine;
            }
        }
        else
        if(dragStatus == 4 && tsTmpMove == null)
        {
            // Placement hit test: any non-root segment under the pointer can receive the new
            // branch.
            Line2D hitLine = new Line2D.Double(tmpx,tmpy,ddppx,ddppy);
            if(
                    hitLine.intersects(tsHandleTmpX-3, tsHandleTmpY-4, 8, 8)
                    && aTs.getParent() != null)
            {
                tsHandleTmpMoveX = (tmpx + ddppx)/2;
                tsHandleTmpMoveY = (tmpy + ddppy)/2;
                tsTmpMove = aTs;
                tsTmpMoveLine = hitLine;
            }
        }
        // rep chord lines
        if(aTs.isLeaf() && aTs.getHead().size()>1)
        {
            // A chord leaf joins its head notes with a thin green polyline in head-set iteration
            // order, then restores the previous stroke and colour.
            Stroke savedStroke = g2d.getStroke();
            g2d.setStroke(new BasicStroke(1));
            Color savedColor = g2d.getColor();
            g2d.setColor( new Color(0.2f,0.45f,0.2f) );
            Iterator headIter = aTs.getHead().iterator();
            Note chordNote = (Note) headIter.next();
            nnx = (chordNote.getAbsoluteTime()+chordNote.getDuration()*0.1-leftMostTime)*mulpoint+14;
            nny = (127.5-(double)(chordNote.getNoteNumber()%1200))*heipoint;
            while(headIter.hasNext())
            {
                chordNote = (Note) headIter.next();
                double nnxx = (chordNote.getAbsoluteTime()+chordNote.getDuration()*0.1-leftMostTime)*mulpoint+14;
                double nnyy = (127.5-(double)(chordNote.getNoteNumber()%1200))*heipoint;
                aLine.setLine(nnx,nny,nnxx,nnyy);
                g2d.draw(aLine);
                
                nnx = nnxx; nny = nnyy;
            }
            g2d.setStroke(savedStroke);
            g2d.setColor(savedColor);
        }

        // Depth 1 marks a leaf, where the recursion stops.
        if(dep == 1) {
            return; // became leaf node
        }

        // The primary child is visited before the secondary one, which decides which overlapping
        // segment the hit test finds first.
        if(aTs.getPrimary() != null)
            drawLineToHead(g2d, aTs.getPrimary(), mulpoint,heipoint,ddppx,ddppy,aLine,shTsMap);
        if(aTs.getSecondary() != null)
            drawLineToHead(g2d, aTs.getSecondary(), mulpoint,heipoint,ddppx,ddppy,aLine,shTsMap);
    }

    /**
     * Draws the translucent preview of a subtree. It is the same geometry as drawLineToHead, with
     * no hit test, no map, no voice check and no selection colouring.
     */
    private void drawLineToHead2(Graphics2D g2d
            ,TSNode aTs, double mulpoint,double heipoint
            , double tmpx, double tmpy, Line2D aLine)
    {
        Note headNote = aTs.getTheHead();
        double nnx = (headNote.getAbsoluteTime()+headNote.getDuration()*0.1-leftMostTime)*mulpoint+14;
        double nny = (127.5-(double)(headNote.getNoteNumber()%1200))*heipoint;
        double dep = aTs.getDepth();

        // A parentless start node, such as a freshly built branch, also gets its line and square,
        // so the preview is connected to the pointer.
        if(aTs.isSecondary() || aTs.getParent() == null)
        {
            aLine.setLine(tmpx,tmpy,nnx,nny);
            g2d.draw(aLine);
            
            Rectangle2D aRec = new Rectangle2D.Double(tmpx-4,tmpy-4,8,8);
            g2d.draw(aRec );
        }
        
        double ddppx = tmpx + (nnx-tmpx)/dep;
        double ddppy = tmpy + (nny-tmpy)/dep;
        
        // Depth 1 ends the recursion at a leaf.
        if(dep == 1) return; // became leaf node
        
        if(aTs.getPrimary() != null)
            drawLineToHead2(g2d, aTs.getPrimary(), mulpoint,heipoint,ddppx,ddppy,aLine);
        if(aTs.getSecondary() != null)
            drawLineToHead2(g2d, aTs.getSecondary(), mulpoint,heipoint,ddppx,ddppy,aLine);
    }

    /**
     * Prolongational preview twin of drawLineToHead2, drawing 6-pixel circles instead of squares.
     */
    private void drawLineToHead2PR(Graphics2D g2d
            ,PRNode aPr, double mulpoint,double heipoint
            , double tmpx, double tmpy, Line2D aLine)
    {
        Note headNote = aPr.getTheHead();
        double nnx = (headNote.getAbsoluteTime()+headNote.getDuration()*0.1-leftMostTime)*mulpoint+14;
        double nny = (127.5-(double)(headNote.getNoteNumber()%1200))*heipoint;
        double dep = aPr.getDepth();

        if(aPr.isSecondary() || aPr.getParent() == null)
        {
            aLine.setLine(tmpx,tmpy,nnx,nny);
            g2d.draw(aLine);
            
            Ellipse2D aRec = new Ellipse2D.Double(tmpx-3,tmpy-3,6,6);
            g2d.draw(aRec );
        }
        
        double ddppx = tmpx + (nnx-tmpx)/dep;
        double ddppy = tmpy + (nny-tmpy)/dep;
        
        if(dep == 1) return; // became leaf node
        
        if(aPr.getPrimary() != null)
            drawLineToHead2PR(g2d, aPr.getPrimary(), mulpoint,heipoint,ddppx,ddppy,aLine);
        if(aPr.getSecondary() != null)
            drawLineToHead2PR(g2d, aPr.getSecondary(), mulpoint,heipoint,ddppx,ddppy,aLine);
    }

    /**
     * Returns a copy, so callers cannot change the panel's selection through it.
     */
    public Set getSelectedSet()
    {
        return new HashSet(selectedSet);
    }

    /**
     * Rebuilds the selection in place from note id strings, resolved through the Profile's MXML.
     * Every element of ids must be a String.
     */
    public void setSelectedSet(Set ids)
    {
        // Clearing keeps the same Set object, so any other holder of it sees the new contents.
        selectedSet.clear();
        Profile profile = parent;
        Iterator idIter = ids.iterator();
        while(idIter.hasNext())
        {
            String id = (String) idIter.next();
            selectedSet.add(profile.getMXML().getNoteFromID(id));
        }
    }

    /**
     * Prolongational version of drawLineToHead. It uses 6-pixel circles, and each of the three
     * recipes has its own fill style: PROGRESSION half-white, WEAK solid colour, STRONG half-white
     * with a coloured ring.
     */
    private void drawLineToHeadPR(Graphics2D g2d
            ,PRNode aPr, double mulpoint,double heipoint
            , double tmpx, double tmpy, Line2D aLine, HashMap shPrMap)
    {
        Note headNote = aPr.getTheHead();
        if(headNote == null) return;
        double nnx = (headNote.getAbsoluteTime()+headNote.getDuration()*0.1-leftMostTime)*mulpoint+14;
        double nny = (127.5-(double)(headNote.getNoteNumber()%1200))*heipoint;
        double dep = aPr.getDepth();

        // Only secondary children draw a line and a marker, and only when their voice is shown.
        if(aPr.isSecondary())
        {
            aLine.setLine(tmpx,tmpy,nnx,nny);
            if(aPr.equals(selectedPr) || aPr.getAncestor().contains(selectedPr))
                    g2d.setColor( new Color(0.1f, 0.6f, 0f));
                else
                    g2d.setColor( aPr.getTheHead().getVoice().getColor() );

            Ellipse2D aRec = null;
            if(aPr.getTheHead().getVoice().isShow())
            {
                aLine.setLine(tmpx,tmpy,nnx,nny);
                g2d.draw(aLine);
                aRec = new Ellipse2D.Double(tmpx-3,tmpy-3,6,6);
                
            }
            int recipe = PRNode.PROGRESSION;
            if(aPr.getParent()!=null)
                recipe = aPr.getParent().getHeadRecipe();
            if(aRec!=null)
            {
                // Orange marks the picked branch and the children of its parent's subtree; other
                // markers use the voice colour.
                if(selectedPr!=null && (aPr.equals(selectedPr)||aPr.getAncestor().contains(selectedPr.getParent())))
                {
                    if(recipe == PRNode.PROGRESSION)
                    {
                        g2d.setColor( new Color(1f, 1f, 1f,0.5f));
                        g2d.fill( aRec );
                    }
                    if(recipe == PRNode.WEAK)
                    {
                        g2d.setColor( new Color(1f, 0.6f, 0f));
                        g2d.fill( aRec );
                    }
                    if(recipe == PRNode.STRONG)
                    {
                        g2d.setColor( new Color(1f, 1f, 1f,0.5f));
                        g2d.fill( aRec );
                        g2d.setColor( new Color(1f, 0.6f, 0f));
                        g2d.draw( aRec );
                    }
                }
                else
                {
                    if(recipe == PRNode.PROGRESSION)
                    {
                        g2d.setColor( new Color(1f, 1f, 1f,0.5f));
                        g2d.fill( aRec );
                    }
                    if(recipe == PRNode.WEAK)
                    {
                        g2d.setColor( aPr.getTheHead().getVoice().getColor() );
                        g2d.fill( aRec );
                    }
                    if(recipe == PRNode.STRONG)
                    {
                        g2d.setColor( new Color(1f, 1f, 1f,0.5f));
                        g2d.fill( aRec );
                        g2d.setColor( aPr.getTheHead().getVoice().getColor() );
                        g2d.draw( aRec );
                    }
                }
                // The circle is registered so formMousePressedGT can pick this node.
                shPrMap.put(aRec,aPr);
            }
        }

        // The children start from the point 1/depth of the way toward this node's head, as in the
        // time-span walk.
        double ddppx = tmpx + (nnx-tmpx)/dep;
        double ddppy = tmpy + (nny-tmpy)/dep;

        // Rewire hit test with the same exclusions as drawLineToHead, against prHandleTmpX and
        // prHandleTmpY.
        if(dragStatus == 12 && prTmpMove == null
                )
        {
            Line2D hitLine = new Line2D.Double(tmpx,tmpy,ddppx,ddppy);
            if (
                    hitLine.intersects(prHandleTmpX-3, prHandleTmpY-4, 8, 8)
                    &&
                    !selectedPr.isAncestorOf( aPr )
                    && !aPr.equals( selectedPr )
                    && !selectedPr.getParent().equals( aPr )
                    && aPr.getParent() != null
                    && !aPr.getParent().equals( selectedPr.getParent() )
                    )
            {
                prHandleTmpMoveX = (tmpx + ddppx)/2;
                prHandleTmpMoveY = (tmpy + ddppy)/2;
                prTmpMove = aPr;
                prTmpMoveLine = hitLine;
            }
        }
        else
        if(dragStatus == 14 && prTmpMove == null)
        {
            // Placement hit test: any non-root segment under the pointer can receive the new
            // prolongational branch.
            Line2D hitLine = new Line2D.Double(tmpx,tmpy,ddppx,ddppy);
            if(
                    hitLine.intersects(prHandleTmpX-3, prHandleTmpY-4, 8, 8)
                    && aPr.getParent() != null)
            {
                prHandleTmpMoveX = (tmpx + ddppx)/2;
                prHandleTmpMoveY = (tmpy + ddppy)/2;
                prTmpMove = aPr;
                prTmpMoveLine = hitLine;
            }
        }
        // rep chord lines
        if(aPr.isLeaf() && aPr.getHead().size()>1)
        {
            // Chord leaves are joined by the same thin green polyline as in the time-span tree.
            Stroke savedStroke = g2d.getStroke();
            g2d.setStroke(new BasicStroke(1));
            Color savedColor = g2d.getColor();
            g2d.setColor( new Color(0.2f,0.45f,0.2f) );
            Iterator headIter = aPr.getHead().iterator();
            Note chordNote = (Note) headIter.next();
            nnx = (chordNote.getAbsoluteTime()+chordNote.getDuration()*0.1-leftMostTime)*mulpoint+14;
            nny = (127.5-(double)(chordNote.getNoteNumber()%1200))*heipoint;
            while(headIter.hasNext())
            {
                chordNote = (Note) headIter.next();
                double nnxx = (chordNote.getAbsoluteTime()+chordNote.getDuration()*0.1-leftMostTime)*mulpoint+14;
                double nnyy = (127.5-(double)(chordNote.getNoteNumber()%1200))*heipoint;
                aLine.setLine(nnx,nny,nnxx,nnyy);
                g2d.draw(aLine);
                
                nnx = nnxx; nny = nnyy;
            }
            g2d.setStroke(savedStroke);
            g2d.setColor(savedColor);
        }

        if(dep == 1) {
            return; // became leaf node
        }

        // Primary before secondary, so the primary side wins overlapping hit tests.
        if(aPr.getPrimary() != null)
            drawLineToHeadPR(g2d, aPr.getPrimary(), mulpoint,heipoint,ddppx,ddppy,aLine, shPrMap);
        if(aPr.getSecondary() != null)
            drawLineToHeadPR(g2d, aPr.getSecondary(), mulpoint,heipoint,ddppx,ddppy,aLine, shPrMap);
    }
}
