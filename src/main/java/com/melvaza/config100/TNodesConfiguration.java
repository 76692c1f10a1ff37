package com.melvaza.config100;

import com.melvaza.log.TLogger;
import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.PatternCompiler;
import org.apache.oro.text.regex.Perl5Compiler;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;

/**
 ** This is the root TBaseCfg type for a nodeSet configuration.
 **
 ** Interfaces:
 ** fNodeSet is a map of node names to nodes.
 ** getNodeByName looks for name in fNodeSet.
 ** getFarmByName looks for name in fNodeSet.
 ** expandTargetList(name) looks up name in fNodeSet and expands it.
 **/
public  class TNodesConfiguration extends TBaseCfg {

    /**
     * Compile-time switch: while false, debug() prints nothing and the calls cost only their
     * string building.
     */
    protected static final boolean kDEBUG = false;

    /* Attributes */

    // XML tags

    public static final String kTagRoot = "nodeSet";

    // member variables

    protected PatternCompiler fPatternCompiler;
    private   InputStream     fStream;
    private   String          fFilePath;     // the path to the xml config
    /**
     * Maps lower-cased names to TNodeSetNodeCfg or TNodeFarmCfg objects. It is set to null when
     * parsing fails or finds nothing, so every reader checks for null first.
     */
    protected HashMap         fNodeSet;
    /**
     * Maps lower-cased names to their names as written. Only "node" elements are entered here,
     * never farms.
     */
    protected HashMap         fNodeSetWithCase;
    /**
     * Keyed by route name exactly as written. It is not lower-cased, so getRouteList is
     * case-sensitive.
     */
    protected HashMap         fRouteDefinition;
    /**
     * Becomes true only when a second replicationFarmSet element is met, and that also fails the
     * whole parse.
     */
    protected boolean         fMultipleRepFarmSet = false;
    protected TReplicationFarmSetCfg fReplicationFarmSet;

    ///////////////////////////////////////////////////////////////////////
    //
    // Constructors
    //

    /**
     ** Default constructor. Here only so derived classes can use
     ** this version.
     **/
    public TNodesConfiguration()
    {
        // Left null so that compileRegularExpression creates a Perl5Compiler on first use.
        fPatternCompiler = null;
    }

    /* Construct from stream */
    public TNodesConfiguration(InputStream stream, Dictionary parameters)
    {
        // The maps must exist before parseStream, because the visitor puts entries straight into
        // them.
        initBasic(parameters);
        setStream(stream);
        parseStream(stream);
    }

    /* Construct from stream */
    public TNodesConfiguration(InputStream stream, Dictionary parameters, TLogger logger)
    {
        initBasic(parameters,logger);
        setStream(stream);
        parseStream(stream);
    }    
    
    /* Construct from file */
    public TNodesConfiguration(String filePath, Dictionary parameters)
    {
	debug("constructor:filePath: " + filePath);
        initBasic(parameters);
        setFilePath(filePath);
        try {
            // Any exception here, including a missing file, only marks the configuration invalid.
            // Callers must test isValid() rather than expect a throw.
            FileInputStream fis = new FileInputStream(filePath);
            this.parseStream(fis);
            fis.close();
            fis = null;
        }

        catch (Exception e)
        {
            SetValidity(false);
        }
    }

    /* Construct from file */
    public TNodesConfiguration(String filePath, Dictionary parameters, TLogger logger)
    {
        initBasic(parameters, logger);
        setFilePath(filePath);
        try {
            FileInputStream fis = new FileInputStream(filePath);
            this.parseStream(fis);
            fis.close();
            fis = null;
        }

        catch (Exception e)
        {
            // Same as the two-argument file constructor, but it also reports ConfgE0008 with the
            // path.
            String[] parms = new String[]
                        { filePath, "TNodesConfiguration" };
            CfgError("ConfgE0008", parms);
            SetValidity(false);
        }
        
    }

    /**
     ** Returns flag to indicate multiple tag exists or does not.
     **
     ** @return         boolean flag true MultipleRepFarmSet exists
     **                 else flag is false
     **
     **/
    public boolean isMultipleRepFarmSet() {
        // When true, isValid() is also false, because the duplicate aborts the parse.
        return fMultipleRepFarmSet;
    }
    
    ///////////////////////////////////////////////////////////////////////
    //
    // Accessors
    //

