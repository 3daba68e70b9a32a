/*
 * Keeps a binary tree of nodes, each with a head set of notes ordered by start time, an optional
 * primary and secondary child, a parent link, and cached values: the ancestor set, the notes of
 * all leaves below, the depth, theHead, and the Temp object held in at. Every mutator
 * (setChildren, setHead, removeHead, removeNode and others) refreshes these caches in a fixed
 * order: heads and descendant notes climb to the root, depth climbs, ancestors are rebuilt
 * downward, and the Temp links are recomputed from the root. The tree can be written to JDOM
 * elements in which other nodes are named by relative paths such as "./../s/p". Those paths are
 * read back by getTsFromPath to rebuild the non-stable links after loading or cloning.
 */
package com.mivivio.GTTM.Model.TSTree;

import com.mivivio.GTTM.Model.MusicXML.Note;
import com.mivivio.GTTM.Model.MusicXML.StartTimeComparator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;

import org.jdom.Attribute;
import org.jdom.Element;

public class TSNode {

	/**
	 * Ordered by StartTimeComparator, so first() is the earliest-starting head note. For an inner
	 * node this set is rebuilt from the children whenever updateHeadAndDiscendantSet runs.
	 */
	protected TreeSet head = new TreeSet(new StartTimeComparator());
	/**
	 * Holds one of the recipe constants below and is used directly as an index into recipeString.
	 */
	protected int headRecipe;

	public static final int ORDINARY = 0;
	public static final int FUSION = 1;
	public static final int TRANSFORMATION = 2;
	public static final int CADENTIAL_RETAIN = 3;

	/**
	 * Indexed by the recipe constants 0 to 3; makeJDOMElement writes the entry as the "recipe"
	 * attribute.
	 */
	private static final String[] recipeString = { "ordinary", "fusion",
			"transformation", "cadential retain", "" };

	public static final TSNode TSNode_TOP = new TSNode();

	protected Temp at;

	protected TSNode primary;
	protected TSNode secondary;

	protected TSNode parent;
	/**
	 * 1 for a primary child and 2 for a secondary child, both set by setChildren; 0 after
	 * setAsRoot and on a new node.
	 */
	int priSec; // relation to parent
	/**
	 * A leaf has depth 1, and an inner node has one more than its deepest child. Depth 1 also
	 * serves as the lock mark (see setLock), and upward depth updates stop at a parent whose depth
	 * is 1.
	 */
	int depth; // under node only (without ancestor)
	/**
	 * Every node from the parent up to the root, excluding this node itself; rebuilt by
	 * updateAncestorSet.
	 */
	protected Set ancestor = new HashSet();
	/**
	 * The union of the heads of all leaves below; first() and last() give the node's time span.
	 */
	protected TreeSet discendantNotes = new TreeSet(new StartTimeComparator());
	
	/**
	 * The earliest head note of the leaf reached by following primary links; null when that leaf
	 * has no head.
	 */
	protected Note theHead;

	@SuppressWarnings("unchecked")
	public void setupNonStableforCloning(TSNode newNode) {
		Temp newAt = newNode.getAt();

		Temp nons = at.getNonStable();

		// Null or INF has no owner to map, so the copy keeps whatever it already has.
		if (nons == null || nons.equals(Temp.INF)) {
			// do nothing

		} else {
			TSNode nonstaow = nons.getOwner();

			String nspath = getPath(nonstaow);
			TSNode newnsOwner = newNode.getTsFromPath(nspath, false);
			// Mode false makes the lookup return null when the path leaves the copy's shape, and
			// the copy is then left unchanged.
			if (newnsOwner != null) {
				newAt.setNonStable(newnsOwner.getAt());
			}
		}

		if (primary != null) {
			primary.setupNonStableforCloning(newNode.primary);
		}
		if (secondary != null) {
			secondary.setupNonStableforCloning(newNode.secondary);
		}
	}

	protected void finalize() throws Throwable {
		parent = null;
		primary = null;
		secondary = null;
		head = null;
		ancestor = null;
		discendantNotes = null;
		at = null;
		super.finalize();
	}

	public TSNode() {
		// A new node has an empty head, no children and no parent, so priSec is 0 and depth is 0
		// until updateDepth runs.
		at = new Temp(this);
	}

