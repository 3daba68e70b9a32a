/*
 * Implements the main window of an editor for music analysis data: it loads a MusicXML score
 * (MXML) plus five analysis data sets (GPR, MPR, TS, PR and HM), shows them together in a TSPanel,
 * and lets the user edit, analyse and export them. Loaders build model objects from a URL or
 * Reader and pass them to the setX methods, which redraw the panel and then call the matching
 * xUpdated method. xUpdated can save a timestamped snapshot to a temp file listed in a log combo
 * box, and then runs an error check that writes all six data sets to temp files and pipes a
 * bundled script to an external command. The four parser classes read an external process's output
 * on a background thread and pass each complete XML document to newX on the event thread. Every
 * action except the MXML ones needs a score loaded first, and setMXML clears all five analysis
 * data sets and their log files.
 */
package com.mivivio.gttmeditor;

import com.InteractiveGTTMAnalyzer;
import com.mivivio.GTTM.Editor.TSPanel;
import com.mivivio.GTTM.Model.GPR;
import com.mivivio.GTTM.Model.HM;
import com.mivivio.GTTM.Model.MPR;
import com.mivivio.GTTM.Model.MRObject;
import com.mivivio.GTTM.Model.MXML;
import com.mivivio.GTTM.Model.MusicXML.MusicXML;
import com.mivivio.GTTM.Model.MusicXML.Note;
import com.mivivio.GTTM.Model.MusicXML.Part;
import com.mivivio.GTTM.Model.PR;
import com.mivivio.GTTM.Model.Profile;
import com.mivivio.GTTM.Model.TS;
import com.mivivio.GTTM.Model.UIException;

import java.awt.Color;
import java.awt.DefaultKeyboardFocusManager;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ActionMap;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

import org.jdesktop.application.Action;
import org.jdesktop.application.FrameView;
import org.jdesktop.application.ResourceMap;
import org.jdesktop.application.SingleFrameApplication;
import org.jdesktop.application.TaskMonitor;
import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.Binding;
import org.jdesktop.beansbinding.BindingGroup;

/**
 * The application's main frame.
 */
public class GTTMEditorView extends FrameView implements Profile, VoiceEditListener {

    /**
     * Codes passed to fireErrorCheck by gprUpdated, mprUpdated, tsUpdated, prUpdated and
     * hmUpdated, one code for each data set whose change started the check.
     */
    public static final int doGPR = 0;
    public static final int doMPR = 1;
    public static final int doTS = 2;
    public static final int doPR = 3;
    public static final int doHM = 4;

    /**
     * One chooser is shared by every open, import and export action, so each dialog opens in the
     * directory the previous one was left in.
     */
    final JFileChooser fileChooser= new JFileChooser();
    /**
     * initComponents must run first, because everything below uses the tables, scroll pane, combo
     * boxes and labels it creates. After that the order is: table listeners, the piano-roll panel,
     * device list, log reset, status bar wiring, then the voice list and the key dispatcher.
     */
    public GTTMEditorView(SingleFrameApplication app) {
        super(app);
        initComponents();
        // Every change to the GPR table model reaches changeGprApplied, including the structure
        // events that updateGroupList causes when it rebuilds the model; that method tells the two
        // apart by row index.
        gprListModel.addTableModelListener(new TableModelListener(){
            public void tableChanged(TableModelEvent e){
                changeGprApplied(e);
            }
        });
        // In the same way, every change to the MPR table model reaches changeMprApplied, which
        // filters out rebuild events before it writes a cell back into the rule list.
        mprListModel.addTableModelListener(new TableModelListener(){
            public void tableChanged(TableModelEvent e){
                changeMprApplied(e);
            }
        });

        // The models are set after initComponents has made the tables, so each table shows the
        // model that the listeners above watch.
        gprAppliedTable.setModel(gprListModel);
        mprAppliedTable.setModel(mprListModel);

        // The panel receives this view as its owner and replaces the jScrollPane2 placeholder that
        // initComponents put in the viewport.
        myTSPanel = new TSPanel(this);
        mainScrollPanel.setViewportView(myTSPanel);
        // These four settings match the initial state of the showStable, editNonStable and
        // autoPlay checkboxes, which all start selected.
        myTSPanel.showStable(true);
        myTSPanel.showEditNonStable(true);
        myTSPanel.setDrawWithCurve(true);
        myTSPanel.setAutoPlay(true);
        // 640 by 480 is the base size that zoomSliderStateChanged scales by the slider
        // percentages; at 100 percent on both sliders the panel keeps this size.
        myTSPanel.setPreferredSize(new Dimension(640,480));
        myTSPanel.revalidate();
        myTSPanel.repaint();
        // The note popup builds the TS and PR trees by hand, so an empty tree of each is made
        // when none is loaded yet.
        myTSPanel.notePopupMenu.addPopupMenuListener(new javax.swing.event.PopupMenuListener(){
            // The tree is only created when the field is still null, so opening the popup never
            // replaces a loaded tree. A failed construction is logged and the popup still opens.
            public void popupMenuWillBecomeVisible(javax.swing.event.PopupMenuEvent e){
                try{
                    if(ts == null)
                        setTS(new TS(GTTMEditorView.this));
                    if(pr == null)
                        setPR(new PR(GTTMEditorView.this));
                }catch(Exception ex){
                    Logger.getLogger(GTTMEditorView.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            public void popupMenuWillBecomeInvisible(javax.swing.event.PopupMenuEvent e){}
            public void popupMenuCanceled(javax.swing.event.PopupMenuEvent e){}
        });
        // The device box is refilled from the note player's device list. The first item added to
        // the empty box becomes its selection, which fires the box's action listener, so
        // midiSelectionChanged passes the first device to the player.
        jComboBox1.removeAllItems();
        for(Iterator deviceIterator = myTSPanel.aNotePlayer.getDeviceList().iterator();
            deviceIterator.hasNext();)
            jComboBox1.addItem(deviceIterator.next());
        // At this point each log box is still empty, so the five resets only clear the boxes;
        // later calls also delete the temp files the boxes name.
        resetGprLogList();
        resetMprLogList();
        resetTsLogList();
        resetHmLogList();
        resetPrLogList();
        // status bar initialization - message timeout, idle icon and busy animation, etc
        mainScrollPanel.getVerticalScrollBar().setUnitIncrement(20);
        mainScrollPanel.getHorizontalScrollBar().setUnitIncrement(20);

        ResourceMap resourceMap = getResourceMap();
        // The timer clears the status message after the timeout read from the resource map. It
        // fires once per restart because repeats are turned off below.
        int messageTimeout = resourceMap.getInteger("StatusBar.messageTimeout");
        messageTimer = new Timer(messageTimeout, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                statusMessageLabel.setText("");
            }
        });
        messageTimer.setRepeats(false);
        int busyAnimationRate = resourceMap.getInteger("StatusBar.busyAnimationRate");
        // All 15 frames are loaded from resource keys StatusBar.busyIcons[0] to
        // StatusBar.busyIcons[14]; the array length fixes how many keys are read.
        for (int i = 0; i < busyIcons.length; i++) {
            busyIcons[i] = resourceMap.getIcon("StatusBar.busyIcons[" + i + "]");
        }
        busyIconTimer = new Timer(busyAnimationRate, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The index wraps with the modulus, so after frame 14 the animation goes back to
                // frame 0: (14 + 1) % 15 = 0.
                busyIconIndex = (busyIconIndex + 1) % busyIcons.length;
                statusAnimationLabel.setIcon(busyIcons[busyIconIndex]);
            }
        });
        idleIcon = resourceMap.getIcon("StatusBar.idleIcon");
        statusAnimationLabel.setIcon(idleIcon);
        progressBar.setVisible(false);

