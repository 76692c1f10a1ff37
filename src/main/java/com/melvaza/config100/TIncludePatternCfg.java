/*
 * Wraps an includePattern DOM element as a pattern configuration. The constructor only checks the
 * root tag; this class reads no attributes and sets no validity itself, and the pattern text comes
 * from the inherited fPatternString field.
 */
package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;

import org.w3c.dom.Element;

public class TIncludePatternCfg extends TPatternBaseCfg 
                                        implements Serializable
{
    protected final static boolean kDEBUG = false;

    protected final static String kTagRoot = "includePattern";

    public String toString() {
        StringBuffer buf = new StringBuffer();

        if(!isValid()) {
            buf.append("        (invalid " ); buf.append(kTagRoot.toString()); buf.append(" configuration)" ); 
        } else {
            buf.append(super.toString());
            buf.append("pattern=");
            // fPatternString is inherited, and it prints as <null> when it was never set.
            if (fPatternString != null) {
                buf.append(fPatternString.toString());
            } else {
                buf.append("<null>".toString());
            }
        }

        return buf.toString();
    }



    public TIncludePatternCfg(Element rootElement) {
        // The shorter constructors pass true, so the tag is checked unless a caller of the
        // four-argument form passes false.
        this(rootElement, null, true, null);
    }

    public TIncludePatternCfg(Element rootElement, 
            				  Dictionary params,
            				  TBaseCfg parent)
    {
        this(rootElement, params, true, parent);
    }

    public TIncludePatternCfg(Element rootElement, 
                              Dictionary parameters,
                              boolean chkElementType,
                              TBaseCfg parent) 
    {
        super(rootElement, parameters, kDEBUG, parent);

        String rootTag = rootElement.getTagName();

        if(chkElementType && !rootTag.equals(kTagRoot)) {
            String[] parms = new String[2];
            parms[0] = InQuotes(kTagRoot);
            parms[1] = InQuotes(rootTag); 

            // A mismatch is reported with error code OdCfgE0010, not the OdCfgE0004 used by the
            // other config classes here.
            CfgError("OdCfgE0010", parms);  // Specified root tag did not match the cfg file type
            logBoth("***ERROR - Attempt to create "+parms[0]+
                    " from "+parms[1]);
            return ;
        }
    }

}   // End - public class TIncludePatternCfg extends TPatternBaseCfg
