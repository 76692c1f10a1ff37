package com.melvaza.log.config;

import com.melvaza.config100.TBaseCfg;
import com.melvaza.config100.TNodeVisitor;
import com.melvaza.log.TLogResourceEvent;
import com.melvaza.log.TLogWriter;
import com.melvaza.log.TLogger;

import java.io.IOException;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * 	Log configuration class. Holds the TLog - specific configuration data from the
 * 	XML input. Configuration format:
 *
 *	<log[ logMode="..."]>
 *		*[file [ path="..."][ maxSize="..."]|systemOut|grc]
 *	</log>
 */

public class TLogConfig extends TBaseCfg
{

	//  Private members for class TLogConfig ----------------------
	private Object fArgs[] = new Object[5];

	// XML tags and attributes
	public static final String kTagRoot 	 = "log";
	protected static String kAttrLogMode 	 = "logMode";

	// Resource key for the log writer creation error
	private static final  String kLogCreateErr = "TLogConfig.logCreateErr";
	private static final  String kClassName		 = "TLogConfig";

	// Configuration instance data
	private Vector  fLogWriters   = null;
	/**
	 * Only child configs that passed validation are added. The constructor guarantees this is
	 * never null once it returns.
	 */
	private Vector  fLogConfig    = null; // Vector of TLogWriterConfig

	// The logging mode for the TLogger
	protected int	fLoggerLogMode = 31;


	//-----------------------------------------------------------------
	/**
	 *  Returns an enumeration of all the log configuration objects
	 *	in this log configuration
	 */

	public Enumeration	getLogWriterConfigObjects ()
	{
		// Enumerates the live vector, so callers see the writer configs in document order.
		return fLogConfig.elements ();
	}

	//-----------------------------------------------------------------
	/**
	 *	Log writers constructor.
	 *
	 *	@param	configElement	Element object for the XML condition.
	 *	@param	someParameters	Dictionary with parameter values [defaults=null].
	 */

	public TLogConfig (Element configElement, Dictionary someParameters)
	{
		super (configElement, someParameters, false);
		SetValidity (true);

		//  Look for the optional <logMode> attribute
		//  --------------------------------

		String lLogModeAttr = getAttribute (configElement, kAttrLogMode, someParameters, false);

		// Only the three names below are accepted here. Any other value marks the whole
		// configuration invalid but keeps the field default 31.
		if (lLogModeAttr != null && lLogModeAttr != "")
		{
			if (lLogModeAttr.equals ("verbose"))
			{
				fLoggerLogMode = 15;
			}
			else if (lLogModeAttr.equals ("error"))
			{
				fLoggerLogMode = 3;
			}
			else if (lLogModeAttr.equals ("normal"))
			{
				fLoggerLogMode = 7;
			}
			else
			{
				SetValidity (false);
			}
		}
		else   // Not specified. Default is ALL.
		{
			// The logger default here is 31, while each writer defaults to 7 in TLogWriterConfig.
			fLoggerLogMode = 31;
		}

		//  Check defaults
		//  --------------
		// No defaults for log writer.

		//  Loop through the available local configs
		//  ----------------------------------------

		if ((TraverseChildElements (configElement, new TLogChildVisitor ())) == false)
			SetValidity (false);
		// Created here when the visitor never ran, so createLogger and getLogWriterConfigObjects
		// can iterate without a null check.
		if (fLogConfig == null)
			fLogConfig = new Vector ();
	}

	//-----------------------------------------------------------------
	/**
	 *	Log writer constructor.
	 *
	 *	@param	configElement	Element object for the XML condition.
	 */

	public TLogConfig (Element configElement)
	{
		this (configElement, null);
	}

	//-----------------------------------------------------------------
	/**
	 *	Construct a string representation for log writer configuration data.
	 *	Used for diagnostics.
	 *
	 *	@param	padding	The string to pad each line with.
	 *	@return	A string form of the receiver data.
	 */

