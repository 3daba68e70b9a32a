package com.mivivio.GTTM.Model.MusicXML;

import com.mivivio.gttmeditor.Voices;

import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.jaxen.SimpleVariableContext;
import org.jaxen.jdom.JDOMXPath;
import org.jdom.Document;
import org.jdom.Element;

/**
 * This class is the data structure representing the source MusicXML data.
 * 
 */

public class MusicXML implements Serializable{
	/**
	 * The Constant serialVersionUID.
	 */
	private static final long serialVersionUID = 1L;
	
	/** The parts hold all the part in part-wise representation. */
	private Hashtable<String, Part> parts = new Hashtable<String, Part>();
	
	/** The note start time set contains all notes of this MusicXML data, sorted by starting time. */
	private TreeSet noteStartTimeSet = new TreeSet(new StartTimeComparator());
	
	/** The note end time set contains all notes of this MusicXML data, sorted by ending time. */
	private TreeSet noteEndTimeSet = new TreeSet(new EndTimeComparator());
	
	/** The measure set contains all measures of this MusicXML data, sorted by starting time. */
	private TreeSet measureSet = new TreeSet();
	
	/**
	 * {@inheritDoc}
	 */
	protected void finalize() throws Throwable {
		// Only the references are dropped: the getters hand out these collections, and their
		// holders keep using them.
		setParts(null);
		setNoteStartTimeSet(null);
		setNoteEndTimeSet(null);
		setMeasureSet(null);
		super.finalize();
	}

	/**
	 * Instantiates a new music xml as the copy of the old one.
	 *
	 * @param source the passing in old music xml
	 */
	public MusicXML(MusicXML source){
		// Each part is copied with its measures and notes, so re-pointing the copied notes' root
		// below leaves the source's notes with the source.
		parts = (Hashtable)source.parts.clone();
		Part part;
		Measure measure;
		Note note;
		Iterator measureIter, noteIter;
		for (Enumeration keys = parts.keys(); keys.hasMoreElements(); ) {
			  String key = (String)keys.nextElement();
			  /**
			   * For each part, collect its measures and notes into the three sets.
			   */
			  part = new Part(parts.get(key));
			  part.setVoice(parts.get(key).getVoice());
			  parts.put(key, part);
			  // The three sets are rebuilt from the copied measures and notes, because the field
			  // initializers start them empty.
			  getMeasureSet().addAll(part.getMeasures());
			  
			  for (measureIter = part.getMeasures().iterator(); measureIter.hasNext() == true; ){
				  measure = (Measure)measureIter.next();
				  getNoteStartTimeSet().addAll(measure.getNotes());
				  getNoteEndTimeSet().addAll(measure.getNotes());
				  
				  for (noteIter = measure.getNotes().iterator(); noteIter.hasNext() == true; ){
					  note = (Note)noteIter.next();
					  note.setRoot(this);
				  }
			  }
		}

	}

	/**
	 * Instantiates a new music xml document.
	 *
	 * @param partwiseMusicXML the partwise mouic xml in DOM XML document
	 * @param voices the Voices of the composition
	 * @param url the URI of the MXL file
	 * @throws Exception the exception
	 */
	
