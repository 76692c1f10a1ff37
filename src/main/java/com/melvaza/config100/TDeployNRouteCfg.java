package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Representation of the "deployNRoute" element.
 * <br>
 * This is the class that defines in its constructor the guts of its information.
 * Every part of it is validated individually, in its constructor, by the
 * child classes that this one creates and references.
 */

public class TDeployNRouteCfg extends TDeployBaseCfg implements Serializable
{
  //Member Field Definitions
  protected static final boolean kDEBUG = false;

  // Information from XML
  protected static final String kTagRoot        = "deployNRoute";
  protected static final String kTagDefinition  = "routeDef";

  protected static final String kAttrSrc        = "src";


  protected static final String kAttrCname      = "cname";
  protected static final String kAttrPath       = "path";


  /**
   * Created as an empty placeholder by initData before traversal; a routeDef child replaces it
   * with a new object.
   */
  private TRouteParamDefCfg fData;
  private TRouteParamTargetListCfg fTargetList;

  private String fNodesFileName;
  private String fRoutesFileName;

  /**
   * Create a new TDeployNRouteCfg based upon the contents of the XML element
   * passed in as rootElement (and any child elements it has).  It gets parameter
   * values from the Dictionary passed in "parameters".
   */
  public TDeployNRouteCfg(Element rootElement, Dictionary parameters, TBaseCfg parent)
  {
    // first set everything up
    super(rootElement, parameters, false, parent);

    String tagName = rootElement.getTagName();
    debug("[1]constructor: tagName="+tagName);

    // Set invalid first so that every early return below leaves the object invalid.
    SetValidity(false);

    if(!tagName.equals(kTagRoot)) {
      String[] parms = new String[2];

      parms[0] = InQuotes(kTagRoot);
      parms[1] = InQuotes(tagName);

      // Not the right element
      CfgError("OdCfgE0004", parms);
      logBoth("***ERROR - Attempt to create "+parms[0]+" from "+parms[1]+" element.");

      return;
    }

    // Looked up with parameter substitution; falls back to odnodes.xml (and odroutes.xml below)
    // when the attribute is absent.
    String tmp = getAttribute(rootElement, "nodesFileName", parameters, false);
    if (tmp == null) {
      tmp = "odnodes.xml";
    }

    setNodesFileName(tmp);

    tmp = getAttribute(rootElement, "routesFileName", parameters, false);
    if (tmp == null) {
      tmp = "odroutes.xml";
    }

    setRoutesFileName(tmp);

    // Must run before traversal because the production, options, dnr, notify and targetList
    // branches call setters on fData. Children seen before routeDef land on this placeholder and
    // are lost when routeDef replaces it, so they must follow routeDef in the document.
    initData();

    // Iterate over all child elements
    if(!TraverseChildElements(rootElement, new TRootChildVisitor(), parent)) {
      SetValidity(false);
      return;
    }

    // if we got to here, we are happy
    SetValidity(true);

  }


  /**
   * Parses exactly as the three-argument constructor does; odNodes plays no part in it.
   */
  public TDeployNRouteCfg(Element rootElement, Dictionary parameters, TBaseCfg parent, TNodesConfiguration odNodes) {
     super(rootElement, parameters, false, parent);

    String tagName = rootElement.getTagName();
    debug("constructor[2]: tagName="+tagName);

    SetValidity(false);

    if(!tagName.equals(kTagRoot)) {
      String[] parms = new String[2];

      parms[0] = InQuotes(kTagRoot);
      parms[1] = InQuotes(tagName);

      // Not the right element
      CfgError("OdCfgE0004", parms);
      logBoth("***ERROR - Attempt to create "+parms[0]+" from "+parms[1]+" element.");

      return;
    }

    String tmp = getAttribute(rootElement, "nodesFileName", parameters, false);
    if (tmp == null) {
      tmp = "odnodes.xml";
    }

    setNodesFileName(tmp);

    tmp = getAttribute(rootElement, "routesFileName", parameters, false);
    if (tmp == null) {
      tmp = "odroutes.xml";
    }

    setRoutesFileName(tmp);

    initData();

    // Iterate over all child elements
    if(!TraverseChildElements(rootElement, new TRootChildVisitor(), parent)) {
      SetValidity(false);
      return;
    }

    // if we got to here, we are happy
    SetValidity(true);
  }




