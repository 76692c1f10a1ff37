/*
 * Starts deployments by hand and on a schedule, on top of a JNDI-provided scheduler that stores
 * its jobs through a JDBC connection. The constructor builds the scheduler, a per-job extension
 * store (fSchedExtDBMgr) and optional payload retrieval settings. startDeployment and the
 * listener's fireDeployment each resolve the deployment file, reject or queue duplicates, classify
 * the run as route, multi-tier or plain, fill an attribute map and hand it to
 * startMacroDeploySession. The scheduleDeployment, scheduleJob and update methods write each job
 * to the scheduler and its key/value pairs to the extension store under the same job ID. When a
 * job fires, TDeploySchedulerListener merges that stored data back into the key attributes and
 * dispatches on the kind kept in PAD4. startScheduler must catch up every stored job before it
 * starts firing, and fSessionMutex serializes session start against session removal.
 */
package com.melvaza.deploy.engine;

import EDU.oswego.cs.dl.util.concurrent.Latch;
import EDU.oswego.cs.dl.util.concurrent.Mutex;

import com.melvaza.config100.TAgentConfiguration;
import com.melvaza.config100.TConfigurationErrorListener;
import com.melvaza.config100.TDeploymentConfiguration;
import com.melvaza.config100.TDnrPropertiesCfg;
import com.melvaza.config100.TInitiatorPropertiesCfg;
import com.melvaza.config100.TLocalNodeCfg;
import com.melvaza.config100.TNodeInfo;
import com.melvaza.config100.TPayLoadPropertiesCfg;
import com.melvaza.config100.TSchedulerPropertiesCfg;
import com.melvaza.dd100.dd.DriverShim;
import com.melvaza.deploy.archive.TArDBException;
import com.melvaza.deploy.archive.TArchivalRunException;
import com.melvaza.deploy.archive.TArchiveManager;
import com.melvaza.deploy.archive.TSException;
import com.melvaza.deploy.util.B64Code;
import com.melvaza.deploy.util.TLogUtil;
import com.melvaza.deploy.util.TOdFileUtil;
import com.melvaza.deploy.util.TOdUtil;
import com.melvaza.deploy.util.TUuid;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLEncoder;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.publicinterface.js.Job;
import org.publicinterface.js.Key;
import org.publicinterface.js.MetaKey;
import org.publicinterface.js.ScheduledItem;
import org.publicinterface.js.Scheduler;
import org.publicinterface.js.SchedulerException;
import org.publicinterface.js.SchedulerListener;
import org.publicinterface.js.SchedulerSource;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;

/**
* macrodeploy prepare, and start symantics with
* threadsafty introduced
*/
public class TMacroDeployInitiator extends TMacroDeployMgr {
 /**
  * Looked up by the name "Scheduler" through JNDI in initScheduler; it is null until that lookup
  * succeeds, which is why almost every scheduling method checks it first.
  */
 private Scheduler			fScheduler = null;
 /**
  * Factory for scheduler objects: it wraps IWSchKey values into Key objects, makes empty Job
  * objects for modify calls and advances dates by a time expression during catch-up.
  */
 private SchedulerSource	fSchedulerSource = null;
 private	Context	  	  	   fSchedulerContext = null;
 /**
  * Connection handed to setSqlAccess. compactHsql closes it and replaces it with a connection that
  * it also closes, so after a successful compaction this field refers to a closed connection until
  * initScheduler opens a new one.
  */
 private	Connection 	  	   fSchedulerConn = null;
 /**
  * Holds extra per-job data (key/value pairs, application ID, model file name, external task ID,
  * forwarding flag) that the scheduler key itself does not carry; entries are keyed by the
  * scheduler's job ID and must be added and removed together with the scheduler job.
  */
 private	TSchedExtDBMgr	   fSchedExtDBMgr;
 private	TAgentConfiguration fAgentCfg;
 /**
  * Guards session start and removal. The oswego Mutex is not reentrant, so a thread that already
  * holds it blocks forever if it calls acquire again, for example through removeSession.
  */
 private    Mutex               fSessionMutex;
 /**
  * Prefix reserved for internal parameters; isDataDeployConfig rejects any user key/value name
  * that begins with it.
  */
 private static final String reservedParamName = "__iwod"; 
 /**
  * These four statics are filled by initializePayLoad from the payload section of the agent
  * configuration; being static, they are shared by every instance and the most recently
  * constructed initiator sets them.
  */
 public static Class retrieval;
 public static String parameter;
 public static String payLoadLogLevel;
 public static String payLoadLogPattern;

 /**
  * The order matters: the completed-session capacity is set first, then the scheduler is built,
  * then the payload class is loaded. A scheduler failure or a payload failure ends construction
  * with a TAgentException.
  */
 public TMacroDeployInitiator (TAgentConfiguration cfg) {
	
	 fAgentCfg = cfg;
   fSessionMutex = new Mutex();

	 TInitiatorPropertiesCfg initiatorProps = fAgentCfg.getInitiatorProperties();
	 if (initiatorProps != null) {
	   // When the configuration has no initiator section, the capacity inherited from
	   // TMacroDeployMgr is kept and only logged.
	   int queueCap = initiatorProps.getCompletedQueueCapacity();
	   setCompletedSessionsCapacity(queueCap);
	 }
	 TDeploySvrEngine.log("Initiator completed sessions capacity = " + getCompletedSessionsCapacity());

	 // initScheduler reports every handled failure as -1 rather than throwing, so the constructor
	 // turns that into the INIT_SCHEDULER_FAILED exception.
	 int res = initScheduler();
	 if (res < 0) {
 		 fValid = false;
		TAgentException e =
	    	new TAgentException ("INIT_SCHEDULER_FAILED");
		TDeploySvrEngine.log("***ERROR - Failed to initialize scheduler");
		e.setDetails("ERROR: Failed to initialize scheduler");
		throw e;
	}
 	// If this throws, the assignment below is skipped and the exception leaves the constructor.
 	initializePayLoad();

	fValid = true;
 }

 /**
  * The engine and allowFanouts arguments are not used; construction is the same as with the
  * configuration alone.
  */
 public TMacroDeployInitiator (TAgentConfiguration cfg,
	TDeploySvrEngine engine, boolean allowFanouts) {
	this(cfg);
 }
 
 public TAgentConfiguration getAgentConfiguration() {
	 return fAgentCfg;
 }
 
 /**
  * Loads the retrieval class with Class.forName, which uses this class's own loader, so that class
  * must be on the agent's class path; the URLClassLoader built afterwards in
  * setCPAndDBDriverEnvForPayLoad only serves the JDBC driver. Every exception, including
  * ClassNotFoundException, is logged and rethrown as a TAgentException.
  */
 private void initializePayLoad() {
 	try {
	 TPayLoadPropertiesCfg payLoadConf = fAgentCfg.getPayLoadProperties();
	 if (null != payLoadConf) {
		String className = payLoadConf.getClassName();
		retrieval= Class.forName(className);
		parameter=payLoadConf.getParameter();
		payLoadLogLevel= payLoadConf.getLogLevel();
		payLoadLogPattern= payLoadConf.getLogLayoutPattern();
		setCPAndDBDriverEnvForPayLoad(payLoadConf);
	 }
	} catch (Exception e){
		TDeploySvrEngine.log("exception in getting retrieval: "+e.getMessage());
		TDeploySvrEngine.log("05009", "***ERROR - Failed to load retrieval class");
	 throw new TAgentException ("ERROR: " + 
		"Failed to load retrieval class "+e.getMessage());			
	
	}	
	
  }
  
  // Sets up the classpath and registers the JDBC driver for the payload retrieval mechanism
  public static void setCPAndDBDriverEnvForPayLoad(TPayLoadPropertiesCfg payLoadConf)throws Exception {
	String className = payLoadConf.getClassName();
	String parameter = payLoadConf.getParameter();

	if (null != parameter && !parameter.equals("")) {
	  Map paraMap = TOdUtil.processParameter(parameter,",");
	  String classPath = (String) paraMap.get("classpath");
	  if (null != classPath && !classPath.equals("")){
	    // The class loader's parent is the system loader, so classes from the listed archives are
	    // found after the ones already on the system class path.
	    URL[] ua = getClasses(classPath);
	    URLClassLoader ucl = new URLClassLoader(ua, ClassLoader.getSystemClassLoader());
	    // indexOf(...) != 0 means the driver is registered unless the class name begins with
	    // "DatabaseRetrieval": "DatabaseRetrievalImpl" gives 0 and is skipped, while
	    // "com.x.DatabaseRetrieval" gives a positive index and registers the driver.
	    if (className != null && className.indexOf("DatabaseRetrieval") != 0) {
	      String driverName = (String) paraMap.get("driver");
	      if (null != driverName && !driverName.equals("")) {
		// DriverManager ignores drivers whose class cannot be seen from the caller's class loader,
		// so the instance loaded from the URLClassLoader is wrapped in DriverShim, whose class the
		// agent loads itself, before registration.
		Driver d = (Driver) Class.forName(driverName, true, ucl).newInstance();
		DriverManager.registerDriver(new DriverShim(d));
	      }
	    }
	 	  }
	}
  }

  /**
   * Splits the class path on the platform path separator (":" on Unix, ";" on Windows) and keeps
   * only tokens ending in .jar or .zip. For "/l/a.jar:/l/classes:/l/b.zip" it returns two URLs;
   * the directory entry is dropped. An empty string yields an empty array, and a token whose URL
   * cannot be built is printed and skipped.
   */
  public static URL[] getClasses(String classPath){
	  URL[] ua = null;
	  StringTokenizer tokenizer1 = new StringTokenizer(classPath,System.getProperty("path.separator"));
	  List urls = new ArrayList();
	  for(int i = 0;tokenizer1.hasMoreTokens();i++){
	    String token = tokenizer1.nextToken();
	    if(token.endsWith(".jar") || token.endsWith(".zip")){
	      try {
	        File file = new File(token);
	        urls.add(file.toURI().toURL());
	      }
		  catch (Exception e){
	        System.out.println("URL Exception  " + e.getMessage());
	      }
	    }
	  }
	  ua = (URL[]) urls.toArray(new URL[urls.size()]);
	  return ua;
  }

 /**
  * Returns the same lock startDeployment, fireDeployment, startPendingSession and removeSession
  * use, so outside callers can coordinate with session start.
  */
 public Mutex getSessionMutex() {
    return fSessionMutex;
  }

 /**
  * Returns 0 on success and -1 after logging any handled failure. The steps run in a fixed order:
  * read config, set up the extension store, look up the scheduler, compact the HSQL file, open the
  * JDBC connection, size the HSQL log, add the listener and switch the scheduler to SQL access.
  */
 private int initScheduler () {
		try
		{
			TDeploySvrEngine.logBln("Begin initializing scheduler");
			
			TSchedulerPropertiesCfg schedProps = fAgentCfg.getSchedulerProperties();
		  	// Without a schedulerProperties section there is no database to use, so initialization
		  	// stops before any scheduler object is created.
		  	if (schedProps == null) {
				String[] parms = {"\"schedulerProperties\""};
				TDeploySvrEngine.log("***ERROR - " + parms[0] + " was not found,"
				  	+ " in server config file.");
				return -1;
			}

		    // A missing driver class name means the default HSQL driver; setHsqlScriptSize and
		    // compactHsql apply the same default, so all three must agree if it changes.
		    String className = schedProps.getClassName();
		    if (className == null) {
			  	className = "org.hsql.jdbcDriver";
		    }
		    if (className.equals("org.hsql.jdbcDriver")) {
		    	TDeploySvrEngine.log("Using default Flux scheduler DB");
		    }
		    else {
		    	TDeploySvrEngine.log("Using user specified scheduler DB with driver: "+className);
		    }
		    String dbUrl = schedProps.getDbURL();

			TDeploySvrEngine.logBln("Set up scheduler extension");
			
			String schedDBPathName = null;
			// Takes the database path from the third ":"-separated part of an HSQL URL.
			// "jdbc:hsql:/var/db/sched" gives "/var/db/sched". On Windows, where the file
			// separator is "\", "jdbc:hsql:C:\db\sched" splits into jdbc, hsql, C, \db\sched, and
			// the drive is rejoined to give "C:\db\sched". With fewer than three parts, or for any
			// other driver, the path stays null.
			if (className.equals("org.hsql.jdbcDriver")) {    	
			  	String dbUrlString = schedProps.getDbURL();
			  	StringTokenizer tokenizer = new StringTokenizer(dbUrlString, ":");
			  	if (tokenizer.countTokens() >= 3) {
			    	String temp = tokenizer.nextToken();
			    	temp = tokenizer.nextToken();
			    	schedDBPathName = tokenizer.nextToken();
			    	if (System.getProperty("file.separator").equals("\\")) {
						if (tokenizer.hasMoreTokens()) {
				  			schedDBPathName = schedDBPathName + ":" + tokenizer.nextToken();
						}
			    	}
			  	}
			  	else {
			    	schedDBPathName = null;
			  	}
			}
		  	else {
			  	schedDBPathName = null;
		  	}
			// The extension store is built with that path, which may be null; if it reports itself
			// invalid, the field is cleared so later null checks see that no store exists.
			fSchedExtDBMgr = new TSchedExtDBMgr(schedDBPathName);
			if (! fSchedExtDBMgr.isValid()) {
  				TDeploySvrEngine.log("***ERROR - FAILED to set up the schedule extension.");
			  	fSchedExtDBMgr = null;
			  	return -1;
			}

			TDeploySvrEngine.logln("Set up schedule extension done.");
			
			// The scheduler is reached through JNDI with a fixed initial context factory; the same
			// context later serves the "SchedulerSource" lookup.
			Properties props = new Properties();
            props.setProperty(
                Context.INITIAL_CONTEXT_FACTORY,
                "com.simscomputing.js.InitialContextFactory");
            fSchedulerContext = new InitialContext(props);
            fScheduler = (Scheduler) fSchedulerContext.lookup("Scheduler");
            fScheduler.setLogWriter(new PrintWriter(System.out));

			// Clean out the HSQL script file
			if (! compactHsql()) {
	  			TDeploySvrEngine.log("***ERROR - Compacting HSQL script file");
			}

		    String dbUser = schedProps.getDbUser();
		    String dbPassword = schedProps.getDbPassword();
		    // Password may be encoded. Decode unless it is marked as clear text
		    if (dbPassword != null && dbPassword.length() > 0 && !schedProps.isClearPassword() ) {
			  	String encodedPassword = dbPassword;
			  	dbPassword = B64Code.decode(encodedPassword);
		    }
		    // Loading the driver class lets it register with DriverManager before getConnection
		    // looks for a driver that accepts dbUrl.
		    Class.forName(className);
		    fSchedulerConn = DriverManager.getConnection(dbUrl, dbUser, dbPassword);

		    // Can set max size for HSQL script file in MB
		    if (! setHsqlScriptSize()) {
			  	TDeploySvrEngine.log("***ERROR - Seting max size for HSQL script file");
		    }

            // Add a listener to the scheduler
    		// This is used to process scheduled items as they become ready
            SchedulerListener listener = new TDeploySchedulerListener();
            fScheduler.addListener(listener);

            // The SchedulerSource must be in hand before SQL access is set, because the MetaKey
            // passed to setSqlAccess comes from wrapping a key with it.
            fSchedulerSource =
                (SchedulerSource) fSchedulerContext.lookup("SchedulerSource");
	    
			    // Set the scheduler to Sql Access mode
			    IWSchKey deployNameObj = new IWSchKey("dname", "user", "", true);
			    Key wrappedKey = fSchedulerSource.wrapKey(deployNameObj);
			    MetaKey metaKey = wrappedKey.getMetaKey();
		 	  // Both branches use the table prefix "IWOV_"; the last argument is true only for the
		 	  // default HSQL driver and false for any other database.
		 	  if (className.equals("org.hsql.jdbcDriver")) {
			  	fScheduler.setSqlAccess(fSchedulerConn, "IWOV_",
				  	metaKey, true);
		    } else {
			  	fScheduler.setSqlAccess(fSchedulerConn, "IWOV_",
				  	metaKey, false);
		    }

			}
			catch (NamingException e1) {
				TDeploySvrEngine.log("***ERROR - NamingException: "
				  	+ e1.getMessage() + "\n" + TLogUtil.stackTrace(e1));
				return -1;
			}
			catch (SchedulerException e1) {
				TDeploySvrEngine.log("***ERROR - SchedulerException: "
				  	+ e1.getMessage() + "\n" + TLogUtil.stackTrace(e1));
				return -1;
			}
			catch (RemoteException e1) {
				TDeploySvrEngine.log("***ERROR - RemoteException: "
				  	+ e1.getMessage() + "\n" + TLogUtil.stackTrace(e1));
				return -1;
			}
			catch (SQLException e1) {
				TDeploySvrEngine.log("***ERROR - SQLException: "
				  	+ e1.getMessage() + "\n" + TLogUtil.stackTrace(e1));
				return -1;
			}
			catch (ClassNotFoundException e1) {
				TDeploySvrEngine.log("***ERROR - ClassNotFoundException: "
				  	+ e1.getMessage() + "\n" + TLogUtil.stackTrace(e1));
				return -1;
			}
			
			TDeploySvrEngine.logln("Done initializing scheduler");
			
			return 0;
 }	

