package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
* 
* This class handles the definition of a nodeSet's routing to other nodes.
* Each route is a pair of a fromNode and a toNode.
* 
*/

public class TDefinitionRouteCfg extends TBaseCfg 
	implements Serializable
{

	//************************************************************************
	//**
	//**  Private Constants
	//**
	//************************************************************************

	protected final static boolean kDEBUG = false;

	//************************************************************************
	//**
    //**  Constant Values
	//**
	//************************************************************************
	
	//Tag to define this definition
	public final static String kTagRoot = "routeDefinition";
	
	//Tag to define a node in the deploy model
	public final static String kTagNodeInfo = "nodeInfo";

	//************************************************************************
	//**
	//**  Members - node routes of this definition
	//**
	//************************************************************************
	
	protected LinkedList 					fNodeList;
	/**
	 * Holds the route built most recently, or null if none has been built.
	 */
	protected TNodeInfo						fNodeInfo;	

	
    //************************************************************************
    //**
    //**  Public Methods
    //**
    //************************************************************************

    //
    //  Constructors
    //
	
	/** 
	 * Constructor based on a root element only.
	 *
	 */
	public TDefinitionRouteCfg( Element rootNode) {
		// No parameters and no parent.
		this(rootNode, null, null);
	}
	/**
	* Creates a valid object instance with only a name and no user data. 
	* 
	*/
	public TDefinitionRouteCfg( String name) {
		super(name);
		// Marked valid with no routes; fNodeList stays null.
		fIsValid = true;
	}
	
	/** 
	 * 
	 */
	public String toString() {
		//override TBaseCfg with less detail
		StringBuffer buf = new StringBuffer();
		debug ("toString()");
		
		if (!isValid()) {
			//flag the invalid attribute
			buf.append("        (invalid node set node configuration)" );
		} else {
			buf.append(getName()+":"  );
		}
		
		return buf.toString();
	}
	
	/** 
	 * Constructor based on a document.
	 *
	 */
	public TDefinitionRouteCfg( Element rootNode, 
							 Dictionary parms, 
							 TBaseCfg parent 
							) {  
		super( rootNode, parms, false, parent);
				
		//
        //  Check the root tag
        //
        String rootTag = rootNode.getTagName();
        if (rootTag.equals(TDefinitionRouteCfg.kTagRoot)) {
            //  The tag matches  -- great! do nothing
        } else {
            //  The tag does not match -- rats!
            String[] parameter = new String[2];
            parameter[0] = TDefinitionRouteCfg.kTagRoot.toString();
            parameter[1] = InQuotes(rootTag);
            // Returns with no routes built. Unlike the other failure paths, no SetValidity call is
            // made here.
            CfgError("ConfgE0001", parameter);
            return;
        }

        //
        //  Handle child elements of "routeDefinition".
        //
        debug ("constructor: rootTag = " + rootTag);
        debug ("constructor: rootTag.name = " + getName());
        debug ("constructor: rootTag.comment = " + getComment());

        // The first failing child makes the whole definition invalid. Routes added before that
        // child stay in fNodeList.
        if ( ! TraverseChildElements(rootNode, new TDefinitionRouteCfgChildVisitor(), parent)) {
            SetValidity(false);
            return;
        }

        // Reached only when every child is a complete nodeInfo.
        SetValidity(true);
	}
	
	/** 
	 * Builds the XML representation of this route definition.
	 * 
	 * @return String
	 */
	public String getXML() {
		StringBuffer buf = new StringBuffer();
		debug ("getXML");
		
		//do object details
		buf.append("<" +kTagRoot +" ");
		buf.append("name=\"" + getName() + "\">" +"\n" );
		LinkedList nodeList = getNodeList() ;
		// With no routes the element is written empty. Example for name r1: the opening tag
		// `<routeDefinition name="r1">`, a newline, then `    </routeDefinition>`.
		if (nodeList == null) nodeList = new LinkedList();
		
		ListIterator iter = nodeList.listIterator();
		while ( iter.hasNext() ) {
			TNodeInfo nodeInfoObj = (TNodeInfo)iter.next() ;
			buf.append("        <" +kTagNodeInfo +" ");
			buf.append("fromNode=" + InQuotes(nodeInfoObj.getFromNode())+" ");
			buf.append("toNode=" +InQuotes(nodeInfoObj.getToNode()) +"/" +">" +"\n" );
		}
		
		//close of tag
		buf.append("    </" +kTagRoot +">" +"\n" );

		return buf.toString();
	}
	
	
	/** 
	 * Builds the XML representation of this route definition.
	 * The nodeSet argument is not used.
	 * 
	 * @return String
	 */
	public String getXML(Map nodeSet) {
		// Produces exactly the same output as getXML().
		StringBuffer buf = new StringBuffer();
		debug ("getXML");
		
		//do object details
		buf.append("<" +kTagRoot +" ");
		buf.append("name=\"" + getName() + "\">" +"\n" );
		LinkedList nodeList = getNodeList() ;
		if (nodeList == null) nodeList = new LinkedList();
		
		ListIterator iter = nodeList.listIterator();
		while ( iter.hasNext() ) {
			TNodeInfo nodeInfoObj = (TNodeInfo)iter.next() ;
			buf.append("        <" +kTagNodeInfo +" ");
			buf.append("fromNode=" + InQuotes(nodeInfoObj.getFromNode())+" ");
			buf.append("toNode=" +InQuotes(nodeInfoObj.getToNode()) +"/" +">" +"\n" );
		}
		
		//close of tag
		buf.append("    </" +kTagRoot +">" +"\n" );

		return buf.toString();
	}
	
	//************************************************************************
    //**
    //**  Private Methods
    //**
    //************************************************************************
	
    private void debug(String msg) {
    }
	
	//************************************************************************
    //**
    //**  Private Visitor Class 
    //**
    //************************************************************************ 

    /**
     * TDefinitionRouteCfgChildVisitor handles XML child elements of kTagRoot 
     */  
	private class TDefinitionRouteCfgChildVisitor implements TNodeVisitor
    {
		public TDefinitionRouteCfgChildVisitor() { }

        public boolean VisitNode(Node n, TBaseCfg parent) 
		{
			Element pe = (Element)n;
			String tagName = pe.getTagName();
			Dictionary parms = getParameters();

			debug("TNFRCV:VisitNode: tagName = " + tagName);
			
			// Only nodeInfo is accepted. Any other child invalidates the definition, unlike
			// TDefinitionCfg, which only warns about unknown children.
			if ( tagName. equals(kTagNodeInfo)) {
				//each nodeInfo must have both a from and a to node
				
				//build the data object 
				TNodeInfoRefCfg	nodeInfo =  new TNodeInfoRefCfg(pe, parms, parent); 
				
				String fromNode = nodeInfo.getFromNode();
				String toNode = nodeInfo.getToNode();
				
				//check for null or empty
				if (fromNode == null || fromNode.equals("")){
					fromNode = null ;
					SetValidity(false);
					return false ;
				}
				if (toNode == null || toNode.equals("")){
					toNode = null ;
					SetValidity(false);
					return false ;
				}
				// Routes are kept in document order. Duplicate from/to pairs are not checked.
				addNodeList(buildNodeInfo(fromNode, toNode));
			}else {
					SetValidity(false);
					return false ;
		    }
			return true ;
			
		}	

    }
	
	/** Adds a node route to the list, creating the list on first use.
	 *
	 */
	private void addNodeList( TNodeInfo nodeInfo){
		// Created on the first route, so getNodeList returns null until a route is added.
		if (fNodeList == null){
			fNodeList = new LinkedList();
		}
		fNodeList.add(nodeInfo);
	}
	public LinkedList getNodeList(){
		return fNodeList;
	}
	
	/**
	 * Creates a node route and keeps it as the current one.
	 */
	private TNodeInfo buildNodeInfo(String fromNode, String toNode){
		debug ("addNodeInfo("+fromNode+")");
		fNodeInfo = new TNodeInfo(fromNode, toNode);
		return fNodeInfo;
	}
	public TNodeInfo getNodeInfo(){
		return fNodeInfo ;
	}

}
