/*
 * Writer whose open, close, flush and logging methods all have empty bodies, so any event or debug
 * text given to it produces no output.
 */
package com.melvaza.log;

import java.io.IOException;

public class TGRCLogWriter extends TLogWriter
{

    public TGRCLogWriter()
	throws IOException
    {
	super();
    }

    public TGRCLogWriter(TLogFormat logFormatter)
    {
	super();
    }

    public void open()
	throws IOException
    {
    }

    public void close()
	throws IOException
    {
    }

    public void flush()
    {
    }


    public void logEvent(TLogEvent logEvent) {
    }

    public void debugEvent(String message) {
    }

    public void debugEventNoNL(String message) {
    }

}
