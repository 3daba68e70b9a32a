/*
 * Holds, for each voice, a tree of perceptual groups over that voice's notes, plus the
 * grouping-rule labels applied at given times, and reads both from a GPR document and writes them
 * back. setupMRObject walks the root or each part element and builds one top-level GPRule per
 * voice into GGPRule. Each GPRule constructor records applied labels in GPRAppliedMap, keyed by
 * the start time of the next note. Editing methods on GPRule split, flatten or dissolve groups,
 * then recompute start time and duration up the tree and reset cached nesting levels. Export
 * rebuilds elements from the trees and writes each applied label before the child that starts at
 * its key time.
 */
package com.mivivio.GTTM.Model;

import com.mivivio.GTTM.Editor.GPRContour;
import com.mivivio.GTTM.Model.MusicXML.Note;
import com.mivivio.GTTM.Model.MusicXML.StartTimeComparator;
import com.mivivio.GTTM.Model.MusicXML.TimeInterface;
import com.mivivio.gttmeditor.Voices;

import java.awt.geom.GeneralPath;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.jdom.Document;
import org.jdom.Element;

public class GPR extends PolyphonicMRObject {

	private boolean showBrackets;
	private boolean showContours;

	/**
	 * Start time of the last note read while parsing. It is shared by every GPRule under
	 * construction, so an applied element is placed after the note read just before it.
	 */
	double currentPos = 0.0f;
	
	/**
	 * Rule labels applied at one time point in a voice; several labels at the same time share one
	 * instance.
	 */
	public class GPRApplied {
		public double at;
		public List rule;

		public GPRApplied(String r, double a) {
			rule = new ArrayList();
			rule.add(r);
			at = a;
		}

		public GPRApplied(double a) {
			rule = new ArrayList();
			at = a;
		}

		public void add(String r) {
			rule.add(r);
		}
	}

	/**
	 * Music represents usually a sequence of Notes. A set of adjacent notes
	 * forming a perceptional group (group in short hereinafter) which in whole
	 * forms a phrase, a period, or a motive of an entire piece or a voice.
	 * Groups can also be separated and hard to perceive as a group at first. But
	 * these kind of groups are able to represent a hierachical perceptional
	 * structure.
	 */
	public class GPRule implements TimeInterface {

		/**
		 * Holds notes and nested groups mixed, in the order they were parsed or inserted, not by
		 * time. createElement and the split methods sort a copy by start time.
		 */
		private List<TimeInterface> children;

		private GPRule gpParent;
		/**
		 * Start of the earliest contained note. The duration runs to the start of the voice's next
		 * note after the group; see updateTime.
		 */
		private double absoluteTime;
		private double duration;
		private GeneralPath graph;
		public GPRContour contour;
		/**
		 * Cached nesting depth; -1 means stale, and getLevel then recomputes it.
		 */
		private int level;
        private Voices.Voice voice;


        public GeneralPath getGraph() {
            return graph;
        }

        public void setGraph(GeneralPath graph) {
            this.graph = graph;
        }

