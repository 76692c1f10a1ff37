/*
 * Reads an XML configuration, walks the deployment manifest and runs gacutil.exe to install or
 * uninstall .NET assemblies for each completed FILE item whose file name matches the configured
 * DLL. deploy() creates the logger and parses the configuration into gaConfig, then
 * processManifest() hands each matching item's action to processAssembly. processAssembly builds a
 * command line in insertAssembly or deleteAssembly, and execute() runs it. execute() drains the
 * child's stdout and stderr on two StreamGobbler threads, which log every line and flag any line
 * containing "ERROR". The logger and gaConfig fields are set in deploy() and read by every later
 * method, and the first failing command stops manifest processing.
 */
package com.melvaza.od.adapter.delivery.ms;

import com.melvaza.od.adapter.delivery.base.IWODDeliveryAdapter;
import com.melvaza.od.adapter.delivery.base.IWODManifestItem;
import com.melvaza.od.adapter.util.AdapterLoggerFactory;
import com.melvaza.xml100.xml.TDomUtils;
import com.melvaza.xml100.xml.TMissingAttributeException;
import com.melvaza.xml100.xml.TXMLParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * This is an OpenDeploy delivery adapter which deploys/undeploys Microsoft
 * assemblies into the .NET Global Assembly Cache (GAC). The assemblies must be
 * in the form of a .dll file. The adapter assumes that the target machine is
 * authorised to install .NET assemblies in the GAC.
 * 
 */
public class IWODMSGACDeliveryAdapter extends IWODDeliveryAdapter {
	
    static String nlChar = System.getProperty("line.separator");

    /**
     * processAssembly compares these with case-sensitive equals, so an action such as "new"
     * matches none of them and yields false.
     */
    private static final String ACTION_NEW = "NEW";
    private static final String ACTION_UPDATE = "UPDATE";
    private static final String ACTION_DELETE = "DELETE";

    // The full pathname to the gacutil.exe program, which is provided by Microsoft .NET SDK
    static final String ATTR_GACUTIL = "gacutilPath";

    /**
     * Set by deploy() from the parsed configuration before processManifest() and the command
     * builders read it.
     */
    private GlobalAssemblyConfig gaConfig;

    /**
     * Holds the switches and names parsed from the configuration. gacutilPath is read from the
     * document's root element, while the rest comes from its GlobalAssembly child.
     */
    private static class GlobalAssemblyConfig {
        // Config file layout:
        // <GlobalAssembly
        // silent="yes | no"
        // nologo="yes | no"
        // force="yes | no"
        // assemblyDLLName="namO">
        // <ReferenceInfo scheme="OPAQUE | MSI | MSIEVER" id="..." description="..."/>
        // <AssemblyNameToUninstall assemblyName="blah1" />
        // <AssemblyNameToUninstall assemblyName="blah2" />
        // </GlobalAssembly>
        static final String ELE_GA = "GlobalAssembly";
        static final String ELE_RI = "ReferenceInfo";
        static final String ELE_ANTU = "AssemblyNameToUninstall";
        
        // Attributes of GlobalAssembly
        static final String ATTR_ASSMDLLNAME = "assemblyDLLName";
        static final String ATTR_FORCE = "force";
        static final String ATTR_SILENT = "silent";
        static final String ATTR_NOLOGO = "nologo";
        static final String ATTR_ASSMNAME = "assemblyName";

        /**
         * Compared with the file-name part of each manifest path, and appended to the target
         * directory when installing.
         */
        String assemblyDLLName;
        boolean force;
        boolean silent;
        boolean nologo;
        ReferenceInfo refInfo;
        /**
         * Names in document order, duplicates kept. They are read only when a DELETE action runs.
         */
        List assembliesToUninstall;
        String gacutilPath;