	public TSNode lub(TSNode targetNode) {
		return getLUB(targetNode);

	}

	@SuppressWarnings("unused")
	private Temp lubTemp(TSNode aNode, TSNode newNode) {
		Temp aAt = at;
		Temp bAt = aNode.at;
		Temp lubAt = newNode.at;

		if(aAt.getStableDirection()==bAt.getStableDirection()){
			
		}
		
		return null;
	}

	@SuppressWarnings("unchecked")
	private TSNode getLUB(TSNode targetNode) {
		TSNode lubNode = new TSNode();

		Set aaHeads = this.getHead();
		Set bHeads = targetNode.getHead();
		Set tempHeads = new HashSet();
		Iterator ahi = aaHeads.iterator();
		while (ahi.hasNext()) {
			Note aNote = (Note) ahi.next();
			Iterator bhi = bHeads.iterator();
			while (bhi.hasNext()) {
				Note bNote = (Note) bhi.next();
				Note lNote = aNote.lubNote(bNote);
				if (lNote != null) {
					tempHeads.add(lNote);
				}
			}
		}
		tempHeads = concreteChord(tempHeads);
		lubNode.head.clear();
		lubNode.head.addAll(tempHeads);
		Iterator thii=tempHeads.iterator();
		while(thii.hasNext()){
			Note tNote=(Note)thii.next();
		}

		TSNode tmppri = null, tmpsec = null;
		// setChildren
		if (primary != null && targetNode.getPrimary() != null) {
			tmppri = primary.getLUB(targetNode.getPrimary());
		}
		if (secondary != null && targetNode.getSecondary() != null) {
			tmpsec = secondary.getLUB(targetNode.getSecondary());
		}
		// setChildren rebuilds an inner node's head from its primary child, so the head computed
		// above survives only when both combined children are null.
		lubNode.setChildren(tmppri, tmpsec, headRecipe < targetNode.headRecipe ? headRecipe
				: targetNode.headRecipe);

		return lubNode;
	}

	/**
	 * Each round takes the first note and tries getConcreteNote against every other note. A
	 * non-null result replaces the other note, and the first note is dropped; otherwise the other
	 * note is kept. When nothing combines, the first note moves to the end and i drops by one, and
	 * any merge resets i to the new size. For example, with [a, b, c] and no pair combining, three
	 * rotations bring i from 3 to 0.
	 */
	private Set concreteChord(Collection tempHeads) {
		int i = tempHeads.size();
		while (i > 0) {
			if (tempHeads.size() < 2) {
				return new HashSet(tempHeads);
			}
			List tempHeads2 = new ArrayList(tempHeads);
			List tempHeads3 = new ArrayList();
			Note aNote;
			Iterator thi2 = tempHeads2.iterator();
			aNote = (Note) thi2.next();
			tempHeads2.remove(aNote);
			thi2 = tempHeads2.iterator();
			boolean concretedANote = false;
			while (thi2.hasNext()) {
				Note tNote = (Note) thi2.next();
				Note cNote = aNote.getConcreteNote(tNote);
				if (cNote != null) {
					tempHeads3.add(cNote);
					concretedANote = true;
				} else {
					tempHeads3.add(tNote);
				}
			}
			if (!concretedANote) {
				tempHeads3.add(aNote);
				i--;
			} else {
				i = tempHeads3.size();
			}
			tempHeads = tempHeads3;
		}
		return new HashSet(tempHeads);
	}

	/**
	 * Counts this node plus every node below it.
	 */
	public int countNodes() {
		int counter;
		counter = 1;
		if (primary != null) {
			counter += primary.countNodes();
		}
		if (secondary != null) {
			counter += secondary.countNodes();
		}
		return counter;
	}

	/**
	 * A node with an empty head counts 0, and nothing below it is visited, even nodes that have
	 * heads.
	 */
	public int countValidHeads() {
		int counter;
		counter = 0;
		if (head.size() > 0) {
			counter += 1;
		} else {
			return counter;
		}
		if (primary != null) {
			counter += primary.countValidHeads();
		}
		if (secondary != null) {
			counter += secondary.countValidHeads();
		}
		return counter;
	}

	public Set getHead() {
		return head;
	}

	public Temp getAt() {
		return at;
	}

