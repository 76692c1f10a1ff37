/*
 * Loads node definitions and named node groups from an XML configuration whose root is either
 * nodeSet or odConfiguration wrapping a nodeSet, and writes them back as nodeSet XML. Each
 * constructor first creates empty maps, then records the stream or path, then calls parseStream,
 * which builds a DOM with external entities turned off, finds the nodeSet element and hands each
 * child element to TRootChildVisitor. The visitor fills fNodeSet (node name to TNodeSetNodeCfg)
 * and fGroupSet (group name to list of node-name strings). A failed traversal or an empty node set
 * marks the object invalid and sets fNodeSet to null. The static getXML methods reverse the
 * process.
 */
package com.melvaza.config100;

import com.melvaza.log.TLogger;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;

/**
 * TAdminNodesConfiguration holds a HashMap of TNodeSetNodeCfgs,
 * loaded from the admin odservers.cfg file.  With the new odConfiguration root
 * element in the config file, the nodeSet element is looked up inside it, and
 * nodeGroup elements define named groups of nodes.
 *
 */

public class TAdminNodesConfiguration extends TBaseCfg {

 	// Debugging
	protected static final boolean	kDEBUG = false;

	// XML-related stuff
	public	static final String		kTagRoot = "nodeSet";
        /**
         * When the document root has this tag, the first nodeSet element anywhere inside it is
         * used as the node list.
         */
        public  static final String             kNewTagRoot = "odConfiguration";
	public  static final String             kGroupTag = "nodeGroup";
        protected static final String           kAttrGroupName = "name";
        protected static final String           kAttrGroupNodes = "nodes";

	// Instance variables

	private InputStream			fStream;
	private String				fFilePath;
	/**
	 * Keyed by node name; set to null when parsing fails in traversal or yields no nodes, so
	 * callers of getNodeSet must allow for null.
	 */
	protected HashMap			fNodeSet;
        /**
         * Maps a group name to a List of trimmed node-name Strings; the names are not checked
         * against fNodeSet.
         */
        protected HashMap                       fGroupSet;

	// Constructors

	public TAdminNodesConfiguration () {
	}

	/**
	 * @param stream InputStream from which to read the configuration.
	 */
	public TAdminNodesConfiguration (InputStream stream) {
		// The maps must exist before parseStream runs, because the visitor writes straight into
		// them.
		initBasic();
		// Kept only so toString can report it.
		setStream(stream);
		parseStream(stream);
	}

	/**
	 * @param stream an InputStream from which to read the configuration.
	 * @param logger an TLogger object into which to record any errors
	 */
	public TAdminNodesConfiguration (InputStream stream, TLogger logger) {
		initBasic(logger);
		setStream(stream);
		parseStream(stream);
	}

	/**
	 * This method accepts a file name and reads the file.
	 * @param filePath A String containing the file name.
	 */
	public TAdminNodesConfiguration (String filePath) {
		// parseStream reports its own parse errors, so the catch below mostly handles a missing or
		// unreadable file.
		debug( "constructor:filePath: " + filePath);
		initBasic();
		setFilePath(filePath);
		FileInputStream fis;
		try {
		    fis = new FileInputStream (filePath);
		    parseStream(fis);
		    fis.close();
		    fis = null;
		}
		catch (Exception e) {
		    // This variant has no logger, so a failure only clears validity and reports nothing.
		    SetValidity(false);
		}
	}

	/**
	 * This method accepts a file name and an TLogger object and reads the
	 * file.
	 * @param filePath String containing the file name
	 * @param logger TLogger object
	 */
	public TAdminNodesConfiguration (String filePath, TLogger logger) {
		initBasic(logger);
		setFilePath(filePath);

		FileInputStream fis;
		try {
		    fis = new FileInputStream (filePath);
		    parseStream (fis);
		    fis.close();
		    fis = null;
		}
		catch (Exception e) {
		    String[] parms = new String[2];
		    parms[0] = filePath;
		    parms[1] = "TAdminNodesConfiguration";
		    // The error carries the file path and the class name as its two parameters.
		    CfgError("ConfgE0008", parms);
		    SetValidity(false);
		}
	}

	// Methods

	public void setStream (InputStream stream) {
		fStream = stream;
	}

	public void setFilePath (String path) {
		fFilePath = path;
	}

	public String getFilePath() {
		return fFilePath;
	}

	public InputStream getStream() {
		return fStream;
	}

	public HashMap getNodeSet() {
		return fNodeSet;
	}

        public HashMap getGroupSet() {
                return fGroupSet;
        }

	/**
	 * Returns 0 rather than failing when a bad parse has nulled the node map.
	 */
	public int size() {
		if (getNodeSet() != null)
		    return getNodeSet().size();
		else
		    return 0;
	}