	public MusicXML(Document partwiseMusicXML, Voices voices, URL  url) throws Exception{
		

		List domParts = partwiseMusicXML.getRootElement().getChildren("part");
		// getChildren returns an empty list rather than null when no part exists, so an input with
		// no parts yields an empty model instead of this exception.
		if (domParts == null)   throw(new Exception());

		
		Element aDomPart;
		Element aDomMeasure;
		Element aDomAttrKey;
		Element aDomContain;

		Part mxPart;
		Measure mxMeasure;
		Note mxNote = new Note();
		Note lastRest = null;
		Note lastNote=null;

		
		
		Attributes currentAttr = new Attributes();

		List partNotes;
		List allNotes = new ArrayList();

		HashMap notes;

		List domMeasures;
		Iterator domMeai;

		List domContainsInMeasure;
		Iterator domConi;

		double absTimeCounter;
		double counterInMeasure;
		double lastAdded;

		String voiceID;
		Voices.Voice newVoice;
		int notec;

		int tie_index=0; // for the ties


		for (Iterator domParti = domParts.iterator(); domParti.hasNext(); ){

			notes = new HashMap();
			absTimeCounter = 0.0;
			aDomPart = (Element)domParti.next();
			mxPart = new Part();

			voiceID = aDomPart.getAttributeValue("id");
			newVoice = voices.registerVoice(voiceID);
			mxPart.setVoice(newVoice);

			
			String source = aDomPart.getAttributeValue("src");
			if(source != null)
			{
				newVoice.setMXMLfilename(source);
			}
			else if(url != null)
			{
				newVoice.setMXMLfilename(url.toString());
			}
			else
			{
				newVoice.setMXMLfilename("unknown");
			}

			//MIDI Program/Channel Information
			getParts().put(voiceID, mxPart);
			// The part id is bound as an XPath variable rather than concatenated into the
			// expression, so quotes in the id cannot break the query.
			JDOMXPath xpath=new JDOMXPath("//score-part[@id=$partId]");
			SimpleVariableContext xpathVariables = new SimpleVariableContext();
			xpathVariables.setVariableValue("partId", aDomPart.getAttributeValue("id"));
			xpath.setVariableContext(xpathVariables);
			Element result = (Element)xpath.selectSingleNode(partwiseMusicXML);
			if (result != null) {
				Element midiInstrument = result.getChild("midi-instrument");
				if (midiInstrument != null) {

					// Integer.valueOf throws NumberFormatException when midi-channel or
					// midi-program is missing or not numeric, and that aborts the whole
					// constructor.
					mxPart.setMidiChannel(Integer.valueOf(midiInstrument.getChildTextTrim("midi-channel")));
					mxPart.setMidiProgram(Integer.valueOf(midiInstrument.getChildTextTrim("midi-program")));
				}
			}
			//MIDI Program/Channel Information END

			mxPart.setPartID(aDomPart.getAttributeValue("id"));
			partNotes = new ArrayList();


			lastAdded=0;
			lastNote=null;

			domMeasures = aDomPart.getChildren("measure");
			for (domMeai = domMeasures.iterator(); domMeai.hasNext(); ){

				counterInMeasure = 0.0;				
				lastRest=null;
				aDomMeasure = (Element)domMeai.next();
				mxMeasure = new Measure();
				mxPart.getMeasures().add(mxMeasure);
				mxPart.getMeasureSet().add(mxMeasure);
				mxMeasure.setParent(mxPart);

				mxMeasure.setAbsoluteTime(absTimeCounter);
				// super MusicXML has one MeasureSet sorted by absolute time order
				getMeasureSet().add(mxMeasure);

				// A measure without a number attribute makes Integer.valueOf fail and aborts
				// loading.
				mxMeasure.setNumber(Integer.valueOf(aDomMeasure.getAttributeValue("number")));
				mxMeasure.setImplicit(aDomMeasure.getAttributeValue("implicit"));
				// The width is first taken from the attributes in force at the start of the
				// measure. A time change inside the measure overrides it below.
				mxMeasure.setWidth(currentAttr.getBeats());

				domContainsInMeasure = aDomMeasure.getChildren();
				notec=0;

				for(domConi = domContainsInMeasure.iterator(); domConi.hasNext(); ){

					aDomContain = (Element)domConi.next();


					String aDomName = aDomContain.getName();

					// Both attributes and direction start a fresh copy of the current attributes.
					// Measures that have already stored the previous object therefore keep their
					// own values.
					if (aDomName.compareToIgnoreCase("attributes") == 0|aDomName.compareToIgnoreCase("direction") == 0){
						//new Attribute for this time
						currentAttr = new Attributes(currentAttr);
					}

					if(aDomName.compareToIgnoreCase("attributes") == 0){
						if(aDomContain.getChild("divisions") != null) currentAttr.setDivisions(
								Integer.valueOf(aDomContain.getChildTextTrim("divisions")));
						if(aDomContain.getChild("key") != null){
							aDomAttrKey = aDomContain.getChild("key");
							if(aDomAttrKey.getChild("fifths") != null) currentAttr.setKeyFifth(
									Integer.valueOf(aDomAttrKey.getChildTextTrim("fifths")));
							if(aDomAttrKey.getChild("mode") != null) currentAttr.setKeyMode(
									aDomAttrKey.getChildTextTrim("mode").compareToIgnoreCase("minor") == 0);

						}

						if(aDomContain.getChild("time") != null){
							Element aDomAttrTime = aDomContain.getChild("time");
							if(aDomAttrTime.getChild("beats") != null) currentAttr.setTimeBeats(
									Integer.valueOf(aDomAttrTime.getChildTextTrim("beats")));
							if(aDomAttrTime.getChild("beat-type") != null) currentAttr.setTimeBeatType(
									Integer.valueOf(aDomAttrTime.getChildTextTrim("beat-type")));

							mxMeasure.setWidth(currentAttr.getBeats());
						}
						if(aDomContain.getChild("transpose") != null){
							Element aDomAttrTrans = aDomContain.getChild("transpose");
							if(aDomAttrTrans.getChild("chromatic") != null) currentAttr.setChromatic(
									Integer.valueOf(aDomAttrTrans.getChildTextTrim("chromatic")));
						}


						continue;
					}

					else if(aDomName.compareToIgnoreCase("direction") == 0){
						if(aDomContain.getChild("sound") != null){
							Element aDomDirSound = aDomContain.getChild("sound");
							// The tempo may be a decimal such as 92.5; it is rounded to whole beats per minute.
							if(aDomDirSound.getAttributeValue("tempo") != null) currentAttr.setTempo( (int)Math.round(Double.valueOf(
									aDomDirSound.getAttributeValue("tempo"))));
						}
						continue;
					}

					else if(aDomName.compareToIgnoreCase("backup") == 0){
						// Backup rewinds the in-measure position so the next voice or staff starts
						// earlier. Duration is in divisions per quarter, so dividing gives quarter
						// notes. For example, a duration of 8 with 4 divisions moves back 2.0
						// quarters.
						if(aDomContain.getChild("duration") != null) counterInMeasure -= Double.valueOf(aDomContain.getChildTextTrim(
						"duration")) / currentAttr.getDivisions();
						continue;
					}

					else if(aDomName.compareToIgnoreCase("forward") == 0){
						if(aDomContain.getChild("duration") != null) counterInMeasure += Double.valueOf(aDomContain.getChildTextTrim(
						"duration")) / currentAttr.getDivisions();
						continue;
					}

					else if(aDomName.compareToIgnoreCase("note") == 0){
						// Grace notes take no time and are skipped before notec is incremented, so
						// they never consume an index in the note id.
						if(aDomContain.getChild("grace") != null ) continue;
						else notec++;

						if(aDomContain.getChild("chord") != null) {

							// A chord member starts at the same time as the previous note, so the
							// last advance is undone before this note is placed.
							counterInMeasure -= lastAdded;

						}
						mxNote = new Note();
						
						mxNote.setRoot(this);

						mxNote.setVoice(newVoice);

						if(aDomContain.getChild("pitch") != null){
							// Only pitched notes are added to the measure, the part and the time
							// sets. Rests still set their duration and advance counterInMeasure
							// below, but they are never stored.
							mxMeasure.getNotes().add(mxNote);
							partNotes.add(mxNote);
							lastRest=null;
							mxNote.setParent(mxMeasure);
							mxNote.setAt(counterInMeasure);
							mxNote.setAbsoluteTime(absTimeCounter + counterInMeasure);
							// The id is part-measure-index, for example "P1-3-2". notec counts the
							// non-grace notes and rests in this measure, less the rest adjustments
							// below.
							mxNote.setIdName(mxPart.getPartID()+
									"-"+mxMeasure.getNumber()+
									"-"+notec);
							
							if(aDomContain.getChild("chord") != null) {
								
							}


							Element aDomPitch = aDomContain.getChild("pitch");
							String aStep = aDomPitch.getChildTextTrim("step").toUpperCase();
							int octave = Integer.valueOf(aDomPitch.getChildTextTrim("octave"));
							int alter = 0;
							if(aDomPitch.getChild("alter") != null) alter = Integer.valueOf(aDomPitch.getChildTextTrim("alter"));
							if(currentAttr.getChromatic() != 0){
								// A transposed part is stored at sounding pitch, spelled with
								// sharps: chrom lists each step name at its chromatic index.
								String[] chrom = {"C","C","D","D","E","F","F","G","G","A","A","B"};
								int chromIndex = 0;
								for(int i = 0; i < chrom.length; i++) if(aStep.equals(chrom[i])) { chromIndex = i; break; }
								chromIndex += currentAttr.getChromatic() + alter;
								while(chromIndex < 0) { chromIndex += 12; octave--; }
								while(chromIndex > 11) { chromIndex -= 12; octave++; }
								aStep = chrom[chromIndex];
								alter = (chromIndex == 1 || chromIndex == 3 || chromIndex == 6 || chromIndex == 8 || chromIndex == 10) ? 1 : 0;
							}

							// here, octave is saved in octave_base, and octave_width is 0.
							mxNote.setOctave_base(octave);
							mxNote.setOctave_width(0);
							mxNote.setAlter(alter);
							mxNote.setStep(new String(aStep));

							if(aDomContain.getChild("accidental") != null) mxNote.setAccidental(aDomContain.getChildTextTrim("accidental"));
							if(aDomContain.getChild("stem") != null) mxNote.setStem(aDomContain.getChildTextTrim("stem"));

							// for the beams
							List<Element> l=aDomContain.getChildren("beam");
							if(!l.isEmpty()) {
								for(Element e : l ) {
									if("1".equals(e.getAttributeValue("number"))) {
										mxNote.setBeam1(e.getTextTrim());
									}
									if("2".equals(e.getAttributeValue("number"))) {
										mxNote.setBeam2(e.getTextTrim());
									}
								}
							}
							
							

						} else if(aDomContain.getChild("rest") != null){
							mxNote.setRest(true);
							if(lastRest!=null) {
								// Consecutive rests share one index: each rest after the first
								// gives back its increment.
								if(lastRest.rest) notec--;
							}
							else if(aDomMeasure.getChild("attributes")!=null && lastAdded!=0 && lastNote !=null) {
								
								// The first rest in a measure that has an attributes child, once a
								// note has advanced time and a tied note has been seen, also gives
								// back its increment.
								notec--;
							}
							lastRest = mxNote;
						}
						else{
							lastRest=null;
						}
						if(aDomContain.getChild("duration") != null){
							// lastAdded keeps this duration so that a following chord note can
							// rewind by it. A note without a duration leaves the previous value in
							// place.
							lastAdded = Double.valueOf(aDomContain.getChildTextTrim("duration")) / currentAttr.getDivisions();
							mxNote.setDuration(lastAdded);
							counterInMeasure += lastAdded;
							
						}
						if(aDomContain.getChild("voice") != null) mxNote.setVoiceTag(aDomContain.getChildTextTrim("voice"));
						if(aDomContain.getChild("type") != null) mxNote.setType(aDomContain.getChildTextTrim("type"));
						if(aDomContain.getChild("tie") != null) {
							mxNote.setTie(aDomContain.getChild("tie").getAttributeValue("type"));
							

							if(mxNote.getTie().equals("stop")) {
								
							}
							else
								lastNote=mxNote;
						}
						
					}
				}

				// An implicit="yes" measure, such as a pickup, advances absolute time by the
				// content actually read. Every other measure advances by the time signature in
				// quarters. For example, 3/4 gives 3 * 4.0 / 4 = 3.0, and 6/8 gives 6 * 4.0 / 8 =
				// 3.0.
				if(aDomMeasure.getAttributeValue("implicit") != null){
					if(aDomMeasure.getAttributeValue("implicit").compareToIgnoreCase("yes") == 0){
						absTimeCounter += counterInMeasure;
					}else{
						absTimeCounter += currentAttr.getTimeBeats() * 4.0 / currentAttr.getTimeBeatType();
					}
				}else{
					absTimeCounter += currentAttr.getTimeBeats() * 4.0 / currentAttr.getTimeBeatType();
				}

				// This stores the attributes in force at the end of the measure, which include any
				// change made inside it.
				mxMeasure.setAttribute(currentAttr);

			}

			mxPart.getNoteStartTimeSet().addAll(partNotes);
			mxPart.getNoteEndTimeSet().addAll(partNotes);
			// Transposition belongs to its part; the next part starts untransposed.
			currentAttr = new Attributes(currentAttr);
			currentAttr.setChromatic(0);
			
			allNotes.addAll(partNotes);



		}
		getNoteStartTimeSet().addAll(allNotes);
		getNoteEndTimeSet().addAll(allNotes);

	}

