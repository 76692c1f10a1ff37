/*
 * Base for one cleartool invocation. The constructor creates uniquely named output and error files
 * in the given temp directory. Callers then set the executable path, and run asks the subclass for
 * its command line, executes it with standard output and error written to those files, and turns a
 * failure into an exception. getFileList wraps the file named by fFileList in an iterator, and
 * finalize deletes whichever of the three files are still recorded.
 */
package com.melvaza.od.adapter.payload.scm.clearcase;

import com.melvaza.deploy.util.TOdCommandLine;
import com.melvaza.deploy.util.TOdExecute;
import com.melvaza.deploy.util.TOdFileUtil;
import com.melvaza.deploy.util.TOdStreamHandler;
import com.melvaza.deploy.util.TRetrievalUtilException;
import com.melvaza.od.adapter.util.AdapterFileListIterator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Logger;
 
abstract class TClearCaseObject {
	/* ATTRIBUTES */
	protected String fExecPath = null;
	/**
	 * Holds item paths in the order they were read; it stays null until the first non-blank one is
	 * added.
	 */
	protected Vector fViewPath = null;
	protected String fTempDir = null;
	protected String fTempOutputFileName = null;
	protected String fTempErrorFileName = null;
	
	// file list output
	protected String fFileList = null;
	
	/* CONSTRUCTORS */
	protected TClearCaseObject(String tempDir) {
		fTempDir = tempDir;
		try{
			File dir = new File(fTempDir);
			// A null suffix makes createTempFile use ".tmp"; deleteOnExit removes each file when
			// the JVM ends, even if finalize never runs.
			File outputFile = File.createTempFile("clearcaseoutput", null, dir);
			outputFile.deleteOnExit();
			fTempOutputFileName = outputFile.getAbsolutePath();
			File errorFile = File.createTempFile("clearcaseerror", null, dir);
			errorFile.deleteOnExit();
			fTempErrorFileName = errorFile.getAbsolutePath();
		}
		catch(IOException e){
			// The exception is unchecked, so subclass constructors need no throws clause; the
			// IOException's detail is not carried over.
			throw new TRetrievalUtilException("***ERROR - Unable to create temporary output/error file.");
		}		
	}
	protected void finalize() {
		// Each name is cleared after removal, so a second call does not try to remove it again.
		if (fTempOutputFileName != null) {
			TOdFileUtil.removeFile(fTempOutputFileName);
			fTempOutputFileName = null;
		}
		if (fTempErrorFileName != null) {
			TOdFileUtil.removeFile(fTempErrorFileName);
			fTempErrorFileName = null;
		}
		if (fFileList != null) {
			TOdFileUtil.removeFile(fFileList);
			fFileList = null;
		}		
	}
	
	/* SETTER METHODS */
	protected void setExecPath(String execPath) {
		// A null or blank value leaves fExecPath null, so getExecCommand falls back to the bare
		// name cleartool.
		if (execPath == null || (execPath = execPath.trim()).length() == 0)
			return;
		fExecPath = TOdFileUtil.resolveFilePath(execPath); //resolve path
	}
	protected void setViewPath(String viewPath) {
		if (viewPath == null || (viewPath = viewPath.trim()).length() == 0)
			return;
		if (fViewPath == null)
			fViewPath = new Vector();
		fViewPath.addElement(viewPath);
	}
	
	/* GETTER METHODS */
	protected String getExecCommand() {
		if (fExecPath == null)
			return TClearCaseConstants.CLEAR_TOOL_EXE;
		
		// A separator is added only when it is missing: with "/" as separator, "/tools/bin" and
		// "/tools/bin/" both give "/tools/bin/cleartool".
		return (fExecPath.endsWith(File.separator)) ? 
				(fExecPath + TClearCaseConstants.CLEAR_TOOL_EXE) : 
				(fExecPath + File.separator + TClearCaseConstants.CLEAR_TOOL_EXE);
	}
	protected int getViewPathSize() {
		if (fViewPath == null)
			return 0;
		else
			return fViewPath.size();
	}
	protected String getViewPath(int index) {
		// An out-of-range index returns null instead of throwing.
		if (fViewPath == null || index < 0 || index >= fViewPath.size())
			return null;
		else	
			return (String)fViewPath.elementAt(index);
	}
	protected String getTempFileName() {
		return fTempOutputFileName;
	}
	/* run() */
	public void run(Logger logger) {
		try {
			TOdCommandLine commandLine = buildCmdLine();
			String commandStr = commandLine.toString(); // for displaying the command string
			logger.info("Executing: " + commandStr );
			// output from ClearCase to temp output file.
			FileOutputStream baos = new FileOutputStream(fTempOutputFileName);
			FileOutputStream baes = new FileOutputStream(fTempErrorFileName);
			TOdStreamHandler streamHandler = new TOdStreamHandler(baos, baes);
			streamHandler.setLogger(logger);
			TOdExecute exe = new TOdExecute(streamHandler);
			exe.setCommandline(commandLine.getCommandline());
			int result = exe.execute();
			if (exe.isFailure()) {
				String errorMsg = exe.getErrorMsg();
				// The error message comes from the executor first, then from the error file, then
				// from a generic text; with both empty and result 3 it reads "***ERROR - Failed
				// executing command. Return code: 3. Please check log file for error details."
				if (errorMsg == null || (errorMsg = errorMsg.trim()).length() == 0) {
					errorMsg = TOdFileUtil.convertFileToString(fTempErrorFileName);
					if (errorMsg == null || (errorMsg = errorMsg.trim()).length() == 0)
						errorMsg = "Failed executing command. Return code: " + result + ". Please check log file for error details.";
				}
				throw new TRetrievalUtilException("***ERROR - " + errorMsg);
			}
		}
		catch (IOException e) {
			throw new TRetrievalUtilException(e);
		}
	}
	/* abstract buildCmdLine() */
	abstract TOdCommandLine buildCmdLine();
	
	/* getFileList */
	public Iterator getFileList(Logger logger) throws Exception	{
		// The iterator is built over whatever file name fFileList holds at call time, which may be
		// null.
		return new AdapterFileListIterator(fFileList, logger);
	}
}