	/**
	 * Returns null both for an unknown name and for a value that is not a TNodeSetNodeCfg.
	 */
	public TNodeSetNodeCfg getNodeByName(String nameKey) {
		HashMap hm = getNodeSet();
		if (hm!=null && hm.containsKey(nameKey)) {
			Object obj = hm.get(nameKey);
			if (obj instanceof TNodeSetNodeCfg) {
			    return (TNodeSetNodeCfg) obj;
			}
		}
		return null;
	}

	// Inherited Methods

	public String toString(String prefix) {
		StringBuffer buf = new StringBuffer();

		buf.append(prefix+"node set configuration\n");
		if (!isValid())
			buf.append(prefix+"    (invalid configuration)");
		buf.append(super.toString()+"\n");
		buf.append("stream           =");
		buf.append(buildString(fStream, "\n"));
		buf.append("path             =");
		buf.append(buildString(fFilePath, "\n"));
		buf.append(TSetFormatter.setToString(getNodeSet()));
		buf.append(TSetFormatter.setListToString(getGroupSet()));

		return buf.toString();
	}

	public String toString() {
		return  toString("");
	}

    /**
     * Builds the nodeGroup element for one group in xml format.
     * @return  the nodeGroup element with its name and comma separated nodes.
     */
    public static String getGroupXML(String groupName, List nodeList) {
        StringBuffer buff = new StringBuffer();
        buff.append("<" + kGroupTag);
        buff.append(" " + kAttrGroupName + "=" + InQuotes(groupName, "\"\""));
        buff.append(" " + kAttrGroupNodes + "=" + InQuotes(convertNodeList(nodeList), "\"\""));
        buff.append("/>");
        return buff.toString();
    }

    /**
     * Joins the Strings with commas and no trailing separator, e.g. [a, b, c] gives "a,b,c"; an
     * empty list gives "". Elements that are not Strings fail the cast.
     */
    private static String convertNodeList(List nodes) {
        Iterator nodeIter = nodes.iterator();
        StringBuffer buff = new StringBuffer("");

        if (nodeIter.hasNext()) {
          buff.append((String)nodeIter.next());
          while (nodeIter.hasNext()) {
              buff.append("," + (String)nodeIter.next());
          }
        }
        
        return buff.toString();
    }
          
    /**
     * Emits every node element first, then one nodeGroup element per group, each indented four
     * spaces; order follows the maps' iteration order. nodeSet must be non-null, while groupSet
     * may be null or empty.
     */
    public static String getXML(Map nodeSet, Map groupSet) {
        StringBuffer buff = new StringBuffer();
        buff.append("<" + kTagRoot +">\n");
        Iterator i = nodeSet.values().iterator();
        while(i.hasNext()) {
            TNodeSetNodeCfg node = (TNodeSetNodeCfg)i.next();
            buff.append("    " + node.getXML() + "\n");
        }
        if ( groupSet != null && !groupSet.isEmpty() ) {
            Iterator i1 = groupSet.keySet().iterator();
            while(i1.hasNext()) {
                String groupName = (String)i1.next();
                List nodeList = (List)groupSet.get(groupName);
                buff.append("    "+getGroupXML(groupName, nodeList) + "\n");
            }
        }
        buff.append("</" + kTagRoot + ">\n");
        return buff.toString();
    }

	/**
	 * Writes the configuration in xml format to the printwriter object.
	 * @param out PrintWriter in which to write the elements in xml
	 */
  public static void getXML (PrintWriter out, Map nodeSet, Map groupSet) {
    // Same layout as the String version but printed line by line to out.
    out.println("<" + kTagRoot +">");
		Iterator i = nodeSet.values().iterator();
    while(i.hasNext()) {
      TNodeSetNodeCfg node = (TNodeSetNodeCfg)i.next();
      out.println("    " + node.getXML());
    }
		if ( groupSet != null && !groupSet.isEmpty() ) {
        Iterator i1 = groupSet.keySet().iterator();
        while(i1.hasNext()) {
            String groupName = (String)i1.next();
            List nodeList = (List)groupSet.get(groupName);
            out.println("    "+getGroupXML(groupName, nodeList));
        }
    }
		out.println("</" + kTagRoot +">");
  }

	/**
	 * Maps each node id to a quoted menu label, e.g. id "n1" with comment "primary" becomes
	 * InQuotes("n1 (primary)"), and "n1" alone when there is no comment. A null or empty node set
	 * gives an empty map.
	 */
	public HashMap makeMenuList() {
		HashMap list = new HashMap(10, (float)10.0);
		HashMap hm = getNodeSet();
		if (hm == null || hm.isEmpty())
		    return list;
		Iterator i = hm.keySet().iterator();
		while(i.hasNext()) {
		    String id = i.next().toString();
		    TBaseCfg obj = (TBaseCfg) hm.get(id);
		    String comment = obj.getComment();
		    if (comment == null) {
				list.put(id, InQuotes(id));
		    }
		    else {
				list.put(id,
					 InQuotes(id + " (" + comment + ")"));
		    }
		}
    	return list;
	}
	
