/*
 * Loads a route-parameter file whose root element is odrparms and keeps each of its routeDef
 * children as a TRouteParamDefCfg. Each entry is keyed in fParamDefinitions by the definition's
 * source path. Both constructors run initBasic, store the file path and the definition source,
 * then open the file and call parseStream. parseStream builds a DOM with external entities turned
 * off, checks the root tag and passes every child element to a private visitor. The visitor builds
 * a definition for each routeDef, stores the valid ones and warns about any other tag. Validity is
 * set true only when the traversal succeeds and at least one definition was stored. toString and
 * getXML then walk the stored definitions.
 */
package com.melvaza.config100;

import com.melvaza.log.TLogger;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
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

public class TRouteParamsConfiguration extends TDeployBaseCfg
{
    // the class constants:
    
    protected static final boolean kDEBUG = false;
    
    /**
     * Public so that other code can check which root tag a parameters file must have; parseStream
     * rejects any other root.
     */
    public static final String kTagRoot = "odrparms";
    
    // the data members:
    
    private String fFilePath;

    /**
     * Normalised to forward slashes by setDefinitionSrc, and passed unchanged to every
     * TRouteParamDefCfg the visitor creates.
     */
    protected String fDefinitionSrc;
    
    /**
     * Keyed by each definition's getSrcPath(); it is set to null when parsing fails or finds
     * nothing, which getParamDefinitions(String) reports as an error.
     */
    protected HashMap fParamDefinitions;

    
    // constructor that instantiates a TRouteParamsConfiguration from an absolute path
    public TRouteParamsConfiguration(String               filePath,
                                     Dictionary           parameters,
                                     String               definitionSrc)
    {
        super ();
        // initBasic has to run before parseStream, because it creates the fParamDefinitions map
        // that parseStream fills, clears and tests with isEmpty.
        debug("constructor(" + filePath + ", parameters)");
        
        // MUST do this first!
        initBasic(parameters);
        setFilePath(filePath);
        // The definition source must be stored before parsing, since the visitor reads it through
        // getDefinitionSrc for each routeDef; a null value throws from setDefinitionSrc before the
        // try block is entered.
        setDefinitionSrc(definitionSrc);

        // Wrap the file input stream in a try ... catch in case it doesn't exist or unreadable
        try {
            // A missing or unreadable file, and any exception that escapes parseStream, ends up in
            // the catch below. It is logged with code OdCfgE0037, and the object is left without a
            // successful parse.
            FileInputStream  fis = new FileInputStream(filePath);
            parseStream(fis);
            fis.close();
            fis = null;
            
        } catch (Exception e) {
            // getMessage may be null, in which case the log line shows "null" as the cause.
            String parms[] = { InQuotes(filePath), e.getMessage() };
            CfgError("OdCfgE0037", parms);
            logBoth("***ERROR - While processing file " + parms[0] + ", exception caught: " + parms[1]);
            e.printStackTrace();
        }
    }
    
    // constructor that instantiates a TRouteParamsConfiguration from an absolute path and OD logger
    public TRouteParamsConfiguration(String               filePath,
                                     Dictionary           parameters,
                                     String               definitionSrc,
                                     TLogger              logger)
    {
        super ();
        
        // MUST do this first!
        initBasic(parameters, logger);
        // Same order as the other constructor: the map, parameters and logger first, then the path
        // and source that parsing relies on.
        setFilePath(filePath);
        setDefinitionSrc(definitionSrc);

        // Wrap the file input stream in a try ... catch in case it doesn't exist or unreadable
        try {
            FileInputStream  fis = new FileInputStream(filePath);
            parseStream(fis);
            fis.close();
            fis = null;
        } catch (Exception e) {
            String parms[] = { InQuotes(filePath), e.getMessage() };
            CfgError("OdCfgE0037", parms);
            logBoth("***ERROR - While processing file " + parms[0] + ", exception caught: " + parms[1]);
            e.printStackTrace();
        }
    }    
    
    
    
    // sets the string representing the sources of all definitions
    public void setDefinitionSrc(String val)
    {
        debug("setDefinitionSrc(" + val + ")");
        // Backslashes become forward slashes, so "defs\\a.xml" is stored as "defs/a.xml". val must
        // not be null, because replace is called on it.
        fDefinitionSrc = val.replace('\\', '/');
    }
    
    // gets the string representing the sources of all definitions
    public String getDefinitionSrc()
    {
        return fDefinitionSrc;
    }

    // sets the string representing the absolute file path to the configuration file
    public void setFilePath(String path)
    {
        debug("setFilePath(" + path + ")");
        fFilePath = path;
    }

    // gets the string representing the absolute file path to the configuration file
    public String getFilePath()
    {
        debug("getFilePath() => " + fFilePath);
        return fFilePath;
    }