        public GlobalAssemblyConfig(String assemblyDLLName, boolean force, boolean silent,
                boolean nologo, String gacutilPath) {
            this.assemblyDLLName = assemblyDLLName;
            this.force = force;
            this.silent = silent;
            this.nologo = nologo;
            this.gacutilPath = gacutilPath;
            this.assembliesToUninstall = new ArrayList();
        }
        /*
         * silent controls whether gacutil.exe is run with "/silent" nologo
         * controls whether gacutil.exe is run with "/nologo" force controls the
         * form of the command issued to gacutil.exe, see the
         * insertAssembly() and deleteAssembly() methods for details.
         */
        private static boolean getRequiredBooleanAttribute(Element e, String attrName)
                throws TMissingAttributeException {
            // Only "yes" in any case gives true, so "no", "true" or "1" all give false. A missing
            // attribute throws TMissingAttributeException.
            String val = TDomUtils.GetRequiredAttribute(e, attrName);
            if (val.equalsIgnoreCase("yes"))
                return true;
            else
                return false;
        }
        
        /**
         * Parses the substituted configuration and copies its attributes into a new
         * GlobalAssemblyConfig. A missing required attribute aborts parsing with
         * TMissingAttributeException, which deploy() logs.
         */
        private static GlobalAssemblyConfig processConfig(InputSource cfgWithSubst) throws SAXException, IOException, TMissingAttributeException {
            TXMLParser parser = new TXMLParser(true, true);
            Document doc = parser.Parse(cfgWithSubst);
            Element rootElement = doc.getDocumentElement();
            // A document with no root element yields null instead of a configuration.
            if (rootElement == null)
                return null;
            // GACUtil.exe path
            String gacutilPath = TDomUtils.GetRequiredAttribute(rootElement, ATTR_GACUTIL);            
            // Only the first GlobalAssembly element is used; any later ones are ignored.
            Element ga = getSinglelElement(rootElement,ELE_GA);
            // DLL name
            String assemblyDLLName = TDomUtils.GetRequiredAttribute(ga, ATTR_ASSMDLLNAME);
            // force switch
            boolean force = getRequiredBooleanAttribute(ga, ATTR_FORCE);
            // silent switch
            boolean silent = getRequiredBooleanAttribute(ga, ATTR_SILENT);
            // nologo switch
            boolean nologo = getRequiredBooleanAttribute(ga, ATTR_NOLOGO);
            
            GlobalAssemblyConfig gaConfig = new GlobalAssemblyConfig(assemblyDLLName, force, 
                    silent, nologo, gacutilPath);
            // Any reference info?
            Element refInfo = getSinglelElement(ga,ELE_RI);
            // ReferenceInfo is optional, but when it is present all three of its attributes are
            // required.
            if (refInfo != null) {
                String scheme = TDomUtils.GetRequiredAttribute(refInfo, ReferenceInfo.ATTR_SCH);
                String id = TDomUtils.GetRequiredAttribute(refInfo, ReferenceInfo.ATTR_ID);
                String desc = TDomUtils.GetRequiredAttribute(refInfo, ReferenceInfo.ATTR_DESC);
                ReferenceInfo ri = new ReferenceInfo(scheme, id, desc);
                gaConfig.refInfo = ri;
            }
            // Assemblies to uninstall
            Vector uninstall = TDomUtils.GetChildrenByTagName(ga, ELE_ANTU);
            // Each AssemblyNameToUninstall is added in document order, and with none present the
            // list stays empty.
            for (int i=0; i < uninstall.size(); i++) {
                Element e = (Element)uninstall.elementAt(i);
                String name = TDomUtils.GetRequiredAttribute(e, ATTR_ASSMNAME);
                gaConfig.assembliesToUninstall.add(name);
            }
            return gaConfig;
        }
    }

    /**
     * Scheme, id and description passed to gacutil with /ir and /ur. Its presence alone also
     * selects /lr for listing.
     */
    private static class ReferenceInfo {
        // <ReferenceInfo scheme="OPAQUE | MSI | MSIEVER" id="..." description="..."/>
        static final String ATTR_SCH = "scheme";
        static final String ATTR_ID = "id";
        static final String ATTR_DESC = "description";

        String scheme;
        String id;
        String description;

        public ReferenceInfo(String scheme, String id, String description) {
            this.scheme = scheme;
            this.id = id;
            this.description = description;
        }
    }

