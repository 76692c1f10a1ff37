package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;

import org.w3c.dom.Element;

/*-------------------------------------------------------------------------
 * TDiskPathCfg class
 *
 *
 * The object encapsulating a path element of the disk map in the OD service
 * configuration file.
 *
 * This object represents the following structure:
 *
 *		   <!ELEMENT path (%odeploy;)>
 *		   <!ATTLIST path
 *		    name    CDATA #REQUIRED
 *		    percentDiskFull   CDATA #OPTIONAL
 *		   >
 *
 */
public class TDiskPathCfg extends TDeployBaseCfg
					implements Serializable
{
	// Configuration file elements
	protected static final String kTagRoot = "path";

	// Attributes
	protected static final String kAttrDiskFull = "percentDiskFull";

	protected static final boolean kDEBUG = false;

	/**
	 * The raw attribute text, not parsed or range-checked as a number. It is null when the
	 * attribute is absent or the name check fails.
	 */
	public String fDiskPercentFull;

		// ********************************************
		//     Public methods
		// ********************************************

	/*********************************************************************************
	* Gets the path name of this tag; null if the object is not valid
	*********************************************************************************/

	public String getPath()
	{
		// Callers such as TDiskCfg use a null result to skip rejected path elements.
		if (!isValid())
			return null;

		return super.getName();
	}

	/*********************************************************************************
	* Gets the percentDiskFull attribute value
	*********************************************************************************/

	public String getDiskPercentFull()
	{
		return fDiskPercentFull;
	}


	public void setPath(String path)
		{ super.setName(path); }


	public String toString()
	{
		StringBuffer buf = new StringBuffer();

		if (!isValid())
			buf.append("        (invalid path configuration)");
		else
		{
			buf.append(getPath());
		}

		return buf.toString();
	}

		// ********************************************
		//     Protected/Private Methods
		// ********************************************

	protected TDiskPathCfg(Element rootElement)
		{ this(rootElement, null, true, null); }
	protected TDiskPathCfg(Element rootElement, Dictionary parameters)
		{ this(rootElement, parameters, true, null); }
	protected TDiskPathCfg(Element rootElement, Dictionary parameters, TBaseCfg parent)
		{ this(rootElement, parameters, true, parent); }


	protected TDiskPathCfg(Element rootElement, Dictionary parameters, boolean checkElement, TBaseCfg parent)
	{
		super(rootElement, parameters, checkElement, parent);

		// Cleared first so a rejected element carries no path name.
		setPath(null);

		//
		// Check to see that this is a path element
		//
		String rootTag = rootElement.getTagName();

		// Unlike TDiskCfg, this check is made whatever checkElement holds.
		if (!rootTag.equals(kTagRoot))
		{
			String[] parms = { InQuotes(kTagRoot), InQuotes(rootTag) };
			CfgError("OdCfgE0004", parms);
			logBoth("***ERROR - Attempt to create " + parms[0] + " from " + parms[1] + " element.");
			return;
		}

		//
		// Fetch the name attribute.  If it is not found or is empty, then
		// this object cannot be valid.
		//
		String pathName = getAttribute(rootElement, "name", null, false);

		// If this is a valid name, keep going...

		if (pathName != null && !pathName.equals(""))
		{
			// percentDiskFull is optional, so null is stored as it is.
			String diskPercentFull = getAttribute(rootElement, kAttrDiskFull, null, false);
			fDiskPercentFull = diskPercentFull;
			// Validity is set only when the name is non-empty. Every other branch returns without
			// setting it.
			SetValidity(true);
			setPath(pathName);
			return;
		}
		else
		{
			String[] parms = { InQuotes("name"), InQuotes(kTagRoot) };
			CfgError("OdCfgE0020", parms);
			logBoth("***ERROR - " + parms[0] + " attribute value for " + parms[1] + " is null or an empty string.");
			return;
		}
	}
}