	/**
	 * Gets a set of notes that starts inside a data range.
	 *
	 * @param startAbsTime the starting absolute time
	 * @param endAbsTime the ending absolute time
	 * @return the notes set in the range 
	 */
	public Set getNotesInRange(double startAbsTime, double endAbsTime){

		Note startProbe = new Note();
		Note endProbe = new Note();

		startProbe.setAbsoluteTime(startAbsTime);
		endProbe.setAbsoluteTime(endAbsTime);

		// Start from every note, then drop those starting at or after endAbsTime and those ending
		// before startAbsTime. What is left overlaps the range, so a note that begins earlier but
		// is still sounding at startAbsTime is kept.
		Set aSet = new HashSet(getNoteStartTimeSet());
		// tailSet includes elements equal to the probe, so the end bound is exclusive. Ordering
		// comes from StartTimeComparator applied to the probe note's absolute time.
		aSet.removeAll(getNoteStartTimeSet().tailSet(endProbe));
		// headSet excludes elements equal to the probe, so how a note ending exactly at
		// startAbsTime is treated depends on how EndTimeComparator orders it against the probe.
		aSet.removeAll(getNoteEndTimeSet().headSet(startProbe));

		return aSet;
	}

	/**
	 * Gets a set of measures that start inside a data range.
	 *
	 * @param startAbsTime the starting absolute time
	 * @param endAbsTime the ending absolute time
	 * @return the measure set in the range 
	 */
	public Set getMeasuresInRange(double startAbsTime, double endAbsTime){
		Measure startMeasure = new Measure();
		Measure endMeasure = new Measure();

		startMeasure.setAbsoluteTime(startAbsTime);
		endMeasure.setAbsoluteTime(endAbsTime);

		// subSet is half-open, so it includes measures starting at startAbsTime and excludes those
		// starting at endAbsTime. It is a live view of the measure set, not a copy, and it throws
		// IllegalArgumentException when start is greater than end.
		return getMeasureSet().subSet(startMeasure, endMeasure);
	}