 /**
  * Returns true in every case, because startScheduler logs and swallows its own failures; callers
  * cannot learn from this result whether the scheduler started.
  */
 public boolean start () {
		
	// Start the scheduler.
  	startScheduler();
		
	return true;
 }
  
 /**
  * The scheduler is disposed of first, and only then is the extension store written out, so the
  * file reflects the final set of jobs.
  */
 public void stop() {
	// Shutdown scheduler and write out the schedule extension
	shutdownScheduler();
	fSchedExtDBMgr.writeSchedExtDBFile();
 }

 /**
  * Uses stopScheduler rather than shutdownScheduler, so the same scheduler object and connection
  * are reused and start() runs catch-up again. A new configuration only replaces fAgentCfg; the
  * scheduler is not rebuilt, so changed database settings reach only later reads such as
  * compactHsql.
  */
 public void	restart (TAgentConfiguration agentCfg) {
 	TDeploySvrEngine.logln("Stopping deployment initiator");
	stopScheduler();
		
	if (agentCfg != null) {
	  	fAgentCfg = agentCfg; 
	}

 	TDeploySvrEngine.logln("Restarting deployment initiator");
	start();
 }
  
 public TSchedExtDBMgr getSchedExtDBMgr() {
 	return fSchedExtDBMgr;
 }
 
 
 /**
  * Maps a deployment specifier to its XML file. Without an install home, name "web" gives
  * "./web.xml" checked against "."; with home "/od" and subdirectory "sub", it gives
  * "/od/conf/sub/web.xml" checked against "/od/conf". The result must lie inside that base
  * directory and must exist, otherwise a DEPLOY_CONFIG_FILE exception is thrown.
  */
 public static String deriveDpdFilepath(String deploySpecifier) throws TAgentException {

   String dpdFilepath;
   String baseDir = ".";
   String deployName = TOdUtil.getName(deploySpecifier);

   if( deployName != null && deployName != "" ) {
      dpdFilepath = "./" + deployName + ".xml";
   }
   else {
      TDeploySvrEngine.log("***ERROR - Null or blank deployment name");
	    TAgentException ae0 = new TAgentException ("DEPLOY_CONFIG_FILE.");
	    ae0.setDetails("Null or blank deployment name.");
	    throw ae0;
   }

   if (TDeploySvrEngine.getOdInstHome() != null) {
      // <odhome>/conf
      String confDir = TDeploySvrEngine.getOdInstHome() + File.separator +
         "conf";
      baseDir = confDir;
      String dpdDir = confDir;
      String subDir = TOdUtil.getSubdir(deploySpecifier);

      // The whole name could be preceded by a sub-directory name
      if (subDir != null) {
         // <odhome>/conf/my_subdir
         dpdDir = confDir + File.separator + subDir;
      }
      dpdFilepath = dpdDir + File.separator + deployName + ".xml";
   }

   File dpdFile = new File(dpdFilepath);

   // The canonical-path check rejects a name or subdirectory that climbs out of the base, for
   // example subdirectory "../../etc", which resolves outside "/od/conf".
   if( !isWithinDir(new File(baseDir), dpdFile) ) {
      TDeploySvrEngine.log("***ERROR - Deployment config file is outside the config directory (" + dpdFilepath + ")");
      TAgentException ae0 = new TAgentException ("DEPLOY_CONFIG_FILE.");
	    ae0.setDetails("Deployment config file is outside the config directory ("+dpdFilepath+")");
	    throw ae0;
   }

   if( !dpdFile.exists() ) {
      TDeploySvrEngine.log("***ERROR - Deployment config file not found (" + dpdFilepath + ")");
      TAgentException ae0 = new TAgentException ("DEPLOY_CONFIG_FILE.");
	    ae0.setDetails("Deployment config file not found ("+dpdFilepath+")");
	    throw ae0;
   }
   return dpdFilepath;
 }

 /**
  * Compares canonical paths, so ".." and symbolic links are resolved first. A separator is
  * appended to the base so that "/od/conf2/x.xml" does not count as inside "/od/conf". Any
  * IOException counts as outside.
  */
 private static boolean isWithinDir(File base, File file) {
   try {
     String basePath = base.getCanonicalPath();
     String filePath = file.getCanonicalPath();
     if (!basePath.endsWith(File.separator)) {
       basePath = basePath + File.separator;
     }
     return filePath.startsWith(basePath);
   } catch (IOException e) {
     return false;
   }
 }

 /**
  * Removal from the session table happens while holding fSessionMutex. If the wait is interrupted,
  * the session is not removed and only a log line records it.
  */
 protected void	removeSession (String key) {
    try {
      fSessionMutex.acquire();
      super.removeSession (key);
      fSessionMutex.release();
    } catch (InterruptedException mutexEx) {
      TDeploySvrEngine.log("***ERROR -  Mutex interrupted at removeSession:" + mutexEx.getMessage());
    }
 }
  
  /**
   * Synchronized so that two threads cannot check the active list at the same moment. Names are
   * compared after TOdUtil.getName on both sides. When a match is found, the method always throws:
   * DEPLOYMENT_QUEUED after queuing the request when pendSessions is on, otherwise
   * DEPLOYMENT_NOT_QUEUED. It returns normally only when no active deployment matches.
   */
  public synchronized void chkDupDeploy(TPendingDeploy pendingDeploy) throws TAgentException {

    // Check if a request to start the same deployment is made while a deployment
    // is already running.
    // If so, either queue it for later running, or deny it, as set in the
    // initiator properties.
    // This condition will happen, for example, if a manual start deploy request is made while a job
    // scheduled to start the same deployment is running.
    // OR if a previous invocation of the scheduled job has not terminated when
    // a new one is being started.

		 String dName = TOdUtil.getName (pendingDeploy.getName ());
		 Vector activeList = getActiveDeployments ();
		 String depName = null;
		 for (int i = 0; i < activeList.size (); i++) {
		   TMacroDeploy macroDeploy =(TMacroDeploy)activeList.get (i);
		   depName = TOdUtil.getName(macroDeploy.getName());
		   if (depName.equals (dName)) {
 			   boolean pendSessions = false;
 						
       // A deployment with the same name is already running.
       // Get the pendSessions value.
		   TInitiatorPropertiesCfg initiatorProps = fAgentCfg.getInitiatorProperties();
		    if (initiatorProps != null) {
		       pendSessions = initiatorProps.getPendSessions();
		    }
		  
		    TAgentException ae0 = null;
		    if (pendSessions) {
		      // Queued under the plain name; startPendingSession later looks the request up by
		      // name in fPendingSessions.
		      addPendingSession(dName, pendingDeploy);
	        TDeploySvrEngine.log("***WARNING - There is already a deployment '" + dName + "' running. " +
				                        "Request to start it now cannot be done. " +
				                        "Queuing deployment to run later. ");
    	  ae0 = new TAgentException ("DEPLOYMENT_QUEUED");
        ae0.setDetails (" - There is already a deployment '" + dName + "' running. " +
		                        "Request to start it now cannot be done. " +
				                    "Queuing deployment to run later. ");
    	} 
      else {
        TDeploySvrEngine.log("***ERROR - Deployment " + dName + " is already running. " +
				                          "Request to start it now cannot be done. " +
				                          "Rejecting request.");
    	   ae0 = new TAgentException ("DEPLOYMENT_NOT_QUEUED");
        ae0.setDetails ("Deployment " + dName + " is already running. " +
				                          "Request to start it now cannot be done. " +
				                          "Rejecting request.");
      }
      throw ae0;
    }
  }
}
  
  /**
   * Returns the resolved configuration file path and lets any TAgentException from
   * deriveDpdFilepath pass through unchanged.
   */
  public static String validDeployment (String depSpecifier) throws TAgentException {
    String dpdFilepath = null;
    try {
       dpdFilepath = deriveDpdFilepath(depSpecifier);
    }
    catch (TAgentException ae) {
		   throw ae;
	 }
	 return dpdFilepath;
  }
  
  /**
   * Reads DEPLOYNAME and KEYVALUES from the attributes, refuses user keys beginning with the
   * reserved prefix, then builds the deployment configuration and asks whether it is a data-deploy
   * configuration. Because TAgentException is unchecked, deriveDpdFilepath failures leave this
   * method without a throws clause.
   */
  public static boolean isDataDeployConfig (Map attrs) {
     String cfgFilePath = deriveDpdFilepath((String)attrs.get("DEPLOYNAME"));
	   String kvStr = (String) attrs.get("KEYVALUES");
	   Dictionary subsDict = TOdUtil.propertiesStringToDictionary (kvStr);

	   if (subsDict != null) {
	   	Enumeration e = subsDict.keys();
      while (e.hasMoreElements()) {
	 	    String key = (String) e.nextElement();
        // For example, a key value string defining "__iwodX" is refused with DEPLOY_CONFIG_FILE
        // before any configuration is parsed.
        if (key.startsWith(reservedParamName)) {
        	String msg = "Parameter names starting with __iwod are reserved.";
	      TDeploySvrEngine.log (msg);
		    TAgentException ae0 = new TAgentException ("DEPLOY_CONFIG_FILE.");
		    ae0.setDetails (msg);
		    throw ae0;
        }
      }
    }

   TDeploymentConfiguration depCfg = null;
   try {
     depCfg = new TDeploymentConfiguration(cfgFilePath, subsDict, TDeploySvrEngine.instance().getNodesCfg ());
	   TDeploySvrEngine.log(depCfg.toString ());
	 } catch(FileNotFoundException fnfe)  {  
	 }
   return  depCfg.isDataDeployConfig();
 }

/**
 * Returns false both when the file cannot be found and when the parsed configuration reports
 * itself invalid; unlike isDataDeployConfig, it does not check for the reserved prefix.
 */
public static boolean isRemoteActionConfig (Map attrs) {
  	 boolean isRemoteAction = false;
     String cfgFilePath = deriveDpdFilepath((String)attrs.get("DEPLOYNAME"));
	   String kvStr = (String) attrs.get("KEYVALUES");
	   Dictionary subsDict = TOdUtil.propertiesStringToDictionary (kvStr);

   TDeploymentConfiguration depCfg = null;
   try {
     depCfg = new TDeploymentConfiguration(cfgFilePath, subsDict, TDeploySvrEngine.instance().getNodesCfg());
     if (!depCfg.isValid()) {
      return false;
     }

     isRemoteAction = depCfg.isRemoteActionCfg();
   }
   catch(FileNotFoundException fnfe)  {  
	   return false;
	 }	
   return  isRemoteAction;
 }

  /**
   * Parses the deployment file and returns true only if the root element has a direct child
   * element named routeInfo; deeper elements are not searched. The root must be
   * deploymentConfiguration or data-deploy-configuration, and I/O, parser setup, parse and
   * missing-root problems all become DEPLOY_CONFIG_FILE exceptions.
   */
  public boolean isRouteDeploy (String deployFilePath) throws TAgentException {
	// check if the deployment configuration is a route configuration
	
  	FileInputStream fis;
    String deployConfig = "deploymentConfiguration";
    String ddRootTag = "data-deploy-configuration";
    String routeInfo = "routeInfo";
	ErrorHandler listener = new TConfigurationErrorListener ();
	try {
      fis = new FileInputStream(deployFilePath);
    } catch (FileNotFoundException e) {

	  TDeploySvrEngine.log("***ERROR - Deployment config file not found (" +
		  deployFilePath + ")");
	  TAgentException ae0 = new TAgentException ("DEPLOY_CONFIG_FILE.");
	  ae0.setDetails("Deployment config file not found ("+deployFilePath+")");
	  throw ae0;
    }

    Document doc;

    boolean gotIt = false;

    try {
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      // Turns off loading of external DTDs through an Apache parser attribute;
      // DocumentBuilderFactory.setAttribute throws IllegalArgumentException on a parser that does
      // not recognise the attribute, and that exception is not caught here.
      dbf.setAttribute("http://apache.org/xml/features/nonvalidating/load-external-dtd",  Boolean.FALSE);
		DocumentBuilder parser = dbf.newDocumentBuilder();
		parser.setErrorHandler(listener);
		doc = parser.parse(fis);
    } catch (IOException e) {
	TDeploySvrEngine.log("***ERROR" +
				" - Deployment config file (" +
				deployFilePath + ") has IO error: \n" +
				e.getMessage ());
	  TAgentException ae0 = new TAgentException ("DEPLOY_CONFIG_FILE.");
	  ae0.setDetails("Deployment config file ("+deployFilePath+") has IO error: "+e.getMessage());
	  throw ae0;
    } catch (ParserConfigurationException e) {
		e.printStackTrace ();
		TDeploySvrEngine.log("***ERROR" +
			" - Deployment config file (" +
			deployFilePath + ") has XML parsing error: \n" +
			e.getMessage ());
	  TAgentException ae0 = new TAgentException ("DEPLOY_CONFIG_FILE.");
	  ae0.setDetails("Deployment config file ("+deployFilePath+") has IO error: "+e.getMessage());
	  throw ae0;
    } catch (SAXException e) {
		TDeploySvrEngine.log("***ERROR" +
			" - Deployment config file (" +
			deployFilePath + ") has XML parsing error: \n" +
			e.getMessage ());
	  TAgentException ae0 = new TAgentException ("DEPLOY_CONFIG_FILE.");
	  ae0.setDetails("Deployment config file ("+deployFilePath+") has XML parsing error: "+e.getMessage());
	  throw ae0;
    }

    // Locate the root element.
    Element rootElement = doc.getDocumentElement();

    if (rootElement == null) {
      TDeploySvrEngine.log("***ERROR" +
	  " - Deployment config file (" +
	  deployFilePath + ") has no root element " +
	  "(" + deployConfig + "). Error: \n");
	  TAgentException ae0 = new TAgentException ("DEPLOY_CONFIG_FILE.");
	  ae0.setDetails("Deployment config file (" + deployFilePath + ")" + 
	  " has no root element " +
	  "(" + deployConfig + "). Error: \n");
	  throw ae0;
    }

    // Check the root element tagname.
    String rootTag = rootElement.getTagName();

    if (!rootTag.equals(deployConfig) && !rootTag.equals(ddRootTag)) {
      TDeploySvrEngine.log("***ERROR" +
      " - Deployment config file (" +
      deployFilePath + ") root element is not " +
      deployConfig);
	  TAgentException ae0 = new TAgentException ("DEPLOY_CONFIG_FILE.");
      ae0.setDetails ("Deployment config file (" + deployFilePath + ") root element is not " +
      deployConfig);
	  throw ae0;
    }

    // Look for route information
    
    Node currNode;
    String nodeTagName = null;
    // Non-element children such as text and comments are skipped, and the loop stops at the first
    // routeInfo element.
    for (currNode = rootElement.getFirstChild(); currNode!=null; currNode=currNode.getNextSibling()) {
      if(currNode.getNodeType() == Node.ELEMENT_NODE) {
	  Element e = (Element)currNode;
	  nodeTagName = e.getTagName ();
	  // if the element is route, then ...
	  if (nodeTagName.equals(routeInfo)) {
				gotIt = true;
	      break;
	  }
      }
    }

    // Clean up.
    try {
      fis.close();
    } catch (IOException e) {   
    }
    fis = null;
    return gotIt;
	}

   /**
    * Builds the ID from a prefix and the shared counter TDeploySvrEngine.fManualJobId, then
    * increments it: with prefix P and counter 7 it returns "P7" and leaves the counter at 8. The
    * method has no locking of its own; startDeployment calls it while holding fSessionMutex.
    */
   private String createJobId(String jobPrefix) {
   	String num = Integer.toString(TDeploySvrEngine.fManualJobId);
	String jobId = jobPrefix + num;
	TDeploySvrEngine.fManualJobId++;
	return jobId;
   }

