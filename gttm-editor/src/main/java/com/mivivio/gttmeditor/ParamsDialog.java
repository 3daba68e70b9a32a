/*
 * Base for a dialog that shows one numeric field per analysis parameter and runs a remote analysis
 * over HTTP. A subclass constructor calls addComponents to build the fields, the status line and
 * the OK/Abort buttons. Each time the window becomes active, the subclass's prepareAnalysis runs,
 * and it uses the protected helpers to get a session ID and post score data to the server. Edits
 * in a field reach paramChange through the ParamChangeListener link. The sessionID field is shared
 * state, so requestSessionID must succeed before any post method, because every request body
 * starts with it. Any UIException from preparation closes the dialog and shows an error box.
 */
package com.mivivio.gttmeditor;

import com.InteractiveGTTMAnalyzer;
import com.mivivio.GTTM.Model.UIException;
import com.syriTro.HTTPGetRequest;
import com.syriTro.HTTPPostRequest;

import java.awt.Color;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.Writer;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.jdesktop.application.Application;

public abstract class ParamsDialog extends javax.swing.JDialog implements ParamChangeListener
{
    // The system property analysisServer points the dialogs at another server (the stand-in).
    protected String serverScriptPath = System.getProperty("analysisServer", "http://203.0.113.1/analysis_scripts/");
    private JButton okButton;
    javax.swing.JLabel statusLabel;
    private JButton abortButton;
    javax.swing.JPanel panel;
    /**
     * Set by requestSessionID and written as the first form field of every POST; it stays null
     * until then.
     */
    protected String sessionID;
    protected GTTMEditorView editor;
    /**
     * When null, postMXMLData picks what to export from the edit-voice state instead of from this
     * map.
     */
    Hashtable<String, String> mxmlVoices = null;

    /**
     * These run parallel to the params array given to addComponents: entry i of each belongs to
     * params[i].
     */
    Vector<javax.swing.JLabel> labels;
    Vector<ParameterEditField> edits;

    public ParamsDialog(GTTMEditorView editor, boolean modal)
    {
	super(editor.getFrame(), modal);
	this.editor = editor;
	// windowActivated fires on every activation, not only the first, so prepareAnalysis runs again
	// whenever the dialog regains focus.
	this.addWindowListener(new java.awt.event.WindowAdapter()
	{

	    @Override
	    public void windowActivated(java.awt.event.WindowEvent evt)
	    {
		try
		{
		    formWindowActivated(evt);
		} catch (UIException e)
		{
		    // Closing first disposes the dialog, so a failed preparation leaves no half-ready
		    // dialog open behind the message.
		    closeDialog();
		    JOptionPane.showMessageDialog(null, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	    }
	});
    }

    /**
     * The map is kept as given; pass null to go back to exporting by edit-voice state.
     */
    public void setMXMLVoicesToExport(Hashtable<String, String> choices)
    {
	this.mxmlVoices = choices;
    }

    protected void setStatusIdle()
    {
	setStatusText("ready");
    }

    protected void setStatusText(String s)
    {
	// paintImmediately redraws at once because the HTTP calls that follow run on the event thread,
	// which would otherwise hold back the repaint until they finish. It needs statusLabel, which
	// addComponents creates.
	statusLabel.setText("<html><I> " + s + "</I></html>");
	statusLabel.paintImmediately(statusLabel.getVisibleRect());
    }

    /**
     * params, scales and values describe the same parameters: scales by position, so it needs at
     * least params.length entries, and values by parameter name. This must run before the dialog
     * is shown, since statusLabel and the buttons only exist after it.
     */
    public void addComponents(String[] params,  double[] scales, Hashtable<String, Double> values)
    {
	panel = new JPanel();
	statusLabel = new javax.swing.JLabel();


	getContentPane().add(panel, java.awt.BorderLayout.CENTER);
	statusLabel.setMinimumSize(new java.awt.Dimension(100, 23));
	statusLabel.setPreferredSize(new java.awt.Dimension(230, 23));
	statusLabel.setMaximumSize(new java.awt.Dimension(32767, 32767));
	statusLabel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0,   Color.DARK_GRAY));
	getContentPane().add(statusLabel, java.awt.BorderLayout.PAGE_END);

	labels = new Vector<JLabel>();
	edits = new Vector<ParameterEditField>();


	okButton = new JButton();

	this.addComponentListener(new ComponentAdapter() {  
	    @Override
	    public void componentShown(ComponentEvent ce) {  
		okButton.requestFocusInWindow();
	    }});

	okButton.addActionListener(new java.awt.event.ActionListener()
	{
	    public void actionPerformed(java.awt.event.ActionEvent evt)
	    {
		okButtonPressed(evt);
	    }
	});
	abortButton = new JButton();
	abortButton.addActionListener(new java.awt.event.ActionListener()
	{
	    public void actionPerformed(java.awt.event.ActionEvent evt)
	    {
		abortButtonPressed(evt);
	    }
	});
	setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
	setName("Form"); // NOI18N


Application.getInstance(InteractiveGTTMAnalyzer.class).getContext().getResourceMap(ExportVoicesDialog.class);
okButton.setText("OK"); // NOI18N
okButton.setName("okbutton"); // NOI18N
abortButton.setText("Abort"); // NOI18N
abortButton.setName("abortbutton"); // NOI18N

getRootPane().setDefaultButton(okButton);
for (int i = 0; i<params.length; i++){


    JLabel label = new JLabel(params[i]);
    labels.add(label);
    ParameterEditField pe = new ParameterEditField(params[i]);
    pe.setScale(scales[i]);
    pe.setValue(values.get(params[i]));

    // Registering the dialog itself means each field edit reaches the subclass's paramChange with
    // that parameter's name.
    pe.addChangeListener(this);
    edits.add(pe);


}


// Two columns: labels right-aligned in the first, and edit fields (minimum 100, preferred and
// maximum 200 pixels wide) in the second, with the OK and Abort pair under the edit column;
// vertically each label and its field share a baseline row.
GroupLayout layout = new GroupLayout(panel);
panel.setLayout(layout);
layout.setAutoCreateGaps(true);
layout.setAutoCreateContainerGaps(true);

GroupLayout.ParallelGroup horizontalParallelGroup1 =
    layout.createParallelGroup(GroupLayout.Alignment.TRAILING);

GroupLayout.ParallelGroup horizontalParallelGroup2 =
    layout.createParallelGroup();
GroupLayout.SequentialGroup horizontalSequentialGroup = 
    layout.createSequentialGroup();
GroupLayout.SequentialGroup verticalSequentialGroup = 
    layout.createSequentialGroup();

for (int i = 0; i<params.length; i++){

    horizontalParallelGroup1.addComponent(labels.elementAt(i));
    horizontalParallelGroup2.addComponent(edits.elementAt(i), 100, 200, 200);
    verticalSequentialGroup.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
	    .addComponent(labels.elementAt(i))
	    .addComponent(edits.elementAt(i))
	    );
}

horizontalParallelGroup2.addGroup(layout.createSequentialGroup().addComponent(okButton).addComponent(abortButton));

horizontalSequentialGroup.addGroup(horizontalParallelGroup1);

horizontalSequentialGroup.addGroup(horizontalParallelGroup2);
// The OK and Abort buttons get their own last row below all parameter rows.
verticalSequentialGroup.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
	.addComponent(okButton)
	.addComponent(abortButton)
	);
