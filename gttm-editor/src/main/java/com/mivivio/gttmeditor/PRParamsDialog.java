/*
 * Dialog that sends PR analysis parameters to a server script and loads the result into the
 * editor. Before anything else, the constructor either prepares the current tree to receive the
 * result as a new branch or marks it to be replaced. It then builds fields for 16 parameters.
 * prepareAnalysis uploads the MusicXML, GPR, MPR and TS data and sends all values, and each later
 * field change sends only the one that changed. The value map is static and shared by every
 * instance of this dialog.
 */
package com.mivivio.gttmeditor;

import com.mivivio.GTTM.Model.PR;
import com.mivivio.GTTM.Model.UIException;
import com.syriTro.HTTPPostRequest;

import java.io.Reader;
import java.io.Writer;
import java.net.URL;
import java.util.Hashtable;

public class PRParamsDialog extends ParamsDialog {
	static Hashtable<String, Double> values;
	
	PR oldPR;
	
	public PRParamsDialog(GTTMEditorView editor, boolean modal, boolean addToExistingTree) throws UIException {
		super(editor, modal);
		
		if (editor.pr != null){
			try {
				// a copy whose document holds the tree as it is now (hand edits included): setPR
				// rebuilds a tree from its document, and shiftRoot below changes this tree
				oldPR = new PR(editor.pr, editor);
				oldPR.createXMLDocument();
			} catch (Exception e){}
			// For adding, the root is shifted and new data is flagged as a branch, so newPR
			// attaches the server result to the existing tree instead of replacing it.
			if (addToExistingTree){
				editor.pr.shiftRoot();
				editor.pr.setNewDataAsBranch(true);
			} else {
				editor.pr.setNewDataAsBranch(false);
			}
		} else {
			oldPR = null;
		}
		String[] params = {
			"w_PRPR1",
			"w_PRPR2",
			"w_PRPR3_1a",
			"w_PRPR3_1b",
			"w_PRPR3_2",
			"w_PRPR3_3a",
			"w_PRPR3_3b",
			"w_PRPR3_4a",
			"w_PRPR3_4b",
			"w_PRPR4",
			"w_PRPR5",
			"w_PRPR6a",
			"w_PRPR6b",
			"w_PRPR6c",
			"w_PRPR6d",
			"w_PRPR6e"
		};
		double[] scales = {
				10.0, // "w_PRPR1",
				10.0, // "w_PRPR2",
				10.0, // "w_PRPR3_1a",
				10.0, // "w_PRPR3_1b",
				10.0, // "w_PRPR3_2",
				10.0, // "w_PRPR3_3a",
				10.0, // "w_PRPR3_3b",
				10.0, // "w_PRPR3_4a",
				10.0, // "w_PRPR3_4b",
				10.0, // "w_PRPR4",
				10.0, // "w_PRPR5",
				10.0, // "w_PRPR6a",
				10.0, // "w_PRPR6b",
				10.0, // "w_PRPR6c",
				10.0, // "w_PRPR6d",
				10.0, // "w_PRPR6e"
		};
		if (values == null){
			values = new Hashtable<String, Double>();
			for (int i=0; i<params.length; i++){
				// Each default is 5.0/10 = 0.5, matching the scrollbar's starting position of 5 at
				// scale 10.
				values.put(params[i], 5.0/scales[i]);
			}
		}
		addComponents(params, scales, values);
		setTitle("Parameters for PR analysis");
	}

	@Override
	protected void prepareAnalysis() throws UIException {
		requestSessionID();
		postMXMLData();
		postMonophonicGPRData();
		postMonophonicMPRData();
		postTSData();
		
		// The analysis request posts sessionID, so requestSessionID runs before it.
		requestPRAnalysis(createCompleteParamString(values));
	}

	@Override
	public void paramChange(String param, double value) throws UIException {
		// The value is also stored here so that a later full request made by prepareAnalysis
		// includes it.
		values.put(param, value);
		requestPRAnalysis(param+"="+Double.toString(value));
	}
	
	private void requestPRAnalysis(String command) throws UIException{
		try {
			setStatusText("requesting analysis...");
			
			URL url = new URL(serverScriptPath+"PRanalysis.php");
			HTTPPostRequest postRequest = new HTTPPostRequest(url);
			try {
			
				// send sessionID and changes
			
				Writer postDataWriter = postRequest.getDataWriter();
				postDataWriter.write("sessionID=");
				postDataWriter.write(sessionID);
				postDataWriter.write("&"+command);
				postDataWriter.close();

				// The writer and then the output are closed before submit, and the response is
				// read only afterwards.
				postRequest.closeOutput();

				postRequest.submit();

				Reader r = postRequest.getResultReader();
			
				Voices.Voice v = (editor.voices.getEditVoice() == null) ? 
						editor.voices.getDefaultVoice() : 
						editor.voices.getEditVoice();
				editor.newPR(r);
			
			} finally {
				// The connection is closed even when newPR throws.
				postRequest.close();
			}
			setStatusIdle();
		} catch (Exception e){
			throw new UIException("Error when requesting PR analysis: "+e.getLocalizedMessage());
		}
	}
	@Override
	protected void abortOperation(){
		// Restores the copy made before shiftRoot; if that copy failed, null is passed.
		editor.setPR(oldPR);
		editor.updatePianoRoll();
		editor.updateInterface();
	}

}
