/*
 * Dialog that sends MPR analysis parameters to a server script and loads the result into the
 * editor. The constructor copies the current MPR so that abortOperation can restore it, and it
 * builds one field for each of 22 parameters. prepareAnalysis uploads the session data and then
 * sends every value, while each later field change sends only that single param=value. The value
 * map is static, so settings carry over to the next dialog opened in the same run.
 */
package com.mivivio.gttmeditor;

import com.mivivio.GTTM.Model.MPR;
import com.mivivio.GTTM.Model.UIException;
import com.syriTro.HTTPPostRequest;

import java.io.Reader;
import java.io.Writer;
import java.net.URL;
import java.util.Hashtable;

public class MPRParamsDialog extends ParamsDialog {
	static Hashtable<String, Double> values;
	
	MPR oldMPR;
	
	public MPRParamsDialog(GTTMEditorView editor, boolean modal) throws UIException {
		super(editor, modal);

		if (editor.mpr != null){
			try {
				// If the copy throws, oldMPR stays null, and abortOperation then passes null to
				// setMPR.
				oldMPR = new MPR(editor.mpr, editor, editor.voices.getEditVoice());
			} catch (Exception e){}
		} else {
			oldMPR = null;
		}
		String[] params = {
			"w_MPR1",
			"w_MPR2",
			"w_MPR3",
			"w_MPR4",
			"w_MPR5a",
			"w_MPR5b",
			"w_MPR5c",
			"w_MPR5d",
			"w_MPR5e",
			"w_MPR6",
			"w_MPR7",
			"w_MPR8",
			"w_MPR9",
			"w_MPR10",
			"t_MPR1",
			"t_MPR4",
			"t_MPR5a",
			"t_MPR5b",
			"t_MPR5c",
			"w_MPR1_rithm_register",
			"w_MPR1_start_end",
			"w_MPR1_length"
		};
		double[] scales = {
			10.0, // w_MPR1
			10.0, // w_MPR2
			10.0, // w_MPR3
			10.0, // w_MPR4
			10.0, // w_MPR5a
			10.0, // w_MPR5b
			10.0, // w_MPR5c
			10.0, // w_MPR5d
			10.0, // w_MPR5e
			10.0, // w_MPR6
			10.0, // w_MPR7
			10.0, // w_MPR8
			10.0, // w_MPR9
			10.0, // w_MPR10
			10.0, // t_MPR1
			10.0, // t_MPR4
			10.0, // t_MPR5a
			10.0, // t_MPR5b
			10.0, // t_MPR5c
			10.0, // w_MPR1_rithm_register
			10.0, // w_MPR1_start_end
			10.0, // w_MPR1_length
		};
		if (values == null){
			values = new Hashtable<String, Double>();
			for (int i=0; i<params.length; i++){
				// With scale 10 the default is 5.0/10 = 0.5, which matches the scrollbar's
				// starting position of 5.
				values.put(params[i], 5.0/scales[i]);
			}
		}
		
		addComponents(params, scales, values);
		
		setTitle("Parameters for MPR analysis");
	}

	@Override
	protected void prepareAnalysis() throws UIException {
		requestSessionID();
		postMXMLData();
		postMonophonicGPRData();
		
		// The analysis request posts sessionID, so requestSessionID runs before it.
		requestMPRAnalysis(createCompleteParamString(values));
	}

	@Override
	public void paramChange(String param, double value) throws UIException {
		// The value is also stored here so that a later full request made by prepareAnalysis
		// includes it.
		values.put(param, value);
		requestMPRAnalysis(param+"="+Double.toString(value));
	}
	
	private void requestMPRAnalysis(String command) throws UIException{
		try {
			setStatusText("requesting analysis...");
			
			
			URL url = new URL(serverScriptPath+"MPRanalysis.php");
			HTTPPostRequest postRequest = new HTTPPostRequest(url);
			try {
			
				// send sessionID and changes
			
				Writer postDataWriter = postRequest.getDataWriter();
				postDataWriter.write("sessionID=");
				postDataWriter.write(sessionID);
				// Yields a body such as sessionID=<id>&w_MPR1=0.7.
				postDataWriter.write("&"+command);
				postDataWriter.close();

				postRequest.closeOutput();

				postRequest.submit();

				Reader r = postRequest.getResultReader();
			
				// The result goes to the voice being edited, or to the default voice if none is in
				// edit.
				Voices.Voice v = (editor.voices.getEditVoice() == null) ? 
						editor.voices.getDefaultVoice() : 
						editor.voices.getEditVoice();
				editor.newMPR(r, v.getId());
			
			} finally {
				postRequest.close();
			}
			setStatusIdle();
		} catch (Exception e){
			// Any failure, including in newMPR, is rethrown as a UIException that carries the
			// message.
			throw new UIException("Error when requesting MPR analysis: "+e.getLocalizedMessage());
		}
	}

	@Override
	protected void abortOperation() {
		try{
			editor.setMPR(oldMPR);
			editor.updatePianoRoll();
			editor.updateInterface();
		} catch (UIException e){}
	}
}