    public void setParamDefinitions(TRouteParamDefCfg obj)
    {
        debug("setParamDefinitions");

        if (fParamDefinitions == null) {
            fParamDefinitions = new HashMap(10, (float) 10.0);
        }

        // The key is the definition's source path, so a second definition with the same source
        // path replaces the first. The map is created here if an earlier failure left it null.
        fParamDefinitions.put(obj.getSrcPath(), obj);
    }

    
    public TRouteParamDefCfg getParamDefinitions(String src)
    {
        debug("getParamDefinitions(" + src +")");
        // This covers the case where no map exists at all. A map that exists but has no entry for
        // src returns null from get below, and logs no error.
        if ( fParamDefinitions == null ) {
            String parms[] = { "routeDef" };
            CfgError("OdCfgE0022", parms);
            logBoth("***ERROR - "+parms[0]+" object is invalid.");
            return null;
        }
        return (TRouteParamDefCfg)fParamDefinitions.get(src);
    }    

    
    public HashMap getParamDefinitions()
    {
        debug("getParamDefinitions()");
        return fParamDefinitions;
    }
    
    
    /**
     * The prefix is applied only to the header line and to the invalid-configuration line, not to
     * the lines of each definition.
     */
    public String toString(String prefix)
    {
        StringBuffer buf = new StringBuffer();

        debug("toString(prefix)");
        
        buf.append(prefix+"opendeploy routes configuration\n");

        if ( !isValid() ) {
            debug("toString(prefix): not valid");
            buf.append(prefix + "    (invalid configuration)");
        } else {
            debug("toString(prefix): isValid!");
            // The loop below does not check hm for null: a valid object always has a non-empty
            // map, because parseStream sets validity true only after the isEmpty check passes.
            buf.append(super.toString()+"\n");
            buf.append("path" +"             =");
            buf.append(buildString(fFilePath, "\n"));
            
            // now do all the definitions:
            HashMap hm = getParamDefinitions();
            buf.append("param definitions:\n");
            Iterator i = hm.values().iterator();
            while (i.hasNext()) {
                TRouteParamDefCfg obj = (TRouteParamDefCfg)i.next();
                buf.append(obj.toString());
                buf.append("\n");
            }
        }
        return buf.toString();
    }
    
    public String toString()
    {
        debug("toString()");
        return toString("");
    }

    protected void initBasic(Dictionary parameters)
    {
        fParameters = parameters;
        
        // A new map is made for every call; the following clear has no entries to remove.
        fParamDefinitions = new HashMap();
        fParamDefinitions.clear();
    }
    
    protected void initBasic(Dictionary parameters, TLogger logger)
    {
        initBasic(parameters);
        // The logger is set after the basic setup, so the logging overload shares all of the plain
        // one's initialisation.
        setLogger(logger);
    }
    
    private void parseStream(InputStream   stream)
    {
        debug("parseStream(stream)");

        ErrorHandler listener = new TConfigurationErrorListener();
        Document     doc;

        // open up a parser and configure it
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Turning off external DTD loading, and both kinds of external entities below, keeps
            // parsing to the file's own content. setAttribute with an attribute name the parser
            // implementation does not recognise throws IllegalArgumentException, which this method
            // does not catch; it reaches the constructor's catch instead.
            dbf.setAttribute("http://apache.org/xml/features/nonvalidating/load-external-dtd", Boolean.FALSE);
            // never resolve external entities from the configuration file
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            DocumentBuilder parser = dbf.newDocumentBuilder();
            parser.setErrorHandler(listener);
            // now parse the stream
            doc = parser.parse(stream);
        } catch (IOException e) {
            // Each parse failure logs its own code and returns without calling SetValidity(true),
            // leaving fParamDefinitions as the empty map from initBasic.
            String parms[] = { e.getMessage() };
            CfgError("OdCfgE0007", parms);
            logBoth("***ERROR - Could not open InputStreamReader: "+parms[0]);
            e.printStackTrace();
            return;
        } catch (ParserConfigurationException e1) {
            String parms[] = { e1.getMessage() };
            CfgError("OdCfgE0013", parms);
            logBoth("***ERROR - Parser error: "+parms[0]);
            e1.printStackTrace();
            return;
        } catch (SAXException e2) {
            String parms[] = { e2.getMessage() };
            CfgError("OdCfgE0013", parms);
            logBoth("***ERROR - Parser error: "+parms[0]);
            e2.printStackTrace();
            return;
        }
        // The checks from here on run only after the stream parsed as well-formed XML.
        Element rootElement = doc.getDocumentElement();
        if (rootElement == null) {
            CfgError("OdCfgE0005", null);
            logBoth("***ERROR - Configuration information is empty or contains serious syntax error");
            return;
        }