		/**
		 * Builds the group element from the children in start-time order, writing applied labels
		 * just before the child whose start time is their key. copiedMap is a per-export copy
		 * whose entries are removed once written. A label keyed at a nested group's start is
		 * therefore written before that group at the outer level, and not again inside it at the
		 * group's first note.
		 */
		private Element createElement(Map copiedMap) {
			Element el = new Element("group");

			TreeSet as = new TreeSet(new StartTimeComparator());
			as.addAll(children);
			Iterator it = as.iterator();
			while (it.hasNext()) {
				TimeInterface ti = (TimeInterface) it.next();

				double dd = ti.getAbsoluteTime();
				// Lookup needs an exact Double match, which holds because the constructor keys
				// each label at the next note's own start time.
				GPRApplied agp = (GPR.GPRApplied) copiedMap.get(new Double(dd));
				if (agp != null) {
					copiedMap.remove(new Double(dd));

					Iterator agsi = agp.rule.iterator();

					while (agsi.hasNext()) {
						String rule = (String) agsi.next();
						Element app = new Element("applied");
						app.setAttribute("rule", rule);
						el.addContent(app);
					}
				}

				if (ti instanceof Note) {
					Element nt = new Element("note");
					nt.setAttribute("id", ((Note) ti).getIdName());
					el.addContent(nt);
				} else if (ti instanceof GPRule) {
					// Recurses with the same map, so entries removed at any depth are gone for the
					// whole tree.
					Element nc = ((GPRule) ti).createElement(copiedMap);
					el.addContent(nc);
				}
			}
			// A rule after the voice's last note is keyed at that note's end, where no child
			// starts, so the top-level group that holds the note writes it after its children.
			TreeSet voiceNotes = gpParent == null ? parent.getMXML().getContent().getNoteStartTimeSet(voice.getId()) : null;
			if (voiceNotes != null && getContaindNotes().contains(voiceNotes.last())) {
				Note lastnote = (Note) voiceNotes.last();
				GPRApplied agp = (GPR.GPRApplied) copiedMap.remove(new Double(lastnote.getAbsoluteTime() + lastnote.getDuration()));
				for (int i = 0; agp != null && i < agp.rule.size(); i++) {
					Element app = new Element("applied");
					app.setAttribute("rule", (String) agp.rule.get(i));
					el.addContent(app);
				}
			}
			return el;
		}

		/**
		 * Builds a group from a group or part element. Nested group elements become child GPRules,
		 * note elements are resolved by id through the MXML, and applied elements go into the
		 * voice's applied map. group may be null for the empty groups the split methods create and
		 * fill afterwards. p only selects the parse path; gpParent is set later, when the parent
		 * adds this group as a child.
		 */
		public GPRule(Element group, GPRule p, Voices.Voice voice) {
            children = new ArrayList<TimeInterface>();
			contour = new GPRContour(this);

            this.voice=voice;
            // Ensures that every voice with a group has an applied map, which export relies on
            // when it copies that map.
            if(GPRAppliedMap.get(this.voice.getId())==null)GPRAppliedMap.put(this.voice.getId(), new HashMap<Double, GPRApplied>());

			MXML amx = parent.getMXML();
			// A top-level element without nested groups becomes one group over all of the voice's
			// notes; its own note and applied children are not read.
			if (p == null && group.getChildren("group").size() == 0) {
				// toplevel
				if (amx != null) {
					addAllToChild(amx.getContent().getNoteStartTimeSet(this.voice.getId()));
				}
			} else {

				if (p == null) {
					// Reset at each top-level parse, so positions left from a previously parsed
					// voice do not shift this voice's labels.
					currentPos=0;
				}
				if (group != null) {
					List cc = group.getChildren();
					Iterator ci = cc.iterator();
					while (ci.hasNext()) {
						Element cie = (Element) ci.next();
						if (cie.getName().compareToIgnoreCase("group") == 0) {

							GPRule ang = new GPRule(cie, this,this.voice);
							addToChild(ang);
						} else if (cie.getName().compareToIgnoreCase("note") == 0) {
							String nid = cie.getAttributeValue("id");
							Note aNote = amx.getNoteFromID(nid);

							if (aNote != null) {
								addToChild(aNote);
								// Applied elements that follow are keyed after this note.
								currentPos = aNote.getAbsoluteTime();
							}
						} else if (cie.getName().compareToIgnoreCase("applied") == 0) {
							Note n1 = new Note();
							// Probe just past the current position, so tailSet begins at the next
							// note. For example, after the note at 2.0 the probe is at 2.0001, and
							// a note at 3.0 becomes the key, marking the boundary between the two
							// notes.
							n1.setAbsoluteTime(currentPos + 0.0001);
							TreeSet startTimeSet = amx.getContent().getNoteStartTimeSet(this.voice.getId());
							double at;
							if (startTimeSet != null) {
								SortedSet as = startTimeSet.tailSet(n1);
								if (as.size() > 0) {
									at = ((TimeInterface) as.first()).getAbsoluteTime();
								} else {
									// With no later note, the label marks the end of the voice,
									// keyed at the last note's start plus its duration;
									// createElement writes it after the top-level children.
									Note lastnote = (Note) amx.getContent().getNoteStartTimeSet(this.voice.getId()).last();
									at = lastnote.getAbsoluteTime() + lastnote.getDuration();
								}

								// Labels at the same time accumulate in one GPRApplied, in
								// document order.
								GPRApplied ap = (GPRApplied) GPRAppliedMap.get(this.voice.getId()).get(new Double(at));
								if (ap == null) {
									GPRAppliedMap.get(this.voice.getId()).put(new Double(at),
										new GPRApplied(cie.getAttributeValue("rule"), at));
								} else {
									ap.add(cie.getAttributeValue("rule"));
								}
							}
						}
					}
				}

			}

			// Runs after the children are parsed, so the span covers all of them. A nested group
			// reaching this line has no gpParent yet, so propagation stops there until the parent
			// makes its own call.
			updateTime();

			level = -1;
		}

