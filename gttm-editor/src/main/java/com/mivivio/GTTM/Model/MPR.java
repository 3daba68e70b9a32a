/*
 * Keeps metric-structure data per voice: each voice id maps to a MetricRuleTree holding metric
 * positions, their dot counts and the rules applied at each level. setupMRObject reads either a
 * list of part elements, one per voice, or a single voice's metrics for the voice being edited,
 * and registers voices with the parent's Voices as it goes. The export methods rebuild XML from
 * the trees and attach the ids of the voice's notes that start at each metric position. They can
 * limit output to the edit voice, omit part wrappers, or rename part ids. File locations live on
 * the voices and are read back from the edit or default voice.
 */
package com.mivivio.GTTM.Model;

import com.mivivio.GTTM.Model.MusicXML.Note;
import com.mivivio.gttmeditor.Voices;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.jdom.Document;
import org.jdom.Element;

public class MPR extends PolyphonicMRObject {
	
	/**
	 * Parsed metric data for one voice, stored as metric positions kept in time order.
	 */
	public class MetricRuleTree
	{
		/**
		 * One rule applied at a given level of a metric position.
		 */
		public class MetricRule implements Comparable
		{
			public double level;
			public String rule;
			public MetricRule(double a,String d)
			{
				level=a;
				rule=d;
			}
			/**
			 * Orders by level, then by rule name. The level difference is scaled by 100000 and
			 * truncated, so levels 1.0 and 2.5 give -150000. Levels closer than 0.00001 that are
			 * not exactly equal compare as 0.
			 */
			@Override
			public int compareTo(Object o) {
				MetricRule n1=(MetricRule)o;
				if(level==n1.level)
					return rule.compareTo(n1.rule);
				else
					return (int)((level-n1.level)*100000);
			}
			
		}
		public class MPRMetric implements Comparable
		{
			public double at;
			public int dot;
			public List<MetricRule> applied=new ArrayList<MetricRule>();
			public MPRMetric(double a,int d)
			{
				at=a;
				dot=d;
			}
			/**
			 * Orders by time scaled by 100000 and truncated. Positions closer than about 0.00001
			 * compare equal, and the TreeSet keeps only the first one added.
			 */
			@Override
			public int compareTo(Object obj) {
				MPRMetric n1=(MPRMetric)obj;
				
				return (int)(at*100000-n1.at*100000);
			}
		}
		
		public TreeSet<MPRMetric> MRMPRule=new TreeSet<MPRMetric>();
		public double minMetrics;
		
		public MetricRuleTree(Element parent, Voices.Voice voice) {
			this.voice = voice;
			List ml=parent.getChildren("metric");
			Iterator mli=ml.iterator();
			double prevAt=0;
			while(mli.hasNext())
			{
				Element met=(Element)mli.next();
				int dot=Integer.parseInt(met.getAttributeValue("dot"));
				double att=Double.parseDouble(met.getAttributeValue("at"));
				MPRMetric mprmm=new MPRMetric(att,dot);
				 
				List apl=met.getChildren("applied");
				Iterator ala=apl.iterator();
				while(ala.hasNext())
				{
					Element aplieel=(Element)(ala.next());
					MetricRule mrr=new MetricRule(Double.parseDouble(aplieel.getAttributeValue("level")),aplieel.getAttributeValue("rule"));
					mprmm.applied.add(mrr);
				}
				MRMPRule.add(mprmm);
				// The smallest gap between metric elements that follow each other in file order.
				// With a single metric it equals that metric's time.
				if(MRMPRule.size()<=2 || att-prevAt<minMetrics)
					minMetrics=att-prevAt;
				prevAt=att;
			}
		}
		
		
		public boolean isShow(){
			return voice.isShow();
		}
		
		public Voices.Voice getVoice(){
			return voice;
		}
		
		private Voices.Voice voice;
	}
	
	public MPR(URL myURL, Profile pr)throws Exception{
		super(myURL, pr);
		prepareVectors();
	}
	
	public MPR(Reader ar, Profile pr) throws Exception {
		super(ar, pr);
		prepareVectors();
	}
	
	public MPR(Profile pr) throws Exception {
		super(pr);
		prepareVectors();
		MRDocument.setRootElement(new Element("MPR"));
	}
	
	public MPR(MRObject sourcex, Profile pr, Voices.Voice voice)throws Exception{
		super(sourcex, pr);
		prepareVectors();
		
		MPR source=(MPR)sourcex;
		// The source's metrics as they are now, edits included, under the source's URL;
		// setupMRObject builds the copy from them.
		MRDocument=source.exportXmlDocument(true, true);
		MRURL=source.MRURL;
	}
	
	@Override
	String getRootTagName() {
		return "MPR";
	}
	
