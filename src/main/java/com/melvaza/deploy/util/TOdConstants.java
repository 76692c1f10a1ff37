package com.melvaza.deploy.util;

/**
 * Defines general constants (like defaults) used in OpenDeploy.
 *
 */
public class TOdConstants {

	/**
	 * Kept as text (8000), so a numeric buffer size has to be parsed from it.
	 */
	public static final String 
	// default size of buffers used by client & server    
    kBufferSizeString = "8000";
	/** pending event source client */
	public static final String kPendSourceClt    = "iw_clt";
	/** pending event source tied to scheduled task */
	public static final String kPendSourceSched  = "iw_sched";

	/** error string displayed in deploy report */
	public static final String kERROR   = "***ERROR - ";
	/** warning message displayed in deploy report */
	public static final String kWARNING = "***WARNING - ";

	/** invalid path-string */
	public static final String kINVALIDPATH  = "INVALID_PATH:";


	/** installed IW server name */
	public static final String kIWSERVER        = "IWSERVER";
	/** edition */
	public static final String kEDITION         = "EDITION";
	/** stagename */
	public static final String kSTAGING         = "STAGING";
	/** workareaName */
	public static final String kWORKAREA        = "WORKAREA";
	/** IW_PREV */
	public static final String kIW_PREV        = "IW_PREV";

	/** default OpenDeploy transport name  */
	public static final String kTRANSPORTNAME = "od";
	/** default OpenDeploy service name */
	public static final String kSERVICENAME = "MelvazaOpenDeploy";

	/** default timeout in seconds */
	public static final int kTimeoutDefault = 120;


	/** max key/value pair length */
	public static final int kMAXKVSIZE = 0;

	/** MaintenanceFile Status */
	public static final String
	kMF_STATUS_PROGRESS    = "IN-PROGRESS",
	kMF_STATUS_COMPLETED   = "COMPLETED",
	kMF_STATUS_FAILED      = "FAILED";

	/** Maintenance Operation Status */
	public static final String
	kMF_ACTION_NEW     = "NEW",
	kMF_ACTION_UPDATE  = "UPDATE",
	kMF_ACTION_DELETE  = "DELETE";

    //client side script name
    public static final String kOD_SCRIPT_BEFORE_CONNECT_S =  "client_before_connect";
    /**
     * Names of client-side scripts, one for each point its name describes: before connect, after
     * deploy and after disconnect.
     */
    public static final String kOD_SCRIPT_AFTER_DEPLOY_S =    "client_after_deploy";
    public static final String kOD_SCRIPT_AFTER_DISCONNECT_S= "client_after_disconnect";

    /**
     * Script names for the points before and after everything else.
     */
    public static final String kOD_SCRIPT_BEFORE_ALL_S=       "client_before_all";
    public static final String kOD_SCRIPT_AFTER_ALL_S=        "client_after_all";

    /**
     * These follow the process exit-code convention, where 0 means success and any other value
     * means failure.
     */
    public static final int kRC_OK                = 0;
    public static final int kRC_FAIL              = 1;
    
	/**
	 * kRC_SCHED_NONE_CHANGED, kRC_SCHED_NONE_FOUND and kRC_DEPLOY_FAIL all equal 2, so a code of 2
	 * alone does not tell which outcome occurred. kRC_HELP and kRC_VERSION likewise share 254.
	 */
	public static final int kRC_SCHED_NONE_CHANGED  = 2;
	/** schedule not found */
	public static final int kRC_SCHED_NONE_FOUND    = 2;
	/** deploy fail */
	public static final int kRC_DEPLOY_FAIL         = 2;

    /** deploy in progress */
    public static final int kRC_DEPLOY_IN_PROGRESS = 3;

	/** deploy partial failure */
	public static final int kRC_DEPLOY_SOME_FAIL    = 9;

	/** return code displaying command line help */
	public static final int kRC_HELP                = 254;

	/** return code displaying Version info */
	public static final int kRC_VERSION             = 254;

	// construct statistics profile
	public final static int 
	kDIRGETS       = 0,
	kFILEGETS      = 1,
	kLINKGETS      = 2,
	kDIRDELETES    = 3,
	kFILEDELETES   = 4,
	kLINKDELETES   = 5,
	kTOTALBYTES    = 6,
	kGOODDIRGETS   = 7,
	kGOODFILEGETS  = 8,
	kGOODLINKGETS  = 9,
	kSTATISTICS    = 10;

	// Integrator API ping server threds
	/** beginning of client ping life call */
	public static final String IW_BEGIN_PING = "IW_BEGIN_PING";

	/** indicate beginning of weblogic ping setup before task is pass to wrapper */
	public static final String IW_BEGIN_PING_SETUP = "IW_BEGIN_PING_SETUP";
	/** indicate end of weblogic ping task after ping task return */
	public static final String IW_END_PING_SETUP = "IW_END_PING_SETUP";

	/** beginning of client oneping task */
	public static final String IW_BEGIN_PING_TASK = "IW_BEGIN_PING_TASK";

	/** indicate remotation not allowed by managed server */
	public static final String IW_REMACTION_NOT_ALLLOWED = "IW_REMACTION_NOT_ALLLOWED";

	/** indicate process is launched through remote com handler */
	public static final String IW_REM_COM_HNDLR_USED = "IW_REMOTE_COMM_HANDLER_TO_USER";

	/** ping is closing */
	public static final String IW_PING_CLOSE = "IW_PING_CLOSE";

	/** remote action failed status */
	public static final String FAILED_RA_ER_STATUS = "REMOTE_ACTION_FAILED";

}
