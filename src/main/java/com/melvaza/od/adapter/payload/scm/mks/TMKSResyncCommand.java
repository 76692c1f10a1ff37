package com.melvaza.od.adapter.payload.scm.mks;

import com.melvaza.deploy.util.TOdCommandLine;
import com.melvaza.deploy.util.TOdExecute;
import com.melvaza.deploy.util.TOdFileUtil;
import com.melvaza.deploy.util.TOdStreamHandler;
import com.melvaza.deploy.util.TRetrievalUtilException;
import com.melvaza.od.adapter.mks.MKSResyncType;
import com.melvaza.od.adapter.mks.ResyncOptionType;
import com.melvaza.od.adapter.util.AdapterFileListIterator;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * MKS 'resync' command class
 * 
 */

class TMKSResyncCommand extends TMKSCommandBase
{
    private String fTempDir = null;
    private String fTempOutputFileName = null;
    private String fTempErrorFileName = null;
    private String fFileList = null;


    /**
     * A null mksResyncType is rejected. The universal option is always taken, while the general
     * and resync options are taken only when present. Both temp files are created here, so an
     * unusable tempDir fails construction instead of run.
     */
    public TMKSResyncCommand( MKSResyncType mksResyncType, String tempDir )
    {
        if (mksResyncType == null)
            throw new TRetrievalUtilException(
                "***ERROR - Invalid scm configuration file.");

        //set the temp dir
        fTempDir = tempDir;

        //set command
        fCommand = "resync";

        //set universal option, general option, and command option
        setUniversalOption( mksResyncType.getUniversalOption() );
        
        if ( mksResyncType.isSetGeneralOption() )
            setGeneralOption( mksResyncType.getGeneralOption() );
        
        if ( mksResyncType.isSetResyncOption() )
            setResyncOption( mksResyncType.getResyncOption() );

        //set members or subprojects, if any
        String str = null;
        // Members and subprojects keep their configured order. buildCmdLine appends them after all
        // options.
        int size = mksResyncType.sizeOfMksMemberOrSubprojectArray();
        for (int i = 0; i < size; i++)
        {
            str = mksResyncType.getMksMemberOrSubprojectArray(i).getMemberOrSubproject();
            setMemberOrSub(str);
        }
        
        //create two temp files for the output and error streams of the command
        try
        {
            File tmpDir = new File(fTempDir);
            File outputFile = File.createTempFile("mksoutput", null, tmpDir);
            // deleteOnExit covers only a normal JVM exit. finalize removes the files earlier if it
            // runs first.
            outputFile.deleteOnExit();
            fTempOutputFileName = outputFile.getAbsolutePath();
            
            File errorFile = File.createTempFile("mkserror", null, tmpDir);
            errorFile.deleteOnExit();
            fTempErrorFileName = errorFile.getAbsolutePath();
        }
        catch(IOException ioexp)
        {
            throw new TRetrievalUtilException(
                "***ERROR - Unable to create temporary output/error file.");
        }
    }


    /**
     * Removes the output, error and file-list temp files. Each field is nulled after removal, so a
     * second call removes nothing.
     */
    public void finalize()
    {
        //delete the two temp output and error stream files
        if (fTempOutputFileName != null)
        {
            TOdFileUtil.removeFile(fTempOutputFileName);
            fTempOutputFileName = null;
        }

        if (fTempErrorFileName != null)
        {
            TOdFileUtil.removeFile(fTempErrorFileName);
            fTempErrorFileName = null;
        }
        
        //delete the file list
        if (fFileList != null)
        {
            TOdFileUtil.removeFile(fFileList);
            fFileList = null;
        }
    }


