package com.melvaza.deploy.engine;

import com.melvaza.cd.version.TCdVersion;
import com.melvaza.config100.TAgentConfiguration;
import com.melvaza.config100.TAllowedHostsCfg;
import com.melvaza.config100.TArchivalDBCfg;
import com.melvaza.config100.TArchivePropertiesCfg;
import com.melvaza.config100.TDatabaseCfg;
import com.melvaza.config100.TDatadeploySvrCfg;
import com.melvaza.config100.TDeployLegsCfg;
import com.melvaza.config100.TDiskCfg;
import com.melvaza.config100.TEventReportingCfg;
import com.melvaza.config100.TLogCfg;
import com.melvaza.config100.TLogRulesCfg;
import com.melvaza.config100.TNodeRestrictionCfg;
import com.melvaza.config100.TNodesConfiguration;
import com.melvaza.config100.TPropertiesCfg;
import com.melvaza.config100.TThresholdCfg;
import com.melvaza.deploy.adapters.od.iwdeploy;
import com.melvaza.deploy.event.TEventData;
import com.melvaza.deploy.event.reportingConfig.TConnection;
import com.melvaza.deploy.event.reportingConfig.TConnectionFactory;
import com.melvaza.deploy.event.reportingConfig.TEventReportingConfig;
import com.melvaza.deploy.event.reportingConfig.TJndiContext;
import com.melvaza.deploy.event.reportingConfig.TPublisher;
import com.melvaza.deploy.event.reportingConfig.TSession;
import com.melvaza.deploy.util.TFeatureManager;
import com.melvaza.deploy.util.TLogUtil;
import com.melvaza.listener100.engine.TReThread;
import com.melvaza.log.TFileLogWriter;
import com.melvaza.log.TLogger;
import com.melvaza.report100.config.TConfigurationException;
import com.melvaza.report100.config.TDatabase;
import com.melvaza.report100.config.TLog;
import com.melvaza.report100.config.TProperty;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * OpenDeploy Server Side engine startup
 *
 */
@SuppressWarnings(value = { "all" })
public class TDeploySvrEngine {
	// These are null when their role is disabled by license or debug settings, and after stop().
	private TDataDeployManager fDataDeployMgr;
	private TMacroDeployInitiator fSenderMgr;
	private TMacroDeployReceiver fReceiverMgr;
	private TMacroDeployAdministrator fAdministrator = null;
	private TAgentConfiguration fSvrCfg;
	private TNodesConfiguration fNodesCfg;
	private boolean fValid;	
	// 1000 * 60 * 2 = 120,000 ms, the delay before the first report purge. fperiod is 1000 * 60 *
	// 60 * 24 = 86,400,000 ms, one day between purges.
	private long fdelay = 1000 * 60 * 2;
	private long fperiod = 1000 * 60 * 60 * 24;
    private final static String LICENSE_TO_SEND = 
        "com.melvaza.sendenabler.TSendEnabler";
    private final static String LICENSE_TO_FAN = 
        "com.melvaza.fanenabler.TFanoutEnabler";
	// This is the process-wide engine that create() and instance() return. Most other state in
	// this class is static too and is shared by every caller.
	private static TDeploySvrEngine fgEngine = null;
	private static boolean fgAllowFanouts = false;	
	
	/** OD server file name. */
	public static String fgEngineCfg = null;
	public static String fgEngineCfgName = null;
	/** OD remote agentinfo file name. */
	public static String fgNodesCfg = null;
	public static String fgNodesCfgName = null;

	/** Event reporting configuration file name. */
	private final static String EVENT_REPORTING_CFG = "eventReportingConfig.xml";
	public static String fgEventReportCfgName = EVENT_REPORTING_CFG;

	/** Event reporting JMS configuration file name. */
	private final static String JMS_CFG = "jmsConfig.xml";
	public static String fgJMSCfgName = JMS_CFG;
	
	/** OD install path. */
	public static String fgIWOdHome = null;
	private static String fgOdInstHome = null;
	/** dir for loose OD configuration files */
	private static String fgRoutedConfDir = null;
	private static String fgRoutedConfDirName = "iwodrouter";
	/** The rmi server bind to the port where client is connecting to. */
	public static String fgDeployRmiServerBind = null;
	
	/** The host name that the rmi server should use. */
	public static String fgDjavaRmiServerHostname = null;

	/** The rmi server listen to the port where client is connecting to. */
	public static String fgBindNameOrIP = "";
	public static String fgDbgFilePathStr = null;
	/** Debug configuration properties. */
	public static TMyCfg fgDbgCfg = null;

	public static String fManualJobIdPrefix = "m";
	public static String fRouteJobIdPrefix = "r";
	public static String fManualJobIdPrefix4x = "d";
	public static int fManualJobId = 1;

	/** full path of LocaleDir */
	public static String fLocaleDirFullPath = null;
	public static String fFileEncoding = null;

	/** Access (authentication server) setup state */
	public static boolean fHasAuthenSvr = false;
	public static String fAuthenSvrSecretFileName = null;
	public static String fAuthenSvrSecretFilePath = null;
	public static int fAuthenSvrHandle = 0;
	public static boolean fUseAccessKeyFileForAdmin = false;
	public static String fASCookieType = null;
	
	/** true if operations of the OD server are disabled */
	private static boolean fgDisableOperations = false;
	//Timer used to notify user about trial license expiration
	public static Timer fgTrialExpirationTimer = null;
	
	/** Timer that purges expired event report files. */
	private static Timer fTimer = null;
	public static TIwLicense fgOdLicense = null;
	/**
	 * The customer ID defined in the license.
	 */
	public static String fgDeployLicCustomerID = null;
	
	public static boolean fgOdlicHostnameFlag = false;
	public static boolean fgMultiHostnameLic = false;
	
	public static boolean fgOdlicDomainFlag = false;
	public static boolean fgMultiDomainLic = false;

	public static boolean fgOdlicCustomerFlag = false;
	public static boolean fgCustomerIDMatch = false;
	public static boolean fgCustomerSpecificLic = false;

	/** true if event reporting is enabled in the server configuration */
	public static boolean fgEventReportingEnabled = false;
	// All JMS ports share the same default. The mutable port fields below start from these values.
	public static final int PTJMSCLILSTN = 24078;
	public static final int PTJMSCLISES = 24078;
	public static final int PTJMSJNDIDEL = 24078;
	public static final int PTJMSJNDISVR = 24078;
	public static final int PTJMSADM = 24078;
	public static final int PTJMSSVR = 24078;
	public static final int PTJMSSVRCON = 24078;
	public static final int PTJMSSVRSES = 24078;

