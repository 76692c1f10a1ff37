/*
 * Rewrites a deployment configuration XML file in two passes and writes the result to a new file.
 * genOriginNodeDeployCfg turns a routedDeployment into a plain deployment. It keeps only the
 * definition that the single deploy task uses, and it renames the chosen replication farm to
 * kSaveRepName. It then builds a fresh farm under the old name from the node map.
 * genRoutedDeployCfg reads such a file, as main shows by feeding it the first pass's output. It
 * swaps each source file system for a remoteDiff or filelist over a local directory, rebuilds the
 * farms around the saved one, and can rewrite the local host. Both passes parse with DOM, edit the
 * tree in place through the small static helpers, and print it with TXMLPrinter, returning false
 * on any failure.
 */
package com.melvaza.deploy.engine;

import com.melvaza.config100.TConfigurationErrorListener;
import com.melvaza.xml100.xml.TXMLPrinter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;

/**
 * Has no instance state; every member is static, so the two passes share nothing except the XML
 * file written by one and read by the other.
 */
public class TGenRoutedDeployCfg {
    
    /**
     * Element and attribute names, matched exactly and case-sensitively by findNode, findFarm and
     * getSpecifiedAttribute.
     */
    protected static final String kNodeRef = "nodeRef";
    protected static final String kName = "name";
    protected static final String kUseNode = "useNode";
    protected static final String kTarget = "target";
    protected static final String kTargetRules = "targetRules";
    protected static final String kArea = "area";
    protected static final String kSource = "source";
    protected static final String kDefinition = "definition";
    protected static final String kReplicationFarmSet = "replicationFarmSet";
    protected static final String kReplicationFarm = "replicationFarm";
    protected static final String kDeployment = "deployment";
    protected static final String kRoutedDeployment = "routedDeployment";
    protected static final String kUseDefinition = "useDefinition";
    protected static final String kUseReplicationFarm = "useReplicationFarm";
    
    /**
     * Name stamped on the original farm by genOriginNodeDeployCfg; genRoutedDeployCfg finds that
     * farm again only by this value, so both passes must use the same constant.
     */
    protected static final String kSaveRepName = "__IWOV__FARM";
    
    protected static final String kLocalNode = "localNode";
    protected static final String kHost = "host";
    
    protected static final String kFileList = "filelist";
    protected static final String kSourceFileSystem = "sourceFilesystem";
    protected static final String kiwStore = "iwStore";
    protected static final String kAreaDiff = "areaDiff";
    protected static final String kRemoteDiff = "remoteDiff";
    protected static final String kFileSystem = "fileSystem";
    protected static final String kFilePath = "filePath";
    protected static final String kFileListElement = "filelist";
    protected static final String kPathSpecification = "pathSpecification";
    protected static final String kPath = "path";

    protected static final String kFarmRef = "farmRef";
    protected static final String kReplicationLink = "replicationFarmLink";
    protected static final String kInternal = "internal";
    protected static final String kExternal = "external";
    
