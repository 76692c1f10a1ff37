/*
 * Reads a deployment configuration XML file when constructed and records whether its root element
 * has a routedDeployment child, and the value of that child's useRouteDefinition attribute. The
 * constructor runs processConfig at once, which opens and parses the file, checks the root tag,
 * and then sets fIsRoutedDeployment and fUseRouteDefinition. The two getters only return those
 * fields. The static helpers are separate from that state: they build nodeRef and replicationFarm
 * elements in a caller's Document and find a direct child element by tag name.
 */
package com.melvaza.deploy.engine;

import com.melvaza.config100.TConfigurationErrorListener;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;

public class TRoutedDeployHelper
{
  // XML schema elements and attributes
  protected static final String kNodeRef = "nodeRef";
  /**
   * Set to true only by processConfig when a routedDeployment child is found under the root;
   * otherwise it keeps its false default.
   */
  protected boolean fIsRoutedDeployment = false;
  protected String fDeployFilePath = "";
  /**
   * Stays the empty string when routedDeployment has no useRouteDefinition attribute, so callers
   * cannot tell a missing attribute from an empty one.
   */
  protected String fUseRouteDefinition = "";
  
  protected static final String kName            = "name";
  protected static final String kUseNode          = "useNode";
  protected static final String kTarget          = "target";
  protected static final String kTargetRules          = "targetRules";
  protected static final String kArea          = "area";
  protected static final String kDefinition          = "definition";
  protected static final String kReplicationFarmSet  = "replicationFarmSet";
  protected static final String kReplicationFarm     = "replicationFarm";
  protected static final String kDeployment          = "deployment";
  protected static final String kDeployConfig        = "deploymentConfiguration";
  protected static final String kRouteDefinition     = "useRouteDefinition";
  protected static final String kRoutedDeployment    = "routedDeployment";
  
  /**
   * Parsing happens eagerly, so a missing, unreadable or malformed file makes construction fail
   * with TAgentException instead of yielding a half-initialised helper.
   */
  public TRoutedDeployHelper(String deployFilePath)
    throws TAgentException
  {
    this.fDeployFilePath = deployFilePath;
    processConfig();
  }
  
  public boolean isMultiTierRouted()
  {
    return fIsRoutedDeployment;
  }
  
  public String getUseRouteDefinition()
  {
    return fUseRouteDefinition;
  }

  
  /**
   * Returns true for a routed deployment and false otherwise. Calling it again re-parses the file,
   * but the two fields are not reset first, so values set by an earlier call are kept when the
   * file no longer has them.
   */
  public boolean processConfig()
    throws TAgentException
  {
          
    // open the data deployment file
    FileInputStream fis = null;
    try
    {
      fis = new FileInputStream(fDeployFilePath);
    } catch (FileNotFoundException e) {
      TDeploySvrEngine.log
      ("***ERROR - Deployment config file not found (" + fDeployFilePath + ")");
      TAgentException ae0 = new TAgentException ("DEPLOY_CONFIG_FILE.");
      ae0.setDetails("Deployment config file not found (" + fDeployFilePath + ")");
      throw ae0;
    } 
    
      
    boolean gotIt = false;
    Document doc = null;
    ErrorHandler listener = new TConfigurationErrorListener();
    
    try {
      // jaxp parsing code here
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      // Asks the parser not to fetch an external DTD named in a DOCTYPE. The attribute name is
      // parser-specific, and JAXP's setAttribute throws IllegalArgumentException if the
      // implementation does not recognise it.
      dbf.setAttribute("http://apache.org/xml/features/nonvalidating/load-external-dtd", Boolean.FALSE);
      // external entities are never resolved
      dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
      dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

      DocumentBuilder parser = dbf.newDocumentBuilder();
      
      // Warnings and errors go to this listener, so whether a recoverable parse error ends up as
      // the SAXException below depends on what the listener does.
      parser.setErrorHandler(listener);
      doc = parser.parse(fis);					
    } catch (IOException e) {
      TDeploySvrEngine.log
      ("***ERROR - Deployment config file (" + fDeployFilePath + ") has IO error: \n" + e.getMessage());
      TAgentException ae0 = new TAgentException ("DEPLOY_CONFIG_FILE.");
      ae0.setDetails("Deployment config file (" + fDeployFilePath + ") has IO error: " + e.getMessage());
      throw ae0;
    } catch (ParserConfigurationException e) {
      e.printStackTrace();
      TDeploySvrEngine.log
      ("***ERROR - Deployment config file (" + fDeployFilePath + ") has XML parsing error: \n" + e.getMessage());
      TAgentException ae0 = new TAgentException ("DEPLOY_CONFIG_FILE.");
      ae0.setDetails("Deployment config file (" + fDeployFilePath + ") has IO error: " + e.getMessage());
      throw ae0;
    } catch (SAXException e) {
      TDeploySvrEngine.log
      ("***ERROR - Deployment config file (" + fDeployFilePath + ") has XML parsing error: \n" + e.getMessage());
      TAgentException ae0 = new TAgentException ("DEPLOY_CONFIG_FILE.");
      ae0.setDetails("Deployment config file (" + fDeployFilePath + ") has XML parsing error: " + e.getMessage());
      throw ae0;
    }        
    
    // doc cannot be null here, because each catch above throws.
    Element rootElement = doc.getDocumentElement();
    
    // check the root element
    if (rootElement == null)
    {
      TDeploySvrEngine.log
      ("***ERROR - Deployment config file (" + fDeployFilePath + ") has no root element " +
      "(" + kDeployConfig + "). Error: \n");
      TAgentException ae0 = new TAgentException ("DEPLOY_CONFIG_FILE.");
      ae0.setDetails("Deployment config file (" + fDeployFilePath + ") has no root element " +
      "(" + kDeployConfig + "). Error: \n");
      
      throw ae0;
    }  		
    
    String rootTag = rootElement.getTagName();
    // Either root name is accepted, for example deploymentConfiguration or
    // data-deploy-configuration, but the error text names only the first.
    if (!(rootTag.equals(kDeployConfig) || rootTag.equals("data-deploy-configuration")))
    {
      TDeploySvrEngine.log
      ("***ERROR - Deployment config file (" + fDeployFilePath + ") root element is not " +
      kDeployConfig);
      TAgentException ae0 = new TAgentException ("DEPLOY_CONFIG_FILE.");
      ae0.setDetails
      ("Deployment config file (" + fDeployFilePath + ") root element is not " +
      kDeployConfig);
      throw ae0;
    }
    
    // process routedDeployment
    Node definition = findNode(rootElement,kRoutedDeployment);
    if ( definition != null )
    {
      fIsRoutedDeployment = true;
      // Now get the attributes and get the useRouteDefinition attribute
      NamedNodeMap defAttr = definition.getAttributes();
      // Every attribute is scanned for the exact name useRouteDefinition. When it is absent,
      // fUseRouteDefinition keeps whatever value it already had.
      for (int i=0; i<defAttr.getLength();i++)
      {
        Node attrNode = defAttr.item(i);
        String nodeName = attrNode.getNodeName();
        if ( nodeName != null && nodeName.equals(kRouteDefinition) )
        {
          String attrString = attrNode.getNodeValue();
          fUseRouteDefinition = attrString;
        }
      }
    }
    else // definition is null return false - this is not a routed deployment
    {
      // Both return paths close the stream. A failure to close is ignored because the document has
      // already been fully parsed.
      try { fis.close(); } catch (IOException e) {}
      fis = null;
      return false;
    }
    
    try { fis.close(); } catch (IOException e) {}
    fis = null;
    
    return true;
  }
  
