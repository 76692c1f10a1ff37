/*
 * Builds and runs one StarTeam bulk check-out ("bco") command from a parsed bco configuration
 * element. It writes the process output and error streams into temporary files whose names and
 * creation flag live on the adapter passed in. The constructor copies the bco settings into the
 * option object and, when present, a CA option. It creates the shared temp files only while the
 * adapter's flag is false, so later commands in the same execute reuse them. buildCmdLine
 * assembles the executable, bco options and CA options. run executes that line, then turns a
 * failure status, or an "Error: " line in the output, into TRetrievalUtilException.
 */
package com.melvaza.od.adapter.payload.scm.starteam;

import com.melvaza.deploy.util.TOdCommandLine;
import com.melvaza.deploy.util.TOdExecute;
import com.melvaza.deploy.util.TOdFileUtil;
import com.melvaza.deploy.util.TOdStreamHandler;
import com.melvaza.deploy.util.TRetrievalUtilException;
import com.melvaza.od.adapter.starteam.BcoType;
import com.melvaza.od.adapter.starteam.UseCAType;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

import org.apache.log4j.Logger;

public class TStarTeamBCOCommand extends TStarTeamCommandBase 
{   
    /**
     * Both are replaced on every runBCOCommand call and refer only to the most recent execution.
     */
    private TOdStreamHandler streamHandler = null;
    private TOdExecute exe = null;
    
    /**
     * Owns the temp output and error file names and the created flag, which every command built
     * during one adapter execute shares; the adapter later reads the output file and deletes both
     * files.
     */
    private IWODStarTeamAdapter adapterRef;
    
    public TStarTeamBCOCommand(BcoType bcoType, String tempDir, 
                               IWODStarTeamAdapter ref) {

        adapterRef = ref;        

        // Validation comes before any option is set or file created, so a null element leaves the
        // adapter's temp files untouched.
        if (bcoType == null) {
            throw new TRetrievalUtilException("***ERROR - Invalid scm configuration file.");  
        }     

        fCommand = "bco";
        // The option object must exist before setBcoOption, which casts fCommandOption to
        // TStarTeamBCOOption for every setting.
        fCommandOption = new TStarTeamBCOOption();  
                     
        // set the command option. These are the checkout options.
        setBcoOption(bcoType);
        
        // set the CA option.
        UseCAType ca = bcoType.getUseCA();
        if (ca != null) {
            setCaOption(ca);  
        } 
                       
        // create the temporary output and error files used for command execution output/error
        if (!adapterRef.getCreateFileFlag()) {
            // The flag is set before the files are created, so only the first command of a run
            // creates them; the adapter resets the flag to false in its finally block after
            // deleting the files.
            adapterRef.setCreateFileFlag(true);
            try { 
                File dir = new File(tempDir);
                // A null suffix makes createTempFile use ".tmp"; deleteOnExit removes the file at
                // JVM exit if the adapter's cleanup does not run.
                File outputFile = File.createTempFile("starteamoutput", null, dir);
                outputFile.deleteOnExit();
                adapterRef.setTempOutputFileName(outputFile.getAbsolutePath());

                File errorFile = File.createTempFile("starteamerror", null, dir);            
                errorFile.deleteOnExit();    
                adapterRef.setTempErrorFileName(errorFile.getAbsolutePath());            
            } catch(IOException ioe) {
                throw new TRetrievalUtilException("***ERROR - Unable to create temporary output/error file.");
            }        
        }    
    }

