package com.melvaza.od.adapter.delivery.ms.msi;

import com.melvaza.deploy.util.B64Code;
import com.melvaza.deploy.util.TODAdapterUtil;
import com.melvaza.deploy.util.TRetrievalUtilException;
import com.melvaza.od.adapter.delivery.base.IWODDeliveryAdapter;
import com.melvaza.od.adapter.delivery.base.IWODManifestItem;
import com.melvaza.od.adapter.util.AdapterLoggerFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.xml.sax.InputSource;

public class IWODMSIDeliveryAdapter extends IWODDeliveryAdapter
{
    private Logger logger;
    private MSIAdapterConfig msiAdapterConfigObject;
    public static String sysFileSeparator = System.getProperty("file.separator");

    private static final String kODHomeDir                  = "odHome";

    private static final String ACTION_NEW = "NEW";
    private static final String ACTION_UPDATE = "UPDATE";
    private static final String ACTION_DELETE = "DELETE";
    
    private static final String TYPE_FILE = "FILE";

    private static final String STATUS_COMPLETED = "COMPLETED";
    private static final String STATUS_SKIPPED = "SKIPPED";

    // Script invocation prefix and parameter names used when building the command
    private static final String kScriptInterpreter            = "cscript iwodmsi.wsf //Nologo ";
    private static final String kMsiexecCmd                   = "msiexecCmd";

    List executionerReturnStatusList;  // This is the List that holds the return status of the command executed by CommandExecutioner.

    /**
     * Synchronized because each CommandExecutioner started below is handed this adapter, and
     * several may report at once. Each entry is read later as "has error", so true marks a failed
     * execution.
     */
    public synchronized void setExecutionReturnStatus(Boolean status) {
        executionerReturnStatusList.add(status);
    }

    /**
     * Returns the live list, not a copy. It is null until processHostMSIMappings has run once.
     */
    public synchronized List getExecutionReturnStatusList() {
        if (null != executionerReturnStatusList) {
            return executionerReturnStatusList;
        }
        return null;
    }

    //This function first processes the Config File.
    // Then the MSI Packages specified in the Config file are wrapped in a map containing the logical host names and
    // and their mapping with the paths of the MSI Packages. These paths are obtained using the manifest file.
    public boolean deploy() {
        String parameter = getParam();
        InputSource cfgWithSubst = getCfgSubst();
        // A new logger is built on every deploy call and must exist before any logging. Every exit
        // path closes its appender.
        logger = AdapterLoggerFactory.getLogger(this.getClass().getName(), fLogLevel, fLogLayoutPattern, fLogDirPath, fLegName, "msi");
        logger.info("Config file is " + parameter);

        boolean status = false;

        // The config is checked before it is logged, so a missing config never reaches
        // logConfiguration.
        if (null == cfgWithSubst) {
            logger.error("***ERROR - MSI Adapter config file is not provided or is invalid");
            AdapterLoggerFactory.closeAppender(logger);
            return false;
        }
        try {
            // log the Config
            TODAdapterUtil.logConfiguration(cfgWithSubst,logger);

            // Check if platform is MS Windows. Only then this adapter will work.
            if(!isWindowsPlatform()) {
                logger.error("This adapter is supported only in Windows OS");
                AdapterLoggerFactory.closeAppender(logger);
                return false;
            }

            // now proceed for deployment
            msiAdapterConfigObject = new MSIAdapterConfig();
            // The order matters. processConfig fills msiFileConfigs, processManifest then sets the
            // absolute paths in it, and the mappings read those paths when building commands.
            MSIAdapterConfig.processConfig(msiAdapterConfigObject, cfgWithSubst);
            processManifest(msiAdapterConfigObject);
            status = processHostMSIMappings(msiAdapterConfigObject);
        }
        catch(Exception ex) {
            logger.error(ex);
            logger.debug("Exception stacktrace: ",ex);
            return false;
        } finally {
            // The config object is dropped after every run, so each deploy starts from a fresh
            // MSIAdapterConfig.
            msiAdapterConfigObject = null;
            AdapterLoggerFactory.closeAppender(logger);
        }
        return status;
    }

