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

//------------------------------------------------------------------------------------------------------------------
//  HTTPPostRequest
/**
* This class writes input data to a server via an HTTPConnection, and
* reads the server's response. Usage is straight-forward:
* 
* 1) instantiate an HTTPPostRequest object by supplying the url (which can be 
* with an optional query string)
* 2) Write to the underlying stream using the getDataWriter() method,
* and then call closeInput() when done.
* 3) Call submit() to submit the request, and wait to receive the server's
* response.
* 4) To read the result's server response, call getResultAsString() (or
* getResultReader() and do it yourself)
* 5) cleanup by calling close().
**/

public class HTTPPostRequest
{
	HttpURLConnection urlc = null;

	InputStream in;
	Reader reader;

	Writer writer;
	OutputStream out;

	/**
	* Constructor
	*
	* @param endpoint  A URL such as http://server.example:8080/somepage.php
	*                  Query strings are OK.
	**/
	public HTTPPostRequest(URL endpoint)throws Exception
		{
		try	{
			// Resolve a single temporary redirect before opening the real connection
			HttpURLConnection conno = (HttpURLConnection) endpoint.openConnection();
			conno.setInstanceFollowRedirects(false);
			conno.setRequestMethod("POST");
			// Sends a bodyless probe POST; only a 302 (HTTP_MOVED_TEMP) changes the target, other
			// redirect codes keep the original URL and only one hop is followed.
			int status = conno.getResponseCode();
			if (status == HttpURLConnection.HTTP_MOVED_TEMP)
				{
				String location = conno.getHeaderField("Location");
				endpoint = new URL(location);
				}
			// The probe is dropped so the real request below opens a fresh connection that can
			// still take output.
			conno.disconnect();

			urlc = (HttpURLConnection) endpoint.openConnection();
			try	{
				urlc.setRequestMethod("POST");
				}
			catch (ProtocolException e)
				{
				throw new Exception("Shouldn't happen: HttpURLConnection doesn't support POST??", e);
				}
			urlc.setDoOutput(true);
			urlc.setDoInput(true);
			urlc.setUseCaches(false);
			urlc.setAllowUserInteraction(false);

			}
		catch (IOException e)
			{
			if (urlc != null)
				{
				urlc.disconnect();
				}
			// urlc is still null when the probe fails, so only a failure after line 63 reaches
			// disconnect.
			throw new Exception("Connection error (is server running at " + endpoint + " ?): " + e);
			}
		}

	/**
	* Gets a java.io.Writer object connected to the server. Anything written
	* to this is passed to the server. You must call closeInput() when done
	* writing, before you can read the server's response.
	**/
	public Writer getDataWriter() throws IOException
		{
		// Each call fetches the connection's output stream again and replaces the stored writer;
		// closeInput() flushes only the latest.
		out = urlc.getOutputStream();
		writer = new OutputStreamWriter(out, "UTF-8");
		return writer;
		}

	/**
	* Must be called before submit() if you've been writing any data!
	**/
	public void closeInput() throws IOException
		{
		// The writer is flushed before the stream closes, or buffered characters would never reach
		// the server.
		if (writer != null) writer.flush();
		if (out != null) out.close(); 
		}

	/**
	* Submits the request, and waits for the server to respond.
	**/
	public void submit() throws IOException
		{
		in = urlc.getInputStream();
		// No charset is given, so the response is decoded with the platform default while the
		// request body is UTF-8.
		reader = new InputStreamReader(in);
		// The server is expected to begin its response with "ok". The first
		// two characters are read and checked; anything else is treated as
		// an error message and reported in an exception.
		String s = "";
		char[] buf = new char[2];
		int read = reader.read(buf);
		if (read <= 0) 		throw new IOException("No data was returned.");
		else
			{
			// A single read may return one character, so "o" alone fails the "ok" check even if
			// "k" follows.
			for (int c=0; c<read; c++) s = s + buf[c];
			// Matching is case-insensitive; on success the two characters are consumed and never
			// appear in getResultAsString().
			if (!s.equalsIgnoreCase("ok"))
				{
				// we got an error message immediately... read the entire thing,
				// and barf up an exception.
				char[] buf2 = new char[1024];
				while ((read = reader.read(buf2)) >= 0)
					{
					for (int c=0; c<read; c++) s = s + buf2[c];
					}
				throw new IOException("Server response: " + s);
				}
			}
		}

	/**
	* Gets a java.io.Reader object that can read the server response.
	**/
	public Reader getResultReader() throws Exception
		{
		if (reader == null) throw new Exception("URL input stream reader is null. Did you submit the request??");
		return reader;
		}

	/**
	* Returns a string containing the server's response. You must have 
	* called submit() before this.
	**/
	public String getResultAsString() throws Exception
		{
		Reader r = getResultReader();
		String s = "";
		char[] buf = new char[1024];
		int read = 0;
		// Reads until end of stream, so a second call returns an empty string.
		while ((read = r.read(buf)) >= 0)
			{
			for (int c=0; c<read; c++)
				{
				s = s + buf[c];
				}
			}
		return s;
		}

	/**
	* Cleans up this object. 
	**/
	public void close() throws Exception
		{
		if (reader != null)
			{
			reader.close();
			}
		if (urlc != null)
			{
			// The connection is disconnected before the input stream closes.
			urlc.disconnect();
			}
		if (in != null)
			{
			in.close();
			}
		}
}
