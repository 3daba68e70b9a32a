/*
 * Holds a hierarchy of labelled time spans over the score's notes. Each HMGroup is either a region
 * or a chord-span, and its children are notes or nested groups. The tree is read recursively from
 * a JDOM element: its region, chord-span and note children become groups, or notes looked up by
 * id. createElement writes the tree back out with children in start-time order. A group's start
 * and duration are derived from the notes it contains, and updateTime pushes them up through
 * gpParent, so the editing methods that move children end by calling it.
 */
package com.mivivio.GTTM.Model;

import com.mivivio.GTTM.Model.MusicXML.Note;
import com.mivivio.GTTM.Model.MusicXML.StartTimeComparator;
import com.mivivio.GTTM.Model.MusicXML.TimeInterface;

import java.io.Reader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.jdom.Document;
import org.jdom.Element;

public class HM extends MRObject{
	/**
	 * One node of the tree; the outer HM keeps only the root in GHMGroup, and every other node is
	 * reached through children.
	 */
	public class HMGroup implements TimeInterface
	{
		/**
		 * Serializes this group and, recursively, its subgroups. isRegion decides between a region
		 * element with a label attribute and a chord-span element whose label goes into deg. Notes
		 * are written only as id references.
		 */
		private Element createElement()
		{
			Element el;
			
			if(isRegion)
			{
				el=new Element("region");
				el.setAttribute("label", label);
			}
			else
			{
				el=new Element("chord-span");
				el.setAttribute("deg", label);
			}
			
			// children keeps insertion order, so sorting a copy here makes the written order
			// follow start time rather than edit history.
			Set as=new TreeSet(new StartTimeComparator());
			as.addAll(children);
			Iterator it=as.iterator();;
			while(it.hasNext())
			{
				TimeInterface ti=(TimeInterface)it.next();
				ti.getAbsoluteTime();
				if(ti instanceof Note)
				{
					Element nt=new Element("note");
					nt.setAttribute("id", ((Note)ti).getIdName());
					el.addContent(nt);
				}
				else if(ti instanceof HMGroup)
				{
					Element nc=((HMGroup)ti).createElement();
					el.addContent(nc);
				}
			}
			
			return el;
		}
		
		/**
		 * p is only tested for null; the gpParent link is set afterwards by the caller's
		 * addToChild. With a null group neither branch runs and the group starts empty, as the
		 * split and wrap methods need.
		 */
		public HMGroup(Element group, HMGroup p)
		{
			MXML amx=parent.getMXML();
			// An empty root element with no parent stands for "nothing analysed yet". The root is
			// then filled with every note of the piece as a region labelled root.
			if( p==null && group!=null && group.getChildren().size()==0)
			{
				//set the complete region
				if(amx!=null)
				{
					addAllToChild(amx.getContent().getNoteStartTimeSet());
					setRegion(true);
					setLabel("root");
				}
			}
			else if(group!=null)
			{
				if(group.getName().compareToIgnoreCase("region")==0 )
				{
					setRegion(true);
					String lb=group.getAttributeValue("label");
					setLabel(lb);
				}
				else if(group.getName().compareToIgnoreCase("chord-span")==0 )
				{
					setRegion(false);
					String lb=group.getAttributeValue("deg");
					setLabel(lb);
				}
				
				// done the region creating
				List cc=group.getChildren();
				Iterator ci=cc.iterator();
				while(ci.hasNext())
				{
					Element cie=(Element)ci.next();
					if(cie.getName().compareToIgnoreCase("region")==0)
					{
						HMGroup ang=new HMGroup(cie, this);
						addToChild(ang);
					}
					else if(cie.getName().compareToIgnoreCase("chord-span")==0)
					{
						HMGroup ang=new HMGroup(cie, this);
						addToChild(ang);
					}
					else if(cie.getName().compareToIgnoreCase("note")==0)
					{
						String id=cie.getAttributeValue("id");
						// Note ids with no match in the score are skipped silently, so the group
						// keeps only the notes it can resolve.
						Note aNote=amx.getNoteFromID(id);
						if(aNote!=null)
							addToChild(aNote);
					}
				}
			}
			// Recomputes this group's span from the notes just added. An empty group keeps its
			// previous absoluteTime and duration.
			updateTime();
		}
		
