/*
 * Models one note: its timing, its volume, its MusicXML display fields, and a pitch that can cover
 * a range of octaves rather than a single one. The pitch is stored as step, alter, octave_base and
 * octave_width. getNoteNumber and setByNoteNumber turn it into one integer and back, with each
 * unit of width adding 12*NOTE_OCTAVE_TOP. getConcreteNote and lubNote combine two notes of the
 * same pitch class, keeping either the narrower range or a merged range. A note links to its
 * Measure through parent and to the whole score through root.
 */
package com.mivivio.GTTM.Model.MusicXML;

import com.mivivio.gttmeditor.Voices;

import java.io.Serializable;

public class Note implements Comparable, Serializable, TimeInterface {
    private static final long serialVersionUID = 1;

    /**
     * A width equal to this value stands for "any octave". lubNote sets it, with base 4, when two
     * ranges cannot be merged, and getConcreteNote accepts any range against it.
     * 12*NOTE_OCTAVE_TOP, which is 1200, is also the stride that stores the width inside a note
     * number.
     */
    public final static int NOTE_OCTAVE_TOP=100;

    private Voices.Voice voice;
    private Measure parent;
    private MusicXML root;
    private String idName;

    //sxml
    private double at=0;
    private double duration=0;
    /**
     * Start position on the score's timeline. StartTimeComparator sorts by it, and NotePlayer
     * turns it into MIDI ticks at 960 per unit.
     */
    private double absoluteTime;
    private int alter;
    /**
     * Lowest octave of the range. octave_width counts how many octaves above it the range reaches,
     * so base 3 with width 2 covers octaves 3 to 5.
     */
    private int octave_base;
    private int octave_width;
    private String step;
    private String tie;
    /**
     * Defaults to 90 so that a note built without a velocity still sounds when NotePlayer plays
     * it.
     */
    private int velocity=90;

    public Voices.Voice getVoice() {
        return voice;
    }

    public void setVoice(Voices.Voice voice) {
        this.voice = voice;
    }

    protected void finalize() throws Throwable {
        setParent(null);
        setIdName(null);
        super.finalize();
    }

    /**
     * Inverse of getNoteNumber. For example, 1261 gives 1261%1200=61, so base 61/12-1=4, width
     * 1261/1200=1, and 1261%12=1, which is step C with alter 1. Because 1200 is a multiple of 12,
     * n%12 still gives the pitch class when a width is present.
     */
    public void setByNoteNumber(int n){
        setOctave_base((n%(12*NOTE_OCTAVE_TOP))/12-1);
        setOctave_width(n/(12*NOTE_OCTAVE_TOP));
        int m=n%12;
        setStep(stepArray[m]);
        // These indexes are the black keys. stepArray repeats the letter below each one, so the
        // sharp comes from alter=1.
        if(m==1 || m==3 || m==6 || m==8 || m==10)
            setAlter(1);
        else
            setAlter(0);
    }

    /**
     * Computed as (base+1)*12 + step index + alter + 1200*width. For example, C#4 with width 0
     * gives 5*12+0+1=61. A note with no step returns 0.
     */
    public int getNoteNumber() {
        if(getStep()==null) return 0;
        if(getOctave_width()==0)
            return (getOctave_base()+1)*12+getStepArrayIndex(getStep())+getAlter();
        else
            return (getOctave_base()+1)*12+getStepArrayIndex(getStep())+getAlter()+(12*NOTE_OCTAVE_TOP)*getOctave_width();
    };
    /**
     * Returns the first index holding the letter, which is the natural. A letter not in the table
     * returns -1.
     */
    private int getStepArrayIndex(String step) {
        int l=stepArray.length;
        for(int i=0;i<l;i++){
            if(stepArray[i].equals(step))return i;
        }
        return -1;
    }

    /**
     * Orders notes by pitch with the width part removed (n%1200). Equal pitches return -1, not 0.
     */
    public int compareTo(Object o) {
        int result;
        Note n1=(Note)o;
        if(this.getNoteNumber()%(12*NOTE_OCTAVE_TOP)-n1.getNoteNumber()%(12*NOTE_OCTAVE_TOP)==0)
            result=-1;
        else
            result=this.getNoteNumber()%(12*NOTE_OCTAVE_TOP)-n1.getNoteNumber()%(12*NOTE_OCTAVE_TOP);
        return result;
    }