  /**
   * Manual start with no pending origin, no multi-tier latches and no previous-tier attributes.
   */
  public TMacroDeploy startDeployment(IWSchKey parmsObj, HashMap extDataMap) throws TAgentException {
  	return startDeployment(parmsObj, false, null, null, null, extDataMap);
  }

  /**
   * Starts one deployment and returns its session. It fails at once when operations are disabled,
   * then under fSessionMutex validates the file, checks for duplicates, decides between downstream
   * route leg, originating route, multi-tier and plain runs, builds the attribute map and starts
   * the session. Every failure comes out as a TAgentException.
   */
  public TMacroDeploy startDeployment(IWSchKey parmsObj, boolean wasPended, Latch multiTierLatch, Latch proceedLatch, HashMap prevTierAttrs,HashMap extDataMap) throws TAgentException {

    String deployName = null;
    String deployNameAPI = null;
    String deployFilePath = null;
    String jobPrefix = "";
    String deploySuffix = null;
    String deploySuffixStr = null;
    String deployNameWithSuffix = null;
    TAgentConfiguration svrCfg = null;
    TLocalNodeCfg localNode = null;
    String localHostName = null;
    boolean gotRouteDeploy = false;
    String routeOrigHostName = null;
    String routeOrigDeployName = null;
	String appID = "";
	String confSubDir = "";
	String schedDeployStr = "";
	String wfModelFileName = "";
	String wfModelDisplayName = "";
	String wfJobID = "";
    String wfUserSessionString ="";
	String extTaskID = null;
		
	// This check runs before the mutex is taken, so no catch block below is involved when it
	// throws.
	if (TDeploySvrEngine.getDisableOperations()) {
	   TDeploySvrEngine.log("\n\n  **** ERROR ERROR ERROR  **** \n"+
		                    "       STARTING DEPLOYMENTS NOT ALLOWED. \n"+
							"       LICENSE HAS EXPIRED OR INVALID !!!\n\n");
	   TAgentException nono = new TAgentException("AGENT_INITIATOR_FAILED");
	   nono.setDetails ("\n\n  **** ERROR ERROR ERROR  **** \n"+
		                    "       STARTING DEPLOYMENTS NOT ALLOWED. \n"+
							"       LICENSE HAS EXPIRED OR INVALID !!!\n\n");
	   throw nono;
    }

    try {
      // fSessionMutex is released only in the catch blocks of this method; when a session starts
      // normally, the method returns with the mutex still held.
      fSessionMutex.acquire();
 
 	  deployName = parmsObj.deployName;
	  deployFilePath = validDeployment (deployName);

	  deploySuffix = parmsObj.deploySuffix;
	  // Suffix "_2" on deployment "web" gives the instance name "web_2"; with no suffix the plain
	  // name is used. deploySuffixStr is only text for the log line.
	  if (deploySuffix == null || deploySuffix.equals("")) {
		deployNameWithSuffix = deployName;
		deploySuffixStr = ".";
	  }
	  else {
		deployNameWithSuffix = deployName + deploySuffix;
		deploySuffixStr = " with instance name "
			+ deploySuffix + " (" + deployNameWithSuffix + ").";  
    }

    TDeploySvrEngine.logBln ("Received request to start deployment "
		+ deployName + deploySuffixStr);

		TPendingDeploy pendDeploy = new TPendingDeploy(deployNameWithSuffix, parmsObj);
      	// Duplicate detection uses the suffixed name; a queued or rejected request surfaces as a
      	// TAgentException handled by the catch below.
      	chkDupDeploy(pendDeploy);

		Date startDate = new Date();
		// The start time is written into the key object before it is wrapped, so it becomes part
		// of the attribute map built from the wrapped key.
		parmsObj.startTime = startDate.toString();
		Key wrappedKey = fSchedulerSource.wrapKey(parmsObj);
		// This map becomes the attribute set of the new session; every later put in this method
		// adds to it.
		Map schKeyMap = wrappedKey.getAttributes();
		// A non-null pad1 marks a request that belongs to a route started on another host: pad1 is
		// that host and pad2 the originating deployment, and the job gets the route prefix.
		routeOrigHostName = parmsObj.pad1;
		if (routeOrigHostName != null) {
		  gotRouteDeploy = true;
		  routeOrigDeployName = parmsObj.pad2;
		  jobPrefix = TDeploySvrEngine.fRouteJobIdPrefix;
		  TDeploySvrEngine.logBln("Deployment " + deployNameWithSuffix
			+ " is part of the route deployment " 
			+ routeOrigDeployName
			+ " originated from host "
			+ routeOrigHostName + ".\n");
		}		
		else {
			// Otherwise, a route configuration means this host originates the route. Its host name
			// comes from the local node in the server configuration and falls back to "" whenever
			// the engine, configuration, node or name is missing.
			if (isRouteDeploy(deployFilePath)) {
			  gotRouteDeploy = true;
			  routeOrigDeployName = deployNameWithSuffix;
			  localHostName = "";
			  if (TDeploySvrEngine.instance() != null) {
			    svrCfg= TDeploySvrEngine.instance().getSvrCfg();
			    if (svrCfg != null)
			    {
			    	localNode = svrCfg.getLocalNode();
			    	if (localNode != null) {
			    	  localHostName = localNode.getHostName();
			    	  if (localHostName == null)
					    localHostName = "";
			    	}
			    }
			  }
			  routeOrigHostName = localHostName;
			  jobPrefix = TDeploySvrEngine.fRouteJobIdPrefix;
			  TDeploySvrEngine.logln("Deployment " + deployNameWithSuffix 
				+ " is an originating route deployment.");
			}
			else {
			  // need to check for multiple tier deployment here
			  if (checkMultiTierRouted (deployFilePath)) {
			  	
			  	   // Check for the license here
					if (TDeploySvrEngine.fgOdLicense != null)
				   		{
				   			if(TDeploySvrEngine.fgOdLicense.isEasyLicense())
				   			{
						   		String errToLog = "Easy deploy license does not allow Routed MultiTier deployment";
						   		TDeploySvrEngine.logBln(errToLog);
						  		TAgentException ae1 = new TAgentException ("DEPLOY_CONFIG_FILE.");
						  		ae1.setDetails (errToLog);
						  		throw ae1;
				   			}
				   		}
				   		
				  boolean res = processMultiTierRouted (deployFilePath, schKeyMap, deployName);
				  if (res) {
					TDeploySvrEngine.logBln("Starting Routed MultiTier deployment");
  			      }
				  else {
					TDeploySvrEngine.logBln ("Error in starting Routed MultiTier deployment");
				  }

				if (!res) {
		  			TAgentException ae1 = new TAgentException ("DEPLOY_CONFIG_FILE.");
		  			ae1.setDetails ("Error in starting Routed MultiTier deployment");
		  			throw ae1;
				}
			     gotRouteDeploy = false;
			     routeOrigDeployName = null;
			     routeOrigHostName = null;
			     jobPrefix = TDeploySvrEngine.fManualJobIdPrefix;

			  }
			  else {
			    gotRouteDeploy = false;
			    routeOrigDeployName = null;
			    routeOrigHostName = null;
			    jobPrefix = TDeploySvrEngine.fManualJobIdPrefix;
			  }
			}
		}
		
		String jobId = createJobId (jobPrefix);

		schKeyMap.put("JOBID", jobId);
		// A request that was queued earlier and is now being run is marked as pended from this
		// path.
		if (wasPended) {
		  schKeyMap.put("PENDSOURCE", "iw_clt");
		}

		// PAD1 and PAD2 are written as null for non-route runs so that no values carried over from
		// the key remain.
		if (gotRouteDeploy) {
		  schKeyMap.put("PAD1", routeOrigHostName);
		  schKeyMap.put("PAD2", routeOrigDeployName);
		}		
		else {
		  schKeyMap.put("PAD1", null);
		  schKeyMap.put("PAD2", null);
		}		


		// extDataMap is read without a null check, so callers must pass at least an empty map, as
		// startPendingSession does.
		appID = (String) extDataMap.get("APPID");
		schKeyMap.put("APPID", appID);
        confSubDir = (String) extDataMap.get("CONFSUBDIR");
        schKeyMap.put("CONFSUBDIR", confSubDir);
		schedDeployStr = (String) extDataMap.get("SCHEDULEDDEPLOY");
		schKeyMap.put("SCHEDULEDDEPLOY", schedDeployStr);


	    wfModelFileName = (String) extDataMap.get("WFMODELFILENAME");
	    schKeyMap.put("WFMODELFILENAME", wfModelFileName);
	    wfModelDisplayName = (String) extDataMap.get("WFMODELDISPLAYNAME");
 	    schKeyMap.put("WFMODELDISPLAYNAME", wfModelDisplayName);
      wfJobID = (String) extDataMap.get("WFJOBID");
      schKeyMap.put("WFJOBID", wfJobID);
      wfUserSessionString= (String) extDataMap.get("WFUSERSESSIONSTR");
      schKeyMap.put("WFUSERSESSIONSTR", wfUserSessionString);
			
			extTaskID = (String) extDataMap.get("EXTERNALTASKID");
		    schKeyMap.put("EXTERNALTASKID", extTaskID);

		deployNameAPI =  (String) extDataMap.get("DEPLOYNAMEAPI");
        schKeyMap.put("DEPLOYNAMEAPI", deployNameAPI);
		
		// Previous-tier attributes are written after the extDataMap values, so for APPID,
		// CONFSUBDIR, the workflow model names, WFJOBID and DEPLOYNAMEAPI the previous tier wins.
		// EXTERNALTASKID, SCHEDULEDDEPLOY and WFUSERSESSIONSTR keep the values from extDataMap.
		if (prevTierAttrs != null) {
		  schKeyMap.put("NEXTDEPUUID", prevTierAttrs.get("NEXTDEPUUID"));
		  schKeyMap.put("PREVDEPUUID", prevTierAttrs.get("PREVDEPUUID"));
		  schKeyMap.put("PREVDEPLEG", prevTierAttrs.get("PREVDEPLEG"));
		  TDeploySvrEngine.log (" Previous tier Sync = "+prevTierAttrs.get("SYNCH"));
		  schKeyMap.put("APPID", prevTierAttrs.get("APPID"));
		  schKeyMap.put("CONFSUBDIR", prevTierAttrs.get("CONFSUBDIR"));
		  schKeyMap.put("WFMODELFILENAME", prevTierAttrs.get("WFMODELFILENAME"));
		  schKeyMap.put("WFMODELDISPLAYNAME", prevTierAttrs.get("WFMODELDISPLAYNAME"));
		  schKeyMap.put("WFJOBID", prevTierAttrs.get("WFJOBID"));
        deployNameAPI = (String) prevTierAttrs.get("DEPLOYNAMEAPI");
        schKeyMap.put("DEPLOYNAMEAPI", deployNameAPI);
		  schKeyMap.put("ROUTETABLE", prevTierAttrs.get("ROUTETABLE"));
		  schKeyMap.put("RECOMPUTEROUTETABLE", prevTierAttrs.get("RECOMPUTEROUTETABLE"));
		  schKeyMap.put("ROUTECFGSTR", prevTierAttrs.get("ROUTECFGSTR"));
		  schKeyMap.put("ENDNODES", prevTierAttrs.get("ENDNODES"));
		  schKeyMap.put("ODNODESLIST", prevTierAttrs.get("ODNODESLIST"));
		  schKeyMap.put("ROUTEDMULTITIER", prevTierAttrs.get("ROUTEDMULTITIER"));
		  schKeyMap.put("DEPLOYSUFFIX", prevTierAttrs.get("DEPLOYSUFFIX"));				
		  schKeyMap.put("ORIGDEPLOYNAME", prevTierAttrs.get("ORIGDEPLOYNAME"));
		  schKeyMap.put("SOURCEHOSTNAME", prevTierAttrs.get("SOURCEHOSTNAME"));
		  schKeyMap.put("ROUTENAME", prevTierAttrs.get("ROUTENAME"));
		  schKeyMap.put("ROUTECLASS", prevTierAttrs.get("ROUTECLASS"));
		  schKeyMap.put("ODBUILTINVARS", prevTierAttrs.get("ODBUILTINVARS"));
		  schKeyMap.put("ROUTEID", prevTierAttrs.get("ROUTEID"));
		  schKeyMap.put("FILECONTENT", prevTierAttrs.get("FILECONTENT"));
		  schKeyMap.put("TMPROUTEDFILENAME", prevTierAttrs.get("TMPROUTEDFILENAME"));
		  schKeyMap.put("USESERVERNODEHOST", prevTierAttrs.get("USESERVERNODEHOST"));
		  schKeyMap.put("DNRENDTARGET", prevTierAttrs.get("DNRENDTARGET"));
		  schKeyMap.put("DNRJOBINITIALSRC",prevTierAttrs.get("DNRJOBINITIALSRC"));
		  schKeyMap.put("ISENDNODE",prevTierAttrs.get("ISENDNODE"));
		  
		}

		TDeploySvrEngine.logBln("Starting job " + jobId +
			" for deployment" + " " + deployNameWithSuffix + " with parameters: " +
			toTruncatedString(schKeyMap));
		// For a synchronous deployment the session runs in this thread, so the call returns only
		// after the deployment has finished.
		TMacroDeploy macroDeploy = startMacroDeploySession (jobId, startDate, schKeyMap, multiTierLatch, proceedLatch);	
		return macroDeploy;
    }
	catch (InterruptedException mutexEx1) {
	  fSessionMutex.release();
      TDeploySvrEngine.log("***ERROR - Failed starting deployment: "
        + deployNameWithSuffix);
       TDeploySvrEngine.log("***ERROR -  Mutex interrupted at startDeployment:" + mutexEx1.getMessage());
       TAgentException ae1 = new TAgentException ("AGENT_INITIATOR_FAILED");
       ae1.setDetails ("Got Exception: " + mutexEx1.getMessage());
       throw ae1;
	}
    catch (TAgentException ae) {
	  fSessionMutex.release();
      StringBuffer buf = new StringBuffer();
      String msgStr = ae.getMessage();
		  // chkDupDeploy's DEPLOYMENT_QUEUED is logged as a warning, any other code as an error;
		  // the exception itself is rethrown unchanged.
		  if (msgStr.compareTo("DEPLOYMENT_QUEUED") == 0)
			{
        buf.append("***WARNING - ");
			}
      else
			{
        buf.append("***ERROR - ");
			}
      TDeploySvrEngine.log(buf.toString() + "Failed starting deployment: "
		  + deployNameWithSuffix);

      throw ae;
      }
    catch (Exception E) {
		fSessionMutex.release();
		TDeploySvrEngine.log("***ERROR - Failed starting deployment: "
			 + deployNameWithSuffix + "\nError: "
			 + TLogUtil.stackTrace(E));
      TAgentException ae0 = new TAgentException ("DEPLOY_CONFIG_FILE.");
      ae0.setDetails ("Got Exception: " + E.getMessage());
      throw ae0;
    }
  }

