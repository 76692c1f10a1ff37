/*
 * Builds, in memory, a data-deploy configuration document for one named definition of a deployment
 * configuration. It can write that document to a temporary file and run the data deploy engine
 * against it. The constructor creates an empty DOM and then walks every source area and its path
 * specifications. Each path specification that has a db loader yields one or two named
 * sub-deployments: an extended-attribute dump, an XML file-list load, or both. These are chained
 * under a single "master" deployment. Callers read isValid and getErrMsg before calling
 * writeConfigFile. Static helpers split a master file list into one file list per target area and
 * pull the sub-deployment names back out of configuration text.
 */
package com.melvaza.deploy.engine;

import com.melvaza.config100.TAreaDiffCfg;
import com.melvaza.config100.TConfigurationErrorListener;
import com.melvaza.config100.TDbLoaderCfg;
import com.melvaza.config100.TDbLoaderCustomCfg;
import com.melvaza.config100.TDefinitionCfg;
import com.melvaza.config100.TDeploymentConfiguration;
import com.melvaza.config100.TEaAndXmlDataCfg;
import com.melvaza.config100.TExtAttrDataCfg;
import com.melvaza.config100.TFilelistCfg;
import com.melvaza.config100.TPathSpecificationCfg;
import com.melvaza.config100.TPathWithFiltersCfg;
import com.melvaza.config100.TRemoteDiffCfg;
import com.melvaza.config100.TSourceAdapterBaseCfg;
import com.melvaza.config100.TSourceCfg;
import com.melvaza.config100.TSourceFileSystemCfg;
import com.melvaza.config100.TSourceTeamSiteCfg;
import com.melvaza.config100.TTargetCfg;
import com.melvaza.config100.TTargetFileSystemCfg;
import com.melvaza.config100.TTargetPathCfg;
import com.melvaza.config100.TTargetTeamSiteCfg;
import com.melvaza.config100.TXmlDataCfg;
import com.melvaza.dd100.dd.IWDataDeploy;
import com.melvaza.dd100.dd.TDbSchemaUtils;
import com.melvaza.dd100.syncdb.DDUtil;
import com.melvaza.xml100.xml.TXMLPrinter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.StringReader;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;

/**
 * This class represents a dd-synchronous deployment within a macro deployment
 *
 */
public class TODDDSyncDeployment {

    /**
     * Becomes true only on the last step of processDbLoaderSections, so any early return there
     * leaves the object invalid.
     */
    private boolean fIsValid = false;              // Default value is false
    private TDeploymentConfiguration fDepCfg;      // Top level containing the config
    /**
     * Stays null until writeConfigFile has created the temporary file.
     */
    private String fDdConfigFilePath = null;      // path of the generated DD config file
    private boolean fIsDcrDeployment = false;      // for xmlData 
    private boolean fIsEADeployment = false;       // for extAttrData
    /**
     * Holds one area path per path specification that has a db loader, in traversal order, after
     * target defaults and overrides are applied.
     */
    private Vector  fTargetAreaPaths = new Vector();
    /**
     * Holds only non-empty path specification names, so it can be shorter than fTargetAreaPaths,
     * and its indexes need not line up with it.
     */
    private Vector  fPathSpecNames = new Vector(); 
    /**
     * A path specification carrying both extended-attribute and XML data adds two to this count.
     */
    private int fTotalDeployments = 0;           // includes XML and EA deployments

    /**
     * Sub-deployment names in creation order; they become the exec-deployment entries of the
     * master deployment, so their order is the run order.
     */
    private Vector       fSubDeploymentNames = new Vector();
    /**
     * Incremented in singleDeploymentElement, not in processDbLoaderSections.
     */
    private int          fNumEaSubDeployments = 0;
    /**
     * Comma-separated global path specification numbers of the extended-attribute sub-deployments,
     * for example "0,2".
     */
    private StringBuffer fEaSubDepIdList = new StringBuffer();
    /**
     * Parameter names mapped to file paths; invokeEA2XMLDeployment passes each entry as a
     * name=value argument and getFile2StringProperties copies them.
     */
    private Properties   fEAFileMaps = new Properties();
    private Properties   fEATrgtFileMaps = new Properties();
    private Document     fDocument = null;
    private TMacroDeploy fParent = null;
    /**
     * Can be set even when the object ends up valid, because the /.iwmnt warning writes here
     * without failing the build.
     */
    private String       fErrMsg = null;

    /**
     * The database loader object
     */
    private TDbLoaderCfg fDbLdr = null;

    /**
     * Names of all enclosing elements and attributes
     * used to build the document structure for dd deployment parsing
     * @exclude
     */
    public static final String kRootElementName = "data-deploy-configuration";
    public static final String kDeploymentElements = "data-deploy-elements";
    public static final String kClientElementName = "client";
    public static final String kSourceElementName = "source";
    public static final String kXmlSourceElementName = "xml-source";
    public static final String kTSEASourceElementName = "teamsite-extended-attributes";
    public static final String kPathElementName = "path";
    public static final String kDeploymentElementName = "deployment";
    public static final String kExecDeploymentName = "exec-deployment";
    public static final String kDestinationElementName = "destinations";
    public static final String kDatabaseElementName = "database";
    public static final String kXmlFormattedDataElementName = "xml-formatted-data";
    
