/*
 * Declares accessors for the score and for each analysis object. It also declares notification
 * hooks for updates and changed rule entries, plus access to the voice set and a method taking a
 * voice to edit.
 */
package com.mivivio.GTTM.Model;

import com.mivivio.gttmeditor.Voices;

public interface Profile {

	public void updateMetricList(MPR.MetricRuleTree.MPRMetric metric);

	public void updateGroupList(GPR.GPRApplied group);

	public void updateHMGroup(HM.HMGroup aGroup);

	public MXML getMXML();

	public HM getHARMONY();

	public GPR getGPR();

	public MPR getMPR();

	public TS getTS();

	public PR getPR();

	public void gprUpdated(String info);

	public void mprUpdated(String info);

	public void tsUpdated(String info);

	public void prUpdated(String info);

	public void hmUpdated(String info);

	public void updatePianoRoll();

	public Voices getVoices();

	public void editVoice(Voices.Voice voice);

}
