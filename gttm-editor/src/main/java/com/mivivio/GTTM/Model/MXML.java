/*
 * Reads MusicXML scores into a MusicXML model held in content and indexes every note by its id
 * name in anyToElement. The constructors and setupMRObject build the model from MRDocument.
 * removeNotes, removeRests and mixNotes then edit content, its sorted note and measure sets, and
 * the index directly. createXMLDocument and the export methods write the model back out.
 * addAsVoice merges the parts of another file into MRDocument and rebuilds the model. mixNotes
 * also updates the profile's TS id map, so that tree nodes follow notes whose ids change.
 */
package com.mivivio.GTTM.Model;

import com.mivivio.GTTM.Model.MusicXML.Attributes;
import com.mivivio.GTTM.Model.MusicXML.Measure;
import com.mivivio.GTTM.Model.MusicXML.MusicXML;
import com.mivivio.GTTM.Model.MusicXML.Note;
import com.mivivio.GTTM.Model.MusicXML.Part;
import com.mivivio.GTTM.Model.MusicXML.StartTimeComparator;
import com.mivivio.GTTM.Model.TSTree.TSNode;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamSource;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.transform.JDOMResult;
import org.jdom.transform.JDOMSource;

public class MXML extends MRObject implements Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * Null until a constructor or setupMRObject builds it; MXML() and MXML(Profile) leave it null.
	 */
	MusicXML content;
	
	public MXML(){
		super();
		prepareVector();
	}
	
	public MXML(URL myURL, Profile aProfile) throws Exception {
	   super (myURL, aProfile);
	    if((MRDocument.getRootElement().getName().compareToIgnoreCase("score-partwise")==0)
	    		|| (MRDocument.getRootElement().getName().compareToIgnoreCase("score-timewise")==0)){
	    	prepareVector();
	    	
	    	// transform to partwise, if timewise
	    	if(MRDocument.getRootElement().getName().compareToIgnoreCase("score-timewise") == 0){
	    		Transformer transformer = TransformerFactory.
	    			newInstance().newTransformer(new StreamSource(
	    					this.getClass().getResourceAsStream("/com/mivivio/GTTM/Model/MusicXML/timepart.xsl" )));
	    	
	    		JDOMResult out = new JDOMResult();
	    		transformer.transform(new JDOMSource(MRDocument), out);
	    		MRDocument = out.getDocument();
	    	}
	    	
		    // The model is built with the profile's voices, after which each note is indexed by
		    // its id name so getNoteFromID can find it.
		    content = new MusicXML(MRDocument, this.parent.getVoices(), myURL);
		    Iterator noteIt = content.getNoteStartTimeSet().iterator();
		    while(noteIt.hasNext()){
		    	Note note = (Note)noteIt.next();
		    	String noteId = note.getIdName();
		        anyToElement.put(noteId, note);		        
		    }
	    }else{
	    	throw new UIException("The file is not of the expected type.");
	    }
	}	
	
	/**
	 * The source must be an MXML or the cast fails; a null source leaves content null, and
	 * MRDocument stays null either way.
	 */
	public MXML(MRObject source, Profile aProfile) throws Exception {
	    super(source, aProfile);
	    prepareVector();
	    MXML aMXML = (MXML) source;
	    if(aMXML!=null){
            // The model comes from MusicXML's copy constructor, and the note index is rebuilt from
            // that model's notes.
            content = new MusicXML(aMXML.content);
		    Iterator noteIt = content.getNoteStartTimeSet().iterator();
		    while(noteIt.hasNext()){
		    	Note note = (Note)noteIt.next();
		    	anyToElement.put(note.getIdName(), note);
		    }   
	    }
	}
	
	/**
	 * The empty score-partwise root gives addAsVoice an element to append parts to.
	 */
	public MXML(Profile aProfile) throws Exception {
		super(aProfile);
		prepareVector();
		MRDocument.setRootElement(new Element("score-partwise"));
	}
	
	
	private void prepareVector(){
	}
	
	String getRootTagName(){
		return "score-partwise";
	}
	
	/**
	 * Returns null for an id that is not indexed.
	 */
	public Note getNoteFromID(String id){
		return (Note)anyToElement.get(id);
	}
	
	/**
	 * Fetches another MusicXML file and appends its parts to this document, renaming each part id
	 * through choices and recording the source in a src attribute. For example, choices {"P1" to
	 * "P3"} turns part P1 into part P3. The model is then rebuilt.
	 */
	public void addAsVoice(URL url, Hashtable<String, String> choices) throws Exception{
		URLConnection urlConn = url.openConnection();
		if(urlConn instanceof HttpURLConnection){
			HttpURLConnection httpConn =(HttpURLConnection) urlConn;
			httpConn.setRequestMethod("GET");
		}
		urlConn.setDoInput(true);
		BufferedReader in =
  	  		new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
		SAXBuilder builder = new SAXBuilder();
		builder.setIgnoringElementContentWhitespace(true);
		builder.setValidation(false);
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		
		Document tempDoc;
		try {
			tempDoc = builder.build(in);
		} finally {
			in.close();
		}
		// The root is detached so that its parts can be moved into this document.
		Element root = tempDoc.detachRootElement();
		List children = root.getChildren("part");
		
		if(children.size()>0){
			// detaching shrinks the live child list, so always take the first one
			for(int i=0; i<children.size(); i=0){
				Element v = (Element)children.get(i);
				// JDOM will not add an element that still has a parent, so the part is detached
				// before addContent.
				v.detach();
				v.setAttribute("src", url.toString());
				String oldID = v.getAttributeValue("id");
				String newID = oldID == null ? null : choices.get(oldID);
				// A part without an id, or whose id is missing from choices, is dropped.
				if(newID == null) continue;
				v.setAttribute("id", newID);
				MRDocument.getRootElement().addContent(v);
			}
		}else{
			// A document with no part children is treated as one voice: its root is renamed to
			// part and appended whole.
			root.setName("part");
			String oldID = "";
			String newID = choices.get(oldID);
			root.setAttribute("id", newID);
			root.setAttribute("src", url.toString());
			MRDocument.getRootElement().addContent(root);
		}		
		prepareVector();
		setupMRObject();
	}

	/**
	 * Rebuilds content from MRDocument and adds or replaces an index entry for each note id; it
	 * does not clear the index first.
	 */
	public void setupMRObject()throws Exception{
		content = new MusicXML(this.MRDocument, this.parent.getVoices(), MRURL);
		
	    Iterator noteIt = content.getNoteStartTimeSet().iterator();
	    while(noteIt.hasNext()){
	    	Note note = (Note)noteIt.next();
	    	anyToElement.put(note.getIdName(), note);
	    }
	}
	
	public MusicXML getContent(){
		return content;
	}
	
	/**
	 * Each id in selectedSet must map to a note, because the note is also removed from its measure
	 * through getParent. The start- and end-time sets are then refilled from the remaining notes.
	 */
	public void removeNotes(Set selectedSet){
		Set remaining = new HashSet(content.getNoteStartTimeSet());
		Note tempNote;
		String noteId;		
		Iterator selectedIt = selectedSet.iterator();			
		while(selectedIt.hasNext()){
			noteId = (String)selectedIt.next();
			tempNote = this.getNoteFromID(noteId);				
			anyToElement.remove(noteId);
			remaining.remove(tempNote);
			tempNote.getParent().getNotes().remove(tempNote);
		}			
		content.getNoteStartTimeSet().clear();
		content.getNoteEndTimeSet().clear();
		content.getNoteStartTimeSet().addAll(remaining);
		content.getNoteEndTimeSet().addAll(remaining);
	}
	
	/**
	 * Keeps only measures whose numbers lie between the measure of the earliest-starting note and
	 * that of the latest-ending note, then shifts the kept measures and notes to start at measure
	 * 1, time 0.
	 */
	public void removeRests(){
		//only remove leading rests before the first note or after the last note
		Note firstNote = (Note)this.getContent().getNoteStartTimeSet().first();
		Note lastNote = (Note)this.getContent().getNoteEndTimeSet().last();
		
		Note tempNote;
		
		Measure tempMeasure;
		Set keptMeasures = new HashSet();
		Iterator measureIt = this.getContent().getMeasureSet().iterator();
		while(measureIt.hasNext()){
			tempMeasure = (Measure) measureIt.next();
			// The test compares measure numbers, not times, and applies to the measures of every
			// part.
			if(tempMeasure.getNumber()>=firstNote.getParent().getNumber() && tempMeasure.getNumber()<=lastNote.getParent().getNumber()){
				keptMeasures.add(tempMeasure);
			}else{
				tempMeasure.getParent().getMeasures().remove(tempMeasure);
			}
		}
		this.getContent().getMeasureSet().clear();
		this.getContent().getMeasureSet().addAll(keptMeasures);
		
		//subtract the offset from the numbering and times of all the measures
		int offsetNumber = firstNote.getParent().getNumber()-1;
		double offsetTime = firstNote.getParent().getAbsoluteTime();
		Measure keptMeasure;
		Iterator keptIt = this.getContent().getMeasureSet().iterator();
		while(keptIt.hasNext()){
			keptMeasure = (Measure) keptIt.next();
			keptMeasure.setAbsoluteTime(keptMeasure.getAbsoluteTime() - offsetTime);
			keptMeasure.setNumber(keptMeasure.getNumber() - offsetNumber);
		}

		Iterator noteIt = this.getContent().getNoteStartTimeSet().iterator();
		while(noteIt.hasNext()){
			tempNote = (Note) noteIt.next();
			tempNote.setAbsoluteTime(tempNote.getAbsoluteTime()-offsetTime);
		}
	}
	
	/**
	 * Merges the source's notes into this score, shifted by offset in the same units as absolute
	 * times. It first adds missing parts, then extends the measures, then copies notes, and
	 * finally re-sorts and renumbers every measure.
	 */
	public void mixNotes(MXML source, double offset){
		Iterator measureIt;
		Iterator sourceMeasureIt;
		Measure clastMeasure;
		Measure slastMeasure;
		
		Note slastNote;
		Part sourceFirstPart;
		Measure sourceMeasure;
		Enumeration sourcePartIt;
		Part sourcePart;
		
		Measure measure;
		Enumeration partEnum;
		Part part;
		Note sourceNote;
		Note newNote;
		Enumeration contentPartIt;
		Enumeration partIt;
		Part newPart;
		Measure ameasure;
		Part contentPart;
		TSNode tsNode;
		boolean partEqual;
		boolean inmeasure;
		
		//initialize all parts and voices from the source, if they are not already present
		sourcePartIt = source.getContent().getParts().elements();
		while(sourcePartIt.hasMoreElements()){
			sourcePart = (Part)sourcePartIt.nextElement();
			contentPartIt = this.getContent().getParts().elements();
			partEqual = false;
			while(contentPartIt.hasMoreElements()){
				contentPart = (Part)contentPartIt.nextElement();
				// Part ids are compared ignoring case.
				if(contentPart.getPartID().compareToIgnoreCase(sourcePart.getPartID())==0){
					partEqual = true;
					break;
				}
			}
			//add an empty copy of the first part for a source part that is missing
			if(!partEqual){
				newPart = new Part((Part) this.getContent().getParts().get(Integer.valueOf(0)));
				newPart.setPartID(new String(sourcePart.getPartID()));
				newPart.setMidiChannel(sourcePart.getMidiChannel());
				newPart.setMidiProgram(sourcePart.getMidiProgram());
				Iterator newPartMeasureIt = newPart.getMeasures().iterator();
				while(newPartMeasureIt.hasNext()){
					ameasure = (Measure)newPartMeasureIt.next();
					ameasure.getNotes().clear();
				}
				// The copied part's measures also join the shared measure set, so the later passes
				// reach them.
				this.getContent().getMeasureSet().addAll(newPart.getMeasures());
				this.getContent().getParts().put(sourcePart.getPartID(), newPart);
			}
		}
		
		//add measures if needed
		clastMeasure = (Measure)this.getContent().getMeasureSet().last();
		slastMeasure = (Measure)source.getContent().getMeasureSet().last();
		slastNote = (Note)source.getContent().getNoteEndTimeSet().last();
		
			// Only the first source part's measures decide how far this score is extended.
			sourceFirstPart = (Part)source.getContent().getParts().get(0);
			sourceMeasureIt = sourceFirstPart.getMeasures().iterator();
			while(sourceMeasureIt.hasNext()){
				sourceMeasure = (Measure)sourceMeasureIt.next();
				// With offset 2, a source measure at 8 of width 4 spans 10 to 14. If the current
				// last measure ends after 14, nothing changes. If that measure ends at 12, the
				// second branch stretches it. If it ends at or before 10, a new measure is
				// appended.
				if(sourceMeasure.getAbsoluteTime()+sourceMeasure.getWidth()+offset < clastMeasure.getAbsoluteTime()+clastMeasure.getWidth()){
				}else if(sourceMeasure.getAbsoluteTime()+offset < clastMeasure.getAbsoluteTime()+clastMeasure.getWidth()){
					//stretch the last measure of each part to the end of the overlapping source measure
					partIt = this.getContent().getParts().elements();
					while(partIt.hasMoreElements()){
						part = (Part)partIt.nextElement();
						Measure lastMeasure = ((Measure)(part.getMeasures().get(part.getMeasures().size()-1)));
						// For example, if the last measure starts at 8, its width becomes 10 + 4 -
						// 8 = 6, which the lines below turn into 24 sixteenth beats.
						lastMeasure.setWidth(sourceMeasure.getAbsoluteTime()+sourceMeasure.getWidth()+offset-lastMeasure.getAbsoluteTime());
						
						// The stretched measure is given a 16th-note beat: a width of 2.5 quarters
						// gives 2.5 times 16 over 4, which is 10 beats.
						lastMeasure.getAttribute().setDivisions(48);
						lastMeasure.getAttribute().setTimeBeatType(16);
						lastMeasure.getAttribute().setTimeBeats((int)(lastMeasure.getWidth()*16/4));
					}
				}else{
					// Every part receives a measure copying the source measure's start, width and
					// attributes, numbered one after that part's last measure.
					partIt = this.getContent().getParts().elements();
					while(partIt.hasMoreElements()){
						part = (Part)partIt.nextElement();
						Measure lastMeasure = ((Measure)(part.getMeasures().get(part.getMeasures().size()-1)));
						
						Measure newMeasure = new Measure();
						newMeasure.setAbsoluteTime(sourceMeasure.getAbsoluteTime()+offset);
						newMeasure.setWidth(sourceMeasure.getWidth());
						newMeasure.setParent(part);
						newMeasure.setAttribute(new Attributes(sourceMeasure.getAttribute()));
						newMeasure.setNumber(lastMeasure.getNumber()+1);
						part.getMeasures().add(newMeasure);
						content.getMeasureSet().add(newMeasure);
					}
				}
			}
			
		
		//add notes
		Iterator sourceNoteIt = source.getContent().getNoteStartTimeSet().iterator();
		// Each source note goes into the matching part's first measure whose span holds the
		// shifted time. For example, a note at 5 with offset 2 lands at 7, and in a measure
		// starting at 4 it gets at = 3.
		while(sourceNoteIt.hasNext()){
			sourceNote = (Note)sourceNoteIt.next();
			partEnum = this.getContent().getParts().elements();
			while(partEnum.hasMoreElements()){
				part = (Part)partEnum.nextElement();
				if(part.getPartID().compareToIgnoreCase(sourceNote.getParent().getParent().getPartID())==0){
					measureIt = part.getMeasures().iterator();
					inmeasure = false;
					while(measureIt.hasNext()){
						measure = (Measure)measureIt.next();
						if(measure.getAbsoluteTime()<=sourceNote.getAbsoluteTime()+offset && sourceNote.getAbsoluteTime()+offset < measure.getAbsoluteTime()+measure.getWidth()){
							newNote = new Note(sourceNote);
							newNote.setAbsoluteTime(sourceNote.getAbsoluteTime()+offset);
							newNote.setAt(newNote.getAbsoluteTime()-measure.getAbsoluteTime());
							
							newNote.setParent(measure);
							newNote.setRoot(this.getContent());
							
							// The source note's tree node is found in the source profile's TS map.
							tsNode = (TSNode)source.getParent().getTS().anyToElement.get(sourceNote.getIdName());
							// This id is temporary; the renumbering pass below replaces it.
							newNote.setIdName(part.getPartID() + "-" + measure.getNumber() + "-" + Integer.toHexString(newNote.hashCode()));
							if(tsNode!=null){
								// The head set is copied so the source note can be swapped for its
								// copy, and the node's derived sets, depth and ancestors are then
								// recomputed.
								Set headset = new HashSet(tsNode.getHead());
								headset.remove(sourceNote);
								headset.add(newNote);
								tsNode.getHead().clear();
								tsNode.getHead().addAll(headset);
								
								tsNode.updateHeadAndDiscendantSet();
								tsNode.updateDepth();
								tsNode.updateAncestorSet();
								this.getParent().getTS().anyToElement.put(newNote.getIdName(), tsNode);
							}
							anyToElement.put(newNote.getIdName(), newNote);
							content.getNoteStartTimeSet().add(newNote);
							content.getNoteEndTimeSet().add(newNote);
							measure.getNotes().add(newNote);
							// A note goes into one measure only; a note whose shifted time falls
							// in no measure of its part is not copied.
							break;
						}
					}
				}
			}
		}

		//sort the notes of each measure again and renumber their id names
		Map noteTsMap;
		Iterator noteIt;
		int notec;
		measureIt = content.getMeasureSet().iterator();
		while(measureIt.hasNext()){
			measure = (Measure)measureIt.next();
			TreeSet sortedNotes = new TreeSet(new StartTimeComparator());
			sortedNotes.addAll(measure.getNotes());
			measure.getNotes().clear();
			measure.getNotes().addAll(sortedNotes);

			//keep the ts-node references across the id change
			noteTsMap = new HashMap();
			noteIt = measure.getNotes().iterator();
			while(noteIt.hasNext()){
				Note note = (Note)(noteIt.next());
				anyToElement.remove(note.getIdName());
				TSNode noteNode = (TSNode)this.getParent().getTS().anyToElement.get(note.getIdName());
				if(noteNode!=null){
					noteTsMap.put(note, noteNode);
					this.getParent().getTS().anyToElement.remove(note.getIdName());
				}
			}
			
			noteIt = measure.getNotes().iterator();
			notec=0;
			while(noteIt.hasNext()){
				notec++;
				Note note = (Note)(noteIt.next());
				// Ids become part id, measure number and position in start-time order, for example
				// "P1-3-2" for the second note of measure 3 in part P1.
				note.setIdName(measure.getParent().getPartID() + "-" + measure.getNumber() + "-" + notec);
				anyToElement.put(note.getIdName(), note);
				TSNode noteNode = (TSNode)noteTsMap.get(note);
				if(noteNode!=null){
					this.getParent().getTS().anyToElement.put(note.getIdName(), noteNode);
				}
			}
		}		
	}	
	
	/**
	 * Replaces MRDocument with a document exported from content, so exportXML and uploadXML write
	 * the edited model.
	 */
	public void createXMLDocument() {
		MRDocument = content.exportMusicXmlDocument();
	}
	
	/**
	 * allVoices is passed through to the export together with a null choices map.
	 */
	public void exportXMLDocumentToFile(String filename, boolean allVoices) throws IOException{
		Document doc = content.exportMusicXmlDocument(allVoices,null);
		MRObject.saveToFile(filename, doc);
	}
	
	public void exportXMLDocumentToWriter(Writer writer, boolean allVoices) throws IOException{
		Document doc = content.exportMusicXmlDocument(allVoices,null);
		MRObject.saveToWriter(writer, doc);		
	}
	
	public Enumeration getVoiceEnumeration(){
		return content.getParts().elements();
	}

	/**
	 * Prefers the edit voice's file name to the default voice's and returns null if neither voice
	 * exists; a file name that is not a valid URL throws MalformedURLException.
	 */
	public java.net.URL getURL() throws MalformedURLException{
		if(this.parent.getVoices().getEditVoice()!=null){
			return new URL(this.parent.getVoices().getEditVoice().getMXMLFilename());
		}else if(this.parent.getVoices().getDefaultVoice()!=null){
			return new URL(this.parent.getVoices().getDefaultVoice().getMXMLFilename());
		}else{
			return null;
		}
	}
	
	public String getURLString(){
		if(this.parent.getVoices().getEditVoice()!=null){
			return this.parent.getVoices().getEditVoice().getMXMLFilename();
		}else if(this.parent.getVoices().getDefaultVoice()!=null){
			return this.parent.getVoices().getDefaultVoice().getMXMLFilename();
		}else{
			return null;
		}
	}
	
	/**
	 * Exports with allVoices set to true and the given choices map.
	 */
	public void exportXMLDocumentToFile(String filename, Hashtable<String, String> choices) throws IOException{
		Document doc = content.exportMusicXmlDocument(true, choices);
		MRObject.saveToFile(filename, doc);		
	}
	
	public void exportXMLDocumentToWriter(Writer writer, Hashtable<String, String> choices) throws IOException{
		Document doc = content.exportMusicXmlDocument(true,choices);
		MRObject.saveToWriter(writer, doc);
	}
	
	/**
	 * Removes the voice of every part of content from the profile's Voices.
	 */
	public void unregisterVoices(){
		Enumeration e = this.getVoiceEnumeration();
		while(e.hasMoreElements()){
			Part part = (Part)(e.nextElement());
			this.parent.getVoices().unregisterVoice(part.getVoice());
		}
	}
}
