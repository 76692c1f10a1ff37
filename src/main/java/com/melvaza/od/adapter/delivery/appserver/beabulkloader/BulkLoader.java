package com.melvaza.od.adapter.delivery.appserver.beabulkloader;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * <pre>
 * Wrapper class for bulk loader
 * also used to delete managed repository objects
 * </pre>
 */
public class BulkLoader {
	protected static final String kClassName = "com.bea.content.loader.bulk.BulkLoader";

    private String fAdminurl;
    private String fOdHome;
    private String fPassword;
    private String fRepositoryType;
    private String fUser;
    
    // by default make the verbose flag on
    private boolean fVerbose = true;
    /**
     * While null, the child process inherits this process's environment. After any setEnv call,
     * the child gets only the listed entries.
     */
    private String[] fEnv;

    private StringBuffer fCommandLine;
    private String fJreHome;
    private String fClassPath;
    private String fRepository;
    private String fAppName;
    private String fBaseDirectory;

    protected Logger logger;
    
	/**
	 * Class to stream the process output messages.
	 */
	protected static class ProcessStream extends Thread {
		InputStream is;
        String type;
		boolean isErrorFlg;
        private final BulkLoader bulkLoader;
		
		ProcessStream(BulkLoader bulkLoader, InputStream is, String type) {
            this.bulkLoader = bulkLoader;
            this.isErrorFlg = false;
			this.is = is;
			this.type = type;
		}
		
		public void run() {
			try {
				InputStreamReader isr = new InputStreamReader(is);
				BufferedReader br = new BufferedReader(isr);
				String line = null;
				boolean isErrorStream = type.equals("ERROR");
				while ((line = br.readLine()) != null){
					// any line on the error stream, or one mentioning an error or exception, marks the run as failed
					if((isErrorStream || line.indexOf("Error") != -1 || line.indexOf("Exception") != -1 ) && !isErrorFlg){
						isErrorFlg= true;
					}
					bulkLoader.logger.info(type +">"+line);
				}	
			}catch (IOException ioe) {
				// A read failure is only logged and does not set the error flag, so by itself it
				// does not fail the run.
				bulkLoader.logger.error(ioe);
				bulkLoader.logger.debug("Exception stacktrace: ", ioe);
			}
		}	
		public boolean isError()
		{
			return isErrorFlg;
		}
	}
	
	/**
	 * Constructor
	 * @param odHome 
	 * @param dlogger logger used for the loader output
	 */
	public BulkLoader(String odHome,Logger dlogger) {
		fOdHome = odHome;
        logger = dlogger;
	}
	public void setAdminUrl(String adminUrl) {
		fAdminurl = adminUrl;
	}
    public void setRepository(String repository) {
    	fRepository = repository;
    }
    public void setPassword(String password) {
    	fPassword = password;
    }
    public void setAppName(String appName) {
    	fAppName = appName;
    }
    public void setRepoType(String repoType) {
    	fRepositoryType = repoType;
    }
    public void setBaseDirectory(String baseDirectory) {
    	fBaseDirectory = baseDirectory;
    }
    public void setUser(String user) {
    	fUser = user;
    }
	public void setClassPath(String classPath) {
		fClassPath = classPath;
	}
	public void setJreHome(String jreHome) {
		fJreHome = jreHome;
	}

	
	/**
	 * Runs the given command and waits for it to finish.
	 * @param cmd the command and its arguments
	 * @return true if the process exited with 0 and reported no error
	 */
	private boolean executeCmd( String[] cmd) {
		try {
			Process runningProc = Runtime.getRuntime().exec( cmd, fEnv);
			ProcessStream errorStream = new ProcessStream(this, runningProc.getErrorStream(), "ERROR");
			ProcessStream outputStream = new ProcessStream(this, runningProc.getInputStream(), "OUTPUT");
			// Both pipes are drained on their own threads so the child cannot stall on a full
			// output buffer.
			errorStream.start();
			outputStream.start();
			int exitVal = runningProc.waitFor();
			// Joining both readers before their flags are checked makes sure every line has been
			// scanned.
			errorStream.join();
			outputStream.join();
			logger.info("Process return code is " + exitVal);
			// The run fails on a non-zero exit code or on any error line from either stream, even
			// when the exit code is 0.
			if( outputStream.isError() || exitVal != 0 || errorStream.isError() ){
				logger.error(" **** native process FAILED ****");
				return false;
			}
			else{
				logger.info(" **** native process SUCCEEDED **** ");
			}
		} 
		catch( IOException e) 
		{
			logger.error(e);
			logger.debug("Exception stacktrace: ", e);
			return false;
		}
		catch( InterruptedException e) {
			logger.error(e);
			logger.debug("Exception stacktrace: ", e);
			return false;
		}
		return true;
	}

