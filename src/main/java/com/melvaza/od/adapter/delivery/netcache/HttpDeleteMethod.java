package com.melvaza.od.adapter.delivery.netcache;

import com.melvaza.deploy.util.B64Code;
import com.melvaza.log.TLogger;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Date;
import java.util.LinkedList;

/**
 * Sends request headers followed by an empty body, for the path built from url and relPath.
 */
public class HttpDeleteMethod extends HttpMethod
{

    /** Stores the data for the data request body. */
    protected byte[] fData = null;

    /** Stores the File created from the absolute path */
    protected File fFile = null;

    /** Stores the absolute path of the file */
    protected String fFileName = null;

    /** Stores the URL */
    protected URL fUrl = null;

    /** Stores the reply headers for the request to put out */
    protected LinkedList fReplyHeaders = new LinkedList();

    /** Stores the expiration date */
    protected Date fExpireDate = null;

    /** Stores the userid to be used for authorization */
    protected String fUserid = null;

    /** Stores the password to be used for authorization */
    protected String fPassword = null;

    /** Stores the dnsname of the Netcache */
    protected String fDnsName = null;

    public HttpDeleteMethod(String url, String absPath, String relPath, String userid, String password, TLogger logger)
    {
	// url is kept as fDnsName. absPath only builds fFile and is not checked for existence.
	fDnsName = url;
	fFileName = absPath;
	fFile = new File(fFileName);
	fUserid = userid;
	fPassword = password;
	fLogger = logger;
	logln("Setting the URL path " + relPath);
	setPath( url+"/"+relPath );
    }

    public String getName()
    {
        return "PUSH";
    }

    /** Adds a reply header
    */
    public void setReplyHeaders( String headerName, String headerValue )
    {
        // Entries are stored preformatted as "Name: value" lines, in insertion order.
        String element = headerName + ": " + headerValue;
        fReplyHeaders.add(element);
    }

    /** Sets Date headers
    */
    public void addReplyDateHeaders( HttpConnection conn )
    {
	setReplyHeaders( "Date", getHttpDate() );
    }

    /** Sets authorization headers
     */
    protected void addAuthorizationRequestHeader( HttpConnection conn )
    throws IOException
    {
        // Basic credentials are userid and password joined by ":" before encoding; a null field
        // becomes the text "null".
        String userPassword = fUserid + ":" + fPassword;
        String encoding = B64Code.encode( userPassword );
        setRequestHeader( "Authorization", "Basic " + encoding );
    }

    /**
     * Add all the neccessary request headers to be sent to the Netcache Server
     * @param conn - Http connection to be used
     * @exception IOException thrown if problem occurs when reading over the connection
     */
    protected void addRequestHeaders( HttpConnection conn )
    throws IOException
    {
	logln("HttpDeleteMethod.addRequestHeaders(HttpConnection)");
	// Headers are added in this order: Host, Date, Authorization, then the eject cache-control
	// header.
	addHostRequestHeader( conn );
	addDateRequestHeader( conn );
        addAuthorizationRequestHeader( conn );
	addEjectCacheControlHeader( conn );
    }

    /** Adds appropriate reply headers for the request
     * @param conn - Http connection to be used
     * @exception IOException thrown if problem occurs when reading over the connection
     */
    protected void addReplyHeaders( HttpConnection conn )
    throws IOException
    {
	logln("HttpDeleteMethod.addReplyHeaders(HttpConnection)");
	addReplyDateHeaders( conn );
    }
	
    /**
     * Actually write out the reply headers computed by the subroutines
     * @param conn - Http connection to be used
     * @exception IOException thrown if problem occurs when reading over the connection
     */	
    protected void writeReplyHeaders( HttpConnection conn )
    throws IOException
    {
	logln("HttpDeleteMethod.writeRequestHeaders(HttpConnection)");
	// Each call appends another Date entry to fReplyHeaders, which nothing here clears, so a
	// repeat call writes the earlier entries again.
	addReplyHeaders(conn);
	String data = null;
	int size = fReplyHeaders.size();

	for ( int index = 0; index < size; index++ ) {
	    data = (String) fReplyHeaders.get( index );
	    // Each entry goes out as its own CRLF-terminated line.
	    conn.printLine( data );
	}
    }

    /**
     * Write the request body, which is a single empty line.
     * @exception IOException if thrown if there is a problem
     *                  writing the request body
     */
    protected boolean writeRequestBody(HttpConnection conn)
        throws IOException
    {	
	logln("HttpDeleteMethod.writeRequestBody(HttpConnection)");

        // Only CRLF is written. That empty line ends the header block, and the method always
        // returns true.
        conn.printLine( "" );

        return true;
    }

    /**
     * Reset this object, clearing the data, URL and file
     */
    public void reset()
    {
        // fReplyHeaders, the credentials, fDnsName and fFileName are left as they are.
        super.reset();
        fData = null;
        fUrl = null;
        fFile = null;
    }
}