	@Override
	public void setupMRObject() throws UIException
	{
		// Checked before anything is registered, so a wrong root leaves the voice table untouched.
		if(MRDocument.getRootElement().getName().compareToIgnoreCase("MPR")!=0)
			throw new UIException("The file is not of the expected type.");

		if(!containsOnlyKnownVoices())
			throw new UIException("The file contains metric data for voices for which you do not have music xml data. Please use [File > Import] to open only certain voices instead.");
		
		Iterator itr=MRDocument.getRootElement().getChildren("part").iterator();
		// If part children exist, each part is one voice. Otherwise the root's own metric children
		// belong to a single voice.
		if (itr.hasNext()){
			while(itr.hasNext())
			{
				Element voice=(Element)itr.next();
				String voiceID = voice.getAttributeValue("id");
				Voices.Voice newVoice = parent.getVoices().registerVoice(voiceID);
				metricRuleTree.put(voiceID, new MetricRuleTree(voice, newVoice));
				// A part's src attribute, when present, overrides the document URL as that voice's
				// MPR file name.
				String source = voice.getAttributeValue("src");
				if (source != null)
					newVoice.setMPRfilename(source);
				else
					newVoice.setMPRfilename(MRURL.toString());
			}
		}
		else
		{
			Voices.Voice voice = parent.getVoices().getEditVoice();
			// The default voice is used only when nothing is being edited and exactly one voice
			// exists; otherwise the user is asked to choose the voice to edit.
			if (voice == null && parent.getVoices().getNumberOfVoices() == 1)
				voice = parent.getVoices().getDefaultVoice();
			if (voice == null)
				throw new UIException("The file holds data for one voice but no voice is being edited. Please choose the voice to edit first.");
			metricRuleTree.put(voice.getId(), new MetricRuleTree(MRDocument.getRootElement(), voice));
			voice.setMPRfilename(MRURL.toString());
		}
	}
	
	public MetricRuleTree getMRMPRule(String voiceID)
	{
		return metricRuleTree.get(voiceID);
	}
	
	/**
	 * Called by each constructor right after super, giving every instance a fresh, empty voice
	 * table.
	 */
	@Override
	protected void prepareVectors(){
		metricRuleTree = new Hashtable<String, MetricRuleTree>();
	}

	/**
	 * Prefers the edit voice's stored file name, then the default voice's, and returns null when
	 * neither voice exists.
	 */
	public URL getURL() throws MalformedURLException {
		if (parent.getVoices().getEditVoice() != null)
			return new URL(parent.getVoices().getEditVoice().getMPRFilename());
		else if (parent.getVoices().getDefaultVoice() != null)
			return new URL(parent.getVoices().getDefaultVoice().getMPRFilename());
		else
			return null;
	}

	public String getURLString(){
		if (parent.getVoices().getEditVoice() != null)
			return parent.getVoices().getEditVoice().getMPRFilename();
		else if (parent.getVoices().getDefaultVoice() != null)
			return parent.getVoices().getDefaultVoice().getMPRFilename();
		else return null;
	}

	/**
	 * allParts false keeps only the voice being edited. writePartTags false puts metric elements
	 * directly under the root, so the metrics of several voices end up in one flat list. Voices
	 * come out in Hashtable enumeration order, which is not fixed.
	 */
	public Document exportXmlDocument(boolean allParts, boolean writePartTags)
	{
		MXML am=parent.getMXML();
		Document doc=new Document();
		Element root=new Element("MPR");
		Enumeration e = getVoiceEnumeration();
		while(e.hasMoreElements())
		{
			MetricRuleTree mrt = (MetricRuleTree)e.nextElement();

			if (!allParts && !mrt.getVoice().isEdit())
				continue;
			

			Element part=new Element("part");
			String id=mrt.getVoice().getId();
			part.setAttribute("id",id);
			
			// Start-time set of this voice's notes only, used to attach note ids to each metric.
			SortedSet ns=am.getContent().getNoteStartTimeSet(id);
			Iterator it=mrt.MRMPRule.iterator();
			while(it.hasNext())
			{
				MetricRuleTree.MPRMetric m=(MetricRuleTree.MPRMetric)it.next();
				Element el=new Element("metric");
				el.setAttribute("dot", ""+m.dot);
				el.setAttribute("at", ""+m.at);
				
				Iterator ai=m.applied.iterator();
				while(ai.hasNext())
				{
					MetricRuleTree.MetricRule mi=(MetricRuleTree.MetricRule)ai.next();
					Element eapl=new Element("applied");
					eapl.setAttribute("level", ""+mi.level);
					eapl.setAttribute("rule", ""+mi.rule);
					el.addContent(eapl);
				}
				
				// notes starting within a small window around this metric position
				Note fn=new Note();
				Note en=new Note();
				fn.setAbsoluteTime(m.at-0.0001);
				en.setAbsoluteTime(m.at+0.0001);
				SortedSet s1=ns.tailSet(fn);
				SortedSet s2=ns.headSet(en);
				// The headSet and tailSet results are views backed by ns. Copying them into
				// HashSets lets retainAll intersect them without removing notes from the shared
				// start-time set.
				Set dds=new HashSet(s1);
				Set ddt=new HashSet(s2);
				dds.retainAll(ddt);
				Iterator ssi=dds.iterator();
				while(ssi.hasNext())
				{
					Note an=(Note)ssi.next();
					Element nn=new Element("note");
					nn.setAttribute("id", an.getIdName());
					el.addContent(nn);
				}
				if(writePartTags)
					part.addContent(el);
				else
					root.addContent(el);
			}
			if(writePartTags)
				root.addContent(part);
			
		}
		doc.setRootElement(root);
		
		return doc;
	}

