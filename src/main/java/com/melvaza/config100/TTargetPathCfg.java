package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads in the TargetPathCfg portion of the configuration file. Manages all of
 * the "targetPath" attributes and elements found in the configuration file. This
 * class is hierarchical in that it also initialializes under-lying classes that
 * hold any children nodes.
 * 
 */
public class TTargetPathCfg extends TDeployBaseCfg implements Serializable {

    // Local constants
    protected static final boolean kDEBUG = false;
    protected static final boolean kNEVER = false; // obscure debug

    // XML related constants
    public static final String kTagRoot = "targetRules";

    // Attribute names
    protected static final String kAttrArea = "area";

    // Local variables
    protected String fArea; // target area
    protected TFiltersCfg fFilter; // file specification filter
    protected TTransferRulesCfg fTransferRules; // transfer rules
    protected TComparisonRulesCfg fComparisonRules; // comparison rules
    protected TPermissionRulesCfg fPermissionRules; // permission rules
    protected TTargetTeamSiteCfg fTargetTeamSite; // target Teamsite area
    /**
     * Stays 0 unless a valid targetTeamsite child sets it to 3.
     */
    protected int fTargetType; // Teamsite type of target

    /**
     * Returns the name of this target area.
     * 
     * @return The name of the target area.
     */

    public String getAreaString() {
        return fArea;
    }

    /**
     * Returns the filter for this target area.
     * 
     * @return The filter for this target area.
     */
    public TFiltersCfg getFilter() {
        // Same result as getFilters().
        return getFilters();
    }

    /**
     * Returns the filter for this target area.
     * 
     * @return The filter for this target area.
     *  
     */
    public TFiltersCfg getFilters() {
        return fFilter;
    }

    /**
     * Returns the transfer rules for this target area.
     * 
     * @return The transfer rules for this target area.
     */
    public TTransferRulesCfg getTransferRules() {
        return fTransferRules;
    }

    /**
     * Returns the comparison rules for this target area.
     * 
     * @return The comparison rules for this target area.
     */
    public TComparisonRulesCfg getComparisonRules() {
        return fComparisonRules;
    }
    
    
    public TPermissionRulesCfg getPermissionRules() {
        return fPermissionRules;
    }
    
    
    // type 3 marks a TeamSite target
    public boolean isTargetTeamSite() {
        // Only the child visitor ever sets type 3, when it reads a valid targetTeamsite element.
        if(fTargetType == 3)
            return true;
        else 
            return false;
    }

    public TTargetTeamSiteCfg getTargetTeamSiteCfg() {
        return fTargetTeamSite;
    }

    /**
     * Returns a string representation of the TTargetPathCfg object.
     * 
     * @return A string representation of the TTargetPathCfg object.
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        // An invalid object still prints all its fields after the placeholder.
        if (isValid() == false) {
            buf.append("        (invalid target path configuration)");
        }
        buf.append(super.toString());
        buf.append("\narea            =" + buildString(fArea, "\n"));
        buf.append("filter          =" + buildString(fFilter, "\n"));
        buf.append("transfer rules  ="
                + buildString(fTransferRules, "\n"));
        buf.append("comparison rules="
                + buildString(fComparisonRules, "\n"));
        buf.append("permission rules="
                + buildString(fPermissionRules, null));
        return buf.toString();
    }

    /**
     * Constructs a new target path configuration object.
     * 
     * @param rootElement The document object for this portion of the
     *            configuration.
     * @param parameters A Dictionary object of the configuration variables.
     * @param chkElement Controls whether we check the lement tag type
     * @param parent The parent of this object.
     */
    protected TTargetPathCfg(Element rootElement, Dictionary parameters,
            boolean chkElement, TBaseCfg parent) {

        // Passing false stops the superclass from checking the tag. This class checks it below
        // against targetRules.
        super(rootElement, parameters, false, parent);
        debug("constructor");

        // Validate the element's tag to make sure we only work on proper
        // objects.
        String rootTag = rootElement.getTagName();
        if (chkElement && (rootTag.equals(kTagRoot) == false)) {
            String parms[] = { kTagRoot.toString(), InQuotes(rootTag) };
            CfgError("OdCfgE0004", parms);
            logBoth("***ERROR - Attempted to create "
                    + parms[0] + " from " + parms[1] + " element.");
            return;
        }
        // The area attribute may be absent. A valid targetTeamsite child later overwrites whatever
        // was read here.
        debug("constructor: rootTag = " + rootTag);

        // Get the "fArea" attribute
        fArea = getAttribute(rootElement, kAttrArea, parameters, false);

        // Traverse the child elements
        if (TraverseChildElements(rootElement,
                new TTargetPathChildVisitor(), parent) != true) {
            // The visitor below always returns true. A bad child is therefore only reported and
            // never makes the visitor cause this false.
            SetValidity(false);
        } else {
            SetValidity(true);
        }
    }