	public static int portJmsCliLstnr = PTJMSCLILSTN;
	public static int portJmsCliSes = PTJMSCLISES;
	public static int portJmsJndiDel = PTJMSJNDIDEL;
	public static int portJmsJndiSvr = PTJMSJNDISVR;
	public static int portJmsAdmin = PTJMSADM;
	public static int portJmsSvr = PTJMSSVR;
	public static int portJmsSvrCon = PTJMSSVRCON;
	public static int portJmsSvrSes = PTJMSSVRSES;
	public static int fDeployLegs = 0;
	// -1 means no leg limit. isDeployLegLimit() tests for exactly this value.
	public static int  fgMaxDeployLegs = -1;
	public static Map fDiskThreshold = null;
	public static Object fDeployLegObject = new Object();
	public static boolean fgLoadHopiLibrary = false;
	/**
	 * Create OpenDeploy Server engine class using the OpenDeploy Server config file name.
	 *
	 * @param cfgFile configuration file name
	 *
	 * @return reference to the class
	 *
	 * @throws TAgentException on error
	 */
	public static TDeploySvrEngine create(String cfgFile, String nodesFile) throws TAgentException {
		// Only the first successful call builds the engine. Later calls return it and ignore their
		// arguments, including after stop(), because stop() does not clear fgEngine.
		if (fgEngine != null) {
			return fgEngine;
		}

		String dbgFilePath;

		// debug.properties under the install home is found only if setOdInstHome() ran first. When
		// that file exists, it replaces any debug path already placed in fgDbgFilePathStr, for
		// example one set by main().
		if (fgOdInstHome != null) {
			dbgFilePath = fgOdInstHome + File.separator + "debug.properties";
			try {
				File f = new File(dbgFilePath);
				if ( f.exists() ) {
					fgDbgFilePathStr = dbgFilePath;
				}
			} catch (SecurityException e1) {
				System.out.println("ERROR: Secrity access to " + dbgFilePath);
			} catch (NullPointerException e2) {
				System.out.println("ERROR: Null dbgFilePath");
			}
		}

		// The file names are recorded only after the constructor returns. If the constructor
		// throws, fgEngine stays null and instance() falls back to whatever names were there
		// before.
		fgEngine = new TDeploySvrEngine(cfgFile, nodesFile);
		fgEngineCfg = cfgFile;
		fgNodesCfg = nodesFile;
		return fgEngine;
	}

	/**
	 * Get the instance of OpenDeploy Server engine class.
	 *
	 * @return reference to the engine class
	 *
	 * @throws TAgentException on error
	 */
	public static TDeploySvrEngine instance() throws TAgentException {
		// Before create() has run, both names are null, so this builds the engine from null file
		// names.
		if (fgEngine == null) {
		    fgEngine = new TDeploySvrEngine(fgEngineCfg, fgNodesCfg);
		}
		return fgEngine;
	}

	/**
	 * Log a message for key {@link TLogUtil#ENG}.
	 *
	 * @param msgnum message number
	 * @param msgline message string
	 */
	public static void log(String msgnum, String msgline) {
		TLogUtil.log(TLogUtil.ENG, msgnum, msgline);
	}
	/**
	 * Log a message for key {@link TLogUtil#ENG}.
	 *
	 * @param msgline message string
	 */
	public static void log(String msgline) {
		log("", msgline);
	}

	/**
	 * Log a message (with newline) for key {@link TLogUtil#ENG}.
	 *
	 * @param msgnum message number
	 * @param msgline message string
	 */
	public static void logln(String msgnum, String msgline) {
		TLogUtil.logln(TLogUtil.ENG, msgnum, msgline);
	}
	/**
	 * Log a message (with newline) for key {@link TLogUtil#ENG}.
	 *
	 * @param msgline message string
	 */
	public static void logln(String msgline) {
		logln("", msgline);
	}

	/**
	 * Log a message (enclosed by box, with newline) for key {@link TLogUtil#ENG}.
	 *
	 * @param msgnum message number
	 * @param msgline message string
	 */
	public static void logBln(String msgnum, String msgline) {
		TLogUtil.logBln(TLogUtil.ENG, msgnum, msgline);
	}
	/**
	 * Log a message (enclosed by box, with newline) for key {@link TLogUtil#ENG}.
	 *
	 * @param msgline message string
	 */
	public static void logBln(String msgline) {
		logBln("", msgline);
	}
	/**
	 * Return the OD version.
	 *
	 * @return version string
	 */
	public static String getOdVersion() {
		return TCdVersion.getOdVersion();
	}

	/**
	 * Tell OD server to disable operations.
	 *
	 * @param disable true to disable operations of OD server
	 */
	public static void setDisableOperations(boolean disable) {
		fgDisableOperations = disable;
	}

	/**
	 * Return whether operations are disabled.
	 *
	 * @return true if operations are disabled
	 */
	public static boolean getDisableOperations() {
		return fgDisableOperations;
	}

	/**
	 * Set OD installation location.
	 *
	 * @param odInstHome OD installation location
	 */
	public static void setOdInstHome(String odInstHome) {
		fgOdInstHome = odInstHome;
	}

	/**
	 * Get OD installation location.
	 *
	 * @return OD installation location
	 */
	public static String getOdInstHome() {
		return fgOdInstHome;
	}

	/**
	 * Get OD home location.
	 *
	 * @return OD home location
	 */
	public static String getOdHome() {
		return fgIWOdHome;
	}

	/**
	 * Get OD route directory.
	 *
	 * @return OD route directory
	 */
	public static String getOdRoutedConfDir() {
		return fgRoutedConfDir;
	}

	/**
	 * Get OD route directory name.
	 *
	 * @return OD route directory name
	 */
	public static String getOdRoutedConfDirName() {
		return fgRoutedConfDirName;
	}

	/**
	 * Check if ID is licensed.
	 *
	 * @return true if ID is licensed, false otherwise.
	 */
	public static boolean isIdLicensed() {
		if (fgOdLicense != null) {
			return fgOdLicense.isIdLicensed();
		} else {
			return false;
		}
	}

	/**
	 * Check if DD is licensed.
	 *
	 * @return true if DD is licensed, false otherwise.
	 */
	public static boolean isDdLicensed() {
		if (fgOdLicense != null) {
			return fgOdLicense.isDdLicensed();
		} else {
			return false;
		}
	}

	/**
	 * Check if archival is licensed.
	 *
	 * @return true if archival is licensed, false otherwise.
	 */
	public static boolean isArchivalLicensed() {
		if (fgOdLicense != null) {
			return fgOdLicense.isArchivalLicensed();
		} else {
			return false;
		}
	}

	public static int getDeployLeg() {
		return fDeployLegs;
	}
	
	public static boolean isDeployLegLimit() {
		if (fgMaxDeployLegs == -1 ){
			return false;
		}
		else {
			return true;
		}
	}
	