	// Returns the id of the node whose host name matches, ignoring case
	public String getSymbolicName (String hostName) {
		debug("getSymbolicName");
		HashMap hm = getNodeSet();
		
		Iterator i = hm.keySet().iterator();
		while(i.hasNext()) {
		    String id = i.next().toString();
		    TBaseCfg obj = (TBaseCfg) hm.get(id);
		    if ( obj instanceof TNodeSetNodeCfg ) {
			TNodeSetNodeCfg nodeSetNode = (TNodeSetNodeCfg)obj;
			if (nodeSetNode.isValid()) {
			    String nodeName = nodeSetNode.getHostName().toLowerCase();
			    if ( nodeName.equals(hostName.toLowerCase())) {
				debug("\nNodeSet: " + id + " => " +
				      nodeSetNode.getHostName() + "\n");
				return id;
			    }
			} else {
				debug("Invalid TNodeSetNodeCfg\n");
				return null;	
			}						    
		    }
		}
		return null;
	}	
	
	// Protected Methods
	
	protected void initBasic() {
		fNodeSet = new HashMap(10, (float)10.0);
                fGroupSet = new HashMap(10, (float)10.0);
		fNodeSet.clear();
                fGroupSet.clear();
	}

	protected void initBasic(TLogger logger) {
		initBasic();
		// The logger is attached only after the maps are created.
		setLogger(logger);
	}

	// Private Methods


	private void parseStream (InputStream stream) {
	    
		debug("parseStream(stream)");

		// Receives warnings and errors raised by the parser while it reads the document.
		ErrorHandler listener = new TConfigurationErrorListener();

		Document doc;
		try {
		    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		    // Stops the parser from fetching an external DTD.
		    dbf.setAttribute("http://apache.org/xml/features/nonvalidating/load-external-dtd", Boolean.FALSE);
		    // External entities are not resolved
		    dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		    dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		    DocumentBuilder parser =dbf.newDocumentBuilder();
		    parser.setErrorHandler(listener);
		    doc = parser.parse(stream);
                    
		}
		catch (IOException e) {
		    // On I/O failure the error is reported and the method returns without changing
		    // validity.
		    String[] parms = new String[1];
		    parms[0] = e.getMessage();
		    CfgError("ConfgE0003", parms);
		    return;
		}
		catch (SAXException e1) {
		    // Malformed XML is reported as ConfgE0004, again leaving validity as it was.
		    String[] parms = new String[1];
		    parms[0] = e1.getMessage();
		    CfgError("ConfgE0004", parms);
		    return;
		}
                catch (ParserConfigurationException e2) {
                    // A parser setup failure is printed to standard output and also reported as
                    // ConfgE0004.
                    System.out.println("ParserConfigurationException ");
                    e2.printStackTrace();
                    String[] parms = new String[1];
                    parms[0] = e2.getMessage();
                    CfgError("ConfgE0004", parms);
                    return;
                }
                
		Element rootElement = doc.getDocumentElement();
		// A document without a root element is reported as ConfgE0005.
		if (rootElement == null) {
		    CfgError("ConfgE0005", null);
		    return;
		}
		String rootTag = rootElement.getTagName();
	        // A nodeSet root is used directly; an odConfiguration root is replaced by its first
	        // nodeSet element in document order; any other root tag is reported as ConfgE0006 with
	        // the quoted tag name.
	        if ( rootTag.equals(kTagRoot) == false ) {
                    if (  rootTag.equals(kNewTagRoot) == false ) {
		    	String[] parms = new String[1];
		        parms[0] = InQuotes(rootTag);
		    	CfgError("ConfgE0006", parms);
			return;		
                    } else {
                        NodeList nodelist = doc.getElementsByTagName(kTagRoot);
                        // Only the first nodeSet is read; any later ones are ignored.
                        rootElement = (Element) nodelist.item(0);
                        debug("my rootElement = " + rootElement.toString());
                    }
		}
		// The visitor returns false for a nodeGroup without a name; that discards every node
		// collected so far and marks the object invalid, but fGroupSet keeps whatever was stored.
		if (TraverseChildElements(rootElement, new TRootChildVisitor(),
					  null) == false) {
                    fNodeSet.clear();
		    fNodeSet = null;
		    SetValidity(false);
                    debug("TraverseChildElement returned false ");
		    return;
		}
		
		// A file holding only groups and no valid node is treated as invalid.
		if (fNodeSet.isEmpty()) {
                    debug( " parseStream : fNodeSet is invalid!!!");
                    SetValidity(false);
                    fNodeSet = null;
                    return;
		}
		
 		SetValidity(true);
	}