    protected static final String kDnrDeploymentJob = "dnrDeploymentJob";
    protected static final String kDnrDeploymentJobInitialSourceOnly = "dnrDeploymentJobInitialSourceOnly";
    
    
    /**
     * Returns true only after the new file has been written. Every early return leaves
     * newDeployCfgFile untouched. nodeHashMap maps node names to target areas, and endNodes lists
     * node names, compared ignoring case, whose existing nodeRef is carried over instead of
     * rebuilt.
     */
    public static boolean genOriginNodeDeployCfg(String origDeployCfgFile, String newDeployCfgFile, HashMap nodeHashMap, Vector endNodes){
        
        // A missing input file is reported by returning false before any parsing is attempted.
        FileInputStream input = null;
        
        try {
            input  = new FileInputStream( origDeployCfgFile );
        } catch ( FileNotFoundException e ) {
            e.printStackTrace(); 
            return false;
        }
        
        DocumentBuilderFactory dbf = null;
        DocumentBuilder parser = null;
        ErrorHandler listener = new TConfigurationErrorListener();
        Document doc = null;
        Element    root = null;
        
        try {
            dbf = DocumentBuilderFactory.newInstance();
            // These settings stop the parser from loading an external DTD or expanding external
            // entities, so parsing depends only on the file's own content.
            dbf.setAttribute("http://apache.org/xml/features/nonvalidating/load-external-dtd", Boolean.FALSE );
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

            parser = dbf.newDocumentBuilder();
            parser.setErrorHandler(listener);
            // Parse problems reported to TConfigurationErrorListener may surface as SAXException,
            // which is caught below and turned into false.
            doc    = parser.parse( input );
            
        } catch( IOException e ) {
            TDeploySvrEngine.log("***ERROR - Deployment config file (" + origDeployCfgFile+
                    ") has IO error: \n" + e.getMessage());
            return false;
        } catch ( javax.xml.parsers.ParserConfigurationException e ) {
            e.printStackTrace();
            TDeploySvrEngine.log("***ERROR - Deployment config file (" + origDeployCfgFile+
                    ") has XML parsing error: \n" + e.getMessage());
            return false;
        } catch ( SAXException e ) {
            TDeploySvrEngine.log("***ERROR - Deployment config file (" + origDeployCfgFile+
                    ") has XML parsing error: \n" + e.getMessage());
            return false;
        }
        
        // routedDeployment and dnrDeploymentJob are searched only among direct children, so only
        // the first routedDeployment directly under the root is used.
        root = doc.getDocumentElement();
        // Find RoutedDeployment Element.
        
        Node routedDeployment = findNode(root, kRoutedDeployment);
        
        //
        //  Check if this is DnrDeploymentJob or not
        //
        
        Node dnrDeploymentJob = findNode((Element)routedDeployment, kDnrDeploymentJob);
        // Records whether the routed deployment carries a dnrDeploymentJob, which changes the task
        // count below and is moved into the new deployment element at the end.
        boolean isDnrDeploymentJob = false;
        
        if (dnrDeploymentJob != null)
            isDnrDeploymentJob = true;
        
        
        // Get the deploy and dnrDeployment Tasks.
        
        
        Vector execDeployList = getChildElements((Element)routedDeployment);
       
        Node reqDefNode = null;
        String replicationName = "";
        String farmRef = "";
        Node execDeploy = null;
        String execUseDefinition = "";
        
        int execDeployLen =  execDeployList.size();
        
        // The dnrDeploymentJob is itself a child element, so it is not counted as a task. For
        // example, children [deploy, dnrDeploymentJob] give 2 - 1 = 1 and pass, while two deploy
        // tasks give 2 and fail.
        if (isDnrDeploymentJob) {
            execDeployLen--;
        }
    
        TDeploySvrEngine.log(" execDeployment Length = "+ execDeployLen);
        
        // Exactly one task is required; both zero and several return false before the document is
        // changed.
        if ((execDeployLen == 0) || (execDeployLen > 1)) {
            TDeploySvrEngine.log("08003", " MultiDefinition is not supported for Routed Deployment ");
            TDeploySvrEngine.log(" execDeployment Task can't be zero or greater than 1 for routed Deploy");
            return false;
            
        }
        
        // Stops at the first child element, in document order, that has a useDefinition attribute.
        // If none has one, execDeploy is left as the last child and execUseDefinition stays an
        // empty string.
        boolean notFound = true;
        for (int k = 0; (k < execDeployList.size()) && notFound; k++) {
            execDeploy = (Node) execDeployList.elementAt(k);
            NamedNodeMap execAttrib = execDeploy.getAttributes();
            for (int i = 0; i < execAttrib.getLength(); i++) {
                Node execAttrNode = execAttrib.item(i);
                String nodeName = execAttrNode.getNodeName();
                if (nodeName.equals(kUseDefinition)){
                    execUseDefinition = execAttrNode.getNodeValue();
                    TDeploySvrEngine.log(" exec attr String = "+ execUseDefinition);
                    notFound = false;
                    break;
                }
            }
        }
        
        // getElementsByTagName searches all descendants of the root, not just its direct children,
        // and returns them in document order.
        NodeList defList = root.getElementsByTagName(kDefinition);
        TDeploySvrEngine.log(" definition Length = "+ defList.getLength());
        
        
       
        Vector childrenToRemove = new Vector();
        
        
        // A definition whose name attribute equals execUseDefinition becomes reqDefNode; if
        // several match, the last one wins. Any other attribute on a definition puts it in
        // childrenToRemove, and the contains check keeps it there only once.
        for (int i = 0; i < defList.getLength(); i ++) {
            Node defNode = defList.item(i);
            TDeploySvrEngine.log("Node name = "+ defNode.getNodeName());
            TDeploySvrEngine.log("Node Value = "+ defNode.getNodeValue());
                           
            NamedNodeMap defAttribs = defNode.getAttributes();
            for (int j = 0; j < defAttribs.getLength(); j++) {
                Node defAttrNode = defAttribs.item(j);
                String defNodeName = defAttrNode.getNodeName();
                if ((defNodeName != null) && defNodeName.equals(kName)
                        && defAttrNode.getNodeValue().equals(execUseDefinition)) {
                    reqDefNode = defNode;
                }
                else if (!childrenToRemove.contains(defNode)) {
                    childrenToRemove.add(defNode);
                }
            }
        } // for definition
        
        // Removal waits until the scan ends because defList is a live NodeList; removing nodes
        // while walking it would shift the indices and skip entries.
        for (Enumeration iterator = childrenToRemove.elements(); iterator.hasMoreElements();) {
            Node child = (Node) iterator.nextElement();
            TDeploySvrEngine.log("Removing node = " + child.getNodeName());
            
            root.removeChild(child);
        }
        
        // Re-append the selected definition.

        if (reqDefNode == null) {
            TDeploySvrEngine.log(" definition " + execUseDefinition + " not found for routed Deploy");
            return false;
        }
        // appendChild first detaches reqDefNode from wherever it is, so the chosen definition
        // always ends up as the last child of the root.
        root.appendChild(reqDefNode);
        
        // The target is looked up only among the direct children of the chosen definition.
        Node targetNode = findNode((Element)reqDefNode, kTarget);
        // Stays true when there is no target or no replicationFarmLink, which means the
        // replicationFarmSet must already be in the file.
        boolean repInternal = true;
        
        if(targetNode != null) {
           // Starts from the useReplicationFarm attribute, which is null when that attribute is
           // absent; a non-empty link name below overrides it.
           replicationName = getSpecifiedAttribute(targetNode, kUseReplicationFarm);
        
           String repName = "";
           Node replicationLink = findNode((Element)targetNode, kReplicationLink);
           String nameAttr = "";
           // An internal link takes priority. An external link is used only when no internal child
           // exists, and then it marks the replication as external.
           if (replicationLink != null) {
               Node internal = findNode ((Element)replicationLink, kInternal);
               if (internal != null) {
                   nameAttr = getSpecifiedAttribute(internal, "name");
                   repName = nameAttr;
                   repInternal = true;
               }
               else {
                  Node external = findNode((Element)replicationLink, kExternal);
                  if (external != null) {
                    nameAttr = getSpecifiedAttribute(external, "name");
                    repName = nameAttr;
                    repInternal = false;
                    
                    // Replaces the external link with an internal one of the same name, so the
                    // written file names the farm through an internal link, which is the only kind
                    // genRoutedDeployCfg reads.
                    Element newInternalElement = doc.createElement(kInternal);
                    Attr nameAttribute = doc.createAttribute(kName);
                    nameAttribute.setValue(nameAttr);
                    newInternalElement.setAttributeNode(nameAttribute);
                 
                    replicationLink.replaceChild(newInternalElement, external);
                  }
               }
           }
           else {
               repName = "";
               repInternal = true;
           }
       
           // A null or empty link name leaves the useReplicationFarm value in place.
           if ((repName != null) && !repName.equals("")) {
                replicationName = repName;
            }
        }
        else {
            TDeploySvrEngine.log(" targetNode is null ");
        }
        
        Node tmpRepSet = null;
      
        Node repFarm = null;
        
        // repFarm is the first replicationFarm in the set and is not used later in this method.
        Node repSet = findNode(root, kReplicationFarmSet);
        if (repSet != null) {
            repFarm = findNode((Element)repSet, kReplicationFarm);
        }
        else {
            // An internal replication with no replicationFarmSet in the file fails here; only an
            // external one may borrow the set from odnodes.xml.
            if (repInternal) 
                return false;
            
        // Replication is external, so get the replication schema from odnodes.xml file.
        
            tmpRepSet = getReplicationSet();
            if (tmpRepSet == null) {
                TDeploySvrEngine.log("Replication Set from odnodes.xml returned null");
                return false;
            }
            
            // The set belongs to the odnodes.xml document, and a DOM node cannot be appended to a
            // different Document, so a deep copy owned by doc is made first.
            tmpRepSet = doc.importNode(tmpRepSet, true);
            root.appendChild(tmpRepSet);
            
            // Looks the set up again through the root so that repSet refers to the imported copy,
            // which is now the root's last child.
            repSet = findNode(root, kReplicationFarmSet);
            repFarm = findNode((Element)repSet, kReplicationFarm);
            TDeploySvrEngine.log(" Importing replicationFarmSet from odnodes ");
        }
        
        // get the replicationFarm Ref that is specified in targetNode.

        Vector repfarmCollection = getChildElements((Element)repSet);
        // repfarmCollection is a snapshot of the set's child elements taken before any change, so
        // the removal loop below still sees every farm after the renaming. A missing farm of that
        // name returns false.
        Element orgReplication = (Element)findFarm((Element)repSet, replicationName);
        if (orgReplication == null) {
            TDeploySvrEngine.log(" replicationFarm " + replicationName + " not found in replicationFarmSet");
            return false;
        }
        // Renaming to kSaveRepName frees the original name for the new farm and lets the second
        // pass find this farm whatever replicationName was.
        orgReplication.removeAttribute(kName);
        orgReplication.setAttribute(kName, kSaveRepName);
        
        // Removes every farm element, including orgReplication itself; any non-element children
        // such as whitespace text stay in place.
        for (Enumeration itr = repfarmCollection.elements(); itr.hasMoreElements();) {
            Node child = (Node) itr.nextElement();
            TDeploySvrEngine.log("Removing node = " + child.getNodeName());
            
            repSet.removeChild(child);
        }
        
        // The set ends with exactly two farms in this order: a new empty farm under
        // replicationName, then the saved farm. For example, a set with farms F1 and F2 and
        // replicationName F2 becomes [F2 (new), kSaveRepName (old F2 content)].
        Element newRepElement = createReplNode(doc, replicationName);
        repSet.appendChild(newRepElement);
        repSet.appendChild(orgReplication);
        
        // hm is the caller's map itself, not a copy; this pass only reads it.
        HashMap hm = nodeHashMap;
        Set entries = hm.entrySet();
        Iterator iter = entries.iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            String key = (String)entry.getKey();
            
            boolean isEndNode = false;
            // Membership in endNodes ignores case. The loop keeps scanning after a match, which
            // does not change the result.
            for (int idx= 0; idx < endNodes.size(); idx++) {
               if (key.equalsIgnoreCase((String)endNodes.get(idx)))
                    isEndNode = true;
            }
             
           if (isEndNode) {
               // End node: move its existing nodeRef from the original farm.
               
               Vector childNodeRef = getChildElements(orgReplication);
               // appendChild moves each matching nodeRef out of the saved farm into the new one.
               // Iterating the snapshot Vector keeps the loop correct while the saved farm
               // shrinks. A nodeRef without a useNode attribute would make toLowerCase fail.
               Node nodeRef = null;
               for (int k = 0; k < childNodeRef.size(); k++) {
                   nodeRef = (Node) childNodeRef.elementAt(k);
                   String useNodeValue = getSpecifiedAttribute(nodeRef, kUseNode);
                   useNodeValue = useNodeValue.toLowerCase();
                   if (key.equalsIgnoreCase(useNodeValue))  
                    newRepElement.appendChild(nodeRef);
               }
           }
           else {
               // Other nodes get a freshly built nodeRef. In main, "a" is not in endNodes ["bb"],
               // so it becomes <nodeRef useNode="a"><targetRules area="/xxx/yyy"/></nodeRef>.
               String value = (String)entry.getValue();
               Element nodeElement = constructNodeRef(doc, key, value);
               newRepElement.appendChild(nodeElement);
           }
       }
        
