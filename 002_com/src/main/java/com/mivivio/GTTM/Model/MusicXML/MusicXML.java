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

import org.jaxen.jdom.JDOMXPath;
import org.jdom.Document;
import org.jdom.Element;

/**
 * The MusicXML class represents a musical performance in the MusicXML
 * music notation format. All information about the music is represented
 * in this class, which includes information from a MusicXML file.
 * <p>
 * Instances of this class can be constructed from a JDOM Document (from
 * a MusicXML file), or from other MusicXML instances. MusicXML instances
 * can be exported to JDOM MusicXML Document and then written to a
 * MusicXML file.
 * <p>
 * A MusicXML instance is a form of hierarchical data structure in which all
 * musical data are reachable in a tree traversal. Another aspect of this class
 * is that it provides indices for efficiently accessing time windows within
 * the tree structure (via two sets, "noteStartTimeSet" and "noteEndTimeSet").
 */

public class MusicXML implements Serializable {

	private static final long serialVersionUID = 1L;

	// Parts are unordered collection of MusicXML Part objects. Each voice (or
	// part in the sense of MusicXML format) is a Part.
	private Hashtable<String, Part> parts = new Hashtable<>();
	// Notes are indexed twice: once in note start time order and once in
	// note end time order.
	private TreeSet noteStartTimeSet = new TreeSet<>(new StartTimeComparator());
	private TreeSet noteEndTimeSet = new TreeSet<>(new EndTimeComparator());
	// Measures are indexed in measure order.
	private TreeSet measureSet = new TreeSet<>();

	@Override
	protected void finalize() throws Throwable {
		getParts().clear();
		getNoteStartTimeSet().clear();
		getNoteEndTimeSet().clear();
		getMeasureSet().clear();
		setParts(null);
		setNoteStartTimeSet(null);
		setNoteEndTimeSet(null);
		setMeasureSet(null);
		super.finalize();
	}

