/*
 * Reads the host and port attributes of an ops server element into two strings, exposed through
 * getters and a debugging toString. Both values stay text; the port is not parsed or range-checked
 * here. The element's tag is not checked, because false goes to the base constructor, and the
 * object is always marked valid, even when both attributes are absent.
 */
package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;

import org.w3c.dom.Element;

/**
 * TOpsServerCfg.java
 *
 */

public class TOpsServerCfg
        extends TDeployBaseCfg implements Serializable {
    /***********************************************************************/
    /* ---------------------  Static Data Members -------------------------*/
    /***********************************************************************/
    protected static final String kTagRoot = "opsServer";
    protected static final String kAttrHost = "host";
    protected static final String kAttrPort = "port";

    /**
     * The null defaults last only until the constructor finishes; after that each field holds
     * either the attribute text or "".
     */
    private String fHost = null;
    private String fPort = null;

    /***********************************************************************/
    /* -------------------------     Services      ----------------------- */
    /***********************************************************************/

    public String getHostString() {
        return fHost;
    }


    public String getPortString() {
        return fPort;
    }


    /**
     * Generate a string (for debugging) from the TOpsServerCfg.
     * @return the TOpsServerCfg as a string.
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();

        buf.append(super.toString());
        buf.append(kAttrHost + "=");
        buf.append(buildString(fHost, "\n"));
        buf.append( kAttrPort + "=");
        buf.append(buildString(fPort, "\n"));
        return buf.toString();
    }

    /***********************************************************************/
    /* ------------------------      Interface    ------------------------ */
    /***********************************************************************/

    /**
     * Constructor.
     */
    public TOpsServerCfg(Element rootElement,
                         Dictionary parameters,
                         TBaseCfg parent) {

        super(rootElement, parameters, false, parent);

        String attrib = getAttribute(rootElement, kAttrHost, parameters, false);
        // A null attribute becomes "", so getHostString never returns null after construction; the
        // port below follows the same rule.
        if (attrib == null || attrib=="")fHost = "";
        else fHost = attrib;
        attrib = getAttribute(rootElement, kAttrPort, parameters, false);
        if (attrib == null || attrib=="")fPort = "";
        else fPort = attrib;

        // Validity is set unconditionally, so an element with empty host and port still counts as
        // valid.
        SetValidity(true);
    }


    /**
     * Convenience form that passes null for both the parameters dictionary and the parent.
     */
    public TOpsServerCfg(Element rootElement) {
        this(rootElement, null, null);
    }

}
