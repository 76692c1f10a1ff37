/*
 * Builds the configuration for an excludePath element from a DOM element by reading its required
 * subPath attribute through getAttribute with the supplied parameter dictionary. Every constructor
 * leads to the four-argument one. That constructor can check the tag name, and it sets validity to
 * true only when a subPath value was found. toString and getSubPath then read the stored value.
 */
package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;

import org.w3c.dom.Element;

public class TExcludePathCfg extends TDeployBaseCfg implements Serializable
{
	protected static final boolean kDEBUG			= false;

	protected static final String	kTagRoot		= "excludePath";
	protected static final String	kAttrSubPath	= "subPath";

	String fSubPath;

	public String toString()
	{
		StringBuffer buf = new StringBuffer();

		// An object whose constructor never reached SetValidity(true) prints only this
		// placeholder, without its name or sub path.
		if (!isValid())
		{
			buf.append("        (invalid excludePath configuration)");
		}
		else
		{
			buf.append("name    =" + super.getName() + " : ");

			buf.append("sub path=");
			if (fSubPath != null)
				buf.append(fSubPath.toString());
			else
				buf.append("<null>".toString());
		}

		return buf.toString();
	}

	/**
	 * Skips the tag check and passes neither a parameter dictionary nor a parent.
	 */
	protected TExcludePathCfg(Element rootElement)
	{
		this(rootElement, null, false, null);
	}

	protected TExcludePathCfg(Element rootElement, Dictionary parameters, TBaseCfg parent)
	{
        this(rootElement, parameters, false, parent);
	}

	protected TExcludePathCfg(Element rootElement, Dictionary parameters, boolean chkElementType,
			 TBaseCfg parent)
	{
		// The base class is always given false for its own element check, whatever chkElementType
		// says.
		super(rootElement, parameters, false, parent);

		// On a tag mismatch the error is reported and the constructor returns before subPath is
		// read, so fSubPath stays null and validity is never set to true.
		if ( chkElementType )
		{
			String rootTag = rootElement.getTagName();
        	if (!rootTag.equals(kTagRoot))
        	{
				String parms[] = new String[2];
				parms[0] = InQuotes(kTagRoot);
				parms[1] = InQuotes(rootTag);
				CfgError("OdCfgE0004", parms);
				logBoth("***ERROR - Attempt to create " + parms[0] + " from "
						+ parms[1]);
				return;
			}
		}

		String subPath = getAttribute(rootElement, kAttrSubPath, parameters, false);
		if ( subPath != null && subPath != "" )
		{
			SetValidity(true);
			fSubPath = subPath;
			subPath = null;
		}
		else
		{
			String parms[] = new String[1];
			parms[0] = InQuotes(kAttrSubPath);
			CfgError("OdCfgE0019", parms );
			logBoth("***ERROR - " + parms[0] + " required attribute value for " +
					InQuotes(kTagRoot) + " is null or an empty string." );
		}
	}

	public String getSubPath()
	{
		return fSubPath;
	}
}  // class TExcludePathCfg
