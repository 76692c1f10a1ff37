/*
 * Loads a routes XML file at construction and keeps one route node, whose table maps target names
 * to node names through Perl5 patterns. The constructor records its arguments, opens the file and
 * passes the stream to parseStream. parseStream builds a DOM parser with external DTD and entity
 * loading turned off, checks the root tag and reads the two script attributes. It then lets
 * TRootChildVisitor turn each routeNode child into a TRouteNodeCfg. Each failure is reported
 * through CfgError and logBoth and returns before SetValidity(true). getNodeRefNameForName later
 * walks the kept table and returns the useNode of the first pattern that matches the whole name.
 */
package com.melvaza.config100;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Dictionary;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.PatternCompiler;
import org.apache.oro.text.regex.PatternMatcher;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;

/**
 * The routes file (etc/&lt;routeInfo routesFileName&gt;) of routed deployments:
 * <pre>
 *   &lt;odroutes scriptEngine=".." scriptFile=".."&gt;
 *     &lt;routeNode name="symbolic node name"&gt;
 *       &lt;route pattern="perl5 regex" useNode="node name"/&gt;
 *     &lt;/routeNode&gt;
 *   &lt;/odroutes&gt;
 * </pre>
 * Only the routeNode of this server's symbolic name is kept.
 */
public class TRoutesConfiguration extends TDeployBaseCfg
{
    // the class constants:

    protected static final boolean kDEBUG = false;

    /**
     * The only root tag parseStream accepts; any other root is reported as OdCfgE0004 with both
     * tag names.
     */
    public static final String kTagRoot = "odroutes";
    protected static final String kTagRouteNode = "routeNode";
    protected static final String kAttrScriptEngine = "scriptEngine";
    protected static final String kAttrScriptFile = "scriptFile";

    // the data members:

    private String fFilePath;

    /**
     * Passed to every TRouteNodeCfg the visitor builds, and named in the OdCfgE0010 error when no
     * valid route node was kept.
     */
    protected String fSymbolicName;

    /**
     * Set from the root's scriptEngine attribute using fParameters; stays unset when parsing stops
     * before the root tag check passes.
     */
    protected String fScriptEngineName;

    /**
     * Set from the root's scriptFile attribute in the same step as the engine name, so both are
     * either read or both left unset.
     */
    protected String fScriptFileName;

    /**
     * The route node kept by the visitor; null means no valid routeNode was seen, which
     * parseStream reports and getNodeRefNameForName answers with null.
     */
    protected TRouteNodeCfg fRouteNode;


    // constructor that instantiates a TRoutesConfiguration from an absolute path
    public TRoutesConfiguration(String               filePath,
                                Dictionary           parameters,
                                String               symbolicName)
    {
        super ();
        debug("constructor(" + filePath + ", parameters, " + symbolicName + ")");

        // Fields are stored before parsing because parseStream reads fParameters for attribute
        // values and the visitor reads fSymbolicName.
        fParameters = parameters;
        fFilePath = filePath;
        fSymbolicName = symbolicName;

        // Wrap the file input stream in a try ... catch in case it doesn't exist or unreadable
        try {
            // Any exception from opening or parsing, such as a missing or unreadable file, lands
            // in the catch below and is reported as OdCfgE0037.
            FileInputStream  fis = new FileInputStream(filePath);
            parseStream(fis);
            fis.close();
            fis = null;

        } catch (Exception e) {
            // parms[0] is the quoted path and parms[1] the exception message; the error record and
            // the log line use the same pair.
            String parms[] = { InQuotes(filePath), e.getMessage() };
            CfgError("OdCfgE0037", parms);
            logBoth("***ERROR - While processing file " + parms[0] + ", exception caught: " + parms[1]);
        }
    }


    public String getFilePath()
    {
        return fFilePath;
    }

    public String getScriptEngineName()
    {
        return fScriptEngineName;
    }

    public String getScriptFileName()
    {
        return fScriptFileName;
    }


    /**
     * @param name a target node name (lower case)
     * @return the useNode of the first route whose pattern matches name, or null
     */
    public String getNodeRefNameForName(String name)
    {
        debug("getNodeRefNameForName(" + name + ")");
        // Without a kept route node or a route table, every name resolves to null.
        if (fRouteNode == null || fRouteNode.getRouteTable() == null)
            return null;

        // A compiler and a matcher are made on each call, so every pattern is compiled again for
        // each lookup; matches() needs the whole name to fit the pattern, not just a part of it.
        PatternCompiler compiler = new Perl5Compiler();
        PatternMatcher matcher = new Perl5Matcher();
        // Each table value is a two-element array of pattern then useNode, tried in the order the
        // values iterate, and the first match wins. Example: if "web.*"→"nodeA" comes before
        // "web1"→"nodeB", the name "web1" yields "nodeA".
        Iterator i = fRouteNode.getRouteTable().values().iterator();
        while (i.hasNext()) {
            String[] route = (String[]) i.next();
            try {
                Pattern pattern = compiler.compile(route[0]);
                if (matcher.matches(name, pattern))
                    return route[1];
            } catch (MalformedPatternException e) {
                // A malformed pattern is logged and skipped so the routes after it can still
                // match.
                String parms[] = { InQuotes(route[0]), e.getMessage() };
                logBoth("***ERROR - Invalid route pattern " + parms[0] + ": " + parms[1]);
            }
        }
        return null;
    }