        String rootTag = rootElement.getTagName();
        // A file whose root is not odrparms is reported with code OdCfgE0004, and none of its
        // children are read.
        if (!rootTag.equals(kTagRoot)) {
            String parms[] = { InQuotes(rootTag), InQuotes(kTagRoot) };
            CfgError("OdCfgE0004", parms);
            logBoth("***ERROR - Attempt to create " + parms[0] +" from a " + parms[1]);
            return;
        }
        // A false result from the traversal discards any definitions already stored, so one bad
        // child rejects the whole file.
        if ( !TraverseChildElements(rootElement, new TRootChildVisitor(), null)) { // null for no parent to pass in
            // Clean up the data structures and bail
            fParamDefinitions.clear();
            // Setting the map to null makes later getParamDefinitions(String) calls log OdCfgE0022
            // instead of finding nothing quietly.
            fParamDefinitions = null;
            SetValidity(false);
            return;
        }

        // check to make sure we created a configuration
        if ( fParamDefinitions.isEmpty() ) {
            // Reached when the root has no children, or only ones the visitor ignored: each
            // unknown tag returns true, so an odrparms holding just a comment-free foo element
            // ends here.
            String parms[] = {kTagRoot};
            CfgError("OdCfgE0010", parms);
            logBoth("***ERROR - Invalid " + parms[0]);
            fParamDefinitions = null;
            return;
        }
        
        // The only place this object becomes valid, after a matching root tag, a successful
        // traversal and at least one stored definition.
        SetValidity(true);
        return;
    }
    
    
    public String getXML()
    {
        debug("getXML");

        // an XML listing for a Routes file looks like the following:

        //    <?xml version="1.0" encoding="UTF-8"?>
        //    <odrparms>
        //
        //    ... lots and lots of routeDefs
        //
        //    </odrparms>
        
        StringBuffer buf = new StringBuffer();

        buf.append("<" + kTagRoot + ">\n");

        // iterate over the param definitions
        HashMap hm = getParamDefinitions();
        // A null map, left by a failed parse, is replaced by an empty iterator, so the output is
        // just "<odrparms>\n</odrparms>\n".
        Iterator i = (hm == null) ? new HashMap().values().iterator() : hm.values().iterator();
        while ( i.hasNext() ) {
            TRouteParamDefCfg obj = (TRouteParamDefCfg)i.next();
            buf.append(obj.getXML());
        }
        
        buf.append("</" + kTagRoot + ">\n");

        return buf.toString();
    }

    
    private void debug(String str)
    {
        if ( kDEBUG )
            System.err.println("TRouteParamsConfiguration."+str);
        return;
    }
    
    
    
    
    ////////////////////////////////////////////////////////////////
    //
    //  private classes of the TRouteParamsConfiguration class
    //
    ////////////////////////////////////////////////////////////////


    private class TRootChildVisitor implements TNodeVisitor
    {
        /**
         * Carries no state; it works through the outer object's parameters, definition source and
         * map.
         */
        public TRootChildVisitor()
        {
            super();
            
            return;
        }
        
        /*
         * Visit the next node and dispatch it to the route definition parser.
         */
        public boolean VisitNode (Node      node, 
                                  TBaseCfg  parent)
        {
            // Calls getParameters at each visit, so every definition sees the same parameter
            // dictionary that initBasic stored.
            Element element = (Element) node;
            String tagName = element.getTagName();
            Dictionary parameters = getParameters();
            
            // Switch on the tagName to determine which section we should open with which parser:
            if (tagName.equals("routeDef"))
            {
                // The parent given to the traversal (null from parseStream) and the current
                // definition source are passed to each new definition.
                TRouteParamDefCfg routeParamDef = new TRouteParamDefCfg(element,
                                                                                         parameters,
                                                                                         parent,
                                                                                         getDefinitionSrc());
                // Only a valid definition is stored; one with the same source path as an earlier
                // one replaces it in the map.
                if ( routeParamDef != null && routeParamDef.isValid() ) {
                    setParamDefinitions(routeParamDef);
                    return true;
                }
                // An invalid routeDef returns false, which parseStream's traversal check turns
                // into rejecting the whole file.
                String parms[] = { "route definition" };
                CfgError("OdCfgE0010", parms);
                logBoth("***ERROR - Invalid " + parms[0]);
                return false;
            }
            // An unknown element draws only a warning and returns true, so it never fails the file
            // by itself.
            String parms[] = { InQuotes(tagName) };
            CfgWarning("OdCfgW0010", parms);
            logBoth("***WARNING - Ignoring unrecognized element, " + parms[0]);
            return true;
        }
    }
}
