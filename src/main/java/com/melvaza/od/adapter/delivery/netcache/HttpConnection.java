package com.melvaza.od.adapter.delivery.netcache;

import com.melvaza.deploy.util.TLogUtil;
import com.melvaza.log.TLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;

/**
 *  An object which encapsulates a single HTTP connection.
 */

public class HttpConnection
{
    /** Stores the name of the host to open a connection to. */
    private String fHost = null;

    /** Stores the name of the port to open a connection on. */
    private int fPort = -1;

    /** Stores the value of the socket. */
    private Socket fSocket = null;

    /** Stores the value of the input stream from the socket. */
    private InputStream fInputStream = null;

    /** Stores the value of the output stream from the socket. */
    private OutputStream fOutputStream = null;

    /** Contains the current state of the connection. */
    private boolean fOpen = false;

    /** Carriage Return Line Feed bytes for use in line oriented writes */
    private static final byte[] CRLF = "\r\n".getBytes();

    /** Stores the SO_TIMEOUT value for this socket */
    private int fSocketTimeout = 0;

    protected TLogger fLogger;
    /**
     *  Constructs the HttpConnection for the given host and port.
     *
     */
    public HttpConnection(String host, int port, TLogger Logger) {
        // No socket is created here; open() makes the connection.
        fHost = host;
        fPort = port;
        fLogger = Logger;
    }

    /**
     *  Gets the host name that this connection is for.
     *
     * @return the host name.
     */
    public String getHost()
    {
        return fHost;
    }

    /**
     *  Sets the host name that this connection is for.  The
     * host name may not be changed once the connection is open.
     *
     * @param host string the host to give this connection
     */
    public void setHost(String host) throws IllegalStateException
    {
        // The null check runs before the state check, so a null host is rejected even on an open
        // connection.
        if (host == null)
            throw new NullPointerException("host parameter is null");
        // Host and port may change only while the connection is closed. close() discards the
        // socket, so the next open() uses the new values.
        assertNotOpen();
        fHost = host;
    }

    /**
     *  Gets the port that this connection is for.
     *  @return the port.
     */
    public int getPort()
    {
        return fPort;
    }

    /**
     *  Sets the port that this connection is for.  The
     * port may not be changed once the connection is open.
     *  @param port the port to set
     *         throws IllegalStateException - Thrown if the connection is open
     */
    public void setPort( int port ) throws IllegalStateException
    {
        assertNotOpen();
        fPort = port;
    }

    /**
     * Gets open state for this connection.
     * @return true - this connection is open.
     */
    public boolean isOpen()
    {
        return fOpen;	
    }

    /**
   * Sets SocketTimeout for this connection; it is applied to the socket
   * now if one exists, otherwise when the connection is opened.
   * @param timeout the time in milliseconds
   * @exception SocketException there is an error setting the timeout on the socket
   */
    public void setSoTimeout( int timeout ) throws SocketException, IllegalStateException
    {
        logln("HttpConnection.setSoTimeout()");
        // The timeout is kept so open() can apply it to a socket created later. Zero means reads
        // block without limit.
        this.fSocketTimeout = timeout;
        if( this.fSocket != null )
        {
            this.fSocket.setSoTimeout( timeout );
        }
    }

    /**
     *  Opens this connection.
     * Throws IllegalStateException if the connection is already open.
     *
     * @exception UnknownHostException is thrown if the    host name could not be resolved to an IP number
     * @exception IOException if thrown if there is a problem opening the socket
     */
    public void open() throws IOException
    {
        logln("HttpConnection.open()");
        assertNotOpen();

        try
        {
            // An existing socket is reused. After close() or a failed open the field is null, so a
            // new socket is made.
            if( null == this.fSocket )
            {
                String host = this.fHost;
                int port = this.fPort;
                // This constructor resolves the host and connects at once, so lookup or connect
                // failures surface here as IOException.
                this.fSocket = new Socket( host, port );

            }

            // The timeout is applied on every open so that a value set before connecting takes
            // effect.
            this.fSocket.setSoTimeout( this.fSocketTimeout );
            this.fInputStream = this.fSocket.getInputStream();
            this.fOutputStream = this.fSocket.getOutputStream();

            this.fOpen = true;
        }
        catch( IOException e )
        {
            // close the socket and streams as well
            closeSocketAndStreams();
            // Cleanup leaves the connection closed with no socket or streams, so a retry starts
            // from scratch.
            throw e;
        }
    }

    /**
     *  Returns a stream for writing the request
     * @return OutputStream object to write to
     * @exception IOException - thrown if there is a problem with the socket
     * @exception IllegalStateException - thrown if the connection is not open
     */
    public OutputStream getRequestOutputStream() throws IOException, IllegalStateException {
        assertOpen();

        // Each call creates a new wrapper over the same socket output stream.
        HttpRequestOutputStream out = new HttpRequestOutputStream(this.fOutputStream, fLogger);
        return out;
    }

