package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;

import org.w3c.dom.Element;

/**
 * Configuration item carrying the "use" and optional "area" attributes of a target adapter
 * reference.
 */
public class TTargetAdapterRefCfg extends TDeployBaseCfg
				implements Serializable  {

	/**
	 * kDEBUG - flag for debugging defines
	 */
	protected static final boolean kDEBUG = false;
	/**
	 * static final attribute tags
	 */
	protected static final String kAttrUse		= "use";
	protected static final String kAttrArea 	= "area";
	/** Has-A name - for the "use" attribute */
	protected String fUseName = null;
	/** Has-A area description */
	protected String fArea = null;

	/**
	 * Returns the name of the use string.
	 * @return The string for the use name
	 *
	 */
	public String getUseNameString() { return fUseName; } // getUseNameString()

	/**
	 * Returns the area description.
	 * @return The string for the area description
	 *
	 */
	public String getAreaString() { return fArea; } // getAreaString()

	/**
	 * Returns an appropriate and complete representation of the object in string form.
	 * @return The string representation of the object
	 *
	 */
	public String
	toString() {

		StringBuffer buf = new StringBuffer();

		buf.append(super.toString());
		buf.append( "\nuse name=" +
				buildString(fUseName, "\n")
				);
		// Label padded to nine characters to line up with "use name=".
		buf.append( "area    =" +
				buildString(fArea, null)
				);
		return buf.toString();

	} // toString()

	public
	TTargetAdapterRefCfg(
		Element rootElement, Dictionary parameters, boolean chkElementType, TBaseCfg parent) {

		// No tag check is made here and there is no early return: the item is always marked valid,
		// and both fields end up non-null, empty when the attribute is absent.
		super(rootElement, parameters, false, parent);
		// parse the use attribute; defaults to empty when absent
		String attrib = getAttribute(rootElement, kAttrUse, parameters, false);
		if ( (attrib==null) || (attrib == "") ) {
			attrib = "";
		}	
		fUseName = attrib;

		// parse the optional area attribute; defaults to empty when absent
		attrib = getAttribute(rootElement, kAttrArea, parameters, false);
		if ( (attrib==null) || (attrib == "") ) {
			attrib = "";
		}	
		fArea = attrib;

		// if we got this far, things are good
		SetValidity(true);
		} // TTargetAdapterRefCfg()

} // TTargetAdapterRefCfg
