/*
 * Builds the configuration for an external replication farm element, whose only datum is the farm
 * name in the name attribute. The four-argument constructor can check the tag, reads the name
 * through getAttribute and isStr, and sets validity to true only after the empty-name test passes.
 * The getName declared here returns that farm name in place of the inherited getName.
 */
package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;

import org.w3c.dom.Element;

public class TExternalReplicationFarmCfg extends TDeployBaseCfg implements Serializable
{
	protected static final boolean kDEBUG			= false;

	protected static final String	kTagRoot		= "external";
	protected static final String	kAttrName		= "name";

	protected String fName = null;

	//******************************************************************
	//***                    Public access methods                   ***
	//******************************************************************

	public String getName() {  return fName;   }

	/**
	 * An invalid object prints only a placeholder; a valid one adds the farm name after the base
	 * class text.
	 */
	public String toString()
	{
		StringBuffer buf = new StringBuffer();

		if ( !isValid() )
		{
			buf.append("        (invalid " + kTagRoot + " configuration)");
		}
		else
		{
			buf.append(super.toString());

			buf.append("farm name   =");
			buf.append(buildString(fName, "\n"));
		}

		return buf.toString();
	}  // toString()

	//******************************************************************
	//***                       Constructor methods                  ***
	//******************************************************************

	protected TExternalReplicationFarmCfg(Element rootElement)
	{
		// Both shorter constructors turn the tag check on.
		this(rootElement, null, true, null);
	}

	protected TExternalReplicationFarmCfg(Element rootElement, Dictionary parameters,
									   	  TBaseCfg parent)
	{
		this(rootElement, parameters, true, parent);
	}

	protected TExternalReplicationFarmCfg(Element rootElement, Dictionary parameters,
								  		  boolean chkElementType, TBaseCfg parent)
	{
		// chkElementType is passed to the base constructor and also gates the external tag
		// comparison below.
		super(rootElement, parameters, chkElementType, parent);

		if ( chkElementType )
		{
			//
			// Fetch the element tag name to determine the type of element.
			//
			String rootTag = rootElement.getTagName();

			if ( !(rootTag.equals(kTagRoot)) )
			{
				String parms[] = new String[2];
				parms[0] = InQuotes(kTagRoot);
				parms[1] = InQuotes(rootTag);
				CfgError("OdCfgE0004", parms);
				logBoth("05014", "***ERROR - Attempted to create " + parms[0] + " from " + parms[1] + " element." );
				return;
			}
		}

		//
		// The farm name is contained in an attribute.
		//
		fName = isStr( getAttribute(rootElement, kAttrName, fParameters, false) );
		// When this test matches, an error is reported and the constructor returns, so the object
		// never becomes valid.
		if ( fName == "" )
		{
			String parms[] = new String[2];
			parms[0] = InQuotes(kAttrName);
			parms[1] = InQuotes(kTagRoot);
			CfgError("OdCfgE0017", parms);
			logBoth("05019", "***ERROR - " + parms[0] + " attribute missing in " +
					parms[1]);
			return;
		}

		SetValidity(true);
	}

}  // class TExternalReplicationFarmCfg
