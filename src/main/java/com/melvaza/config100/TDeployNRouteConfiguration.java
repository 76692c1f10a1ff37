/*
 * Parses an in-memory XML string whose root is "deployNRoute" into route parameter definitions
 * keyed by source path, and gives access to the related nodes configuration. Each constructor
 * first resets state with initBasic, records the home directory and raw XML, then calls
 * parseString. parseString builds a DOM with external DTDs and entities turned off, checks the
 * root tag and reads the file-name attributes, filling in defaults. An inner visitor then stores
 * each valid "routeDef" child through setParamDefinitions. Validity is set true only after at
 * least one definition was stored.
 */
package com.melvaza.config100;

import com.melvaza.log.TLogger;

import java.io.IOException;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;

/**
 * Representation of the "deployNRoute" element (the root element).  The constructor is
 * given the XML data, and processes it, drilling down into each "routeDef"
 * sub-element in turn and creating objects to hold the information it contains.
 */
public class TDeployNRouteConfiguration extends TDeployBaseCfg
{
  //Member Field Definitions
  protected static final boolean kDEBUG = false;

  // Information from XML
  public static final String kTagRoot = "deployNRoute";

  /**
   * Holds the raw XML passed to the constructor; toString prints it under the label "path".
   */
  private String fXMLData;
  private String fFilePath;

  private String fNodesFileName;
  private String fRoutesFileName;
  private String fParmsFileName;

  private String fODHome;

  /**
   * Maps each definition's getSrcPath() to the definition. parseString sets it to null when
   * traversal fails or nothing was stored.
   */
  protected HashMap fParamDefinitions;

  protected TRoutesConfiguration fRoutes;
  protected TNodesConfiguration fNodes;
  protected TRouteParamsConfiguration fParms;

  /**
   * initBasic must run before parseString: the visitor stores into fParamDefinitions, and
   * parseString calls isEmpty on it, which would throw on a null map.
   */
  public TDeployNRouteConfiguration(String odhome, String xmlData)
  {
    debug("constructor("+xmlData+", parameters)");
    this.initBasic();
    setODHome(odhome);
    setXMLData(xmlData);
    parseString(xmlData);
  }

  public TDeployNRouteConfiguration(String odhome, String xmlData, TLogger logger)
  {
    // The logger is installed inside initBasic before parsing, so errors reported during
    // parseString can go through it; the Dictionary argument is passed as null.
    this.initBasic(null, logger);
    setODHome(odhome);
    setXMLData(xmlData);
    parseString(xmlData);
  }

  public void setXMLData(String data) {
      debug("setXMLData");
      fXMLData = data;
  }

  public String getXMLData() {
      debug("getXMLData");
      return fXMLData;
  }

  public void setFilePath(String path) {
        fFilePath = path;
  }

  public String getFilePath() {
      return fFilePath;
  }

  public HashMap getParamDefinitions() {
    return fParamDefinitions;
  }

  /**
   * Returns null both when the map is null (after reporting OdCfgE0022) and when no definition has
   * that src, so a caller cannot tell the two cases apart from the result.
   */
  public TRouteParamDefCfg getParamDefinitions(String src) {
      if (fParamDefinitions == null) {
          String[] parms = new String[1];

          parms[0] = "routeDef";


          // No route definitions available
          //
          CfgError("OdCfgE0022", parms);
          logBoth("***ERROR - "+parms[0]+" object is invalid.");

          return null;
      }

      return (TRouteParamDefCfg)fParamDefinitions.get(src);
  }

  public void setParamDefinitions(TRouteParamDefCfg obj) {
      // The map is created lazily for callers that run after parseString nulled it. Its load
      // factor of 10 lets buckets hold several entries before any resize.
      if (fParamDefinitions == null) {
        fParamDefinitions = new HashMap(10, 10);
      }
      // A second definition with the same src path replaces the first, so only the last one seen
      // is kept.
      fParamDefinitions.put(obj.getSrcPath(), obj);
  }

  public String toString(String prefix)
  {
        StringBuffer buf = new StringBuffer();

        buf.append(prefix+"opendeploy routes configuration\n");

        // The valid branch iterates the map without a null check; parseString sets validity true
        // only after confirming the map is non-empty.
        if(!isValid()) {
          buf.append(prefix+"    (invalid configuration)");
        } else {
          // start with the basics
          buf.append(super.toString() + "\n");
          buf.append("path             =");
          buf.append(buildString(fXMLData,"\n"));

          buf.append("path             =");
          buf.append(buildString(fFilePath,"\n"));

          // the details:

          HashMap hm = getParamDefinitions();
          buf.append("param definitions:\n");
          Iterator i = hm.values().iterator();
          while(i.hasNext()) {
            TRouteParamDefCfg obj = (TRouteParamDefCfg)i.next();
            buf.append(obj.toString());
            buf.append("\n");
          }

        }

        return buf.toString();
  }

