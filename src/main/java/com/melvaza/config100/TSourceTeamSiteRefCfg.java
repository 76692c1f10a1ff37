package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;

import org.w3c.dom.Element;

/**
 * Configuration item for a "sourceTeamSiteRef" element; adds the "use" attribute to what
 * TSourceTeamSiteCfg parses.
 */
public class TSourceTeamSiteRefCfg extends TSourceTeamSiteCfg
				implements Serializable  {

	/**
	 * kDEBUG - flag for debugging defines
	 */
	protected static final boolean kDEBUG = false;
	/**
	 * kTagRoot - the tag for the root element of this configuration item
	 */
	protected static final String kTagRoot = "sourceTeamSiteRef";

	/**
	 * static final attribute tags
	 */
	protected static final String kAttrUse		= "use";
	/** Has-A name - for the "use" attribute */
	protected String fUseName = null;

	/**
	 * Returns the name of the use string.
	 * @return  The string for the use name
	 *
	 */
	public String
	getUseNameString() {

		// Null only when the constructor stopped early; after a full parse it is never null.
		return fUseName;

	} // getUseNameString()

	/**
	 * Returns an appropriate and complete representation of the object in string form.
	 * @return  The string representation of the object
	 *
	 */
	public String
	toString() {

		StringBuffer buf = new StringBuffer();

		buf.append(super.toString());
		buf.append( "\nuse name=" +
				buildString(fUseName, null) );
		return buf.toString();

	} // toString()

	public
	TSourceTeamSiteRefCfg(
		Element rootElement, Dictionary parameters, TBaseCfg parent) {

		// An item the superclass already left invalid is returned as is, before any tag check.
		super(rootElement, parameters, false, parent);
		if (!isValid())
			return;

		String rootTag = rootElement.getTagName();
		if (!rootTag.equals(kTagRoot)) {
			String[] parms = { InQuotes(kTagRoot), InQuotes(rootTag) };
			CfgError("OdCfgE0004", parms);
			logBoth("***ERROR - Attempted to create "
				+ parms[0] + " from " + parms[1]
				+ " element.");
			// Returns before SetValidity(true) and before fUseName is assigned.
			return;
		}

		// parse the use attribute; defaults to empty when absent
		String useName = getAttribute(rootElement, kAttrUse, parameters, false);
		if ( (useName==null) || (useName == "") ) {
			useName = "";
		}
		fUseName = useName;

		// if we got this far, things are good
		SetValidity(true);
		} // TSourceTeamSiteRefCfg()

} // TSourceTeamSiteRefCfg
