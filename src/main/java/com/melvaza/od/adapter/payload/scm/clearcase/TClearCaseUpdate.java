package com.melvaza.od.adapter.payload.scm.clearcase;

import com.melvaza.deploy.util.TOdCommandLine;
import com.melvaza.deploy.util.TOdFileUtil;
import com.melvaza.deploy.util.TRetrievalUtilException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

// This class represent the properties of the clearcase update command.
//
class TClearCaseUpdate extends TClearCaseObject
{
    /**
     * Nothing in this class changes fForce, so -force is always passed.
     */
    private boolean fForce = true;
    //
    // type of hijack action, default is to not overwrite
    //
    private boolean fOverwrite = false;
    private boolean fRename = false;
    
    //
    // type of time stamping, default is no timestamp option.
    //
    private boolean fCurrentTime = false;
    private boolean fPreserveTime = false;
    //
    // Option - write messages to the specified log file
    //
    private String fLog = null;
    

    /**
     * Reads the update options from the command element, then records the itemPath of every
     * element child as a view path, in document order.
     */
    public TClearCaseUpdate(Node cmdNode, String tempDir)
    {
        super(tempDir);

        Element attr = (Element)cmdNode;
        // Each option setter leaves its default in place when the attribute is absent or blank.
        setOverwrite(attr.getAttribute("overwrite"));
        setRename(attr.getAttribute("rename"));
        setCurrentTime(attr.getAttribute("currentTime"));
        setPreserveTime(attr.getAttribute("preserveTime"));
        setLogFileName(attr.getAttribute("log"));

        NodeList cmdChildren = attr.getChildNodes();
    
        if (cmdChildren != null)
        {
            for (int j = 0; j<cmdChildren.getLength(); j++)
            {
                Node node = cmdChildren.item(j);
                
                //
                // skip if the node is not a viewpath
                //
                if (node == null)
                {
                    continue;
                }
                // Whitespace and comment nodes sit between the child elements; every other node is
                // treated as an Element.
                if ((node.getNodeType() == Node.TEXT_NODE)
                    || (node.getNodeType() == Node.COMMENT_NODE))
                {
                    continue;
                }
                
                //
                // save the viewpath
                //
                attr = (Element)node;
                String temp = attr.getAttribute("itemPath");
                setViewPath(temp);
            }
	}
    }

    private void setLogFileName(String str)
    {
        fLog = str; 
    }
    
    /**
     * Only "yes" or "no" (any case, surrounding blanks ignored) change the flag; any other value
     * keeps the current setting. The next three setters follow the same rule.
     */
    private void setOverwrite(String str)
    {
        if (str == null)
        {
            return;
        }
        str = str.trim();
        if (str.length() == 0)
        {
            return;
        }
        if (str.equalsIgnoreCase("yes"))
        {
            fOverwrite = true;
        }
        else if (str.equalsIgnoreCase("no"))
        {
            fOverwrite = false;
        }
    }

    private void setRename(String str)
    {
        if (str == null)
        {
            return;
        }
        str = str.trim();
        if (str.length() == 0)
        {
            return;
        }
        if (str.equalsIgnoreCase("yes"))
        {
            fRename = true;
        }
        else if (str.equalsIgnoreCase("no"))
        {
            fRename = false;
        }
    }

    private void setCurrentTime(String str)
    {
        if (str == null)
        {
            return;
        }
        str = str.trim();
        if (str.length() == 0)
        {
            return;
        }
        if (str.equalsIgnoreCase("yes"))
        {
            fCurrentTime = true;
        }
        else if (str.equalsIgnoreCase("no"))
        {
            fCurrentTime = false;
        }
    }

    
    private void setPreserveTime(String str)
    {
        if (str == null)
        {
            return;
        }
        str = str.trim();
        if (str.length() == 0)
        {
            return;
        }
        if (str.equalsIgnoreCase("yes"))
        {
            fPreserveTime = true;
        }
        else if (str.equalsIgnoreCase("no"))
        {
            fPreserveTime = false;
        }
    } 

    private String getConfirmationString()
    {
        if (fForce)
        {
            return "-force";
        }
        else
        {
            return "";
        }
    }

    /**
     * Overwrite wins over rename when both are set; with neither, hijacked files are kept
     * (-noverwrite).
     */
    private String getHijackString()
    {
        if (fOverwrite)
        {
            return "-overwrite";
        }
        else if (fRename)
        {
            return "-rename";
        }
        else
        {
            return "-noverwrite";
        }
    }
    
    /**
     * Current time wins over preserve time when both are set.
     */
    private String getTimestampString()
    {
        if (fCurrentTime)
        {
            return "-ctime";
        }
        else if (fPreserveTime)
        {
            return "-ptime";
        }
        else
        {
            return "";
        }
    }
    
    private void getLogFileNameCommand(TOdCommandLine cmdObj)
    {
        // A null or empty log name adds no -log option.
        if (fLog != null && fLog.length() > 0)
        {
		TOdFileUtil.createDir(fLog);
            //
            // Now add the log file arguments to the command line.
            //
            cmdObj.addArgument("-log");
            cmdObj.addArgument(fLog);
        }
    }
    
