package com.mivivio.GTTM.Model;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * Model whose document holds one "part" element per voice.
 */
public abstract class PolyphonicMRObject extends MRObject {

	public PolyphonicMRObject(MRObject source, Profile pr) throws Exception {
		super(source, pr);
	}
	
	public PolyphonicMRObject(URL myUrl, Profile pr) throws Exception {
		super(myUrl, pr);
	}

	public PolyphonicMRObject(Reader aReader, Profile pr) throws Exception {
		super(aReader, pr);
	}

	public PolyphonicMRObject(Profile pr) throws Exception {
		super(pr);
	}

	public void addAsVoice(URL url, Hashtable<String, String> choices) throws Exception {
		// GET is set only for HTTP connections. Other URL schemes are read with their default
		// behaviour.
		URLConnection urlConn = url.openConnection();
		if (urlConn instanceof HttpURLConnection) {
			HttpURLConnection httpConn = (HttpURLConnection) urlConn;
			httpConn.setRequestMethod("GET");
		}
		urlConn.setDoInput(true);

		BufferedReader in = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
		try {
			addAsVoice(in, url.toString(), choices);
		} finally {
			in.close();
		}
	}

	/**
	 * @param asVoice voice id used if the file in the reader
	 * is not a polyphonic file.
	 */
	public void addAsVoice(Reader in, String url, String asVoice) throws Exception {
		Hashtable<String, String> choiceTable = new Hashtable<String, String>();
		// The empty key stands for "file without parts" and maps to the chosen voice id.
		choiceTable.put("", asVoice);
		addAsVoice(in, url, choiceTable);
	}

	public void addAsVoice(Reader in, String url, Hashtable<String, String> choices) throws Exception {
		SAXBuilder builder = new SAXBuilder();
		builder.setIgnoringElementContentWhitespace(true);
		builder.setValidation(false);
		// External entities and external DTD loading are turned off, so parsing reads only the
		// given input.
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

		Document tempDoc = builder.build(in);
		Element root = tempDoc.detachRootElement();
		// The root tag is compared without regard to case.
		if (root.getName().compareToIgnoreCase(getRootTagName()) != 0) {
			throw new UIException("The file is not of the expected type.");
		}

		// The voices are rebuilt from the document below, so it is first brought up to date with
		// the live model (edits, voices loaded without part tags); each part keeps its src.
		Hashtable<String, String> sources = new Hashtable<String, String>();
		List oldParts = MRDocument.getRootElement().getChildren("part");
		for (int i = 0; i < oldParts.size(); i++) {
			Element oldPart = (Element) oldParts.get(i);
			if (oldPart.getAttributeValue("id") != null && oldPart.getAttributeValue("src") != null)
				sources.put(oldPart.getAttributeValue("id"), oldPart.getAttributeValue("src"));
		}
		createXMLDocument();
		List newParts = MRDocument.getRootElement().getChildren("part");
		for (int i = 0; i < newParts.size(); i++) {
			Element newPart = (Element) newParts.get(i);
			if (sources.get(newPart.getAttributeValue("id")) != null)
				newPart.setAttribute("src", sources.get(newPart.getAttributeValue("id")));
		}

		List parts = root.getChildren("part");
		if (parts.size() > 0) {

			// This is a polyphonic file: add each of its parts as a voice.
			// The list is live, so detaching a part removes it and the
			// next one is always at index 0.
			for (int i = 0; i < parts.size(); i = 0) {
				Element part = (Element) parts.get(i);
				part.detach();
				part.setAttribute("src", url);

				String partID = part.getAttributeValue("id");

				if (choices != null) {
					String oldID = partID;
					// When a choice table is given, any part whose id is not in it gets null here
					// and is dropped, and so does a part without an id.
					partID = oldID == null ? null : choices.get(oldID);
					if (partID != null) {
						part.setAttribute("id", partID);
					}
				}

				if (partID != null) {
					// Remove the old one
					removeVoice(partID);
					MRDocument.getRootElement().addContent(part);
				}
			}

		} else {

			// This is a file without voice information; it is added as a
			// single part with the chosen voice ID.

			root.setName("part");

			String voiceID;

			if (choices != null) {
				// A non-null table that lacks the empty key yields a null voice id.
				voiceID = choices.get("");
			} else if (parent.getVoices().getEditVoice() != null) {
				voiceID = parent.getVoices().getEditVoice().getId();
			} else {
				voiceID = parent.getVoices().getDefaultVoice().getId();
			}

			root.setAttribute("id", voiceID);

			// Remove the old one
			removeVoice(voiceID);

			root.setAttribute("src", url);
			MRDocument.getRootElement().addContent(root);
		}

		// prepareVectors runs before setupMRObject, so subclasses rebuild derived data and then
		// reparse the updated document.
		prepareVectors();
		setupMRObject();
	}

	protected void removeVoice(String voiceID) {
		// Copying the list lets parts be detached without changing the list being iterated. Every
		// part with a matching id is removed.
		List originalParts = new ArrayList(MRDocument.getRootElement().getChildren("part"));

		if (originalParts.size() > 0) {
			for (int j = 0; j < originalParts.size(); j++) {
				Element originalPart = (Element) originalParts.get(j);
				String origPartID = originalPart.getAttributeValue("id");
				if (origPartID != null && origPartID.equals(voiceID)) {
					originalPart.detach();
				}
			}
		}
	}
	
	abstract protected void prepareVectors();

}
