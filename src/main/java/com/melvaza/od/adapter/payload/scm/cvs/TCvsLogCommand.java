package com.melvaza.od.adapter.payload.scm.cvs;

import com.melvaza.deploy.util.TOdCommandLine;
import com.melvaza.deploy.util.TOdExecute;
import com.melvaza.deploy.util.TOdFileUtil;
import com.melvaza.deploy.util.TOdStreamHandler;
import com.melvaza.deploy.util.TRetrievalUtilException;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * It represents CVS log command.
 */
class TCvsLogCommand extends TCvsCommandBase
{
    /**
     * Base directory for the cvs run and for the generated metadata files; never ends with a
     * separator.
     */
    private String fWorkingDir = null; // working directory
    private String fTempDir = null; // temporary directory
    /**
     * Each line of this file is one module name, passed to its own cvs log run.
     */
    private String fModuleFile = null; // it lists the modules which we want to obtain the metadata information for
    private String fMetadataFileExt = null;// extension for metadata file
    private String fRevision = null;// revision
    private String fDate =null; // date
    
    /**
     * Constructor
     * @param globalOption cvs global option
     */
    public TCvsLogCommand(TCvsGlobalOption globalOption)
    {
        // Only the command name; global options, command options and the module are added per run
        // in buildCmdLine.
        fCommand = "log";
        fGlobalOption = globalOption;
    }
        
    /**
     * Set working dir (base dir for checkout the sandbox).
     * @param workingDir working directory.
     */
    public void setWorkingDir(String workingDir)
    {
        // Null or blank input keeps the previous value. One trailing separator is stripped so
        // later joins with File.separator don't double it.
        if (workingDir != null)
        {
            workingDir = workingDir.trim();
            if (workingDir.length() != 0)
            {                
                fWorkingDir = TOdFileUtil.resolveFilePath(workingDir);
                if (fWorkingDir.endsWith(File.separator))
                {
                    fWorkingDir = fWorkingDir.substring(0, (fWorkingDir.length() - 1));
                }
            }
        }        
    }
    
    /**
     * Set metadata file extension.
     * @param metadataFileExt metadata file extension
     */
    public void setMetadataFileExt(String metadataFileExt)
    {
        // Null or blank input keeps the previous value.
        if (metadataFileExt != null)
        {
            metadataFileExt = metadataFileExt.trim();
            if (metadataFileExt.length() != 0)
            {
                fMetadataFileExt = metadataFileExt;
            }
        }
    }
    
    /**
     * Set module file name.
     * @param moduleFile file contains the module names.
     */
    public void setModuleFile(String moduleFile)
    {
        // Null or blank input keeps the previous value.
        if (moduleFile != null)
        {
            moduleFile = moduleFile.trim();
            if (moduleFile.length() != 0)
            {
                fModuleFile = moduleFile;
            }
        }
    }


    /**
     * Set the revision value for the command line.
     * 
     * @param revision release label
     */
    public void setRevision(final String revision)
    {
       fRevision = revision;
    }
    
    /**
     * Set the date value for the command line.
     * 
     * @param date date
     */
    public void setDate(final String date)
    {
       fDate = date;
    }    
    
        
    /**
     * Get working (base) directory
     * @return working directory
     */
    public File getWorkingDir()
    {
        // Creates the directory if it is missing, so the caller can use it as the process working
        // directory.
        if (fWorkingDir == null)
        {
            return null;
        }
        else
        {
            File dir = new File(fWorkingDir);
            if (dir != null)
            {
                if (!dir.exists())
                {
                    dir.mkdirs();
                }                
            }
            return dir;
        }
    }
    
    /**
     * Add the '-r' revision argument to the command line, if a revision is set.
     * @param commandLine the cvs 'log' command line
     */
    public void getRevision(TOdCommandLine commandLine)
    {
       // The revision is attached to the flag with no space, e.g. "REL_1" gives "-rREL_1".
       if (fRevision != null && fRevision.trim().length() != 0)
       {
           commandLine.addArgument("-r" + fRevision);
       }
    }
    