    /**
     * Returns the first element from GetChildrenByTagName, or null when there is none.
     */
    private static Element getSinglelElement(Element parent, String tag){
        Vector children = TDomUtils.GetChildrenByTagName(parent, tag);
        Element ele = (children.size()==0)?null:(Element)children.get(0);
        return ele;
    }

    /**
     * Reads one process stream on its own thread, so the child is not stalled by a full output
     * pipe while execute() waits for it. Each non-empty line is logged with the type prefix.
     */
    private static class StreamGobbler extends Thread {
        InputStream is;
        String type;
        /**
         * Written by the reading thread and read by execute() only after join(), which makes the
         * final value visible.
         */
        boolean isErrorFlg;
        
        private final IWODMSGACDeliveryAdapter adapter;

        StreamGobbler(IWODMSGACDeliveryAdapter adapter, InputStream is, String type) {
        	this.adapter = adapter;
            this.is = is;
            this.type = type;
            this.isErrorFlg = false;
        }

        public void run() {
            try {
                InputStreamReader isr = new InputStreamReader(is);
                BufferedReader br = new BufferedReader(isr);
                String line = null;
                while ((line = br.readLine()) != null) {
                    if (line.length() == 0)
                        continue; // Ignore empty lines
                    // Case-insensitive substring test, so "Error:" and "errors" both set the flag,
                    // and once set it stays set.
                    if (! isErrorFlg && line.toUpperCase().indexOf("ERROR") != -1)
                        isErrorFlg = true;
                    adapter.logger.info(type + "> " + line);
                }
            } catch (IOException ioe) {
                // An IOException ends the reading, and the flag keeps whatever was seen up to
                // then.
                adapter.logger.debug("While reading " + type, ioe);
                adapter.logger.error(ioe);  
            }
        }

        public boolean isError() {
            return isErrorFlg;
        }
    }

    private static final String LOGNAME = "";
    
	/**
	 * Also used from the gobbler threads through adapter.logger. It is created and closed within
	 * each deploy() call.
	 */
	private Logger logger;
    /**
     * Entry point: returns true only when the configuration parses and every matching manifest
     * item succeeds. Every exception is caught and logged, which leaves the result false.
     */
    public boolean deploy() {

        String parameter = getParam();
        // Must come first, because every other method logs through this field.
        logger = AdapterLoggerFactory.getLogger(this.getClass().getName(), fLogLevel, fLogLayoutPattern, fLogDirPath, fLegName, "msgac");
        logger.info("Config file is "+parameter);
        
        boolean status = false;
        try {
            // Read and process config file
            InputSource cfgWithSubst = getCfgSubst();
            gaConfig = GlobalAssemblyConfig.processConfig(cfgWithSubst);

            // Process the manifest
            status = processManifest();

        } catch (java.io.IOException ioe) {
            logger.error(ioe);
            logger.debug("Exception stacktrace: ", ioe);

        } catch (org.xml.sax.SAXException saxe) {
            StringBuffer buf = new StringBuffer();
            if (saxe instanceof SAXParseException) {
                SAXParseException saxpe = (SAXParseException) saxe;
                buf.append("URI ").append(saxpe.getSystemId());
                buf.append(" Line[").append(saxpe.getLineNumber());
                buf.append("] Column[").append(saxpe.getColumnNumber());
                buf.append("]");
            }
            logger.error(saxe);
            logger.debug("Exception stacktrace: ", saxe);

        } catch (com.melvaza.xml100.xml.TMissingAttributeException mae) {
            logger.error(mae);
            logger.debug("Exception stacktrace: ", mae);
        } catch (Exception exc) {
            logger.error(exc);
            logger.debug("Exception stacktrace: ", exc);
        } finally {
        	// Runs on success and on failure alike, so the appender is always closed.
        	AdapterLoggerFactory.closeAppender(logger);
        }
        return status;
    }

