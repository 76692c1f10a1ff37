package com.melvaza.od.adapter.delivery.ftpadapter;

import com.enterprisedt.net.ftp.FTPClient;
import com.enterprisedt.net.ftp.FTPConnectMode;
import com.enterprisedt.net.ftp.FTPException;
import com.enterprisedt.net.ftp.FTPTransferType;
import com.melvaza.log.TFileLogWriter;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
* Class which acts as a wrapper over com.enterprisedt.net.ftp.FTPClient
*/
public class FtpHelper 
{
	private String fHost="";
	private String fPort="";
	private String fUserid="";
	private String fPassword="";
	private String fRemoteDir="";
	private String fConnectionMode="";
	protected TFileLogWriter   fFileWriter = null;
	/**
	 * Replaced by each openConnection call; every put and delete method opens a new connection and
	 * closes it before returning, except when opening fails.
	 */
	private   FTPClient ftp;
	private String fFileSeparator="";
	private Logger logger;
	private String fOSType ="";

    /**
    * FTPHelper Constructor
    * @param host - the hostname of the ftp server
    * @param port - the port at which ftp server is listening
    * @param user - the login user name
    * @param password - the login password 
    * @param dir - the remot directory where staging area is declared
    */
    public FtpHelper(String host, String port, 
		 String user, String password, 
		 String dir, String connectionMode, Logger dlogger) 
    {
        fHost = host;
        fPort = port;
        fUserid = user;
        fPassword = password;
        fRemoteDir= dir;
  		// A null mode means active; any value other than "passive" (trimmed, any case) also gives
  		// active mode in openConnection.
  		fConnectionMode = (connectionMode == null)? "active": connectionMode;
       	logger = dlogger;
       	
		// Local separator, used only to join paths in deleteFile and deleteDirectory, where a
		// backslash from it is turned into "/".
		fFileSeparator = System.getProperty("file.separator");	        
    }
	
	/**
	* Opens ftp connection
	* @return boolean flag to indicate status of operation
	*/	
    public boolean openConnection()    
    {
        try
        {
        	// No port means the FTPClient default; a non-numeric port throws
        	// NumberFormatException, which is not caught here and reaches the caller.
        	if(fPort == null || fPort.equals(""))
        	{
        		ftp = new FTPClient(fHost);
        	}
        	else
        	{
        		int rPort = Integer.parseInt(fPort);
        		ftp = new FTPClient(fHost,rPort);
        	}
        	
            ftp.login(fUserid, fPassword);
			// Binary type keeps file bytes unchanged; it is set after login on every new
			// connection.
			ftp.setType(FTPTransferType.BINARY);
			if(fConnectionMode.trim().equalsIgnoreCase("passive"))
			{
				ftp.setConnectMode(FTPConnectMode.PASV);
				logger.info("Putting FTP connection in passive mode");
			}
			else
			{
				ftp.setConnectMode(FTPConnectMode.ACTIVE);
			}

			fOSType = ftp.system();
			
			logger.info("Server OS is : "+fOSType);
			
			return true;
        }
        catch(IOException ex)
        {
		  	logger.error(ex);
		  	logger.debug("Exception stacktrace: ",ex);   
			logger.error("UNSUCCESSFUL in establishing ftp Connection ");
			return false;
        }
        catch(FTPException ex)
        {
		  	logger.error(ex);
		  	logger.debug("Exception stacktrace: ",ex);   
			logger.error("UNSUCCESSFUL in establishing ftp Connection ");
			return false;
        }
        
    }//end of openConnection

	/**
	* Closes ftp connection
	* @return boolean flag to indicate status of operation
	*/	
	public boolean closeConnection()
	{
		
		try
		{
			// With no connection ever opened there is nothing to quit, which counts as success.
			if(ftp != null)
				ftp.quit();
			return true;
		}
        catch(IOException ex)
        {
		  	logger.error(ex);
		  	logger.debug("Exception stacktrace: ",ex);   
			logger.error("UNSUCCESSFUL in closing ftp Connection ");
			return false;
        }
        catch(FTPException ex)
        {
		  	logger.error(ex);
		  	logger.debug("Exception stacktrace: ",ex);   
			logger.error("UNSUCCESSFUL in closing ftp Connection ");
			return false;
        }		
	}//end of closeConnection
	
