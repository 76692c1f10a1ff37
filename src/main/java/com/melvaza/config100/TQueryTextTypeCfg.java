package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;

import org.w3c.dom.Element;

/*
*
*  Filename:	TQueryTextTypeCfg.java
*
*/


/**
 * This is the class that represents a
 * TextType XML element
 *
 */

public class TQueryTextTypeCfg extends TDeployBaseCfg implements Serializable
{
    protected static final boolean kDEBUG = false;

    protected static final String kTagRoot = "textType";

	/****************************************************************************/
	//						TQueryTextTypeCfg
	/****************************************************************************/

	/**
	 * Convert this configuration section to a string.
	 */
	public String toString()
	{
		StringBuffer buf = new StringBuffer();

		if (!isValid())
		{
			buf.append("        (invalid " + kTagRoot.toString()
				+ " configuration)");
		}
		else
		{
			// output super class string
			buf.append(super.toString());
		}
		return(buf.toString());
	}


	/**
	 * Constructor used to create TQueryTextTypeCfg from an XML Element.
	 */
	protected TQueryTextTypeCfg(Element rootElement) {
        this(rootElement, null, true, null);
    }

	/**
	 * Constructor used to create TQueryTextTypeCfg from an XML Element.
	 */
	protected TQueryTextTypeCfg(Element rootElement, Dictionary parameters, TBaseCfg parent)
	{
		this(rootElement, parameters, true, parent);
	}

	/**
	 * Constructor used to create TQueryTextTypeCfg from XML Element.
	 */
	protected TQueryTextTypeCfg(Element rootElement, Dictionary parameters, boolean checkElementType, TBaseCfg parent)
	{
		super(rootElement, parameters, checkElementType, parent);

		if (checkElementType)
		{
			String rootTag = rootElement.getTagName();
			String[] parms;

			if (!rootTag.equals(kTagRoot))
			{
				parms = new String[2];
				parms[0] = InQuotes(TQueryTextTypeCfg.kTagRoot);
				parms[1] = InQuotes(rootTag);

				CfgError("OdCfgE0004", parms);
				logBoth("05014", "***ERROR - Attempted to create " + parms[0] + " from " + parms[1] + " element.");
				return;
			}
		}

		SetValidity(true);
		return;
	}

} // End of TQueryTextTypeCfg