  /**
   * Schedules one firing. An empty pad4 becomes "deployment", and only that kind has its
   * configuration file validated. The scheduler job and its extension entry are created as a pair:
   * if the extension write fails, the job is unscheduled again so the two stores stay consistent.
   * Returns the job ID or throws SCHEDULER_FAILED; unlike the end-date variant, a start time in
   * the past is not refused.
   */
  public String scheduleDeployment(IWSchKey parmsObj, Date startDate, Vector keyValuePairs)
	throws TAgentException {

	String jobId = null;
	String errMsgInfo = "TOdConstants.kERROR";
	String errMsg = "";
	String exErrMsg = "";
	String schedKind = null;

	if (parmsObj.pad4 == null || parmsObj.pad4.equals("")) {
	  parmsObj.pad4 = "deployment";
	}
	schedKind = parmsObj.pad4;
	if(schedKind.equals("deployment")) {
	try {
	  validDeployment (parmsObj.deployName);
	}
	catch (TAgentException ae) {
		   throw ae;
	}
	}

	if (fScheduler == null) {
	  errMsg = "***ERROR" +
				" - Failed scheduling job for " + parmsObj.deployName + 
			    ". Got null scheduler handle.";
	  TDeploySvrEngine.log(errMsg);
      TAgentException ae1 = new TAgentException ("SCHEDULER_FAILED");
      ae1.setDetails (errMsg);
      throw ae1;
	}

	// Make the date a multiple of second
	Date scheduledItem = null;
	if (startDate != null) {
	  long time_ms = startDate.getTime ();
	  // Drops the milliseconds: 1000750 ms becomes 1000000 ms, so 12:00:00.750 is scheduled at
	  // 12:00:00.000.
	  long truncated_ms = time_ms - (time_ms % 1000);
	  scheduledItem = new Date(truncated_ms);
	}
	try {
	  // Add this job to the scheduler
	  Key wrappedKey = fSchedulerSource.wrapKey (parmsObj);
	  
	  String kvStr = ((keyValuePairs == null)?"none":(keyValuePairs.toString()));

	  // Until this line runs, errMsgInfo still holds its initial literal text, and that is what
	  // appears in the error if wrapKey throws.
	  errMsgInfo = "***ERROR" +
				" - Failed scheduling job for " + parmsObj.deployName + " at " + scheduledItem.toString() + ". ";

	  jobId = fScheduler.schedule (scheduledItem, wrappedKey, null, null);
	  if (jobId != null) {
		int result = addSchedToSchedExtDB(jobId, keyValuePairs);
		if (result == -1) {
		  fScheduler.unschedule(jobId); 
		  jobId = null;
		  errMsg = errMsgInfo;
		}
	  }

	  if (jobId != null) {
	    TDeploySvrEngine.logln ("Job " + jobId +
			" scheduled for " + parmsObj.deployName +
			" at " +
			scheduledItem.toString() +
			", instance name: " + parmsObj.deploySuffix +
			", Key value pairs: " + kvStr);
	  }
	  else {
		errMsg = errMsgInfo;
	  }
	}
	catch (SchedulerException e1) {
	  exErrMsg = e1.getMessage ();
	  errMsg = errMsgInfo + "\n" + "SchedulerException: " + exErrMsg;
	}
	catch (RemoteException e2) {
	  exErrMsg = e2.getMessage ();
	  errMsg = errMsgInfo + "\n" + "RemoteException: " + exErrMsg;
	}

	if (jobId == null) {
	  TDeploySvrEngine.log(errMsg);
      TAgentException ae0 = new TAgentException ("SCHEDULER_FAILED");
      ae0.setDetails (errMsg);
      throw ae0;
	}

	return jobId;
  }

  // Schedule a repeatedly fired deployment
  public String scheduleDeployment(IWSchKey parmsObj, Date startDate, String timeExpression, Date endDate, Vector keyValuePairs, HashMap extDataMap)
	throws TAgentException {

	String jobId = null;
	String errMsgInfo = "TOdConstants.kERROR";
	String errMsg = "";
	String exErrMsg = "";
	String schedKind = null;

	if (parmsObj.pad4 == null || parmsObj.pad4.equals("")) {
	  parmsObj.pad4 = "deployment";
	}
	schedKind = parmsObj.pad4;
	if(schedKind.equals("deployment")) {

	  // Look at information from ControlHub to understand if the request came 
	  // from ControlHub
	  String sendKickOffSchedToCHStr = (String) extDataMap.get("SENDSCHEDTOCH");
      //If this is a ControlHub schedule, the validDeployment check is bypassed
      if ((sendKickOffSchedToCHStr == null) || (sendKickOffSchedToCHStr.equals("false"))) {
      		try {
  	 	   	 validDeployment (parmsObj.deployName);
	   		} catch (TAgentException ae) {
		   		throw ae; 
			}
      }
  }
	if (fScheduler == null) {
	  errMsg = "***ERROR" +
				" - Failed scheduling job for " + parmsObj.deployName + 
			    ". Got null scheduler handle.";
	  TDeploySvrEngine.log(errMsg);
      TAgentException ae1 = new TAgentException ("SCHEDULER_FAILED");
      ae1.setDetails (errMsg);
	  throw ae1;
	}

	if (fSchedExtDBMgr == null) {
	  errMsg = "***ERROR" +
				" - Failed scheduling job for " + parmsObj.deployName + 
			    ". Got null schedule extension handle.";
	  TDeploySvrEngine.log(errMsg);
      TAgentException ae1 = new TAgentException ("SCHEDULER_FAILED");
      ae1.setDetails (errMsg);
	  throw ae1;
	}

	// Make the date a multiple of second
	Date scheduledItem = null;
	boolean gotStartTimeInPast = false;
	if (startDate != null) {
	  long time_ms = startDate.getTime();
	  long truncated_ms = time_ms - (time_ms % 1000);
	  scheduledItem = new Date(truncated_ms);
	  // Compared after truncation: with the clock at 10:00:05 and a start of 10:00:04.900, the
	  // truncated 10:00:04 is in the past and the job is not scheduled.
	  if (System.currentTimeMillis() > truncated_ms) {
	  	gotStartTimeInPast = true;
	  }
	}
	
	try {
	  // Add this job to the scheduler
	  Key wrappedKey = fSchedulerSource.wrapKey (parmsObj);

	  String endDateStr = ((endDate == null)?"no end date":(endDate.toString()));
	  String kvStr = ((keyValuePairs == null)?"none":(keyValuePairs.toString()));

	  errMsgInfo = "***ERROR" +
				" - Failed scheduling job for " + parmsObj.deployName + 
				" at " + scheduledItem.toString() +
			  " " + timeExpression +
				" " + endDateStr +
				". ";

	  TDeploySvrEngine.log("Scheduling job for " + parmsObj.deployName + 
		" at " + scheduledItem.toString() +
		" " + timeExpression +
		" " + endDateStr);

	  if (!gotStartTimeInPast) {
	  jobId = fScheduler.schedule(scheduledItem, timeExpression, endDate, wrappedKey, null, null);
	  } else {
	  	jobId = null;
	  	errMsgInfo = "***ERROR" +
					" - Schedule start time is in the past on OpenDeploy server." +
                 "Can not scheduling job for " + parmsObj.deployName +
                 " at " + scheduledItem.toString() +
                 " " + timeExpression +
                 " " + endDateStr +
                 ". ";
	  }
	  
	  if (jobId != null) {
	    int result = addSchedToSchedExtDB(jobId, keyValuePairs, extDataMap);
		if (result == -1) {
		  fScheduler.unschedule(jobId); 
		  jobId = null;
		  errMsg = errMsgInfo;
		}
	  }

	  if (jobId != null) {
	    TDeploySvrEngine.log ("Job " + jobId +
			" scheduled for " + parmsObj.deployName +
			" at " + 
			scheduledItem.toString() +
			" " + timeExpression +
			" " + endDateStr +
			", instance name: " + parmsObj.deploySuffix +
			", Key value pairs: " + kvStr +
			", Extra data: " + extDataMap);
	  }
	  else {
	    errMsg = errMsgInfo;
	  }
	}
	catch (SchedulerException e1) {
	  exErrMsg = e1.getMessage ();
	  errMsg = errMsgInfo + "\n" + "SchedulerException: " + exErrMsg;
	}
	catch (RemoteException e2) {
	  exErrMsg = e2.getMessage ();
	  errMsg = errMsgInfo + "\n" + "RemoteException: " + exErrMsg;
	}
	if (jobId == null) {
	  TDeploySvrEngine.log(errMsg);
      TAgentException ae0 = new TAgentException ("SCHEDULER_FAILED");
      ae0.setDetails (errMsg);
      throw ae0;
	}
	return jobId;
  }




  /**
   * Repeats by time expression a fixed number of times. The start date is passed to the scheduler
   * as given, without truncating it to whole seconds, and a past start time is not checked.
   */
  public String scheduleDeployment(IWSchKey parmsObj, Date scheduledItem, String timeExpression, int repeatCount, Vector keyValuePairs)
	throws TAgentException {

	String jobId = null;
	String errMsgInfo = "TOdConstants.kERROR";
	String errMsg = "";
	String exErrMsg = "";
	String schedKind = null;

	if (parmsObj.pad4 == null || parmsObj.pad4.equals("")) {
	  parmsObj.pad4 = "deployment";
	}
	schedKind = parmsObj.pad4;
	if(schedKind.equals("deployment")) {
		try {
	  		validDeployment (parmsObj.deployName);
		} catch (TAgentException ae) {
			   throw ae;
		}
	}

	if (fScheduler == null) {
	  errMsg = "***ERROR" +
				" - Failed scheduling job for " + parmsObj.deployName + 
			    ". Got null scheduler handle.";
	  TDeploySvrEngine.log(errMsg);
      TAgentException ae1 = new TAgentException ("SCHEDULER_FAILED");
      ae1.setDetails (errMsg);
	  throw ae1;
	}

	try {
	  // Add this job to the scheduler
	  Key wrappedKey = fSchedulerSource.wrapKey (parmsObj);

	  String kvStr = ((keyValuePairs == null)?"none":(keyValuePairs.toString()));

	  errMsgInfo = "***ERROR" +
				" - Failed scheduling job for " + parmsObj.deployName + 
				" at " + scheduledItem.toString() +
				" " + timeExpression +
				" " + repeatCount +
				". ";

	  jobId = fScheduler.schedule(scheduledItem, timeExpression, repeatCount, wrappedKey, null, null);
	  if (jobId != null) {
		int result = addSchedToSchedExtDB(jobId, keyValuePairs);
		if (result == -1) {
		  fScheduler.unschedule(jobId); 
		  jobId = null;
		  errMsg = errMsgInfo;
		}
	  }

	  if (jobId != null) {
	    TDeploySvrEngine.logln ("Job " + jobId +
			" scheduled for " + parmsObj.deployName +
			" at " + 
			scheduledItem.toString() +
			" " + timeExpression +
			" " + repeatCount +
			", instance name: " + parmsObj.deploySuffix +
			", Key value pairs: " + kvStr);
	  }
	  else {
		errMsg = errMsgInfo;
	  }
	}
	catch (SchedulerException e1) {
	  exErrMsg = e1.getMessage ();
	  errMsg = errMsgInfo + "\n" + "SchedulerException: " + exErrMsg;
	}
	catch (RemoteException e2) {
	  exErrMsg = e2.getMessage ();
	  errMsg = errMsgInfo + "\n" + "RemoteException: " + exErrMsg;
	}

	if (jobId == null) {
	  TDeploySvrEngine.log(errMsg);
      TAgentException ae0 = new TAgentException ("SCHEDULER_FAILED");
      ae0.setDetails (errMsg);
      throw ae0;
	}

	return jobId;
  }

  // Schedule a repeatedly fired deployment
  public String scheduleDeployment(IWSchKey parmsObj, Date startDate, String timeExpression, String endTimeExpression, Vector keyValuePairs)
	throws TAgentException {

	String schedKind = null;

	if (parmsObj.pad4 == null || parmsObj.pad4.equals("")) {
	  parmsObj.pad4 = "deployment";
	}
	schedKind = parmsObj.pad4;
	if(schedKind.equals("deployment")) {
	try {
	  validDeployment (parmsObj.deployName);
	}
	catch (TAgentException ae) {
		   throw ae;
	}
	}

	String jobDesc = parmsObj.deployName;
	String jobId = scheduleJob (parmsObj, startDate, timeExpression, endTimeExpression, keyValuePairs, jobDesc);
	return jobId;
  }
  /**
   * Archival workflows are scheduled with kind "archival_workflow" and a single key/value pair
   * carrying the UUID; no deployment file is validated.
   */
  public String scheduleWorkflow(IWSchKey parmsObj, Date startDate, String timeExpression, String endTimeExpression, String uuid)
	throws TAgentException {
	parmsObj.pad4 = "archival_workflow";
	String jobDesc = uuid;
	Vector keyValuePairs = makeWorkflowKeyValuePairs (uuid);
	String jobId = scheduleJob (parmsObj, startDate, timeExpression, endTimeExpression, keyValuePairs, jobDesc);
	return jobId;
  }
  
  /**
   * For UUID "abc" the result holds the single entry "uuid=abc".
   */
  private static Vector makeWorkflowKeyValuePairs (String uuid) {
	Vector keyValuePairs = new Vector(1);

	String pair = "uuid=" + uuid;
	keyValuePairs.add(pair);

	return keyValuePairs;
  }

  /**
   * Used by both the deployment and the workflow paths. It throws TAgentException without
   * declaring it, which the compiler only allows for an unchecked exception, so the throws clauses
   * on callers are not enforced.
   */
  private String scheduleJob (IWSchKey parmsObj, Date startDate, String timeExpression, String endTimeExpression, Vector keyValuePairs,
  		String jobDesc)
	{

	String jobId = null;
	String errMsgInfo = "TOdConstants.kERROR";
	String errMsg = "";
	String exErrMsg = "";

	if (fScheduler == null) {
	  errMsg = "***ERROR" +
				" - Failed scheduling job for " + jobDesc +
			    ". Got null scheduler handle.";
	  TDeploySvrEngine.log(errMsg);
      TAgentException ae1 = new TAgentException ("SCHEDULER_FAILED");
      ae1.setDetails (errMsg);
      throw ae1;
	}

	// Make the date a multiple of second
	Date scheduledItem = null;
	if (startDate != null) {
	  long time_ms = startDate.getTime ();
	  long truncated_ms = time_ms - (time_ms % 1000);
	  scheduledItem = new Date(truncated_ms);
	}
	try {
	  // Add this job to the scheduler
	  Key wrappedKey = fSchedulerSource.wrapKey (parmsObj);

	  String kvStr = ((keyValuePairs == null)?"none":(keyValuePairs.toString()));
	  
	  errMsgInfo = "***ERROR" +
				" - Failed scheduling job for " + jobDesc +
				" at " + scheduledItem.toString() +
			  " " + timeExpression +
				" " + endTimeExpression +
				". ";

	  jobId = fScheduler.schedule(scheduledItem, timeExpression, endTimeExpression, wrappedKey, null, null);
	  if (jobId != null) {
	    int result = addSchedToSchedExtDB(jobId, keyValuePairs);
		if (result == -1) {
		  fScheduler.unschedule(jobId); 
		  jobId = null;
		  errMsg = errMsgInfo;
		}
	  }

	  if (jobId != null) {
	    TDeploySvrEngine.logln ("Job " + jobId +
			" scheduled for " + jobDesc +
			" at " +
			scheduledItem.toString() +
			" " + timeExpression +
			" " + endTimeExpression +
			((parmsObj.deployName != null)
				?", instance name: " + parmsObj.deploySuffix
				:"") +
			", Key value pairs: " + kvStr);
	  }
	  else {
	    errMsg = errMsgInfo;
	  }
	}
	catch (SchedulerException e1) {
	  exErrMsg = e1.getMessage ();
	  errMsg = errMsgInfo + "\n" + "SchedulerException: " + exErrMsg;
	}
	catch (RemoteException e2) {
	  exErrMsg = e2.getMessage ();
	  errMsg = errMsgInfo + "\n" + "RemoteException: " + exErrMsg;
	}

	if (jobId == null) {
	  TDeploySvrEngine.log(errMsg);
      TAgentException ae0 = new TAgentException ("SCHEDULER_FAILED");
      ae0.setDetails (errMsg);
      throw ae0;
	}

	return jobId;
	}

    /**
     * Updates without extra data, so the rewritten extension entry carries only the key/value
     * pairs.
     */
    public void updateScheduledDeployment(String jobId, IWSchKey parmsObj, Date startDate, Date endTime, String timeExpression, Vector keyValuePairs)
         throws TAgentException {
       updateScheduledDeployment(jobId, parmsObj, startDate, endTime, timeExpression, keyValuePairs, null);
    }

	
	/**
	 * Defaults the kind to "deployment" like the schedule methods, but does not validate the
	 * configuration file.
	 */
	public void updateScheduledDeployment(String jobId, IWSchKey parmsObj, Date startDate, Date endTime, String timeExpression, Vector keyValuePairs, HashMap extDataMap)
     throws TAgentException {

   	if (parmsObj.pad4 == null || parmsObj.pad4.equals("")) {
   		parmsObj.pad4 = "deployment";
   	}
	String jobDesc = parmsObj.deployName;
	updateScheduledJob (jobId, parmsObj, startDate, endTime, timeExpression, keyValuePairs, jobDesc, extDataMap);
 }
 
