/*
 * Shows a Swing applet whose init fills the content pane with one NewJPanel, and whose main method
 * hosts the same applet in a JFrame by calling init itself. A click handler counts presses per
 * button through three index-matched arrays. The private initComponents assembles a large editor
 * form: rule tables and stability checkboxes on the left, a zoomable scroll area in the centre, an
 * eight-cell control grid above, a menu bar and a status strip. Text, fonts and icons come from
 * one ResourceMap, and the log and error-check controls are tied to properties of this object
 * through a BindingGroup that is bound as the last step.
 */
package com;

import com.mivivio.gttmeditor.GTTMEditorView;
import com.mivivio.gttmeditor.NewJPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

/**
 * Acts as its own ActionListener, so actionPerformed below can serve any button that registers
 * this applet; the handler tells buttons apart by object identity against the button array, not by
 * action command or text.
 */
public class InteractiveGTTMAnalyzerApplet extends JApplet
    implements ActionListener {
 
  /**
   * Buttons whose clicks actionPerformed counts; index i here pairs with label[i] and nbClick[i],
   * and since the loop runs over button.length while indexing the other two arrays, those arrays
   * need at least as many entries in the same order.
   */
  JButton [] button;
  /**
   * Labels that show the running count for the button at the same index; each label's text is
   * replaced in full on every matching click.
   */
  JLabel[] label;
  /**
   * Per-button click counters; a newly allocated int array starts every count at zero, and each
   * matching event adds one, so an int counter would wrap to a negative value after
   * Integer.MAX_VALUE clicks.
   */
  int[] nbClick;
 
  /**
   * Builds the applet's visible content; an applet container calls init once before showing the
   * applet, and main below calls it directly for the same effect.
   */
  public void init() {
    // Everything the user sees in the running applet comes from this one NewJPanel instance.
    JPanel panel = new NewJPanel();
    // add on a JApplet is forwarded to its content pane, whose default BorderLayout puts a
    // component added without a constraint in the centre, so the panel fills the applet.
    add(panel);
	
  }
   /**
    * Finds which counted button fired the event and updates that button's counter and label; an
    * event from any source not in the button array changes nothing.
    */
   public void actionPerformed(ActionEvent e) {
   // getSource gives the component that fired the event; it is compared by reference with each
   // array entry below.
   Object o = e.getSource();
     // Linear scan in array order, so with n buttons an unmatched source costs n comparisons.
     for (int i = 0; i < button.length; i++) {
       if (o == button[i]) {
         // The count is raised first so the label below shows the new total; for example a second
         // click on button[1] takes nbClick[1] from 1 to 2.
         nbClick[i]++;
         // The label text is rebuilt from the counter with five leading spaces as a fixed indent,
         // so after that second click label[1] reads "     Nb click: 2".
         label[i].setText("     Nb click: " + nbClick[i]);
         // Stops at the first match, so if the same button object sat at two indexes only the
         // lower index would be counted.
         break;
      }
    }
  }

  /**
   * Runs the applet as a desktop program by playing the role of the applet container: it creates
   * the frame, calls init itself and shows the result; start, stop and destroy are not called
   * here.
   */
  public static void main(String[] args) {
      final JFrame f = new JFrame("As an application");
      // EXIT_ON_CLOSE makes closing the window end the JVM through System.exit, rather than just
      // hiding the frame.
      f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
      // A fixed 300 by 100 pixel outer size that includes the frame decorations; because pack is
      // not used, the applet is squeezed or stretched to whatever space is left.
      f.setSize(300, 100);
      InteractiveGTTMAnalyzerApplet applet = new InteractiveGTTMAnalyzerApplet();
      // init has to run before the applet is added and shown, so the NewJPanel is already in place
      // when the frame is first laid out.
      applet.init();
      // "Center" is the BorderLayout constraint string; the frame's content pane uses
      // BorderLayout, so the applet takes all the space inside the frame.
      f.add(applet, "Center");
      // Made visible last, so the frame lays out and paints with the applet and its panel already
      // attached.
      f.setVisible(true);
  }
      




    /**
     * Builds the full editor form in one pass: it creates every component, sets names, sizes,
     * layouts and resource-driven text, nests the panels into mainPanel, wires the BeansBinding
     * bindings, adds the top-level containers to this applet and finally activates the bindings.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        // One constraints variable is reused, but each explicit placement below assigns a freshly
        // created GridBagConstraints, so gridx and gridy from an earlier add never carry over to a
        // later one.
        java.awt.GridBagConstraints gridBagConstraints;

        // The group collects every binding created below; none of them takes effect until
        // bindingGroup.bind() at the very end of this method.
        bindingGroup = new org.jdesktop.beansbinding.BindingGroup();

        // All components are created before any is configured, so the configuration code that
        // follows can nest and refer to any of them in any order.
        mainPanel = new javax.swing.JPanel();
        jPanel11 = new javax.swing.JPanel();
        jPanel12 = new javax.swing.JPanel();
        jPanel18 = new javax.swing.JPanel();
        jPanel19 = new javax.swing.JPanel();
        jButton9 = new javax.swing.JButton();
        jButton10 = new javax.swing.JButton();
        jScrollPane1 = new javax.swing.JScrollPane();
        gprAppliedTable = new javax.swing.JTable();
        jPanel27 = new javax.swing.JPanel();
        harmonyIsRegion = new javax.swing.JCheckBox();
        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        harmonyLabel = new javax.swing.JTextField();
        jPanel17 = new javax.swing.JPanel();
        jPanel23 = new javax.swing.JPanel();
        jButton13 = new javax.swing.JButton();
        jButton14 = new javax.swing.JButton();
        jScrollPane3 = new javax.swing.JScrollPane();
        mprAppliedTable = new javax.swing.JTable();
        jPanel24 = new javax.swing.JPanel();
        jButton17 = new javax.swing.JButton();
        jButton18 = new javax.swing.JButton();
        jPanel14 = new javax.swing.JPanel();
        jPanel34 = new javax.swing.JPanel();
        showStableCheckBox = new javax.swing.JCheckBox();
        editNonStableCheckBox = new javax.swing.JCheckBox();
        jPanel26 = new javax.swing.JPanel();
        verticalZoomSlider = new javax.swing.JSlider();
        mainScrollPanel = new javax.swing.JScrollPane();
        jScrollPane2 = new javax.swing.JScrollPane();
        horizontalZoomSlider = new javax.swing.JSlider();
        jPanelVoices1 = new com.mivivio.gttmeditor.JPanelVoices();
        jPanelVoices2 = new com.mivivio.gttmeditor.JPanelVoices();
        controlPanel = new javax.swing.JPanel();
        jPanel16 = new javax.swing.JPanel();
        jPanel2 = new javax.swing.JPanel();
        jPanel1 = new javax.swing.JPanel();
        jPanel3 = new javax.swing.JPanel();
        jButton1 = new javax.swing.JButton();
        jButton2 = new javax.swing.JButton();
        jButton11 = new javax.swing.JButton();
        mxmlPathLabel = new javax.swing.JLabel();
        jPanel28 = new javax.swing.JPanel();
        jComboBox2 = new javax.swing.JComboBox<>();
        jCheckBox1 = new javax.swing.JCheckBox();
        jPanel10 = new javax.swing.JPanel();
        jLabel5 = new javax.swing.JLabel();
        perlField = new javax.swing.JTextField();
        jLabel6 = new javax.swing.JLabel();
        jComboBox1 = new javax.swing.JComboBox<>();
        autoPlay = new javax.swing.JCheckBox();
        playSelected = new javax.swing.JButton();
        jPanel36 = new javax.swing.JPanel();
        jPanel4 = new javax.swing.JPanel();
        jPanel5 = new javax.swing.JPanel();
        jButton3 = new javax.swing.JButton();
        jButton4 = new javax.swing.JButton();
        jButton12 = new javax.swing.JButton();
        gprPathLabel = new javax.swing.JLabel();
        jPanel29 = new javax.swing.JPanel();
        gprShowBracketsCheckBox = new javax.swing.JCheckBox();
        gprShowContoursCheckBox = new javax.swing.JCheckBox();
        gprLogCheckBox = new javax.swing.JCheckBox();
        gprLogComboBox = new javax.swing.JComboBox<>();
        jPanel22 = new javax.swing.JPanel();
        jPanel25 = new javax.swing.JPanel();
        jButton22 = new javax.swing.JButton();
        jButton23 = new javax.swing.JButton();
        jButton24 = new javax.swing.JButton();
        harmonyPathLabel = new javax.swing.JLabel();
        jPanel31 = new javax.swing.JPanel();
        hmShowCheckBox = new javax.swing.JCheckBox();
        hmLogCheckBox = new javax.swing.JCheckBox();
        hmLogComboBox = new javax.swing.JComboBox<>();
        jPanel6 = new javax.swing.JPanel();
        jPanel7 = new javax.swing.JPanel();
        jButton5 = new javax.swing.JButton();
        jButton6 = new javax.swing.JButton();
        jButton15 = new javax.swing.JButton();
        mprPathLabel = new javax.swing.JLabel();
        jPanel32 = new javax.swing.JPanel();
        mprShowCheckBox = new javax.swing.JCheckBox();
        mprLogCheckBox = new javax.swing.JCheckBox();
        mprLogComboBox = new javax.swing.JComboBox<>();
        jPanel20 = new javax.swing.JPanel();
        jPanel21 = new javax.swing.JPanel();
        jButton19 = new javax.swing.JButton();
        jButton20 = new javax.swing.JButton();
        jButton21 = new javax.swing.JButton();
        prPathLabel = new javax.swing.JLabel();
        jPanel33 = new javax.swing.JPanel();
        prShowCheckBox = new javax.swing.JCheckBox();
        prLogCheckBox = new javax.swing.JCheckBox();
        prLogComboBox = new javax.swing.JComboBox<>();
        jPanel8 = new javax.swing.JPanel();
        jPanel9 = new javax.swing.JPanel();
        jButton7 = new javax.swing.JButton();
        jButton8 = new javax.swing.JButton();
        jButton16 = new javax.swing.JButton();
        tsPathLabel = new javax.swing.JLabel();
        jPanel30 = new javax.swing.JPanel();
        tsShowCheckBox = new javax.swing.JCheckBox();
        tsLogCheckBox = new javax.swing.JCheckBox();
        tsLogComboBox = new javax.swing.JComboBox<>();
        jPanel35 = new javax.swing.JPanel();
        errorCheckBox = new javax.swing.JCheckBox();
        errorCheckComboBox = new javax.swing.JComboBox<>();
        menuBar = new javax.swing.JMenuBar();
        // fileMenu, exitMenuItem, helpMenu and aboutMenuItem are locals, reachable after this
        // method only through the menu bar they are added to.
        javax.swing.JMenu fileMenu = new javax.swing.JMenu();
        jMenuItem1 = new javax.swing.JMenuItem();
        jMenu1 = new javax.swing.JMenu();
        menuItemImportMXML = new javax.swing.JMenuItem();
        menuItemImportGPR = new javax.swing.JMenuItem();
        menuItemImportGPR1 = new javax.swing.JMenuItem();
        jMenuItem2 = new javax.swing.JMenuItem();
        jMenuItem3 = new javax.swing.JMenuItem();
        jMenuItem4 = new javax.swing.JMenuItem();
        javax.swing.JMenuItem exitMenuItem = new javax.swing.JMenuItem();
        javax.swing.JMenu helpMenu = new javax.swing.JMenu();
        javax.swing.JMenuItem aboutMenuItem = new javax.swing.JMenuItem();
        statusPanel = new javax.swing.JPanel();
        // The separator is also local and exists only as a member of the status panel's layout.
        javax.swing.JSeparator statusPanelSeparator = new javax.swing.JSeparator();
        statusMessageLabel = new javax.swing.JLabel();
        statusAnimationLabel = new javax.swing.JLabel();
        progressBar = new javax.swing.JProgressBar();

        // mainPanel is the root of the form: jPanel11 goes into its CENTER and controlPanel into
        // its NORTH further down.
        mainPanel.setMinimumSize(new java.awt.Dimension(600, 500));
        // The NOI18N marker on this and similar lines flags string literals that are identifiers
        // rather than user-visible text to translate.
        mainPanel.setName("mainPanel"); // NOI18N
        mainPanel.setPreferredSize(new java.awt.Dimension(600, 453));
        mainPanel.setLayout(new java.awt.BorderLayout());

        // jPanel11 splits the centre area, with the rule grid jPanel12 in WEST and the zoomable
        // view jPanel26 in CENTER.
        jPanel11.setName("jPanel11"); // NOI18N
        jPanel11.setLayout(new java.awt.BorderLayout());

        // jPanel12 is a 2 by 2 grid; its four children, added in the order jPanel18, jPanel27,
        // jPanel17, jPanel14, fill it row by row, so the gprAppliedTable section is top left and
        // jPanel14 bottom right.
        jPanel12.setMinimumSize(new java.awt.Dimension(270, 23));
        jPanel12.setName("jPanel10"); // NOI18N
        jPanel12.setPreferredSize(new java.awt.Dimension(220, 180));
        jPanel12.setLayout(new java.awt.GridLayout(2, 2));

        // Every string, font and icon below is read by key, such as jPanel18.border.title, from
        // the ResourceMap that the application context obtained through Application.getInstance
        // for InteractiveGTTMAnalyzer keeps for GTTMEditorView.
        ResourceMap resourceMap = Application.getInstance(com.InteractiveGTTMAnalyzer.class).getContext().getResourceMap(GTTMEditorView.class);
        // A titled border with default justification and position whose title and title font both
        // come from the resource map; the null first argument lets TitledBorder use its default
        // look-and-feel border underneath.
        jPanel18.setBorder(javax.swing.BorderFactory.createTitledBorder(null, resourceMap.getString("jPanel18.border.title"), javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, resourceMap.getFont("jPanel18.border.titleFont"))); // NOI18N
        // GridLayout gives every cell the same size, so inside jPanel12 these 70 by 200 hints only
        // feed the grid's own preferred size, which it takes from its largest child.
        jPanel18.setMinimumSize(new java.awt.Dimension(70, 200));
        jPanel18.setName("jPanel18"); // NOI18N
        jPanel18.setPreferredSize(new java.awt.Dimension(70, 200));
        jPanel18.setLayout(new java.awt.BorderLayout());

        // jPanel19 is a one-row grid; with zero columns GridLayout derives the column count from
        // the number of children, so the add and delete buttons split its width equally.
        jPanel19.setMinimumSize(new java.awt.Dimension(100, 20));
        jPanel19.setName("jPanel19"); // NOI18N
        jPanel19.setPreferredSize(new java.awt.Dimension(100, 20));
        jPanel19.setLayout(new java.awt.GridLayout(1, 0));

        // jButton9's font, icon and text all come from keys prefixed addGprAppliedRule, the same
        // string given to setName below.
        jButton9.setFont(resourceMap.getFont("addGprAppliedRule.font")); // NOI18N
        jButton9.setIcon(resourceMap.getIcon("addGprAppliedRule.icon")); // NOI18N
        jButton9.setText(resourceMap.getString("addGprAppliedRule.text")); // NOI18N
        // With the default vertical text position also CENTER, the text is drawn centred over the
        // icon rather than beside it.
        jButton9.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jButton9.setName("addGprAppliedRule"); // NOI18N
        jPanel19.add(jButton9);

        jButton10.setFont(resourceMap.getFont("deleteGprAppliedRule.font")); // NOI18N
        jButton10.setIcon(resourceMap.getIcon("deleteGprAppliedRule.icon")); // NOI18N
        jButton10.setText(resourceMap.getString("deleteGprAppliedRule.text")); // NOI18N
        jButton10.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jButton10.setName("deleteGprAppliedRule"); // NOI18N
        jPanel19.add(jButton10);

        // Buttons go in SOUTH and the table's scroll pane in CENTER, so the table takes all
        // remaining height of jPanel18.
        jPanel18.add(jPanel19, java.awt.BorderLayout.SOUTH);

        jScrollPane1.setName("jScrollPane1"); // NOI18N

        // SINGLE_SELECTION limits the applied-rule table to one selected row at a time.
        gprAppliedTable.setName("gprAppliedTable"); // NOI18N
        gprAppliedTable.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        // Placing the table as the scroll pane's viewport view also lets JScrollPane show the
        // table's column header.
        jScrollPane1.setViewportView(gprAppliedTable);

        jPanel18.add(jScrollPane1, java.awt.BorderLayout.CENTER);

        jPanel12.add(jPanel18);

        // jPanel27 uses GridBagLayout to stack its four children in column 0.
        jPanel27.setBorder(javax.swing.BorderFactory.createTitledBorder(null, resourceMap.getString("jPanel27.border.title"), javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, resourceMap.getFont("jPanel27.border.titleFont"))); // NOI18N
        jPanel27.setName("jPanel27"); // NOI18N
        jPanel27.setLayout(new java.awt.GridBagLayout());

        harmonyIsRegion.setText(resourceMap.getString("harmonyIsRegion.text")); // NOI18N
        harmonyIsRegion.setName("harmonyIsRegion"); // NOI18N
        // Default constraints place this first component at grid position 0,0, above the
        // explicitly placed rows 1 to 3 that follow.
        jPanel27.add(harmonyIsRegion, new java.awt.GridBagConstraints());

        jLabel1.setFont(resourceMap.getFont("jLabel1.font")); // NOI18N
        jLabel1.setText(resourceMap.getString("jLabel1.text")); // NOI18N
        jLabel1.setName("jLabel1"); // NOI18N
        // A new constraints object per component keeps the rows distinct: jLabel1 at row 1,
        // jLabel2 at row 2 and harmonyLabel at row 3.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        jPanel27.add(jLabel1, gridBagConstraints);

        jLabel2.setFont(resourceMap.getFont("jLabel2.font")); // NOI18N
        jLabel2.setText(resourceMap.getString("jLabel2.text")); // NOI18N
        jLabel2.setName("jLabel2"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        jPanel27.add(jLabel2, gridBagConstraints);

        // harmonyLabel is an editable JTextField with centred text, starting from the
        // harmonyLabel.text resource entry.
        harmonyLabel.setHorizontalAlignment(javax.swing.JTextField.CENTER);
        harmonyLabel.setText(resourceMap.getString("harmonyLabel.text")); // NOI18N
        // Minimum and preferred size are both 104 by 28, so GridBagLayout gives it that size
        // whether it uses preferred sizes or falls back to minimum ones when space is short.
        harmonyLabel.setMinimumSize(new java.awt.Dimension(104, 28));
        harmonyLabel.setName("harmonyLabel"); // NOI18N
        harmonyLabel.setPreferredSize(new java.awt.Dimension(104, 28));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        jPanel27.add(harmonyLabel, gridBagConstraints);

        jPanel12.add(jPanel27);

        // jPanel17 repeats jPanel18's layout for mprAppliedTable, with an extra row of two
        // buttons, jPanel24, in NORTH.
        jPanel17.setBorder(javax.swing.BorderFactory.createTitledBorder(null, resourceMap.getString("jPanel17.border.title"), javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, resourceMap.getFont("jPanel17.border.titleFont"))); // NOI18N
        jPanel17.setMinimumSize(new java.awt.Dimension(100, 300));
        jPanel17.setName("jPanel17"); // NOI18N
        jPanel17.setPreferredSize(new java.awt.Dimension(100, 300));
        jPanel17.setLayout(new java.awt.BorderLayout());

        // The same one-row, equal-width button grid as jPanel19, here for the buttons keyed
        // addMprAppliedRule and deleteMprAppliedRule.
        jPanel23.setMinimumSize(new java.awt.Dimension(100, 20));
        jPanel23.setName("jPanel23"); // NOI18N
        jPanel23.setPreferredSize(new java.awt.Dimension(100, 20));
        jPanel23.setLayout(new java.awt.GridLayout(1, 0));

        jButton13.setFont(resourceMap.getFont("addMprAppliedRule.font")); // NOI18N
        jButton13.setIcon(resourceMap.getIcon("addMprAppliedRule.icon")); // NOI18N
        jButton13.setText(resourceMap.getString("addMprAppliedRule.text")); // NOI18N
        jButton13.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jButton13.setName("addMprAppliedRule"); // NOI18N
        jPanel23.add(jButton13);

        jButton14.setFont(resourceMap.getFont("deleteMprAppliedRule.font")); // NOI18N
        jButton14.setIcon(resourceMap.getIcon("deleteMprAppliedRule.icon")); // NOI18N
        jButton14.setText(resourceMap.getString("deleteMprAppliedRule.text")); // NOI18N
        jButton14.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jButton14.setName("deleteMprAppliedRule"); // NOI18N
        jPanel23.add(jButton14);

        jPanel17.add(jPanel23, java.awt.BorderLayout.SOUTH);

        jScrollPane3.setName("jScrollPane3"); // NOI18N

        // Single row selection, as in gprAppliedTable.
        mprAppliedTable.setName("mprAppliedTable"); // NOI18N
        mprAppliedTable.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        jScrollPane3.setViewportView(mprAppliedTable);

        jPanel17.add(jScrollPane3, java.awt.BorderLayout.CENTER);

        // A 14 pixel tall strip that holds two smaller buttons above the table.
        jPanel24.setMinimumSize(new java.awt.Dimension(100, 14));
        jPanel24.setName("jPanel24"); // NOI18N
        jPanel24.setPreferredSize(new java.awt.Dimension(100, 14));
        jPanel24.setLayout(new java.awt.GridLayout(1, 0));

        jButton17.setFont(resourceMap.getFont("jButton17.font")); // NOI18N
        jButton17.setText(resourceMap.getString("jButton17.text")); // NOI18N
        jButton17.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jButton17.setName("jButton17"); // NOI18N
        // GridLayout still gives both buttons in jPanel24 equal cells, so this 75 by 22 hint does
        // not make jButton17 wider than jButton18.
        jButton17.setPreferredSize(new java.awt.Dimension(75, 22));
        jPanel24.add(jButton17);

        jButton18.setFont(resourceMap.getFont("jButton18.font")); // NOI18N
        jButton18.setText(resourceMap.getString("jButton18.text")); // NOI18N
        jButton18.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jButton18.setName("jButton18"); // NOI18N
        jPanel24.add(jButton18);

        jPanel17.add(jPanel24, java.awt.BorderLayout.NORTH);

        jPanel12.add(jPanel17);

        // jPanel14, the fourth grid cell, fills only its SOUTH edge with the two stability
        // checkboxes; its CENTER stays empty.
        jPanel14.setName("jPanel14"); // NOI18N
        jPanel14.setLayout(new java.awt.BorderLayout());

        jPanel34.setName("jPanel34"); // NOI18N
        // Two rows and one column, so the checkboxes stack vertically.
        jPanel34.setLayout(new java.awt.GridLayout(2, 1));

        showStableCheckBox.setFont(resourceMap.getFont("showStableCheckBox.font")); // NOI18N
        // Both stability checkboxes start selected.
        showStableCheckBox.setSelected(true);
        showStableCheckBox.setText(resourceMap.getString("showStableCheckBox.text")); // NOI18N
        showStableCheckBox.setName("showStableCheckBox"); // NOI18N
        jPanel34.add(showStableCheckBox);

        editNonStableCheckBox.setFont(resourceMap.getFont("editNonStableCheckBox.font")); // NOI18N
        editNonStableCheckBox.setSelected(true);
        editNonStableCheckBox.setText(resourceMap.getString("editNonStableCheckBox.text")); // NOI18N
        editNonStableCheckBox.setName("editNonStableCheckBox"); // NOI18N
        jPanel34.add(editNonStableCheckBox);

        jPanel14.add(jPanel34, java.awt.BorderLayout.SOUTH);

        jPanel12.add(jPanel14);

        jPanel11.add(jPanel12, java.awt.BorderLayout.WEST);

        // jPanel26 arranges the view: jPanelVoices1 at PAGE_START, the vertical slider EAST, the
        // horizontal slider SOUTH and the scroll area CENTER.
        jPanel26.setName("jPanel26"); // NOI18N
        jPanel26.setLayout(new java.awt.BorderLayout());

        // Range 100 to 1000: a no-argument JSlider starts at value 50, and raising the minimum to
        // 100 lifts the value with it, so the slider starts at 100.
        verticalZoomSlider.setMaximum(1000);
        verticalZoomSlider.setMinimum(100);
        verticalZoomSlider.setOrientation(javax.swing.JSlider.VERTICAL);
        // Inverting a vertical slider puts the minimum, 100, at the top and the maximum, 1000, at
        // the bottom, the reverse of the default.
        verticalZoomSlider.setInverted(true);
        // BorderLayout uses the preferred width of 20 for an EAST child and stretches its height
        // to the panel.
        verticalZoomSlider.setMaximumSize(new java.awt.Dimension(20, 32767));
        verticalZoomSlider.setMinimumSize(new java.awt.Dimension(20, 36));
        verticalZoomSlider.setName("verticalZoomSlider"); // NOI18N
        verticalZoomSlider.setPreferredSize(new java.awt.Dimension(20, 190));
        jPanel26.add(verticalZoomSlider, java.awt.BorderLayout.EAST);

        // mainScrollPanel shows a second scroll pane, jScrollPane2, as its view, so the centre
        // content sits inside two nested scroll panes.
        mainScrollPanel.setName("mainScrollPanel"); // NOI18N

        jScrollPane2.setName("jScrollPane2"); // NOI18N
        mainScrollPanel.setViewportView(jScrollPane2);

        jPanel26.add(mainScrollPanel, java.awt.BorderLayout.CENTER);

        // Same 100 to 1000 range as the vertical slider, also starting at 100, but not inverted,
        // so values grow from left to right.
        horizontalZoomSlider.setMaximum(1000);
        horizontalZoomSlider.setMinimum(100);
        horizontalZoomSlider.setMaximumSize(new java.awt.Dimension(32767, 20));
        horizontalZoomSlider.setMinimumSize(new java.awt.Dimension(36, 20));
        horizontalZoomSlider.setName("horizontalZoomSlider"); // NOI18N
        // BorderLayout uses the preferred height of 20 for a SOUTH child; the width follows the
        // panel.
        horizontalZoomSlider.setPreferredSize(new java.awt.Dimension(190, 20));
        jPanel26.add(horizontalZoomSlider, java.awt.BorderLayout.SOUTH);

        // A titled border with only a title string from the resources, no custom font.
        jPanelVoices1.setBorder(javax.swing.BorderFactory.createTitledBorder(resourceMap.getString("jPanelVoices1.border.title"))); // NOI18N
        jPanelVoices1.setName("jPanelVoices1"); // NOI18N
        // An explicit preferred size of 1079 by 54 takes precedence over the size the GroupLayout
        // below would compute.
        jPanelVoices1.setPreferredSize(new java.awt.Dimension(1079, 54));

        // The layout holds no components, only a gap with preferred size 1067 wide and 26 high
        // that may grow to Short.MAX_VALUE on both axes.
        org.jdesktop.layout.GroupLayout jPanelVoices1Layout = new org.jdesktop.layout.GroupLayout(jPanelVoices1);
        jPanelVoices1.setLayout(jPanelVoices1Layout);
        jPanelVoices1Layout.setHorizontalGroup(
            jPanelVoices1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 1067, Short.MAX_VALUE)
        );
        jPanelVoices1Layout.setVerticalGroup(
            jPanelVoices1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 26, Short.MAX_VALUE)
        );

        // PAGE_START is NORTH in a left-to-right orientation, putting jPanelVoices1 above the
        // scroll area.
        jPanel26.add(jPanelVoices1, java.awt.BorderLayout.PAGE_START);

        jPanel11.add(jPanel26, java.awt.BorderLayout.CENTER);

        // jPanel11 fills whatever height mainPanel has left after controlPanel takes its preferred
        // height in NORTH.
        mainPanel.add(jPanel11, java.awt.BorderLayout.CENTER);

        // In mainPanel's NORTH only the preferred height, 226, is used; the width follows
        // mainPanel, so the preferred width of 10 has no effect there.
        controlPanel.setMinimumSize(new java.awt.Dimension(500, 230));
        controlPanel.setName("controlPanel"); // NOI18N
        controlPanel.setPreferredSize(new java.awt.Dimension(10, 226));
        controlPanel.setLayout(new java.awt.BorderLayout());

        jPanel16.setName("jPanel16"); // NOI18N
        jPanel16.setLayout(new java.awt.BorderLayout());

        // jPanel2 is a 4 by 2 grid that receives eight sections in the order jPanel1, jPanel10,
        // jPanel4, jPanel22, jPanel6, jPanel20, jPanel8, jPanel35; filled row by row, each row
        // pairs two of them, for example jPanel4 with jPanel22 on row two.
        jPanel2.setName("jPanel2"); // NOI18N
        jPanel2.setLayout(new java.awt.GridLayout(4, 2));

        // The titled sections share one pattern: a 200 pixel button grid WEST, a path label CENTER
        // and an options strip EAST, with an 8 pixel horizontal gap between the parts.
        jPanel1.setBorder(javax.swing.BorderFactory.createTitledBorder(null, resourceMap.getString("jPanel1.border.title"), javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, resourceMap.getFont("jPanel1.border.titleFont"))); // NOI18N
        jPanel1.setName("jPanel1"); // NOI18N
        jPanel1.setLayout(new java.awt.BorderLayout(8, 0));

        // With rows fixed at 1, this 1 by 2 GridLayout widens to three columns for three buttons,
        // so at the preferred width of 200 each gets (200 - 2 * 5) / 3, about 63 pixels.
        jPanel3.setMaximumSize(new java.awt.Dimension(200, 32767));
        jPanel3.setMinimumSize(new java.awt.Dimension(200, 29));
        jPanel3.setName("jPanel3"); // NOI18N
        jPanel3.setPreferredSize(new java.awt.Dimension(200, 100));
        jPanel3.setLayout(new java.awt.GridLayout(1, 2, 5, 0));

        // Several buttons in the control grid read their font from the jButton15.font key rather
        // than a key of their own.
        jButton1.setFont(resourceMap.getFont("jButton15.font")); // NOI18N
        jButton1.setText(resourceMap.getString("jButton1.text")); // NOI18N
        // The action command comes from the resources; a listener reading getActionCommand gets
        // that value instead of the button text.
        jButton1.setActionCommand(resourceMap.getString("jButton1.actionCommand")); // NOI18N
        jButton1.setName("jButton1"); // NOI18N
        jPanel3.add(jButton1);

        jButton2.setFont(resourceMap.getFont("jButton15.font")); // NOI18N
        // jButton2 starts disabled and has no text or icon set in this method.
        jButton2.setEnabled(false);
        jButton2.setName("jButton2"); // NOI18N
        jPanel3.add(jButton2);

        jButton11.setFont(resourceMap.getFont("jButton15.font")); // NOI18N
        jButton11.setText(resourceMap.getString("jButton11.text")); // NOI18N
        jButton11.setName("jButton11"); // NOI18N
        jPanel3.add(jButton11);

        jPanel1.add(jPanel3, java.awt.BorderLayout.WEST);

        // Path labels are left aligned, with text left of any icon, and start with no text.
        mxmlPathLabel.setFont(resourceMap.getFont("mxmlPathLabel.font")); // NOI18N
        mxmlPathLabel.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        mxmlPathLabel.setHorizontalTextPosition(javax.swing.SwingConstants.LEFT);
        mxmlPathLabel.setName("mxmlPathLabel"); // NOI18N
        jPanel1.add(mxmlPathLabel, java.awt.BorderLayout.CENTER);

        // A fixed 127 by 27 strip; BorderLayout uses its preferred width of 127 for the EAST
        // position.
        jPanel28.setMaximumSize(new java.awt.Dimension(127, 27));
        jPanel28.setMinimumSize(new java.awt.Dimension(127, 27));
        jPanel28.setName("jPanel28"); // NOI18N
        jPanel28.setPreferredSize(new java.awt.Dimension(127, 27));
        jPanel28.setLayout(new java.awt.BorderLayout());

        // The combo box and checkbox in jPanel28 both start disabled and, unlike the log controls
        // in the other sections, are not bound to any property.
        jComboBox2.setFont(resourceMap.getFont("hmLogComboBox.font")); // NOI18N
        jComboBox2.setEnabled(false);
        jComboBox2.setMaximumSize(new java.awt.Dimension(79, 27));
        jComboBox2.setName("jComboBox2"); // NOI18N
        jPanel28.add(jComboBox2, java.awt.BorderLayout.CENTER);

        jCheckBox1.setText(resourceMap.getString("jCheckBox1.text")); // NOI18N
        jCheckBox1.setEnabled(false);
        jCheckBox1.setName("jCheckBox1"); // NOI18N
        jPanel28.add(jCheckBox1, java.awt.BorderLayout.WEST);

        jPanel1.add(jPanel28, java.awt.BorderLayout.EAST);

        jPanel2.add(jPanel1);

        // jPanel10 has no border and sits beside jPanel1 in the first grid row; every child is
        // added with default GridBagConstraints, which lines them up left to right in a single
        // row.
        jPanel10.setName("jPanel10"); // NOI18N
        jPanel10.setPreferredSize(new java.awt.Dimension(600, 30));
        // A hint that this panel should not request focus when clicked with the mouse.
        jPanel10.setRequestFocusEnabled(false);
        jPanel10.setLayout(new java.awt.GridBagLayout());

        jLabel5.setFont(resourceMap.getFont("jLabel5.font")); // NOI18N
        jLabel5.setText(resourceMap.getString("jLabel5.text")); // NOI18N
        jLabel5.setName("jLabel5"); // NOI18N
        jPanel10.add(jLabel5, new java.awt.GridBagConstraints());

        perlField.setFont(resourceMap.getFont("perlField.font")); // NOI18N
        perlField.setText(resourceMap.getString("perlField.text")); // NOI18N
        // The minimum width of 150 exceeds the preferred width of 100; GridBagLayout uses
        // preferred sizes while they fit and switches to minimum sizes only when space runs short.
        perlField.setMinimumSize(new java.awt.Dimension(150, 26));
        perlField.setName("perlField"); // NOI18N
        perlField.setPreferredSize(new java.awt.Dimension(100, 28));
        jPanel10.add(perlField, new java.awt.GridBagConstraints());

        jLabel6.setFont(resourceMap.getFont("jLabel6.font")); // NOI18N
        jLabel6.setText(resourceMap.getString("jLabel6.text")); // NOI18N
        jLabel6.setName("jLabel6"); // NOI18N
        jPanel10.add(jLabel6, new java.awt.GridBagConstraints());

        jComboBox1.setFont(resourceMap.getFont("jComboBox1.font")); // NOI18N
        jComboBox1.setMinimumSize(new java.awt.Dimension(180, 20));
        jComboBox1.setName("jComboBox1"); // NOI18N
        jComboBox1.setPreferredSize(new java.awt.Dimension(100, 27));
        jPanel10.add(jComboBox1, new java.awt.GridBagConstraints());

        autoPlay.setFont(resourceMap.getFont("autoPlay.font")); // NOI18N
        // autoPlay starts selected, with no text set in this method.
        autoPlay.setSelected(true);
        autoPlay.setName("autoPlay"); // NOI18N
        jPanel10.add(autoPlay, new java.awt.GridBagConstraints());

        // playSelected has a 32 by 32 preferred size with a 34 pixel tall minimum and maximum, and
        // no text or icon set in this method.
        playSelected.setMaximumSize(new java.awt.Dimension(32, 34));
        playSelected.setMinimumSize(new java.awt.Dimension(32, 34));
        playSelected.setName("playSelected"); // NOI18N
        playSelected.setPreferredSize(new java.awt.Dimension(32, 32));
        jPanel10.add(playSelected, new java.awt.GridBagConstraints());

        jPanel36.setName("jPanel36"); // NOI18N

        // jPanel36 is empty and its layout reports a zero preferred size that may grow; with
        // default zero weights GridBagLayout gives it no extra space at the end of the row.
        org.jdesktop.layout.GroupLayout jPanel36Layout = new org.jdesktop.layout.GroupLayout(jPanel36);
        jPanel36.setLayout(jPanel36Layout);
        jPanel36Layout.setHorizontalGroup(
            jPanel36Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 0, Short.MAX_VALUE)
        );
        jPanel36Layout.setVerticalGroup(
            jPanel36Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 0, Short.MAX_VALUE)
        );

        jPanel10.add(jPanel36, new java.awt.GridBagConstraints());

        jPanel2.add(jPanel10);

        // jPanel4 follows the section pattern: buttons WEST, gprPathLabel CENTER and a 302 pixel
        // options strip EAST.
        jPanel4.setBorder(javax.swing.BorderFactory.createTitledBorder(null, resourceMap.getString("jPanel4.border.title"), javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, resourceMap.getFont("jPanel4.border.titleFont"))); // NOI18N
        jPanel4.setMinimumSize(new java.awt.Dimension(280, 10));
        jPanel4.setName("jPanel4"); // NOI18N
        jPanel4.setLayout(new java.awt.BorderLayout(8, 0));

        jPanel5.setMaximumSize(new java.awt.Dimension(200, 32767));
        jPanel5.setMinimumSize(new java.awt.Dimension(200, 29));
        jPanel5.setName("jPanel5"); // NOI18N
        jPanel5.setPreferredSize(new java.awt.Dimension(200, 100));
        jPanel5.setLayout(new java.awt.GridLayout(1, 2, 5, 0));

        jButton3.setFont(resourceMap.getFont("jButton15.font")); // NOI18N
        jButton3.setText(resourceMap.getString("jButton3.text")); // NOI18N
        // jButton3 is set not focusable, so it can be clicked but does not take keyboard focus; it
        // also carries an accessible name and description from the resources.
        jButton3.setFocusable(false);
        jButton3.setName("jButton3"); // NOI18N
        jPanel5.add(jButton3);
        // Accessible properties are set after the button is added to jPanel5; they do not affect
        // layout, so the order is free.
        jButton3.getAccessibleContext().setAccessibleName(resourceMap.getString("jButton3.AccessibleContext.accessibleName")); // NOI18N
        jButton3.getAccessibleContext().setAccessibleDescription(resourceMap.getString("jButton3.AccessibleContext.accessibleDescription")); // NOI18N

        jButton4.setFont(resourceMap.getFont("jButton15.font")); // NOI18N
        jButton4.setName("jButton4"); // NOI18N
        jPanel5.add(jButton4);

        jButton12.setFont(resourceMap.getFont("jButton15.font")); // NOI18N
        jButton12.setText(resourceMap.getString("jButton12.text")); // NOI18N
        jButton12.setName("jButton12"); // NOI18N
        jPanel5.add(jButton12);

        jPanel4.add(jPanel5, java.awt.BorderLayout.WEST);

        gprPathLabel.setFont(resourceMap.getFont("gprPathLabel.font")); // NOI18N
        gprPathLabel.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        gprPathLabel.setHorizontalTextPosition(javax.swing.SwingConstants.LEFT);
        gprPathLabel.setName("gprPathLabel"); // NOI18N
        jPanel4.add(gprPathLabel, java.awt.BorderLayout.CENTER);

        // 302 pixels wide, against 193 for the later option strips, since it holds four controls
        // where those hold three.
        jPanel29.setMaximumSize(new java.awt.Dimension(302, 27));
        jPanel29.setMinimumSize(new java.awt.Dimension(302, 27));
        jPanel29.setName("jPanel29"); // NOI18N
        jPanel29.setPreferredSize(new java.awt.Dimension(302, 27));
        jPanel29.setLayout(new java.awt.GridBagLayout());

        // The show checkboxes start selected but disabled, so the user cannot change their ticked
        // state until code enables them.
        gprShowBracketsCheckBox.setSelected(true);
        gprShowBracketsCheckBox.setText(resourceMap.getString("gprShowBracketsCheckBox.text")); // NOI18N
        gprShowBracketsCheckBox.setEnabled(false);
        gprShowBracketsCheckBox.setName("gprShowBracketsCheckBox"); // NOI18N
        jPanel29.add(gprShowBracketsCheckBox, new java.awt.GridBagConstraints());

        gprShowContoursCheckBox.setSelected(true);
        gprShowContoursCheckBox.setText(resourceMap.getString("gprShowContoursCheckBox.text")); // NOI18N
        gprShowContoursCheckBox.setEnabled(false);
        gprShowContoursCheckBox.setName("gprShowContoursCheckBox"); // NOI18N
        jPanel29.add(gprShowContoursCheckBox, new java.awt.GridBagConstraints());

        gprLogCheckBox.setName("gprLogCheckBox"); // NOI18N
        // READ_WRITE auto binding between the EL property gprLogEnabled on this object and the
        // checkbox's selected state, so a change on either side is written to the other once the
        // group is bound.
        org.jdesktop.beansbinding.Binding binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, this, org.jdesktop.beansbinding.ELProperty.create("${gprLogEnabled}"), gprLogCheckBox, org.jdesktop.beansbinding.BeanProperty.create("selected"));
        bindingGroup.addBinding(binding);

        jPanel29.add(gprLogCheckBox, new java.awt.GridBagConstraints());

        gprLogComboBox.setFont(resourceMap.getFont("hmLogComboBox.font")); // NOI18N
        gprLogComboBox.setMaximumSize(new java.awt.Dimension(79, 27));
        gprLogComboBox.setName("gprLogComboBox"); // NOI18N
        gprLogComboBox.setPreferredSize(new java.awt.Dimension(100, 27));
        // The combo box's enabled state is bound to the same gprLogEnabled property, linking it to
        // the checkbox through that one value; the binding variable is reused for each new binding
        // because the group keeps every one it is given.
        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, this, org.jdesktop.beansbinding.ELProperty.create("${gprLogEnabled}"), gprLogComboBox, org.jdesktop.beansbinding.BeanProperty.create("enabled"));
        bindingGroup.addBinding(binding);

        jPanel29.add(gprLogComboBox, new java.awt.GridBagConstraints());

        jPanel4.add(jPanel29, java.awt.BorderLayout.EAST);

        jPanel2.add(jPanel4);

        // jPanel22 follows the section pattern for harmonyPathLabel, with a 193 pixel options
        // strip EAST.
        jPanel22.setBorder(javax.swing.BorderFactory.createTitledBorder(null, resourceMap.getString("jPanel22.border.title"), javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, resourceMap.getFont("jPanel22.border.titleFont"))); // NOI18N
        jPanel22.setMinimumSize(new java.awt.Dimension(280, 10));
        jPanel22.setName("jPanel22"); // NOI18N
        jPanel22.setLayout(new java.awt.BorderLayout(8, 0));

        jPanel25.setMaximumSize(new java.awt.Dimension(200, 32767));
        jPanel25.setMinimumSize(new java.awt.Dimension(200, 29));
        jPanel25.setName("jPanel25"); // NOI18N
        jPanel25.setPreferredSize(new java.awt.Dimension(200, 100));
        jPanel25.setLayout(new java.awt.GridLayout(1, 2, 5, 0));

        jButton22.setFont(resourceMap.getFont("jButton22.font")); // NOI18N
        jButton22.setText(resourceMap.getString("jButton22.text")); // NOI18N
        jButton22.setName("jButton22"); // NOI18N
        jPanel25.add(jButton22);

        jButton23.setFont(resourceMap.getFont("jButton23.font")); // NOI18N
        // jButton23 starts disabled; jButton23 and jButton24 get fonts but no text in this method.
        jButton23.setEnabled(false);
        jButton23.setName("jButton23"); // NOI18N
        jPanel25.add(jButton23);

        jButton24.setFont(resourceMap.getFont("jButton24.font")); // NOI18N
        jButton24.setName("jButton24"); // NOI18N
        jPanel25.add(jButton24);

        jPanel22.add(jPanel25, java.awt.BorderLayout.WEST);

        harmonyPathLabel.setFont(resourceMap.getFont("harmonyPathLabel.font")); // NOI18N
        harmonyPathLabel.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        harmonyPathLabel.setHorizontalTextPosition(javax.swing.SwingConstants.LEFT);
        harmonyPathLabel.setName("harmonyPathLabel"); // NOI18N
        jPanel22.add(harmonyPathLabel, java.awt.BorderLayout.CENTER);

        jPanel31.setMaximumSize(new java.awt.Dimension(193, 27));
        jPanel31.setMinimumSize(new java.awt.Dimension(193, 27));
        jPanel31.setName("jPanel31"); // NOI18N
        jPanel31.setPreferredSize(new java.awt.Dimension(193, 27));
        jPanel31.setLayout(new java.awt.GridBagLayout());

        // hmShowCheckBox starts selected and disabled, like the other show checkboxes.
        hmShowCheckBox.setSelected(true);
        hmShowCheckBox.setText(resourceMap.getString("hmShowCheckBox.text")); // NOI18N
        hmShowCheckBox.setEnabled(false);
        hmShowCheckBox.setName("hmShowCheckBox"); // NOI18N
        jPanel31.add(hmShowCheckBox, new java.awt.GridBagConstraints());

        hmLogCheckBox.setName("hmLogCheckBox"); // NOI18N
        // hmLogCheckBox and hmLogComboBox are bound to hmLogEnabled in the same selected and
        // enabled pairing as the gpr log controls.
        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, this, org.jdesktop.beansbinding.ELProperty.create("${hmLogEnabled}"), hmLogCheckBox, org.jdesktop.beansbinding.BeanProperty.create("selected"));
        bindingGroup.addBinding(binding);

        jPanel31.add(hmLogCheckBox, new java.awt.GridBagConstraints());

        // Minimum and preferred are both 100 by 27, so GridBagLayout keeps this combo box at that
        // size in either sizing mode.
        hmLogComboBox.setFont(resourceMap.getFont("hmLogComboBox.font")); // NOI18N
        hmLogComboBox.setMaximumSize(new java.awt.Dimension(100, 27));
        hmLogComboBox.setMinimumSize(new java.awt.Dimension(100, 27));
        hmLogComboBox.setName("hmLogComboBox"); // NOI18N
        hmLogComboBox.setPreferredSize(new java.awt.Dimension(100, 27));
        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, this, org.jdesktop.beansbinding.ELProperty.create("${hmLogEnabled}"), hmLogComboBox, org.jdesktop.beansbinding.BeanProperty.create("enabled"));
        bindingGroup.addBinding(binding);

        jPanel31.add(hmLogComboBox, new java.awt.GridBagConstraints());

        jPanel22.add(jPanel31, java.awt.BorderLayout.EAST);

        jPanel2.add(jPanel22);

        // jPanel6 repeats the section pattern for mprPathLabel and the mpr show and log controls.
        jPanel6.setBorder(javax.swing.BorderFactory.createTitledBorder(null, resourceMap.getString("jPanel6.border.title"), javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, resourceMap.getFont("jPanel6.border.titleFont"))); // NOI18N
        jPanel6.setMinimumSize(new java.awt.Dimension(280, 10));
        jPanel6.setName("jPanel6"); // NOI18N
        jPanel6.setLayout(new java.awt.BorderLayout(8, 0));

        jPanel7.setMaximumSize(new java.awt.Dimension(200, 32767));
        jPanel7.setMinimumSize(new java.awt.Dimension(200, 29));
        jPanel7.setName("jPanel7"); // NOI18N
        jPanel7.setPreferredSize(new java.awt.Dimension(200, 100));
        jPanel7.setLayout(new java.awt.GridLayout(1, 2, 5, 0));

        jButton5.setFont(resourceMap.getFont("jButton15.font")); // NOI18N
        jButton5.setText(resourceMap.getString("jButton5.text")); // NOI18N
        // jButton5, like jButton1 and jButton7, takes an action command from the resources.
        jButton5.setActionCommand(resourceMap.getString("jButton5.actionCommand")); // NOI18N
        jButton5.setName("jButton5"); // NOI18N
        jPanel7.add(jButton5);

        jButton6.setFont(resourceMap.getFont("jButton15.font")); // NOI18N
        // jButton6 has only a font set in this method.
        jButton6.setName("jButton6"); // NOI18N
        jPanel7.add(jButton6);

        jButton15.setFont(resourceMap.getFont("jButton15.font")); // NOI18N
        jButton15.setText(resourceMap.getString("jButton15.text")); // NOI18N
        jButton15.setName("jButton15"); // NOI18N
        jPanel7.add(jButton15);

        jPanel6.add(jPanel7, java.awt.BorderLayout.WEST);

        mprPathLabel.setFont(resourceMap.getFont("mprPathLabel.font")); // NOI18N
        mprPathLabel.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        mprPathLabel.setHorizontalTextPosition(javax.swing.SwingConstants.LEFT);
        mprPathLabel.setName("mprPathLabel"); // NOI18N
        jPanel6.add(mprPathLabel, java.awt.BorderLayout.CENTER);

        jPanel32.setMaximumSize(new java.awt.Dimension(193, 27));
        jPanel32.setMinimumSize(new java.awt.Dimension(193, 27));
        jPanel32.setName("jPanel32"); // NOI18N
        jPanel32.setPreferredSize(new java.awt.Dimension(193, 27));
        jPanel32.setLayout(new java.awt.GridBagLayout());

        mprShowCheckBox.setSelected(true);
        mprShowCheckBox.setText(resourceMap.getString("mprShowCheckBox.text")); // NOI18N
        mprShowCheckBox.setEnabled(false);
        mprShowCheckBox.setName("mprShowCheckBox"); // NOI18N
        jPanel32.add(mprShowCheckBox, new java.awt.GridBagConstraints());

        mprLogCheckBox.setName("mprLogCheckBox"); // NOI18N
        // mprLogEnabled drives mprLogCheckBox's selection and mprLogComboBox's enabled state in
        // the same pairing.
        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, this, org.jdesktop.beansbinding.ELProperty.create("${mprLogEnabled}"), mprLogCheckBox, org.jdesktop.beansbinding.BeanProperty.create("selected"));
        bindingGroup.addBinding(binding);

        jPanel32.add(mprLogCheckBox, new java.awt.GridBagConstraints());

        mprLogComboBox.setFont(resourceMap.getFont("hmLogComboBox.font")); // NOI18N
        mprLogComboBox.setMaximumSize(new java.awt.Dimension(100, 27));
        mprLogComboBox.setMinimumSize(new java.awt.Dimension(100, 27));
        mprLogComboBox.setName("mprLogComboBox"); // NOI18N
        mprLogComboBox.setPreferredSize(new java.awt.Dimension(100, 27));
        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, this, org.jdesktop.beansbinding.ELProperty.create("${mprLogEnabled}"), mprLogComboBox, org.jdesktop.beansbinding.BeanProperty.create("enabled"));
        bindingGroup.addBinding(binding);

        jPanel32.add(mprLogComboBox, new java.awt.GridBagConstraints());

        jPanel6.add(jPanel32, java.awt.BorderLayout.EAST);

        jPanel2.add(jPanel6);

        // jPanel20 repeats the section pattern for prPathLabel; jButton20 and jButton21 receive
        // fonts only.
        jPanel20.setBorder(javax.swing.BorderFactory.createTitledBorder(null, resourceMap.getString("jPanel20.border.title"), javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, resourceMap.getFont("jPanel20.border.titleFont"))); // NOI18N
        jPanel20.setMinimumSize(new java.awt.Dimension(280, 10));
        jPanel20.setName("jPanel20"); // NOI18N
        jPanel20.setLayout(new java.awt.BorderLayout(8, 0));

        jPanel21.setMaximumSize(new java.awt.Dimension(200, 32767));
        jPanel21.setMinimumSize(new java.awt.Dimension(200, 29));
        jPanel21.setName("jPanel21"); // NOI18N
        jPanel21.setPreferredSize(new java.awt.Dimension(200, 100));
        jPanel21.setLayout(new java.awt.GridLayout(1, 2, 5, 0));

        jButton19.setFont(resourceMap.getFont("jButton19.font")); // NOI18N
        jButton19.setText(resourceMap.getString("jButton19.text")); // NOI18N
        jButton19.setName("jButton19"); // NOI18N
        jPanel21.add(jButton19);

        jButton20.setFont(resourceMap.getFont("jButton20.font")); // NOI18N
        jButton20.setName("jButton20"); // NOI18N
        jPanel21.add(jButton20);

        jButton21.setFont(resourceMap.getFont("jButton21.font")); // NOI18N
        jButton21.setName("jButton21"); // NOI18N
        jPanel21.add(jButton21);

        jPanel20.add(jPanel21, java.awt.BorderLayout.WEST);

        prPathLabel.setFont(resourceMap.getFont("prPathLabel.font")); // NOI18N
        prPathLabel.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        prPathLabel.setHorizontalTextPosition(javax.swing.SwingConstants.LEFT);
        prPathLabel.setName("prPathLabel"); // NOI18N
        jPanel20.add(prPathLabel, java.awt.BorderLayout.CENTER);

        jPanel33.setMaximumSize(new java.awt.Dimension(193, 27));
        jPanel33.setMinimumSize(new java.awt.Dimension(193, 27));
        jPanel33.setName("jPanel33"); // NOI18N
        jPanel33.setPreferredSize(new java.awt.Dimension(193, 27));
        jPanel33.setLayout(new java.awt.GridBagLayout());

        prShowCheckBox.setSelected(true);
        prShowCheckBox.setText(resourceMap.getString("prShowCheckBox.text")); // NOI18N
        prShowCheckBox.setEnabled(false);
        prShowCheckBox.setName("prShowCheckBox"); // NOI18N
        jPanel33.add(prShowCheckBox, new java.awt.GridBagConstraints());

        prLogCheckBox.setName("prLogCheckBox"); // NOI18N
        // prLogEnabled binding pair for prLogCheckBox and prLogComboBox, as for the other
        // sections.
        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, this, org.jdesktop.beansbinding.ELProperty.create("${prLogEnabled}"), prLogCheckBox, org.jdesktop.beansbinding.BeanProperty.create("selected"));
        bindingGroup.addBinding(binding);

        jPanel33.add(prLogCheckBox, new java.awt.GridBagConstraints());

        prLogComboBox.setFont(resourceMap.getFont("hmLogComboBox.font")); // NOI18N
        prLogComboBox.setMaximumSize(new java.awt.Dimension(100, 27));
        prLogComboBox.setMinimumSize(new java.awt.Dimension(100, 27));
        prLogComboBox.setName("prLogComboBox"); // NOI18N
        prLogComboBox.setPreferredSize(new java.awt.Dimension(100, 27));
        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, this, org.jdesktop.beansbinding.ELProperty.create("${prLogEnabled}"), prLogComboBox, org.jdesktop.beansbinding.BeanProperty.create("enabled"));
        bindingGroup.addBinding(binding);

        jPanel33.add(prLogComboBox, new java.awt.GridBagConstraints());

        jPanel20.add(jPanel33, java.awt.BorderLayout.EAST);

        jPanel2.add(jPanel20);

        // The accessible name is set after jPanel20 is added to the grid and does not change
        // layout.
        jPanel20.getAccessibleContext().setAccessibleName(resourceMap.getString("jPanel20.AccessibleContext.accessibleName")); // NOI18N

        // jPanel8 repeats the section pattern for tsPathLabel and the ts show and log controls.
        jPanel8.setBorder(javax.swing.BorderFactory.createTitledBorder(null, resourceMap.getString("jPanel8.border.title"), javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, resourceMap.getFont("jPanel8.border.titleFont"))); // NOI18N
        jPanel8.setMinimumSize(new java.awt.Dimension(280, 10));
        jPanel8.setName("jPanel8"); // NOI18N
        jPanel8.setLayout(new java.awt.BorderLayout(8, 0));

        jPanel9.setMaximumSize(new java.awt.Dimension(200, 32767));
        jPanel9.setMinimumSize(new java.awt.Dimension(200, 29));
        jPanel9.setName("jPanel9"); // NOI18N
        jPanel9.setPreferredSize(new java.awt.Dimension(200, 100));
        jPanel9.setLayout(new java.awt.GridLayout(1, 2, 5, 0));

        jButton7.setFont(resourceMap.getFont("jButton15.font")); // NOI18N
        jButton7.setText(resourceMap.getString("jButton7.text")); // NOI18N
        jButton7.setActionCommand(resourceMap.getString("jButton7.actionCommand")); // NOI18N
        jButton7.setName("jButton7"); // NOI18N
        jPanel9.add(jButton7);

        jButton8.setFont(resourceMap.getFont("jButton15.font")); // NOI18N
        jButton8.setName("jButton8"); // NOI18N
        jPanel9.add(jButton8);

        jButton16.setFont(resourceMap.getFont("jButton15.font")); // NOI18N
        jButton16.setText(resourceMap.getString("jButton16.text")); // NOI18N
        jButton16.setName("jButton16"); // NOI18N
        jPanel9.add(jButton16);

        jPanel8.add(jPanel9, java.awt.BorderLayout.WEST);

        tsPathLabel.setFont(resourceMap.getFont("tsPathLabel.font")); // NOI18N
        tsPathLabel.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        tsPathLabel.setHorizontalTextPosition(javax.swing.SwingConstants.LEFT);
        tsPathLabel.setName("tsPathLabel"); // NOI18N
        jPanel8.add(tsPathLabel, java.awt.BorderLayout.CENTER);

        jPanel30.setMaximumSize(new java.awt.Dimension(193, 27));
        jPanel30.setMinimumSize(new java.awt.Dimension(193, 27));
        jPanel30.setName("jPanel30"); // NOI18N
        jPanel30.setPreferredSize(new java.awt.Dimension(193, 27));
        jPanel30.setLayout(new java.awt.GridBagLayout());

        tsShowCheckBox.setSelected(true);
        tsShowCheckBox.setText(resourceMap.getString("tsShowCheckBox.text")); // NOI18N
        tsShowCheckBox.setEnabled(false);
        tsShowCheckBox.setName("tsShowCheckBox"); // NOI18N
        jPanel30.add(tsShowCheckBox, new java.awt.GridBagConstraints());

        tsLogCheckBox.setName("tsLogCheckBox"); // NOI18N
        // tsLogEnabled binding pair for tsLogCheckBox and tsLogComboBox, as for the other
        // sections.
        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, this, org.jdesktop.beansbinding.ELProperty.create("${tsLogEnabled}"), tsLogCheckBox, org.jdesktop.beansbinding.BeanProperty.create("selected"));
        bindingGroup.addBinding(binding);

        jPanel30.add(tsLogCheckBox, new java.awt.GridBagConstraints());

        tsLogComboBox.setFont(resourceMap.getFont("hmLogComboBox.font")); // NOI18N
        tsLogComboBox.setMaximumSize(new java.awt.Dimension(100, 27));
        tsLogComboBox.setMinimumSize(new java.awt.Dimension(100, 27));
        tsLogComboBox.setName("tsLogComboBox"); // NOI18N
        tsLogComboBox.setPreferredSize(new java.awt.Dimension(100, 27));
        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, this, org.jdesktop.beansbinding.ELProperty.create("${tsLogEnabled}"), tsLogComboBox, org.jdesktop.beansbinding.BeanProperty.create("enabled"));
        bindingGroup.addBinding(binding);

        jPanel30.add(tsLogComboBox, new java.awt.GridBagConstraints());

        jPanel8.add(jPanel30, java.awt.BorderLayout.EAST);

        jPanel2.add(jPanel8);

        // jPanel35, the last grid cell, holds only the error-check checkbox WEST and its combo box
        // CENTER, with no buttons or path label.
        jPanel35.setBorder(javax.swing.BorderFactory.createTitledBorder(null, resourceMap.getString("jPanel35.border.title"), javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, resourceMap.getFont("jPanel35.border.titleFont"))); // NOI18N
        jPanel35.setMinimumSize(new java.awt.Dimension(280, 10));
        jPanel35.setName("jPanel35"); // NOI18N
        jPanel35.setLayout(new java.awt.BorderLayout(8, 0));

        errorCheckBox.setText(resourceMap.getString("errorCheckBox.text")); // NOI18N
        errorCheckBox.setName("errorCheckBox"); // NOI18N
        // errorCheckEnabled binds to this checkbox's selection here and to errorCheckComboBox's
        // enabled state below, the same pairing as the log controls.
        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, this, org.jdesktop.beansbinding.ELProperty.create("${errorCheckEnabled}"), errorCheckBox, org.jdesktop.beansbinding.BeanProperty.create("selected"));
        bindingGroup.addBinding(binding);

        jPanel35.add(errorCheckBox, java.awt.BorderLayout.WEST);

        errorCheckComboBox.setFont(resourceMap.getFont("errorCheckComboBox.font")); // NOI18N
        // BorderLayout ignores maximum sizes, so as the CENTER child this combo box is stretched
        // to the remaining width regardless of the 79 by 27 hint.
        errorCheckComboBox.setMaximumSize(new java.awt.Dimension(79, 27));
        errorCheckComboBox.setName("errorCheckComboBox"); // NOI18N
        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, this, org.jdesktop.beansbinding.ELProperty.create("${errorCheckEnabled}"), errorCheckComboBox, org.jdesktop.beansbinding.BeanProperty.create("enabled"));
        bindingGroup.addBinding(binding);

        jPanel35.add(errorCheckComboBox, java.awt.BorderLayout.CENTER);

        jPanel2.add(jPanel35);

        // jPanel16 holds the grid in CENTER, and controlPanel in turn holds jPanel16 in CENTER.
        jPanel16.add(jPanel2, java.awt.BorderLayout.CENTER);

        controlPanel.add(jPanel16, java.awt.BorderLayout.CENTER);

        // The finished control area goes into mainPanel's NORTH, above jPanel11 added earlier.
        mainPanel.add(controlPanel, java.awt.BorderLayout.NORTH);

        menuBar.setName("menuBar"); // NOI18N

        fileMenu.setText(resourceMap.getString("fileMenu.text")); // NOI18N
        fileMenu.setName("fileMenu"); // NOI18N

        // Accelerators use META_MASK, the Command key on macOS; jMenuItem1 uses it with O.
        jMenuItem1.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_O, java.awt.event.InputEvent.META_MASK));
        jMenuItem1.setText(resourceMap.getString("jMenuItem1.text")); // NOI18N
        jMenuItem1.setName("jMenuItem1"); // NOI18N
        fileMenu.add(jMenuItem1);

        // jMenu1 is a submenu inside fileMenu holding menuItemImportMXML, menuItemImportGPR and
        // menuItemImportGPR1.
        jMenu1.setText(resourceMap.getString("jMenu1.text")); // NOI18N
        jMenu1.setName("jMenu1"); // NOI18N

        menuItemImportMXML.setText(resourceMap.getString("menuItemImportMXML.text")); // NOI18N
        menuItemImportMXML.setName("menuItemImportMXML"); // NOI18N
        jMenu1.add(menuItemImportMXML);

        menuItemImportGPR.setText(resourceMap.getString("menuItemImportGPR.text")); // NOI18N
        menuItemImportGPR.setName("menuItemImportGPR"); // NOI18N
        jMenu1.add(menuItemImportGPR);

        menuItemImportGPR1.setText(resourceMap.getString("menuItemImportGPR1.text")); // NOI18N
        menuItemImportGPR1.setName("menuItemImportGPR1"); // NOI18N
        jMenu1.add(menuItemImportGPR1);

        fileMenu.add(jMenu1);

        // jMenuItem2 and jMenuItem3 both use Meta with S; the extra Shift on jMenuItem3 is what
        // tells the two accelerators apart.
        jMenuItem2.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_S, java.awt.event.InputEvent.META_MASK));
        jMenuItem2.setText(resourceMap.getString("jMenuItem2.text")); // NOI18N
        jMenuItem2.setName("jMenuItem2"); // NOI18N
        fileMenu.add(jMenuItem2);

        jMenuItem3.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_S, java.awt.event.InputEvent.META_MASK | java.awt.event.InputEvent.SHIFT_MASK));
        jMenuItem3.setText(resourceMap.getString("jMenuItem3.text")); // NOI18N
        jMenuItem3.setName("jMenuItem3"); // NOI18N
        fileMenu.add(jMenuItem3);

        // jMenuItem4 uses Meta plus Shift plus C.
        jMenuItem4.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_C, java.awt.event.InputEvent.META_MASK | java.awt.event.InputEvent.SHIFT_MASK));
        jMenuItem4.setText(resourceMap.getString("jMenuItem4.text")); // NOI18N
        jMenuItem4.setName("jMenuItem4"); // NOI18N
        fileMenu.add(jMenuItem4);

        // exitMenuItem and aboutMenuItem get names but no text in this method.
        exitMenuItem.setName("exitMenuItem"); // NOI18N
        fileMenu.add(exitMenuItem);

        menuBar.add(fileMenu);

        helpMenu.setText(resourceMap.getString("helpMenu.text")); // NOI18N
        helpMenu.setName("helpMenu"); // NOI18N

        aboutMenuItem.setName("aboutMenuItem"); // NOI18N
        helpMenu.add(aboutMenuItem);

        menuBar.add(helpMenu);

        // The status panel's parts get names only here; all their placement is done by the
        // GroupLayout below.
        statusPanel.setName("statusPanel"); // NOI18N

        statusPanelSeparator.setName("statusPanelSeparator"); // NOI18N

        statusMessageLabel.setName("statusMessageLabel"); // NOI18N

        statusAnimationLabel.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        statusAnimationLabel.setName("statusAnimationLabel"); // NOI18N

        progressBar.setName("progressBar"); // NOI18N

        // statusPanel uses org.jdesktop.layout.GroupLayout, in which every component must appear
        // in both the horizontal and the vertical group; all four parts do.
        org.jdesktop.layout.GroupLayout statusPanelLayout = new org.jdesktop.layout.GroupLayout(statusPanel);
        statusPanel.setLayout(statusPanelLayout);
        // Horizontally the separator spans the full width, preferred 1299, while a sequential row
        // puts the message label at the left, a stretchable gap of preferred 1103, then the
        // progress bar at its preferred size and the animation label, with a container gap at each
        // end.
        statusPanelLayout.setHorizontalGroup(
            statusPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(statusPanelSeparator, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 1299, Short.MAX_VALUE)
            .add(statusPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(statusMessageLabel)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 1103, Short.MAX_VALUE)
                .add(progressBar, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(statusAnimationLabel)
                .addContainerGap())
        );
        // Vertically the separator is fixed at 2 pixels, a stretchable gap follows, the three
        // widgets share a baseline, and a fixed 3 pixel gap closes the bottom.
        statusPanelLayout.setVerticalGroup(
            statusPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(statusPanelLayout.createSequentialGroup()
                .add(statusPanelSeparator, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(statusPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(statusMessageLabel)
                    .add(statusAnimationLabel)
                    .add(progressBar, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .add(3, 3, 3))
        );

        // add on a JApplet goes to its content pane, where BorderLayout treats a missing
        // constraint as CENTER.
        add(mainPanel);
        add(menuBar);

        // Activates every binding collected above; a READ_WRITE AutoBinding first copies each
        // bound property of this object into its checkbox or combo box, then keeps both sides in
        // step.
        bindingGroup.bind();
    }// </editor-fold>//GEN-END:initComponents




    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JCheckBox autoPlay;
    /**
     * The NORTH part of mainPanel, holding the eight-cell control grid.
     */
    private javax.swing.JPanel controlPanel;
    /**
     * Starts selected; sits under showStableCheckBox in jPanel14.
     */
    private javax.swing.JCheckBox editNonStableCheckBox;
    /**
     * Selected state bound READ_WRITE to errorCheckEnabled.
     */
    private javax.swing.JCheckBox errorCheckBox;
    /**
     * Enabled state follows errorCheckEnabled through a binding.
     */
    private javax.swing.JComboBox errorCheckComboBox;
    /**
     * Single-selection table shown in jScrollPane1 inside jPanel18.
     */
    private javax.swing.JTable gprAppliedTable;
    /**
     * Selected state bound to gprLogEnabled.
     */
    private javax.swing.JCheckBox gprLogCheckBox;
    /**
     * Enabled state bound to gprLogEnabled.
     */
    private javax.swing.JComboBox gprLogComboBox;
    private javax.swing.JLabel gprPathLabel;
    /**
     * Starts selected and disabled, as does gprShowContoursCheckBox.
     */
    private javax.swing.JCheckBox gprShowBracketsCheckBox;
    private javax.swing.JCheckBox gprShowContoursCheckBox;
    private javax.swing.JCheckBox harmonyIsRegion;
    /**
     * Editable, centred text field at row 3 of jPanel27.
     */
    private javax.swing.JTextField harmonyLabel;
    private javax.swing.JLabel harmonyPathLabel;
    private javax.swing.JCheckBox hmLogCheckBox;
    /**
     * Enabled state bound to hmLogEnabled.
     */
    private javax.swing.JComboBox hmLogComboBox;
    private javax.swing.JCheckBox hmShowCheckBox;
    /**
     * Range 100 to 1000, starting at 100, increasing left to right.
     */
    private javax.swing.JSlider horizontalZoomSlider;
    private javax.swing.JButton jButton1;
    private javax.swing.JButton jButton10;
    private javax.swing.JButton jButton11;
    private javax.swing.JButton jButton12;
    private javax.swing.JButton jButton13;
    private javax.swing.JButton jButton14;
    private javax.swing.JButton jButton15;
    private javax.swing.JButton jButton16;
    private javax.swing.JButton jButton17;
    private javax.swing.JButton jButton18;
    private javax.swing.JButton jButton19;
    private javax.swing.JButton jButton2;
    private javax.swing.JButton jButton20;
    private javax.swing.JButton jButton21;
    private javax.swing.JButton jButton22;
    private javax.swing.JButton jButton23;
    private javax.swing.JButton jButton24;
    private javax.swing.JButton jButton3;
    private javax.swing.JButton jButton4;
    private javax.swing.JButton jButton5;
    private javax.swing.JButton jButton6;
    private javax.swing.JButton jButton7;
    private javax.swing.JButton jButton8;
    private javax.swing.JButton jButton9;
    private javax.swing.JCheckBox jCheckBox1;
    /**
     * Combo box in the jPanel10 row; no items are added in this method.
     */
    private javax.swing.JComboBox jComboBox1;
    /**
     * Starts disabled and has no binding.
     */
    private javax.swing.JComboBox jComboBox2;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JMenu jMenu1;
    private javax.swing.JMenuItem jMenuItem1;
    private javax.swing.JMenuItem jMenuItem2;
    private javax.swing.JMenuItem jMenuItem3;
    private javax.swing.JMenuItem jMenuItem4;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel10;
    private javax.swing.JPanel jPanel11;
    private javax.swing.JPanel jPanel12;
    private javax.swing.JPanel jPanel14;
    private javax.swing.JPanel jPanel16;
    private javax.swing.JPanel jPanel17;
    private javax.swing.JPanel jPanel18;
    private javax.swing.JPanel jPanel19;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel20;
    private javax.swing.JPanel jPanel21;
    private javax.swing.JPanel jPanel22;
    private javax.swing.JPanel jPanel23;
    private javax.swing.JPanel jPanel24;
    private javax.swing.JPanel jPanel25;
    private javax.swing.JPanel jPanel26;
    private javax.swing.JPanel jPanel27;
    private javax.swing.JPanel jPanel28;
    private javax.swing.JPanel jPanel29;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel30;
    private javax.swing.JPanel jPanel31;
    private javax.swing.JPanel jPanel32;
    private javax.swing.JPanel jPanel33;
    private javax.swing.JPanel jPanel34;
    private javax.swing.JPanel jPanel35;
    private javax.swing.JPanel jPanel36;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JPanel jPanel5;
    private javax.swing.JPanel jPanel6;
    private javax.swing.JPanel jPanel7;
    private javax.swing.JPanel jPanel8;
    private javax.swing.JPanel jPanel9;
    /**
     * Voices strip at the top of jPanel26, with an empty GroupLayout and an explicit preferred
     * size.
     */
    private com.mivivio.gttmeditor.JPanelVoices jPanelVoices1;
    private com.mivivio.gttmeditor.JPanelVoices jPanelVoices2;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JScrollPane jScrollPane3;
    private javax.swing.JPanel mainPanel;
    /**
     * Outer scroll pane in the centre of jPanel26, showing jScrollPane2 as its view.
     */
    private javax.swing.JScrollPane mainScrollPanel;
    /**
     * Holds fileMenu and helpMenu.
     */
    private javax.swing.JMenuBar menuBar;
    private javax.swing.JMenuItem menuItemImportGPR;
    private javax.swing.JMenuItem menuItemImportGPR1;
    private javax.swing.JMenuItem menuItemImportMXML;
    private javax.swing.JTable mprAppliedTable;
    private javax.swing.JCheckBox mprLogCheckBox;
    /**
     * Enabled state bound to mprLogEnabled.
     */
    private javax.swing.JComboBox mprLogComboBox;
    private javax.swing.JLabel mprPathLabel;
    private javax.swing.JCheckBox mprShowCheckBox;
    private javax.swing.JLabel mxmlPathLabel;
    /**
     * Text field in the jPanel10 row, preset from the perlField.text resource, with a 150 by 26
     * minimum size.
     */
    private javax.swing.JTextField perlField;
    /**
     * Near-square button in the jPanel10 row, placed just before the empty jPanel36.
     */
    private javax.swing.JButton playSelected;
    private javax.swing.JCheckBox prLogCheckBox;
    /**
     * Enabled state bound to prLogEnabled.
     */
    private javax.swing.JComboBox prLogComboBox;
    private javax.swing.JLabel prPathLabel;
    private javax.swing.JCheckBox prShowCheckBox;
    /**
     * Kept at its preferred size between the message and animation labels in the status panel.
     */
    private javax.swing.JProgressBar progressBar;
    private javax.swing.JCheckBox showStableCheckBox;
    private javax.swing.JLabel statusAnimationLabel;
    private javax.swing.JLabel statusMessageLabel;
    private javax.swing.JPanel statusPanel;
    private javax.swing.JCheckBox tsLogCheckBox;
    /**
     * Enabled state bound to tsLogEnabled.
     */
    private javax.swing.JComboBox tsLogComboBox;
    private javax.swing.JLabel tsPathLabel;
    private javax.swing.JCheckBox tsShowCheckBox;
    /**
     * Inverted vertical slider running from 100 at the top to 1000 at the bottom.
     */
    private javax.swing.JSlider verticalZoomSlider;
    /**
     * Holds every binding made in initComponents; they act only after its bind call at the end of
     * that method.
     */
    private org.jdesktop.beansbinding.BindingGroup bindingGroup;
    // End of variables declaration//GEN-END:variables
}