    /**
     * Reads items until getManifestItem() returns null, and only FILE items with status COMPLETED
     * are considered. done starts true, so a manifest with no matching item counts as success.
     */
    private boolean processManifest() {
        IWODManifestItem item;
        boolean done = true;
        while ((item = getManifestItem()) != null) {

            String type = item.getType();
            String status = item.getStatus();
            // target of this action should be FILE regardless of the action type
            if (type.equalsIgnoreCase("FILE") && status.equalsIgnoreCase("COMPLETED")) {
                // Process only files
                String itemPath = item.getPath();
                String pathToDll = "";
                // Splits at the last backslash, but only when its index is above 0. Example:
                // "bin\lib\My.dll" gives pathToDll "bin\lib" and itemPath "My.dll", while
                // "\My.dll" stays whole and so does not equal "My.dll".
                if (itemPath.lastIndexOf("\\") > 0) {
                    pathToDll = itemPath.substring(0, itemPath.lastIndexOf("\\"));
                    itemPath = itemPath.substring(itemPath.lastIndexOf("\\") + 1);
                }
                String action = item.getAction();

                // Case-sensitive match against the bare file name.
                if (gaConfig.assemblyDLLName.equals(itemPath)) {
                    // Example: target directory "C:\deploy" with pathToDll "bin" becomes
                    // "C:\deploy\bin", and insertAssembly then appends "\My.dll".
                    String targetDir = item.getTrgDir();              
                    if (!pathToDll.equals(""))
                        targetDir += "\\" + pathToDll;
                    done = false;
                    done = processAssembly(action, targetDir);
                    // The first failure returns at once, and the remaining manifest items are not
                    // read.
                    if (!done) {
                        return false;
                    }
                }
            }
        }
        return done;
    }

    /**
     * UPDATE installs exactly as NEW does. DELETE ignores targetDir and uninstalls the configured
     * names rather than the DLL. Any other action returns false, which stops processManifest.
     */
    private boolean processAssembly(String action, String targetDir) {
        boolean done = false;

        if (action.equals(ACTION_NEW)) {
            done = insertAssembly(targetDir);
        } else if (action.equals(ACTION_DELETE)) {
            done = deleteAssembly();
        } else if (action.equals(ACTION_UPDATE)) {
            done = insertAssembly(targetDir);
        }

        return done;
    }

    private boolean insertAssembly(String targetDir) {
        // "gacutil.exe" /if "<assembly>" [/silent] )
        // In order to deliver the assemblies to the GAC, this adapter will call 
        // the gacutil.exe and send in the command accordingly.
        boolean done = false;
        StringBuffer cmdBuf = new StringBuffer();
        cmdBuf.append(gaConfig.gacutilPath+" ");
        // Precedence is force, then reference info, then plain install. Example: force yes, silent
        // yes and targetDir "C:\deploy" build gacutilPath followed by /if "C:\deploy\My.dll"
        // /silent.
        if (gaConfig.force) {
            cmdBuf.append(" /if ");
            cmdBuf.append("\"" + targetDir + "\\" + gaConfig.assemblyDLLName + "\"");

        } else if (gaConfig.refInfo != null) {
            // use /ir <assembly> <scheme> <id> <desc> 	
            cmdBuf.append(" /ir "+"\""+targetDir + "\\" + gaConfig.assemblyDLLName+"\" "+
            		 gaConfig.refInfo.scheme +" "+"\""+
                    gaConfig.refInfo.id+"\" "+"\""+
                    gaConfig.refInfo.description+"\" ");
        } else {
            cmdBuf.append(" /i ");
            cmdBuf.append("\"" + targetDir + "\\" + gaConfig.assemblyDLLName + "\"");

        }
        if (gaConfig.silent)
            cmdBuf.append(" /silent");
        if (gaConfig.nologo)
            cmdBuf.append(" /nologo");
        String cmd = cmdBuf.toString();

        done = execute(cmd);
        return done;
    }