        // connecting action tasks to status bar via TaskMonitor
        TaskMonitor taskMonitor = new TaskMonitor(getApplication().getContext());
        // The listener maps the four TaskMonitor properties onto the status bar: started shows the
        // animation and an indeterminate bar, done resets both, message shows text until the timer
        // clears it, and progress switches the bar to a definite value.
        taskMonitor.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                String propertyName = evt.getPropertyName();
                if ("started".equals(propertyName)) {
                    // If a second task starts while the animation is running, this check keeps the
                    // animation from restarting at frame 0.
                    if (!busyIconTimer.isRunning()) {
                        statusAnimationLabel.setIcon(busyIcons[0]);
                        busyIconIndex = 0;
                        busyIconTimer.start();
                    }
                    progressBar.setVisible(true);
                    progressBar.setIndeterminate(true);
                } else if ("done".equals(propertyName)) {
                    busyIconTimer.stop();
                    statusAnimationLabel.setIcon(idleIcon);
                    progressBar.setVisible(false);
                    progressBar.setValue(0);
                } else if ("message".equals(propertyName)) {
                    // A null message clears the label instead of showing the text "null", and the
                    // restart gives each new message the full timeout.
                    String text = (String)(evt.getNewValue());
                    statusMessageLabel.setText((text == null) ? "" : text);
                    messageTimer.restart();
                } else if ("progress".equals(propertyName)) {
                    // A progress value turns the bar determinate again even if a started event
                    // made it indeterminate before.
                    int value = (Integer)(evt.getNewValue());
                    progressBar.setVisible(true);
                    progressBar.setIndeterminate(false);
                    progressBar.setValue(value);
                }
            }
        });
        // The voice list has to exist before any loader, analysis action or key shortcut runs,
        // since all of them call voices.
        voices = new Voices(this,this);

        try{
            URL testDataURL = new URL("file:/Users/user/Desktop/GTTM/03_エリーゼのために/MPR-03_エリーゼのために.xml");
        }
        catch(Exception ex){
            Logger.getLogger(GTTMEditorView.class.getName()).log(Level.SEVERE, null, ex);
        }

        // A dispatcher added to the current focus manager sees each key event before the focused
        // component does, so the shortcuts work wherever the focus is.
        KeyboardFocusManager kbfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();

        kbfm.addKeyEventDispatcher(new MyKeyboardManager());
    }

    /**
     * Only the dispatchKeyEvent method of this class is used, as a key event dispatcher. Digit
     * keys 1 to 9 pick voices 0 to 8 and key 0 picks voice 9. Ctrl plus Shift plus a digit makes
     * that voice the edit voice, and Ctrl plus a digit toggles whether it is shown.
     */
    class MyKeyboardManager extends DefaultKeyboardFocusManager {
        public boolean dispatchKeyEvent(KeyEvent e){
            // Key-released and key-typed events are passed on unchanged, so each shortcut acts
            // once per press.
            if (e.getID() != KeyEvent.KEY_PRESSED)
                return super.dispatchKeyEvent(e);
            // v stays null for any key outside the ten digit cases, and both shortcut tests below
            // then fail.
            Voices.Voice v = null;
            switch(e.getKeyCode()){
              case KeyEvent.VK_1:
                v = voices.getVoiceNumber(0);
                break;
              case KeyEvent.VK_2:
                v = voices.getVoiceNumber(1);
                break;
              case KeyEvent.VK_3:
                v = voices.getVoiceNumber(2);
                break;
              case KeyEvent.VK_4:
                v = voices.getVoiceNumber(3);
                break;
              case KeyEvent.VK_5:
                v = voices.getVoiceNumber(4);
                break;
              case KeyEvent.VK_6:
                v = voices.getVoiceNumber(5);
                break;
              case KeyEvent.VK_7:
                v = voices.getVoiceNumber(6);
                break;
              case KeyEvent.VK_8:
                v = voices.getVoiceNumber(7);
                break;
              case KeyEvent.VK_9:
                v = voices.getVoiceNumber(8);
                break;
              case KeyEvent.VK_0:
                v = voices.getVoiceNumber(9);
                break;
            }
            // Ctrl plus Shift is tested before Ctrl alone. Reversing the tests would send
            // Ctrl+Shift+digit to the toggle branch, because isControlDown is also true then.
            if(v != null && e.isControlDown() && e.isShiftDown()){
              jPanelVoices1.voiceButtons.get(v).setToEdit();
              // Returning true ends the dispatch, so a handled shortcut is not also typed into the
              // focused component.
              return true;
            }
            else if(v != null && e.isControlDown()){
              jPanelVoices1.voiceButtons.get(v).toggleShow();
              return true;
            }
            
            // Keys that are not shortcuts, and digits pressed without Ctrl, go to the inherited
            // dispatch.
            return super.dispatchKeyEvent(e);
        }
    }
    
    @Action
    public void showAboutBox() {
        // The dialog is built once, centred on the main frame, and then reused on each later call.
        if (aboutBox == null) {
            JFrame mainFrame = InteractiveGTTMAnalyzer.getApplication().getMainFrame();
            aboutBox = new GTTMEditorAboutBox(mainFrame);
            aboutBox.setLocationRelativeTo(mainFrame);
        }
        InteractiveGTTMAnalyzer.getApplication().show(aboutBox);
    }

    private void initComponents(){
        // Bindings are collected in this group while the components are built, and the group is
        // only bound at the end of the method.
        bindingGroup = new BindingGroup();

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
        jComboBox2 = new javax.swing.JComboBox<String>();
        jCheckBox1 = new javax.swing.JCheckBox();
        jPanel10 = new javax.swing.JPanel();
        jLabel5 = new javax.swing.JLabel();
        perlField = new javax.swing.JTextField();
        jLabel6 = new javax.swing.JLabel();
        jComboBox1 = new javax.swing.JComboBox<Object>();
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
        gprLogComboBox = new javax.swing.JComboBox<String>();
        jPanel22 = new javax.swing.JPanel();
        jPanel25 = new javax.swing.JPanel();
        jButton22 = new javax.swing.JButton();
        jButton23 = new javax.swing.JButton();
        jButton24 = new javax.swing.JButton();
        harmonyPathLabel = new javax.swing.JLabel();
        jPanel31 = new javax.swing.JPanel();
        hmShowCheckBox = new javax.swing.JCheckBox();
        hmLogCheckBox = new javax.swing.JCheckBox();
        hmLogComboBox = new javax.swing.JComboBox<String>();
        jPanel6 = new javax.swing.JPanel();
        jPanel7 = new javax.swing.JPanel();
        jButton5 = new javax.swing.JButton();
        jButton6 = new javax.swing.JButton();
        jButton15 = new javax.swing.JButton();
        mprPathLabel = new javax.swing.JLabel();
        jPanel32 = new javax.swing.JPanel();
        mprShowCheckBox = new javax.swing.JCheckBox();
        mprLogCheckBox = new javax.swing.JCheckBox();
        mprLogComboBox = new javax.swing.JComboBox<String>();
        jPanel20 = new javax.swing.JPanel();
        jPanel21 = new javax.swing.JPanel();
        jButton19 = new javax.swing.JButton();
        jButton20 = new javax.swing.JButton();
        jButton21 = new javax.swing.JButton();
        prPathLabel = new javax.swing.JLabel();
        jPanel33 = new javax.swing.JPanel();
        prShowCheckBox = new javax.swing.JCheckBox();
        prLogCheckBox = new javax.swing.JCheckBox();
        prLogComboBox = new javax.swing.JComboBox<String>();
        jPanel8 = new javax.swing.JPanel();
        jPanel9 = new javax.swing.JPanel();
        jButton7 = new javax.swing.JButton();
        jButton8 = new javax.swing.JButton();
        jButton16 = new javax.swing.JButton();
        tsPathLabel = new javax.swing.JLabel();
        jPanel30 = new javax.swing.JPanel();
        tsShowCheckBox = new javax.swing.JCheckBox();
        tsLogCheckBox = new javax.swing.JCheckBox();
        tsLogComboBox = new javax.swing.JComboBox<String>();
        jPanel35 = new javax.swing.JPanel();
        errorCheckBox = new javax.swing.JCheckBox();
        errorCheckComboBox = new javax.swing.JComboBox<String>();
        menuBar = new javax.swing.JMenuBar();
        javax.swing.JMenu fileMenu = new javax.swing.JMenu();
        jMenu1 = new javax.swing.JMenu();
        menuItemImportMXML = new javax.swing.JMenuItem();
        menuItemImportGPR = new javax.swing.JMenuItem();
        menuItemImportGPR1 = new javax.swing.JMenuItem();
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
        jPanel12.setPreferredSize(new java.awt.Dimension(220, 180));
        // A 2 by 2 grid: the GPR table panel, the harmony editor, the MPR table panel and the
        // stable toggles, in the order they are added below.
        jPanel12.setLayout(new java.awt.GridLayout(2, 2));

        // Texts, fonts and icons all come from the resource bundle of this class, looked up by the
        // key names used below.
        ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(com.InteractiveGTTMAnalyzer.class).getContext().getResourceMap(GTTMEditorView.class);
        jPanel18.setBorder(javax.swing.BorderFactory.createTitledBorder(null, resourceMap.getString("jPanel18.border.title"), javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, resourceMap.getFont("jPanel18.border.titleFont"))); // NOI18N
        jPanel18.setMinimumSize(new java.awt.Dimension(70, 200));
        jPanel18.setName("jPanel18"); // NOI18N
        jPanel18.setPreferredSize(new java.awt.Dimension(70, 200));
        jPanel18.setLayout(new java.awt.BorderLayout());

        jPanel19.setMinimumSize(new java.awt.Dimension(100, 20));
        jPanel19.setName("jPanel19"); // NOI18N
        jPanel19.setPreferredSize(new java.awt.Dimension(100, 20));
        jPanel19.setLayout(new java.awt.GridLayout(1, 0));

        // Action names such as addGprApplied match the @Action method names in this class. A name
        // with no matching method gives null, and the component then has no action.
        ActionMap actionMap = org.jdesktop.application.Application.getInstance(com.InteractiveGTTMAnalyzer.class).getContext().getActionMap(GTTMEditorView.class, this);
        jButton9.setAction(actionMap.get("addGprApplied")); // NOI18N
        jButton9.setFont(resourceMap.getFont("addGprAppliedRule.font")); // NOI18N
        jButton9.setIcon(resourceMap.getIcon("addGprAppliedRule.icon")); // NOI18N
        jButton9.setText(resourceMap.getString("addGprAppliedRule.text")); // NOI18N
        jButton9.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jButton9.setName("addGprAppliedRule"); // NOI18N
        jPanel19.add(jButton9);

        jButton10.setAction(actionMap.get("deleteGprApplied")); // NOI18N
        jButton10.setFont(resourceMap.getFont("deleteGprAppliedRule.font")); // NOI18N
        jButton10.setIcon(resourceMap.getIcon("deleteGprAppliedRule.icon")); // NOI18N
        jButton10.setText(resourceMap.getString("deleteGprAppliedRule.text")); // NOI18N
        jButton10.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jButton10.setName("deleteGprAppliedRule"); // NOI18N
        jPanel19.add(jButton10);

        jPanel18.add(jPanel19, java.awt.BorderLayout.SOUTH);

        jScrollPane1.setName("jScrollPane1"); // NOI18N

        gprAppliedTable.setName("gprAppliedTable"); // NOI18N
        // Single selection is needed because addGprApplied and deleteGprApplied act on one
        // selected row index.
        gprAppliedTable.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        jScrollPane1.setViewportView(gprAppliedTable);

        jPanel18.add(jScrollPane1, java.awt.BorderLayout.CENTER);

        jPanel12.add(jPanel18);

        jPanel27.setBorder(javax.swing.BorderFactory.createTitledBorder(null, resourceMap.getString("jPanel27.border.title"), javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, resourceMap.getFont("jPanel27.border.titleFont"))); // NOI18N
        jPanel27.setName("jPanel27"); // NOI18N
        jPanel27.setLayout(new java.awt.GridBagLayout());

        harmonyIsRegion.setText(resourceMap.getString("harmonyIsRegion.text")); // NOI18N
        harmonyIsRegion.setName("harmonyIsRegion"); // NOI18N
        // The region checkbox and the label field both end in changeHMGroupApplied, which copies
        // both editor values into the current group.
        harmonyIsRegion.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                harmonyIsRegionActionPerformed(evt);
            }
        });
        jPanel27.add(harmonyIsRegion, new java.awt.GridBagConstraints());

        jLabel1.setFont(resourceMap.getFont("jLabel1.font")); // NOI18N
        jLabel1.setText(resourceMap.getString("jLabel1.text")); // NOI18N
        jLabel1.setName("jLabel1"); // NOI18N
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
        harmonyLabel.setMinimumSize(new java.awt.Dimension(104, 28));
        harmonyLabel.setName("harmonyLabel"); // NOI18N
        harmonyLabel.setPreferredSize(new java.awt.Dimension(104, 28));
        // A text field fires its action on Enter, so a new harmony label is stored when Enter is
        // pressed, not on each keystroke.
        harmonyLabel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                harmonyLabelActionPerformed(evt);
            }
        });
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

        jButton13.setAction(actionMap.get("addMprApplied")); // NOI18N
        jButton13.setFont(resourceMap.getFont("addMprAppliedRule.font")); // NOI18N
        jButton13.setIcon(resourceMap.getIcon("addMprAppliedRule.icon")); // NOI18N
        jButton13.setText(resourceMap.getString("addMprAppliedRule.text")); // NOI18N
        jButton13.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jButton13.setName("addMprAppliedRule"); // NOI18N
        jPanel23.add(jButton13);

        jButton14.setAction(actionMap.get("deleteMprApplied")); // NOI18N
        jButton14.setFont(resourceMap.getFont("deleteMprAppliedRule.font")); // NOI18N
        jButton14.setIcon(resourceMap.getIcon("deleteMprAppliedRule.icon")); // NOI18N
        jButton14.setText(resourceMap.getString("deleteMprAppliedRule.text")); // NOI18N
        jButton14.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jButton14.setName("deleteMprAppliedRule"); // NOI18N
        jPanel23.add(jButton14);

        jPanel17.add(jPanel23, java.awt.BorderLayout.SOUTH);

        jScrollPane3.setName("jScrollPane3"); // NOI18N

        mprAppliedTable.setName("mprAppliedTable"); // NOI18N
        // Single selection here matches addMprApplied and deleteMprApplied, which each read one
        // selected row index.
        mprAppliedTable.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        jScrollPane3.setViewportView(mprAppliedTable);

        jPanel17.add(jScrollPane3, java.awt.BorderLayout.CENTER);

        jPanel24.setMinimumSize(new java.awt.Dimension(100, 14));
        jPanel24.setName("jPanel24"); // NOI18N
        jPanel24.setPreferredSize(new java.awt.Dimension(100, 14));
        jPanel24.setLayout(new java.awt.GridLayout(1, 0));

        // The previous and next buttons step through the metrics of the edit voice's MPR data and
        // reload the table below them.
        jButton17.setAction(actionMap.get("selectPriviousMpr")); // NOI18N
        jButton17.setFont(resourceMap.getFont("jButton17.font")); // NOI18N
        jButton17.setText(resourceMap.getString("jButton17.text")); // NOI18N
        jButton17.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jButton17.setName("jButton17"); // NOI18N
        jButton17.setPreferredSize(new java.awt.Dimension(75, 22));
        jPanel24.add(jButton17);

        jButton18.setAction(actionMap.get("selectNextMpr")); // NOI18N
        jButton18.setFont(resourceMap.getFont("jButton18.font")); // NOI18N
        jButton18.setText(resourceMap.getString("jButton18.text")); // NOI18N
        jButton18.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jButton18.setName("jButton18"); // NOI18N
        jPanel24.add(jButton18);

        jPanel17.add(jPanel24, java.awt.BorderLayout.NORTH);

        jPanel12.add(jPanel17);

        jPanel14.setName("jPanel14"); // NOI18N
        jPanel14.setLayout(new java.awt.BorderLayout());

        jPanel34.setName("jPanel34"); // NOI18N
        jPanel34.setLayout(new java.awt.GridLayout(2, 1));

        showStableCheckBox.setAction(actionMap.get("setShowStable")); // NOI18N
        showStableCheckBox.setFont(resourceMap.getFont("showStableCheckBox.font")); // NOI18N
        // Both checkboxes start selected to match showStable(true) and showEditNonStable(true) in
        // the constructor.
        showStableCheckBox.setSelected(true);
        showStableCheckBox.setText(resourceMap.getString("showStableCheckBox.text")); // NOI18N
        showStableCheckBox.setName("showStableCheckBox"); // NOI18N
        jPanel34.add(showStableCheckBox);

        editNonStableCheckBox.setAction(actionMap.get("setEditNonStable")); // NOI18N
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

        // The sliders are percentages from 100 to 1000. Raising the minimum to 100 lifts JSlider's
        // default value of 50 to 100, so zoom starts at 1x. The change listener is added after
        // this, so no zoom event fires before the panel exists.
        verticalZoomSlider.setMaximum(1000);
        verticalZoomSlider.setMinimum(100);
        verticalZoomSlider.setOrientation(javax.swing.SwingConstants.VERTICAL);
        // The vertical slider is inverted, so its minimum sits at the top and dragging down zooms
        // in.
        verticalZoomSlider.setInverted(true);
        verticalZoomSlider.setMaximumSize(new java.awt.Dimension(20, 32767));
        verticalZoomSlider.setMinimumSize(new java.awt.Dimension(20, 36));
        verticalZoomSlider.setName("verticalZoomSlider"); // NOI18N
        verticalZoomSlider.setPreferredSize(new java.awt.Dimension(20, 190));
        verticalZoomSlider.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                zoomSliderStateChanged(evt);
            }
        });
        jPanel26.add(verticalZoomSlider, java.awt.BorderLayout.EAST);

        mainScrollPanel.setName("mainScrollPanel"); // NOI18N

        jScrollPane2.setName("jScrollPane2"); // NOI18N
        // This placeholder is replaced by myTSPanel in the constructor.
        mainScrollPanel.setViewportView(jScrollPane2);

        jPanel26.add(mainScrollPanel, java.awt.BorderLayout.CENTER);

        horizontalZoomSlider.setMaximum(1000);
        horizontalZoomSlider.setMinimum(100);
        horizontalZoomSlider.setMaximumSize(new java.awt.Dimension(32767, 20));
        horizontalZoomSlider.setMinimumSize(new java.awt.Dimension(36, 20));
        horizontalZoomSlider.setName("horizontalZoomSlider"); // NOI18N
        horizontalZoomSlider.setPreferredSize(new java.awt.Dimension(190, 20));
        horizontalZoomSlider.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                zoomSliderStateChanged(evt);
            }
        });
        jPanel26.add(horizontalZoomSlider, java.awt.BorderLayout.SOUTH);

        // The layout only reserves space here; the constructor and addVoice fill the panel with
        // voice buttons at run time.
        jPanelVoices1.setBorder(javax.swing.BorderFactory.createTitledBorder(resourceMap.getString("jPanelVoices1.border.title"))); // NOI18N
        jPanelVoices1.setName("jPanelVoices1"); // NOI18N
        jPanelVoices1.setPreferredSize(new java.awt.Dimension(1079, 54));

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

        jPanel26.add(jPanelVoices1, java.awt.BorderLayout.PAGE_START);

        jPanel11.add(jPanel26, java.awt.BorderLayout.CENTER);

        mainPanel.add(jPanel11, java.awt.BorderLayout.CENTER);

        controlPanel.setMinimumSize(new java.awt.Dimension(500, 230));
        controlPanel.setName("controlPanel"); // NOI18N
        controlPanel.setPreferredSize(new java.awt.Dimension(10, 226));
        controlPanel.setLayout(new java.awt.BorderLayout());

        jPanel16.setName("jPanel16"); // NOI18N
        jPanel16.setLayout(new java.awt.BorderLayout());

        jPanel2.setName("jPanel2"); // NOI18N
        // Four rows by two columns, filled row by row in the order the panels are added: MXML and
        // playback settings, GPR and harmony, MPR and PR, TS and error check.
        jPanel2.setLayout(new java.awt.GridLayout(4, 2));

        jPanel1.setBorder(javax.swing.BorderFactory.createTitledBorder(null, resourceMap.getString("jPanel1.border.title"), javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, resourceMap.getFont("jPanel1.border.titleFont"))); // NOI18N
        jPanel1.setName("jPanel1"); // NOI18N
        jPanel1.setLayout(new java.awt.BorderLayout(8, 0));

        jPanel3.setMaximumSize(new java.awt.Dimension(200, 32767));
        jPanel3.setMinimumSize(new java.awt.Dimension(200, 29));
        jPanel3.setName("jPanel3"); // NOI18N
        jPanel3.setPreferredSize(new java.awt.Dimension(200, 100));
        jPanel3.setLayout(new java.awt.GridLayout(1, 2, 5, 0));

        // Each data-set row has the same three-button block: open or import, run analysis, and
        // export.
        jButton1.setAction(actionMap.get("openMXML")); // NOI18N
        jButton1.setFont(resourceMap.getFont("jButton15.font")); // NOI18N
        jButton1.setText(resourceMap.getString("jButton1.text")); // NOI18N
        jButton1.setActionCommand(resourceMap.getString("jButton1.actionCommand")); // NOI18N
        jButton1.setName("jButton1"); // NOI18N
        jPanel3.add(jButton1);

        jButton2.setFont(resourceMap.getFont("jButton15.font")); // NOI18N
        jButton2.setEnabled(false);
        jButton2.setName("jButton2"); // NOI18N
        jPanel3.add(jButton2);

        jButton11.setAction(actionMap.get("exportMXML")); // NOI18N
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

        jPanel28.setMaximumSize(new java.awt.Dimension(127, 27));
        jPanel28.setMinimumSize(new java.awt.Dimension(127, 27));
        jPanel28.setName("jPanel28"); // NOI18N
        jPanel28.setPreferredSize(new java.awt.Dimension(127, 27));
        jPanel28.setLayout(new java.awt.BorderLayout());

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
        jPanel10.setRequestFocusEnabled(false);
        jPanel10.setLayout(new java.awt.GridBagLayout());

        jLabel5.setFont(resourceMap.getFont("jLabel5.font")); // NOI18N
        jLabel5.setText(resourceMap.getString("jLabel5.text")); // NOI18N
        jLabel5.setName("jLabel5"); // NOI18N
        jPanel10.add(jLabel5, new java.awt.GridBagConstraints());

        // The text of this field starts the command line that fireErrorCheck runs.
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
        // Any change of the selected MIDI device reaches the note player through
        // midiSelectionChanged.
        jComboBox1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                midiSelectionChanged(evt);
            }
        });
        jPanel10.add(jComboBox1, new java.awt.GridBagConstraints());

        autoPlay.setAction(actionMap.get("setAutoPlay")); // NOI18N
        autoPlay.setFont(resourceMap.getFont("autoPlay.font")); // NOI18N
        autoPlay.setSelected(true);
        autoPlay.setName("autoPlay"); // NOI18N
        jPanel10.add(autoPlay, new java.awt.GridBagConstraints());

        // Plays the notes that are visible in the piano roll, through playSelectedNotes.
        playSelected.setAction(actionMap.get("playSelectedNotes")); // NOI18N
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

        // openGPR replaces all GPR data. The menu item bound to importGPR merges chosen voices
        // into the existing data instead.
        jButton3.setAction(actionMap.get("openGPR")); // NOI18N
        jButton3.setFont(resourceMap.getFont("jButton15.font")); // NOI18N
        jButton3.setText(resourceMap.getString("jButton3.text")); // NOI18N
        jButton3.setFocusable(false);
        jButton3.setName("jButton3"); // NOI18N
        jPanel5.add(jButton3);
        jButton3.setAction(actionMap.get("openGPR")); // NOI18N
        jButton3.getAccessibleContext().setAccessibleName(resourceMap.getString("jButton3.AccessibleContext.accessibleName")); // NOI18N
        jButton3.getAccessibleContext().setAccessibleDescription(resourceMap.getString("jButton3.AccessibleContext.accessibleDescription")); // NOI18N

        // attaGPR, attaMPR, attaTS and attaPR check their inputs and then open the parameter
        // dialog for that analysis.
        jButton4.setAction(actionMap.get("attaGPR")); // NOI18N
        jButton4.setFont(resourceMap.getFont("jButton15.font")); // NOI18N
        jButton4.setName("jButton4"); // NOI18N
        jPanel5.add(jButton4);

        jButton12.setAction(actionMap.get("exportGPR")); // NOI18N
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

        jPanel29.setMaximumSize(new java.awt.Dimension(302, 27));
        jPanel29.setMinimumSize(new java.awt.Dimension(302, 27));
        jPanel29.setName("jPanel29"); // NOI18N
        jPanel29.setPreferredSize(new java.awt.Dimension(302, 27));
        jPanel29.setLayout(new java.awt.GridBagLayout());

        // The GPR show checkboxes are enabled and disabled by setGPR, depending on whether GPR
        // data and a score are loaded.
        gprShowBracketsCheckBox.setAction(actionMap.get("showHideGPRBrackets")); // NOI18N
        gprShowBracketsCheckBox.setSelected(true);
        gprShowBracketsCheckBox.setText(resourceMap.getString("gprShowBracketsCheckBox.text")); // NOI18N
        gprShowBracketsCheckBox.setName("gprShowBracketsCheckBox"); // NOI18N
        jPanel29.add(gprShowBracketsCheckBox, new java.awt.GridBagConstraints());

        gprShowContoursCheckBox.setAction(actionMap.get("showHideGPRContours")); // NOI18N
        gprShowContoursCheckBox.setSelected(true);
        gprShowContoursCheckBox.setText(resourceMap.getString("gprShowContoursCheckBox.text")); // NOI18N
        gprShowContoursCheckBox.setName("gprShowContoursCheckBox"); // NOI18N
        jPanel29.add(gprShowContoursCheckBox, new java.awt.GridBagConstraints());

        gprLogCheckBox.setName("gprLogCheckBox"); // NOI18N
        // READ_WRITE keeps gprLogEnabled and the checkbox in step both ways. The second binding
        // below ties the combo box's enabled state to the same flag, so old logs can only be
        // picked while logging is on.
        Binding binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, this, org.jdesktop.beansbinding.ELProperty.create("${gprLogEnabled}"), gprLogCheckBox, org.jdesktop.beansbinding.BeanProperty.create("selected"));
        bindingGroup.addBinding(binding);

        jPanel29.add(gprLogCheckBox, new java.awt.GridBagConstraints());

        gprLogComboBox.setFont(resourceMap.getFont("hmLogComboBox.font")); // NOI18N
        gprLogComboBox.setMaximumSize(new java.awt.Dimension(79, 27));
        gprLogComboBox.setName("gprLogComboBox"); // NOI18N
        gprLogComboBox.setPreferredSize(new java.awt.Dimension(100, 27));
        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, this, org.jdesktop.beansbinding.ELProperty.create("${gprLogEnabled}"), gprLogComboBox, org.jdesktop.beansbinding.BeanProperty.create("enabled"));
        bindingGroup.addBinding(binding);

        // Picking an entry reloads the snapshot file with that name, through
        // gprLogComboBoxActionPerformed.
        gprLogComboBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                gprLogComboBoxActionPerformed(evt);
            }
        });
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

        // The harmony row has no analysis action; its middle button stays disabled.
        jButton22.setAction(actionMap.get("importHARMONY")); // NOI18N
        jButton22.setFont(resourceMap.getFont("jButton22.font")); // NOI18N
        jButton22.setText(resourceMap.getString("jButton22.text")); // NOI18N
        jButton22.setName("jButton22"); // NOI18N
        jPanel25.add(jButton22);

        jButton23.setFont(resourceMap.getFont("jButton23.font")); // NOI18N
        jButton23.setEnabled(false);
        jButton23.setName("jButton23"); // NOI18N
        jPanel25.add(jButton23);

        jButton24.setAction(actionMap.get("exportHARMONY")); // NOI18N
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

        hmShowCheckBox.setAction(actionMap.get("showHideHM")); // NOI18N
        hmShowCheckBox.setSelected(true);
        hmShowCheckBox.setText(resourceMap.getString("hmShowCheckBox.text")); // NOI18N
        hmShowCheckBox.setName("hmShowCheckBox"); // NOI18N
        jPanel31.add(hmShowCheckBox, new java.awt.GridBagConstraints());

        hmLogCheckBox.setName("hmLogCheckBox"); // NOI18N
        // Same pair of bindings as GPR: the checkbox and the enabled state of the harmony log box
        // both follow hmLogEnabled.
        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, this, org.jdesktop.beansbinding.ELProperty.create("${hmLogEnabled}"), hmLogCheckBox, org.jdesktop.beansbinding.BeanProperty.create("selected"));
        bindingGroup.addBinding(binding);

        jPanel31.add(hmLogCheckBox, new java.awt.GridBagConstraints());

        hmLogComboBox.setFont(resourceMap.getFont("hmLogComboBox.font")); // NOI18N
        hmLogComboBox.setMaximumSize(new java.awt.Dimension(100, 27));
        hmLogComboBox.setMinimumSize(new java.awt.Dimension(100, 27));
        hmLogComboBox.setName("hmLogComboBox"); // NOI18N
        hmLogComboBox.setPreferredSize(new java.awt.Dimension(100, 27));
        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, this, org.jdesktop.beansbinding.ELProperty.create("${hmLogEnabled}"), hmLogComboBox, org.jdesktop.beansbinding.BeanProperty.create("enabled"));
        bindingGroup.addBinding(binding);

        hmLogComboBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                hmLogComboBoxActionPerformed(evt);
            }
        });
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

        jButton5.setAction(actionMap.get("openMPR")); // NOI18N
        jButton5.setFont(resourceMap.getFont("jButton15.font")); // NOI18N
        jButton5.setText(resourceMap.getString("jButton5.text")); // NOI18N
        jButton5.setActionCommand(resourceMap.getString("jButton5.actionCommand")); // NOI18N
        jButton5.setName("jButton5"); // NOI18N
        jPanel7.add(jButton5);

        jButton6.setAction(actionMap.get("attaMPR")); // NOI18N
        jButton6.setFont(resourceMap.getFont("jButton15.font")); // NOI18N
        jButton6.setName("jButton6"); // NOI18N
        jPanel7.add(jButton6);

        jButton15.setAction(actionMap.get("exportMPR")); // NOI18N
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

        mprShowCheckBox.setAction(actionMap.get("showHideMPR")); // NOI18N
        mprShowCheckBox.setSelected(true);
        mprShowCheckBox.setText(resourceMap.getString("mprShowCheckBox.text")); // NOI18N
        mprShowCheckBox.setName("mprShowCheckBox"); // NOI18N
        jPanel32.add(mprShowCheckBox, new java.awt.GridBagConstraints());

        mprLogCheckBox.setName("mprLogCheckBox"); // NOI18N
        // The MPR log checkbox and box follow mprLogEnabled in the same way.
        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, this, org.jdesktop.beansbinding.ELProperty.create("${mprLogEnabled}"), mprLogCheckBox, org.jdesktop.beansbinding.BeanProperty.create("selected"));
        bindingGroup.addBinding(binding);

        jPanel32.add(mprLogCheckBox, new java.awt.GridBagConstraints());

        mprLogComboBox.setFont(resourceMap.getFont("hmLogComboBox.font")); // NOI18N
        mprLogComboBox.setMaximumSize(new java.awt.Dimension(100, 27));
        mprLogComboBox.setMinimumSize(new java.awt.Dimension(100, 27));
        mprLogComboBox.setName("mprLogComboBox"); // NOI18N
        mprLogComboBox.setPreferredSize(new java.awt.Dimension(100, 27));
        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, this, org.jdesktop.beansbinding.ELProperty.create("${mprLogEnabled}"), mprLogComboBox, org.jdesktop.beansbinding.BeanProperty.create("enabled"));
        bindingGroup.addBinding(binding);

        mprLogComboBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                mprLogComboBoxActionPerformed(evt);
            }
        });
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

        jButton19.setAction(actionMap.get("importPR")); // NOI18N
        jButton19.setFont(resourceMap.getFont("jButton19.font")); // NOI18N
        jButton19.setText(resourceMap.getString("jButton19.text")); // NOI18N
        jButton19.setName("jButton19"); // NOI18N
        jPanel21.add(jButton19);

        jButton20.setAction(actionMap.get("attaPR")); // NOI18N
        jButton20.setFont(resourceMap.getFont("jButton20.font")); // NOI18N
        jButton20.setName("jButton20"); // NOI18N
        jPanel21.add(jButton20);

        jButton21.setAction(actionMap.get("exportPR")); // NOI18N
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

        prShowCheckBox.setAction(actionMap.get("showHidePR")); // NOI18N
        prShowCheckBox.setSelected(true);
        prShowCheckBox.setText(resourceMap.getString("prShowCheckBox.text")); // NOI18N
        prShowCheckBox.setName("prShowCheckBox"); // NOI18N
        jPanel33.add(prShowCheckBox, new java.awt.GridBagConstraints());

        prLogCheckBox.setName("prLogCheckBox"); // NOI18N
        // The PR log checkbox and box follow prLogEnabled in the same way.
        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, this, org.jdesktop.beansbinding.ELProperty.create("${prLogEnabled}"), prLogCheckBox, org.jdesktop.beansbinding.BeanProperty.create("selected"));
        bindingGroup.addBinding(binding);

        jPanel33.add(prLogCheckBox, new java.awt.GridBagConstraints());

        prLogComboBox.setFont(resourceMap.getFont("hmLogComboBox.font")); // NOI18N
        prLogComboBox.setMaximumSize(new java.awt.Dimension(100, 27));
        prLogComboBox.setMinimumSize(new java.awt.Dimension(100, 27));
        prLogComboBox.setName("prLogComboBox"); // NOI18N
        prLogComboBox.setPreferredSize(new java.awt.Dimension(100, 27));
        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, this, org.jdesktop.beansbinding.ELProperty.create("${prLogEnabled}"), prLogComboBox, org.jdesktop.beansbinding.BeanProperty.create("enabled"));
        bindingGroup.addBinding(binding);

        prLogComboBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                prLogComboBoxActionPerformed(evt);
            }
        });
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

        jButton7.setAction(actionMap.get("importTS")); // NOI18N
        jButton7.setFont(resourceMap.getFont("jButton15.font")); // NOI18N
        jButton7.setText(resourceMap.getString("jButton7.text")); // NOI18N
        jButton7.setActionCommand(resourceMap.getString("jButton7.actionCommand")); // NOI18N
        jButton7.setName("jButton7"); // NOI18N
        jPanel9.add(jButton7);

        jButton8.setAction(actionMap.get("attaTS")); // NOI18N
        jButton8.setFont(resourceMap.getFont("jButton15.font")); // NOI18N
        jButton8.setName("jButton8"); // NOI18N
        jPanel9.add(jButton8);

        jButton16.setAction(actionMap.get("exportTS")); // NOI18N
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

        tsShowCheckBox.setAction(actionMap.get("showHideTS")); // NOI18N
        tsShowCheckBox.setSelected(true);
        tsShowCheckBox.setText(resourceMap.getString("tsShowCheckBox.text")); // NOI18N
        tsShowCheckBox.setName("tsShowCheckBox"); // NOI18N
        jPanel30.add(tsShowCheckBox, new java.awt.GridBagConstraints());

        tsLogCheckBox.setName("tsLogCheckBox"); // NOI18N
        // The TS log checkbox and box follow tsLogEnabled in the same way.
        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, this, org.jdesktop.beansbinding.ELProperty.create("${tsLogEnabled}"), tsLogCheckBox, org.jdesktop.beansbinding.BeanProperty.create("selected"));
        bindingGroup.addBinding(binding);

        jPanel30.add(tsLogCheckBox, new java.awt.GridBagConstraints());

        tsLogComboBox.setFont(resourceMap.getFont("hmLogComboBox.font")); // NOI18N
        tsLogComboBox.setMaximumSize(new java.awt.Dimension(100, 27));
        tsLogComboBox.setMinimumSize(new java.awt.Dimension(100, 27));
        tsLogComboBox.setName("tsLogComboBox"); // NOI18N
        tsLogComboBox.setPreferredSize(new java.awt.Dimension(100, 27));
        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, this, org.jdesktop.beansbinding.ELProperty.create("${tsLogEnabled}"), tsLogComboBox, org.jdesktop.beansbinding.BeanProperty.create("enabled"));
        bindingGroup.addBinding(binding);

        tsLogComboBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                tsLogComboBoxActionPerformed(evt);
            }
        });
        jPanel30.add(tsLogComboBox, new java.awt.GridBagConstraints());

        jPanel8.add(jPanel30, java.awt.BorderLayout.EAST);

        jPanel2.add(jPanel8);

        jPanel35.setBorder(javax.swing.BorderFactory.createTitledBorder(null, resourceMap.getString("jPanel35.border.title"), javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, resourceMap.getFont("jPanel35.border.titleFont"))); // NOI18N
        jPanel35.setMinimumSize(new java.awt.Dimension(280, 10));
        jPanel35.setName("jPanel35"); // NOI18N
        jPanel35.setLayout(new java.awt.BorderLayout(8, 0));

        errorCheckBox.setText(resourceMap.getString("errorCheckBox.text")); // NOI18N
        errorCheckBox.setName("errorCheckBox"); // NOI18N
        // errorCheckEnabled controls whether fireErrorCheck runs.
        // errorCheckComboBoxActionPerformed also switches it off for a short time, which these
        // bindings show on the checkbox and box.
        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, this, org.jdesktop.beansbinding.ELProperty.create("${errorCheckEnabled}"), errorCheckBox, org.jdesktop.beansbinding.BeanProperty.create("selected"));
        bindingGroup.addBinding(binding);

        jPanel35.add(errorCheckBox, java.awt.BorderLayout.WEST);

        errorCheckComboBox.setFont(resourceMap.getFont("errorCheckComboBox.font")); // NOI18N
        errorCheckComboBox.setMaximumSize(new java.awt.Dimension(79, 27));
        errorCheckComboBox.setName("errorCheckComboBox"); // NOI18N
        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, this, org.jdesktop.beansbinding.ELProperty.create("${errorCheckEnabled}"), errorCheckComboBox, org.jdesktop.beansbinding.BeanProperty.create("enabled"));
        bindingGroup.addBinding(binding);

        // Choosing an error entry loads the file the error check reported for it, through
        // errorCheckComboBoxActionPerformed.
        errorCheckComboBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                errorCheckComboBoxActionPerformed(evt);
            }
        });
        jPanel35.add(errorCheckComboBox, java.awt.BorderLayout.CENTER);

        jPanel2.add(jPanel35);

        jPanel16.add(jPanel2, java.awt.BorderLayout.CENTER);

        controlPanel.add(jPanel16, java.awt.BorderLayout.CENTER);

        mainPanel.add(controlPanel, java.awt.BorderLayout.NORTH);

        menuBar.setName("menuBar"); // NOI18N

        fileMenu.setText(resourceMap.getString("fileMenu.text")); // NOI18N
        fileMenu.setName("fileMenu"); // NOI18N

        jMenu1.setText(resourceMap.getString("jMenu1.text")); // NOI18N
        jMenu1.setName("jMenu1"); // NOI18N

        // The import menu items add voices from a file to data already loaded, unlike the row
        // buttons, which replace the data.
        menuItemImportMXML.setAction(actionMap.get("importMXML")); // NOI18N
        menuItemImportMXML.setText(resourceMap.getString("menuItemImportMXML.text")); // NOI18N
        menuItemImportMXML.setName("menuItemImportMXML"); // NOI18N
        jMenu1.add(menuItemImportMXML);

        menuItemImportGPR.setAction(actionMap.get("importGPR")); // NOI18N
        menuItemImportGPR.setAction(actionMap.get("importGPR")); // NOI18N
        menuItemImportGPR.setText(resourceMap.getString("menuItemImportGPR.text")); // NOI18N
        menuItemImportGPR.setName("menuItemImportGPR"); // NOI18N
        jMenu1.add(menuItemImportGPR);
        menuItemImportGPR.setAction(actionMap.get("importGPR")); // NOI18N

        menuItemImportGPR1.setAction(actionMap.get("importMPR")); // NOI18N
        menuItemImportGPR1.setText(resourceMap.getString("menuItemImportGPR1.text")); // NOI18N
        menuItemImportGPR1.setName("menuItemImportGPR1"); // NOI18N
        jMenu1.add(menuItemImportGPR1);

        fileMenu.add(jMenu1);

        // clearAllData asks first, then drops the voices, the score and all analysis data.
        jMenuItem4.setAction(actionMap.get("clearAllData")); // NOI18N
        jMenuItem4.setText(resourceMap.getString("jMenuItem4.text")); // NOI18N
        jMenuItem4.setName("jMenuItem4"); // NOI18N
        fileMenu.add(jMenuItem4);

        // quit is the quit action the application framework provides, not a method of this class.
        exitMenuItem.setAction(actionMap.get("quit")); // NOI18N
        exitMenuItem.setName("exitMenuItem"); // NOI18N
        fileMenu.add(exitMenuItem);

        menuBar.add(fileMenu);

        helpMenu.setText(resourceMap.getString("helpMenu.text")); // NOI18N
        helpMenu.setName("helpMenu"); // NOI18N

        aboutMenuItem.setAction(actionMap.get("showAboutBox")); // NOI18N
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

        // The three parts are handed to FrameView, which places them in the application's main
        // frame.
        setComponent(mainPanel);
        setMenuBar(menuBar);
        setStatusBar(statusPanel);

        // Binding last means each binding starts in sync with its source: all flags start false,
        // so the log and error checkboxes start unchecked and their combo boxes start disabled.
        bindingGroup.bind();
    }

    /**
     * The selected item is passed to the player exactly as the player's device list supplied it.
     */
    private void midiSelectionChanged(java.awt.event.ActionEvent evt){
        Object selectedDevice = jComboBox1.getSelectedItem();
        myTSPanel.aNotePlayer.setDevice(selectedDevice);
    }

    /**
     * Scales the panel to the slider percentages and scrolls so the same relative point stays in
     * the centre of the view. Example: horizontal 200 and vertical 150 give 1280 by 720. A view
     * centred at x = 320 in a 640-wide panel has dX = 0.5, so the new rectangle starts at 0.5 *
     * 1280 - 320 = 320.
     */
    private void zoomSliderStateChanged(javax.swing.event.ChangeEvent evt) {
        // The visible rectangle and size are read before the new preferred size takes effect, so
        // they describe the old scale that the centre fractions are taken from.
        Rectangle vRect = myTSPanel.getVisibleRect();
        Dimension vDimension = myTSPanel.getSize();
        Dimension nDimension = new Dimension(
            (int)(640 * horizontalZoomSlider.getValue() / 100f),
            (int)(480 * verticalZoomSlider.getValue() / 100f));
        myTSPanel.setPreferredSize(nDimension);
        // If the panel has no size yet, dX and dY are NaN and the int casts below turn them into
        // 0, so the view goes to the top-left corner.
        double dX = vRect.getCenterX() / vDimension.getWidth();
        double dY = vRect.getCenterY() / vDimension.getHeight();
        // revalidate has the scroll pane use the new preferred size, so the target rectangle below
        // can lie outside the old bounds.
        myTSPanel.revalidate();
        vRect = new Rectangle(
            (int)(dX * nDimension.getWidth() - vRect.getWidth() / 2.0),
            (int)(dY * nDimension.getHeight() - vRect.getHeight() / 2.0), 
            (int)vRect.getWidth(),
            (int)vRect.getHeight());
        myTSPanel.scrollRectToVisible(vRect);
        myTSPanel.repaint();


    }

    /**
     * Toggling the region checkbox writes the whole editor state back into the current harmony
     * group.
     */
    private void harmonyIsRegionActionPerformed(java.awt.event.ActionEvent evt) {
        changeHMGroupApplied(evt);
    }

    /**
     * Pressing Enter in the label field also writes the whole editor state back into the current
     * group.
     */
    private void harmonyLabelActionPerformed(java.awt.event.ActionEvent evt) {
        changeHMGroupApplied(evt);
    }

    /**
     * Reloads a TS snapshot. The selected item is the name of a temp file written by tsUpdated,
     * and it is joined to java.io.tmpdir, the directory createTempFile used. Load errors are
     * logged and the current tree stays in place.
     */
    private void tsLogComboBoxActionPerformed(java.awt.event.ActionEvent evt) {
        JComboBox source = (JComboBox)evt.getSource();
        // The handler only acts while the box reports isValid, that is when it is laid out and not
        // invalidated since; other events are ignored.
        if(source.isValid()){
            try{
                File path = new File(System.getProperty("java.io.tmpdir"),source.getSelectedItem().toString());
                TS loaded = new TS(path.toURL(), this);
                // setTS calls tsUpdated("LOAD") in turn, so with logging on the reloaded state is
                // also written as a new log entry.
                setTS(loaded);
            }catch(Exception ex){
                Logger.getLogger(GTTMEditorView.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Reloads a GPR snapshot named by the log box from java.io.tmpdir and replaces all GPR data
     * with it through setGPR.
     */
    private void gprLogComboBoxActionPerformed(java.awt.event.ActionEvent evt) {
        JComboBox source = (JComboBox)evt.getSource();
        if(source.isValid()){
            try{
                File path = new File(System.getProperty("java.io.tmpdir"),source.getSelectedItem().toString());
                GPR loaded = new GPR(path.toURL(), this);
                setGPR(loaded);
            }catch(Exception ex){
                Logger.getLogger(GTTMEditorView.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Reloads a harmony snapshot from java.io.tmpdir. setHARMONY also clears the harmony group
     * editor.
     */
    private void hmLogComboBoxActionPerformed(java.awt.event.ActionEvent evt) {
        JComboBox source = (JComboBox)evt.getSource();
        if(source.isValid()){
            try{
                File path = new File(System.getProperty("java.io.tmpdir"),source.getSelectedItem().toString());
                HM loaded = new HM(path.toURL(), this);
                setHARMONY(loaded);
            }catch(Exception ex){
                Logger.getLogger(GTTMEditorView.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Reloads an MPR snapshot from java.io.tmpdir. setMPR clears the MPR rule table before it
     * takes the new data.
     */
    private void mprLogComboBoxActionPerformed(java.awt.event.ActionEvent evt) {
        JComboBox source = (JComboBox)evt.getSource();
        if(source.isValid()){
            try{
                File path = new File(System.getProperty("java.io.tmpdir"),source.getSelectedItem().toString());
                MPR loaded = new MPR(path.toURL(), this);
                setMPR(loaded);
            }catch(Exception ex){
                Logger.getLogger(GTTMEditorView.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Reloads a PR snapshot from java.io.tmpdir through setPR, which replaces the tree and does
     * not graft it as a branch.
     */
    private void prLogComboBoxActionPerformed(java.awt.event.ActionEvent evt) {
        JComboBox source = (JComboBox)evt.getSource();
        if(source.isValid()){
            try{
                File path = new File(System.getProperty("java.io.tmpdir"),source.getSelectedItem().toString());
                PR loaded = new PR(path.toURL(), this);
                setPR(loaded);
            }catch(Exception ex){
                Logger.getLogger(GTTMEditorView.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Loads the file reported for the chosen error entry. The path comes from errorHashMap, and
     * the first part of the file name picks the data type. The header line that fireErrorCheck
     * puts first has no map entry, so choosing it does nothing.
     */
    private void errorCheckComboBoxActionPerformed(java.awt.event.ActionEvent evt){
        JComboBox source = (JComboBox)evt.getSource();
        if(source.isValid()){
            try{
                String pathStr = (String)errorHashMap.get(source.getSelectedItem().toString());
                if(pathStr != null){
                    File path = new File(pathStr);

                    // The tests match the start of the file name: GPR, MPR, TS, PR, HM. No name
                    // can match two tests, since GPR and MPR begin with letters that PR does not.
                    // A name that matches none is ignored.
                    String item = path.getName();
                    if(item.startsWith("GPR")){
                        GPR loaded = new GPR(path.toURL(), this);
                        // The check is off while the data is replaced. Otherwise setGPR would
                        // start fireErrorCheck, which empties this combo box and errorHashMap
                        // while this event is still being handled.
                        setErrorCheckEnabled(false);
                        setGPR(loaded);
                        setErrorCheckEnabled(true);
                    }
                    else if(item.startsWith("MPR")){
                        MPR loaded = new MPR(path.toURL(), this);
                        setErrorCheckEnabled(false);
                        setMPR(loaded);
                        setErrorCheckEnabled(true);
                    }
                    else if(item.startsWith("TS")){
                        TS loaded = new TS(path.toURL(), this);
                        setErrorCheckEnabled(false);
                        setTS(loaded);
                        setErrorCheckEnabled(true);
                    }
                    else if(item.startsWith("PR")){
                        PR loaded = new PR(path.toURL(), this);
                        setErrorCheckEnabled(false);
                        setPR(loaded);
                        setErrorCheckEnabled(true);
                    }
                    else if(item.startsWith("HM")){
                        HM loaded = new HM(path.toURL(), this);
                        setErrorCheckEnabled(false);
                        setHARMONY(loaded);
                        setErrorCheckEnabled(true);
                    }
                }
            }catch(Exception ex){
                Logger.getLogger(GTTMEditorView.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Checks the inputs for time-span analysis, lets the user pick which voices' score data to
     * include when there are several voices, and opens TSParamsDialog. The checks run in this
     * order: a chosen edit voice when there are several voices, then the score, GPR data, MPR
     * data, and the voice's own MPR and GPR rules.
     */
    @Action
    public void attaTS(){
        try{
            if(voices.getNumberOfVoices() > 1 && voices.getEditVoice() == null)
                throw new UIException("Polyphonic time span tree analysis is not yet supported. " +
                    "Since you are working with polyphonic data, you must select one voice for TS analysis.");
            if(mxml == null)
                throw new UIException("MXML data are not available. Please load MXML data first.");

            if(gpr == null)
                throw new UIException("GPR data are not available, but for TS analysis both GPR and MPR data are needed. Please load GPR data or carry out GPR analysis.");

            if(mpr == null)
                throw new UIException("MPR data are not available, but for TS analysis both MPR and GPR data are needed. Please load MPR data or carry out MPR analysis.");

            // For single-voice data without an edit voice, the default voice is the one whose
            // rules are checked.
            Voices.Voice v = (voices.getEditVoice() == null ? voices.getDefaultVoice() : voices.getEditVoice());
            if( mpr.getMRMPRule(v.getId()) == null )
                throw new UIException("For TS analysis both MPR and GPR data of the voice are needed. Please load MPR data or carry out MPR analysis.");
            if( gpr.getGPRule(v.getId()) == null )
                throw new UIException("For TS analysis both MPR and GPR data of the voice are needed. Please load GPR data or carry out GPR analysis.");

            boolean addToExistingTree = false;
            // choices stays null for single-voice data and is passed to the dialog that way; with
            // several voices it holds the user's selection.
            Hashtable<String, String> choices = null;
            if(voices.getNumberOfVoices() > 1){
                Vector<String> voicesList = new Vector<String>();

                java.util.Enumeration e = mxml.getVoiceEnumeration();
                while(e.hasMoreElements()){
                    Part part = (Part)e.nextElement();
                    voicesList.add(part.getVoice().getId());
                }
                String additionalOption = "";
                // The keep-and-add option is only offered when a TS tree exists; an empty option
                // string is passed otherwise.
                if(ts != null)
                    additionalOption = "Keep existing TS tree and add data to it.";
                // The first check in this method guarantees an edit voice whenever there are
                // several voices, so getId is called on a non-null voice here.
                String editVoiceID = voices.getEditVoice().getId();
                ExportVoicesDialog exportDLG = 
                    new ExportVoicesDialog(getFrame(),voicesList, false,
                    "Select MXML data for analysis", "include ", 
                    "<html>The result of the analysis will be saved as voice " + editVoiceID + ".  <br />" +
                    "You may include music XML data of other voices in <br /> " + 
                    "the analysis, be sure to include all voices you included <br />" +
                    "for GPR and MPR analysis.</html>", additionalOption);
                exportDLG.selectOnlyVoice(editVoiceID);
                exportDLG.setSelectionCompulsory();
                choices = exportDLG.showDialog();
                // The option is read back after the dialog closes and tells TSParamsDialog whether
                // to add to the existing tree.
                addToExistingTree = exportDLG.getAdditonalOption();
                // A null result means the dialog was cancelled, and the method returns without a
                // message. An empty result is reported as an error.
                if(choices == null)
                    return; // cancel
                if(choices.isEmpty())
                    throw new UIException("You chose nothing to export. Operation aborted.");
            }

            TSParamsDialog paramsDLG = new TSParamsDialog(this, true, addToExistingTree);
            paramsDLG.setMXMLVoicesToExport(choices);
            paramsDLG.setVisible(true);
        }catch(UIException e){
            JOptionPane.showMessageDialog(null, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }catch(Exception e){
            Logger.getLogger(GTTMEditorView.class.getName()).log(Level.SEVERE, null, e);
            e.printStackTrace();
        }
    }

    /**
     * Same flow as attaTS for metrical analysis. It only needs the score and GPR data, including
     * GPR rules for the chosen voice, and it offers no keep-existing option.
     */
    @Action
    public void attaMPR() throws UIException{
        try{
            if(voices.getNumberOfVoices() > 1 && voices.getEditVoice() == null)
                throw new UIException("Since you are working with polyphonic data, " +
                    "you must select one voice for MPR analysis.");
            if(mxml == null)
                throw new UIException("MXML data are not available. Please load MXML data first.");
            if(gpr == null)
                throw new UIException("GPR data are not available, but for MPR analysis "+
                    "GPR data are needed. Please load GPR data or carry out GPR analysis.");
            // The voice whose GPR rules must exist: the edit voice, or the default voice when none
            // is chosen.
            Voices.Voice v = (voices.getEditVoice() == null ? voices.getDefaultVoice() : voices.getEditVoice());
            if( gpr.getGPRule(v.getId()) == null )
                throw new UIException("GPR data are not available for the selected voice, but for MPR analysis "+
                    "GPR data are needed. Please load GPR data or carry out GPR analysis.");
            Hashtable<String, String> choices = null;
            if(voices.getNumberOfVoices() > 1){
                Vector<String> voicesList = new Vector<String>();

                java.util.Enumeration e = mxml.getVoiceEnumeration();
                while(e.hasMoreElements()){
                    Part part = (Part)e.nextElement();
                    voicesList.add(part.getVoice().getId());
                }
                String editVoiceID = voices.getEditVoice().getId();
                ExportVoicesDialog exportDLG = 
                    new ExportVoicesDialog(getFrame(),voicesList, false,
                    "Select MXML data for analysis", "include ", 
                    "<html>The result of the analysis will be saved as voice " + editVoiceID + ".  <br />" +
                    "You may include music XML data of other voices in <br /> " + 
                    "the analysis, be sure to include all voices you <br />" +
                    "included for GPR analysis. (Do not forget to include  <br />" + 
                    "them when carrying out TS analysis.)</html>", "");
                exportDLG.selectOnlyVoice(editVoiceID);
                exportDLG.setSelectionCompulsory();
                choices = exportDLG.showDialog();
                if(choices == null)
                    return; // cancel
                if(choices.isEmpty())
                    throw new UIException("You chose nothing to export. Operation aborted.");
            }
            MPRParamsDialog paramsDLG = new MPRParamsDialog(this, true);
            paramsDLG.setMXMLVoicesToExport(choices);
            paramsDLG.setVisible(true);
        }catch(UIException e){
            JOptionPane.showMessageDialog(null, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }catch(Exception e){
            Logger.getLogger(GTTMEditorView.class.getName()).log(Level.SEVERE, null, e);
            e.printStackTrace();
        }
    }

    /**
     * Grouping analysis needs only the score, which is checked before the voice selection. Only
     * UIException is caught here; other exceptions reach the caller of the action.
     */
    @Action
    public void attaGPR() throws MalformedURLException, Exception{
        try{
            if(mxml == null)
                throw new UIException("MXML data are not available. Please load MXML data first.");
            if(voices.getNumberOfVoices() > 1 && voices.getEditVoice() == null)
                throw new UIException("Since you are working with polyphonic data, " +
                    "you must select one target voice for GPR analysis.");
            Hashtable<String, String> choices = null;
            if(voices.getNumberOfVoices() > 1){
                Vector<String> voicesList = new Vector<String>();

                java.util.Enumeration e = mxml.getVoiceEnumeration();
                while(e.hasMoreElements()){
                    Part part = (Part)e.nextElement();
                    voicesList.add(part.getVoice().getId());
                }
                String editVoiceID = voices.getEditVoice().getId();
                ExportVoicesDialog exportDLG = 
                    new ExportVoicesDialog(getFrame(),voicesList, false,
                    "Select MXML data for analysis", "include ", 
                    "<html>The result of the analysis will be saved as voice " + editVoiceID + ".  <br />" +
                    "You may include music XML data of other voices in <br /> the analysis. " + 
                    "(Do not forget to include them when  <br />" + 
                    "carrying out MPR or TS analysis.)</html>", "");
                exportDLG.selectOnlyVoice(editVoiceID);
                exportDLG.setSelectionCompulsory();
                choices = exportDLG.showDialog();
                if(choices == null)
                    return; // cancel
                if(choices.isEmpty())
                    throw new UIException("You chose nothing to export. Operation aborted.");
            }
            GPRParamsDialog paramsDLG = new GPRParamsDialog(this, true);
            paramsDLG.setMXMLVoicesToExport(choices);
            paramsDLG.setVisible(true);
        }catch(UIException e){
            JOptionPane.showMessageDialog(null, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Same flow as attaTS for PR analysis. It needs GPR, MPR and TS data overall and the chosen
     * voice's MPR and GPR rules; the TS tree is not checked per voice. The keep-and-add option is
     * offered when a PR tree exists.
     */
    @Action
    public void attaPR(){
        try{
            if(voices.getNumberOfVoices() > 1 && voices.getEditVoice() == null)
                throw new UIException("Polyphonic PR tree analysis is not yet supported. " +
                    "Since you are working with polyphonic data, you must select one voice for PR analysis.");
            if(mxml == null)
                throw new UIException("MXML data are not available. Please load MXML data first.");
            if(gpr == null)
                throw new UIException("GPR data are not available, but for PR analysis " +
                    "GPR, MPR and TS data are needed. Please load GPR data or carry out GPR analysis.");
            if(mpr == null)
                throw new UIException("MPR data are not available, but for PR analysis " +
                    "GPR, MPR and TS data are needed. Please load MPR data or carry out MPR analysis.");
            if(ts == null)
                throw new UIException("TS data are not available, but for PR analysis " +
                    "GPR, MPR and TS data are needed. Please load TS data or carry out TS analysis.");

            Voices.Voice v = (voices.getEditVoice() == null ? voices.getDefaultVoice() : voices.getEditVoice());
            if( mpr.getMRMPRule(v.getId()) == null )
                throw new UIException("For PR analysis both MPR and GPR data of the voice are needed. " +
                    "Please load MPR data or carry out MPR analysis.");
            if( gpr.getGPRule(v.getId()) == null )
                throw new UIException("For PR analysis both MPR and GPR data of the voice are needed. " +
                    "Please load GPR data or carry out GPR analysis.");

            boolean addToExistingTree = false;
            Hashtable<String, String> choices = null;
            if(voices.getNumberOfVoices() > 1){
                Vector<String> voicesList = new Vector<String>();

                java.util.Enumeration e = mxml.getVoiceEnumeration();
                while(e.hasMoreElements()){
                    Part part = (Part)e.nextElement();
                    voicesList.add(part.getVoice().getId());
                }
                String additionalOption = "";
                if(pr != null)
                    additionalOption = "Keep existing PR tree and add data to it.";
                String editVoiceID = voices.getEditVoice().getId();
                ExportVoicesDialog exportDLG = 
                    new ExportVoicesDialog(getFrame(),voicesList, false,
                    "Select MXML data for analysis", "include ", 
                    "<html>The result of the analysis will be saved as voice " + editVoiceID + ".  <br />" +
                    "You may include music XML data of other voices in <br /> " + 
                    "the analysis, be sure to include all voices you included <br />" +
                    "for GPR and MPR analysis.</html>", additionalOption);
                exportDLG.selectOnlyVoice(editVoiceID);
                exportDLG.setSelectionCompulsory();
                choices = exportDLG.showDialog();
                addToExistingTree = exportDLG.getAdditonalOption();
                if(choices == null)
                    return; // cancel
                if(choices.isEmpty())
                    throw new UIException("You chose nothing to export. Operation aborted.");
            }

            PRParamsDialog paramsDLG = new PRParamsDialog(this, true, addToExistingTree);
            paramsDLG.setMXMLVoicesToExport(choices);
            paramsDLG.setVisible(true);
        }catch(UIException e){
            JOptionPane.showMessageDialog(null, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }catch(Exception e){
            Logger.getLogger(GTTMEditorView.class.getName()).log(Level.SEVERE, null, e);
            e.printStackTrace();
        }
    }

    private javax.swing.JPanel controlPanel;
    private javax.swing.JLabel gprPathLabel;
    private javax.swing.JLabel mxmlPathLabel;
    private javax.swing.JLabel harmonyPathLabel;
    private javax.swing.JLabel prPathLabel;
    private javax.swing.JLabel tsPathLabel;
    private javax.swing.JLabel mprPathLabel;
    private javax.swing.JLabel statusAnimationLabel;
    private javax.swing.JLabel statusMessageLabel;
    private javax.swing.JPanel statusPanel;
    private javax.swing.JMenuBar menuBar;
    private javax.swing.JProgressBar progressBar;
    private javax.swing.JTextField perlField;
    private javax.swing.JCheckBox autoPlay;
    private javax.swing.JButton jButton9;
    private javax.swing.JButton jButton10;
    private javax.swing.JCheckBox harmonyIsRegion;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JTextField harmonyLabel;
    private javax.swing.JButton jButton13;
    private javax.swing.JButton jButton14;
    private javax.swing.JButton jButton17;
    private javax.swing.JButton jButton18;
    private javax.swing.JButton playSelected;
    private javax.swing.JCheckBox showStableCheckBox;
    private javax.swing.JCheckBox editNonStableCheckBox;
    private javax.swing.JSlider verticalZoomSlider;
    private javax.swing.JScrollPane mainScrollPanel;
    private javax.swing.JSlider horizontalZoomSlider;
    private com.mivivio.gttmeditor.JPanelVoices jPanelVoices1;
    private javax.swing.JButton jButton1;
    private javax.swing.JButton jButton2;
    private javax.swing.JButton jButton11;
    private javax.swing.JComboBox jComboBox1;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JButton jButton3;
    private javax.swing.JButton jButton4;
    private javax.swing.JButton jButton12;
    private javax.swing.JButton jButton5;
    private javax.swing.JButton jButton6;
    private javax.swing.JButton jButton15;
    private javax.swing.JButton jButton7;
    private javax.swing.JButton jButton8;
    private javax.swing.JButton jButton16;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JPanel jPanel5;
    private javax.swing.JPanel jPanel6;
    private javax.swing.JPanel jPanel7;
    private javax.swing.JPanel jPanel8;
    private javax.swing.JPanel jPanel9;
    private javax.swing.JPanel jPanel10;
    private javax.swing.JPanel jPanel11;
    private javax.swing.JPanel jPanel12;
    private javax.swing.JPanel jPanel14;
    private javax.swing.JPanel jPanel16;
    private javax.swing.JPanel jPanel17;
    private javax.swing.JPanel jPanel18;
    private javax.swing.JPanel jPanel19;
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
    private javax.swing.JPanel jPanel30;
    private javax.swing.JPanel jPanel31;
    private javax.swing.JPanel jPanel32;
    private javax.swing.JPanel jPanel33;
    private javax.swing.JPanel jPanel34;
    private javax.swing.JPanel jPanel35;
    private javax.swing.JPanel jPanel36;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JScrollPane jScrollPane3;
    private javax.swing.JMenu jMenu1;
    private javax.swing.JMenuItem menuItemImportMXML;
    private javax.swing.JMenuItem menuItemImportGPR;
    private javax.swing.JMenuItem menuItemImportGPR1;
    private javax.swing.JTable gprAppliedTable;
    private javax.swing.JTable mprAppliedTable;
    private javax.swing.JCheckBox gprLogCheckBox;
    private javax.swing.JComboBox gprLogComboBox;
    private javax.swing.JComboBox jComboBox2;
    private javax.swing.JCheckBox jCheckBox1;
    private javax.swing.JMenuItem jMenuItem4;
    private javax.swing.JCheckBox tsLogCheckBox;
    private javax.swing.JComboBox tsLogComboBox;
    private javax.swing.JCheckBox hmLogCheckBox;
    private javax.swing.JComboBox hmLogComboBox;
    private javax.swing.JButton jButton23;
    private javax.swing.JCheckBox mprLogCheckBox;
    private javax.swing.JComboBox mprLogComboBox;
    private javax.swing.JButton jButton24;
    private javax.swing.JCheckBox prLogCheckBox;
    private javax.swing.JComboBox prLogComboBox;
    private javax.swing.JButton jButton22;
    private javax.swing.JCheckBox mprShowCheckBox;
    private javax.swing.JCheckBox prShowCheckBox;
    private javax.swing.JButton jButton19;
    private javax.swing.JButton jButton20;
    private javax.swing.JCheckBox tsShowCheckBox;
    private javax.swing.JButton jButton21;
    private javax.swing.JCheckBox gprShowBracketsCheckBox;
    private javax.swing.JCheckBox gprShowContoursCheckBox;
    private javax.swing.JCheckBox hmShowCheckBox;
    private javax.swing.JCheckBox errorCheckBox;
    private javax.swing.JComboBox errorCheckComboBox;
    private BindingGroup bindingGroup;

    private final Timer messageTimer;
    private final Timer busyIconTimer;
    private final Icon idleIcon;
    /**
     * Frames for the busy animation, filled from the resource map in the constructor.
     */
    private final Icon[] busyIcons = new Icon[15];
    /**
     * Index of the animation frame now shown, advanced by busyIconTimer and reset to 0 when a task
     * starts.
     */
    private int busyIconIndex = 0;

    private JDialog aboutBox;
    /**
     * The voice list and the six data fields are public and null while nothing is loaded. Each
     * method that reads them checks for null itself.
     */
    public Voices  voices;
    public MXML mxml;
    public HM harmony;
    public GPR gpr;
    public MPR mpr;
    public TS  ts;
    public PR  pr;

    /**
     * Both models are rebuilt as a whole by updateGroupList and updateMetricList; their row order
     * is the order of the underlying rule lists.
     */
    private DefaultTableModel gprListModel =new DefaultTableModel();
    private DefaultTableModel mprListModel =new DefaultTableModel();
    /**
     * The MPR metric shown in the table. Table edits change its applied list directly, so the row
     * index must equal the list index.
     */
    private MPR.MetricRuleTree.MPRMetric mprApplied;
    /**
     * The GPR entry shown in the group table; its rule list is edited in place by the add, delete
     * and change methods.
     */
    private GPR.GPRApplied gprApplied;
    /**
     * The harmony group shown in the editor, or null when the editor is disabled.
     */
    private HM.HMGroup hmApplied;
    public TSPanel myTSPanel;

    /**
     * All five isXImport methods return true exactly while score data is loaded, which is the one
     * precondition the open and import actions check.
     */
    public boolean isGprImport(){
        return mxml != null;
    }

    public boolean isMprImport(){
        return mxml != null;
    }

    public boolean isTsImport(){
        return mxml != null;
    }

    public boolean isHARMONYImport(){
        return mxml != null;
    }

    public boolean isPRImport(){
        return mxml != null;
    }

    public MXML getMXML(){
        return mxml;
    }

    public HM getHARMONY(){
        return harmony;
    }

    public GPR getGPR(){
        return gpr;
    }

    public MPR getMPR(){
        return mpr;
    }

    public TS getTS(){
        return ts;
    }

    public PR getPR(){
        return pr;
    }

    /**
     * Sets the panel's display range from time 0 to the last note time plus the duration of the
     * last element of the note end time set. Example: last note time 96 and a final duration of 24
     * give a range of 0 to 120. The set must hold at least one note, because last() on an empty
     * sorted set throws.
     */
    public synchronized void updateMXML(){
        if(mxml != null){
            MusicXML mxm = mxml.getContent();
            myTSPanel.setDisplayRange(0,
                mxm.getLastNoteTime() + ((Note)mxm.getNoteEndTimeSet().last()).getDuration());
            // The path label first shows the whole file URL; updateInterface may replace it with
            // the edit voice's file name.
            mxmlPathLabel.setText(mxml.getURLString());
        }
        else
            mxmlPathLabel.setText("");

        updatePianoRoll();
    }

    /**
     * Replaces the score and drops everything computed from the old one. The old score's voices
     * are unregistered, all five analysis data sets are cleared, and the temp log files are
     * deleted, since those logs describe the old score. Passing null clears everything, which is
     * what clearAllData relies on.
     */
    public synchronized void setMXML(MXML newMxml) throws UIException{
        if(mxml != null)
            mxml.unregisterVoices();

        // The field is set before the data sets are cleared, so the setX(null) calls and
        // updateMXML already see the new score.
        mxml = newMxml;

        // clear log combo box entries, do not keep them as GPR data corresponds to old file
        setGPR(null);
        setMPR(null);
        setTS(null);
        setHARMONY(null);
        setPR(null);
        resetGprLogList();
        resetMprLogList();
        resetTsLogList();
        resetHmLogList();
        resetPrLogList();

        // The display range and the redraw are taken from the new score only after every old data
        // set is gone.
        updateMXML();

        // A new score makes its default voice the edit voice, so analyses and labels have a target
        // without the user choosing one.
        if(mxml != null && voices.getDefaultVoice() != null){
            // set new voice to edit
            voices.getDefaultVoice().setEdit(true);
            voices.getDefaultVoice().updateButtonState();
        }

        // Runs last so the path labels show the per-voice file names for the voice just selected.
        updateInterface();
    }

    public synchronized void setMXMLFilename(String filename){
        mxmlPathLabel.setText(filename);
    }

    public synchronized void setGPRFilename(String filename){
        gprPathLabel.setText(filename);
    }

    public synchronized void setMPRFilename(String filename){
        mprPathLabel.setText(filename);    
    }

    public synchronized void setTSFilename(String filename){
        tsPathLabel.setText(filename);
    }

    public synchronized void setPRFilename(String filename){
        prPathLabel.setText(filename);
    }

    public synchronized void setHMFilename(String filename){
        harmonyPathLabel.setText(filename);
    }

    /**
     * The group editor is cleared first because its group belongs to the old data. The display
     * range is set and the piano roll redrawn only when a score exists; hmUpdated("LOAD") runs for
     * any non-null data.
     */
    public synchronized void setHARMONY(HM newHarmony){
        updateHMGroup(null);
        harmony = newHarmony;
        if(harmony != null){
            harmony.setupMRObject();
            if(mxml != null){
                MusicXML mxm = mxml.getContent();
                myTSPanel.setDisplayRange(0,
                    mxm.getLastNoteTime() + ((Note)mxm.getNoteEndTimeSet().last()).getDuration());
                updatePianoRoll();
            }
            hmUpdated("LOAD");
        }
        updateInterface();
    }

    /**
     * Unregisters the old GPR voices and clears the group table before switching data. The show
     * checkboxes are enabled and applied to the new data only when a score is loaded; with null
     * GPR they are disabled and the label is cleared.
     */
    public synchronized void setGPR(GPR newGpr) throws UIException{
        if(gpr != null)
            gpr.unregisterVoices();
        updateGroupList(null);

        gpr = newGpr;
        if(gpr != null){
            // This label text is replaced right away by updateInterface at the end of the method,
            // which shows the edit voice's GPR file name.
            gprPathLabel.setText(gpr.getURLString());
            gpr.setupMRObject();
            if(mxml != null){
                MusicXML mxm = mxml.getContent();
                myTSPanel.setDisplayRange(0,
                    mxm.getLastNoteTime() + ((Note)mxm.getNoteEndTimeSet().last()).getDuration());
                gprShowContoursCheckBox.setEnabled(true);
                gprShowBracketsCheckBox.setEnabled(true);
                gpr.setShowContours(gprShowContoursCheckBox.isSelected());
                gpr.setShowBrackets(gprShowBracketsCheckBox.isSelected());
                updatePianoRoll();
            }
            // Runs after the redraw, so a log snapshot or error check sees the newly loaded data.
            gprUpdated("LOAD");
        }
        else{
            gprShowContoursCheckBox.setEnabled(false);
            gprShowBracketsCheckBox.setEnabled(false);
            gprPathLabel.setText("");
        }
        updateInterface();
    }

    /**
     * Clears the metric table before the old data is unregistered, because the metric it shows
     * belongs to the old MPR. Unlike setGPR, the show checkbox is enabled whether or not a score
     * is loaded.
     */
    public synchronized void setMPR(MPR newMpr) throws UIException{
        updateMetricList(null);

        if(mpr != null)
            mpr.unregisterVoices();

        mpr = newMpr;
        if(mpr != null){
            // set mpr path label to new mpr file
            mprPathLabel.setText(mpr.getURLString());
            mpr.setupMRObject();
            if(mxml != null){
                MusicXML mxm = mxml.getContent();
                myTSPanel.setDisplayRange(0,
                    mxm.getLastNoteTime() + ((Note)mxm.getNoteEndTimeSet().last()).getDuration());
                updatePianoRoll();
            }
            mprShowCheckBox.setEnabled(true);
            mprUpdated("LOAD");

            // show new mpr data
            updatePianoRoll();
        }
        else{
            // reset mprPathLable
            mprPathLabel.setText("");
            mprShowCheckBox.setEnabled(false);
        }
        updateInterface();
    }

    /**
     * Replaces the time-span tree. There is no unregister step, unlike GPR and MPR. tsUpdated runs
     * before the show checkbox is enabled.
     */
    public  synchronized void setTS(TS newTs){
        ts = newTs;
        if(ts != null){
            ts.setupMRObject();
            if(mxml != null){
                MusicXML mxm = mxml.getContent();
                myTSPanel.setDisplayRange(0,
                    mxm.getLastNoteTime() + ((Note)mxm.getNoteEndTimeSet().last()).getDuration());
                updatePianoRoll();
            }
            tsUpdated("LOAD");
            tsShowCheckBox.setEnabled(true);
        }
        else
            tsShowCheckBox.setEnabled(false);
        updateInterface();
    }

    /**
     * Replaces the PR tree and follows the same steps as setTS, ending with prUpdated("LOAD") and
     * the show checkbox.
     */
    public synchronized void setPR(PR newPr){
        pr = newPr;
        if(pr != null){
            pr.setupMRObject();
            if(mxml != null){
                MusicXML mxm = mxml.getContent();
                myTSPanel.setDisplayRange(0,
                    mxm.getLastNoteTime() + ((Note)mxm.getNoteEndTimeSet().last()).getDuration());
                updatePianoRoll();
            }
            prUpdated("LOAD");
            prShowCheckBox.setEnabled(true);
        }
        else
            prShowCheckBox.setEnabled(false);
        updateInterface();
    }

    /**
     * Builds harmony data from a reader and replaces the current data through setHARMONY.
     */
    public void newHARMONY(Reader reader) throws Exception{
        HM newHarmony = new HM(reader, this);
        setHARMONY(newHarmony);
    }

    /**
     * Adds one voice of GPR data read from an analysis result, under the name "(ATTA)", creating
     * empty GPR data first when none exists. It does not go through setGPR or gprUpdated, so the
     * group table, the log and the error check are left as they were.
     */
    public void newGPR(Reader reader, String asVoice) throws Exception{
        if(getGPR() == null)
            gpr = new GPR(this);

        gpr.addAsVoice(reader, "(ATTA)", asVoice);
        gprShowContoursCheckBox.setEnabled(true);
        gprShowBracketsCheckBox.setEnabled(true);
        if(mxml != null){
            MusicXML mxm = mxml.getContent();
            myTSPanel.setDisplayRange(0,
                mxm.getLastNoteTime() + ((Note)mxm.getNoteEndTimeSet().last()).getDuration());
            gpr.setShowContours(gprShowContoursCheckBox.isSelected());
            gpr.setShowBrackets(gprShowBracketsCheckBox.isSelected());
            updatePianoRoll();
        }
        updateInterface();
    }

    /**
     * Adds one voice of MPR data from an analysis result, like newGPR. The metric table, the log
     * and the error check are not touched.
     */
    public void newMPR(Reader reader, String asVoice) throws Exception{
        if(getMPR() == null)
            mpr = new MPR(this);

        mpr.addAsVoice(reader, "(ATTA)", asVoice);
        mprShowCheckBox.setEnabled(true);
        if(mxml != null){
            MusicXML mxm = mxml.getContent();
            myTSPanel.setDisplayRange(0,
                mxm.getLastNoteTime() + ((Note)mxm.getNoteEndTimeSet().last()).getDuration());
            updatePianoRoll();
        }
        updateInterface();
    }

    /**
     * When the current tree is set to take new data as a branch, the new tree is set up and its
     * root is grafted onto the current tree as a secondary branch. Otherwise the new tree replaces
     * the current one through setTS.
     */
    public void newTS(Reader reader) throws Exception{
        if(ts != null && ts.isNewDataAsBranch()){
            TS newTS = new TS(reader, this);
            // Setup runs before the root is taken, so the grafted branch is already prepared the
            // same way a tree is in setTS.
            newTS.setupMRObject();
            ts.addAsSecondaryBranch(newTS.getTSRoot());
            tsShowCheckBox.setEnabled(true);
            updatePianoRoll();
            updateInterface();
        }
        else{
            TS loaded = new TS(reader, this);
            setTS(loaded);
        }
    }

    /**
     * Same choice as newTS for PR trees: graft the new root as a secondary branch, or replace the
     * tree through setPR.
     */
    public void newPR(Reader reader) throws Exception{
        if(pr != null && pr.isNewDataAsBranch()){
            PR newPR = new PR(reader, this);
            newPR.setupMRObject();
            pr.addAsSecondaryBranch(newPR.getRootPrNode());
            prShowCheckBox.setEnabled(true);
            updatePianoRoll();
            updateInterface();
        }
        else{
            PR loaded = new PR(reader, this);
            setPR(loaded);
        }
    }

    @Action
    public void playSelectedNotes(){
        // Each of these four actions copies its control's state to the panel and does nothing
        // while the panel is null.
        if(myTSPanel != null)
            myTSPanel.playVisibleNotes();
    }

    @Action
    public void setAutoPlay(){
        if(myTSPanel != null)
            myTSPanel.setAutoPlay(autoPlay.isSelected());
    }

    @Action
    public void setShowStable(){
        if(myTSPanel != null)
            myTSPanel.showStable(showStableCheckBox.isSelected());
    }

    @Action
    public void setEditNonStable(){
        if(myTSPanel != null)
            myTSPanel.showEditNonStable(editNonStableCheckBox.isSelected());
    }

    /**
     * Rebuilds the MPR table from a metric. The first column header is the metric's at value, the
     * second is "dot: " plus its dot value, and each applied rule becomes a row of level text and
     * rule text. Example: one rule of level 2.0 named "MPR1" gives the row {"2.0", "MPR1"}. A null
     * metric leaves the model with no columns, so the table is blank.
     */
    public void updateMetricList(MPR.MetricRuleTree.MPRMetric applied){
        mprApplied = applied;
        if(mprApplied != null){
            Object[] columns = {""+mprApplied.at,"dot: "+mprApplied.dot};
            mprListModel.setColumnIdentifiers(columns);
            List mprAppliedList = mprApplied.applied ;
            // Cells are stored as Strings because changeMprApplied casts them back to String and
            // parses the level.
            Object[][] data = new String[mprAppliedList.size()][2];
            Iterator iterator = mprAppliedList.iterator();
            int row = 0;
            while(iterator.hasNext()){
                MPR.MetricRuleTree.MetricRule metricRule = (MPR.MetricRuleTree.MetricRule)iterator.next() ;
                data[row][0] = ""+metricRule.level ;
                data[row][1] = metricRule.rule ;
                row++;
            }
            // setDataVector fires a structure event with first row -1, which changeMprApplied
            // ignores, so rebuilding never writes back into the rules.
            mprListModel.setDataVector(data, columns);
        }
        else
            mprListModel.setColumnIdentifiers((Object[][])null);
    }

    /**
     * Rebuilds the GPR table as one column headed by the entry's at value, with one row per rule.
     * The array is String[][], so every rule must be a String; any other element would throw
     * ArrayStoreException when stored.
     */
    public void updateGroupList(GPR.GPRApplied applied){
        gprApplied = applied;
        if(gprApplied != null){
            Object[] columns = {""+gprApplied.at};
            gprListModel.setColumnIdentifiers(columns);
            List gprAppliedList = gprApplied.rule ;
            Object[][] data = new String[gprAppliedList.size()][1];
            Iterator iterator = gprAppliedList.iterator();
            int row = 0;
            while(iterator.hasNext()){
                data[row][0] = iterator.next() ;
                row++;
            }
            gprListModel.setDataVector(data, columns);
        }
        else
            gprListModel.setColumnIdentifiers((Object[][])null);
    }

    /**
     * Fills and enables the harmony editor for a group, or clears and disables it for null.
     * setSelected and setText fire no action events, so showing a group does not write the values
     * back through changeHMGroupApplied.
     */
    public void updateHMGroup(HM.HMGroup group){
        hmApplied = group;
        if(group != null){
            harmonyIsRegion.setEnabled(true);
            harmonyLabel.setEnabled(true);
            harmonyIsRegion.setSelected(group.isRegion());
            harmonyLabel.setText(group.getLabel());
        }
        else{
            harmonyIsRegion.setEnabled(false);
            harmonyLabel.setEnabled(false);
            harmonyIsRegion.setSelected(false);
            harmonyLabel.setText("");
        }
    }

    /**
     * Adds a rule named "rule" to the shown metric. Its level is the edit voice's minMetrics, or
     * the level of the selected row when one is selected. Example: with a row of level 2.0
     * selected, the new rule gets level 2.0. The list is then sorted, the table rebuilt, and the
     * new rule's row selected.
     */
    @Action
    public void addMprApplied(){
        if(mprApplied != null && voices.getEditVoice() != null){
            double level = mpr.getMRMPRule(voices.getEditVoice().getId()).minMetrics ;
            // The selected row can be used as a list index because the table rows are built in
            // list order from the sorted list.
            if( mprAppliedTable.getSelectedRow() >= 0 &&
                mprApplied.applied.size() > 0){
                MPR.MetricRuleTree.MetricRule selectedRule = 
                    mprApplied.applied.get(mprAppliedTable.getSelectedRow());
                level = selectedRule.level ;
            }
            MPR.MetricRuleTree.MetricRule newRule = 
                mpr.getMRMPRule(voices.getEditVoice().getId()).new MetricRule(level,"rule");
            mprApplied.applied.add(newRule);
            // mprUpdated runs before the sort, so a log snapshot holds the rule where it was
            // added.
            mprUpdated("ADD");
            Collections.sort(mprApplied.applied);
            int idx = mprApplied.applied.indexOf(newRule);
            myTSPanel.repaint();
            updateMetricList(mprApplied);
            // Rebuilding the model clears the table selection, so changeSelection with toggle on
            // selects the new row.
            if(idx >= 0 && idx < mprApplied.applied.size())
                mprAppliedTable.changeSelection(idx, 0, true, false);
        }
    }

    /**
     * Removes the selected rule and selects the row above it, or the first row when the first row
     * was removed. Example: with four rows and row 2 removed, three rows remain and row 1 is
     * selected.
     */
    @Action
    public void deleteMprApplied(){
        int sel = mprAppliedTable.getSelectedRow();
        if(mprApplied != null &&
            sel >= 0 &&
            mprApplied.applied.size() > 0){

            mprApplied.applied.remove(sel);
            mprUpdated("REMOVE");
            Collections.sort(mprApplied.applied);
            myTSPanel.repaint();
            updateMetricList(mprApplied);
            if(sel > 0 && sel <= mprApplied.applied.size())
                mprAppliedTable.changeSelection(sel-1,0,true, false);
            else
                mprAppliedTable.changeSelection(0,0,true,false);
        }
    }

    /**
     * Writes one edited cell back into its rule. Events with first row -1 (rebuilds) or column -1
     * (whole-row changes) are skipped. Column 0 is parsed as the level, and text that is not a
     * number makes parseDouble throw before the level changes. Column 1 is the rule text.
     * Afterwards the list is sorted, the table rebuilt and the edited rule's new row selected.
     */
    public void changeMprApplied(javax.swing.event.TableModelEvent e){
        if(mprApplied != null &&
            e.getFirstRow() != -1 &&
            e.getColumn() != -1){

            MPR.MetricRuleTree.MetricRule mr = mprApplied.applied.get(e.getFirstRow());
            if(e.getColumn() == 0){
                mr.level = Double.parseDouble((String)mprListModel.getValueAt(e.getFirstRow(), 0));
                mprUpdated("CHANGE");
            }
            else if(e.getColumn() == 1){
                mr.rule = (String)mprListModel.getValueAt(e.getFirstRow(), 1);
                mprUpdated("CHANGE");
            }

            // Sorting can move the edited rule, so it is found again by indexOf on the object, not
            // by the old row number.
            Collections.sort(mprApplied.applied);
            myTSPanel.repaint();
            updateMetricList(mprApplied);
            int idx = mprApplied.applied.indexOf(mr);
            if(idx >= 0 && idx < mprApplied.applied.size())
                mprAppliedTable.changeSelection(idx,0,true, false);
        }
    }

    /**
     * Appends a rule named "rule" without sorting, so the new rule is in the last row, which is
     * selected after the rebuild.
     */
    @Action
    public void addGprApplied(){
        if(gprApplied != null){
            gprApplied.rule.add("rule");
            gprUpdated("ADD");
            myTSPanel.repaint();
            updateGroupList(gprApplied);
            gprAppliedTable.changeSelection(gprApplied.rule.size()-1,0,true, false);
        }
    }

    /**
     * Removes the selected GPR rule, sorts the rest, and selects the row above the removed one, or
     * the first row.
     */
    @Action
    public void deleteGprApplied(){
        int sel = gprAppliedTable.getSelectedRow();
        if(gprApplied != null &&
            sel >= 0 &&
            gprApplied.rule.size() > 0){
            gprApplied.rule.remove(sel);
            gprUpdated("REMOVE");
            Collections.sort(gprApplied.rule);
            myTSPanel.repaint();
            updateGroupList(gprApplied);
            if(sel > 0 && sel <= gprApplied.rule.size())
                gprAppliedTable.changeSelection(sel-1,0,true, false);
            else
                gprAppliedTable.changeSelection(0,0,true,false);
        }
    }

    /**
     * The table has one column, so only the row is checked. The edited value replaces the rule at
     * that row, the list is sorted, and the row of the first rule equal to the value is selected;
     * with duplicate rules that is the first duplicate.
     */
    public void changeGprApplied(javax.swing.event.TableModelEvent e){
        if(gprApplied != null &&
            e.getFirstRow() != -1){
            Object value = gprListModel.getValueAt(e.getFirstRow(), 0);
            gprApplied.rule.set(e.getFirstRow(), value);
            gprUpdated("CHANGE");
            Collections.sort(gprApplied.rule);
            int idx = gprApplied.rule.indexOf(value);
            myTSPanel.repaint();
            updateGroupList(gprApplied);
            if(idx >= 0 && idx < gprApplied.rule.size())
                gprAppliedTable.changeSelection(idx,0,true, false);
        }
    }

    /**
     * Both editor values are copied whichever control fired, then hmUpdated logs the change and
     * the panel redraws.
     */
    public void changeHMGroupApplied(java.awt.event.ActionEvent e){
        if(hmApplied != null){
            hmApplied.setRegion(harmonyIsRegion.isSelected());
            hmApplied.setLabel(harmonyLabel.getText());
            hmUpdated("CHANGE");
            myTSPanel.repaint();
        }
    }

    /**
     * Copies the edit voice's metrics into a list, steps to the previous one, and shares the
     * choice with the panel through selectedMetric before the table is rebuilt.
     */
    @Action
    public void selectPriviousMpr(){
        if(mprApplied != null && voices.getEditVoice() != null){
            List metrics =
                new ArrayList(mpr.getMRMPRule(voices.getEditVoice().getId()).MRMPRule);
            int index = metrics.indexOf(mprApplied);
            // At the first metric the index stays at 0, so the selection does not wrap. When the
            // current metric is not in the list (index -1), the first metric is chosen.
            if(index - 1 >= 0 && index - 1 < metrics.size())
                index --;
            else if(index < 0)
                index = 0;
            MPR.MetricRuleTree.MPRMetric metric = (MPR.MetricRuleTree.MPRMetric)metrics.get(index);
            // The panel draws the metric stored in selectedMetric, so the highlight and the table
            // show the same metric.
            myTSPanel.selectedMetric = metric;
            myTSPanel.repaint();
            updateMetricList(metric);
        }
    }

    /**
     * Steps to the next metric. At the last metric the index does not move, so the selection does
     * not wrap. A metric that is not in the list has index -1, which becomes 0, the first metric.
     * Example with three metrics: index 2 stays 2, because 3 is not less than 3.
     */
    @Action
    public void selectNextMpr(){
        if(mprApplied != null && voices.getEditVoice() != null){
            List metrics =
                new ArrayList(mpr.getMRMPRule(voices.getEditVoice().getId()).MRMPRule);
            int index = metrics.indexOf(mprApplied);
            if(index + 1 >= 0 && index + 1 < metrics.size())
                index ++;
            MPR.MetricRuleTree.MPRMetric metric = (MPR.MetricRuleTree.MPRMetric)metrics.get(index);
            myTSPanel.selectedMetric = metric;
            myTSPanel.repaint();
            updateMetricList(metric);
        }
    }

    /**
     * After confirmation, removes every voice and then calls setMXML(null), which clears all data
     * sets and deletes the temp log files. The user's own files are not touched.
     */
    @Action
    public void clearAllData() throws UIException{
        int result = javax.swing.JOptionPane.showConfirmDialog(null, 
            "All data will be removed and changes you have made will be lost. " +
            "(Files will not be deleted.)", "Warning", javax.swing.JOptionPane.OK_CANCEL_OPTION);
        if(result != javax.swing.JOptionPane.OK_OPTION)
            return;

        voices.removeAll();
        setMXML(null);
        updateInterface();
    }

    /**
     * When loading fails, undoRemoveAll brings back the voices that openMXML(URL) removed before
     * it loaded. The labels are refreshed even when the dialog is cancelled.
     */
    @Action
    public void openMXML() {
        int result = fileChooser.showOpenDialog(null);
        if(result ==  javax.swing.JFileChooser.APPROVE_OPTION){
            try {
                openMXML(fileChooser.getSelectedFile().toURL());
            }catch(UIException ex){
                voices.undoRemoveAll();
                javax.swing.JOptionPane.showMessageDialog(null, ex.getMessage(), "Error", javax.swing.JOptionPane.ERROR_MESSAGE);
            }catch(Exception ex){
                voices.undoRemoveAll();
                Logger.getLogger(GTTMEditorView.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        updateInterface();
    }

    /**
     * Voices are removed before the new score is built, because constructing it registers the
     * file's own voices. A missing file becomes a UIException, so the caller shows a plain
     * message.
     */
    public void openMXML(URL mxmlURL) throws Exception{
        try{
            voices.removeAll();
            // This local variable hides the field, and setMXML stores it in the field.
            MXML mxml = new MXML(mxmlURL, this);
            setMXML(mxml);
        }catch(java.io.FileNotFoundException ex){
            throw new UIException("File not found.");
        }
    }

    /**
     * After a successful load, both GPR show checkboxes are selected so the new data is drawn in
     * full.
     */
    @Action
    public void openGPR() {
        try{
            if(getMXML() == null)
                throw new UIException("You did not load any music xml data. Please load music xml data first.");

            int result = fileChooser.showOpenDialog(null);
            if(result ==  javax.swing.JFileChooser.APPROVE_OPTION){
                openGPR(fileChooser.getSelectedFile().toURL());
                gprShowBracketsCheckBox.setSelected(true);
                gprShowContoursCheckBox.setSelected(true);
            }
        }catch(UIException ex){
            javax.swing.JOptionPane.showMessageDialog(null, ex.getMessage(), "Error", javax.swing.JOptionPane.ERROR_MESSAGE);
        }catch(Exception ex){
            Logger.getLogger(GTTMEditorView.class.getName()).log(Level.SEVERE, null, ex);
        }
        updateInterface();
    }

    /**
     * Replaces all GPR data with the file's content; importGPR(URL) merges chosen voices into the
     * existing data instead. A missing file becomes a UIException.
     */
    public void openGPR(URL gprURL) throws Exception{
        try{
            if(getMXML() == null)
                throw new UIException("You did not load any music xml data. Please load music xml data first.");
            setGPR(new GPR(gprURL, this));
            if(mxml != null){
                MusicXML mxm = mxml.getContent();
                myTSPanel.setDisplayRange(0,
                    mxm.getLastNoteTime() + ((Note)mxm.getNoteEndTimeSet().last()).getDuration());
                updatePianoRoll();
            }
            gprUpdated("LOAD");
        }catch(java.io.FileNotFoundException ex){
            throw new UIException("File not found.");
        }
    }

    /**
     * Loads MPR data from a chosen file through openMPR(URL) and selects the MPR show checkbox.
     */
    @Action
    public void openMPR(){
        try{
            if(getMXML() == null)
                throw new UIException("You did not load any music xml data. Please load music xml data first.");
            int result = fileChooser.showOpenDialog(null);
            if(result ==  javax.swing.JFileChooser.APPROVE_OPTION){
                URL mprURL = fileChooser.getSelectedFile().toURL();
                openMPR(mprURL);
                mprShowCheckBox.setSelected(true);
            }
        }catch(UIException ex){
            javax.swing.JOptionPane.showMessageDialog(null, ex.getMessage(), "Error", javax.swing.JOptionPane.ERROR_MESSAGE);
        }catch(Exception ex){
            Logger.getLogger(GTTMEditorView.class.getName()).log(Level.SEVERE, null, ex);
        }
        updateInterface();
    }

    /**
     * Replaces all MPR data through setMPR; a missing file becomes a UIException.
     */
    public void openMPR(URL mprURL) throws Exception{
        try{
            if(getMXML() == null)
                throw new UIException("You did not load any music xml data. Please load music xml data first.");
            setMPR(new MPR(mprURL, this));
        }catch(java.io.FileNotFoundException ex){
            throw new UIException("File not found.");
        }
    }

    /**
     * Replaces the whole TS tree with the chosen file; the file is never added as a branch here.
     */
    @Action
    public void importTS(){
        try{
            if(getMXML() == null)
                throw new UIException("You did not load any music xml data. Please load music xml data first.");
            int result = fileChooser.showOpenDialog(null);
            if(result ==  javax.swing.JFileChooser.APPROVE_OPTION){
                URL tsURL = fileChooser.getSelectedFile().toURL();
                TS loaded = new TS(tsURL, this);
                setTS(loaded);
                tsShowCheckBox.setSelected(true);
            }
        }catch(UIException ex){
            javax.swing.JOptionPane.showMessageDialog(null, ex.getMessage(), "Error", javax.swing.JOptionPane.ERROR_MESSAGE);
        }catch(Exception ex){
            Logger.getLogger(GTTMEditorView.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    @Action
    public void importMXML() {
        try{
            // The menu path adds score voices; loading through openMXML replaces the score
            // instead.
            int result = fileChooser.showOpenDialog(null);
            if(result ==  javax.swing.JFileChooser.APPROVE_OPTION){
                URL mxmlURL = fileChooser.getSelectedFile().toURL();
                importMXML(mxmlURL);
            }
        }catch(UIException ex){
            javax.swing.JOptionPane.showMessageDialog(null, ex.getMessage(), "Error", javax.swing.JOptionPane.ERROR_MESSAGE);
        }catch(Exception ex){
            Logger.getLogger(GTTMEditorView.class.getName()).log(Level.SEVERE, null, ex);
        }
        updateInterface();
    }

    /**
     * Reads the voice names in the file, lets the user map them onto the existing voices, and adds
     * the chosen ones to the score, creating an empty score first when none exists. A null mapping
     * means cancel. The analysis data sets are left in place, unlike with setMXML.
     */
    public void importMXML(URL mxmlURL) throws Exception{
        Vector<String> voicesInFile = MXML.getVoiceNames(mxmlURL);
        ImportVoicesDialog importDLG = 
            new ImportVoicesDialog(getFrame(), voicesInFile, getVoices(), true);
        Hashtable<String, String> choices = importDLG.showDialog();
        if(choices == null) // cancel
            return;
        if(getMXML() == null)
            mxml = new MXML(this);
        this.mxml.addAsVoice(mxmlURL, choices);
        updateMXML();
    }

    /**
     * After a merge, both show checkboxes are enabled and selected. setSelected fires no action,
     * so the two showHide methods are called directly to apply the state to the GPR data.
     */
    @Action
    public void importGPR(){
        try{
            if(getMXML() == null)
                throw new UIException("You did not load any music xml data. Please load music xml data first.");
            
            int result = fileChooser.showOpenDialog(null);
            if(result ==  javax.swing.JFileChooser.APPROVE_OPTION){
                URL gprURL = fileChooser.getSelectedFile().toURL();
                importGPR(gprURL);
                if(gpr != null){
                    gprShowContoursCheckBox.setEnabled(true);
                    gprShowBracketsCheckBox.setEnabled(true);
                    gprShowBracketsCheckBox.setSelected(true);
                    gprShowContoursCheckBox.setSelected(true);
                    showHideGPRBrackets();
                    showHideGPRContours();
                }
            }
        }catch(UIException ex){
            javax.swing.JOptionPane.showMessageDialog(null, ex.getMessage(), "Error", javax.swing.JOptionPane.ERROR_MESSAGE);
        }catch(Exception ex){
            Logger.getLogger(GTTMEditorView.class.getName()).log(Level.SEVERE, null, ex);
        }
        updateInterface();
    }

    /**
     * Merges the chosen voices of a GPR file into the current data, creating empty data first when
     * there is none, then redraws and logs the load.
     */
    public void importGPR(URL gprURL) throws Exception{
        Vector<String> voicesInFile = GPR.getVoiceNames(gprURL);
        ImportVoicesDialog importDLG = 
            new ImportVoicesDialog(getFrame(), voicesInFile, getVoices(), false);
        Hashtable<String, String> choices = importDLG.showDialog();
        if(choices == null) // cancel
            return;
        if(getGPR() == null)
            gpr = new GPR(this);
        gpr.addAsVoice(gprURL, choices);
        if(mxml != null){
            MusicXML mxm = mxml.getContent();
            myTSPanel.setDisplayRange(0,
                mxm.getLastNoteTime() + ((Note)mxm.getNoteEndTimeSet().last()).getDuration());
            updatePianoRoll();
        }
        gprShowBracketsCheckBox.setSelected(true);
        gprShowContoursCheckBox.setSelected(true);
        gprUpdated("LOAD");
    }

    /**
     * After a merge, the MPR show checkbox is enabled and selected.
     */
    @Action
    public void importMPR(){
        try{
            if(getMXML() == null)
                throw new UIException("You did not load any music xml data. Please load music xml data first.");

            int result = fileChooser.showOpenDialog(null);
            if(result ==  javax.swing.JFileChooser.APPROVE_OPTION){
                URL mprURL = fileChooser.getSelectedFile().toURL();
                importMPR(mprURL);
                if(mpr != null){
                    mprShowCheckBox.setEnabled(true);
                    mprShowCheckBox.setSelected(true);
                }
            }
        }catch(UIException ex){
            javax.swing.JOptionPane.showMessageDialog(null, ex.getMessage(), "Error", javax.swing.JOptionPane.ERROR_MESSAGE);
        }catch(Exception ex){
            Logger.getLogger(GTTMEditorView.class.getName()).log(Level.SEVERE, null, ex);
        }
        updateInterface();
    }

    /**
     * Merges the chosen voices of an MPR file into the current data, as importGPR(URL) does for
     * GPR.
     */
    public void importMPR(URL mprURL) throws Exception{
        Vector<String> voicesInFile = MPR.getVoiceNames(mprURL);
        ImportVoicesDialog importDLG = 
            new ImportVoicesDialog(getFrame(), voicesInFile, getVoices(), false);
        Hashtable<String, String> choices = importDLG.showDialog();
        if(choices == null) // cancel
            return;
        if(getMPR() == null)
            mpr = new MPR(this);
        mpr.addAsVoice(mprURL, choices);
        if(mxml != null){
            MusicXML mxm = mxml.getContent();
            myTSPanel.setDisplayRange(0,
                mxm.getLastNoteTime() + ((Note)mxm.getNoteEndTimeSet().last()).getDuration());
            updatePianoRoll();
        }
        mprUpdated("LOAD");
    }

    /**
     * Replaces the harmony data with the chosen file and selects the harmony show checkbox.
     */
    @Action
    public void importHARMONY(){
        try{
            if(getMXML() == null)
                throw new UIException("You did not load any music xml data. Please load music xml data first.");

            int result = fileChooser.showOpenDialog(null);
            if(result ==  javax.swing.JFileChooser.APPROVE_OPTION){
                URL harmURL = fileChooser.getSelectedFile().toURL();
                HM harmonyData = new HM(harmURL, this);
                setHARMONY(harmonyData);
                hmShowCheckBox.setSelected(true);
            }
        }catch(UIException ex){
            javax.swing.JOptionPane.showMessageDialog(null, ex.getMessage(), "Error", javax.swing.JOptionPane.ERROR_MESSAGE);
        }catch(Exception ex){
            Logger.getLogger(GTTMEditorView.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Replaces the PR tree with the chosen file through setPR and selects the PR show checkbox.
     */
    @Action
    public void importPR(){
        try{
            if(getMXML() == null)
                throw new UIException("You did not load any music xml data. Please load music xml data first.");
            int result = fileChooser.showOpenDialog(null);
            if(result ==  javax.swing.JFileChooser.APPROVE_OPTION){
                URL prURL = fileChooser.getSelectedFile().toURL();
                PR loaded = new PR(prURL, this);
                setPR(loaded);
                prShowCheckBox.setSelected(true);
            }
        }catch(UIException ex){
            javax.swing.JOptionPane.showMessageDialog(null, ex.getMessage(), "Error", javax.swing.JOptionPane.ERROR_MESSAGE);
        }catch(Exception ex){
            Logger.getLogger(GTTMEditorView.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Lists the score's voices, lets the user pick some, asks for a target file and confirms
     * overwriting. A null choice cancels without a message and an empty choice is an error. Write
     * errors are printed, not shown.
     */
    @Action
    public void exportMXML(){
        try{
            if(mxml == null)
                throw new UIException("There is no Music XML data.");
            // This local list hides the voices field inside this method.
            Vector<String> voices = new Vector<String>();
            java.util.Enumeration e = mxml.getVoiceEnumeration();
            while(e.hasMoreElements()){
                Part part = (Part)e.nextElement();
                voices.add(part.getVoice().getId());
            }
            ExportVoicesDialog exportDLG = new ExportVoicesDialog(getFrame(),voices);
            Hashtable<String, String> choices = exportDLG.showDialog();
            if(choices == null)
                return; // cancel
            if(choices.isEmpty())
                throw new UIException("You chose nothing to export. Operation aborted.");

            int result = fileChooser.showSaveDialog(null);
            if(result ==  javax.swing.JFileChooser.APPROVE_OPTION){
                java.io.File chosenFile = fileChooser.getSelectedFile();
                if(chosenFile.exists()){
                    int response = javax.swing.JOptionPane.showConfirmDialog(null, "Overwrite existing file?", 
                        "Confirm Overwrite", javax.swing.JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
                    if(response != javax.swing.JOptionPane.OK_OPTION)
                        return;
                }
                mxml.exportXMLDocumentToFile(chosenFile.getPath(), choices);
            }
        }catch(UIException e){
            javax.swing.JOptionPane.showMessageDialog(null, e.getMessage(), "Error", javax.swing.JOptionPane.ERROR_MESSAGE);
        }catch(java.io.IOException e){
            e.printStackTrace();
        }

    }

    /**
     * Harmony, TS and PR are exported as a whole with no voice choice. createXMLDocument runs
     * before exportMRObject, the same order every export and log path in this class uses.
     */
    @Action
    public void exportHARMONY(){
        if(harmony == null){
            javax.swing.JOptionPane.showMessageDialog(null, "There is no harmony data.", "Error", javax.swing.JOptionPane.ERROR_MESSAGE);
            return;
        }
        harmony.createXMLDocument();
        exportMRObject(harmony, null);    
    }

    /**
     * Lists the voices in the GPR data, lets the user pick some, and writes them after an
     * overwrite check, in the same flow as exportMXML.
     */
    @Action
    public void exportGPR(){
        try{
            if(gpr == null)
                throw new UIException("There is no GPR data.");
            Vector<String> gprVoices = new Vector<String>();
            java.util.Enumeration e = gpr.getVoiceEnumeration();
            while(e.hasMoreElements()){
                GPR.GPRule gprule = (GPR.GPRule)e.nextElement();
                gprVoices.add(gprule.getVoice().getId());
            }
            ExportVoicesDialog exportDLG = new ExportVoicesDialog(getFrame(), gprVoices);
            Hashtable<String, String> choices = exportDLG.showDialog();
            if(choices == null)
                return; // cancel
            if(choices.isEmpty())
                throw new UIException("You chose nothing to export. Operation aborted.");

            int result = fileChooser.showSaveDialog(null);
            if(result ==  javax.swing.JFileChooser.APPROVE_OPTION){
                java.io.File chosenFile = fileChooser.getSelectedFile();
                if(chosenFile.exists()){
                    int response = javax.swing.JOptionPane.showConfirmDialog(null, "Overwrite existing file?", 
                        "Confirm Overwrite", javax.swing.JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
                    if(response != javax.swing.JOptionPane.OK_OPTION)
                        return;
                }
                gpr.exportXMLDocumentToFile(chosenFile.getPath(), choices);
            }
        }catch(UIException ex){
            javax.swing.JOptionPane.showMessageDialog(null, ex.getMessage(), "Error", javax.swing.JOptionPane.ERROR_MESSAGE);
        }catch(Exception ex){
            Logger.getLogger(GTTMEditorView.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Lists the voices of the MPR trees and writes the chosen ones after an overwrite check.
     */
    @Action
    public void exportMPR(){
        try{
            if(mpr == null)
                throw new UIException("There is no MPR data.");
            Vector<String> mprVoices = new Vector<String>();
            java.util.Enumeration e = mpr.getVoiceEnumeration();
            while(e.hasMoreElements()){
                MPR.MetricRuleTree tree = (MPR.MetricRuleTree)e.nextElement();
                mprVoices.add(tree.getVoice().getId());
            }

            ExportVoicesDialog exportDLG = new ExportVoicesDialog(getFrame(), mprVoices);
            Hashtable<String, String> choices = exportDLG.showDialog();
            if(choices == null)
                return; // cancel
            if(choices.isEmpty())
                throw new UIException("You chose nothing to export. Operation aborted.");

            int result = fileChooser.showSaveDialog(null);
            if(result ==  javax.swing.JFileChooser.APPROVE_OPTION){
                java.io.File chosenFile = fileChooser.getSelectedFile();
                if(chosenFile.exists()){
                    int response = javax.swing.JOptionPane.showConfirmDialog(null, "Overwrite existing file?", "Confirm Overwrite",
                        javax.swing.JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
                    if(response != javax.swing.JOptionPane.OK_OPTION)
                        return;
                }
                mpr.exportXMLDocumentToFile(chosenFile.getPath(), choices);
            }
        }catch(UIException ex){
            javax.swing.JOptionPane.showMessageDialog(null, ex.getMessage(), "Error", javax.swing.JOptionPane.ERROR_MESSAGE);
        }catch(Exception ex){
            Logger.getLogger(GTTMEditorView.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Exports the whole TS tree after rebuilding its XML document.
     */
    @Action
    public void exportTS(){
        if(ts == null){
            javax.swing.JOptionPane.showMessageDialog(null, "There is no TS data.", "Error", javax.swing.JOptionPane.ERROR_MESSAGE);
            return;
        }
        ts.createXMLDocument();
        exportMRObject(ts, null);
    }

    /**
     * Exports the whole PR tree after rebuilding its XML document.
     */
    @Action
    public void exportPR(){
        if(pr == null){
            javax.swing.JOptionPane.showMessageDialog(null, "There is no PR data.", "Error", javax.swing.JOptionPane.ERROR_MESSAGE);
            return;
        }
        pr.createXMLDocument();
        exportMRObject(pr, null);
    }

    /**
     * With a null output, the user picks a file and confirms overwriting. It returns false on
     * cancel, on a declined overwrite or when writing fails (the failure is logged), and true once
     * the file is written. The log methods pass a temp file, so no dialog appears for them.
     */
    private boolean exportMRObject(MRObject mrObject, File output){
        if(output == null){
            int result = fileChooser.showSaveDialog(null);
            if(result != javax.swing.JFileChooser.APPROVE_OPTION)
                return false;
            java.io.File chosenFile = fileChooser.getSelectedFile();
            if(chosenFile.exists()){
                int response = javax.swing.JOptionPane.showConfirmDialog(null, "Overwrite existing file?", "Confirm Overwrite",
                    javax.swing.JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
                if(response != javax.swing.JOptionPane.OK_OPTION)
                    return false;
            }
            output = chosenFile;
        }
        try{
            mrObject.exportXML(output.getPath());
            return true;
        }catch(Exception ex){
            Logger.getLogger(GTTMEditorView.class.getName()).log(Level.SEVERE, null, ex);
            return false;
        }
    }
    
    /**
     * With TS logging on, writes a snapshot of the tree to a new temp file, adds its name to the
     * log box and selects it. In both branches it then runs the error check. Exceptions from
     * either step are logged, so a failed snapshot or check does not stop the edit that called it.
     */
    public void tsUpdated(String operation){
        
          try{
            if(isTsLogEnabled()){
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日-HH時mm分ss秒");
                // The name is "TS-", a date-time stamp, the operation and a unique part added by
                // createTempFile, so two snapshots in the same second still get different names.
                // With no directory given, the file goes into java.io.tmpdir, the directory the
                // log handlers and resets join the stored name to.
                File tsfile = File.createTempFile("TS-"
                    + dateFormat.format(new Date()) + "-" +
                    operation + "-", ".xml"); 
                ts.createXMLDocument();
                exportMRObject(ts, tsfile);
                tsLogComboBox.addItem(tsfile.getName());
                tsLogComboBox.setSelectedItem(tsfile.getName());
                fireErrorCheck(doTS);
            }else
                fireErrorCheck(doTS);
        }catch(Exception ex){
            Logger.getLogger(GTTMEditorView.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Deletes each temp file the TS log box names, then empties the box. A file that cannot be
     * deleted is skipped, because the boolean result of delete is not checked.
     */
    public void resetTsLogList(){
            int itemCount = tsLogComboBox.getItemCount();
            int i = 0 ;
            for(i=0; i< itemCount; i++){
                File path = new File(System.getProperty("java.io.tmpdir"),tsLogComboBox.getItemAt(i).toString());
                path.delete();
            }
            tsLogComboBox.removeAllItems();
    }
    
    /**
     * Writes a GPR snapshot to a temp file named "GPR-" plus stamp and operation when GPR logging
     * is on, lists it in the log box, then runs the error check either way.
     */
    public void gprUpdated(String operation){
        
          try{
            if(isGprLogEnabled()){
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日-HH時mm分ss秒");
                File gprfile = File.createTempFile("GPR-"
                    + dateFormat.format(new Date()) + "-" +
                    operation + "-", ".xml"); 
                gpr.createXMLDocument();
                exportMRObject(gpr, gprfile);
                gprLogComboBox.addItem(gprfile.getName());
                gprLogComboBox.setSelectedItem(gprfile.getName());
                fireErrorCheck(doGPR);
            }else
                fireErrorCheck(doGPR);
        }catch(Exception ex){
            Logger.getLogger(GTTMEditorView.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Deletes the temp files named in the GPR log box and empties it.
     */
    public void resetGprLogList(){
            int itemCount = gprLogComboBox.getItemCount();
            int i = 0 ;
            for(i=0; i< itemCount; i++){
                File path = new File(System.getProperty("java.io.tmpdir"),gprLogComboBox.getItemAt(i).toString());
                path.delete();
            }
            gprLogComboBox.removeAllItems();
    }
    
    /**
     * MPR version of the snapshot and check step: a temp file starting "MPR-", listed in the MPR
     * log box.
     */
    public void mprUpdated(String operation){
        
          try{
            if(isMprLogEnabled()){
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日-HH時mm分ss秒");
                File mprfile = File.createTempFile("MPR-"
                    + dateFormat.format(new Date()) + "-" +
                    operation + "-", ".xml"); 
                mpr.createXMLDocument();
                exportMRObject(mpr, mprfile);
                mprLogComboBox.addItem(mprfile.getName());
                mprLogComboBox.setSelectedItem(mprfile.getName());
                fireErrorCheck(doMPR);
            }else
                fireErrorCheck(doMPR);
        }catch(Exception ex){
            Logger.getLogger(GTTMEditorView.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Deletes the temp files named in the MPR log box and empties it.
     */
    public void resetMprLogList(){
            int itemCount = mprLogComboBox.getItemCount();
            int i = 0 ;
            for(i=0; i< itemCount; i++){
                File path = new File(System.getProperty("java.io.tmpdir"),mprLogComboBox.getItemAt(i).toString());
                path.delete();
            }
            mprLogComboBox.removeAllItems();
    }
    
    /**
     * PR version of the snapshot and check step: a temp file starting "PR-", listed in the PR log
     * box.
     */
    public void prUpdated(String operation){
        
          try{
            if(isPrLogEnabled()){
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日-HH時mm分ss秒");
                File prfile = File.createTempFile("PR-"
                    + dateFormat.format(new Date()) + "-" +
                    operation + "-", ".xml"); 
                pr.createXMLDocument();
                exportMRObject(pr, prfile);
                prLogComboBox.addItem(prfile.getName());
                prLogComboBox.setSelectedItem(prfile.getName());
                fireErrorCheck(doPR);
            }else
                fireErrorCheck(doPR);
        }catch(Exception ex){
            Logger.getLogger(GTTMEditorView.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Deletes the temp files named in the PR log box and empties it.
     */
    public void resetPrLogList(){
            int itemCount = prLogComboBox.getItemCount();
            int i = 0 ;
            for(i=0; i< itemCount; i++){
                File path = new File(System.getProperty("java.io.tmpdir"),prLogComboBox.getItemAt(i).toString());
                path.delete();
            }
            prLogComboBox.removeAllItems();
    }
    
    /**
     * Harmony version of the snapshot and check step: a temp file starting "HM-", listed in the
     * harmony log box.
     */
    public void hmUpdated(String operation){
        
          try{
            if(isHmLogEnabled()){
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日-HH時mm分ss秒");
                File hmfile = File.createTempFile("HM-"
                    + dateFormat.format(new Date()) + "-" +
                    operation + "-", ".xml"); 
                harmony.createXMLDocument();
                exportMRObject(harmony, hmfile);
                hmLogComboBox.addItem(hmfile.getName());
                hmLogComboBox.setSelectedItem(hmfile.getName());
                fireErrorCheck(doHM);
            }else
                fireErrorCheck(doHM);
        }catch(Exception ex){
            Logger.getLogger(GTTMEditorView.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Deletes the temp files named in the harmony log box and empties it.
     */
    public void resetHmLogList(){
            int itemCount = hmLogComboBox.getItemCount();
            int i = 0 ;
            for(i=0; i< itemCount; i++){
                File path = new File(System.getProperty("java.io.tmpdir"),hmLogComboBox.getItemAt(i).toString());
                path.delete();
            }
            hmLogComboBox.removeAllItems();
    }
    
    /**
     * Maps each error entry shown in errorCheckComboBox to the file path the script gave for it.
     * It is refilled on every check.
     */
    private HashMap errorHashMap = new HashMap();
    /**
     * Runs only when the check is on and all six data sets are loaded; otherwise it returns
     * silently. Each set is written to a fixed file in java.io.tmpdir that every run overwrites.
     * The script bundled as a resource is then passed on standard input to the command in
     * perlField, and its output fills the error box and errorHashMap.
     */
    private void fireErrorCheck(int command) throws Exception{
        if(!isErrorCheckEnabled())
            return;
        if(mxml == null 
            || gpr == null 
            || mpr == null 
            || ts == null
            || pr == null
            || harmony == null)
            return;
           // The box and map are emptied before filling, so entries from a previous run cannot
           // point to stale paths. The map is empty when the first new item is added and
           // auto-selected, so that selection finds no path and loads nothing.
           errorCheckComboBox.removeAllItems();
           errorHashMap.clear();
            File mxmlfile = new File(System.getProperty("java.io.tmpdir"),"TEMP.xml");
            // The fixed names start with the same prefixes errorCheckComboBoxActionPerformed
            // tests, so a reported path named like one of them loads the matching type. TEMP.xml
            // matches no prefix.
            File gprfile = new File(System.getProperty("java.io.tmpdir"),"GPR-TEMP.xml");
            File mprfile = new File(System.getProperty("java.io.tmpdir"),"MPR-TEMP.xml");
            File tsfile = new File(System.getProperty("java.io.tmpdir"),"TS-TEMP.xml");
            File prfile = new File(System.getProperty("java.io.tmpdir"),"PR-TEMP.xml");
            File hmfile = new File(System.getProperty("java.io.tmpdir"),"HM-TEMP.xml");
        
            // Each set is rebuilt as XML and then written, in the same order as the command-line
            // arguments below.
            mxml.createXMLDocument();
            mxml.exportXML(mxmlfile.getPath());
        
            gpr.createXMLDocument();
            gpr.exportXML(gprfile.getPath());

            mpr.createXMLDocument();
            mpr.exportXML(mprfile.getPath());
        
            ts.createXMLDocument();
            ts.exportXML(tsfile.getPath());

            pr.createXMLDocument();
            pr.exportXML(prfile.getPath());

            harmony.createXMLDocument();
            harmony.exportXML(hmfile.getPath());
        
        try {
            // get perl script from resources
            InputStream scriptStream = 
                GTTMEditorView.this.getClass().getResourceAsStream(
                "/com/mivivio/gttmeditor/resources/Errorcheck.pl");
            StringBuffer scriptText = new StringBuffer();
            BufferedReader scriptReader = new BufferedReader(new InputStreamReader(scriptStream));
            // Reading ends at the first point where ready() reports no buffered data, or at end of
            // stream.
            while(scriptReader.ready()){
                String scriptLine = scriptReader.readLine();
                if(scriptLine == null)
                    break;
                scriptText.append(scriptLine + "\n");
            }
            scriptReader.close();
            scriptStream.close();

            // run it from perl build in command line
            String commandLine = perlField.getText()+" - "
                +mxmlfile.getPath()+" "
                +gprfile.getPath()+" " 
                +mprfile.getPath()+" " 
                +tsfile.getPath()+" " 
                +prfile.getPath()+" " 
                +hmfile.getPath();
            
            Process process = Runtime.getRuntime().exec(commandLine);
            // stderr is read away on its own thread, so the script cannot stall on a full pipe
            new Thread(() -> { try { process.getErrorStream().transferTo(OutputStream.nullOutputStream()); } catch (IOException e) { } }).start();
            
            // copy file content to stdin
            BufferedWriter scriptWriter = 
                new BufferedWriter(new OutputStreamWriter(process.getOutputStream()));
            scriptWriter.write(scriptText.toString());
            scriptWriter.flush();
            // Closing the writer closes the process's standard input, so the script text ends
            // there and the command can start producing output.
            scriptWriter.close();
            
            InputStream processStream = process.getInputStream();
            InputStreamReader processStreamReader = new InputStreamReader(processStream);
            BufferedReader inputReader = new BufferedReader(processStreamReader);
            // first line is the error reason, then pairs of error entry and file path
            String errorReason = inputReader.readLine();
            // With no output at all, the box stays empty. The header line is shown but never put
            // in the map. After it, output lines are read in pairs, error text and then path; a
            // last text line without a path is dropped. Example: "2 found", "GPR gap",
            // "/tmp/GPR-TEMP.xml" shows two entries and maps only "GPR gap".
            if(errorReason != null){
                errorCheckComboBox.addItem(errorReason);
                while(true){
                    errorReason = inputReader.readLine();
                    if(errorReason == null)
                        break;
                    String errorPath = inputReader.readLine();
                    if(errorPath == null)
                        break;
                    errorCheckComboBox.addItem(errorReason);
                    // A repeated error text overwrites its earlier path in the map, though both
                    // entries stay in the box.
                    errorHashMap.put(errorReason, errorPath);
                }
            }
            // waitFor runs only after standard output has been read to its end, so the process
            // cannot block on a full output pipe.
            process.waitFor();
            inputReader.close();
            process.getErrorStream().close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Each log flag starts false, and each setter fires a property change that the bindings in
     * initComponents pass to the checkbox and combo box. The old value is read before the
     * assignment, and setting an unchanged value fires nothing, because equal old and new values
     * are not sent.
     */
    private boolean gprLogEnabled = false;

    public boolean isGprLogEnabled() {
        return gprLogEnabled ;
    }

    public void setGprLogEnabled(boolean enabled) {
        boolean old = isGprLogEnabled();
        this.gprLogEnabled = enabled ;
        firePropertyChange("gprLogEnabled", old,isGprLogEnabled());
    }

    private boolean mprLogEnabled = false;

    public boolean isMprLogEnabled() {
        return mprLogEnabled ;
    }

    public void setMprLogEnabled(boolean enabled) {
        boolean old = isMprLogEnabled();
        this.mprLogEnabled = enabled ;
        firePropertyChange("mprLogEnabled", old,isMprLogEnabled());
    }

    private boolean tsLogEnabled = false;

    public boolean isTsLogEnabled() {
        return tsLogEnabled ;
    }

    public void setTsLogEnabled(boolean enabled) {
        boolean old = isTsLogEnabled();
        this.tsLogEnabled = enabled ;
        firePropertyChange("tsLogEnabled", old,isTsLogEnabled());
    }

    private boolean prLogEnabled = false;

    public boolean isPrLogEnabled() {
        return prLogEnabled ;
    }

    public void setPrLogEnabled(boolean enabled) {
        boolean old = isPrLogEnabled();
        this.prLogEnabled = enabled ;
        firePropertyChange("prLogEnabled", old,isPrLogEnabled());
    }
    
    private boolean hmLogEnabled = false;

    public boolean isHmLogEnabled() {
        return hmLogEnabled ;
    }

    public void setHmLogEnabled(boolean enabled) {
        boolean old = isHmLogEnabled();
        this.hmLogEnabled = enabled ;
        firePropertyChange("hmLogEnabled", old,isHmLogEnabled());
    }

    /**
     * errorCheckEnabled is bound to the error checkbox and combo box like the log flags;
     * fireErrorCheck returns at once while it is false.
     */
    private boolean errorCheckEnabled = false;

    public boolean isErrorCheckEnabled() {
        return errorCheckEnabled ;
    }

    public void setErrorCheckEnabled(boolean enabled) {
        boolean old = isErrorCheckEnabled();
        this.errorCheckEnabled = enabled ;
        firePropertyChange("errorCheckEnabled", old,isErrorCheckEnabled());
    }

    /**
     * Accessor for the voice list, used by the import dialogs to offer target voices.
     */
    public Voices getVoices(){
        return voices;
    }

    /**
     * Runs on a background thread and reads the standard output of a GPR analysis process. Each
     * line starting "<?xml" begins a new buffer, and each line ending "</GPR>" sends the buffered
     * document to newGPR with asVoice. Lines are joined without their line breaks. invokeLater
     * runs queued tasks in order, so several documents are merged in the order they were read.
     */
    public class GPRParser implements Runnable {

        /**
         * The process's output stream, the process to poll for exit, and the voice id the result
         * is stored under.
         */
        BufferedReader reader;
        Process process;
        String asVoice;

        public GPRParser(BufferedReader reader, Process process,String asVoice) {
            this.reader = reader;
            this.process = process;
            this.asVoice = asVoice;
        }

        public void run() {
            try {
                StringBuffer xmlBuffer = new StringBuffer();
                // The loop ends when the process has exited and all it wrote has been read, or
                // when the stream is at its end.
                while (true) {
                    try {
                        process.exitValue(); // throws if the process hasn't finished
                        // It has exited, so all it wrote is in the stream: reading goes on
                        // until nothing is left.
                        if (!reader.ready()) {
                            return;
                        }
                    } catch (IllegalThreadStateException ex) {
                        // While the process runs and nothing is buffered, the thread sleeps 100 ms
                        // before polling again, so it does not spin.
                        if(!reader.ready()){
                            Thread.sleep(100);
                            continue;
                        }
                    }
                    // readLine may block while the process is still writing; it returns null at
                    // end of stream, which ends the thread.
                    String line = reader.readLine();
                    if (line == null) {
                        return;
                    }
                    // keep last xml only
                    if (line.startsWith("<?xml")) {
                        xmlBuffer = new StringBuffer();
                    }
                    xmlBuffer.append(line);
                    if (line.endsWith("</GPR>")) {
                        // the document is added on the event thread, where the editor and its model live
                        String xml = xmlBuffer.toString();
                        SwingUtilities.invokeLater(() -> { try { newGPR(new StringReader(xml), asVoice); } catch (Exception e) { e.printStackTrace(); } });
                    }
                }
            } catch (Exception ex) {
                // Any failure, including an interrupted sleep, ends the thread after printing the
                // stack trace; documents already queued are still applied.
                ex.printStackTrace();
            }
        }
    }

    /**
     * Same reading loop as GPRParser for MPR output. A document ends at a line ending "</MPR>" and
     * is merged through newMPR under asVoice.
     */
    public class MPRParser implements Runnable {

        BufferedReader reader;
        Process process;
        String asVoice;

        public MPRParser(BufferedReader reader, Process process,String asVoice) {
            this.reader = reader;
            this.process = process;
            this.asVoice = asVoice;
        }

        public void run() {
            try {
                StringBuffer xmlBuffer = new StringBuffer();
                while (true) {
                    try {
                        process.exitValue(); // throws if the process hasn't finished
                        // It has exited, so all it wrote is in the stream: reading goes on
                        // until nothing is left.
                        if (!reader.ready()) {
                            return;
                        }
                    } catch (IllegalThreadStateException ex) {
                        if(!reader.ready()){
                            Thread.sleep(100);
                            continue;
                        }
                    }
                    String line = reader.readLine();
                    if (line == null) {
                        return;
                    }
                    // keep last xml only
                    if (line.startsWith("<?xml")) {
                        xmlBuffer = new StringBuffer();
                    }
                    xmlBuffer.append(line);
                    if (line.endsWith("</MPR>")) {
                        String xml = xmlBuffer.toString();
                        SwingUtilities.invokeLater(() -> { try { newMPR(new StringReader(xml), asVoice); } catch (Exception e) { e.printStackTrace(); } });
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Same reading loop for TS output. A document ends at a line ending "</tstree>" and goes to
     * newTS, which grafts or replaces depending on the current tree. No voice id is taken.
     */
    public class TSParser implements Runnable {

        BufferedReader reader;
        Process process;

        public TSParser(BufferedReader reader, Process process) {
            this.reader = reader;
            this.process = process;
        }

        public void run() {
            try{
                StringBuffer xmlBuffer = new StringBuffer();
                while (true) {
                    try {
                        process.exitValue(); // throws if the process hasn't finished
                        // It has exited, so all it wrote is in the stream: reading goes on
                        // until nothing is left.
                        if (!reader.ready()) {
                            return;
                        }
                    } catch (IllegalThreadStateException ex) {
                        if(!reader.ready()){
                            Thread.sleep(100);
                            continue;
                        }
                    }
                    String line = reader.readLine();
                    if (line == null) {
                        return;
                    }
                    // keep last xml only
                    if (line.startsWith("<?xml")) {
                        xmlBuffer = new StringBuffer();
                    }
                    xmlBuffer.append(line);
                    if (line.endsWith("</tstree>")) {
                        String xml = xmlBuffer.toString();
                        SwingUtilities.invokeLater(() -> { try { newTS(new StringReader(xml)); } catch (Exception e) { e.printStackTrace(); } });
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Same reading loop for PR output. A document ends at a line ending "</prtree>" and goes to
     * newPR, which grafts or replaces like newTS.
     */
    public class PRParser implements Runnable {

        BufferedReader reader;
        Process process;

        public PRParser(BufferedReader reader, Process process) {
            this.reader = reader;
            this.process = process;
        }

        public void run() {
            try {
                StringBuffer xmlBuffer = new StringBuffer();
                while (true) {
                    try {
                        process.exitValue(); // throws if the process hasn't finished
                        // It has exited, so all it wrote is in the stream: reading goes on
                        // until nothing is left.
                        if (!reader.ready()) {
                            return;
                        }
                    } catch (IllegalThreadStateException ex) {
                        if(!reader.ready()){
                            Thread.sleep(100);
                            continue;
                        }
                    }
                    String line = reader.readLine();
                    if (line == null) {
                        return;
                    }
                    // keep last xml only
                    if (line.startsWith("<?xml")) {
                        xmlBuffer = new StringBuffer();
                    }
                    xmlBuffer.append(line);
                    if (line.endsWith("</prtree>")) {
                        String xml = xmlBuffer.toString();
                        SwingUtilities.invokeLater(() -> { try { newPR(new StringReader(xml)); } catch (Exception e) { e.printStackTrace(); } });
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    
    /**
     * The background is rebuilt before the repaint, so any change to what the data sets show, or
     * to whether they are shown, reaches the screen.
     */
    public void updatePianoRoll(){
        myTSPanel.makeBackGround();
        myTSPanel.repaint();
    }

    /**
     * Called when a voice is added; it adds the voice with its colour to the voice bar, which
     * creates the button the key shortcuts look up.
     */
    public void addVoice(Voices.Voice voice, Color color) {
        jPanelVoices1.addVoice(voice,color);
    }

    /**
     * Removes the voice's button from the voice bar when the voice is removed.
     */
    public void removeVoice(Voices.Voice voice) {
        jPanelVoices1.removeVoice(voice);
    }

    /**
     * A change of edit voice only changes which file names the labels show, so it just refreshes
     * the labels.
     */
    public void editVoice(Voices.Voice voice) {
        updateInterface();
    }

    /**
     * The score, GPR and MPR labels show the edit voice's own file names with the voice id, for
     * example "piece.xml (Voice: P1)", and are blank without an edit voice or data. The TS, PR and
     * harmony labels show the URL of the whole data object. This replaces the labels setGPR and
     * setMPR set just before.
     */
    public void updateInterface() {
        Voices.Voice voice = voices.getEditVoice();
        if(voice == null){
            setMXMLFilename("");
            setGPRFilename("");
            setMPRFilename("");
        }else{
            if(mxml != null && voice.getMXMLFilename() != "") {
                setMXMLFilename(voice.getMXMLFilename() + " (Voice: " + voice.getId() + ")");
            } else {
                setMXMLFilename("");
            }
            if(gpr != null && voice.getGPRFilename() != "") {
                setGPRFilename(voice.getGPRFilename() + " (Voice: " + voice.getId() + ")");
            } else {
                setGPRFilename("");
            }

            if(mpr != null && voice.getMPRFilename() != "") {
                setMPRFilename(voice.getMPRFilename() + " (Voice: " + voice.getId() + ")");
            } else {
                setMPRFilename("");
            }
        }

        if(ts != null)
            setTSFilename(ts.getURL().toString());
        else
            setTSFilename("");
        
        if(pr != null)
            setPRFilename(pr.getURL().toString());
        else
            setPRFilename("");
        
        if(harmony != null)
            setHMFilename(harmony.getURL().toString());
        else
            setHMFilename("");
    }

    @Action
    public void showHideGPRBrackets() {
        // Each showHide action copies its checkbox state into the model and redraws, and does
        // nothing while that data is not loaded. Loaders call them directly when they change a
        // checkbox, because setSelected fires no action.
        if (gpr == null)
            return;
        gpr.setShowBrackets(gprShowBracketsCheckBox.isSelected());
        updatePianoRoll();
    }

    @Action
    public void showHideGPRContours(){
        if (gpr == null)
            return;
        gpr.setShowContours(gprShowContoursCheckBox.isSelected());
        updatePianoRoll();
    }

    @Action
    public void showHideMPR(){
        if (mpr == null)
            return;
        mpr.setShow(mprShowCheckBox.isSelected());
        updatePianoRoll();
    }

    @Action
    public void showHideTS(){
        if (ts == null)
            return;
        // The TS, PR and harmony toggles work the same way through each model's setShow.
        ts.setShow(tsShowCheckBox.isSelected());
        updatePianoRoll();
    }

    @Action
    public void showHideHM(){
        if (harmony == null)
            return;
        harmony.setShow(hmShowCheckBox.isSelected());
        updatePianoRoll();
    }

    @Action
    public void showHidePR(){
        if (pr == null)
            return;
        pr.setShow(prShowCheckBox.isSelected());
        updatePianoRoll();
    }
    
}
