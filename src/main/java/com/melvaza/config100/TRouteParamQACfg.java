/*
 * Holds the cname and path attributes of a qa element and can print them back as text or as XML.
 * It is a twin of the production parameter class and differs only in its tag name, the messages it
 * writes and the lack of a no-arg constructor. The constructor marks the object invalid first and
 * checks the tag, then cname, then path. It records both values and sets validity true only when
 * all three checks pass. toString reads the validity flag, while getXML writes out the current
 * fields whether or not the object is valid.
 */
package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;

import org.w3c.dom.Element;

public class TRouteParamQACfg extends TDeployBaseCfg implements Serializable
{
    protected static final boolean kDEBUG = false;

    /**
     * The tag name is compared exactly, case included, so an element named "QA" would be rejected
     * as an incorrect tag.
     */
    protected final static String kTagRoot = "qa";

    protected final static String kAttrCname = "cname";
    protected final static String kAttrPath  = "path";


    /**
     * These fields stay null unless the constructor succeeds or a setter is called.
     */
    protected String fCname = null;
    protected String fPath  = null;


    public TRouteParamQACfg (Element         element,
                             Dictionary      parameters,
                             TBaseCfg        parent)
    {
        super(element, parameters, false, parent);

        // check the tag name
        String tagName = element.getTagName();
        String cname = null;
        String path = null;

        debug("constructor: tagName = "+ tagName);

        // Starting invalid lets each failure branch simply return.
        SetValidity(false);

        if (!tagName.equals(kTagRoot)) {
            String parms[] = { InQuotes(tagName), InQuotes(kTagRoot) };
            CfgError("OdCfgE0004", parms);
            logBoth("***ERROR - Incorrect tag: " + parms[0] +" != " +parms[1]+".");
            return;
        }

        // the tag is correct - get the attributes
        cname = getAttribute(element, kAttrCname, parameters, false);
        // path is read only after cname passes, so a missing cname is the error reported even when
        // path is also absent.
        if ( cname != null && cname != "") {
            path   = getAttribute(element, kAttrPath,   parameters, false);

            if ( path != null && path != "") {
                // just set the value and assume validity
                setCname(cname);
                setPath(path);

                // set validity
                SetValidity(true);
                return;
            }

            // cname was found but path failed its check, so the object is left invalid and neither
            // field is set.
            String parms[] = { InQuotes(kAttrPath), InQuotes(kTagRoot) };
            CfgError("OdCfgE0017", parms);
            logBoth("***ERROR - Missing " + parms[0] + " attribute");
            return;

        }
        // The fall-through case where cname failed; the parameters name the cname attribute and
        // the qa tag.
        String parms[] = { InQuotes(kAttrCname), InQuotes(kTagRoot) };
        CfgError("OdCfgE0017", parms);
        logBoth("***ERROR - Missing " + parms[0] + " attribute");
    }

    public void setCname(String val)
    {
        fCname = val;
    }

    public String getCname()
    {
        return fCname;
    }

    public void setPath(String val)
    {
        fPath = val;
    }

    public String getPath()
    {
        return fPath;
    }



    public String toString()
    {
        debug("toString()");

        StringBuffer buf = new StringBuffer();
        // Only a valid object prints its two values, as tab-indented "qa:cname:" and "qa:path:"
        // lines; otherwise a single placeholder line is returned.
        if ( !isValid() ) {
            buf.append("        (invalid qa configuration)");
        } else {
            buf.append("\t" + kTagRoot +":cname: " +getCname() +"\n");
            buf.append("\t" + kTagRoot +":path: " +getPath()  +"\n");
        }

        return buf.toString();
    }


    public String getXML()
    {
        debug("getXML");

        // an XML listing for a QA section looks like the following:

        //        <qa cname="..." path="..." />

        StringBuffer buf = new StringBuffer();

        // The element is indented six spaces and closed with "/>", so it can sit inside an
        // enclosing listing.
        buf.append("      <" + kTagRoot);
        buf.append(" "+kAttrCname+"=" +InQuotes(getCname()));
        buf.append(" "+kAttrPath+"="  +InQuotes(getPath()));
        buf.append("/>\n");

        return buf.toString();
    }

    private void debug(String str)
    {
        // Always false here, so the stderr trace never runs unless the constant is changed.
        if ( kDEBUG )
            System.err.println("TRouteParamQACfg."+str);
        return;
    }
}