	/**
	 * Gets the note number of the last note in the note ordering, modulo 1200.
	 * 
	 * @return the highest note number of all notes
	 */
	public int getHighestNoteNumber(){
		// Copied through a list, the new TreeSet drops the start-time comparator and orders by
		// Note.compareTo, pitch modulo 1200, so last() is the highest pitch. On an empty set, last()
		// throws NoSuchElementException.
		TreeSet notenumberOrder = new TreeSet(new ArrayList(getNoteStartTimeSet()));
		return ((Note)notenumberOrder.last()).getNoteNumber() % 1200;
	}

	/**
	 * Gets the note number of the first note in the note ordering, modulo 1200.
	 * 
	 * @return the lowest note number of all notes
	 */
	public int getLowestNoteNumber(){
		// Same ordering as getHighestNoteNumber, so first() is the lowest pitch. It
		// throws NoSuchElementException when there are no notes.
		TreeSet notenumberOrder = new TreeSet(new ArrayList(getNoteStartTimeSet()));
		return ((Note)notenumberOrder.first()).getNoteNumber() % 1200;
	}


	/**
	 * Get the average note number of the data object.
	 * 
	 * @return the arithmetic mean of the note numbers (modulo 1200) of all notes
	 */
	public double getAverageNoteNumber(){

		Iterator noteIter;
		Note note;
		double noteNumberSum = 0;

		for (noteIter = getNoteStartTimeSet().iterator(); noteIter.hasNext()==true;){
			note = (Note)noteIter.next();
			noteNumberSum += note.getNoteNumber() % 1200;
		}

		// With no notes this is 0.0 / 0, which gives NaN rather than throwing.
		return noteNumberSum / getNoteStartTimeSet().size();
	}
	