    /**
     * Optional attributes are copied only when isSet reports them present, so absent ones keep the
     * option object's defaults; host name, project name, working folder and port number are copied
     * unconditionally.
     */
    public void setBcoOption(BcoType bcoType) {
        if (bcoType.isSetCompression()) {
            ((TStarTeamBCOOption)fCommandOption).setCompression(bcoType.getCompression());
        }
        if (bcoType.isSetEndOfLineConversion()) {
            ((TStarTeamBCOOption)fCommandOption).setEOL(bcoType.getEndOfLineConversion());
        }
        if (bcoType.isSetRememberFileStatus()) {
            ((TStarTeamBCOOption)fCommandOption).setRememberFileStatus(bcoType.getRememberFileStatus());
        }
        if (bcoType.isSetSetFileReadOnly()) {
            ((TStarTeamBCOOption)fCommandOption).setSetFileReadOnly(bcoType.getSetFileReadOnly());
        }
        if (bcoType.isSetCheckOutTimeStamp()) {
            ((TStarTeamBCOOption)fCommandOption).setCheckOutTimeStamp(bcoType.getCheckOutTimeStamp());
        }
        if (bcoType.isSetPasswordEncoded()) {
            ((TStarTeamBCOOption)fCommandOption).setPasswordEncoded(bcoType.getPasswordEncoded());
        }
        if (bcoType.isSetRecursive()) {
            ((TStarTeamBCOOption)fCommandOption).setRecursive(bcoType.getRecursive());
         }
        if (bcoType.isSetForce()) {
            ((TStarTeamBCOOption)fCommandOption).setForce(bcoType.getForce());
        }
        if (bcoType.isSetEncryptionType()) {
           ((TStarTeamBCOOption)fCommandOption).setEncryptionType(bcoType.getEncryptionType());
         }
        if (bcoType.isSetPwdFilePath()) {
            ((TStarTeamBCOOption)fCommandOption).setPwdFilePath(bcoType.getPwdFilePath());
        }
        if (bcoType.isSetUserName()) {
            ((TStarTeamBCOOption)fCommandOption).setUserName(bcoType.getUserName());
        }
        if (bcoType.isSetPassword()) {
            ((TStarTeamBCOOption)fCommandOption).setPassword(bcoType.getPassword());
        }
        ((TStarTeamBCOOption)fCommandOption).setHostName(bcoType.getHostName());
        ((TStarTeamBCOOption)fCommandOption).setProjectName(bcoType.getProjectName());
       if (bcoType.isSetViewName()) {
            ((TStarTeamBCOOption)fCommandOption).setViewName(bcoType.getViewName());
        }
        if (bcoType.isSetConfigureViewDateTime() ) {
            ((TStarTeamBCOOption)fCommandOption).setConfigureViewDateTime(bcoType.getConfigureViewDateTime());
        }
        if (bcoType.isSetConfigureViewLabel()) {
            ((TStarTeamBCOOption)fCommandOption).setConfigureViewLabel(bcoType.getConfigureViewLabel());
        }
        if (bcoType.isSetConfigureViewPromotionState()) {
            ((TStarTeamBCOOption)fCommandOption).setConfigureViewPromotionState(bcoType.getConfigureViewPromotionState());
        }
        if (bcoType.isSetFilesFilter()) {
            ((TStarTeamBCOOption)fCommandOption).setFilesFilter(bcoType.getFilesFilter());
        }
        if (bcoType.isSetFileStatusFilter()) {
            ((TStarTeamBCOOption)fCommandOption).setFileStatusFilter(bcoType.getFileStatusFilter());
        }
        ((TStarTeamBCOOption)fCommandOption).setWorkingFolder(bcoType.getWorkingFolder());
        if ( bcoType.isSetOverrideRootViewWorkingFolderTo() ) {
            ((TStarTeamBCOOption)fCommandOption).setOverrideRootViewWorkingFolderTo(bcoType.getOverrideRootViewWorkingFolderTo());
        }
        ((TStarTeamBCOOption)fCommandOption).setPortNumber(bcoType.getPortNumber());
        if (bcoType.isSetFolderHierarchy()) {
               ((TStarTeamBCOOption)fCommandOption).setFolderHierarchy(bcoType.getFolderHierarchy());
        }
        // Rejected on Windows because runBCOCommand only passes PATH to the process when os.name
        // does not start with "Windows", so the value would have no effect there.
        if (bcoType.isSetAdapterPATH()) {
            String os = System.getProperty("os.name");
            if( os != null && os.startsWith("Windows") ) {
                throw new TRetrievalUtilException(
                   "***ERROR - adapterPATH attribute can't be set on on Microsoft platforms.");
            }
            ((TStarTeamBCOOption)fCommandOption).setAdapterPATH(bcoType.getAdapterPATH());
        }
    }
    
    /**
     * Replaces any earlier CA option; auto-locate is always copied, while host and port are copied
     * only when present in the element.
     */
    public void setCaOption(UseCAType ca) {
        //CA Option
        fCaOption = new TStarTeamCAOption();

        fCaOption.setAutoLocate(ca.getAutoLocate());
        if (ca.isSetHostName()) {
            fCaOption.setHostName(ca.getHostName());
        }
        if (ca.isSetPortNumber()) {
            fCaOption.setPortNumber(ca.getPortNumber());
        }
    }   
    