    /**
     ** Sets the pattern compiler. pass null to unset it.
     **
     ** @param          pattern a new PatternCompiler
     **/
    public void setPatternCompiler(PatternCompiler pattern)
    {
        fPatternCompiler = pattern;
    }

    /**
     ** Gets the pattern compiler.
     **
     ** @return         the current PatternCompiler
     **/
    public PatternCompiler getPatternCompiler()
    {
        return fPatternCompiler;
    }

    /**
     ** Set the stream to be parsed for this TNodesConfiguration
     */
    public void setStream( InputStream stream )
    {
        fStream = stream;
    }

    
    /**
     ** Set the file path for this TNodesConfiguration
     */
    public void setFilePath( String path )
    {
        fFilePath = path;
    }
    
    
    /**
     ** Get the filePath for this TNodesConfiguration
     */
    public String getFilePath()
    {
        return fFilePath;
    }
    

    /**
     ** Get the stream to be parsed for this TNodesConfiguration
     */
    public InputStream getStream()
    {
        return fStream;
    }

    /**
     ** Get the hash map of nodes for the configuration. Be
     ** carefult to use const form. Do to changes to the
     ** hash map. Use accessors to "Add" or "Remove" nodes.
     ** Although after the configuration has been parsed
     ** this is not really practical.
     */
    public HashMap getNodeSet()
    {
        // Null after a failed or empty parse. Keys are lower-case, so lookups must lower-case the
        // name first.
        return fNodeSet;
    }

     /**
     ** Get the hash map from the lower case node names to
     ** the node names as originally written. Be
     ** careful to use const form. Do to changes to the
     ** hash map. Use accessors to "Add" or "Remove" nodes.
     ** Although after the configuration has been parsed
     ** this is not really practical.
     */
    public HashMap getNodeSetWithCase()
    {
        return fNodeSetWithCase;
    }
    
     /**
     ** Get the hash map of route definitions for the configuration. Be
     ** careful to use const form. Do to changes to the
     ** hash map. Use accessors to "Add" or "Remove" routes.
     ** Although after the configuration has been parsed
     ** this is not really practical.
     */
    public HashMap getRouteDefinition()
    {
        return fRouteDefinition;
    }

    /**
     ** Returns the replication farm set object reference
     *
     * @return fReplicationFarmSet
     */
    public TReplicationFarmSetCfg getReplicationFarmSetRef()
    {
        return fReplicationFarmSet;
    }

    ///////////////////////////////////////////////////////////////////////
    //
    // Public methods
    //

    /**
     ** Returns the number of nodes in this node configuration
     */
    public int size()
    {
        // Returns 0, not an exception, when a failed parse has nulled the node set.
        if (getNodeSet() != null) {
        	return getNodeSet().size();
        } else
        	return 0;
    }

    /**
     ** Returns a TNodeSetNodeCfg for the given id. Returns
     ** null if id is not in the list. Note that this method
     ** only searches for nodes that are part of a node set;
     ** it never returns a TNodeSetNodeCfg from a farm.
     */
    public TNodeSetNodeCfg getNodeByName(String nameKey)
    {
        // The key is not lower-cased here, so a mixed-case name finds nothing even if the node
        // exists.
        HashMap hm = this.getNodeSet();
        if (hm != null && hm.containsKey(nameKey)) {
            Object obj = hm.get(nameKey);
            // A farm stored under the same name yields null, not a node.
            if (obj instanceof com.melvaza.config100.TNodeSetNodeCfg) {
                return (TNodeSetNodeCfg) obj;
            }
        }
        return null;
    }
    /**
     ** Finds the TNodeFarmCfg component's name that matches the given
     ** id. Returns null if id is not in list.
     */
    public TNodeFarmCfg getFarmByName(String nameKey)
    {
                            // As in getNodeByName, nameKey must already be lower-case to match.
                            if ((getNodeSet() != null) && (getNodeSet().containsKey(nameKey))) {
                Object obj = getNodeSet().get(nameKey);
                if (obj instanceof com.melvaza.config100.TNodeFarmCfg)
                    return (TNodeFarmCfg) obj;
            }
        return null;
    }