    // This function sets the absolute path of the file entries required for each
    // msi package in MSIConfig Object from the manifest
    private void processManifest(MSIAdapterConfig msiAdapterConfig)
    {
        IWODManifestItem item = getManifestItem();
        while (item != null) {
            String srcFile = null;

            String type   = item.getType();
            String status = item.getStatus();
            String action = item.getAction();

            // Only FILE items are used: skipped deletes, or completed new and update actions.
            // Type, status and action must be non-null here. The comparison ignores case.
            if (type.equalsIgnoreCase(TYPE_FILE) &&
                (
                 (status.equalsIgnoreCase(STATUS_SKIPPED) &&
                  action.equalsIgnoreCase(ACTION_DELETE))
                 ||
                 (status.equalsIgnoreCase(STATUS_COMPLETED) &&
                  (action.equalsIgnoreCase(ACTION_NEW)
                   ||
                   action.equalsIgnoreCase(ACTION_UPDATE)))
                )
               ) {

                String path   = item.getPath();
                String trgDir = item.getTrgDir();

                String deployedFileName = null;
                // Strips the directory using the platform separator. For example, "pkgs\app.msi"
                // gives "app.msi", which is the key looked up in msiFileConfigs.
                if (path.indexOf(sysFileSeparator) != -1) {
                    int endpos = path.lastIndexOf(sysFileSeparator);
                    deployedFileName = new String(path.substring(endpos+1, path.length()));
                } else {
                    deployedFileName = new String(path);
                }

                if (msiAdapterConfig.msiFileConfigs.containsKey(deployedFileName))
                {

                    // The full path joins the target directory and the manifest path. For example,
                    // "C:\od" and "pkgs\app.msi" give "C:\od\pkgs\app.msi".
                    srcFile = trgDir + sysFileSeparator + path;
                    // A value here is one of three things: a String naming the user-defined key of
                    // an MSIConfig, a FileRequired, or a List mixing both when the file is used in
                    // several mappings.
                    if(msiAdapterConfig.msiFileConfigs.get(deployedFileName) instanceof String) { 
                        String uniqueUserDefinedName =  (String) msiAdapterConfig.msiFileConfigs.get(deployedFileName);
                        MSIConfig msiconf = (MSIConfig) msiAdapterConfig.msiFileConfigs.get(uniqueUserDefinedName);
                        msiconf.setMsiAbsolutePath(srcFile);                         // absPath is set to new absPath
                    }else  if(msiAdapterConfig.msiFileConfigs.get(deployedFileName) instanceof FileRequired) {
                        FileRequired filereqd =  (FileRequired) msiAdapterConfig.msiFileConfigs.get(deployedFileName);
                        filereqd.setAbsolutePath(srcFile);                         // absPath is set to new absPath
                    }else if(msiAdapterConfig.msiFileConfigs.get(deployedFileName) instanceof List) { 
                        List objectList =  (ArrayList) msiAdapterConfig.msiFileConfigs.get(deployedFileName);
                        String tempStr = null; 
                        // size of list = no of different userDefinedFile Name in hostMSIMaps=numbers of times a msiPackage and required file has been used in hostMSiMaps.xml file.
                        for (int i =0; i<objectList.size() && objectList != null ; i++) { 
                            if(objectList.get(i) instanceof String) { 
                                tempStr = (String) objectList.get(i);
                                MSIConfig msiconf = (MSIConfig) msiAdapterConfig.msiFileConfigs.get(tempStr);
                                msiconf.setMsiAbsolutePath(srcFile);        // absPath is set to new absPath.
                            }else if (objectList.get(i) instanceof FileRequired) { 
                                FileRequired filereqd = (FileRequired) objectList.get(i);
                                filereqd.setAbsolutePath(srcFile);              // absPath is set to new absPath
                            }
                        }
                    }
                    msiAdapterConfig.msiFileConfigs.remove(path);
                }
            }
            item = getManifestItem();
        }
    }