		/**
		 * Recomputes start and duration from the contained notes, dissolves a lone child group,
		 * then repeats for every ancestor. Example: voice notes at 0, 1, 2 and 3, each lasting 1.
		 * A group over the first two starts at 0 and lasts 2, up to the note at 2. A group
		 * starting at 3 that holds the last note runs to 3 + 1, giving duration 1. With no
		 * contained notes, the time fields keep their values.
		 */
		public void updateTime() {
			Set sa = getContaindNotes();
			if (sa.size() > 0) {
				TreeSet<TimeInterface> noteListStartOrder = new TreeSet<TimeInterface>(new StartTimeComparator());
				noteListStartOrder.addAll(sa);

				Note fn = (Note) noteListStartOrder.first();
				Note en = (Note) noteListStartOrder.last();

				Note ex = new Note();
				// Probe slightly after the last note's start, so tailSet begins at the voice's
				// next note rather than at that note.
				ex.setAbsoluteTime(en.getAbsoluteTime() + 0.001);

				MXML am = parent.getMXML();
				TreeSet startTimeSet = am.getContent().getNoteStartTimeSet(voice.getId());
				if (startTimeSet != null) {
					SortedSet ss = startTimeSet.tailSet(ex);

					this.absoluteTime = fn.getAbsoluteTime();

					if (ss.size() > 0) {
						this.duration = ((Note) ss.first()).getAbsoluteTime() - absoluteTime;
					} else {
						this.duration = en.getAbsoluteTime() + en.getDuration() - absoluteTime;
					}
				}
			}

			// A group whose only child is a group covering the same notes adds no structure. The
			// grandchildren are therefore lifted into this group and get it as their gpParent.
			if (children.size() == 1) {
				TimeInterface onlyChild = (TimeInterface) children.toArray()[0];
				if (onlyChild instanceof GPRule) {
					if (((GPRule) onlyChild).getContaindNotes().equals(sa)) {
						// Unnecessary group split
						removeFromChild(onlyChild);
						addAllToChild(((GPRule) onlyChild).children);
					}
				}
			}

			// Ancestor spans depend on this one, so they are recomputed from the bottom up.
			if (gpParent != null)
				gpParent.updateTime();

		}

		/**
		 * Children must be added through these helpers so that nested groups get their gpParent
		 * link, which updateTime, level invalidation and divideHere all follow.
		 */
		private void addToChild(TimeInterface at) {
			if (at instanceof GPRule)
				((GPRule) at).gpParent = this;
			children.add(at);
		}

		private void addAllToChild(Collection<TimeInterface> ata) {
			Iterator aiai = ata.iterator();
			while (aiai.hasNext()) {
				TimeInterface at = (TimeInterface) aiai.next();
				if (at instanceof GPRule)
					((GPRule) at).gpParent = this;
				children.add(at);
			}
		}

		private void removeFromChild(TimeInterface at) {
			children.remove(at);
		}