	public int getNumberOfNotes(){
		return getNoteStartTimeSet().size();
	}
	
	public double getLastNoteTime(){
		// last() is the latest-starting note, and it throws NoSuchElementException when the score
		// has no notes.
		return ((Note)getNoteStartTimeSet().last()).getAbsoluteTime();
	}
	
	public double getLastMeasureNumber(){
		// last() throws NoSuchElementException when there are no measures.
		return ((Measure)getMeasureSet().last()).getNumber();
	}
	
	
	/**
	 * Construct an DOM Document object representing the part-wise MusicXML of the data object, including all parts.
	 * 
	 * @return a MXL document of all voices.
	 */
	public Document exportMusicXmlDocument(){
		return exportMusicXmlDocument(true, null);
	}
	
	/**
	 * Construct an DOM Document object representing the part-wise MusicXML of the data object.
	 * 
	 * @param allParts true to export every part, false to export only the parts whose voice is editable
	 * @param choices if not null, maps the part IDs to export to their new IDs; other parts are skipped
	 * @return a MXL document of the selected voices.
	 */
	public Document exportMusicXmlDocument(boolean allParts, Hashtable<String,String> choices)
	{		
		// the root element
		Element rootElement = new Element("score-partwise");

		// set up content
		{
			Element identification = new Element("identification");
		
			Element encoding = new Element("encoding");
	
			Element software = new Element("software");
			software.addContent("Music Resonator");
			
			encoding.addContent(software);
			identification.addContent(encoding);
			rootElement.addContent(identification);
		}

		// Now for each part, declare it in the part set. Then fill in the measure content.
		{
			Part sourcePart;
			Element scorePart;
			Element partName;
			Element scoreInstrument;
			Element instrumentName;
			Element midiInstrument;
			Element midiChannel;
			Element midiProgram;
			
			
			Element partList = new Element("part-list");
	
			
			// Hashtable enumeration order is unspecified. The part-list and part loops below
			// enumerate the same unchanged table, so their orders match each other but not the
			// source file.
			for (Enumeration parts = this.parts.elements(); parts.hasMoreElements() == true; ){


				sourcePart = (Part)parts.nextElement();
				// When choices is given, it overrides both allParts and the edit flag: only mapped
				// ids are exported, and each is exported under its new id.
				boolean exportThisPart = allParts || sourcePart.getVoice().isEdit();
				String oldID = sourcePart.getPartID();
				String newID = oldID;
				if( choices != null )
				{
					newID = choices.get(oldID);
					exportThisPart = (newID != null);
				}
				
				if( exportThisPart )
				{
					
					scorePart = new Element("score-part");
					scorePart.setAttribute("id", newID);
					
					partName = new Element("part-name");
					partName.addContent("MusicXML Part");
					scorePart.addContent(partName);
					
					scoreInstrument = new Element("score-instrument");
					scoreInstrument.setAttribute("id", newID+"-I1");
	
					instrumentName = new Element("instrument-name");
					instrumentName.addContent("instrument 1");
					
					scoreInstrument.addContent(instrumentName);
					scorePart.addContent(scoreInstrument);
	
					midiInstrument = new Element("midi-instrument");
					midiInstrument.setAttribute("id", newID+"-I1");
					
					midiChannel = new Element("midi-channel");
					midiChannel.addContent(""+sourcePart.getMidiChannel());
					midiInstrument.addContent(midiChannel);
					
					midiProgram = new Element("midi-program");
					midiProgram.addContent(""+sourcePart.getMidiProgram());
					midiInstrument.addContent(midiProgram);
					scorePart.addContent(midiInstrument);
					partList.addContent(scorePart);
				}
			}
			rootElement.addContent(partList);			
		}

		
		{

			Part sourcePart;
			Measure sourceMeasure;
			Note sourceNote;
			Note lastNote;

			Element part;
			Element measure;
			Element attributes;
			Element note;
			
			Element divisions;
			Element key;
			Element fifths;
			Element sign;
			Element mode;
			Element time;
			Element beats;
			Element beatType;
			Element clef;
			Element line;
			Element rest;
			Element duration;
			Element pitch;
			Element step;
			Element alter;
			Element octave;
			Element voice;
			Element type;
			Element stem;
			Element tie;
			Element beam;
			Element accidental;
			
			
			Iterator measureIterator;
			Attributes lastAttr;
			double absoluteTime;
			double restTime;
			double cleanRestTime;
			Element lastMeasure;
			

			Iterator noteIterator;

			for (Enumeration parts = this.parts.elements(); parts.hasMoreElements()==true; ){

				sourcePart = (Part)parts.nextElement();
				boolean exportThisPart = allParts || sourcePart.getVoice().isEdit();
				String oldID = sourcePart.getPartID();
				String newID = oldID;
				if( choices != null )
				{
					newID = choices.get(oldID);
					exportThisPart = (newID != null);
				}
				
				if( exportThisPart )
				{	
					part = new Element("part");
					part.setAttribute("id", newID);
	
					measureIterator = sourcePart.getMeasures().iterator();
					lastAttr=null;
					absoluteTime = 0;
					
					lastMeasure = null;
					lastNote = null;
					while(measureIterator.hasNext()){
	
						sourceMeasure = (Measure)measureIterator.next();
						measure = new Element("measure");
						measure.setAttribute("number", ""+sourceMeasure.getNumber());
						if(sourceMeasure.getImplicit() != null && sourceMeasure.getImplicit().compareToIgnoreCase("yes") == 0) measure.setAttribute("implicit", "yes");
	
						// An attributes element is written only when the measure's attributes
						// object differs from the previous one, according to Attributes.equals.
						// The clef is always written as a G clef on line 2.
						if(sourceMeasure.getAttribute().equals(lastAttr)==false){
							lastAttr = sourceMeasure.getAttribute();
							
							attributes = new Element("attributes");
							divisions = new Element("divisions");
							divisions.addContent(""+lastAttr.getDivisions());
							attributes.addContent(divisions);
							
							key = new Element("key");
							fifths = new Element("fifths");
							fifths.addContent(""+lastAttr.getKeyFifth());
							key.addContent(fifths);
							mode = new Element("mode");
							mode.addContent(lastAttr.isKeyMode() ? "minor" : "major");
							key.addContent(mode);
							attributes.addContent(key);
	
							time = new Element("time");
							beats = new Element("beats");
							beats.addContent(""+lastAttr.getTimeBeats());
							time.addContent(beats);
							beatType = new Element("beat-type");
							beatType.addContent(""+lastAttr.getTimeBeatType());
							time.addContent(beatType);
							attributes.addContent(time);
	
							clef = new Element("clef");
							sign = new Element("sign");
							sign.addContent("G");
							clef.addContent(sign);
							line = new Element("line");
							line.addContent("2");
							clef.addContent(line);
							attributes.addContent(clef);
							
							measure.addContent(attributes);
						}
	
						noteIterator = sourceMeasure.getNotes().iterator();
						// a gap before this measure is filled with a rest at the end of the previous measure
						if( (lastMeasure != null) && (absoluteTime != sourceMeasure.getAbsoluteTime()) ){
							restTime = sourceMeasure.getAbsoluteTime() - absoluteTime;
							// The small threshold ignores floating-point residue left by the
							// repeated division and summation.
							if( restTime > 0.0000000000001 )
							{
								rest = new Element("note");
								rest.addContent(new Element("rest"));
								duration = new Element("duration");
								// Divisions are rounded to 1/32. For example, 0.333 quarters with
								// 480 divisions gives 159.84, which rounds to 5115/32 = 159.84375.
								// The value is written as a decimal, which may not be an integer.
								cleanRestTime = Math.round( restTime*lastAttr.getDivisions()*32.0 ) / 32.0;
								duration.addContent(""+cleanRestTime);
								rest.addContent(duration);
								lastMeasure.addContent(rest);
							}
							absoluteTime = sourceMeasure.getAbsoluteTime();
						}
						else absoluteTime = sourceMeasure.getAbsoluteTime();
						
						while(noteIterator.hasNext()){
	
							sourceNote = (Note)noteIterator.next();
							// A gap before a note becomes a rest. When a note starts earlier than
							// the current position, as with a chord or another voice, restTime is
							// negative and no rest is written, but absoluteTime still moves back
							// to the note's start.
							if( absoluteTime != sourceNote.getAbsoluteTime() ){
								restTime = sourceNote.getAbsoluteTime() - absoluteTime;
								if( restTime > 0.0000000000001 )
								{	
									rest = new Element("note");
									rest.addContent(new Element("rest"));
									duration = new Element("duration");
									// lastAttr is the attributes value in force for this measure,
									// which is either set just above or carried over from an
									// earlier measure.
									cleanRestTime = Math.round( restTime*lastAttr.getDivisions()*32.0 ) /32.0;
									duration.addContent(""+cleanRestTime);
									rest.addContent(duration);
									measure.addContent(rest);
								}
								absoluteTime += restTime;
							}
							
							note = new Element("note");
							// A note that starts with the previous note of its part is a chord member.
							if(lastNote != null && lastNote.getAbsoluteTime() == sourceNote.getAbsoluteTime())
								note.addContent(new Element("chord"));
	
							if(sourceNote.getRest()==false){
								pitch = new Element("pitch");
								step = new Element("step");
								step.addContent(sourceNote.getStep());
								pitch.addContent(step);
								if(sourceNote.getAlter() != 0){
									alter = new Element("alter");
									alter.addContent(""+sourceNote.getAlter());
									pitch.addContent(alter);
								}
								octave = new Element("octave");
								octave.addContent(""+sourceNote.getOctave_base());
								pitch.addContent(octave);
								note.addContent(pitch);
							}else{
								note.addContent(new Element("rest"));
							}
							
							duration = new Element("duration");
							// The duration goes from quarters back to divisions, written as a
							// double, so 1.0 * 4 is written as "4.0".
							duration.addContent(""+(sourceNote.getDuration() * lastAttr.getDivisions()));
							note.addContent(duration);
	
							if(sourceNote.getVoiceTag() != null){
								voice = new Element("voice");
								voice.addContent(sourceNote.getVoiceTag());
								note.addContent(voice);
							}
							if(sourceNote.getType() != null){
								type = new Element("type");
								type.addContent(sourceNote.getType());
								note.addContent(type);
							}
							if(sourceNote.getRest()==false){
								if(sourceNote.getAccidental() != null){
									accidental = new Element("accidental");
									accidental.addContent(sourceNote.getAccidental());
									note.addContent(accidental);
								}
								if(sourceNote.getStem() != null){
									stem = new Element("stem");
									stem.addContent(sourceNote.getStem());
									note.addContent(stem);
								}
								if(sourceNote.getTie() != null){
									tie = new Element("tie");
									tie.setAttribute("type", sourceNote.getTie()+"");
									note.addContent(tie);
								}
								if(sourceNote.getBeam1() != null){
									beam = new Element("beam");
									beam.setAttribute("number", "1");
									beam.addContent(sourceNote.getBeam1());
									note.addContent(beam);
								}
								if(sourceNote.getBeam2() != null){
									beam = new Element("beam");
									beam.setAttribute("number", "2");
									beam.addContent(sourceNote.getBeam2());
									note.addContent(beam);
								}
							}
							
							measure.addContent(note);
							lastNote = sourceNote;
							// The position advances by every note, including chord members, which
							// the next note's start time then pulls back.
							absoluteTime += sourceNote.getDuration();
						}
						
						part.addContent(measure);
						lastMeasure = measure;
					}
					
					rootElement.addContent(part);
				}
			}
		}

		
		return new Document(rootElement);
	}


