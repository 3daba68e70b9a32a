package com;

import com.mivivio.gttmeditor.GTTMEditorView;
import com.mivivio.gttmeditor.NewJPanel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This applet's content is a single NewJPanel, and main runs the same applet inside a JFrame. The
 * button, label and nbClick arrays, together with actionPerformed, keep a click counter for each
 * button.
 */
public class InteractiveGTTMAnalyzerApplet extends JApplet
        implements ActionListener {

    /**
     * The three arrays are parallel: index i of button, label and nbClick belong together. label
     * and nbClick must be at least as long as button and assigned before the first action event.
     */
    JButton button[]; 
    JLabel label[];
    int nbClick[]; 

    /**
     * The applet container calls this before start; main also calls it directly. Each call adds
     * one more NewJPanel.
     */
    public void init() {
        JPanel panel = new NewJPanel();
        add(panel);
    }

    /**
     * The clicked button is found by reference, not by text, so two buttons with the same caption
     * stay distinct. Events from components not held in button change nothing.
     */
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource(); 
        for (int i=0; i< button.length; i++) {  
            if (source == button[i]) { 
                // The count is raised before the label is updated. With a count starting at 0, the
                // first click on a button shows "Nb click: 1".
                nbClick[i]++;

                /*
                 * One can also use the getActionCommand() method of ActionEvent
                 * to distinguish who was clicked and avoiding to loop 
                 * using "i" (and the arrays button/label/nbClick)  
                 */
                label[i].setText("     Nb click: " + nbClick[i]);
                // The loop stops at the first match. If one button object sat at two indexes, only
                // the lower index would be counted.
                break;
            }
        }
    }

   
    /**
     * This lets the applet run without a browser. main calls init itself, taking the container's
     * place, then shows the result in a 300 x 100 frame. start, stop and destroy are not called on
     * this path.
     */
    public static void main(String s[]) {
        JFrame frame = new JFrame("As an application");
        frame.setSize(300, 100);

        InteractiveGTTMAnalyzerApplet applet = new InteractiveGTTMAnalyzerApplet();
        // init runs before the frame is shown, so the panel is already in place for the first
        // layout and paint.
        applet.init();

        // BorderLayout.CENTER gives the applet all the space inside the frame.
        frame.add(applet, BorderLayout.CENTER);
        frame.setVisible(true);
    }

    /** Builds the editor form's components, layout and bindings. */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        // The group is created before any component, so each binding can be added to it as soon as
        // it is built.
        bindingGroup = new org.jdesktop.beansbinding.BindingGroup();

        // Every component is created before any is configured, so the configuration below can
        // refer to any of them in any order.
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
        // These are locals, not fields: after this method, fileMenu, exitMenuItem, helpMenu,
        // aboutMenuItem and statusPanelSeparator are reachable only through their parent menu or
        // panel.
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
        javax.swing.JSeparator statusPanelSeparator = new javax.swing.JSeparator();
        statusMessageLabel = new javax.swing.JLabel();
        statusAnimationLabel = new javax.swing.JLabel();
        progressBar = new javax.swing.JProgressBar();

        mainPanel.setMinimumSize(new java.awt.Dimension(600, 500));
        mainPanel.setName("mainPanel"); // NOI18N
        mainPanel.setPreferredSize(new java.awt.Dimension(600, 453));
        mainPanel.setLayout(new java.awt.BorderLayout());

        jPanel11.setName("jPanel11"); // NOI18N
        jPanel11.setLayout(new java.awt.BorderLayout());

        jPanel12.setMinimumSize(new java.awt.Dimension(270, 23));
        jPanel12.setName("jPanel10"); // NOI18N
        // BorderLayout.WEST uses only the preferred width, 220; the height follows jPanel11.
        jPanel12.setPreferredSize(new java.awt.Dimension(220, 180));
        // Children land in add order, row by row: jPanel18 top-left, jPanel27 top-right, jPanel17
        // bottom-left, jPanel14 bottom-right. The preferred size is fixed at 220 x 180, so each
        // cell gets about 110 x 90 regardless of the children's own preferred sizes.
        jPanel12.setLayout(new java.awt.GridLayout(2, 2));

        // Strings, fonts and icons are looked up in the resources of GTTMEditorView, reached
        // through the InteractiveGTTMAnalyzer application instance, not this class. Every key used
        // below is resolved against that one map.
        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(InteractiveGTTMAnalyzer.class).getContext().getResourceMap(GTTMEditorView.class);
        jPanel18.setBorder(javax.swing.BorderFactory.createTitledBorder(null, resourceMap.getString("jPanel18.border.title"), javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, resourceMap.getFont("jPanel18.border.titleFont"))); // NOI18N
        jPanel18.setMinimumSize(new java.awt.Dimension(70, 200));
        jPanel18.setName("jPanel18"); // NOI18N
        jPanel18.setPreferredSize(new java.awt.Dimension(70, 200));
        jPanel18.setLayout(new java.awt.BorderLayout());

        jPanel19.setMinimumSize(new java.awt.Dimension(100, 20));
        jPanel19.setName("jPanel19"); // NOI18N
        jPanel19.setPreferredSize(new java.awt.Dimension(100, 20));
        // This is one row with columns derived from the child count. The add and delete buttons
        // split the width equally.
        jPanel19.setLayout(new java.awt.GridLayout(1, 0));

        jButton9.setFont(resourceMap.getFont("addGprAppliedRule.font")); // NOI18N
        jButton9.setIcon(resourceMap.getIcon("addGprAppliedRule.icon")); // NOI18N
        jButton9.setText(resourceMap.getString("addGprAppliedRule.text")); // NOI18N
        jButton9.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jButton9.setName("addGprAppliedRule"); // NOI18N
        jPanel19.add(jButton9);

        jButton10.setFont(resourceMap.getFont("deleteGprAppliedRule.font")); // NOI18N
        jButton10.setIcon(resourceMap.getIcon("deleteGprAppliedRule.icon")); // NOI18N
        jButton10.setText(resourceMap.getString("deleteGprAppliedRule.text")); // NOI18N
        jButton10.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jButton10.setName("deleteGprAppliedRule"); // NOI18N
        jPanel19.add(jButton10);

        // The 20 px preferred height of jPanel19 sets the height of this button strip; the width
        // follows jPanel18.
        jPanel18.add(jPanel19, java.awt.BorderLayout.SOUTH);

        jScrollPane1.setName("jScrollPane1"); // NOI18N

        gprAppliedTable.setName("gprAppliedTable"); // NOI18N
        // At most one row of this table can be selected at a time. The MPR table below is
        // configured the same way.
        gprAppliedTable.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        jScrollPane1.setViewportView(gprAppliedTable);

        jPanel18.add(jScrollPane1, java.awt.BorderLayout.CENTER);

        jPanel12.add(jPanel18);

        jPanel27.setBorder(javax.swing.BorderFactory.createTitledBorder(null, resourceMap.getString("jPanel27.border.title"), javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, resourceMap.getFont("jPanel27.border.titleFont"))); // NOI18N
        jPanel27.setName("jPanel27"); // NOI18N
        jPanel27.setLayout(new java.awt.GridBagLayout());

        harmonyIsRegion.setText(resourceMap.getString("harmonyIsRegion.text")); // NOI18N
        harmonyIsRegion.setName("harmonyIsRegion"); // NOI18N
        // Default constraints put this first component at column 0, row 0. The three components
        // below use explicit rows 1 to 3, so the panel forms a single column.
        jPanel27.add(harmonyIsRegion, new java.awt.GridBagConstraints());

        jLabel1.setFont(resourceMap.getFont("jLabel1.font")); // NOI18N
        jLabel1.setText(resourceMap.getString("jLabel1.text")); // NOI18N
        jLabel1.setName("jLabel1"); // NOI18N
        // GridBagLayout keeps a copy of the constraints at add time. Reassigning or editing this
        // variable later does not move components already added. A fresh object per component also
        // brings every other field back to its default.
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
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

        harmonyLabel.setHorizontalAlignment(javax.swing.JTextField.CENTER);
        harmonyLabel.setText(resourceMap.getString("harmonyLabel.text")); // NOI18N
        // Minimum and preferred sizes are equal, so GridBagLayout does not shrink the field below
        // 104 x 28 when space runs short.
        harmonyLabel.setMinimumSize(new java.awt.Dimension(104, 28));
        harmonyLabel.setName("harmonyLabel"); // NOI18N
        harmonyLabel.setPreferredSize(new java.awt.Dimension(104, 28));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        jPanel27.add(harmonyLabel, gridBagConstraints);

        jPanel12.add(jPanel27);

        jPanel17.setBorder(javax.swing.BorderFactory.createTitledBorder(null, resourceMap.getString("jPanel17.border.title"), javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, resourceMap.getFont("jPanel17.border.titleFont"))); // NOI18N
        jPanel17.setMinimumSize(new java.awt.Dimension(100, 300));
        jPanel17.setName("jPanel17"); // NOI18N
        jPanel17.setPreferredSize(new java.awt.Dimension(100, 300));
        jPanel17.setLayout(new java.awt.BorderLayout());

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

        // BorderLayout.SOUTH uses the 20 px preferred height set above; the width follows
        // jPanel17.
        jPanel17.add(jPanel23, java.awt.BorderLayout.SOUTH);

        jScrollPane3.setName("jScrollPane3"); // NOI18N

        mprAppliedTable.setName("mprAppliedTable"); // NOI18N
        mprAppliedTable.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        jScrollPane3.setViewportView(mprAppliedTable);

        jPanel17.add(jScrollPane3, java.awt.BorderLayout.CENTER);

        jPanel24.setMinimumSize(new java.awt.Dimension(100, 14));
        jPanel24.setName("jPanel24"); // NOI18N
        jPanel24.setPreferredSize(new java.awt.Dimension(100, 14));
        jPanel24.setLayout(new java.awt.GridLayout(1, 0));

        jButton17.setFont(resourceMap.getFont("jButton17.font")); // NOI18N
        jButton17.setText(resourceMap.getString("jButton17.text")); // NOI18N
        jButton17.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jButton17.setName("jButton17"); // NOI18N
        jButton17.setPreferredSize(new java.awt.Dimension(75, 22));
        jPanel24.add(jButton17);

        jButton18.setFont(resourceMap.getFont("jButton18.font")); // NOI18N
        jButton18.setText(resourceMap.getString("jButton18.text")); // NOI18N
        jButton18.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jButton18.setName("jButton18"); // NOI18N
        jPanel24.add(jButton18);

        // BorderLayout.NORTH keeps only the preferred height, 14. These two buttons are drawn in a
        // 14 px strip.
        jPanel17.add(jPanel24, java.awt.BorderLayout.NORTH);

        jPanel12.add(jPanel17);

        jPanel14.setName("jPanel14"); // NOI18N
        jPanel14.setLayout(new java.awt.BorderLayout());

        jPanel34.setName("jPanel34"); // NOI18N
        jPanel34.setLayout(new java.awt.GridLayout(2, 1));

        showStableCheckBox.setFont(resourceMap.getFont("showStableCheckBox.font")); // NOI18N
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

        jPanel26.setName("jPanel26"); // NOI18N
        jPanel26.setLayout(new java.awt.BorderLayout());

        // A new JSlider model runs 0 to 100 with value 50. Raising the maximum to 1000 first and
        // then the minimum to 100 clamps the value up to 100, so the slider opens at its lowest
        // setting. Setting only the minimum would leave the maximum at 100 and collapse the range
        // to the single value 100.
        verticalZoomSlider.setMaximum(1000);
        verticalZoomSlider.setMinimum(100);
        verticalZoomSlider.setOrientation(javax.swing.JSlider.VERTICAL);
        // A vertical slider normally has its minimum at the bottom. Inverting it puts 100 at the
        // top, so dragging downward increases the value.
        verticalZoomSlider.setInverted(true);
        verticalZoomSlider.setMaximumSize(new java.awt.Dimension(20, 32767));
        verticalZoomSlider.setMinimumSize(new java.awt.Dimension(20, 36));
        verticalZoomSlider.setName("verticalZoomSlider"); // NOI18N
        verticalZoomSlider.setPreferredSize(new java.awt.Dimension(20, 190));
        jPanel26.add(verticalZoomSlider, java.awt.BorderLayout.EAST);

        mainScrollPanel.setName("mainScrollPanel"); // NOI18N

        jScrollPane2.setName("jScrollPane2"); // NOI18N
        mainScrollPanel.setViewportView(jScrollPane2);

        jPanel26.add(mainScrollPanel, java.awt.BorderLayout.CENTER);

        // This follows the vertical slider: once the minimum is set, the default value 50 becomes
        // 100. Both zoom sliders therefore start at 100 within 100..1000.
        horizontalZoomSlider.setMaximum(1000);
        horizontalZoomSlider.setMinimum(100);
        horizontalZoomSlider.setMaximumSize(new java.awt.Dimension(32767, 20));
        horizontalZoomSlider.setMinimumSize(new java.awt.Dimension(36, 20));
        horizontalZoomSlider.setName("horizontalZoomSlider"); // NOI18N
        horizontalZoomSlider.setPreferredSize(new java.awt.Dimension(190, 20));
        jPanel26.add(horizontalZoomSlider, java.awt.BorderLayout.SOUTH);

        jPanelVoices1.setBorder(javax.swing.BorderFactory.createTitledBorder(resourceMap.getString("jPanelVoices1.border.title"))); // NOI18N
        jPanelVoices1.setName("jPanelVoices1"); // NOI18N
        // An explicit preferred size overrides the one the GroupLayout below would compute. The
        // layout still supplies the minimum and maximum sizes.
        jPanelVoices1.setPreferredSize(new java.awt.Dimension(1079, 54));

        org.jdesktop.layout.GroupLayout jPanelVoices1Layout = new org.jdesktop.layout.GroupLayout(jPanelVoices1);
        jPanelVoices1.setLayout(jPanelVoices1Layout);
        // There is one flexible gap per axis: it prefers 1067 wide and 26 high, can shrink to 0,
        // and can grow without limit.
        jPanelVoices1Layout.setHorizontalGroup(
            jPanelVoices1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 1067, Short.MAX_VALUE)
        );
        jPanelVoices1Layout.setVerticalGroup(
            jPanelVoices1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 26, Short.MAX_VALUE)
        );

        // PAGE_START equals NORTH for left-to-right orientation, placing this panel above the
        // scroll pane.
        jPanel26.add(jPanelVoices1, java.awt.BorderLayout.PAGE_START);

        jPanel11.add(jPanel26, java.awt.BorderLayout.CENTER);

        mainPanel.add(jPanel11, java.awt.BorderLayout.CENTER);

        controlPanel.setMinimumSize(new java.awt.Dimension(500, 230));
        controlPanel.setName("controlPanel"); // NOI18N
        // In BorderLayout.NORTH the width is stretched to the container, so the preferred width of
        // 10 has no effect. Only the preferred height, 226, is used.
        controlPanel.setPreferredSize(new java.awt.Dimension(10, 226));
        controlPanel.setLayout(new java.awt.BorderLayout());

        jPanel16.setName("jPanel16"); // NOI18N
        jPanel16.setLayout(new java.awt.BorderLayout());

        jPanel2.setName("jPanel2"); // NOI18N
        // Eight titled panels fill this grid row by row, so add order decides where each one sits.
        // jPanel1 and jPanel10 form the first row, and jPanel35 lands in the bottom-right cell. A
        // ninth child would make GridLayout compute (9 + 4 - 1) / 4 = 3 columns.
        jPanel2.setLayout(new java.awt.GridLayout(4, 2));

        jPanel1.setBorder(javax.swing.BorderFactory.createTitledBorder(null, resourceMap.getString("jPanel1.border.title"), javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, resourceMap.getFont("jPanel1.border.titleFont"))); // NOI18N
        jPanel1.setName("jPanel1"); // NOI18N
        jPanel1.setLayout(new java.awt.BorderLayout(8, 0));

        // BorderLayout.WEST sizes this button strip by its preferred width, 200 px, and the height
        // follows the titled panel. The other rows repeat these sizes, so their path labels start
        // at the same x.
        jPanel3.setMaximumSize(new java.awt.Dimension(200, 32767));
        jPanel3.setMinimumSize(new java.awt.Dimension(200, 29));
        jPanel3.setName("jPanel3"); // NOI18N
        jPanel3.setPreferredSize(new java.awt.Dimension(200, 100));
        // When the row count is nonzero, GridLayout ignores the column argument and derives
        // columns from the child count. Three buttons give (3 + 1 - 1) / 1 = 3 columns. At the 200
        // px preferred width, each column is about (200 - 2 * 5) / 3 ≈ 63 px. The same holds for
        // every button strip built the same way below.
        jPanel3.setLayout(new java.awt.GridLayout(1, 2, 5, 0));

        // The row buttons all read the jButton15.font key. Changing that single resource restyles
        // every one of them.
        jButton1.setFont(resourceMap.getFont("jButton15.font")); // NOI18N
        jButton1.setText(resourceMap.getString("jButton1.text")); // NOI18N
        jButton1.setActionCommand(resourceMap.getString("jButton1.actionCommand")); // NOI18N
        jButton1.setName("jButton1"); // NOI18N
        jPanel3.add(jButton1);

        jButton2.setFont(resourceMap.getFont("jButton15.font")); // NOI18N
        jButton2.setEnabled(false);
        jButton2.setName("jButton2"); // NOI18N
        jPanel3.add(jButton2);

        jButton11.setFont(resourceMap.getFont("jButton15.font")); // NOI18N
        jButton11.setText(resourceMap.getString("jButton11.text")); // NOI18N
        jButton11.setName("jButton11"); // NOI18N
        jPanel3.add(jButton11);

        jPanel1.add(jPanel3, java.awt.BorderLayout.WEST);

        mxmlPathLabel.setFont(resourceMap.getFont("mxmlPathLabel.font")); // NOI18N
        mxmlPathLabel.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        mxmlPathLabel.setHorizontalTextPosition(javax.swing.SwingConstants.LEFT);
        mxmlPathLabel.setName("mxmlPathLabel"); // NOI18N
        jPanel1.add(mxmlPathLabel, java.awt.BorderLayout.CENTER);

        // Minimum, preferred and maximum are all 127 x 27. This fixes the EAST strip's size
        // however wide the row gets.
        jPanel28.setMaximumSize(new java.awt.Dimension(127, 27));
        jPanel28.setMinimumSize(new java.awt.Dimension(127, 27));
        jPanel28.setName("jPanel28"); // NOI18N
        jPanel28.setPreferredSize(new java.awt.Dimension(127, 27));
        jPanel28.setLayout(new java.awt.BorderLayout());

        // This shares the hmLogComboBox.font key with the log combo boxes of the other rows.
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

        jPanel10.setName("jPanel10"); // NOI18N
        jPanel10.setPreferredSize(new java.awt.Dimension(600, 30));
        // The panel does not request focus when clicked; its children still can.
        jPanel10.setRequestFocusEnabled(false);
        jPanel10.setLayout(new java.awt.GridBagLayout());

        jLabel5.setFont(resourceMap.getFont("jLabel5.font")); // NOI18N
        jLabel5.setText(resourceMap.getString("jLabel5.text")); // NOI18N
        jLabel5.setName("jLabel5"); // NOI18N
        // Every child of this panel uses default constraints with zero weights. GridBagLayout
        // therefore places them left to right in one row, in add order, and centres the row.
        jPanel10.add(jLabel5, new java.awt.GridBagConstraints());

        perlField.setFont(resourceMap.getFont("perlField.font")); // NOI18N
        perlField.setText(resourceMap.getString("perlField.text")); // NOI18N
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
        autoPlay.setSelected(true);
        autoPlay.setName("autoPlay"); // NOI18N
        jPanel10.add(autoPlay, new java.awt.GridBagConstraints());

        playSelected.setMaximumSize(new java.awt.Dimension(32, 34));
        playSelected.setMinimumSize(new java.awt.Dimension(32, 34));
        playSelected.setName("playSelected"); // NOI18N
        playSelected.setPreferredSize(new java.awt.Dimension(32, 32));
        jPanel10.add(playSelected, new java.awt.GridBagConstraints());

        jPanel36.setName("jPanel36"); // NOI18N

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

        // This is an empty panel whose layout prefers 0 x 0, so it takes no room at the end of the
        // row.
        jPanel10.add(jPanel36, new java.awt.GridBagConstraints());

        jPanel2.add(jPanel10);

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
        // The button is not focusable: Tab skips it, and clicking it leaves keyboard focus where
        // it was.
        jButton3.setFocusable(false);
        jButton3.setName("jButton3"); // NOI18N
        jPanel5.add(jButton3);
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

        // This is fixed at 302 x 27, wider than the 193 px strips of the other rows, because it
        // holds two show checkboxes besides the log controls.
        jPanel29.setMaximumSize(new java.awt.Dimension(302, 27));
        jPanel29.setMinimumSize(new java.awt.Dimension(302, 27));
        jPanel29.setName("jPanel29"); // NOI18N
        jPanel29.setPreferredSize(new java.awt.Dimension(302, 27));
        jPanel29.setLayout(new java.awt.GridBagLayout());

        // The show checkboxes in every row start ticked but disabled. The user cannot change them
        // until code enables them.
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
        // READ_WRITE links the gprLogEnabled property of this object to the checkbox's selected
        // state. The combo box below binds its enabled state to the same property. The two widgets
        // are coupled only through that property, so the combo follows the checkbox only if the
        // property's setter fires a property change. When bind() runs, the checkbox's starting
        // state is read from the property.
        org.jdesktop.beansbinding.Binding binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, this, org.jdesktop.beansbinding.ELProperty.create("${gprLogEnabled}"), gprLogCheckBox, org.jdesktop.beansbinding.BeanProperty.create("selected"));
        bindingGroup.addBinding(binding);

        jPanel29.add(gprLogCheckBox, new java.awt.GridBagConstraints());

        gprLogComboBox.setFont(resourceMap.getFont("hmLogComboBox.font")); // NOI18N
        gprLogComboBox.setMaximumSize(new java.awt.Dimension(79, 27));
        gprLogComboBox.setName("gprLogComboBox"); // NOI18N
        gprLogComboBox.setPreferredSize(new java.awt.Dimension(100, 27));
        // Because this binding is READ_WRITE on "enabled", enabling or disabling the combo box
        // from elsewhere writes back into gprLogEnabled. That write then also changes the
        // checkbox.
        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, this, org.jdesktop.beansbinding.ELProperty.create("${gprLogEnabled}"), gprLogComboBox, org.jdesktop.beansbinding.BeanProperty.create("enabled"));
        bindingGroup.addBinding(binding);

        jPanel29.add(gprLogComboBox, new java.awt.GridBagConstraints());

        jPanel4.add(jPanel29, java.awt.BorderLayout.EAST);

        jPanel2.add(jPanel4);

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

        // This is fixed at 193 x 27. The same size is repeated for jPanel32, jPanel33 and
        // jPanel30.
        jPanel31.setMaximumSize(new java.awt.Dimension(193, 27));
        jPanel31.setMinimumSize(new java.awt.Dimension(193, 27));
        jPanel31.setName("jPanel31"); // NOI18N
        jPanel31.setPreferredSize(new java.awt.Dimension(193, 27));
        jPanel31.setLayout(new java.awt.GridBagLayout());

        hmShowCheckBox.setSelected(true);
        hmShowCheckBox.setText(resourceMap.getString("hmShowCheckBox.text")); // NOI18N
        hmShowCheckBox.setEnabled(false);
        hmShowCheckBox.setName("hmShowCheckBox"); // NOI18N
        jPanel31.add(hmShowCheckBox, new java.awt.GridBagConstraints());

        hmLogCheckBox.setName("hmLogCheckBox"); // NOI18N
        // This uses the GPR pairing: hmLogEnabled drives both this checkbox and the enabled state
        // of the combo box below.
        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, this, org.jdesktop.beansbinding.ELProperty.create("${hmLogEnabled}"), hmLogCheckBox, org.jdesktop.beansbinding.BeanProperty.create("selected"));
        bindingGroup.addBinding(binding);

        jPanel31.add(hmLogCheckBox, new java.awt.GridBagConstraints());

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
        jButton5.setActionCommand(resourceMap.getString("jButton5.actionCommand")); // NOI18N
        jButton5.setName("jButton5"); // NOI18N
        jPanel7.add(jButton5);

        jButton6.setFont(resourceMap.getFont("jButton15.font")); // NOI18N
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
        // mprLogEnabled drives both this checkbox and the enabled state of the combo box below, as
        // in the other log rows.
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
        // prLogEnabled drives both this checkbox and the enabled state of the combo box below.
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

        jPanel20.getAccessibleContext().setAccessibleName(resourceMap.getString("jPanel20.AccessibleContext.accessibleName")); // NOI18N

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
        // tsLogEnabled drives both this checkbox and the enabled state of the combo box below.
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

        jPanel35.setBorder(javax.swing.BorderFactory.createTitledBorder(null, resourceMap.getString("jPanel35.border.title"), javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, resourceMap.getFont("jPanel35.border.titleFont"))); // NOI18N
        jPanel35.setMinimumSize(new java.awt.Dimension(280, 10));
        jPanel35.setName("jPanel35"); // NOI18N
        jPanel35.setLayout(new java.awt.BorderLayout(8, 0));

        errorCheckBox.setText(resourceMap.getString("errorCheckBox.text")); // NOI18N
        errorCheckBox.setName("errorCheckBox"); // NOI18N
        // errorCheckEnabled drives both this checkbox and the enabled state of errorCheckComboBox,
        // following the log rows.
        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, this, org.jdesktop.beansbinding.ELProperty.create("${errorCheckEnabled}"), errorCheckBox, org.jdesktop.beansbinding.BeanProperty.create("selected"));
        bindingGroup.addBinding(binding);

        jPanel35.add(errorCheckBox, java.awt.BorderLayout.WEST);

        errorCheckComboBox.setFont(resourceMap.getFont("errorCheckComboBox.font")); // NOI18N
        errorCheckComboBox.setMaximumSize(new java.awt.Dimension(79, 27));
        errorCheckComboBox.setName("errorCheckComboBox"); // NOI18N
        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, this, org.jdesktop.beansbinding.ELProperty.create("${errorCheckEnabled}"), errorCheckComboBox, org.jdesktop.beansbinding.BeanProperty.create("enabled"));
        bindingGroup.addBinding(binding);

        jPanel35.add(errorCheckComboBox, java.awt.BorderLayout.CENTER);

        jPanel2.add(jPanel35);

        jPanel16.add(jPanel2, java.awt.BorderLayout.CENTER);

        controlPanel.add(jPanel16, java.awt.BorderLayout.CENTER);

        mainPanel.add(controlPanel, java.awt.BorderLayout.NORTH);

        menuBar.setName("menuBar"); // NOI18N

        fileMenu.setText(resourceMap.getString("fileMenu.text")); // NOI18N
        fileMenu.setName("fileMenu"); // NOI18N

        // META_MASK is the Command key on macOS and the Meta key elsewhere. Each accelerator in
        // this menu must stay a distinct keystroke.
        jMenuItem1.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_O, java.awt.event.InputEvent.META_MASK));
        jMenuItem1.setText(resourceMap.getString("jMenuItem1.text")); // NOI18N
        jMenuItem1.setName("jMenuItem1"); // NOI18N
        fileMenu.add(jMenuItem1);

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

        jMenuItem2.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_S, java.awt.event.InputEvent.META_MASK));
        jMenuItem2.setText(resourceMap.getString("jMenuItem2.text")); // NOI18N
        jMenuItem2.setName("jMenuItem2"); // NOI18N
        fileMenu.add(jMenuItem2);

        // Shift and Meta must both be held. Without Shift this keystroke would be identical to
        // jMenuItem2's.
        jMenuItem3.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_S, java.awt.event.InputEvent.SHIFT_MASK | java.awt.event.InputEvent.META_MASK));
        jMenuItem3.setText(resourceMap.getString("jMenuItem3.text")); // NOI18N
        jMenuItem3.setName("jMenuItem3"); // NOI18N
        fileMenu.add(jMenuItem3);

        // Shift is needed here as well, so the plain Meta+C keystroke stays free.
        jMenuItem4.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_C, java.awt.event.InputEvent.SHIFT_MASK | java.awt.event.InputEvent.META_MASK));
        jMenuItem4.setText(resourceMap.getString("jMenuItem4.text")); // NOI18N
        jMenuItem4.setName("jMenuItem4"); // NOI18N
        fileMenu.add(jMenuItem4);

        exitMenuItem.setName("exitMenuItem"); // NOI18N
        fileMenu.add(exitMenuItem);

        menuBar.add(fileMenu);

        helpMenu.setText(resourceMap.getString("helpMenu.text")); // NOI18N
        helpMenu.setName("helpMenu"); // NOI18N

        aboutMenuItem.setName("aboutMenuItem"); // NOI18N
        helpMenu.add(aboutMenuItem);

        menuBar.add(helpMenu);

        statusPanel.setName("statusPanel"); // NOI18N

        statusPanelSeparator.setName("statusPanelSeparator"); // NOI18N

        statusMessageLabel.setName("statusMessageLabel"); // NOI18N

        statusAnimationLabel.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        statusAnimationLabel.setName("statusAnimationLabel"); // NOI18N

        progressBar.setName("progressBar"); // NOI18N

        org.jdesktop.layout.GroupLayout statusPanelLayout = new org.jdesktop.layout.GroupLayout(statusPanel);
        statusPanel.setLayout(statusPanelLayout);
        // Horizontally, the separator spans the full width, preferring 1299 px. The gap after the
        // message label prefers 1103 px and grows, which pushes the progress bar and animation
        // label to the right edge.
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
        // Vertically, the separator is fixed at 2 px and a flexible gap follows. The three status
        // items share one baseline, and a fixed 3 px gap closes the bottom.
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

        add(mainPanel);
        add(menuBar);

        // Bindings added to the group do nothing until this call. It comes last, so every bound
        // component is already configured, and each target is filled from its source in one step.
        bindingGroup.bind();
    }


    private javax.swing.JCheckBox autoPlay;
    private javax.swing.JPanel controlPanel;
    private javax.swing.JCheckBox editNonStableCheckBox;
    private javax.swing.JCheckBox errorCheckBox;
    private javax.swing.JComboBox errorCheckComboBox;
    private javax.swing.JTable gprAppliedTable;
    private javax.swing.JCheckBox gprLogCheckBox;
    private javax.swing.JComboBox gprLogComboBox;
    private javax.swing.JLabel gprPathLabel;
    private javax.swing.JCheckBox gprShowBracketsCheckBox;
    private javax.swing.JCheckBox gprShowContoursCheckBox;
    private javax.swing.JCheckBox harmonyIsRegion;
    private javax.swing.JTextField harmonyLabel;
    private javax.swing.JLabel harmonyPathLabel;
    private javax.swing.JCheckBox hmLogCheckBox;
    private javax.swing.JComboBox hmLogComboBox;
    private javax.swing.JCheckBox hmShowCheckBox;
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
    private javax.swing.JComboBox jComboBox1;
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
    private com.mivivio.gttmeditor.JPanelVoices jPanelVoices1;
    private com.mivivio.gttmeditor.JPanelVoices jPanelVoices2;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JScrollPane jScrollPane3;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JScrollPane mainScrollPanel;
    private javax.swing.JMenuBar menuBar;
    private javax.swing.JMenuItem menuItemImportGPR;
    private javax.swing.JMenuItem menuItemImportGPR1;
    private javax.swing.JMenuItem menuItemImportMXML;
    private javax.swing.JTable mprAppliedTable;
    private javax.swing.JCheckBox mprLogCheckBox;
    private javax.swing.JComboBox mprLogComboBox;
    private javax.swing.JLabel mprPathLabel;
    private javax.swing.JCheckBox mprShowCheckBox;
    private javax.swing.JLabel mxmlPathLabel;
    private javax.swing.JTextField perlField;
    private javax.swing.JButton playSelected;
    private javax.swing.JCheckBox prLogCheckBox;
    private javax.swing.JComboBox prLogComboBox;
    private javax.swing.JLabel prPathLabel;
    private javax.swing.JCheckBox prShowCheckBox;
    private javax.swing.JProgressBar progressBar;
    private javax.swing.JCheckBox showStableCheckBox;
    private javax.swing.JLabel statusAnimationLabel;
    private javax.swing.JLabel statusMessageLabel;
    private javax.swing.JPanel statusPanel;
    private javax.swing.JCheckBox tsLogCheckBox;
    private javax.swing.JComboBox tsLogComboBox;
    private javax.swing.JLabel tsPathLabel;
    private javax.swing.JCheckBox tsShowCheckBox;
    private javax.swing.JSlider verticalZoomSlider;
    private org.jdesktop.beansbinding.BindingGroup bindingGroup;

}