	public boolean isPrimary() {
		return priSec == 1;
	}

	public boolean isSecondary() {
		return priSec == 2;
	}

	public boolean isLeaf() {
		return primary == null && secondary == null;
	}

	public TSNode getPrimary() {
		return primary;
	}

	public TSNode getSecondary() {
		return secondary;
	}

	public int getHeadRecipe() {
		return headRecipe;
	}

	/**
	 * Either child may be null. The cache refresh order matters: heads and descendant notes climb
	 * first, because updateTemporalStructureSet2 reads theHead. Depth and ancestors are refreshed
	 * next, and the Temp links are recomputed last from the root.
	 */
	public void setChildren(TSNode pri, TSNode sec, int recipe) {
		primary = pri;
		secondary = sec;
		headRecipe = recipe;
		if (primary != null) {
			primary.setParent(this);
			primary.setPriSec(1);
		}
		if (secondary != null) {
			secondary.setParent(this);
			secondary.setPriSec(2);
		}
		updateHeadAndDiscendantSet();
		updateDepth();
		updateAncestorSet();
		getRootNode().updateTemporalStructureSet();

	}

	/**
	 * Like setChildren, but the primary child is kept.
	 */
	public void setSecondaryChild(TSNode sec, int recipe) {
		secondary = sec;
		headRecipe = recipe;
		if (secondary != null) {
			secondary.setParent(this);
			secondary.setPriSec(2);
		}
		updateHeadAndDiscendantSet();
		updateDepth();
		updateAncestorSet();
		getRootNode().updateTemporalStructureSet();

	}

	/**
	 * For an inner node, updateHeadAndDiscendantSet replaces the head with the children's heads,
	 * so a set head lasts only on a leaf.
	 */
	public void setHead(Note aNote) {
		head.clear();
		head.add(aNote);
		updateHeadAndDiscendantSet();
		updateDepth();
		updateAncestorSet();
		getRootNode().updateTemporalStructureSet();
	}

	public void setHeads(Set noteSet) {
		head.clear();
		head.addAll(noteSet);
		updateHeadAndDiscendantSet();
		updateDepth();
		updateAncestorSet();
		getRootNode().updateTemporalStructureSet();
	}

	public void addHead(Note aNote) {
		head.add(aNote);
		updateHeadAndDiscendantSet();
		updateDepth();
		updateAncestorSet();
		getRootNode().updateTemporalStructureSet();
	}

	public void addHeads(Set noteSet) {
		head.addAll(noteSet);
		updateHeadAndDiscendantSet();
		updateDepth();
		updateAncestorSet();
		getRootNode().updateTemporalStructureSet();
	}

	@SuppressWarnings("unchecked")
	public void removeHead(Note aNote) {
		// The note is removed through a HashSet, so matching uses equals and hashCode rather than
		// the start-time comparator.
		Set as = new HashSet(head);
		as.remove(aNote);
		head.clear();
		head.addAll(as);
		updateHeadAndDiscendantSet();
		updateDepth();
		updateAncestorSet();
		getRootNode().updateTemporalStructureSet();
	}