	/**
	 * Runs the bulk loader for the given path, or deletes that path from the repository.
	 * @param name path to load or delete
	 * @param deleteFlag true to delete the path instead of loading it
	 * @return true if the bulk loader succeeded
	 */
    public boolean deploy(String name, boolean deleteFlag) 
		throws Exception
	{
		try {
		    
			ArrayList argList = new ArrayList();
			String jreHome = fJreHome;
			String javaExe = jreHome + File.separator + "bin" + File.separator + "java";
			argList.add( javaExe);
			argList.add( "-classpath");
			argList.add( fClassPath);

			argList.add(kClassName);
			if (fVerbose)
			    argList.add("-verbose");

			// The repository type must be set. If it is null, this throws, and deploy returns
			// false through the catch below.
			if (fRepositoryType.equals("fs"))
				argList.add("-fileSystem");

			if (fRepository != null)
			{
				argList.add("-repository");
				argList.add(fRepository);
			}
			if (fAppName != null)
			{
			    argList.add("-application");
			    argList.add(fAppName);
			}
			if (fAdminurl != null)
			{
			    argList.add("-url");
			    argList.add(fAdminurl);
			}
			
			if (fUser != null)
			{
			    argList.add("-user");
			    argList.add(fUser);
			    // The password is passed only together with a user.
			    if (fPassword != null)
			    {
					argList.add("-password");
					argList.add(fPassword);
			    }
			}

			if (fBaseDirectory != null)
			{
			    argList.add("-d");
			    argList.add(fBaseDirectory);
			}
		    
			if (deleteFlag)
			{
			    argList.add("-deletePath");
			    
			    // For a delete, "a\b" becomes "/a/b". For a load, the path is passed without the
			    // leading slash, as "a/b".
			    String baseName = "/" + name.replace('\\', '/');
			    argList.add(baseName);
			}
			else
			    argList.add(name.replace('\\', '/'));


			String[] args = new String[argList.size()];
			args = (String[])argList.toArray(args);
			
			String[] commandToLog = new String[argList.size()];
			commandToLog = (String[])argList.toArray(commandToLog);
			// The log copy replaces the value after "-password", and ++i skips past it. The
			// password stays unmasked in args, which is what gets executed.
			for(int i=0;i < commandToLog.length ; i++){
				if("-password".equals(commandToLog[i])){
					commandToLog[++i] = "<encrypted>";
				}
			}	
			StringBuffer commandLineToLog = new StringBuffer();
			buildCommandLine(commandLineToLog, commandToLog );
			logger.info( "Executing command = " + commandLineToLog.toString());
			boolean ret = executeCmd(args);
			
			return ret;
						
		} 
		catch( Exception exception) {
			// Every failure, including a null name, is reported as false rather than rethrown.
			exception.printStackTrace();
			logger.error(exception);
			logger.debug("Exception stacktrace: ", exception);
			return false;
		}
	}
	/**
	 * Each call trims the value and appends it as one entry. Null or blank values are ignored.
	 * Calls with "A=1" and then "B=2" give {"A=1", "B=2"}.
	 */
	public void setEnv(String env) {
		if( env == null || (env = env.trim()).length() == 0) return;
		if( fEnv == null) fEnv = new String[0];
		String[] newEnv = new String[fEnv.length + 1];
		for( int i=0; i < fEnv.length; i++) newEnv[i] = fEnv[i];
		newEnv[fEnv.length] = env;
		fEnv = newEnv;
	}

	/**
	 * <pre>
	 * builds the command line(arguments) from passed arguments
	 * </pre>
	 * @param commandLine
	 * @param args
	 */
	protected void buildCommandLine(StringBuffer commandLine, String[] args)throws Exception {
		// Arguments are joined with single spaces and are not quoted, so the result is for logging
		// only.
		for( int i=0; i < args.length; i++)
			commandLine.append( args[i] + " ");
	}	

}