        // The routed deployment is replaced by a plain deployment element. Its attributes are
        // copied by value into new Attr nodes, because the old element is detached here.
        root.removeChild(routedDeployment);
       
        Element newDeployElement = doc.createElement("deployment");
        NamedNodeMap routeAttribs = routedDeployment.getAttributes();
        for (int i = 0; i < routeAttribs.getLength(); i++) {
            Node attrNode = routeAttribs.item(i);
            Attr nameAttr = doc.createAttribute(attrNode.getNodeName());
            nameAttr.setValue(attrNode.getNodeValue());
            newDeployElement.setAttributeNode(nameAttr);
        }
        
        // The single task and the optional dnrDeploymentJob are moved out of the detached
        // routedDeployment, in that order.
        newDeployElement.appendChild(execDeploy);
        
        if (dnrDeploymentJob != null) {
            newDeployElement.appendChild(dnrDeploymentJob);
        }
        
        // The new deployment element becomes the last child of the root, after the re-appended
        // definition and any imported farm set.
        root.appendChild(newDeployElement);
        try {
            String newDeployFile = newDeployCfgFile;
            OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(newDeployFile));
            TXMLPrinter filePrinter = new TXMLPrinter(writer);
            // Pretty printing is turned on. The writer is closed only when Print completes, and
            // any exception while writing returns false.
            filePrinter.SetPretty(true);
            filePrinter.Print(doc);
            writer.close();
        } catch(Exception e) {
           e.printStackTrace();
            return false;
        }
        
        return true;
    }
    
    /**
     * Scans the node's attributes linearly for an exact name match and returns its value, or null
     * when the attribute is missing. It logs every attribute name it passes, so calls inside loops
     * produce a lot of log output.
     */
    public static String getSpecifiedAttribute(Node node, String attrName) {
        NamedNodeMap nodeAttribs = node.getAttributes();
        for (int i = 0; i < nodeAttribs.getLength(); i++) {
            Node attrNode = nodeAttribs.item(i);
            TDeploySvrEngine.log(" ** Name = "+attrNode.getNodeName());
        
            if (attrNode.getNodeName().equals(attrName)) {
                TDeploySvrEngine.log(" attr Name = "+attrNode.getNodeValue());
                
                return (attrNode.getNodeValue());
            }
        }
        
        return null;
    }
    
    /**
     * Operates on a file shaped by genOriginNodeDeployCfg: the farm saved under kSaveRepName must
     * exist in a replicationFarmSet directly under the root. It returns true only after writing
     * newDeployCfgFile. When isEndNode is true it removes entries from the caller's nodeHashMap.
     */
    public static boolean genRoutedDeployCfg(String origDeployCfgFile, String newDeployCfgFile, String localHostName, 
                                                HashMap nodeHashMap, String srcDirectory, boolean isEndNode, String fileListName, boolean serverNodeHost) {
            
        FileInputStream input = null;
        boolean fileList =false;
        
        String replicationName = "";
        
        try {
            input  = new FileInputStream( origDeployCfgFile );
        } catch ( FileNotFoundException e ) {
            e.printStackTrace(); 
            return false;
        }
    
        if ((fileListName != null) && (fileListName.length() > 0)) {
            fileList = true;
        }
        DocumentBuilderFactory dbf = null;
        DocumentBuilder parser = null;
        ErrorHandler listener = new TConfigurationErrorListener();
        Document doc = null;
        Element    root = null;
        
        try {
            dbf = DocumentBuilderFactory.newInstance();
            dbf.setAttribute("http://apache.org/xml/features/nonvalidating/load-external-dtd", Boolean.FALSE );
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            parser = dbf.newDocumentBuilder();
            parser.setErrorHandler(listener);
            doc    = parser.parse( input );
            
        } catch( IOException e ) {
            TDeploySvrEngine.log("***ERROR - Deployment config file (" + origDeployCfgFile+
                    ") has IO error: \n" + e.getMessage());
            return false;
        } catch ( javax.xml.parsers.ParserConfigurationException e ) {
            e.printStackTrace();
            TDeploySvrEngine.log("***ERROR - Deployment config file (" + origDeployCfgFile+
                    ") has XML parsing error: \n" + e.getMessage());
            return false;
        } catch ( SAXException e ) {
            TDeploySvrEngine.log("***ERROR - Deployment config file (" + origDeployCfgFile+
                    ") has XML parsing error: \n" + e.getMessage());
            return false;
        }
        
        root = doc.getDocumentElement();
        
        // Every definition in the document is rewritten, and the replication name taken from each
        // overwrites the previous one, so the last definition wins.
        NodeList defList = root.getElementsByTagName(kDefinition);
        
        
        for (int i = 0; i < defList.getLength(); i ++) {
            Node defNode = defList.item(i);
            TDeploySvrEngine.log("****"+defNode.getNodeName());
            
            // The source element must be a direct child of the definition; the logging on the next
            // line dereferences it.
            Node sourceNode = findNode((Element)defNode, kSource);
            TDeploySvrEngine.log("****"+sourceNode.getNodeName());
            
            // Each child element of source, taken from a snapshot so removal does not disturb the
            // loop, is removed and replaced by a new fileSystem element that wraps a filelist or
            // remoteDiff over srcDirectory.
            Vector srcFileSystem = getChildElements((Element)sourceNode);
            for (int k = 0; k< srcFileSystem.size(); k++) {
                Node fileSys = (Node) srcFileSystem.elementAt(k);
                sourceNode.removeChild(fileSys);
                TDeploySvrEngine.log("****"+fileSys.getNodeName());
                
                Element newSrcFileSys = createSrcFileSystem(doc);
                sourceNode.appendChild(newSrcFileSys);
                
                Element newFileSys = createFileSystem(doc, srcDirectory, fileListName);
                newSrcFileSys.appendChild(newFileSys);
                // Check for the path Specification.
                
                Vector children = getChildElements((Element)fileSys);
                // Existing pathSpecification children are moved into the new element. Each other
                // child element adds a default pathSpecification with path ".". For example, old
                // children [pathSpecification, X] yield the moved one plus one default; an old
                // file system with no child elements yields none.
                for (int idx = 0; idx < children.size(); idx++) {
                    Node child = (Node) children.elementAt(idx);
                    String childName = child.getNodeName();
                    if ((childName != null) && childName.equals(kPathSpecification)) {
                        // add that to the new file System.
                        newFileSys.appendChild(child);
                    }
                    else {
                        // need to create a pathSpecification element and add it.
                        Element pathElement = constructPathNode(doc);
                        newFileSys.appendChild(pathElement);
                        
                    }
                }
                
                  
            }
            
            // A definition without a direct target child is logged and skipped by the continue, so
            // its replication link is never read.
            Node targetNode = findNode((Element)defNode, kTarget);
            
            if(targetNode != null) {
                    NamedNodeMap repAttribs = targetNode.getAttributes();
                    // Each attribute is logged, and only useReplicationFarm changes
                    // replicationName.
                    for (int idx = 0; idx < repAttribs.getLength(); idx++) {
                        Node attrNode = repAttribs.item(idx);
                        TDeploySvrEngine.log(" ** replication Name = "+attrNode.getNodeName());
                
                        if (attrNode.getNodeName().equals(kUseReplicationFarm)) {
                            
                            replicationName = attrNode.getNodeValue();
                        }
                        TDeploySvrEngine.log(" replication Name = "+ replicationName);
                    }
            }
            
            else {
                TDeploySvrEngine.log(" targetNode is null ");
                continue;
            }
            // get the replication Name.
       
            Node replicationLink = findNode((Element)targetNode, kReplicationLink);
            String nameAttr = "";
            // A name from an internal link overrides useReplicationFarm. External links are
            // ignored here, since the first pass turns them into internal ones.
            if (replicationLink != null) {
                Node internal = findNode ((Element)replicationLink, kInternal);
                if (internal != null) {
                   nameAttr = getSpecifiedAttribute(internal, "name");
                   replicationName = nameAttr;
                }
            }
           
      }
      
        
      // Get the Replication Set.
        
        Node repFarm = null;
        // repFarm is the first replicationFarm in the set, captured before any farm is renamed or
        // moved.
        Node repSet = findNode(root, kReplicationFarmSet);
        if (repSet != null) {
            repFarm = findNode((Element)repSet, kReplicationFarm);
            
            // The farm saved by the first pass is located only by kSaveRepName.
            Element orgReplication = (Element)findFarm((Element)repSet, kSaveRepName);
            
            // End node: the saved farm takes back the replication name and keeps only the nodes
            // still listed in nodeHashMap.
            if (isEndNode) {
                orgReplication.removeAttribute(kName);
                orgReplication.setAttribute(kName, replicationName);
                
                // check the nodes that have to be deleted and add the new ones if necessary.
               
                Vector childNodeRef = getChildElements(orgReplication);
                Node nodeRef = null;
                if (childNodeRef.size() > 0) {
                    // The snapshot Vector lets nodeRef elements be removed from the farm during
                    // the loop. Each useNode must be present, or toLowerCase fails.
                    for (int k = 0; k < childNodeRef.size(); k++ ) {
                        nodeRef = (Node) childNodeRef.elementAt(k);
                        String useNodeValue = getSpecifiedAttribute(nodeRef, kUseNode);
                        useNodeValue = useNodeValue.toLowerCase();
                        
                        // The lookup uses the lowercased useNode value while the map keys are left
                        // as given. In main, nodeMap2 holds "B", so a saved nodeRef with useNode
                        // "b" misses, is removed, and "B" is added back as a new nodeRef below.
                        if (nodeHashMap.get(useNodeValue) != null) {
                            // Already in this nodeHashMap.
                            nodeHashMap.remove(useNodeValue);
                        }
                        else
                            orgReplication.removeChild(nodeRef);
                    }
                }
                
                // Entries still in the map after the removals above have no nodeRef yet, so each
                // gets a new one with its value as the target area.
                if(nodeHashMap.size() > 0) {
                    Set entries = nodeHashMap.entrySet();
                    Iterator iter = entries.iterator();
                    String value = "";

                    while (iter.hasNext()) {
                        Map.Entry entry = (Map.Entry) iter.next();
                        String key = (String)entry.getKey();
                        value = (String) entry.getValue();
                        Element nodeElement = constructNodeRef(doc, key, value);
                        orgReplication.appendChild(nodeElement);
                     }
                }
                // Drops whichever farm came first in the set; in a file from the first pass that
                // is the freshly built farm. appendChild then moves the renamed saved farm to the
                // end.
                repSet.removeChild(repFarm);
                repSet.appendChild(orgReplication);
            }
        else {
                //
                // Remove all child nodes and fill in a new farm from the nodeHashMap.
                //
                // The new farm is named replicationName; the saved farm is kept after it.
           
                Vector repfarmCollection = getChildElements((Element)repSet);
            
                // Not an end node: every farm is removed from a snapshot of the set's children,
                // including the saved one, which is re-appended below.
                for (Enumeration itr = repfarmCollection.elements(); itr.hasMoreElements();) {
                    Node child = (Node) itr.nextElement();
                    TDeploySvrEngine.log("Removing node = " + child.getNodeName());
                    
                    repSet.removeChild(child);
                }
                
                
                // Same two-farm layout as the first pass: a new farm named replicationName holding
                // one nodeRef per map entry, followed by the saved farm, which keeps the name
                // kSaveRepName.
                Element newRepElement = createReplNode(doc, replicationName);
                repSet.appendChild(newRepElement);
                repSet.appendChild(orgReplication);
                
                HashMap hm = nodeHashMap;
                Set entries = hm.entrySet();
                Iterator iter = entries.iterator();
                
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    String key = (String)entry.getKey();
                    String value = (String)entry.getValue();
                    Element nodeElement = constructNodeRef(doc, key, value);
                    newRepElement.appendChild(nodeElement);
                }
      } 
      // Only a localNode that is a direct child of the root is updated, and its host is set to
      // localHostName; nothing happens when there is no such element.
      if (serverNodeHost) {
          Element localNode = (Element) findNode(root, kLocalNode);
          if (localNode != null) {
              localNode.removeAttribute(kHost);
              localNode.setAttribute(kHost, localHostName);
          }
      
      }
      
      // remove the dnrDeploymentJob if the Attribute is set.
      
      
      Node deploymentElement = findNode(root, kDeployment);
      // The deployment element must be a direct child of the root; getSpecifiedAttribute returns
      // null when the flag attribute is absent.
      String attrValue = getSpecifiedAttribute(deploymentElement, kDnrDeploymentJobInitialSourceOnly);
      boolean isDnrDeploymentJob = false;
      
      // The comparison ignores case, so "YES" or "Yes" also enables the removal.
      if ((attrValue != null )&&(attrValue.equalsIgnoreCase("yes")))
        isDnrDeploymentJob = true;
      
      Node dnrDeploymentJob = findNode((Element)deploymentElement, kDnrDeploymentJob);
      // The job is removed only when it exists and the initial-source-only flag is set.
      if ((dnrDeploymentJob != null) && isDnrDeploymentJob) {
          // remove the dnrDeploymentJob.
          deploymentElement.removeChild(dnrDeploymentJob); 
      
      }
      
      
      // Writing happens only inside the branch where a replicationFarmSet was found.
      try {
            String newDeployFile = newDeployCfgFile;
            OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(newDeployFile));
            TXMLPrinter filePrinter = new TXMLPrinter(writer);
            filePrinter.SetPretty(true);
            filePrinter.Print(doc);
            writer.close();
       } catch(Exception e) {
           e.printStackTrace();
           return false;
       }
        
        return true;
        }
        // With no replicationFarmSet under the root, nothing is written and false is returned.
        return false;
    }
    
    /**
     * Builds <pathSpecification><path name="."/></pathSpecification> in doc, unattached; the
     * caller decides where it goes.
     */
    public static Element constructPathNode(Document doc) {
        Element newPathSpecElement = doc.createElement(kPathSpecification);
        Element newPathElement = doc.createElement(kPath);
        Attr nameAttr = doc.createAttribute(kName);
        nameAttr.setValue(".");
        newPathElement.setAttributeNode(nameAttr);
        newPathSpecElement.appendChild(newPathElement);
        return newPathSpecElement;
    }
    
    /**
     * Builds <nodeRef useNode=nodeName><targetRules area=targetDir/></nodeRef>, unattached. Each
     * call makes new elements, so the same node name may appear twice in a farm.
     */
    public static Element constructNodeRef(Document doc, String nodeName, String targetDir) {
        Element newnodeRefElement = doc.createElement(kNodeRef);
        Attr nameAttr = doc.createAttribute(kUseNode);
        nameAttr.setValue(nodeName);
        newnodeRefElement.setAttributeNode(nameAttr);
        
        // Add the targetRules with the target area.
        Element  targetRulesElement = doc.createElement(kTargetRules);
        Attr  nameAttr1 = doc.createAttribute(kArea);
        nameAttr1.setValue(targetDir);
        targetRulesElement.setAttributeNode(nameAttr1);
        newnodeRefElement.appendChild(targetRulesElement);
        
        return newnodeRefElement;
    }
    
    /**
     * Builds an empty <replicationFarm name=repName/>. Callers fill it with nodeRef children
     * afterwards.
     */
    public static Element createReplNode(Document doc, String repName){
        Element newReplElement = doc.createElement(kReplicationFarm);
        Attr nameAttr = doc.createAttribute(kName);
        nameAttr.setValue(repName);
        newReplElement.setAttributeNode(nameAttr);
        return newReplElement;
       
    }
    
    /**
     * Returns an empty fileSystem element that createFileSystem's result is placed into.
     */
    public static Element createSrcFileSystem(Document doc){
        Element newSrcFileSystem = doc.createElement(kFileSystem);
        return newSrcFileSystem;
    }
    
    /**
     * A non-null, non-empty fileList gives <filelist area=areaName filePath=fileList>. A null or
     * empty one gives <remoteDiff area=areaName>. Both are returned unattached.
     */
    public static Element createFileSystem(Document doc, String areaName, String fileList) {
        
        if ((fileList != null) && (fileList.length() > 0)) {
            Element fileElement = doc.createElement(kFileListElement);
            Attr nameAttr = doc.createAttribute(kArea);
            nameAttr.setValue(areaName);
            fileElement.setAttributeNode(nameAttr);
            Attr fileAttr = doc.createAttribute(kFilePath);
            fileAttr.setValue(fileList);
            fileElement.setAttributeNode(fileAttr);
            return fileElement;
        }
        else {
            Element remoteDiff = doc.createElement(kRemoteDiff);
            Attr nameAttr = doc.createAttribute(kArea);
            nameAttr.setValue(areaName);
            remoteDiff.setAttributeNode(nameAttr);
            return remoteDiff;
        }
        
    }
    
        /**
         * Returns the first direct child element whose name equals nodeName exactly. It does not
         * search deeper and returns null when there is no match; text and comment nodes are
         * skipped.
         */
        public static Node findNode(Element element, String nodeName) {
        String currNodeName;
        
        for (Node currNode = element.getFirstChild();
            currNode != null; currNode = currNode.getNextSibling()) 
        {
             if (currNode.getNodeType() == Node.ELEMENT_NODE) {
                 currNodeName = currNode.getNodeName();
                 if (currNodeName.compareTo(nodeName)==0) {
                     return currNode;
                 }
             }
        }
        return null;
    }
    
    
    /**
     * Returns the first direct replicationFarm child whose name attribute equals farmName, or
     * null. A farm without a name attribute never matches.
     */
    public static Node findFarm(Element element, String farmName){
        String currNodeName;
        
        for (Node currNode = element.getFirstChild();
            currNode != null; currNode = currNode.getNextSibling()) 
        {
             if (currNode.getNodeType() == Node.ELEMENT_NODE) {
                 currNodeName = currNode.getNodeName();
                 if (currNodeName.compareTo(kReplicationFarm)==0) {
                   String attrValue = getSpecifiedAttribute(currNode, kName);
                   
                   if ((attrValue != null ) && (attrValue.equals(farmName)))
                        return currNode;
                 }
             }
        }
        return null;
    }

    /**
     * Copies the direct element children into a new Vector. Unlike the live NodeList from
     * getChildNodes, the copy stays fixed while callers remove or move those nodes.
     */
    public static Vector getChildElements(Element parent) {
        NodeList allChildren = parent.getChildNodes();
        Vector childList = new Vector();
    
        for (int i=0; i < allChildren.getLength(); i++) {
            Node childNode = allChildren.item(i);
            if (childNode.getNodeType() == Node.ELEMENT_NODE) { 
                Element   childElement = (Element)childNode;
                childList.addElement(childElement);
            }
        }
        return childList;
    }
    
    /**
     * Reads odnodes.xml and returns its replicationFarmSet, a direct child of its root, or null on
     * a missing file, a parse error or no such element. The node still belongs to that parsed
     * document, so callers must import it before attaching it elsewhere.
     */
    public static Node getReplicationSet() {
    
        // The file is expected at etc/odnodes.xml under the directory returned by getOdInstHome.
        String odNodes = TDeploySvrEngine.getOdInstHome()+File.separator+"etc"+File.separator+"odnodes.xml";
        FileInputStream input = null;
 
        try {
            input  = new FileInputStream( odNodes );
        } catch ( FileNotFoundException e ) {
             e.printStackTrace(); 
            return null;
        }
        
        DocumentBuilderFactory dbf = null;
        DocumentBuilder parser = null;
        ErrorHandler listener = new TConfigurationErrorListener();
        Document doc = null;
        Element    root = null;
        
        try {
            dbf = DocumentBuilderFactory.newInstance();
            dbf.setAttribute("http://apache.org/xml/features/nonvalidating/load-external-dtd", Boolean.FALSE );
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            parser = dbf.newDocumentBuilder();
            parser.setErrorHandler(listener);
            doc    = parser.parse( input );
            
        } catch( IOException e ) {
            TDeploySvrEngine.log("***ERROR - Od Nodes config file (" + odNodes+
                    ") has IO error: \n" + e.getMessage());
            return null;
        } catch ( javax.xml.parsers.ParserConfigurationException e ) {
            e.printStackTrace();
            TDeploySvrEngine.log("***ERROR - Od Nodes config file (" + odNodes +
                    ") has XML parsing error: \n" + e.getMessage());
            return null;
        } catch ( SAXException e ) {
            TDeploySvrEngine.log("***ERROR - Od Nodes config file (" + odNodes+
                    ") has XML parsing error: \n" + e.getMessage());
            return null;
        }
        
        root = doc.getDocumentElement();
        
        Node repSet = findNode(root, kReplicationFarmSet);
        if (repSet != null) {
          return repSet;
        }
        return null;
    }
     
    /**
     * Sample driver that chains the passes: the first pass writes newDeployFile, and both routed
     * calls read it, once as a non-end node and once as an end node. Return values are ignored.
     */
    public static void main(String argv[]) {
        String origDeployFile = "/melvaza/OpenDeployNG/conf/samplerepl.xml";
        String newDeployFile = "/melvaza/OpenDeployNG/conf/samplerepl1.xml";
        
        HashMap nodeMap = new HashMap();
        nodeMap.put("a", "/xxx/yyy");
        nodeMap.put("b", "/pppx/yyy");
        
        Vector endNodes = new Vector();
        // "bb" matches neither "a" nor "b", so both entries become new nodeRef elements in the
        // first pass.
        endNodes.add("bb");
        
        genOriginNodeDeployCfg(origDeployFile, newDeployFile, nodeMap, endNodes);
        
        HashMap nodeMap1 = new HashMap();
        nodeMap1.put("a1", "/xxx/yyy");
        nodeMap1.put("b2", "/pppx/yyy");
        
       String newDeployFile1 = "/melvaza/OpenDeployNG/conf/samplerepl2.xml";
        
       // Not an end node with an empty file list, so sources become remoteDiff over
       // /melvaza/sample and the localNode host is set.
       genRoutedDeployCfg(newDeployFile, newDeployFile1, "devhost.example", nodeMap1, "/melvaza/sample", false, "", true);
       
       HashMap nodeMap2 = new HashMap();
       nodeMap2.put("B", "/pppx/yyy");
        
       String newDeployFile2 = "/melvaza/OpenDeployNG/conf/samplerepl3.xml";
        
       // End node: the saved farm is renamed back and pruned against nodeMap2, whose uppercase key
       // shows how the lowercased lookup behaves.
       genRoutedDeployCfg(newDeployFile, newDeployFile2, "devhost.example", nodeMap2, "/melvaza/sample", true, "", true); 
    }
}