    public TOdCommandLine buildCmdLine() {
        return buildCmdLine(false);
    } 
  
    /**
     * The no-argument form passes false; the flag is forwarded only to the bco options, and CA
     * arguments always follow the bco arguments.
     */
    public TOdCommandLine buildCmdLine(boolean forLog) {
        TOdCommandLine commandLine = new TOdCommandLine();
        commandLine.setExecutable(getExecCommand());

        if (fCommandOption != null) {
            ((TStarTeamBCOOption)fCommandOption).addToCommandLine(commandLine, forLog);
        }    

        if (fCaOption != null) {
            fCaOption.addToCommandLine(commandLine);
        }   

        return commandLine;
    }      

    public void run(Logger logger) {
        runBCOCommand(logger);
    }
        
    public void runBCOCommand(Logger logger) {
        try {
            TOdCommandLine commandLine = buildCmdLine();          
            
            // Both streams open in append mode, so several bco commands in one execute accumulate
            // into the same files, and the output file later holds every command's check-out
            // lines.
            FileOutputStream baos = new FileOutputStream(adapterRef.getTempOutputFileName(), true);
            FileOutputStream baes = new FileOutputStream(adapterRef.getTempErrorFileName(), true);
        
            streamHandler = new TOdStreamHandler(baos, baes);
        
            int result;
            exe = new TOdExecute(streamHandler);              
            exe.setCommandline(commandLine.getCommandline());

            String os = System.getProperty("os.name");
            // Also taken when os.name is missing; if adapterPATH was never set, getAdapterPATH
            // supplies whatever default the option object holds.
            if( os == null || !os.startsWith("Windows") ) {
                exe.setEnvironment("PATH=" + ((TStarTeamBCOOption)fCommandOption).getAdapterPATH());
            }

            try {
               result = exe.execute();          
            } catch (IOException ioe) {
                throw new TRetrievalUtilException(
                "execPath specified in adapter config does not point to a folder containing StarTeam client 'bco' executable.");  
            }           
            
            // The handler is closed before the output and error files are read back below.
            streamHandler.closeStream();

            if (exe.isFailure()) {
                String errorMsg;      
                errorMsg     = exe.getErrorMsg();      
                // The message falls back in order: the executor's message, then the trimmed error
                // file, then a generic text. For example, with both empty and exit code 2 it
                // becomes "Failed executing command. Return code: 2". Because the error file is
                // appended to, it can also hold text from earlier commands.
                if( errorMsg == null || (errorMsg = errorMsg.trim()).length() == 0 ) {
                    errorMsg = TOdFileUtil.convertFileToString(adapterRef.getTempErrorFileName());
                    if( errorMsg == null || (errorMsg = errorMsg.trim()).length() == 0 ) {
                        errorMsg = "Failed executing command. Return code: " + result;
                    }
                }
                throw new TRetrievalUtilException("***ERROR - " + errorMsg);  
            } else {
                String line = null;
                BufferedReader outputReader = new BufferedReader(new FileReader(adapterRef.getTempOutputFileName()));
                while ((line = outputReader.readLine()) != null ) {
                    //check for the keyword "error"
                    int index;
                    // A successful status is still checked: the first line containing "Error: "
                    // aborts the run. The substring keeps that keyword onward, so "x Error: bad
                    // view" yields "Error: bad view". Lines from earlier commands in the appended
                    // file are scanned too.
                    if ((index = line.indexOf("Error: ")) != -1) {
                        String errorMsg = "Following error occured while issuing bulk check out command. "
                               + "Check if correct parameters have been provided in the starteam config file. "
                               + line.substring(index, line.length());
                        if (outputReader != null ) outputReader.close();
                        throw new TRetrievalUtilException("***ERROR - " + errorMsg);  
                    }
                }   
                if (outputReader != null ) outputReader.close();
            }
        } catch(Exception e) {
            // Every exception, including the TRetrievalUtilException thrown above, is wrapped
            // again in a new TRetrievalUtilException.
            throw new TRetrievalUtilException(e);
        } 
    }
}
