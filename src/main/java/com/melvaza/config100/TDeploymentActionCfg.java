package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;

import org.w3c.dom.Element;

/** 
 * Holds the data that makes up the concept of a deployment action.
 * This configuration consists of a solitary name attribute to indicate
 * the directive: deploy, deployNoCompare or expire. Construction
 * of an instance of a deployment action object is straightforward.
 * 
 * If all the configuration data in the current section is valid,
 * the current instance is marked valid.
 *
 * Note that this class is derived from TDeployBaseCfg which is
 * derived from TBaseCfg. As such, this object is -NOT- merely the
 * default configuration -OR- the current working configuration.
 * Instances of objects will be defaults or current working based
 * upon how the instance is used. See the topmost Javadoc for
 * TBaseCfg for further information.
 *
 * @see TDeployBaseCfg
 * @see TBaseCfg
 * @see TSettings
 */

public class TDeploymentActionCfg
       extends TDeployBaseCfg
       implements Serializable
{

//
// constants
//

protected static final boolean kDEBUG = false;
/**
 * Expected root tag, checked only when chkElementType is true.
 */
protected static final String kTagRoot = "action";
protected static final String kAttrName = "name";


/**
 * Only these three exact values make an instance valid. The comparison is case-sensitive, so
 * "Deploy" is rejected.
 */
public static final String kDEPLOY = "deploy";
public static final String kEXPIRE = "expire";
public static final String kDEPLOYNOCOMPARE = "deployNoCompare";


//
// data for current instance
//

/** name of the action: deploy, expire or deployNoCompare */
protected String fName = null;

//
// methods for current instance
//

// get the current's instances name
public String getName()
{
    return fName;
}

// standard string representation
public String toString()
{
    StringBuffer buf = new StringBuffer();

    if (!isValid()) {
        buf.append("        (invalid " +
            kTagRoot.toString() + " configuration)");        
    } else {
        buf.append(super.toString());
        buf.append("name  =");
        buf.append(buildString(fName, "\n"));               
    }

    return buf.toString();
}

/**
 * Create a new instance from the supplied root node without
 * parameter definitions or a parent.
 *
 * @param rootElement   DOM tree element at which to start processing
 */
protected TDeploymentActionCfg (Element rootElement)
{
    // Checks the tag, with no parameters and no parent.
    this(rootElement, null, true, null);
}

/**
 * Create a new instance from the information in the supplied root node.
 * Parameter definitions will be inherited from the parms object
 * passed in. Note that the received element will be validated to
 * ensure it is the correct type: action.
 *
 * @param rootElement   DOM tree element at which to start processing.
 *                      Must be of type action
 * @param parameters    Pointer to parameters object from which to
 *                      inherit or use as definition source.
 *                      If null, then only the element is used as the
 *                      definition source for parameters.
 * */
protected TDeploymentActionCfg (Element rootElement, Dictionary parameters, TBaseCfg parent)
{
    this(rootElement, parameters, true, parent);
}

/**
 * Version of constructor that allows control over
 * "should check the element tag" property.
 *
 * @param rootElement   DOM tree element at which to start processing
 */
protected TDeploymentActionCfg (Element rootElement, Dictionary parameters, boolean chkElementType, TBaseCfg parent)
{
    // call base class construction to gain inheritance
    super(rootElement, parameters, chkElementType, parent);

    // When the flag is false the tag is not checked, and any element is read for a name attribute.
    if ( chkElementType )
    {
        // type of element we are passed better be as expected
        // or we can't construct
        String rootTag = rootElement.getTagName();
        if ( ! rootTag.equals (kTagRoot) )
        {
            String parms[] = new String[2]; // parm list for errors
            parms[0] = InQuotes(kTagRoot);
            parms[1] = InQuotes(rootTag);
            CfgError("OdCfgE0004", parms);
            logBoth ( "05014", "***ERROR - Attempted to create "+
                parms[0] + " from " + parms[1] + " element." );
            // Returns before the name is read, so fName stays null and the instance is never
            // marked valid.
            return; // and the instance will be unusable
        }
    }

    // get the action name
    // This parm is required
    fName = getAttribute(rootElement, kAttrName, fParameters, false);

    // make sure something is specified
    if ((fName == null) || (fName == "" )) {
        String parms[] = new String[2];
        parms[0] = InQuotes(kAttrName);
        parms[1] = InQuotes(kTagRoot);
        CfgError("OdCfgE0017", parms);
        logBoth ( "05019", "***ERROR - " + parms[0] +
            " attribute missing in " + parms[1] ); 
    } else {
        // make sure attribute has one of these values.
        if (!fName.equals(kEXPIRE) && !fName.equals(kDEPLOY)
            && !fName.equals(kDEPLOYNOCOMPARE)) 
        {
            String parms[] = new String[2];
            parms[0] = InQuotes(kAttrName);
            parms[1] = InQuotes(kTagRoot);
            CfgError("OdCfgE0017", parms);
            logBoth ( "05015", "***ERROR - " + parms[0] +
                " attribute has invalid value in " + parms[1] ); 
        } else {

            // This is the only path that marks the instance valid.
            SetValidity(true);
        }
    }

    return;
}

}