    /**
     * Synchronized so that concurrent first calls create only one default compiler.
     */
    public synchronized Pattern compileRegularExpression(String regex)
        throws MalformedPatternException
    {
        if (fPatternCompiler == null)
        {
            fPatternCompiler = new Perl5Compiler();
        }

        return fPatternCompiler.compile(regex);
    }


    public String toString(String prefix)
    {
        // Only the first two lines get the prefix. The superclass text and the field lines are
        // appended without it.
        StringBuffer buf = new StringBuffer();
        buf.append (prefix + "node set configuration\n");
        if (! this.isValid())
            buf.append (prefix + "    (invalid configuration)");
        buf.append (super.toString() + "\n");
        buf.append("pattern compiler =");buf.append(buildString(fPatternCompiler, "\n"));
        buf.append("stream           =");buf.append(buildString(fStream, "\n"));
        buf.append("path             =");buf.append(buildString(fFilePath, "\n"));
        buf.append (TSetFormatter.setToString (getNodeSet()));
        return buf.toString();
    }

    public String toString()
    {
        return toString ("");
    }


    /**
     ** Returns a hash table of names for parameter substitution.
     ** The list includes all of the nodeSet names, quoted and
     ** followed by their comments where present.
     */

    public HashMap makeMenuList()
    {
        // Pre-allocate 10 buckets

        HashMap list = new HashMap(10, (float) 10.0);


        // Example: key "web1" with comment "edge" stores InQuotes("web1 (edge)") under "web1";
        // with no comment it stores InQuotes("web1"). Keys stay lower-case.
        HashMap hm = getNodeSet ();
        if ((hm != null) && (!hm.isEmpty())) {
            Iterator i = hm.keySet().iterator();
            while (i.hasNext()) {
                String id = i.next().toString();
                // Every value must be a TBaseCfg, which holds for both nodes and farms put in by
                // the visitor.
                TBaseCfg obj = (TBaseCfg) hm.get(id);
                String comment = obj.getComment();
                if (comment == null)
                    list.put(id, InQuotes(id));
                else {
                    StringBuffer buf = new StringBuffer();
                    buf.append(id + " (" + comment + ")");
                    list.put(id, InQuotes(buf.toString()));
                }
            }
        }

        return list;
    }
    
    /**
     ** Return the stop node list for an identified list.
     */
    public HashMap expandTargetList(String id)
    {
	    debug ("expandTargetList(" + id + ")");
        // Lower-cased to match the keys stored by TRootChildVisitor, so "Web1" and "web1" give the
        // same expansion.
        id = id.toLowerCase();
        debug ("Converted ID: " + id);

        // Pre-allocate 10 buckets

        HashMap list = new HashMap(10, (float) (10.0));

        // The result is a set held as a map from each node name to itself. An unknown id or a
        // failed parse gives an empty map.
        HashMap nodeSet = getNodeSet();
        if ((nodeSet != null) && (!nodeSet.isEmpty())) {
                TBaseCfg obj = (TBaseCfg) nodeSet.get(id);
                if (obj != null) {
                    // Anything that is not a node is cast to TNodeFarmCfg; only those two types
                    // are stored in fNodeSet.
                    if (obj instanceof com.melvaza.config100.TNodeSetNodeCfg)
                    	list.put(obj.getName(), obj.getName());
                    else
                        list.putAll(this.expandNodeFarm((TNodeFarmCfg) obj));
                }
        }

	    debug ("Returning list of size: " + list.size());

        return list;
    }


    /**
     **  Returns true if farm contains nodeName. Can be direct or indirect
     */
    public boolean Contains(String farmId, String nodeId)
    {
        // farmId is lower-cased by expandTargetList, but nodeId is matched as given, so it must
        // use the case of the expanded names.
        HashMap list = this.expandTargetList(farmId);

        return list.containsKey(nodeId);
    }

    /**
	* Returns symbolic name for node name
	*/

