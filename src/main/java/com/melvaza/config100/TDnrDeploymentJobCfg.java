package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;

import org.w3c.dom.Element;

/*-------------------------------------------------------------------------
 * TDnrDeploymentJobCfg class
 *
 *
 * The object encapsulating the dnrDeploymentJob hooks in the OD service
 * configuration file, i.e. the DNR script hooks for job actions.
 *
 * This object represents the following structure:
 *
 *	 <--------------------------- OdCfgTag ----------------------------->
 *   Name											 Content
 *   -------									---------------------
 *   mask												(empty)
 *   script											OdCfgTag
 *
 */
public class TDnrDeploymentJobCfg extends TDnrBaseCfg
						implements Serializable
{
	// Configuration file elements
	protected static final String kTagRoot = "dnrDeploymentJob";

	protected static final boolean kDEBUG = false;


		// ********************************************
		//     Public methods and members
		// ********************************************


	public TDnrDeploymentJobCfg(Element rootElement, Dictionary parameters, TBaseCfg parent)
	{
		// Passing false skips the tag check in the base class. The attributes and script are
		// parsed before this class checks for "dnrDeploymentJob", and the return below leaves the
		// validity set by the base class unchanged.
		super(rootElement, parameters, false, parent);

		String rootTag = rootElement.getTagName();

		if (!rootTag.equals(kTagRoot))
		{
			String[] parms = { InQuotes(rootTag) };

			CfgError("OdCfgE0008", parms);
			logBoth("***ERROR - Document element has invalid tag " + parms[0]);

			return;
		}

		// Job objects at this level do not have mask strings.  Set it to null.

		setMaskString(null);
	}


	/**
	 * Always null, whatever the element holds or setMaskString was given.
	 */
	public String getMaskString()
		{ return null; }


	/**
	 * Always null. The parsed script is still available from getScript().
	 */
	public String getScriptString()
		{ return null; }
}