		private void removeAllFromChild(Collection<TimeInterface> ata) {
			Iterator aiai = ata.iterator();
			while (aiai.hasNext()) {
				TimeInterface at = (TimeInterface) aiai.next();
				children.remove(at);
			}
		}

		private void clearChild() {
			children.clear();
		}

		/**
		 * Collects notes recursively through nested groups into a new set on each call, so callers
		 * may modify the result.
		 */
		public Set getContaindNotes() {
			Set aSet = new HashSet();

			Iterator ci = children.iterator();
			while (ci.hasNext()) {
				TimeInterface cn = (TimeInterface) ci.next();
				if (cn instanceof Note) {
					aSet.add(cn);
				} else if (cn instanceof GPRule) {
					aSet.addAll(((GPRule) cn).getContaindNotes());
				}
			}
			return aSet;
		}

		/**
		 * Returns direct child groups only, not deeper ones.
		 */
		public Set getContaindGroups() {
			Set aSet = new HashSet();

			Iterator ci = children.iterator();
			while (ci.hasNext()) {
				TimeInterface cn = (TimeInterface) ci.next();
				if (cn instanceof GPRule) {
					aSet.add(cn);
				}
			}
			return aSet;
		}

		/**
		 * Climbs to the root before clearing, so the whole tree is reset, since a change anywhere
		 * can alter the level of every ancestor.
		 */
		private void invalidateLevelsUp() {
			if (gpParent != null) {
				gpParent.invalidateLevelsUp();
			} else {
				invalidateLevelsDown();
			}
		}

		private void invalidateLevelsDown() {
			level = -1;
			Iterator sgi = getContaindGroups().iterator();
			while (sgi.hasNext()) {
				GPRule sg = (GPRule) sgi.next();
				sg.invalidateLevelsDown();
			}
		}

		/**
		 * Leaf groups get 0, and other groups one more than their highest child level, fetched
		 * through getLevel. Example: children A with no subgroups (0) and B holding one leaf group
		 * (1) give 1 + 1 = 2.
		 */
		private void updateLevel() {
			level = 0;
			Iterator sgi = getContaindGroups().iterator();

			int highestLevel = 0;

			if (sgi.hasNext()) {
				level = 1;
			}
			while (sgi.hasNext()) {
				GPRule sg = (GPRule) sgi.next();
				int l = sg.getLevel();
				if (l > highestLevel)
					highestLevel = l;
			}
			level += highestLevel;
		}

		public int getLevel() {
			if (level == -1) {
				updateLevel();
			}
			return level;
		}

		/**
		 * Hands the selected notes this group holds down to its child groups; note children are
		 * passed over.
		 */
		public void addGPRuleFromNotes(Collection noteSet) {
			// Narrows the collection to the selected notes inside this group and removes them from
			// the caller's collection, so the argument is modified.
			Set cn = getContaindNotes();
			cn.retainAll(noteSet);
			noteSet.removeAll(cn);
			Iterator ci = children.iterator();
			while (ci.hasNext()) {
				Object gci = ci.next();
				if (gci instanceof GPRule)
					((GPRule) gci).addGPRuleFromNotes(cn);
			}
		}

		public double getAbsoluteTime() {
			return absoluteTime;
		}

		public double getDuration() {
			return duration;
		}

		/**
		 * Dissolves this group into its parent: the children move up and this group is removed. A
		 * top-level group has no parent and is left unchanged. gpParent still points to the former
		 * parent, so invalidateLevelsUp still reaches the root.
		 */
		public void deleteOnlyThisGPRule() {

			if (gpParent != null) {
				GPRule par = gpParent;
				par.addAllToChild(children);
				clearChild();
				par.removeFromChild(this);

				par.updateTime();
				invalidateLevelsUp();
			}
		}

		/**
		 * Flattens the subtree: every nested group is dropped and the contained notes become
		 * direct children.
		 */
		public void deleteAllDesendant() {
			Set as = getContaindNotes();
			clearChild();
			addAllToChild(as);

			updateTime();
			invalidateLevelsUp();
		}

