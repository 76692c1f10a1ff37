/*
 * Builds the configuration for one path specification element: it checks the root tag, then lets
 * TraverseChildElements hand each child element to an inner visitor, which builds the matching
 * child configuration object and stores it in this object's fields. Paths and filters collect in
 * vectors in document order; target rules, source transfer rules and the db loader are single
 * fields, so a later child of the same tag replaces an earlier one. Invalid children raise a
 * warning and are dropped, except source transfer rules, which are stored without a validity
 * check. The object is marked valid only when the tag matches, the traversal succeeds and at least
 * one valid path was found.
 */
package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * TPathSpecificationCfg.java
 *
 * Point where file location and file ownership
 * translation information is stored.
 *
 */

public class TPathSpecificationCfg
        extends TDeployBaseCfg implements Serializable {
    /***********************************************************************/
    /* ---------------------  Static Data Members -------------------------*/
    /***********************************************************************/
    protected final static boolean kDEBUG = false;

    /**
     * Compared with the root element's tag name; any other tag stops construction with error
     * OdCfgE0008.
     */
    public final static String kTagRoot = "pathSpecification";

    /**
     * Created with initial capacity 10 and growth 10; the first vector holds TPathWithFiltersCfg
     * objects and the second TFiltersCfg objects.
     */
    protected Vector fPathVector;
    protected Vector fFiltersVector;

    /**
     * Stays null until a valid targetRules child is visited.
     */
    protected TTargetPathCfg fTargetPath;
    /**
     * Assigned without a validity check, so it may hold an invalid object; it stays null when no
     * such child appears.
     */
    private   TSourceTransferRulesCfg fSourceTransferRules;
    /**
     * Null when no dbLoader child appears or when the last one visited was invalid.
     */
    private   TDbLoaderCfg            fDbLoader;

    /***********************************************************************/
    /* -------------------------     Services      ----------------------- */
    /***********************************************************************/
    public TPathSpecificationCfg(Element rootElement) {
        // Convenience form with no parameters dictionary and no parent.
        this(rootElement, null, null);
    }


    public TPathSpecificationCfg(Element rootElement,
                                 Dictionary parameters,
                                 TBaseCfg parent) {
        // The boolean flag passed tells this to ignore
        // verifying that the rootElement is the RootTag
        // for the currently allocated object (i.e. instantiated)
        super(rootElement, parameters, false, parent);
        debug("constructor");

        // The vectors are created before the tag check, so getPathSet and getFiltersSet return
        // non-null vectors even after an early return.
        fPathVector      = new Vector(10, 10);
        fFiltersVector   = new Vector(10, 10);
        fTargetPath      = null;

        // Ensure correct element
        String rootTag = rootElement.getTagName();
        // On a wrong tag the constructor returns without calling SetValidity, so no children are
        // parsed and both vectors stay empty.
        if (!rootTag.equals(kTagRoot)) {
            String parms[] = new String[1];
            parms[0] = InQuotes(rootTag);

            CfgError("OdCfgE0008", parms);
            logBoth("***ERROR - " +
                    "Document element has invalid tag " +
                    parms[0] +
                    ".");
            return;
        }

        // The visitor below returns true for every child, so this branch runs only when
        // TraverseChildElements itself reports failure.
        if (!TraverseChildElements(rootElement,
                new TPathSpecificationChildVisitor(),
                parent)) {
            SetValidity(false);
            return;
        }

        // At least one valid path is required; with none, error OdCfgE0012 is reported and the
        // constructor returns without marking the object valid.
        if (fPathVector.isEmpty()) {
            String parms[] = new String[2];
            // kTagRoot is already a String, so toString returns the same text, which goes unquoted
            // into the message.
            parms[0] = kTagRoot.toString();
            parms[1] = InQuotes("path");

            CfgError("OdCfgE0012", parms);
            logBoth("***ERROR - " +
                    "No valid " +
                    parms[1] +
                    " objects found.");
            return;
        }

        SetValidity(true);
    }


    /**
     * Returns the live vector itself, so callers that change it change this object's path list.
     */
    public Vector getPathSet() {
        return fPathVector;
    }


    /**
     * Also the live vector; it is empty when no valid filters child appeared.
     */
    public Vector getFiltersSet() {
        return fFiltersVector;
    }


    public TSourceTransferRulesCfg getSourceTransferRules() {
        return fSourceTransferRules;
    }


    public TTargetPathCfg getTargetPath() {
        return fTargetPath;
    }


    public TDbLoaderCfg getDbLoader() {
        return fDbLoader;
    }

    /**
     * Generate a string (for debugging) from the TPathSpecificationCfg.
     *
     * @return the PathSpecificationCfg as a string.
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();

        // The single-valued children come first; the vectors are formatted afterwards by
        // TSetFormatter.
        buf.append(super.toString());
        buf.append("target path          =");
        buf.append(buildString(fTargetPath, "\n"));

        buf.append("source transfer rules=");
        buf.append(buildString(fSourceTransferRules, null));

        // From this point forward in toString() the names
        // are all manually indented to align with the constant-generated
        // header
        buf.append("\npath vector          =\n");
        // The leading newline starts this block on a fresh line, since the source transfer rules
        // value above is built with no newline suffix.
        buf.append(TSetFormatter.setToString(fPathVector));

        buf.append("\nfilters vector       =\n");
        buf.append(TSetFormatter.setToString(fFiltersVector));

        buf.append("db loader              =");
        buf.append(buildString(fDbLoader, "\n"));

        return buf.toString();
    }

    /***********************************************************************/
    /*                           Helper Classes                            */
    /***********************************************************************/

    /**
     * Inner class to take care of tedious dispatching
     * of child elements to correct constructor.
     */

    private class TPathSpecificationChildVisitor
            implements TNodeVisitor {

        public TPathSpecificationChildVisitor() {
        }

        /**
         * Runs once per child element; the parent argument is passed unchanged into each child
         * constructor.
         */
        public boolean VisitNode(Node node,
                                 TBaseCfg parent) {

            // The node must be an Element, or this cast throws ClassCastException.
            Element element = (Element)node;
            String tagName = element.getTagName();
            // Every child gets the outer object's parameters dictionary, so attribute lookups in
            // children use the same parameters.
            Dictionary parameters = getParameters();

            debug("CV: Element = " + element.toString());
            debug("CV: tagName = " + tagName);
            if (tagName.equals("filters")) {
                debug("CV: Creating a filters element.");
                TFiltersCfg filter = new TFiltersCfg(element, parameters, parent);

                // A filters child that fails validation is reported with OdCfgW0020 and not
                // stored.
                if (filter != null &&
                        filter.isValid()) {
                    debug("CV: Adding a filters element to fFiltersVector.");
                    fFiltersVector.addElement(filter);
                }
                else {
                    String parms[] = new String[1];
                    parms[0] = "filters";
                    CfgWarning("OdCfgW0020", parms);
                    logBoth("***WARNING - " +
                            "Inavalid " +
                            parms[0] +
                            " object returned to " +
                            kTagRoot.toString());
                }
                debug("CV: Returned from creating a filters element.");
            }
            else if (tagName.equals("path")) {
                debug("CV: Creating a path with filters element.");
                TPathWithFiltersCfg path = new TPathWithFiltersCfg(element, parameters, parent);
                if (path != null &&
                        path.isValid()) {
                    debug("CV: Adding a path with filters element to fPathVector.");

                    // warn when more than one path is given
                    if (!fPathVector.isEmpty()) {
                        String parms[] = new String[2];
                        parms[0] = kTagRoot;
                        parms[1] = InQuotes("path");
                        CfgWarning("OdCfgW0060", parms);
                        logBoth("***WARNING - " +
                                "The ability for a " +
                                parms[0] +
                                " element to contain more than one " +
                                parms[1] +
                                " sub-element is being DISCONTINUED.  " +
                                " This will become an ERROR in the" +
                                " next major release of OpenDeploy.");
                    }
                    fPathVector.addElement(path);
                }
                else {
                    String parms[] = new String[1];
                    parms[0] = "path".toString();
                    CfgWarning("OdCfgW0020", parms);
                    logBoth("***WARNING - " +
                            "Invalid " +
                            parms[0] +
                            "object returned.");
                }
                debug("CV: Returned from creating a path with filters element.");
            }
            else if (tagName.equals("targetRules")) {
                debug("CV: Creating a target path element.");
                // Only a valid target rules object is kept, so an invalid later one leaves an
                // earlier valid one in place.
                TTargetPathCfg targ = new TTargetPathCfg(element, parameters, parent);
                if (targ != null &&
                        targ.isValid()) {
                    fTargetPath = targ;
                }
                else {
                    String parms[] = new String[1];
                    parms[0] = "targetRules".toString();
                    CfgWarning("OdCfgW0020", parms);
                    logBoth("***WARNING - " +
                            "Invalid " +
                            parms[0] +
                            " object returned to " +
                            kTagRoot.toString() +
                            ".");
                }
                debug("CV: Returned from creating a target path element.");
            }
            else if (tagName.equals("sourceTransferRules")) {
                debug("CV: VisitNode: Creating source transfer rules object.");
                // Stored whether or not it is valid, and it replaces any earlier source transfer
                // rules object.
                fSourceTransferRules = new TSourceTransferRulesCfg(element, parameters, parent);
            }
            else if (tagName.equals("dbLoader")) {
                debug("CV: VisitNode: Creating dbLoader object.");
                // Unlike targetRules, an invalid dbLoader clears the field, which also discards
                // any earlier valid dbLoader.
                fDbLoader = new TDbLoaderCfg(element, parameters, parent);
                if (fDbLoader == null ||
                        !fDbLoader.isValid()) {
                    fDbLoader = null;
                    String parms[] = new String[1];
                    parms[0] = "dbLoader".toString();
                    CfgWarning("OdCfgW0020", parms);
                    logBoth("***WARNING - " +
                            "Invalid " +
                            parms[0] +
                            " object returned to " +
                            kTagRoot.toString() +
                            ".");
                }
                debug("CV: Returned from creating a dbLoader element.");
            } else {
                // Any other tag gets warning OdCfgW0010 and is skipped; traversal goes on.
                String[] parms = new String[1];
                parms[0] = InQuotes(tagName);

                CfgWarning("OdCfgW0010", parms);
                logBoth("***WARNING - " +
                        "Ignoring unrecognized element or element out of place {1} in section: " +
                        parms[0]);
            }
            // Returning true for every child keeps unknown or invalid children from stopping the
            // traversal.
            return true;
        }
    }


    /***********************************************************************/
    /* --------------------------  Helper Methods    ---------------------*/
    /***********************************************************************/
    private void debug(String str) {
        // Prints only when kDEBUG is true; with it false these calls produce no output.
        if (kDEBUG) System.out.println("    (TPathSpecificationCfg) " + str);
    }
}