	/**
	 * Removes this node's subtree by putting its sibling in the parent's place, and returns the
	 * new root. With a grandparent, the sibling takes the parent's slot. For example, if this is
	 * primary under P and P is secondary under G, G gets (G.primary, P.secondary), and G keeps its
	 * recipe. Every Temp whose non-stable link pointed at a removed leaf is then redirected to the
	 * sibling's primary leaf.
	 */
	public TSNode removeNode() {
		if (parent != null) {
			TSNode granpa = parent.getParent();
			if (granpa != null) {
				TSNode nsLeaf = null;
				if (isPrimary()) {
					nsLeaf = parent.getSecondary().getPrimaryLeaf();
					if (parent.isPrimary()) {
						granpa.setChildren(parent.getSecondary(), granpa
								.getSecondary(), granpa.getHeadRecipe());
					} else if (parent.isSecondary()) {
						granpa.setChildren(granpa.getPrimary(), parent
								.getSecondary(), granpa.getHeadRecipe());
					}

				} else {
					nsLeaf = parent.getPrimary().getPrimaryLeaf();
					if (parent.isPrimary()) {
						granpa.setChildren(parent.getPrimary(), granpa
								.getSecondary(), granpa.getHeadRecipe());
					} else if (parent.isSecondary()) {
						granpa.setChildren(granpa.getPrimary(), parent
								.getPrimary(), granpa.getHeadRecipe());
					}
				}
				Iterator aai = getLeafSet().iterator();
				while (aai.hasNext()) {
					TSNode aLeaf = (TSNode) aai.next();
					Temp atl = aLeaf.getAt();
					// The removed leaves are detached from the tree, so their own non-stable link
					// is reset to INF before their sources are moved.
					atl.setNonStable(Temp.INF);
					Iterator agi = atl.getNonStableSource().iterator();
					while (agi.hasNext()) {
						Temp nsst = (Temp) agi.next();
						nsst.setNonStable(nsLeaf.getAt());
					}
				}
				granpa.updateTemporalStructureSet();
				return granpa.getRootNode();
			}
			// The parent is the root, so the sibling becomes the new root. setChildren is not
			// called here, so its caches are refreshed by hand.
			TSNode rtnd = null; // returned
			if (isPrimary()) {
				parent.getSecondary().setAsRoot();
				parent.getSecondary().updateHeadAndDiscendantSet();
				parent.getSecondary().updateDepth();
				parent.getSecondary().updateAncestorSet();
				rtnd = parent.getSecondary();
			} else if (isSecondary()) {
				parent.getPrimary().setAsRoot();
				parent.getPrimary().updateHeadAndDiscendantSet();
				parent.getPrimary().updateDepth();
				parent.getPrimary().updateAncestorSet();
				rtnd = parent.getPrimary();
			}
			TSNode nsLeaf = rtnd.getPrimaryLeaf();
			Iterator aai = getLeafSet().iterator();
			while (aai.hasNext()) {
				TSNode aLeaf = (TSNode) aai.next();
				Temp atl = aLeaf.getAt();
				Iterator agi = atl.getNonStableSource().iterator();
				while (agi.hasNext()) {
					Temp nsst = (Temp) agi.next();
					nsst.setNonStable(nsLeaf.getAt());
				}
			}
			rtnd.updateTemporalStructureSet();

			return rtnd;
		} else {
			// With no parent, this node is already a root and stays one.
			setAsRoot();
			return this;
		}
	}

	public TSNode getRootNode() {
		if (parent == null) {
			return this;
		} else {
			return parent.getRootNode();
		}
	}

	public TSNode getParent() {
		return parent;
	}

	public void setParent(TSNode par) {
		parent = par;
	}

	public Set getAncestor() {
		return ancestor;
	}

	/**
	 * Uses the cached ancestor set, so a node is never its own ancestor; a null argument gives
	 * false.
	 */
	public boolean isAncestorOf(TSNode aTs) {
		if (aTs == null) {
			return false;
		}
		return aTs.getAncestor().contains(this);
	}

	@SuppressWarnings("unchecked")
	public Set getDescendantNotes() {
		// Returns a new HashSet, so changes to it don't touch the cache, but the start-time order
		// is lost.
		return new HashSet(discendantNotes);
	}

	public int getDepth() {
		return depth;
	}

	/**
	 * Locking sets depth to 1, and a child's updateDepth then stops at this node, so its depth
	 * stays 1 whatever lies below. Unlocking recomputes the depth from the children.
	 */
	public void setLock(boolean aKey) {
		if (aKey) {
			depth = 1;
			if (parent != null) {
				if (parent.getDepth() != 1) {
					parent.updateDepth();
				}

			}
		} else {
			updateDepth();
		}
	}

	public void toggleLock() {
		if (depth == 1) {
			setLock(false);
		} else {
			setLock(true);
		}
	}

	public boolean isLocked() {
		return depth == 1;
	}
	
	public Note getTheHead(){
		return theHead;
	}
	
	public Note getFirstHead(){
		if(head.isEmpty()){
			return null;
		}else{
			return (Note)head.first();
		}
	}

	/**
	 * Closed-interval overlap: spans that only touch at an endpoint still count as intersecting.
	 */
	public boolean intersects(double lm, double rm) {
		return lm <= getRightMost() && getLeftMost() <= rm;
	}

