/*
 * Starts a named deployment on a remote deploy service from the command line and turns the outcome
 * into an exit code. Both main and runCmd hand an argument array to runIt, which calls parseArgs
 * to fill the instance fields. runIt then locates the service named by the first argument and
 * passes it to startDeploy. startDeploy builds a user, asks the server for its API version and
 * whether it only receives, starts the deployment with parameters taken from the parsed fields,
 * and formats the returned status. All output goes through printAppendLine with fResultBuff, which
 * runIt assigns before parsing so that parse messages reach the caller's buffer.
 */
package com.melvaza.deploy.clt;

import com.melvaza.deployapi.deploy.IWAgentException;
import com.melvaza.deployapi.deploy.IWDeploy;
import com.melvaza.deployapi.deploy.IWDeployActionException;
import com.melvaza.deployapi.deploy.IWDeployService;
import com.melvaza.deployapi.deploy.IWDeployStartParm;
import com.melvaza.deployapi.deploy.IWODAPIServerVersion;
import com.melvaza.deployapi.deploy.IWODServer;
import com.melvaza.deployapi.deploy.IWSecure;
import com.melvaza.deployapi.deploy.IWStatusGeneral;
import com.melvaza.deployapi.deploy.IWUser;
import com.melvaza.deployapi.service.IWODService;
import com.melvaza.deployapi.service.IWODServiceLocator;

import java.lang.reflect.Method;
import java.rmi.ConnectException;
import java.rmi.RemoteException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Parsed command state lives in instance fields, so each instance serves one command run. fDebug
 * is static, so once -debug is seen, tracing stays on for every instance in the same JVM.
 */
public class IWStartDeploy {
    public static final boolean kFAIL                  = false;

    public static final boolean kOK                    = true;

    private static final String kMyName                = "iwodstart";

    private static final String kIwodcmdCltName        = "iwodcmd start";

    private static final String kHelp                  = "-h";

    private static final String kVersion               = "-v";

    private static final String kSubsKeyWord           = "-k";

    private static final String kSimulate              = "-sim";

    private static final String kASync                 = "-async";

    private static final String kInst                  = "-inst";

    private static final String kOdInst                = "-odinst";

    private static final String kLogLevel              = "-V";

    private static final String kUser                  = "-u";

    private static final String kUUID                  = "-uuid";

    private static final String kExtTaskID = "-exttaskid";

    private static final String kIwodcmdFlag           = "-iwodcmd";

    private static final String kDebugNoDeploy         = "-nodeploy";

    private static final String kDebugMode             = "-debug";

    private static final String kVUNSPECIFIED          = "UNSPECIFIED";

    private static final String kVVERBOSESTR           = "VERBOSE";

    private static final String kVERRORSTR             = "ERROR";

    private static final String kVNORMALSTR            = "NORMAL";

    /**
     * These are the accepted values for -V, matched case-insensitively. The matching entry itself
     * is stored, so "verbose" becomes "VERBOSE". UNSPECIFIED is accepted too and is also the
     * default.
     */
    private final static String[] logLevelStrings      = { kVNORMALSTR, kVERRORSTR, kVVERBOSESTR, kVUNSPECIFIED };

    // Argument Indexes
    private static final int kServiceIX            = 0;

    /**
     * The service name, home path and deployment name must be the first three arguments. Anything
     * in these slots is taken by position even if it looks like a flag; only the name slot is
     * checked for -v, -h and -iwodcmd.
     */
    private static final int kHomeIX               = 1;

    private static final int kDeployNameIX         = 2;

    private static final int kStartVarParmIX       = 3;

    /**
     * Static, so -debug seen on one instance enables tracing for all later instances and for
     * main's entry message.
     */
    protected static boolean fDebug                = false;

    /**
     * Cleared by -nodeploy. Then no service is located and no deployment object or start
     * parameters are created, so startDeploy receives a null service.
     */
    protected boolean fDoDeploy                = true;

    /**
     * Holds the normalized key=value strings from each -k. parseArgs replaces it on every call and
     * sets it to null when no -k was given, so the start parameters receive null rather than an
     * empty vector.
     */
    protected Vector        fSubsKeyValue          = null;


    protected String        fOdHome                = null;

    protected String        fDeployName            = null;

    protected String        fInstName              = null;

    /**
     * Set by -odinst; stays "initial" when the flag is absent.
     */
    protected String        fOdInstName            = "initial";

    protected String        fDeployServiceName     = null;

    protected String        fLogLevel              = kVUNSPECIFIED;

    protected String        fUser                  = null;

    /**
     * Set from the second -u value. startDeploy uses the explicit user only when both fUser and
     * fRole are set.
     */
    protected String        fRole                  = null;

    /**
     * Set by -sim and passed to the start parameters as the verify flag.
     */
    protected boolean       fVerify                = false;

    /**
     * Set only through setSynch; parseArgs has no flag that changes it.
     */
    protected boolean       fSynch                 = false;

    /**
     * True unless -async is given. It selects the "finished" versus "started" wording and the wait
     * notice, and it is passed to the start parameters.
     */
    protected boolean       fSynchronous           = true;

    /**
     * Set by -uuid; it adds the deployment UUID line to the status report.
     */
    protected boolean       fUUID                  = false;

    protected String        fExtTaskID             = null;



    /**
     * Suffix appended to the deployment name in messages: the -inst value, or an empty string when
     * none was given.
     */
    protected String        inst;

