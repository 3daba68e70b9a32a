/*
 * Keeps the ordered voices of a score, a reference count for each voice, the single voice selected
 * for editing, and a one-step undo for clearing all voices. Adding or removing a voice is reported
 * to a VoiceEditListener. Each Voice, as an inner class, reaches back into its Voices for the edit
 * selection and into the Profile for redrawing. The list, the listener and the profile are static
 * fields, so all Voices objects share them.
 */
package com.mivivio.gttmeditor;

import com.mivivio.GTTM.Model.GPR;
import com.mivivio.GTTM.Model.Profile;

import java.awt.Color;
import java.util.Vector;

public class Voices {


    /**
     * Eight colors handed out in turn, so the ninth voice gets the first one again.
     */
    public static final Color[] DEFAULT_COLORS = {new Color((float) 0.8, (float) 0.1, (float) 0.4),
	new Color((float) 0.1, (float) 0.8, (float) 0.4),
	new Color((float) 0.1, (float) 0.4, (float) 0.8),
	new Color((float) 0.8, (float) 0.4, (float) 0.1),

	new Color((float) 1, (float) 1, (float) 0.4),
	new Color((float) 0.5, (float) 1, (float) 0.1),

	new Color((float) 0.1, (float) 0,  (float) 0.8),
	new Color((float) 0.8, (float) 0,  (float) 0.1),


    };


