/*
 * Builds the configuration for an eaData element. The constructor checks the tag, reads the
 * required schemaMapFile attribute, and then walks the child elements with an inner visitor that
 * picks up an optional dbLoaderCustom element. Each early return in the constructor happens before
 * its own SetValidity(true). In those cases the getters for the schema map file and the loader
 * customization return null. A dbLoaderCustom child that fails to build only draws a warning, and
 * unrecognized children are warned about and skipped.
 */
package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class TExtAttrDataCfg extends TDeployBaseCfg implements Serializable
{
	protected static final boolean kDEBUG			= false;

	protected static final String	kTagRoot		  = "eaData";

	protected static final String	kAttrSchemaMapFile= "schemaMapFile";


	protected String fSchemaMapFile = null;
	protected TDbLoaderCustomCfg  fDbLoaderCustom   = null;


	public String getSchemaMapFile()
	{
		// An invalid object returns null here even when a path was stored through
		// setSchemaMapFile.
		if ( !isValid() )		return null;

		return fSchemaMapFile;
	} // getSchemaMapFile()

	public void setSchemaMapFile(String path)
	{
		// Storing a path leaves validity untouched.
		fSchemaMapFile = path;
	} // setSchemaMapFile()

	public TDbLoaderCustomCfg getDbLoaderCustom()
	{
		if ( !isValid() )			return null;
		return fDbLoaderCustom;
	} // getDbLoaderCustom()


	public String toString()
	{
		StringBuffer buf = new StringBuffer();

		if (!isValid())
		{
			buf.append("        (invalid xmlData configuration)");
		}
		else
		{
			buf.append(getSchemaMapFile());
		}

		return buf.toString();
	}  // toString()

	//*************************************************************************
	//**                        Constructor methods                          **
	//*************************************************************************
	protected TExtAttrDataCfg(Element rootElement)
    {
		// Each shorter constructor passes true for checkElement and leaves any missing parameters
		// or parent as null.
		this(rootElement, null, true, null);
	}

	protected TExtAttrDataCfg(Element rootElement, Dictionary parameters)
    {
		this(rootElement, parameters, true, null);
	}

	protected TExtAttrDataCfg(Element rootElement, Dictionary parameters, TBaseCfg parent)
    {
		this(rootElement, parameters, true, parent);
	}

	protected TExtAttrDataCfg(Element rootElement, Dictionary parameters,
								boolean checkElement, TBaseCfg parent)
	{
		// checkElement goes only to the base constructor; the eaData tag comparison below runs
		// whatever its value.
		super(rootElement, parameters, checkElement, parent);

		// Clears the path first, so a constructor that stops early leaves it null.
		setSchemaMapFile(null);

		//
		// Fetch the element tag name to determine the type of element.
		//
		String rootTag = rootElement.getTagName();
		if ( rootTag.equals(kTagRoot) == false )
		{
			String parms[] = new String[2];
			parms[0] = InQuotes(kTagRoot);
			parms[1] = InQuotes(rootTag);
			CfgError("OdCfgE0004", parms);
			logBoth("***ERROR - Attempt to create " + parms[0] + " from " + parms[1] + " element.");
				return;
        }

		//
		// Schema map attribute is required.
		//
		String pathName = getAttribute(rootElement, kAttrSchemaMapFile, parameters, false);
		// A missing attribute and an empty one are rejected the same way, and the return skips the
		// child traversal.
		if ( pathName == null || pathName.length() == 0 )
		{
			String parms[] = new String[2];
			parms[0] = InQuotes(kAttrSchemaMapFile);
			parms[1] = InQuotes(kTagRoot);
			CfgError("OdCfgE0020", parms );
			logBoth("***ERROR - " + parms[0] + " attribute value for " +
					parms[1] + " is null or an empty string." );
			return;
		}

		setSchemaMapFile( pathName );
		//
		//  Now process the child elements.
		//
		if (! TraverseChildElements(rootElement,
             (new TExtAttrDataChildVisitor()),
             parent))
        {
            // A false result from the traversal marks the whole element invalid and skips the
            // final SetValidity(true).
            SetValidity(false);
			return;
		}

		SetValidity(true);
	}  // TExtAttrDataCfg()

		//*************************************************************************
	//**                           Inner classes                             **
	//*************************************************************************

	private class TExtAttrDataChildVisitor
		implements TNodeVisitor
	{
		public TExtAttrDataChildVisitor() { }

		public boolean VisitNode(Node node, TBaseCfg parent)
		{
			Element element   = (Element)node;
			String  tagName   = element.getTagName();
			Dictionary parameters = getParameters();

			if (tagName.equals("dbLoaderCustom"))
			{
				TDbLoaderCustomCfg    dbLoaderCustom;

				dbLoaderCustom = new TDbLoaderCustomCfg(element, parameters, parent);

				// Whenever a dbLoaderCustom child fails, the field is reset to null, so a valid
				// one seen earlier does not survive; when several are valid, the last one wins.
				if ((dbLoaderCustom != null) && dbLoaderCustom.isValid())
				{
						fDbLoaderCustom = dbLoaderCustom;
				}
				else
				{
						fDbLoaderCustom = null;
						//
						// If the database loader customization doesn't work, it is
						// only warned about and otherwise ignored.
						//
						String parms[] = new String[1];
						parms[0] = InQuotes("dbLoaderCustom");
						CfgWarning("OdCfgW0020", parms);
						logBoth("***WARNING - Invalid " + parms[0] + " object returned.");
				}
				// Visiting a dbLoaderCustom child marks this object valid whether or not the
				// customization built, before the constructor's own SetValidity(true) runs.
				SetValidity(true);
				return true;
			}
			else
			{
				String parms[] = new String[1];
				parms[0] = InQuotes(tagName);
				CfgWarning("OdCfgW0010", parms);
				logBoth("***WARNING - Ignoring unrecognized element " + parms[0]);
				// Returning true keeps the traversal going, so an unknown child never makes the
				// eaData configuration invalid.
				return true;
			}
		}
	} // TExtAttrDataChildVisitor class
}  // class TExtAttrDataCfg
