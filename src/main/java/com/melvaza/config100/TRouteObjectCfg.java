package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;

import org.w3c.dom.Element;

/**
 * <p>Title: TRouteObjectCfg</p>
 * <p>Description: Application configuration base object for the Teamsite or
 * Filesystem route tags.
 * </p>
 */

public class TRouteObjectCfg extends TDeployBaseCfg
implements Serializable
  {
  //  Constants
  protected final static boolean kDEBUG = false;

  // XML tag and attribute constants.
  final protected static String kAttrType = "type";

  // Data members.
  protected String fType;

  // In-use definitions source
  protected String fUseDefinitionSrc;

  // (Optional) Area.
  protected String fAreaQualifier;

  // Route parameter definitions
  protected TRouteParamDefCfg fData;

  // Param Target list definitions
  protected TRouteParamTargetListCfg fTargetList;

  // Node definitions
  protected TNodesConfiguration fNodes;


  public TRouteObjectCfg()
    {
    super();

    debug("no-op constructor");
    } // default constructor


  /**
   * The type goes through setType, so it is normalised to "qa" or "production". The no-arg
   * constructor leaves fType null.
   */
  public TRouteObjectCfg(String type)
    {
    super();

    debug("constructor: " + type);

    setType(type);
    }


  /**
   * Generic constructor
   */
  public TRouteObjectCfg (Element  element,
                          Dictionary parameters,
                          boolean    validDef,
                          TBaseCfg   parent) {

    super( element, parameters, validDef, parent);

    // Validity is forced true after the super call, whatever validDef was passed.
    debug("constructor(element, parameters, " + validDef + ", parent)");

    // Default to true
    SetValidity(true);
    }


  /**
   *  Set TRouteParamDefCfg fData passed in
    * @param obj TRouteParamDefCfg
   */
  public void setData(TRouteParamDefCfg obj)
    {
    debug("setData");

    this.fData = obj;
    }


  public TRouteParamDefCfg getData()
    {
    debug("getData");

    return fData;
    }


  /**
   * Set String fUseDefinitionSrc to value passed in, with backslashes
   * converted to forward slashes.
    * @param val String
   */
  public void setDefinitionSrc(String val)
    {
    debug("setDefinitionSrc(" + val + ")");

    // A null val throws NullPointerException. For example, "C:\defs\site" is stored as
    // "C:/defs/site".
    fUseDefinitionSrc = val.replace('\\', '/');
    }


  /**
   * Returns String fUseDefinitionSrc
    * @return String
   */
  public String getDefinitionSrc()
    {
    debug("getDefinitionSrc() => " + fUseDefinitionSrc);

    return fUseDefinitionSrc;
    }


  /**
   * Sets TNodesConfiguration fNodes to the value passed in
    * @param obj TNodesConfiguration
   */
  public void setNodes(TNodesConfiguration obj)
    {
    debug("setNodes");

    this.fNodes = obj;
    }


  /**
   * Returns TNodesConfiguration fNodes
    * @return TNodesConfiguration
   */
  public TNodesConfiguration getNodes()
    {
    debug("getNodes");
    return fNodes;
    }


  /**
   * Initializes private TRouteParamTargetListCfg fTargetList with value passed in
    *
    * @param obj TRouteParamTargetListCfg
   */
  public void setTargetList(TRouteParamTargetListCfg obj)
    {
    debug("setTargetList");

    this.fTargetList = obj;
    }


  /**
   * Returns TRouteParamTargetListCfg fTargetList
    * @return TRouteParamTargetListCfg
   */
  public TRouteParamTargetListCfg getTargetList()
    {
    debug("getTargetList");

    // Callers may get null here; toString on a valid object dereferences it.
    if (fTargetList == null)
      debug("fTargetList is NULL!");

    return fTargetList;
    }


  /**
   * Loads String fType with given value
    * @param val String
   */
  public void setType(String val)
    {
    debug("setType(" + val + ")");

    // Note implementation detail here, qa=QA, all other values = Production
    if (!val.equals("qa"))
      val = "production";

    fType = val;
    }


  /**
   * Returns String fType
    * @return String
   */
  public String getType()
    {
    debug("getType() => " + fType);

    return fType;
    }


  /**
   * Sets String fAreaQualifier with given value
    * @param val String
   */
  public void setAreaQualifier(String val)
    {
    debug("setAreaQualifier(" + val + ")");

    fAreaQualifier = val;
    }


  /**
   * Returns String value in fAreaQualifier
    * @return String
   */
  public String getAreaQualifier()
    {
    debug("getAreaQualifier() => " + fAreaQualifier);

    return fAreaQualifier;
    }


  /**
   * Returns String value of combined definitionSrc and areaQualifier
    * @return String
   */
  public String getSrcPath()
  {
    // For example, src "/data/defs" with area "west" gives "/data/defs/west". A null area returns
    // src alone, while an empty area leaves a trailing slash.
    if (getAreaQualifier() != null)
      return getDefinitionSrc() + "/" + getAreaQualifier();

    return getDefinitionSrc();
  }


  /**
   * Formats contents
    * @param prefix String
    * @return String
   */
  public String toString( String prefix )
    {
    debug("toString(" + prefix + ")");

    StringBuffer buf = new StringBuffer();

    // Display instance name and method details.
    buf.append(prefix);

    // The valid branch calls toString on getData() and getTargetList(), so both must be set on any
    // object still marked valid.
    if (!isValid())
      {
      buf.append("        (invalid configuration)");
      }
    else
      {
      buf.append(prefix);
      buf.append("\tparams:src: " + getDefinitionSrc() + "\n");

      buf.append(prefix);
      buf.append("\tparams:type: " + getType() + "\n");

      buf.append(prefix);
      buf.append(this.getData().toString());

      buf.append(prefix);
      buf.append(this.getTargetList().toString());
      }  // valid check


    return(buf.toString());
    } // toString ( String )


  /**
   * Formats contents
    * @return String
   */
  public String toString()
    {
    return toString("");
    }


  private void debug(String str)
    {
    if (kDEBUG)
    System.out.println("TRouteObjectCfg" + str);
    }


} // class TRouteObjectCfg