	public String getSymbolicName(String hostName) {

        // Requires a successfully parsed configuration, since the node set is used without a null
        // check. hostName must not be null.
        debug ("getSymbolicName");

		HashMap hm = getNodeSet ();


		Iterator i = hm.keySet().iterator();
		while (i.hasNext()) {
			String id = i.next().toString();
			
			TBaseCfg obj = (TBaseCfg) hm.get(id);
		
			// Farms are skipped. Only nodes carry a host name.
			if (obj instanceof com.melvaza.config100.TNodeSetNodeCfg) {
				TNodeSetNodeCfg nodeSetNode = (TNodeSetNodeCfg) obj;
		
				// An invalid node met before the match ends the search with null. HashMap order is
				// unspecified, so whether a matching node is reached can vary.
				if(nodeSetNode.isValid()) {
					
					String nodeName = nodeSetNode.getHostName();
                    nodeName = nodeName.toLowerCase();
					
					// The host comparison ignores case. The returned value is the node name as
					// written in the file, not the host name.
					if (nodeName.equals(hostName.toLowerCase())) {
					    debug ("\nNodeSet: " + id + " => " + nodeSetNode.getHostName() + "\n");

					    HashMap hm1 = getNodeSetWithCase();
                        String nodeWithCase = (String) hm1.get(id);
					    return nodeWithCase;
					}
				}
				else {
					debug("Invalid TNodeSetNodeCfg\n");
					return null;
				}
			}
		}
		
		return null;

	}
	
	//
	// Initialization
	//
    
    /* Init with default values */
    protected void initBasic(Dictionary parameters)
    {
        fParameters         = parameters;
        fPatternCompiler    = null;
        // Pre-allocate 10 buckets
        fNodeSet            = new HashMap(10, (float) (10.0));
        fNodeSetWithCase    = new HashMap(10, (float) (10.0));
        fRouteDefinition    = new HashMap(10, (float) (10.0));
        fNodeSet.clear();
        fNodeSetWithCase.clear();
        fRouteDefinition.clear();
    }

    /* Init with default values */
    protected void initBasic(Dictionary parameters, TLogger logger)
    {
        // first initialize previous values
        initBasic(parameters);
        
        // then set with logger
        setLogger (logger);
    }    
    
    //
    // XML parsing
    //

    /**
     ** Parse the stream
     */

    private void parseStream(InputStream stream)
    {
        // Create the tree.

        debug("parseStream(stream)");

        Document doc;
        ErrorHandler listener = null;
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // These settings keep the parser from fetching external DTDs or resolving external
            // entities, so only the given stream is read.
            dbf.setAttribute("http://apache.org/xml/features/nonvalidating/load-external-dtd", Boolean.FALSE);
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            listener = new TConfigurationErrorListener();
            DocumentBuilder parser = dbf.newDocumentBuilder();
            parser.setErrorHandler(listener);

            // IO and SAX failures are reported by CfgError and the method returns. It does not
            // reach SetValidity(true).
            doc = parser.parse( stream );
        } catch (IOException e) {
            String[] parms = new String[]
                        { e.getMessage() };
            CfgError("ConfgE0003", parms);
            return;
        } catch (SAXException e) {
            String[] parms = new String[]
                        { e.getMessage() };
            CfgError("ConfgE0004", parms);
            return;
        }
        catch (ParserConfigurationException e) {
            System.out.println("ParserConfigurationException ");
            e.printStackTrace();
            String[] parms = new String[]
                        { e.getMessage() };
            CfgError("ConfgE0004", parms);
            return;
         }

        // verify the rootElement is called "nodeSet"

        Element rootElement = doc.getDocumentElement();
        if (rootElement == null) {
            CfgError("ConfgE0005", null);
            return;
        }
        String rootTag = rootElement.getTagName();
        // The root tag is compared with exact case, so "NodeSet" is rejected with ConfgE0006.
        if (!rootTag.equals(kTagRoot)) {
            String[] parms = new String[]
                        {InQuotes(rootTag)};
            CfgError("ConfgE0006",parms);
            return;
        }

        // Visit all of the children of the RootElement

        boolean success =
            TraverseChildElements(
                rootElement,
                new TRootChildVisitor(),
                null);

