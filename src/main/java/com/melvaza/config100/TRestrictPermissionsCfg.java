package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;

import org.w3c.dom.Element;

/**
 * This is a null-cfg meaning there is no other content than the fact that the XML tag is found.
 * It is just a marker. 
 */
public class TRestrictPermissionsCfg
   extends TPermissionRulesCfg
   implements Serializable
{
   protected static final String  kTagRoot     = "restrictPermissionRules";
   protected static final boolean kDEBUG       = false;    
   
   /**
    * Renders this object into a string.
    * @return  a human readable string representation of this object.
    */
   public String toString()
   {
      StringBuffer buf = new StringBuffer();
      
      if ( !isValid() ) {
         buf.append("        (invalid restrictPermissionRules configuration)");
      } else {
         
         // put the heading and the name
         buf.append(super.toString());
      }
      return(buf.toString());
   }
   
      
   /**
    * Make a new <strong>restrictPermissionRules</strong> object from a DOM element.
    * <p>
    *
    * @param aRoot the element to create a configuration object for
    */
   protected TRestrictPermissionsCfg(Element aRoot, Dictionary aPaths, boolean verifyTag, TBaseCfg aParent)
   {
      // The base class gets false so that the tag is checked only here, against
      // restrictPermissionRules, and only when verifyTag is set.
      super(aRoot, aPaths, false, aParent);
      String tag = aRoot.getTagName();
      if (verifyTag && !tag.equals(TRestrictPermissionsCfg.kTagRoot) ) 
      {
         String[] parms = new String[2];
         parms[0] = InQuotes(TRestrictPermissionsCfg.kTagRoot);
         parms[1] = InQuotes(tag);
         CfgError("OdCfgE0004", parms);
         
         logBoth("***ERROR - Attempt to create ".concat(parms[0]).concat(" from ").concat(parms[1]).concat(" element."));
         // Returns without marking valid, so toString shows only the invalid line.
         return;
      }
      
      // must be valid if it gets to this point
      SetValidity(true);   
   }
   
   /**
    * Make a new <strong>restrictPermissionRules</strong> object from a DOM element.
    * <p>
    *
    * @param aRoot the element to create a configuration object for
    */
   protected TRestrictPermissionsCfg(Element aRoot) 
   {
      // Tag checking is off, so any element produces a valid object.
      this(aRoot,(Dictionary)null, false, (TBaseCfg)null);
   }
   
   
}