    //create the resync option
    private void setResyncOption(ResyncOptionType resyncOptionType)
    {
        // Replaces any earlier command option with a new one. Only flags present in the
        // configuration are set, so the rest add no argument. The casts below depend on this
        // assignment.
        fCommandOption = new TMKSResyncOption();
        
        //set merge type
        if (resyncOptionType.isSetMergeType())
        {
            ((TMKSResyncOption)fCommandOption).setMergeType
                (resyncOptionType.getMergeType().toString());
        }

        //set on merge conflict
        if (resyncOptionType.isSetOnMergeConflict())
        {
            ((TMKSResyncOption)fCommandOption).setOnMergeConflict
                (resyncOptionType.getOnMergeConflict().toString());
        }

        //set by CP
        if (resyncOptionType.isSetByCP())
            ((TMKSResyncOption)fCommandOption).setByCP(resyncOptionType.getByCP());

        //set include dropped
        if (resyncOptionType.isSetIncludeDropped())
        {
            ((TMKSResyncOption)fCommandOption).setIncludeDropped
                (resyncOptionType.getIncludeDropped());
        }

        //set merge
        if (resyncOptionType.isSetMerge())
            ((TMKSResyncOption)fCommandOption).setMerge(resyncOptionType.getMerge());

        //set overwrite changed
        if (resyncOptionType.isSetOverwriteChanged())
        {
            ((TMKSResyncOption)fCommandOption).setOverwriteChanged
                (resyncOptionType.getOverwriteChanged());
        }

        //set overwrite if pending
        if (resyncOptionType.isSetOverwriteIfPending())
        {
            ((TMKSResyncOption)fCommandOption).setOverwriteIfPending
                (resyncOptionType.getOverwriteIfPending());
        }

        //set overwrite deferred
        if (resyncOptionType.isSetOverwriteDeferred())
        {
            ((TMKSResyncOption)fCommandOption).setOverwriteDeferred
                (resyncOptionType.getOverwriteDeferred());
        }
        
        //set overwrite unchanged
        if (resyncOptionType.isSetOverwriteUnchanged())
        {
            ((TMKSResyncOption)fCommandOption).setOverwriteUnchanged
                (resyncOptionType.getOverwriteUnchanged());
        }
        
        //set populate
        if (resyncOptionType.isSetPopulate())
            ((TMKSResyncOption)fCommandOption).setPopulate(resyncOptionType.getPopulate());
        
        //set restore timestamp
        if (resyncOptionType.isSetRestoreTimestamp())
        {
            ((TMKSResyncOption)fCommandOption).setRestoreTimestamp
                (resyncOptionType.getRestoreTimestamp());
        }
    }


    /**
     * Builds the real command line, which carries the decoded password.
     */
    public TOdCommandLine buildCmdLine()
    {
        return buildCmdLine(false);
    }
    
    /**
     * Build and return a TOdCommandLine object for MKS 'resync' command.
     * 
     * @param forLog whether the command string is for logging.
     * @return a TOdCommandLine object that represents the MKS 'resync' command
     */
    public TOdCommandLine buildCmdLine(boolean forLog)
    {
        // Arguments always come in this order: command name, universal option, general option,
        // command option, then members or subprojects. forLog only swaps the password for a
        // placeholder.
        TOdCommandLine cmdLine = new TOdCommandLine();
        cmdLine.setExecutable(getExecCommand());
        
        //add the command.
        cmdLine.addArgument(fCommand);
        
        //add universal option.
        if (fUniversalOption != null)
            fUniversalOption.addToCommandLine(cmdLine);

        //add general option.
        if (fGeneralOption != null)
            fGeneralOption.addToCommandLine(cmdLine, forLog);
        
        //add command option.
        if (fCommandOption != null)
            fCommandOption.addToCommandLine(cmdLine);
        
        //add members or subprojects
        int memberSize = getMemberOrSubSize();
        for (int i = 0; i < memberSize; i++)
            cmdLine.addArgument(getMemberOrSubSize(i));

        return cmdLine;
    }
    

    /**
     * 'main' method for runing MKS 'resync' command and generating the list of
     * files checked out by the command.
     */
    public void run(Logger logger)
    {
        //run 'resync' command only
        runResyncCommand(logger);
        
        //generate file list
        generateFileList();
    }

    
    /**
     * run the MKS 'resync' command
     */
    public void runResyncCommand(Logger logger)
    {
        try
        {
            // Two command lines are built: the real one is executed, and the forLog one is logged,
            // so the password text never goes to the log.
            TOdCommandLine cmdLine = buildCmdLine();
            logger.info("Execute MKS 'resync' command: ");
            logger.info(buildCmdLine(true).toString());

            //the output and error streams of the command go to the temp files
            FileOutputStream baos = new FileOutputStream(fTempOutputFileName);
            // Both streams truncate the temp files made in the constructor, so after a second run
            // the files hold only that run's output.
            FileOutputStream baes = new FileOutputStream(fTempErrorFileName);
            TOdStreamHandler streamHandler = new TOdStreamHandler(baos, baes);
            streamHandler.setLogger(logger);
            
            TOdExecute exe = new TOdExecute(streamHandler);
            exe.setCommandline(cmdLine.getCommandline());
            
            int result = exe.execute();
            
            logger.info("Command line return code : " + result);

            if ( exe.isFailure() == true )
            {
                String errMsg = exe.getErrorMsg();
                
                // The error message comes from the executor's own message, then the error file,
                // then the return code. Each is trimmed, and blank counts as absent.
                if (errMsg == null || (errMsg = errMsg.trim()).length() == 0)
                {
                    errMsg = TOdFileUtil.convertFileToString(fTempErrorFileName);
                    if (errMsg == null || (errMsg = errMsg.trim()).length() == 0)
                        errMsg = "Failed executing command. Return code: " + result;
                }

                throw new TRetrievalUtilException("***ERROR - " + errMsg);
            }
        }
        catch (Exception exp)
        {
            // Every exception raised in the try block, including the TRetrievalUtilException
            // thrown above, is wrapped in a new TRetrievalUtilException.
            throw new TRetrievalUtilException(exp);
        }
    }
    

