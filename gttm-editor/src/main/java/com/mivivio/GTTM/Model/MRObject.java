/*
 * Loads, checks, holds and writes one XML document that backs a musical model, and is the common
 * base for such models. Every loading constructor parses with validation off and external entities
 * disabled, then checks the root tag against the subclass's getRootTagName, ignoring case.
 * Constructors that are not given a URL create a synthetic file URL from the object's hash code.
 * Subclasses fill the in-memory model from MRDocument in setupMRObject and write it back with
 * createXMLDocument. The document can then be saved to a file or writer, or posted to a server
 * with uploadXML.
 */
package com.mivivio.GTTM.Model;

import com.mivivio.gttmeditor.Voices;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;

import org.jaxen.jdom.JDOMXPath;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * 
 * MRObject implements the fundamental class in GTTM Editor.
 * It stands for Musical Representational Object.
 */

public abstract class MRObject{
	
	/**
	 * Leaves MRURL, parent and MRDocument null, so a subclass using it must set them before any
	 * document method is called.
	 */
	public MRObject(){}

	public MRObject(MRObject source, Profile aProfile) throws Exception{
		MRURL = new URL("file://GTTM-" + Long.toHexString(hashCode()));
		this.parent = aProfile;		
	}

	/**
	 * Reads the document from the URL with a GET for HTTP URLs; a root tag that does not match
	 * getRootTagName ends in a UIException after the parse.
	 */
	public MRObject(URL myUrl, Profile aProfile) throws Exception {
		this.MRURL = myUrl;
		this.parent = aProfile;
		
			URLConnection urlConn = null;
			urlConn =MRURL.openConnection();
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
			// With both entity features off, the parser does not fetch files or URLs that the
			// document references.
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			try {
				MRDocument = builder.build(in);
			} finally {
				// Closing in finally releases the connection's stream even when parsing fails.
				in.close();
			}
			checkDocument(MRDocument.getRootElement().getName());
	}
	
	/**
	 * The caller keeps ownership of the reader; it is read to the end but not closed here.
	 */
	public MRObject(Reader aReader, Profile aProfile) throws Exception{
		this.MRURL = new URL("file://GTTM-" + Long.toHexString(hashCode()));
		this.parent = aProfile;
			SAXBuilder builder = new SAXBuilder();
			builder.setIgnoringElementContentWhitespace(true);
			builder.setValidation(false);
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			MRDocument = builder.build(aReader);
			checkDocument(MRDocument.getRootElement().getName());
	}	
	
	/**
	 * The new Document has no root element yet, so a subclass must set one before the document is
	 * used.
	 */
	public MRObject(Profile aProfile) throws Exception {
		this.MRURL = new URL("file://GTTM-" + Long.toHexString(hashCode()));
		this.parent = aProfile;
		MRDocument = new Document();
	}
	
	/**
	 * Returns the MRDocument
	 */
	public Document getDocument(){
		return MRDocument;
	}
	
	/**
	 * Evaluates the XPath against the whole document and returns the matching JDOM nodes.
	 */
	public List getElements(String xpaths) throws Exception{
		JDOMXPath xpath = new JDOMXPath(xpaths);
		return xpath.selectNodes(MRDocument);
	}

	abstract String getRootTagName();
	
	public abstract void setupMRObject() throws Exception;
	
	
	/**
	 * Matching ignores case, so a root named "Score-Partwise" passes when "score-partwise" is
	 * expected.
	 */
	void checkDocument(String rootName) throws Exception{
		if(rootName.compareToIgnoreCase(getRootTagName())!=0){
			throw new UIException("The file is not of the expected type. (expected: '" + getRootTagName() + "'; found: '" + rootName + "')");
		}
	}
	
	public boolean isEdited(){
		return edited;
	}
	
	public void setEdited(boolean aBoolean){
		edited = aBoolean;
	}
	
	public Profile getParent(){
		return parent;
	}
	
	public abstract void createXMLDocument();
	