    public String toString(String prefix)
    {
        StringBuffer buf = new StringBuffer();

        buf.append(prefix + "opendeploy routes configuration\n");

        // Only a valid configuration prints its fields and route node; otherwise a single marker
        // line follows the header.
        if ( !isValid() ) {
            buf.append(prefix + "    (invalid configuration)");
        } else {
            // Unlike the header and the marker line, the field lines carry no prefix.
            buf.append(super.toString() + "\n");
            buf.append("path" + "             =");
            buf.append(buildString(fFilePath, "\n"));
            buf.append("scriptEngine" + "     =");
            buf.append(buildString(fScriptEngineName, "\n"));
            buf.append("scriptFile" + "       =");
            buf.append(buildString(fScriptFileName, "\n"));
            buf.append(fRouteNode.toString());
        }
        return buf.toString();
    }

    public String toString()
    {
        return toString("");
    }


    private void parseStream(InputStream   stream)
    {
        debug("parseStream(stream)");

        // Warnings and errors raised while parsing go to this listener.
        ErrorHandler listener = new TConfigurationErrorListener();
        Document     doc;

        // open up a parser and configure it
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // With external DTD loading and external entities turned off, parsing reads nothing
            // beyond the routes file itself.
            dbf.setAttribute("http://apache.org/xml/features/nonvalidating/load-external-dtd", Boolean.FALSE);
            // never resolve external entities from the configuration file
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            DocumentBuilder parser = dbf.newDocumentBuilder();
            parser.setErrorHandler(listener);
            // now parse the stream
            doc = parser.parse(stream);
        } catch (IOException e) {
            // Each parser failure is reported with its message, and parsing stops without touching
            // validity.
            String parms[] = { e.getMessage() };
            CfgError("OdCfgE0007", parms);
            logBoth("***ERROR - Could not open InputStreamReader: "+parms[0]);
            return;
        } catch (ParserConfigurationException e1) {
            String parms[] = { e1.getMessage() };
            CfgError("OdCfgE0013", parms);
            logBoth("***ERROR - Parser error: "+parms[0]);
            return;
        } catch (SAXException e2) {
            String parms[] = { e2.getMessage() };
            CfgError("OdCfgE0013", parms);
            logBoth("***ERROR - Parser error: "+parms[0]);
            return;
        }
        Element rootElement = doc.getDocumentElement();
        // A document without a root element is reported as empty or badly formed.
        if (rootElement == null) {
            CfgError("OdCfgE0005", null);
            logBoth("***ERROR - Configuration information is empty or contains serious syntax error");
            return;
        }

        String rootTag = rootElement.getTagName();
        if (!rootTag.equals(kTagRoot)) {
            String parms[] = { InQuotes(rootTag), InQuotes(kTagRoot) };
            CfgError("OdCfgE0004", parms);
            logBoth("***ERROR - Attempt to create " + parms[0] +" from a " + parms[1]);
            return;
        }
        // Both script settings come from the root's attributes and are resolved with the
        // construction parameters.
        fScriptEngineName = getAttribute(rootElement, kAttrScriptEngine, fParameters, false);
        fScriptFileName = getAttribute(rootElement, kAttrScriptFile, fParameters, false);

        // Each child element of the root goes to TRootChildVisitor; a false result from the
        // traversal marks the configuration invalid.
        if ( !TraverseChildElements(rootElement, new TRootChildVisitor(), null)) { // null for no parent to pass in
            SetValidity(false);
            return;
        }

        // check to make sure we found the routes of this node
        if ( fRouteNode == null ) {
            // The document parsed, but no valid routeNode was kept; the error names the routeNode
            // tag together with this server's quoted symbolic name.
            String parms[] = { kTagRouteNode + " " + InQuotes(fSymbolicName) };
            CfgError("OdCfgE0010", parms);
            logBoth("***ERROR - Invalid " + parms[0]);
            return;
        }

        SetValidity(true);
        return;
    }


    private void debug(String str)
    {
        // kDEBUG is a compile-time false, so these lines print only if the constant is changed.
        if ( kDEBUG )
            System.err.println("TRoutesConfiguration."+str);
        return;
    }


    ////////////////////////////////////////////////////////////////
    //
    //  private classes of the TRoutesConfiguration class
    //
    ////////////////////////////////////////////////////////////////


    private class TRootChildVisitor implements TNodeVisitor
    {
        /*
         * Visit the next node; keep the routeNode of this server.
         */
        public boolean VisitNode (Node      node,
                                  TBaseCfg  parent)
        {
            Element element = (Element) node;
            String tagName = element.getTagName();

            // A routeNode replaces the kept one only when it is valid, so with several valid
            // routeNode elements the last one visited wins, and an invalid one leaves the earlier
            // choice in place.
            if (tagName.equals(kTagRouteNode))
            {
                TRouteNodeCfg routeNode = new TRouteNodeCfg(element, getParameters(), parent, fSymbolicName);
                if ( routeNode.isValid() )
                    fRouteNode = routeNode;
                return true;
            }
            // Any other child tag only raises warning OdCfgW0010, and returning true lets the
            // traversal go on.
            String parms[] = { InQuotes(tagName) };
            CfgWarning("OdCfgW0010", parms);
            logBoth("***WARNING - Ignoring unrecognized element, " + parms[0]);
            return true;
        }
    }
}