  /**
   * Rewrites a workflow job with kind "archival_workflow" and a fresh "uuid=..." pair.
   */
  public void updateScheduledWorkflow(String jobId, IWSchKey parmsObj, Date startDate, Date endTime, String timeExpression, String uuid)
	   throws TAgentException {
   	parmsObj.pad4 = "archival_workflow";
	String jobDesc = uuid;
	Vector keyValuePairs = makeWorkflowKeyValuePairs (uuid);
	updateScheduledJob (jobId, parmsObj, startDate, endTime, timeExpression, keyValuePairs, jobDesc);
 }
  private void updateScheduledJob(String jobId, IWSchKey parmsObj, Date startDate, Date endTime, String timeExpression, Vector keyValuePairs,
  		String jobDesc) {
  		updateScheduledJob (jobId, parmsObj, startDate, endTime, timeExpression, keyValuePairs,jobDesc,null);
  }
  	/**
  	 * Builds a new Job from the key, truncated start, end date and expression, and replaces the
  	 * stored job with modify, then writes the extension entry again under the same ID. If that
  	 * write fails, the modified scheduler job is not rolled back. A start time in the past is
  	 * refused before modify. A non-null errMsg is the only failure signal and becomes
  	 * SCHEDULER_FAILED.
  	 */
  	private void updateScheduledJob(String jobId, IWSchKey parmsObj, Date startDate, Date endTime, String timeExpression, Vector keyValuePairs,
  		String jobDesc,HashMap extDataMap) {
	String errMsgInfo = "TOdConstants.kERROR";
	String errMsg = null;
	String exErrMsg = "";
	String endDateStr = "";
	String kvStr = "none";
	Date scheduledItem = null;
	
	try {
	  if (fScheduler != null) {
	    endDateStr = ((endTime == null)?"no end date":(endTime.toString()));
	    kvStr = ((keyValuePairs == null)?"none":(keyValuePairs.toString()));

	    // Add this job to the scheduler
	    Key wrappedKey = fSchedulerSource.wrapKey (parmsObj);
	    Job job = fSchedulerSource.makeJob ();

	    // Make the date a multiple of second
		boolean gotStartTimeInPast = false;
	    if (startDate != null) {
	      long time_ms = startDate.getTime ();
	      long truncated_ms = time_ms - (time_ms % 1000);
		  scheduledItem = new Date(truncated_ms);
		  if (System.currentTimeMillis() > truncated_ms) {
		  	gotStartTimeInPast = true;
		  }
	    }

	    job.setKey(wrappedKey);
	    job.setScheduleDate(scheduledItem);
	    job.setEndDate(endTime);
	    job.setTimeExpression(timeExpression);

	    errMsgInfo = "***ERROR" +
				" - Failed updating scheduled job " + jobId + 
			    " for " + jobDesc + 
				" at " + scheduledItem.toString() +
			    " " + timeExpression +
			    " " + endDateStr +
				". ";
		if (!gotStartTimeInPast) {
	    fScheduler.modify (jobId, job);
	    
	      int result = addSchedToSchedExtDB(jobId, keyValuePairs, extDataMap);
		  if (result == -1) {
		    jobId = null;
		    errMsg = errMsgInfo;
		  }
		} else {
			jobId = null;
			errMsg = errMsgInfo + 
			"Schedule start time is in the past on OpenDeploy server." +
			 "Can not update schedule job for " + parmsObj.deployName +
                 " at " + scheduledItem.toString() +
                 " " + timeExpression +
                 " " + endDateStr +
                 ". ";
		}
	  }
	  else {
	    // With no scheduler, errMsgInfo has not been rebuilt yet, so the message starts with its
	    // initial literal text.
	    errMsg = errMsgInfo +
			      ". Got null scheduler handle.";
	  }

	}
	catch (SchedulerException e1) {
	  exErrMsg = e1.getMessage ();
	  errMsg = errMsgInfo + "\n" + "SchedulerException: " + exErrMsg;
	}
	catch (RemoteException e2) {
	  exErrMsg = e2.getMessage ();
	  errMsg = errMsgInfo + "\n" + "RemoteException: " + exErrMsg;
	}

	if (errMsg != null && errMsg != "") {
	  TDeploySvrEngine.log(errMsg);
      TAgentException ae1 = new TAgentException ("SCHEDULER_FAILED");
      ae1.setDetails (errMsg);
      throw ae1;
	}
	else {
	  TDeploySvrEngine.log("Successfully modified Job " + jobId +
		" for " + jobDesc +
		" at " + scheduledItem.toString() +
		" " + timeExpression +
		" " + endDateStr +
				((parmsObj.deployName != null)
				? ", instance name: " + parmsObj.deploySuffix
				: "") +
				", Key value pairs: " + kvStr +
				", Extra data: " + extDataMap);
	}
  }

  /**
   * Pausing touches only the scheduler job; the extension entry stays as it is.
   */
  public void pauseScheduledDeployment(String jobId) throws TAgentException {
    String errMsgInfo = "";
	String errMsg = null;
	String exErrMsg = "";

	errMsgInfo = "***ERROR" +
				" - Failed to pause schedule job " + jobId + ". ";

	try {
	  if (fScheduler != null) {
	    TDeploySvrEngine.log ("Pausing scheduled job " + jobId);
		  fScheduler.pause (jobId);
	  }
	  else {
	    errMsg = errMsgInfo +
			      ". Got null scheduler handle.";
	   }
	}
	catch (SchedulerException e1) {
	  exErrMsg = e1.getMessage ();
	  errMsg = errMsgInfo + "\n" + "SchedulerException: " + exErrMsg;
	}
	catch (RemoteException e2) {
	  exErrMsg = e2.getMessage ();
	  errMsg = errMsgInfo + "\n" + "RemoteException: " + exErrMsg;
	}

	if (errMsg != null && errMsg != "") {
	  TDeploySvrEngine.log(errMsg);
      TAgentException ae1 = new TAgentException ("SCHEDULER_FAILED");
      ae1.setDetails (errMsg);
      throw ae1;
	}
  }

  /**
   * Looks the job up by ID and applies the same catch-up rules as at startup; scheduler errors
   * become SCHEDULER_FAILED.
   */
  private boolean catchUpJobToCurrentTime(String jobId) throws TAgentException {
    try {
    
          TDeploySvrEngine.log ("Going to spin job " + jobId + " up to present");
          ScheduledItem si = fScheduler.get (jobId);

          return catchUpJobToCurrentTime(si);
    }
    catch (SchedulerException e1) {
      TDeploySvrEngine.log("***ERROR - SchedulerException: " + e1.getMessage ());
      TAgentException ae1 = new TAgentException ("SCHEDULER_FAILED");
      ae1.setDetails ("SchedulerException: " + e1.getMessage ());
      throw ae1;
    }
    catch (RemoteException e2) {
	  TDeploySvrEngine.log("***ERROR - RemoteException: " + e2.getMessage ());
      TAgentException ae2 = new TAgentException ("SCHEDULER_FAILED");
      ae2.setDetails ("RemoteException: " + e2.getMessage ());
	  throw ae2;
    }
  }

  /**
   * Returns true when the job still has a firing time at or after now, and false after
   * unscheduling it. A one-shot job whose date has passed is removed from both stores. A repeating
   * job's date is advanced with its time expression until it is no longer in the past; it is
   * dropped instead if its repeat count reaches zero or the end date is reached first.
   */
  private boolean catchUpJobToCurrentTime(ScheduledItem si) throws TAgentException {
    try {
	  Date present = new Date ();

      Date nextFiringDate = si.getScheduleDate ();
	  String jobId = si.getId();
	  if (!si.isRepeating()) {
		if (present.getTime() > nextFiringDate.getTime()) {
	   		TDeploySvrEngine.log("Unschedule expired one-shot Job " + jobId);
            fScheduler.unschedule (jobId);
			fSchedExtDBMgr.removeSchedExtDBEntry(jobId);
        	return false;
		}
		return true;
	  }

	  String timeExpression = si.getTimeExpression();
	  int repeatCount = si.getRepeatCount();
	  Date endDate = si.getEndDate();

	  // Advance the fire date until it is no longer in the past
	  do {
		// Example with a daily expression: next 09:00 on day 1 and now 11:00 on day 2; one step
		// gives day 2 09:00, still past; a second step gives day 3 09:00, which is kept and
		// written back with modify.
		if (nextFiringDate.getTime() >= present.getTime()) {
		  Job job = fSchedulerSource.makeJob();
		  // A negative repeat count is never decremented and stays unlimited. A repeat count of 3
		  // that skipped two firings is stored as 1.
		  if (repeatCount >= 0) {
	    	TDeploySvrEngine.log("Job " + jobId
				+ " setRepeatCount to " + repeatCount);
	    	job.setRepeatCount(repeatCount);
		  } 
		  job.setScheduleDate(nextFiringDate);
		  fScheduler.modify(jobId, job);
		  TDeploySvrEngine.log("Job " + jobId
			    + " modified with next fire date "
				+ nextFiringDate.toString());
		  return true;
		}

		nextFiringDate = fSchedulerSource.applyTimeExpression (nextFiringDate, timeExpression, null);

		// Each skipped firing uses up one repeat. A count that started at 0, or has just dropped
		// to 0, unschedules the job.
		if (repeatCount > 0) {
	    	repeatCount--;
		}
		if (repeatCount == 0) {
	   		TDeploySvrEngine.log("Repeating Job " + jobId
				+ " repeatCount is 0");
            fScheduler.unschedule (jobId);
        	return false;
		}
	  }
	  while (endDate == null || nextFiringDate.getTime() < endDate.getTime());

	  TDeploySvrEngine.log("Job " + jobId
			+ " endDate reached");
      fScheduler.unschedule (jobId);
	  fSchedExtDBMgr.removeSchedExtDBEntry(jobId);
	  return false;
    }
    catch (SchedulerException e1) {
      TDeploySvrEngine.log("***ERROR - SchedulerException: " + e1.getMessage ());
      TAgentException ae1 = new TAgentException ("SCHEDULER_FAILED");
      ae1.setDetails ("SchedulerException: " + e1.getMessage ());
      throw ae1;
    }
    catch (RemoteException e2) {
	  TDeploySvrEngine.log("***ERROR - RemoteException: " + e2.getMessage ());
      TAgentException ae2 = new TAgentException ("SCHEDULER_FAILED");
      ae2.setDetails ("RemoteException: " + e2.getMessage ());
	  throw ae2;
    }
  }

  /**
   * Catches the job up before resuming it. When catch-up finds the job stale, it has already been
   * unscheduled and this method throws "not resumed" instead of resuming.
   */
  public void resumeScheduledDeployment(String jobId) throws TAgentException {
    String errMsgInfo = "TOdConstants.kERROR";
	String errMsg = null;
	String exErrMsg = "";

	errMsgInfo = "***ERROR" +
				" - Failed to resume schedule job " + jobId + ". ";

	try {
	  if (fScheduler != null) {

             if (catchUpJobToCurrentTime(jobId)) {
                TDeploySvrEngine.log ("Resuming job " + jobId);
                 fScheduler.resume (jobId);
             }
             else {
                 errMsg = "Job "+ jobId + " not resumed";
             }
	  }
	  else {
	    errMsg = errMsgInfo +
			      ". Got null scheduler handle.";
	   }

	}
	catch (SchedulerException e1) {
	  exErrMsg = e1.getMessage ();
	  errMsg = errMsgInfo + "\n" + "SchedulerException: " + exErrMsg;
	}
	catch (RemoteException e2) {
	  exErrMsg = e2.getMessage ();
	  errMsg = errMsgInfo + "\n" + "RemoteException: " + exErrMsg;
	}

	if (errMsg != null && errMsg != "") {
	  TDeploySvrEngine.log(errMsg);
      TAgentException ae1 = new TAgentException ("SCHEDULER_FAILED");
      ae1.setDetails (errMsg);
      throw ae1;
	}
  }

  /**
   * Returns true or throws; the boolean is never false.
   */
  public boolean unscheduleDeployment(String jobId) {
	boolean result = unscheduleJob (jobId);
	return result;
  }
  
  public boolean unscheduleWorkflow(String jobId) {
	boolean result = unscheduleJob (jobId);
	return result;
  }
  
  /**
   * Removes the scheduler job first and then its extension entry. A failure in the second step is
   * reported even though the scheduler job is already gone.
   */
  private boolean unscheduleJob(String jobId) {
    String errMsgInfo = "";
	String errMsg = null;
	String exErrMsg = "";

	errMsgInfo = "***ERROR" +
				" - Failed to unschedule job " + jobId + ". ";

	try {
	  if (fScheduler != null) {
	    TDeploySvrEngine.log ("Deleting schedule job " + jobId);
		  fScheduler.unschedule (jobId);
			boolean res = fSchedExtDBMgr.removeSchedExtDBEntry(jobId);
			if (!res) {
			  errMsg = errMsgInfo +
					". Failed deleting schedule from schedule extension.";
			}
	  }
	  else {
	    errMsg = errMsgInfo +
			      ". Got null scheduler handle.";
	   }

	}
	catch (SchedulerException e1) {
	  exErrMsg = e1.getMessage ();
	  errMsg = errMsgInfo + "\n" + "SchedulerException: " + exErrMsg;
	}
	catch (RemoteException e2) {
	  exErrMsg = e2.getMessage ();
	  errMsg = errMsgInfo + "\n" + "RemoteException: " + exErrMsg;
	}

	if (errMsg != null && errMsg != "") {
	  TDeploySvrEngine.log(errMsg);
      TAgentException ae1 = new TAgentException ("SCHEDULER_FAILED");
      ae1.setDetails (errMsg);
      throw ae1;
	}
	return true;
  }

  public List getScheduledDeployments() {
	return getScheduledJobsByKind ("deployment");
  }
  
  public List getScheduledCHWorkflows() {
  	return getScheduledJobsByKind ("workflow");
  }
  
  public List getScheduledWorkflows() {
  	return getScheduledJobsByKind ("archival_workflow");
  }
  
  /**
   * Fetches every job, keeps those of the wanted kind and fills each key with its extension data.
   * It returns null, not an empty list, when there are no jobs at all or none of that kind.
   */
  private List getScheduledJobsByKind (String desiredKind) {
    String errMsgInfo = "";
	String errMsg = null;
	String exErrMsg = "";

	List joblist = null;

	errMsgInfo = "***ERROR" +
				" - Failed to get scheduled jobs. ";

	try {
	  if (fScheduler != null) {
	    if (fScheduler.size() > 0) {
		  joblist = fScheduler.getRange(0, fScheduler.size());
		  joblist = filterScheduledJobsByKind (joblist, desiredKind);
		  	if (joblist != null) {
            Iterator iter = joblist.iterator();
            ScheduledItem job = null;
            while (iter.hasNext()) {
                job = (ScheduledItem)iter.next();
				if (job != null) {
			   		// updJobWithSchedExt changes the job's key in place, so the list items are
			   		// updated even though the returned reference is not stored back.
			   		job = updJobWithSchedExt(job);
				}
            }
            if (joblist.size() == 0) {
	      		joblist = null;
            }
			}
        }
	  }
	  else {
	    errMsg = errMsgInfo +
			      ". Got null scheduler handle.";
	   }
	}
	catch (SchedulerException e1) {
	  exErrMsg = e1.getMessage ();
	  errMsg = errMsgInfo + "\n" + "SchedulerException: " + exErrMsg;
	}
	catch (RemoteException e2) {
	  exErrMsg = e2.getMessage ();
	  errMsg = errMsgInfo + "\n" + "RemoteException: " + exErrMsg;
	}

	if (errMsg != null && errMsg != "") {
	  TDeploySvrEngine.log(errMsg);
      TAgentException ae1 = new TAgentException ("SCHEDULER_FAILED");
      ae1.setDetails (errMsg);
      throw ae1;
	}
	return joblist;
  }
  
  /**
   * Returns a new list in the original order that holds only jobs of the wanted kind; a null input
   * gives null.
   */
  private static List filterScheduledJobsByKind (List scheduledJobs, String desiredKind) {
	if (scheduledJobs == null) {
	  return null;
	}
	
	ArrayList filteredJobs = new ArrayList(scheduledJobs.size());
	Iterator iter = scheduledJobs.iterator();
	ScheduledItem job = null;
	while (iter.hasNext()) {
	  job = (ScheduledItem)iter.next();
	  job = scheduledJobAsKind (job, desiredKind);
	  if (job != null) {
	    filteredJobs.add(job);
	  }
	}
	
	return filteredJobs;
 }

  /**
   * Returns null both when no job has that ID and when the job exists but is of another kind.
   */
  public ScheduledItem getScheduledJobByIDByKind (String jobID, String kind) {
	ScheduledItem job = getScheduledJob (jobID);
	return scheduledJobAsKind (job, kind);
  }
  public ScheduledItem getScheduledDeployment (String jobId) {
  	ScheduledItem job = getScheduledJob (jobId);
	return scheduledJobAsKind (job, "deployment");
  }
  