  /**
   * This class implements the <code>TNodeVisitor</code> interface
   * and is meant to be used inside the class constructor as an
   * elegant way to visit all of the elements defined within
   * the current <code>TDeployNRouteCfg</code>.  The constructor is used
   * here, and not explicitly called.
   */
  private class TRootChildVisitor implements TNodeVisitor
  {
        public TRootChildVisitor() { }

        /**
         * Returning false stops the traversal and makes the constructor mark the whole element
         * invalid. Unrecognised tags only warn and return true.
         */
        public boolean VisitNode(Node node, TBaseCfg parent)
        {
          Element element = (Element) node;
          String tagName = element.getTagName();
          Dictionary parameters = getParameters();
          debug("TRCV: VisitNode: tagName = "+tagName);

          if(tagName.equals(kTagDefinition)) {
                String tmp = getAttribute(element, kAttrSrc, parameters, false);
                // An empty src is treated the same as a missing one.
                if (tmp == null || tmp.length() == 0) {
                  String[] parms = new String[2];

                  parms[0] = InQuotes(kAttrSrc);
                  parms[1] = kTagDefinition;

                  // Src not specified !!!
                  //
                  CfgError("OdCfgE0017", parms);
                  logBoth("***ERROR - "+parms[0]+" attribute missing in "+parms[1]);

                  return false;
                } // if src null

                // normalize backslashes to forward slashes
                tmp = tmp.replace('\\', '/');

                // src is stored with forward slashes only, so "a\b\c.xml" becomes "a/b/c.xml".
                fData = new TRouteParamDefCfg(element, parameters,
                                             parent, tmp);

                if (fData == null) {
                    String[] parms = new String[1];
                    parms[0] = InQuotes(kTagDefinition);

                    CfgError("OdCfgE0006", parms);
                    logBoth("***ERROR - Could not create a "+parms[0]);
                }

          } else if (tagName.equals("production")) {
              TRouteParamProductionCfg trppc = new TRouteParamProductionCfg(element, parameters, parent);

              if (trppc == null) {
                  String[] parms = new String[2];

                  parms[0] = kTagRoot;
                  parms[1] = InQuotes("production");


                  // Production not specified
                  //
                  CfgError("OdCfgE0021", parms);
                  logBoth("***ERROR - "+parms[0]+" has no "+parms[1]+" information.");

                  return false;
              }

              debug("PROD: "+trppc.toString());

              fData.setProduction(trppc);

          } else if (tagName.equals("options")) {
              debug("TRCV: VisitNode: options");
              TRouteParamOptionsCfg obj = new TRouteParamOptionsCfg(element, parameters, parent);
              if (obj != null) {
                  fData.setOptions(obj);
              }
          } else if (tagName.equals("dnr")) {
              TRouteParamDnrCfg obj = new TRouteParamDnrCfg(element, parameters, parent);
              if (obj != null) {
                  fData.setDnr(obj);
              }
          } else if (tagName.equals("notify")) {
              TRouteParamNotifyCfg obj = new TRouteParamNotifyCfg(element, parameters, parent);
              if (obj != null) {
                  fData.setNotify(obj);
              }
          } else if (tagName.equals("targetList")) {
              TRouteParamTargetListCfg obj = new TRouteParamTargetListCfg(element, parameters, parent);
              if (obj == null) {
                  String[] parms = new String[1];

                  parms[0] = "targetList";


                  // Target list could not be created
                  //
                  CfgError("OdCfgE0022", parms);
                  logBoth("***ERROR - "+parms[0]+" object is invalid.");

                  return false;
              }
              fData.setTargetList(obj);
          } else {
            // Ignore WARNING.
            //
            String[] parms = new String[1];
            parms[0] = InQuotes(tagName);
            CfgWarning("OdCfgW0010", parms);
            logBoth("***WARNING - Ignoring unrecognized element, "+parms[0]);
            return true;
          } // if current tag is RouteDef/Production/Options/Dnr/Notify/TargetList

          return true;
        }
  } // End of inner class RootChildVisitor

  public void setNodesFileName(String fname) {
    debug("setNodesFileName("+fname+")");
    fNodesFileName = fname;
  }

