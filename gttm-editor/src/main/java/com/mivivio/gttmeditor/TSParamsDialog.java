/*
 * Dialog for the time-span analysis. On activation it sends the score, the GPR and MPR data and
 * the full weight set to the server. Each later weight edit sends just that weight to the same
 * session, and every reply replaces the editor's TS tree. Abort restores the tree held when the
 * dialog opened.
 */
package com.mivivio.gttmeditor;

import com.mivivio.GTTM.Model.TS;
import com.mivivio.GTTM.Model.UIException;
import com.syriTro.HTTPPostRequest;

import java.io.Reader;
import java.io.Writer;
import java.net.URL;
import java.util.Hashtable;

public class TSParamsDialog extends ParamsDialog
{

    /**
     * Static, so weights set in one TS dialog are kept for the next; defaults are filled in only
     * the first time.
     */
    static Hashtable<String, Double> values = null;
    TS oldTS;

    public TSParamsDialog(GTTMEditorView editor, boolean modal, boolean addToExistingTree) throws UIException
    {
	super(editor,modal);
	if (editor.ts!=null){
	    try {
		// a copy whose document holds the tree as it is now (hand edits included): setTS
		// rebuilds a tree from its document, and shiftRoot below changes this tree
		oldTS = new TS(editor.ts, editor);
		oldTS.createXMLDocument();
	    } catch (Exception e) {
		// without a copy, Abort clears the tree
	    }
	    // When adding to an existing tree, the root is shifted and new data is flagged to come in
	    // as a branch; otherwise that flag is cleared.
	    if (addToExistingTree) {
		editor.ts.shiftRoot();
		editor.ts.setNewDataAsBranch(true);
	    }
	    else
		editor.ts.setNewDataAsBranch(false);
	}
	else{
	    oldTS = null;
	}


	String[] params = {"w_TSRPR1", "w_TSRPR2", "w_TSRPR3a", "w_TSRPR3b", "w_TSRPR4", "w_TSRPR5", "w_TSRPR6"
	, "w_TSRPR7", "w_TSRPR8", "w_TSRPR9"};

	// Every weight has a scale of 10, and each stored default is 5.0/10 = 0.5.
	double[] scales = {10,10,10,10,10,10,10,10,10,10};
	if (values == null){
	    values = new Hashtable<String, Double>();
	    for (int i = 0; i<params.length; i++)
	    {
		values.put(params[i],5.0/scales[i]);
	    }
	}
	addComponents(params, scales, values);
	setTitle("Parameters for TS analysis");
    }



    /* (non-Javadoc)
     * @see com.mivivio.gttmeditor.ParamsDialog#prepareAnalysis()
     */
    @Override
    protected void prepareAnalysis() throws UIException
    {
	requestSessionID();
	postMXMLData();
	postMonophonicGPRData();
	postMonophonicMPRData();

	requestTSAnalysis(createCompleteParamString(values));

    }

    /* (non-Javadoc)
     * @see com.mivivio.gttmeditor.ParamChangeListener#paramChange(java.lang.String, double)
     */
    @Override
    public void paramChange(String param, double value) throws UIException
    {
	// The stored map is updated first, so the full request sent on a later activation carries the
	// new value.
	values.put(param, value);
	requestTSAnalysis(param+"="+Double.toString(value));
    }

    /**
     * command is appended after an &, so it must already be a key=value form string such as
     * w_TSRPR1=0.5. The reply is read as a stream and handed to editor.newTS before the request is
     * closed.
     */
    private void requestTSAnalysis(String command) throws UIException{
	try {
	    setStatusText("requesting analysis...");
	    URL url = new URL(serverScriptPath + "TSanalysis.php");
	    HTTPPostRequest postRequest = new HTTPPostRequest(url);
	    try {
		Writer postDataWriter = postRequest.getDataWriter();
		postDataWriter.write("sessionID=");
		postDataWriter.write(sessionID);
		postDataWriter.write("&" + command);
		postDataWriter.close();
		postRequest.closeOutput();
		postRequest.submit();
		Reader r = postRequest.getResultReader();

		Voices.Voice v = editor.voices.getEditVoice() == null ? editor.voices.getDefaultVoice()
			: editor.voices.getEditVoice();

			editor.newTS(r);

	    } finally {
		postRequest.close();
	    }
		    setStatusIdle();
	} catch (Exception e) {
	    throw new UIException("Error when requesting TS analysis: "+e.getLocalizedMessage());
	}
    }
    
    @Override
    protected void abortOperation() {
	editor.setTS(oldTS);
	editor.updatePianoRoll();
	editor.updateInterface();
    };
}