  public ScheduledItem getScheduledCHWorkflow (String jobId) {
  	ScheduledItem job = getScheduledJob (jobId);
	return scheduledJobAsKind (job, "workflow");
  }
  
  public ScheduledItem getScheduledWorkflow (String jobId) {
  	ScheduledItem job = getScheduledJob (jobId);
	return scheduledJobAsKind (job, "archival_workflow");
  }
  
  /**
   * A job whose kind is unrecognised gives a null kind and is never returned for any desired kind.
   */
  private static ScheduledItem scheduledJobAsKind (ScheduledItem job, String desiredKind) {
 	 if (job == null) {
	   return null;
	 }
	 
	Key key = job.getKey();
	String kind = getJobKind(key);
	if (desiredKind.equals(kind)) {
	  return job;
	}
	else {
  	  return null;
	}
  }
  
  /**
   * Reads the kind from PAD4: null, "" or "deployment" mean deployment; "workflow" and
   * "archival_workflow" map to themselves; any other value is logged and gives null, which the
   * listener treats as invalid.
   */
  private static String getJobKind (Key key) {
  	Map attrs = key.getAttributes();
	String kind = (String) attrs.get("PAD4");
	if (kind == null || kind.equals("") || kind.equals("deployment")) {
 	  return "deployment";
	}
	else if (kind.equals("workflow")) {
 	  return "workflow";
	}
	else if (kind.equals("archival_workflow")) {
 	  return "archival_workflow";
	}
	else {
 	  TDeploySvrEngine.log ("Got unrecognized scheulde kind: " + kind);
 	  return null;
	}
  }

  /**
   * With an empty scheduler no lookup is made and null is returned; a found job has its key filled
   * with extension data.
   */
  private ScheduledItem getScheduledJob(String jobId) {
    String errMsgInfo = "";
	String errMsg = null;
	String exErrMsg = "";

	ScheduledItem job = null;

	errMsgInfo = "***ERROR" +
				" - Failed to get schedule job " + jobId + ". ";

	try {
	  if (fScheduler != null) {
	    if (fScheduler.size() > 0) {
		  job = fScheduler.get(jobId);
		  if (job != null) {
		    job = updJobWithSchedExt(job);
		  }
	    }
	  }
	  else {
	    errMsg = errMsgInfo +
			      ". Got null scheduler handle.";
	  }
	}
	catch (SchedulerException e1) {
	  exErrMsg = e1.getMessage ();
	  errMsg = errMsgInfo + "\n" + "SchedulerException: " + exErrMsg;
	}
	catch (RemoteException e2) {
	  exErrMsg = e2.getMessage ();
	  errMsg = errMsgInfo + "\n" + "RemoteException: " + exErrMsg;
	}

	if (errMsg != null && errMsg != "") {
	  TDeploySvrEngine.log(errMsg);
      TAgentException ae1 = new TAgentException ("SCHEDULER_FAILED");
      ae1.setDetails (errMsg);
      throw ae1;
	}
	return job;
  }

  public List getScheduledDeploymentsByState(String jobState) {
	List jobList = getScheduledJobByStateAndKind (jobState, "deployment");
	return jobList;
  }
  
  public List getScheduledCHWorkflowsByState(String jobState) {
	List jobList = getScheduledJobByStateAndKind (jobState, "workflow");
	return jobList;
  }

  public List getScheduledWorkflowsByState(String jobState) {
	List jobList = getScheduledJobByStateAndKind (jobState, "archival_workflow");
	return jobList;
  }

  /**
   * Same filtering and filling as getScheduledJobsByKind, but only over jobs the scheduler reports
   * in the given state; an empty result becomes null.
   */
  private List getScheduledJobByStateAndKind(String jobState, String desiredKind) {
    String errMsgInfo = "";
	String errMsg = null;
	String exErrMsg = "";

	List joblist = null;

	errMsgInfo = "***ERROR" +
				" - Failed to get schedule jobs in job state " + jobState + ". ";

	try {
	  if (fScheduler != null) {
	    if (fScheduler.size() > 0) {
		  	joblist = fScheduler.getRangeByState(0, fScheduler.size(), jobState);
            joblist = filterScheduledJobsByKind (joblist, desiredKind);
			if (joblist != null) {
                Iterator iter = joblist.iterator();
                ScheduledItem job = null;
                while (iter.hasNext()) {
                    job = (ScheduledItem)iter.next();
					if (job != null) {
			        	job = updJobWithSchedExt(job);
					}
                }
                if (joblist.size() == 0) {
		  			joblist = null;
                }
			}
		}
    }
	else {
	    errMsg = errMsgInfo +
			      ". Got null scheduler handle.";
	   }
	}
	catch (SchedulerException e1) {
	  exErrMsg = e1.getMessage ();
	  errMsg = errMsgInfo + "\n" + "SchedulerException: " + exErrMsg;
	}
	catch (RemoteException e2) {
	  exErrMsg = e2.getMessage ();
	  errMsg = errMsgInfo + "\n" + "RemoteException: " + exErrMsg;
	}

	if (errMsg != null && errMsg != "") {
	  TDeploySvrEngine.log(errMsg);
      TAgentException ae1 = new TAgentException ("SCHEDULER_FAILED");
      ae1.setDetails (errMsg);
      throw ae1;
	}
	return joblist;
  }

  public Vector getActiveDeployments () {
    return super.getActiveSessions();
  }

  /**
   * Disposes of the scheduler and then compacts the HSQL file, which also closes fSchedulerConn.
   * Failures in either step are logged, not thrown.
   */
  public void	shutdownScheduler() {
	if (fScheduler != null) {
	  try {
	    TDeploySvrEngine.logln("Shutting down scheduler");
		fScheduler.dispose();
	  }
	  catch (Exception e) {
	    TDeploySvrEngine.log("***ERROR - Shutting down scheduler: "
			+ e.getMessage() + "\n" + TLogUtil.stackTrace(e));
	  }

		// Clean up the HSQL script file
		if (! compactHsql()) {
	  	TDeploySvrEngine.log("***ERROR - Compacting HSQL script file");
		}

	}
	else {
	  TDeploySvrEngine.log("***ERROR - No scheduler to shutdown");
	}
  }

  /**
   * Applies only to the HSQL driver. A missing size, or one Integer.parseInt rejects, becomes "2",
   * so the SQL statement only gets text that parses as an integer: "16" gives SET LOGSIZE 16.
   * Returns false only when the statement fails.
   */
  protected boolean setHsqlScriptSize() {
    TSchedulerPropertiesCfg schedProps = fAgentCfg.getSchedulerProperties();
    String className = schedProps.getClassName();
    if (className == null) {
      className = "org.hsql.jdbcDriver";
    }
	if (className.equals("org.hsql.jdbcDriver")) {
	  String hsqlScriptSize = schedProps.getHsqlScriptSize();
	  if (hsqlScriptSize == null) {
		// Default to 2MB
		TDeploySvrEngine.log("Defaulting HSQL script size to 2M");
	    hsqlScriptSize = "2";
	  }
	  else {
		try {
		  Integer.parseInt(hsqlScriptSize);
		}
		catch (NumberFormatException e0) {
		  // Default to 2MB
		  TDeploySvrEngine.log("Invalid number... defaulting to 2M");
		  hsqlScriptSize = "2";
		}
	  }
	
	  try {
		Statement stmt = fSchedulerConn.createStatement();
		TDeploySvrEngine.log("Setting HSQL max script size = " + hsqlScriptSize + "M");
		stmt.execute("SET LOGSIZE " + hsqlScriptSize);
		stmt.close();
	  }
	  catch (SQLException e) {
    	TDeploySvrEngine.log("***ERROR - SQLException: " + e.getMessage()
			+ "\n" + TLogUtil.stackTrace(e));
		return false;
      }
	}
	return true;
  }

  /**
   * Applies only to the HSQL driver and returns true at once for others. It reads the connection
   * settings again from the current configuration, closes any open scheduler connection, opens a
   * new one, runs SHUTDOWN COMPACT and closes it. It returns false on a SQL or driver-loading
   * failure.
   */
  protected boolean compactHsql() {
    TSchedulerPropertiesCfg schedProps = fAgentCfg.getSchedulerProperties();
    String className = schedProps.getClassName();
    if (className == null) {
      className = "org.hsql.jdbcDriver";
    }

	if (className.equals("org.hsql.jdbcDriver")) {
	  String dbUrl = schedProps.getDbURL();
	  String dbUser = schedProps.getDbUser();
	  String dbPassword = schedProps.getDbPassword();

		 
	  // Password may be encoded. Decode unless it is marked as clear text
	  if (dbPassword != null && dbPassword.length() > 0 && !schedProps.isClearPassword() ) {
	    String encodedPassword = dbPassword;
	    dbPassword = B64Code.decode(encodedPassword);
	    // Do not log password!!!
	  }

	  try {
		// Close scheduler connection
		if (fSchedulerConn != null && !fSchedulerConn.isClosed()) {
		  fSchedulerConn.close();
		  TDeploySvrEngine.logln("Closed HSQL jdbc connection");
		}

		// Open scheduler connection
        Class.forName(className);
        fSchedulerConn = DriverManager.getConnection(dbUrl, dbUser, dbPassword);
		TDeploySvrEngine.log("Opened HSQL jdbc connection");

		Statement stmt = fSchedulerConn.createStatement();
		stmt.execute("SHUTDOWN COMPACT");
		stmt.close();
		TDeploySvrEngine.log("Executed SHUTDOWN COMPACT");

		// Close scheduler connection
		fSchedulerConn.close();
		TDeploySvrEngine.log("Closed HSQL jdbc connection");
		TDeploySvrEngine.logln("Compacted HSQL script file");
	  }
	  catch (SQLException e) {
    	TDeploySvrEngine.log("***ERROR - SQLException: " + e.getMessage()
			+ "\n" + TLogUtil.stackTrace(e));
		return false;
      }
      catch (ClassNotFoundException e2) {
    	TDeploySvrEngine.log("***ERROR - ClassNotFoundException: " + e2.getMessage()
			+ "\n" + TLogUtil.stackTrace(e2));
		return false;
      }
	}
	return true;
  }

  /**
   * Stops the scheduler without disposing of it, so restart can call start() on the same object.
   */
  public void	stopScheduler() {
	if (fScheduler != null) {
	  try {
	    TDeploySvrEngine.logln("Stopping scheduler");
		fScheduler.stop();
	  }
	  catch (Exception e) {
	    TDeploySvrEngine.log("***ERROR - Stopping scheduler: "
			+ e.getMessage() + "\n" + TLogUtil.stackTrace(e));
	  }
	}
	else {
	  TDeploySvrEngine.log("***ERROR - No scheduler to stop");
	}
  }

  /**
   * Runs catch-up over a snapshot of all jobs taken before any are unscheduled. It returns false
   * when there are no jobs or none survive: with 5 jobs, 3 caught up and 2 stale, it logs "3 of 5"
   * and "2 of 5" and returns true. A TAgentException from one job's catch-up stops the loop and
   * propagates.
   */
  private boolean catchUpAllJobs() throws TAgentException {
     if (fScheduler == null ) {
	  TDeploySvrEngine.log("***ERROR" +
			               " - catchUpAllJobs: Null scheduler object");
    TAgentException ae0 = new TAgentException ("AGENT_INITIATOR_FAILED");
    ae0.setDetails ("catchUpAllJobs: Null scheduler object");
    throw ae0;
    }

    TDeploySvrEngine.log ("Catching up all scheduled deployments");
    long initialJobCount = 0;
    long staleJobCount = 0;
    long jobCount = 0;
    try {
      initialJobCount = fScheduler.size ();
      if (initialJobCount <= 0) {		
	TDeploySvrEngine.log("No scheduled deployments") ;
	return false;
      }
      else {
      List joblist = fScheduler.getRange(0, fScheduler.size());
      Iterator iter = joblist.iterator();
      ScheduledItem si = null;
      while (iter.hasNext()) {
	si = (ScheduledItem)iter.next();
        if (catchUpJobToCurrentTime(si)) {
			TDeploySvrEngine.log("Job " + si.getId()
				+ " is caught up");
			jobCount++;
        }
        else {
			TDeploySvrEngine.log("Job " + si.getId()
				+ " is stale and has been unscheduled");
			staleJobCount++;
        }
      }
      }
    	}
    catch (RemoteException e1) {
      TDeploySvrEngine.log("***ERROR - RemoteException: getting jobs: "
	  + e1.getMessage () + "\n" + TLogUtil.stackTrace(e1));
      TAgentException ae0 = new TAgentException ("AGENT_INITIATOR_FAILED");
      ae0.setDetails ("RemoteException: getting jobs: " + e1.getMessage ()
	  + "\n" + TLogUtil.stackTrace(e1));
      throw ae0;
    }
    catch (SchedulerException e2) {
      TDeploySvrEngine.log("***ERROR - SchedulerException: getting jobs: "
	  + e2.getMessage () + "\n" + TLogUtil.stackTrace(e2));
      TAgentException ae0 = new TAgentException ("AGENT_INITIATOR_FAILED");
      ae0.setDetails ("SchedulerException: getting jobs: " + e2.getMessage ()
	  + "\n" + TLogUtil.stackTrace(e2));
      throw ae0;
    }

    TDeploySvrEngine.log (jobCount + " of " + initialJobCount +
			      " scheduled job(s) caught up");

    if (staleJobCount > 0) {
      TDeploySvrEngine.log (staleJobCount + " of " + initialJobCount +
			      " scheduled job(s) unscheduled");
    }


    if (jobCount <= 0) {
      return false;
    }
    else {
      return true;
    }
  }
  
  /**
   * Firing of outdated jobs is turned off and every job is caught up before the scheduler starts,
   * so missed firings are skipped rather than replayed. If catch-up throws, the exception is
   * logged and start() is never reached.
   */
  public void	startScheduler() {
	if (fScheduler != null) {
	  try {
	    TDeploySvrEngine.logln("Starting scheduler");
        fScheduler.setFireOutdatedJobs(false);

		catchUpAllJobs();

		fScheduler.start();
	  }
	  catch (Exception e) {
	    TDeploySvrEngine.log(" - starting scheduler: "
			+ e.getMessage() + "\n" + TLogUtil.stackTrace(e));
	  }
	}
	else {
	  TDeploySvrEngine.log("***ERROR - No scheduler to start");
	}
  }

  /**
   * Matches the session's full name exactly, without TOdUtil.getName. A deployment past its
   * cancellable phases is refused, one already pending cancellation is left as is, and any other
   * is marked for cancellation at the end of its current phase. Returns that session, or null when
   * none is running under the name.
   */
  public TMacroDeploy stopDeployment(String deploymentName, String userComment) {
    if (deploymentName == null || deploymentName.equals("")) return null;
    TDeploySvrEngine.logBln("Received cancel request for deployment " + deploymentName);

    Vector activeList = getActiveDeployments ();
    String depName = null;
    for (int i = 0; i < activeList.size (); i++) {
      TMacroDeploy macroDeploy = (TMacroDeploy)activeList.get (i);
      depName = macroDeploy.getName ();
      if (depName.equals (deploymentName)) {
	String msg1;
	String msg2;
	if (macroDeploy.checkPassedStopDeployment()) {
	  msg1 = "Deployment " + deploymentName + " has passed all the cancellable phases.";
	  msg2 = " Cancel request denied.";
	}
	else if (macroDeploy.checkStopDeployment()) {
	  msg1 = "Deployment " + deploymentName + " is already in cancel pending state.";
	  msg2 = "Cancel will occur at end of current phase.";
	}
	else {
          macroDeploy.setStopDeployment();
	  msg1 = "Deployment " + deploymentName + " is now in cancel pending state.";
	  msg2 = "Cancel will occur at end of current phase.";
	}
	TDeploySvrEngine.log(msg1 + " " + msg2);
	macroDeploy.setMsgFromEngine(msg1 + "\n" + msg2);
	return macroDeploy;
      }
    }
    String msg1 = "Deployment " + deploymentName + " is not running. Cancel request denied."; 
    TDeploySvrEngine.log(msg1);
    return null;
  }