		/**
		 * The span starts at the earliest contained note and runs up to the start of the first
		 * note in the whole piece that comes after this group's last note. If no such note exists,
		 * it runs to the end of the last note. The recomputation then repeats in each ancestor up
		 * to the root.
		 */
		public void updateTime()
		{
			Set sa=getContaindNotes();
			if(sa.size()>0)
			{
				TreeSet noteListStartOrder=new TreeSet(new StartTimeComparator());
				noteListStartOrder.addAll(sa);
				Note fn=(Note)noteListStartOrder.first();
				Note en=(Note)noteListStartOrder.last();
				
				// The probe starts 0.001 after the last note, so tailSet skips that note and
				// anything starting with it. Example: group notes at 0 and 2, and the next note in
				// the piece at 3, give absoluteTime 0 and duration 3.
				Note ex=new Note();
				ex.setAbsoluteTime(en.getAbsoluteTime()+0.001);
				MXML am=parent.getMXML();
				SortedSet ss=am.getContent().getNoteStartTimeSet().tailSet(ex);
				
				absoluteTime=fn.getAbsoluteTime();
				if(ss.size()>0)
				{
					duration=((Note)ss.first()).getAbsoluteTime()-absoluteTime;
				}
				else
				{
					// Example: last note at 2 lasting 0.5 with nothing after it gives duration 2 +
					// 0.5 - 0 = 2.5 for a group starting at 0.
					duration=en.getAbsoluteTime()+en.getDuration()-absoluteTime;
				}
			}
			if(gpParent!=null)
			{
				gpParent.updateTime();
			}
		}
		/**
		 * Adding a subgroup also makes this group its gpParent, so later updateTime calls reach
		 * this group.
		 */
		private void addToChild(TimeInterface at)
		{
			if(at instanceof HMGroup)
			{
				((HMGroup)at).gpParent=this;
			}
			children.add(at);
		}
		private void addAllToChild(Collection<TimeInterface> ata)
		{
			Iterator aiai=ata.iterator();
			while(aiai.hasNext())
			{
				TimeInterface at=(TimeInterface)aiai.next();
				if(at instanceof HMGroup)
				{
					((HMGroup)at).gpParent=this;
				}
				children.add(at);
			}
		}
		private void removeFromChild(TimeInterface at)
		{
			children.remove(at);
		}
		private void removeAllFromChild(Collection<TimeInterface> ata)
		{
			Iterator aiai=ata.iterator();
			while(aiai.hasNext())
			{
				TimeInterface at=(TimeInterface)aiai.next();
				children.remove(at);
			}
		}
		private void clearChild()
		{
			children.clear();
		}
		/**
		 * Collects notes at every depth into a fresh HashSet. Callers may keep it after this
		 * group's children are cleared, as deleteAllDesendant does.
		 */
		public Set getContaindNotes()
		{
			Set aSet=new HashSet();
			Iterator ci=children.iterator();
			while(ci.hasNext())
			{
				TimeInterface cn=(TimeInterface)ci.next();
				if(cn instanceof Note)
				{
					aSet.add(cn);
				}
				else if(cn instanceof HMGroup)
				{
					aSet.addAll(((HMGroup)cn).getContaindNotes());
				}
			}
			return aSet;
		}
		/**
		 * Only direct subgroups are returned, not deeper ones.
		 */
		public Set getContaindGroups()
		{
			Set aSet=new HashSet();
			Iterator ci=children.iterator();
			while(ci.hasNext())
			{
				TimeInterface cn=(TimeInterface)ci.next();
				if(cn instanceof HMGroup)
				{
					aSet.add(cn);
				}
			}
			return aSet;
		}
		/**
		 * Intersects the given notes with this subtree's notes and removes that intersection from
		 * noteSet, so the caller's collection is changed. The same is then done in each child.
		 */
		public void addHMGroupFromNotes(Collection noteSet)
		{
			Set cn=getContaindNotes();
			cn.retainAll(noteSet);
			noteSet.removeAll(cn);
			Iterator ci=children.iterator();
			while(ci.hasNext())
			{
				HMGroup gci=(HMGroup)ci.next();
				gci.addHMGroupFromNotes(cn);
			}
		}
		public double getAbsoluteTime() {
			return absoluteTime;
		}
		public double getDuration() {
			return duration;
		}
		public boolean isRegion() {
			return isRegion;
		}
		public void setRegion(boolean reg) {
			this.isRegion = reg;
		}
		public String getLabel() {
			return label;
		}
		public void setLabel(String lb) {
			this.label = lb;
		}
		/**
		 * Dissolves this group: its children move up into the parent in its place. The root, which
		 * has no parent, is left unchanged.
		 */
		public void deleteOnlyThisHMGroup() {
			if(gpParent!=null)
			{
				HMGroup par=gpParent;
				// Children are handed over before clearChild, because addAllToChild reads this
				// same list. This also resets each moved subgroup's gpParent to par.
				par.addAllToChild(children);
				clearChild();
				par.removeFromChild(this);
				par.updateTime();
			}
		}
		/**
		 * Flattens the subtree: all nested groups are dropped, and every note they held becomes a
		 * direct child of this group.
		 */
		public void deleteAllDesendant() {
			Set as=getContaindNotes();
			clearChild();
			addAllToChild(as);
			updateTime();
		}
		/**
		 * Replaces this group in its parent with two new sibling groups, one holding the children
		 * before divTime and one holding the rest. Nothing changes at the root, or when no child
		 * starts exactly at divTime with at least one child before it.
		 */
		public void divideHere(double divTime)
		{
			if(gpParent!=null)
			{
				HMGroup par=gpParent;
				TreeSet gListStartOrder=new TreeSet(new StartTimeComparator());
				gListStartOrder.addAll(children);
				if(gListStartOrder.size()>0)
				{
					// The probe ends exactly at divTime, so headSet takes children that sort
					// before it and tailSet takes the rest. Example: children at 0, 1, 2 and 3
					// with divTime 2 split into {0,1} and {2,3}. With divTime 2.5, eh starts at 3
					// and nothing changes.
					Note dn=new Note();
					dn.setAbsoluteTime(divTime-0.0001);
					dn.setDuration(0.0001);
					SortedSet fh=gListStartOrder.headSet(dn);
					SortedSet eh=gListStartOrder.tailSet(dn);
					// New groups keep isRegion false and get the label deg, so they are written as
					// chord-spans. When no split happens they are never attached and are simply
					// discarded.
					HMGroup first=new HMGroup(null,par);
					HMGroup end=new HMGroup(null,par);
					first.setLabel("deg");
					end.setLabel("deg");
					
					Set an=new HashSet();
					if(fh.size()>0 && eh.size()>0)
					{
						//means between
						TimeInterface ti=(TimeInterface)eh.first();
						if(ti.getAbsoluteTime()==divTime)
						{
							first.addAllToChild(fh);
							an.add(first);
							end.addAllToChild(eh);
							an.add(end);
							first.updateTime();
							end.updateTime();
							
							// fh and eh are views of the sorted copy, not of children, so clearing
							// children here does not empty them.
							clearChild();
							par.addAllToChild(an);
							par.removeFromChild(this);
							par.updateTime();
						}
					}
				}
			}
		}		
		/**
		 * Same split rule as divideHere, but the two halves become children of this group instead
		 * of replacing it. It therefore also works on the root.
		 */
		public void divideHereAndCreateSubGroups(double divTime)
		{
				TreeSet gListStartOrder=new TreeSet(new StartTimeComparator());
				gListStartOrder.addAll(children);
				if(gListStartOrder.size()>0)
				{
					Note dn=new Note();
					dn.setAbsoluteTime(divTime-0.0001);
					dn.setDuration(0.0001);
					SortedSet fh=gListStartOrder.headSet(dn);
					SortedSet eh=gListStartOrder.tailSet(dn);
					HMGroup first=new HMGroup(null,this);
					HMGroup end=new HMGroup(null,this);
					first.setLabel("deg");
					end.setLabel("deg");
					
					Set an=new HashSet();
					if(fh.size()>0 && eh.size()>0)
					{
						//means between
						TimeInterface ti=(TimeInterface)eh.first();
						if(ti.getAbsoluteTime()==divTime)
						{
							first.addAllToChild(fh);
							an.add(first);
							end.addAllToChild(eh);
							an.add(end);
							first.updateTime();
							end.updateTime();
							
							clearChild();
							addAllToChild(an);
							updateTime();
						}
					}
				}

		}
		/**
		 * Wraps all current children in one new chord-span labelled deg. That span becomes this
		 * group's only child, adding a level to the tree.
		 */
		public void createSubGroup()
		{
				HMGroup first=new HMGroup(null,this);
				first.setLabel("deg");
				first.addAllToChild(children);
				clearChild();
				addToChild(first);
				// first's gpParent is already this group, so this call also refreshes this group
				// and its ancestors.
				first.updateTime();
		}
		
