package com.melvaza.log100.impl;

import com.melvaza.log100.Logger;
import com.melvaza.log100.LoggerLevel;

import java.net.URL;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.xml.DOMConfigurator;

/**
 * Log 100 LoggerAdapter for Log4J logging package (http://jakarta.apache.org/log4j)
 */
public class Log4JLogger implements Logger
{
	private org.apache.log4j.Logger fLogger;

	/**
	 * Configures Log4J based on a configuration file (either properties or xml).
	 * @param configFile the URL of the configuration file
	 */
	public static void configureLoggers(URL configFile) 
	{
		// The check is case-insensitive and looks only at the URL path, so "LOG4J.XML" goes to the
		// DOM configurator. Every other name, including one with no extension, is read as a
		// properties file.
		if (configFile.getPath().toLowerCase().endsWith(".xml"))
			DOMConfigurator.configure(configFile);
		else
			PropertyConfigurator.configure(configFile);
	}
	
	/**
	 * Resets the Log4J configuration
	 */
	public static void resetConfiguration() 
	{
		LogManager.resetConfiguration();
	}
	
	/**
	 * Constructor
	 * @param logName Name of Log4J logger
	 */
	public Log4JLogger(String logName) 
	{
		// Log4J hands back one shared logger per name, so adapters built with the same name share
		// level and appenders.
		fLogger = org.apache.log4j.Logger.getLogger(logName);
	}

	/* (non-Javadoc)
	 * @see com.melvaza.log100.Logger#assertLog(boolean, java.lang.String)
	 */
	public void assertLog(boolean assertion, String msg) 
	{
		fLogger.assertLog(assertion, msg);
	}

	/* (non-Javadoc)
	 * @see com.melvaza.log100.Logger#isDebugEnabled()
	 */
	public boolean isDebugEnabled() 
	{
		return fLogger.isDebugEnabled();
	}

	/* (non-Javadoc)
	 * @see com.melvaza.log100.Logger#debug(java.lang.Object)
	 */
	public void debug(Object message) 
	{
		fLogger.debug(message);
	}

	/* (non-Javadoc)
	 * @see com.melvaza.log100.Logger#debug(java.lang.Object, java.lang.Throwable)
	 */
	public void debug(Object message, Throwable t) 
	{
		fLogger.debug(message, t);
	}

	/* (non-Javadoc)
	 * @see com.melvaza.log100.Logger#error(java.lang.Object)
	 */
	public void error(Object message) 
	{
		fLogger.error(message);
	}

	/* (non-Javadoc)
	 * @see com.melvaza.log100.Logger#error(java.lang.Object, java.lang.Throwable)
	 */
	public void error(Object message, Throwable t) 
	{
		fLogger.error(message, t);
	}

	/* (non-Javadoc)
	 * @see com.melvaza.log100.Logger#fatal(java.lang.Object)
	 */
	public void fatal(Object message) 
	{
		fLogger.fatal(message);
	}

	/* (non-Javadoc)
	 * @see com.melvaza.log100.Logger#fatal(java.lang.Object, java.lang.Throwable)
	 */
	public void fatal(Object message, Throwable t) 
	{
		fLogger.fatal(message, t);
	}

	/* (non-Javadoc)
	 * @see com.melvaza.log100.Logger#info(java.lang.Object)
	 */
	public void info(Object message) 
	{
		fLogger.info(message);
	}

	/* (non-Javadoc)
	 * @see com.melvaza.log100.Logger#info(java.lang.Object, java.lang.Throwable)
	 */
	public void info(Object message, Throwable t) 
	{
		fLogger.info(message, t);
	}

	/* (non-Javadoc)
	 * @see com.melvaza.log100.Logger#warn(java.lang.Object)
	 */
	public void warn(Object message) 
	{
		fLogger.warn(message);
	}

	/* (non-Javadoc)
	 * @see com.melvaza.log100.Logger#warn(java.lang.Object, java.lang.Throwable)
	 */
	public void warn(Object message, Throwable t) 
	{
		fLogger.warn(message, t);
	}

	/* (non-Javadoc)
	 * @see com.melvaza.log100.Logger#log(com.melvaza.log100.LoggerLevel, java.lang.Object)
	 */
	public void log(LoggerLevel level, Object message) 
	{
		fLogger.log(convertLoggerLevel(level), message);
	}

	/* (non-Javadoc)
	 * @see com.melvaza.log100.Logger#log(com.melvaza.log100.LoggerLevel, java.lang.Object, java.lang.Throwable)
	 */
	public void log(LoggerLevel level, Object message, Throwable t) 
	{
		fLogger.log(convertLoggerLevel(level), message, t);
	}

	public void setLoggerLevel(LoggerLevel level)
	{
		// The level is set on this named logger only and also applies to descendants that have no
		// level of their own.
		fLogger.setLevel(convertLoggerLevel(level));
	}
	
	public LoggerLevel getLoggerLevel()
	{
		// The effective level is used, so a logger with no level of its own reports the one it
		// inherits from its ancestors.
		Level lev = fLogger.getEffectiveLevel();
		if (lev.equals(Level.ALL))
			return LoggerLevel.ALL;
		else
			if (lev.equals(Level.DEBUG))
				return LoggerLevel.DEBUG;
			else
				if (lev.equals(Level.INFO))
					return LoggerLevel.INFO;
				else
					if (lev.equals(Level.WARN))
						return LoggerLevel.WARN;
					else
						if (lev.equals(Level.ERROR))
							return LoggerLevel.ERROR;
						else
							if (lev.equals(Level.FATAL))
								return LoggerLevel.FATAL;
							else
								if (lev.equals(Level.OFF))
									return LoggerLevel.OFF;
		// Reached only for a Log4J level outside the seven standard ones, so callers must allow
		// null.
		return null;
	}

	/**
	 * Maps by toInt(): 0 OFF, 1 FATAL, 2 ERROR, 3 WARN, 4 INFO, 5 DEBUG, 6 ALL. A null level
	 * throws NullPointerException.
	 */
	private static final Level convertLoggerLevel(LoggerLevel lev)
	{
		switch(lev.toInt())
		{
			case 0:
				return Level.OFF;
			case 1:
				return Level.FATAL;
			case 2:
				return Level.ERROR;
			case 3:
				return Level.WARN;
			case 4:
				return Level.INFO;
			case 5:
				return Level.DEBUG;
			case 6:
				return Level.ALL;
			// Any other value maps to ALL, so an unexpected level enables every message rather
			// than hiding them.
			default:
				return Level.ALL;
		}
	}
}
