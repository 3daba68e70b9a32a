/*
 * Sends one HTTP GET and returns the answer as a trimmed string. Three cases throw: a status other
 * than 200, an empty or all-whitespace body, and any I/O failure, which is rethrown with the base
 * url to point at the server. The connection is disconnected in every case by the finally block.
 */
package com.syriTro;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HTTPGetRequest 
{
	/**
	 * Sends a GET request to url (with "?" + params when params is not empty) and returns the
	 * response body, trimmed.
	 */
	public static String sendGetRequest( String url, String params ) throws Exception
	{
		String target = url;
		// With url "base" and params "a=1" the request goes to "base?a=1"; null or empty params
		// send the url unchanged.
		if( params != null && params.length() > 0 ) target += "?" + params;
		HttpURLConnection urlc = null;
		try 
		{
			urlc = (HttpURLConnection)new URL(target).openConnection();
			urlc.setRequestMethod("GET");
			urlc.setUseCaches( false );
			urlc.setAllowUserInteraction(false);
			// This call performs the request, so an unreachable server fails here with an
			// IOException and gets the connection message below.
			int status = urlc.getResponseCode();
			if( status != HttpURLConnection.HTTP_OK )
				throw new Exception("Server answered HTTP " + status + " for " + target);
			InputStream in = urlc.getInputStream();
			Reader reader = new InputStreamReader(in, "UTF-8");
			String s = "";
			char[] buff = new char[1024];
			int n = 0;
			// read returns -1 at the end of the stream. Each chunk of up to 1024 chars is appended
			// as it arrives, decoded as UTF-8.
			while( (n = reader.read( buff )) >= 0 ) {
				for(int c=0; c<n; c++ ) s += buff[c];
			}
			reader.close();
			s = s.trim();
			// Checked after trimming, so a body of only blanks or newlines also counts as no data.
			if( s.length() == 0 ) throw new Exception("No data was returned from " + target);
			return s;
		} catch (IOException e) {
			// Names the base url without params, so the message points at the server rather than
			// the single request.
			throw new Exception("Connection error (is server running at " + url + " ?): " + e);
		} finally {
			// urlc is null only if opening the connection failed, so the guard keeps disconnect
			// off a connection that was never made.
			if( urlc != null ) urlc.disconnect();
		}
	}
}
