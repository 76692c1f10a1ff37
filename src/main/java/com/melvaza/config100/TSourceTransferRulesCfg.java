package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;

import org.w3c.dom.Element;

/**
 * Concrete class to model the source transfer rules configuration
 *
 */


public class TSourceTransferRulesCfg extends TTransferRulesBaseCfg
				implements Serializable  {

	/**
	 * kDEBUG - flag for debugging defines
	 */
	protected static final boolean kDEBUG 		= false;
	/**
	 * kIgnoreString - protected constant strings for validating
	 *  configuration data
	 */
	protected static final String kIgnoreString			= "ignore";
	protected static final String kSortFirstString		= "sortFirst";
	protected static final String kSortLastString		= "sortLast";
	protected static final String kTimeStampFirstString	= "timeStampFirst";
	protected static final String kTimeStampLastString	= "timeStampLast";
	/**
	 * kTagRoot - the tag for the root element of this configuration item
	 */
	protected static final String kTagRoot 				= "sourceTransferRules";
	/**
	 * kAttrAmbiguousFilePolicy - the XML string for the ambiguous file policy attribute setting
	 */
	protected static final String kAttrAmbiguousFilePolicy = "ambiguousFilePolicy";

	/**
	 * AmbiguousFilePolicy attribute setting - behavior when deploy or ingest encounters
	 *  path that corresponds to both a directory and file
	 */
	protected static final boolean DOAMBIGUOUSFILEPOLICY	= false;
	String	fAmbiguousFilePolicy;

	/**
	 * Returns the ambiguous file policy string
	 * @return 	The string representing the ambiguous file policy
	 *
	 */
	public String
	getAmbiguousFilePolicyString() {

		return fAmbiguousFilePolicy;

	} // getAmbiguousFilePolicyString()

	/**
	 * Returns an appropriate and complete representation of the object in string form.
	 * @return 	The string representation of object
	 *
	 */
	public String
	toString() {

		StringBuffer buf = new StringBuffer();

		buf.append(super.toString());
		// The policy is appended straight after the superclass text with no newline before it, and
		// its value is wrapped in single quotes.
		buf.append( kAttrAmbiguousFilePolicy + " ='" + getAmbiguousFilePolicyString() + "'");
		return buf.toString();

	} // toString()

	//
	// TSourceTransferRulesCfg(Element)
	/**
	 * Explicit constructor
	 * @param rootElement What will be the base configuration item
	 *
	 */
	protected
	TSourceTransferRulesCfg(Element rootElement) {

		// No parameters and no parent; the tag name must be "sourceTransferRules".
		this(rootElement, null, true, null);

	} // TSourceTransferRulesCfg(Element)
	//
	// TSourceTransferRulesCfg(Element, Dictionary, TBaseCfg)
	/**
	 * Explicit constructor
	 * @param rootElement What will be the base configuration item
	 * @param parameters Dictionary of configuration file variable strings <variable, value>
	 *
	 */
	protected
	TSourceTransferRulesCfg(
		Element rootElement, Dictionary parameters, TBaseCfg parent) {

		// Always checks the tag name; go through the four-argument constructor with false to
		// accept another tag.
		this(rootElement, parameters, true, parent);

	} // TSourceTransferRulesCfg(Element, Dictionary, TBaseCfg)
	//
	// TSourceTransferRulesCfg(Element, Dictionary, boolean)
	/**
	 * Base constructor
	 * @param rootElement Source of configuration specification data
	 * @param parameters Dictionary of configuration file variable strings <variable, value>
	 * @param chkElementType Check flag - true == check tag name, false == skip it
	 */
	protected
	TSourceTransferRulesCfg(
		Element rootElement, Dictionary parameters, boolean chkElementType, TBaseCfg parent) {

		// The superclass gets false for the element-type flag; the tag check against kTagRoot is
		// done here instead, and only when chkElementType is true.
		super(rootElement, parameters, false, parent);
		// extract element's tag for tagname check
		String rootTag = rootElement.getTagName();
		// check the tag base on chkElementType
		if ( chkElementType && !(rootTag.equals(kTagRoot)) ) {
			String[] parms = { InQuotes(kTagRoot), InQuotes(rootTag) };
			CfgError("OdCfgE0004", parms);
			logBoth("***ERROR - Attempted to create "
				+ parms[0] + " from " + parms[1]
				+ " element.");
			// A wrong tag returns before SetValidity(true); here the tag is checked before the
			// superclass validity, the reverse of TSourceTeamSiteRefCfg.
			return;
			}
		// if it's not valid, just return
		if (!isValid())
			return;

		// if we got this far, things are good
		SetValidity(true);

		} // TSourceTransferRulesCfg(Element, Dictionary, boolean)

} // TSourceTransferRulesCfg
