package com.melvaza.log100.impl;

import com.melvaza.log100.LoggerUtils;

/**
 * LoggerUtils of the Log4J implementation.
 */
public class Log4JLoggerUtils implements LoggerUtils
{
	/**
	 * Holds no state and adds nothing to LoggerUtils.
	 */
	public Log4JLoggerUtils() 
	{
	}
}
