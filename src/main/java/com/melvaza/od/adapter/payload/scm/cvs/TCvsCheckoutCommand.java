/*
 * Runs a CVS checkout described by a configuration object and turns the command's console output
 * into a list of the files it produced. The constructor copies the settings and creates temp files
 * for stdout and stderr in the given temp directory. run() runs the pserver password step where
 * needed and executes the checkout with both streams redirected into those files. It then parses
 * them into a module file of relative paths, optionally runs a CVS log command over that file to
 * write metadata, and finally writes a file list of absolute paths. getFileList can only read that
 * list after run has completed, and finalize deletes every temp file still recorded.
 */
package com.melvaza.od.adapter.payload.scm.cvs;

import com.melvaza.deploy.util.TOdCommandLine;
import com.melvaza.deploy.util.TOdExecute;
import com.melvaza.deploy.util.TOdFileUtil;
import com.melvaza.deploy.util.TOdStreamHandler;
import com.melvaza.deploy.util.TRetrievalUtilException;
import com.melvaza.od.adapter.cvs.CVSCheckoutType;
import com.melvaza.od.adapter.cvs.CheckoutCommandOptionType;
import com.melvaza.od.adapter.util.AdapterFileListIterator;
import com.melvaza.od.adapter.util.AdapterPropertyHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * Wrapper class for the CVS checkout command.
 *
 */

class TCvsCheckoutCommand extends TCvsCommandBase {                     
    /**
     * Group 2 captures the path from a "cvs server: warning: <path> is not (any longer) pertinent"
     * line. filterLine and isDeleteUpdateMessage both read group 2 of this pattern, so both treat
     * such a line as naming a file.
     */
    private static final String DEFAULT_DELETE_PATTERN = "^(cvs server: warning: )(.+(([//].+)?))( is not \\(any longer\\) pertinent)$";
    /**
     * Stored trimmed, resolved and without a trailing separator, so generateFileList can join it
     * to each relative path with exactly one File.separator; it stays null when the configuration
     * gives a blank value.
     */
    private String fWorkingDir = null;
    private boolean fGenerateMetadata = false;
    /**
     * Appended to each absolute file path in the file list when metadata is generated; only a
     * non-blank value replaces this default.
     */
    private String fMetadataFileExt = ".iwod_metadata.properties";
    private String fTempDir = null;
    /**
     * Absolute path of the temp file that receives checkout stdout; runCheckoutCommand writes it
     * and generateModuleFile reads it back.
     */
    private String fTempOutputFileName = null;
    /**
     * Absolute path of the temp file that receives checkout stderr; read by runCheckoutCommand for
     * error text, by isDeleteUpdateMessage and by generateModuleFile.
     */
    private String fTempErrorFileName = null;
    /**
     * Holds one path per line, relative to the working directory; written by generateModuleFile,
     * then read by generateFileList and handed to the log command.
     */
    private String fModuleFile = null;
    /**
     * Written by generateFileList at the end of run; it stays null if run returns early, and
     * getFileList reads whatever path it holds.
     */
    private String fFileList = null;

