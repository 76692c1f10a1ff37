package com.melvaza.deploy.websvc;

import com.melvaza.config100.TAgentConfiguration;
import com.melvaza.config100.THttpTransportCfg;
import com.melvaza.config100.THttpsTransportCfg;
import com.melvaza.config100.TWebServiceTransportCfg;
import com.melvaza.config100.TWebServicesCfg;
import com.melvaza.deploy.engine.TDeploySvrEngine;
import com.melvaza.deploy.util.TLogUtil;
import com.melvaza.deploy.util.TOdUtil;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.util.HashMap;

import org.idoox.config.Configurable;
import org.idoox.config.Configurator;
import org.idoox.transport.Transport;
import org.idoox.transport.TransportStartException;
import org.idoox.transport.config.HttpServerConfig;
import org.idoox.transport.config.HttpsServerConfig;
import org.idoox.wasp.WaspInternalException;
import org.systinet.wasp.Wasp;

/**
 * This class is the main web service class and implements the OD Deployment
 * Web Service.
 */
public class TDeployWebSvc {
    /**
     * OpenDeploy Web Service version number
     */
    public static long OD_WEBSVC_VER_100 = 1008475;

    /**
     * Flag indicating if OD Web Service is enabled for the current installation.
     */
    private static boolean   fWebSvcEnable   = false;

    /**
     * OpenDeploy installation home directory
     */
    private static String    fIWOdHome       = null;
    
    /**
     * OpenDeploy instance home
     */
    private static String	fOdInstHome		= null;

    /**
     * OpenDeploy Web Service installation home directory
     */
    private static String   fWebSvcHome      = null;

    /**
     * OpenDeploy Web Service configuration file name
     */
    private static String   fWebSvcCfg       = null;

    /**
     * Local hostname where OpenDeploy Web Servise is running.
     */
    private static String   fWebSvcHostName  = null;

    /**
     * OpenDeploy Web Service message level.
     */
    public static String   fWebSvcMsgLevel  = null;

    /**
     * Name of the logger that will be used by the Web Service.
     */
    private static String   fWebSvcLogger       = null;
    
    /**
     * Name of the logger configuration file that will be used by the Web Service.
     */
    private static String   fWebSvcLoggerCfg    = null;
    
    /**
     * Flag to indicate if shutdown hook will be enabled or not.
     */
    private static String   fWebSvcShutdownHook = null;
    
    /**
     * OpenDeploy Web Service instance
     */
    private static TDeployWebSvc fWebService        = null;

    
    /**
     * Http transport configuration
     */
    //http is enable
    private static boolean fHTTPEnable         = false;  	//indicator to tell if http is enabled.
    /**
     * Filled in by start() from the agent configuration. They reach the http transport only after
     * its configuration has been found valid.
     */
    private static int     fHTTPPort           =  0;        //port to open
    private static int     fHTTPMaxReadTime    =  0;        //max read time
    private static int     fHTTPMaxThreads     =  0;        //max http threads
    private static int     fHTTPMinThreads     =  0;        //min http threads
    private static int     fHTTPMaxIdleTime    =  0;        //max idle time
    private static String  fHTTPHostName       =  null;     //hostname.  if not configured will be local host name
    /**
     * Set from Wasp.startServer. Stays null when http is missing or invalid, and shutDown() does
     * not clear it.
     */
    private static Transport fWebSvcHTTP  = null;	   		//http Transport instance
       
    
    /**
     * Https transport configuration
     */
    //https is enable
    private static boolean fHTTPSEnable         = false; 	//indicator to tell if https is enabled.
    /**
     * Filled in by start() the same way as the http fields, but from the https transport
     * configuration.
     */
    private static int     fHTTPSPort           =  0;        //port to open
    private static int     fHTTPSMaxReadTime    =  0;        //max read time
    private static int     fHTTPSMaxThreads     =  0;        //max http threads
    private static int     fHTTPSMinThreads     =  0;        //min http threads
    private static int     fHTTPSMaxIdleTime    =  0;        //max idle time
    private static String  fHTTPSHostName       =  null;     //hostname.  if not configured will be local host name
    private static Transport fWebSvcHTTPS  = null;	   		//https Transport instance
       
    
    //certificate name
    private static String fHttpsCertName 	 = null;		//Certificate Name
    /**
     * Held in memory for the transport; start() writes only a placeholder in its place when
     * logging.
     */
    private static String fHttpsCertPwd  	 = null; 		//Certificate Password
    /**
     * True only when the configured need-client-auth value is exactly "yes".
     */
    private static boolean fHttpsNeedClientAuth = false;	//Need Client Auth?

