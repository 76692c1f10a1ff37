package com.melvaza.listener100.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 *  <b>THttpServerRequestHandler</b> is a basic Http request handler.  It simply
 *  wraps the connection and reads into a new BufferedReader to capture header data
 *  and provide access to methods for data inquiry.
 */
public class THttpServerRequestHandler {

	//
	//	Protected data members
	//
	
  /** Connection passed from listener.
   * @see com.melvaza.listener100.engine.TListener
   */
  protected Socket      connection;
  /** Header fields of request.
   */
  protected Hashtable   fields  = new Hashtable();

  /** Request content object.
   */
  protected StringBuffer   content = new StringBuffer();
  /** Buffered reader for this connection.
   */
  protected BufferedReader in;

  /** Constructor for THttpServerRequestHandler.
   * @param connection Incoming connection
   */
  public THttpServerRequestHandler(Socket connection) throws IOException {
      this.connection = connection;
      
      // The constructor reads the request line and headers immediately, so it blocks until the
      // client sends a blank line or closes.
      BufferedReader in = new BufferedReader(new InputStreamReader(getInputStream()));
      // The reader is kept so later body reads continue from the same buffered position. A new
      // reader on the stream would miss bytes already buffered.
      setBufferedReader(in);
      setHeaders(in);
  }

  /** Getter for InputStream of connection.
   * @return InputStream connected to incoming request.
   */
  public InputStream getInputStream() throws IOException {
    return connection.getInputStream();
  }

  /** Close underlying connection.
   */
  public void close() throws IOException { connection.close(); }

  /** Length of request coming over connection. 
   * Use content-length header field.
   * @return int value of header length field.
   */
  public int getContentLength() { return getHeaderFieldInt("content-length", -1); }

  /** MIME content type of request, look for content-type 
   * header field info.
   * @return String value of mime content type, null if not set
   */
  public String getContentType()     { return getHeaderField("content-type"); }

  /** Content encoding, look for content-encoding 
   * header field info.
   * @return String value of content encoding, null if not set.
   */
  public String getContentEncoding() { return getHeaderField("content-encoding"); }

  /** Expires on date.  Look for expired header field info.
   * @return long value of date in Date representation, returns 0 if not set.
   */
  public long getExpiration() { return getHeaderFieldDate("expires", 0); }

  /** Request date of request, look through request header
   * fields for date header field.
   * @return long value of date in Date representation, returns 0 if not set.
   */
  public long getDate() { return getHeaderFieldDate("date", 0); }

  /** Last modified date.  Look for last modified header field info.
   * @return long value of date in Date representation, returns 0 if not set.
   */
  public long getLastModified() {
    return getHeaderFieldDate("last-modified", 0);
  }

  /** Client sends message properties known as header fields 
   * as a part of the request.  This method searches through 
   * Hashtable of header fields for potential matches.
   * @param name Name of header field.
   * @return String value of the header field, null if not found.
   */
  public String getHeaderField(String name) {
      // setHeaders lowercases header names, but not the request-line keys Method, Request-URI and
      // HTTP-Version. Lookup is case-sensitive, so pass lower-case header names.
      return (String)fields.get(name);
  }

  /** Get all the HTTP headers in a Hashtable.
   * @return Hashtable of header fields.
   */
  public Hashtable getHeaders() {
      // Returns the live table, so changes made by the caller affect this handler.
      return fields;
  }
  
  /** Get the keys to the HTTP headers.
   * @return Enumeration of keys in Hashtable.
   */
  public Enumeration getHeaderKeys() {
      return fields.keys();
  }

	public void addHeader(String key, String value){
		// The key is stored exactly as given and is not lowercased.
		fields.put(key, value);
	}
  
  /** Parse header to buffered reader, fill out header
   * information structure and parse content section.
   * @see BufferedReader
   */
  public void setData() throws IOException {
    BufferedReader in = getBufferedReader();
    // Headers were already read by the constructor. Rereading only when nothing was parsed keeps
    // the body from being consumed as headers.
    if (fields.isEmpty()) {
      setHeaders(in);
    }
    setContent(in);
  }