    public TCvsCheckoutCommand(CVSCheckoutType cvsCheckoutType, String tempDir)
    {        
        // A missing configuration fails at once, before any temp file is created.
        if (cvsCheckoutType == null) {
            throw new TRetrievalUtilException("***ERROR - Invalid scm configuration file.");
        }

        // Parent directory for all four temp files; when it is null, File.createTempFile falls
        // back to the system default temp directory.
        fTempDir = tempDir;

        // checkout command
        fCommand = "checkout";

        // working directory and metadata
        setWorkingDir(cvsCheckoutType.getWorkingDir());
        // A blank metadata extension in the configuration leaves the default extension in place,
        // because setMetadataFileExt ignores blank values.
        setGenerateMetadata(cvsCheckoutType.getGenerateMetadata());
        setMetadataFileExt(cvsCheckoutType.getMetadataFileExt());

        // cvs global options
        setGlobalOption(cvsCheckoutType.getGlobalOption());

        // checkout options
        if (cvsCheckoutType.isSetCheckoutCommandOption()) {
            // Checkout options are built only when the configuration contains them; otherwise
            // fCommandOption keeps its inherited value, and both buildCmdLine and run null-check
            // it.
            setCheckoutOption(cvsCheckoutType.getCheckoutCommandOption());
        }

        // cvs modules
        cvsCheckoutType.sizeOfCvsModuleArray();
        // Module paths are added in configuration order, and buildCmdLine appends them in that
        // same order; with zero modules, building the command line later throws.
        for(int i = 0; i < cvsCheckoutType.sizeOfCvsModuleArray(); i++) {
            setModule(cvsCheckoutType.getCvsModuleArray(i).getModulePath());
        }

        // Both capture files exist before any run, so runCheckoutCommand can open them by name;
        // deleteOnExit still removes them at JVM exit if finalize never runs.
        try{
            File dir = new File(fTempDir);

            // create output file in the temp folder
            File outputFile = File.createTempFile("cvsoutput", null, dir);
            outputFile.deleteOnExit();
            fTempOutputFileName = outputFile.getAbsolutePath();
            // create error file in the temp folder
            File errorFile =  File.createTempFile("cvserror", null, dir);
            errorFile.deleteOnExit();
            fTempErrorFileName = errorFile.getAbsolutePath();
        } catch (IOException e) {
            throw new TRetrievalUtilException("***ERROR - Unable to create temporary output/error file.");
        }
    }

    /**
     * Destructor
     */
    public void finalize()
    {
        // Each recorded temp file is deleted and its field nulled, so calling this a second time
        // deletes nothing.
        if (fTempOutputFileName != null) {
            TOdFileUtil.removeFile(fTempOutputFileName);
            fTempOutputFileName = null;
        }

        if (fTempErrorFileName != null) {
            TOdFileUtil.removeFile(fTempErrorFileName);
            fTempErrorFileName = null;
        }

        if (fModuleFile != null) {
            TOdFileUtil.removeFile(fModuleFile);
            fModuleFile = null;
        }

        if (fFileList != null) {
            TOdFileUtil.removeFile(fFileList);
            fFileList = null;
        }
    }

    /**
     * Set the working directroy.
     *
     * @param workingDir working directory
     */
    public void setWorkingDir(String workingDir)
    {
        // A null or blank value leaves the current working directory unchanged. When the resolved
        // path ends with the separator, one trailing separator is dropped; for example, a resolved
        // "/data/ws/" becomes "/data/ws".
        if (workingDir != null) {
            workingDir = workingDir.trim();
            if (workingDir.length() != 0) {
                // handles windows short names
                fWorkingDir = TOdFileUtil.resolveFilePath(workingDir);
                if (fWorkingDir.endsWith(File.separator)) {
                    fWorkingDir = fWorkingDir.substring(0,fWorkingDir.length()-1);
                }
            }
        }
    }

    /**
     * Set whether to generate metadata or not.
     *
     * @param generateMetadata whether generate metadata or not.
     */
    public void setGenerateMetadata(boolean generateMetadata)
    {
        fGenerateMetadata = generateMetadata;
    }

    /**
     * Set the metadata file extension. By default, the extension is ".iwod_metadata.properties".
     *
     * @param metadataFileExt metadata file extension.
     */
    public void setMetadataFileExt(String metadataFileExt)
    {
        // A null or whitespace-only extension is ignored, so the previous value, initially
        // ".iwod_metadata.properties", remains.
        if (metadataFileExt != null) {
            metadataFileExt = metadataFileExt.trim();
            if (metadataFileExt.length() != 0) {
                fMetadataFileExt = metadataFileExt;
            }
        }
    }

    /**
     * Return the working directory. If the working directory does not exist at this
     * moment, it will be created.
     *
     * @return the working directory
     */
    public File getWorkingDir()
    {
        // With no working directory configured, null is returned and then passed to the executor.
        // Otherwise any missing directories, parents included, are created first so the checkout
        // process can start inside the directory.
        if (fWorkingDir == null) {
            return null;
        }

        File dir = new File(fWorkingDir);
        if (dir != null) {
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }

        return dir;
    }