    private Voice editVoice;

private Voice oldEditVoice;
private static VoiceEditListener listener;
private static Vector<Voice> v;
/**
 * Snapshot taken by removeAll for undoRemoveAll; it is null when there is nothing to undo.
 */
Object[] removedVoices;
static Profile parent;

public Voices(VoiceEditListener listener, Profile p){
    this.parent = p;
    this.v = new Vector<Voice>();
    this.listener = listener;
    editVoice = null;
    removedVoices = null;
    oldEditVoice = null;
}

private void addVoice(String id){
    Voice nv = new Voice(id, v.size());
    v.add(nv);
    // The color index (size-1) is the same one the Voice constructor used, since it received
    // v.size() before the add.
    listener.addVoice(nv, DEFAULT_COLORS[(v.size()-1) % DEFAULT_COLORS.length]);
}

public Color getColor(int index){
    return v.elementAt(index).getColor();
}


/**
 * Returns null past the end; a negative index still throws from elementAt.
 */
public Voice getVoiceNumber(int index){
    if (index>=v.size()) return null;
    return v.elementAt(index);
}

private int getVoiceIndex(String id){
    for (int i = 0; i<v.size(); i++){
	if (v.elementAt(i).getId().equals(id)){
	    return i;
	}
    }
    return -1;
}

/**
 * Creates the voice the first time an id is seen, then counts one more reference; unregisterVoice
 * undoes one such count.
 */
public Voice registerVoice(String id){

    int ind = getVoiceIndex(id);
    if (ind == -1){
	addVoice(id);
	ind = v.size()-1;
    }

    Voice v = getVoiceNumber(ind);
    v.addReference();
    return v;
}

public Voice getVoice(String id){
    for (int i = 0; i<v.size(); i++){
	if (v.elementAt(i).getId().equals(id)){
	    return v.elementAt(i);
	}
    }
    return null;
}

public Voice getEditVoice(){
    return editVoice;
}

public void setEditVoice(Voice voice){
    this.editVoice = voice;
}

public boolean optionColorNotes(){
    return true;
}

public Vector<String> getIdVector(){
    Vector<String> idVector = new Vector<String>();
    for (int i = 0; i<v.size(); i++){
	idVector.add(v.elementAt(i).getId());
    }
    return idVector;
}

public int getNumberOfVoices(){
    return v.size();
}

public Voice getDefaultVoice(){
    if (v.isEmpty()) return null;
    return v.firstElement();
}

void removeAll() {
    for (int i = 0; i<v.size(); i++){
	listener.removeVoice(v.elementAt(i));
    }
    // The same Voice objects are kept, with their colors, counts and buttons, so undo can put them
    // back unchanged.
    removedVoices = v.toArray();
    v.clear();
    oldEditVoice = editVoice;
    editVoice = null;

}
/**
 * Restores by appending, so voices registered in between stay ahead of the restored ones; a second
 * call does nothing because the snapshot has been cleared.
 */
void undoRemoveAll() {
    if (removedVoices != null){
	for (int i = 0; i<removedVoices.length; i++){
	    listener.addVoice((Voice)removedVoices[i], ((Voice)removedVoices[i]).getColor());
	    v.add((Voice)removedVoices[i]);    
	}
	editVoice = oldEditVoice;
	if (editVoice != null) editVoice.button.setToEdit();
	oldEditVoice = null;
	removedVoices = null;
    }
}

public void unregisterVoice(Voice voice){
    voice.removeReference();
    // The voice leaves the list and the listener only once its count falls below 1.
    if (voice.references < 1){
	v.removeElement(voice);
	listener.removeVoice(voice);
    }
}


public class Voice{
String id;
String MXMLfilename;
String GPRfilename;
String MPRfilename;

boolean edit;
boolean show;
Color color;
Color noteSelectedColor;
private JPanelVoices.VoiceButton button;

private int references;

public Voice(String name, String MXMLfilename, String GPRfilename, boolean edit, boolean show){
    this.id = name;
    this.MXMLfilename = MXMLfilename;
    this.MPRfilename = "";
    this.GPRfilename = GPRfilename;
    this.edit = edit;
    this.show = show;
    references = 0;
}

public Voice(int index){
    this.id = "";
    this.MXMLfilename = "";
    this.MPRfilename = "";
    this.GPRfilename = "";
    this.edit = false;
    this.show = true;
    this.color = DEFAULT_COLORS[index%DEFAULT_COLORS.length];
    this.references = 0;
}

public Voice(String id, int index){
    this.id = id;
    this.MXMLfilename = "";
    this.GPRfilename = "";
    this.edit = false;
    this.show = true;
    this.color = DEFAULT_COLORS[index%DEFAULT_COLORS.length];
    this.references = 0;
}

public String getGPRFilename() {
    if (GPRfilename==null) return "";
    return GPRfilename;
}

public void setGPRfilename(String GPRfilename) {
    this.GPRfilename = GPRfilename;
}

public String getMPRFilename() {
    if (MPRfilename==null) return "";
    return MPRfilename;
}

public void setMPRfilename(String MPRfilename) {
    this.MPRfilename = MPRfilename;
}

public String getMXMLFilename() {
    if (MXMLfilename==null) return "";
    return MXMLfilename;
}

public void setMXMLfilename(String MXMLfilename) {
    this.MXMLfilename = MXMLfilename;
}

public boolean isEdit() {
    return edit;
}

/**
 * Keeps at most one voice in edit mode. Selecting this one clears the flag and button of the
 * previous edit voice and tells the profile; clearing it drops the selection only if this voice
 * held it.
 */
public void setEdit(boolean edit) {
    this.edit = edit;
    if (this.edit) {
	if (editVoice!=null  && editVoice != this) {
	    editVoice.edit = false;
	    editVoice.updateButtonState();
	}
	editVoice = this;

	parent.editVoice(this);
    }
    else{
	if (editVoice == this) editVoice = null;
    }
}

public String getId() {
    return id;
}

public void setName(String name) {
    this.id = name;
}

public boolean isShow() {
    return show;
}

/**
 * Hiding a voice also ends editing it. The GPR contour curve stored under this voice's id is
 * invalidated, so the piano roll redrawn next recomputes it.
 */
public void setShow(boolean show) {
    this.show = show;
    if (!this.show) setEdit(false);
    if (parent.getGPR() != null){
	GPR.GPRule gp = parent.getGPR().getGPRule(id);

	if (gp != null) gp.contour.invalidateCurve();
    }
    parent.updatePianoRoll();

}

public Color getColor() {
    return color;
}

public void setColor(Color color) {
    this.color = color;
    this.noteSelectedColor = null;
}

public Color getNoteColor(){
    return color;
}

/**
 * Blends each channel halfway toward (209, 183, 94) and caches the result until setColor. Integer
 * division rounds down, so a red channel of 204 gives (204+209)/2 = 206.
 */
public Color getSelectedNoteColor(){
    if (this.noteSelectedColor == null){
	noteSelectedColor = new Color(Math.round((color.getRed()+209)/2), Math.round((color.getGreen()+183)/2), Math.round((color.getBlue()+94)/2));    	
    }
    return noteSelectedColor;
}

private void addReference() {
    references++;
}

private void removeReference() {
    references--;
}
/**
 * Needs setButton to have been called first; edit takes precedence over shown, and shown over
 * hidden.
 */
public void updateButtonState() {
    // button states: 2 = edit, 1 = shown, 0 = hidden
    if (edit) {
	button.state = JPanelVoices.VoiceButton.STATE_EDIT;
    }
    else if (show) {
	button.state = JPanelVoices.VoiceButton.STATE_SHOWN;
    }
    else {
	button.state = JPanelVoices.VoiceButton.STATE_HIDDEN;
    }
    button.showState();

}

public void setButton(JPanelVoices.VoiceButton button) {
    this.button = button;
}
}



}
