package com.melvaza.od.adapter.payload.scm.cvs;

import com.melvaza.deploy.util.B64Code;
import com.melvaza.deploy.util.TRetrievalUtilException;

import java.io.File;

/**
 * It is to record the CVS repository information.
 */
public class TCvsRepository
{
    private String fAccessMethod = null; // access method. e.g., pserver
    private String fUserName = null; // user login name
    private String fPassword = null; // user password
    private boolean fPasswordEncoded = false; // whether password is encoded or not
    private String fServer = null;  // server host name
    private String fRepositoryPath = null; // repository path    
    private File fPassFile = null; // CVS .cvspass file    
    private String fCvsRsh = null; // SSH command.
    private String fCvsRshPath = null; // To overwrite PATH environment variable
    	
    /**
     * Each setter trims its input. Null or blank leaves the field at its default, except the pass
     * file, which falls back to .cvspass.
     */
    public TCvsRepository(String accessMethod, String userName, String password, boolean passwordEncoded,
    		String server, String repositoryPath, String passFile, String cvsRsh, String cvsRshPath)
    {
    	setAccessMethod(accessMethod);
    	setUserName(userName);
    	setPassword(password);
    	setPasswordEncoded(passwordEncoded);
    	setServer(server);
    	setRepositoryPath(repositoryPath);    	
        setPassFile(passFile);
        setCvsRsh(cvsRsh);
        setCvsRshPath(cvsRshPath);
    }
   
    /**
     * Set cvs repository access method.
     * @param accessMethod repository access method
     */
    public void setAccessMethod(String accessMethod)
    {
        if (accessMethod != null)
        {
        	accessMethod = accessMethod.trim();
        	if (accessMethod.length() != 0)
            {        		
        		fAccessMethod = accessMethod;
            }
        }    	
    }    

    /**
     * Set cvs repository user name.
     * @param userName user name
     */
    public void setUserName(String userName)
    {
        if (userName != null)
        {
        	userName = userName.trim();
        	if (userName.length() != 0)
            {        		
        		fUserName = userName;
            }
        } 
    }    
 
    /**
     * Set cvs repository password.
     * @param password password
     */
    public void setPassword(String password)
    {
        // Leading and trailing spaces are removed from the password itself.
        if (password != null)
        {
        	password = password.trim();
        	if (password.length() != 0)
            {        		
        		fPassword = password;
            }
        }
    }

    /**
     * Set whether password is encoded string.
     * @param encoded true, encoded; otherwise false.
     */
    public void setPasswordEncoded(boolean encoded)
    {
    	fPasswordEncoded = encoded;
    }
        
    /**
     * Set cvs repository server host name
     * @param server server host name
     */
    public void setServer(String server)
    {
        if (server != null)
        {
        	server = server.trim();
        	if (server.length() != 0)
            {        		
                fServer = server;
            }
        }
    }

    /**
     * Set cvs repository password file.
     * @param passFile password file
     */
    public void setPassFile(String passFile)
    {
        if (passFile != null)
        {
        	passFile = passFile.trim();
        	if (passFile.length() != 0)
            {
        		fPassFile = new File(passFile);
            }
        	else
        	{
        		// Defaults to .cvspass in the home directory, preferring cygwin.user.home over
        		// user.home, e.g. "/home/u" gives "/home/u/.cvspass".
        		fPassFile = new File(System.getProperty("cygwin.user.home", System.getProperty("user.home")) + File.separatorChar + ".cvspass");
        	}
        }
        else
        {
        	fPassFile = new File(System.getProperty("cygwin.user.home", System.getProperty("user.home")) + File.separatorChar + ".cvspass");
        }
    }
        
    /**
     * Set cvs remote shell (ssh) command.
     * @param cvsRsh ssh command.
     */
    public void setCvsRsh(String cvsRsh)
    {
        if (cvsRsh != null)
        {
        	cvsRsh = cvsRsh.trim();
        	if (cvsRsh.length() != 0)
            {
        		fCvsRsh = cvsRsh;
            }
        }
    }