    /**
     * Return whether metadata should be generated or not.
     *
     * @return whether metadata should be generated or not.
     */
    public boolean getGenerateMetadata()
    {
        return fGenerateMetadata;
    }

    /**
     * Get the metadata file extension.
     *
     * @return metadata file extension.
     */
    public String getMetadataFileExt()
    {
        return fMetadataFileExt;
    }

    /**
     * Set the checkout command option.
     *
     * @param checkoutOptionType checkout command option.
     */
    private void setCheckoutOption(CheckoutCommandOptionType checkoutOptionType)
    {
        // A fresh option object replaces any earlier one. Each flag is copied only when the
        // configuration marks it as set, so unset flags keep whatever default TCvsCheckoutOption
        // gives them.
        fCommandOption = new TCvsCheckoutOption();

        if (checkoutOptionType.isSetResetStickyTag()) {
            ((TCvsCheckoutOption) fCommandOption).setResetStickyTag(checkoutOptionType.getResetStickyTag());
        }

        if (checkoutOptionType.isSetDoNotShortModule()) {
            ((TCvsCheckoutOption) fCommandOption).setDoNotShortModule(checkoutOptionType.getDoNotShortModule());
        }

        if (checkoutOptionType.isSetPruneEmptyDir()) {
            ((TCvsCheckoutOption) fCommandOption).setPruneEmptyDir(checkoutOptionType.getPruneEmptyDir());
        }

        if (checkoutOptionType.isSetRecursive()) {
            ((TCvsCheckoutOption) fCommandOption).setRecursive(checkoutOptionType.getRecursive());
        }

        if (checkoutOptionType.isSetCatModule()) {
            ((TCvsCheckoutOption) fCommandOption).setCatModule(checkoutOptionType.getCatModule());
        }

        if (checkoutOptionType.isSetForce()) {
            ((TCvsCheckoutOption) fCommandOption).setForce(checkoutOptionType.getForce());
        }

        if (checkoutOptionType.isSetLocal()) {
            ((TCvsCheckoutOption) fCommandOption).setLocal(checkoutOptionType.getLocal());
        }

        if (checkoutOptionType.isSetDoNotExecuteCheckout()) {
            ((TCvsCheckoutOption) fCommandOption).setDoNotExecuteCheckout(checkoutOptionType.getDoNotExecuteCheckout());
        }

        if (checkoutOptionType.isSetCheckoutToStdOut()) {
            ((TCvsCheckoutOption) fCommandOption).setCheckoutToStdOut(checkoutOptionType.getCheckoutToStdOut());
        }

        if (checkoutOptionType.isSetCatModuleWithStatus()) {
            ((TCvsCheckoutOption) fCommandOption).setCatModuleWithStatus(checkoutOptionType.getCatModuleWithStatus());
        }

        if (checkoutOptionType.isSetRevision()) {
            ((TCvsCheckoutOption) fCommandOption).setRevision(checkoutOptionType.getRevision());
        }

        if (checkoutOptionType.isSetDate()) {
            ((TCvsCheckoutOption) fCommandOption).setDate(checkoutOptionType.getDate());
        }

        if (checkoutOptionType.isSetCheckoutToDir()) {
            ((TCvsCheckoutOption) fCommandOption).setCheckoutToDir(checkoutOptionType.getCheckoutToDir());
        }

        if (checkoutOptionType.isSetUseKOption()) {
            ((TCvsCheckoutOption) fCommandOption).setUseKOption(checkoutOptionType.getUseKOption());
        }

        if (checkoutOptionType.isSetMergeRev1()) {
            ((TCvsCheckoutOption) fCommandOption).setMergeRev1(checkoutOptionType.getMergeRev1());
        }

        if (checkoutOptionType.isSetMergeRev2()) {
            ((TCvsCheckoutOption) fCommandOption).setMergeRev2(checkoutOptionType.getMergeRev2());
        }
    }

    /**
     * Build the command line for execution.
     *
     * @return command line
     */
    public TOdCommandLine buildCmdLine()
    {
        return buildCmdLine(false);
    }