    /**
     * Flag indicating if configuration is valid
     */
    private boolean fValid = true;
    
    /**
     * Directory under Installation home where WebSvc files are located
     */
    private static final String WEBSVC_DIR = "websvc";
    
    /**
     * Sub-directory under WebSvc directory for config files
     */
    private static final String WEBSVC_CONF_DIR = "conf";
    
    /**
     * Name of the configuration file for OpenDeploy web service
     */
    private static final String WEBSVC_CONF_NAME = "websvcconf.xml";
    
    /**
     * Name of the supported web service logger
     */
    private static final String WEBSVC_LOGGER = "log4j";
    
    /**
     * Name of the logger configuration file
     */
    private static final String WEBSVC_LOGGER_CONF_NAME = "websvclog4j.cfg";
    
    /**
     * Log message level for OpenDeploy web service
     */
    private static final String WEBSVC_DEFAULT_MSG_LVL = "2";
    
    /**
     * Constructor. Create an instance of TDeployWebSvc and initialize it.
     */
    protected TDeployWebSvc()
    {
        //Set install home
        fIWOdHome = TDeploySvrEngine.fgIWOdHome;
        
        // May be null. The config and logger files then come from the installation home, while the
        // web service home always stays under the installation home.
        fOdInstHome = TDeploySvrEngine.getOdInstHome();

        //Set OpenDeploy Web Service home directory
        fWebSvcHome = fIWOdHome + File.separator + WEBSVC_DIR;
        
        //Set OpenDeploy Web Service configuration file name
        if (fOdInstHome != null)
        	fWebSvcCfg = fOdInstHome + File.separator + WEBSVC_DIR + File.separator +
        						   WEBSVC_CONF_DIR + File.separator + WEBSVC_CONF_NAME;
        else
        	fWebSvcCfg = fIWOdHome + File.separator + WEBSVC_DIR + File.separator +
        						   WEBSVC_CONF_DIR + File.separator + WEBSVC_CONF_NAME;
        
        //Set message log level for web service
        fWebSvcMsgLevel = WEBSVC_DEFAULT_MSG_LVL;
        
        //Set the default web service logger 
        fWebSvcLogger = WEBSVC_LOGGER;
        
        //Set the location of the logger configuration file
        if (fOdInstHome != null)
        	fWebSvcLoggerCfg = fOdInstHome + File.separator + WEBSVC_DIR + File.separator +
        				   WEBSVC_CONF_DIR + File.separator + WEBSVC_LOGGER_CONF_NAME;
        else
        	fWebSvcLoggerCfg = fIWOdHome + File.separator + WEBSVC_DIR + File.separator +
        				   WEBSVC_CONF_DIR + File.separator + WEBSVC_LOGGER_CONF_NAME;
        
        //Enable the web service shutdown hook
        fWebSvcShutdownHook = "true";

        //Set local hostname.  This is default hostname if not configured.
        try {
        	// If the local host cannot be resolved, the UnknownHostException (an IOException) is
        	// swallowed and fWebSvcHostName stays null. A transport without a configured host then
        	// gets a null host name.
        	InetAddress localHostAddr = InetAddress.getLocalHost();
        	String host = localHostAddr.getHostName();
        	if (host != null) fWebSvcHostName = TOdUtil.getShortHostName(host);
        }
        catch (IOException IE)  {}
        
        // Reached only after every default above is assigned; an exception earlier in the
        // constructor leaves the flag false.
        fWebSvcEnable = true;
    }

    public static String getOdHome() {
        return fIWOdHome;
    }

    public static String getOdInstHome() {
        return fOdInstHome;
    }
    
    public static String getWebSvcHome() {
        return fWebSvcHome;
    }

    /**
     * The constructor resets the level to the default, so a value set before create() is lost. It
     * takes effect only when set after creation and before start(), which hands it to the
     * container.
     */
    public static void setWebSvcMsgLevel(String msgLevel) {
        fWebSvcMsgLevel = msgLevel;
    }
    
    public static String getWebSvcMsgLevel() {
        return fWebSvcMsgLevel;
    }
    
