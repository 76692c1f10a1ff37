package com.melvaza.od.adapter.delivery.ms.complus;

import com.melvaza.deploy.util.B64Code;
import com.melvaza.deploy.util.TOdCommandLine;
import com.melvaza.deploy.util.TOdExecute;
import com.melvaza.deploy.util.TOdStreamHandler;
import com.melvaza.od.adapter.mscomplus.COMPLUSApplicationType;
import com.melvaza.od.adapter.mscomplus.PropertiesType;
import com.melvaza.od.adapter.mscomplus.PropertyType;
import com.melvaza.od.adapter.util.AdapterException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * @class com.melvaza.od.adapter.delivery.ms.complus.TCOMPLUSCommandBase
 * 
 * Base class for all COM+ adapter command implementation classes. 
 * Semantic meanig of operations:
 * <pre>
 * iwod_op = createapp            // create iwod app
 * iwod_op = installdll           // hook up DLL to app and serialize + register the DLL. 
 * iwod_op = setcomp              // set components properties
 * iwod_op = eventsubscription    // set event subscription properties
 * iwod_op = deletedll            // delete the DLL relative to this application 
 * </pre>
 */
abstract class TCOMPLUSCommandBase {

    /**
     * The script file is given by name only, so cscript resolves it against the working directory
     * set in run.
     */
    private static final String IWOD_SCRIPT = "cscript";
    private static final String IWOD_WSF = "iwodcomplus.wsf";
     
    private static final String IWOD_NOLOGO = "//Nologo ";
    private static final String IWOD_OP = "iwod_op";

    // operations
    static final String IWOD_OP_CREATEAPP = "createapp";
    static final String IWOD_OP_INSTALLDLL = "installdll";
    static final String IWOD_OP_DELETEDLL = "deletedll";
    static final String IWOD_OP_SETCOMP = "setcomp";
    static final String IWOD_OP_EVENTSUBSCRIPTION = "eventsubscription";
    
    // basic modifiers
    static final String IWOD_APP_NAME = "iwod_appName";
    static final String IWOD_DLLRXPATH = "iwod_dll_rxpath";
    static final String IWOD_DLLDEPPATH = "iwod_dll_deppath";
    static final String IWOD_DLLPRXPATH = "iwod_dll_proxy_rxpath";
    static final String IWOD_DLLPDEPPATH = "iwod_dll_proxy_deppath";
    static final String IWOD_DLLTRXPATH = "iwod_dll_tlb_rxpath";
    static final String IWOD_DLLTDEPPATH = "iwod_dll_tlb_deppath";
    static final String IWOD_PROGID = "iwod_progID";
    static final String IWOD_DLLTYPE="iwod_dlltype";
    static final String IWOD_DLLTYPE_COMPONENT = "iwod_dlltype_component";
    static final String IWOD_DLLTYPE_EVENT = "iwod_dlltype_event";
    // array modifiers
    static final String IWOD_PUSHUP_DELETE = "iwod_attemptAppDeleteOnDLLDelete";
    static final String IWOD_UPDATE_BY_PROGID = "iwod_updateByProgID";
    
    // app name property
    static final String APP_NAME = "Name";
    static final String APP_ID = "ID";
    
    static final String SUBSCRIPTION_NAME = "Name";
    static final String EVENT_CLSID = "EventCLSID";
    static final String METHOD_NAME = "MethodName";
    static final String SUBSCRIPTION_ENABLED = "Enabled";
    
 // Property Types
	static final String ATTR_TYPE_STRING = "String";
    static final String ATTR_TYPE_BOOL = "Bool";
    static final String ATTR_TYPE_PASSWORD = "Password";
    
    protected COMPLUSApplicationType fAppType = null;
    protected String fOperation = null;
    protected String fOdHome = null;
    /**
     * fCommandLine stays null until buildCmdLine runs, and both getProperties and run rely on it.
     */
    protected TOdCommandLine fCommandLine = null;
    
    protected TCOMPLUSCommandBase(COMPLUSApplicationType appType, String odHome){
        fAppType = appType;
        fOdHome = odHome;        
    }
    
    protected String getExecCommand() {
    	return IWOD_SCRIPT;
    }
    
    protected String getOperation() {
        return IWOD_OP + "=" + fOperation;
    }
    
    protected String getAppName(){
        return IWOD_APP_NAME + "=" + fAppType.getName();
    }
    