    /**
     * Set CVS_RSH (ssh) path.
     * @param cvsRshPath ssh Path.
     */
    public void setCvsRshPath(String cvsRshPath)
    {
        if (cvsRshPath != null)
        {
        	cvsRshPath = cvsRshPath.trim();
        	if (cvsRshPath.length() != 0)
            {
        		fCvsRshPath = cvsRshPath;
            }
        }
    }

    /**
     * Set cvs repository repository path.
     * @param repositoryPath repository path
     */
    public void setRepositoryPath(String repositoryPath)
    {
        if (repositoryPath != null)
        {
        	repositoryPath = repositoryPath.trim();
        	if (repositoryPath.length() != 0)
            {        		
                fRepositoryPath = repositoryPath;
            }
        }
    }
    
    /**
     * Get cvs password file
     * @return cvs password file
     */
    public File getPassFile()
    {
    	return fPassFile;
    }
    
    /**
     * Get cvs server host
     * @return cvs server host
     */
    public String getServer()
    {
    	return fServer;
    }
    
    /**
     * Return Real password
     * @return password
     */
    public String getPassword()
    {
        // When the encoded flag is set, the stored value is Base64-decoded on each call. Bad
        // encoding becomes TRetrievalUtilException.
        if (fPassword == null)
        {
            return fPassword;
        }
        
        String password = fPassword;
        if (fPasswordEncoded)
        {
            // decode it.
            try
            {
                password = B64Code.decode(fPassword);
            }
            catch (IllegalArgumentException illegalArgExp)
            {
                throw new TRetrievalUtilException("***ERROR - The password is not encoded properly.");
            }
        }

        return password;
    }
    
    /**
     * Get cvs ssh command.
     * @return ssh command
     */
    public String getCvsRsh()
    {
    	return fCvsRsh;
    }
    
    /**
     * Get cvs ssh path in order to overwrite System PATH.
     * @return ssh Path
     */
    public String getCvsRshPath()
    {
    	return fCvsRshPath;
    }
    
    /**
     * Tell whether the access method is localmethod.
     * @return true, if it is localmethod. Otherwise false
     */
    public boolean isLocalMethod()
    {
    	// Exact, case-sensitive match on "local" or "fork".
    	return "local".equals(fAccessMethod) || "fork".equals(fAccessMethod);
    }
    
    /**
     * Tell whether the method is 'pserver'
     * @return true, if it is "pserver"; otherwise ,false.
     */
    public boolean isPserverMethod()
    {
    	return "pserver".equals(fAccessMethod);
    }    
    
    /**
     * Same as toString(false): where a password is included, it is the real decoded one. Use
     * toString(true) for log output.
     */
    public String toString()
    {
        return toString(false);
    }
     
    public String toString(boolean forLog)
    {
    	if (fServer == null)
    	{
    		if (fAccessMethod == null)
    		{
    			return fRepositoryPath;
    		}
    		else
    		{
    			return ":" + fAccessMethod + ":" + fRepositoryPath;
    		}
    	}
    	
        StringBuffer buf = new StringBuffer();
        if (fAccessMethod != null)
        {
            buf.append(':');
            buf.append(fAccessMethod);
            buf.append(':');
        }

        if (fUserName != null)
        {            
        	buf.append(fUserName);

            // A password is only embedded for pserver on Windows, where no CVS_PASSFILE is set.
            if (fAccessMethod != null && fAccessMethod.equals("pserver")
        		&& System.getProperty("os.name").indexOf("Win") != -1)
            {
                if (forLog)
                {
                    // For logging, a placeholder is shown whenever a raw password is set, and it
                    // is never decoded.
                    if (fPassword != null && fPassword.length() != 0)
                    {
                        // Don't show real password for log.
                        buf.append(":<encrypted>");
                    }
                }
                else
                {
                    // May throw TRetrievalUtilException if the stored encoded password is
                    // malformed.
                    String password = getPassword();
                    if (password != null && password.length() != 0)
                    {
                        buf.append(":" + password);
                    }
                }
            }
            buf.append('@');
        }
        buf.append(fServer);
        buf.append(":");
        buf.append(fRepositoryPath);
        return buf.toString();
    }
}
