package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;

import org.w3c.dom.Element;

/*-------------------------------------------------------------------------
 * TDnrCmdCfg class
 *
 *
 * The dnrCmd tag object in the OD service configuration file.
 *
 * This object represents the following structure:
 *
 * 	 <--------------------------- OdCfgTag ----------------------------->
 *   Name											 Content
 *   -------									---------------------
 *   regex												String
 *
 */
public class TDnrCmdCfg extends TDeployBaseCfg
				implements Serializable
{
	// Configuration file elements
	protected static final String kTagRoot = "dnrCmd";

	// Attributes
	protected static final String kAttrRegex = "regex";

	protected static final boolean kDEBUG = false;

	/**
	 * Kept as the raw attribute text and not compiled or checked as a regular expression here. It
	 * is null unless a non-empty regex attribute was read.
	 */
	protected String fRegex;


		// ********************************************
		//     Public methods
		// ********************************************

	/*****************************************************************
	* Get a string object with the dnrCmd regex 
	* return null if object is not valid
	*****************************************************************/


	public String getRegex()
	{
		// Null for any rejected element, so callers can use null to detect an unusable dnrCmd.
		if (!isValid())
			return null;

		return fRegex;
	}


	public void setRegex(String regex)
		{ fRegex = regex; }
	
	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		
		if (!isValid())
			buf.append("        (invalid dnrCmd configuration)");
		else
		{
			buf.append(getRegex());
		}
		
		return buf.toString();
	}
	
	

		// ********************************************
		//     Protected/Private Methods
		// ********************************************

	protected TDnrCmdCfg(Element rootElement)
		{ this(rootElement, null, true, null); }
	protected TDnrCmdCfg(Element rootElement, Dictionary parameters)
		{ this(rootElement, parameters, true, null); }
	protected TDnrCmdCfg(Element rootElement, Dictionary parameters, TBaseCfg parent)
		{ this(rootElement, parameters, true, parent); }
		

	protected TDnrCmdCfg(Element rootElement, Dictionary parameters, boolean checkElement, TBaseCfg parent)
	{
		super(rootElement, parameters, checkElement, parent);

		// Cleared first so that both error branches below leave the regex null.
		setRegex(null);
		
		//
		// Check to see that this is a dnrCmd element
		//
		String rootTag = rootElement.getTagName();

		// This check is made whatever checkElement holds.
		if (!rootTag.equals(kTagRoot))
		{
			String[] parms = { InQuotes(kTagRoot), InQuotes(rootTag) };
			CfgError("OdCfgE0004", parms);
			logBoth("***ERROR - Attempt to create " + parms[0] + " from " + parms[1] + " element.");
			return;
		}

		//
		// Fetch the regex attribute.  If it is not found or is empty, then
		// this object cannot be valid.
		//
		String regex = getAttribute(rootElement, kAttrRegex, null, false);

		// If this is a valid string, keep going...

		if (regex != null && !regex.equals(""))
		{
			SetValidity(true);
			setRegex(regex);
			return;
		}
		else
		{
			// An absent attribute and an empty value both end here, and SetValidity(true) is not
			// reached.
			String[] parms = { InQuotes(kAttrRegex), InQuotes(kTagRoot) };
			CfgError("OdCfgE0020", parms);
			logBoth("***ERROR - " + parms[0] + " attribute value for " + parms[1] + " is null or an empty string.");
			return;
		}
	}
}
