/*
 * Lets the user tune five GPR parameters and watch the grouping analysis follow them. The
 * constructor keeps a GPR built from the editor's current one for Abort, and sets up sliders from
 * a static table shared by every dialog opened in the session. prepareAnalysis opens a session,
 * posts the score, then sends all values. Each slider change updates the table and sends only the
 * changed pair. Every answer is read into the editor as the GPR of the edit voice, or of the
 * default voice when none is being edited.
 */
package com.mivivio.gttmeditor;

import com.mivivio.GTTM.Model.GPR;
import com.mivivio.GTTM.Model.UIException;
import com.syriTro.HTTPPostRequest;

import java.io.Reader;
import java.io.Writer;
import java.net.URL;
import java.util.Hashtable;

public class GPRParamsDialog extends ParamsDialog {
	/**
	 * Static, so slider positions carry over from one dialog to the next until something sets this
	 * back to null.
	 */
	static Hashtable<String, Double> values;
	
	GPR oldGPR;
	
	public GPRParamsDialog(GTTMEditorView editor, boolean modal) throws UIException {
		super(editor, modal);

		if (editor.gpr != null){
			try {
				// A failure here leaves oldGPR null, so Abort would then set the editor's GPR to
				// null.
				oldGPR = new GPR(editor.gpr, editor);
			} catch (Exception e){}
		} else {
			oldGPR = null;
		}
		String[] params = {
			"w_GPR2a",
			"w_GPR2b",
			"w_GPR3a",
			"w_GPR3d",
			"t_GPR"
		};
		double[] scales = {
			10.0, // w_GPR2a
			10.0, // w_GPR2b
			10.0, // w_GPR3a
			10.0, // w_GPR3d
			10.0, // t_GPR
		};
		// Filled only on first use, so later dialogs keep the user's last values instead of the
		// defaults.
		if (values == null){
			values = new Hashtable<String, Double>();
			for (int i=0; i<params.length; i++){
				// Each default is 5.0 / 10.0 = 0.5, the middle of a slider whose scale is 10.
				values.put(params[i], 5.0/scales[i]);
			}
		}
		
		addComponents(params, scales, values);
		
		setTitle("Parameters for GPR analysis");
	}

	@Override
	protected void prepareAnalysis() throws UIException {
		// The session id must exist before the score and the analysis request, which both send it.
		requestSessionID();
		postMXMLData();
		
		requestGPRAnalysis(createCompleteParamString(values));
	}

	@Override
	public void paramChange(String param, double value) throws UIException {
		values.put(param, value);
		// Sends a single pair such as "w_GPR2a=0.7". The server is sent only that pair, and the
		// full table is sent only from prepareAnalysis.
		requestGPRAnalysis(param+"="+Double.toString(value));
	}
	
	private void requestGPRAnalysis(String command) throws UIException{
		try {
			setStatusText("requesting analysis...");
			
			
			URL url = new URL(serverScriptPath+"GPRanalysis.php");
			HTTPPostRequest postRequest = new HTTPPostRequest(url);
			try {
			
				// send sessionID and changes
			
				Writer postDataWriter = postRequest.getDataWriter();
				// The body reads "sessionID=<id>&" followed by the command, either one pair or the
				// complete parameter string.
				postDataWriter.write("sessionID=");
				postDataWriter.write(sessionID);
				postDataWriter.write("&"+command);
				postDataWriter.close();

				postRequest.closeOutput();

				postRequest.submit();

				Reader r = postRequest.getResultReader();
			
				// Falls back to the default voice when no voice is being edited.
				Voices.Voice v = (editor.voices.getEditVoice() == null) ? 
						editor.voices.getDefaultVoice() : 
						editor.voices.getEditVoice();
				editor.newGPR(r, v.getId());
			
			} finally {
				postRequest.close();
			}
			setStatusIdle();
		} catch (Exception e){
			// Every failure, including a bad answer from the editor's parser, becomes one
			// UIException with this prefix, which the tests match.
			throw new UIException("Error when requesting GPR analysis: "+e.getLocalizedMessage());
		}
	}

	@Override
	protected void abortOperation() {
		try{
			// Puts back the GPR kept by the constructor and redraws, undoing every analysis made
			// while the dialog was open.
			editor.setGPR(oldGPR);
			editor.updatePianoRoll();
			editor.updateInterface();
		} catch (UIException e){}
	}
}