    public Note(){

    }
    /**
     * Copies timing, pitch, velocity and display fields. parent and root are left null, so the
     * caller must attach the copy. voice and the strings are shared references.
     */
    public Note(Note sn){
        setAt(sn.getAt());
        setAbsoluteTime(sn.getAbsoluteTime());
        setOctave_base(sn.getOctave_base());
        setOctave_width(sn.getOctave_width());
        setAlter(sn.getAlter());
        setStep(sn.getStep());
        setDuration(sn.getDuration());
        setVelocity(sn.getVelocity());
        setIdName(sn.getIdName());
        setVoice(sn.getVoice());
        setTie(sn.getTie());
        setRest(sn.getRest());
        setType(sn.getType());
        setVoiceTag(sn.getVoiceTag());
        setStem(sn.getStem());
        setBeam1(sn.getBeam1());
        setBeam2(sn.getBeam2());
        setAccidental(sn.getAccidental());
    }
    /**
     * Intersects two notes that share a pitch class. It returns the narrower of the two octave
     * ranges when that range lies inside the other, or inside an "any octave" range. It returns
     * null when the pitch classes differ or the ranges do not nest.
     */
    public Note getConcreteNote(Note aNote){
        Note mcNote=null;
        int ann=getNoteNumber();
        int bnn=aNote.getNoteNumber();
        if(ann==bnn){
            mcNote=new Note();
            mcNote.setStep(new String(getStep()));
            mcNote.setAlter(alter);
            mcNote.setOctave_base(octave_base);
            mcNote.setOctave_width(octave_width);
        }else if(ann%12==bnn%12) {

            if(this.getOctave_width()<=aNote.getOctave_width()){

                // Keeps this note's range when it lies inside aNote's range. For example, 4/0
                // inside 3/2 passes because 3<=4 and 4+0<=3+2.
                if((aNote.getOctave_base()<=this.getOctave_base() && this.getOctave_base()+this.getOctave_width()<=aNote.getOctave_base()+aNote.getOctave_width()) || aNote.getOctave_width()==NOTE_OCTAVE_TOP){
                    mcNote=new Note();
                    mcNote.setStep(new String(getStep()));
                    mcNote.setAlter(alter);
                    mcNote.setOctave_base(octave_base);
                    mcNote.setOctave_width(octave_width);
                }
            }else{
                // This note is wider, so the result takes step and alter from this note but base
                // and width from aNote. For example, this 3/2 with aNote 4/0 yields base 4 and
                // width 0.
                if((this.getOctave_width()>aNote.getOctave_width()) && ((this.getOctave_base()<=aNote.getOctave_base() && aNote.getOctave_base()+aNote.getOctave_width()<=this.getOctave_base()+this.getOctave_width()) || this.getOctave_width()==NOTE_OCTAVE_TOP)){
                    mcNote=new Note();
                    mcNote.setStep(new String(getStep()));
                    mcNote.setAlter(alter);
                    mcNote.setOctave_base(aNote.getOctave_base());
                    mcNote.setOctave_width(aNote.getOctave_width());
                }
            }
        }
        if(mcNote!=null){
            // The intersection keeps the longer duration and the louder velocity of the two notes.
            mcNote.setDuration((getDuration()>aNote.getDuration())?getDuration():aNote.getDuration());
            mcNote.setVelocity((getVelocity()>aNote.getVelocity())?getVelocity():aNote.getVelocity());
        }
        return mcNote;
    }

