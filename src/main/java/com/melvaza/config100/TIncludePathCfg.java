/*
 * Builds an include-path entry from a DOM element whose required subPath attribute names the path;
 * the object becomes valid only when subPath is present and non-empty.
 */
package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;

import org.w3c.dom.Element;

public class TIncludePathCfg extends TDeployBaseCfg implements Serializable
{
    protected final static boolean kDEBUG = false;

    protected final static String kTagRoot = "includePath";
    protected final static String kAttrSubPath = "subPath";

    /**
     * Stays null unless the constructor reaches its valid path, so getSubPath returns null for an
     * invalid entry.
     */
    String fSubPath;

    public String toString() {
        StringBuffer buf = new StringBuffer();

        if(!isValid()) {
            buf.append("        (invalid " ); buf.append(kTagRoot); buf.append(" configuration)" ); 
        } else {
            // Shows the name and the sub path, printing <null> when no sub path was stored.
            buf.append("name    ="); buf.append(super.getName()); buf.append(" : ");
            buf.append("sub path=");
            if (fSubPath != null) {
                buf.append(fSubPath.toString());
            } else {
                buf.append("<null>".toString());
            }
        }

        return buf.toString();
    }


    protected TIncludePathCfg(Element rootElement) {
        // Both shorter constructors pass false, so the root tag is checked only when a caller of
        // the four-argument constructor passes true; otherwise an element with any tag name is
        // accepted.
        this(rootElement, null, false, null);
    }

    protected TIncludePathCfg(Element rootElement,
            		          Dictionary params,
            		          TBaseCfg parent)
    {
        this(rootElement, params, false, parent);

    }

    protected TIncludePathCfg(Element rootElement, 
                              Dictionary parameters,
                              boolean chkElementType,
                              TBaseCfg parent) 
    {
        super(rootElement, parameters, kDEBUG, parent);

        if(chkElementType) {
            String rootTag = rootElement.getTagName();

            if(!rootTag.equals(kTagRoot)) {
                String[] parms = new String[2];
                parms[0] = InQuotes(kTagRoot);
                parms[1] = InQuotes(rootTag); 

                CfgError("OdCfgE0004", parms);  // Specified root tag did not match the cfg file type
                logBoth("***ERROR - Attempt to create "+parms[0]+
                        " from "+parms[1]);
                return ;
            }
        }

        String subPath = getAttribute(rootElement, kAttrSubPath, parameters, false);
        // A missing or empty subPath is reported as an error, and the constructor returns without
        // marking the object valid or storing a path.
        if(subPath == null || "".equals(subPath)) {
            // subPath is required
            String[] parms = new String[1];
            parms[0] = InQuotes(kAttrSubPath);
            CfgError("OdCfgE0019", parms);  // Required attribute value is null
            logBoth("***ERROR - "+parms[0]+
                                " required attribute value for " +
                                InQuotes(kTagRoot) +
                                " is null or an empty string.");
            return ;
        }

        // Validity is set before the field is assigned; both happen only after subPath has passed
        // the null and empty check.
        SetValidity(true);
        fSubPath = subPath;
        subPath = null;
    }


    public String getSubPath()
    {
        return fSubPath;
    }


}   // End - public class TIncludePathCfg extends TDeployBaseCfg