		/**
		 * Replaces this group in its parent with two sibling groups split at divTime. It acts only
		 * when divTime equals the start of a child and children exist on both sides; otherwise
		 * nothing changes and the two new groups are discarded. A top-level group has no parent,
		 * so it is not split here.
		 */
		public void divideHere(double divTime) {
			if (gpParent != null) {
				GPRule par = gpParent;

				TreeSet<TimeInterface> gListStartOrder = new TreeSet<TimeInterface>(new StartTimeComparator());
				gListStartOrder.addAll(children);
				if (gListStartOrder.size() > 0) {

					// Probe just before divTime, so headSet holds the children starting before it
					// and tailSet the rest. Example: with children at 0, 1, 2 and 3 and divTime 2,
					// the probe is at 1.9999 and the halves are {0, 1} and {2, 3}. With divTime
					// 1.5 the check below fails, because the tail starts at 2.
					Note dn = new Note();
					dn.setAbsoluteTime(divTime - 0.0001);
					dn.setDuration(0.0001);
					SortedSet fh = gListStartOrder.headSet(dn);
					SortedSet eh = gListStartOrder.tailSet(dn);

					GPRule first = new GPRule(null, par,this.voice);
					GPRule end = new GPRule(null, par,this.voice);
					Set an = new HashSet();
					if (fh.size() > 0 && eh.size() > 0) {
						TimeInterface ti = (TimeInterface) eh.first();
						if (ti.getAbsoluteTime() == divTime) {
							first.addAllToChild(fh);
							an.add(first);
							end.addAllToChild(eh);
							an.add(end);

							// The halves are timed before they have a parent, so these calls do
							// not propagate; par.updateTime below does that once they are
							// attached.
							first.updateTime();
							end.updateTime();

							clearChild();
							par.addAllToChild(an);
							par.removeFromChild(this);

							par.updateTime();

							invalidateLevelsUp();

						}
					}
				}
			}
		}

		/**
		 * Works like divideHere, but the two halves become children of this group, so it also
		 * works on a top-level group.
		 */
		public void divideHereAndCreateSubGroups(double divTime) {
			TreeSet<TimeInterface> gListStartOrder = new TreeSet<TimeInterface>(new StartTimeComparator());
			gListStartOrder.addAll(children);
			if (gListStartOrder.size() > 0) {

				Note dn = new Note();
				dn.setAbsoluteTime(divTime - 0.0001);
				dn.setDuration(0.0001);
				SortedSet fh = gListStartOrder.headSet(dn);
				SortedSet eh = gListStartOrder.tailSet(dn);

				GPRule first = new GPRule(null, GPRule.this,voice);
				GPRule end = new GPRule(null, GPRule.this,voice);
				Set an = new HashSet();
				if (fh.size() > 0 && eh.size() > 0) {
					TimeInterface ti = (TimeInterface) eh.first();
					if (ti.getAbsoluteTime() == divTime) {
						first.addAllToChild(fh);
						an.add(first);
						end.addAllToChild(eh);
						an.add(end);

						first.updateTime();
						end.updateTime();

						clearChild();
						addAllToChild(an);

						updateTime();
						invalidateLevelsUp();

					}
				}
			}
		}

		public GPRule getParent() {
			return gpParent;
		}

        public boolean isShow() {
            return voice.isShow();
        }

        public Voices.Voice getVoice() {
            return voice;
        }
	}

	/**
	 * Top-level group for each voice id. Hashtable enumeration order is unspecified, so the order
	 * of exported parts is too.
	 */
	private Hashtable<String, GPRule> GGPRule;
	/**
	 * For each voice id, a map from time to GPRApplied.
	 */
	private Hashtable<String, Map> GPRAppliedMap;

	/**
	 * Replaces both maps with empty ones, dropping any trees built earlier; setupMRObject calls it
	 * before rebuilding.
	 */
	@Override
    protected void prepareVectors() {
		GGPRule = new Hashtable();
		GPRAppliedMap = new Hashtable();
	}
	