    /**
     * The same prefix names extended-attribute sub-deployments (eafile_s0_p1) and their source
     * file variables ($eafile_3); kFileListNamePrefix plays the same two roles for XML
     * sub-deployments.
     */
    public static final String kDumpFilePrefix = "eafile_";
    public static final String kFileListNamePrefix = "filelist_";
    public static final String kPathSpecNamePrefix = "ps_name_";

    /**
     * Initialize XML Document
     * by building it from the deployment configuration
     */
    public TODDDSyncDeployment(TDeploymentConfiguration cfg, String defName, TMacroDeploy md)
    {
        // The document must exist before processDbLoaderSections runs, because that method creates
        // every element through fDocument.
        fDepCfg = cfg;
        fParent = md;
        fDocument = createDocObject();
        processDbLoaderSections(defName);
    }
    
    //
    // Create document
    //
    private Document createDocObject()
    {
        // The error listener is attached to the builder, but newDocument parses nothing.
        ErrorHandler listener = new TConfigurationErrorListener();
        Document doc = null;
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBldr = dbf.newDocumentBuilder();
            
            docBldr.setErrorHandler(listener);

            doc = docBldr.newDocument();
        } catch(ParserConfigurationException e) {
            // On this exception the method returns null, and the constructor's first createElement
            // call then throws a NullPointerException.
            e.printStackTrace();
        }
        return doc;
    }

    //
    // Needs to be called after processDbLoaderSections() is called
    //
    public String writeConfigFile() throws Exception {
       	// The temporary file goes into the db directory under the install home and is named ddcfg
       	// followed by generated characters and .xml; File.createTempFile throws IOException if
       	// that directory does not exist.
       	File odTmpDir = new File(TDeploySvrEngine.getOdInstHome() + File.separator + "db");
    	File ddConfigFile = File.createTempFile("ddcfg", ".xml", odTmpDir);
    	fDdConfigFilePath = ddConfigFile.getAbsolutePath();

        fParent.log("Generated DD config file path : "+fDdConfigFilePath);

        FileOutputStream outStream = new FileOutputStream(ddConfigFile);
        
        // The encoding is fixed, so the writer branch is the one taken, and the file is written as
        // UTF-8 with that encoding passed to the printer.
        String encoding = "UTF-8";
        TXMLPrinter printer = null;
        OutputStreamWriter writer = null;
        
        if (encoding != null && encoding.trim().length() != 0) {
            writer = new OutputStreamWriter(outStream, encoding);
            printer = new TXMLPrinter(writer, encoding);
        }
        else {
            printer = new TXMLPrinter(outStream);
        }
        printer.SetPretty(true);		
        printer.Print(fDocument);
        // The writer is closed before the raw stream so its buffered characters are flushed into
        // the file. Exceptions from any step propagate to the caller.
        if (writer != null) {
            writer.close();
        }
        outStream.close();
        return fDdConfigFilePath;
    }

    //
    // processDbLoaderSections() is within section <source>
    // But we are processing at the level of single dbloader
    // 
    private void processDbLoaderSections(String defName) {
            
        // The definition is looked up by name and used without a null check.
        TDefinitionCfg def = fDepCfg.getDefinitionByName(defName);
        TSourceCfg src = def.getSource();
        Vector srcRepos = src.getSrcRepositoriesInSeq();
        HashMap srcSet = src.getSet();

        // The root is appended before validation, so an invalid configuration still leaves a
        // document holding an empty root element.
        Element rootElement = fDocument.createElement(kRootElementName);
        fDocument.appendChild(rootElement);

        if ((srcRepos == null) || (srcRepos.size() == 0) || (srcSet == null)) {
            fIsValid = false;
            fErrMsg = "Invalid configuration of <source> Section";
            return;            
        }

        // 
        // Number of areas
        //
        Collection srcColl = srcSet.values();
        // The array follows the HashMap's iteration order, and index i into it is matched against
        // index i of srcRepos.
        Object[] srcArr = srcColl.toArray();
        
        Element ddElements = fDocument.createElement(kDeploymentElements);
        Element clientElement = fDocument.createElement(kClientElementName);
        int pathSpecNum = 0;
        fParent.log("Number of deploy-type elements: "+srcArr.length);
        for (int i = 0; i < srcArr.length; i++) { // i = area number
            Object srcEl = srcArr[i];
            // A non-null entry in the ordered repository list replaces the map value at the same
            // index. srcRepos therefore needs at least as many entries as the map, or Vector.get
            // throws ArrayIndexOutOfBoundsException.
            if (srcRepos.get(i) != null) // deviation from previous equiv. group
                srcEl = srcRepos.get(i);
            
            // Getting the areas
            String srcAreaPath = ((TSourceAdapterBaseCfg)srcEl).getAreaName();
            
            // strip off /.iwmnt as a prefix from srcAreaPath on Unix-like platforms
            String src_area_path = new String(srcAreaPath);
            // Only on platforms whose os.name lacks "Win". The area path is rewritten there; for
            // example, /.iwmnt/areas/a1 becomes /areas/a1, and the warning is kept in fErrMsg.
            if ( System.getProperty("os.name").indexOf("Win")  == -1) {
                String srcPath = null;
                if ( File.separatorChar == '\\' ) {
                	srcPath = src_area_path.replace('\\', '/');
                } else {
                    srcPath = src_area_path;
                }
                if ( srcPath.startsWith("/.iwmnt") ) {
                    String msg = "WARNING: Prefix /.iwmnt not permitted in src area path " + srcAreaPath + ". Stripping off /.iwmnt.";
                    fErrMsg = msg;
                    fParent.log(msg);
                    srcPath = srcPath.substring("/.iwmnt".length());
                    srcAreaPath = srcPath;
                }
            }
            
            // This logged value is replaced later by a target area for every path specification
            // that has a db loader.
            fParent.log("  Source Area: " + srcAreaPath);
            
            // Path specifications for this area
            Vector pathSpecs = ((TSourceAdapterBaseCfg)srcEl).getPathSpecifications();

            Element deploymentElement = null;

            fParent.log("  Number of Pathspecs: " + pathSpecs.size());
            
            // j restarts at 0 in each area, but pathSpecNum counts every specification across all
            // areas. If area 0 has two specifications, area 1's first one has j=0 and
            // pathSpecNum=2.
            for (int j = 0; j < pathSpecs.size(); j++) { // j = pathspec number
                TPathSpecificationCfg pathSpec = (TPathSpecificationCfg)pathSpecs.elementAt(j);
                TDbLoaderCfg dbLdr = null;
                
                // A null specification stops the whole build, leaving the document partly filled
                // and fIsValid false.
                if (pathSpec == null) {
                    fIsValid = false;
                    fErrMsg = "Invalid configuration of <pathSpecification> Section";
                    return;                
                }
               
                // add dd related deployments for each DB deployment
                dbLdr = pathSpec.getDbLoader();
                if (dbLdr == null) { // has NO dbloader
                    fParent.log("    pathSpec["+j+"] has no dbLoader");
                    // Specifications without a loader still advance pathSpecNum, so the global
                    // numbers stay aligned with specification positions.
                    pathSpecNum++;
                    continue;
                }
                // has a dbloader
                fParent.log("    pathSpec["+j+"] has dbLoader");
                // Keeps only the most recent loader; isDbLoaderPresent depends solely on whether
                // any loader was seen.
                fDbLdr = dbLdr;

                // The area path defaults to the first target of the definition
                TTargetCfg targ = def.getTarget();
                Vector targVec = targ.getTargetSet();
                if (targ.isTargetFileSystem()) {
                    TTargetFileSystemCfg targFs = (TTargetFileSystemCfg)targVec.elementAt(0);
                    srcAreaPath = targFs.getAreaString();
                }
                else if (targ.isTargetTeamSite()) {
                    TTargetTeamSiteCfg targTS = (TTargetTeamSiteCfg)targVec.elementAt(0);
                    srcAreaPath = targTS.getAreaString();
                }
                // Backslashes become forward slashes on Windows-style separators, so the generated
                // paths always use '/'.
                if ( File.separatorChar == '\\' ) {
                    srcAreaPath = srcAreaPath.replace('\\', '/');
                }

                String dbschemaFileFromEaData = null;
                String dbschemaFileFromXmlData = null;
                TXmlDataCfg xmlData = dbLdr.getXmlDataCfg();
                TExtAttrDataCfg eaData = dbLdr.getExtAttrDataCfg();
                TEaAndXmlDataCfg eaAndXmlData = dbLdr.getEaAndXmlDataCfg();
                // A combined extended-attribute-and-XML configuration replaces both separately
                // configured data sections.
                if (eaAndXmlData != null) {
                    xmlData = eaAndXmlData.getXmlDataCfg();
                    eaData = eaAndXmlData.getExtAttrDataCfg();
                }
                // A missing or absent schema file aborts the build; setting fIsDcrDeployment first
                // means the flag can be true even on failure.
                if (xmlData != null) {
                    dbschemaFileFromXmlData = xmlData.getSchemaMapFile();
                    fIsDcrDeployment = true;
                    if (isDbschemaValid(dbschemaFileFromXmlData) == false) {
                        fIsValid = false;
                        fErrMsg = "xmlData DBSchema File not present";
                        return;
                    }
                }
                if (eaData != null) {
                    fIsEADeployment = true;
                    dbschemaFileFromEaData = eaData.getSchemaMapFile();
                    if (isDbschemaValid(dbschemaFileFromEaData) == false) {
                        fIsValid = false;
                        fErrMsg = "eaData DBSchema File not present";
                        return;
                    }
                    // fNumEaSubDeployments does not yet count this specification, so the comma
                    // appears only before the second and later ids. For specifications 0 and 2 the
                    // result is "0,2".
                    if (fNumEaSubDeployments > 0) {
                        fEaSubDepIdList.append(",");
                    }
                    fEaSubDepIdList.append(pathSpecNum);
                }
                if ((xmlData == null) && (eaData == null)) {
                    fIsValid = false;
                    fErrMsg = "Unknown Deployment Type";
                    return;
                }
                // A target path on the pathspec overrides the area path
                TTargetPathCfg tgpcfg = pathSpec.getTargetPath();
                if (tgpcfg != null)
                    srcAreaPath = tgpcfg.getAreaString();
                // sanity check
                if (srcAreaPath == null) {
                    fIsValid = false;
                    fErrMsg = "Target area path not specified";
                    return;                
                }
                // dbloader with a target-area
                fTargetAreaPaths.addElement(srcAreaPath);

                String name = pathSpec.getName();
                if ((name != null) && (name.length() != 0)) {
                    fPathSpecNames.addElement(name);
                }
                
                // The extended-attribute element is built before the XML one. For a combined
                // specification, the eafile_ sub-deployment therefore runs before the filelist_
                // one in the master chain.
                if (eaData != null) {
                    deploymentElement = 
                        singleDeploymentElement(rootElement,
                                                ddElements,
                                                pathSpec,
                                                dbLdr,
                                                eaData,
                                                xmlData,
                                                srcAreaPath, 
                                                dbschemaFileFromEaData, 
                                                i, j, pathSpecNum);
                    if (deploymentElement == null) {
                        return;
                    }
                    clientElement.appendChild( deploymentElement );
                    fTotalDeployments++;
                }
                if (xmlData != null) {
                    deploymentElement = 
                        singleDeploymentElement(rootElement,
                                                ddElements,
                                                pathSpec,
                                                dbLdr,
                                                (TExtAttrDataCfg)null,
                                                xmlData,
                                                srcAreaPath, 
                                                dbschemaFileFromXmlData, 
                                                i, j, pathSpecNum);
                    if (deploymentElement == null) {
                        return;
                    }
                    clientElement.appendChild( deploymentElement );
                    fTotalDeployments++;
                }
               
                // Advanced only after both elements are built, so both share the same global
                // number.
                pathSpecNum++;
            } // end of pathSpecs
        }// end of sources
        
        // Create master element
        Element chainedDeploy = createChainedDeploymentElement(fSubDeploymentNames, false);
        clientElement.appendChild(chainedDeploy);
        
        // ddElements receives its filepath attribute from createDestElement and is placed before
        // the client element.
        rootElement.appendChild(ddElements);
        rootElement.appendChild(clientElement);

        // Only one tuple processor may be defined
        NodeList nodelist = fDocument.getElementsByTagName("external-tuple-processor");
        if (nodelist.getLength() > 1) {
            fErrMsg = "Multiple tuple-processor elements defined";
            return;
        }

        fIsValid = true;  // at this point we know that everything is valid
        
        fParent.log("Total Number of DD deployments: "+fTotalDeployments);

    }


    private Element
    singleDeploymentElement(Element rootElement,
                            Element ddElements,
                            TPathSpecificationCfg pathSpec,
                            TDbLoaderCfg dbLdr,
                            TExtAttrDataCfg eaData,
                            TXmlDataCfg xmlData,
                            String srcAreaPath,
                            String dbschemaFile,
                            int i, int j, int pathSpecNum)
    {
        // Each deployment in the file needs a name attribute
        String  deplName = null;
        // The name uses the area index and the per-area specification index. Area 1, specification
        // 0 gives filelist_s1_p0, or eafile_s1_p0 for extended-attribute data.
        if (eaData == null)
            deplName = kFileListNamePrefix + "s" + i + "_p" + j;
        else {
            fNumEaSubDeployments++;
            deplName = kDumpFilePrefix + "s" + i + "_p" + j;
        }
        // Registered before the element is built so that the master chain lists it in creation
        // order.
        fSubDeploymentNames.addElement(deplName);
        // Create section for Deployment
        Element deploymentElement = createDeploymentSection(deplName);
        String relPath = null;
        
        // Relative path of the first path entry, for logging
        Vector pathSet = pathSpec.getPathSet();
        // Only the first path entry is read; an empty path set makes elementAt throw
        // ArrayIndexOutOfBoundsException.
        TPathWithFiltersCfg path = (TPathWithFiltersCfg)pathSet.elementAt(0);
        relPath = path.getName();
        
        fParent.log("      Target Area   : " + srcAreaPath);
        fParent.log("      Area Rel Path : " + relPath);
        
        // If a source element is present, its handler will append
        // the child nodes in a document.
        
        Element xmlSourceElement = null;
        // Extended-attribute deployments read an xml-formatted-data source keyed by the global
        // pathSpecNum; XML deployments read an xml-source over the target area.
        if (eaData != null)
            xmlSourceElement = createXmlFormattedDataSource(pathSpecNum, deplName, pathSpec);
        else
            xmlSourceElement = createXmlSourceElementSection(srcAreaPath, pathSpec, xmlData, pathSpecNum);

        Element sourceElement = fDocument.createElement(kSourceElementName);
        if (xmlSourceElement != null) {
            sourceElement.appendChild(xmlSourceElement);
        }
        
        deploymentElement.appendChild(sourceElement);

        // process-db-customizations
        TDbLoaderCustomCfg dbLoaderCustomCfg = null;
        // Customizations come from whichever data section this element is for. The else branch
        // relies on the caller passing a null eaData only together with a non-null xmlData.
        if (eaData != null) {
            dbLoaderCustomCfg = eaData.getDbLoaderCustom();
            TDbLoaderCustomHelper.processCustomizations(dbLoaderCustomCfg,
                                                        deploymentElement,
                                                        rootElement);
        }
        else {
            dbLoaderCustomCfg = xmlData.getDbLoaderCustom();
            TDbLoaderCustomHelper.processCustomizations(dbLoaderCustomCfg,
                                                        deploymentElement,
                                                        rootElement);
        }
        // The destination is appended last, after the source and any customization children.
        Element destElem = createDestElement(dbLdr, dbschemaFile, ddElements);
        deploymentElement.appendChild(destElem);
        return deploymentElement;
    }

    private Element
    createDestElement(TDbLoaderCfg dbLdr,
                      String dbschemaFile, Element ddElements)
    {
        Element destElem = fDocument.createElement(kDestinationElementName);

        // The schema file's root element decides the destination shape: a database wrapper for a
        // dbschema root, or a verbatim copy otherwise.
        Element dbs = TDbSchemaUtils.ReadElemFromFile(dbschemaFile);
        String rootTag = dbs.getTagName();

        if ( ! rootTag.equals("dbschema")) {
            // There is no way to override an xml-formatted-data element's
            // file attribute from a Destination associated with a dbloader
            // without replacing the entire tuple processor model.
            // This requires a copy of the fully functional xml-formatted-data element
            // in the dbschema as the content of the Destination entity

            Node node = fDocument.importNode(dbs, true);
            // For a non-dbschema root, no database element is built and ddElements gets no
            // filepath attribute from this call.
            destElem.appendChild(node);
            fParent.log("      Non-DB-Schema File " + dbschemaFile);
            return destElem;
        }

        Element dbElem = fDocument.createElement(kDatabaseElementName);
        String dbXmlFile = dbLdr.getDatabaseXmlFile();
        // With no database file configured, the default is database.xml under the install home's
        // etc directory.
        if (dbXmlFile == null) 
            dbXmlFile = TDeploySvrEngine.getOdInstHome() + File.separator + "etc" + File.separator + "database.xml";
        String useDb = dbLdr.getUseDatabaseRef();
        dbElem.setAttributeNode(CreateAttr("use", useDb));
        dbElem.setAttributeNode(CreateAttr("update-type", "standalone"));
        
        // Every dbschema deployment writes this attribute on the shared ddElements, so the last
        // one processed determines the value.
        ddElements.setAttributeNode(CreateAttr("filepath", dbXmlFile));
 
        // importNode with deep=true copies the whole schema tree into fDocument, because a node
        // from another document cannot be appended directly.
        Node dbschemaElement = fDocument.importNode(dbs, true);
        dbElem.appendChild(dbschemaElement);
        
        destElem.appendChild(dbElem);

        fParent.log("      Database Path  " + dbXmlFile);
        fParent.log("      Database Use   " + useDb);
        fParent.log("      DB Schema File " + dbschemaFile);
        
        return destElem;
    }

    /**
     * Maps the source configuration type to xml-source attribute values, namely base-area, relpath
     * and filelist, all taken from the first path entry of the specification.
     */
    private Properties determineSrcProps(Object srcEl, TPathSpecificationCfg pathSpec) {
        Properties srcProps = new Properties(); // Set of xml source attribute values
        String fileList = null;
        Vector pathSet = pathSpec.getPathSet();
        TPathWithFiltersCfg path = (TPathWithFiltersCfg)pathSet.elementAt(0);

        // Populate source properties for the xml source element
        if (srcEl instanceof TSourceTeamSiteCfg) {
            // base-area and relpath are set only when a previous area exists, as they are for
            // area-diff sources.
            String prevArea = (((TSourceTeamSiteCfg)srcEl).getPreviousAreaString());
            if (prevArea != null) {
                srcProps.put("base-area", prevArea);
                String relPath = path.getName();
                if (relPath != null)
                    srcProps.put("relpath", relPath);

            }
            TSourceTeamSiteCfg tTSTcfg = (TSourceTeamSiteCfg)srcEl;
            if (tTSTcfg.isFileList()) {
                fileList = tTSTcfg.getFileListString();
                if (fileList != null)
                    srcProps.put("filelist", fileList);
            }        
        }
        else if (srcEl instanceof TSourceFileSystemCfg) {
            if (((TSourceFileSystemCfg)srcEl).isFileList()) {
                fileList = ((TSourceFileSystemCfg)srcEl).getFileListString();
                if (fileList != null)
                    srcProps.put("filelist", fileList);
            }        
        }
        else if (srcEl instanceof TAreaDiffCfg) {
            TAreaDiffCfg areaDiff = (TAreaDiffCfg)srcEl;
            String prevArea = areaDiff.getPreviousAreaString();
            if (prevArea != null) {
                srcProps.put("base-area", prevArea);
                String relPath = path.getName();
                if (relPath != null)
                    srcProps.put("relpath", relPath);
            }
        }
        else if (srcEl instanceof TFilelistCfg) {
            // For a file-list source, the file path itself becomes the filelist attribute.
            fileList = ((TFilelistCfg)srcEl).getFilePath();
            if (fileList != null)
                srcProps.put("filelist", fileList);
        }
        else if (srcEl instanceof TRemoteDiffCfg) { 
            // source=remote-diff implies that base-area atr for xml-source should not be there.
            String relPath = path.getName();
            if (relPath != null)
                srcProps.put("relpath", relPath);
        } // end of source types
        return srcProps;
    }

    private Element createChainedDeploymentElement(Vector deploymentNames, boolean isRcvr) {
        // Given names [eafile_s0_p0, filelist_s0_p0], the result is a deployment named master
        // holding two exec-deployment children whose use attributes carry those names in that
        // order.
        Element chainedDeploy = fDocument.createElement(kDeploymentElementName);
        String deplName = "master";
        // A receiver chain is named rcv_master instead.
        if (isRcvr)
            deplName = "rcv_" + deplName;
        chainedDeploy.setAttributeNode(CreateAttr("name", deplName));
        
        for (int k = 0; k < deploymentNames.size(); k++) {
            Element execDepl = fDocument.createElement(kExecDeploymentName);
            execDepl.setAttributeNode(CreateAttr("use", (String)deploymentNames.elementAt(k)));
            chainedDeploy.appendChild(execDepl);
        }
        return chainedDeploy;
    }
    
    /**
     * Builds a destinations element around an xml-formatted-data element whose file attribute is
     * the given path.
     */
    private Element createXmlDestination(String xmlFilePath) {
        Element xmlDestinationElement = fDocument.createElement(kDestinationElementName);
        Element xmlFormtdDestElement = fDocument.createElement("xml-formatted-data");
        xmlDestinationElement.appendChild(xmlFormtdDestElement);
    
        xmlFormtdDestElement.setAttributeNode(CreateAttr("file", xmlFilePath));
        return xmlDestinationElement;
    }

    private Element createXmlFormattedDataSource(int i, String deplName, TPathSpecificationCfg pathSpec) {

        Element xmlFormattedSource = fDocument.createElement(kXmlFormattedDataElementName);        
        
        // Here i is the global path specification number, so number 3 gives the file attribute
        // value $eafile_3, a variable reference rather than a literal path.
        String varName = "$" + kDumpFilePrefix + i;
        xmlFormattedSource.setAttributeNode(CreateAttr("file", varName));
        xmlFormattedSource.setAttributeNode(CreateAttr("encoding", "utf-8"));
        
        return xmlFormattedSource;
    }
    private Element createDeploymentSection(String deplname) 
    {
        fParent.log("      Deployment Name " + deplname );

        // Each deployment in the file needs a name attribute
        Element deploymentElement = fDocument.createElement(kDeploymentElementName);
        deploymentElement.setAttributeNode(CreateAttr("name", deplname));
        return deploymentElement;
    }
    
    /**
     * Builds an xml-source over the area as an OS file system. Its single path element reads a
     * file list named by a variable instead of visiting directories.
     */
    private Element createXmlSourceElementSection(String srcarea, TPathSpecificationCfg pathSpec, TXmlDataCfg xmlData, int deplNum) {
        Element xmlSourceElement = null;
        String tssrc = srcarea;

        xmlSourceElement = fDocument.createElement(kXmlSourceElementName);
        
        xmlSourceElement.setAttributeNode(CreateAttr("options","wide,full"));
        xmlSourceElement.setAttributeNode(CreateAttr("area-type", "os-filesystem"));
        xmlSourceElement.setAttributeNode(CreateAttr("xml-type", xmlData.getXmlType()));
        xmlSourceElement.setAttributeNode(CreateAttr("area", tssrc));
        
        // The FS adapter for dd-sync requires a <path> element
        Element pathElement = fDocument.createElement(kPathElementName);
        pathElement.setAttributeNode(CreateAttr("visit-directory","no"));
        // The variable defaults to the global number, such as $filelist_2; a named specification
        // uses its name instead, so a specification named news gives $filelist_news.
        String varname = "$" + kFileListNamePrefix + deplNum;
        String name = pathSpec.getName();
        if ((name != null) && name.length() != 0) {
            varname = "$" + kFileListNamePrefix + name;
        } 
        pathElement.setAttributeNode(CreateAttr("filelist", varname));
      
        pathElement.setAttributeNode(CreateAttr("delete-after-use","no"));
        
        if (xmlSourceElement != null) {
            xmlSourceElement.appendChild(pathElement);
        }
        return xmlSourceElement;
    }
    
    private Attr CreateAttr(String name, String value)
    {
        // The attribute is created by fDocument so that it can be attached to that document's
        // elements.
        Attr attr = fDocument.createAttribute(name);
        attr.setValue(value);
        return attr;
    }

    /**
     * @return Returns the fDdConfigFile path
     */
    public String getDdConfigFilePath() {
        return fDdConfigFilePath;
    }
    
    public boolean isEADeployment() {
        return fIsEADeployment;
    }
   
    public boolean isDcrDeployment() {
        return fIsDcrDeployment;
    }
   
    public boolean isDbLoaderPresent() {
        // True once any path specification with a db loader has been processed, even if a later
        // check failed.
        return (fDbLdr != null);
    }
    
    /**
     * @return Returns the fIsValid flag.
     */
    public boolean isValid() {
        return fIsValid;
    }

    public Vector getTargetAreaPaths() {
        // Returns the internal Vector itself, so callers see, and can change, this object's list.
        return fTargetAreaPaths;
    }

    public Vector getPathSpecNames() {
        return fPathSpecNames;
    }

    public int getTotalDeployments() {
        return fTotalDeployments;
    }

    /**
     * @return Returns the fSubDeploymentNames.
     */
    public Vector getSubDeploymentNames() {
        return fSubDeploymentNames;
    }
    
    /**
     * @return Returns the fNumEaSubDeployments.
     */
    public int getNumEaSubDeployments() {
        return fNumEaSubDeployments;
    }
    
    /**
     * @return Returns the list of pathspec indexes for EA subdeployments
     */
    public String getEaSubDepIdList() {
        return fEaSubDepIdList.toString();
    }
    
    /**
     * @return Returns the fEAFileMaps.
     */
    public Properties getEAFileMaps() {
        return fEAFileMaps;
    }
    
    /**
     * @return Returns the fEATrgtFileMaps.
     */
    public Properties getTrgtEAFileMaps() {
        return fEATrgtFileMaps;
    }
    
    public String getErrMsg() {
        return fErrMsg;
    }
    
    /**
     * @return Returns the result of the DD run.
     */
    public boolean invokeEA2XMLDeployment(String ddcfgPath) {
        // Each argument is built as a name=value string. The second one keeps its leading space,
        // as written.
        Vector argsvec = new Vector();
        argsvec.addElement("cfg=" + ddcfgPath);
        argsvec.addElement(" iwdd=master");
        Enumeration keys = fEAFileMaps.keys();
        while(keys.hasMoreElements()) {
            String paramName = (String)keys.nextElement();
            String filePath = (String)fEAFileMaps.get(paramName);
            String nvpair = paramName + "=" + filePath;  
            fParent.log("NVPairs " + nvpair);
            argsvec.addElement(nvpair);
        }
        // The final array puts "iwdd=master" first. For one map entry this gives iwdd=master,
        // cfg=<path>, " iwdd=master", name=value.
        Object[] vecargs = argsvec.toArray();
        // The first arg is expected to be iwdd=master
        String[] ddargs = new String[vecargs.length + 1];
        ddargs[0] = "iwdd=master";
        for(int i = 0; i < vecargs.length; i++)
            ddargs[i+1] = (String)vecargs[i];
        fParent.logln("DD args " + ddargs);

        for (int i = 0; i < ddargs.length; i++)
            fParent.log("DDARGS["+i+"] " + ddargs[i]);
        
        String logfilepath = fParent.getLogFilepath();
        FileOutputStream fileStream = null;
        PrintStream stream = null;
        // The log file is opened in append mode with autoflush. If opening fails, stream stays
        // null and is passed to IWDataDeploy as it is.
        try {
            // true for append mode
            fileStream = new FileOutputStream(logfilepath, true);
            stream =  new PrintStream(fileStream, true);
        } catch (IOException ie) {
        }
        IWDataDeploy dd = new IWDataDeploy(stream, ddargs);
        boolean res = false;
        try {
            // An IOException from the run makes this method return false; the order of the
            // name=value arguments follows Properties key enumeration.
            res = dd.Go();
            fParent.log("DD Result on src side " + res);
        } catch (IOException ie) {
            System.out.println("invokeEA2XMLDeployment Failed");
        }
        return res;
    }
    
    /**
     * @return Returns a copy of fEAFileMaps.
     */
    public Properties getFile2StringProperties() {
        // Builds a new Properties object holding the same key and value references.
        Properties props = new Properties();
        Enumeration keys = fEAFileMaps.keys();
        while(keys.hasMoreElements()) {
            String paramName = (String)keys.nextElement();
            String filePath = (String)fEAFileMaps.get(paramName);
            props.put(paramName, filePath);
        }
        return props;
    }
    
    public boolean isDbschemaValid(String dbschemaFile) {
        boolean isvalid = true;
        
        // A null path fails without logging; a path to a missing file fails and is logged.
        if (dbschemaFile == null)
            isvalid = false;
        else if ((dbschemaFile != null) 
                     && (! DDUtil.FileExists(dbschemaFile))) {
            isvalid = false;
            fParent.log("Invalid DB Schema File " + dbschemaFile);
        }

        return isvalid;
    }
    public static String getEADumpFiles(Properties props) {
        
        // Produces space-separated name=value pairs with a trailing space, such as "eafile_0=/t/a
        // eafile_1=/t/b ", in Properties enumeration order.
        StringBuffer buff = new StringBuffer();
        Enumeration keys = props.keys();
        while(keys.hasMoreElements()) {
            String paramName = (String)keys.nextElement();
            String eaDumpFileStr = (String)props.get(paramName);
            buff.append(paramName + "=" + eaDumpFileStr + " ");
        }
        return buff.toString();
    }

    
    
    
    public static String splitFileLists(String masterFileList, 
                                        String targetPaths,
                                        Vector splitFiles,
                                        File odTmpDir) 
    {
        StringBuffer buff = new StringBuffer();
        try {
            // Input such as "[/a/b, /c/d]" loses its brackets and splits on commas, and each token
            // is trimmed.
            targetPaths = targetPaths.replace('[', ' ');
            targetPaths = targetPaths.replace(']', ' ');
            // On Windows-style separators, both the target paths and, later, each list line are
            // converted to '/' and lowercased, so matching ignores case there.
            if ( File.separatorChar == '\\' ) {
            	targetPaths = targetPaths.replace(File.separatorChar, '/');
            	targetPaths = targetPaths.toLowerCase();
            }
            StringTokenizer st = new StringTokenizer(targetPaths, ",");
            HashMap targetAreaPaths = new HashMap();
            int i = 0;

            while (st.hasMoreTokens()) {
                String path = st.nextToken().trim();    
                // Each target area gets its own temporary list file, added to splitFiles for the
                // caller and reported as filelist_<index>=<path>.
                File tmpf = File.createTempFile("ddfilelist", ".txt", odTmpDir);
                splitFiles.add(tmpf);
                String fileListPath = tmpf.getAbsolutePath();
                buff.append("filelist_" + i + "=" + fileListPath + " ");
                // The key ends in "/" so that /a/b does not match a line under /a/bc.
                targetAreaPaths.put(path + "/", tmpf);
                ++i;
            }
                
            InputStreamReader isr = new InputStreamReader(new FileInputStream(masterFileList), "UTF-8");
            BufferedReader br = new BufferedReader(isr);
            String currFileListPath = null;
            String currAreaPath = null;
            BufferedWriter currWriter = null;
            OutputStreamWriter osw = null;
            FileOutputStream fos = null;
            String line = null;
            while((line = br.readLine()) != null) {
                line = line.trim();
                if ( line.length() > 0 && File.separatorChar == '\\' ) {
                    line = line.replace(File.separatorChar, '/');
                    line = line.toLowerCase();
                }
                // Fast path: a line under the same area as the previous matched line is written
                // without searching the map.
                if (currAreaPath != null && line.startsWith(currAreaPath)) {
                    // The area path is used as a regular expression, and the last piece is the
                    // relative path, so /a/b/x/y.xml split by /a/b/ gives x/y.xml.
                    String[] split = line.split(currAreaPath);
                    String relpath = split[split.length - 1];
                    currWriter.write(relpath, 0, relpath.length());
                    currWriter.newLine();
                }
                else {
                    // A line matching no target area, including an empty one, is dropped.
                    Set keys = targetAreaPaths.keySet();
                    Iterator keyIter = keys.iterator();
                    while (keyIter.hasNext()) {
                        String areaPath = (String)keyIter.next();
                        if (line.startsWith(areaPath)) {
                            currAreaPath = areaPath;
                            // The previous area's writer is closed before switching. Files are
                            // opened in append mode, so returning to an earlier area adds to its
                            // list.
                            if (currWriter != null) {
                                currWriter.close();
                            }
                            File tmpf = (File)targetAreaPaths.get(areaPath);
                            fos = new FileOutputStream(tmpf, true);
                            osw = new OutputStreamWriter(fos);
                            currWriter = new BufferedWriter(osw);
                            
                            String[] split = line.split(currAreaPath);
                            String relpath = split[split.length - 1];
                            currWriter.write(relpath, 0, relpath.length());
                            currWriter.newLine();
                            break;
                        }
                    }
                }
            }
            if (currWriter != null) {
                currWriter.close();
                osw.close();
                fos.close();
            }
            br.close();
        }
        catch (Exception e) {
            System.out.println("ERROR: splitFileLists() got exception: " + e.getMessage());
            e.printStackTrace();
        }
        return buff.toString();
    }

    public static Vector extractSubDepNames(String ddCfgStr) {
        // Null input returns null, and so does an IOException while reading.
        if (ddCfgStr == null) {
            return null;
        }
        StringReader sr = new StringReader(ddCfgStr);
        BufferedReader br = new BufferedReader(sr);
        Vector subDepNames = new Vector();
        String line = null;
        try {
            line = br.readLine();
            while (line != null) {
                if (line.length() == 0) {
                    line = br.readLine();
                    continue;
                }
                // Works line by line on the text. The name is the text between the first and last
                // double quote on a line containing the exec-deployment marker, so
                // `<exec-deployment use="eafile_s0_p0"/>` yields eafile_s0_p0.
                if ( -1  != line.indexOf("<exec-deployment use=") ) {
                    int beginQuote = line.indexOf('"');
                    int endQuote = line.lastIndexOf('"');
                    String name = line.substring(beginQuote + 1, endQuote);
                    subDepNames.add(name);
                }
                line = br.readLine();
            }
        }
        catch (IOException ioex) {
            System.out.println("TODDDSyncDeployment.extractSubDepNames IOException: msg=" + ioex.getMessage());
            return null;
        }
        return subDepNames;
    }
}
