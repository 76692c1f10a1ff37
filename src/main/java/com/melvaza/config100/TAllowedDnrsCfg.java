package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 *
 * TAllowedDnrsCfg provides reading and verfication of the allowedDnrs element
 * in the rule based destinations configuration file
 *
 **/

public class TAllowedDnrsCfg extends TDeployBaseCfg implements Serializable {
    static protected final boolean kDEBUG = false;
    static protected final String kTagRoot = "allowedDnrs";
    static protected final String kTagDnrCmd = "dnrCmd";
    static protected final String kAttrName = "name";

    /**
     *
     *	Storage for allowed DNR commands
     */
    private Vector fAllowedDnrsVector;

    /**
     *
     *	Constructor to create a top level 'allowedDnrs' object
     *
     *	@param		rootElement				root of document object model representation of the 'allowedDnrs' element
     *
     **/
    public TAllowedDnrsCfg(Element rootElement) {
        this(rootElement, null, true, null);
    } // TAllowedDnrsCfg

    /**
     *
     *	Constructor to create a top level 'allowedDnrs' object
     *
     *	@param		rootElement				root of document object model representation of the 'allowedDnrs' element
     *	@param		parameters				list of supplied parameter substitutions for this element
     *
     **/
    public TAllowedDnrsCfg(Element rootElement, Dictionary parameters, TBaseCfg parent) {
        this(rootElement, parameters, true, parent);
    } // TAllowedDnrsCfg

    /**
     *
     *	Default constructor to create an 'allowedDnrs' object
     *
     *	@param		rootElement				root of document object model representation of the 'allowedDnrs' element
     *	@param		parameters				list of supplied parameter substitutions for this element
     *	@param		checkElement			true - check the tag name of the element being processed,
     *                                        false - skip name validation
     *
     **/
    public TAllowedDnrsCfg(Element rootElement, Dictionary parameters, boolean checkElement, TBaseCfg parent) {
        // This reads the allowedDnrs element into a list of TDnrCmdCfg. The object becomes valid
        // only after all checks below pass.
        super(rootElement, parameters, checkElement, parent);
        debug("constructor");
        String rootTag = rootElement.getTagName();

        // The tag check runs only when checkElement is true. On a mismatch the list stays null and
        // validity is never set.
        if ( checkElement && !rootTag.equals(kTagRoot) ) {
            String parms[] = { TBaseCfg.InQuotes(rootTag) };
            CfgError("OdCfgE0008", parms);
            logBoth("***ERROR - Document element has invalid tag " + parms[0]);
            return;
        }
        // Initial capacity is 10 and the list grows by 10 at a time.
        fAllowedDnrsVector = new Vector(10, 10);
        // A false traversal result discards every entry collected so far.
        if ( !TraverseChildElements(rootElement, new TAllowedDnrsChildVisitor(), parent) ) {
            fAllowedDnrsVector = null;
            return;
        }
        // At least one dnrCmd is required. An empty list is reported and set to null, so the
        // object stays invalid.
        if ( fAllowedDnrsVector.isEmpty() ) {
            String parms[] = { TBaseCfg.InQuotes(kTagRoot), TBaseCfg.InQuotes(kTagDnrCmd) } ;
            CfgError("OdCfgE0021", parms);
            logBoth("***ERROR - " + parms[0] + " has no " + parms[1] + " information.");
            fAllowedDnrsVector = null;
            return;
        }
        SetValidity(true);
    }

    /**
     *
     *	Accesses the size of this collection
     *
     *	@return		int						size
     *
     **/
    public int getSize() {
        // Call this only on a valid object, because the list is null after any construction error.
        return fAllowedDnrsVector.size();
    }


    /**
     *
     *	Enumerate the collection of allowed DNR commands
     *
     *	@return		Enumeration				collection of allowed DNR commands
     *
     **/
    public Enumeration getEnumeration() {
        // Same precondition as getSize: the list is null after a failed construction.
        return fAllowedDnrsVector.elements();
    }


    /**
     *
     *  Get the allowed dnr commands vector
     *
     */
    public Vector getAllowedDnrsVector() {
        // This returns the internal list itself, so changes made by callers show up here. It is
        // null when construction failed.
        return fAllowedDnrsVector;
    }

    /**
     *
     *	Create a string represntation of this object
     *
     *	@return		String					String representation of this collection
     *
     **/
    public String toString() {

        TDnrCmdCfg dnrCmdCfg;
        StringBuffer buf = new StringBuffer();

        buf.append(kTagRoot + " :\n");
        try {

            // The last entry is written after the loop without a trailing newline. Errors from an
            // empty or null list are swallowed, leaving just the header.
            for ( int iX = 0; iX < ( fAllowedDnrsVector.size() - 1 ); iX++ ) {
                dnrCmdCfg = (TDnrCmdCfg)fAllowedDnrsVector.elementAt(iX);
                buf.append('\t');
                buf.append(dnrCmdCfg.toString());
                buf.append('\n');
            }
            dnrCmdCfg = (TDnrCmdCfg)fAllowedDnrsVector.lastElement();
            buf.append('\t');
            buf.append(dnrCmdCfg.toString());

        } catch (Exception e) {
        }

        return( buf.toString() );
    }	// toString()

    private void debug(String message) {
    }

    private class TAllowedDnrsChildVisitor implements TNodeVisitor {

        public TAllowedDnrsChildVisitor() {
        }

        public boolean VisitNode(Node node, TBaseCfg parent) {
            debug("CV: VisitNode");
            Element element = ( Element ) node;
            String tagName = element.getTagName();
            Dictionary parameters = getParameters();
            TDnrCmdCfg dnrCmdCfg;

            debug("CV: Element = " + element.toString());
            debug("CV: tagName = " + tagName);

            if ( tagName.equals(kTagDnrCmd) ) {
                dnrCmdCfg = new TDnrCmdCfg(element, parameters, parent);
                // Every dnrCmd element is added here; its own validity is not checked.
                if (dnrCmdCfg != null) {
                    debug("Adding allowed DNR regex string: " + dnrCmdCfg.getRegex());
                    fAllowedDnrsVector.addElement(dnrCmdCfg);
                }
            } else {
                String parms[] = { TBaseCfg.InQuotes(tagName) };
                CfgWarning("OdCfgW0010", parms);
                logBoth("***WARNING - Ignoring unrecognized element " + parms[0] + " in allowedDnr");
            }
            // This always returns true, so unknown children only warn and never stop traversal.
            return true;
        } //	Visit()
    } // TAllowedDnrsChildVisitor inner class
} // TAllowedDnrsCfg class
