/*
 * Reads one nodeInfo element's fromNode and toNode attributes into lowercase strings. The
 * attributes come from the element itself rather than from its children. The constructor marks the
 * object valid, then clears validity if the tag is not nodeInfo or either attribute is missing. It
 * still goes on, so each field ends as a lowercase value or "". The getters return those strings,
 * and toString concatenates them when the object is valid.
 */
package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class TNodeInfoRefCfg extends TBaseCfg implements Serializable
{

   protected static final boolean kDEBUG = false;

   /**
    *    XML root tag name
    **/
   protected static final String kTagRoot = "nodeInfo";

   /**
    *    XML node tag attributes
    **/
   protected static final String kAttrFromNode = "fromNode";
   protected static final String kAttrToNode = "toNode";

   /**
    * Both start as "" and are only ever given non-null values, so the getters never return null.
    */
   protected String fFromNode = "";
   protected String fToNode = "";

   public   TNodeInfoRefCfg (
            Element nodeFarmOuter,
            Dictionary parameters,
            TBaseCfg parent )
   {
      // The base class receives isNode false and the parent.
      super(nodeFarmOuter,parameters,false,parent);

      Element nodeInfo = nodeFarmOuter;
      String tagName = nodeInfo.getTagName();

      debug("constructor: tagName = "+nodeFarmOuter.getTagName());
      // Validity starts true, and the later checks can only clear it.
      SetValidity(true);
      // With a wrong tag, both fields keep "".
      if (tagName.equals(kTagRoot))
      {
         String fromNode = getAttribute(nodeInfo,kAttrFromNode,parameters,false);
         String toNode = getAttribute(nodeInfo,kAttrToNode,parameters,false);
         debug("TNFRCV:VisitNode: fromNode = "+fromNode);
         debug("TNFRCV:VisitNode: toNode = "+toNode);

         // A missing fromNode does not stop construction, so toNode is still read and checked.
         if (( null == fromNode ) || ( "" == fromNode ))
         {
            fromNode = "";
            debug("TNFRCV:VisitNode: MISSING 'fromNode' attribute");
            SetValidity(false);

         }
         // Lowercased on storage, e.g. fromNode="HostA" is kept as "hosta".
         fFromNode = fromNode.toLowerCase();
         if (( null == toNode ) || ( "" == toNode ))
         {
            toNode = "";
            debug("TNFRCV:VisitNode: MISSING 'toNode' attribute");
            SetValidity(false);

         }
         // The same lowercasing applies here, with "" for a missing value.
         fToNode = toNode.toLowerCase();
      }
      else
         SetValidity(false);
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
         buf.append("        (invalid nodeInfo configuration)");
      else
      {
         // There is no separator between the two names: "hosta" and "hostb" give "hostahostb".
         buf.append(fFromNode + fToNode);
      }
      return buf.toString();

   }   // TNodeInfoRefCfg.toString


   private class TNodeFarmRefChildVisitor implements TNodeVisitor
   {
      public boolean VisitNode(Node test, TBaseCfg parent)
      {
         Element e = (Element)test;
         String tagName = e.getTagName();
         Dictionary parameters = getParameters();

         debug("TNFRCV:VisitNode: tagName = "+tagName);

         if (tagName.equals(kTagRoot))
         {
            String fromNode = getAttribute(e,kAttrFromNode,parameters,false);
            String toNode = getAttribute(e,kAttrToNode,parameters,false);
            debug("TNFRCV:VisitNode: fromNode = "+fromNode);
            debug("TNFRCV:VisitNode: toNode = "+toNode);

            if (( null == fromNode ) || ( "" == fromNode ))
            {
               fromNode = "";
               debug("TNFRCV:VisitNode: MISSING 'fromNode' attribute");
               SetValidity(false);
               return false;
            }
            fFromNode = fromNode;

            if (( null == toNode ) || ( "" == toNode ))
            {
               toNode = "";
               debug("TNFRCV:VisitNode: MISSING 'toNode' attribute");
               SetValidity(false);
               return false;
            }
            fToNode = toNode;
         }
         else
         {
            SetValidity(false);
            return false;
         }

         return true;
      }
   }  //  TNodeFarmRefChildVisitor

   private void debug(String message)
   {    if ( kDEBUG ) System.out.println(message);    }

   /**
    * Returns the lowercased value or "", never null.
    */
   public String getFromNode()
   {
      return fFromNode;
   }
   public String getToNode()
   {
      return fToNode;
   }

}   // com.melvaza.config100.TNodeInfoRefCfg