    /**
     * Diagnostic listing run after an uninstall fails; its result is not used by deleteAssembly.
     * /silent is never added here.
     */
    private boolean listAssembly(String assmName) {
        // gacutil /l <assemblyName>
        boolean done = false;
        StringBuffer cmdBuf = new StringBuffer();
        cmdBuf.append(gaConfig.gacutilPath+" ");
        logger.info("GACUTIL listing for assembly name "+"\""+assmName+"\" is: ");
        if (gaConfig.refInfo != null) {
            cmdBuf.append(" /lr "+"\""+assmName+"\" ");
        } else {
            cmdBuf.append(" /l "+"\""+assmName+"\" ");
        }
        if (gaConfig.nologo)
            cmdBuf.append(" /nologo");
        String cmd = cmdBuf.toString();
        done = execute(cmd);
        return done;
    }

    /**
     * Uninstalls each configured name in turn and stops at the first failure, which it logs and
     * follows with a listing. With an empty list the loop never runs and false is returned.
     */
    private boolean deleteAssembly() {
        boolean done = false;
        StringBuffer cmdBuf = new StringBuffer();
        for (int idx = 0; idx < gaConfig.assembliesToUninstall.size(); idx++) {
            // Reset the command
            cmdBuf.setLength(0);
            cmdBuf.append(gaConfig.gacutilPath+" ");
            String assemblyName = (String) gaConfig.assembliesToUninstall.get(idx);
            // Same force, reference info, plain precedence as insertAssembly, using /uf, /ur and
            // /u.
            if (gaConfig.force) {
                cmdBuf.append(" /uf ");
                cmdBuf.append("\"" + assemblyName + "\"");
            } else if (gaConfig.refInfo != null) {
                cmdBuf.append(" /ur "+"\""+ assemblyName+"\" "+ gaConfig.refInfo.scheme +" "+"\"" +
                		gaConfig.refInfo.id+"\" "+"\""+
                		gaConfig.refInfo.description+"\" ");
            } else {
                cmdBuf.append(" /u ");
                cmdBuf.append("\"" + assemblyName + "\"");
            }
            if (gaConfig.silent)
                cmdBuf.append(" /silent");
            if (gaConfig.nologo)
                cmdBuf.append(" /nologo");
            String cmd = cmdBuf.toString();
            done = false; // reset the flag
            done = execute(cmd);
            if (!done) {
                logger.error("Failed to uninstall assembly \"" + assemblyName + "\"");
                listAssembly(assemblyName);
                return false;
            }
        }
        return done;
    }

    /**
     * Run the command and print out its output. Return true if everything
     * appears OK.
     * 
     */
    private boolean execute(String cmd) {
        boolean okay = false;
        Process runningProc = null;

        try {
            // Run the command
            logger.info("Executing "+cmd);
            // A null environment makes the child inherit this process's environment.
            runningProc = Runtime.getRuntime().exec(cmd, null);

            // Set up reading of stdout and stderr
            StreamGobbler stdoutGobbler = new StreamGobbler(this, runningProc.getInputStream(), " stdout");
            StreamGobbler stderrGobbler = new StreamGobbler(this, runningProc.getErrorStream(), " stderr");
            // Both readers start before waitFor(), so output is drained while the process runs
            // instead of filling its pipes.
            stderrGobbler.start();
            stdoutGobbler.start();

            // Get the return code
            int exitValue = runningProc.waitFor();
            // Wait until all output has been read before checking for errors
            stdoutGobbler.join();
            stderrGobbler.join();
            logger.info(" Return code is " + exitValue);
            // Success needs exit code 0 and no "ERROR" line on either stream, so a zero exit that
            // printed an error still fails.
            if (exitValue == 0 && (!stdoutGobbler.isError()) && (!stderrGobbler.isError())) {
                okay = true;
            } else {
                logger.error(" External process failed");
            }
        } catch (InterruptedException ie) {
            // An interrupt is logged as a warning, and okay stays false.
            logger.warn(ie);
        } catch (java.io.IOException ioe) {
            logger.error(ioe);    
            logger.debug("Exception stacktrace: ", ioe);
        } finally {
        }
        return okay;
    }

    // Not supported
    public boolean rollback() {
        return false;
    }
}
