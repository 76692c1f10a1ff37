/*
 * Reads the from and to attributes of a user or group ownership translation element and keeps them
 * for the getters and toString. Both values pass through isStr before they are stored. The
 * constructor marks the object valid and then checks the pair: when one side is present and the
 * other is null or empty, it reports OdCfgE0016 and logs an error for the missing side, but
 * validity stays true. When both sides are absent, no error is reported at all. The constructors
 * are protected, so instances come from subclasses or from classes in this package.
 */
package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;

import org.w3c.dom.Element;

/**
 * TOwnershipTranslationBaseCfg.java
 *
 */

public class TOwnershipTranslationBaseCfg
        extends TDeployBaseCfg implements Serializable {
    /***********************************************************************/
    /* ---------------------  Static Data Members -------------------------*/
    /***********************************************************************/
    protected static final boolean kDEBUG = false;

    protected static final String kTagRootUser  = "userTranslation";
    protected static final String kTagRootGroup = "groupTranslation";

    protected static final String kAttrFrom = "from";
    protected static final String kAttrTo   = "to";

    protected String fFrom    = null;
    protected String fTo      = null;

    /***********************************************************************/
    /* -------------------------     Services      ----------------------- */
    /***********************************************************************/
    public String getFromString() {
        // May be null when the attribute was missing, depending on what isStr returns for it.
        return fFrom;
    }


    public String getToString() {
        return fTo;
    }


    public String toString() {
        StringBuffer buf = new StringBuffer();

        // An invalid object prints only a placeholder naming its runtime class, so subclasses show
        // their own class name here.
        if (!isValid()) {
            buf.append("        (invalid "
                    + getClass().getName() + " configuration)");
        } else {
            buf.append(super.toString());

            buf.append("from=");
            buf.append(buildString(fFrom, "\n"));

            buf.append("to  =");
            // The "to" value gets no newline suffix, so this is the last item in the text.
            buf.append(buildString(fTo, null));
        }
        return buf.toString();
    }


    /***********************************************************************/
    /* ------------------------      Interface    ------------------------ */
    /***********************************************************************/
    protected TOwnershipTranslationBaseCfg(Element rootElement) {
        // Chains down with no element-type check, no parameters and no parent.
        this(rootElement, null, false, null);
    }


    protected TOwnershipTranslationBaseCfg(Element rootElement,
                                           Dictionary parameters,
                                           TBaseCfg parent) {
        // Same as the full constructor with the element-type check turned off.
        this(rootElement, parameters, false, parent);
    }


    protected TOwnershipTranslationBaseCfg(Element rootElement,
                                           Dictionary parameters,
                                           boolean chkElementType,
                                           TBaseCfg parent) {

        super(rootElement, parameters, chkElementType, parent);
        debug("constructor");

        //
        // Get from and to
        //
        fFrom = isStr(getAttribute(rootElement, kAttrFrom, fParameters, false));
        fTo   = isStr(getAttribute(rootElement, kAttrTo,   fParameters, false));
        // Validity is set before the pairing check below, so a half-specified translation is still
        // reported as valid.
        SetValidity(true);

        // Now check to make sure translation element is valid
        if ((fFrom != null && !fFrom.equals("")) ||
                (fTo   != null && !fTo.equals(""))) {

            // Something is there, if EITHER of them is missing, fire an error ...

            // If anything is null or empty fire
            if (fFrom != null && !fFrom.equals("")) {
                // good
            } else {
                // Reached only when "to" has a value and "from" is null or empty; for example
                // from="" to="staff" gives one OdCfgE0016 naming "from".
                String parms[] = new String[1];
                parms[0] = InQuotes(kAttrFrom);
                CfgError("OdCfgE0016", parms);   // 'from' is missing
                logBoth("***ERROR - " +
                        "user or group translation specified without " + parms[0] + " attribute.");
            }

            if (fTo != null && !fTo.equals("")) {
                // good
            } else {
                // Reached only when "from" has a value and "to" is null or empty; with both
                // missing the outer test already failed, so no error is reported.
                String parms[] = new String[1];
                parms[0] = InQuotes(kAttrTo);
                CfgError("OdCfgE0016", parms);   // 'to' is missing
                logBoth("***ERROR - " +
                        "user or group translation specified without " + parms[0] + " attribute.");
            }
        }
    }


    /***********************************************************************/
    /*                           Helper Methods                            */
    /***********************************************************************/
    private void debug(String str) {
        // Prints only when kDEBUG is true; with it set to false these calls produce no output.
        if (kDEBUG) System.out.println("    (TOwnershipTranslationBaseCfg) " + str);
    }
}
