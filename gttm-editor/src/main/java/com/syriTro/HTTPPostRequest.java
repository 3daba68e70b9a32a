package com.syriTro;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;

public class HTTPPostRequest 
{
	HttpURLConnection	urlc			= null;
	InputStream			in;
	Reader				reader;
	Writer				writer;
	OutputStream		out;	
	/**
	 * Builds a POST request to the given endpoint, to be submited.
	 */
	public HTTPPostRequest( URL endpoint ) throws Exception
	{
		try 
		{
			// Resolve a single temporary redirect before opening the real connection: a bodyless
			// probe POST; only a 302 (HTTP_MOVED_TEMP) changes the target, one hop is followed.
			HttpURLConnection probe = (HttpURLConnection) endpoint.openConnection();
			probe.setInstanceFollowRedirects(false);
			probe.setRequestMethod("POST");
			int status = probe.getResponseCode();
			if (status == HttpURLConnection.HTTP_MOVED_TEMP)
			{
				String location = probe.getHeaderField("Location");
				endpoint = new URL(endpoint, location);
			}
			// The probe is dropped so the real request opens a fresh connection that can take output.
			probe.disconnect();
			// open connection
			urlc = (HttpURLConnection)endpoint.openConnection();
			// set to post
			try { urlc.setRequestMethod("POST"); } catch (ProtocolException e) {
				throw new Exception("Shouldn't happen: HttpURLConnection doesn't support POST??", e);
			}
			// set properties
			urlc.setDoOutput( true );
			// Both directions are needed: the body is written via getDataWriter() and the reply is
			// read in submit().
			urlc.setDoInput( true );
			urlc.setUseCaches( false );
			urlc.setAllowUserInteraction(false);
		} catch (IOException e) {
			if (urlc != null) urlc.disconnect();
			throw new Exception("Connection error (is server running at " + endpoint + " ?): " + e);
		}
	}
	/**
	 * Will return a writer to outpu data to server
	 */
	public Writer getDataWriter() throws IOException
	{
		// Opening the output stream sends the request headers, so the settings made in the
		// constructor must all be in place before this call.
		out = this.urlc.getOutputStream();
		writer = new OutputStreamWriter(out, "UTF-8");
		return writer;
	}
	/**
	 * Closes the output stream opened by getDataWriter()
	 */
	public void closeOutput() throws IOException
	{
		if(out != null) out.close();
	}
	/**
	 * Reads the server response; throws an IOException unless it starts with "ok"
	 */
	public void submit() throws IOException
	{
		in = this.urlc.getInputStream();
		reader = new InputStreamReader(in);
		String s = "";
		// Only the first two chars are checked; anything the server sends after "ok" stays unread
		// in reader for getResultReader() or getResultAsString().
		int reqLength = 2;
		char[] reqResponse = new char[reqLength];
		int n = reader.read(reqResponse);
		
		if( n <= 0 ) throw new IOException("No data was returned.");
		// A single read may return fewer than 2 chars, so reading goes on until both are in or
		// the stream ends.
		for(int m; n < reqLength && (m = reader.read(reqResponse, n, reqLength - n)) > 0; ) n += m;
		for(int c=0; c<n; c++ ) s += reqResponse[c];
		if( s.equalsIgnoreCase("ok") == false ) {
			// get rest of error message
			char[] rest = new char[1024];
			// On failure the rest of the body is read to end of stream so the whole server message
			// goes into the exception.
			while( (n = reader.read( rest )) >= 0 ) {
				for(int c=0; c<n; c++ ) s += rest[c];
			}
			throw new IOException("Server response: " + s);
		}
	}
	/**
	 * returns a Reader object that points to http input stream. WARNING: Do not close() it! Use close() of this object
	 */
	public Reader getResultReader() throws Exception {
		if( reader == null ) throw new Exception("URL input stream reader is null. Did you submit the request??");
		return reader;
	}
	public String getResultAsString() throws Exception {
		Reader r = this.getResultReader();
		String s = "";
		char[] buff = new char[1024];
		int n = 0;
		while( (n = r.read( buff )) >= 0 ) {
			for(int c=0; c<n; c++ ) s += buff[c];
		}
		return s;
	}
	/**
	 * close() the reader returned by getResultReader(), the connection and the input stream
	 */
	public void close() throws Exception 
	{
		if( reader != null ) reader.close();
		if( urlc != null ) urlc.disconnect();
		if( in != null ) in.close();
	}
}
