package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Holds the configuration data that pertains to the deploy and run
 * configuration section of the settings file.
 *<br><br>
 * If all the configuration data in the current section is valid, the
 * current instance is marked valid. An empty deploy and run section
 * is reported as an error.
 */
public class TDeployNRunCfg
       extends TDeployBaseCfg
       implements Serializable
{
//
// constants
//

protected static final boolean kDEBUG = false;
/**
 * Tag name of this section, used in the empty-set error and in the invalid-instance text of
 * toString.
 */
protected static final String kTagRoot = "deployNRun";

//
// data for current instance
//

/** the deploy and run set of information */
Vector fDnrVector;

//
// methods for current instance
//

/** 
 * Create a new deploy and run object from the information in the
 * specified root node, using "parameters" as the source
 * of the parameter definitions. */
public TDeployNRunCfg (Element rootElement, Dictionary parameters,
                     TBaseCfg parent)
{
    // Passes false for the check-element-type flag, so this class does not ask for its root tag to
    // be compared with kTagRoot.
    super(rootElement, parameters, false, parent);
    
    // This object manages a set of TBase children, so call the base
    // class routine to visit each node and build the set.

    // create a new vector to hold the children
    fDnrVector = new Vector(10,10);
    
    // traverse the children and add them to the vector
    if ( ! TraverseChildElements(rootElement, new TDeployNRunChildVisitor(), parent) ) {
        // invalid return
        fDnrVector = null;
        // A failed traversal leaves the set null and the instance invalid, so getDnrSet returns
        // null.
        SetValidity(false);
        return;
    }

    // make sure the vector contains at least one entry
    if ( fDnrVector.isEmpty() ) {
        // Uh-oh........the current set needs to contain at
        // least one entry. Put out an error and set the
        // vector to null.
        String[] parms;
        parms = new String[2];
        parms[0] = InQuotes(TDeployNRunCfg.kTagRoot);
        // This second parameter is plain text, not quoted, because there is no default value to
        // name.
        parms[1] = "deploy and run"; // special string: no default value exists
        CfgError("OdCfgE0012", parms);
        logBoth ( "***ERROR - " + parms[0] +
                       " has no set information (an empty set)." );
        
        // set to null and return
        fDnrVector = null;
        // Returns without SetValidity(true), so the instance stays in whatever validity state the
        // base constructor left it in, and getDnrSet returns null.
        return;
    }
    
    // if we made it here, current object is valid
    SetValidity(true);
}

/** Returns the set of deploy and run objects. */
public Vector getDnrSet()
{
    // Null after a failed traversal or an empty set. Otherwise it holds only the children that
    // reported valid, in the order they were visited.
    return(fDnrVector);
}

/** Create a string representation of the current instance. */
public String toString()
{
    StringBuffer buf = new StringBuffer();

    
    // An invalid instance prints only a marker and never formats the vector, which may be null.
    if (!isValid()) {
        buf.append("        (invalid " +
            kTagRoot.toString() + " configuration)");        
    } else {
        buf.append(super.toString());
        buf.append(new StringBuffer().append("dnr vector=\n").
            append(TSetFormatter.setToString(fDnrVector)).toString());
        
    }

    return buf.toString();
}

/////////////////////////////////////////////////////////////////////

// 
// private sub-class/classes to handle construction stuff.
//

/** This class enforces rules on the children a 
 * deploy and run object can own. */
private class TDeployNRunChildVisitor
    implements TNodeVisitor
{
    public TDeployNRunChildVisitor()  {}
    
    /** deployNRun can own:
     * - dnr file
     * - dnr dir
     * - dnr deployment
     * - dnr connect
     */
    public boolean VisitNode ( Node element, TBaseCfg parent)
    {
        // the element is a child of the deploy and run object, so
        // create a new child of the correct type, whatever that is
        String  tagName;
        TDnrFileCfg dnrFObjPtr;     // pointer to file
        TDnrDirCfg dnrDObjPtr;      // pointer to directory
        TDnrDeploymentCfg dnrTSObjPtr;  // pointer to deployment
        TDnrConnectCfg dnrCObjPtr;   // pointer to connect
        
        // get the string for the element's tag.
        tagName = ((Element) element).getTagName();
        // Children get this instance's parameters, but they get the parent the constructor
        // received rather than this instance.
        Dictionary parameters = getParameters();
        
        // Tag matching is case-sensitive. A child that reports invalid is dropped here without any
        // message from this visitor.
        if ( tagName.equals("dnrFile") ) {
            /* The current element is a dnr file
               object. Create a new dnr file object, subordinate to
               this instance */
            dnrFObjPtr = new TDnrFileCfg(((Element) element), parameters, parent);
            if (dnrFObjPtr != null) {
                if (dnrFObjPtr.isValid() ) {
                    // created successfully
                    // add it to the vector
                    fDnrVector.addElement(dnrFObjPtr);
                } else {
                    dnrFObjPtr = null;
                } // end valid check on object
            } else {
                dnrFObjPtr = null;
            } // if we allocated an object
        } else if ( tagName.equals("dnrDir") ) {
            /* The current element is a dnr directory
               object. Create a new dnr directory object, subordinate to
               this instance */
            dnrDObjPtr = new TDnrDirCfg(((Element) element), parameters, parent);
            if (dnrDObjPtr != null) {
                if (dnrDObjPtr.isValid() ) {
                    // created successfully
                    // add it to the vector
                    fDnrVector.addElement(dnrDObjPtr);
                } else {
                    dnrDObjPtr = null;
                } // end valid check on object
            } else {
                dnrDObjPtr = null;
            } // if we allocated an object
        } else if ( tagName.equals("dnrDeployment") ) {
            /* The current element is a dnr deployment
               object. Create a new dnr deployment object, subordinate to
               this instance */
            dnrTSObjPtr = new TDnrDeploymentCfg(((Element) element), parameters, parent);
            if (dnrTSObjPtr != null) {
                if (dnrTSObjPtr.isValid() ) {
                    // created successfully
                    // add it to the vector
                    fDnrVector.addElement(dnrTSObjPtr);
                } else {
                    dnrTSObjPtr = null;
                } // end valid check on object
            } else {
                dnrTSObjPtr = null;
            } // if we allocated an object
        } else if ( tagName.equals("dnrConnect") ) {
            /* The current element is a dnr connect
               object. Create a new dnr connect object, subordinate to
               this instance */
            dnrCObjPtr = new TDnrConnectCfg(((Element) element), parameters, parent);
            if (dnrCObjPtr != null) {
                if (dnrCObjPtr.isValid() ) {
                    // created successfully
                    // add it to the vector
                    fDnrVector.addElement(dnrCObjPtr);
                } else {
                    dnrCObjPtr = null;
                } // end valid check on object
            } else {
                dnrCObjPtr = null;
            } // if we allocated an object
        } else {
            /* We encountered an element for which we don't understand.
               Log a warning and return. */
            String[] parms;
            // An unknown tag only produces a warning and never makes the section invalid.
            parms = new String[1];
            parms[0] = InQuotes(tagName);
            CfgWarning("OdCfgW0010", parms);
            logBoth ( "***WARNING - Ignoring unrecognized element or element out of place: " + parms[0]);
        }
        // This visitor never stops the traversal. Bad or unknown children are skipped, and if none
        // are left the empty-set error in the constructor applies.
        return(true); // we'll always return gracefully.
    }
}

}