    /**
     * Argument order is update, then options, then the log option, with the view paths last.
     */
    public TOdCommandLine buildCmdLine()
    {
        TOdCommandLine cmdObj = new TOdCommandLine();
        cmdObj.setExecutable(getExecCommand());
        cmdObj.addArgument("update");
        //
        // make sure that we have at least 1 viewpath
        //
        int vpSize = getViewPathSize();
        // Fails before any options are added when the element had no view path.
        if (vpSize <= 0)
        {
            throw new TRetrievalUtilException("viewpath attribute must " +
                "be set!");
        }
        // add the appropriate options to allow overwriting and force downloading
        //
        cmdObj.addArgument(getConfirmationString());
        cmdObj.addArgument(getHijackString());
        cmdObj.addArgument(getTimestampString());
        getLogFileNameCommand(cmdObj);
        
        //
        // add each viewpath to the command line.
        //
        for (int i = 0; i < vpSize; i++)
        {
            cmdObj.addArgument(getViewPath(i));
        }
        
        return cmdObj;
    }
    

    /**
     * generateFileList reads fTempOutputFileName, so it must run after the update command itself.
     */
    public void run(Logger logger)
    {
        super.run(logger);
        generateFileList(logger);
    }

    //
    // Generates the list of loaded and unloaded files from the
    // clearcase update output.
    //
    private void generateFileList(Logger logger)
    {
        String loadKeyword = "Loading \"";
        String unloadKeyword = "Unloaded \"";
	String doneLoadKeyword = "Done loading \"";
	String processDirKeyword = "Processing dir \"";

        BufferedReader in = null;
        BufferedWriter out = null;
	try
	{
	    File f = new File(fTempDir);
	    File outPutFile = File.createTempFile("clearcasefilelist", null, f);
	    
	    // The list is a temporary file, removed when the JVM exits.
	    outPutFile.deleteOnExit();
	    fFileList = outPutFile.getAbsolutePath();
	}
	catch (IOException ioe)
	{
	    throw new TRetrievalUtilException("***ERROR - Unable to create filelist file.");
	}
	try
	{
	    in = new BufferedReader(new FileReader(fTempOutputFileName));
	    out = new BufferedWriter(new FileWriter(fFileList));
	    
	    // The prefix is worked out from the first view path only.
	    String viewPath = TOdFileUtil.resolveFilePath(getViewPath(0));
	    String line = null;
	    String beginString = null;
	    while ((line = in.readLine())!= null)
	    {
	        line = line.trim();
		if (line.length() == 0)
		{
		    continue;
		}
		String pref=null;
		if (line.startsWith(loadKeyword))
		{
		    pref = loadKeyword;
		}
		else if (line.startsWith(unloadKeyword))
		{
		    pref = unloadKeyword;
		}
		else if (line.startsWith(doneLoadKeyword))
		{
		    pref = doneLoadKeyword;
		}
		else if (line.startsWith(processDirKeyword))
		{
		    pref = processDirKeyword;
		}
		// The prefix is fixed by the first recognised line and then kept for the rest of the
		// output.
		if (beginString == null && pref != null)
		{
		    if (line.startsWith(pref))
		    {
			String tmp = line.substring(pref.length());
			tmp = tmp.substring(0, tmp.indexOf("\""));
			
			//
			// look for a case where the viewpath
			// is of the form Main\abc\def.  Output
			// from clearcase will only return abc\def,
			// so to make sure that the viewpath gets included
			// properly we have to search for tmp in viewpath.
			//
			int index = viewPath.indexOf(tmp);
			if (index != -1)
			{
			    index = viewPath.lastIndexOf(tmp);
			    // With viewPath "/v/Main/abc" and a reported path "abc", lastIndexOf gives 8, so
			    // the prefix is "/v/Main" without its trailing separator.
			    beginString = (index > 0) ? viewPath.substring(0, index-1) : "";
			}
			else
			{
			    beginString = viewPath;
			}
		    }
		}
		
		if (beginString != null && pref != null && 
		    (pref.equals(loadKeyword) || pref.equals(unloadKeyword)))
		{
		    //
		    // all of our path creation should
		    // make sure that the slashes are adjusted
		    // to meet the local system requirements.
		    //
		    line = line.substring(pref.length());
		    line = line.substring(0, line.indexOf("\""));
		    // For the example above, Loading "abc/x.c" becomes "/v/Main" + "/" + "abc/x.c". With
		    // an empty prefix, a separator is added only if the view path is absolute.
		    line = new StringBuffer().append(beginString).
			append(beginString.length() > 0 || viewPath.startsWith(File.separator) ? File.separator : "").
			append(TOdFileUtil.resolveFilePath(line)).toString();

		    // The output from CC may contain UNC paths
		    // like "\\host\share\vob" or mixed ones like "\\host\share/vob".
		    if (line.indexOf("\\\\") == -1)
		    {
			// write the line value if the path is not UNC
			out.write(line);
			out.newLine();
		    }
		}
	    }
	    
	}
	catch (Exception ioe)
	{
	    // Any read or write failure is wrapped, so callers see only TRetrievalUtilException.
	    throw new TRetrievalUtilException(ioe);
	}
	finally
	{
	    // Close failures are logged and not thrown, so they cannot hide an error from the try
	    // block.
	    try
	    {
	        if (in != null)
	        {
		    in.close();
		}
	    }
	    catch (Exception e)
	    {
	        logger.debug("Error on generate file list", e);
	        logger.error(e);
	    }
	    try
	    {
	        if (out != null)
		{
		    out.close();
		}
	    }
	    catch (Exception e)
	    {
	        logger.debug("Error on generate file list", e);
	        logger.error(e);
	    }
	}
    }
}
