/*
 * Holds a binary tree of TSNode objects over the score's notes and converts it to and from a
 * tstree XML document. As in PR, a tree is parsed from nested ts elements, deep-copied by note id
 * from another TS, or seeded from the score's last and first notes. When a tree is parsed or
 * copied, updateTemporalStructureSet runs both before and after the non-stable data is loaded or
 * copied. exportXmlDocument serialises the tree; createXMLDocument stores the result as the
 * object's document, while exportXMLDocumentToWriter writes it without storing it.
 */
package com.mivivio.GTTM.Model;

import com.mivivio.GTTM.Model.MusicXML.MusicXML;
import com.mivivio.GTTM.Model.MusicXML.Note;
import com.mivivio.GTTM.Model.TSTree.TSNode;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.net.URL;
import java.util.Iterator;

import org.jdom.Document;
import org.jdom.Element;

public class TS extends MRObject {
	private TSNode	rootTsNode;
	private boolean	newDataAsBranch	= false;


	
	public TS(URL myURL, Profile pr) throws Exception {
		super(myURL, pr);
	}
	
	public TS(Reader reader, Profile pr) throws Exception {
		super(reader, pr);
	}

	public TS(Profile pr) throws Exception {
		super(pr);
		// Starts with an empty tstree root; no node tree is built here.
		MRDocument.setRootElement(new Element("tstree"));
	}

	public TS(MRObject mrSource, Profile pr) throws Exception {
		super(mrSource, pr);
		TS source = (TS) mrSource;

		if (source != null) {
			// copyIntoTS carries only notes, children, recipes and locks; the source's remaining
			// data is applied by copyNonStable between two structure-set refreshes.
			setRootTsNode(copyIntoTS(source.getRootTsNode()));
			getRootTsNode().updateTemporalStructureSet();
			getRootTsNode().copyNonStable(source.getRootTsNode());
			getRootTsNode().updateTemporalStructureSet();
		} else {
			// Default: if no source of other TS tree, just create a new one
			setRootTsNode(new TSNode());

			TSNode primary = new TSNode();
			TSNode secondary = new TSNode();

			MXML mxml = parent.getMXML();
			MusicXML mxml2 = mxml.getContent();

			// The last note of the start-time set becomes the primary child and the first the
			// secondary; the root gets ORDINARY and its structure set is computed once.
			Note primaryNote = (Note) mxml2.getNoteStartTimeSet().last();
			primary.setHead(primaryNote);
			anyToElement.put(primaryNote.getIdName(), primary);

			Note secondaryNote = (Note) mxml2.getNoteStartTimeSet().first();
			secondary.setHead(secondaryNote);
			anyToElement.put(secondaryNote.getIdName(), secondary);

			getRootTsNode().setChildren(primary, secondary, TSNode.ORDINARY);
			getRootTsNode().updateTemporalStructureSet();
		}
	}

	@Override
	String getRootTagName() {
		return "tstree";
	}

	@Override
	public void setupMRObject() {
		// Only the first ts child of the root is parsed; with none, the root is null and the
		// structure steps are skipped.
		setRootTsNode(parseTS(MRDocument.getRootElement().getChild("ts")));
		System.out.print(MRDocument.getDocument());
		if (getRootTsNode() != null) {
			getRootTsNode().updateTemporalStructureSet();
			// The non-stable data is read from the same "ts" element, between two refreshes of the
			// structure set.
			getRootTsNode().setupNonStable(MRDocument.getRootElement().getChild("ts"));
			getRootTsNode().updateTemporalStructureSet();
			
		}
	}

	public TSNode getTSRoot() {
		return getRootTsNode();
	}

