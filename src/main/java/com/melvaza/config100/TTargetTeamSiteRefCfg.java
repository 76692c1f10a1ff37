/*
 * Builds a targetTeamSiteRef configuration object on top of TTargetAdapterRefCfg. The base class
 * is constructed without its element check, so the tag is compared here against the exact,
 * case-sensitive kTagRoot value. A match, or a disabled check, marks the object valid. toString
 * only returns the base class description.
 */
package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;

import org.w3c.dom.Element;

public class TTargetTeamSiteRefCfg extends TTargetAdapterRefCfg implements
        Serializable {

    // Local constants
    protected static final String kTagRoot = "targetTeamSiteRef";
    protected static final boolean kDEBUG = false;

    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append(super.toString());
        return buf.toString();
    }

    public TTargetTeamSiteRefCfg(Element rootElement,
            Dictionary parameters, TBaseCfg parent) {
        // Convenience form that always enforces the tag check.
        this(rootElement, parameters, true, parent);
    }

    public TTargetTeamSiteRefCfg(
        Element rootElement,
            Dictionary parameters,
            boolean chkElementType,
            TBaseCfg parent) {

        super(rootElement, parameters, false, parent);

        // Validate the element's tag to make sure we only work on proper
        // objects.
        String rootTag = rootElement.getTagName();
        // A mismatch reports OdCfgE0004 with both tags quoted, then returns early so
        // SetValidity(true) is never called for this object.
        if (chkElementType && (rootTag.equals(kTagRoot) == false)) {
            String parms[] = { InQuotes(kTagRoot), InQuotes(rootTag) };
            CfgError("OdCfgE0004", parms);
            logBoth("***ERROR - Attempted to create " + parms[0]
                    + " from " + parms[1] + " element.");
            return;
        }

        SetValidity(true);
    }

}
