package com.melvaza.log;

import java.io.IOException;

/**
 * Log Writer class.  Classes derived from this one will implement specific
 * means of persisting the data from reported/logged events.
 * 
 *
 */
public abstract class TLogWriter
{
	// Format of the output
	protected TLogFormat fLogFormatter = null;	
	// Maximum size of the log
	protected int fMaxSize = 0;
	// Accepted types of events that are written to this log
	public int fLogMode = 7;
	
	// Opens the writer
	public abstract void open() throws java.io.IOException;
	// Closes the writer
	public abstract void close() throws java.io.IOException;
	// Flushes pending output
	public abstract void flush();
	// Logging events
	public abstract void logEvent(TLogEvent logEvent);
	// Logging debugs (only if mode is debug)
	public abstract void debugEvent(String debugString);
	public abstract void debugEventNoNL(String debugString);
	
	// Set the maximum size of the file...
	public void setMaxSize(int size) {
		fMaxSize = size;
	}
	
	/**
	 * The formatter gets the same mode, so setLogFormat must be called first. With no formatter
	 * set, this throws NullPointerException.
	 */
	public void setLogMode(int mode)
	{
		fLogMode = mode;
		fLogFormatter.setLogMode(mode);
	}

	public void setLogFormat(TLogFormat logFormat)
	{
		// This sets only the formatter. Its mode is not set here, so call setLogMode again
		// afterwards.
		fLogFormatter = logFormat;		
	}

}