	// Returns true as soon as one disk is over its threshold or cannot be measured. An entry that
	// does not parse or is negative makes the whole check return false, and disks after it are not
	// checked.
	public static boolean isDiskThreshold() {
		if (fDiskThreshold == null) {
			return false;
		}
		Collection disks = fDiskThreshold.keySet();
		Iterator diskIter = disks.iterator();
		while (diskIter.hasNext()) {
			String disk = (String) diskIter.next();
			String percentFull = (String) fDiskThreshold.get(disk);
			int percentDiskFull = 0;
			try {
				percentDiskFull = Integer.parseInt(percentFull);
			}
			catch (NumberFormatException excp) {
			    log(" Invalid value for percentDiskFull " + percentDiskFull);
			    return false;
			}
			if (percentDiskFull < 0 ) {
			    log(" Invalid value for percentDiskFull " + percentDiskFull);
			    log("percentDiskFull should be greater than 0 and less than 100");
			    return false;
			}
			int diskUsage = 0;
			iwdeploy jniIwdeployHandle = new iwdeploy();
			diskUsage = jniIwdeployHandle.getDiskUsage(disk);
			log(" Disk = " + disk + "  percentDiskFull = " + percentFull);
			// getDiskUsage() returning -2 means the path is invalid, and -1 is counted as
			// exceeded. Both block deployment rather than let it pass.
			if ( diskUsage == -2) {
				log("Invalid path = " + disk +
					    " Check your disk path ");
				return true;
			}
			log(" Disk Usage for  " + disk + " is "
					+ diskUsage + "%");
			if (diskUsage > percentDiskFull || diskUsage == -1) {
				log("Exceeded  Disk Threshold for = " + disk +
					    " percentDiskFull = " + percentFull);
				return true;
			}
				
		}
		
		return false;
	}

	public static boolean incrementDeployLeg(int num) {
		synchronized (fDeployLegObject) {
			// With no limit configured (fgMaxDeployLegs is -1), any non-negative total exceeds the
			// limit and this returns false, so a call here must be guarded by isDeployLegLimit().
			// The check and the update happen under one lock, so concurrent callers cannot both
			// pass the same check.
			if (fDeployLegs + num > fgMaxDeployLegs) {
				logln("***ERROR -  Exceeding maximum number of deployments legs DeployLegs="+fDeployLegs);
				return false;
			}
			else {
				fDeployLegs = fDeployLegs + num;
				logln(" Deployments legs after increment ="+fDeployLegs);
				return true;
			}
		}
	}
	
	public static boolean decrementDeployLeg(int num) {
		synchronized (fDeployLegObject) {
			// There is no floor here. Each call must match an earlier successful increment with
			// the same num, or the count drifts and later increments are judged against the wrong
			// total.
			fDeployLegs = fDeployLegs - num;
			logln(" Deployments legs after decrement ="+fDeployLegs);
		}
		return true;
	}