	/**
	 * Builds "." plus one "/.." for each step up to the lowest shared ancestor, then "/p" or "/s"
	 * for each step down to the target. For example, from the root's primary child to the root's
	 * secondary's primary child, the path is "./../s/p". Returns null for a target in another
	 * tree, or when the way down meets a node with priSec 0.
	 */
	public String getPath(TSNode target) {
		if (target == null) {
			return null;
		}
		TSNode sharedAncestor = getSharedAncestor(target);
		if (sharedAncestor == null) {
			return null;
		}
		String aPath = ".";
		TSNode tmpNode;
		tmpNode = this;
		while (tmpNode != sharedAncestor) {
			aPath += "/..";
			tmpNode = tmpNode.parent;
		}
		String bPath = "";
		tmpNode = target;
		while (tmpNode != sharedAncestor) {
			if (tmpNode.isPrimary()) {
				bPath = "/p" + bPath;
			} else if (tmpNode.isSecondary()) {
				bPath = "/s" + bPath;
			} else {
				return null;
			}
			tmpNode = tmpNode.parent;
		}
		aPath += bPath;
		return aPath;
	}

	/**
	 * Splits on '/'; "." stays, ".." goes to the parent, and "p" or "s" go to a child. Any other
	 * token, or a missing node, ends the walk: mode true returns the last node reached, and mode
	 * false returns null.
	 */
	public TSNode getTsFromPath(String aPath, boolean mode) {
		TSNode tmpoNode = this;
		if (aPath == null) {
			return null;
		}
		if (aPath.length() == 0) {
			return null;
		}
		StringTokenizer stt = new StringTokenizer(aPath, "/");
		while (stt.hasMoreTokens()) {
			TSNode tmpNode = null;
			String adi = stt.nextToken();
			if (adi.compareTo(".") == 0) {
				tmpNode = tmpoNode;
			} else if (adi.compareTo("..") == 0) {
				tmpNode = tmpoNode.getParent();
			} else if (adi.compareTo("p") == 0) {
				tmpNode = tmpoNode.getPrimary();
			} else if (adi.compareTo("s") == 0) {
				tmpNode = tmpoNode.getSecondary();
			}
			if (tmpNode == null) {
				if (mode) {
					return tmpoNode;
				} else {
					return null;
				}
			}
			tmpoNode = tmpNode;
		}
		return tmpoNode;
	}

	/**
	 * Each step from this node to the root adds (priSec - 1) times that node's ancestor count, so
	 * primary steps add 0. For example, the secondary child of the root's secondary child scores 2
	 * + 1 + 0 = 3.
	 */
	public int getScore() {
		if (parent == null) {
			return 0;
		} else {
			return (getPriSec() - 1) * getAncestor().size() + parent.getScore();
		}
	}

	/**
	 * Intersects this node plus its ancestors with the target plus its ancestors, and keeps the
	 * member with the most ancestors, which is the lowest one. If the target is an ancestor of
	 * this node, the result is the target itself.
	 */
	public TSNode getSharedAncestor(TSNode target) {
		if (target == null) {
			return null;
		}
		Set ancSet = new HashSet();
		ancSet.add(this);
		ancSet.addAll(getAncestor());
		Set tgtAncSet = new HashSet();
		tgtAncSet.add(target);
		tgtAncSet.addAll(target.getAncestor());
		ancSet.retainAll(tgtAncSet);
		if (ancSet.isEmpty()) {
			return null;
		}
		// get the best (lowest) ancestor.
		TSNode sharedAncestor = null;
		int level = 0;
		Iterator ani = ancSet.iterator();
		while (ani.hasNext()) {
			TSNode aTs = (TSNode) ani.next();
			int aLevel;
			aLevel = aTs.getAncestor().size() + 1;
			if (level < aLevel) {
				sharedAncestor = aTs;
				level = aLevel;
			}
		}
		return sharedAncestor;
	}