    /**
     * @return TRUE if OpenDeploy Web Service is enabled for this installation.
     */
    public static boolean IsWebSvcEnable() {
        return fWebSvcEnable;
    }

    /**
     * Create an OpenDeploy Web Service instance with initialized values.
     * @return TDeployWebSvc
     */
    public static TDeployWebSvc create() {
    	// Lazy single instance. Later calls return the first object and do not reapply the
    	// constructor's defaults to the static fields.
    	if (fWebService == null) fWebService = new TDeployWebSvc();
        return fWebService;
    }

    /**
     * Returns the instance of the OpenDeploy Web Service, creating one if required.
     * @return TDeployWebSvc
     */
    public static TDeployWebSvc instance() {
    	// Same result as create(): both hand out the one shared instance.
    	if (fWebService == null) fWebService = create();
    	return fWebService; 
    }

    /**
     * Start OpenDeploy Web Service.
     * @return int - Return Code
     */
    public int start() throws TODWebSvcException  {
        // Initializes the container, then starts http and https, each only when configured and
        // valid. A missing or invalid transport is logged and skipped, so start() can finish with
        // no transport running. Failures surface as the unchecked TODWebSvcException.
        log("01000", "Begin OpenDeploy Web server startup.");
  
        int RC = 0;
        
        //set jaas.config file location for security
        String fJaasConfig = (fOdInstHome != null ? fOdInstHome : fIWOdHome) + File.separator + WEBSVC_DIR + File.separator +
        				   WEBSVC_CONF_DIR + File.separator + "jaas.config";
        
        // JVM-wide property, set before Wasp.init so the login configuration location is in place
        // when the container starts. Like the other config files, it prefers the instance home.
        System.setProperty("java.security.auth.login.config", fJaasConfig);
     
        //Build the property list 
        HashMap properties = new HashMap();
        properties.put("wasp.location", fWebSvcHome);
        properties.put("wasp.config.location", fWebSvcCfg);
        properties.put("idoox.debug.level", fWebSvcMsgLevel);
        properties.put("idoox.debug.logger", fWebSvcLogger);
        properties.put("log4j.configuration", fWebSvcLoggerCfg);
        properties.put("wasp.shutdownhook", fWebSvcShutdownHook);

        // initialize the wasp container before starting any server transport
        try 
        { 
            log("01001", "Start web server initialization");
            
            //initialize the Wasp
            Wasp.init(properties);
            
            log("01002", "Finished web server initialization");
        }
        catch (WaspInternalException exp) 
        { 
        	// An init failure ends start() before any transport is looked at. The exception
        	// message is WEBSVC_INIT_FAILURE and the error text goes into the detail.
        	log("01003", "***ERROR - Web server initialization failed with WaspInternalException\nError: " + 
        			exp.getMessage() + "\n" + "Stack trace**\n");
        	exp.printStackTrace();
        	
        	TODWebSvcException SE = new TODWebSvcException(TODWebSvcException.WEBSVC_INIT_FAILURE, 
            	"Web server initialization failed with WaspInternalException.\n" + "Error message: " + exp.getMessage());
        	
        	throw SE;
        }
                
        //Get the transport settings from the agent configuration
        TDeploySvrEngine       engine = null;
        TAgentConfiguration    svrCfg = null;
        TWebServicesCfg  webServicesCfg = null;

        //Get the engine and its server configuration.
        engine = TWebSvcUtil.getEngine();
        // getEngine() throws rather than returns when the engine lookup fails; Wasp.init has
        // already run by then.
        svrCfg = engine.getSvrCfg();       
        
        //Get the web service configuration
        webServicesCfg = svrCfg.getWebServices();
         
        //HTTP
        THttpTransportCfg httpTransportCfg = null;
        TWebServiceTransportCfg httpWebSvcCfg = null;
        
        httpTransportCfg = webServicesCfg.getHttpTransport();
        if (httpTransportCfg == null)
        {
        	fHTTPEnable = false;
        	log("01022", "http transport is not confgured.It will not be started.");
        }
        else
        {
        	if (!httpTransportCfg.isValid())
        	{
        		fHTTPEnable = false;
        		log("01023", "http transport configurationis invalid.It will not be started.");
        	}
        	else
        	{
	        	//http is enabled, start the http service
	        	fHTTPEnable = true;
	        	
	        	//get the host and port, if host is null, use the local hostname
	        	fHTTPHostName = httpTransportCfg.getHost();
	        	// Falls back to the short local host name from the constructor, which can itself
	        	// be null.
	        	if (fHTTPHostName == null) fHTTPHostName = fWebSvcHostName;
	        	fHTTPPort = httpTransportCfg.getPortInt();

	            //get the webService configuration	
	        	httpWebSvcCfg = httpTransportCfg.getWebServiceTransport();
	        	// A missing or invalid tuning block replaces all four values with the defaults
	        	// below. Configured values and defaults are never mixed.
	        	if (httpWebSvcCfg != null && httpWebSvcCfg.isValid())
	            {
	                fHTTPMaxReadTime = httpWebSvcCfg.getMaxReadTimeInt();
	                fHTTPMaxThreads = httpWebSvcCfg.getMaxThreadsInt();
	                fHTTPMinThreads = httpWebSvcCfg.getMinThreadsInt();
	                fHTTPMaxIdleTime = httpWebSvcCfg.getMaxIdleTimeInt();	               
	            }
	        	else
	        	{
	        		//set defaults
	        		fHTTPMaxReadTime  =  40000;
	        		// Same defaults as the https block; keep both in step when changing them.
	        		fHTTPMaxThreads   =  255;
	        		fHTTPMinThreads   =   5;
	        		fHTTPMaxIdleTime  =  2000;
	        	}
	        	        	    		
	    		Configurable config   = null;
	    		HttpServerConfig httpConfig = null;
	
	    		try {
	    			log("01004",    
	    				  "Starting web server http transport using hostname " + 
		    	    		   fHTTPHostName + ", port " + fHTTPPort + ", MaxReadTime: " +
		    				   fHTTPMaxReadTime + ", MaxThreads: " + fHTTPMaxThreads +
		    				   ", MinThreads: " + fHTTPMinThreads + ", MaxIdleTime: " +
		    				   fHTTPMaxIdleTime);
	    			 
	    			config = Configurator.newRuntimeConfigurable();
	    			// The config class is loaded by name once and cached in httpServerConfigClass.
	    			// A missing class surfaces as NoClassDefFoundError from classForName.
	    			httpConfig = (HttpServerConfig)config.narrow(httpServerConfigClass == null? httpServerConfigClass = classForName("org.idoox.transport.config.HttpServerConfig") : httpServerConfigClass);
	
	    			httpConfig.setPort(fHTTPPort);            //port from http config
	    		    httpConfig.setMaxReadTime(fHTTPMaxReadTime);
	    		    httpConfig.setMaxThreads(fHTTPMaxThreads);
	    		    httpConfig.setMinThreads(fHTTPMinThreads);
	    		    httpConfig.setMaxIdleTime(fHTTPMaxIdleTime);
	    		    httpConfig.setHostName(fHTTPHostName);    //hostname from http config
	    			
	    		    // The returned transport is kept only in fWebSvcHTTP. shutDown() does not use
	    		    // it and relies on Wasp.destroy instead.
	    		    fWebSvcHTTP = Wasp.startServer("http", config);
	    		    
	    		    log("01005", "Web server http transport started");
	    		} 
	    		catch (WaspInternalException exp) { 
	    			// Either failure ends start(), so https is never attempted. Both map to
	    			// WEBSVC_STARTUP_FAILURE with the original message in the detail.
	    			log("01006",    
	    					  "***ERROR - Web server http transport startup failed with WaspInternalException\nError: " + 
	    						exp.getMessage() + "\n" + "Stack trace**\n");
	    			log(TLogUtil.stackTrace(exp));
	
	    			TODWebSvcException SE = new TODWebSvcException(TODWebSvcException.WEBSVC_STARTUP_FAILURE, 
	    					"Web server http transport startup failed with WaspInternalException.\n" + 
	    					"Error message: " + exp.getMessage());
	    			throw SE;
	    		}
	            catch (TransportStartException exp) { 
	            	log("01007",    
	    					  "***ERROR - Web server http transport startup failed with TransportStartException\nError: " + 
	    						exp.getMessage() + "\n" + "Stack trace**\n");
	    			log(TLogUtil.stackTrace(exp));
	
	    			TODWebSvcException SE = new TODWebSvcException(TODWebSvcException.WEBSVC_STARTUP_FAILURE, 
	    					"Web server http transport startup failed with TransportStartException.\n" + 
	    					"Error message: " + exp.getMessage());
	    			throw SE;
	            }
        	}
        }
    

        //HTTPS
        THttpsTransportCfg  httpsTransportCfg = null;
        TWebServiceTransportCfg httpsWebSvcCfg = null;
        
        httpsTransportCfg = webServicesCfg.getHttpsTransport();
        if (httpsTransportCfg == null )
        {
        	fHTTPSEnable = false;
        	log("01024","https transport is not confgured.It will not be started.");
        }
        else
        {
        	if (!httpsTransportCfg.isValid())
        	{
        		fHTTPSEnable = false;
        		log("01025", "https transport configuration is invalid.It will not be started.");
        	}
        	else
        	{
	        	//https is enabled, start the https service
	        	fHTTPSEnable = true;
	        	
	        	//get the host and port.
	        	//If the host is null, use the local hostname
	        	fHTTPSHostName = httpsTransportCfg.getHost();
	        	// Same fallback as http: the local short host name, possibly null.
	        	if (fHTTPSHostName == null) fHTTPSHostName = fWebSvcHostName;
	        	fHTTPSPort = httpsTransportCfg.getPortInt();
	        	fHttpsCertName = httpsTransportCfg.getCertName();		//cert name
	        	fHttpsCertPwd = httpsTransportCfg.getCertPasswd();		//cert pwd
	        	// The comparison is case-sensitive: only "yes" turns client authentication on,
	        	// while null, "Yes" or "true" leave it off.
	        	String needClientAuthStr = httpsTransportCfg.getNeedClientAuth();
	        	if (needClientAuthStr == null)
	        		fHttpsNeedClientAuth = false;
	        	else if (needClientAuthStr.equals("yes"))
	        		fHttpsNeedClientAuth = true;
	        	else
	        		fHttpsNeedClientAuth = false;
	        	
	        	
	        	//get the web service configuration
	        	httpsWebSvcCfg = httpsTransportCfg.getWebServiceTransport();     	
	        	// As for http, an absent or invalid tuning block swaps in all four defaults
	        	// together.
	        	if (httpsWebSvcCfg != null && httpsWebSvcCfg.isValid())
	        	{
	        		fHTTPSMaxReadTime = httpsWebSvcCfg.getMaxReadTimeInt();
	        		fHTTPSMaxThreads = httpsWebSvcCfg.getMaxThreadsInt();
	        		fHTTPSMinThreads = httpsWebSvcCfg.getMinThreadsInt();
	        		fHTTPSMaxIdleTime = httpsWebSvcCfg.getMaxIdleTimeInt();
	        	}
	        	else
	        	{
	        		//set defaults
	        		fHTTPSMaxReadTime  =  40000;
	        		// Must match the http defaults above.
	        		fHTTPSMaxThreads   =  255;
	        		fHTTPSMinThreads   =  5;
	        		fHTTPSMaxIdleTime  =  2000;
	        	}

	    		Configurable config2   = null;
	    		HttpsServerConfig httpsConfig = null;

	    		try {
	    			// The password appears as a literal placeholder; the real value is kept out of
	    			// the log line.
	    			log("01026",    
	    				  "Starting web server https transport using hostname " + 
		    	    		   fHTTPSHostName + ", port " + fHTTPSPort +
	    				  ", Cert name " + fHttpsCertName +
	    				  ", Cert password " + "<password>" +
		    	    		   ", MaxReadTime: " + fHTTPSMaxReadTime + ", MaxThreads: " + 
		    				   fHTTPSMaxThreads + ", MinThreads: " + fHTTPSMinThreads +
		    				   ", MaxIdleTime: " + fHTTPSMaxIdleTime);
	    			 
	    			config2 = Configurator.newRuntimeConfigurable();
	    			// Cached separately from the http class, in httpsServerConfigClass.
	    			httpsConfig = (HttpsServerConfig)config2.narrow(httpsServerConfigClass == null? httpsServerConfigClass = classForName("org.idoox.transport.config.HttpsServerConfig") : httpsServerConfigClass);
	
	    			httpsConfig.setPort(fHTTPSPort);            	//port from https config
	    		    httpsConfig.setMaxReadTime(fHTTPSMaxReadTime);
	    		    httpsConfig.setMaxThreads(fHTTPSMaxThreads);
	    		    httpsConfig.setMinThreads(fHTTPSMinThreads);
	    		    httpsConfig.setMaxIdleTime(fHTTPSMaxIdleTime);
	    		    httpsConfig.setHostName(fHTTPSHostName);  		//hostname from https config
	
	            	// The alias and password select the certificate the https transport uses.
	            	httpsConfig.setAlias(fHttpsCertName);		//certificate alias
	            	httpsConfig.setPassword(fHttpsCertPwd);	    //certificate password
	            	httpsConfig.setNeedsClientAuth(fHttpsNeedClientAuth);
	    		    
	        		// If this step throws, the http transport started above is left running, and
	        		// the exception propagates to the caller.
	        		fWebSvcHTTPS = Wasp.startServer("https", config2);
	    		    
	    		    log("01027", "Web server https transport started");
	    		} 
	    		catch (WaspInternalException exp) { 
	        		log("01028",    
	    					  "***ERROR - Web server https transport startup failed with WaspInternalException\nError: " + 
	    						exp.getMessage() + "\n" + "Stack trace**\n");
	    			log(TLogUtil.stackTrace(exp));
	
	    			TODWebSvcException SE = new TODWebSvcException(TODWebSvcException.WEBSVC_STARTUP_FAILURE, 
	    					"Web server https transport startup failed with WaspInternalException.\n" + 
	    					"Error message: " + exp.getMessage());
	    			throw SE;
	    		}
	            catch (TransportStartException exp) { 
	        		log("01029",    
	    					  "***ERROR - Web server https transport startup failed with TransportStartException\nError: " + 
	    						exp.getMessage() + "\n" + "Stack trace**\n");
	    			log(TLogUtil.stackTrace(exp));
	
	    			TODWebSvcException SE = new TODWebSvcException(TODWebSvcException.WEBSVC_STARTUP_FAILURE, 
	    					"Web server  https transport startup failed with TransportStartException.\n" + 
	    					"Error message: " + exp.getMessage());
	    			throw SE;
	            }
			} //end - https is configured
        } 
		
        // Reached only if no startup step threw. RC is never changed, so callers see 0 whether
        // zero, one or two transports started.
        logln("01008", "Finished OpenDeploy Web server startup ***");
        
    	return RC;
    }

    
    /**
     * Shutdown OpenDeploy Web Service.
     * @return int - Return Code
     */
    public int shutDown( ) {
        logBln("01009", "Begin OpenDeploy web server shutdown.");

        int RC = 0;

        // Tears down the container set up by Wasp.init, from which both transports were started.
        // The static transport fields keep their old references.
        Wasp.destroy();

        logln("01010", "*** Finished OpenDeploy Web server shutdown ***");

    	return RC;
    }