  /**
   * Builds nodeRef with useNode set to nodeName and a targetRules child with area set to
   * targetDir. The element belongs to doc but is not attached to it, so the caller must append it.
   */
  public static Element constructNodeRef(Document doc,String nodeName,String targetDir,String nextDeployment)
  {
    // nodeRef
    Element newnodeRefElement = doc.createElement(kNodeRef);
    // useNode attribute
    Attr nameAttr = doc.createAttribute(kUseNode);
    
    nameAttr.setValue(nodeName);
    newnodeRefElement.setAttributeNode(nameAttr);
    
    // targetRules
    Element targetRulesElement = doc.createElement(kTargetRules);
    // area attribute
    Attr nameAttr1 = doc.createAttribute(kArea);
    nameAttr1.setValue(targetDir);
    targetRulesElement.setAttributeNode(nameAttr1);
    newnodeRefElement.appendChild(targetRulesElement);
    
    return newnodeRefElement;
    
  }
  
  /**
   * Returns a detached replicationFarm element holding one nodeRef child. Its name and useNode
   * values are fixed.
   */
  public static Element createReplNode(Document doc)
  {
    // Replicationfarm
    Element newReplElement = doc.createElement(kReplicationFarm);
    // name attribute
    Attr nameAttr = doc.createAttribute(kName);
    nameAttr.setValue("xyz");
    newReplElement.setAttributeNode(nameAttr);
    
    // nodeRef element
    Element newNodeRefElement = doc.createElement(kNodeRef);
    Attr useNodeAttr  = doc.createAttribute(kUseNode);
    useNodeAttr.setValue("a");
    newNodeRefElement.setAttributeNode(useNodeAttr);
    
    newReplElement.appendChild(newNodeRefElement);
    
    return newReplElement;
  }
  
  
  
  
  /**
   * Checks only element nodes that are direct children, with an exact, case-sensitive name match,
   * and returns the first one. For example, with children of whitespace text, then
   * <routedDeployment>, then a second <routedDeployment>, it skips the text node and returns the
   * first element. It returns null when there is no match.
   */
  public static Node findNode(Element element, String nodeName)
  {	
    for (Node currNode = element.getFirstChild(); currNode != null; currNode = currNode.getNextSibling())
    {
      if( currNode.getNodeType() == Node.ELEMENT_NODE )
      {
        String currNodeName = currNode.getNodeName();
        if( currNodeName.compareTo(nodeName) == 0 )
        {
          return currNode;
        }
      }
    }
    
    return null;
    
  }
  
  // Test only
  public static void main(String args[])
  {
    String deployFile = "/melvaza/OpenDeployNG/conf/repl.xml";
    // Parses the file at the fixed path above and prints whether it is routed. A missing file
    // surfaces as the constructor's TAgentException.
    TRoutedDeployHelper routeObj = new TRoutedDeployHelper(deployFile);
    System.out.println(" Routed = "+routeObj.isMultiTierRouted());
    
  }
  
  
}