	/**
	* Creates nested directory structure
	* @param directoryName - the full path of the directory to be created. If the 
	* parent dir structure does not exist then its is created
	* @param pathSeperatro- the pathSeperator to be used to identify parent dir
	* @return boolean flag to indicate status of operation
	*/		
	public boolean createNestedDirectory(String directoryName, String pathSeperator)
	{
		
		boolean createFlag = true;
		boolean proceed = false;
		String tParentDir;
		String tempParentDir = "";

		tempParentDir = directoryName; //original dir;
		boolean isDirPresent;
		Vector dirCollection = new Vector();
		
		// Example: for "/a/b/c" where only "/a" exists, dirCollection becomes ["/a/b/c", "/a/b"],
		// and the directories are made from the end, "/a/b" then "/a/b/c".
		dirCollection.add(tempParentDir);
		// walk up until an existing parent directory is found
		while(!proceed)
		{
			// The loop ends only when a chdir succeeds; that existing directory is not added, so
			// it is never made again.
			tParentDir = getParentPath(tempParentDir,pathSeperator);			
			tempParentDir = tParentDir;
			isDirPresent = true;
			try
			{
				ftp.chdir(tempParentDir);
			}
	        catch(com.enterprisedt.net.ftp.FTPException ex)
	        {
				logger.error(" Change dir = "+tempParentDir+" failed");
				proceed = false;
				isDirPresent = false;
				dirCollection.add(tempParentDir);
	        }
	        catch(java.io.IOException ex)
	        {
				logger.error(" Change dir = "+tempParentDir+" failed");
				proceed = false;
				isDirPresent = false;
				dirCollection.add(tempParentDir);
	        }
	        if(isDirPresent)
	        	 proceed = true;
		}
		
		int dirSize = dirCollection.size();
		//create directories
		for(int i = dirSize-1; i >= 0; i--)
		{
			// The paths are absolute, so each mkdir does not depend on the current directory; a
			// failure is recorded but the remaining directories are still tried.
			String dirName = (String)dirCollection.elementAt(i);
			logger.error(" Creating  dir = "+dirName);
			try
			{
				ftp.mkdir(dirName);
			}
	        catch(com.enterprisedt.net.ftp.FTPException ex)
	        {
				logger.error(" ERROR:  Creation of new dir ="+dirName+" failed");
				createFlag = false;
	        }
	        catch(java.io.IOException ex)
	        {
				logger.error("ERROR: UNSUCCESSFUL in creating dir  = "+dirName);
				createFlag = false;
	        }

		}

		// Changes into each directory in the same order, leaving the deepest one as the working
		// directory. A mkdir failure has already cleared createFlag, so this returns false after
		// the first chdir.
		for(int i = dirSize-1; i >= 0; i--)
		{
			String dirName = (String)dirCollection.elementAt(i);
			try
			{
				ftp.chdir(dirName);
			}
	        catch(com.enterprisedt.net.ftp.FTPException ex)
	        {
				logger.error(" Change dir = "+dirName+" failed");
				createFlag = false;
	        }
	        catch(java.io.IOException ex)
	        {
				logger.error("UNSUCCESSFUL in creating dir  = "+dirName);
				createFlag = false;
	        }
	        if (!createFlag)
	        {
	        	return createFlag;
	        }
		}
		return createFlag;
	}//end of createNestedDirectory


	/**
	* Returns the parent directory path of the supplied string
	* example if the input string is  "/send/HRdir/logs/log1213.log"
	* the output will be "/send/HRdir/logs"
	* @param path
	* @return parent dir
	*/		
	public String getParentPath(String path, String filePathSeperator)
	{
		int idx = path.lastIndexOf(filePathSeperator);
		String dirPath ="";		
		
		// idx 0 means the only separator is the leading one, so the parent is the separator
		// itself: "/send" gives "/". A path with no separator is returned unchanged, and a
		// trailing separator is just stripped: "/a/b/" gives "/a/b".
		if (idx > 0)
			dirPath = path.substring(0,idx);
		else if (idx == 0)
			dirPath = filePathSeperator;
		else
			dirPath = path;
		
		return dirPath;
	}//end of getParentPath
	