    /**
     *  Returns a stream for reading the response
     *
     * @param method the HttpMethod to use
     * @return InputStream object to interpret
     * @exception IOException - thrown if there is a problem reading the reply from the socket
     * @exception IllegalStateException - thrown if the connection is not open
     */
    public InputStream getResponseInputStream(HttpMethod method) throws IOException, IllegalStateException {
        assertOpen();

        // Wraps the same socket input stream that readLine reads from.
        return new HttpResponseInputStream(this.fInputStream, method, fLogger);
    }

    /**
     *  Writes a block of data over the connection
     *  <p/>
     *
     * @param data - Data to be written out
     * @exception IOException - thrown if there is a problem writing to the socket
     * @exception IllegalStateException - thrown if the connection is not open
     */
    public void write( byte data[]) throws IOException, IllegalStateException
    {
       assertOpen();

       try
       {
           this.fOutputStream.write( data );
       }
       catch( SocketException e )
       {
           logln("HttpConnection: Socket exception while writing data");
           throw e;
       }
       catch( IOException e )
       {
           logln("HttpConnection: Exception while writing data");
           throw e;
       }
    }

    /**
     *  Writes a block of data followed by CRLF
     * @param data - Data to be written  out. 
     */
    public void writeLine( byte data[]) throws IOException, IllegalStateException
    {
        assertOpen();

        try
        {
            // Data and CRLF go out as two separate writes, and nothing is flushed here.
            this.fOutputStream.write( data );
            this.fOutputStream.write( CRLF );
        }
        catch( SocketException e )
        {
            logln("HttpConnection: Socket exception while writing data");
            throw e;
        }
        catch( IOException e )
        {
            throw e;
        }
    }

    /**
     *  Writes a string
     * @param data - Data to be written out
     *
     */
    public void print( String data) throws IOException, IllegalStateException
    {
        // The string is encoded with the platform default charset.
        write( data.getBytes() );
    }

    /**
     *  Writes a string followed by CRLF
     * @param data - Data to be written out.
     */
    public void printLine(String data) throws IOException, IllegalStateException
    {
        writeLine( data.getBytes() );
    }

    /**
     *  Does nothing
     */
    public void printLine() throws IOException, IllegalStateException
    {
    }

    /**
     *  Read a line from the connection
     *  Reading is terminated by \n, \r\n or EOF, trailing EOL bytes are removed
     * @return line - if EOL was the first input, the empty string is returned; null -
     * if input ends before any character was read.
     *
     * @exception IOException if thrown if there is a problem reading from the socket
     * @exception IllegalStateException - thrown if the connection is not open
     */
    public String readLine() throws IOException, IllegalStateException
    {
        assertOpen();


        // Reads one byte at a time from the raw stream, so nothing past the line end is consumed.
        // The response stream, which wraps the same stream, still sees the rest.
        StringBuffer buf = new StringBuffer();

        for( ; ; )
        {
            int ch = this.fInputStream.read();
            if( ch < 0)
            {
                // EOF with nothing read returns null; EOF after some bytes returns the partial
                // line.
                if( buf.length() == 0 )
                    return null;
                break;
            }

            // Every '\r' is dropped, not only one before '\n': "a\rb\n" yields "ab".
            if( ch == '\r' )
                continue;

            if( ch == '\n' )
                break;

            // Each byte becomes one char, so multibyte characters are not decoded.
            buf.append( (char)ch );
        }

        return buf.toString();
    }
    
    /**
     *  Close this connection
     */
    public void close()
    {
        logln("HttpConnection.close()");

        closeSocketAndStreams();
    }

    /**
     *  Close the socket and streams
     */
    protected void closeSocketAndStreams()
    {
        logln("HttpConnection.closeSocketAndStreams()");

        // Each close has its own try, so a null field or a failed close does not stop the rest.
        // All fields are cleared and fOpen is reset regardless, so close() on a connection that
        // was never opened just returns.
        try
        {
            this.fInputStream.close();
        }
        catch( Exception e )
        {}

        this.fInputStream = null;

        try
        {
            this.fOutputStream.close();
        }
        catch( Exception e )
        {}

        this.fOutputStream = null;

        try
        {
            this.fSocket.close();
        }
        catch( Exception e )
        {}

        this.fSocket = null;

        this.fOpen = false;

    }

    /**
     *  Asserts that the connection is not open.
     */
    protected void assertNotOpen() throws IllegalStateException
    {
        if( this.fOpen )
            throw new IllegalStateException( "Connection is open" );
    }

    /**
     *  Asserts that the connection is open.
     */
    protected void assertOpen() throws IllegalStateException
    {
        if( !this.fOpen )
            throw new IllegalStateException( "Connection is not open" );
    }

    /**
   * @param msg - Message to be logged
   */
       public void log(String msg) {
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
	// Appends "\n" to each message and flushes the logger after it; the fallback prints through
	// println.
	if (fLogger != null) {
	    fLogger.debugEvent(TLogUtil.msgHeader(TLogUtil.NETCACHE)+msg+"\n");
	    fLogger.flushAll();
	}else
	    System.out.println(TLogUtil.msgHeader(TLogUtil.NETCACHE)+msg+"\n");
    }

}
