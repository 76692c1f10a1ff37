package com.melvaza.deploy.engine;

import com.melvaza.serverutils100.IWConfig;

import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

/**
 * Builds the XML body of a scheduled item request, plus the URL of the ControlHub servlet that
 * receives it.
 */
public class TScheduledItemXMLForCH {
    
    //servlet within ControlHub for receiving scheduled item requests
    private static String CHSERVLET = "ScheduledItemStartServlet";
    
    //ScheduledItemRequest types
    public static String WORKFLOW = "workflow";
    public static String DEPLOYMENT = "deployment";
    
    //ScheduledItemRequest text nodes names 
    private static String SCHEDULEDITEM = "scheduledItem";
    private static String ITEMTYPE = "itemType";
    private static String APPID = "appID";
    private static String NAME = "name";
    private static String OWNER = "owner";
    private static String DEPLOYSUFFIX = "deploySuffix";
    private static String KEYVALUES = "keyValues";
    private static String PARAM = "param";
    
    //hostname where ControlHub Server runs
    public static String HOSTNAME = "localhost";
    
    //method to get XML data which will be sent to control hub
    public static String getScheduledItemXMLForCH(String typeOfItem, Map attrs) throws Exception {
        //if workflow is being scheduled
        if(typeOfItem.equals(WORKFLOW)) {
            // A missing key yields null. A null APPID or name makes constructXML throw. KEYVALUES
            // must be present, because constructXML tokenizes it and a null string throws
            // NullPointerException.
            String appID = (String)attrs.get("APPID");
            // Workflows take the name from WFMODELFILENAME and deployments from DEPLOYNAME. Both
            // end up in the same <name> element.
            String name = (String)attrs.get("WFMODELFILENAME"); 
            String deploySuffix = (String)attrs.get("DEPLOYSUFFIX");  
            String keyValuePairsStr = (String)attrs.get("KEYVALUES");
            String owner = (String)attrs.get("OWNER");
            
            return constructXML(WORKFLOW, appID, name, deploySuffix, keyValuePairsStr, owner);
        }
        //if deployment is being scheduled
        else if(typeOfItem.equals(DEPLOYMENT)) {
            String appID = (String)attrs.get("APPID");
            String name = (String)attrs.get("DEPLOYNAME");
            String deploySuffix = (String)attrs.get("DEPLOYSUFFIX");  
            String keyValuePairsStr = (String)attrs.get("KEYVALUES");
            String owner = (String)attrs.get("OWNER");
            
            return constructXML(DEPLOYMENT, appID, name, deploySuffix, keyValuePairsStr, owner);
        }
        else {
            // The type match above is case-sensitive. "Workflow", for example, returns null here,
            // although constructXML itself would accept it.
            return null;
        }
        
    } 
 
	/** 
	 * utlity function to construct the XML, which will be sent over to ControlHub server.
	 * 
     * @return the XML String like:
     *          <scheduledItem>
     *          <itemType>workflow</itemType>
     *          <appID>253</appID>
     *          <name>Demo Workflow</name>
     *          <owner>owner</owner>
     *          <deploySuffix>validate</deploySuffix>
     *          <keyValues>
     *          	<param>CHOURL, http://localhost/iw-cc/servlet </param>
     *          </keyValues>
     *          </scheduledItem>
	 *
	 * @exception Exception, if the object is not as expected or some XML parsing issues
	 */
	public static String constructXML(String typeOfItem, String appID, String name, 
	                       String deploySuffix, String keyValues, String owner) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document document = db.newDocument();

			// root node for XML
			Element rootEle = document.createElement( SCHEDULEDITEM );
		