    public boolean isValid() {
        // fValid is never set false in this class, so this always returns true.
        return fValid;
    }

    //Logger
    public static void log(String msgnum, String msgline) {
        // Every write first calls checkServerLogExist and goes to the WEB log category.
        TLogUtil.checkServerLogExist();
        TLogUtil.log(TLogUtil.WEB, msgnum, msgline);
    	}
    
    public static void log(String msgline) {
    	// The one-argument forms log with an empty message number.
    	log("", msgline);
    }
    
    public static void logln(String msgnum, String msgline) {
        TLogUtil.checkServerLogExist();
        TLogUtil.logln(TLogUtil.WEB, msgnum, msgline);
    }
    
    public static void logln(String msgline) {
    	logln("", msgline);
    }

    public static void logBln(String msgnum, String msgline) {
        TLogUtil.checkServerLogExist();
        TLogUtil.logBln(TLogUtil.WEB, msgnum, msgline);
    }
    
    public static void logBln(String msgline) {
    	logBln("", msgline);
    }
    
    /*
     * Find a class by name.
     * A ClassNotFoundException is rethrown as NoClassDefFoundError.
     */
    
    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch(ClassNotFoundException e)
        {
            // Rethrown as an Error so the call can sit inside the narrow() argument without a
            // checked exception to handle.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    
    
    /**
     * 
     * Class/Interface static object that hold http Server configuration
     */
    static Class httpServerConfigClass;  
    
    
    /**
     * 
     * Class/Interface static object that hold https Server configuration
     */
    static Class httpsServerConfigClass;
}
