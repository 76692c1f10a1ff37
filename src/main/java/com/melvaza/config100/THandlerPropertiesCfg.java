/*
 * Builds a handlerProperties configuration that is marked valid only when its tag matches (if
 * checking is on) and its name passes the empty check below.
 */
package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;

import org.w3c.dom.Element;

/** The handlerProperties configuration object.
 * A handlerProperties element must carry a non-empty name attribute.
*
*/
public class THandlerPropertiesCfg extends TDeployBaseCfg implements Serializable
{
    protected final static boolean kDEBUG =  false;

    protected final static String kTagRoot     = "handlerProperties";

    protected final static String kAttrName
    	            = "name";


    public String toString()
    {
        StringBuffer sb = new StringBuffer();

        if (!isValid())
        {
            sb.append("        (invalid " + kTagRoot.toString() +
                " configuration)");
        }
        else
        {
            sb.append(super.toString());
        }

        return sb.toString();
    }

	protected THandlerPropertiesCfg(Element iE)
	{
	    // Checks the tag but passes no parameter dictionary and no parent.
	    this(iE,null, true, null);
	}


    protected THandlerPropertiesCfg(Element iE, Dictionary iParameterDict,
       TBaseCfg iParentCfg)
    {
        this(iE, iParameterDict, true, iParentCfg);
    }


    protected THandlerPropertiesCfg(Element iE, Dictionary iParameterDict,
       boolean iCheckElementType, TBaseCfg iParentCfg)
    {
        // Unlike the fileSystem and filelist classes, this one passes its check flag on to the
        // base constructor as well.
        super(iE, iParameterDict, iCheckElementType, iParentCfg);

        if (iCheckElementType)
        {
	        String sHandlerProperties = iE.getTagName();
	        if (!sHandlerProperties.equals(kTagRoot))
	        {
	            String[] sa_ =
	            {
	                InQuotes(kTagRoot),
	                InQuotes(sHandlerProperties)
	            };
            CfgError("OdCfgE0004", sa_);
            logBoth(
                "***ERROR - Attempt to create " + sa_[0] + " from "
                + sa_[1]);

            return;
	        }           // end if element is not a "handlerProperties" element
        } // end if we should check tag-name

	    // The name comes from the base class; failing this check reports OdCfgE0011 and returns
	    // before SetValidity(true).
	    if (getName()== "")
        {
            String[] sa2_ =
            {
                InQuotes(kAttrName)
            };

            CfgError("OdCfgE0011",sa2_);
            logBoth("***ERROR - No " + sa2_[0] +
                " attribute was found.");
            return;
        }

        // Reached only after both the tag check and the name check have passed.
        SetValidity(true);

    }     // end instance constructor

}       // end class THandlerPropertiesCfg