        // After a failure both node maps are nulled, so lookups return null or an empty result.
        // The route map and any saved replication farm set are kept.
        if (!success) {
            fNodeSet.clear();
            fNodeSetWithCase.clear();
            fNodeSet = null;
            fNodeSetWithCase = null;
            SetValidity(false);
            debug("TraverseChildElement returned false ");
            return;
        }
        // check that we did not find an empty list
        if (fNodeSet.isEmpty()) {
            debug(" parseStream : fNodeSet is invalid!!!");
            SetValidity(false);
            fNodeSet = null;
            return;
        }
        SetValidity(true);
    }

    ///////////////////////////////////////////////////////////////////////
    //
    // Private methods
    //

    private class TRootChildVisitor implements TNodeVisitor
    {
        public TRootChildVisitor()
        {
        }

        public boolean VisitNode (Node node, TBaseCfg parent)
        {
            // The cast assumes TraverseChildElements passes only element nodes.
            Element element = (Element) node;
            String tagName = element.getTagName();
            Dictionary parameters = getParameters();

            debug(" TRootChildVisitor: VisitNode: Element tagname = " + tagName);

            if (tagName.equals("node")) {
                // Invalid nodes are dropped without stopping the parse. Each reports its own
                // errors.
                TNodeSetNodeCfg nodeSetNode  = new TNodeSetNodeCfg(element, parameters, parent);
                if ((nodeSetNode != null) && (nodeSetNode.isValid())) {
                    String nodeWithCase = nodeSetNode.getName();
                    // The name is lower-cased before it is stored. A later node or farm whose name
                    // differs only in case replaces the earlier entry.
                    nodeSetNode.setName(nodeSetNode.getName().toLowerCase());
                    fNodeSet.put(nodeSetNode.getName(), nodeSetNode);
                    fNodeSetWithCase.put(nodeSetNode.getName(),nodeWithCase);
                }
            }
            else if (tagName.equals("nodeFarm")) {
                TNodeFarmCfg nodeFarm  = new TNodeFarmCfg(element, parameters, parent);
                if ((nodeFarm != null) && (nodeFarm.isValid())) {
                    // Farms get no fNodeSetWithCase entry, so getSymbolicName can only return node
                    // names.
                    nodeFarm.setName(nodeFarm.getName().toLowerCase());
                    fNodeSet.put(nodeFarm.getName(), nodeFarm);
                }

            } else if(tagName.equals("routeDefinition")) {
                TDefinitionRouteCfg routeFarm  = new TDefinitionRouteCfg (element, parameters, parent);
                if ((routeFarm != null) && (routeFarm.isValid())) {
                    addRouteDefinition(routeFarm.getName(), routeFarm);
                }
                
            } else if(tagName.equals("replicationFarmSet")) {
                debug("TRCV: found ReplicationFarmSet");

                // Multiple replication farm sets are not allowed
                if(fReplicationFarmSet != null) {
                    String[] parms = new String[]
                              { (InQuotes("replicationFarmSet")) };
                    CfgError("OdCfgE0002", parms);
                    fMultipleRepFarmSet = true;
                    // A false result makes parseStream drop the node maps and mark the
                    // configuration invalid.
                    return false;
                }

                TReplicationFarmSetCfg farmSet = new TReplicationFarmSetCfg(element,parameters,false, parent);
                // An invalid set is rejected only when it is non-empty. An empty or a valid set is
                // saved.
                if ((farmSet != null) && (!farmSet.isValid()) && (!farmSet.isEmpty())) {
                    String[] parms = new String[]
                        { "Deployment configuration", (InQuotes("replicationFarmSet")) };
                    CfgError("OdCfgE0012", parms);
                }
                else {
                    debug("Saving replicationFarmSet"); 
                    fReplicationFarmSet = farmSet;
                }
            }
            else {
                String[] parms = new String[]
                            { InQuotes(tagName), TNodesConfiguration.kTagRoot.toString() };
                // An unknown child element only raises a warning, and traversal continues.
                CfgWarning("ConfgW0001", parms);
            }
            return true;
        }

    }
    
    /**
     ** Adds a route definition to the fRouteDefinition hash map. This code
     ** is just here to deal with consistency approx. In other words
     ** we will not have multiple threads here.
     */
    private void addRouteDefinition(String key, Object obj)
    {
            if (fRouteDefinition != null) {
                    fRouteDefinition.put(key, obj);
            }
    }

    /**
     ** Returns a Route list for the given key. Returns
     ** null if key is not in the list.
     */
    public TDefinitionRouteCfg getRouteList(String key) {

            // The cast expects only TDefinitionRouteCfg values, which addRouteDefinition receives
            // from the visitor.
            Object obj = null;
             if (fRouteDefinition != null) {
                      obj = fRouteDefinition.get(key);
                      return (TDefinitionRouteCfg)obj;
            }
             return null;
    }

	private HashMap expandNodeFarm(TNodeFarmCfg farm)
	{
	// Pre-allocate 10 buckets
	HashMap list = new HashMap(10, (float) (10.0));
	
	// Values are either nodes, added by name, or TNodeFarmRefCfg references, which are expanded
	// further.
	HashMap farm_hm = farm.getNodeFarm();
	if ((farm_hm != null) && (!farm_hm.isEmpty())) {
            Iterator i = farm_hm.values().iterator();
            while (i.hasNext()) {
                    TBaseCfg farmObj = (TBaseCfg)i.next();
                    if (farmObj != null) {
                        if (farmObj instanceof com.melvaza.config100.TNodeSetNodeCfg)
				list.put(farmObj.getName(), farmObj.getName());
                        else
                            list.putAll(this.expandFarmRefs((TNodeFarmRefCfg) farmObj));
                    } else {
                        debug ("FARMOBJ is NULL!!!");
                    }
            }
	}
	
	return list;
	}