	/**
	* Transfer a file from local to remote directory
	* @param absPath full path of file to be transferred
	* @param relPath the path relative to the root of the 
	* source directory this string is appended to the remote directory supplied in env
	* @return boolean flag to indicate status of operation
	*/	
	public boolean putFile(String absPath, String relPath)
	{		
		boolean proceed = true;
		boolean newDirFlag = false;
		String fullPath ="";
		String parentDir="";
		logger.info(" In FtpHelper::put() ");
		try
		{			
			if(!openConnection())
				return false;

			// Remote paths always use "/" whatever the local separator: remote dir "stage" and
			// relPath "x\y.txt" give "/stage/x/y.txt".
			String pathSeperator = "/";

			fullPath = fRemoteDir+pathSeperator+relPath;
			fullPath = fullPath.replace('\\','/');
			if (!fullPath.startsWith("/"))
			{
				fullPath = "/" + fullPath;
			}
			logger.info(" Full Path = "+fullPath);
			parentDir = getParentPath(fullPath,pathSeperator);	
			logger.info(" Parent Dir = "+parentDir);		
			if(parentDir!=fullPath)			
			{
				logger.info("Change remote dir = "+parentDir);
			
				try
				{
					// Only an FTPException from chdir leads to creating the directory; an
					// IOException fails the whole put through the outer catch.
					ftp.chdir(parentDir);
				}
		        catch(com.enterprisedt.net.ftp.FTPException ex)
		        {
					newDirFlag = true;
		        }
		        if(newDirFlag)
		        {
					logger.info(" Create Dir = "+parentDir);
					try
					{
						ftp.mkdir(parentDir);
					}
			        catch(com.enterprisedt.net.ftp.FTPException ex)
			        {
						logger.error(" Creation of new dir = "+parentDir+" failed");
			        }
					try
					{
						ftp.chdir(parentDir);
					}
				    catch(com.enterprisedt.net.ftp.FTPException ex)
				    {
						logger.error(" Change dir = "+parentDir+" failed");
						proceed = false;
				    }
				      
				    // If the single mkdir did not leave the parent usable, the whole missing chain
				    // is built. The put below is attempted either way, and a failure shows up
				    // through the outer catch.
				    if(!proceed)
				    	createNestedDirectory(parentDir,pathSeperator);//original dir;
		        }
		        
			    int idx = fullPath.indexOf(parentDir);
			    String remoteFile = "";
			    
			    // parentDir is a prefix of fullPath, so this strips it and the following "/" to
			    // get a name relative to the directory just entered: "/stage/x/y.txt" with parent
			    // "/stage/x" gives "y.txt"; with parent "/" only that one character is skipped.
			    if(idx>=0)
			    	remoteFile = fullPath.substring(parentDir.endsWith(pathSeperator) ? parentDir.length() : parentDir.length()+1, fullPath.length());
			    else
			    	remoteFile = fullPath;
			    logger.info("ftping local file "+absPath +" to "+remoteFile);
			    ftp.put(absPath, remoteFile);

				logger.info("SUCCESSFUL in ftping file = "+fullPath);
			}
			closeConnection();
			return true;
		}
	    catch(IOException ex)
	    {
		 	logger.error("Caught exception: " + ex.getMessage());
		 	logger.debug("Exception stacktrace:",ex);
			logger.error("UNSUCCESSFUL in ftping file = "+fullPath);
	    }
	    catch(FTPException ex)
	    {
		 	logger.error("Caught exception: " + ex.getMessage());
		 	logger.debug("Exception stacktrace:",ex);
			logger.error("UNSUCCESSFUL in ftping file = "+fullPath);
	    }
	    closeConnection();	
		return false;
	}//end of put
	