    /**
     * Build the command line
     *
     * @param forLog whether the command line is built for logging
     *
     * @return command line
     */
    public TOdCommandLine buildCmdLine(boolean forLog)
    {
        // At least one module is required, and this is checked before any argument is built.
        int moduleSize = getModuleSize();
        if (moduleSize <= 0) {
            throw new TRetrievalUtilException("CVS project must be set!");
        }

        // Arguments are added in the order executable, global options, "checkout", checkout
        // options, then modules, with the global options placed ahead of the subcommand.
        TOdCommandLine commandLine = new TOdCommandLine();
        commandLine.setExecutable(getExecCommand());

        // global options
        if (fGlobalOption != null) {
            // forLog reaches only the global options, so the logging and executing variants
            // differ, if at all, only in that part.
            fGlobalOption.addToCommandLine(commandLine, forLog);
        }

        // checkout and checkout options
        commandLine.addArgument(fCommand);
        if (fCommandOption != null) {
            fCommandOption.addToCommandLine(commandLine);
        }

        // modules
        for(int i = 0; i < moduleSize; i++) {
            commandLine.addArgument(getModule(i));
        }

        return commandLine;
    }

    /**
     * Run checkout command
     *
     * @param logger logger
     */
    public void run(Logger logger)
    {
        // Handles pserver authentication.
        TCvsPass cvsPass = null;
        // On a pserver repository outside Windows (os.name without "Win"), TCvsPass runs before
        // the checkout. It is given the repository root, password and pass file only when a
        // repository is configured.
        if (isPserverMethod()) {
            // cvspass is not run on Windows.
            if (System.getProperty("os.name").indexOf("Win") == -1) {
                cvsPass =  new TCvsPass();
                TCvsRepository repository = fGlobalOption.getRepository();
                if (repository != null) {
                    cvsPass.setCvsroot(repository.toString());
                    cvsPass.setPassword(repository.getPassword());
                    cvsPass.setPassfile(repository.getPassFile());
                }
                cvsPass.execute();
            }
        }

        runCheckoutCommand(logger);

        // A non-empty do-not-execute global option ends run right after the command, so no module
        // file or file list is built and fFileList stays null.
        if (!fGlobalOption.getDoNotExecute().equals("")) {
            return;
        }

        // if catModule, catModuleWithStatus, or checkoutToStdOut option is set,
        // don't do anything here.
        if (fCommandOption != null) {
            // If any of these three options is non-empty, run also stops before parsing the
            // output, so getFileList would have no list to read.
            if (!((TCvsCheckoutOption) fCommandOption).getCatModule().equals("") ||
                !((TCvsCheckoutOption) fCommandOption).getCheckoutToStdOut().equals("") ||
                !((TCvsCheckoutOption) fCommandOption).getCatModuleWithStatus().equals("")) {
                return;
            }
        }

        // Must run before the log command, which is handed fModuleFile, and before
        // generateFileList, which reads it.
        generateModuleFile(logger);

        if (fGenerateMetadata){
            // run cvs log command to generate metadata
            TCvsLogCommand cvsLog = new TCvsLogCommand(fGlobalOption);
            cvsLog.setExecPath(fExecPath);
            cvsLog.setWorkingDir(fWorkingDir);
            cvsLog.setMetadataFileExt(fMetadataFileExt);
            cvsLog.setModuleFile(fModuleFile);
            if (fCommandOption != null) {
                // The log command gets the checkout's revision and date, so the metadata describes
                // the same revisions that were checked out.
                cvsLog.setRevision(((TCvsCheckoutOption) fCommandOption).getRevision());
                cvsLog.setDate(((TCvsCheckoutOption) fCommandOption).getDate());
            }
            cvsLog.run(logger);
        }

        // generate the file list including the metadata file
        generateFileList();
    }

