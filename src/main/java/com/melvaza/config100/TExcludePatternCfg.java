/*
 * Builds the configuration for an excludePattern element. fPatternString is inherited from
 * TPatternBaseCfg, so the constructors here only add an optional check that the tag is
 * excludePattern.
 */
package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;

import org.w3c.dom.Element;

public class TExcludePatternCfg extends TPatternBaseCfg implements Serializable
{
	protected static final boolean kDEBUG			= false;

	protected static final String	kTagRoot		= "excludePattern";

	public String toString()
	{
		StringBuffer buf = new StringBuffer();

		// An invalid object prints only a placeholder that names the excludePattern tag.
		if (!isValid())
		{
			buf.append("        (invalid " + kTagRoot + " configuration)");
		}
		else
		{
			buf.append(super.toString());

			buf.append("pattern=");
			if (fPatternString != null)
				buf.append(fPatternString.toString());
			else
				buf.append("<null>".toString());
		}

		return buf.toString();
	}

	/**
	 * Like the three-argument form, this constructor turns the tag-name check on.
	 */
	public TExcludePatternCfg(Element rootElement)
	{
		this(rootElement, null, true, null);
	}

	public TExcludePatternCfg(Element rootElement, Dictionary parameters,
			 TBaseCfg parent)
	{
        this(rootElement, parameters, true, parent);
	}

	public TExcludePatternCfg(Element rootElement, Dictionary parameters, boolean chkElementType,
			 TBaseCfg parent)
	{
		// The base constructor never checks the element; the excludePattern comparison below,
		// gated by chkElementType, does that instead.
		super(rootElement, parameters, false, parent);

		//
		// Fetch the element tag name to determine the type of element.
		//
		String rootTag = rootElement.getTagName();

		// Because nothing follows this check, the early return changes only which messages are
		// reported, not what gets stored.
		if ( chkElementType == true &&
			 !(rootTag.equals(kTagRoot)) )
		{
			String parms[] = new String[2];
			parms[0] = InQuotes(kTagRoot);
			parms[1] = InQuotes(rootTag);
			CfgError("OdCfgE0010", parms);
			logBoth("***ERROR - Attempt to create "+parms[0] + " from "
					+ parms[1]);
			return;
		}

		//
		// There are no attributes or specific child nodes to process.
		//
	}
}  // class TExcludePatternCfg
