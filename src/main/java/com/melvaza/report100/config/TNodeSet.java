package com.melvaza.report100.config;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * A set of nodes.
 */
public class TNodeSet extends TNamedObject
{
  //===================================================
  //Private Data
  //---------------------------------------------------
  private Map fnodes  = new HashMap();

  //====================================================
  //Setters / Getters
  //----------------------------------------------------
  public Collection getNodes()
  {
    return fnodes.values();
  } //end getNodes()

  public void addNode(Tnode prop)
  {
    // Nodes are keyed by name, so adding one with an existing name replaces it. getNodes returns
    // them in hash order.
    fnodes.put(prop.getName(), prop);
  } //end addNode(Tnode prop)

  public Tnode getNode(String name)
  {
    return (Tnode)fnodes.get(name);
  } //end getNode(String name)
} //end class TNodeSet