layout.setHorizontalGroup(horizontalSequentialGroup);
layout.setVerticalGroup(verticalSequentialGroup);

// pack sizes the dialog to this layout, so it has to follow setting both groups.
pack(); 
}

private void okButtonPressed(java.awt.event.ActionEvent evt)
{
    closeDialog();
}

private void abortButtonPressed(java.awt.event.ActionEvent evt)
{
    // The hook runs before the dialog is disposed; the base version does nothing, so only an
    // overriding subclass rolls anything back.
    abortOperation();
    closeDialog();
}
/**
 * Closes the dialog
 */
private void closeDialog()
{
    setVisible(false);
    dispose();
}

private void initComponents()
{
    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setName("Form"); // NOI18N

    pack();
}

private void formWindowActivated(java.awt.event.WindowEvent evt)
				 throws UIException
				{
				    prepareAnalysis();
				}
abstract public void paramChange(String param, double value) throws UIException;

/**
 * assemble data necessary for analysis
 * @throws UIException 
 */
protected abstract void prepareAnalysis() throws UIException;

/**
 * The GET response body is used as the session ID as it stands. Any failure, a bad URL included,
 * is rethrown as UIException.
 */
protected void requestSessionID() throws UIException
	    {
		// request session id
		try {
		    setStatusText("requesting session ID...");
		    sessionID = HTTPGetRequest.sendGetRequest(serverScriptPath + "registerSession.php", "");
		    setStatusIdle();
		} catch (Exception e) {
		    throw new UIException("Error when requesting session ID: "+e.getMessage());
		}
	    }

/**
 * Posts a body of the shape sessionID=<id>&mxmlData=<score XML>. With no voice map, the export
 * flag is true exactly when no edit voice is selected; with a map, the chosen voices decide the
 * export. The finally block closes the request whether submit worked or threw.
 */
