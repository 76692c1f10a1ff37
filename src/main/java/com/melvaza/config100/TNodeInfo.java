/*
 * Holds a pair of node names, a from node and a to node, kept in public fields that the getters
 * also return.
 */
package com.melvaza.config100;

import java.io.Serializable;

public class TNodeInfo implements Serializable
{
   public String fFromNode = null;
   public String fToNode = null;

   public TNodeInfo(String fromNode,String toNode)
   {
      fFromNode = fromNode;
      fToNode = toNode;
   }
   public String getFromNode()
   {
      return fFromNode;
   }
   public String getToNode()
   {
      return fToNode;
   }
}