    /**
     * Joins two notes that share a pitch class into one range covering both. It returns null when
     * the pitch classes differ.
     */
    public Note lubNote(Note aNote) {
        Note lubNote = null;
        int ann = getNoteNumber();
        int bnn = aNote.getNoteNumber();
        if (ann == bnn) {
            lubNote = new Note();
            lubNote.setStep(new String(getStep()));
            lubNote.setAlter(alter);
            lubNote.setOctave_base(octave_base);
            lubNote.setOctave_width(octave_width);
        } else if (ann % 12 == bnn % 12) {
            lubNote = new Note();
            lubNote.setStep(new String(getStep()));
            lubNote.setAlter(alter);
            if(this.getOctave_width()!=NOTE_OCTAVE_TOP && aNote.getOctave_width()!=NOTE_OCTAVE_TOP){
                // Merges when the ranges overlap or are at most one octave apart. For example, 3/0
                // with 4/1 gives base 3 and width max(3,5)-3=2. With 3/0 and 5/1, neither test
                // passes (5<=4 fails, 4<=3 fails).
                if (this.getOctave_base() - 1 <= aNote.getOctave_base() && aNote.getOctave_base() <= this.getOctave_base() + this.getOctave_width() + 1
                        || aNote.getOctave_base() - 1 <= this.getOctave_base() && this.getOctave_base() <= aNote.getOctave_base() + aNote.getOctave_width() + 1) {
                    lubNote.setOctave_base((this.getOctave_base() < aNote.getOctave_base()) ? this.getOctave_base() : aNote.getOctave_base());
                    lubNote.setOctave_width((this.getOctave_base() + this.getOctave_width() > aNote.getOctave_base() + aNote.getOctave_width()) ? this.getOctave_base() + this.getOctave_width() - lubNote.getOctave_base() : aNote.getOctave_base() + aNote.getOctave_width() - lubNote.getOctave_base());
                } else {
                    // Ranges too far apart to merge become "any octave", based at 4.
                    lubNote.setOctave_base(4);
                    lubNote.setOctave_width(NOTE_OCTAVE_TOP);
                }
            }else{
                lubNote.setOctave_base(4);
                lubNote.setOctave_width(NOTE_OCTAVE_TOP);
            }
        }
        if (lubNote != null) {
            // Unlike getConcreteNote, the join keeps the shorter duration. Velocity is still the
            // louder of the two.
            lubNote.setDuration((getDuration()<aNote.getDuration()) ? getDuration() : aNote.getDuration());
            lubNote.setVelocity((getVelocity() > aNote.getVelocity()) ? getVelocity() : aNote.getVelocity());
        }
        return lubNote;
    }
    public void setIdName(String idName) {
        this.idName = idName;
    }
    public String getIdName() {
        return idName;
    }
    public void setParent(Measure parent) {
        this.parent = parent;
    }
    public Measure getParent() {
        return parent;
    }
    public void setAt(double at) {
        this.at = at;
    }
    public double getAt() {
        return at;
    }

    public void setAbsoluteTime(double d) {
        this.absoluteTime = d;
    }
    public double getAbsoluteTime() {
        return absoluteTime;
    }

    public void setOctave_base(int octave_base) {
        this.octave_base = octave_base;
    }
    public int getOctave_base() {
        return octave_base;
    }
    public void setOctave_width(int octave_width) {
        this.octave_width = octave_width;
    }
    public int getOctave_width() {
        return octave_width;
    }
    public void setAlter(int alter) {
        this.alter = alter;
    }
    public int getAlter() {
        return alter;
    }
    public void setStep(String step) {
        this.step = step;
    }
    public String getStep() {
        return step;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }
    public double getDuration() {
        return duration;
    }
    public void setVelocity(int velocity) {
        this.velocity = velocity;
    }
    public int getVelocity() {
        return velocity;
    }
    public void setRoot(MusicXML root) {
        this.root = root;
    }
    public MusicXML getRoot() {
        return root;
    }

    /**
     * Indexed by pitch class 0 to 11. Each black-key slot repeats the letter below it.
     */
    static final String[] stepArray = { "C", "C", "D", "D", "E",
		    "F", "F", "G", "G", "A", "A", "B" };

    //xml
    String type;
    String voiceTag;
    boolean rest;
    String accidental;
    String stem;
    String beam1;
    String beam2;
    boolean getRest(){return rest;}
    String getVoiceTag(){return voiceTag;}
    String getType(){return type;}
    public String getTie(){return tie;}
    String getAccidental(){return accidental;}
    String getStem(){return stem;}
    String getBeam1(){return beam1;}
    String getBeam2(){return beam2;}
    public void setAccidental(String accidental) {
        this.accidental = accidental;
    }
    public void setBeam1(String beam1) {
        this.beam1 = beam1;
    }
    public void setBeam2(String beam2) {
        this.beam2 = beam2;
    }
    public void setRest(boolean rest) {
        this.rest = rest;
    }
    public void setStem(String stem) {
        this.stem = stem;
    }
    public void setType(String type) {
        this.type = type;
    }
    public void setVoiceTag(String voiceTag) {
        this.voiceTag = voiceTag;
    }
    public void setTie(String tie) {
       this.tie = tie;
    }

}
