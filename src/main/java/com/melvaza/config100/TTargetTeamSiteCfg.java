package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;

import org.w3c.dom.Element;

/**
 * Holds targetTeamsite, which has a required area and an optional applyExtAttrs. When
 * applyExtAttrs is given it must be exactly "yes" or "no". Validity is set only after both checks
 * pass.
 */
public class TTargetTeamSiteCfg extends TDeployBaseCfg implements Serializable {

    /*
     * <targetTeamsite area="/origin/default/main/deliverModule/doc" applyExtAttrs="yes">
     *   <filters>
     *     <rule name="no bogus" action="exclude">
     *       <pattern><[^Bb]*(bogus|deploy)\.\Q.\E[^/]+$</pattern>
     *     </rule>
     *     <rule name="deployFilter" action="exclude">
     *       <pattern>/deploy([/.]|$)</pattern>
     *     </rule>
     *     <rule name="pdfOnly" action="exclude">
     *       <pattern>\.(pdf|zip|htm|html)$</pattern>
     *       <pattern>"/\Q/CVS/\E([^/]|$))"</pattern>
     * 	   </rule>
     *   </filters>
     * </targetTeamsite>
     */

    // Local constants
    protected static final boolean kDEBUG = false;

    // XML related constants
    public static final String kTagRoot = "targetTeamsite";

    // Attribute names
    protected static final String kAttrArea = "area";
    protected static final String kAttrApplyEA = "applyExtAttrs";

    // Local variables
    protected String fArea; // area path name
    /**
     * Null or empty when the attribute is absent. Otherwise it is "yes" or "no" in a valid object.
     */
    protected String fApplyEAs;  // yes/no for "applyExtAttrs"

    /**
     * Returns the area name for the target TeamSite area.
     */
    public String getAreaString() {
        return fArea;
    }

    public String getApplyEAs() {
        return fApplyEAs;
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();
        if (isValid() == false) {
            buf.append("        (invalid targetTeamsite configuration)");
        } else {
            buf.append(super.toString());
            buf.append("area        =" + buildString(fArea, "\n"));
            buf.append("applyExtAttrs =" + buildString(fApplyEAs, "\n"));
        }
        return buf.toString();
    }

    public TTargetTeamSiteCfg(Element rootElement,
            Dictionary parameters, boolean chkElement, TBaseCfg parent) {

        // Passing false stops the superclass from checking the tag. This class checks it below
        // against targetTeamsite.
        super(rootElement, parameters, false, parent);

        // Validate the element's tag to make sure we only work on proper
        // objects.
        String rootTag = rootElement.getTagName();
        if (chkElement && (rootTag.equals(kTagRoot) == false)) {
            String parms[] = { InQuotes(kTagRoot), InQuotes(rootTag) };
            CfgError("OdCfgE0004", parms);
            logBoth("***ERROR - Attempted to create " + parms[0]
                    + " from " + parms[1] + " element.");
            return;
        }

        // Get the "area" attribute
        fArea = getAttribute(rootElement, kAttrArea, parameters, false);
        // A missing or empty area returns before SetValidity(true).
        if ((fArea == null) || (fArea.length() == 0)) {
            String parms[] = { InQuotes(kAttrArea) };
            CfgError("OdCfgE0019", parms);
            logBoth("***ERROR - " + InQuotes(kTagRoot) + " requires "
                    + parms[0] + " attribute.");
            return;
        }
        
		
        // Get the "applyExtAttrs" attribute
        fApplyEAs = getAttribute(rootElement, kAttrApplyEA, parameters, false);
        // The comparison is case-sensitive, so "Yes" is rejected. A null or empty value passes and
        // is kept as it is.
        if ((fApplyEAs != null) && (fApplyEAs.length() > 0)
                && (fApplyEAs.equals("yes") == false)
                && (fApplyEAs.equals("no") == false)) {
            String parms[] = { InQuotes(fApplyEAs) };
            // Reuses the missing-attribute error code, but passes the bad value instead of the
            // attribute name.
            CfgError("OdCfgE0019", parms);
            logBoth("***ERROR - " + InQuotes(kTagRoot)
                    + " requires yes/no for " + kAttrApplyEA + " attribute.");
            return;
        }

        SetValidity(true); // no children...
    }

    public TTargetTeamSiteCfg(Element rootElement) {
        this(rootElement, null, true, null);
    }

    public TTargetTeamSiteCfg(Element rootElement,
            Dictionary parameters, TBaseCfg parent) {
        this(rootElement, parameters, true, parent);
    }
}