	public String toString (final String padding)
	{
		StringBuffer lBufStr = new StringBuffer ();

		if (isValid () == false)
		{
			lBufStr.append (padding + "    (invalid configuration)");
		}
		else
		{
			// fLogWriters is only created by the visitor, so null here means no child element was
			// visited.
			if (fLogWriters != null)
			{
				lBufStr.append (padding + "log writers    =" + "\n");

				for (int x = 0; x < fLogConfig.size (); x++)
				{
					TLogWriterConfig lConfiguration =
						(TLogWriterConfig) fLogConfig.elementAt (x);
					lBufStr.append (lConfiguration.toString (padding + "  "));
				}
			}
			else			// No file given
				lBufStr.append (padding + "    (no " + kTagRoot + " section)" + "\n");
		}
		return (lBufStr.toString ());
	}


	//-----------------------------------------------------------------

	public TLogger createLogger () throws IOException
	{
		TLogger rLogger = new TLogger ();
		// Set the TLogger's log mode
		rLogger.setLogMode (fLoggerLogMode);

		// Create the log writers
		TLogWriter lNewWriter;
		TLogWriterConfig lLogWriterConfig;

		// Writers are added in document order. At the first failing writer the error is logged and
		// rethrown, so a partly built logger is never returned.
		for (int i = 0; i < fLogConfig.size (); i++)
		{
			lLogWriterConfig = (TLogWriterConfig) fLogConfig.elementAt (i);

			try
			{
				lNewWriter = lLogWriterConfig.createLogWriter ();
				rLogger.addLogWriter (lNewWriter);
			}
			catch (IOException iox)
			{
				// The failing writer's description is the message argument in slot 0.
				fArgs[0] = lLogWriterConfig.toString ("");
				TLogger.logEventDefault (new TLogResourceEvent (
											 this.getClass (),
											 "createLogger",
											 kLogCreateErr,
											 2,
											 fArgs));
				throw iox;
			}
		}
		return rLogger;
	}

	//-----------------------------------------------------------------

	public int getLogMode ()
	{
		return fLoggerLogMode;
	}

	//-----------------------------------------------------------------

	private class TLogChildVisitor extends Object implements TNodeVisitor
	{
		/**
		 *  Implements the virtual VisitNode () - messages appear in the same order as
		 *  they appear in the XML document.
		 *
		 *	@param	node			Must be an Element object
		 *	@param	parent			The parent configuration
		 *	@return	false - quit; true - continue with next
		 */

		public boolean VisitNode (Node node, TBaseCfg parent)
		{
			// Builds one writer config per recognized child tag: file, systemOut or grc. Always
			// returns true, so one bad child never stops the traversal. Unrecognized tags only
			// raise a warning, and invalid configs are skipped.
			TLogWriterConfig lConfig = null;
			// The cast relies on the traversal handing over only elements; any other node type
			// would throw ClassCastException.
			Element lElement = (Element) node;
			String lTagName = lElement.getTagName ();

			if (fLogWriters == null)
			{
				fLogWriters = new Vector ();
			}
			if (fLogConfig == null)
			{
				fLogConfig = new Vector ();
			}
			if  (lTagName.equals (TLogFileConfig.kTagRoot))
			{
				lConfig = new TLogFileConfig (lElement, getParameters ());
			}
            else if  (lTagName.equals (TLogSystemOutConfig.kTagRoot))
			{
				lConfig = new TLogSystemOutConfig (lElement, getParameters ());
			}
            else if  (lTagName.equals (TLogGRCConfig.kTagRoot))
			{
				lConfig = new TLogGRCConfig (lElement, getParameters ());
			}
            else
			{
				CfgWarning ("Ignoring unrecognized element or element out of place "
							+ TBaseCfg.InQuotes (lTagName) + " in " + kTagRoot.toString () + " section" + "\n");
				return (true);
			}

			//  Validate log config values
			//  --------------------------

			if (lConfig.isValid ())
			{
				fLogConfig.add (lConfig);
			}
			return (true); // Keep going
		}
	}  // End TLogChildVisitor
}