	/**
	 * Sets the parts of this mxml document.
	 * <p>Parts represent different voice tracks for the harmony of music.
	 * @param parts the hash table of all part in the mxml document
	 */

	public void setParts(Hashtable parts) {
		this.parts = parts;
	}

	/**
	 * Gets the parts of this mxml document.
	 * <p>Parts represent different voice tracks for the harmony of music.
	 * @return	the hash table of all part in the mxml document
	 */
	public Hashtable getParts() {
		return parts;
	}

	/**
	 * Sets the tree set of the note start time.
	 * <p>All the notes of this music need to set on a time line for feature analysis. 
	 * 
	 * @param noteStartTimeSet the tree set of all notes sorted by starting time
	 */
	public void setNoteStartTimeSet(TreeSet noteStartTimeSet) {
		this.noteStartTimeSet = noteStartTimeSet;
	}

	/**
	 * Gets the tree set of the note start time.
	 * <p>All the notes of this music need to set on a time line for feature analysis. 
	 * 
	 * @return	the tree set of all notes sorted by starting time
	 */
	public TreeSet getNoteStartTimeSet() {
		return noteStartTimeSet;
	}

	/**
	 * Sets the tree set of the note end time.
	 * <p>All the notes of this music need to set on a time line for feature analysis. 
	 * @param noteEndTimeSet the tree set of all notes sorted by ending time
	 */
	public void setNoteEndTimeSet(TreeSet noteEndTimeSet) {
		this.noteEndTimeSet = noteEndTimeSet;
	}