    /**
     * The caller's output buffer for this run, assigned by runIt before parsing; main passes null.
     */
    protected StringBuffer  fResultBuff            = null;

    /**
     * The last result from runCmd: the exit code on the first line, then the buffered output.
     */
    protected String        fResultStr             = null;

    private static final String kWINNTSYSTEMACCT       = "SYSTEM";



    /*
     * Starts the deployment and reports its status; returns the command exit code.
     */
    public int startDeploy(final IWDeployService deployService) throws RemoteException {
        // Used only to label the debug trace lines.
        String rtn = "startDeploy";
        IWDeployStartParm startParm = null;
        if (fDebug) {
            System.out.println("\n\n---- Entering " + rtn + ".\n");
        }

        // Get the user
        // --- Override with passed-in user string, if any..
        IWUser user = null;
        // An explicit -u user is checked against the allowed roles. Otherwise the process owner is
        // used as an admin with no policy enforcement. A null user means creation failed, and the
        // run ends with exit code 1 before the server is contacted.
        if (fUser != null && fRole != null) {
            user = getUser(fUser, fRole, true);
        } else {
            user = getUser();
        }
        if (user == null) {
            return 1;
        }

        // The version is fetched before the start so the report can decide whether to print status
        // details. It is -1 when the version cannot be read, which makes the later >= 120 test
        // false.
        int ODSvrVersion = getODSvrAPIVersion(deployService, user);

        // isReceiverOnly answers true both for a receiver-only server and when the check cannot be
        // made (null service or user, or a RemoteException). Any of these ends the run with exit
        // code 1 before anything is started.
        if (isReceiverOnly(deployService, user)) {
            IWDeployCLTMain.printAppendLine("***ERROR -  Cannot perform requested action on receiver only server.", fResultBuff); // TODO:l10n
            return 1;
        }

        // Create IWDeploy Object
        IWDeploy deploy = null;
        // Under -nodeploy, deploy and startParm stay null and no start call is made, so genStatus
        // also stays null.
        if (fDoDeploy) {
            deploy = new IWDeploy(deployService, user);
            // The constructor takes its arguments in this order: name, log level, verify from
            // -sim, synch, substitution vector (null when no -k), synchronous, instance name,
            // external task ID.
            startParm = new IWDeployStartParm(fDeployName, fLogLevel, fVerify, fSynch, fSubsKeyValue, fSynchronous, fInstName, fExtTaskID);
            if (fDebug) {
                System.out.println("StartDeployParm: " + startParm.toString());
            }
        }

        // Start Deployment
        IWStatusGeneral genStatus = null;

        // Example: with name web and -inst _b, every message shows "web_b"; without -inst, only
        // "web" is shown.
        if (fInstName == null) {
            inst = "";
        } else {
            inst = fInstName;
        }

        // Each catch below returns exit code 1, which the usage text defines as "starting of the
        // deployment failed".
        try {
            IWDeployCLTMain.printAppendLine(" >>>>>-- Start deployment " + fDeployName + inst + ".", fResultBuff); // TODO:l10n
            if (fSynchronous) {
                IWDeployCLTMain.printAppendLine("          iwodstart running in default synchronous mode.\n          Need to wait for deployment to complete.", fResultBuff); // TODO:l10n
            }
            if (fDoDeploy) {
                genStatus = deploy.startDeploy(startParm);
            }
        } catch (IWDeployActionException AE) {
            IWDeployCLTMain.printAppendLine("***ERROR -  Starting deployment.", fResultBuff); // TODO:l10n
            IWDeployCLTMain.printAppendLine("  Details: " + AE.getItem() + "\n", fResultBuff); // TODO:l10n
            if (fDebug) {
                System.out.println("\nERROR in starting deployment. Caught following exception from deploy server: \n"); // TODO:l10n
                System.out.println("Message: " + AE.getMessage()); // TODO:l10n
                System.out.println("Action : " + AE.getAction()); // TODO:l10n
                System.out.println("Reason : " + AE.getReason()); // TODO:l10n
                System.out.println("Item   : " + AE.getItem() + "\n"); // TODO:l10n
            }
            return 1;
        } catch (IWAgentException AgentE) {
            StringBuffer buf = new StringBuffer();
            String reasonStr = AgentE.getReason();
            // compareTo returns 0 only for an exact, case-sensitive DEPLOYMENT_QUEUED. That single
            // reason is labelled a warning; every other reason is labelled an error.
            if (reasonStr.compareTo("DEPLOYMENT_QUEUED") == 0) {
                buf.append("***WARNING - ");
            } else {
                buf.append("***ERROR - ");
            }
            buf.append(" " + "Starting deployment.\n"); // TODO:l10n
            buf.append("  Reason from server: " + reasonStr + "\n"); // TODO:l10n
            buf.append("  Details           : " + AgentE.getDetail() + "\n"); // TODO:l10n
            IWDeployCLTMain.printAppendLine(buf.toString(), fResultBuff);
            return 1;
        } catch (Exception e) {
            IWDeployCLTMain.printAppendLine("***ERROR -  Starting deployment.", fResultBuff); // TODO:l10n
            IWDeployCLTMain.printAppendLine(" Caught exception. Details: " + e.getMessage(), fResultBuff); // TODO:l10n
            if (fDebug) {
                e.printStackTrace();
            }
            return 1;
        }

        // Without a returned status this block is skipped, and the run falls through to exit code
        // 0.
        if (fDeployName != null && genStatus != null) {
            String statusStr = getStatusString(genStatus.getStatus());
            StringBuffer returnBuff = new StringBuffer();
            if (fSynchronous) {
                // Both branches print the same fields; only the word "finished" versus "started"
                // differs, chosen by fSynchronous.
                returnBuff.append(" >>>>>-- Deployment " + fDeployName + inst + " finished:\n" + "          ID: " + genStatus.getDeploy().getDeployID() + "     Start time: " + genStatus.getStartTime()); // TODO:l10n
                if (fUUID) {
                    returnBuff.append("\n          UUID: " + genStatus.getDeploy().getDeployUuid());
                }
                returnBuff.append("\n          Status: " + statusStr); // TODO:l10n
                // Servers with API version 120 or higher get a status-details section. For older
                // servers, or when the version was -1, only a newline closes the report.
                if (ODSvrVersion >= 120) {
                    returnBuff.append("\n          Status details: \n" + genStatus.getStatusMsgDetail()); // TODO:l10n
                } else {
                    returnBuff.append("\n");
                }
                IWDeployCLTMain.printAppendLine(returnBuff.toString(), fResultBuff);
            } else {
                returnBuff.append(" >>>>>-- Deployment " + fDeployName + inst + " started:\n" + "          ID: " + genStatus.getDeploy().getDeployID() + "     Start time: " + genStatus.getStartTime()); // TODO:l10n
                if (fUUID) {
                    returnBuff.append("\n          UUID: " + genStatus.getDeploy().getDeployUuid());
                }
                returnBuff.append("\n          Status: " + statusStr); // TODO:l10n
                if (ODSvrVersion >= 120) {
                    returnBuff.append("\n          Status details: \n" + genStatus.getStatusMsgDetail()); // TODO:l10n
                } else {
                    returnBuff.append("\n");
                }
                IWDeployCLTMain.printAppendLine(returnBuff.toString(), fResultBuff);
            }
            // The exit codes follow the usage text: 2 for failed, rolled back or aborted, and 9
            // for completed with error. Any other status, such as running or paused after -async,
            // leads to 0.
            if (deploymentFailed(genStatus.getStatus())) {
                return 2;
            } else if (deploymentCompletedWithError(genStatus.getStatus())) {
                return 9;
            }// End of if set
        }// End of if 'is something to do'

        if (fDebug) {
            System.out.println("\n\n---- TaskID associated with the deployment: "
                    + genStatus.getDeploy().getExternalTaskID() + ".\n");
            System.out.println("\n\n---- Exiting " + rtn + ".\n");
        }

        return 0;
    }