    public void runCheckoutCommand(Logger logger)
    {
        // The command line is built twice: once to execute and once with forLog set, for the log
        // message.
        try {
            // build command line first
            TOdCommandLine commandLine = buildCmdLine();

            // Display CVS command line.
            logger.info("Execute CVS 'checkout' command: ");
            logger.info(buildCmdLine(true).toString());

            // Opening these streams truncates the capture files, so only this run's output is
            // parsed afterwards.
            FileOutputStream baos = new FileOutputStream(fTempOutputFileName);
            FileOutputStream baes = new FileOutputStream(fTempErrorFileName);

            // Run the checkout command
            TOdStreamHandler streamHandler = new TOdStreamHandler(baos, baes);
            streamHandler.setLogger(logger);
            TOdExecute exe = new TOdExecute(streamHandler);

            exe.setCommandline(commandLine.getCommandline());
            exe.setWorkingDir(getWorkingDir());

            TCvsRepository repository = fGlobalOption.getRepository();

            if (repository != null) {
                // Set the CVS_PASSFILE environment variable to point to your own passfile
                if (System.getProperty("os.name").indexOf("Win") == -1) {
                    if (isPserverMethod()) {
                        File passFile = repository.getPassFile();
                        if (passFile != null) {
                            String absolutePath = passFile.getAbsolutePath();
                            exe.setEnvironment("CVS_PASSFILE="+absolutePath);
                            logger.info("Setting CVS_PASSFILE environment variable to '" + absolutePath + "'");
                        }
                    }
                } 
                    
                // CVS_RSH is set on every platform whenever the repository supplies a non-empty
                // value.
                String cvsRsh = repository.getCvsRsh();
                if (cvsRsh != null && cvsRsh.length() != 0) {
                   exe.setEnvironment("CVS_RSH="+cvsRsh);
                   logger.info("Setting CVS_RSH environment variable to "+cvsRsh);
                }
                    
                String cvsRshPath = repository.getCvsRshPath();
                if (cvsRshPath != null && cvsRshPath.length() != 0) {
                    // The PATH value passed here is cvsRshPath alone; this code does not append it
                    // to an existing PATH.
                    exe.setEnvironment("PATH="+cvsRshPath);
                    logger.info("Setting PATH environment variable to "+cvsRshPath);
                }
            }

            int result = exe.execute();
            logger.info("Command line return code : " + result);
            // The error text is taken first from the executor, then from the stderr file, and
            // otherwise a generic message is used. For example, exit code 1 with no message and an
            // empty error file gives "***ERROR - Failed executing command. Return code: 1".
            if (exe.isFailure()) {
                String errorMsg = exe.getErrorMsg();
                if (errorMsg == null || errorMsg.trim().length() == 0) {
                    // try get error from error file
                    errorMsg = TOdFileUtil.convertFileToString(fTempErrorFileName);
                    if (errorMsg == null || errorMsg.trim().length() == 0) {
                        errorMsg = "Failed executing command. Return code: " + result;
                    }
                    else {
                        errorMsg = errorMsg.trim();
                    }
                }
                else {
                    errorMsg = errorMsg.trim();
                }
                throw new TRetrievalUtilException("***ERROR - " + errorMsg);
            }

            // After a successful exit with empty stdout, a removal warning on stderr counts as
            // normal; any other non-empty stderr becomes an error, and an empty stderr returns
            // quietly. Non-empty stdout skips this check.
            File outputFile = new File(fTempOutputFileName);
            // Only report failure here when output is empty.
            if (outputFile.length() <= 0 && !isDeleteUpdateMessage(logger)){
                // No delete/update message found: report the error output, if there is any.
                String errorMsg = TOdFileUtil.convertFileToString(fTempErrorFileName);
                if (errorMsg == null || errorMsg.trim().length() == 0) {
                    return;
                }
                throw new TRetrievalUtilException("***ERROR - " + errorMsg.trim());
            }
        } catch (Exception e) {
            // Every exception here, including the TRetrievalUtilException thrown above, is wrapped
            // again in a new TRetrievalUtilException.
            throw new TRetrievalUtilException(e);
        }
    }