  public String toString()
  {
    return toString("");
  }

    public void setODHome(String val) {
        debug("setODHome(" + val + ")");
        fODHome = val;
    }

    public String getODHome() {
        debug("getODHome");
        return fODHome;
    }

    /**
     * Built lazily on first call. For example, with odhome "/opt/od" and no nodesFileName
     * attribute, getNodesFileName supplies "odnodes.xml", so the path is
     * "/opt/od/etc/odnodes.xml".
     */
    public TNodesConfiguration getNodes() {
      debug("getNodes");

      if (fNodes == null) {
        String odnodes = getODHome() + "/etc/" + getNodesFileName();
        fNodes = new TNodesConfiguration(odnodes, null);
      }

      debug("Returning from getNodes");

      return fNodes;
    }

    /**
     * The given object is used only when no nodes file name is stored yet. Otherwise a fresh
     * configuration is loaded from the file and obj is discarded.
     */
    public void setNodes(TNodesConfiguration obj) {
      debug("setNodes");
      String fname = fNodesFileName;
      if (fname == null) {
          fNodes = obj;
      } else {
          String odnodes = getODHome() + "/etc/" + fname;
          fNodes = new TNodesConfiguration(odnodes, null);
      }

      debug("Returning from setNodes");
    }

    public void setNodesFileName(String fname) {
          debug("setNodesFileName("+fname+")");
          fNodesFileName = fname;
      }

      public void setRoutesFileName(String fname) {
          debug("setRoutesFileName("+fname+")");
          fRoutesFileName = fname;
      }

      public void setParmsFileName(String fname) {
          debug("setParmsFileName("+fname+")");
          fParmsFileName = fname;
      }

      public String getNodesFileName() {
          debug("getNodesFileName() => "+fNodesFileName);

          // Reading the name stores the default as a side effect. After any call here, setNodes
          // will load from the file instead of using the object passed to it.
          if (fNodesFileName == null) {
              debug("Setting nodes file name: odnodes.xml");
              setNodesFileName("odnodes.xml");
          }

          return fNodesFileName;
      }

      public String getRoutesFileName() {
          debug("getRoutesFileName() => "+fRoutesFileName);
          return fRoutesFileName;
      }

      public String getParmsFileName() {
          debug("getParmsFileName() => "+fParmsFileName);
          return fParmsFileName;
      }

  /**
   * Gives the visitor an empty map to store into before parsing starts.
   */
  protected void initBasic()
  {
        fXMLData = null;
        fParamDefinitions = new HashMap();
        fParamDefinitions.clear();
  }

  protected void initBasic(Dictionary parameters, TLogger logger)
  {
        this.initBasic();
        this.setLogger(logger);
  }

  /**
   * Errors are reported through CfgError and logBoth and end the method early. On the early-return
   * paths before traversal, validity is never set here.
   */
  private void parseString(String xmlString)
  {
    debug("parseString(xmlString)");
    DocumentBuilder parser;
    Document doc;

    Element rootElement;
    String rootTag;

    ErrorHandler listener = new TConfigurationErrorListener();

    try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Don't load external DTDs.
            dbf.setAttribute("http://apache.org/xml/features/nonvalidating/load-external-dtd", Boolean.FALSE);
            // Don't resolve external entities.
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            parser = dbf.newDocumentBuilder();
            parser.setErrorHandler(listener);
            // The string is wrapped in a StringReader, so no file is opened; IOException can only
            // come from reading that reader.
            doc = parser.parse(new org.xml.sax.InputSource(new java.io.StringReader(xmlString)));
    } catch(IOException e) {
            String[] parms = new String[1];

            parms[0] = e.getMessage();
            // Could not open stream
            CfgError("OdCfgE0007", parms);
            logBoth("***ERROR - Could not open InputStreamReader: "+parms[0]);

            return;
          } catch(ParserConfigurationException parserException) {
            String[] parms = new String[1];
            parms[0] = parserException.getMessage();
            parserException.printStackTrace();
            // Parser error
            CfgError("OdCfgE0013", parms);
            logBoth("***ERROR - Parser error: "+parms[0]);

            return;
          } catch(SAXException saxException) {
            String[] parms = new String[1];
            parms[0] = saxException.getMessage();
            // Parser error
            CfgError("OdCfgE0013", parms);
            logBoth("***ERROR - Parser error: "+parms[0]);

            return;
          }

