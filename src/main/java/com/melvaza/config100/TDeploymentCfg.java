package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** 
 * Holds the configuration data that pertains to the deployment
 * section of the settings file, including the deployment execution
 * tasks and the deploy and run jobs.
 *<br><br>
 * If all the configuration data in the current section is valid, the
 * current instance is marked valid.
 */
public class TDeploymentCfg
       extends TDeployBaseCfg
       implements Serializable
{
//
// constants
//
protected static final boolean kDEBUG = false;
/**
 * Mode codes. An int field starts at 0, so when the mode attribute is absent the mode is already
 * kModeIsUndefined.
 */
protected static final int kModeIsUndefined = 0;
protected static final int kModeIsParallel = 1;
protected static final int kModeIsSerial = 2;
protected static final String kTagRoot = "deployment";

protected static final String kAttrTransactional = "transactional";
protected static final String kAttrMode = "mode";

Vector fExecDeploymentTaskVector;
Vector fDnrVector;
protected int fTransactional;
protected TNodesConfiguration fNodes;
int fMode;

// public methods for this object

public TDeploymentCfg (Element rootElement, Dictionary parameters)
{
    // There is no parent, and the nodes reference stays null until setNodes is called.
    this(rootElement, parameters, null);
}

public TDeploymentCfg (Element rootElement, Dictionary parameters,
                       TBaseCfg parent, TNodesConfiguration odNodes)
{
    this(rootElement, parameters, parent);   // call main
    // The nodes reference is stored only after the main constructor has finished, so child
    // construction runs while getNodes is still null.
    setNodes(odNodes);
}

// main constructor
public TDeploymentCfg (Element rootElement, Dictionary parameters, TBaseCfg parent)
{
    // Passes false for the check-element-type flag, so the root tag is not checked here.
    super(rootElement, parameters,false, parent);

    /* Initialize or default some stuff */
    String attribStr = null;
    debug("constructor");
    // Starts at 102 (no). Only "yes", in any case, changes it to 101, so an absent or unrecognised
    // value reads as no rather than unspecified.
    setTransactional(102);

    /* Obtain the "transactional" attribute, if it was specified.
       Default is "no". */
    attribStr = getAttribute(rootElement, kAttrTransactional, parameters, false);
    debug("attribStr = " + attribStr + "\n");
    if ( attribStr != null ) {
        if ( attribStr.compareToIgnoreCase("yes") == 0 ) {
            setTransactional(101);
            debug("Set transactional = true\n");
        }
    }
    attribStr = null;
    // Any value other than serial or parallel, ignoring case, maps to kModeIsUndefined. For
    // example, "Serial" gives serial and "both" gives undefined.
    attribStr = getAttribute(rootElement, kAttrMode, parameters, false);
    if ( attribStr != null ) {
        if ( attribStr.compareToIgnoreCase("serial") == 0 ) {
            setMode(kModeIsSerial);
        } else if ( attribStr.compareToIgnoreCase("parallel") == 0 ) {
            setMode(kModeIsParallel);
        } else {
            setMode(kModeIsUndefined);
        }
    }
    
    /* Create vector to hold work done according to deployment.
       Start it small and grow as necessary. */
    fExecDeploymentTaskVector = new Vector(10,10);
    
    /* Create vector to hold work done according to DNR. */
    fDnrVector = new Vector(2,2);

    // assume valid
    SetValidity(true);
    
    /* Visit the children and build the sets. */
    if ( ! TraverseChildElements(rootElement, 
        new TDeploymentChildVisitor(), this ) )
    {
        // Only the task vector is cleared. fDnrVector keeps any jobs added before the failure.
        fExecDeploymentTaskVector = null;
        SetValidity(false);
    }
    // make sure the vector contains at least one entry
    if ( fExecDeploymentTaskVector != null && fExecDeploymentTaskVector.isEmpty() ) {
        // Uh-oh........the current set needs to contain at
        // least one entry. Put out an error and set the
        // vector to null.
        String[] parms;
        parms = new String[2];
        parms[0] = InQuotes(TDeploymentCfg.kTagRoot);
        parms[1] = "exec deployment task"; // special string: no default value exists
        CfgError("OdCfgE0012", parms);
        logBoth ( "***ERROR - " + parms[0] +
                       " has no set information (an empty set)." );
        
        // set to null; proceed.
        fExecDeploymentTaskVector = null;
    }
    
}


/** Returns the object reference to the nodes stuff. */
public TNodesConfiguration getNodes() {
    return fNodes;
}

/** set the node stuff into this object. */
public void setNodes(TNodesConfiguration obj) {
    fNodes = obj;
}

/** Returns exec deployment task set. */
public Vector getExecDeploymentTask()
{
    return(getExecDeploymentTaskSet());
}

/** Returns exec deployment task set. */
public Vector getExecDeploymentTaskSet()
{
    // Null after a failed traversal or an empty task set.
    return(fExecDeploymentTaskVector);
}

/** Returns the set of deploy and run jobs. */
public Vector getDnrSet()
{
    return(fDnrVector);
}

/** Returns transactional. */
public boolean isTransactional() {
    // Codes: 101 yes, 102 no, -1 unspecified.
    if ( fTransactional == 101 ) {
        return(true);
    } else
        return(false);
}

/** Returns not transactional. */
public boolean isNotTransactional() {
    if ( fTransactional == 102 ) {
        return(true);
    } else
        return(false);
}
/** Returns true if no transactional setting has been made. */
public boolean isTransactionalUnspecified() {
    if ( fTransactional == -1 ) {
        return(true);
    } else
        return(false);
}
/**
 * Returns true if the transactional setting is unknown; essentially
 * this means it has not been explicitly specified.
 */
public boolean isTransactionalUnknown() {
    return(isTransactionalUnspecified());
}

/** Sets transactional into this object: 101 (yes), 102 (no) or -1 (unspecified). */
public void setTransactional(int mode) {
    // Any other value falls back to -1. For example, setTransactional(0) makes the setting
    // unspecified.
    if ( mode == 101 ||
         mode == 102 ||
         mode == -1 )
    {
        // valid value
        fTransactional = mode;
    } else {
        fTransactional = -1;
    }
}

/**
 * Return the string version of the enum for
 * isTransactional().
 */
public String getTransactionalString() {
    StringBuffer buf = new StringBuffer();

    if ( fTransactional == 101 ) {
        buf.append("yes".toString());
    } else if ( fTransactional == 102 ) {
        buf.append("no".toString());
    } else {
        /* indicate it's unspecified */
        buf.append("unspecified".toString());
    }
    return(buf.toString());
}

public void setMode(int mode) {
    // Stores any int unchecked. getModeString shows values other than serial and parallel as
    // "unknown".
    fMode = mode;
    return;
}

public String getModeString() {
    StringBuffer buf = new StringBuffer();
    // Starts as "unknown" and is replaced only for serial or parallel. For example, mode 0 gives
    // "unknown".
    buf.append("unknown".toString());

    switch (fMode) {
        case kModeIsSerial:
            /* serial */ 
            buf = null;
            buf = new StringBuffer();
            buf.append("serial".toString());
            break;
        case kModeIsParallel:
            /* parallel */ 
            buf = null;
            buf = new StringBuffer();
            buf.append("parallel".toString());
            break;
        default:
            /* What's this? Just output unknown */
            break;
    }

    return buf.toString();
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
        buf.append(new StringBuffer().append("transactional              =").
            append(getTransactionalString()).toString());
        buf.append(new StringBuffer().append("\nmode                       =").
            append(getModeString()).toString());
        buf.append(new StringBuffer().append("\nexec deployment task vector=\n").
            append(TSetFormatter.setToString(fExecDeploymentTaskVector)).toString());
        buf.append(new StringBuffer().append("dnr vector=\n").
            append(TSetFormatter.setToString(fDnrVector)).toString());
        
    }

    return buf.toString();
}

