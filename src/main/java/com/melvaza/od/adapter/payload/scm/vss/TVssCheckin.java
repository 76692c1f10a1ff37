/*
 * Builds an ss Checkin command line from a configuration element. The constructor copies the
 * element's attributes and each child element's itemPath into the TVssObject settings.
 * buildCmdLine later turns those settings into the executable, the Checkin verb, the item paths
 * and the option arguments. Unlike the get and checkout commands, it is built with no support
 * directory, and its no-argument getFileList yields null.
 */
package com.melvaza.od.adapter.payload.scm.vss;

import com.melvaza.deploy.util.TOdCommandLine;
import com.melvaza.deploy.util.TRetrievalUtilException;

import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class TVssCheckin extends TVssObject
{
    public TVssCheckin(final Node commandNode)
    {
        super(null);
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
        setComment(commandElement.getAttribute("comment"));
        setOutputFileName(commandElement.getAttribute("output"));
        setRecursive(commandElement.getAttribute("recursive"));
        
        /*
         * For VssCheckin, define the specific fields
         */
        setWritable(commandElement.getAttribute("writable"));

        // iterate all the children of this element
        NodeList list = commandElement.getChildNodes();
        if (list != null)
        {
            int nSize = list.getLength();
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
        //String format will be as follows: ss checkin $/vssPath2/myVssFile1.txt -ID34568 -Yuser:password -I-Y -CcheckinComment -GLd:\ -O-
        TOdCommandLine commandVector = new TOdCommandLine();

        commandVector.setExecutable(getExecCommand());
        commandVector.addArgument(COMMAND_CHECKIN);
        
        int nSize = getVssPathSize();
        // At least one item path is required; with none, the command is rejected before any option
        // is added.
        if (nSize <= 0)
            throw new TRetrievalUtilException("vsspath attribute must be set!");

        // Paths are emitted in document order right after the verb, e.g. two item children give
        // Checkin, path1, path2, then the login argument.
        for (int i = 0; i < nSize; i++)
        {
            commandVector.addArgument(getVssPath(i));
        }
        commandVector.addArgument(getLogin());
        
        commandVector.addArgument(getLocalpath());
        commandVector.addArgument(getAutoresponse());
        commandVector.addArgument(getComment());
        commandVector.addArgument(getQuiet());
        commandVector.addArgument(getOutputFileName());
        commandVector.addArgument(getRecursive());
        // Checkin adds the writable argument but no timestamp, writable-files or version
        // arguments.
        commandVector.addArgument(getWritable());

        return commandVector;
    }
    
	public Iterator getFileList() 
	{
		return null;
	}
}