    /**
     * Appends one name=value argument per property and does nothing for null properties or a null
     * array. Types other than String are tagged in the value, e.g. Enabled of type Bool gives
     * Enabled=(Bool)True. A Password gives Pwd=(Password)value, and processCommandLine strips that
     * tag again. It must run after buildCmdLine.
     */
    protected void getProperties(PropertiesType propsType) throws AdapterException {
        if (propsType == null){
            return;
        }
        PropertyType[] propTypes = propsType.getPropertyArray();
        if (propTypes == null){
            return;
        }
        for (int i=0; i < propTypes.length; i++) {
            PropertyType propType = propTypes[i];
            StringBuffer property = new StringBuffer(propType.getName());
            
            property.append("=");
            PropertyType.Type.Enum typeEnum = propType.getType();
            String type = null;
            if (typeEnum != null) {
                type = typeEnum.toString();
            }  
            if (type != null &&
                    !type.equals("") &&
                    !type.equals(ATTR_TYPE_STRING) ){
                property.append("(" + propType.getType() + ")");
            }            
				String value = propType.getValue();
				if(type != null && type.equals(ATTR_TYPE_PASSWORD))
				{
					// The value is decoded only when PasswordEncoded is set and true; otherwise it
					// is passed as given. A value B64Code.decode rejects ends in an
					// AdapterException.
					boolean passwordEncoded = propType.isSetPasswordEncoded() && propType.getPasswordEncoded();
					if(passwordEncoded)
					{
                    try
                    {
						value = B64Code.decode(value);
					}
                    catch (IllegalArgumentException illegalArgExp) {
                        throw new AdapterException ("***ERROR - The password is not encoded properly.");
                    }
                }
				}
				property.append(value);
            fCommandLine.addArgument(property.toString());

        }
    }    
    
    /**
     * These are the fixed leading arguments: script, //Nologo, iwod_op=<op>. Subclasses call this
     * first and then append their own arguments.
     */
    protected void buildCmdLine() throws AdapterException {
    	fCommandLine = new TOdCommandLine();
    	fCommandLine.setExecutable(getExecCommand());
        fCommandLine.addArgument(IWOD_WSF);
        fCommandLine.addArgument(IWOD_NOLOGO);        
        fCommandLine.addArgument(getOperation());         
    }
    
	/**
	 * Runs the built command and throws AdapterException when execution fails. The logged command
	 * line hides password values.
	 */
	protected void run(Logger logger) throws AdapterException, IOException {

	    //the only difference between actual and log version of command line parameters 
        //is password. We want to replace it with special string - <encrypted>
        TOdCommandLine actualCommandLineToRun = new TOdCommandLine();
        TOdCommandLine commandLineForLog = new TOdCommandLine();
        processCommandLine(actualCommandLineToRun, commandLineForLog);
        
		logger.info("Execute COM cscript '" + fOperation + "' command: ");
		logger.info(commandLineForLog.toString());
		
        // setup result streams
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        // wrap streams into the stream handler
        TOdStreamHandler streamHandler = new TOdStreamHandler(out, err);
        streamHandler.setLogger(logger);
        
        // now make command execute handler...
        TOdExecute exe = new TOdExecute(streamHandler);
        
        // and set current dir to adapters/delivery/ms/bin
        if (fOdHome != null && !fOdHome.trim().equals("")) {
            // A null or blank odHome leaves the working directory unset.
            exe.setWorkingDir(new File(fOdHome, "adapters/delivery/ms/bin"));
        }
        
        // finally set command line parameters
        exe.setCommandline(actualCommandLineToRun.getCommandline());
        // and execute it
        int result = exe.execute();
        
        logger.info("Command line return code : " + result);
        
        // The error message falls back in this order: the executor's message, then captured stdout
        // followed by stderr, then the return code.
        if (exe.isFailure()) {
           // we want to return at least something as an error cause...
           String errorMsg = exe.getErrorMsg();
           // this condition is bad...we just couldn't execute the command successfully...
           if (errorMsg == null || (errorMsg = errorMsg.trim()).length() == 0) {
               // so we'll try to obtain some error information...
               errorMsg = out.toString();
               errorMsg += err.toString();
               if (errorMsg == null || (errorMsg = errorMsg.trim()).length() == 0) {
                   // still nothing...create own error message
                   errorMsg = "Failed executing command. Return code: " + result;
               }
           }
           throw new AdapterException("***ERROR - " + errorMsg);
        }
	}

    /**
     * Handles command line. Processes it, but returns two representation
     * of the same content: one with actual string passed to the command line
     * and second one for logging purposes (all password text replaced with '<encrypted>'
     * String).
     * 
     * @param actualCommandLineToRun Pointer to the object where actual command line
     *                               for execution will be stored.
     * @param commandLineForLog Pointer to the object where command line for logging
     *                          will be stored.
     */
    private void processCommandLine(TOdCommandLine actualCommandLineToRun,
            TOdCommandLine commandLineForLog)
    {
        // Example: Pwd=(Password)secret runs as Pwd=secret and is logged as Pwd=<encrypted>. Only
        // the first (Password) tag in an argument is removed. Other tags such as (Bool) reach the
        // script unchanged.
        String[] commandLine = fCommandLine.getCommandline();
        
        //let's check is there some argument with (Password) inside
        for(int i = 0; i < commandLine.length; ++i) {
            String argument = commandLine[i];
            int index =  argument.indexOf("(" + ATTR_TYPE_PASSWORD + ")");
            
            if (index != -1) {
                String tmp = argument.substring(0, index);                
                actualCommandLineToRun.addArgument(
                        tmp + argument.substring(index + ("(" + ATTR_TYPE_PASSWORD + ")").length()));
                commandLineForLog.addArgument(tmp + "<encrypted>");
            } else {
                actualCommandLineToRun.addArgument(argument);
                commandLineForLog.addArgument(argument);
            }
        }
    }    
}