    /**
     * Add the '-d' date argument to the command line, if a date is set.
     * @param commandLine the cvs 'log' command line
     */
    public void getDate(TOdCommandLine commandLine)
    {
       // Unlike the revision, the date goes in as two arguments: "-d" and the date.
       if (fDate != null && fDate.trim().length() != 0)
       {
           commandLine.addArgument("-d");
           commandLine.addArgument(fDate);
       }
    }    
    /* (non-Javadoc)
     * @see com.melvaza.od.adapter.payload.scm.cvs.TCvsCommandBase#buildCmdLine()
     */
    public TOdCommandLine buildCmdLine()
    {
        return null;
    }
    
    /**
     * Build the commandline based on the module name and 'release' informaion.
     * @param module module file
     * @param useLatestRevision true, take out the latest revision; false, leave whatever user set.
     * @param forLog For log purpose
     * @return the cvs 'log' command line
     */
    public TOdCommandLine buildCmdLine(String module, boolean useLatestRevision, boolean forLog)
    {        
        // Argument order follows cvs syntax: executable, global options, "log", its options, then
        // the module last.
        TOdCommandLine commandLine = new TOdCommandLine();
       
        commandLine.setExecutable(getExecCommand()); 
        
        if (fGlobalOption != null)
        {
            fGlobalOption.addToCommandLine(commandLine, forLog);
        }
        
        commandLine.addArgument(fCommand);
        // A bare "-r" also applies when neither revision nor date is set. Revision and date can
        // both be added.
        if (useLatestRevision)
        {
            // Take out the latest revision.
            commandLine.addArgument("-r");
        }
        else if ((fRevision != null && fRevision.trim().length() != 0) || (fDate != null && fDate.trim().length() != 0))
        {
            getRevision(commandLine);            
            getDate(commandLine);
        }
        else
        {
            // Take out the latest revision.
            commandLine.addArgument("-r"); 
        }
        commandLine.addArgument(module);
       
        return commandLine;
    }
    
    /* (non-Javadoc)
     * @see com.melvaza.od.adapter.payload.scm.cvs.TCvsCommandBase#run(org.apache.log4j.Logger)
     */
    public void run(Logger logger)
    {
        // For each module, runs cvs log with the user's revision or date first. If that output
        // holds no revision entry, it reruns with the latest revision. The second result is not
        // checked. Any failure, including no module file set, is rethrown as
        // TRetrievalUtilException.
        BufferedReader br = null;
        try
        {
            br = new BufferedReader(new FileReader(fModuleFile));            
            String module = null;            
            while ((module = br.readLine()) != null)
            {
                boolean result = runLogCommand(logger, module, false);
                if (!result)
                {
                    logger.warn("Unable to retrieve metadata information through the above command line. Rerun the command with the latest revision");
                    runLogCommand(logger, module, true);
                }               
            }
        }
        catch (Exception e)
        {
            throw new TRetrievalUtilException(e);
        }
        finally
        {
            try
            {
                if (br != null)
                {
                    br.close();
                }
            }
            catch (Exception e)
            {
            }
        }
        
    }
    
