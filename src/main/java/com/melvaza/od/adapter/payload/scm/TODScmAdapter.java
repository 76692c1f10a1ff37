/*
 * Shared base for SCM retrieval adapters. init builds a per-leg logger from the message context
 * and loads adapter properties from odHome. It must run before initAdapterConfig, which uses that
 * logger. initAdapterConfig then parses the SCM XML config, stores its trimmed execPath attribute
 * and checks that the root element matches scmNodeName. It returns the first root child that is
 * neither text nor a comment. getTempDir gives odHome/tmp and creates it when missing.
 */
package com.melvaza.od.adapter.payload.scm;

import com.melvaza.deploy.util.TOdFileUtil;
import com.melvaza.deploy.util.TRetrievalUtilException;
import com.melvaza.log.TFileLogWriter;
import com.melvaza.od.adapter.payload.base.IWODFileRetrievalWithParamSubst;
import com.melvaza.od.adapter.util.AdapterLoggerFactory;
import com.melvaza.od.adapter.util.AdapterPropertyHelper;
import com.melvaza.xml100.xml.TXMLParser;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public abstract class TODScmAdapter implements IWODFileRetrievalWithParamSubst 
{
	/**
	 * Trimmed execPath from the config root; non-empty once initAdapterConfig returns normally.
	 */
	protected String fExecPath = null;
	protected TFileLogWriter fFileWriter = null;
	protected Logger logger = null;

	protected void init(Map messageContext, String scmNodeName)
	{
		String uniqueLegName = (String)messageContext.get("uniqueLegName");
        String legLogPath = (String)messageContext.get("logDir");
        String logLevel = (String)messageContext.get("logLevel");
        String logLayoutPattern = (String)messageContext.get("logLayoutPattern");

        logger = AdapterLoggerFactory.getLogger(this.getClass().getName(), logLevel, logLayoutPattern, legLogPath, uniqueLegName, scmNodeName);
		String odHome = (String)messageContext.get("odHome");
        // A missing odHome stops setup before any adapter properties are loaded.
        if (odHome == null) {
            throw new TRetrievalUtilException("***ERROR - Invalid odHome system property.");
        }
		AdapterPropertyHelper.loadAdapterProperties(odHome, logger);
	}
	
    protected Node initAdapterConfig(InputSource is, Map messageContext, String scmNodeName) 
		throws SAXException, IOException 
	{
		String errMsg = "";
		logger.info("Starting a SCM data aggregation from ***" + scmNodeName + "*** ...");
        //first check scm config file
		if (is == null) {
			errMsg = "***ERROR - SCM config file is not provided or is not valid.";
			logger.error(errMsg);
			throw new TRetrievalUtilException(errMsg);
		}
		TXMLParser xml = new TXMLParser(true, true);
		Document scmDoc = xml.Parse(is);
        Element docElem = scmDoc.getDocumentElement();
		fExecPath = docElem.getAttribute("execPath");
		// DOM getAttribute yields an empty string for an absent attribute, so the length test
		// catches both a missing and a blank path. The trimmed value is stored back, so "
		// /bin/tool " becomes "/bin/tool".
		if (fExecPath == null || (fExecPath = fExecPath.trim()).length() == 0) {
			errMsg = "Invalid executable file path defined in scm configuration file.";
			logger.error(errMsg);
			throw new TRetrievalUtilException(errMsg);
		}
		String nodeName = docElem.getNodeName();

        // The match ignores case, so a root named "CVS" passes for scmNodeName "cvs". fExecPath is
        // already set before this check runs.
        if (!nodeName.equalsIgnoreCase(scmNodeName)) {
			errMsg = "Invalid scm configuration file.";
			logger.error(errMsg);
			throw new TRetrievalUtilException(errMsg);
		}
		// skip text and comment nodes to reach the first command element
		Node commandNode = docElem.getFirstChild();
		// Requires the root to hold at least one child that is not a text or comment node.
		while (commandNode.getNodeType() == Node.TEXT_NODE 
			|| commandNode.getNodeType() == Node.COMMENT_NODE) {
			commandNode = commandNode.getNextSibling();
		}

		return commandNode;
	}

	public boolean isAvailable()
    {
        return true;
    }

	public String getTempDir(Map messageContext) {
		String odHome = (String) messageContext.get("odHome");
	
		// For example, an odHome of "/opt/od" gives "/opt/od/tmp" on Unix.
		String tempDir = odHome + File.separator + "tmp";
		
		File dirFile = new File(tempDir);
		if (!dirFile.exists()) {
			TOdFileUtil.createDir(tempDir);
		}
		return tempDir;
	}
}