	/**
	 * Writes a "ts" element with its time span, a "head" chord, a "temp" description and,
	 * recursively, the children wrapped in "primary" and "secondary" elements.
	 */
	public Element makeJDOMElement() {
		Element tsElement, headElement, atElement, priElement, secElement, tempElement, predElement, succElement;

		tsElement = new Element("ts");
		List tsAttrList = new ArrayList();
		tsAttrList.add(new Attribute("timespan", ""
				+ (this.getRightMost() - this.getLeftMost())));
		tsAttrList.add(new Attribute("leftend", "" + this.getLeftMost()));
		tsAttrList.add(new Attribute("rightend", "" + this.getRightMost()));
		// A locked inner node is marked hidden.
		if (depth == 1 && (primary != null || secondary != null)) {
			tsAttrList.add(new Attribute("hide", "true"));
		}
		tsElement.setAttributes(tsAttrList);

		headElement = new Element("head");
		if (headRecipe != TSNode.ORDINARY) {
			headElement.setAttribute("recipe", recipeString[headRecipe]);
		}
		if (head != null) {
			Element chordElement = new Element("chord");
			int velocity = 0;
			Iterator hdit = head.iterator();
			while (hdit.hasNext()) {
				Note aNote = (Note) hdit.next();
				Element noteElement = new Element("note");
				noteElement.setAttribute("id", aNote.getIdName());
				chordElement.addContent(noteElement);
				// Chord velocity is the largest head velocity, starting from 0.
				velocity = (aNote.getVelocity() > velocity) ? aNote
						.getVelocity() : velocity;
			}
			if (head.size() > 0) {
				List chordTimeAttr = new ArrayList();
				Note aNote = (Note) head.last();
				// Duration runs from the start of the first head note to the end of the
				// last-starting one.
				chordTimeAttr.add(new Attribute("duration", ""
						+ (aNote.getAbsoluteTime() + aNote.getDuration() - ((Note) head
								.first()).getAbsoluteTime())));
				chordTimeAttr.add(new Attribute("velocity", "" + velocity));
				chordElement.setAttributes(chordTimeAttr);
			}
			headElement.addContent(chordElement);
		}
		tsElement.addContent(headElement);

		// AT
		if (at != null) {
			atElement = new Element("at");
			tempElement = new Element("temp");
			List tempAttrList = new ArrayList();
			tempAttrList.add(new Attribute("difference", "" + at.getDifference()));

			// "unknown" is written when no stable Temp is set or this Temp's status is false, and
			// "0" when the stable Temp's status is false. For INF the value is "+-inf"; otherwise
			// a path is written, and the attribute is left out if no path exists.
			if (at.getStable() != null && at.getStatus()) {
				if (!at.getStable().getStatus()) {
					tempAttrList.add(new Attribute("stable", "0"));
				} else {
					if (at.getStable() == Temp.INF) {
						tempAttrList.add(new Attribute("stable", "+-inf"));
					} else {
						String aPath = this.getPath(at.getStable().getOwner());
						if (aPath != null) {
							tempAttrList.add(new Attribute("stable", aPath));
						}
					}
				}
			} else {
				tempAttrList.add(new Attribute("stable", "unknown"));
			}
			tempElement.setAttributes(tempAttrList);

			predElement = new Element("pred");
			succElement = new Element("succ");
			Temp pred = null;
			Temp succ = null;
			// Direction -1 puts the stable link in pred and the non-stable link in succ, and 1
			// swaps them; any other value leaves both empty.
			if (at.getStableDirection() == -1) {
				pred = at.getStable();
				succ = at.getNonStable();
			} else if (at.getStableDirection() == 1) {
				succ = at.getStable();
				pred = at.getNonStable();
			}

			if (pred != null) {
				if (pred == Temp.INF) {
					predElement.setAttribute("temp", "-inf");
				} else if (!pred.getStatus()) {
					predElement.setAttribute("temp", "0");
				} else {
					String aPath = this.getPath(pred.getOwner());
					if (aPath != null) {
						predElement.setAttribute("temp", aPath);
					}

				}
			}
			if (succ != null) {
				if (succ == Temp.INF) {
					succElement.setAttribute("temp", "+inf");
				} else if (!succ.getStatus()) {
					succElement.setAttribute("temp", "0");
				} else {
					String aPath = this.getPath(succ.getOwner());
					if (aPath != null) {
						succElement.setAttribute("temp", aPath);
					}
				}
			}
			tempElement.addContent(predElement);
			tempElement.addContent(succElement);
			atElement.addContent(tempElement);
			tsElement.addContent(atElement);
		}

		// primary
		if (primary != null) {
			priElement = new Element("primary");
			priElement.addContent(primary.makeJDOMElement());
			tsElement.addContent(priElement);
		}
		// secondary
		if (secondary != null) {
			secElement = new Element("secondary");
			secElement.addContent(secondary.makeJDOMElement());
			tsElement.addContent(secElement);
		}

		return tsElement;
	}

