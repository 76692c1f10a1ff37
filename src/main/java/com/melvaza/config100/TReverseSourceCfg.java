/*
 * Turns a reverseSource DOM element into a source configuration that also records which
 * replication farm or node a reverse deployment starts from. The constructor first builds the
 * inherited source fields. If the tag is not reverseSource, it reports OdCfgE0004 and returns
 * before marking itself valid. Otherwise it marks itself valid and reads the useReplicationFarm,
 * farmRef and useNode attributes, which the three getters then return unchanged.
 */
package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;

import org.w3c.dom.Element;

/**
 * The reverseSource tag holds information about the sources to start from
 * when reversing a deployment. The reverseSource inherits attributes from
 * TSourceCfg and has the useReplicationFarm, farmRef and useNode attributes
 * of its own.
 */
public class TReverseSourceCfg
   extends TSourceCfg
   implements Serializable
{
   protected static final boolean     kDEBUG                           = false;   
   /**
    * XMLTag of this configuration element.
    */
   protected static final String      kTagRoot                         = "reverseSource";    
   /**
    * XML Attribute names used for possible child values of a source element.
    */
   protected static final String      kAttrUseReplicationFarm          = "useReplicationFarm";
   protected static final String      kAttrFarmRef                     = "farmRef";
   protected static final String      kAttrUseNode                     = "useNode";
   
   protected String fUseReplicationFarmName;
   /**
    * Starts as "no" and is set back to "no" when the attribute is missing, so after construction
    * it holds either "no" or a lowercased attribute value.
    */
   protected String farmRef   = "no"; 
   protected String fUseNodeName;
   
   
   public TReverseSourceCfg(Element aRoot, Dictionary aPaths, TBaseCfg aParent)
   {
      super(aRoot, aPaths, false, aParent);
      String tag = aRoot.getTagName();
     
      if ( !tag.equals(kTagRoot) )
      {
         String[] parms = new String[2];
         parms[0] = kTagRoot.toString();
         parms[1] = InQuotes(tag);
         CfgError("OdCfgE0004", parms);
         return;
      }
      SetValidity(true);
      
      // A missing attribute leaves the farm name null; a given value is stored as written, not
      // lowercased like farmRef and useNode.
      String attrib  =  getAttribute(aRoot, kAttrUseReplicationFarm, aPaths, false);
      fUseReplicationFarmName = attrib;
         
      if (attrib == null || attrib == "") {
            fUseReplicationFarmName = null;        

      }
      // For example, farmRef="YES" is stored as "yes".
      attrib = getAttribute(aRoot, kAttrFarmRef, aPaths, false);
      if (attrib != null && attrib != "") {
         farmRef = attrib.toLowerCase();         
      } else {
         farmRef = "no";
      }      
      
      
      attrib  =  getAttribute(aRoot, kAttrUseNode, aPaths, false);
      if (attrib != null && attrib != "") {
         fUseNodeName = attrib.toLowerCase();     
      } else {
         fUseNodeName = null;
      }

      // can't use both the useReplicationFarm and the useNode attribute
      if (fUseReplicationFarmName != null && fUseNodeName != null ) 
      {
         String[] parms = new String[2];
         parms[0] = kAttrUseReplicationFarm.toString();
         parms[1] = kAttrUseNode.toString();
         CfgError("OdCfgE0009", parms);
         
         return;
      }
            
      if (!isValid()) {
         return;
      }

  }
  public String getUseNodeString() {
     return fUseNodeName;
  }
  public String getReplicationFarmNameToUse() {
     return fUseReplicationFarmName;
  }
  public String getReplicationFarmRef() {
     return farmRef;
  }

   public String toString()
   {
      StringBuffer buf = new StringBuffer();
      
      // The invalid notice is followed by the full rendering instead of replacing it.
      if ( !isValid() ) {
         buf.append("        (invalid reverseSource configuration)");
      }

      buf.append(super.toString());
      buf.append("\nreverseSource useNode           =");
      buf.append(buildString(getUse(), null));
      buf.append("\nreverseSource useReplicationFarm=");
      buf.append(buildString(getReplicationFarmNameToUse(), null));

   
      return (buf.toString());
   }
}
