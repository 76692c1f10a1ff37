package com.melvaza.od.adapter.delivery.netcache;

import com.melvaza.deploy.util.B64Code;
import com.melvaza.log.TLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;
import java.util.TimeZone;

/**
 *  PUSH of a file into the NetCache server: the body is the reply the cache
 *  is to serve for the URL (reply headers with the cache headers, then the file).
 */
public class HttpPushMethod extends HttpMethod
{
    /** Stores the File created from the absolute path */
    protected File fFile = null;

    /** Stores the reply headers for the request to put out */
    protected LinkedList fReplyHeaders = new LinkedList();

    /** Stores the userid to be used for authorization */
    protected String fUserid = null;

    /** Stores the password to be used for authorization */
    protected String fPassword = null;

    /** Cache ages and lock timeout in seconds, 0 means not sent */
    protected int fMinAge = 0;
    protected int fMaxAge = 0;
    protected int fLockTimeout = 0;

    public HttpPushMethod(String url, String absPath, String relPath, String userid, String password, TLogger logger)
    {
        fFile = new File(absPath);
        fUserid = userid;
        fPassword = password;
        fLogger = logger;
        logln("Setting the URL path " + relPath);
        // The relative path is joined with one slash, so a url that already ends in "/" gives "//"
        // in the path.
        setPath( url+"/"+relPath );
    }

    public String getName()
    {
        return "PUSH";
    }

    public void setMinAgeCache( int minAge )
    {
        fMinAge = minAge;
    }

    public void setMaxAgeCache( int maxAge )
    {
        fMaxAge = maxAge;
    }

    public void setLockTimeout( int lockTimeout )
    {
        fLockTimeout = lockTimeout;
    }

    /** Adds a reply header
    */
    public void setReplyHeaders( String headerName, String headerValue )
    {
        fReplyHeaders.add( headerName + ": " + headerValue );
    }

    /** Sets authorization headers
     */
    protected void addAuthorizationRequestHeader( HttpConnection conn )
    throws IOException
    {
        // Basic credentials are "userid:password" in Base64. A null userid or password is sent as
        // the text "null".
        setRequestHeader( "Authorization", "Basic " + B64Code.encode( fUserid + ":" + fPassword ) );
    }

    /** Adds the reply headers: date, type, length, modification time and cache headers
     */
    protected void addReplyHeaders( HttpConnection conn )
    throws IOException
    {
        logln("HttpPushMethod.addReplyHeaders(HttpConnection)");
        setReplyHeaders( "Date", getHttpDate() );
        // The type is guessed from the file name's extension, and unknown ones fall back to
        // application/octet-stream.
        String type = URLConnection.guessContentTypeFromName( fFile.getName() );
        setReplyHeaders( "Content-Type", type != null ? type : "application/octet-stream" );
        // Length and modification time are read at send time. A missing file gives 0 for both, and
        // writeRequestBody then fails to open it.
        setReplyHeaders( "Content-Length", Long.toString( fFile.length() ) );
        SimpleDateFormat format = new SimpleDateFormat( "EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US );
        format.setTimeZone( TimeZone.getTimeZone( "GMT" ) );
        setReplyHeaders( "Last-Modified", format.format( new Date( fFile.lastModified() ) ) );
        // Each non-zero setting adds its own Cache-Control line, so with all three set, three
        // separate headers are sent.
        if ( fMaxAge != 0 )
            setReplyHeaders( "Cache-Control", "max-age=" + fMaxAge );
        if ( fMinAge != 0 )
            setReplyHeaders( "Cache-Control", "min-age=" + fMinAge );
        if ( fLockTimeout != 0 )
            setReplyHeaders( "Cache-Control", "lock-timeout=" + fLockTimeout );
    }

    /**
     * Reply headers are written inside the request body, after the reply status line. The base
     * version writes none.
     */
    protected void writeReplyHeaders( HttpConnection conn )
    throws IOException
    {
        // addReplyHeaders appends to fReplyHeaders, so sending again without reset repeats them.
        addReplyHeaders( conn );
        for ( int index = 0; index < fReplyHeaders.size(); index++ ) {
            conn.printLine( (String) fReplyHeaders.get( index ) );
        }
    }

    /**
     * Write the request body: the empty line ending the reply headers, then the file.
     */
    protected boolean writeRequestBody( HttpConnection conn )
    throws IOException
    {
        logln("HttpPushMethod.writeRequestBody(HttpConnection)");
        // This empty line ends the reply headers, and the file bytes follow directly.
        conn.printLine( "" );
        OutputStream out = conn.getRequestOutputStream();
        InputStream in = new FileInputStream( fFile );
        try {
            byte[] buf = new byte[4096];
            int n;
            while ( (n = in.read( buf )) > 0 ) {
                out.write( buf, 0, n );
            }
            out.flush();
        } finally {
            // Only the file is closed here; the connection is left open so the response can be
            // read.
            in.close();
        }
        return true;
    }

    /**
     * Also clears the reply headers so the method can be performed again.
     */
    public void reset()
    {
        super.reset();
        fReplyHeaders.clear();
    }
}