	@SuppressWarnings("unchecked")
	public void setupNonStable(Element anEl) {
		if (anEl == null) {
			return;
		}

		if (primary != null) {
			Element priEl = anEl.getChild("primary");
			if (priEl != null) {
				primary.setupNonStable(priEl.getChild("ts"));
			}
		}
		if (secondary != null) {
			Element secEl = anEl.getChild("secondary");
			if (secEl != null) {
				secondary.setupNonStable(secEl.getChild("ts"));
			}
		}

		if (isLeaf()) {
			Element anAt = anEl.getChild("at");
			if (anAt == null) {
				return;
			}
			Element aTemp = anAt.getChild("temp");
			if (aTemp == null) {
				return;
			}
			Temp atemp = getAt();
			if (atemp.getStableDirection() == -1) {
				Element succEl = aTemp.getChild("succ");
				if (succEl != null) {
					String aPath = succEl.getAttributeValue("temp");
					if (aPath != null) {
						if (aPath.endsWith("inf")) {
							atemp.setNonStable(Temp.INF);
						} else {
							// Mode true lets a path that runs deeper than this tree stop at the
							// last node found instead of giving null.
							TSNode target = this.getTsFromPath(aPath, true);
							if (target != null) {
								atemp.setNonStable(target.getAt());
							}
						}

					}
				}
			} else {
				Element predEl = aTemp.getChild("pred");
				if (predEl != null) {
					String aPath = predEl.getAttributeValue("temp");
					if (aPath != null) {
						if (aPath.endsWith("inf")) {
							atemp.setNonStable(Temp.INF);
						} else {
							TSNode target = this.getTsFromPath(aPath, true);
							if (target != null) {
								atemp.setNonStable(target.getAt());
							}
						}
					}
				}
			}

		}
	}

	@SuppressWarnings("unchecked")
	public void copyNonStable(TSNode source) {
		if (source == null) {
			return;
		}
		if (primary != null) {
			TSNode pri = source.primary;
			if (pri != null) {
				primary.copyNonStable(pri);
			}
		}
		if (secondary != null) {
			TSNode sec = source.secondary;
			if (sec != null) {
				secondary.copyNonStable(sec);
			}
		}
		if (isLeaf()) {
			Temp atemp = this.getAt();
			Temp nsTemp = source.at.getNonStable();
			if (nsTemp == Temp.INF) {
				atemp.setNonStable(Temp.INF);
			} else {
				String aPath = source.getPath(nsTemp.getOwner());
				if (aPath != null) {
					// getPath always starts with ".", and mode true never returns null for a
					// non-empty path, so this lookup yields a node.
					atemp.setNonStable(getTsFromPath(aPath, true).getAt());
				}
			}

		}
	}

	/**
	 * Only the upward link is cleared; the former parent's child fields are not changed.
	 */
	public void setAsRoot() {
		setPriSec(0);
		setParent(null);
	}

	private void setPriSec(int i) {
		priSec = i;
	}

	private int getPriSec() {
		return priSec;
	}

	/**
	 * TreeSet.first throws NoSuchElementException when no descendant notes exist.
	 */
	public double getLeftMost() {
		Note aNote = (Note) discendantNotes.first();
		return aNote.getAbsoluteTime();
	}

	/**
	 * Uses the last-starting note, which need not be the one that ends latest. An empty set makes
	 * last() throw; that is caught, and 0.01 is returned.
	 */
	public double getRightMost() {
		try {
			Note aNote = (Note) discendantNotes.last();
			return aNote.getAbsoluteTime() + aNote.getDuration();
		} catch (Exception e) {
			e.printStackTrace();
			return 0.01;
		}
	}

	@SuppressWarnings("unchecked")
	public void updateAncestorSet() {
		ancestor.clear();
		if (parent != null) {
			ancestor.add(parent);
			ancestor.addAll(parent.ancestor);
		}

		if (primary != null) {
			primary.updateAncestorSet();
		}
		if (secondary != null) {
			secondary.updateAncestorSet();
		}
	}

