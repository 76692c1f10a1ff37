package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;
import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Hold the contents of a list of replication farm 
 * elements, as found in a <replicationFarmSet> element:
 *    <replicationFarmSet> = <replicationFarm> * n
 *   
 */
public class TReplicationFarmSetCfg 
    extends TDeployBaseCfg 
    implements Serializable
{
   protected static final boolean  kDEBUG               = false;
   
   public static final String kTagRoot = "replicationFarmSet";
   /**
    * Replication farms keyed by name
    */
   protected HashMap fFarmSet;   
   /**
    * Used to keep count of generated replication farm names
    */
   protected int              fReplicationFarmCount;

   public HashMap getReplicationFarmSet () { return fFarmSet; }
 
   /**
    * Updates the fReplicationFarmCount member
    * @return The new value
    */
   protected synchronized int updateReplicationFarmCount()
   {
      // Pre-increment, so the first generated name uses 1. Synchronized so two callers never get
      // the same number.
      return ++fReplicationFarmCount;
   }
   
   
  
  /**
    * Is the set empty.
    *
    * @return if the internal list is empty or missing. 
    */
   public boolean isEmpty()
   {
      // The set is null when the tag check failed, because it is never created, and also after a
      // build that found no valid farm.
      return getReplicationFarmSet() == null || getReplicationFarmSet().isEmpty();
   }
   
   /**
    * Searches through set of replication farms for one with a name matching
    * the given name.
    * 
    * @param aName the name of the replication farm being searched for.
    * 
    * @return Either the object with the matching name else null if it can't find it.
    */
   public TReplicationFarmCfg getReplicationFarmByName (String aName)
   {
      TReplicationFarmCfg repFarm = null;
      
      // Returns null both for an unknown name and for an empty or missing set.
      if ( !isEmpty() && getReplicationFarmSet().containsKey(aName)) {
         repFarm = (TReplicationFarmCfg)getReplicationFarmSet().get(aName);
      }
      return repFarm;
   }
   
   /**
    * Render this object into a string 
    *
    */
   public String toString ()
   {
      StringBuffer buf = new StringBuffer();
      
      if ( !isValid() ) {
         buf.append("        (invalid ".concat(kTagRoot.toString()).concat(" configuration)"));
      } else {
         buf.append(super.toString());   
         
         buf.append("replication farm set=\n");
         buf.append(TSetFormatter.setToString(getReplicationFarmSet()));
      }
      return(buf.toString());
   }

   /**
    * Build a replication farm set from a DOM element.
    * <p>
    *
    * This sub-class of {@link TBaseCfg} for use within the purely XML domain.
    * <p>
    *
    * @param aRoot the element to create a configuration object for
    */
   public TReplicationFarmSetCfg (Element aRoot, Dictionary aPaths, boolean verifyTag, TBaseCfg aParent)
   {   
      super(aRoot, aPaths, verifyTag, aParent);
      
      // On a tag mismatch the constructor returns before the set is created, so fFarmSet stays
      // null and validity is never set here.
      if (verifyTag) {
         String tag = aRoot.getTagName();
         if ( !tag.equals(kTagRoot) ) 
         {
            String[] parms = new String[2];
            parms[0] = InQuotes(kTagRoot);
            parms[1] = InQuotes(tag);
            CfgError("OdCfgE0004", parms);
            
            logBoth("***ERROR - Attempt to create ".concat(parms[0]).concat(" from ").concat(parms[1]).concat(" element."));
            return;
         }
      }      
      
      // at this point we are sure that we are building up a
      // replication farm set configuration object
      fFarmSet           = new HashMap(10, (float)10.0);
      
      // Reset before traversal so generated names in this set start at 1.
      fReplicationFarmCount = 0;
      
      if ( !TraverseChildElements(aRoot, new TReplicationFarmSetChildVisitor(), aParent)) {
         // if there was any error building up the replication farms
         // then this set is marked invalid.
         SetValidity(false); 
         return;
      }
      // This happens when every child was invalid or was not a replicationFarm.
      if ( fFarmSet.isEmpty() ) 
      {
         // an empty set is dropped and marked invalid
         fFarmSet = null;
         SetValidity(false);
         return;
      }
      
      SetValidity(true);  
   }
   
   private class TReplicationFarmSetChildVisitor implements TNodeVisitor
   {
      public TReplicationFarmSetChildVisitor()
      {
         // default
      }

      public boolean VisitNode(Node aNode, TBaseCfg aParent)
      {
         // Note we must cast this to an element
         Element                 el   = (Element)aNode;
         String                tag  = el.getTagName();
         TReplicationFarmCfg       aFarm = null;      
         Dictionary parameters = getParameters();

         // Children with other tags are skipped without a message and still accepted.
         if ( tag.equals("replicationFarm") ) {
            
            aFarm = new TReplicationFarmCfg(el, parameters, aParent);
            
            if (aFarm != null && aFarm.isValid()) {                
               // if there is no name label it with the id
               String name = aFarm.getName();
               // Only unnamed farms advance the counter. Example: in a set named "S", a named farm
               // followed by an unnamed one gives "S.ReplFrm-1".
               if (name == null) {
                  StringBuffer buf = new StringBuffer();
                  buf.append(getName() + ".ReplFrm-" + Integer.toString(updateReplicationFarmCount()));
                  aFarm.setName(buf.toString());
               }              
               // Keyed by name, so a later farm with the same name replaces the earlier one.
               getReplicationFarmSet().put(aFarm.getName(), aFarm);
            } else {          
               // invalid farms are not added
               aFarm = null;
            }
         }

         // always accept
         return true;         
      }
   } // end private class TReplicationFarmSetChildVisitor
}
