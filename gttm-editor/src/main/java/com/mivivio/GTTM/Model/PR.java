/*
 * Holds a binary tree of PRNode objects over the score's notes and converts it to and from a
 * prtree XML document. The tree is built in one of three ways. parsePR reads nested pr elements,
 * copyIntoPR rebuilds another PR's tree, and the default path links the score's last and first
 * notes under one root. Leaf nodes look up their notes by id through the parent's MXML, and each
 * note found is recorded in anyToElement against its leaf. createXMLDocument turns the current
 * tree back into the document.
 */
package com.mivivio.GTTM.Model;

import com.mivivio.GTTM.Model.MusicXML.MusicXML;
import com.mivivio.GTTM.Model.MusicXML.Note;
import com.mivivio.GTTM.Model.PRTree.PRNode;

import java.io.Reader;
import java.net.URL;
import java.util.Iterator;

import org.jdom.Document;
import org.jdom.Element;

public class PR extends MRObject {
	private PRNode				rootPrNode;
	private boolean				newDataAsBranch	= false;

	public PR(URL myURL, Profile pr) throws Exception {
		super(myURL, pr);
	}

	public PR(Reader reader, Profile pr) throws Exception {
		super(reader, pr);
	}

	public PR(Profile pr) throws Exception {
		super(pr);
		// The document starts as an empty prtree root; no node tree is built here.
		MRDocument.setRootElement(new Element("prtree"));
	}

	public PR(MRObject mrSource, Profile pr) throws Exception {
		super(mrSource, pr);
		PR source = (PR) mrSource;

		if (source != null) {
			// Copies by note id rather than sharing nodes, so the new tree points at this object's
			// own score notes and fills anyToElement.
			setRootPrNode(copyIntoPR(source.getRootPrNode()));
		} else {
			// Default: if no source of other PR tree, just create a new one
			setRootPrNode(new PRNode());

			PRNode primary = new PRNode();
			PRNode secondary = new PRNode();

			MXML mxml = parent.getMXML();
			MusicXML mxml2 = mxml.getContent();

			// The last note of the start-time set becomes the primary child and the first becomes
			// the secondary child; with a one-note score both children hold that note and
			// anyToElement ends up pointing at the secondary.
			Note primaryNote = (Note) mxml2.getNoteStartTimeSet().last();
			primary.setHead(primaryNote);
			anyToElement.put(primaryNote.getIdName(), primary);

			Note secondaryNote = (Note) mxml2.getNoteStartTimeSet().first();
			secondary.setHead(secondaryNote);
			anyToElement.put(secondaryNote.getIdName(), secondary);

			getRootPrNode().setChildren(primary, secondary, PRNode.PROGRESSION);
		}
	}

	@Override
	String getRootTagName() {
		return "prtree";
	}

	@Override
	public void setupMRObject() {
		// Only the first pr child of the root is read; if there is none, the root node becomes
		// null.
		setRootPrNode(parsePR(MRDocument.getRootElement().getChild("pr")));

		if (getRootPrNode() != null) {

		}
	}