	/**
	 * Constructor to create a MusicXML instance from another MusicXML instance.
	 */
	public MusicXML(MusicXML sourceXMLinstance) {
		// The parts table is shallow-copied; the time and measure indices are
		// rebuilt from the copied parts.
		parts = (Hashtable<String, Part>) sourceXMLinstance.parts.clone();
		Enumeration keys = parts.keys();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			Part part = parts.get(key);
			getMeasureSet().addAll(part.getMeasures());
			Iterator measureIter = part.getMeasures().iterator();
			while (measureIter.hasNext()) {
				Measure measure = (Measure) measureIter.next();
				getNoteStartTimeSet().addAll(measure.getNotes());
				getNoteEndTimeSet().addAll(measure.getNotes());
				Iterator noteIter = measure.getNotes().iterator();
				while (noteIter.hasNext()) {
					Note note = (Note) noteIter.next();
					note
							.setRoot(this); // points the note to this MusicXML object
				}
			}
		}
	}

	/**
	 * Constructor which builds a MusicXML instance from a JDOM Document
	 * containing a MusicXML file. Every part in the document is registered
	 * as a voice in "voices".
	 *
	 * @param partwiseMusicXML
	 *            : a JDOM Document on a MusicXML file in partwise format.
	 * @param voices
	 *            : the voice registry in which each part is registered.
	 * @param url
	 *            : location of the document, used as the file name of a
	 *            voice whose part has no "src" attribute.
	 *
	 * @exception Exception
	 *                : if MusicXML format has problem, its parsing will throw an
	 *                exception.
	 */
	public MusicXML(Document partwiseMusicXML, Voices voices, URL url)
			throws Exception {

		/* set up the "parts" variable (Hashtable), which maps part id to Part object */
		List domParts = partwiseMusicXML.getRootElement().getChildren("part");
		if (domParts == null) {
			throw new Exception();
		}
		// initial setting of attributes in a measure
		Attributes currentAttr = new Attributes();
		// the pitch of the note can be altered by the value set in
		// currentAttr.chromatic.

		List allNotes = new ArrayList();
		int tie_index = 0;

		Iterator domParti = domParts.iterator();
		while (domParti.hasNext()) {
			// Created per part but never filled in this constructor.
			HashMap<String, Note> tiedNoteMap = new HashMap<String, Note>();

			// Absolute time is counted in quarter notes from the start of each part; each part
			// restarts at 0.
			double absTimeCounter = 0.0;
			Element aDomPart = (Element) domParti.next();
			Part mxPart = new Part();
			String voiceID = aDomPart.getAttributeValue("id");
			Voices.Voice newVoice = voices.registerVoice(voiceID);
			mxPart.setVoice(newVoice);

			String source = aDomPart.getAttributeValue("src");
			if (source != null) {
				newVoice.setMXMLfilename(source);
			} else if (url != null) {
				newVoice.setMXMLfilename(url.toString());
			} else {
				newVoice.setMXMLfilename("unknown");
			}
			getParts().put(voiceID, mxPart);

			/* set up the midiProgram and midiChannel info in the Part object */
			JDOMXPath xpath = new JDOMXPath(
					"//score-part[@id='" + aDomPart.getAttributeValue("id")
							+ "']");
			Element result = (Element) xpath.selectSingleNode(partwiseMusicXML);
			if (result != null) {
				Element result2 = result.getChild("midi-instrument");
				if (result2 != null) {
					mxPart.setMidiChannel(Integer.valueOf(result2
							.getChildTextTrim("midi-channel")));
					mxPart.setMidiProgram(Integer.valueOf(result2
							.getChildTextTrim("midi-program")));
				}
			} // else: "score-part" tag is missing entirely - missing midi-program number!

			mxPart.setPartID(aDomPart.getAttributeValue("id"));

			/* collect the notes of this part for the shortcut sets in Part */
			List partNotes = new ArrayList();
			List domMeasures = aDomPart.getChildren("measure");
			Iterator domMeai = domMeasures.iterator();
			/* The chord structure is handled with lastAdded:
			 * lastAdded : duration of the last note, subtracted again for a chord note
			 * lastNote : last note that is not the end of a tie, null at the
			 * 			  beginning of the part.
			 **/
			double lastAdded = 0.0;
			Note lastNote = null;
			Note lastRest = null;
			while (domMeai.hasNext()) {
				double counterInMeasure = 0.0;
				lastRest = null;
				Element aDomMeasure = (Element) domMeai.next();
				Measure mxMeasure = new Measure();
				mxPart.getMeasures().add(mxMeasure);
				mxPart.getMeasureSet().add(mxMeasure);
				mxMeasure.setParent(mxPart);
				mxMeasure.setAbsoluteTime(absTimeCounter);
				getMeasureSet().add(mxMeasure);
				// just regular integer...
				mxMeasure.setNumber(Integer.valueOf(aDomMeasure
						.getAttributeValue("number"))); // assume number's presence
				mxMeasure.setWidth(currentAttr.getBeats());
				aDomMeasure.getAttributeValue("implicit");
				mxMeasure.setImplicit(aDomMeasure.getAttributeValue("implicit"));

				int chromatic = 0;
				int notec = 0;
				List domContainsInMeasure = aDomMeasure.getChildren();
				Iterator domConi = domContainsInMeasure.iterator();
				while (domConi.hasNext()) {
					Element aDomContain = (Element) domConi.next();
					String aDomName = aDomContain.getName();

					// Renew attributes
					// Save the previous Attributes in the current attributes
					if (aDomName.compareToIgnoreCase("attributes") == 0 ||
							aDomName.compareToIgnoreCase("direction") == 0) {
						// Attributes are copied before change so earlier measures keep the
						// Attributes object they were given; export compares these objects to
						// decide whether to write a new attributes block.
						currentAttr = new Attributes(currentAttr);
					}

					// label : attributes
					if (aDomName.compareToIgnoreCase("attributes") == 0) {
						if (aDomContain.getChild("divisions") != null) {
							currentAttr.setDivisions(Integer
									.valueOf(aDomContain
											.getChildTextTrim("divisions")));
						}
						if (aDomContain.getChild("key") != null) {
							Element aDomAttrKey = aDomContain.getChild("key");
							if (aDomAttrKey.getChild("fifth") != null) {
								currentAttr
										.setKeyFifth(Integer
												.valueOf(aDomAttrKey
														.getChildTextTrim("fifths")));
							}
							if (aDomAttrKey.getChild("mode") != null) {
								currentAttr
										.setKeyMode(aDomAttrKey
												.getChildTextTrim("mode")
												.compareToIgnoreCase("major") == 0);
							}
						}
						if (aDomContain.getChild("time") != null) {
							Element aDomAttrTime = aDomContain.getChild("time");
							if (aDomAttrTime.getChild("beats") != null) {
								currentAttr
										.setTimeBeats(Integer
												.valueOf(aDomAttrTime
														.getChildTextTrim("beats")));
							}
							if (aDomAttrTime.getChild("beat-type") != null) {
								currentAttr.setTimeBeatType(Integer
										.valueOf(aDomAttrTime
												.getChildTextTrim("beat-type")));
							}
							mxMeasure.setWidth(currentAttr.getBeats());
						}
						if (aDomContain.getChild("transpose") != null) {
							Element aDomAttrTrans = aDomContain.getChild("transpose");
							if (aDomAttrTrans.getChild("chromatic") != null) {
								currentAttr
										.setChromatic(Integer
												.valueOf(aDomAttrTrans
														.getChildTextTrim("chromatic")));
							}
						}

						// label: direction
					} else if (aDomName.compareToIgnoreCase("direction") == 0) {
						// so far handle only "sound"
						if (aDomContain.getChild("sound") != null) {
							Element aDomDirSound = aDomContain
									.getChild("sound");
							if (aDomDirSound.getAttributeValue("tempo") != null) {
								currentAttr.setTempo(Integer.valueOf(aDomDirSound.getAttributeValue("tempo")));
							}
						}

						// label: backup
					} else if (aDomName.compareToIgnoreCase("backup") == 0) {
						if (aDomContain.getChild("duration") != null) {
							// backup and forward move the position in the measure without
							// producing a note, allowing several voices inside one measure.
							counterInMeasure -= Double.valueOf(aDomContain
									.getChildTextTrim("duration"))
									/ currentAttr.getDivisions();
						}

						// label: forward
					} else if (aDomName.compareToIgnoreCase("forward") == 0) {
						if (aDomContain.getChild("duration") != null) {
							counterInMeasure += Double.valueOf(aDomContain
									.getChildTextTrim("duration"))
									/ currentAttr.getDivisions();
						}

						// label: note
					} else if (aDomName.compareToIgnoreCase("note") == 0
							&& aDomContain.getChild("grace") == null) {
						// grace notes are skipped here.
						notec++;
						// A chord note starts where the previous note started, so the previous
						// duration is taken back before this note's offset is set.
						Note mxNote;
						if (aDomContain.getChild("chord") != null) {
							counterInMeasure -= lastAdded;
						}
						mxNote = new Note();
						mxNote.setRoot(this);
						mxNote.setVoice(newVoice);

						// record the pitch of a note if there is a pitch
						if (aDomContain.getChild("pitch") != null) {
							// Only pitched notes are stored in the measure and indexed; rests and
							// unpitched notes are read for timing only.
							mxMeasure.getNotes().add(mxNote);
							partNotes.add(mxNote);
							lastRest = null;

							mxNote.setParent(mxMeasure);
							// offset from the begin time of the measure
							mxNote.setAt(counterInMeasure);
							// absolute time over the sequence (counterInMeasure + absTimeCounter)
							mxNote.setAbsoluteTime(absTimeCounter + counterInMeasure);
							// The id is partID-measureNumber-noteCounter, so rests that share an
							// index keep the numbering of later notes stable.
							mxNote.setIdName(mxPart.getPartID() + "-" + mxMeasure.getNumber() + "-" + notec);

							Element aDomPitch;

							// case : chord
							if (aDomContain.getChild("chord") != null) {
								aDomPitch = aDomContain.getChild("pitch");
							}
							// Should write the following lines as function
							aDomPitch = aDomContain.getChild("pitch");

							// MusicXML spec: <step> is represented in uppercase
							String aStep = aDomPitch.getChildTextTrim("step")
									.toUpperCase();
							// However, just in case it is lowercase,
							// process it to uppercase.
							String[] chrom = { "C", "C", "D", "D", "E", "F",
									"F", "G", "G", "A", "A", "B" };
							// chrom lists each step name at its chromatic index; the repeated
							// names stand for the sharpened step, and the alter of a transposed
							// note is rebuilt from the index below.
							int chromIndex = 0;
							int octavebyChrom = 0;
							int altbyChrom = 0;
							int currentChromatic = currentAttr.getChromatic();
							int currentAlter = 0;

							if (currentChromatic != 0) {

								for (int i = 0; i < chrom.length; i++) {
									if (aStep.equalsIgnoreCase(chrom[i])) {
										chromIndex = i;
										break;
									}
								}
								if (aDomPitch.getChildTextTrim("alter") != null) {
									currentAlter = Integer.valueOf(aDomPitch
											.getChildTextTrim("alter"));
								}
								// Transposition works on the 12-step chromatic index: step
								// position plus the part's chromatic shift plus the written alter.
								// Example: written D (index 2) with alter -1 and chromatic -2
								// gives index -1, which wraps to 11 ("B") one octave lower.
								chromIndex += currentChromatic + currentAlter;

								// Only a single wrap in each direction is applied, so the sum is
								// expected to stay within one octave either side of 0..11; a
								// larger shift would leave chromIndex out of range for chrom.
								if (chromIndex < 0) {
									chromIndex += 12;
									octavebyChrom--;
								}
								if (11 < chromIndex) {
									chromIndex -= 12;
									octavebyChrom++;
								}

								aStep = chrom[chromIndex];

							}
							int octave = Integer.valueOf(
									aDomPitch.getChildTextTrim("octave"))
									+ octavebyChrom;
							// With no transposition the written alter is kept; with transposition
							// the note is always spelled with sharps, so indices 1, 3, 6, 8 and 10
							// get alter 1 and all others 0.
							int alter = 0;
							if (currentAttr.getChromatic() == 0) {
								if (aDomPitch.getChild("alter") != null) {
									alter = Integer.valueOf(aDomPitch
											.getChildTextTrim("alter"));
								}
							} else {
								if (chromIndex == 1 || chromIndex == 3
										|| chromIndex == 6 || chromIndex == 8
										|| chromIndex == 10) {
									alter = 1;
								}
							}

							// enter data into mxNote
							mxNote.setOctave_base(octave);
							mxNote.setOctave_width(0);
							mxNote.setAlter(alter);
							mxNote.setStep(new String(aStep));
							if (aDomContain.getChild("accidental") != null) {
								mxNote.setAccidental(aDomContain.getChildTextTrim("accidental"));
							}
							if (aDomContain.getChild("stem") != null) {
								mxNote.setStem(aDomContain.getChildTextTrim("stem"));
							}

							List<Element> beams = aDomContain.getChildren("beam");
							if (!(beams.isEmpty())) {
								for(Element beam : beams) {
									if ("1".equals(beam.getAttributeValue("number"))) {
										mxNote.setBeam1(beam.getTextTrim());
									}
									if ("2".equals(beam.getAttributeValue("number"))) {
										mxNote.setBeam2(beam.getTextTrim());
									}
								}
							}

							// case : no <pitch>
						} else {
							if (aDomContain.getChild("rest") != null) {
								// case : rest; consecutive rests share one note index
								mxNote.setRest(true);
								// Consecutive rests share one note index: the counter was already
								// raised for this rest, so it is taken back when the previous
								// element in the measure was also a rest.
								if (lastRest != null) {
									if (lastRest.rest) {
										notec--;
									}
								} else {
									// case : rest at the measure start
									if (aDomMeasure.getChild("attributes") != null &&
											lastAdded != 0 &&
											lastNote != null) {
										notec--;
									}
								}
								lastRest = mxNote;
							} else {
								lastRest = null;
							}
						}
						// duration
						if (aDomContain.getChild("duration") != null) {
							// Durations are converted from divisions to quarter-note units.
							// Example: duration 6 with divisions 4 gives 1.5.
							lastAdded = Double.valueOf(aDomContain
									.getChildTextTrim("duration"))
									/ currentAttr.getDivisions();

							mxNote.setDuration(lastAdded);
							counterInMeasure += lastAdded;
						}
						// <voice>
						if (aDomContain.getChild("voice") != null) {
							mxNote.setVoiceTag(aDomContain
									.getChildTextTrim("voice"));
						}
						// <type>
						if (aDomContain.getChild("type") != null) {
							mxNote.setType(aDomContain.getChildTextTrim("type"));
						}
						// <tie>
						if( aDomContain.getChild("tie") != null ) {
							mxNote.setTie(aDomContain.getChild("tie").getAttributeValue("type"));
							if( mxNote.getTie().equals("stop")){
								// do nothing
							}
							else {
								// Only notes whose tie is not "stop" become lastNote, so lastNote
								// is the latest start or continuation of a tie.
								lastNote = mxNote;
							}
						}
					}
				}

				// update Absolute Time Frontier
				// use attribute "implicit" to check if this is pickup measure
				if (aDomMeasure.getAttributeValue("implicit") != null) {
					// implicit="yes" -> pickup measure
					if (aDomMeasure.getAttributeValue("implicit")
							.compareToIgnoreCase("yes") == 0) {
						absTimeCounter += counterInMeasure;
					} else {
						absTimeCounter += currentAttr.getTimeBeats() * 4.0
								/ currentAttr.getTimeBeatType();
					}
				} else {
					absTimeCounter += currentAttr.getTimeBeats() * 4.0
							/ currentAttr.getTimeBeatType();
				}

				// The measure keeps the attributes in effect at its end, and this same object is
				// carried into the next measure until an attributes or direction element replaces
				// it.
				mxMeasure.setAttribute(currentAttr);
			} // end of while for measures in a part
			mxPart.getNoteStartTimeSet().addAll(partNotes);
			mxPart.getNoteEndTimeSet().addAll(partNotes);

			// Transposition is cleared between parts because the Attributes object is shared
			// across parts; other attributes carry over to the next part.
			currentAttr.setChromatic(0); //Initialize transposition settings here
			allNotes.addAll(partNotes);
		} // end of while for parts
		// The global indices are filled after all parts are read, so both sets hold every pitched
		// note of every part.
		getNoteStartTimeSet().addAll(allNotes);
		getNoteEndTimeSet().addAll(allNotes);

	}

	/*
	 * Return a Set which contains all of notes in the performance that
	 * fall within a specified time window, measured in absolute time from
	 * the beginning of the piece. Notes starting at or after the end time
	 * and notes ending before the start time are excluded.
	 */
	public Set getNotesInRange(double startAbsTime, double endAbsTime) {
		Note startMarker = new Note();
		Note endMarker = new Note();

		startMarker.setAbsoluteTime(startAbsTime);
		endMarker.setAbsoluteTime(endAbsTime);

		// A note is kept when it starts before endAbsTime and does not end before startAbsTime;
		// membership depends on the two comparators treating the marker notes by their absolute
		// time.
		Set aSet = new HashSet(getNoteStartTimeSet());
		aSet.removeAll(getNoteStartTimeSet().tailSet(endMarker));
		aSet.removeAll(getNoteEndTimeSet().headSet(startMarker));

		return aSet;
	}

	/**
	 * Return a Set which contains all of the measures in the performance that
	 * fall within a specified time window, measured in absolute time. The
	 * starting time is inclusive but ending time is exclusive.
	 */
	public Set getMeasuresInRange(double startAbsTime, double endAbsTime) {
		Measure startMeasure = new Measure();
		Measure endMeasure = new Measure();

		startMeasure.setAbsoluteTime(startAbsTime);
		endMeasure.setAbsoluteTime(endAbsTime);

		// Start is inclusive and end exclusive, following TreeSet.subSet with the measures ordered
		// by their own comparison.
		return getMeasureSet().subSet(startMeasure, endMeasure);
	}

	/**
	 * Return the note number (modulo 1200) of the last note in the ordering
	 * of the note start time set. This function doesn't care about voice
	 * (part) segregation.
	 */
	public int getHighestNoteNumber() {
		// The copy is ordered by the start time comparator of the source set, so last() is the
		// latest starting note, not necessarily the highest pitch.
		TreeSet<Note> notenumberOrder = new TreeSet<Note>(getNoteStartTimeSet());
		// Throws NoSuchElementException when the piece has no notes.
		return ((Note) notenumberOrder.last()).getNoteNumber() % 1200;

	}

	/**
	 * Return the note number (modulo 1200) of the first note in the ordering
	 * of the note start time set. This function doesn't care about voice
	 * (part) segregation.
	 */
	public int getLowestNoteNumber() {
		TreeSet<Note> notenumberOrder = new TreeSet<Note>(getNoteStartTimeSet());
		return ((Note) notenumberOrder.first()).getNoteNumber() % 1200;
	}

	/**
	 * Return the average Note note number of the performance.
	 */
	public double getAverageNoteNumber() {
		Iterator noteIter = getNoteStartTimeSet().iterator();
		double sum = 0;
		while (noteIter.hasNext()) {
			Note note = (Note) noteIter.next();
			sum += note.getNoteNumber() % 1200;
		}
		// With no notes this divides 0 by 0 and returns NaN.
		return sum / getNoteStartTimeSet().size();
	}

	/**
	 * Return the total number of notes in this MusicXML performance.
	 */
	public int getNumberOfNotes() {
		return getNoteStartTimeSet().size();
	}

	/**
	 * Return the start time of the last note in start time order.
	 */
	public double getLastNoteTime() {
		// Throws NoSuchElementException when the piece has no notes.
		return ((Note) getNoteStartTimeSet().last()).getAbsoluteTime();
	}

	/**
	 * Return the measure number of the last measure.
	 */
	public double getLastMeasureNumber() {
		return ((Measure) getMeasureSet().last()).getNumber();
	}

	/**
	 * Returns a Document that contains a JDOM representation of the MusicXML
	 * object in the standard MusicXML format (which is partwise), with all
	 * parts exported under their own ids.
	 */
	public Document exportMusicXmlDocument() {
		return exportMusicXmlDocument(true, null);
	}

	/**
	 * Returns a Document that contains a JDOM representation of the MusicXML
	 * object in the standard MusicXML format (which is partwise). See the
	 * other signature of this method (without parameters) for a shorthand
	 * for exporting all parts at once.
	 *
	 * @param allParts
	 *            if true, every part is exported; otherwise only parts whose
	 *            voice is selected for editing.
	 *
	 * @param choices
	 *            if non-null, maps old part ids to new part ids; only the
	 *            parts listed here are exported, under their new ids.
	 */
	public Document exportMusicXmlDocument(boolean allParts,
			Hashtable<String, String> choices) {
		// The root element named "score-partwise"
		Element rootElement = new Element("score-partwise");
		// "identification" element to label the program.
		Element identification = new Element("identification");
		Element encoding = new Element("encoding");
		Element software = new Element("software");
		software.addContent("Music Resonator");
		encoding.addContent(software);
		identification.addContent(encoding);
		// now add all of this to root element
		rootElement.addContent(identification);

		// Put in the partlist, copy parts necessary here but no measures or
		// notes.
		Element partList = new Element("part-list");
		// Two passes over the same parts are needed because part-list must precede all part
		// elements in a partwise document; both passes must use the same selection rule so ids
		// match.
		Enumeration parts = this.parts.elements();
		while (parts.hasMoreElements()) {
			Part apar = (Part) parts.nextElement();
			// export all parts, or only the ones selected for editing
			boolean exportThisPart = allParts
					|| apar.getVoice().isEdit();
			String oldID = apar.getPartID();
			String newID = oldID;
			// A non-null choices table overrides allParts and the edit flag: only parts mapped to
			// a new id are exported.
			if (choices != null) {
				newID = (String) choices.get(oldID);
				exportThisPart = newID != null;
			}
			if (exportThisPart) {
				Element scorePart = new Element("score-part");
				scorePart.setAttribute("id", newID);
				Element partName = new Element("part-name");
				partName.addContent("MusicXML Part");
				scorePart.addContent(partName);

				Element scoreInstrument = new Element("score-instrument");
				scoreInstrument.setAttribute("id", newID + "-I1");
				Element instrumentName = new Element("instrument-name");
				instrumentName.addContent("instrument 1");
				scoreInstrument.addContent(instrumentName);
				scorePart.addContent(scoreInstrument);

				Element midiInstrument = new Element("midi-instrument");
				midiInstrument.setAttribute("id", newID + "-I1");
				Element midiChannel = new Element("midi-channel");
				midiChannel.addContent(apar.getMidiChannel() + "");
				midiInstrument.addContent(midiChannel);
				Element midiProgram = new Element("midi-program");
				midiProgram.addContent(apar.getMidiProgram() + "");
				midiInstrument.addContent(midiProgram);
				scorePart.addContent(midiInstrument);

				partList.addContent(scorePart);
			}
		}
		rootElement.addContent(partList);

		// second pass: write out the measures and notes of each exported part
		parts = this.parts.elements();
		while (parts.hasMoreElements()) {
			Part apar = (Part) parts.nextElement();
			boolean exportThisPart = allParts
					|| apar.getVoice().isEdit();
			String oldID = apar.getPartID();
			String newID = oldID;
			if (choices != null) {
				newID = (String) choices.get(oldID);
				exportThisPart = newID != null;
			}
			if (exportThisPart) {
				Element part = new Element("part");
				part.setAttribute("id", newID);

				// save the last attributes which has been written out to the
				// score
				Attributes lastAttr = null;

				Iterator meii = apar.getMeasures().iterator();
				double absoluteTime = 0;
				Element lastMeasure = null;
				while (meii.hasNext()) {
					Measure ameas = (Measure) meii.next();
					Element measure = new Element("measure");
					measure.setAttribute("number", ameas.getNumber() + "");
					if (ameas.getImplicit() != null
							&& !ameas.getImplicit().isEmpty()) {
						measure.setAttribute("implicit", "yes");
					}
					// An attributes block is written for the first measure of a part and whenever
					// the measure's Attributes object differs from the last one written.
					if (!ameas.getAttribute().equals(lastAttr)) {
						lastAttr = ameas.getAttribute();
						// this is the attributes
						Element attributes = new Element("attributes");
						Element divisions = new Element("divisions");
						divisions.addContent(lastAttr.getDivisions() + "");
						attributes.addContent(divisions);
						Element key = new Element("key");
						Element fifths = new Element("fifths");
						fifths.addContent(lastAttr.getKeyFifth() + "");
						key.addContent(fifths);
						Element mode = new Element("mode");
						mode.addContent(lastAttr.isKeyMode() ? "major"
								: "minor");
						key.addContent(mode);
						attributes.addContent(key);
						Element time = new Element("time");
						Element beats = new Element("beats");
						beats.addContent(lastAttr.getTimeBeats() + "");
						time.addContent(beats);
						Element beatType = new Element("beat-type");
						beatType.addContent(lastAttr.getTimeBeatType() + "");
						time.addContent(beatType);
						attributes.addContent(time);
						Element clef = new Element("clef");
						Element sign = new Element("sign");
						sign.addContent("G");
						clef.addContent(sign);
						Element line = new Element("line");
						line.addContent("2");
						clef.addContent(line);
						attributes.addContent(clef);

						measure.addContent(attributes);
					}
					// copy all the notes inside
					Iterator noiii = ameas.getNotes().iterator();
					// A gap between the end of the previous measure's content and this measure's
					// start is filled with a rest appended to the previous measure.
					if (lastMeasure != null
							&& absoluteTime != ameas.getAbsoluteTime()) {
						double restTime = ameas.getAbsoluteTime()
								- absoluteTime;
						// Gaps of 1e-13 or less are treated as rounding noise, not rests.
						if (restTime > 1e-13) {
							Element rest = new Element("note");
							rest.addContent(new Element("rest"));
							Element duration = new Element("duration");
							// duration in divisions, rounded to 1/32 of a
							// division

							double cleanRestTime = Math
									.round(restTime * lastAttr.getDivisions()
											* 32.0) / 32.0;
							duration.addContent("" + cleanRestTime);
							rest.addContent(duration);
							lastMeasure.addContent(rest);
						}
					}
					absoluteTime = ameas.getAbsoluteTime();

					while (noiii.hasNext()) {
						Note anot = (Note) noiii.next();
						// Notes are written in stored order; a gap before a note becomes a rest,
						// while an overlap such as a chord note moves the time back without
						// writing anything.
						if (absoluteTime != anot.getAbsoluteTime()) {
							double restTime = anot.getAbsoluteTime()
									- absoluteTime;
							if (restTime > 1e-13) {
								Element rest = new Element("note");
								rest.addContent(new Element("rest"));
								Element duration = new Element("duration");
								// duration in divisions, rounded to 1/32 of a
								// division
								double cleanRestTime = Math
										.round(restTime
												* lastAttr.getDivisions()
												* 32.0) / 32.0;
								duration.addContent("" + cleanRestTime);
								rest.addContent(duration);
								measure.addContent(rest);
							}
							absoluteTime += restTime;
						}

						Element note = new Element("note");
						if (!anot.getRest()) {
							Element pitch = new Element("pitch");
							Element step = new Element("step");
							step.addContent(anot.getStep());
							pitch.addContent(step);
							if (anot.getAlter() != 0) {
								Element alter = new Element("alter");
								alter.addContent(anot.getAlter() + "");
								pitch.addContent(alter);
							}
							Element octave = new Element("octave");
							octave.addContent(anot.getOctave_base() + "");
							pitch.addContent(octave);
							note.addContent(pitch);
						} else {
							note.addContent(new Element("rest"));
						}
						Element duration = new Element("duration");
						// Duration goes back to divisions using the divisions of the last
						// attributes written, not necessarily those in force when the note was
						// read.
						duration
								.addContent(anot.getDuration()
										* lastAttr.getDivisions() + "");
						note.addContent(duration);
						if (anot.getVoiceTag() != null) {
							Element voice = new Element("voice");
							voice.addContent(anot.getVoiceTag());
							note.addContent(voice);
						}
						if (anot.getType() != null) {
							Element type = new Element("type");
							type.addContent(anot.getType());
							note.addContent(type);
						}
						// additional elements for notes
						if (!anot.getRest()) {
							if (anot.getAccidental() != null) {
								Element accidental = new Element("accidental");
								accidental.addContent(anot.getAccidental());
								note.addContent(accidental);
							}
							if (anot.getStem() != null) {
								Element stem = new Element("stem");
								stem.addContent(anot.getStem());
								note.addContent(stem);
							}
							if (anot.getTie() != null) {
								Element tie = new Element("tie");
								tie.setAttribute("type", "" + anot.getTie());
								note.addContent(tie);
							}
							if (anot.getBeam1() != null) {
								Element beam = new Element("beam");
								beam.setAttribute("number", "1");
								beam.addContent(anot.getBeam1());
								note.addContent(beam);
							}
							if (anot.getBeam2() != null) {
								Element beam = new Element("beam");
								beam.setAttribute("number", "2");
								beam.addContent(anot.getBeam2());
								note.addContent(beam);
							}
						}
						measure.addContent(note);
						absoluteTime += anot.getDuration();
					}
					part.addContent(measure);
					lastMeasure = measure;
				}
				rootElement.addContent(part);
			}
		}

		return new Document(rootElement);
	}

	public void setParts(Hashtable parts) {
		this.parts = parts;
	}

	public Hashtable getParts() {
		return parts;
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

	/*
	 * These overloaded methods allow to retrieve either the start/end or Measure levels object
	 * for an individual voice
	 */
	public TreeSet getNoteStartTimeSet(String voiceID) {
		if (parts.get(voiceID) == null)
			return null;

		return parts.get(voiceID).getNoteStartTimeSet();
	}

	public TreeSet getNoteEndTimeSet(String voiceID) {
		if (parts.get(voiceID) == null)
			return null;

		return parts.get(voiceID).getNoteEndTimeSet();
	}

	public TreeSet getMeasureSet(String voiceID) {
		if (parts.get(voiceID) == null)
			return null;

		return parts.get(voiceID).getMeasureSet();
	}

} // end of MusicXML class
