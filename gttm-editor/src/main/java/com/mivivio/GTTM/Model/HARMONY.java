/*
 * Keeps a list of keys, each with a start time and a list of roman-numeral chord labels with their
 * own start times, and reads them from and writes them to a harmony document. setupMRObject
 * appends one Key per key element and one HarmonyElement per roman child. createXMLDocument
 * rebuilds the document from the list, writing name, numeral and at, but not duration.
 */
package com.mivivio.GTTM.Model;

import java.io.Reader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

public class HARMONY extends MRObject {

	public static class Key implements Comparable {
		public String name;
		public double at, duration;
		public ArrayList<HarmonyElement> elements;

		public Key(String a, double d) {
			elements = new ArrayList();
			name = a;
			at = d;
		}

		public int compareTo(Object obj) {
			Key n1 = (Key) obj;
			// Compares start times scaled by 100000 and truncated to int, so times closer than
			// 0.00001 compare equal. For example, 1.5 against 1.25 gives 25000, a positive result.
			return (int) (at * 100000 - n1.at * 100000);
		}
	}

	public static class HarmonyElement implements Comparable {
		public String romanName;
		public double at, duration;

		public HarmonyElement(String a, double d) {
			romanName = a;
			at = d;
		}

		public int compareTo(Object obj) {
			HarmonyElement n1 = (HarmonyElement) obj;
			// Uses the same start-time ordering as Key.compareTo.
			return (int) (at * 100000 - n1.at * 100000);
		}
	}

	public ArrayList<Key> keys;

	public HARMONY(URL myURL, Profile pr) throws Exception {
		super(myURL, pr);
		keys = new ArrayList();
	}

	public HARMONY(Reader ar, Profile pr) throws Exception {
		super(ar, pr);
		keys = new ArrayList();
	}

	public HARMONY(Profile pr) throws Exception {
		super(pr);
		keys = new ArrayList();
		MRDocument.setRootElement(new Element("harmony"));
	}

	public HARMONY(MRObject sourcex, Profile pr) throws Exception {
		super(sourcex, pr);
		keys = new ArrayList();
		HARMONY source = (HARMONY) sourcex;

	}

	@Override
	String getRootTagName() {
		return "harmony";
	}

	@Override
	public void setupMRObject() {
		List ks = MRDocument.getRootElement().getChildren("key");
		Iterator kli = ks.iterator();
		while (kli.hasNext()) {
			Element ket = (Element) kli.next();

			String knm = ket.getAttributeValue("name");
			double kat = Double.parseDouble(ket
					.getAttributeValue("at"));
			Key key = new Key(knm, kat);
			keys.add(key);
			List rn = ket.getChildren("roman");
			Iterator rni = rn.iterator();
			while (rni.hasNext()) {
				Element rne = (Element) rni.next();

				String rnm = rne.getAttributeValue("numeral");
				double rat = Double.parseDouble(rne
						.getAttributeValue("at"));
				key.elements.add(new HarmonyElement(rnm, rat));
			}

		}
	}

	@Override
	public void createXMLDocument() {

		MRDocument = new Document();

		Element root = new Element("harmony");

		Iterator it = keys.iterator();
		while (it.hasNext()) {
			Key m = (Key) it.next();
			Element el = new Element("key");
			el.setAttribute("name", m.name);
			// Times are written as decimal strings by concatenation, the form setupMRObject reads
			// back with parseDouble.
			el.setAttribute("at", "" + m.at);

			Iterator ai = m.elements.iterator();
			while (ai.hasNext()) {
				HarmonyElement mi = (HarmonyElement) ai.next();
				Element eapl = new Element("roman");
				eapl.setAttribute("numeral", mi.romanName);
				eapl.setAttribute("at", "" + mi.at);
				el.addContent(eapl);
			}
			root.addContent(el);

		}

                MRDocument.setRootElement(root);
	}
}