// debug output is disabled
private void debug(String str) {
    // Discards its argument, so debug calls produce no output.
    return;
}

///////////////////////////////////////////////

private class TDeploymentChildVisitor
    implements TNodeVisitor
{
    public TDeploymentChildVisitor()  {}

    /** Deployment can own:
     * - exec deployment task
     * - dnr deployment jobs
     */
    public boolean VisitNode(Node element, TBaseCfg parent)
    {
        // The element is a child of the current object, so
        // create a new child of the correct type, whatever that is

        String  tagName;
        TExecDeploymentTaskCfg  edtObjPtr;
        TDnrDeploymentJobCfg   dnrObjPtr;

        
        tagName = ((Element) element).getTagName();
        Dictionary parameters = getParameters();
        debug("CV: VisitNode: Element = " + element.toString());
        debug("CV: VisitNode: tagName = " + tagName);
        
        // Tag matching is case-sensitive. An invalid task or job is dropped without any message
        // from this visitor.
        if ( tagName.equals("execDeploymentTask") ) {
            /* The current element is another execDeployment object.
             * Create a new execDeployment object, subordinate to
             * this instance */
            edtObjPtr = new TExecDeploymentTaskCfg(((Element) element), parameters, parent);
            if ( edtObjPtr.isValid() ) {
                /* created successfully
                 * add it to the vector */
                debug("CV: VisitNode: execDeploymentTask object is being added to vector.");
                fExecDeploymentTaskVector.addElement(edtObjPtr);
            } else {
                edtObjPtr = null;
            }
        } else if (tagName.equals("dnrDeploymentJob")) {

            dnrObjPtr = new TDnrDeploymentJobCfg(((Element) element), 
                parameters, parent);
            if (dnrObjPtr != null) {
                if (dnrObjPtr.isValid()) {
                    fDnrVector.addElement(dnrObjPtr);
                } else {
                    dnrObjPtr = null;
                }
            } else {
                dnrObjPtr=null;
            }

        } else {
            /* We encountered an element for which we don't understand.
               Log a warning and return. */
            String[] parms;
            parms = new String[1];
            parms[0] = InQuotes(tagName);
            CfgWarning("OdCfgW0010", parms);
            logBoth ( "***WARNING - Ignoring unrecongized element or element out of place: " + parms[0]);
        }
        // This visitor never stops the traversal, so unknown children cannot make the section
        // invalid.
        return(true); // we'll always return gracefully.
    }
}

}
