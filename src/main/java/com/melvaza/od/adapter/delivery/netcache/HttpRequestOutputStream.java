/*
 * Wraps a connection's output stream so a request body can be written and closed without closing
 * the connection underneath. Writes and flushes pass straight through to the wrapped stream.
 */
package com.melvaza.od.adapter.delivery.netcache;

import com.melvaza.log.TLogger;

import java.io.IOException;
import java.io.OutputStream;

/**
 *  The stream a request body is written to; it leaves the connection open
 *  when closed.
 */
public class HttpRequestOutputStream extends OutputStream
{
    private OutputStream fStream;

    protected TLogger fLogger;

    public HttpRequestOutputStream( OutputStream stream, TLogger logger )
    {
        fStream = stream;
        fLogger = logger;
    }

    public void write( int b ) throws IOException
    {
        fStream.write( b );
    }

    public void write( byte[] b, int off, int len ) throws IOException
    {
        fStream.write( b, off, len );
    }

    public void flush() throws IOException
    {
        fStream.flush();
    }

    /**
     * Close only flushes and leaves the wrapped stream open, so the same connection can still be
     * used afterwards, for example to read the response.
     */
    public void close() throws IOException
    {
        flush();
    }
}
