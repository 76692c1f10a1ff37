package com.melvaza.log.config;

import com.melvaza.log.TFileLogWriter;
import com.melvaza.log.TLogMode;
import com.melvaza.log.TLogWriter;

import java.io.IOException;
import java.util.Dictionary;

import org.w3c.dom.Element;

/**
 * Configuration for the file writer: a mandatory path and an optional maxSize, on top of the
 * logMode handled by TLogWriterConfig.
 */
public class TLogFileConfig extends TLogWriterConfig
{
	//  Private members for class TLogFileConfig ----------------------

	// XML tags and attributes
	protected static final String kTagRoot = "file";
	protected static String kAttrDestPath = "path";
	protected static String kAttrMaxSize = "maxSize";

	// Configuration instance data
	private String fLogFilePath;
	/**
	 * Zero when maxSize is absent; passed unchanged to TFileLogWriter.
	 */
	private int fLogFileMaxSize;

	//-----------------------------------------------------------------
	/**
	 *	Log file writer constructor.
	 *
	 *	@param	configElement	Element object for the XML condition.
	 *	@param	someParameters	Dictionary with parameter values [defaults=null].
	 */

	public TLogFileConfig (Element configElement, Dictionary someParameters)
	{
		super (configElement, someParameters);

		SetValidity (true);

		//  Check defaults
		//  --------------
		fLogFilePath = null;
		fLogFileMaxSize = 0;

		//  Look for the mandatory <path> attribute
		//  ---------------------------------------
		fLogFilePath =
			getAttribute (configElement, kAttrDestPath, someParameters, false);

		// Without a path the config is invalid, and TLogConfig then leaves it out of its writer
		// list.
		if ((fLogFilePath == null) ||
				(fLogFilePath == ""))
		{
			SetValidity (false);
		}

		//  Look for the optional <maxSize> attribute
		//  --------------------------------

		String lMaxSizeAttr = getAttribute (configElement, kAttrMaxSize, someParameters, false);

		if (lMaxSizeAttr != null && lMaxSizeAttr != "")
		{
			// Parsed as a plain decimal int. A value such as "10k" throws NumberFormatException
			// out of the constructor instead of marking the config invalid.
			fLogFileMaxSize = Integer.parseInt (lMaxSizeAttr);
		}
	}

	//-----------------------------------------------------------------
	/**
	 *	Log file writer constructor.
	 *
	 *	@param	configElement	Element object for the XML condition.
	 */

	public TLogFileConfig (Element configElement)
	{
		this (configElement, null);
	}

	//-----------------------------------------------------------------
	/**
	 *	Construct a string representation of the receiver data.
	 *	Used for diagnostics.
	 *
	 *	@param	padding	The string to pad each line with.
	 *	@return	A string form of the receiver data.
	 */

	public String toString (final String padding)
	{
		StringBuffer lBufStr = new StringBuffer ();

		lBufStr.append (padding + kTagRoot + " : ");

		if (isValid () == false)
		{
			lBufStr.append (padding + "    (invalid configuration)");
		}
		else
		{
			lBufStr.append ("path = ");

			if (fLogFilePath != null)
			{
				lBufStr.append (fLogFilePath + ", ");
			}
			else
			{
				lBufStr.append ("<null>, ");
			}
			lBufStr.append ("maxSize = " + Integer.toString (fLogFileMaxSize) + ", ");

			lBufStr.append ("logMode = " +
                            TLogMode.toString (fLogWriterLogMode));
		}
		return (lBufStr.toString ());
	}


	//-----------------------------------------------------------------

	public TLogWriter createLogWriter () throws IOException
	{
		// The log mode goes in through the constructor here, unlike the other writers, which call
		// setLogMode afterwards.
		TLogWriter rLogWriter = new TFileLogWriter (fLogFilePath, fLogFileMaxSize, fLogWriterLogMode);
		return rLogWriter;
	}
}