    /**
     * Run the cvs 'log' command line based on the module name and 'release' informaion.
     * @param logger logger
     * @param module module name
     * @param useLatestRevision true, take the latest revision; false, leave blank or skip.
     * @return true, if valid metadata was found and written; otherwise false.
     */
    public boolean runLogCommand(Logger logger, String module, boolean useLatestRevision)
    {
        try        
        {
            // Built twice: once to execute, and once with forLog true so the logged line comes
            // from the global option's log form.
            TOdCommandLine commandLine = buildCmdLine(module, useLatestRevision, false);
            
            logger.info("Execute CVS 'log' command: ");
            logger.info(buildCmdLine(module, useLatestRevision, true));
             
            // stdout is parsed for metadata; stderr only feeds the error message on failure.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ByteArrayOutputStream baes = new ByteArrayOutputStream();
            
            TOdStreamHandler streamHandler = new TOdStreamHandler(baos, baes);
            streamHandler.setLogger(logger);
             
            TOdExecute exe = new TOdExecute(streamHandler);
            exe.setCommandline(commandLine.getCommandline());
           
            exe.setWorkingDir(getWorkingDir());
            
            TCvsRepository repository = fGlobalOption.getRepository();
            
            if (repository != null)
            {
                // Set CVS_PASSFILE variable if this is not running on Windows
                if (System.getProperty("os.name").indexOf("Win") == -1)
                {
                    File passFile = repository.getPassFile();
                    if (passFile != null)
                    {
                        String absolutePath = passFile.getAbsolutePath();
                        exe.setEnvironment("CVS_PASSFILE=" + absolutePath);
                        logger.info("Setting CVS_PASSFILE environment variable to '" + absolutePath + "'.");
                    }
                }
            }                     
            
            String cvsRsh = (repository != null) ? repository.getCvsRsh() : null;
            if (cvsRsh != null && cvsRsh.length() != 0)
            {
                exe.setEnvironment("CVS_RSH=" + cvsRsh);       
                logger.info("Setting CVS_RSH environment variable to " + cvsRsh);
            }
            
            String cvsRshPath = (repository != null) ? repository.getCvsRshPath() : null;
            if (cvsRshPath != null && cvsRshPath.length() != 0)
            {
                // Replaces PATH for the cvs process with this value alone, so the cvs executable
                // must still be reachable through it.
                exe.setEnvironment("PATH=" + cvsRshPath);        
                logger.info("Setting PATH environment variable to " + cvsRshPath);
            }
            
            int result = exe.execute();
            if (exe.isFailure())
            {
                // Error text fallback: the executor's message, then captured stderr, then a
                // generic message with the return code.
                String errorMsg = exe.getErrorMsg();
                if (errorMsg == null || (errorMsg = errorMsg.trim()).length() == 0)
                {
                    if (streamHandler != null)
                    {
                        errorMsg = baes.toString();
                    }
                    if (errorMsg == null || ((errorMsg = errorMsg.trim()).length() == 0))
                    {
                        errorMsg = "Failed executing command. Return code: " + result + ". Please check log file for error details.";
                    }
                }
                
                throw new TRetrievalUtilException("***ERROR - " + errorMsg);
            }    
            
            String str = baos.toString();
            
            return  generateMetadataFile(module, str);
         
        }
        catch (Exception e)
        {
            throw new TRetrievalUtilException(e);
        }
    }
    
    /**
     * Generate one metadata file.
     * @param module module name
     * @param metedataInfo the metadata info which is the output from CVS log command
     * @return true, if the metadata was valid and the file was written; otherwise false.
     */
    private boolean generateMetadataFile(String module, String metedataInfo)
    {
        // Server is null when no repository is set. Only a parsed revision entry makes the result
        // valid.
        TCvsMetaInfo cvsMetaInfo = new TCvsMetaInfo((fGlobalOption.getRepository() != null) ? fGlobalOption.getRepository().getServer() : null, module);
        cvsMetaInfo.parse(metedataInfo);               
        if (cvsMetaInfo.isValid())
        {          
            module = TOdFileUtil.resolveFilePath(module);            
            // E.g. working dir "/w", module "a/b", extension ".meta" gives "/w/a/b.meta".
            String metadataFile = fWorkingDir + File.separator + module + fMetadataFileExt;            
            cvsMetaInfo.outputToMetadataFile(metadataFile);
            return true;
        }
        return false;
    } 
      

    /* (non-Javadoc)
     * @see com.melvaza.od.adapter.payload.scm.cvs.TCvsCommandBase#getFileList(org.apache.log4j.Logger)
     */
    public Iterator getFileList(Logger logger)
    {
        return null;
    }
}