	/**
	 * Gets the tree set of the note end time.
	 * <p>All the notes of this music need to set on a time line for feature analysis. 
	 * 
	 * @return	the tree set of all notes sorted by ending time
	 */
	public TreeSet getNoteEndTimeSet() {
		return noteEndTimeSet;
	}

	/**
	 * Sets the tree set of the measure start time. 
	 * <p>All the measures of this music need to set on a time line for location analysis. 
	 * 
	 * @param measureSet the tree set of all measures sorted by starting time
	 */
	public void setMeasureSet(TreeSet measureSet) {
		this.measureSet = measureSet;
	}

	/**
	 * Gets the tree set of the measure start time. 
	 * <p>All the measures of this music need to set on a time line for location analysis. 
	 * 
	 * @return	the tree set of all measures sorted by starting time
	 */
	public TreeSet getMeasureSet() {
		return measureSet;
	}
	
	/**
	 * Gets the tree set of the note start time in single voice.
	 * 
	 * @param voiceID the identifier of the voice originally in the source MXL file
	 * @return	the tree set of the selected voice notes sort dby time
	 */
	public TreeSet getNoteStartTimeSet(String voiceID) {
		// An unknown voice id returns null rather than an empty set.
		if(parts.get(voiceID)==null) return null;
		return parts.get(voiceID).getNoteStartTimeSet();
	}
	/**
	 * Gets the tree set of the note end time in single voice.
	 * 
	 * @param voiceID the identifier of the voice originally in the source MXL file
	 * @return	the tree set of the selected voice notes sort dby time
	 */
	public TreeSet getNoteEndTimeSet(String voiceID) {
		if(parts.get(voiceID)==null) return null;
		return parts.get(voiceID).getNoteEndTimeSet();
	}
	/**
	 * Gets the tree set of the measure in single voice. 
	 * <p>since each measure has it's own starting time, one measure occurs only once there, no need for two set of measure times.
	 * 
	 * @param voiceID the identifier of the voice originally in the source MXL file
	 * @return	the tree set of all selected voice measures sorted by time
	 */
	public TreeSet getMeasureSet(String voiceID) {
		if(parts.get(voiceID)==null) return null;
		return parts.get(voiceID).getMeasureSet();
	}

}