	/**
     * OD server engine constructor.
     *
     * @param cfgFile configuration file name
     *
     * @throws TAgentException on error
     */
	protected TDeploySvrEngine(String cfgFile, String nodesFile) throws TAgentException {
		fValid = true;
		fReceiverMgr = null;
		fSenderMgr = null;
		fDataDeployMgr = null;
		fSvrCfg = null;
		fNodesCfg = null;

		logln("Instantiating the OpenDeploy Server engine");
		logln("Component Version : 6.2.0.0.0 Build 69716 Melvaza 20080204");

		// Load in serverInfo config file
		try {
			fSvrCfg = new TAgentConfiguration(cfgFile, null);

			// Load in odnodes / agent info file
			if (nodesFile != null) {
				fNodesCfg = new TNodesConfiguration(nodesFile, null);
				if (!fNodesCfg.isValid()) {
					fValid = false;
					TAgentException e = new TAgentException(
								"AGENT_CONFIG_FILE." );
					if (fNodesCfg.isMultipleRepFarmSet()) {
						log("***ERROR - Multiple replicationFarmSet in odnodes File.");
						log("***ERROR - You can't have multiple replicationFarmSet in odnodes File.");
						e.setDetails("ERROR: '" + nodesFile + "' is not valid.");
					}
					else {
						log("***ERROR - Could not find file '" + nodesFile + "' "
						    + "or resulting object is not valid." );
					    e.setDetails("ERROR: '" + nodesFile + "' is not valid.\n" + fNodesCfg.toString());
					    logln("***ERROR - " + fNodesCfg.toString());
					}
					throw e;
				}
			}

			// If allowedHosts is not defined in the config file,
			// then we log and error that the
			// agent is not configured properly
			if (fSvrCfg.getAllowedHosts() == null) {
				fValid = false;
				TAgentException e = new TAgentException(
							"AGENT_CONFIG_FILE." );
				log("***ERROR - no allowedHosts defined. This server"
				    + " is unable to receive deployments.");
				e.setDetails("***ERROR - missing required allowedHosts element in "
					+ cfgFile);
				throw e;
			}
			
			//Thresholds defined ? 
			TThresholdCfg thresholdCfg = fSvrCfg.getThreshold();
			if ( thresholdCfg != null ) {
				TDeployLegsCfg deployLegs = thresholdCfg.getDeployLegsCfg();
				if ( deployLegs  != null ) {
					String deployLegLimit = deployLegs.getDeploymentLegs();
					//Does element deployLegLimit has a value
					if (deployLegLimit == null || deployLegLimit.equals("")) {
						fgMaxDeployLegs = -1;
					}
					else {
						// The limit must be a positive integer. An empty or missing value means no
						// limit (-1), and 0 or a negative value stops startup.
						fgMaxDeployLegs = Integer.parseInt(deployLegLimit);
						// a limit of zero or less is rejected
						if (fgMaxDeployLegs >  0) {
							log("Deployment Leg limit = "+deployLegLimit);
						}
						else {
							TAgentException e = new TAgentException(
									"AGENT_CONFIG_FILE." );
							log("***ERROR - Incorrect value for deployLegLimit. This server"
							    + " is unable to receive deployments.");
							e.setDetails("***ERROR - Incorrect value for  deployLegLimit ");
							throw e;
						}
					}
				}
				TDiskCfg diskCfg = thresholdCfg.getDiskCfg();
			if ( diskCfg != null) {
				fDiskThreshold = diskCfg.getDiskInfo();
				int percentDiskFull = 0;
				Collection disks = fDiskThreshold.keySet();
				Iterator diskIter = disks.iterator();
				while (diskIter.hasNext()) {
					String disk = (String) diskIter.next();
					String percentFull = (String) fDiskThreshold.get(disk);
					try {
						percentDiskFull = Integer.parseInt(percentFull);
					}
					catch (NumberFormatException excp) {
						TAgentException e = new TAgentException(
								"AGENT_CONFIG_FILE." );
						log("***ERROR - Invalid value for percentDiskFull "+
							" This server"
						    + " is unable to receive deployments.");
						e.setDetails("***ERROR - Incorrect value for  percentDiskFull ");
						throw e;
					}

					// Only negative values are rejected here. The first bad entry throws, and
					// fDiskThreshold keeps the map that was just read.
					if (percentDiskFull < 0 ) {
				    	log(" Invalid value for percentDiskFull " + percentDiskFull);
				    	log("percentDiskFull should be greater than 0 and less than 100");
						TAgentException e = new TAgentException(
								"AGENT_CONFIG_FILE." );
						log("***ERROR - Invalid value for percentDiskFull "+
								percentDiskFull + " This server"
						    + " is unable to receive deployments.");
						e.setDetails("***ERROR - Incorrect value for  percentDiskFull ");
						throw e;

		}

				}
			}
			}
			// If a host restriction has no or empty allowedDirectories,
			// then we log and error that the
			// agent is not configured properly
			TAllowedHostsCfg allowedHostsCfg = fSvrCfg.getAllowedHosts();
			// Every host restriction needs at least one allowed directory. The first host without
			// one stops startup.
			Enumeration allowedHostsEnum = allowedHostsCfg.getEnumeration();
			while (allowedHostsEnum.hasMoreElements()) {
				TNodeRestrictionCfg nodeRestrict = (TNodeRestrictionCfg)
							allowedHostsEnum.nextElement();
				Vector allowedDirsSet = nodeRestrict.getAllowedDirectoriesSet();
				if (    allowedDirsSet == null ||
					    allowedDirsSet.size() == 0) {
					fValid = false;
					TAgentException e = new TAgentException(
								"AGENT_CONFIG_FILE." );
					String errMsg = "";

					if (allowedDirsSet == null) {
						errMsg = "no allowedDirectories defined ";
					} else {
						errMsg = "allowedDirectories is empty  ";
					}

					log("***ERROR - " + errMsg + " This server is unable to"
					    + " receive deployments.");
					e.setDetails("***ERROR - " + errMsg + cfgFile);
					throw e;
				}
			}

			// Load in development (debug) configuration parameters
			if (fgDbgFilePathStr != null) {
				// The debug file is read inside this try, so a missing or unreadable debug file is
				// reported with the messages that name cfgFile and nodesFile.
				fgDbgCfg = new TMyCfg(fgDbgFilePathStr);
			}

		} catch (FileNotFoundException e) {
			fValid = false;
			TAgentException ee = new TAgentException(
					    "AGENT_CONFIG_FILE." );
			log("***ERROR - Could not find file " + cfgFile + " or "
				+ nodesFile);
			ee.setDetails("ERROR: Could not find file " + cfgFile + " or "
				+ nodesFile);
			throw ee;

		} catch (IOException ee) {
			fValid = false;
			TAgentException e = new TAgentException( "AGENT_CONFIG_FILE." );
			log("***ERROR - Could not read file " + cfgFile + " or "
				+ nodesFile);
			e.setDetails("ERROR: Could not read file " + cfgFile + " or "
				+ nodesFile);
			throw e;
		}

		// Validity is checked only after all the parsing above, so configuration errors found
		// inside the try are reported first.
		if (!fSvrCfg.isValid()) {
			fValid = false;
			TAgentException exception = new TAgentException(
	    			"AGENT_CONFIG_FILE." );
			log("***ERROR - Failed processing cfg file " + cfgFile + " or "
				+ nodesFile);
			exception.setDetails("ERROR: Failed processing cfg" +
				" file " + cfgFile + " or " + nodesFile);
			throw exception;
		}

		// Determine capabilities from the license and debug properties
		boolean enableReceiving = true;
		boolean enableSending = false;
		boolean allowFanouts = false;
		boolean enableAdmin = false;
		boolean enableDataDeploy = false;
		fgAllowFanouts = false;

		if ( fgOdLicense != null ) {
			if ( fgOdLicense.isReceiverLicense() ) {
				enableSending = false;
			} else {
				enableSending = true;
			}

			if ( fgOdLicense.isEasyLicense() ) {
				allowFanouts = false;
				fgAllowFanouts = false;
				// An EasyDeploy license requires fgOdInstHome to be set and to match fgIWOdHome,
				// ignoring case. The odHome debug override below is applied only after this check.
				if ( !fgOdInstHome.equalsIgnoreCase(fgIWOdHome) ) {
					TAgentException e = new TAgentException("AGENT_INITIATOR_FAILED");
					log("***ERROR - EasyDeploy license does not allow startup of multiple OD instances");
					e.setDetails("***ERROR - EasyDeploy license does not allow startup of multiple OD instances");
					throw e;
				}
			} else {
				allowFanouts = true;
				fgAllowFanouts = true;
			}
		}

		String property = null;
		// Debug properties can only switch features on. Only the exact value "y" counts, and a
		// missing property leaves the license result as it is.
		if (fgDbgCfg != null) {
			property = fgDbgCfg.getProperty("enableSending");
			if (property != null && property.equals("y")) {
				enableSending = true;
			}

			property = fgDbgCfg.getProperty("enableReceiving");
			if (property != null && property.equals("y")) {
				enableReceiving = true;
			}

			property = fgDbgCfg.getProperty("enableAdmin");
			if (property != null && property.equals("y")) {
				enableAdmin = true;
			}

			property = fgDbgCfg.getProperty("allowFanouts");
			if (property != null && property.equals("y")) {
				// Only the local flag is raised here. fgAllowFanouts keeps the license value, so
				// getFanoutEnabler() can report false while the initiator was built with fan-out
				// allowed.
				allowFanouts = true;
			}

			property = fgDbgCfg.getProperty("odHome");
			if (property != null) {
				fgIWOdHome = property;
			}

			property = fgDbgCfg.getProperty("enableDataDeploy");
			if (property != null && property.equals("y")) {
				enableDataDeploy = true;
			}

			// Reset on every construction so that a stub setting left over from an earlier debug
			// configuration does not carry over.
			TMacroDeploy.fgRunStub = false;
			property = fgDbgCfg.getProperty("runStub");
			if (property != null && property.equals("y")) {
				TMacroDeploy.fgRunStub = true;
			}

			property = fgDbgCfg.getProperty("test_path_to_register");
			if (property != null) {
				TPathRegistry.setEnabled(true);
				TPathRegistry pathReg = TPathRegistry.getSingleton();
				// Registers a test path under a fixed id with a value of 2 * 1000, that is 2000.
				boolean isRegistered = pathReg.checkAndAdd(property, "uuid12345", 2*1000);
				if (isRegistered) {
					System.out.println("TEST: registered path " + property);
				}
			}

			property = fgDbgCfg.getProperty("test_print_odconflistings");
			if (property != null) {
				System.out.println("TEST: TConfLister.printOdConfListings of "
					+ property);
				TConfLister.printOdConfListings(property);
			}
		}

		// Initializes the locale directory, file locale and file encoding
		int result = TLibInit.initLocaleDir(fFileEncoding, fLocaleDirFullPath);
		if (result == 0) {
			logln("*** I18N initialization done ***");
		} else {
			fValid = false;
			String[] parms = {fFileEncoding, fLocaleDirFullPath};
			logln("***ERROR - Failed I18N initialization, file encoding: " +
				parms[0] + ", locale directory: " + parms[1]);
			TAgentException exception = new TAgentException(
	    			"LIB_INIT_LOCALE_DIR_FAILED");
			exception.setDetails("***ERROR - Failed to I18N initilaization, file encoding: " +
				fFileEncoding + ", locale directory: " + fLocaleDirFullPath);
			throw exception;
		}
		TFeatureManager.initialize();

		/* Initializes OD Access */
		log("*** Start access setup ***");
        //Check whether the secret file exists before calling
        //  TLibInit.initAuthenSvr().
		String authenSvrSecretFilePath =
			getOdInstHome() + File.separator + "etc" +
			File.separator + fAuthenSvrSecretFileName;

		fAuthenSvrSecretFilePath = null;
		try {
			File f = new File(authenSvrSecretFilePath);
			if ( f.exists() ) {
				fAuthenSvrSecretFilePath = authenSvrSecretFilePath;
				log("Access key file " + fAuthenSvrSecretFilePath + " exists.");
			}
		} catch (Exception e) {
			fAuthenSvrSecretFilePath = null;
		}

		//now that we know whether the file exists or not we can decide
		//whether or not to call the function initAuthenSvr()
		if(fAuthenSvrSecretFilePath == null){
			log("Access key file " + authenSvrSecretFilePath + " does not exist.");
			logln("*** Not doing access setup ***");
            fHasAuthenSvr = false;
		}
		else {
			String pluginInfo = "";
			fAuthenSvrHandle =
				TLibInit.initAuthenSvr(pluginInfo, fAuthenSvrSecretFilePath,
										fASCookieType);
			// Only a positive handle counts as success. A failed access setup is logged but does
			// not stop startup.
			if (fAuthenSvrHandle > 0) {
				logln("*** Access setup done ***");
				fHasAuthenSvr = true;
			} else {
				logln("*** Failed access setup ***");
				fHasAuthenSvr = false;
			}
		}
		logln("*** useAccessKeyFileForAdmin is " +
			fUseAccessKeyFileForAdmin);

		// Initializes the event reporting system.
        TEventReportingConfig odCfg = null;
		TEventReportingCfg eventReportingCfg;
		eventReportingCfg = fSvrCfg.getEventReporting();
		if ( eventReportingCfg != null) {
			String cfgPath = eventReportingCfg.getCfgPath();
			String enabled = eventReportingCfg.getEnabled();
			if ( cfgPath != null && enabled != null && enabled.equalsIgnoreCase("yes")) {
				// The flag is set before the file is loaded, so a parse or I/O error leaves event
				// reporting marked enabled. The purge timer below is still scheduled.
				fgEventReportingEnabled = true;
			    try {
		            odCfg = TEventReportingConfig.load(
		            		cfgPath);
		            initPublisherConfiguration(odCfg);
		        } catch (TConfigurationException e) {
		            logBln("***ERROR - Error parsing event reporting config file '" +
		                    cfgPath + "'.");
		            log("*** Reason: " + e.getLocalizedMessage());
		            logln("*** Can't initialize event reporting system. ***");
		        } catch (FileNotFoundException e) {
		            logBln("***ERROR - Unable to find event reporting config file '" +
		            		cfgPath + "'.");
		            log("*** Reason: " + e.getLocalizedMessage());
		            logln("*** Can't initialize event reporting system. ***");
		        } catch (IOException e) {
		            logBln("***ERROR - I/O error reading event reporting config file '" +
		            		cfgPath + "'.");
		            log("*** Reason: " + e.getLocalizedMessage());
		            logln("*** Can't initialize event reporting system. ***");
		        }
			} else if ( cfgPath == null && enabled != null && enabled.equalsIgnoreCase("yes")) {
				log("***ERROR - Event reporting is configurated with no configuration path.");
				logln("*** Event reporting can not be started ***");
			} else {
				logln("*** Event reporting is configurated to be disabled ***");
			}
		} else {
			logln("*** Event reporting is not configured. It will not be enabled. ***");
		}
		//Check and set the archive properties.  We need to get them 
		//from the server config file and add them to odCfg which might hold
		//nothing.
		TArchivePropertiesCfg archiveProperties = fSvrCfg.getArchiveProperties();
		if ( archiveProperties != null ) {

			boolean enabled = archiveProperties.getEnabled();
			if (enabled ) {
				if (odCfg == null) {
					odCfg = new TEventReportingConfig();
				}
				TArchivalDBCfg dbCfg = archiveProperties.getArchivalDB();
				if ( dbCfg != null ) {
					Enumeration logs = dbCfg.getLogs();
					while( logs != null && logs.hasMoreElements() ) {
						TLogCfg log = (TLogCfg) logs.nextElement();
						TLog newLog = new TLog(log.getName(), log.getLogPath());
						newLog.setAppend(log.getAppend());
						odCfg.addLog(newLog);
					}
					Enumeration databases = dbCfg.getDatabases();
					while ( databases != null && databases.hasMoreElements() ) {
						TDatabaseCfg dbms = (TDatabaseCfg) databases.nextElement();
						TDatabase newDb = 
							new TDatabase( dbms.getName(), 
							               dbms.getClassName(), 
							               dbms.getConnectionString());
						Enumeration properties = dbms.getProperties();
						while ( properties != null && properties.hasMoreElements() ) {
							TPropertiesCfg prop = (TPropertiesCfg) properties.nextElement();
							TProperty newProp = new TProperty( prop.getName(), prop.getValue() );
							newDb.addProperty(newProp);
						}
						odCfg.addDatabase(newDb);
					}
				}
				
			} else {
				logln("*** Archive module is configurated to be disabled ***");
			}
			
		} else {
			logln("*** Archival module is not configured. It will not be enabled. ***");
		}
		
		if ( fgEventReportingEnabled ) {
			// The timer runs as a daemon, so it does not keep the JVM alive. The first purge runs
			// 2 minutes after startup and then once every 24 hours.
			fTimer = new Timer(true);
			fTimer.schedule(new CheckReportingEvent(this),fdelay,fperiod);  
		}

		// Obtain the OpenDeploy Server DataDeploy config class
		TDatadeploySvrCfg datadeploySvrCfg = fSvrCfg.getDatadeploySvrCfg();

		// Create the DataDeploy module
		fDataDeployMgr = TDataDeployManager.SetUpDdModule(datadeploySvrCfg, this);

		// Construct our OpenDeploy Server layers
		try {
			// If we are a Sender, then we need to instantiate
			// a TMacroDeployInitiator object
			if (enableSending) {
				logln("*** OpenDeploy Server is a sender ***");
				fSenderMgr = new TMacroDeployInitiator(
							fSvrCfg, this, allowFanouts);
		        if (!fSenderMgr.isValid()) {
		        	fValid = false;
		        }
			}
			else {
				logln("*** OpenDeploy Server is NOT a sender ***");
			}

			// If we are a Receiver, then we need to instantiate
			// a TMacroDeployReceiver object
			if (enableReceiving) {
				logln("*** OpenDeploy Server is a receiver ***");
				fReceiverMgr = new TMacroDeployReceiver(fSvrCfg, this);
			}
			else {
				logln("*** OpenDeploy Server is NOT a receiver ***");
			}

			if (enableAdmin) {
				fAdministrator = new TMacroDeployAdministrator(fSvrCfg, this);
				logln("*** Melvaza internal admin enabled ***");
			}

			if (allowFanouts) {
				logln("*** Fan-out capability enabled ***");
			} else {
				logln("*** Fan-out capability not allowed ***");
			}

			//use the routed conf dir always
			fgRoutedConfDir = getOdInstHome() + File.separator +
				"conf" + File.separator + fgRoutedConfDirName;

		} catch (TAgentException e) {
			throw e;
		}
	}
	
