package com.melvaza.config100;

import java.util.Dictionary;
import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * <p>Title: TRouteInfoCfg</p>
 * <p>Description: Application configuration object for the routeInfo
 * tag of a deploydef file.</p>
 * <p>
 * routeInfo Element.
 *   Attribute: nodesFileName (optional)
 *       nodesFileName is the name of the xml file where global node
 *       definitions are stored.
 *   Attribute: routesFileName (optional)
 *       routesFileName is the name of the xml file where global routing
 *       definitions are stored.
 *   Attribute: parmsFileName (optional)
 *       parmsFileName is the name of the file where global target and
 *   	 and source parameters can be defined.
 *   Element: routeTeamsite
 *       Contains definition data for Teamsite sources and targets.
 *   Element: routeFilesystem
 *       Contains definition data for FileSystem sources and targets.
 * </p>
 */
public class TRouteInfoCfg extends TDeployBaseCfg
  {
  // Constants
  final protected static boolean kDEBUG = false;

  // LOCAL CONSTANTS
  final protected static String kSeparator = "\n------------------------------------------------------------------\n";

  // XML tag and attribute constants.
  final protected static String kTagRoot = "routeInfo";
  final protected static String kAttrNodesFileName = "nodesFileName";
  final protected static String kAttrRoutesFileName = "routesFileName";
  final protected static String kAttrParmsFileName = "parmsFileName";

  public final static String kNodesFileName = "odnodes.xml";
  public final static String kRoutesFileName = "odroutes.xml";
  public final static String kParmsFileName = "odrparms.xml";

  // Data members.

  // Attributes.
  private String fNodesFileName;
  private String fRoutesFileName;
  private String fParmsFileName;

  // Elements (mutually-exclusive.)
  protected TRouteTeamsiteCfg fRouteTeamsite;
  protected TRouteFilesystemCfg fRouteFilesystem;

  // Master lists
  protected TRoutesConfiguration fRoutes;
  protected TNodesConfiguration fNodes;

  // Dynamic lists
  protected TRouteParamsConfiguration fParms;

  // Source-Target tables
  protected HashMap fBuckets;

  // od_installation directory that holds the nodes definitions
  protected String fODHome;

  /**
   * Empty constructor
   */
  public TRouteInfoCfg()
    {
    super();

    debug("no-op constructor");
    } // default constructor


  /**
   * Constructor to build from XML tree element
   */
  public TRouteInfoCfg (Element  element,
                        Dictionary parameters,
                        TBaseCfg   parent)
    {
    // This constructor never sets fODHome, so setODHome must be called before getNodes or the
    // nodes path will begin with the text "null".
    super( element, parameters, false, parent);

    String tagname = element.getTagName();
    String tmp = null;

    debug("constructor: tagName = " + tagname);

    // Default to true...
    SetValidity(true);

    if (!tagname.equals(kTagRoot))
      {
      String[] parms = new String[2];
      parms[0] = InQuotes(tagname);
      parms[1] = kTagRoot;
      CfgError("OdCfgE0004", parms);
      logBoth("***ERROR - Attempt to create " + parms[0]
      		  + " from a " + parms[1]);
      return;
      }

    // Get (optional) nodes definition filename (default="odnodes.xml")
    tmp = getAttribute(element, kAttrNodesFileName, parameters, false);
    // Unlike the routes and parms names, no default is stored here; getNodesFileName falls back to
    // odnodes.xml on first read.
    if (tmp != null)
      setNodesFileName(tmp);

    // Get (optional) routes definition filename (default="odroutes.xml")
    tmp = getAttribute(element, kAttrRoutesFileName, parameters, false);
    if (tmp == null)  // default value
      tmp = kRoutesFileName;
    setRoutesFileName(tmp);


    // Get (optional) parms definition filename (default="odrparms.xml")
    tmp = getAttribute(element, kAttrParmsFileName, parameters, false);
    if (tmp == null)  // default value
      tmp = kParmsFileName;
    setParmsFileName(tmp);

    // A false return ends construction here, before the one-source check and the final validity
    // report; validity keeps whatever the visitor last set.
    if (!TraverseChildElements(element, new TRootChildVisitor(), parent))
      {
      String[] parms = new String[1];
      parms[0] = kTagRoot;
      CfgError("OdCfgE0003", parms);
      logBoth("***ERROR - An error was returned from " + parms[0]);
      return;
      }

    // Verify exactly one source-type was defined.
    if ( ((fRouteTeamsite==null) && (fRouteFilesystem==null)) ||
         ((fRouteTeamsite!=null) && (fRouteFilesystem!=null))
        )
      {
      // This fires when neither routeTeamsite nor routeFilesystem was found, or when both were.
      // Two elements of the same kind pass, because the later one replaced the earlier.
      String[] parms = new String[3];
      parms[0] = kTagRoot;
      parms[1] = InQuotes("routeTeamsite");
      parms[2] = InQuotes("routeFilesystem");
      CfgError("OdCfgE0034", parms);
      logBoth("***ERROR - " + parms[0] + " must define either a " +
              parms[1] + " or a " + parms[2] + "element.");
      } // mutex check

    // Validity is true here only if the last child visit succeeded, since VisitNode clears it on
    // entry and restores it only on success.
    if (!isValid())
      {
      String[] parms = new String[1];
      parms[0] = kTagRoot;
      CfgError("OdCfgE0022", parms);
      logBoth("***ERROR - " + parms[0] + " object is invalid.");
      }

    return;
    }


  /**
   * Constructor to build from XML tree element plus od_installation path,
   * which is used to locate the nodes definition file
   */
  public TRouteInfoCfg (Element  element,
                        Dictionary parameters,
                        TBaseCfg   parent,
                        String     odhome
                       )
    {
    super( element, parameters, false, parent);

    String tagname = element.getTagName();
    String tmp = null;

    debug("constructor: tagName = " + tagname);
    debug("constructor: odhome = " + odhome);

    // Default to true...
    SetValidity(true);

    if (!tagname.equals(kTagRoot))
      {
      String[] parms = new String[2];
      parms[0] = InQuotes(tagname);
      parms[1] = InQuotes(kTagRoot);
      CfgError("OdCfgE0004", parms);
      logBoth("***ERROR - Attempt to create " + parms[0]
      		  + " from a " + parms[1] + ".");
      return;
      }

    // odhome is stored only after the tag check passes. getNodes later joins it with "etc" and the
    // nodes file name.
    setODHome(odhome);

    // Get (optional) nodes definition filename (default="odnodes.xml")
    tmp = getAttribute(element, kAttrNodesFileName, parameters, false);
    if (tmp != null)
      setNodesFileName(tmp);

    // Get (optional) routes definition filename (default="odroutes.xml")
    tmp = getAttribute(element, kAttrRoutesFileName, parameters, false);
    if (tmp == null)  // default value
      tmp = kRoutesFileName;
    setRoutesFileName(tmp);


    // Get (optional) parms definition filename (default="odrparms.xml")
    tmp = getAttribute(element, kAttrParmsFileName, parameters, false);
    if (tmp == null)  // default value
      tmp = kParmsFileName;
    setParmsFileName(tmp);

    if (!TraverseChildElements(element, new TRootChildVisitor(), parent))
      {
      String[] parms = new String[1];
      parms[0] = kTagRoot;
      CfgError("OdCfgE0003", parms);
      logBoth("***ERROR - An error was returned from " + parms[0]);
      return;
      }

    // Verify exactly one source-type was defined.
    if ( ((fRouteTeamsite==null) && (fRouteFilesystem==null)) ||
         ((fRouteTeamsite!=null) && (fRouteFilesystem!=null))
        )
      {
      String[] parms = new String[3];
      parms[0] = kTagRoot;
      parms[1] = InQuotes("routeTeamsite");
      parms[2] = InQuotes("routeFilesystem");
      CfgError("OdCfgE0034", parms);
      logBoth("***ERROR - " + parms[0] + " must define either a " +
              parms[1] + " or a " + parms[2] + "element.");
      } // mutex check

    if (!isValid())
      {
      String[] parms = new String[1];
      parms[0] = kTagRoot;
      CfgError("OdCfgE0022", parms);
      logBoth("***ERROR - " + parms[0] + " object is invalid.");
      }

    return;
    }


  /**
   * Sets TNodesConfiguration fNodes to the value passed in
    * @param obj  TNodesConfiguration
   */
  public void setNodes(TNodesConfiguration obj)
    {
    debug("setNodes");

    this.fNodes = obj;
    }


  /**
   * Returns fNodes if not null.
   * Otherwise, it reads in the file given by the fODHome and fNodesFileName
   * into a TNodesConfiguration object, sets fNodes, and returns fNodes
   *
    * @return TNodesConfiguration
   */
  public TNodesConfiguration getNodes()
    {
    debug("getNodes");

    if (fNodes == null)
    {
      debug("fNodes is null - generating new nodes object");

      // For example, odhome "/opt/od" with the default name gives "/opt/od/etc/odnodes.xml";
      // odhome must have no trailing slash or the path gets a double slash.
      String odnodes = this.getODHome() + "/" + "etc" + "/" + this.getNodesFileName();

      // The loaded object is cached, so later calls return the same instance until setNodes
      // replaces it.
      fNodes = new TNodesConfiguration (odnodes, null);
    }

    return fNodes;
    }


  /**
   * Sets private String nodesFileName to value passed in
    * @param fname String
   */
  public void setNodesFileName(String fname)
    {
    debug("setNodesFileName("+fname+")");

    fNodesFileName = fname;
    }  // setNodesFileName


  /**
   * Returns private String fNodesFileName
    * @return String
   */
  public String getNodesFileName()
    {
    debug("getNodesFileName() => " + fNodesFileName);

    // Lazy default: the first read with no attribute set stores and returns odnodes.xml.
    if (fNodesFileName == null)
      {
      debug("Setting nodes file name: " + kNodesFileName);
      setNodesFileName(kNodesFileName);
      }
    return fNodesFileName;
    } // getNodesFileName


  /**
   * Set fODHome variable to given value, which is is the absolute
   * location of od_installation (no trailing /).
    * @param val String
   */
  public void setODHome(String val)
    {
    debug("setODHome("+val+")");

    fODHome = val;
    }


  /**
   * Returns fODHome, (no trailing /).
    * @return String
   */
  public String getODHome()
    {
    debug("getODHome");

    return fODHome;
    }


  /**
   * Sets private String fParmsFileName to value passed in
    * @param fname String
   */
  public void setParmsFileName(String fname)
    {
    debug("setParmsFileName("+fname+")");

    fParmsFileName = fname;
    } // setParmsFileName


  /**
   * Returns private String fParmsFileName.
    * @return String
   */
  public String getParmsFileName()
    {
    debug("getParmsFileName() => " + fParmsFileName);
    return fParmsFileName;
    }


  /**
   * Sets private String fRoutesFileName to value passed in
    * @param fname String
   */
  public void setRoutesFileName(String fname)
    {
    debug("setRoutesFileName("+fname+")");

    fRoutesFileName = fname;
    }


  /**
   * Returns private String fRoutesFileName
    * @return String
   */
  public String getRoutesFileName()
    {
    debug("getRoutesFileName() => " + fRoutesFileName);
    return fRoutesFileName;
    }


  /**
   * Returns Teamsite or Filesystem route object.
   *
    * @return TRouteObjectCfg
   */
  public TRouteObjectCfg getRouteObject()
    {
    debug("getRouteObject");

    // Teamsite wins if both are set. If neither is set, the error is reported on every call and
    // null is returned.
    if (fRouteTeamsite != null)
      return fRouteTeamsite;
    else if (fRouteFilesystem != null)
      return fRouteFilesystem;
    else
      {
      String[] parms = new String[3];
      parms[0] = kTagRoot;
      parms[1] = InQuotes("routeTeamsite");
      parms[2] = InQuotes("routeFilesystem");
      CfgError("OdCfgE0034", parms);
      logBoth("***ERROR - " + parms[0] + " must define either a " +
              parms[1] + " or a " + parms[2] + "element.");
      } // mutex check

    return (TRouteObjectCfg) null;
    } // getRouteObject


  /**
   * Initializes private TRouteFilesystemCfg fRouteFilesystem with value passed in
    * @param obj TRouteFilesystemCfg
   */
  public void setRouteFilesystem(TRouteFilesystemCfg obj)
    {
    debug("setRouteFilesystem");

    fRouteFilesystem = obj;
    }


  /**
   * Initializes private TRouteTeamsiteCfg fRouteTeamsite with value passed in
    * @param obj  TRouteTeamsiteCfg
   */
  public void setRouteTeamsite(TRouteTeamsiteCfg obj)
    {
    debug("setRouteTeamsite");

    fRouteTeamsite = obj;
    }


  /**
   * Formats contents
    * @param prefix String
    * @return String
   */
  public String toString( String prefix )
    {
    StringBuffer buf = new StringBuffer();

    // Display instance name and method details.
    buf.append(prefix + "route information" + "\n");
    if (!isValid())
      buf.append(prefix + "    (invalid configuration)" + "\n");

    buf.append(kSeparator);

    // Only one route object is printed, with Teamsite taking precedence, matching getRouteObject.
    if (fRouteTeamsite != null)
      {
      buf.append(fRouteTeamsite.toString());
      }
    else if (fRouteFilesystem != null)
      {
      buf.append(fRouteFilesystem.toString());
      }

    buf.append(kSeparator);

    String retval = buf.toString();
    return retval;
    } // toString


  /**
   * Formats contents
    * @return String
   */
  public String toString()
    {
    return toString("");
    }   // toString


  /**
   *
    * @param str String
   */
  private void debug(String str)
    {
    // Output is off while kDEBUG is false, but callers still build the message string on every
    // call.
    if (kDEBUG)
      System.out.println("TRouteInfoCfg." + str);
    }


  /**
   * Class used to process the children of a routeInfo element.
   */
  private class TRootChildVisitor implements TNodeVisitor
    {
    /**
     *
     */
    public TRootChildVisitor()
      {
      }


    /**
     * Callback used to process the children of an "routeInfo" element.
     *
      * @param node Node
      * @param parent TBaseCfg
      * @return boolean
     */
    public boolean VisitNode(Node node, TBaseCfg parent)
      {
      debug("TRootChildVisitor: VisitNode");

      // Treat the node as an element...
      Element element = (Element)node;
      String tagname = element.getTagName();
      Dictionary parameters = getParameters();

      // SetValidity and getParameters act on the enclosing TRouteInfoCfg. Clearing validity first
      // means any early false return leaves the whole routeInfo invalid.
      SetValidity(false);

      debug("TRootChildVisitor: VisitNode: Element tagname = " + tagname);

      if (tagname.equals("routeTeamsite"))
        {
        TRouteTeamsiteCfg obj;

        // Build the new element, and validate.
        obj = new TRouteTeamsiteCfg(element, parameters, parent);
        if (!obj.isValid())
          {
          debug("Invalid TRouteTeamsiteCfg object");
          return false;
          }

          // A repeated routeTeamsite element replaces the one stored before it.
          setRouteTeamsite(obj);
        }
      else if (tagname.equals("routeFilesystem"))
        {
        TRouteFilesystemCfg obj;

        // Build the new element, and validate.
        obj = new TRouteFilesystemCfg(element, parameters, parent);
        if (!obj.isValid())
          {
          debug("Invalid TRouteFilesystem object");
          return false;
          }
        // A repeated routeFilesystem element replaces the one stored before it.
        setRouteFilesystem(obj);
        }
      else
        {
        // An unknown child is logged only as a warning, yet validity stays false and false is
        // returned, so the routeInfo ends up invalid.
        String[] parms = new String[1];
        parms[0] = InQuotes(tagname);
        CfgWarning("OdCfgW0010", parms);
        logBoth("***WARNING - Ignoring unrecognized element, " + parms[0]);
        // Let caller know by returning false
        return false;
        } // element check

      // Default to true.
      SetValidity(true);

      return true;
      } // VisitNode
    } // class TRootChildVisitor
} // class TRouteInfoCfg