  public void setRoutesFileName(String fname) {
    debug("setRoutesFileName("+fname+")");
    fRoutesFileName = fname;
  }

  public String getNodesFileName() {
    debug("getNodesFileName() => "+fNodesFileName);
    return fNodesFileName;
  }

  public String getRoutesFileName() {
    debug("getRoutesFileName() => "+fRoutesFileName);
    return fRoutesFileName;
  }


  /**
   * Only creates the object when none exists, so a second call keeps data already gathered.
   */
  public void initData() {
    if (fData == null) {
      fData = new TRouteParamDefCfg();
    }
  }

  public TRouteParamDefCfg getData() {
    if (fData == null) {
      debug ("getData() => null");
    } else {
      debug("getData()");
    }
    return fData;
  }

  /**
   * Once valid, this expects getProduction() and getTargetList() to be non-null. Options and
   * notify are optional.
   */
  public String toString()
  {
        debug("toString");
        StringBuffer buf = new StringBuffer();

        if(!isValid()) {
          buf.append("        (invalid deployNRoute configuration)");
        } else {

          HashMap dnr = getData().getDnr();
          // start with the basics
          buf.append("Src: " + getData().getSrcPath()+"\n");
          buf.append("Cname: " + getData().getProduction().getCname()+"\n");
          buf.append("Path: " + getData().getProduction().getPath()+"\n");

          debug("checking optional sub-elements");

          if (getData().getOptions() != null) {
              buf.append(getData().getOptions().toString());
          }

          // is there anything in the "dnr" commands?
          if (dnr != null) {
                // dnr is a HashMap, so its entries print in no defined order, not in document
                // order.
                Iterator i = dnr.values().iterator();
                while (i.hasNext()) {
                   buf.append(i.next().toString());
               }
          }

          // is there anything in the "notify" commands?
          if (getData().getNotify() != null) {
                buf.append(getData().getNotify().toString());
          }

          // what about the "targetList"?
          buf.append(getData().getTargetList().toString());

        }
        return buf.toString();
  }


  /**
   * Elements are always written as production, qa, options, dnr, notify, targetList, whatever
   * order they had in the input. Returns null rather than partial XML when production is missing.
   */
  public String getXML() {
      debug("getXML");
      StringBuffer buf = new StringBuffer();
      HashMap dnr = getData().getDnr();

      if (dnr == null) {
        debug("dnr is NULL - but that's okay");
      }

      // Both file names are defaulted in the constructors, so they are present once construction
      // gets past the tag check.
      buf.append("    <"+kTagRoot+" nodesFileName="+InQuotes(getNodesFileName())+" routesFileName="+InQuotes(getRoutesFileName())+">\n");
      buf.append("      <"+kTagDefinition);
      buf.append(" src=" + InQuotes(getData().getSrcPath()) +">\n");
      buf.append("        <production");

      TRouteParamProductionCfg trpp = getData().getProduction();
      if (trpp == null) {
          this.logBoth("Unable to retrive valid 'production' data from stored information:\n"+getData().toString());
          return null;
      }
      buf.append(" cname=" + InQuotes(trpp.getCname()));
      buf.append(" path=" + InQuotes(trpp.getPath()));
      buf.append("/>\n");

      // Nothing in VisitNode sets qa; it is written only if fData already carries one.
      if (fData.getQa() != null) {
          buf.append(getData().getQa().getXML());
      }


      if (fData.getOptions() != null) {
          buf.append(getData().getOptions().getXML());
      }

      // is there anything in the "dnr" commands?
      if (dnr != null) {
            // Same HashMap ordering as in toString: dnr blocks come out in no defined order.
            Iterator i = dnr.values().iterator();
            while (i.hasNext()) {
               TRouteParamDnrCfg obj = (TRouteParamDnrCfg)i.next();
               buf.append(obj.getXML());
           }
      }

      // is there anything in the "notify" commands?
      if (fData.getNotify() != null) {
           buf.append(getData().getNotify().getXML());
      }

      // what about the "targetList"?
      buf.append(getData().getTargetList().getXML());

      buf.append("      </"+kTagDefinition+">\n");
      buf.append("    </"+kTagRoot+">\n");

      return buf.toString();

  }


  // Debug output; currently disabled.
  private void debug(String str) {
  }

}