    private void createTempDir(Map adapterProperties)
    {
        if (adapterProperties == null)
            return;

        // With odHome "/opt/od", fTempDir becomes "/opt/od/tmp" on Unix. A missing map or empty
        // odHome leaves fTempDir unchanged.
        String tmpDirPath = (String)adapterProperties.get("odHome");
        if (tmpDirPath == null || tmpDirPath.length() == 0)
            return;

        fTempDir = tmpDirPath + File.separator + "tmp";
    }


    /**
     * Read the output and error stream files and write the list of
     * checked out files to the file list.
     */
    private void generateFileList()
    {
        //create temp file for the list of files checked out by the command.
        try
        {
            File tmpDir = new File(fTempDir);
            // Every call creates a new file-list file in fTempDir and points fFileList at it.
            File fileList = File.createTempFile("mksfilelist", null, tmpDir);
            fileList.deleteOnExit();
            fFileList = fileList.getAbsolutePath();
        }
        catch(IOException ioexp)
        {
            throw new TRetrievalUtilException(
                "***ERROR - Unable to create filelist file.");
        }

        // Output-file lines are written before error-file lines. Only lines that filterLine keeps
        // are written, one per line.
        BufferedReader outputReader = null, errorReader = null;
        BufferedWriter bw = null;
        try
        {
            bw = new BufferedWriter(new FileWriter(fFileList));
            String line = null;

            //read the output stream
            outputReader = new BufferedReader( new FileReader(fTempOutputFileName) );
            while( (line = outputReader.readLine()) != null )
            {
                //filter the revisions
                line = filterLine(line);
                if (line == null || line.length() == 0)
                    continue;

                bw.write(line);
                bw.newLine();
            }

            //read the error stream
            errorReader = new BufferedReader( new FileReader(fTempErrorFileName) );
            // Error-file lines go through the same filter, so any matching lines there also end up
            // in the list.
            while( (line = errorReader.readLine()) != null )
            {
                //filter the revisions
                line = filterLine(line);
                if (line == null || line.length() == 0)
                    continue;

                bw.write(line);
                bw.newLine();
            }
        }
        catch(Exception exp)
        {
            throw new TRetrievalUtilException(exp);
        }
        finally
        {
            // Each close has its own try, so a failure closing one still lets the others close.
            // Errors from close are discarded.
            try
            {
                if (outputReader != null)
                    outputReader.close();
            }
            catch(Exception exp)
            {
            }

            try
            {
                if (errorReader != null)
                    errorReader.close();
            }
            catch(Exception exp)
            {
            }

            try
            {
                if (bw != null)
                    bw.close();
            }
            catch(Exception exp)
            {
            }
        }
    }


    /**
     * Keeps only the file name before the status text. Example: "src/a.c: checked out revision
     * 1.3" gives "src/a.c", and "src/b.c: removed" gives "src/b.c". Any other non-empty line gives
     * null and is skipped.
     */
    private String filterLine(String readLine)
    {
        //remove the revision number if exists
        if (readLine == null || readLine.length() == 0)
            return readLine;

        int index = 0;

        //if checked out
        if ((index = readLine.indexOf(": checked out revision")) != -1)
            return readLine.substring(0, index);
        //if removed
        else if ((index = readLine.indexOf(": removed")) != -1)
            return readLine.substring(0, index);
        //else simply return null
        else
            return null;
    }


    /**
     * Get an iterator object that can be used to go through each
     * checked out file.
     *
     * @return an Iterator object
     */
    public Iterator getFileList(Logger logger) throws Exception
    {
        // fFileList is null until generateFileList has run.
        return new AdapterFileListIterator(fFileList, logger);
    }
}