		public HMGroup getParent()
		{
			return gpParent;
		}
		
		
		/**
		 * Holds Note and HMGroup entries in the order they were added.
		 */
		private List<TimeInterface> children=new ArrayList<TimeInterface>();
		private double absoluteTime;
		private double duration;
		private boolean isRegion;
		private String label;
		private HMGroup gpParent;
	}
	
	public HM(URL myURL, Profile pr)throws Exception{
		super(myURL,pr);
	}
	
	public HM(Reader ar, Profile pr) throws Exception {
		super(ar,pr);
	}
	
	public HM(Profile pr) throws Exception {
		super(pr);
		// Starts with an empty region element, which the HMGroup constructor turns into a root
		// region covering all notes.
		MRDocument.setRootElement(new Element("region"));
	}
	
	public HM(MRObject sourcex, Profile pr)throws Exception{
		super(sourcex, pr);
		
		HM source=(HM)sourcex;
		
				
	}
	
	public HMGroup getHMGroup()
	{
		return GHMGroup;
	}
	
	@Override
	public void setupMRObject()
	{
		// Builds the tree from the document's root with no parent, so an empty root yields the
		// whole-piece root region.
		GHMGroup=new HMGroup(MRDocument.getRootElement(),null);
	}
	
	@Override
	String getRootTagName() {
		return "region";
	}
	
	@Override
	public void createXMLDocument()
	{
		// Discards the previous document and rebuilds it from the current tree, so edits made
		// through HMGroup are reflected.
		MRDocument=new Document();
		Element root=GHMGroup.createElement();
		MRDocument.setRootElement(root);
	}
	public URL getURL() {
		return MRURL;
	}
	
	HMGroup GHMGroup;
	
}