	/**
	 * Deletes event report files older than the configured days to live
	 * and removes report directories left empty.
	 */
	private static class CheckReportingEvent extends TimerTask {
		private final TDeploySvrEngine engine;
		private int daystolive;
		
		private CheckReportingEvent(TDeploySvrEngine engine) {
			this.engine = engine;
			// The purge keeps 2 days of report files unless daysToLive is set. A non-numeric value
			// makes the constructor throw.
			daystolive = 2;
			if (engine.fSvrCfg.getEventReporting().getDaysToLive() != null)
				daystolive = Integer.parseInt(engine.fSvrCfg.getEventReporting().getDaysToLive());
		}
		public void run() {
			try {
			File reportDir = new File (fgOdInstHome + File.separator +
					"ReportData");
				// If ReportData does not exist, list() returns null and the loop throws. The catch
				// below only logs the message, and the next run tries again.
				String dirlist[] = reportDir.list(); 
		        long currentTime = System.currentTimeMillis();
		        // Long arithmetic keeps the cutoff from overflowing; an int product would wrap
		        // once daystolive passes 24. With the default of 2 days the cutoff is 2 ×
		        // 86,400,000 = 172,800,000 ms, that is 48 hours before now.
		        long checkTime = currentTime - 86400000L*daystolive;
		        for (int j = 0; j <dirlist.length; j++) {
		        	File eventDir = new File(fgOdInstHome + File.separator +
								"ReportData" + File.separator + dirlist[j]);
		        	String eventList[] = eventDir.list();
		        	for (int i = 0; i < eventList.length; i++) {
			        	String filename = eventList[i];
			        	if(filename.indexOf(".xml") > 0 ) {
			        		// Report file names must begin with a millisecond timestamp that ends
			        		// at the first 'T'. A name with no 'T' or with a non-numeric prefix
			        		// throws, and that ends the whole sweep at the catch below.
			        		long fileTime = Long.parseLong(filename.substring(0,filename.indexOf("T")));
			        		if (fileTime < checkTime) {
			        			File oldEvent = new File(fgOdInstHome + File.separator +
										"ReportData" + File.separator + dirlist[j] + File.separator + filename);
			        			oldEvent.delete();
			        		}
			        	}
		        	}
		        	// A report directory is removed only when nothing is left in it after old
		        	// files are deleted.
		        	if (eventDir.list().length < 1) eventDir.delete();
		        }
			}
		    catch (Exception e) {logln(e.getMessage());}
		}
	}

	
	/**
	 * Set the event data options from the OpenDeploy publisher found
	 * in the event reporting configuration.
	 * 
	 * @param odCfg The event reporting configuration.
	 */
	private void initPublisherConfiguration( TEventReportingConfig odCfg ) {
		Collection jndiCollection = odCfg.getJndiContexts();
		Iterator it = jndiCollection.iterator();
		while( it.hasNext() ) {
			TJndiContext jndi = (TJndiContext) it.next();
			Collection conFactoryCollection = jndi.getConnectionFactories();
			Iterator it2 = conFactoryCollection.iterator();
			while( it2.hasNext() ) {
				TConnectionFactory conFactory = (TConnectionFactory) it2.next();
				Collection conCollection = conFactory.getConnections();
				Iterator it3 = conCollection.iterator();
				while( it3.hasNext() ) {
					TConnection con = (TConnection) it3.next();
					Collection sessionCollection = con.getSessions();
					Iterator it4 = sessionCollection.iterator();
					while( it4.hasNext() ) {
						TSession session = (TSession) it4.next();
						// Only the first session that has a publisher with this name is used. If
						// no session has one, the TEventData settings stay untouched.
						TPublisher pub = session.getPublisher("openDeployPublisher");
						if ( pub != null ) {
							// Set the general values from the publisher found in the configuration file.
							TEventData.setDebug( pub.isDebug() );
							TEventData.setUseSubEvents( pub.useSubMessages() );
							TEventData.setMsgDaysToLive( pub.getDaysToLive() );
							TEventData.setUseBatchMessages( pub.useBatchedMessages() );
							TEventData.setBatchMessageSize( pub.getMsgBatchSize() );
							return;
						}
					}
				}
			}
		}
	}