	/**
	 * Stable links are set top-down first, because the non-stable pass reads the tree only after
	 * the stable links are current.
	 */
	public void updateTemporalStructureSet() {

		this.updateTemporalStructureSet2();
		this.updateTemporalStructureNonStable();
	}

	/**
	 * Post-order, so an inner node copies its primary leaf's non-stable link after the children
	 * below it are done.
	 */
	protected void updateTemporalStructureNonStable() {

		if (primary != null) {
			primary.updateTemporalStructureNonStable();
		}
		if (secondary != null) {
			secondary.updateTemporalStructureNonStable();
		}

		if (isLeaf()) {
			at.setNonStable(at.getNonStable());
		} else {
			at.setNonStable(getPrimaryLeaf().at.getNonStable());
		}
	}

	/**
	 * Pre-order. A root, or a node missing its own or its parent's theHead, gets INF links,
	 * difference 0.0 and status false. A secondary child links to its parent's Temp with the
	 * start-time difference of the two heads: a head at 4.0 under a parent head at 2.0 gives 2.0.
	 */
	protected void updateTemporalStructureSet2() {
		if (parent == null || parent.getAt() == null || getTheHead() == null || parent.getTheHead() == null) {
			at.setStable(Temp.INF, 0.0);
			at.setNonStable(Temp.INF);
			at.setStatus(false);

		} else {
			if (isSecondary()) {
				at.setStable(parent.getAt(), getTheHead().getAbsoluteTime()-parent.getTheHead().getAbsoluteTime());							
				at.setStatus(true);
			} else if (isPrimary()) {
				at.inheritParent(parent.getAt());
			}
		}
		if (primary != null) {
			primary.updateTemporalStructureSet2();
		}
		if (secondary != null) {
			secondary.updateTemporalStructureSet2();
		}

	}

	/**
	 * One more than the deepest child: children with depths 2 and 3 give 4, and a leaf gets 1. The
	 * update climbs until it meets a parent whose depth is 1.
	 */
	public void updateDepth() {
		depth = 0;
		if (primary != null) {
			depth = primary.depth;
		}
		if (secondary != null) {
			depth = (depth > secondary.depth) ? depth : secondary.depth;
		}
		depth++;
		if (parent != null) {
			if (parent.getDepth() != 1) {
				parent.updateDepth();
			}
		}
	}

	@SuppressWarnings("unchecked")
	public void updateHeadAndDiscendantSet() {
		discendantNotes.clear();
		theHead=null;
		if (isLeaf()) {
			discendantNotes.addAll(head);
			if(head.size()!=0){
				theHead = (Note)head.first();
			}else{
				theHead=null;
			}
		} else {
			Set oHead = new HashSet(head);
			head.clear();
			if (primary != null) {
				head.addAll(primary.head);
				discendantNotes.addAll(primary.discendantNotes);
				theHead = primary.getTheHead();
			}
			if (secondary != null) {
				// a fusion also takes over the secondary's heads
				if (headRecipe == TSNode.FUSION) {
					head.addAll(secondary.head);
				}
				discendantNotes.addAll(secondary.discendantNotes);
			}
		}
		if (parent != null) {
			parent.updateHeadAndDiscendantSet();
		}
	}

	/**
	 * A leaf returns a set with just itself; an inner node collects the leaves of both children.
	 */
	public Set getLeafSet() {
		Set as = new HashSet();
		if (this.isLeaf()) {
			as.add(this);
			return as;
		}
		as.addAll(primary.getLeafSet());
		as.addAll(secondary.getLeafSet());
		return as;
	}

	/**
	 * Follows primary links down to a leaf; this is the leaf whose head supplies theHead.
	 */
	protected TSNode getPrimaryLeaf() {
		if (this.isLeaf()) {
			return this;
		}
		return primary.getPrimaryLeaf();
	}

	/**
	 * Returns a copy, so callers cannot change the shared recipe names.
	 */
	public static String[] getRecipeString() {
		if (recipeString == null) {
			return new String[0];
		}
		int len = recipeString.length;
		String[] copyRecipeStrings = new String[len];
		System.arraycopy(recipeString, 0, copyRecipeStrings, 0, len);
		return copyRecipeStrings;
	}

}
// end of class TSNode