  /**
   * Removes the queued request before starting it. A request that carries attributes is started
   * directly under fSessionMutex with PENDSOURCE "iw_sched", after a fresh duplicate check, and
   * its failures are only logged. A request with only a key goes through startDeployment as a
   * pended run, and exceptions from there propagate.
   */
  public TMacroDeploy startPendingSession(String name)
  {
    TMacroDeploy md = null;
    TPendingDeploy pendObj = (TPendingDeploy) fPendingSessions.get (name);
    if (pendObj != null) {
      TDeploySvrEngine.logBln ("Starting pended deployment [" + name + "]");
      fPendingSessions.remove(name);
      IWSchKey schKey = pendObj.getSchKey();
      Map attrs = pendObj.getAttrs();
		  if (attrs != null) {
			  attrs.put("PENDSOURCE", "iw_sched");
		    try {
          fSessionMutex.acquire();
			    // chkDupDeploy can queue the request again if the same deployment is still
			    // running.
			    chkDupDeploy(pendObj);
          md = startMacroDeploySession((String)attrs.get("JOBID"), new Date(), attrs, null, null);			
  	    } 
        catch (TAgentException ae) {
	        TDeploySvrEngine.log("***ERROR - Failed starting pended deployment " + name);
          fSessionMutex.release();
		    }
        catch (InterruptedException mutexEx1) {
		      TDeploySvrEngine.log("***ERROR -  Mutex interrupted at startPendingSession:" + mutexEx1.getMessage());
          fSessionMutex.release();
	      }
        catch (Exception ex) {
		      TDeploySvrEngine.log("***ERROR - Failed starting pended deployment " + name);
        
          fSessionMutex.release();
        }
      }
	    else if (schKey != null) {
		  md = startDeployment (schKey, true, null, null, null, new HashMap(0));
		 }
    }
    return md;
  }

  /**
   * Picks the session type from the configuration: data deploy gives TMacroDataDeploy, remote
   * action gives TMacroRemoteAction without latches, anything else TMacroDeploy. A null or invalid
   * session becomes AGENT_INITIATOR_FAILED. SYNCH must be present: "false" runs the session on a
   * new thread, and any other value runs it in the calling thread before returning.
   */
  private TMacroDeploy startMacroDeploySession(String jobId,
	Date fireDate, Map attrs, Latch multiTierLatch, Latch proceedLatch) {
        if (TLogUtil.serverLogRollover()) {
        }
		if (multiTierLatch != null) {
			TDeploySvrEngine.log("MultiTier Latch is not null ");
		}
		else {
			TDeploySvrEngine.log("MultiTier Latch is null ");
		}

	boolean m_IsDataDeployMgr = isDataDeployConfig(attrs);
	TMacroDeploy parentSession;
	try {
	  if ( m_IsDataDeployMgr)
	 	parentSession = new TMacroDataDeploy(jobId, fireDate.toString(),
                  attrs, this, multiTierLatch, proceedLatch);
	  else if ( isRemoteActionConfig(attrs) )
	  {
	    	 TDeploySvrEngine.log("Working on a remote action config ");	 
		   	 parentSession = new TMacroRemoteAction (jobId, fireDate.toString(),
			  	attrs, this);
	  }
	  else {
		parentSession = new TMacroDeploy(jobId, fireDate.toString(),
                  attrs, this, multiTierLatch, proceedLatch);
	  }
	} catch (TAgentException ae) {
		throw ae;
	}
		
		String errStr = null;
  
		if (parentSession == null) {
      		errStr = "Sender Macro deploy is null. ";
    	}
    	else if (!parentSession.isValid()) {
      		errStr = "Sender Macro deploy is invalid. ";
    	}
    	if (errStr != null) {
	  		TDeploySvrEngine.log("***ERROR - " + errStr);
      		 TAgentException ae0 = new TAgentException ("AGENT_INITIATOR_FAILED");
 			 ae0.setDetails (errStr);
 			 throw ae0;
    	}
		
		String synchStr = (String)attrs.get("SYNCH");
        String name = (String)attrs.get("DEPLOYNAME");
        String nameWithSuffix = name + (String)attrs.get("DEPLOYSUFFIX");
		if (synchStr.equals("false")) {
			TDeploySvrEngine.log("Asynchronous deployment. "
			      + "MacroDeploy Session["
                  + jobId + "," + nameWithSuffix + "] started"); 
                  
			Thread t = new Thread(parentSession);
            t.start();
		}
		else {
			TDeploySvrEngine.log("Synchronous deployment. "
			       + "MacroDeploy Session["
			       + jobId + "," + nameWithSuffix + "] started");  
			parentSession.run();
		}
	return parentSession;
  }

  /**
   * Asks TRoutedDeployHelper whether the configuration file describes a multi-tier routed
   * deployment.
   */
  private boolean checkMultiTierRouted (String deployCfg) {
	TRoutedDeployHelper routeHelper = new TRoutedDeployHelper (deployCfg);
	boolean rc = false;
	rc = routeHelper.isMultiTierRouted ();
	return rc;
  }

  /**
   * Both callers pass the deployment name as the third argument, so the generated configuration
   * goes to the routed configuration directory as that name plus ".xml". The method creates the
   * directories, builds the route object and writes the route data into attrs as strings. It
   * returns false if a directory cannot be created, the route object is invalid, or payload or
   * TeamSite content lacks manifest format or event reporting.
   */
  private boolean processMultiTierRouted (String deployCfg, Map attrs, String deploySuffix) {
	// first set up the directories for the generated deploy configuration

    	String confdir = TDeploySvrEngine.getOdRoutedConfDir();
    	try {
      	File confDirPath = new File(confdir);
      	if (!confDirPath.exists()) {
	    	confDirPath.mkdirs();
    	}
    	}
    	catch (Exception ex) {
      	TDeploySvrEngine.log("***ERROR - Failed creating conf subdirectories."
                +"\n Error: "
                +ex.getMessage());
			return false;
    	}
	
		// Check if the config file belongs to a subdirectory. If
        // so set up the sub directory details.

    	
		String subdir = TOdUtil.getSubdir(deploySuffix);
    	// The subdirectory TOdUtil.getSubdir reports is created too, so the generated file's
    	// parent directory exists.
    	if (subdir != null) {
			String confsubdir = TDeploySvrEngine.getOdRoutedConfDir() + File.separator + subdir;
            try {
                File confDirPath = new File(confsubdir);
                if (!confDirPath.exists()) {
                   confDirPath.mkdirs();
            	}
            }
            catch (Exception ex) {
                TDeploySvrEngine.log ("***ERROR - Failed creating conf subdirectories."
                          +"\n Error: "
                          +ex.getMessage());
				return false;
            }
    	}

	String genDeployCfg = confdir + File.separator + deploySuffix + ".xml";
	TMultiTierRoutedDeploy routeObj = new TMultiTierRoutedDeploy (deployCfg, attrs, this, genDeployCfg);
	if (!routeObj.isValid()) {
		TDeploySvrEngine.log("Invalid TMultiTierRoutedDeploy Object");
		return false;
	}
	Vector endNodes = routeObj.getEndNodes ();
	String routeName = routeObj.getRouteDefinition();
	String routeClass = routeObj.getRouteClass();
	Vector routeTable =  routeObj.getRouteTable();
	Vector reComputeRouteTable =  routeObj.getReComputeRouteTable();
	Properties odNodesList = routeObj.getOdNodesList ();
	String localNodeName = routeObj.getSvrLocalNodeName ();
	boolean teamSite = routeObj.isTeamSite ();
	boolean payLoad = routeObj.isPayLoad ();
	boolean fileList = routeObj.isFileList ();
	String fileListName = routeObj.getFileListName ();
	boolean useServerNodeHost = routeObj.getUseServerNodeHost();
	boolean dnrEndTarget =  routeObj.getDnrEndTarget();
	boolean dnrDeploymentJobInitialSource =  routeObj.getDnrDeploymentJobInitialSource();
	Properties odBuiltInVars = routeObj.getOdBuiltInVars();
	String attrStr = null;
	attrStr = TOdUtil.propertiesToString(odBuiltInVars);

	String name = (String)attrs.get("DEPLOYNAME");
	// The local node name is recorded as the route's source host, and the current deployment name
	// as the originating name.
	attrs.put("SOURCEHOSTNAME", localNodeName);
	attrs.put("ORIGDEPLOYNAME", name);
	
	attrs.put("ODBUILTINVARS", attrStr);
	// Flags are stored as the strings "true" and "false", because attrs travels as string-valued
	// attributes to later tiers.
	if (teamSite) {
	 attrs.put("ISTEAMSITE", "true");
	}
	else {
	 attrs.put("ISTEAMSITE", "false");
	}
	if (payLoad) {
	 attrs.put("ISPAYLOAD", "true");
	}
	else {
	 attrs.put("ISPAYLOAD", "false");
	}
	if (useServerNodeHost) {
	 attrs.put("USESERVERNODEHOST", "true");
	}
	else {
	 attrs.put("USESERVERNODEHOST", "false");
	}
	if (dnrEndTarget) {
	 attrs.put("DNRENDTARGET", "true");
	}
	else {
	 attrs.put("DNRENDTARGET", "false");
	}
	if (dnrDeploymentJobInitialSource) {
	 attrs.put("DNRJOBINITIALSRC", "true");
	}
	else {
	 attrs.put("DNRJOBINITIALSRC", "false");
	}

	// Event report or manifest format should be turned on for multiTier routed deployment
	// if Payload or TeamSite is specified
	
	if (payLoad || teamSite) {
	  boolean isEventReport = false;
	  boolean manifestSpecified = false;
	  TDnrPropertiesCfg dnrPropertiesCfg = fAgentCfg.getDnrProperties();
	  if (dnrPropertiesCfg != null && dnrPropertiesCfg.isInfoStreamFormatManifest()==true) {
	    manifestSpecified = true;
	  } 
	  if (!manifestSpecified) {	
	    isEventReport = TDeploySvrEngine.fgEventReportingEnabled;
	  }	
	  
	  if (!manifestSpecified && !isEventReport) {
	    TDeploySvrEngine.log("08007",
	      "Event report or new manifest format should be turned on  for multiTier routed deployment ");
	    return false;
	  }
	}
	
	// For a file list deployment, the list file's full content is carried in FILECONTENT so later
	// tiers get it; otherwise the key is set to "".
	if (fileList) {
		TDeploySvrEngine.log("File List deployment name = " + fileListName);
		String fileStr = TOdFileUtil.convertFileToString (fileListName);
		TDeploySvrEngine.log("File List content " + fileStr);
		attrs.put("FILECONTENT", fileStr);
	}
	else {
		attrs.put("FILECONTENT", "");
	}

	String endNodeStr = TOdUtil.vecToPropertiesString (endNodes);
	attrs.put("ENDNODES", endNodeStr);

	
	// keep ( fromRouteNode, toRouteNode ) tuple and parse it later
	Vector routeVector = new Vector ();
	String fieldSep = ";";
	// Each route edge becomes "from;to"; an edge from node A to node B is stored as "A;B" and
	// parsed later.
	for (int i = 0; i < routeTable.size(); i++) {
		TNodeInfo nodeInfo = (TNodeInfo) routeTable.get(i);
		String str = nodeInfo.getFromNode() + fieldSep + nodeInfo.getToNode();
		routeVector.add(str);
	}

	String routeTableStr = TOdUtil.vecToPropertiesString (routeVector);
	attrs.put ("ROUTETABLE", routeTableStr);

	// keep ( fromRouteNode, toRouteNode ) tuple and parse it later
	Vector reComputeRouteVector = new Vector ();
	fieldSep = ";";
	for (int i = 0; i < reComputeRouteTable.size(); i++) {
		TNodeInfo nodeInfo = (TNodeInfo) reComputeRouteTable.get(i);
		String str = nodeInfo.getFromNode() + fieldSep + nodeInfo.getToNode();
		reComputeRouteVector.add(str);
	}

	String reComputeRouteTableStr = TOdUtil.vecToPropertiesString (reComputeRouteVector);
	attrs.put ("RECOMPUTEROUTETABLE", reComputeRouteTableStr);
	
	attrStr = null;
	attrStr = TOdUtil.propertiesToString(odNodesList);
	attrs.put("ODNODESLIST", attrStr);
	

	attrs.put("ROUTENAME", routeName);
	attrs.put("ROUTECLASS", routeClass);
	attrs.put("ROUTEDMULTITIER", "true");
	// A new UUID per call gives each multi-tier run its own route ID.
	String routeId = new TUuid().toString();
	attrs.put("ROUTEID", routeId);

	attrs.put ("GENDEPLOYCFG", genDeployCfg);
	return true;
}


/**
 * Adds an extension entry with key/value pairs only; returns 0 on success and -1 when the store
 * refuses the entry.
 */
public int addSchedToSchedExtDB(String jobId, Vector keyValuePairs) {
   HashMap extDataMap = null;
   int result = addSchedToSchedExtDB(jobId, keyValuePairs, extDataMap);
   return result;
}
	
/**
 * Only APPID, WFMODELFILENAME, EXTERNALTASKID and SENDSCHEDTOCH are copied from extDataMap into
 * the stored data; other extra keys are not persisted.
 */
public int addSchedToSchedExtDB(String jobId, Vector keyValuePairs,HashMap extDataMap) {
  TSchedExtDBData schedExtDBData = new TSchedExtDBData(keyValuePairs);
  // No extra data is passed for plain schedules
  if (extDataMap != null) {
  String appID = (String) extDataMap.get("APPID");
  schedExtDBData.setAppID(appID);
  String wfModelFileName = (String) extDataMap.get("WFMODELFILENAME");
  schedExtDBData.setWFModelFileName(wfModelFileName);
	String extTaskID = (String) extDataMap.get("EXTERNALTASKID");
  schedExtDBData.setExternalTaskID(extTaskID);
   String sendKickOffSchedToCHStr = (String) extDataMap.get("SENDSCHEDTOCH");
  schedExtDBData.setSendKickOffSchedToCHStr(sendKickOffSchedToCHStr);
  }

  TSchedExtDBEntry schedExtDBEntry = new TSchedExtDBEntry(jobId, schedExtDBData);
  boolean res = fSchedExtDBMgr.addSchedExtDBEntry(schedExtDBEntry);
  int result;
	if (!res) {
	  result = -1;
	}
	else {
	  result = 0;
	}
  
  return result;
}
	
/**
 * Stores the external task ID directly instead of reading it from an extra-data map; same 0 or -1
 * result.
 */
public int addSchedToSchedExtDB(String jobId, Vector keyValuePairs, String extTaskID) {
  TSchedExtDBData schedExtDBData = new TSchedExtDBData(keyValuePairs, extTaskID);
  TSchedExtDBEntry schedExtDBEntry = new TSchedExtDBEntry(jobId, schedExtDBData);
  boolean res = fSchedExtDBMgr.addSchedExtDBEntry(schedExtDBEntry);
  int result;
	if (!res) {
	  result = -1;
	}
	else {
	  result = 0;
	}
  
  return result;
}

/**
 * Copies the stored extension data into the job's key attributes and sets them back on the key.
 * With no stored entry it writes "" for the string fields and "false" for the forwarding flag.
 * Returns the same job object.
 */
public ScheduledItem updJobWithSchedExt(ScheduledItem job) {
	TSchedExtDBData schedExtDBData = fSchedExtDBMgr.getSchedForJobID(job.getId());
	String keyValuePairsStr;
	Vector keyValuePairs;
	String appID;
	String wfModelFileName;
	String sendKickOffSchedToCHStr;
	String extTaskID;
	if (schedExtDBData != null) {
	  keyValuePairs = schedExtDBData.getKeyValuePairs();
	  keyValuePairsStr = TOdUtil.vecToPropertiesString (keyValuePairs);
	  appID = schedExtDBData.getAppID();
	  wfModelFileName = schedExtDBData.getWFModelFileName();
	  sendKickOffSchedToCHStr = schedExtDBData.getSendKickOffSchedToCHStr()	;
	  extTaskID = schedExtDBData.getExternalTaskID(); 
	}
	else {
	  keyValuePairsStr = "";
	  keyValuePairs = new Vector(0);
	  appID = "";
	  wfModelFileName = "";
	  sendKickOffSchedToCHStr = "false";
	  extTaskID = "";
	  }
	Key key = job.getKey();
	Map attrs = key.getAttributes ();
	attrs.put ("KEYVALUES", keyValuePairsStr);
	attrs.put ("APPID", appID);
	attrs.put("WFMODELFILENAME", wfModelFileName);
	attrs.put("SENDSCHEDTOCH", sendKickOffSchedToCHStr);
	attrs.put("EXTERNALTASKID", extTaskID);
	key.setAttributes(attrs);
	
	return job;
}

/**
 * Returns null when no extension entry exists for the job.
 */
public String getExternalTaskID(ScheduledItem job) {
	TSchedExtDBData schedExtDBData = fSchedExtDBMgr.getSchedForJobID(job.getId());
	if (schedExtDBData == null) {
	  return null;
	}
	String extTaskID = schedExtDBData.getExternalTaskID();
	return extTaskID;
}
	
