/*
 * Builds an ss Get command line from a configuration element when the adapter sees vssGet. The
 * constructor reads the shared connection, path, response, output and recursion attributes. It
 * also reads the writable, timestamp, writable-files, version, date and label attributes, forces
 * quiet mode on, and collects one item path per child element. buildCmdLine emits the executable,
 * the Get verb, every item path, then the options.
 */
package com.melvaza.od.adapter.payload.scm.vss;

import com.melvaza.deploy.util.TOdCommandLine;
import com.melvaza.deploy.util.TRetrievalUtilException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class TVssGet extends TVssObject
{
	public TVssGet(final Node commandNode, String supportDir)
	{
		super(supportDir);
        Element commandElement = (Element) commandNode;

        /*
         * get the shared attributes
         */
        setServerPath(commandElement.getAttribute("serverPath"));
        setUserName(commandElement.getAttribute("userName"));
        setPassword(commandElement.getAttribute("password"));
        setPasswordEncoded(commandElement.getAttribute("passwordEncoded"));

        setLocalPath(commandElement.getAttribute("localPath"));
        setAutoResponse(commandElement.getAttribute("autoResponse"));
        // No comment attribute is read for a get, and buildCmdLine adds no comment argument.
        setOutputFileName(commandElement.getAttribute("output"));
        setRecursive(commandElement.getAttribute("recursive"));
        
        /*
         * For VssGet, define the specific fields
         */
        setWritable(commandElement.getAttribute("writable"));
        setFileTimeStamp(commandElement.getAttribute("fileTimestamp"));
        setWritableFiles(commandElement.getAttribute("writableFiles"));
        setVersion(commandElement.getAttribute("version"));
        setDate(commandElement.getAttribute("date"));
        setLabel(commandElement.getAttribute("label"));

        // Quiet is switched on regardless of the configuration; there is no attribute for it.
        setQuiet(true);
        
        // iterate all the children of this element
        NodeList list = commandElement.getChildNodes();
        if (list != null)
        {
            Node node;
            for (int i = 0; i < list.getLength(); i++)
            {
                node = list.item(i);
                if (node != null
                    && (node.getNodeType() != Node.TEXT_NODE && node.getNodeType() != Node.COMMENT_NODE))
                {
                    setVssPath(((Element) node).getAttribute("itemPath"));
                }
            } // for i
        }
	}	
	
    public TOdCommandLine buildCmdLine()
    {
        //String format will be as follows: ss get $/vssPath1/myVssFile1.txt $/vssPath2/myVssFile1.txt -Yuser:password -I-Y -GLd:\ -GTC -GWR -O- 
        TOdCommandLine commandVector = new TOdCommandLine();

        commandVector.setExecutable(getExecCommand());
        commandVector.addArgument(COMMAND_GET);
        
        int nSize = getVssPathSize();
        // With no item children the command cannot be built, so it fails here.
        if (nSize <= 0)
        {
            throw new TRetrievalUtilException("vsspath attribute must be set!");
        }

        for (int i = 0; i < nSize; i++)
        {
            commandVector.addArgument(getVssPath(i));
        }
        commandVector.addArgument(getLogin());
        
        commandVector.addArgument(getLocalpath());
        commandVector.addArgument(getAutoresponse());
        commandVector.addArgument(getQuiet());
        commandVector.addArgument(getOutputFileName());
        commandVector.addArgument(getRecursive());
        // Get is the only command here that passes both the writable argument and the
        // writable-files argument.
        commandVector.addArgument(getWritable());
        commandVector.addArgument(getFileTimeStamp());
        commandVector.addArgument(getWritableFiles());
        commandVector.addArgument(getVersionDateLabel());

        return commandVector;
    }

}
