/*
 * Collects the members of a node farm from the children of an XML element. Each nodeRef child adds
 * its useNode value to one map, and each nodeFarmRef child adds its useFarm value to another. Both
 * maps are created on first use and store each name as its own key and value. The constructor
 * marks the object valid and walks the children through the base class's TraverseChildElements
 * with an inner visitor. A child with another tag, or with a missing reference attribute, makes
 * the visitor clear validity and return false. getXML writes the names back as nodeRef and
 * nodeFarmRef elements, and toString joins them with colons.
 */
package com.melvaza.config100;

import java.io.Serializable;
import java.util.Date;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class TNodeFarmRefCfg extends TBaseCfg implements Serializable
{

   protected static final boolean kDEBUG = false;

   /**
    *    XML root tag name
    **/
   protected static final String kTagRoot = "nodeFarm";

   /**
    *    XML node tag names
    **/
   protected static final String kTagNodeRoot = "nodeRef";
   protected static final String kTagFarmRoot = "nodeFarmRef";

   /**
    *    XML node tag attribute names
    **/
   protected static final String kAttrUseNode = "useNode";
   protected static final String kAttrUseFarm = "useFarm";

   /**
    *    Our collections - referenced node and farm names
    **/
   protected HashMap fNodeRefs = null;
   /**
    * Because a name is its own key, duplicates collapse: two nodeRef children with useNode="a"
    * leave one entry. Both maps stay null until their first add.
    */
   protected HashMap fFarmRefs = null;

   public   TNodeFarmRefCfg (
            Element nodeFarmOuter,
            Dictionary parameters,
            TBaseCfg parent )
   {
      // The parent reaches both the base class and the traversal below.
      super(nodeFarmOuter,parameters,false,parent);

      Element nodeFarm = nodeFarmOuter;
      String tagName = nodeFarm.getTagName();

      debug("constructor: tagName = "+tagName);
      // Validity is set before the walk so that the visitor can clear it on the first bad child.
      SetValidity(true);
      // If the traversal reports false, the farm ends invalid.
      if (!TraverseChildElements(nodeFarm, new TNodeFarmRefChildVisitor(), parent))
      {
         SetValidity(false);
         return;
      }
   }

   //   get/is functions

   public HashMap getNodeRefs()
   {
      // Null when no nodeRef child was seen; getFarmRefs is the same for nodeFarmRef.
      return fNodeRefs;
   }
   public HashMap getFarmRefs()
   {
      return fFarmRefs;
   }

   /**
    *    Set and return a textual representation
    *    of the configuration
    *    @return      The 'display ready' configuration
    **/
   public String toString()
   {
      debug("toString()");
      StringBuffer buf = new StringBuffer();
      if (! isValid() )
         buf.append("        (invalid nodeFarm configuration)");
      else
      {
         // Node names come first, then farm names, each followed by a colon: nodes a and farms f
         // give "a:f:". Order within each group follows the HashMap and is not fixed.
         HashMap hm = getNodeRefs();
         if ( ( null != hm ) && ( ! hm.isEmpty() ) )
         {
            Iterator i = hm.values().iterator();
            while ( i.hasNext() )
                  buf.append(i.next().toString()+":");
         }

         hm = getFarmRefs();
         if ( ( null != hm ) && ( ! hm.isEmpty() ) )
         {
            Iterator i = hm.values().iterator();
            while ( i.hasNext() )
                  buf.append(i.next().toString()+":");
         }
      }
      return buf.toString();

   }   // TNodeFarmRefCfg.toString

   /**
    * Writes one indented element per line, node references before farm references; with both maps
    * empty the result is the empty string.
    */
   public String getXML()
   {
      debug("getXML");
      StringBuffer buf = new StringBuffer();
      HashMap hm = getNodeRefs();
      if ( ( null != hm ) && ( ! hm.isEmpty() ) )
      {
         Iterator i = hm.values().iterator();
         while ( i.hasNext() )
               buf.append("        <"+kTagNodeRoot+" "+kAttrUseNode+"="+InQuotes(i.next().toString())+"/>\n");

      }

      hm = getFarmRefs();
      if ( ( null != hm ) && ( ! hm.isEmpty() ) )
      {
         Iterator i = hm.values().iterator();
         while ( i.hasNext() )
               buf.append("        <"+kTagFarmRoot+" "+kAttrUseFarm+"="+InQuotes(i.next().toString())+"/>\n");

      }
      return buf.toString();
   }   // TNodeFarmRefCfg.getXML

   /**
    * Called for each child element and uses the outer object's parameters, getAttribute and
    * SetValidity. Returning true accepts the child.
    */
   private class TNodeFarmRefChildVisitor implements TNodeVisitor
   {
      public boolean VisitNode(Node test, TBaseCfg parent)
      {
         // Casts on the assumption that each visited node is an Element.
         Element e = (Element)test;
         String tagName = e.getTagName();
         Dictionary parameters = getParameters();

         debug("TNFRCV:VisitNode: tagName = "+tagName);

         String refname = null;

         if (tagName.equals(kTagNodeRoot))
         {
            refname = getAttribute(e,kAttrUseNode,parameters,false);
            debug("TNFRCV:VisitNode: refname = "+refname);
            addNodeRef(refname);
            if (( null == refname ) || ( "" == refname ))
            {
               refname = null;
               debug("TNFRCV:VisitNode: MISSING 'useNode' attribute");
               SetValidity(false);
               return false;
            }
         }
         else if (tagName.equals(kTagFarmRoot))
         {
            // A farm reference is read with the same parameter dictionary as node references.
            refname = getAttribute(e,kAttrUseFarm,parameters,false);
            debug("TNFRCV:VisitNode: refname = "+refname);
            addFarmRef(refname);
            if (( null == refname ) || ( "" == refname ))
            {
               refname = null;
               debug("TNFRCV:VisitNode: MISSING 'useFarm' attribute");
               SetValidity(false);
               return false;
            }
         }
         else
         {
            // A child with any other tag makes the whole farm invalid.
            SetValidity(false);
            return false;
         }

         return true;
      }
   }  //  TNodeFarmRefChildVisitor

   /**
    * Creates the map on first use and overwrites an equal name in place.
    */
   private void addNodeRef(String name)
   {
      debug("addNodeRef("+name+")");
      if (fNodeRefs == null)
      fNodeRefs = new HashMap(10,10.0f);
      fNodeRefs.put(name,name);
   }

   private void addFarmRef(String name)
   {
      debug("addFarmRef("+name+")");

      if (fFarmRefs == null)
         fFarmRefs = new HashMap(10,10.0f);

      // Warn about a farm referencing itself

      if (name.toLowerCase().equals( getName().toLowerCase() ) )
      {
         // The warning is prefixed with the current time in brackets.
         Date now = new Date();
         System.out.println("["+now.toString()+"] " +
            "*** ERROR - : Found a farm refererncing" +
            " itself - this will lead to a stack" +
            " overflow.");
      }

      fFarmRefs.put(name,name);
   }

   private void debug(String message)
   {    if ( kDEBUG ) System.out.println(message);    }

}   // com.melvaza.config100.TNodeFarmRefCfg