  /**
   * Sets the content buffer given a BufferedReader and the content length
   */
  protected void setContent(BufferedReader in) throws IOException {
      int len = getContentLength();

      //If we know our content-length, use it.
      if (len < 0) {
          // A missing or non-numeric content-length yields -1, and the body is left unread.
          return;
      }

      // Buffer is capped at 8192 chars. A length of 0 makes an empty array and skips the loop.
      char[] cbuf = new char[Math.min(len, 8192)];

      //Read up to len chars, stopping early at end of stream.
      int read = 0;
      while (read < len) {
          int n = in.read(cbuf, 0, Math.min(cbuf.length, len - read));
          if (n == -1) {
              break;
          }
          content.append(cbuf, 0, n);
          // Progress is counted in bytes of the default charset, since content-length is in bytes.
          // For example, 3 chars that encode to 6 bytes advance read by 6.
          read += new String(cbuf, 0, n).getBytes().length;
      }
  }


  /** Header field information of incoming request
   * is parsed via the BufferedReader.
   * @param in A BufferedReader reading the data
   * from an InputStream
   * @see BufferedReader
   */
  protected void setHeaders(BufferedReader in) 
    throws IOException {

    // For example, "GET /a HTTP/1.1" gives Method=GET, Request-URI=/a and HTTP-Version=HTTP/1.1.
    // Missing tokens are simply not stored.
    String requestLine = in.readLine();
    if (null == requestLine) {
      return;
    }
    StringTokenizer st = new StringTokenizer(requestLine);
    String method = st.hasMoreTokens() ? st.nextToken() : null;
    if (null != method) {
      fields.put("Method", method.trim());
    }
    String requestURI = st.hasMoreTokens() ? st.nextToken() : null;
    if (null != requestURI) {
      fields.put("Request-URI", requestURI.trim());
    }  
    String httpVersion = st.hasMoreTokens() ? st.nextToken() : null;
    if (null != httpVersion) {
      fields.put("HTTP-Version", httpVersion.trim());
    }
      
	while (true) {
      String fieldLine = in.readLine();
      // A blank or whitespace-only line ends the headers, and so does end of stream.
      if ( (null == fieldLine) || (fieldLine.trim().length() < 1) ) {
        break;
      } else {
        // Splits at the first colon only, so "host: a:80" keeps the value "a:80". Lines without a
        // colon are dropped.
        int colon = fieldLine.indexOf(':');
        String name  = colon < 0 ? null : fieldLine.substring(0, colon);
        String value = colon < 0 ? null : fieldLine.substring(colon + 1);

		if (null != name && null != value) {
	        // A repeated header keeps only its last value.
	        fields.put(name.trim().toLowerCase(), value.trim());
		}
      }
    }
  }

  /** Get a header field and convert it to an int.
   */
  public int getHeaderFieldInt(String name, int Default) {
    try {
      // A missing header or non-numeric value returns Default.
      return Integer.parseInt(getHeaderField(name));
    } catch (Throwable t) {}
    return Default;
  }

  /** Get a header field and convert it to a date.
   */
  public long getHeaderFieldDate(String name, long Default) {
	  try {
		  // Parses only the "EEE, dd MMM yyyy HH:mm:ss zzz" form; other forms or a missing header
		  // return Default. Locale.US keeps day and month names in English.
		  return new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US).parse(getHeaderField(name)).getTime();
	  } catch (Throwable t) {}
	  return Default;
  }
  /**
   *  get the content of the request
   *
   *  @return a string containing the content of the request
   */
  public StringBuffer  getContentString() throws IOException {
    // Once read, the content is cached. An empty body tries to read again on every call.
    if (content.length() < 1) {
      BufferedReader in = getBufferedReader();
      setContent(in);
    }
  
    return content;
  }

  /**
   *  get the content stream, use in cases where you don't want to block
   *
   *   @return InputStream that may contain the Content
   */
  public InputStream getContentStream() throws IOException {
    // This is the raw socket stream. The reader made in the constructor may already have read past
    // the headers, so this stream can start after some content bytes.
    return getInputStream();
  }
  
  protected void setBufferedReader(BufferedReader in) {
      this.in = in;
  }
  
  protected BufferedReader getBufferedReader() {
      return in;
  }
  
}