 /**
  * Inner, non-static class, so it uses the initiator's scheduler, extension store and mutex
  * directly.
  */
 private class TDeploySchedulerListener implements SchedulerListener {

   /**
    * Interrupt requests are only logged; the job keeps running.
    */
   public void interrupt (String jobId, Key key) throws Exception, RemoteException {
	 TDeploySvrEngine.log("interrupt() not supported yet");
   } 

   /**
    * Merges the job's extension data into its key attributes, records the original deployment name
    * as DEPLOYNAMEAPI and the kind as PAD6, then dispatches: deployments are started locally or
    * forwarded by HTTP according to SENDSCHEDTOCH, "workflow" jobs are always forwarded, and
    * "archival_workflow" jobs start the archival process. Other kinds are logged and dropped.
    */
   public void scheduledItemFired(Date fireDate, String jobId, Key key) {

	String kind = getJobKind(key);

	TSchedExtDBData schedExtDBData = fSchedExtDBMgr.getSchedForJobID(jobId);
	
	String keyValuePairsStr;
	Vector keyValuePairs;
	String appID;
	String wfModelFileName;
	String sendKickOffSchedToCHStr;
	String extTaskID;

	if (schedExtDBData != null) {
	  // A stored entry with null key/value pairs is treated as an empty list.
	  keyValuePairs = (schedExtDBData.getKeyValuePairs() == null) ? new Vector(0) : schedExtDBData.getKeyValuePairs();
	  keyValuePairsStr = TOdUtil.vecToPropertiesString (keyValuePairs);
	  appID = schedExtDBData.getAppID();
	  wfModelFileName = schedExtDBData.getWFModelFileName();
	  sendKickOffSchedToCHStr = schedExtDBData.getSendKickOffSchedToCHStr()	;
	  extTaskID = schedExtDBData.getExternalTaskID();
	}
	else {
	  keyValuePairs = new Vector(0);
	  keyValuePairsStr = "";
	  appID = "";
	  wfModelFileName = "";
	  sendKickOffSchedToCHStr = "false";
	  extTaskID = "";
	}

	String kvStr = keyValuePairsStr.equals("")?"none":keyValuePairs.toString();

	Map attrs = key.getAttributes();
	
	// Deploy name for the API calls, without a suffix
      String deployNameAPI = (String) attrs.get("DEPLOYNAME");
      attrs.put("DEPLOYNAMEAPI", deployNameAPI);
         
 	attrs.put("PAD6", kind);
        attrs.put("KEYVALUES", keyValuePairsStr);
        attrs.put ("APPID", appID);
        attrs.put ("WFMODELFILENAME", wfModelFileName);
        attrs.put ("SENDSCHEDTOCH", sendKickOffSchedToCHStr);
        attrs.put ("EXTERNALTASKID", extTaskID);
        // Only the local variable is normalised here; the map keeps whatever value was stored,
        // including null.
        if ((sendKickOffSchedToCHStr == null) || (sendKickOffSchedToCHStr.equals(""))) {
        	sendKickOffSchedToCHStr = "false";
        }
 	if("deployment".equals(kind)) {
		if (sendKickOffSchedToCHStr.equals("true")) {
   			TDeploySvrEngine.logBln("Received ControlHub scheduled deployment"
				+ " with job "
				+ jobId
				+ " at "
				+ fireDate
				+ "\nExtra data: "
				+ attrs
				+ "\nWill inform ControlHub of it and let it start the "
				+ "deployment at the appropriate OpenDeploy server.");
				firedDeployToCH(fireDate, jobId, attrs); 
		 } else {
			TDeploySvrEngine.logBln("Received scheduled deployment"
				+ " with job "
				+ jobId
				+ " at "
				+ fireDate
				+ "\nExtra data: "
				+ attrs);
				fireDeployment(fireDate, jobId, attrs);
		 }
	} else if ("workflow".equals(kind)) {
	   	TDeploySvrEngine.logBln("Received ControlHub scheduled workflow"
			+ " with job "
            + jobId
            + " at "
            + fireDate
            + "\nExtra data: "
            + attrs
            + "\nWill inform ControlHub of it and let it start the "
            + "workflow.");
        firedWFToCH(fireDate, jobId, attrs);
	} else if ("archival_workflow".equals(kind)) {
		TDeploySvrEngine.logBln("Received scheduled archival workflow"
			+ " with job "
			+ jobId
			+ " at "
			+ fireDate
			+ "\nExtra data: "
			+ attrs);
		fireWorkflow(jobId, attrs);
	} else {
		// unexpected condition
		TDeploySvrEngine.logBln("Scheulde kind: "
			+ kind
			+ " is not valid. "
			+ "Stop processing fired off scedule with job "
			+ jobId
			+ " at "
			+ fireDate
			+ "\nExtra data: "
			+ attrs);
	}    
 }

   /**
    * The archival manager is driven by the job ID alone; attrs only appear in the error logs, and
    * every failure is logged rather than thrown back to the scheduler.
    */
   private void fireWorkflow(String jobId, Map attrs) {
	TArchiveManager archMgr = TArchiveManager.getInstance();
    	try {
   		archMgr.startScheduledArchivalProcess(jobId);
   	} catch (TArchivalRunException are) {
   		TDeploySvrEngine.log("***ERROR - Failed starting scheduled job "
   			+ jobId + " for workflow"
   				+ " with parameters: " + toTruncatedString(attrs));
   	} catch (TSException tse) {
   			TDeploySvrEngine.log("***ERROR - Failed starting scheduled job "
   				+ jobId + " for workflow"
   				+ " with parameters: " + toTruncatedString(attrs));
    } catch (TArDBException adbe) {
   		TDeploySvrEngine.log("***ERROR"
   			+ " - Failed starting scheduled job " + jobId + " for workflow" + " with parameters: "
   			+ toTruncatedString(attrs));
   	}
  }

   /**
    * Posts the XML built from attrs to the URL supplied by TScheduledItemXMLForCH as a form body
    * with the single field scheduledItemData. Any answer other than HTTP 200, and any other
    * failure, is logged and not rethrown.
    */
   private void firedDeployToCH(Date fireDate, String jobId, Map attrs) {
	   TDeploySvrEngine.logBln("Starting scheduled deployment for ControlHub."
        	+ " Input parms: jobID:"
            + jobId
            + ", Firedate"
            + fireDate
            + ", Attrs: "
            + attrs
            + "\n WILL FORWARD FIRED DEPLOYMENT TO CONTROLHUB \n\n");
	try {
	 	String xmlRequest = TScheduledItemXMLForCH.getScheduledItemXMLForCH(TScheduledItemXMLForCH.DEPLOYMENT,attrs);
    	String stringURL = TScheduledItemXMLForCH.getControlHubURL();
    	if (xmlRequest == null || stringURL == null || xmlRequest.equalsIgnoreCase("") || stringURL.equalsIgnoreCase("")) {
        	Exception e = new Exception("Invalid deployment schedule request received. Create another"
            	+ "schedule and try again.");
            throw e;
        }
    	StringBuffer stringBuf = new StringBuffer();
    	// The XML is URL-encoded as UTF-8, so "<a/>" is sent as "scheduledItemData=%3Ca%2F%3E".
    	stringBuf.append("scheduledItemData=" + URLEncoder.encode(xmlRequest, "UTF-8"));
	    String postParams = stringBuf.toString();
	    URL url = new URL(stringURL);
	    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	    conn.setDoInput(true);
	    conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
		conn.setRequestMethod("POST");
	    DataOutputStream printout = new DataOutputStream(conn.getOutputStream());
	    printout.writeBytes(postParams);
		printout.flush();
		printout.close();
	    if ( conn.getResponseCode() != HttpURLConnection.HTTP_OK ) {
		   throw new IOException("I/O Error while sending scheduled deployment to ControlHub "
					+ conn.getResponseMessage()) ;
		}
		TDeploySvrEngine.logBln("Scheduled item sent to ControlHub. Check log file at ControlHub"
                 + " for status.\n");
	  	}
	  	catch (IOException ioe) {
		   	TDeploySvrEngine.log("***ERROR"
					+ " - Failed sending scheduled deployment to ControlHub"
		   			+ jobId + " for deploymemt"
					+ " with parameters: " + ioe.toString() + "\n");
			TDeploySvrEngine.log("***ERROR - Please make sure ControlHub is running.\n");
	    }
		catch (Exception exc) {
		   	TDeploySvrEngine.log("***ERROR"
					+ " - Failed sending scheduled deployment to ControlHub"
		   			+ jobId + " for deploymemt"
		   			+ " with parameters: " + exc.toString());
	    }
  }
	
   /**
    * Same form POST as firedDeployToCH, but builds the XML as a WORKFLOW item; failures are only
    * logged.
    */
   private void firedWFToCH(Date fireDate, String jobId, Map attrs) {
	   TDeploySvrEngine.logBln("Starting scheduled job for ControlHub. Input parms: jobID:"
        	+ jobId
            + ", Firedate"
            + fireDate
            + ", Attrs: "
            + attrs
            + "\n WILL FORWARD FIRED WORKFLOW TO CONTROLHUB \n\n");
	   try {
   		String xmlRequest = TScheduledItemXMLForCH.getScheduledItemXMLForCH(TScheduledItemXMLForCH.WORKFLOW,attrs);
    	String stringURL = TScheduledItemXMLForCH.getControlHubURL();
    	if (xmlRequest == null || stringURL == null|| xmlRequest.equalsIgnoreCase("") || stringURL.equalsIgnoreCase("")) {
        	Exception e = new Exception("Invalid workflow schedule request received. Create another"
            	+ "schedule and try again.");
            throw e;
        }
    	StringBuffer stringBuf = new StringBuffer();
    	stringBuf.append("scheduledItemData=" + URLEncoder.encode(xmlRequest, "UTF-8"));
	    String postParams = stringBuf.toString();
	    URL url = new URL(stringURL);
	    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	    conn.setDoInput(true);
	    conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
		conn.setRequestMethod("POST");
	    DataOutputStream printout = new DataOutputStream(conn.getOutputStream());
	    printout.writeBytes(postParams);
		printout.flush();
		printout.close();
	    if ( conn.getResponseCode() != HttpURLConnection.HTTP_OK ) {
			throw new IOException("I/O Error while sending scheduled deployment to ControlHub "
                         + conn.getResponseMessage()) ;
        }
		TDeploySvrEngine.logBln("Scheduled item sent to ControlHub. Check log file at ControlHub"
                 + " for status.\n");
     	}
     	catch (IOException ioe) {
            TDeploySvrEngine.log("***ERROR"
		            + " - Failed sending scheduled workflow to ControlHub"
		      	 	+ jobId + " for workflow"
					+ " with parameters: " + ioe.toString() + "\n");
		  	TDeploySvrEngine.log("***ERROR - Please make sure ControlHub is running.\n");
     	}
     	catch (Exception exc) {
		   	TDeploySvrEngine.log("***ERROR"
		            + " - Failed sending scheduled workflow to ControlHub"
		   			+ jobId + " for workflow"
		   			+ " with parameters: " + exc.toString());
      	}
    }
 
   /**
    * Starts a fired deployment asynchronously under fSessionMutex, using the same validation,
    * duplicate check and multi-tier handling as startDeployment. The route origin host here is the
    * short name of the local host from InetAddress, not the configured local node. Every failure
    * is logged and the mutex released, so nothing propagates back to the scheduler.
    */
   private void fireDeployment(Date fireDate, String jobId, Map attrs) {
   	 boolean macroDeployFlag = true;
     String name = (String)attrs.get("DEPLOYNAME");
     String deploySuffix = (String)attrs.get("DEPLOYSUFFIX");
	 attrs.put("JOBID", jobId);
	 // SYNCH "false" makes startMacroDeploySession run the session on its own thread, so the
	 // listener returns at once.
	 attrs.put("SYNCH", "false");

	 String deployNameWithSuffix = null;
	 if (deploySuffix == null || deploySuffix.equals("")) {
		deployNameWithSuffix = name;
	  }
     else {
      	deployNameWithSuffix = name + deploySuffix;
     }
     String deployFilePath = null;
     String localHostName = null;
     String routeOrigHostName = null;
     String routeOrigDeployName = null;
      
      try {
      	fSessionMutex.acquire();
		deployFilePath = validDeployment (name);
      	TPendingDeploy pendDeploy = new TPendingDeploy(deployNameWithSuffix, attrs);
      	chkDupDeploy(pendDeploy);
      	if (checkMultiTierRouted(deployFilePath)) {
			boolean res = processMultiTierRouted (deployFilePath, attrs, name);
		 	if (res) {
				TDeploySvrEngine.logBln("Starting Routed MultiTier deployment");
  			}
		 	else {
				TDeploySvrEngine.logBln ("Error in starting Routed MultiTier deployment");
				macroDeployFlag = false;
		 	}
		 
		}
		else {
 		if (isRouteDeploy(deployFilePath)) {
	  		routeOrigDeployName = name;
	  		try {
	  			InetAddress localHostAddr = InetAddress.getLocalHost();
          localHostName = localHostAddr.getHostName();
          localHostName = TOdUtil.getShortHostName(localHostName);
	  		}
	  		catch(IOException e) {
				localHostName = "";
	  		}
	  		routeOrigHostName = localHostName;
	  		attrs.put("PAD1", routeOrigHostName);
	  		attrs.put("PAD2", routeOrigDeployName);
	  		TDeploySvrEngine.logln("Scheduled deployment " + name + " is an originating route deployment.");
		}
		else {
	  		routeOrigDeployName = null;
	  		routeOrigHostName = null;
	  		attrs.put("PAD1", null);
	  		attrs.put("PAD2", null);
		}
		}

		TDeploySvrEngine.logBln("Starting scheduled job "
					+ jobId + " for deployment" + " " + deployNameWithSuffix + " with parameters: " + 
					toTruncatedString(attrs));
		// On a normal start the mutex stays held after this method returns; when multi-tier setup
		// fails, it is released here and no session starts.
		if (macroDeployFlag)
			 startMacroDeploySession (jobId, fireDate, attrs, null, null);
		else
		{
			TDeploySvrEngine.log("Can't start MacroDeploy");
			fSessionMutex.release();
		}
      }
	  catch (TAgentException ae) {
	  	TDeploySvrEngine.log("***ERROR - Failed starting scheduled job "
	                              + jobId + " for deployment" + " " + deployNameWithSuffix
				      + " with parameters: " + toTruncatedString(attrs));
		fSessionMutex.release();
	  }
      catch (InterruptedException mutexEx1) {
	  		TDeploySvrEngine.log("***ERROR - Failed starting scheduled job "
	                              + jobId + " for deployment" + " " + deployNameWithSuffix
				      + " with parameters: " + toTruncatedString(attrs));
            TDeploySvrEngine.log("***ERROR -  Mutex interrupted at session removal:" + mutexEx1.getMessage());
            fSessionMutex.release();
      }
	  catch (Exception ex) {
	  	TDeploySvrEngine.log("***ERROR - Failed starting scheduled job "
	                              + jobId + " for deployment" + " " + deployNameWithSuffix
				      + " with parameters: " + toTruncatedString(attrs));
		fSessionMutex.release();
	  }
	}
  }

/**
 * Formats the map as "{key=value, ...}" in its iteration order, leaving out the FILECONTENT,
 * GENDEPLOYCFG, ROUTECFGSTR, XMLDEPCFG and EADEPCFG entries, which can hold whole files. Every key
 * must be a String because of the cast.
 */
public static String toTruncatedString(Map hm) {
  StringBuffer buf = new StringBuffer ();	
  buf.append("{");
  Set entries = hm.entrySet();
  for (Iterator iter = entries.iterator(); iter.hasNext(); ) {
   Map.Entry entry = (Map.Entry)iter.next();
   Object key = entry.getKey();
   String keyStr = (String)key;
   Object value = entry.getValue();
   // Skip the bulky entries
   if ( keyStr.equals("FILECONTENT") || keyStr.equals("GENDEPLOYCFG") || keyStr.equals("ROUTECFGSTR")
   				|| keyStr.equals("XMLDEPCFG") || keyStr.equals("EADEPCFG"))
   {
   }
   else {
   buf.append(String.valueOf(key));
   buf.append("=");
   buf.append(String.valueOf(value));
   if (iter.hasNext()) {
    buf.append(", ");
   }
  }
  }
  buf.append("}");
  return buf.toString();
}

}