    /**
     * Checks the tag against targetRules, and uses no parameters or parent.
     */
    protected TTargetPathCfg(Element rootElement) {
        this(rootElement, null, true, null);
    }

    protected TTargetPathCfg(Element rootElement, Dictionary parameters,
            TBaseCfg parent) {
        this(rootElement, parameters, true, parent);
    }

    /**
     * <p>
     * This inner class visits the children elements.
     * </p>
     * 
     */
    private class TTargetPathChildVisitor implements TNodeVisitor {

        public TTargetPathChildVisitor() {
        }

        /**
         * A recognized child is stored only when it is valid, so a later element of the same kind
         * replaces an earlier one. If a child is invalid the field keeps its previous value.
         * Invalid filters, transfer rules or permission rules raise warnings. Invalid comparison
         * rules or targetTeamsite raise errors.
         */
        public boolean VisitNode(Node node, TBaseCfg parent) {
            // The cast requires that only element nodes reach this visitor.
            Element element = (Element) node;
            String tagName = element.getTagName();
            Dictionary parameters = getParameters();

            debug("CV: Element = " + element.toString());
            debug("CV: tagName = " + tagName);

            if (tagName.equals("filters")) {

                // New filter
                debug("CV: Creating a filters element.");
                TFiltersCfg filter = new TFiltersCfg(element,
                        parameters, parent);
                if ((filter == null) || (filter.isValid() == false)) {
                    String parmsQQQ[] = { "filters".toString() };
                    CfgWarning("OdCfgW0020", parmsQQQ);
                    logBoth("***WARNING - Invalid " + parmsQQQ[0]
                            + " object returned.");
                } else {
                    fFilter = filter;
                }

            } else if (tagName.equals("transferRules")) {

                // New transfer rules
                debug("CV: Creating a transfer rules element.");
                TTransferRulesCfg xfer = new TTransferRulesCfg(
                        element, parameters, parent);
                if ((xfer == null) || (xfer.isValid() == false)) {
                    String parmsQQQ[] = { "transferRules".toString() };
                    CfgWarning("OdCfgW0020", parmsQQQ);
                    logBoth("***WARNING - Invalid " + parmsQQQ[0]
                            + " object returned.");
                } else {
                    fTransferRules = xfer;
                }

            } else if (tagName.equals("permissionRules")) {

                // New PermissionRules
                debug("CV: Creating a Permission rules element.");
                TPermissionRulesCfg comp = new TPermissionRulesCfg(
                    element, parameters, parent);
                if ((comp == null) || (comp.isValid() == false)) {
                    String parmsQQQ[] = { "permissionRules".toString() };
                    CfgWarning("OdCfgW0020", parmsQQQ);
                    logBoth("***WARNING - Invalid " + parmsQQQ[0]
                            + " object returned.");
                } else {
                    fPermissionRules = comp;
                }
            }
            else if (tagName.equals("comparisonRules")) {

                // New comparison rules
                debug("CV: Creating a comparison rules element.");
                TComparisonRulesCfg perm = new TComparisonRulesCfg(
                        element, parameters, parent);
                if (perm != null) {
                    if (perm.isValid()) {
                        fComparisonRules = perm;
                    } else {
                        String parmsQQQ[] = { "comparisonRules".toString() };
                        CfgError("OdCfgE0022", parmsQQQ);
                        logBoth("***ERROR - " + parmsQQQ[0]
                                + " object is invalid.\n");
                    }
                }

            } else if (tagName.equals(TTargetTeamSiteCfg.kTagRoot)) {

                // New targetTeamsite area 
 
                fTargetTeamSite = new TTargetTeamSiteCfg(element, parameters, parent);
                // fTargetTeamSite is assigned before this check, so an invalid object stays in the
                // field. fArea and fTargetType change only when it is valid.
                if((fTargetTeamSite == null) || (fTargetTeamSite.isValid() == false)) {
                    String parmsQQQ[] = { TTargetTeamSiteCfg.kTagRoot.toString() };
                    CfgError("OdCfgE0022", parmsQQQ);
                    logBoth("***ERROR - Invalid "
                            + parmsQQQ[0] + " object returned.");
                } else {
                    // also set the targetArea
                    fArea = fTargetTeamSite.getAreaString();
                    // Makes isTargetTeamSite() return true.
                    fTargetType = 3;
                }
            } else {

                // Unrecognized node
                String parmsQQQ[] = { InQuotes(tagName) };
                // An unknown child produces a warning and is skipped. It does not fail the
                // traversal.
                CfgWarning("OdCfgW0010", parmsQQQ);
                logBoth("***WARNING - Ignoring unrecognized element "
                        + parmsQQQ[0] + " in " + kTagRoot + " section");
            }

            return true;
        }
    }

    /**
     * Prints only when kDEBUG is true.
     */
    private void debug(String str) {
        if (kDEBUG)
            System.out.println("TTargetPathCfg: " + str);
    }
}
