package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;

import org.w3c.dom.Element;

/**
 * Holds the contents of a restrictTransferRules element as found in, for example:
 * <pre>
 *    <restrictTransferRules>
 *    </restrictTransferRules>
 * </pre>
 * It is a leaf node without content of its own.
 */
public class TRestrictTransferRulesCfg
   extends TDeployBaseCfg
   implements Serializable
{
   protected static final boolean  kDEBUG                   = false;
   protected static final String   kTagRoot                 = "restrictTransferRules";   

   /**
    * Renders this object into a string.
    * @return  a human readable string representation of this object.
    */
   public String toString()
   {
      StringBuffer buf = new StringBuffer();
      
      if ( !isValid() ) {
         buf.append("        (invalid restrictTransferRules configuration)");
      } else {
         
         // put the heading and the name
         buf.append(super.toString());
                  
      }
      return(buf.toString());
   }
   
   /**
    * Construct this object from its DOM element.
    * <p>
    * @throws  NullPointerException if the DOM element is null
    */
   protected TRestrictTransferRulesCfg(Element aRoot, Dictionary aPaths, TBaseCfg aParent)
   {
      // The base class gets false. The tag is checked here on every path, including the
      // one-argument constructor.
      super(aRoot, aPaths, false, aParent);
     
      String tag = aRoot.getTagName();
      if ( !tag.equals(kTagRoot) ) 
      {
         String[] parms = new String[2];
         parms[0] = InQuotes(kTagRoot);
         parms[1] = InQuotes(tag);         
         CfgError("OdCfgE0004", parms);
         
         logBoth("***ERROR - Attempt to create ".concat(parms[0]).concat(" from ").concat(parms[1]).concat(" element."));
         // Returns without marking valid, so toString shows only the invalid line.
         return;
      }
      // leaf node, children are not processed
      SetValidity(true);
   }
   
   /**
    * Create a restrict transfer rules object from a node
    *
    * @param aRoot the XML node to create the object for
    */
   protected TRestrictTransferRulesCfg(Element aRoot) 
   {
       // Null parameters and a null parent are passed on to the checking constructor.
       this(aRoot, null, null);
   }

}
