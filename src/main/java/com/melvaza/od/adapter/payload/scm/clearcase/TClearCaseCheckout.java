/*
 * Builds a cleartool checkout command line from an XML command element and reports the checked-out
 * item paths. The constructor reads options from attributes and item paths from child elements.
 * buildCmdLine emits the checkout subcommand, reserved or unreserved, the optional no-data and
 * preserve-time flags, a branch or version choice, the no-warn flag, a comment choice, then every
 * item path. getFileList returns those same item paths, because checkout leaves them in place in
 * the view.
 */
package com.melvaza.od.adapter.payload.scm.clearcase;

import com.melvaza.deploy.util.TOdCommandLine;
import com.melvaza.deploy.util.TRetrievalUtilException;

import java.util.Iterator;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
 
class TClearCaseCheckout extends TClearCaseObject {
	/* ATTRIBUTES */
	// reserved - optional, reserved by default
	private boolean fReserved = true;
	
	// noData - optional, overwriting by default
	private boolean fNoData = false;
	
	// preserve last-modified-time - optional
	private boolean fPreserveTime = false;
	
	// branch - optional
	private String fBranch = null;
	
	// version - optional
	private boolean fVersion = false;
	
	// noWarn - optional
	private boolean fNoWarn = false;
	
	// comment - optional. Default is no comment
	private String fComment = null;
	
	// commentFile - optional. Default is no comment file
	private String fCommentFile = null;
	
	
	/* CONSTRUCTORS */
	public TClearCaseCheckout(Node commandNode, String tempDir) {
		// The base constructor creates the temporary output and error files, so an unusable
		// tempDir fails before any option is read.
		super(tempDir);
                Element commandElement = (Element)commandNode;
		
		// Read in every configuration options
		setReserved(commandElement.getAttribute("reserved"));
		setNoData(commandElement.getAttribute("noData"));
		setPreserveTime(commandElement.getAttribute("preserveTime"));
		setBranch(commandElement.getAttribute("branch"));
		setVersion(commandElement.getAttribute("version"));
		setNoWarn(commandElement.getAttribute("noWarn"));
		setComment(commandElement.getAttribute("comment"));
		setCommentFile(commandElement.getAttribute("commentFile"));
			
		// read the itemPath's value
                NodeList list = commandElement.getChildNodes();
		Node item = null;
		if (list != null) {
			// Every child other than a text or comment node is read as an element, and its
			// itemPath is added in document order; blank paths are skipped by setViewPath.
			for(int i = 0; i < list.getLength(); i ++) {
				item = list.item(i);
				if (item != null && (item.getNodeType() != Node.TEXT_NODE) && (item.getNodeType() != Node.COMMENT_NODE))
					setViewPath(((Element)item).getAttribute("itemPath"));
			}
		}
	}
	
	/* PRIVATE SETTER METHODS */
	private void setReserved(String reserved) {
		// null value indicator "yes"
		if (reserved == null || (reserved = reserved.trim()).length() == 0)
			return;
		// Reserved is on by default, so only "no" (any case, trimmed) makes the checkout
		// unreserved; any other word keeps the current value.
		if (reserved.equalsIgnoreCase("yes"))
			fReserved = true;
		else if (reserved.equalsIgnoreCase("no"))
			fReserved = false;
	}
	
	private void setNoData(String noData) {
		// null value indicator "no"
		if (noData == null || (noData = noData.trim()).length() == 0)
			return;
		if (noData.equalsIgnoreCase("yes"))
			fNoData = true;
		else if (noData.equalsIgnoreCase("no"))
			fNoData = false;
	}
	
	private void setPreserveTime(String preserveTime) {
		// null value indicator "no"
		if (preserveTime == null || (preserveTime = preserveTime.trim()).length() == 0)
			return;
		if (preserveTime.equalsIgnoreCase("yes"))
			fPreserveTime = true;
		else if (preserveTime.equalsIgnoreCase("no"))
			fPreserveTime = false;
	}
	
	private void setBranch(String branch) {
		// Stored untrimmed; an empty string counts as no branch in getBranchVersionCommand.
		fBranch = branch;
	}
	
	private void setVersion(String version) {
		// null value indicator "no"
		if (version == null || (version = version.trim()).length() == 0)
			return;
		if (version.equalsIgnoreCase("yes"))
			fVersion = true;
		else if (version.equalsIgnoreCase("no"))
			fVersion = false;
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
	
	private void setComment(String comment) {
		fComment = comment;
	}
	
	private void setCommentFile(String commentFile) {
		fCommentFile = commentFile;
	}
	
	/* PRIVATE GETTER METHODS */
	private String getReserved() {
		// Exactly one of -reserved and -unreserved is always emitted, unlike the optional flags,
		// which fall back to an empty string.
		return (fReserved ? TClearCaseConstants.FLAG_RESERVED : TClearCaseConstants.FLAG_UNRESERVED);
	}
	
	private void getCreateCommand(TOdCommandLine commandLine) {
		// -ndata is added only when noData is "yes"; otherwise this adds no argument at all.
		if (fNoData)
			commandLine.addArgument(TClearCaseConstants.FLAG_NO_DATA);
	}
	
	private String getPreserveTime() {
		return (fPreserveTime ? TClearCaseConstants.FLAG_PRESERVE_TIME : "");		
	}
	
	private void getBranchVersionCommand(TOdCommandLine commandLine) {
		// A non-empty branch takes priority, so branch="main" with version="yes" gives -branch
		// main and no -version.
		if ((fBranch != null) && (fBranch.length() > 0))
		{
			commandLine.addArgument(TClearCaseConstants.FLAG_BRANCH);
			commandLine.addArgument(fBranch);
		}
		else if (fVersion)
			// default is false
			commandLine.addArgument(TClearCaseConstants.FLAG_VERSION);
	}
	
	private String getWarning() {
		return (fNoWarn ? TClearCaseConstants.FLAG_NO_WARN : "");
	}
	
	// return corresponding comment commands based on the attributes
	private void getCommentCommand(TOdCommandLine commandLine) {
		// A non-empty comment wins over a comment file, and -nc is added when neither is set.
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
		commandLine.addArgument(TClearCaseConstants.COMMAND_CHECKOUT);

		int viewPathSize = getViewPathSize();
		// Fails after only the subcommand has been added when no child supplied a non-blank
		// itemPath.
		if (viewPathSize <= 0)
			throw new TRetrievalUtilException("viewpath attribute must be set!");
		
		// With reserved="no", noData="yes", one item "src/a.c" and the rest left at defaults, the
		// arguments become checkout, -unreserved, -ndata, "", "", -nc, src/a.c.
		commandLine.addArgument(getReserved());
		getCreateCommand(commandLine);
		commandLine.addArgument(getPreserveTime());
		getBranchVersionCommand(commandLine);
		commandLine.addArgument(getWarning());
		getCommentCommand(commandLine);
		
		for (int i = 0; i < viewPathSize; ++i)
			commandLine.addArgument(getViewPath(i));
		
		return commandLine;
	}	
	
	public Iterator getFileList() {
		/* In Checkout, all the file in the list will be checkout into file system
		   Therefore the view path is the output file path */
		int viewPathSize = getViewPathSize();
		// Returns null, not an empty iterator, when no item path was read.
		if (viewPathSize <= 0)
			return null;
		
		// The paths are copied in read order, so later changes to fViewPath do not affect the
		// returned iterator.
		Vector viewPathVector = new Vector();
		for (int i = 0; i < viewPathSize; ++i)
			viewPathVector.addElement( getViewPath(i) );
		
		return viewPathVector.iterator();
	}
}
