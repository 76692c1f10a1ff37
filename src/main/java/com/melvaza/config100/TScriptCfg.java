/*
 * Holds the attributes of one script element and checks them while it is built. Validity starts
 * false and becomes true only when the tag is script and a cmd attribute is present. The optional
 * as, async and where attributes stay null when construction stops early.
 */
package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;

import org.w3c.dom.Element;

/*-------------------------------------------------------------------------
 * TScriptCfg class
 *
 *
 * The script tag object (child of the dnr* elements) in the OD
 * deployment configuration file.
 *
 *   Name											 Content
 *   -------									---------------------
 *   cmd (required)										String
 *   as													String
 *   async												yes | no
 *   where												String
 *
 */
public class TScriptCfg extends TDeployBaseCfg
				implements Serializable
{
	// Configuration file elements
	protected static final String kTagRoot = "script";

	// Attributes
	protected static final String kAttrCmd = "cmd";
	protected static final String kAttrAs = "as";
	protected static final String kAttrAsync = "async";
	protected static final String kAttrWhere = "where";

	protected String fCmd;
	protected String fAs;
	protected String fAsync;
	protected String fWhere;


	public TScriptCfg(Element rootElement, Dictionary parameters, TBaseCfg parent)
	{
		super(rootElement, parameters, false, parent);

		// Marking the object invalid first means every early return below leaves it invalid.
		SetValidity(false);

		String tagName = rootElement.getTagName();
		if (!tagName.equals(kTagRoot))
		{
			String[] parms = { InQuotes(kTagRoot), InQuotes(tagName) };
			CfgError("OdCfgE0004", parms);
			logBoth("***ERROR - Attempt to create " + parms[0]
					+ " from " + parms[1] + " element.");
			return;
		}

		fCmd = getAttribute(rootElement, kAttrCmd, parameters, false);
		// cmd is the only required attribute; without it, as, async and where are never read.
		if (fCmd == null)
		{
			String[] parms = { InQuotes(kAttrCmd), InQuotes(kTagRoot) };
			CfgError("OdCfgE0017", parms);
			logBoth("***ERROR - Missing " + parms[0]
					+ " attribute within " + parms[1] + " element.");
			return;
		}
		fAs = getAttribute(rootElement, kAttrAs, parameters, false);
		fAsync = getAttribute(rootElement, kAttrAsync, parameters, false);
		fWhere = getAttribute(rootElement, kAttrWhere, parameters, false);

		SetValidity(true);
	}


	public String getCommandString()
		{ return fCmd; }

	public String getAsString()
		{ return fAs; }

	public String getWhereString()
		{ return fWhere; }

	/**
	 * Async holds only when getBooleanAttribFromString maps the attribute to kYes.
	 */
	public boolean isAsync()
		{ return getBooleanAttribFromString(fAsync) == kYes; }

	public String toString()
	{
		StringBuffer buf = new StringBuffer();

		// Every attribute gets a line, null ones included, each in the form script:name: value.
		buf.append("\t" + kTagRoot + ":" + kAttrCmd + ": " + buildString(fCmd, "\n"));
		buf.append("\t" + kTagRoot + ":" + kAttrAs + ": " + buildString(fAs, "\n"));
		buf.append("\t" + kTagRoot + ":" + kAttrAsync + ": " + buildString(fAsync, "\n"));
		buf.append("\t" + kTagRoot + ":" + kAttrWhere + ": " + buildString(fWhere, "\n"));

		return buf.toString();
	}
}