	/**
	 * Only creates the remote directory for relPath under the remote dir; no file is sent. If
	 * chdir succeeds the directory already exists and the result is true.
	 */
	public boolean putDirectory(String absPath, String relPath)
	{		
		boolean status = true;
		boolean newDirFlag = false;
		boolean exitStatus = true;
		String fullPath ="";
		logger.info(" In FtpHelper::putDirectory() ");
		try
		{			
			String pathSeperator = "/";
			if(!openConnection())
				return false;
			fullPath = fRemoteDir+pathSeperator+relPath;
			fullPath = fullPath.replace('\\','/');
			if (!fullPath.startsWith("/"))
			{
				fullPath = "/" + fullPath;
			}
			logger.info(" Full Path = "+fullPath);			
			logger.info(" Change remote dir = "+fullPath);
			
			try
			{
				ftp.chdir(fullPath);
			}
		    catch(com.enterprisedt.net.ftp.FTPException ex)
		    {
		      	newDirFlag = true;
		    }

		    if(newDirFlag)
		    {
				logger.info(" Create Dir = "+fullPath);
				try
				{
					ftp.mkdir(fullPath);
				}
			    catch(com.enterprisedt.net.ftp.FTPException ex)
			    {
					logger.error(" Creation of new dir ="+fullPath+" failed");
					status = false;
			    }
			    // When the single mkdir fails, createNestedDirectory builds the whole chain and
			    // its result decides the return value.
			    if (!status)
			    {
			    	String parentDir = "";

			    	parentDir = getParentPath(fullPath,pathSeperator);
			    	status = createNestedDirectory(fullPath,pathSeperator);//original dir;
							    		
			    }
 		    }		    
		    
		    if(status)
		    {
				logger.info("SUCCESSFUL in ftping dir = "+fullPath);
		    }
		    else
		    {
		    	exitStatus = false;
				logger.info("UNSUCCESSFUL in ftping dir = "+fullPath);
				
		    }		    	

			closeConnection();
			
			return exitStatus;
		}
	    catch(IOException ex)
	    {
		 	// FTPExceptions from chdir and mkdir are handled inline and openConnection catches its
		 	// own, so only an IOException gets here.
		 	logger.error("Caught exception: " + ex.getMessage());
		 	logger.debug("Exception stacktrace:",ex);
			logger.error("UNSUCCESSFUL in ftping file = "+fullPath);
			closeConnection();			
			return false;
	    }
	}//end of putDirectory	
	
	/**
	* Deletes a file
	* @param absPath full path of file to be transferred
	* @param relPath the path relative to the root of the 
	* source directory this string is appended to the remote directory supplied in env
	* @return boolean flag to indicate status of operation
	*/	
	public boolean deleteFile(String absPath, String relPath)
	{
		
		boolean status = true;
		boolean exitStatus = true;
		String fullPath ="";
		String parentDir ="";
		logger.info(" In FtpHelper::deleteFile() ");
		try
		{			
			if(!openConnection())
				return false;


			// Joined with the local separator; the replace below turns a backslash separator into
			// "/".
			fullPath = fRemoteDir+fFileSeparator+relPath;

			fullPath = fullPath.replace('\\','/');
			if (!fullPath.startsWith("/"))
			{
				fullPath = "/" + fullPath;
			}
			logger.info(" Full Path = "+fullPath);
			try
			{
				// File.getParent applies local path rules, so on a backslash platform the parent
				// comes back with backslashes, which are turned back into "/" below. Since
				// fullPath starts with "/", the parent is at least the root unless fullPath is the
				// root itself.
				File tmpFile = new File(fullPath);
				parentDir = tmpFile.getParent();
			}
		    catch(java.lang.NullPointerException e)
		    {
		      logger.warn("Got null pointer exception for file "+fullPath);
		    }
		    catch(java.lang.SecurityException e)
		    {
			  logger.warn("Got security  exception for file "+fullPath);
		    }			
			logger.info(" Parent Dir = "+parentDir);
			
			parentDir = parentDir.replace('\\','/');

			// With no parent directory nothing is deleted, and the method still returns true.
			if((parentDir!="")&&(!parentDir.equals("")))
			{
				logger.info(" Trying to change Dir = "+parentDir);
				try
				{
					ftp.chdir(parentDir);
					

				}
				catch(com.enterprisedt.net.ftp.FTPException ex)
				{
					status = false;
					logger.warn(" Change dir = "+parentDir+" failed");
	        	}
		    
		    	// Same stripping as in putFile: the name is taken relative to parentDir.
		    	int idx = fullPath.indexOf(parentDir);
		    
		    	String remoteFile="";
		    
		    	if(idx>=0)
		    	{
		    		remoteFile = fullPath.substring(parentDir.endsWith("/") ? parentDir.length() : parentDir.length()+1, fullPath.length());
		    
		    	}
		    	else
		    	{
		    		remoteFile = fullPath;
		    	}
		    	logger.info("Delete  remote file "+remoteFile);
		    	// A failed chdir skips the delete and makes the result false; an FTPException from
		    	// delete itself goes to the outer catch.
		    	if(status)
		    		ftp.delete(remoteFile);

		    	if(status)
		    	{
					logger.info("SUCCESSFUL in ftping file (delete) = "+fullPath);
		    	}
		    	else
		    	{
		    		logger.info("UNSUCCESSFUL in ftping file (delete)  = "+fullPath);
		    		exitStatus = false;
				
		    	}
		    	
			}
			
			closeConnection();
			
			return exitStatus;
		}
	    catch(IOException ex)
	    {
		 	logger.error("Caught exception: " + ex.getMessage());
		 	logger.debug("Exception stacktrace:",ex);
			logger.error("UNSUCCESSFUL in ftping file = "+fullPath);
	    }
	    catch(FTPException ex)
	    {
		 	logger.error("Caught exception: " + ex.getMessage());
		 	logger.debug("Exception stacktrace:",ex);
			logger.error("UNSUCCESSFUL in ftping file = "+fullPath);
	    }
	    closeConnection();	
		return false;
	}//end of deleteFile
	
