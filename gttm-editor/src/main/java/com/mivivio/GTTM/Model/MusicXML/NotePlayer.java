/*
 * Plays sets of Note objects through MIDI and writes them to Standard MIDI Files. buildSequence
 * and buildSpecialSequence sort the notes by start time and emit note-on/off events at 960 ticks
 * per quarter, measured from the earliest note. The special variant also adds two quieter, delayed
 * echoes. playNoteSet and playNoteSetSuper each stop playback, connect a fresh unconnected
 * sequencer to the device held in asm, load a sequence, and start it. The sequencer and device
 * fields are shared state that stop, setDevice and changeTempo act on.
 */
package com.mivivio.GTTM.Model.MusicXML;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Sequence;
import javax.sound.midi.Sequencer;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

public class NotePlayer{

    /**
     * The sequencer currently in use. asm is the output device it is wired to: the default
     * synthesizer at first, or whatever setDevice chose.
     */
    Sequencer mySequencer;
    MidiDevice asm;
    protected void finalize()throws Throwable {
        if(mySequencer!=null) mySequencer.close();
        mySequencer=null;
        super.finalize();
    }
    public NotePlayer(){
	try{
	    // If either lookup throws, mySequencer is left null, and stop and changeTempo then do
	    // nothing.
	    mySequencer=MidiSystem.getSequencer(false);
	    asm=MidiSystem.getSynthesizer();
	}catch(Exception ex){mySequencer=null; }
    }
    /**
     * Probes each device by taking a receiver and closing it. Devices that throw
     * MidiUnavailableException are left out. The list holds MidiDevice.Info objects, which is the
     * type setDevice expects back.
     */
    public List getDeviceList(){
        List deviceList=new ArrayList();
	MidiDevice.Info[] infos=MidiSystem.getMidiDeviceInfo();
        for(int i=0;i<infos.length;i++){
            try{
                MidiSystem.getMidiDevice(infos[i]).getReceiver().close();
                deviceList.add(infos[i]);
            }catch(MidiUnavailableException e1){}
	}
        return deviceList;
    }
    /**
     * device must be a MidiDevice.Info, for example an entry from getDeviceList. Errors are
     * printed, not thrown.
     */
    public void setDevice(Object device){
	stop();
	try{
	    mySequencer=MidiSystem.getSequencer(false);
	    asm=MidiSystem.getMidiDevice((MidiDevice.Info)device);
	    mySequencer.getTransmitter().setReceiver(asm.getReceiver());
	}catch(Exception ex){ex.printStackTrace();}
    }
    /**
     * The tempo argument does not affect the ticks. Times are in quarter units scaled by PPQ 960.
     * An empty or null set returns null, and callers treat that as nothing to play.
     */
    private Sequence buildSequence(Set noteSet,int tempo)throws Exception{
	if(noteSet==null) return null;
	if(noteSet.size()==0) return null;
	// Note-offs are added in start order, but a Track keeps events ordered by tick, so the order
	// of adds does not matter.
	TreeSet noteListStartOrder=new TreeSet(new StartTimeComparator());
	noteListStartOrder.addAll(noteSet);
	Sequence aseq = new Sequence(Sequence.PPQ,960);
	Track aTrack=aseq.createTrack();
        Iterator ani=noteListStartOrder.iterator();
	// The sorted set's first note is the earliest, so its time becomes tick 0. The iterator is
	// then restarted from the first note.
	double startTime=((Note)ani.next()).getAbsoluteTime();
	ani=noteListStartOrder.iterator();
	while(ani.hasNext()){
            Note ann=(Note)ani.next();
            // Every note must have a parent Measure, or this line throws and the whole sequence
            // fails.
            tempo=ann.getParent().getAttribute().getTempo();
            // Note numbers below 1200 have width 0 and sound as a single key.
            if(ann.getNoteNumber()<1200){
                ShortMessage mySm=new ShortMessage();
                // In javax.sound, channel 1 is the second MIDI channel (0-based). For example, a
                // note at 4.5 with the first note at 4.0 goes on at tick 480.
                mySm.setMessage(ShortMessage.NOTE_ON, 1, ann.getNoteNumber()%1200, ann.getVelocity());
                aTrack.add(new MidiEvent(mySm,(long)((ann.getAbsoluteTime()-startTime)*960)));
                mySm=new ShortMessage();
                // A NOTE_ON with velocity 0 ends the note. For example, duration 0.5 from 4.5 ends
                // at tick 960.
                mySm.setMessage(ShortMessage.NOTE_ON, 1, ann.getNoteNumber()%1200, 0);
                aTrack.add(new MidiEvent(mySm,(long)((ann.getAbsoluteTime()+ann.getDuration()-startTime)*960)));
            }else{
		ShortMessage mySm=new ShortMessage();
		mySm.setMessage(ShortMessage.NOTE_ON, 1, ann.getNoteNumber()%1200, ann.getVelocity());
		aTrack.add(new MidiEvent(mySm,(long)((ann.getAbsoluteTime()-startTime)*960)));
		mySm=new ShortMessage();
                // A note with width sounds its pitch plus one octave above. For example, 1260
                // plays keys 60 and 72.
                mySm.setMessage(ShortMessage.NOTE_ON, 1, ann.getNoteNumber()%1200+12, ann.getVelocity());
		aTrack.add(new MidiEvent(mySm,(long)((ann.getAbsoluteTime()-startTime)*960)));
                mySm=new ShortMessage();
		mySm.setMessage(ShortMessage.NOTE_ON, 1, ann.getNoteNumber()%1200, 0);
		aTrack.add(new MidiEvent(mySm,(long)((ann.getAbsoluteTime()+ann.getDuration()-startTime)*960)));
                mySm=new ShortMessage();
		mySm.setMessage(ShortMessage.NOTE_ON, 1, ann.getNoteNumber()%1200+12, 0);
		aTrack.add(new MidiEvent(mySm,(long)((ann.getAbsoluteTime()+ann.getDuration()-startTime)*960)));
            }
	}
	return aseq;
    }
    /**
     * Same as buildSequence, plus two echoes of each single-octave note. delay is in the same
     * quarter units as absoluteTime.
     */
    private Sequence buildSpecialSequence(Set noteSet,int tempo,double delay)throws Exception{
	if(noteSet==null) return null;
	if(noteSet.size()==0) return null;
	TreeSet noteListStartOrder=new TreeSet(new StartTimeComparator());
	noteListStartOrder.addAll(noteSet);
	Sequence aseq = new Sequence(Sequence.PPQ,960);
	Track aTrack=aseq.createTrack();
        Iterator ani=noteListStartOrder.iterator();
	double startTime=((Note)ani.next()).getAbsoluteTime();
	ani=noteListStartOrder.iterator();
	while(ani.hasNext()){
            Note ann=(Note)ani.next();
            tempo=ann.getParent().getAttribute().getTempo();
            if(ann.getNoteNumber()<1200){
                ShortMessage mySm=new ShortMessage();
                mySm.setMessage(ShortMessage.NOTE_ON, 1, ann.getNoteNumber()%1200, ann.getVelocity());
                aTrack.add(new MidiEvent(mySm,(long)((ann.getAbsoluteTime()-startTime)*960)));
                mySm=new ShortMessage();
                mySm.setMessage(ShortMessage.NOTE_ON, 1, ann.getNoteNumber()%1200, 0);
                aTrack.add(new MidiEvent(mySm,(long)((ann.getAbsoluteTime()+ann.getDuration()-startTime)*960)));
                // Each echo is sent only when its own velocity is above 0, since a NOTE_ON with
                // velocity 0 would end the note.
                if((int)(ann.getVelocity()*0.3)>0){
                    mySm=new ShortMessage();
                    mySm.setMessage(ShortMessage.NOTE_ON, 1, ann.getNoteNumber()%1200, (int)(ann.getVelocity()*0.3));
                    // For example, velocity 90 with delay 0.25 echoes at velocity 27, 240 ticks
                    // later, and at velocity 18, 480 ticks later.
                    aTrack.add(new MidiEvent(mySm,(long)((ann.getAbsoluteTime()-startTime+delay)*960.0)));
                    mySm=new ShortMessage();
                    mySm.setMessage(ShortMessage.NOTE_ON, 1, ann.getNoteNumber()%1200, 0);
                    aTrack.add(new MidiEvent(mySm,(long)((ann.getAbsoluteTime()+ann.getDuration()-startTime+delay)*960)));
                    
                }
                if((int)(ann.getVelocity()*0.2)>0){
                    mySm=new ShortMessage();
                    mySm.setMessage(ShortMessage.NOTE_ON, 1, ann.getNoteNumber()%1200, (int)(ann.getVelocity()*0.2));
                    aTrack.add(new MidiEvent(mySm,(long)((ann.getAbsoluteTime()-startTime+2*delay)*960.0)));
                    mySm=new ShortMessage();
                    mySm.setMessage(ShortMessage.NOTE_ON, 1, ann.getNoteNumber()%1200, 0);
                    aTrack.add(new MidiEvent(mySm,(long)((ann.getAbsoluteTime()+ann.getDuration()-startTime+2*delay)*960)));
                    
                }
            }else{
                // Notes with width get no echoes, only the two octaves.
                ShortMessage mySm=new ShortMessage();
                mySm.setMessage(ShortMessage.NOTE_ON, 1, ann.getNoteNumber()%1200, ann.getVelocity());
                aTrack.add(new MidiEvent(mySm,(long)((ann.getAbsoluteTime()-startTime)*960)));
                mySm=new ShortMessage();
                mySm.setMessage(ShortMessage.NOTE_ON, 1, ann.getNoteNumber()%1200+12, ann.getVelocity());
                aTrack.add(new MidiEvent(mySm,(long)((ann.getAbsoluteTime()-startTime)*960)));
                mySm=new ShortMessage();
                mySm.setMessage(ShortMessage.NOTE_ON, 1, ann.getNoteNumber()%1200, 0);
                aTrack.add(new MidiEvent(mySm,(long)((ann.getAbsoluteTime()+ann.getDuration()-startTime)*960)));
                mySm=new ShortMessage();
                mySm.setMessage(ShortMessage.NOTE_ON, 1, ann.getNoteNumber()%1200+12, 0);
                aTrack.add(new MidiEvent(mySm,(long)((ann.getAbsoluteTime()+ann.getDuration()-startTime)*960)));
            }
	}
	return aseq;
    }
    /**
     * Plays at a fixed 120 BPM, so one quarter lasts 0.5 s. Exceptions are printed and swallowed.
     */
    public void playNoteSet(Set noteSet){
	try{
	    stop();
	    // Unconnected: the only transmitter is the one below, to the chosen device.
	    mySequencer=MidiSystem.getSequencer(false);
	    if(!mySequencer.isOpen()) mySequencer.open();
	    if(!asm.isOpen()) asm.open();
	    if(mySequencer==null) return;
	    // The sequencer is replaced on every call, so it has to be wired to the device again each
	    // time.
	    mySequencer.getTransmitter().setReceiver(asm.getReceiver());
	    Sequence aseq=buildSequence(noteSet,120);
	    if(aseq==null) return;
	    mySequencer.setSequence(aseq);
	    mySequencer.setMasterSyncMode(Sequencer.SyncMode.INTERNAL_CLOCK);
	    mySequencer.setSlaveSyncMode(Sequencer.SyncMode.INTERNAL_CLOCK);
	    mySequencer.setTempoInBPM(120);
	    // Returns at once; playback continues until it ends or stop is called.
	    mySequencer.start();
	}catch(Exception ex){  ex.printStackTrace(); } 
    }
        /**
         * Like playNoteSet, this stops the current sequencer first.
         */
        public void playNoteSetSuper(Set noteSet,int tempo,double delay){
	try{
	    stop();
	    mySequencer=MidiSystem.getSequencer(false);
	    if(!mySequencer.isOpen()) mySequencer.open();
	    if(!asm.isOpen()) asm.open();
	    if(mySequencer==null) return;
	    mySequencer.getTransmitter().setReceiver(asm.getReceiver());
	    // Unlike playNoteSet, the tempo given here also sets the playback BPM.
	    Sequence aseq=buildSpecialSequence(noteSet,tempo,delay);
	    if(aseq==null) return;
	    mySequencer.setSequence(aseq);
	    mySequencer.setMasterSyncMode(Sequencer.SyncMode.INTERNAL_CLOCK);
	    mySequencer.setSlaveSyncMode(Sequencer.SyncMode.INTERNAL_CLOCK);
	    mySequencer.setTempoInBPM(tempo);
	    mySequencer.start();
	}catch(Exception ex){  ex.printStackTrace(); } 
    }
    /**
     * Acts on the sequencer right away, so it can change the speed of a sequence that is already
     * playing.
     */
    public void changeTempo(int tempo){
        if(mySequencer!=null)
            mySequencer.setTempoInBPM(tempo);
    }
    /**
     * Nothing is written for an empty set. Errors are printed and then rethrown to the caller.
     */
    public void exportNoteSetToSMF(File aFile,Set noteSet,int tempo)throws Exception{
	try{
	    Sequence aseq=buildSequence(noteSet,tempo);
	    if(aseq==null) return;
	    // The tempo is written at tick 0 as a tempo meta event (0x51), in microseconds per quarter.
	    int microsPerQuarter=60000000/tempo;
	    MetaMessage tempoMessage=new MetaMessage();
	    // The value is split into three big-endian bytes. For example, tempo 120 gives 500000,
	    // stored as 0x07 0xA1 0x20.
	    tempoMessage.setMessage(0x51,new byte[]{(byte)(microsPerQuarter>>16),(byte)(microsPerQuarter>>8),(byte)microsPerQuarter},3);
	    aseq.getTracks()[0].add(new MidiEvent(tempoMessage,0));
	    // Type 0 means the one track is written as a single-track file.
	    MidiSystem.write(aseq,0,aFile);
	}catch(Exception ex){  ex.printStackTrace(); throw ex; } 
    }
    /**
     * Closes both the sequencer and the device, which is why the play methods reopen them. It
     * returns early when no sequencer exists.
     */
    public void stop(){
	if(mySequencer==null) return;
	if(mySequencer.isRunning()) mySequencer.stop();
	if(mySequencer.isOpen()) mySequencer.close();
	if(asm.isOpen())asm.close();
	try{
	    // Detaches the old transmitter so that later notes are not routed through the closed
	    // sequencer.
	    mySequencer.getTransmitter().setReceiver(null);
	}catch(MidiUnavailableException ex){
	    Logger.getLogger(NotePlayer.class.getName()).log(Level.SEVERE, null, ex);
	}
    }
}