        // Guards against a document without a root element, reported as empty or badly malformed
        // configuration.
        rootElement = doc.getDocumentElement();
        if(rootElement == null) {
            // Nothing in stream
            CfgError("OdCfgE0005", null);
            logBoth("***ERROR - Configuration information is empty or contains serious syntax error");
            return;
        }

        rootTag = rootElement.getTagName();
        // A root with another tag, for example "routes", is rejected with OdCfgE0014 before any
        // attribute or child is read.
        if(!rootTag.equals(kTagRoot) ){
          String[] parms = new String[2];

          parms[0] = InQuotes(rootTag);
          parms[1] = kTagRoot;

          CfgError("OdCfgE0014", parms);
          logBoth("***ERROR - "+parms[0]+" element discovered when in "+parms[1]+" mode.");

          return;
        }

        // Unlike the routes and parms names, no default is stored here. Leaving the field null
        // lets getNodesFileName apply "odnodes.xml" later, and lets setNodes keep a supplied
        // object until then.
        String tmp = getAttribute(rootElement, "nodesFileName", null, false);
        if (tmp != null) {
          setNodesFileName(tmp);
        }

        // A missing attribute falls back to "odroutes.xml"; the parms name below falls back to
        // "odrparms.xml" in the same way.
        tmp = getAttribute(rootElement, "routesFileName", null, false);
        if (tmp == null) {
          tmp = "odroutes.xml";
        }

        setRoutesFileName(tmp);


        tmp = getAttribute(rootElement, "parmsFileName", null, false);
        debug("parmsFileName [1] "+tmp);
        if (tmp == null) {
          tmp = "odrparms.xml";
        }

        setParmsFileName(tmp);

        // Iterate over all child elements
        if(!TraverseChildElements(rootElement, new TRootChildVisitor(), null)) {
          // On traversal failure, definitions gathered so far are discarded and the map becomes
          // null, so getParamDefinitions(src) reports an error instead of returning partial data.
          fParamDefinitions.clear();
          fParamDefinitions = null;
          SetValidity(false);
          return;
        }

        // The map is empty when there were no routeDef children or every one failed isValid();
        // both cases make the whole configuration invalid.
        if (fParamDefinitions.isEmpty()) {
            debug("parseStream : fParamDefinitions is invalid!!!");
            SetValidity(false);
            fParamDefinitions = null;
            return;
        }

        SetValidity(true);
  }

  // Debug output; currently disabled.
  private void debug(String str) {
  }


  /**
   * This class implements the <code>TNodeVisitor</code> interface
   * and is meant to be used inside the class constructor as an
   * elegant way to visit all of the elements defined within
   * the current <code>TDeployNRouteConfiguration</code>.  The constructor is used
   * here, and not explicitly called.
   */
  private class TRootChildVisitor implements TNodeVisitor
  {
        public TRootChildVisitor() { }

        /**
         * Always returns true, so one bad routeDef or unknown child never stops traversal of its
         * siblings. Invalid definitions are simply not stored.
         */
        public boolean VisitNode(Node node, TBaseCfg parent)
        {
          Element element = (Element) node;
          String tagName = element.getTagName();
          Dictionary parameters = getParameters();
          debug("TRCV: tagName="+InQuotes(tagName));

          if (tagName.equals("routeDef")) {
              TRouteParamDefCfg routeParamDef = new TRouteParamDefCfg(element, parameters,
                                                       parent);

              // Only definitions that validated themselves are kept; an invalid one is dropped
              // without its own error here, relying on whatever TRouteParamDefCfg reported.
              if (routeParamDef != null && routeParamDef.isValid() == true) {
                setParamDefinitions(routeParamDef);
              }

              //  Make sure not to set the top level as invalid.
              debug("Returning true");
              return true;
          } else {
            // Unknown children produce warning OdCfgW0010 and are skipped; they do not affect
            // validity.
            debug("Ingoring unrecognized element");
            String[] parms = new String[1];
            parms[0] = InQuotes(tagName);

            // Non-fatal.
            //
            CfgWarning("OdCfgW0010", parms);
            logBoth("***WARNING - Ignoring unrecognized element, "+parms[0]);
            return true;
          }
        }
  } // End of inner class RootChildVisitor
} // End of class
