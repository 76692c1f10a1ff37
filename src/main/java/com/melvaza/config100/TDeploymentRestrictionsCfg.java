package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** 
* Holds the configuration data that pertains to the "deployment
* restrictions" section of the settings file.
*<br><br>
* This object owns an internal vector of allowed deployment objects,
* which is only filled when the allowAll attribute is not "yes".<br><br>
*
* Note that this class is derived from TDeployBaseCfg which is
* derived from TBaseCfg. As such, this object is -NOT- merely the
* default configuration -OR- the current working configuration.
* Instances of objects will be defaults or current working based
* upon how the instance is used. See the topmost Javadoc for
* TBaseCfg for further information.<br><br>
*
* @see TDeployBaseCfg
* @see TBaseCfg
* @see TSettings
*/
public class TDeploymentRestrictionsCfg
       extends TDeployBaseCfg
       implements Serializable
{

//
// constants
//

protected static final boolean kDEBUG = false;
/**
 * Codes for allowAll. The field starts at 0, which is neither code, so it reads as "unknown" and
 * isAllowAll is false until a value is parsed.
 */
protected static final int kAllowAllYes = 701;
protected static final int kAllowAllNo  = 702;

protected static final String kTagRoot = "deploymentRestrictions";
protected static final String kAttrAllowAll = "allowAll";

//
// data for current instance
//

/** the allow all property a user can set */
int fAllowAll;

/** To-be allowed deployment names. Contains 0 or more TAllowedDeploymentCfg objects. */
Vector fAllowedDeploymentVector;

//
// methods for current instance
//

/** Construct the object by using the given element as the primary source.
    Parameters are used as supplied. */
public TDeploymentRestrictionsCfg (Element rootElement, Dictionary parameters, TBaseCfg parent)
{
   super(rootElement, parameters, false, parent);
    
    // create a new vector to hold the children
    fAllowedDeploymentVector = new Vector(10,10);

    // assume we can work
    SetValidity(true);

    String attrib = getAttribute(rootElement, kAttrAllowAll, parameters, false);

    // attempt to get the allow all attribute
    if (attrib == null || attrib == "") {
        // bad parm, log and leave
        String[] parms = new String[1];
        parms[0] = InQuotes(kAttrAllowAll);
        CfgError("ODCfgE0019", parms);
        logBoth ( "***ERROR - " + parms[0] + " attribute is required.");
        // Returns before the traversal, so no allowedDeployment children are collected.
        return;
    } else {

        // evaluate what we got
        if ( attrib.compareToIgnoreCase("yes") == 0 ) {
            // setting is yes
            fAllowAll = kAllowAllYes;
        } else if ( attrib.compareToIgnoreCase("no") == 0 ) {
            // setting is no
            fAllowAll = kAllowAllNo;
        } else {
            // specified value is invalid, use default of no and log
            String parms[] = new String[3];
            parms[0] = InQuotes(attrib);
            // The attribute name is left unquoted in this message, unlike the value.
            parms[1] = kAttrAllowAll;
            parms[2] = InQuotes("no");
            CfgWarning("OdCfgW0040", parms);
            logBoth ( "***WARNING - " + parms[0] +
                " value of " + parms[1] +
                " is invalid. Using default of " + parms[2]);
            // default is  kAllowAllNo
            fAllowAll = kAllowAllNo;
        }

    }
    
    // The child visitor only accepts allowed deployment objects
    // and warns about anything else.
    if (!TraverseChildElements(rootElement,
                               new TDeploymentRestrictionsChildVisitor(), parent)) {
        // something bad happened, bail
        fAllowedDeploymentVector = null;
        SetValidity(false);
        return;
    }
}

/** return the allow all property as a string */
public String getAllowAllString()
{
    StringBuffer buf = new StringBuffer();
    
    switch (fAllowAll) {
        case kAllowAllYes:
            /* yes */ 
            buf.append("yes".toString());
            break;
        case kAllowAllNo:
            /* no */ 
            buf.append("no".toString());
            break;
        default:
            /* What's this? Just output unknown */
            buf.append("unknown".toString());
            break;
    }

    return buf.toString();
}

/** return the allow all property as boolean */
public boolean isAllowAll()
{
    // An unknown setting gives false.
    boolean retCode = false;
    
    switch (fAllowAll) {
        case kAllowAllYes:
            /* yes */
            retCode = true;
            break;
        case kAllowAllNo:
            /* no */
            retCode = false;
            break;
        default:
            /* unknown setting: not allowed */
            break;
    }
    
    return retCode;
}

/** Provide a string representation of the object and all children. */
public String toString()
{ 
    StringBuffer buf = new StringBuffer();

    if (!isValid()) {
        buf.append("        (invalid " +
            kTagRoot.toString() + " configuration)");        
    } else {
        buf.append(super.toString());
        buf.append(new StringBuffer().append("allow all                =").
            append(getAllowAllString()).toString());
        buf.append(new StringBuffer().append("\nallowed deployment vector=\n").
            append(TSetFormatter.setToString(fAllowedDeploymentVector)).toString());
    }

    return buf.toString();
}

//
// private sub-class/classes to handle construction stuff.
//

/** This class is the execution mechanism that enforces rules on the
 * children a deployment restrictions object can own.
 */
private class TDeploymentRestrictionsChildVisitor
    implements TNodeVisitor
{
    public TDeploymentRestrictionsChildVisitor () {}
    
    /** If allow all is set equal to yes, no processing
     *  will be performed. If no, then only TAllowedDeployment objects
     *  are allowed as children and they are accepted into the appropriate
     *  vector here - the container is responsible for adding children.
     *  Other elements are ignored with a warning.
     */
    public boolean VisitNode(Node element, TBaseCfg parent)
    {
        String  tagName;
        Dictionary parameters = getParameters();
        
        // If we are allowing all - bounce immediately.
        if ( isAllowAll() ) {
            // anything goes
            return true;
        }
        
        tagName = ((Element) element).getTagName();
        
        // Tag matching is case-sensitive. An invalid allowed deployment is dropped without any
        // message from this visitor.
        if ( tagName.equals("allowedDeployment") ) {
            /* The current element is a allowed deployment object.
               Create a new allowed deployment object, subordinate to
               this instance, and add it to the vector. */
            TAllowedDeploymentCfg depObj = new TAllowedDeploymentCfg(((Element) element),
                                                                     parameters,
                                                                     parent);
            if (depObj.isValid()) {
                fAllowedDeploymentVector.addElement(depObj);
            } else {
                depObj = null;
            }
            
        } else {
            /* We encountered an element for which we don't understand.
               Log a warning and return. */
            String[] parms;
            parms = new String[2];
            parms[0] = InQuotes(tagName);
            parms[1] = kTagRoot;
            CfgWarning("OdCfgW0010", parms);
            logBoth ( "***WARNING - Ignoring unrecognized element or element out of place " +
                      parms[0] + " in " + parms[1] + " section");
        }
        // This visitor never stops the traversal, so unknown children cannot make the section
        // invalid.
        return(true); // we'll always return gracefully.
    }
}

}