	/**
     * Check if the engine is properly initialized.
     *
     * @return true if engine is OK, false otherwise.
     */
	public boolean isValid() {
		return fValid;
	}

	/**
	 * Get OpenDeploy Server config class.
	 *
	 * @return OpenDeploy Server config class
	 */
	public TAgentConfiguration getSvrCfg() {
		return fSvrCfg;
	}
	/**
	 * Get OpenDeploy Server initiator class.
	 *
	 * @return OpenDeploy Server initiator class
	 */
	public TMacroDeployInitiator getInitiator() {
		return fSenderMgr;
	}

	/**
	 * Returns true if we are configured for event reporting.
	 * @return boolean true if we are configured for event reporting.
	 */
	public boolean isEventReportEnabled() {
		return fgEventReportingEnabled;
	}

	// This only works when the engine is a sender. fSenderMgr is null on a receive-only engine and
	// after stop().
	public TSchedExtDBMgr getSchedExtDBMgr() {
		return fSenderMgr.getSchedExtDBMgr();
	}
	/**
	 * Get OpenDeploy Server receiver class.
	 *
	 * @return OpenDeploy Server receiver class
	 */
	public TMacroDeployReceiver getReceiver() {
		return fReceiverMgr;
	}

	public TMacroDeployAdministrator getAdministrator() {
		return fAdministrator;
	}

	/**
	 * Get OpenDeploy Server DataDeploy manager class.
	 *
	 * @return OpenDeploy Server DataDeploy manager class
	 */
	public TDataDeployManager getDataDeployManager() {
		return fDataDeployMgr;
	}

	/**
     * Get OpenDeploy Server nodes config class.
     *
     * @return OpenDeploy Server nodes config class
     */
	public TNodesConfiguration getNodesCfg() {
		return fNodesCfg;
	}

	// Returns the license result only. The allowFanouts debug override does not change this value.
	public boolean getFanoutEnabler() {
		return fgAllowFanouts;
	}