			Element itemTypeEle = null;
			// The text node always holds the lower-case constant, whatever case the caller passed.
			if( typeOfItem.equalsIgnoreCase(WORKFLOW) ) {
				itemTypeEle = document.createElement( ITEMTYPE );
				Text workflowTxt = document.createTextNode( WORKFLOW );
				itemTypeEle.appendChild( workflowTxt );
				rootEle.appendChild( itemTypeEle );
			}
			else if( typeOfItem.equalsIgnoreCase(DEPLOYMENT) ) {
				itemTypeEle = document.createElement( ITEMTYPE );
				Text deploymentTxt = document.createTextNode( DEPLOYMENT );
				itemTypeEle.appendChild( deploymentTxt );
				rootEle.appendChild( itemTypeEle );
			}
			else {
			    Exception e = new Exception( "Received invalid scheduled item. It should be either workflow or deployment." );
			    throw e;
			}
			
			// Only appID and name are checked for null or empty. Owner and deploySuffix are placed
			// in the document as given.
			if( appID == null || name == null || appID.equalsIgnoreCase("") || name.equalsIgnoreCase("")) {
			    Exception e = new Exception( "Project ID and Name cannot be null or \"\". This schedule item may not be created from ControlHub." );
			    throw e;
			}
			Element appIDEle = document.createElement( APPID );
			Text appIDTxt = document.createTextNode( appID );
			appIDEle.appendChild( appIDTxt );
			rootEle.appendChild( appIDEle );
			
			
			Element nameEle = document.createElement( NAME );
			Text nameTxt = document.createTextNode( name );
			nameEle.appendChild( nameTxt );
			rootEle.appendChild( nameEle );
			
			
			Element ownerEle = document.createElement( OWNER );
			Text ownerTxt = document.createTextNode( owner );
			ownerEle.appendChild( ownerTxt );
			rootEle.appendChild( ownerEle );
			
			Element deploySuffixEle = document.createElement( DEPLOYSUFFIX );
			Text deploySuffixTxt = document.createTextNode( deploySuffix );
			deploySuffixEle.appendChild( deploySuffixTxt );
			rootEle.appendChild( deploySuffixEle );
		
			
			Element keyValuesEle = document.createElement( KEYVALUES );
			rootEle.appendChild( keyValuesEle );
			
			// Each line of keyValues becomes one trimmed <param>, and consecutive newlines produce
			// no empty params. For example, "A, 1\n\nB, 2 " gives two params, "A, 1" and "B, 2".
			// Trim also strips a trailing "\r".
			StringTokenizer tok = new StringTokenizer( keyValues, "\n" );
			while( tok.hasMoreTokens() ) {
				Element paramEle = document.createElement( PARAM );
				Text paramTxt = document.createTextNode( tok.nextToken().trim() );
				paramEle.appendChild( paramTxt );
				keyValuesEle.appendChild( paramEle );
			}
		
			// write XML object to a String
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// The root is attached only after all its children are built. An exception above
			// leaves the document without a root.
			document.appendChild( rootEle );
			document.normalize();
			OutputFormat format = new OutputFormat( document );
			format.setIndenting( false );
		
			// Serialize DOM
			XMLSerializer serializer = new XMLSerializer( baos, format );
			// Serialize document
			serializer.serialize( document );
			// The serialized bytes are decoded as UTF-8 to form the returned string.
			return baos.toString( "UTF-8" );
		
		} catch (Exception e) {
			// Every failure, including the validation exceptions above, reaches the caller
			// unchanged.
			throw e;
		} 
		
	}
	
	/**
	 * utility function which returns the URL string which will be the end point for 
	 * sending the scheduled item request  
	 * for example: 
	 * http://localhost:80/iw-cc/ScheduledItemStartServlet
	 * @return URL String
	 */
	public static String getControlHubURL() {
	    StringBuffer stringBuf = new StringBuffer();
	    stringBuf.append( "http://" + HOSTNAME + ":" );
	    IWConfig config = IWConfig.getConfig();
	    int portNo = config.getInt("iwwebd", "http_port", 80 );
	    stringBuf.append( portNo );
	    stringBuf.append( "/iw-cc/" );
	    stringBuf.append( CHSERVLET );
	    return stringBuf.toString();
	}

}
