package com.melvaza.od.adapter.delivery.sql;

import com.melvaza.deploy.util.TODAdapterUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.log4j.Logger;

/**
 * Consumes the stdout or stderr stream of a database command line tool,
 * logging each line and flagging an error when a line matches one of the
 * configured error patterns.
 */
class ProcessStream extends Thread
{
	private InputStream is;

	private String type;

	private Logger myLogger;

	private String[] errorPatterns;

	/**
	 * volatile because this thread writes the flag and another thread reads it through isError().
	 */
	private volatile boolean isErrorFlg;

	ProcessStream(InputStream is, String type, Logger myLogger)
	{
		this(is, type, myLogger, null);
	}

	ProcessStream(InputStream is, String type, Logger myLogger, String[] errorPatterns)
	{
		this.is = is;
		this.type = type;
		this.myLogger = myLogger;
		this.errorPatterns = errorPatterns;
	}

	public void run()
	{
		try
		{
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			String line = null;
			while ((line = br.readLine()) != null)
			{
				// Blank lines are neither logged nor matched against the error patterns.
				if (line.trim().length() == 0)
					continue;
				myLogger.info(type + line);
				// Without error patterns (the three-argument constructor), lines are only logged
				// and never raise the flag.
				if (null != errorPatterns && TODAdapterUtil.parseForErrorPattern(line, errorPatterns, myLogger))
				{
					myLogger.error("Error pattern found in: " + line);
					isErrorFlg = true;
				}
			}
		}
		catch (IOException ioe)
		{
			// the stream is closed once the process has ended or was stopped
			myLogger.debug(ioe.getLocalizedMessage());
		}
		catch (Exception e)
		{
			// Any other failure, e.g. in the pattern check, counts as an error.
			myLogger.error(e.getLocalizedMessage());
			isErrorFlg = true;
		}
	}

	/**
	 * Final only once the thread has ended, e.g. after join(). Before that it may still turn true.
	 */
	public boolean isError()
	{
		return isErrorFlg;
	}
}
