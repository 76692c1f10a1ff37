package com.melvaza.od.adapter.payload.scm.cvs;

import com.melvaza.deploy.util.TOdCommandLine;

import java.util.Vector;

/**
 * Global option element of cvs commands
 *
 */

public class TCvsGlobalOption
  implements TCvsOption{

	//repositiory object of the option
	private TCvsRepository fRepository		 	= null;
	//show whether option is set -r
	private boolean fReadOnly				    = false;
	//show whether option is set -w
	private boolean fWritable					= false;
	//show whether option is set -l
	private boolean fTurnOffCmdHistory		    = false;
	//show whether option is set -n
	private boolean fDoNotExecute		  	    = false;
	//show whether option is set -t
	private boolean fShowTrace					= false;
	//temp dir
	private String  fTempDir             	  	= null;
	//do not use cvsrc
	private boolean fNotUseCvsrc				= false;
	//compression level
	private String  fCompressionLevel			= null;
	//authentize all net traffic
	private boolean fAuthNetTraffic				= false;
   //user variable list
	//variable name and value set by user
	//because the variable name of the user must be followed by the option like "-s"
	//and its pair of variable will be separated by oneself, like "=", then reserve it in this form
	private Vector  fUserVariableList		      = null;

	/**
	 * Constructor
	 *
	 */
	public TCvsGlobalOption(){
	}
	
	/**
	 * Set CVS repository option, which is the cvs root directory
	 * @param accessMethod access method used to access repository
	 * @param userName user name
	 * @param password password to login to the cvs server
	 * @param passwordEncoded whether the password is plain text or encoded
	 * @param cvsServer cvs host name
	 * @param repositoryPath cvs root directory
	 * @param passFile Specifies location of the repository password file
	 * @param cvsRsh Specifies which rsh utility cvs should use
	 * @param cvsRshPath Specify where to find rsh utility 
	 */	
   	public void setRepository(String accessMethod,String userName,String password,boolean passwordEncoded,
   							  String cvsServer,String repositoryPath, String passFile,
   		String cvsRsh,String cvsRshPath){
   		// Each call replaces the whole repository setting. The parts are kept together and turned
   		// into the -d value by getRepository.
   		fRepository = new TCvsRepository(accessMethod,userName,password,passwordEncoded,cvsServer,
   										repositoryPath, passFile,cvsRsh,cvsRshPath);
   	}

   	/**
	 * Set CVS option, which makes all files read-only
	 * @param readOnly flag , which tell whether if turnning on this option
	 */
	public void setReadOnly(boolean readOnly){
   		fReadOnly = readOnly;
	}    		

	/**
	 * Set CVS option, which makes all files read-write
	 * @param writable flag , which tell whether if turnning on this option
	 */
	public void setWritable(boolean writable){
   		fWritable = writable;
	}    		
		
	/**
	 * Set CVS option, if turn off cmd history
	 * @param turnOffCmdHistory flag , which tell whether if turnning on this option
	 */
	public void setTurnOffCmdHistory(boolean turnOffCmdHistory){
   		fTurnOffCmdHistory = turnOffCmdHistory;
	}    		
		
	/**
	 * Set CVS option, if do not execute cmd
	 * @param doNotExecute flag , which tell whether if turnning on this option
	 */
	public void setDoNotExecute(boolean doNotExecute){
   		fDoNotExecute = doNotExecute;
	}    		

	/**
	 * Set CVS option, if show trace
	 * @param showTrace flag , which tell whether if turnning on this option
	 */
	public void setShowTrace(boolean showTrace){
   		fShowTrace = showTrace;
	}    		

	/**
	 * Set CVS option, which directory is used as temp dir
	 * @param tempDir tempDir
	 */
	protected void setTempDir(String tempDir){
		if(null == tempDir)
		   return;

		// Trimmed; null or blank input keeps the earlier directory.
		tempDir = tempDir.trim();
		if(0 == tempDir.length())
		   return;

   		fTempDir = tempDir;
	}    		

	/**
	 * Set CVS option, if use .cvsrc
	 * @param notUseCvsrc flag , which tell whether if turnning on this option
	 */
	public void setNotUserCvsrc(boolean notUseCvsrc){
   		fNotUseCvsrc = notUseCvsrc;
	}    		

	/**
	 * Set CVS option, comress level
	 * @param compressionLevel compressionLevel
	 */
	protected void setCompressionLevel(String compressionLevel){
		if(null == compressionLevel)
		   return;

		// The level is kept as text and not checked for range or digits; it is written after -z
		// exactly as stored. Null or blank input keeps the earlier level.
		compressionLevel = compressionLevel.trim();
		if(0 == compressionLevel.length())
		   return;

   		fCompressionLevel = compressionLevel;
	}    		

	/**
	 * Set CVS option, if authenze all the net traffic
	 * @param authNetTraffic flag , which tell whether if turnning on this option
	 */
	public void setAuthNetTraffic(boolean authNetTraffic){
   		fAuthNetTraffic = authNetTraffic;
	}    		

	/**
	 * Set CVS option, which is one of cvs user setted variable
	 * @param variable cvs user setted variable name
	 * @param value cvs user setted variable value
	 */
	protected void setUserVariable(String variable,String value){
		if((null == variable) || (null == value)){
		  return;
		}

		// Both name and value must be non-blank after trimming, or the pair is dropped entirely.
		// (" FOO ", " bar ") is stored as FOO and bar and later written as "-s FOO=bar". Duplicate
		// names are kept in order.
		variable = variable.trim();
		if(0 == variable.length()){
		  return;
		}

		value = value.trim();
		if(0 == value.length()){ 
		  return;
		}

   		//new  user variable list if not exist
   		if(null == fUserVariableList){
   		  fUserVariableList = new Vector();
	    }

		//set this user setted item
		TCvsUserVariable tempUserVariable = new TCvsUserVariable(variable,value);
		// The list is created on the first accepted pair, so a null list means no variables.
		fUserVariableList.addElement(tempUserVariable);
	}    		

	
	/**
	 * Add the repository of the global option to the command line
	 * @param commandLine cvs comman line
	 * @param forLog true if this method is a part of adding arguments to cvs log command
	 * as for cvs login/log, we need to disregard CVSROOT variables
	 */
   	public void getRepository(TOdCommandLine commandLine, boolean forLog){
   		if(null == fRepository)
   		    return;
   		    		
		// forLog only changes how the repository renders its string. A null or blank result leaves
		// -d off the command line instead of adding an empty root.
		String repository = fRepository.toString(forLog);
		if((null == repository) || (0 == repository.trim().length()))
		  return;
    
    	//-d repository
	    commandLine.addArgument(TCvsConstants.FLAG_CVS_ROOT);
	    commandLine.addArgument(repository);
	}

	/**
	 * Get repository
	 * @return TCvsRepository repository
	 */	
	public TCvsRepository getRepository(){
	  return fRepository;
	}		
	
   	/**
	 * Get -r flag of cvs global option
	 * @return String -r flag of cvs global option
	 */
   	public String getReadOnly(){
    	// An unset flag yields an empty string rather than null, and addToCommandLine passes the
    	// result on without checking.
    	return (fReadOnly == true) ? TCvsConstants.FLAG_READ_ONLY : "";
	}    		

	/**
	 * Get -w flag of cvs global option
	 * @return String -w flag of cvs global option
	 */
	public String getWritable(){
    	return (fWritable == true) ? TCvsConstants.FLAG_WRITABLE : "";
	}    		

	/**
	 * Get -l flag of cvs global option
	 * @return String -l flag of cvs global option
	 */
	public String getTurnOffCmdHistory(){
    	return (fTurnOffCmdHistory == true) ? TCvsConstants.FLAG_TURN_OFF_CMD_HISTORY : "";
	}    		

	/**
	 * Get -n flag of cvs global option
	 * @return String -n flag of cvs global option
	 */
	public String getDoNotExecute(){
    	return (fDoNotExecute == true) ? TCvsConstants.FLAG_DO_NOT_EXECUTE : "";
	}    		

	/**
	 * Get -t flag of cvs global option
	 * @return String -t flag of cvs global option
	 */
   	public String getShowTrace(){
    	return (fShowTrace == true) ? TCvsConstants.FLAG_SHOW_TRACE : "";
	}    		

	/**
	 * Get -T flag of cvs global option
	 * @param commandLine cvs command line
	 */
	public void getTempDir(TOdCommandLine commandLine){
	  // Nothing is added for an unset directory; otherwise "-T" and the path go in as two
	  // arguments.
	  if((null == fTempDir) || (0 == fTempDir.trim().length()))
	  	return;
	  
	  commandLine.addArgument(TCvsConstants.FLAG_TEMP_DIR);
	  commandLine.addArgument(fTempDir);	  
   	}    		

	/**
	 * Get -f flag of cvs global option
	 * @return String -f flag of cvs global option
	 */
	public String getNotUseCvsrc(){
    	return (fNotUseCvsrc == true) ? TCvsConstants.FLAG_NOT_USE_CVSRC : "";
	}    		

	/**
	 * Get -z flag of cvs global option
	 * @param commandLine cvs command line
	 */
	public void getCompressionLevel(TOdCommandLine commandLine){
	  if((null == fCompressionLevel) || (0 == fCompressionLevel.trim().length()))
	  	return;
	  
	  commandLine.addArgument(TCvsConstants.FLAG_COMPRESSION_LEVEL);
	  commandLine.addArgument(fCompressionLevel);	  
   	}    		

	/**
	 * Get -a flag of cvs global option
	 * @return String -a flag of cvs global option
	 */
	public String getAuthNetTraffic(){
    	return (fAuthNetTraffic == true) ? TCvsConstants.FLAG_AUTH_NET_TRAFFIC : "";
	}    		

	/**
	 * Get count of cvs user setted variables
	 * @return int count of cvs user variables
	 */
	protected int getUserVariableSize(){
      if(null == fUserVariableList)
      	return 0;
    	return fUserVariableList.size();  	
	}
	
	/**
	 * Get one of cvs user setted variables
	 * @param index index of cvs user variable
	 * @return String one of cvs user variables
	 */
	protected String getUserVariable(int index){
	  if(null == fUserVariableList)
	  	return null;
	  	
	  // An index outside 0..size-1, or no list at all, returns null.
	  if((index < 0) || (index >= fUserVariableList.size()))
	  	return null;

 	  TCvsUserVariable userVariable = (TCvsUserVariable)fUserVariableList.elementAt(index);
 	  // Joined as name=value, so FOO and bar give "FOO=bar", the same form that
 	  // getUserVariable(TOdCommandLine) writes after -s.
 	  return userVariable.getVariable() + "=" + userVariable.getValue();
	}
	
	/**
	 * Get -s flag of cvs global option
	 * @param commandLine cvs command line
	 */
	public void getUserVariable(TOdCommandLine commandLine){
	  if(null == fUserVariableList)
	  	return;
	  	
	  if(0 == getUserVariableSize())
	  	return;
	  	
	  TCvsUserVariable userVariable;
	  // Each variable gets its own -s, in the order the variables were added.
	  for(int i = 0; i < getUserVariableSize(); i++){ 
	  	userVariable = (TCvsUserVariable)fUserVariableList.get(i);
	  	commandLine.addArgument(TCvsConstants.FLAG_USER_VARIABLE);
	  	commandLine.addArgument(userVariable.getVariable() + "=" + userVariable.getValue());
	  }	 	
	}
	
	/**
	 * Check if to use one of the server access methods of CVS
	 * A "server access method" is one of those to access a remote repository, as pserver, ext, server
	 * @return boolean if to use one of the server access methods of CVS
	 */		
	public boolean isPserverMethod(){
   	  // False when no repository was set. Which access methods count is decided by TCvsRepository.
   	  if(null == fRepository)
        return false;
		
      return(fRepository.isPserverMethod()); 	
	}	

	/**
	 * Consult the global options and add element to the command line
	 * @param commandLine cvs command line
	 */
	public void addToCommandLine(TOdCommandLine commandLine){
  	   // Plain commands pass forLog as false, so the repository is written in its normal form. The
  	   // repository goes first, and -q is always added whatever the options say.
  	   addToCommandLine(commandLine, false);
	}	

	/**
	 * Consult the global options and add element to the command line
	 * @param commandLine cvs command line
	 * @param forLog true if this method is a part of adding arguments to cvs log command
	 * as for cvs login/log, we need to disregard CVSROOT variables
	 */
	public void addToCommandLine(TOdCommandLine commandLine, boolean forLog){
 	  //-d cvsRoot	 	  
   	  getRepository(commandLine, forLog);
   	 
   	  //-q
   	  commandLine.addArgument(TCvsConstants.FLAG_QUITE);
   	  
   	  //-r	  
   	  commandLine.addArgument(getReadOnly());
	  //-w
	  commandLine.addArgument(getWritable());
	  //-l
	  commandLine.addArgument(getTurnOffCmdHistory());
	  //-n	  
	  commandLine.addArgument(getDoNotExecute());
	  //-t	  
	  commandLine.addArgument(getShowTrace());
	  //-T
	  getTempDir(commandLine);
	  //-f
	  commandLine.addArgument(getNotUseCvsrc());
	  //-z	  
	  getCompressionLevel(commandLine);
	  //-a
	  commandLine.addArgument(getAuthNetTraffic());
	  //-s
	  getUserVariable(commandLine);
	}	

    //class TCvsUserVariable
    class TCvsUserVariable{
       //user setted cvs environment variable name 	
	   private String fVariable = null;
       //value of environment variable set by user
       private String fValue	= null;
     
     /*
      * Constructor, variable and value pair is required
      * @param variable variable name
      * @param value variable value
      */
       public TCvsUserVariable(String variable, String value){
         // Both go through the setters, so a null or blank name or value leaves that field null.
         // setUserVariable already filters those out before building an instance.
         setVariable(variable);  	
         setValue(value);  	
       }	
  
   	  /**
	   * Set the variable name set by user 
	   * @param variable variable name
	   */
	   public void setVariable(String variable){
		 if(null == variable)
		   return;
		
		 variable = variable.trim();
		 if(0 == variable.length())
			return;
		
		 fVariable = variable;
		 		 	
       }

   	  /**
	   * Set the variable value set by user 
	   * @param value variable value
	   */
	   public void setValue(String value){
		 if(null == value)
			return;
		 
		 value = value.trim();
		 if(0 == value.length())
		 	return;
		
		 fValue = value;
       }

   	  /**
   	   * Returns variable name, which is set by user 
	   * @return String cvs user variable name
	   */
	   public String getVariable(){
	     return fVariable;	 	
       }

   	  /**
   	   * Returns variable value 
	   * @return String variable value
	   */
	   public String getValue(){
         return fValue; 	
       }
    }//end of class TCvsUserVariable	
}