    /**
     * Returns true at the first stderr line that matches DEFAULT_DELETE_PATTERN or, when the
     * adapter properties are in use, either configured pattern. A read failure is logged and gives
     * false, which makes the caller treat non-empty stderr as an error.
     */
    private boolean isDeleteUpdateMessage(Logger logger){
          BufferedWriter bw = null;
          BufferedReader errorReader = null;
          try {
              errorReader = new BufferedReader(new FileReader(fTempErrorFileName));
              String line = null;
              while ((line = errorReader.readLine()) != null) {
                  String matchedString = null;
                  int groupNum = 2;
                  // A non-null result from the helper is treated as a match; group 2 is the file
                  // path.
                  matchedString = AdapterPropertyHelper.getMatchedString(DEFAULT_DELETE_PATTERN, groupNum, line);
                  if(matchedString != null) {
                      return true;
                  }
                  //check the user customise configuration file.
                  if(AdapterPropertyHelper.useAdpProp()){
                     String deleteModuleFile = filterLineByConfigRegex(line, logger);
                     if(deleteModuleFile != null)
                         return true;
                  }                  
              }
              return false;
          } catch (Exception e) {
              logger.error(e);
              return false;
          } finally {
              try {
                  if (errorReader != null) {
                      errorReader.close();
                  }
              } catch (Exception e1){
              }
          }
    }
      
    /**
     * Record the file list and generate an temporary file containing the whole list of the checkout
     * files.
     */
    private void generateModuleFile(Logger logger)
    {
        // Each call creates a new module file and overwrites fModuleFile, leaving any earlier file
        // to deleteOnExit.
        try {
            File dir = new File(fTempDir);
            // create module file in the temp folder
            File file = File.createTempFile("cvsmodule", null, dir);
            file.deleteOnExit();
            fModuleFile = file.getAbsolutePath();
        } catch (IOException e) {
            throw new TRetrievalUtilException("***ERROR - Unable to create filelist file.");
        }

        BufferedReader outputReader = null;
        BufferedReader errorReader = null;
        BufferedWriter bw = null;
        try {
            bw = new BufferedWriter(new FileWriter(fModuleFile));

            String line = null;

            // Get modules from the temp output file first
            outputReader = new BufferedReader(new FileReader(fTempOutputFileName));
            // Stdout lines are written before stderr lines, and both streams go through identical
            // filters.
            while ((line = outputReader.readLine()) != null) {
                String moduleFile = filterLine(line, logger);
                // The configured regexes are tried only when the built-in filter returns null, so
                // a built-in match always wins.
                if(AdapterPropertyHelper.useAdpProp()) {
                    if(moduleFile == null){
                        moduleFile = filterLineByConfigRegex(line, logger);
                    }
                }                                
                if (moduleFile != null) {
                    bw.write(moduleFile);
                    bw.newLine();
                }
            }


            // Get modules from the temp error file
            errorReader = new BufferedReader(new FileReader(fTempErrorFileName));
            while ((line = errorReader.readLine()) != null) {
                String moduleFile = filterLine(line, logger);
                if(AdapterPropertyHelper.useAdpProp()) {
                    if(moduleFile == null){
                        moduleFile = filterLineByConfigRegex(line, logger);
                    }
                }                                
                if (moduleFile != null) {
                    bw.write(moduleFile);
                    bw.newLine();
                }
            }
        } catch (Exception e) {
            // This also wraps the conflict exception that filterLine throws on a "C " line; the
            // finally blocks still close both readers and the writer.
            throw new TRetrievalUtilException(e);
        } finally {
            try {
                if (outputReader != null) {
                    outputReader.close();
                }
            } catch (Exception e1){
            }

            try {
                if (errorReader != null) {
                    errorReader.close();
                }
            } catch (Exception e1){
            }

            try {
                if (bw != null) {
                    bw.close();
                }
            } catch (Exception e1){
            }
        }
    }