	/**
	 * choices maps a voice's id to the part id written out, and voices without an entry are left
	 * out. Notes are still looked up under the old id, so renaming does not change which notes are
	 * attached. Part wrappers are always written.
	 */
	public Document exportXmlDocument(Hashtable<String, String> choices)
	{
		MXML am=parent.getMXML();
		Document doc=new Document();
		Element root=new Element("MPR");
		Enumeration e = getVoiceEnumeration();
		while(e.hasMoreElements())
		{
			MetricRuleTree mrt = (MetricRuleTree)e.nextElement();
			String oldID = mrt.getVoice().getId();
			String partID = choices.get(oldID);

			if (partID != null) {
				Element part=new Element("part");
				part.setAttribute("id",partID);

				SortedSet ns=am.getContent().getNoteStartTimeSet(oldID);
				Iterator it=mrt.MRMPRule.iterator();
				while(it.hasNext())
				{
					MetricRuleTree.MPRMetric m=(MetricRuleTree.MPRMetric)it.next();
					Element el=new Element("metric");
					el.setAttribute("dot", ""+m.dot);
					el.setAttribute("at", ""+m.at);

					Iterator ai=m.applied.iterator();
					while(ai.hasNext())
					{
						MetricRuleTree.MetricRule mi=(MetricRuleTree.MetricRule)ai.next();
						Element eapl=new Element("applied");
						eapl.setAttribute("level", ""+mi.level);
						eapl.setAttribute("rule", ""+mi.rule);
						el.addContent(eapl);
					}

					Note fn=new Note();
					Note en=new Note();
					fn.setAbsoluteTime(m.at-0.0001);
					en.setAbsoluteTime(m.at+0.0001);
					SortedSet s1=ns.tailSet(fn);
					SortedSet s2=ns.headSet(en);
					Set dds=new HashSet(s1);
					Set ddt=new HashSet(s2);
					dds.retainAll(ddt);
					Iterator ssi=dds.iterator();
					while(ssi.hasNext())
					{
						Note an=(Note)ssi.next();
						Element nn=new Element("note");
						nn.setAttribute("id", an.getIdName());
						el.addContent(nn);
					}
					part.addContent(el);
				}
				root.addContent(part);	
			}
		}
		doc.setRootElement(root);

		return doc;
	}

	/**
	 * Yields the MetricRuleTree values, not the voice ids.
	 */
	public Enumeration getVoiceEnumeration()
	{
		return metricRuleTree.elements();
	}

	@Override
	public void createXMLDocument() {
		// Always the full form: every voice, each wrapped in its part element.
		MRDocument=exportXmlDocument(true, true);
	}

	public void exportXMLDocumentToFile(String filename, boolean allVoices) throws IOException
	{
		Document doc = exportXmlDocument(allVoices, true);
		saveToFile(filename, doc);
	}

	public void exportXMLDocumentToWriter(Writer writer, boolean allVoices) throws IOException
	{
		Document doc = exportXmlDocument(allVoices, true);
		saveToWriter(writer, doc);
	}

	/**
	 * Writes only the edit voice's metrics with no part wrapper. This is the single-voice layout
	 * that setupMRObject reads through its no-part branch.
	 */
	public void exportEditVoiceToFileWithoutPartTags(String filename) throws IOException
	{
		Document doc = exportXmlDocument(false, false);
		saveToFile(filename, doc);
	}

	public void exportAllVoicesToFileWithoutPartTags(String filename) throws IOException
	{
		Document doc = exportXmlDocument(true, false);
		saveToFile(filename, doc);
	}

	public void exportXMLDocumentToFile(String filename, Hashtable<String, String> choices) throws IOException
	{
		Document doc = exportXmlDocument(choices);
		saveToFile(filename, doc);
	}

	/**
	 * Removes each tree's voice from the parent's Voices. The trees themselves stay in
	 * metricRuleTree.
	 */
	public void unregisterVoices()
	{
		Enumeration e = getVoiceEnumeration();
		while(e.hasMoreElements())
		{
			MetricRuleTree part = (MetricRuleTree)e.nextElement();
			parent.getVoices().unregisterVoice(part.getVoice());
		}
	}
	
	/**
	 * Keyed by voice id and filled by setupMRObject.
	 */
	public Hashtable<String, MetricRuleTree> metricRuleTree;
}
