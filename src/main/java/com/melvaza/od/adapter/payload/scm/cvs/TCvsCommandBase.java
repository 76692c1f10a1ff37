package com.melvaza.od.adapter.payload.scm.cvs;

import com.melvaza.deploy.util.TOdCommandLine;
import com.melvaza.deploy.util.TOdFileUtil;
import com.melvaza.od.adapter.cvs.CVSRepositoryType;
import com.melvaza.od.adapter.cvs.CVSUserVariableType;
import com.melvaza.od.adapter.cvs.GlobalOptionType;

import java.io.File;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Base class of CVS command, templata method is used
 *
 */

abstract class TCvsCommandBase{
	//CVS executable path name 
	protected String fExecPath       	  =  null; 
    //CVS global options(represent as arguments of CVS command
    protected TCvsGlobalOption  fGlobalOption         = null;
    //command on CVS 
    protected String fCommand           = null;     	
    //options of command on CVS
    protected TCvsOption fCommandOption = null;       
    //module lists to be processed    
    protected Vector fModuleList	  = null;
	//configuration properties of CVS adapter
	protected Properties fAdpCfgProperties = null;	
    
    /**
    * Set the cvs executable file path.
    * @param execPath cvs executable path name
    */
   protected void setExecPath(String execPath){
	 if(null == execPath)
	   return;
		
	 // A null or blank path is ignored and keeps any earlier path. With no path set,
	 // getExecCommand uses the bare executable name.
	 execPath = execPath.trim();
	 if(0 == execPath.length())
	 	return;
		
     //get actual file full path
  	 fExecPath = TOdFileUtil.resolveFilePath(execPath);
   }	
   
   /** 
    * Set global options of cvs command
    * @param globalOptionType Global options for cvs command
    */
   protected void setGlobalOption(GlobalOptionType globalOptionType){
	 // Each call starts from a fresh option object, so settings from an earlier call are dropped.
	 // Only elements present in the configuration (isSet...) are copied; the rest keep the
	 // defaults of TCvsGlobalOption.
	 fGlobalOption = new TCvsGlobalOption();

     //if  flag is set, then set it    	 
     if(globalOptionType.isSetReadOnly()){
       fGlobalOption.setReadOnly(globalOptionType.getReadOnly());       		
     }
     if(globalOptionType.isSetWritable()){
       fGlobalOption.setWritable(globalOptionType.getWritable());       		
     }
 	 if(globalOptionType.isSetTurnOffCmdHistory()){
       fGlobalOption.setTurnOffCmdHistory(globalOptionType.getTurnOffCmdHistory());       		
     }
     if(globalOptionType.isSetDoNotExecute()){
       fGlobalOption.setDoNotExecute(globalOptionType.getDoNotExecute());       		
     }
     if(globalOptionType.isSetShowTrace()){
       fGlobalOption.setShowTrace(globalOptionType.getShowTrace());       		
     }
     if(globalOptionType.isSetTempDir()){
       fGlobalOption.setTempDir(globalOptionType.getTempDir());       		
     }
     if(globalOptionType.isSetNotUseCvsrc()){
       fGlobalOption.setNotUserCvsrc(globalOptionType.getNotUseCvsrc());       		
     }
     if(globalOptionType.isSetCompressionLevel()){
       fGlobalOption.setCompressionLevel(globalOptionType.getCompressionLevel());       		
     }
     if(globalOptionType.isSetAuthNetTraffic()){
       fGlobalOption.setAuthNetTraffic(globalOptionType.getAuthNetTraffic());       		
     }
     //notice: get type name in String repsesentation
     CVSRepositoryType cvsReposType 			 = globalOptionType.getCvsRepository();
     // The repository element is read without a null check, so the configuration must carry one.
     // Enum values are turned into their string form, and an absent access method or rsh setting
     // is passed on as null.
     CVSRepositoryType.AccessMethod.Enum accessMethodEnum = cvsReposType.getAccessMethod();
     String accessMethod = null;
     if(null != accessMethodEnum ){
     	accessMethod = accessMethodEnum.toString(); 
     }
     CVSRepositoryType.CvsRsh.Enum cvsRshEnum = cvsReposType.getCvsRsh();
     String cvsRsh = null;
     if(null != cvsRshEnum){
     	cvsRsh = cvsRshEnum.toString();
     }
     fGlobalOption.setRepository(accessMethod, cvsReposType.getUserName(), cvsReposType.getPassword(), 
     					cvsReposType.getPasswordEncoded(),cvsReposType.getCvsServer(),
     					cvsReposType.getRepositoryPath(), cvsReposType.getPassFile(),
     					cvsRsh,cvsReposType.getCvsRshPath());
	 // Variables are added in configuration order. Pairs with a null or blank name or value are
	 // dropped by setUserVariable.
	 for(int i = 0; i < globalOptionType.sizeOfCvsUserVariableArray(); i++){
	   CVSUserVariableType userVarType = globalOptionType.getCvsUserVariableArray(i);
	   fGlobalOption.setUserVariable(userVarType.getVariable(),userVarType.getValue());
	 }
	
  }	
	
