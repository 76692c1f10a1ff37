/*
 * Configuration object for a remoteDiff element whose parsing is done entirely by
 * TSourceAdapterBaseCfg. This class only checks, when asked, that the element's tag is remoteDiff,
 * and reports a configuration error otherwise.
 */
package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;

import org.w3c.dom.Element;

public class TRemoteDiffCfg extends TSourceAdapterBaseCfg implements Serializable {

    protected static final boolean kDEBUG = false;


    /**
     * Constants
     */
   
    public static final String  kTagRoot            = "remoteDiff";    
    
    
    /**
     * Constructors
     */
    public TRemoteDiffCfg(
        Element                     rootElement,
        Dictionary                  parameters,
        TBaseCfg				try_node_parent)
    {
        // Delegates with checkElement set to true, so the tag must be remoteDiff.
        this(rootElement, parameters , true, try_node_parent);
    }
    
    
    public TRemoteDiffCfg(
        Element                     rootElement,
        Dictionary                  parameters,
        boolean                     checkElement,
        TBaseCfg				try_node_parent)
    {
        super(rootElement, parameters, false, try_node_parent);

        // Returns early when the base parse has already marked the object invalid, so no tag error
        // is added on top.
        if (!isValid()) return;
        
        //    if it exists, it must be formed correctly
        String      rootTag = rootElement.getTagName();

        // A wrong tag is reported and logged, but the validity flag is not changed here.
        if (checkElement && (! rootTag.equals(kTagRoot))) {
            String[]    oParms = new String[2];
            oParms[0] = InQuotes(kTagRoot);
            oParms[1] = InQuotes(rootTag);
            CfgError("OdCfgE0004", oParms);
            logBoth("05014", "***ERROR - Attempted to create " + oParms[0] + " from " + oParms[1] + " element.");
            return;
        }
    }
    
    
    
    /**
     * Adds nothing to the base class's text.
     */
    public String toString()
    {
        StringBuffer    buf = new StringBuffer();
        buf.append(super.toString());

        return  buf.toString();
    }
    
}
