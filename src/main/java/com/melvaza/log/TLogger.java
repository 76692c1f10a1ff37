/*
 * Fans log and debug events out to a list of writers, filtering by a bitmask mode before
 * delegating. logEvent passes an event on only when its class shares a bit with fLogMode, while
 * the debug methods pass text on only when the mode equals exactly 31. A lazily created static
 * default logger backs the static *Default methods, which throw TDefaultLoggerNotInstantiatedError
 * until addDefaultLogWriter has run once. The logger keeps no open or closed state; writers are
 * opened, flushed and closed by the writers themselves or through the *All helpers.
 */
package com.melvaza.log;

import java.io.IOException;
import java.util.Vector;

/** Common Debugging and Logging system used throughout the program.
 * 
 *
 */

public class TLogger
{
	// Keys for resource-fetching
	protected static final String kLogWriterOpenID = "Log.Open";
	protected static final String kLogWriterCloseID = "Log.Close";
	protected static final String kIncorrectParamCountID = "Log.Param";
	protected static final String kIDNotFoundID = "Log.NoID";
	protected static final String kDummyMessageID = "Log.Dummy";
	protected static final String kParamMessageID = "Log.Params";
	// Self (for static)
	protected static TLogger fDefaultLogger = null;
	/**
	 * Writers in insertion order; each accepted event goes to every entry in that order, and a
	 * writer added twice receives it twice.
	 */
	protected Vector fLogWriters = null;
	public int fLogMode = 7;
	
	public TLogger()
	{
		fLogWriters = new Vector(3);
	}
	
	public TLogger(TLogWriter initWriter)
	{
		fLogWriters = new Vector(3);
		fLogWriters.addElement(initWriter);
	}
	
	public void logEvent(TLogEvent event)
	{
		// Based on the events we accept (within-class), pass it on to the writers
		int eventClass = event.getMessageClass();
		// A bit test: with mode 3, a class-8 event gives 3 & 8 = 0 and is dropped, while a class-2
		// event gives 2 and reaches every writer.
		if ( (fLogMode & eventClass) > 0)
		{
			for (int i = 0; i < fLogWriters.size(); i++) 
			{
				((TLogWriter) fLogWriters.elementAt(i)).logEvent(event);
			}
		}
	}
	
	/**
	 * Exact equality, not a bit test, so a mode of 15 or 63 still suppresses debug text.
	 */
	public void debugEvent(String debugString)
	{
		// Only log these debugs if we're running in debug mode, please
		if (fLogMode == 31)
		{
			for (int i = 0; i < fLogWriters.size(); i++)
			{
				((TLogWriter) fLogWriters.elementAt(i)).debugEvent(debugString);
			}
		}
	}
	
	/**
	 * Same gate as debugEvent; writers print the text without a trailing line break.
	 */
	public void debugEventNoNL(String debugString)
	{
		// Only log these debugs if we're running in debug mode, please
		if (fLogMode == 31)
		{
			for (int i = 0; i < fLogWriters.size(); i++)
			{
				((TLogWriter) fLogWriters.elementAt(i)).debugEventNoNL(debugString);
			}
		}
	}
	
