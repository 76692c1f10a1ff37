/*
 * Builds a cleartool checkin command line from an XML command element. The constructor reads
 * yes/no flags, comment settings and item paths from the element's attributes and child elements.
 * buildCmdLine later turns those fields into arguments in a fixed order: the checkin subcommand,
 * the four optional flags, one comment choice, then every item path. At least one item path must
 * have been read, or building the command fails.
 */
package com.melvaza.od.adapter.payload.scm.clearcase;

import com.melvaza.deploy.util.TOdCommandLine;
import com.melvaza.deploy.util.TRetrievalUtilException;

import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class TClearCaseCheckin extends TClearCaseObject {

	/* ATTRIBUTES */
	// preserveTime - optional
	private boolean fPreserveTime = false;
	// noWarn - optional
	private boolean fNoWarn = false;
	// keepCopy - optional
	private boolean fKeepCopy = false;
	// identical - optional. Default is true.
	private boolean fIdentical = true;
	// comment - optional. Default is no comment
	private String fComment = null;
	// commentFile - optional. Default is no comment file
	private String fCommentFile = null;

	/* CONSTRUCTORS */
	public TClearCaseCheckin(Node commandNode, String tempDir) {
		// The base constructor creates the temporary output and error files in tempDir, so an
		// unusable directory fails here before any attribute is read.
		super(tempDir);
                Element commandElement = (Element)commandNode;
		
		// Read in every configuration options
		setPreserveTime(commandElement.getAttribute("preserveTime"));
		setNoWarn(commandElement.getAttribute("noWarn"));
		setKeepCopy(commandElement.getAttribute("keepCopy"));
		setIdentical(commandElement.getAttribute("identical"));
		setComment(commandElement.getAttribute("comment"));
		setCommentFile(commandElement.getAttribute("commentFile"));
			
		// read the itemPath's value
                NodeList list = commandElement.getChildNodes();
		Node item = null;
		if (list != null) {
			// Each child other than a text or comment node is treated as an element, and its
			// itemPath becomes a view path; setViewPath drops blank values, so an item without
			// itemPath adds nothing.
			for(int i = 0; i < list.getLength(); i ++) {
				item = list.item(i);
				if (item != null && (item.getNodeType() != Node.TEXT_NODE) && (item.getNodeType() != Node.COMMENT_NODE))
					setViewPath(((Element)item).getAttribute("itemPath"));
			}
		}
	}

	/* PRIVATE SETTER METHODS */
	private void setPreserveTime(String preserveTime) {
		// null value indicator "no"
		if (preserveTime == null || (preserveTime = preserveTime.trim()).length() == 0)
			return;
		// Only "yes" or "no", ignoring case after trimming, change the flag; " YES " sets it,
		// while "true" or any other word leaves the earlier value.
		if (preserveTime.equalsIgnoreCase("yes"))
			fPreserveTime = true;
		else if (preserveTime.equalsIgnoreCase("no"))
			fPreserveTime = false;
	}
	
	private void setNoWarn(String noWarn) {
		// null value indicator "no"
		if (noWarn == null || (noWarn = noWarn.trim()).length() == 0)
			return;
		if (noWarn.equalsIgnoreCase("yes"))
			fNoWarn = true;
		else if (noWarn.equalsIgnoreCase("no"))
			fNoWarn = false;
	}
	
	private void setKeepCopy(String keepCopy) {
		// null value indicator "no"
		if (keepCopy == null || (keepCopy = keepCopy.trim()).length() == 0)
			return;
		if (keepCopy.equalsIgnoreCase("yes"))
			fKeepCopy = true;
		else if (keepCopy.equalsIgnoreCase("no"))
			fKeepCopy = false;
	}
	
	/**
	 * Unlike the other flags, identical defaults to on, so only an explicit "no" keeps -identical
	 * out of the command.
	 */
	private void setIdentical(String identical) {
		// null value indicator: true
		if (identical == null || (identical = identical.trim()).length() == 0)
			return;
		if (identical.equalsIgnoreCase("yes"))
			fIdentical = true;
		else if (identical.equalsIgnoreCase("no"))
			fIdentical = false;
	}
	
	private void setComment(String comment) {
		// Stored as given, without trimming; an empty value counts as unset when the command is
		// built.
		fComment = comment;
	}
	
	private void setCommentFile(String commentFile) {
		fCommentFile = commentFile;
	}

	/* PRIVATE GETTER METHODS */
	private String getPreserveTime() {
		// Returns the flag when it is enabled, otherwise an empty string that buildCmdLine still
		// passes to addArgument.
		return (fPreserveTime ? TClearCaseConstants.FLAG_PRESERVE_TIME : "");
	}
	
	private String getWarning() {
		return (fNoWarn ? TClearCaseConstants.FLAG_NO_WARN : "");
	}
	
	private String getKeepCopy() {
		return (fKeepCopy ? TClearCaseConstants.FLAG_KEEP_COPY : "");
	}
	
	private String getIdentical() {
		return (fIdentical ? TClearCaseConstants.FLAG_IDENTICAL : "");	
	}
	
	// return corresponding comment commands based on the attributes
	private void getCommentCommand(TOdCommandLine commandLine) {
		// A non-empty comment wins over a comment file, so with both set only -c and the comment
		// text are added; with neither set, -nc is added.
		if ((fComment != null) && (fComment.length() > 0))
		{
			commandLine.addArgument(TClearCaseConstants.FLAG_COMMENT);
			commandLine.addArgument(fComment);
		}
		else if ((fCommentFile != null) && (fCommentFile.length() > 0))
		{
			commandLine.addArgument(TClearCaseConstants.FLAG_COMMENT_FILE);
			commandLine.addArgument(fCommentFile);
		}
		else
			// default is -nc
			commandLine.addArgument(TClearCaseConstants.FLAG_NO_COMMENT);
	}
	
	/* @see TClearCaseObject#buildCmdLine() */
	public TOdCommandLine buildCmdLine() {
		TOdCommandLine commandLine = new TOdCommandLine();
	
		commandLine.setExecutable(getExecCommand());
		commandLine.addArgument(TClearCaseConstants.COMMAND_CHECKIN);
	
		int viewPathSize = getViewPathSize();
		// Fails after only the subcommand has been added when no item path was read, for example
		// when every child lacked itemPath.
		if (viewPathSize <= 0)
			throw new TRetrievalUtilException("viewpath attribute must be set!");

		// With default settings and one item "src/a.c", the arguments become checkin, "", "", "",
		// -identical, -nc, src/a.c.
		commandLine.addArgument(getPreserveTime());
		commandLine.addArgument(getWarning());
		commandLine.addArgument(getKeepCopy());
		commandLine.addArgument(getIdentical());
		// Add comment commands
		getCommentCommand(commandLine);
		
		// add the view path (must not be null at this point)
		for (int i=0; i < viewPathSize; ++i)
			commandLine.addArgument(getViewPath(i));	
		
		return commandLine;
	}
	
	/**
	 * Returns no iterator, because a checkin reports no files.
	 */
	public Iterator getFileList() {
		// Checkin produces no file list
		return null;
	}
}
