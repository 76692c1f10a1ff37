package com.melvaza.od.adapter.delivery.netcache;

import com.melvaza.deploy.util.TLogUtil;
import com.melvaza.log.TLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 *  An HTTP/1.0 request to the NetCache server: the request line and headers,
 *  then a body that is the HTTP reply the cache is to hold (status line,
 *  reply headers, empty line, content); then the response is read back.
 */
public abstract class HttpMethod
{
    /** Stores the request path (an absolute URL of the web server) */
    protected String fPath = null;

    /** Stores the request headers, as "Name: value" lines */
    protected List fRequestHeaders = new ArrayList();

    /** Stores the response status line and headers */
    protected StringBuffer fResponseHeaders = new StringBuffer();

    /** Stores the response body */
    protected byte[] fResponseBody = null;

    /** Stores the value of the Content-Length response header, -1 if none */
    protected int fResponseContentLength = -1;

    protected TLogger fLogger;

    /** The status line of the reply the cache is to hold */
    protected static final String kReplyStatusLine = "HTTP/1.0 200 OK";

    /**
     * The method token that starts the request line, for example "PUSH".
     */
    public abstract String getName();

    public void setPath( String path )
    {
        fPath = path;
    }

    public void setRequestHeader( String headerName, String headerValue )
    {
        fRequestHeaders.add( headerName + ": " + headerValue );
    }

    /** @return the current date in RFC 1123 form */
    public String getHttpDate()
    {
        // Locale.US keeps day and month names in English whatever the default locale is. The zone
        // is fixed to GMT so the literal suffix is correct.
        SimpleDateFormat format = new SimpleDateFormat( "EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US );
        format.setTimeZone( TimeZone.getTimeZone( "GMT" ) );
        return format.format( new Date() );
    }

    protected void addHostRequestHeader( HttpConnection conn ) throws IOException
    {
        URL url = new URL( fPath );
        // The port is added only when the URL names one. A URL with port 8080 gives host:8080, and
        // one without a port gives just the host.
        setRequestHeader( "Host", url.getHost() + (url.getPort() == -1 ? "" : ":" + url.getPort()) );
    }

    protected void addDateRequestHeader( HttpConnection conn ) throws IOException
    {
        setRequestHeader( "Date", getHttpDate() );
    }

    protected void addEjectCacheControlHeader( HttpConnection conn ) throws IOException
    {
        setRequestHeader( "Cache-Control", "eject" );
    }

    /**
     * Sends no authorization by default; subclasses add it.
     */
    protected void addAuthorizationRequestHeader( HttpConnection conn ) throws IOException
    {
    }

    /**
     * Headers pile up in fRequestHeaders, so calling perform twice without reset sends them twice.
     */
    protected void addRequestHeaders( HttpConnection conn ) throws IOException
    {
        addHostRequestHeader( conn );
        addDateRequestHeader( conn );
        addAuthorizationRequestHeader( conn );
    }

    protected void addReplyHeaders( HttpConnection conn ) throws IOException
    {
    }

    protected void writeReplyHeaders( HttpConnection conn ) throws IOException
    {
        addReplyHeaders( conn );
    }

    /**
     * The empty line ends the reply headers written just before it.
     */
    protected boolean writeRequestBody( HttpConnection conn ) throws IOException
    {
        conn.printLine( "" );
        return true;
    }

    /**
     * Sends the request over the (open) connection and reads the response.
     * @param conn - Http connection to be used
     * @return the status code of the response
     * @exception IOException thrown if a problem occurs on the connection
     */
    public int perform( HttpConnection conn ) throws IOException
    {
        logln( "HttpMethod.perform(): " + getName() + " " + fPath );
        addRequestHeaders( conn );
        conn.printLine( getName() + " " + fPath + " HTTP/1.0" );
        for ( int i = 0; i < fRequestHeaders.size(); i++ ) {
            conn.printLine( (String) fRequestHeaders.get( i ) );
        }
        conn.printLine( "" );
        // The reply that the cache is to hold starts right after the blank line that ends the
        // request headers.
        conn.printLine( kReplyStatusLine );
        writeReplyHeaders( conn );
        writeRequestBody( conn );

        // Reading starts only after the whole request and body are written.
        String statusLine = conn.readLine();
        if ( statusLine == null ) {
            throw new IOException( "No response from " + conn.getHost() + ":" + conn.getPort() );
        }
        fResponseHeaders.append( statusLine ).append( "\n" );
        String line;
        // Headers end at the first empty line or at the end of the stream.
        while ( (line = conn.readLine()) != null && line.length() > 0 ) {
            fResponseHeaders.append( line ).append( "\n" );
            if ( line.toLowerCase().startsWith( "content-length:" ) ) {
                // 15 is the length of "content-length:", and the name is matched in any case. A
                // non-numeric value throws NumberFormatException.
                fResponseContentLength = Integer.parseInt( line.substring( 15 ).trim() );
            }
        }
        // This stream stops after Content-Length bytes, or at the end of the connection when no
        // length was given.
        InputStream in = conn.getResponseInputStream( this );
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ( (n = in.read( buf )) > 0 ) {
            body.write( buf, 0, n );
        }
        fResponseBody = body.toByteArray();

        // For example, "HTTP/1.0 200 OK" splits into three tokens and gives 200. The body has
        // already been read by the time the status is parsed.
        String[] status = statusLine.trim().split( "\\s+" );
        if ( status.length < 2 ) {
            throw new IOException( "Invalid response status line: " + statusLine );
        }
        return Integer.parseInt( status[1] );
    }

    /** @return the Content-Length of the response, -1 if it gave none */
    int getResponseContentLength()
    {
        return fResponseContentLength;
    }

    public String getResponseHeaders()
    {
        return fResponseHeaders.toString();
    }

    public String getResponseBody()
    {
        // Decoded with the platform default charset.
        return fResponseBody == null ? null : new String( fResponseBody );
    }

    /** Clears the request headers and the response */
    public void reset()
    {
        // Needed between performs, because perform appends to the headers and the response.
        fRequestHeaders.clear();
        fResponseHeaders = new StringBuffer();
        fResponseBody = null;
        fResponseContentLength = -1;
    }

    /**
     * @param msg - Message to be logged
     */
    public void logln( String msg )
    {
        // Without a logger, messages go to standard output.
        if ( fLogger != null ) {
            fLogger.debugEvent( TLogUtil.msgHeader( TLogUtil.NETCACHE ) + msg + "\n" );
            fLogger.flushAll();
        } else {
            System.out.println( TLogUtil.msgHeader( TLogUtil.NETCACHE ) + msg + "\n" );
        }
    }
}