	/**
	 * Each IOException is swallowed so the loop still reaches later writers; callers get no sign
	 * of which writers failed to open.
	 */
	public void opensAll() {
		for (int i = 0; i < fLogWriters.size(); i++) 
		{		    
			try {
				((TLogWriter) fLogWriters.elementAt(i)).open();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Failures are swallowed as in opensAll, so every writer gets its close call.
	 */
	public void closeAll() {
	    for (int i = 0; i < fLogWriters.size(); i++) 
	    {		    
		    try {
				((TLogWriter) fLogWriters.elementAt(i)).close();
			} catch (IOException e) {
			}
	    }
	}
	
	public void flushAll() {
	    for (int i = 0; i < fLogWriters.size(); i++) 
	    {		    
		    ((TLogWriter) fLogWriters.elementAt(i)).flush();
	    }
	}
	
	public static TLogger getDefaultLogger()
	{
		return fDefaultLogger;	
	}
	
	/**
	 * Throws before touching the event if no writer was ever added through addDefaultLogWriter;
	 * the mask is tested here and again inside logEvent against the same mode.
	 */
	public static void logEventDefault(TLogEvent event) throws TDefaultLoggerNotInstantiatedError
	{
		if (fDefaultLogger == null) {
			throw new TDefaultLoggerNotInstantiatedError();
		}
		
		int eventClass = event.getMessageClass();
		if ( (fDefaultLogger.fLogMode & eventClass) > 0)
		{
			fDefaultLogger.logEvent(event);
		}
	}
	
	public static void debugEventDefault(String debugString) throws TDefaultLoggerNotInstantiatedError
	{
		if (fDefaultLogger == null) {
			throw new TDefaultLoggerNotInstantiatedError();
		}
		
		if (fDefaultLogger.fLogMode == 31)
		{
			fDefaultLogger.debugEvent(debugString);
		}
	}
	
	public static void debugEventDefaultNoNL(String debugString) throws TDefaultLoggerNotInstantiatedError
	{
		if (fDefaultLogger == null) {
			throw new TDefaultLoggerNotInstantiatedError();
		}
		
		if (fDefaultLogger.fLogMode == 31)
		{
			fDefaultLogger.debugEventNoNL(debugString);
		}
	}
	
	/**
	 * Synchronized so two first calls cannot each create a logger and lose one writer; the other
	 * static methods read fDefaultLogger without this lock.
	 */
	public static synchronized void addDefaultLogWriter(TLogWriter logWriter)
	{
		// If we don't already have a Default Logger, lets throw one in there

		if (fDefaultLogger == null) {
			fDefaultLogger = new TLogger();	
		}
		fDefaultLogger.addLogWriter(logWriter);
	}
	
	/** Add a new logWriter to the set that we can log to */
	
	public void addLogWriter(TLogWriter logWriter)
	{
		fLogWriters.addElement(logWriter);	
	}
	
	public void removeLogWriter(TLogWriter logWriter)
	{
		// Removes only the first entry equal to the given writer.
		fLogWriters.removeElement(logWriter);	
	}
	
	public void removeAllLogWriters()
	{
		fLogWriters.removeAllElements();
	}
	
	/**
	 * Returns the live Vector, so changes a caller makes to it change which writers receive
	 * events.
	 */
	public Vector getLogWritersSet()
	{
		return fLogWriters;
	}
	
	/**
	 * Changes only this logger's filter; each writer keeps its own mode, set through
	 * TLogWriter.setLogMode.
	 */
	public void setLogMode(int mode)
	{
		fLogMode = mode;
	}
	
	/** For testing purposes ONLY, 
	 * initialize a pair of file logWriters and test out the logger
	 */
	public static final void main( String args[] )
	{
		// An IOException from creating or closing a file writer ends the test silently.
		try
		{
			TLogWriter logWriterX,logWriterY;
			logWriterX = logWriterY = null;

			// Check to see what our parameters are	
			
			if (args.length == 0) 
			{
				logWriterX = new TFileLogWriter("logX.txt");			
				logWriterY = new TFileLogWriter("logY.txt");
			} 
			else 
			{			
				logWriterX = new TFileLogWriter("logX.txt",args[0]);			
				logWriterY = new TFileLogWriter("logY.txt",args[0]);
			}

			TLogger theLogger = new TLogger();	
			theLogger.addLogWriter(logWriterX);
			theLogger.addLogWriter(logWriterY);		
		
			logWriterX.setLogMode(7);
			logWriterY.setLogMode(31);
			// Logger mode 3 lets only classes 1 and 2 through, so the class 8, 16 and 4 events
			// below are dropped before any writer sees them.
			theLogger.setLogMode(3);
					
		
			theLogger.logEvent(new TLogResourceEvent(theLogger.getClass(),"main()",kDummyMessageID,8));
			theLogger.logEvent(new TLogResourceEvent(theLogger.getClass(),"main()","Log.Dummy",1));
			theLogger.logEvent(new TLogResourceEvent(theLogger.getClass(),"main()","Log.Dummy",16));
			theLogger.logEvent(new TLogResourceEvent(theLogger.getClass(),"main()","Log.Dummy",4));			
			theLogger.logEvent(new TLogResourceEvent(theLogger.getClass(),"main()","Log.Dummy",2));
			// The single parameter fills the message's placeholder through MessageFormat in
			// TLogResourceEvent.getMessageString.
			Object[] params = new Object[1];			
			params[0] = "Sample Message";
			theLogger.logEvent(new TLogResourceEvent(theLogger.getClass(),"main()",kParamMessageID,2,params));							

			theLogger.logEvent(new TLogMessage("String message, no event.",theLogger.getClass(),"main()",1));
			
			// Mode is still 3, not 31, so this text is dropped; after setLogMode(31) the next
			// debug text goes to both writers.
			theLogger.debugEvent("Hi Dana. mode is not MODE_DEBUG. This one is invisible!");

			theLogger.setLogMode(31);
			theLogger.debugEvent("Hi Dana. mode is MODE_DEBUG. This one will appear");

			logWriterX.close();
			logWriterY.close();
		}
		catch (IOException theError)
		{
			
		}
		

	}		

}