	public GPR(URL myURL, Profile pr) throws Exception {
		super(myURL, pr);
		prepareVectors();
	}

	public GPR(Reader ar, Profile pr) throws Exception {
		super(ar, pr);
		prepareVectors();
	}

    public GPR(Profile pr) throws Exception {
        super(pr);
        prepareVectors();
        MRDocument.setRootElement(new Element("GPR"));
    }

	public GPR(MRObject sourcex, Profile pr) throws Exception {
		super(sourcex, pr);
		prepareVectors();
		GPR source = (GPR) sourcex;
		// The source's groups as they are now, edits included, under the source's URL;
		// setupMRObject builds the copy from them.
		MRDocument = source.exportXmlDocument(true, true);
		MRURL = source.MRURL;
	}

	public GPRule getGPRule(String id) {
		return GGPRule.get(id);
	}

    /**
     * Uses the edit voice's GPR filename first, else the default voice's, else returns null. A
     * filename that is not a valid URL throws MalformedURLException.
     */
    public URL getURL() throws MalformedURLException{
        if(parent.getVoices().getEditVoice()!=null){
            return new URL(parent.getVoices().getEditVoice().getGPRFilename());
        }
        else if(parent.getVoices().getDefaultVoice()!=null){
            return new URL(parent.getVoices().getDefaultVoice().getGPRFilename());
        }
        return null;
     }
    public String getURLString(){
        if(parent.getVoices().getEditVoice()!=null){
            return parent.getVoices().getEditVoice().getGPRFilename();
        }
        else if(parent.getVoices().getDefaultVoice()!=null){
            return parent.getVoices().getDefaultVoice().getGPRFilename();
        }
        return null;
     }
	public Map getGPRAppliedMap(String voiceID) {
		return GPRAppliedMap.get(voiceID);
	}

	/**
	 * Requires a root named GPR and no unknown voices; otherwise it throws UIException. A document
	 * with part elements yields one tree per part, registering the voice and taking its filename
	 * from src or else from this object's URL. Otherwise the whole root is read as one tree, for
	 * the edit voice, or for the default voice when exactly one voice exists.
	 */
	@Override
	public void setupMRObject() throws UIException {
		prepareVectors();

		if (MRDocument.getRootElement().getName().compareToIgnoreCase("GPR") != 0) {
                    throw new UIException("The file is not of the expected type.");
		} else{
                    if(!containsOnlyKnownVoices()){
                        throw new UIException("The file contains groups for voices for which you do not have music xml data. Please use [File > Import] to open only certain voices instead.");
                    }
                    Iterator itr = MRDocument.getRootElement().getChildren("part").iterator();
                    if(itr.hasNext()){
                        while (itr.hasNext()) {
                            Element voice = (Element)itr.next();
                            String voiceID = voice.getAttributeValue("id");
                            Voices.Voice newVoice = parent.getVoices().registerVoice(voiceID);
                            GGPRule.put(voiceID, new GPRule(voice, null, newVoice));
                            String source = voice.getAttributeValue("src");
                            if(source!= null) newVoice.setGPRfilename(source);
                            else newVoice.setGPRfilename(MRURL.toString());

                        }
                        
                    }
                    else{
                        Voices.Voice voice = parent.getVoices().getEditVoice();
                        if(voice==null && parent.getVoices().getNumberOfVoices()==1){
                            voice = parent.getVoices().getDefaultVoice();
                        }
                        if(voice==null){
                            throw new UIException("The file holds data for one voice but no voice is being edited. Please choose the voice to edit first.");
                        }
                        GGPRule.put(voice.getId(), new GPRule(MRDocument.getRootElement(), null, voice));
                        voice.setGPRfilename(MRURL.toString());
                    }
                }

	}

        @Override
	String getRootTagName(){
            return "GPR";
	}