protected void postMXMLData() throws UIException {
    // post MXML data
    try {
	setStatusText("posting MXML data...");
	URL url = new URL(serverScriptPath + "submitMXML.php");
	HTTPPostRequest postRequest = new HTTPPostRequest(url);
	try {
	    Writer postDataWriter = postRequest.getDataWriter();
	    postDataWriter.write("sessionID=");
	    postDataWriter.write(sessionID);
	    postDataWriter.write("&");
	    postDataWriter.write("mxmlData=");

	    if (mxmlVoices == null) {
		if (editor.voices.getEditVoice() == null)
		    editor.mxml.exportXMLDocumentToWriter(postDataWriter, true);
		else
		    editor.mxml.exportXMLDocumentToWriter(postDataWriter, false);
	    } else {
		editor.mxml.exportXMLDocumentToWriter(postDataWriter, mxmlVoices);
	    }

	    // The writer and the output stream are closed before submit so the request body is complete when it is
	    // sent.
	    postDataWriter.close();
	    postRequest.closeOutput();
	    postRequest.submit();
	} finally {
	    postRequest.close();
	}
	setStatusIdle();
    } catch (Exception e) {
	throw new UIException("Error when sending MXML data to server: "+e.getLocalizedMessage());
    }
	}
/**
 * Same request shape as postMXMLData, with the GPR document under gprData and the same edit-voice
 * flag.
 */
protected void postMonophonicGPRData() throws UIException{
    try {
	setStatusText("posting GPR XML data...");
	URL url = new URL(serverScriptPath + "submitGPR.php");
	HTTPPostRequest postRequest = new HTTPPostRequest(url);
	try {
	    Writer postDataWriter = postRequest.getDataWriter();
	    postDataWriter.write("sessionID=");
	    postDataWriter.write(sessionID);
	    postDataWriter.write("&");
	    postDataWriter.write("gprData=");
	    if (editor.voices.getEditVoice() == null)
		editor.gpr.exportXMLDocumentToWriter(postDataWriter, true);
	    else
		editor.gpr.exportXMLDocumentToWriter(postDataWriter, false);
	    postDataWriter.close();
	    postRequest.closeOutput();
	    postRequest.submit();
	} finally {
	    postRequest.close();
	}
	setStatusIdle();
    } catch (Exception e) {
	throw new UIException("Error when sending GPR data to server: "+e.getLocalizedMessage());
    }
}

/**
 * As postMonophonicGPRData, but with the MPR document under mprData and the submitMPR script.
 */
protected void postMonophonicMPRData() throws UIException{
    try {
	setStatusText("posting MPR XML data...");
	URL url = new URL(serverScriptPath + "submitMPR.php");
	HTTPPostRequest postRequest = new HTTPPostRequest(url);
	try {
	    Writer postDataWriter = postRequest.getDataWriter();
	    postDataWriter.write("sessionID=");
	    postDataWriter.write(sessionID);
	    postDataWriter.write("&");
	    postDataWriter.write("mprData=");
	    if (editor.voices.getEditVoice() == null)
		editor.mpr.exportXMLDocumentToWriter(postDataWriter, true);
	    else
		editor.mpr.exportXMLDocumentToWriter(postDataWriter, false);
	    postDataWriter.close();

	    postRequest.closeOutput();
	    postRequest.submit();
	} finally {
	    postRequest.close();
	}
	setStatusIdle();
    } catch (Exception e) {
	throw new UIException("Error when sending MPR data to server: "+e.getLocalizedMessage());
    }
}

/**
 * Sends the TS document under tsData; unlike the other posts, its export takes no voice flag.
 */
protected void postTSData() throws UIException{
    try {
	setStatusText("posting TS XML data...");
	URL url = new URL(serverScriptPath + "submitTS.php");
	HTTPPostRequest postRequest = new HTTPPostRequest(url);
	try {
	    Writer postDataWriter = postRequest.getDataWriter();
	    postDataWriter.write("sessionID=");
	    postDataWriter.write(sessionID);
	    postDataWriter.write("&");
	    postDataWriter.write("tsData=");
	    editor.ts.exportXMLDocumentToWriter(postDataWriter);
	    postDataWriter.close();

	    postRequest.closeOutput();
	    postRequest.submit();
	} finally {
	    postRequest.close();
	}
	setStatusIdle();
    } catch (Exception e) {
	throw new UIException("Error when sending TS data to server: "+e.getLocalizedMessage());
    }
}

/**
 * Called by Abort before the dialog closes; empty here, so a plain dialog aborts by just closing.
 */
protected void abortOperation() {};

/**
 * Appends key=value& for each entry, then cuts the last character. For example, {a=0.5, b=0.3}
 * gives a=0.5&b=0.3, in Hashtable order, which is unspecified. values must be non-empty, since the
 * cut needs a trailing & to remove.
 */
protected String createCompleteParamString(Hashtable<String, Double> values){
    String paramString = "";
    for (String key: values.keySet())
    {
	paramString+= key + "=" + Double.toString(values.get(key))+"&";
    }
    return paramString.substring(0, paramString.length()-1);
    
}
}