	/**
	* Deletes a directory
	* @param absPath full path of file to be transferred
	* @param relPath the path relative to the root of the 
	* source directory this string is appended to the remote directory supplied in env
	* @return boolean flag to indicate status of operation
	*/	
	public boolean deleteDirectory(String absPath, String relPath)
	{
		
		boolean status = true;
		String fullPath ="";
		String parentDir ="";
		boolean exitStatus = true;
		logger.info(" In FtpHelper::deleteDirectory() ");
		try
		{			
			if(!openConnection())
				return false;
			fullPath = fRemoteDir+fFileSeparator+relPath;

			fullPath = fullPath.replace('\\','/');
			if (!fullPath.startsWith("/"))
			{
				fullPath = "/" + fullPath;
			}
			logger.info(" Full Path = "+fullPath);
			try
			{
				File tmpFile = new File(fullPath);
				parentDir = tmpFile.getParent();
			}
		    catch(java.lang.NullPointerException e)
		    {
		      logger.error("Got null pointer exception for file "+fullPath);
		      status = false;
		    }
		    catch(java.lang.SecurityException e)
		    {
			  logger.error("Got security  exception for file "+fullPath);
			  status = false;
		    }			
			parentDir = parentDir.replace('\\','/');
			logger.info(" Parent Dir = "+parentDir);
			logger.info("Change Dir = "+parentDir);
			try
			{
				// A failed chdir prevents the rmdir and makes the result false; rmdir then runs
				// relative to parentDir with the last path element as its name.
				ftp.chdir(parentDir);
			}
	        catch(com.enterprisedt.net.ftp.FTPException ex)
	        {
				status = false;
	        }
		    
		    int idx = fullPath.indexOf(parentDir);
		    
		    String remoteDir="";
		    
		    if(idx>=0)
		    {
		    	remoteDir = fullPath.substring(parentDir.endsWith("/") ? parentDir.length() : parentDir.length()+1, fullPath.length());
		    
		    }
		    else
		    {
		    	remoteDir = fullPath;
		    
		    }
		    logger.info("Delete  remote dir "+remoteDir);
			try
			{
				if(status)
					ftp.rmdir(remoteDir);
			}
	        catch(com.enterprisedt.net.ftp.FTPException ex)
	        {
				status = false;
	        }
		    if(status)
		    {
				logger.info("SUCCESSFUL in deleting dir = "+fullPath);
		    }
		    else
		    {
		    	logger.info("UNSUCCESSFUL in deleting dir = "+fullPath);
		    	exitStatus = false;
				
		    }		  
			closeConnection();		
			return exitStatus;
		}
	    catch(IOException ex)
	    {
		 	// FTPExceptions from chdir and rmdir are handled inline, so only an IOException
		 	// reaches this catch.
		 	logger.error("Caught exception: " + ex.getMessage());
		 	logger.debug("Exception stacktrace:",ex);
			logger.error("UNSUCCESSFUL in ftping file = "+fullPath);
			closeConnection();	
			return false;
	    }
	}//end of deleteDirectory		
	
}// end of class FTPHepler