	/**
	 * Posts MRDocument as the single file field "xml" of a multipart/form-data request and returns
	 * the response body; returns null when there is no document.
	 */
	protected String uploadXML(URL myUrl) throws Exception{
		if(MRDocument==null) return null;
		// Twenty dashes followed by the current time in milliseconds as hex.
		String boundary ="--------------------" + Long.toString(System.currentTimeMillis(), 16);
        URLConnection urlConn;

        urlConn = myUrl.openConnection();
        if(urlConn instanceof HttpURLConnection){
			HttpURLConnection httpConn =(HttpURLConnection) urlConn;
			httpConn.setRequestMethod("POST");
        }
        urlConn.setDoInput (true);
        urlConn.setDoOutput (true);
        urlConn.setUseCaches (false);
        urlConn.setDefaultUseCaches (false);
        urlConn.setRequestProperty ("Accept", "*/*");
        urlConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        urlConn.setRequestProperty ("Connection", "Keep-Alive");
        urlConn.setRequestProperty("Cache-Control", "no-cache");
        Writer writer = new BufferedWriter(new OutputStreamWriter((urlConn.getOutputStream()), "UTF-8"));
        // Each part opens with "--" plus the boundary, then its headers; the empty line written
        // after Content-Type separates the headers from the XML body.
        writer.write("--");
        writer.write(boundary);
        writer.write("\r\n");
        writer.write("Content-Disposition: form-data; name=\"xml\"; filename=\"temp.xml\"");
        writer.write("\r\n");
        
        writer.write("Content-Type: text/xml");
        writer.write("\r\n");
        writer.write("\r\n");
        
        XMLOutputter xo = new XMLOutputter(Format.getPrettyFormat());
        xo.output(MRDocument, writer);
        
        writer.write("\r\n");
        // The closing delimiter is the boundary followed by "--", which ends the multipart body.
        writer.write("--");
        writer.write(boundary);
        writer.write("--");
        writer.write("\r\n");

        writer.flush ();
        // The body must be complete and closed before getInputStream reads the server's reply.
        writer.close ();
        
        
       BufferedReader in = 
    		   new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
      	String line = "";
           StringBuffer sb = new StringBuffer();
           String result = "";
	        try {
	        	// readLine drops line terminators, so a reply of several lines comes back joined
	        	// into one string.
	        	while((line = in.readLine() )!=null){
	        		sb.append(line);
	        	}
	        } finally {
	        	in.close();
	        }
	        return sb.toString();
	}
	
	/**
	 * Writes MRDocument as it stands, so model edits appear only after createXMLDocument has
	 * rebuilt it.
	 */
	public void exportXML(String filePath) throws Exception{
		saveToFile(filePath, MRDocument);		
	}
	
	/**
	 * Pretty-prints the document to the path, replacing any existing file; the stream is closed
	 * even if writing fails.
	 */
	public static void saveToFile(String filePath, Document doc) throws IOException{
		FileOutputStream fo = new FileOutputStream(filePath);		
		XMLOutputter xo = new XMLOutputter(Format.getPrettyFormat());
		try {
			xo.output(doc, fo);
			fo.flush();
		} finally {
			fo.close();
		}
	}
	
	/**
	 * Neither flushes nor closes the writer; that stays with the caller.
	 */
	public static void saveToWriter(Writer writer, Document doc) throws IOException{
		XMLOutputter xo = new XMLOutputter(Format.getPrettyFormat());
		xo.output(doc, writer);
	}
	
	/**
	 * this methods parses the MusicXML file and return all voices
	 * in the score as a vector of strings.
	 * @param url the url
	 * @return foundVoices the vector of voices
	 * @throws Exception
	 */
	public static Vector<String> getVoiceNames(URL url) throws Exception{
		// Returns the id attribute of each top-level part element in document order; a part
		// without an id adds a null entry, and a document with no parts gives an empty vector.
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
		Element root = tempDoc.getRootElement();
		List children = root.getChildren("part");
		
		Vector<String> foundVoices = new Vector<String>();
		
		if(children.size()>0){
			for(int i=0; i<children.size(); i++){
				Element v = (Element)children.get(i);
				foundVoices.add(v.getAttributeValue("id"));
			}
		}
		return foundVoices;
	}
	/**
	 * Parses all different voices in the score (these are represented by "part" elements in the MusicXML file) and returns
	 * true if only voices that are already known to the program. Returns false otherwise.
	 */
	public boolean containsOnlyKnownVoices(){
		Iterator itr = (MRDocument.getRootElement().getChildren("part")).iterator();
		if(itr.hasNext()){
			Element voice;
			while(itr.hasNext()){
				voice = (Element)itr.next();
				String voiceID = voice.getAttributeValue("id");
				Voices.Voice newVoice =  parent.getVoices().getVoice(voiceID);
				if(newVoice==null) return false;
			}			
		}
		return true;
	}
	
    public static final Namespace xlinknamespace = Namespace.getNamespace("xlink","http://www.w3.org/1999/xlink");
	Document MRDocument = null;
	Profile parent;
	URL MRURL;
	/**
	 * Maps id strings to model objects; subclasses fill it, for example with note ids.
	 */
	public Map anyToElement = new HashMap();
	public Map elementToAny = new HashMap();

	
    protected static final Level logLevel = Level.FINEST;
    
    boolean edited = false;
    
    public boolean isShow() {
		return show;
	}

	public void setShow(boolean show) {
		this.show = show;
	}
	
    /**
     * Starts true and changes only through setShow.
     */
    private boolean show = true;

}
