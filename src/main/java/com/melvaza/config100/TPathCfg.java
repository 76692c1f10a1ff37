package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;

import org.w3c.dom.Element;

/**
 * TPathCfg.java
 */

public class TPathCfg extends TDeployBaseCfg implements Serializable {

    /***********************************************************************/
    /* ---------------------  Static Data Members -------------------------*/
    /***********************************************************************/
    protected static final boolean kDEBUG = false;

    /**
     * Both the tag the element must have and the attribute-free marker that setPath(null) relies
     * on below.
     */
    protected static final String kTagRoot = "path";


    /***********************************************************************/
    /* -------------------------     Services      ----------------------- */
    /***********************************************************************/

    public String getPath() {
        // An invalid path reports null even if a name was stored.
        if (!isValid())
            return null;
        else
            return super.getName();
    }

    public void setPath(String path) {
        // The path is kept as the object's name, so getName and getPath share one value.
        super.setName(path);
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();

        if (!isValid()) {
            buf.append("        (invalid path configuration)");
        } else {
            buf.append(getPath());
        }
        return buf.toString();
    }

    /***********************************************************************/
    /* ------------------------      Interface    ------------------------ */
    /***********************************************************************/
    protected TPathCfg(Element rootElement) {
        // The short constructors pass checkElement true, though the tag is compared below whatever
        // the flag says.
        this(rootElement, null, true, null);
    }


    protected TPathCfg(Element rootElement,
                       Dictionary parameters) {
        this(rootElement, parameters, true, null);
    }


    protected TPathCfg(Element rootElement,
                       Dictionary parameters,
                       TBaseCfg parent) {
        this(rootElement, parameters, true, parent);
    }


    protected TPathCfg(Element rootElement,
                       Dictionary parameters,
                       boolean checkElement,
                       TBaseCfg parent) {

        super(rootElement, parameters, checkElement, parent);

        // Cleared first so that every early return below leaves the path null.
        setPath(null);  // before we burst, make sure its null ...

        // Ensure correct element
        String rootTag = rootElement.getTagName();
        if (!rootTag.equals(kTagRoot)) {
            String parms[] = new String[2];
            parms[0] = InQuotes(kTagRoot);
            parms[1] = InQuotes(rootTag);

            CfgError("OdCfgE0004", parms);
            logBoth("***ERROR - " +
                    "Attempt to create " +
                    parms[0] +
                    " from " +
                    parms[1] +
                    " element.");

            // Be sure to leave with null name, so
            // we can test elsewhere ...
            return;
        }

        // Reads the name attribute with a null dictionary instead of the parameters argument.
        String pathName = getAttribute(rootElement, "name", null, false);
        if (pathName != null && pathName != "") {  // check that name is valid (like inline child objects)
            // value not null or empty string (then we glom on to it for name :), so life goes on ...
            SetValidity(true);
        }
        else {
        // name attribute value is empty or null, blap and return
            String parms[] = new String[2];
            // Name or empty: logs OdCfgE0020 and returns with the path still null and validity not
            // set here.
            parms[0] = InQuotes("name");
            parms[1] = InQuotes(kTagRoot);
            CfgError("OdCfgE0020", parms);
            logBoth("***ERROR - " +
                    parms[0] + " attribute value for " + parms[1]
                    + " is null or an empty string.");
            return;
        }

        // Grab the path and leave ...
        setPath(pathName);
    }
}