    /**
     * Generate the file list for the checkout command including the metadata file.
     */
    private void generateFileList()
    {
        try {
            File dir = new File(fTempDir);
            // create file list in the temp folder
            File file = File.createTempFile("cvsfilelist", null, dir);
            file.deleteOnExit();
            fFileList = file.getAbsolutePath();
        } catch (IOException e) {
            throw new TRetrievalUtilException("***ERROR - Unable to create filelist file.");
        }

        BufferedReader br = null;
        BufferedWriter bw = null;
        try {
            br = new BufferedReader(new FileReader(fModuleFile));
            bw = new BufferedWriter(new FileWriter(fFileList));

            String line = null;
            // Each relative path is resolved and prefixed with the working directory. For example,
            // working dir "/data/ws" and line "mod/a.txt" with metadata on give
            // "/data/ws/mod/a.txt" and then "/data/ws/mod/a.txt.iwod_metadata.properties".
            while ((line = br.readLine()) != null) {
                // handles windows short names
                line = TOdFileUtil.resolveFilePath(line);
                String filelistFile = fWorkingDir + File.separator + line;
                bw.write(filelistFile);
                bw.newLine();
                if (fGenerateMetadata) {
                    bw.write(filelistFile + fMetadataFileExt);
                    bw.newLine();
                }
            }

        } catch (Exception e) {
            throw new TRetrievalUtilException(e);
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
            } catch (Exception e1){
            }

            try {
                if (bw != null) {
                    bw.close();
                }
            } catch (Exception e1){
            }
        }
    }


    /**
     * Filter the line from the checkout output.
     * It only takes specific lines.
     * The formats of such lines are:
     * "U <module file>"  Existing abd modified file was updated (with no conflicts)
     * "A <module file>"  Unexistent in working directory
     * "M <module file>"  *Modified in working dir, no conflict
     * "C <module file>"  *Conflict
     * "R <module file>"  Removed file
     *
     * @param line A line fro the checkout output
     *
     * @return module path if the line contains module file.
     *         null if it's not a line with module file.
     */
    private String filterLine(String line, Logger logger)
    {
        // Patterns are tried in the order U, removal warning, C, A, R, M, all reading group 2.
        // Only the first two return a path, for example "U src/Main.java" gives "src/Main.java". A
        // "C " line throws, while A, R and M lines only log and yield null.
        String pattern = "^(U )(.+(([//].+)?))$";
        String matchedString = null;
        int groupNum = 2;
        if ((matchedString = AdapterPropertyHelper.getMatchedString(pattern, groupNum, line)) != null) {
            return matchedString;
        }

        pattern = DEFAULT_DELETE_PATTERN;
        if ((matchedString = AdapterPropertyHelper.getMatchedString(pattern, groupNum, line)) != null) {
            return matchedString;
        }

        pattern = "^(C )(.+(([//].+)?))$";
        if ((matchedString = AdapterPropertyHelper.getMatchedString(pattern, groupNum, line)) != null) {
            throw new TRetrievalUtilException("A conflict was detected while trying to merge your changes to file with changes from the source repository. \n Module:"+line);
        }

        pattern = "^(A )(.+(([//].+)?))$";
        if ((matchedString = AdapterPropertyHelper.getMatchedString(pattern, groupNum, line)) != null) {
            logger.warn("The file has been added to your private copy of the sources. Module : "+line);
            return null;
        }

        pattern = "^(R )(.+(([//].+)?))$";
        if ((matchedString = AdapterPropertyHelper.getMatchedString(pattern, groupNum, line)) != null) {
            logger.warn("The file has been removed from your private copy of the sources. Module: "+line);
            return null;
        }

        pattern = "^(M )(.+(([//].+)?))$";
        if ((matchedString = AdapterPropertyHelper.getMatchedString(pattern, groupNum, line)) != null) {
            logger.warn("The file is modified in your working directory. Module: "+line);
        }
        
        return null;
    }
    
    /**
     * Tries the update pattern and its group number from the adapter properties before the delete
     * pair, and returns null when neither matches.
     */
    private String filterLineByConfigRegex(String line, Logger logger){
        String matchFileName = null;
        String propName ="adp.cvs.update.pattern";
        String propNum = "adp.cvs.update.groupnum";
        if ((matchFileName = AdapterPropertyHelper.getMatchedString(propName, propNum, line, logger)) != null) {
            return matchFileName;
        }
        propName ="adp.cvs.delete.pattern";
        propNum = "adp.cvs.delete.groupnum";
        matchFileName = AdapterPropertyHelper.getMatchedString(propName, propNum, line, logger);
        return matchFileName;
    }
    
    /**
     * Get file list.
     *
     * @return file list.
     */
    public Iterator getFileList(Logger logger) throws Exception
    {
        // Iterates over the file list written by run, so run must have reached generateFileList
        // before this is called.
        return new AdapterFileListIterator(fFileList, logger);
    }

}