    /**
     * Maps a server status code to its report label by exact, case-sensitive comparison.
     * S_UNDEFINE maps to "Unknown", while any code not listed falls back to "Running".
     */
    public String getStatusString(String status) {

        String statusStr;

        if (status.equals("S_RUNNING")) {
            statusStr = "Running";
        } else if (status.equals("S_ROLLING_BACK")) {
            statusStr = "Rolling back";
        } else if (status.equals("S_PAUSED")) {
            statusStr = "Paused";
        } else if (status.equals("S_COMPLETED")) {
            statusStr = "Completed";
        } else if (status.equals("S_CANCELLED")) {
            statusStr = "Canceled";
        } else if (status.equals("S_COMPLETED_WITH_ERROR")) {
            statusStr = "Completed with error";
        } else if (status.equals("S_FAILED")) {
            statusStr = "Failed";
        } else if (status.equals("S_ROLLED_BACK")) {
            statusStr = "Rolled back";
        } else if (status.equals("S_ABORTED")) {
            statusStr = "Aborted";
        } else if (status.equals("S_PENDING_ACTIVE")) {
            statusStr = "Pending";
        } else if (status.equals("S_PENDING_INACTIVE")) {
            statusStr = "Pending inactive";
        } else if (status.equals("S_UNDEFINE")) {
            statusStr = "Unknown";
        } else {
            statusStr = "Running";
        }
        return statusStr;
    }