    /**
     * Creates a new DOM document of the grouping structure
     * @param allParts Include all voices irrespective of whether they are selected, otherwise only the edit voice
     * @param writePartTags Whether or not to write part tags to the document
     * @return the created DOM document
     */
    public Document exportXmlDocument(boolean allParts, boolean writePartTags){

        Document doc = new Document();
        Element root = new Element("GPR");
        Enumeration e = getVoiceEnumeration();

        while (e.hasMoreElements()) {

            GPRule agr = (GPRule)e.nextElement();
            // With allParts false, only the edit voice is written.
            if(!allParts && !agr.getVoice().isEdit()) continue;
            if(writePartTags){
                Element part = new Element("part");
                String id = agr.getVoice().getId();
                part.setAttribute("id", id);
                // Copies the applied map because createElement removes entries as it writes them;
                // the stored map stays intact for later exports.
                part.addContent(agr.createElement(new HashMap(GPRAppliedMap.get(id))));
                root.addContent(part);
            }
            else{
                root.addContent(agr.createElement(new HashMap(GPRAppliedMap.get(agr.getVoice().getId()))));
            }
        }
        doc.setRootElement(root);
        return doc;
    }

    /**
     * Writes only the voices named in choices, each under its mapped part id; the applied map is
     * still looked up by the old id.
     */
    public Document exportXmlDocument(Hashtable<String, String> choices) {
        Document doc = new Document();
        Element root = new Element("GPR");
        Enumeration e = getVoiceEnumeration();
        while (e.hasMoreElements()) {

            GPRule agr = (GPRule)e.nextElement();
            String oldID = agr.getVoice().getId();
            String partID = choices.get(oldID);
            if(partID!=null){
                Element part = new Element("part");
                part.setAttribute("id", partID);
                part.addContent(agr.createElement(new HashMap(GPRAppliedMap.get(oldID))));
                root.addContent(part);
            }
        }
        doc.setRootElement(root);
        return doc;
    }

    public Enumeration getVoiceEnumeration(){

        return GGPRule.elements();
    }

	@Override
	public void createXMLDocument() {
            // Stores the current trees as the document, with part tags for every voice.
            MRDocument = exportXmlDocument(true, true);
	}

    public void exportXMLDocumentToFile(String filename, boolean allVoices) throws IOException {
        Document doc = exportXmlDocument(allVoices, true);
        saveToFile(filename, doc);
    }
    public void exportXMLDocumentToWriter(Writer writer, boolean allVoices) throws IOException {
        Document doc = exportXmlDocument(allVoices, true);
        saveToWriter(writer, doc);
    }
    public void exportEditVoiceToFileWithoutPartTags(String filename) throws IOException {
        Document doc = exportXmlDocument(false, false);
        saveToFile(filename, doc);
    }
    public void exportAllVoicesToFileWithoutPartTags(String filename) throws IOException {
        Document doc = exportXmlDocument(true, false);
        saveToFile(filename, doc);
    }
    
    public void exportXMLDocumentToFile(String filename, Hashtable<String,String> choices) throws IOException {
        Document doc = exportXmlDocument(choices);

        saveToFile(filename, doc);
    }

    /**
     * Releases, from the voice registry, each voice that has a group tree.
     */
    public void unregisterVoices() {

        Enumeration e = getVoiceEnumeration();
        while(e.hasMoreElements()){
            GPRule part = (GPRule)e.nextElement();
            
            parent.getVoices().unregisterVoice(part.getVoice());
        }
    }

	public boolean isShowBrackets() {
		return showBrackets;
	}

	public void setShowBrackets(boolean show) {
		showBrackets = show;
	}
	public boolean isShowContours() {
		return showContours;
	}

	public void setShowContours(boolean show) {
		showContours = show;
	}

    /**
     * Counts as shown when brackets or contours are enabled; visibility is controlled through
     * those two flags, and setShow throws.
     */
    @Override
    public boolean isShow() {
        return showBrackets||showContours;
    }

    @Override
    public void setShow(boolean show) {
        throw new UnsupportedOperationException("Not supported!");
    }
}