	/**
	 * Recursively builds a node from a pr element. It is a leaf made from its head's chord notes
	 * when neither child parses, and otherwise a branch with a recipe. Null comes back for a null
	 * element and for a childless element without a head.
	 */
	public PRNode parsePR(Element element) {
		if (element == null) {
			return null;
		}

		Element head = element.getChild("head");
		PRNode pri = null;
		PRNode sec = null;
		Element primaryElement = element.getChild("primary");

		if (primaryElement != null) {
			pri = parsePR(primaryElement.getChild("pr"));
		}

		Element secondaryElement = element.getChild("secondary");

		if (secondaryElement != null) {
			sec = parsePR(secondaryElement.getChild("pr"));
		}

		// Children are tested after parsing, so a primary or secondary element whose pr parsed to
		// null counts as absent; a branch can have a single child.
		if ((pri == null) && (sec == null)) {
			// This is a leaf node
			if (head != null) {
				PRNode leafNode = new PRNode();

				Iterator noteIterator = head.getChild("chord").getChildren("note").iterator();

				while (noteIterator.hasNext()) {
					Element noteElement = (Element) noteIterator.next();
					String id = noteElement.getAttributeValue("id");
					MXML mxml = parent.getMXML();
					// Ids not found in the score give null and are skipped, so a leaf may end up
					// with no head notes.
					Note aNote = mxml.getNoteFromID(id);

					if (aNote != null) {
						leafNode.addHead(aNote);
						anyToElement.put(aNote.getIdName(), leafNode);
					}
				}

				return leafNode;
			} else {
				return null;
			}

		} else {
			PRNode prNode = new PRNode();
			String headRecipe = "";

			if (head != null) {
				headRecipe = head.getAttributeValue("recipe");
			}

			// A head without a recipe attribute is read as progression.
			if (headRecipe == null) {
				headRecipe = "progression";
			}

			int recipe = PRNode.PROGRESSION;
			String[] recipeString = PRNode.getRecipeString();

			// The index of the matching name among the first three recipe strings is used as the
			// recipe code; a name that matches none keeps PROGRESSION.
			for (int i = 0; i < 3; i++) {
				if (headRecipe.compareTo(recipeString[i]) == 0) {
					recipe = i;

					break;
				}
			}

			prNode.setChildren(pri, sec, recipe);

			// Any hide attribute locks the branch, whatever its value.
			if (element.getAttributeValue("hide") != null) {
				prNode.setLock(true);
			}

			return prNode;
		}
	}

	/**
	 * Mirrors parsePR on an in-memory tree. A branch is locked only when its source branch has
	 * depth 1, so the source's own lock state is not carried over.
	 */
	private PRNode copyIntoPR(PRNode source) {
		if (source == null) {
			return null;
		}

		PRNode pri = null;
		PRNode sec = null;
		PRNode primaryNode = source.getPrimary();

		if (primaryNode != null) {
			pri = copyIntoPR(primaryNode);
		}

		PRNode secondaryNode = source.getSecondary();

		if (secondaryNode != null) {
			sec = copyIntoPR(secondaryNode);
		}

		if ((pri == null) && (sec == null)) {

			// This is a leaf node
			PRNode leafNode = new PRNode();

			Iterator noteIterator = source.getHead().iterator();

			while (noteIterator.hasNext()) {
				Note aNote = (Note) noteIterator.next();
				MXML mxml = parent.getMXML();
				// A note id missing from this score gives null here and is skipped, as in parsePR.
				Note bNote = mxml.getNoteFromID(aNote.getIdName());
				if (bNote != null) {
					leafNode.addHead(bNote);
					anyToElement.put(bNote.getIdName(), leafNode);
				}
			}

			return leafNode;

		} else {
			PRNode prNode = new PRNode();
			int recipe = source.getHeadRecipe();

			prNode.setChildren(pri, sec, recipe);
			prNode.setLock(source.getDepth() == 1);

			return prNode;
		}
	}

	/**
	 * The copy is attached as the root's secondary child with PROGRESSION; the root must not be
	 * null, since it is dereferenced directly.
	 */
	public void addAsSecondaryBranch(PRNode source) {
		PRNode copy = copyIntoPR(source);

		getRootPrNode().setSecondaryChild(copy, PRNode.PROGRESSION);
	}

	@Override
	public void createXMLDocument() {
		MRDocument = new Document();
		Element rootElement = new Element("prtree");
		// A document loaded without a pr element leaves no root, and is written as an empty prtree.
		if (getRootPrNode() != null)
			rootElement.setContent(getRootPrNode().makeJDOMElement());
		MRDocument.setRootElement(rootElement);
	}

	public void setRootPrNode(PRNode rootPrNode) {
		this.rootPrNode = rootPrNode;
	}

	public PRNode getRootPrNode() {
		return this.rootPrNode;
	}

	public URL getURL() {
		return MRURL;
	}

	public boolean isNewDataAsBranch() {
		return newDataAsBranch;
	}

	public void setNewDataAsBranch(boolean newDataAsBranch) {
		this.newDataAsBranch = newDataAsBranch;
	}

	/**
	 * The old root becomes the primary child of a new PROGRESSION root with no secondary child,
	 * which adds one level above the whole tree.
	 */
	public void shiftRoot() {
		PRNode root = getRootPrNode();
		PRNode newRoot = new PRNode();

		newRoot.setChildren(root, null, PRNode.PROGRESSION);
		setRootPrNode(newRoot);
	}
}
