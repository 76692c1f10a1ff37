package com.melvaza.od.adapter.delivery.netcache;

import com.melvaza.log.TLogger;

import java.io.IOException;
import java.io.InputStream;

/**
 *  The stream a response body is read from: it ends after the response's
 *  Content-Length bytes, or at the end of the connection if there is none.
 */
public class HttpResponseInputStream extends InputStream
{
    private InputStream fStream;

    /** bytes left to read, -1 if unknown */
    private int fRemaining;

    protected TLogger fLogger;

    public HttpResponseInputStream( InputStream stream, HttpMethod method, TLogger logger )
    {
        fStream = stream;
        // Read once at construction, so the response headers must be parsed first. -1 means read
        // until the connection ends.
        fRemaining = method.getResponseContentLength();
        fLogger = logger;
    }

    public int read() throws IOException
    {
        // Once the Content-Length bytes are used up, returns end of stream without touching the
        // connection.
        if ( fRemaining == 0 )
            return -1;
        int b = fStream.read();
        if ( b >= 0 && fRemaining > 0 )
            fRemaining--;
        return b;
    }

    public int read( byte[] b, int off, int len ) throws IOException
    {
        if ( fRemaining == 0 )
            return -1;
        // Caps the read at what remains, so bytes past Content-Length stay unread. With 10 left
        // and len 4096, at most 10 bytes are read.
        if ( fRemaining > 0 && len > fRemaining )
            len = fRemaining;
        int n = fStream.read( b, off, len );
        if ( n > 0 && fRemaining > 0 )
            fRemaining -= n;
        return n;
    }
}
