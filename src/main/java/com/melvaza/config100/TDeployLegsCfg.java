package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;

import org.w3c.dom.Element;

/**
 * Representation of the deploymentLegs element.
 * It is used to provide the traversal depth parameter.
 */
public class TDeployLegsCfg extends TDeployBaseCfg implements Serializable
{
  //Member Field Definitions
  protected static final boolean kDEBUG = false;
  // Information from XML
  protected static final String kTagRoot        = "deploymentLegs";


  /**
   * The limit is kept as the raw attribute text and is never parsed as a number here.
   */
  protected static final String kAttrLimit      = "limit";  // integer for traversal depth.

  /**
   * This attribute is set from the "limit" attribute of the deploymentLegs element.
   */
  public String fDeploymentLegs;

  /**
   * Return the value of the deployment legs.
   */
  public String getDeploymentLegs()
  {
      return fDeploymentLegs;
  }

  public void setPath(String path)
  {
      super.setName(path);
  }

  /**
   * If the member variables in this object are filled, display the information.
   * If it is not filled, display a warning that the information is invalid.
   */
  public String toString()
  {
    StringBuffer buf = new StringBuffer();

    if(!isValid()) {
      buf.append("        (invalid path configuration)");
    } else {
      buf.append(fDeploymentLegs);
    }

    return buf.toString();
  }

  //  Constructors.
  //*************
  protected TDeployLegsCfg(Element rootElement)
  {
      // Convenience constructors all pass checkElement as true to the four-argument form.
      this(rootElement, null, true, null);
  }

  protected TDeployLegsCfg(Element rootElement,Dictionary parameters)
  {
      this(rootElement, parameters, true, null);
  }

  protected TDeployLegsCfg(Element rootElement,Dictionary parameters, TBaseCfg parent)
  {
      this(rootElement, parameters, true, parent);
  }

  protected TDeployLegsCfg(Element rootElement, Dictionary parameters, boolean checkElement, TBaseCfg parent)
  {
    super(rootElement, parameters, checkElement, parent);
    String rootTag;

    // Initialize the class level variables.
    setPath(null);

    // Make sure it is the correct kind of element, and process all of the
    // attributes.
    rootTag = rootElement.getTagName();

    if(!rootTag.equals(kTagRoot)) {
      String[] parms = new String[2];

      parms[0] = InQuotes(kTagRoot);
      parms[1] = InQuotes(rootTag);

      // Not the right element
      CfgError("OdCfgE0004", parms);
      logBoth("***ERROR - Attempt to create "+parms[0]+" from "+parms[1]+" element.");

      // Returning here skips SetValidity(true), so fDeploymentLegs stays unset on a wrong element.
      return;
    }

    // Get the optional "limit" attribute
    String deployLegs = getAttribute(rootElement, kAttrLimit, null, false);

    // Null when the optional limit is absent, yet the object is still marked valid, so toString
    // then prints "null".
    fDeploymentLegs = deployLegs;
    SetValidity(true);
  }

}