    //This function executes the commands for all the mappings specified in msiMaps.xml
    private boolean processHostMSIMappings(MSIAdapterConfig msiAdapterConfig) throws Exception {
        HostMSIMap hostmsiconf = null;
        boolean deployFailedOnce = false;
        List commandExecThreadList = new ArrayList(); // This list holds the References to Command Executioner Threads

        // Created before any thread starts, so executioners always have a list to report into.
        executionerReturnStatusList = new ArrayList();
        Map hostPackageDeploymentDone = new HashMap();

        Map mapHostMsi             = msiAdapterConfig.hostmsiMapConfigs;

        Set keys                   = mapHostMsi.keySet();
        Iterator it                = keys.iterator();

        try {
            while(it.hasNext()) {
                //Gets the individual host msi config object
                hostmsiconf                        = (HostMSIMap) mapHostMsi.get((String) it.next());

                logger.info("Processing \"" + hostmsiconf.getMapDefinition() + "\" Host-Msi mapping...");

                List targetHostsList         = hostmsiconf.getTargetHostsList();
                List msiPackagesList         = hostmsiconf.getMSIPackagesList();

                for(int i =0; i<msiPackagesList.size(); i++) {

                    String pkgname = (String) msiPackagesList.get(i);

                    for(int j=0; j<targetHostsList.size(); j++) {

                        String userDefinedName = (String) targetHostsList.get(j);
                        // The key is host name plus package name, for example "hostA" + "app.msi"
                        // gives "hostAapp.msi". Each pair is delivered at most once across all
                        // mappings, and later repeats are only warned about.
                        if(hostPackageDeploymentDone.containsKey(new StringBuffer().append(userDefinedName).append(pkgname).toString())) {
                            logger.warn("\""+pkgname+
                                        "\" has already been delivered to \""+
                                        userDefinedName+
                                        "\", hence skipping this re-definition in "+
                                        hostmsiconf.getMapDefinition() + "...");
                        }else {
                            // This key consists of TargetHost + MSI Package Name concatenated
                            hostPackageDeploymentDone.put(new StringBuffer().append(userDefinedName).append(pkgname).toString(), "Done");
                            // A failure to prepare one command marks the run as failed but does
                            // not stop the remaining host-package pairs.
                            if (!prepareCommand(userDefinedName, pkgname, msiAdapterConfig, commandExecThreadList)) {
                                deployFailedOnce = true;
                                // Continue with the Deployments
                            }
                        }
                    }
                }
            }
        } catch(Exception exP) {
            logger.error(exP);
            logger.debug("Exception stacktrace: ",exP);
            return false;
        } finally {
            hostPackageDeploymentDone.clear();
            hostPackageDeploymentDone = null;
            // Check if all threads have finished their responsibilities
            // In case of Exception when an "immature exit" is executed, the next code block will wait
            // till all threads finish as per the present implementation.
            try {
                // Every started thread is joined, even after an exception above, so all status
                // reports are in before they are read. An exception while joining ends the waiting
                // without further action.
                for(int counter = 0; ((null != commandExecThreadList) && (counter < commandExecThreadList.size())); counter++) {
                    CommandExecutioner executionerThread = (CommandExecutioner) commandExecThreadList.get(counter);
                    if(executionerThread.isAlive()) {
                        executionerThread.join();
                    }
                }
            } catch(Exception exP) {
                // Nothing to do
            }
            // check for returned status of all the executions
            for(int counter = 0; ((null != executionerReturnStatusList) && (counter < executionerReturnStatusList.size())); counter++) {
                Boolean hasError = (Boolean) executionerReturnStatusList.get(counter);
                // Unboxed directly, so a true entry marks the whole delivery as failed.
                if(hasError) {
                    deployFailedOnce = true;
                    break;
                }
            }
            // every started thread must have reported a status
            if(!deployFailedOnce && ((null == commandExecThreadList) || (null == executionerReturnStatusList) || (commandExecThreadList.size() != executionerReturnStatusList.size()))) {
                deployFailedOnce = true;
            }
        }

        //if the delivery has failed for any mapping then return false
        if (deployFailedOnce) {
            return false;
        } else {
            return true;
        }
    }