   /** 
    * Add module to module list
    * @param module  module add to module list
    */
   protected void setModule(String module){
	 if(null == module)
	   return;
		
     // Modules are trimmed and blank ones skipped. Duplicates are kept, order is preserved, and
     // the list is only created on the first real module.
     module = module.trim();
     if(0 == module.length())
		return; 		
	 
	 //new and setup a module list if module list is null
	 if(null == fModuleList)
	   fModuleList = new Vector();
	 	
	 //add module to module list 
	 fModuleList.addElement(module);
  }
   
   /**
	* Returns cvs excutable path name
	* @return String execute command
	*/
   protected String getExecCommand(){
   	 // A path that already ends in the separator is not given another one. Where the separator is
   	 // "/", both "/opt/cvs/bin" and "/opt/cvs/bin/" become "/opt/cvs/bin/cvs".
   	 String execCommand = null;


   	 //if no executable path specified, then rely on the system path
     if(null == fExecPath)
	   execCommand = TCvsConstants.CVS_EXE;
	else{	   	
	   //if step in here, means that executable file full path is set
	   //then, generates an executable command: path + file name
	   if(fExecPath.endsWith(File.separator))
		 execCommand = fExecPath + TCvsConstants.CVS_EXE;
	   else
		 execCommand = fExecPath + File.separator + TCvsConstants.CVS_EXE;
    }	
		 
	return execCommand;
   }
  
   /**
    * Build the command line for execution command of CVS
	* @return TOdCommandLine cvs command line
	*/
   protected abstract TOdCommandLine buildCmdLine();   
	
   /**
    * Consult what's the next element for the file list to process. To allow lazy 
    * loading the actual file list is loaded once this method is called.
    * The returned iterator does not support remove().
    * @param logger Logger object
    * @return Iterator The iterator to the file list
    * @exception Exception, if failed to get file list
    */			
	public abstract Iterator getFileList(final Logger logger) throws Exception;

	/**
	* Run cvs command
	* @param logger Logger object
	*/	
	protected abstract void run(Logger logger);
   
	/**
	 * Returns the module size in module list
	 * @return int the module size in module list
	 */	
	protected int getModuleSize(){
	  // Zero when no module has been added yet, so callers need not check for a null list.
	  if(null == fModuleList)
		return 0;
	  
	  return fModuleList.size();
	}
	
	/**
	 * Returns the module which's index is specified 
	 * @param index the index of module in module list
	 * @return String the module which's index is specified
	 */		
	protected String getModule(int index){
	  if(null == fModuleList)
		return null;

	  // An index outside 0..size-1 returns null instead of throwing.
	  if((index < 0) || (index >= fModuleList.size()))
		return null;
		  
	  return (String)fModuleList.elementAt(index);
	}
	
	/**
	 * Check if to use one of the server access methods of CVS
	 * A "server access method" is one of those to access a remote repository, as pserver, ext, server
	 * @return boolean if to use one of the server access methods of CVS
	 */		
	public boolean isPserverMethod(){
      // False until setGlobalOption has run.
      if(null == fGlobalOption)
		return false;	
		
	  return(fGlobalOption.isPserverMethod());	
	}	
}
