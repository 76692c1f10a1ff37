/*
 * Builds a dnrFile hook: the inherited constructor parses trigger, when, location, state and the
 * script child, then this class checks that the tag is dnrFile and stores the mask attribute as
 * the file mask.
 */
package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;

import org.w3c.dom.Element;

/*-------------------------------------------------------------------------
 * TDnrFileCfg class
 *
 *
 * This object represents the following structure:
 *
 *	 <--------------------------- OdCfgTag ----------------------------->
 *   Name											 Content
 *   -------									---------------------
 *   mask												file mask
 *   script											OdCfgTag
 *
 *
 */
public class TDnrFileCfg extends TDnrBaseCfg
						implements Serializable
{
	// Configuration file elements
	protected static final String kTagRoot = "dnrFile";

	protected static final String kAttrMask = "mask";

	protected static final boolean kDEBUG = false;


		// ********************************************
		//     Public methods and members
		// ********************************************


	public String getFileMaskString()
		{ return getMaskString(); }


	public TDnrFileCfg(Element rootElement, Dictionary parameters, TBaseCfg parent)
	{
		super(rootElement, parameters, false, parent);

		String rootTag = rootElement.getTagName();

		if (!rootTag.equals(kTagRoot))
		{
			String[] parms = { InQuotes(rootTag) };

			CfgError("OdCfgE0008", parms);
			logBoth("***ERROR - Document element has invalid tag " + parms[0]);

			// On a wrong tag the mask is never read, so it stays at its unset value.
			return;
		}

		String attrib = getAttribute(rootElement, kAttrMask, parameters, false);

		// A missing or empty mask attribute is stored as null, so getFileMaskString returns null
		// both in that case and whenever the object is invalid.
		if (attrib == null || attrib.equals(""))
			attrib = null;

		setMaskString(attrib);
	}
}