    /**
     * True for the three statuses that startDeploy turns into exit code 2. S_CANCELLED and
     * S_COMPLETED_WITH_ERROR are not counted here.
     */
    public boolean deploymentFailed(String status) {

        if (status.equals("S_FAILED")
                || status.equals("S_ROLLED_BACK")
                || status.equals("S_ABORTED")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * startDeploy checks this only after deploymentFailed returns false, so a true result here
     * yields exit code 9.
     */
    public boolean deploymentCompletedWithError(String status) {

        if (status.equals("S_COMPLETED_WITH_ERROR")) {
            return true;
        } else {
            return false;
        }
    }

    private boolean isDoDeploy() {
        return fDoDeploy;
    }

    /**
     * Returns the first positional argument, which runIt passes to the service locator.
     */
    public String getDeployServiceName() {
        return fDeployServiceName;
    }



    /**
     * Builds the default user from the JVM user.name property. It always uses the admin role and
     * passes false for policy enforcement.
     */
    public IWUser getUser() {
        String rtn = "getUser";
        if (fDebug) {
            System.out.println("Entering " + rtn + ".");
            System.out.println("Create IWUser."); // TODO:L10n
        }
        // Get the current user and create an IWUser object to
        // authenticate access to the deploy service
        String userName = System.getProperty("user.name");

        // os.name is tested by prefix, so every Windows variant takes the domain branch.
        String os = System.getProperty("os.name");

        // On Windows, unless the process runs as the SYSTEM account, the name is qualified with
        // the logon domain. For example, domain DEV and user ops become "DEV\ops", because
        // file.separator is a backslash there.
        if (os != null && os.startsWith("Windows") && ! userName.equals(kWINNTSYSTEMACCT) ) {

            try {
                // Find the logged-in user's domain
                Class className = null;

                // NTSystem is loaded and called through reflection, so this class has no
                // compile-time dependency on it. A missing class or a failed call lands in the
                // catch, which prints an error and keeps the unqualified name.
                className = Class.forName("com.sun.security.auth.module.NTSystem");
                Object obj = className.newInstance();
                Method meth = className.getMethod("getDomain", null);
                Object objDomainName = meth.invoke(obj, null);
                String strDomainName = (String)objDomainName;
                // A null or empty domain leaves the plain user name unchanged.
                if (strDomainName != null && strDomainName.compareTo("") != 0)
                    userName = strDomainName + System.getProperty("file.separator") + userName;
            } catch (Exception e) {
                System.out.println("***ERROR -  Starting deployment."); // TODO:l10n
                System.out.println(" Caught exception in getUser(). Details: " + e.getMessage()); // TODO:l10n
                if (fDebug) {
                    e.printStackTrace();
                }
            }
        }

        // The admin role is never validated here, because the policy check in the three-argument
        // overload runs only when enforcePolicy is true.
        String userRole =  IWSecure.OD_ADMIN;
        IWUser user = getUser(userName, userRole, false);
        if (fDebug) {
            System.out.println("Exiting " + rtn + ".");
        }
        return user;
    }// End getUser()

    /**
     * With enforcePolicy true, the role must equal OD_ADMIN or OD_USER exactly (case-sensitive),
     * or null is returned after printing the valid roles.
     */
    public IWUser getUser(String userName, String userRole, boolean enforcePolicy) {
        String rtn = "getUser with user, role and enforcePolicy";
        if (fDebug) {
            System.out.println("Entering " + rtn + ".");
        }

        // Validate input: Check userRole
        if (enforcePolicy && !userRole.equals(IWSecure.OD_ADMIN) && !userRole.equals(IWSecure.OD_USER)) {
            System.out.println("***ERROR -  Invalid user role.\nValid roles are: "
                    + IWSecure.OD_ADMIN + ", " + IWSecure.OD_USER);
            return null;
        }

        IWUser user = null;
        try {
            // The client version object from IWDeployCLTMain is stored in the user. Any exception
            // during construction or setup returns null, which startDeploy turns into exit code 1.
            user = new IWUser(userName, userRole, IWDeployCLTMain.cltVersionObj, enforcePolicy);
            user.setClntApp("APP_ODRMICLT"); // Client App identifier.
            if (fDebug) {
                System.out.println("Created user:" + '\'' + userName + '\'' + " in role:"
                        + '\'' + userRole + '\'' +
                        "enforce policy flag: " + ((new Boolean(enforcePolicy)).toString())); // TODO:L10n
            }
        } catch (Exception e) {
            System.out.println("***ERROR -  Starting deployment."); // TODO:l10n
            System.out.println(" Caught exception in getUser(). Details: " + e.getMessage()); // TODO:l10n
            if (fDebug) {
                e.printStackTrace();
            }

            // Cannot continue processing without this user
            return null;
        }// End try - catch

        if (fDebug) {
            System.out.println("Exiting  " + rtn + ".");
        }
        return user;
    }// End getUser(<user, role, enforcePolicy flag>)

    /**
     * retCode starts true and is cleared only when the server explicitly answers that it is not
     * receiver-only. Null inputs or a RemoteException therefore count as receiver-only.
     */
    public boolean isReceiverOnly(IWDeployService svc, IWUser user) {
        boolean retCode = true;
        String test = "isReceiverOnly(svc, user)";
        if (fDebug) {
            System.out.println("Entering " + test + ".");
        }

        if (svc == null || user == null) {
            System.out.println("***ERROR -  isReceiverOnly: Service and/or user are null.");
        } else {
            IWODServer srvr = new IWODServer(svc, user);
            if (srvr != null) {
                try {
                    if (! srvr.isReceiverOnly()) {
                        retCode = false;
                    }
                } catch (RemoteException e) {
                    System.out.println("***ERROR -  Remote Exception caught in " + test + ". Details: " + e.getMessage());
                    if (fDebug) {
                        e.printStackTrace();
                    }
                }
            } else {
                System.out.println("***ERROR -  isReceiverOnly: Server is null.");
            }
        }

        return retCode;
    }

    /**
     * getODSvrAPIVersion - Obtains OD API server version.
     *
     * @param svc - OD service.
     * @param user - Valid OD authorized user.
     * @return OD API server version, or -1 if it could not be obtained.
     */
    public int getODSvrAPIVersion(IWDeployService svc, IWUser user) {
        // Stays -1 unless the server returns its version object. startDeploy relies on -1 failing
        // the >= 120 test.
        int ODSvrAPIVer = -1;
        String test = "getODSvrAPIVersion(svc, user)";
        if (fDebug) {
            System.out.println("Entering " + test + ".");
        }
        if (svc == null || user == null) {
            System.out.println("***ERROR -  getODSvrAPIVersion: Service and/or user are null.");
        } else {
            IWODServer srvr = new IWODServer(svc, user);
            if (srvr != null) {
                try {
                    IWODAPIServerVersion odSvrVerObj = srvr.getODAPIServerVersion();
                    ODSvrAPIVer = odSvrVerObj.getAPISvrVersion();
                } catch (RemoteException e) {
                    System.out.println("***ERROR -  Remote Exception caught in " + test + ". Details: " + e.getMessage());
                    if (fDebug) {
                        e.printStackTrace();
                    }
                }
            } else {
                System.out.println("***ERROR -  getODSvrAPIVersion: Server is null.");
            }
        }

        return ODSvrAPIVer;
    }

    // Returns processed result string from response to runCmd()
    public String getResultStr() {
        return fResultStr;
    }

    // Runs (invokes) this command with the specified command string input.
    // The format of the input is a legal iwodstart command line.
    // Returns the result code; the result string is available from getResultStr().
    // The result string contains a return code on the first line followed by command output on remaining lines.
    public int runCmd(String cmdStr) {
        // A null array means the command string could not be split into arguments. Then 1 is
        // returned and fResultStr keeps its previous value.
        String[] args = IWDeployCLTMain.convertArgStrToStrArr(cmdStr);
        if (args == null) {
            return 1;
        }
        StringBuffer resBuff = new StringBuffer();
        int rc = runIt(args, resBuff);

        // Result String
        fResultStr = new Integer(rc).toString() + "\n" + resBuff.toString();
        return rc; // Note: return code is also included at the top of fResultStr
    }// End runCmd()

    // Runs (executes the specified command) and returns an integer result code.
    // Note: main calls runIt() with a null result buffer.
    // returns 0 on success or help/version, 1 on error, otherwise the code from startDeploy()
    protected int runIt(String args[], StringBuffer resBuff) {
        // exitCode stays 0 on the normal path. It becomes 1 only in the catches below, because
        // nonzero codes from parsing and startDeploy are returned directly.
        int exitCode = 0;
        Exception e = null;
        StringBuffer errBuff = new StringBuffer("");
        // Assigned before parseArgs so that parse errors and usage text go into the caller's
        // buffer.
        fResultBuff = resBuff;

        // parseArgs returns 254 when help (with no error) or version was printed, 1 on any parse
        // error, and 0 otherwise.
        exitCode = parseArgs(args, 0); // arg index start:== 0 for # DeployService Home # DeployName * **

        // 254 maps to success and any other nonzero code to 1. After help, version or a bad
        // argument, the service is never contacted.
        if (exitCode == 254) // help or version was shown
            return 0;
        else if (exitCode != 0)
            return 1;
        try {
            IWDeployCLTMain.printAppendLine("\n Locating OpenDeploy service.", resBuff);

            IWDeployService deployService = null;
            // Normally the name from args[0] is resolved through the locator. Under -nodeploy no
            // lookup happens, and startDeploy receives null.
            if (fDoDeploy) {
                deployService = (IWDeployService)IWODService.locate(getDeployServiceName());
                IWDeployCLTMain.printAppendLine(" Got OpenDeploy service", resBuff);
            }
            // A nonzero code from startDeploy (1, 2 or 9) is returned as is. The catches below
            // handle only exceptions that escape the lookup or startDeploy.
            int rc = startDeploy(deployService);
            if (rc != 0) {
                return rc;
            }
        }// End try
        catch (ConnectException eConn) {
            // ConnectException is a subclass of RemoteException, so it must be caught before
            // RemoteException to get its own message.
            errBuff.append("Could not establish RMI connection to the OpenDeploy server."); // TODO:L10n
            e = eConn;
            exitCode = 1;
        } catch (RemoteException eRMI) {
            errBuff.append(" RMI remote exception, please check the RMI registry."); // TODO:L10n
            e = eRMI;
            exitCode = 1;
        } catch (IWODServiceLocator.UnknownDescriptorException eDesc) {
            errBuff.append("RMI service for the OpenDeploy server is not recognized."); // TODO:L10n
            e = eDesc;
            exitCode = 1;
        } catch (IWODServiceLocator.UnknownServiceException eSvc) {
            errBuff.append("RMI service for the OpenDeploy server could not be located."); // TODO:L10n
            exitCode = 1;
            e = eSvc;
        } catch (Exception eDflt) {
            errBuff.append("Caught exception in runIt(). Details: " + eDflt.getMessage()); // TODO:L10n
            e = eDflt;
            if (fDebug) {
                e.printStackTrace();
            }
            exitCode = 1;
        }// End catch

        // errBuff is filled only inside a catch. An empty buffer therefore means the try block
        // finished without an exception and exitCode is still 0.
        if (errBuff == null || errBuff.toString().equals("")) {
            return exitCode;
        } else {
            // Each caught exception is reported with a hint to check that the server is running,
            // and it becomes exit code 1.
            StringBuffer tabs = new StringBuffer("\t");
            IWDeployCLTMain.printAppendLine(tabs.toString() + "***ERROR - " + errBuff.toString(),
                    resBuff);
            IWDeployCLTMain.printAppendLine(tabs.toString()
                    + "Please check that the OpenDeploy server is running.", resBuff);
            if (e != null && fDebug) {
                e.printStackTrace();
            }
            return 1;
        }
    }// End runIt(String args[], StringBuffer resBuff)

    // Main method Entry point for CLI will call this method
    // Note: end execution here by calling System.exit(RC) (based on runIt() returned int value)
    public static void main(String args[]) {
        // fDebug can only be true here if an earlier instance in the same JVM parsed -debug,
        // because parsing has not run yet.
        if (fDebug) {
            System.out.println("\n-- Entering iwodstart.");
        }
        // main passes a null buffer and exits the JVM with runIt's code, so help and version end
        // with 0.
        IWStartDeploy startDeployObj = new IWStartDeploy();
        int rc = startDeployObj.runIt(args, null);
        System.exit(rc);
    }

    /**
     * Walks args once to fill the fields. Positional slots are matched by index and the rest by
     * flag name. A flag that takes values advances iX past them, so they are not read again as
     * flags. Errors set retCode to 1, but parsing continues so every problem is reported in one
     * run.
     */
    protected int parseArgs(String args[], int startIndex) {
        int retCode = 0;
        boolean bDoHelp = false;
        boolean bDoVersion = false;
        int currKVSize = 0;
        int kvPairLen = 0;
        boolean bIwodcmdFlag = false; // if show help is for iwodcmd start or iwodstart ?

        fSubsKeyValue = new Vector<String>(10, 10);

        for (int iX = startIndex; iX < args.length; iX++) {
            if (fDebug) {
                System.out.println("parseArgs: Examining args[" + iX + "]:'" + args[iX] + "'");
            }

            // iX equals the slot constants only when startIndex is 0. With a larger start index,
            // the slots below it are never visited, and their fields stay null.
            if (iX == kServiceIX) {
                fDeployServiceName = args[kServiceIX];
                if (fDebug) {
                    System.out.println("Saw service name: '" + fDeployServiceName + "'");
                }
            } else if (iX == kHomeIX) {
                fOdHome = args[kHomeIX];
                if (fDebug) {
                    System.out.println("Saw Od Home     : '" + fOdHome + "'");
                }
            } else if (iX == kDeployNameIX) {
                String wrkBuf = args[kDeployNameIX];
                // -v is matched case-sensitively here, while -h and -iwodcmd are compared after
                // lowercasing. For example, "-H" enables help, but "-V" in this slot becomes the
                // deployment name.
                if (wrkBuf.equals(kVersion)) {
                    bDoVersion = true;
                    if (fDebug) {
                        System.out.println("Enabling version information");
                    }
                } else {
                    wrkBuf = wrkBuf.toLowerCase();
                    if (wrkBuf.equals(kHelp)) {
                        bDoHelp = true;
                        if (fDebug) {
                            System.out.println("Enabling help");
                        }
                    } else if (wrkBuf.equals(kIwodcmdFlag)) { // iwodcmd start -h
                        bIwodcmdFlag = true;
                    } else // This is a DeployName or unrecognized
                    {
                        // The extension test runs on the lowercased copy, but the substring is cut
                        // from the original. For example, "Web.XML" gives lastIndexOf 3 and the
                        // name "Web".
                        if (wrkBuf.endsWith(".xml")) // Strip off extension *.xml
                        {
                            int iXML = wrkBuf.lastIndexOf(".xml");
                            fDeployName = args[kDeployNameIX].substring(0, iXML);
                        } else {
                            fDeployName = args[kDeployNameIX];
                        }
                        if (fDebug) {
                            System.out.println("Saw deploy name : '" + fDeployName + "'");
                        }
                    }
                }// End else NOT version command
            }// End else it IS the deployment name
            // ////// Now look for flags ......

            // Chk for iwodcmd start -h flag
            else if (args[iX].equalsIgnoreCase(kIwodcmdFlag)) { // iwodcmd start -h
                // Outside the name slot, -iwodcmd is matched in any case. It only switches the
                // command name shown in the usage text.
                bIwodcmdFlag = true;
            } else if (args[iX].equalsIgnoreCase(kSubsKeyWord)) {
                // -k needs one following value. Its normalized form is appended to fSubsKeyValue,
                // and iX skips over it.
                if (nextArg(iX, args)) {
                    iX++;
                    String kvPair = buildKeyValueString(args[iX]);
                    kvPairLen = kvPair.length();
                    fSubsKeyValue.add(kvPair);
                    currKVSize += kvPairLen;
                    if (fDebug) {
                        System.out.println("Added element (" + kvPairLen + "): '" + kvPair + "'");
                    }
                } else {
                    IWDeployCLTMain.printAppendLine("***ERROR -  Missing parameter for argument "
                            + args[iX], fResultBuff); // TODO:l10n
                    retCode = 1;
                }
            }

            else if (args[iX].equalsIgnoreCase(kInst)) {
                // Get the instName
                if (!nextArg(iX, args, 1)) {
                    IWDeployCLTMain.printAppendLine("***ERROR -  Missing parameters for "
                            + " argument " + '\'' + args[iX] + '\'' + ".", fResultBuff); // TODO:l10n
                    retCode = 1;
                } else {
                    iX++;
                    // nextArg(iX, args, 1) applies the same test as nextArg(iX, args). The value
                    // is passed in the start parameters and also appended to the name in messages.
                    fInstName = args[iX];
                    if (fDebug) {
                        System.out.println("Saw InstName flag");
                    }
                }
            }

            else if (args[iX].equalsIgnoreCase(kExtTaskID)) {
                // Get the external task ID
                if (!nextArg(iX, args, 1)) {
                    IWDeployCLTMain.printAppendLine("***ERROR -  Missing parameters for "
                            + " argument " + '\'' + args[iX] + '\'' + ".", fResultBuff); // TODO:l10n
                    retCode = 1;
                } else {
                    iX++;
                    // The external task ID goes into the start parameters. In debug mode,
                    // startDeploy reads it back from the returned deployment.
                    fExtTaskID = args[iX];
                    if (fDebug) {
                        System.out.println("Saw External Task ID");
                    }
                }
            }



            else if (args[iX].equalsIgnoreCase(kOdInst)) {
                // Get the odInstName
                if (!nextArg(iX, args, 1)) {
                    IWDeployCLTMain.printAppendLine("***ERROR -  Missing parameters for "
                            + " argument " + '\'' + args[iX] + '\'' + ".", fResultBuff); // TODO:l10n
                    retCode = 1;
                } else {
                    iX++;
                    fOdInstName = args[iX];
                    if (fDebug) {
                        System.out.println("Saw OdInstName flag");
                    }
                }
            }

            else if (args[iX].equalsIgnoreCase(kUser)) {
                // Get the user and role
                if (!nextArg(iX, args, 2)) {
                    IWDeployCLTMain.printAppendLine("***ERROR -  Missing parameters for "
                            + " argument " + '\'' + args[iX] + '\'' + ".", fResultBuff); // TODO:l10n
                    retCode = 1;
                } else {
                    iX++;
                    // -u needs two following values, the user and then the role. If -u is the
                    // last-but-one argument, iX + 2 reaches args.length and the flag is rejected.
                    fUser = args[iX];
                    iX++;
                    fRole = args[iX];
                    if (fDebug) {
                        System.out.println("Saw User flag");
                    }
                }
            }

            else if (args[iX].equalsIgnoreCase(kSimulate)) {
                setVerify(true);
                if (fDebug) {
                    System.out.println("Saw simulate flag");
                }
            }

            else if (args[iX].equalsIgnoreCase(kUUID)) {
                setUUID(true);
                if (fDebug) {
                    System.out.println("Got Deployment UUID");
                }
            }

            else if (args[iX].equalsIgnoreCase(kASync)) {
                // Clearing fSynchronous changes only the reporting wording and the start
                // parameter. The method still returns after the single start call either way.
                setSynchronous(false);
                if (fDebug) {
                    System.out.println("Saw asynchronous flag");
                }
            }

            else if (args[iX].equalsIgnoreCase(kHelp)) {
                bDoHelp = true;
                if (fDebug) {
                    System.out.println("Enabling help");
                }
            }

            else if (args[iX].equals(kVersion)) {
                // Lowercase -v is matched case-sensitively because -V is the log level flag. Since
                // this branch comes first, an equalsIgnoreCase test here would make the log level
                // branch unreachable.
                bDoVersion = true;
                if (fDebug) {
                    System.out.println("Enabling version information");
                }
            }

            else if (args[iX].equalsIgnoreCase(kLogLevel)) {
                if (fDebug) {
                    System.out.println("Saw log level flag.");
                }
                // if not the last parameter
                if (nextArg(iX, args)) {
                    iX++;
                    String vLevel = args[iX];
                    int jX;
                    // Stops at the first case-insensitive match and stores the canonical uppercase
                    // entry.
                    for (jX = 0; jX < logLevelStrings.length; jX++) {
                        if (logLevelStrings[jX].equalsIgnoreCase(vLevel)) {
                            fLogLevel = logLevelStrings[jX];
                            break;
                        }
                    }
                    // jX reaches the array length only when the loop ended without a break,
                    // meaning no accepted value matched.
                    if (jX >= logLevelStrings.length) { // Spec'd arg NOT found
                        IWDeployCLTMain.printAppendLine("***ERROR -  Unrecognized value for log level.",
                                fResultBuff); // TODO:l10n
                        retCode = 1;
                    }
                }
                // else if the last parameter
                else {
                    IWDeployCLTMain
                    .printAppendLine("***ERROR -  Missing value for log level.", fResultBuff); // TODO:l10n
                    retCode = 1;
                }
            }

            // Debug related code
            else if (args[iX].equalsIgnoreCase(kDebugMode)) {
                fDebug = true;
                IWDeployCLTMain.printAppendLine("Debug is enabled.", fResultBuff);
            } else if (args[iX].equalsIgnoreCase(kDebugNoDeploy)) {
                fDoDeploy = false;
                IWDeployCLTMain.printAppendLine("NoDeploy is enabled.", fResultBuff);
            }// End if special processing for debugging or -nodeploy
            else {
                // An unknown argument both fails the parse and enables help. Because retCode is
                // already 1, help does not change it to 254, so runIt returns 1.
                IWDeployCLTMain.printAppendLine("***WARNING -  Ignoring unrecognized "
                        + " argument: " + '\'' + args[iX] + '\'' + ".", fResultBuff); // TODO:l10n
                retCode = 1;
                bDoHelp = true;
            }
        }
        // An empty vector becomes null so the start parameters receive null when no -k was given.
        if (fSubsKeyValue.isEmpty())
            fSubsKeyValue = null;
        // After processing all the args ...
        if (bDoHelp) {
            // Help takes precedence over version when both are requested. Help alone, with no
            // error, returns 254.
            showUsage(fResultBuff, bIwodcmdFlag);
            if (retCode == 0) {
                retCode = 254;
            }
        } else if (bDoVersion) {
            IWStartDeploy.printVersion(fResultBuff);
            retCode = 254;
        } else if (retCode == 0 && (fDeployServiceName == null || fDeployName == null || // A non-version-request was
                // specified,
                fOdHome == null)) // but no service, home or depName was specified.
        {
            IWDeployCLTMain.printAppendLine("***ERROR -  No depName was specified.\n\n", fResultBuff); // TODO:
            // l10n
            showUsage(fResultBuff, bIwodcmdFlag);
            retCode = 1;
        }
        return retCode;
    }// End parseArgs(String args[])

    /**
     * True when at least one argument follows index iX.
     */
    public boolean nextArg(int iX, String[] args) {
        String test = "nextArg";
        if ((iX + 1) >= args.length) {
            return false;
        }

        if (fDebug) {
            System.out.println("Exiting  " + test + ".");
        }
        return true;
    }

    /**
     * True when args has an element at index iX + nargsforward, meaning nargsforward values follow
     * iX.
     */
    public boolean nextArg(int iX, String[] args, int nargsforward) {
        String test = "nextArg: with nargsforward";
        if (fDebug) {
            System.out.println("Entering " + test + ".");
        }

        if ((iX + nargsforward) >= args.length) {
            return false;
        }

        return true;
    }// End nextArg()

    /**
     * Splits on "=", trims each piece and rejoins them with "=". For example, " a = b " becomes
     * "a=b" and "a = b = c" becomes "a=b=c". StringTokenizer skips empty pieces, so "a==b" becomes
     * "a=b" and "a" alone becomes "a=". An empty string gives an empty result.
     */
    public String buildKeyValueString(String kvString) {
        String rtn = "buildKeyValueString";
        if (fDebug) {
            System.out.println("Entering " + rtn);
        }

        final String kvSep = "=";// passed in string delimited by '=', tokens are trimmed

        StringTokenizer tok = new StringTokenizer(kvString, kvSep);
        String key = null;
        String value = null;
        StringBuffer buf = new StringBuffer();
        for (; tok.hasMoreTokens();) {
            if (key == null) {
                key = tok.nextToken().trim();
                buf.append(key);
                buf.append(kvSep);
            } else if (value == null) {
                value = tok.nextToken().trim();
                buf.append(value);
            } else {
                buf.append(kvSep);
                buf.append(tok.nextToken().trim());
            }
        }// End for each token

        if (fDebug) {
            System.out.println("Exiting  " + rtn);
        }
        return buf.toString();
    }// End buildKeyValueString(String kvString)

    /**
     * The command name shown is "iwodcmd start" when -iwodcmd was seen, otherwise iwodstart. The
     * exit codes listed match those returned by startDeploy.
     */
    public static void showUsage( // TODO:L10n Needs to be localized
            StringBuffer outBuff, boolean iwodcmdFlag) {
        // Constant Strings for Flags for formatting the usage string
        String cltName = kMyName;
        if (iwodcmdFlag) {
            cltName = kIwodcmdCltName;
        }

        String usageStr = " Usage: " + cltName + " " + kHelp + " | " + kVersion + "\n" +
            " Usage: " + cltName + " depName [" + kASync + "] " +
                "[" + kInst + " instName" + "] [" + kSubsKeyWord + " \"key=value\"]+\n" +
                "                          [" + kSimulate + "] [" + kLogLevel + " (normal | verbose)] [" + kOdInst + " odInstName] " +
                "[" + kUUID + "]\n" +
            "      where \n" +
            "       " + kHelp + "                - displays usage information\n" +
            "       " + kVersion + "                - displays version information\n\n" +

            "       depName           - the name of the deployment to start\n" +
                "                           depName MUST be the first argument\n\n" +
            "       " + kASync + "            - run iwodstart command asynchronously, \n" +
                "                           iwodstart returns before the deployment completes\n" +

            "       " + kInst + " arg         - appends arg to depName to form a unique name\n" +

            "       " + kSubsKeyWord+ " arg            - key/value substitution with \"key=value\" as arg\n" +

            "       " + kSimulate+ "              - turns on the simulate deployment option\n" +

            "       " + kLogLevel + " arg            - log level (arg is normal or verbose)\n\n" +

            "       " + kOdInst + " arg       - use OpenDeploy instance arg\n\n" +

            "       " + kUUID + "              - returns deployment uuid\n\n" +

            "      exit code:\n" +
            "        0         - succeeded\n" +
            "        1         - starting of the deployment failed\n" +
            "        2         - deployment ran and returned a failed status\n" +
            "        9         - deployment completed with errors\n";
        IWDeployCLTMain.printAppendLine(usageStr, outBuff);
    }// End showUsage()

    /**
     * Prints a fixed version line. parseArgs then returns 254, so runIt reports success without
     * contacting the server.
     */
    public static void printVersion(StringBuffer outBuff) // TODO:L10n add localization to this
    {
        IWDeployCLTMain.printAppendLine("Version 6.2.0.0.0 Build 69716 Examplesoft 20080204", outBuff);
    }

    // Basic set
    public void setVerify(boolean flag) {
        fVerify = flag;
    }

    public void setUUID(boolean flag) {
        fUUID = flag;
    }

    /**
     * No argument handled by parseArgs calls this, so fSynch stays false unless a caller sets it
     * before the run.
     */
    public void setSynch(boolean flag) {
        fSynch = flag;
    }

    public void setSynchronous(boolean flag) {
        fSynchronous = flag;
    }

}// End class IWStartDeploy