    // This method is responsible for preparing the command.
    // Gets the host and msi config objects from msiAdapterConfig using userDefinedName as the key.
    // Gets the msiexec command using the msi package name passed as the 2nd parameter.
    // Then prepares the command with the required options.
    private boolean prepareCommand(String userDefinedName, String pkgname, MSIAdapterConfig msiAdapterConfig, List cmdExecThreadList) {

        HostConfig hostconfObj = null;
        MSIConfig msiconfObj = null;
        StringBuffer cmdBuf = new StringBuffer();
        String cmd = null;

        Map hostConfigmap           = msiAdapterConfig.hostConfigs;
        Map msiConfigmap            = msiAdapterConfig.msiFileConfigs;

        try {
            hostconfObj = (HostConfig) hostConfigmap.get(userDefinedName);
            msiconfObj  = (MSIConfig) msiConfigmap.get(pkgname);

            cmdBuf.append(kScriptInterpreter);                                                                      // Script to run. Format -- cscript iwodmsi.wsf
            cmdBuf.append("host").append("=\"").append(hostconfObj.getHostName()).append("\" ");                   // Parameter -- host="someUserDefinedName"
            cmdBuf.append("useUserCredentialsForLogOn").append("=\"")                                               // Parameter -- useUserCredentialsForLogOn="true/false"
                  .append(hostconfObj.useUserCredentials()).append("\" ");

            // The credential parameters are added only when the host config asks for them.
            // Otherwise only the flag itself is passed.
            if(hostconfObj.useUserCredentials()) {
                // The user credentials parameters will be inserted only when the above flag is set to true in config
                cmdBuf.append("userid").append("=\"").append(hostconfObj.getUserID()).append("\" ");
                cmdBuf.append("domain").append("=\"").append(hostconfObj.getDomainName()).append("\" ");

                // When flagged, the password is Base64-decoded here and placed decoded into the
                // command string. A badly encoded value raises TRetrievalUtilException, which is
                // caught below and fails this pair.
                boolean bPsswdEncd                  = hostconfObj.IsPasswordEncoded();                                  // password="decodedPassword"
                cmdBuf.append("password").append("=\"")
                      .append(getPassword(hostconfObj.getPasswd(),bPsswdEncd)).append("\" ");
            }

            cmdBuf.append("remoteTempDirectory").append("=\"").append(msiconfObj.getRemoteTempDirectory()).append("\" ");    // This will be taken from individual msi mapping config
            cmdBuf.append(kODHomeDir).append("=\"").append(getOdHome()).append("\" ");                              // such variables does the job of initialising script variables as in VBs
            // The msiexec command is appended exactly as configured. No quotes are added here,
            // unlike the other parameters.
            cmdBuf.append(kMsiexecCmd).append("=");                                                                                                     // Parameter -- msiexecCmd="c:\msiexec /a ..."
            cmdBuf.append(msiconfObj.getMsiexecCommand()).append(" ");
            // The timeout is written as a decimal string, for example 600 becomes "600".
            cmdBuf.append("msiexecTimeout").append("=\"").append(new Integer(msiconfObj.getMsiexecTimeOut()).toString()).append("\" ");
            // The value lists the MSI path first, then each required file, joined by "|" with no
            // trailing separator. For example: "C:\od\app.msi|C:\od\a.dll|C:\od\b.cab".
            cmdBuf.append("requiresFile").append("=").append("\"");  // Parameter -- Required Files comes here... requiresFile="[path to required file1]|[path to required file1]|[path to required file1]
            String absPath = msiconfObj.getMsiAbsolutePath();
            if (!MSIAdapterConfig.isEmptyString(absPath)) {
                cmdBuf.append(absPath);                                            // Parameter -- Msi Package name comes here...requiresFile="[path to msi package]|[path to required file1]....
                List reqFileList = msiconfObj.getRequiredFilesList();
                int fileListLength = reqFileList.size();
                if(fileListLength>0) { cmdBuf.append("|"); }
                for (int i=0; i<fileListLength; i++) {
                    FileRequired reqfile = (FileRequired)reqFileList.get(i);
                    absPath = reqfile.getAbsolutePath();
                    // A required file that never received a path from the manifest aborts this
                    // pair before any thread is started.
                    if(MSIAdapterConfig.isEmptyString(absPath)) {
                        logger.error("Could not find path of file \"" + reqfile.getRequiredFileName() + "\" in the OD Manifest");
                        logger.error("Delivery of "+msiconfObj.getMsiPackageName()+" failed for "+hostconfObj.getUserDefinedName());
                        return false;
                    } else {
                        cmdBuf.append(absPath);  // Parameter -- required files path again comes here... requiresFile="[path to msi package]|[path to required file1]|[path to required file2].."
                    }
                    if(i<fileListLength -1) {
                        cmdBuf.append("|");       // term separator , doesn't tail end.
                    }
                }
            }else {
                logger.error("Could not find path of msi package \"" + pkgname + "\" in the OD Manifest");
                logger.error("Delivery of "+msiconfObj.getMsiPackageName()+" failed for "+hostconfObj.getUserDefinedName());
                return false;
            }
            cmdBuf.append("\"").append(" ");
            cmd = cmdBuf.toString();
            CommandExecutioner execute = new CommandExecutioner(cmd, userDefinedName, pkgname, getOdHome(), logger);
            execute.setIWODMSIDeliveryAdapterReference(this);
            // The thread is added to the list before it starts, so the join loop and the status
            // count always include it.
            cmdExecThreadList.add(execute);                                 // Adding the temporary refernce to global-list which in turn calls each threads join method.
            execute.start();                                                // Then call Run on the thread. This corresponds to a separate deployment process.
        }catch (Exception exP) {
            logger.error(exP);
            logger.debug("Exception stacktrace: ",exP);
            return false;
        }catch(Throwable t) {
            logger.error(t);
            logger.debug("Exception stacktrace: ",t);
            return false;
        }finally {
            cmdBuf = null;
            cmd = null;
        }
        return true;
    }


    // Obtains and decodes the password in case password is encoded.
    private String getPassword(String fPassword, boolean fPasswordEncoded) throws TRetrievalUtilException
    {
        // Return null if password is null
        if (fPassword == null)
            return fPassword;
        String password = fPassword;
        if (fPasswordEncoded) {
            try {
                password = B64Code.decode(fPassword);
            }
            catch (IllegalArgumentException illegalArgExp) {
                throw new TRetrievalUtilException("***ERROR -  Password is not encoded properly.");
            }
        }
        return password;
    }

    /**
     * Checks only the prefix of os.name, so for example "Windows 10" passes. A missing property
     * returns false.
     */
    public boolean isWindowsPlatform() {
        final String OS_NAME = "os.name";
        String os = System.getProperty(OS_NAME);
        if (os != null && os.startsWith("Windows")){
            return true;
        }
        return false;
    }

    // To implement rollback. For now return false.
    public boolean rollback() {
        return false;
    }

}