	/**
     * Refresh OD (engine) configuration.
     *
     * @param cfgFile OD (engine) configuration file
     *
     * @throws TAgentException if an error occurs
     */
	public void refreshSvrCfg(String cfgFile, String nodesFile)
			throws TAgentException {
		// Make sure the server log exists
		TLogUtil.checkServerLogExist();
		logln("Refreshing OpenDeploy Server configuration");
		TAgentConfiguration tempAgtCfg = null;
		TNodesConfiguration tempNodesCfg = null;
		TAgentException e = new TAgentException("AGENT_CONFIG_FILE.");
		try {
			if (cfgFile != null) {
				tempAgtCfg = new TAgentConfiguration(cfgFile, null);
			}
		} catch (FileNotFoundException ex) {
			logln("***ERROR - Could not find file " + cfgFile);
			e.setDetails("ERROR: Could not find file " + cfgFile);
			throw e;
		}
		if (nodesFile != null) {
			tempNodesCfg = new TNodesConfiguration(nodesFile, null);
		}

		// A refresh needs both files, and both must parse as valid. A null nodesFile therefore
		// always fails the refresh, and nothing is swapped in.
		if (tempAgtCfg  != null && tempAgtCfg.isValid() &&
				tempNodesCfg != null && tempNodesCfg.isValid()) {
			TLogRulesCfg logRulesCfg = tempAgtCfg.getLogRules();
			// Default values are used when the file has no log rules: 32,768,000 bytes per log
			// (31.25 MiB) and at most 9999 archived logs.
			long serverRollSize = 32768000L;
			long serverMaxBackupIndex = 9999L;
			String serverLogDir = null;
			String serverLogLevel = "VERBOSE";
			String serverGRC = "NO";

			if (logRulesCfg != null) {
				serverRollSize = logRulesCfg.getMaxBytes();
				serverMaxBackupIndex = logRulesCfg.getMaxBackupIndex();
				serverLogDir = logRulesCfg.getDirectoryString();
				serverLogLevel = logRulesCfg.getLogLevelString();
				serverGRC = logRulesCfg.getGrcString();
			}
			//Since logRollSize is optional -specifying 0 size means default 
			if (serverRollSize <= 0) {
				serverRollSize = 32768000L;
			}

			//Since MaxLogArchiveNumber  is optional. maximum maxBackupIndex
			if (serverMaxBackupIndex < 1 || 
					serverMaxBackupIndex > 9999L) {
				// An archive count of 0 means not specified. Any value outside 1 to 9999 falls
				// back to 9999.
				if (serverMaxBackupIndex == 0) {
					logln("The maximum archive number for the logs is not specified or is specified as 0");
				} else {
					logln("The specified maximum archive number for the logs is " + serverMaxBackupIndex + ". " +
					      "It should be in the range 1 to 9999. ");
				}
				serverMaxBackupIndex = 9999L;
				logln("So using the default number of "+serverMaxBackupIndex+".");
			}
			serverLogLevel = TLogUtil.chkAndSetLogLevel(serverLogLevel);
			if (serverLogLevel.equals("UNSPECIFIED")){
				serverLogLevel = "VERBOSE";
			}
			if (serverGRC.equals("UNSPECIFIED")){
				serverGRC = "NO";
			}

			if (serverLogDir != null && serverLogDir != ""){

				File logDirFile = new File(serverLogDir);
				// Server log directory specified in server cfg file must exist.
				if (!logDirFile.exists()) {
					logln("Server log directory " + serverLogDir +
							" specified in server config file does not exist.\n"
							+ "Continuing to use the current log directory " +
							TLogUtil.serverLogDirStr);
					serverLogDir = null;
				} else {
					logln("Using server log directory " + logDirFile
							+ " specified in server config file.");
				}
			} else {
				serverLogDir = null;
				logln("No log file directory was given in the server configuration "
						+ "file.\nContinuing to use the current log directory, "
						+ TLogUtil.serverLogDirStr);
			}

			/*------------------------------------------------------
                If log directory is given, create new server log file
                with the same name in the new directory
			  --------------------------------------------------------*/
			if (serverLogDir != null) {
				boolean recvOnly;
				// The name of the server log depends on whether this engine has a sender. It is
				// computed before the directory switch so the log keeps its name.
				if (fSenderMgr == null) {
					recvOnly = true;
				} else {
					recvOnly = false;
				}
				String serverLogName = TLogUtil.serverLogName(recvOnly);
				String serverLogPathName = serverLogDir + File.separator +
						serverLogName;

				if (! serverLogDir.equals(TLogUtil.serverLogDirStr)) {
					logln ("Switching server log file to " +
							serverLogPathName + ".");
					TLogger logger = new TLogger();
					logger.setLogMode(31);
					try {
						TFileLogWriter fileWriter =
								new TFileLogWriter(serverLogPathName);
						if (fileWriter == null || !fileWriter.isValid()) {
							logln("***ERROR - Could not create log manager for" +
									" server log.\nError message: null or invalid file writer.\n"+
									"Retaining the previous log manager.");
						} else {
							fileWriter.setLogMode(31);
							logger.addLogWriter(fileWriter);
							logger.debugEvent("BEGIN LOG: Logfile [" +
									serverLogPathName +"] ---------\n");
							logger.flushAll();
							logln("Closing this OpenDeploy Server log file\n"
									+ ".New OpenDeploy Server log file is " +
									serverLogPathName);
							// The old logger is closed only after the new writer is known to be
							// valid. A failed switch keeps logging to the previous file.
							if (TLogUtil.serverLogger != null) {
								TLogUtil.serverLogger.flushAll();
								TLogUtil.serverLogger.closeAll();
								TLogUtil.serverLogger = null;
							}
							TLogUtil.serverLogger = logger;
							TLogUtil.serverLogFilePathStr = serverLogPathName;
							TLogUtil.serverLogDirStr = serverLogDir;
						}
					} catch (Exception exp) {
						logln("***ERROR - Could not create log manager for" +
								" server log.\nError message: " + exp.getMessage() + "\n"+
								"Retaining the previous" + " log manager.");
					}
				} else {
					logln("Log file path has not changed.  Continuing to use" +
							" the current log, " + TLogUtil.serverLogFilePathStr);
				}
			}

			//Set the current value with the configured values
			TLogUtil.serverCfgRollSize = serverRollSize;
			TLogUtil.serverMaxBackupIndex = serverMaxBackupIndex;
			TLogUtil.serverLogLevel = serverLogLevel;
			TLogUtil.serverGRC = serverGRC;	    
			// Carry localNode, opsServer, adminServer and the listener and
			// transport properties over from the old server config class
			// to the new server config class
			tempAgtCfg.setLocalNode(fSvrCfg.getLocalNode());
			tempAgtCfg.setOpsServer(fSvrCfg.getOpsServer());
			tempAgtCfg.setAdminServer(fSvrCfg.getAdminServer());
			tempAgtCfg.setListenerPropertiesSet(
			    fSvrCfg.getListenerPropertiesSet());
			tempAgtCfg.setTransportPropertiesSet(
			    fSvrCfg.getTransportPropertiesSet());

			logln("Refreshing the allowed hosts configuration");
			logln("Refreshing the allowed directories configuration");
			logln("Refreshing the deployment restrictions configuration");
			logln("Refreshing the log rules configuration");

			fSvrCfg = null;
			fSvrCfg = tempAgtCfg;

			logln("Refreshing the nodes configuration");
			fNodesCfg = null;
			fNodesCfg = tempNodesCfg;

			// The new configuration is pushed to the sender and receiver only after both fields
			// have been replaced.
			if ( fSenderMgr != null ) {
				fSenderMgr.restart(fSvrCfg);
			}
			if ( fReceiverMgr != null ) {
				fReceiverMgr.softRestart(fSvrCfg);
			}
			logln("Configuration refreshed from  " + cfgFile);
			logln("Configuration refreshed from  " + nodesFile);

			try {
				// do refresh for Dev configuration parameters
				if (fgDbgFilePathStr != null) {
					TMyCfg tempCfg = null;
					tempCfg = new TMyCfg(fgDbgFilePathStr);
					if (tempCfg != null) {
						fgDbgCfg = null;
						fgDbgCfg = tempCfg;
					} else {
						String str = "***ERROR - Configuration '"
							    + fgDbgFilePathStr + "' could not" +
							" be refreshed. " +
							"Null or invalid object returned.";
						logln(str);
						e.setDetails(str);
						throw e;
					}

				}
			} catch (FileNotFoundException ee) {
				logln("***ERROR - Could not find file " + fgDbgFilePathStr);
				e.setDetails("ERROR: Could not find file " + fgDbgFilePathStr);
				throw e;
			} catch (IOException ee) {
				fValid = false;
				logln("***ERROR - Could not read file " + fgDbgFilePathStr);
				e.setDetails("ERROR: Could not read file "
					    + fgDbgFilePathStr + ": " + ee.getMessage());
				throw e;
			}

			if (fgDbgFilePathStr != null) {
				logln("Configuration refreshed: " + fgDbgFilePathStr);
			}
		}
		else {
			StringBuffer buf1 = new StringBuffer();
			StringBuffer buf2 = new StringBuffer();
			buf1.append("");
			buf2.append("");
			if (   tempAgtCfg == null ||
					!tempAgtCfg.isValid()) {
				buf1.append( "***ERROR - Agent configuration could not" +
						" be refreshed. Null or invalid object returned.");
				logln(buf1.toString());

			}
			if ( tempNodesCfg == null ||
					!tempNodesCfg.isValid() ) {
				buf2.append( "***ERROR - Nodes configuration '"
					+ nodesFile +       "' could not" +
					" be refreshed. " + "Null or invalid object returned." );
				logln(buf2.toString());

			}
			e.setDetails(
				buf1.toString() + "\n" +
				buf2.toString()
				);
			throw e;
		}

	}