	/**
	 * Recursively turns a ts element into a node. It is a leaf from its head's chord notes when
	 * neither child parses, and otherwise a branch with a recipe and an optional lock. Null is
	 * returned for a null element and for a childless element without a head.
	 */
	public TSNode parseTS(Element element) {
		if (element == null) {
			return null;
		}

		Element head = element.getChild("head");
		TSNode pri = null;
		TSNode sec = null;

		Element primaryElement = element.getChild("primary");
		if (primaryElement != null) {
			pri = parseTS(primaryElement.getChild("ts"));
		}

		Element secondaryElement = element.getChild("secondary");
		if (secondaryElement != null) {
			sec = parseTS(secondaryElement.getChild("ts"));
		}

		// Children are tested after parsing, so one whose ts parses to null counts as absent; a
		// branch can have a single child.
		if (pri == null && sec == null) {
			// This is a leaf node
			if (head != null) {
				TSNode leafNode = new TSNode();
				Iterator noteIterator = head.getChild("chord").getChildren("note").iterator();
				while (noteIterator.hasNext()) {
					Element noteElement = (Element) noteIterator.next();
					String id = noteElement.getAttributeValue("id");
					MXML mxml = parent.getMXML();
					// Notes whose id is not in the score are skipped, so a leaf can end with no
					// head notes.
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
			TSNode tsNode = new TSNode();
			String headRecipe = "";
			if (head != null) {
				headRecipe = head.getAttributeValue("recipe");
			}
			int recipe = TSNode.ORDINARY;
			// Only a head without a recipe attribute falls back to ordinary here.
			if (headRecipe == null) {
				headRecipe = "ordinary";
			}

			String recipeString[] = TSNode.getRecipeString();
			// The position of the matching name among the first four recipe strings becomes the
			// recipe code; an unmatched name keeps ORDINARY.
			for (int i = 0; i < 4; i++)
				if (headRecipe.compareTo(recipeString[i]) == 0) {
					recipe = i;
					break;
				}
			tsNode.setChildren(pri, sec, recipe);

			// The hide attribute locks the branch by its presence alone; its value is not read.
			if (element.getAttributeValue("hide") != null) {
				tsNode.setLock(true);
			}

			return tsNode;
		}
	}

	/**
	 * Deep copy that maps notes by id onto this object's score. A source note id absent from the
	 * score is skipped, as in parseTS.
	 */
	private TSNode copyIntoTS(TSNode source) {
		if (source == null) {
			return null;
		}

		TSNode pri = null;
		TSNode sec = null;

		TSNode primaryNode = source.getPrimary();
		if (primaryNode != null) {
			pri = copyIntoTS(primaryNode);
		}

		TSNode secondaryNode = source.getSecondary();
		if (secondaryNode != null) {
			sec = copyIntoTS(secondaryNode);
		}

		if (pri == null && sec == null) {

			// This is a leaf node
			TSNode leafNode = new TSNode();

			Iterator noteIterator = source.getHead().iterator();
			while (noteIterator.hasNext()) {
				Note aNote = (Note) noteIterator.next();
				MXML mxml = parent.getMXML();
				Note bNote = mxml.getNoteFromID(aNote.getIdName());
				if (bNote != null) {
					leafNode.addHead(bNote);
					anyToElement.put(bNote.getIdName(), leafNode);
				}
			}

			return leafNode;

		} else {
			TSNode tsNode = new TSNode();
			int recipe = source.getHeadRecipe();
			tsNode.setChildren(pri, sec, recipe);

			// The lock comes from source depth alone: only depth-1 branches are locked, whatever
			// the source's own lock was.
			tsNode.setLock(source.getDepth() == 1);

			return tsNode;
		}
	}

	/**
	 * The copy goes in as the root's secondary child with ORDINARY; the root must not be null, and
	 * no structure-set refresh happens here.
	 */
	public void addAsSecondaryBranch(TSNode source) {
		TSNode copy = copyIntoTS(source);
		getRootTsNode().setSecondaryChild(copy, TSNode.ORDINARY);
	}

	@Override
	public void createXMLDocument() {
		// The document is rebuilt from the current tree, replacing whatever was loaded; without a
		// root it is an empty tstree.
		MRDocument = exportXmlDocument();
	}

	public void setRootTsNode(TSNode rTsNode) {
		rootTsNode = rTsNode;
	}

	public TSNode getRootTsNode() {
		return rootTsNode;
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
	 * The current tree becomes the primary child of a new ORDINARY root with no secondary child;
	 * the structure set is not refreshed here.
	 */
	public void shiftRoot() {
		TSNode root = getRootTsNode();
		TSNode newRoot = new TSNode();

		newRoot.setChildren(root, null, TSNode.ORDINARY);
		setRootTsNode( newRoot );
	}
	
	/**
	 * Passes a fresh export of the current tree to saveToWriter without replacing MRDocument.
	 */
	public void exportXMLDocumentToWriter(Writer writer) throws IOException {
		Document doc = exportXmlDocument();
		saveToWriter(writer, doc);
	}

	/**
	 * Builds a new document whose tstree root holds the tree's element, or stays empty when there
	 * is no root node.
	 */
	private Document exportXmlDocument() {
		Document doc = new Document();
		Element rootElement = new Element("tstree");
		if (getRootTsNode() != null)
			rootElement.setContent(getRootTsNode().makeJDOMElement());
		doc.setRootElement(rootElement);
		return doc;
	}
}