private HashMap expandFarmRefs(TNodeFarmRefCfg farmref)
{
	// Pre-allocate 10 buckets

	HashMap list = new HashMap(10, (float) (10.0));
		
	// Node references are added by their string value as written, without lower-casing.
	HashMap ref_hm = farmref.getNodeRefs();
    if ((ref_hm != null) && (!ref_hm.isEmpty())) {
            Iterator j = ref_hm.values().iterator();
            while (j.hasNext()) {
                    String nodeName = j.next().toString();
		    list.put(nodeName, nodeName);
	    }
    }

	// Farm references go back through expandTargetList, so nested farms expand recursively and
	// their ids are lower-cased.
	ref_hm = farmref.getFarmRefs();
    if ((ref_hm != null) && (!ref_hm.isEmpty())) {
            Iterator k = ref_hm.values().iterator();
            while (k.hasNext()) {
                    list.putAll(this.expandTargetList(k.next().toString()));
	    }
    }
	return list;
}


    ///////////////////////////////////////////////////////////////////////
    //
    // Debug Support
    //

    private void debug (String str)
    {
        if (kDEBUG) System.out.println (str);
    }

    
	/**
	 ** Temporary test code
	 */
	public static void main(String [] argv)
	{        
	        
	        // Parameters are null, so attributes are read without substitution values.
	        String nodesFile = "/melvaza/OpenDeployNG/etc/samplenodes.xml";
	        System.out.println("Nodes file "+nodesFile);
	        TNodesConfiguration nodesCfg = new TNodesConfiguration(nodesFile, null);
	        if (!nodesCfg.isValid()) {
	            System.out.println("Could not find file '"+ nodesFile +"' or resulting object is not valid.");
	            return;
	        }
	        
	        HashMap hm = nodesCfg.getRouteDefinition();
	       
	        Set entries = hm.entrySet();
		Iterator i = entries.iterator();
                    while (i.hasNext()) {
                     
                      Map.Entry entry = (Map.Entry)i.next();
                      Object key = entry.getKey();
                      System.out.println("Key = " + key);
                      TDefinitionRouteCfg routeDef = (TDefinitionRouteCfg) entry.getValue();
                      LinkedList nodeList = routeDef.getNodeList();
                      ListIterator iter = nodeList.listIterator();
                      while (iter.hasNext()) {                      
                          TNodeInfo nodeInfoObj = (TNodeInfo) iter.next();
                          System.out.println(" fromNode = "+ nodeInfoObj.getFromNode());
                          System.out.println(" ToNode = "+ nodeInfoObj.getToNode());
                      }
                     
                    }

                    // Looks up the route named "route" exactly, since route keys keep their case.
                    String route = "route";
                    System.out.println("Get route Definition for =" + route);
                    TDefinitionRouteCfg routeDef = nodesCfg.getRouteList(route);
                    if (routeDef != null) {
                       LinkedList nodeList = routeDef.getNodeList();
                       ListIterator iter = nodeList.listIterator();
                       while (iter.hasNext()) {                      
                          TNodeInfo nodeInfoObj = (TNodeInfo) iter.next();
                          System.out.println(" fromNode = "+ nodeInfoObj.getFromNode());
                          System.out.println(" ToNode = "+ nodeInfoObj.getToNode());
                        }
                     }
		
	}
    

    
}
