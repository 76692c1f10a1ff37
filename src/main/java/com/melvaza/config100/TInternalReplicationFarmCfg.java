package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;

import org.w3c.dom.Element;

/**
 * This class represents the information that should be contained (optionally)
 * in the <code>internal</code> element.
 *
 * This class is intended to be created from a DOM Element.  It should be valid
 * if all of its mandatory attributes were located in the section.
 * Use isValid() to determine if the data contained here is valid.
 *
 */
public class TInternalReplicationFarmCfg extends TDeployBaseCfg
implements Serializable
{

    // Debugging
    protected static final boolean kDEBUG = false;	

	// tag and attribute names
	protected static final String kTagRoot  = "internal";
	/**
	 * Mandatory attribute. Without it the object never becomes valid.
	 */
	protected static final String kAttrName = "name";

	protected String fName = null;

	/**
	 * @return the name of this replication farm.
	 */
	public String getName()
	{
		return fName;
	}

	/**
	 * An invalid object prints only a one-line marker and skips the base and name output.
	 */
	public String toString()
	{
		StringBuffer buf = new StringBuffer();

		// If the config data was invalid, indicate that as well.
		if( ! this.isValid() )
		{
			buf.append( "        (invalid " + kTagRoot.toString() + " configuration)" );
			return buf.toString();
		}
		else
		{
			buf.append(super.toString());

			buf.append("farm name   =");
			buf.append(TBaseCfg.buildString(this.fName, "\n"));
			return buf.toString();
		}
	}	

    /** Constructor from an Element, checking that the tag name of the
     * Element is {@link #kTagRoot kTagRoot}.
     * @param rootElement This is the Element that describes
	 * this object.
     */
    protected TInternalReplicationFarmCfg(Element rootElement)
    {
    	// Null parameters and parent, with the tag check enabled.
    	this(rootElement, null, true, null);
    }

    /**
     * Constructor from an Element,  parameters and a parent,
     * checking that the tag name of the
     * Element is {@link #kTagRoot kTagRoot}.
     * @param rootElement This is the Element that describes this
     * <code>internal</code>.
     * @param parameters A dictionary of parameters to be used
     * in substitution of variable values in the configuration file.
     * @param parent A reference to a parent. This allows
	 * access higher up in the hierarchy.
     */
    protected TInternalReplicationFarmCfg(Element rootElement, Dictionary parameters, TBaseCfg parent)
    {
    	this(rootElement, parameters, true, parent);
    }

    /**
     * Constructor from information in the DOM
     * Element and the parameter dictionary.
     * @param chkElementType This indicates if the element name should be checked.
     */
    protected TInternalReplicationFarmCfg(Element rootElement, Dictionary parameters, boolean chkElementType, TBaseCfg parent)
    {
    	super(rootElement, parameters, chkElementType, parent);

    	// Check to make sure that this is the correct element.
    	if( chkElementType )
    	{
			// A wrong tag is reported and the constructor returns before reading the name, without
			// calling SetValidity(true).
			String rootTag = rootElement.getTagName();
			if( ! rootTag.equals(kTagRoot) )
			{
				String[] parms = { InQuotes(kTagRoot), InQuotes(rootTag) };
				this.CfgError( "OdCfgE0004", parms );
				logBoth( "05014", "***ERROR - Attempted to create "
										+ parms[ 0 ] + " from " + parms[ 1 ] + " element.");
				return;
			}
    	}

         // The name is read with fParameters, the dictionary held by the base class, rather than
         // the parameters argument.
         fName = isStr(getAttribute(rootElement, kAttrName, fParameters, false));
	    if(fName == "")
	    {
		    String[] parms = { InQuotes(kAttrName), InQuotes(kTagRoot) };
		    this.CfgError( "OdCfgE0017", parms );
		    logBoth( "05019", "***ERROR - " + parms[ 0 ] + " attribute missing in "
										+ parms[ 1 ] );
		    return;
		    }
        
        // Reached only when the tag check passed or was skipped and a name was found.
        this.SetValidity(true);
	}

}
