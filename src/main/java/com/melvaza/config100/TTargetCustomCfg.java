package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;

import org.w3c.dom.Element;

    /**
    This target configuration element is a placeholder for custom targets
    (consumers of this configuration format). It is always marked invalid.
    <p>
    The configuration format is as follows...
    <code>
    <pre>
    &lt;target&gt;
    &lt;!-- There are several elements which may or may not be specified per target. --&gt;
    &lt;targetCustom&gt;
    &lt;!-- Element contents are defined as necessary; currently, no contents...      --&gt;
    &lt;/targetCustom&gt;
    ...
    &lt;/target&gt;
    </pre>
    </code>
    */
    
public class TTargetCustomCfg extends TDeployBaseCfg  implements Serializable {
    
    protected static final boolean kDEBUG = false;
    
    /**
        The tag name of the root element for the target custom configuration
        object string.
    */

    public static final String  kTagRoot = "targetCustom";
    
    public TTargetCustomCfg( Element rootElement, Dictionary parameters, TBaseCfg parent )
    {
        // Passes false so the base class skips its own tag test, and the check below reports the
        // mismatch instead.
        super( rootElement, parameters, false, parent );
        
        String rootTag = rootElement.getTagName();
        
        if( !rootTag.equals( kTagRoot ) )
        {
            String[] parms = { InQuotes(kTagRoot), InQuotes(rootTag) };
            
            CfgError("OdCfgE0004",parms);
     
            logBoth( "***ERROR - Attempted to create ".toString() + parms[0] +
                                " from ".toString() + parms[1] + " element."   );
            
            // On a mismatched tag it returns before SetValidity, so the object is left with the
            // base class's validity.
            return;
        }
        
        // NOTE: No other elements are defined for this type of target.
        
        SetValidity( false );
    }
}
