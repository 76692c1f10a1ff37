package com.melvaza.od.adapter.delivery.netcache;

import com.melvaza.deploy.util.TLogUtil;
import com.melvaza.log.TLogger;

import java.io.IOException;
import java.net.URL;

/**
 *  Class provides an interface for using the functionality of the http 1.1 protocol
 */
public class HttpClient
{
    /** Stores the value of the connection */
    private HttpConnection connection = null;
    protected TLogger fLogger;
    /**
     *  Constructs the HttpClient with the given logger
     *  <p/>
     */
    public HttpClient( TLogger Logger )
    {		
	    fLogger = Logger ;
    }

    /**
     * This method will create a connection to the host at the port
     * given by port.  The method and headers for the request need to
     * be passed in a seperate call.
     *
     * @param host Name of the host to connect to
     * @param port Port number to use when opening the socket.
     *             i.e. host:port
     */
    public void startSession( String host, int port )
    {
        // Replaces any current connection. The new one is not opened until performMethod runs.
        logln("Starting connection to " + host + " on " + port);
        this.connection = new HttpConnection( host, port, fLogger );
    }

    /**
     *  Creates a connection to the remote host named in the URL.  Does
     * not send any header information.  This method should be called
     * before using other methods.
     *
     * @param url required - must be a valid url for remote server;
     *              may not be null.
     *  <p/>
     *  throws IllegalArgumentException - protocol is neither http nor https.
     */
    public void startSession(URL url)
    {
        if ("https".equalsIgnoreCase(url.getProtocol())) {
            startSession(url.getHost(), url.getPort() == -1? 443 : url.getPort());
        } else if ("http".equalsIgnoreCase(url.getProtocol())) {
            startSession(url.getHost(), url.getPort() == -1? 80 : url.getPort());
        } else {
            // Any other scheme throws before the current connection is touched.
            throw new IllegalArgumentException("Protocol " + url.getProtocol() +
                                               " not supported in URL " + url);
        }
    }

    /**
  * Performs a http method call and returns the proper status code.
  * The method call is synchronized through this method.
  * The connection is opened if it is not open yet.
  *
  * @param method required - construted method (PUT, GET, etc)
  *               cannot be null.
  *               <p/>
  *               throws IllegalStateException - session has not yet been started
  *               <p/>
  *               throws NullPointerException - method parameter is null
  *               <p/>
  *
  * @return  the status responsce of the operation

  * @exception IOException - Thrown if the connection is reset or the socket is closed
  */
    public synchronized int performMethod( HttpMethod method )
            throws IOException, Exception, IllegalStateException
    {
        logln("Calling the  respective perform method ");

        // The null check comes before the session check, so a null method fails even without a
        // session.
        if( method == null )
            throw new NullPointerException( "HttpMethod parameter" );

        if( this.connection == null )
        {
            throw new IllegalStateException( "The startSession" +
                                             " method must be called before performMethod" );
        }

        // The connection opens lazily on first use; an already open connection is reused by later
        // calls.
        if( !this.connection.isOpen() )
            this.connection.open();

        // Because the method is synchronized on this client, only one method uses the shared
        // connection at a time.
        return method.perform( this.connection );
    }

    /**
     *  Closes the connection of the current session, if any.
     *
     * @exception IOException - Thrown if unable to close the connection
     */
    public void endSession() throws IOException
    {
        logln("Closing the Connection ");
        // Does nothing without a session. Clearing the field makes performMethod throw
        // IllegalStateException until startSession runs again.
        if( this.connection != null )
        {
            this.connection.close();
            this.connection = null;
        }
    }

    /**
 * @param msg - Message to be logged
 */
    public void log(String msg) {
	// Every message is flushed at once; without a logger it goes to standard output.
	if (fLogger != null) {
	    fLogger.debugEvent(TLogUtil.msgHeader(TLogUtil.NETCACHE)+msg);
	    fLogger.flushAll();
	} 
	else
	    System.out.print(TLogUtil.msgHeader(TLogUtil.NETCACHE)+msg);
    }

    /**
     * @param msg - Message to be logged
     */
    public void logln(String msg) {
	// In the fallback, println adds a line break after the explicit "\n", which leaves a blank
	// line after each message.
	if (fLogger != null) {
	    fLogger.debugEvent(TLogUtil.msgHeader(TLogUtil.NETCACHE)+msg+"\n");
	    fLogger.flushAll();
	}else
	    System.out.println(TLogUtil.msgHeader(TLogUtil.NETCACHE)+msg+"\n");
    }

}