	// Debugging

	private void debug(String str)
	{
	    // kDEBUG is a compile-time false, so this output is off unless the constant is changed.
	    if (kDEBUG)
	    	System.out.println(str);
	}

	// Private Classes

	/**
	 * Visitor for the root node child element traversal.
	 */

	private class TRootChildVisitor implements TNodeVisitor {
		public TRootChildVisitor() {
			// Nothing to do
		}

		public boolean VisitNode(Node node, TBaseCfg parent) {
			// The cast assumes the traversal passes only element nodes.
			Element element = (Element) node;
			String tagName = element.getTagName();
			debug( " TRootChildVisitor: VisitNode: Element tagname = " + tagName);
			// Invalid node entries are dropped without a message; a later node with the same name
			// replaces an earlier one.
			if (tagName.equals("node")) {
			    TNodeSetNodeCfg nodeSetNode =
				new TNodeSetNodeCfg(element, null, parent);
			    if (nodeSetNode != null && nodeSetNode.isValid()) {
				nodeSetNode.setName(nodeSetNode.getName());
				fNodeSet.put(nodeSetNode.getName(), nodeSetNode);	
			    }
			}
                        else if (tagName.equals(TAdminNodesConfiguration.kGroupTag)) {

                            // The group name is required; a missing or empty name is reported as
                            // ConfgE0002 and aborts the whole traversal.
                            String groupName = getAttribute(element, kAttrGroupName, null, false);
                            if ( groupName == null || groupName.equals("")) {
                                String[] parms = new String[2];
                                parms[0] = kAttrGroupName;
                                parms[1] = kTagRoot;
                                CfgError("ConfgE0002", parms);
                                return false;
                            }
                            List nodeList = null;
                            String nodes = getAttribute(element, kAttrGroupNodes, null, false);
                            // A group whose nodes attribute is missing or empty is not stored at
                            // all, e.g. name="g" with no nodes attribute leaves fGroupSet without
                            // "g". A repeated group name replaces the earlier list.
                            if ( nodes != null && !nodes.equals("")) {
                                nodeList = getNodeList(nodes);
                            }
                            if ( nodeList != null ) {
                                fGroupSet.put(groupName, nodeList);
                            }
                                
                        }
			else {
			    // Unknown child tags only raise warning ConfgW0001, and traversal continues.
			    String[] parms = new String[2];
			    parms[0] = InQuotes(tagName);
			    parms[1] = kTagRoot.toString();
			    CfgWarning("ConfgW0001", parms);
			}
			return true;	
		} // VisitNode()
		
	} // TRootChildVisitor

        /**
         * Splits on commas and trims each token, e.g. " a , b" gives [a, b]. StringTokenizer skips
         * empty tokens, so "a,,b" gives [a, b], but a whitespace-only token such as in "a, ,b" is
         * trimmed to "" and still added.
         */
        private List getNodeList(String nodes) {
            List nodeList = new ArrayList();
            if (nodes != null && !nodes.trim().equals("")) {
      	        StringTokenizer tok = new StringTokenizer(nodes,",");
      	        while (tok.hasMoreTokens()) {
      		    String node = tok.nextToken().trim();
      		    if (node == null) {
      		        continue;
      		    }
      		    nodeList.add(node);
      	        }
            }
            return nodeList;
        }
        
        /**
         * Loads the fixed path with no logger and prints each group followed by its member nodes.
         */
        public static void main(String[] args) {
            String nodesFile = "/melvaza/AdminServer/odadmin/config/odservers.cfg";
            System.out.println("Nodes file "+nodesFile);
            TAdminNodesConfiguration nodesCfg = new TAdminNodesConfiguration(nodesFile, null);
            if (!nodesCfg.isValid()) {
                System.out.println("Could not find file '"+nodesFile+"' or resulting object is not valid.");
                return;
            }
            HashMap hm = nodesCfg.getGroupSet();
            Set entries = hm.entrySet();
            Iterator i = entries.iterator();
            while ( i.hasNext()) {
                Map.Entry entry = (Map.Entry)i.next();
                Object key = entry.getKey();
                System.out.println("Key = "+key);
                List nodeList = (List)entry.getValue();
                for (ListIterator iter = nodeList.listIterator(); iter.hasNext();) {
                    String nodeName = (String)iter.next();
                    System.out.println(" Node = "+nodeName);
                }
            }
        }
}

// End TAdminNodesConfiguration
