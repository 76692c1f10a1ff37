package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;
import java.util.Iterator;
import java.util.TreeMap;

import org.w3c.dom.Element;

/**
 * <p>Title: TRouteNodeCfg</p>
 * <p>Description: Application configuration object for the routeNode
 * tag of a routes definition file.</p>
 * <p>
 *     routeNode Element.
 *     Attribute: name (required)
 *         name is the symbolic node name.
 *     Element: route
 * </p>
 */
public class TRouteNodeCfg extends TDeployBaseCfg
implements Serializable
  {
  // Constants
  protected final static boolean kDEBUG = false;

  // XML tag and attribute constants.
  final protected static String kTagRoot = "routeNode";

  private String fSymbolicName;

  // Table of data
  protected TreeMap fRouteTable = null;

  /**
   * Constructor to build from XML tree element.
   */
  public TRouteNodeCfg(Element  rootElement,
                       Dictionary parameters,
                       TBaseCfg   parent,
                       String mySymbolicName)
    {
    super( rootElement, parameters, false, parent );

    // The symbolic name is stored before any check, so it is set even on an invalid object.
    this.setSymbolicName(mySymbolicName);

    String tagname = rootElement.getTagName();

    debug("constructor: tagName = " + tagname);

    // Default to false
    SetValidity(false);

    // Validity was cleared just above; only reaching the end of this constructor makes the object
    // valid.
    if (! tagname.equals(kTagRoot))
      {
      String[] parms = new String[2];
      parms[0] = InQuotes(kTagRoot);
      parms[1] = InQuotes(tagname);
      CfgError("OdCfgE0004", parms);
      logBoth("***ERROR - Attempt to create " + parms[0]
              + " from " + parms[1] + "element.");
      return;
      }

    // Get (required) name attribute
    String attrName = getName();
    debug("constructor: rootTag.name = " + attrName);

    // The lower-cased name attribute must equal mySymbolicName exactly. For example, name "NodeA"
    // matches "nodea" but not "NodeA". A mismatch leaves the object invalid with no error logged.
    if (! attrName.toLowerCase().equals(mySymbolicName))
      return;

    // Routes are read from this same routeNode element.
    TRouteCfg routeObject = new TRouteCfg(rootElement, parameters, parent);
    if (! (routeObject.isValid()))
      return;

    addRoute(routeObject);

    // Mark this object as valid
    SetValidity(true);
    } // TRouteNodeCfg


  /**
   * Add given TRouteCfg object's list of routes to private fRouteTable
   *
    * @param obj TRouteCfg
   */
  public void addRoute(TRouteCfg obj)
    {
    debug("addRoute:\n" + obj.toString() + "\n");

    if (fRouteTable == null)
      fRouteTable = new TreeMap();

    // Entries are merged by key, so a later route with an existing key replaces the earlier one.
    // Values are String pairs of pattern and useNode, as toString and getXML read them.
    fRouteTable.putAll(obj.getRouteList());
    } // end addRoute


  public TreeMap getRouteTable()
    {
    return fRouteTable;
    }


  public void setSymbolicName(String name)
    {
    fSymbolicName = name;
    }


  public String getSymbolicName()
    {
    return fSymbolicName;
    }


  /**
   * Displays internal contents
    * @return String
   */
  public String toString()
    {
    debug("toString()");

    StringBuffer buf = new StringBuffer();

    if (!isValid())
      {
      buf.append("        (invalid routeNode configuration)");
      }
    else
      {
      TreeMap hm = this.getRouteTable();
      if (hm != null && !hm.isEmpty())
        {
        // TreeMap values come back in key order, so the output order is stable.
        Iterator i = hm.values().iterator();
        while (i.hasNext())
          {
          String[] keyVal = (String[]) i.next();
          buf.append("\t" + keyVal[0] + " => " + keyVal[1] + "\n");
          }
        }
      }

    return(buf.toString());
    } // toString ()


  /**
   * Displays content in routeNode XML format
    * @return String
   */
  public String getXML()
    {
    debug("getXML");

    StringBuffer buf = new StringBuffer();
    TreeMap hm = this.getRouteTable();

    buf.append("<routeNode name=" + InQuotes(this.getName().toString()) + ">\n");
    if (hm != null && !hm.isEmpty())
      {
      Iterator i = hm.values().iterator();
      while (i.hasNext())
        {
        String[] keyVal = (String[]) i.next();
        buf.append("        <route pattern=" + InQuotes(keyVal[0]) + " useNode=" + InQuotes(keyVal[1]) + "/>\n");
        }
      }

    buf.append("</routeNode>\n");

    return(buf.toString());
    } // getXML


  private void debug(String str)
    {
    if (kDEBUG)
      System.out.println("TRouteNodeCfg." + str);
    }


} // class TRouteNodeCfg