	/**
     * Start OD (engine).
     *
     * @return 0
     */
	public int start() {

		try {
			// The receiver, the admin layer and the sender start before DataDeploy.
			if ( fReceiverMgr != null ) {
				fReceiverMgr.start();
			}
			if (fAdministrator != null) {
				fAdministrator.start();
			}

			if ( fSenderMgr != null ) {
				fSenderMgr.start();
			}
			// Startup the Data Deploy Manager last
			if (fDataDeployMgr != null) {
				fDataDeployMgr.start();
				synchronized (fDataDeployMgr.fStat){
					try {
						// Waits until the DataDeploy manager posts its first status to fStat and
						// calls notify on it. The loop also covers wake-ups that come before any
						// status exists.
						while (fDataDeployMgr.fStat.isEmpty()) {
							fDataDeployMgr.fStat.wait();
						}
						String stat = (String) fDataDeployMgr.fStat.elementAt(0);
						if ( stat.equals("SUCCEEDED") ) {
							logln("*** DataDeploy Module Started ***");
						} else if (stat.equals("PARTIAL")) {
							logln("Database deployment Module has not be setup to accept DAS deployments.");
						} else {
							logln("Warning: Database deployment engine may not have started yet");
							logln("         Please check server log files.");
						}
					}
					catch (InterruptedException ie) {
					}
				}
			}
			logln("OpenDeploy Server engine started");
		} catch (TAgentException ae0) {
			throw ae0;
		} catch (Exception ddexc) {
			logln("Failed to start DataDeploy Module");
		}
		return 0;
	}

	/**
     * Stop OD (engine).
     *
     * @return 0
     */
	public int stop() {
		try {
			// The purge timer is cancelled first so that no purge runs while the components shut
			// down.
			if(fTimer!=null) {
			  fTimer.cancel();
			  fTimer=null;
			}
		}
		catch(Exception e) {
			logln("Stopping event timer failed.");
		}
		logln("Stopping OD server engine ...");

		// Each component is set to null after it stops, so a second stop() skips it.
		if ( fReceiverMgr != null ) {
			fReceiverMgr.stop();
			fReceiverMgr = null;
			logln("Receiver stopped.");
		}
		if ( fSenderMgr != null ) {
			fSenderMgr.stop();
			fSenderMgr = null;
			logln("Sender stopped.");
		}
		if ( fAdministrator != null) {
			fAdministrator.stop();
			fAdministrator = null;
				
		}
		if (fDataDeployMgr != null) {
			fDataDeployMgr.stopThread();	
			try {
				fDataDeployMgr.join();
			} catch (InterruptedException ee) {
			}
			fDataDeployMgr = null;
		}

		// stop reThreads
		TReThread.CloseAll();
		logln("Listener stopped.");

		// record shutdown
		TOldLicense.recordShutdownForCheck(fgIWOdHome);
		
		logln("OD server stopped.");
		return 0;
	}

	/**
	 * Clear out the OD server path registry.
	 *
	 * @param pattern  regular expression for matching paths
	 */
	public void clearPathRegistry(String pattern) {
  		TPathRegistry pathReg = TPathRegistry.getSingleton();
		if (pathReg != null) {
			logln("Clearing the OD server path registry");
			int num = 0;
			// A null or empty pattern clears every entry. The listing is taken before clearAll()
			// so that the log shows what was removed.
			if (pattern == null || pattern.length() == 0) {
				String pathsToClear = pathReg.toString();
				num = pathReg.clearAll();
				if (pathsToClear != null && pathsToClear.length() > 0) {
					logln(pathsToClear);
				}
			} else {
				logln("Removing entries matching " + pattern);
				Vector pathsRemoved = new Vector();
				num = pathReg.removeByPattern(pattern, pathsRemoved);
				if (pathsRemoved.size() > 0) {
					logln(pathsRemoved.toString());
				}
			}
			logln("OD server path registry cleared " + num + " entries");
		} else {
			logln("No path registry to clear");
		}
	}

	/**
	 * List the OD server path registry.
	 *
	 * @return the registry listing, or null if there is no registry
	 */
	public String listPathRegistry() {
		String retStr = null;
  		TPathRegistry pathReg = TPathRegistry.getSingleton();
		if (pathReg != null) {
			logln("Listing the OD server path registry");
			retStr = pathReg.toString();
			logln("OD server path registry listed");
		} else {
			logln("No path registry to list");
		}

		return retStr;
	}
	
	/**
	 * Cancels the timer used to notify the user of trial license expiration
	 */
	public static synchronized void cancelTrialTimer() {
		if (fgTrialExpirationTimer != null) {
			fgTrialExpirationTimer.cancel();
			fgTrialExpirationTimer = null;
			log("Trial expiration timer cancelled");
		}
	}

	/**
	 * Main entry for java executable wrapper.
	 *
	 * @param args args
	 */
	public static void main(String[] args) {
		// Only the configuration file and the nodes file are required. A third argument gives the
		// debug properties path, and create() may replace that path.
		if ( args.length < 2 ) {
			System.out.println("***ERROR - cfgfile and nodesfile args required");
			return;
		}
		String cfgFile = args[0];
		String nodesFile = args[1];
		String devFile = args.length > 2 ? args[2] : null;

		if (devFile != null) {
			fgDbgFilePathStr = devFile;
		}

		try {
			TDeploySvrEngine.create(cfgFile, nodesFile);
			TDeploySvrEngine engine = TDeploySvrEngine.instance();
			logln("Instantiating TDeploySvrEngine done");

			engine.start();
		} catch (TAgentException oops) {
			logln("***ERROR - " + oops.getMessage());
			logln("***ERROR - " + oops.getDetails());
		}
	}

}
