/*
 * Holds the path and csfb attribute values of an old-home configuration element, read once by the
 * main constructor and exposed through getters and a multi-line toString. The base constructor
 * gets false for its element-type check, so the element's tag name is never compared with kTagRoot
 * here. Validity is set to true before either attribute is read, and nothing in this class sets it
 * back to false.
 */
package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;

import org.w3c.dom.Element;

/**
 * TOldOdCfg.java
 *
 */

public class TOldOdCfg
        extends TBaseCfg implements Serializable {
    /***********************************************************************/
    /* ---------------------  Static Data Members -------------------------*/
    /***********************************************************************/

    protected static final String kTagRoot        = "oldOdHome";
    protected static final String kAttrOldOdHome  = "path";
    protected static final String kAttrCsfb       = "csfb";

    /**
     * The empty-string defaults only show before the constructor runs, because it overwrites both
     * fields with whatever getAttribute returns for "path" and "csfb".
     */
    private String                fOldOdHome      = "";
    private String                fCsfb           = "";

    /***********************************************************************/
    /* -------------------------     Services      ----------------------- */
    /***********************************************************************/

    public String getHome() {
       return fOldOdHome;
    }


    public String getCsfb() {
       return fCsfb;
    }


    /**
     * Returns this same object, not a copy, so changes made through the result affect this
     * configuration.
     */
    public TOldOdCfg getOldOd() {
       return this;
    }

    /**
     * Return the TOldOdCfg as a String.
     * @return the data contained by the TOldOdCfg object.
     */
    public String toString() {
            StringBuffer buf = new StringBuffer();

            // The output starts with the root tag and " :" on its own line, then the base class
            // text, then name, path and csfb lines, each value passed to buildString with a
            // newline suffix.
            buf.append(kTagRoot + " :" + "\n");
            buf.append(super.toString());

            buf.append("name=" + buildString(getName(), "\n"));
            buf.append("path=" + buildString(fOldOdHome, "\n"));
            buf.append("csfb=" + buildString(fCsfb, "\n"));
            return buf.toString();
    }


    /***********************************************************************/
    /* ------------------------      Interface    ------------------------ */
    /***********************************************************************/

    /**
     * Constructor.
     */
    public TOldOdCfg(Element rootElement,
                        Dictionary parameters,
                        TBaseCfg parent) {

        super(rootElement, parameters, false, parent);

        SetValidity(true);

        fOldOdHome = getAttribute(rootElement, kAttrOldOdHome, parameters, false);
        fCsfb      = getAttribute(rootElement, kAttrCsfb, parameters, false);

    }


    /**
     * Convenience form with no parameters dictionary and no parent; both go to the main
     * constructor and the base class as null.
     */
    public TOldOdCfg(Element rootElement) {
        this(rootElement, null, null);
    }

}
