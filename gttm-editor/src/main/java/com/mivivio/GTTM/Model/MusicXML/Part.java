/*
 * Holds one instrument part: its measures in score order, plus sorted indexes of the measures and
 * of the notes by start time and by end time. The copy constructor fills all of these from a
 * source part. Callers that add measures or notes later must keep the list and the three sets in
 * step themselves, because nothing here links them.
 */
package com.mivivio.GTTM.Model.MusicXML;

import com.mivivio.gttmeditor.Voices;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

public class Part implements Serializable{
    private static final long serialVersionUID = 1;

    protected void finalize()throws Throwable {
	getMeasures().clear();
	setMeasures(null);
	super.finalize();
    }
    public Part(){
	
    }
    /**
     * Copies IDs and settings, then deep-copies and reparents the measures and fills the sorted
     * sets with the copied measures and notes.
     */
    public Part(Part sp){
        // The part ID is copied with new String, so a null ID in the source throws here.
        setMidiChannel(sp.getMidiChannel());
        setMidiProgram(sp.getMidiProgram());
        setPartID(new String(sp.getPartID()));
	
        Iterator mii=sp.getMeasures().iterator();
        while(mii.hasNext()){
            Measure smi=(Measure)mii.next();
            Measure nmi=new Measure(smi);
            // Each copied measure is pointed at this part, not at the source part.
            nmi.setParent(this);
            getMeasures().add(nmi);
            getMeasureSet().add(nmi);
            // Both note sets are filled from the copied measure's notes, so they index this part's
            // notes.
            getNoteStartTimeSet().addAll(nmi.getNotes());
            getNoteEndTimeSet().addAll(nmi.getNotes());
        }
    }
    
    /**
     * Ordered by absoluteTime, with ties broken by pitch and then by identity, so notes with equal
     * start times all stay in the set.
     */
    private TreeSet noteStartTimeSet=new TreeSet(new StartTimeComparator());
    private TreeSet noteEndTimeSet = new TreeSet(new EndTimeComparator());
    /**
     * Uses natural order, so the measures added here must be Comparable.
     */
    private TreeSet measureSet=new TreeSet();
    /**
     * Measures in score order, alongside measureSet.
     */
    private List measures=new ArrayList();
    /**
     * Both MIDI settings default to 1 until a setter or the copy constructor changes them.
     */
    private int midiChannel=1;
    private int midiProgram=1;
    private String partID;
    private Voices.Voice voice;

    public void setMeasures(List measures) {
        this.measures = measures;
    }
    public List getMeasures() {
        return measures;
    }
    public void setMidiChannel(int midiChannel) {
        this.midiChannel = midiChannel;
    }
    public int getMidiChannel() {
        return midiChannel;
    }
    public void setMidiProgram(int midiProgram) {
        this.midiProgram = midiProgram;
    }
    public int getMidiProgram() {
        return midiProgram;
    }
    public void setPartID(String partID) {
        this.partID = partID;
    }
    public String getPartID() {
        return partID;
    }
    public Voices.Voice getVoice() {
        return voice;
    }
    /**
     * Package-private: only code in this package can change a part's voice.
     */
    void setVoice(Voices.Voice newVoice){
        voice=newVoice;
    }

    public void setNoteStartTimeSet(TreeSet noteStartTimeSet) {
	this.noteStartTimeSet = noteStartTimeSet;
    }
    public TreeSet getNoteStartTimeSet() {
	return noteStartTimeSet;
    }
    public void setNoteEndTimeSet(TreeSet noteEndTimeSet) {
	this.noteEndTimeSet = noteEndTimeSet;
    }
    public TreeSet getNoteEndTimeSet() {
	return noteEndTimeSet;
    }
    public void setMeasureSet(TreeSet measureSet) {
	this.measureSet = measureSet;
    }
    public TreeSet getMeasureSet() {
	return measureSet;
    }
}
