/*
 * Runs one leg of a deployment from this sender to a single target node. It drives the native
 * iwdeploy phases over a TOdSocket and keeps in step with sibling legs through shared barriers.
 * The constructor copies chosen attributes from the parent TMacroDeploy and derives mode flags
 * from them. run() then opens the leg log and takes one of three paths: an external older client,
 * the forward chain (setup, doTask, commit or rollback, cleanup), or the reverse chain
 * (reverseSetup through reverseCleanup). Each step tests fRes or fRevRes before working, and run()
 * finally publishes a leg event and closes both sockets.
 */
package com.melvaza.deploy.engine;

import EDU.oswego.cs.dl.util.concurrent.BrokenBarrierException;
import EDU.oswego.cs.dl.util.concurrent.CyclicBarrier;
import EDU.oswego.cs.dl.util.concurrent.Latch;
import EDU.oswego.cs.dl.util.concurrent.Mutex;

import com.melvaza.cd.version.TCdVersion;
import com.melvaza.config100.TAgentConfiguration;
import com.melvaza.config100.TDefinitionCfg;
import com.melvaza.config100.TDeploymentConfiguration;
import com.melvaza.config100.TEventReportingCfg;
import com.melvaza.config100.TExecDeploymentTaskCfg;
import com.melvaza.config100.TFilelistCfg;
import com.melvaza.config100.TGetInfoCfg;
import com.melvaza.config100.TLocalNodeCfg;
import com.melvaza.config100.TLogRulesCfg;
import com.melvaza.config100.TNodeSetNodeCfg;
import com.melvaza.config100.TODAdapter;
import com.melvaza.config100.TODAdapterSet;
import com.melvaza.config100.TSourceCfg;
import com.melvaza.config100.TTransportPropertiesCfg;
import com.melvaza.config100.TTransportPropertiesSetCfg;
import com.melvaza.deploy.adapters.od.TFilelistCreateParm;
import com.melvaza.deploy.adapters.od.TNewToOld;
import com.melvaza.deploy.adapters.od.TOdSocket;
import com.melvaza.deploy.adapters.od.TPhase;
import com.melvaza.deploy.adapters.od.iwdeploy;
import com.melvaza.deploy.event.TDbLegEventData;
import com.melvaza.deploy.event.TLegEventData;
import com.melvaza.deploy.util.TFeatureManager;
import com.melvaza.deploy.util.TLogUtil;
import com.melvaza.deploy.util.TLogUtilException;
import com.melvaza.deploy.util.TOdFileUtil;
import com.melvaza.deploy.util.TOdUtil;
import com.melvaza.deploy.util.TOdVersion;
import com.melvaza.deploy.util.TRetrievalUtilException;
import com.melvaza.deploy.util.TUuid;
import com.melvaza.license.License;
import com.melvaza.log.TFileLogWriter;
import com.melvaza.log.TLogger;
import com.melvaza.od.adapter.delivery.base.IWODManifest;
import com.melvaza.report100.TEventReportingException;
import com.melvaza.sj100.sciface.sci;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.Vector;

/**
 *  Class <code>TMicroDeploy</code> represents a deployment task
 *  between two systems.  This class implements logic necessary
 *  to interface to the native iwdeploy library.<p>
 *
 *  @see TMacroDeploy
 */
public class TMicroDeploy extends TPhasedTask implements Runnable {

    //-----------------
    // Class Attributes
    //-----------------

    protected static int fgId = 0; // class synchronized COUNTER.

    //-----------------
    // Attributes
    //-----------------

    protected String          fId          = null;
    /**
     * Forward-path socket, assigned in setup once a connection is made; cleanup closes it, and
     * run's finally block closes it again whatever happened.
     */
    protected TOdSocket       fFd          = null;
    /**
     * Deployment UUID copied from the DEPUUID attribute; it keys the path registry entry and is
     * reported in every published leg event.
     */
    protected String          fDepUuid     = null;
    protected TMacroDeploy    fParent      = null;
    protected String          fJobId       = null;
    /**
     * Resolved in the constructor from the target node's host name; left null when there is no
     * node config and set to "" when the host cannot be resolved.
     */
    private   String          fTargetIPAddress = null;

    /**
     * Set through setThread; setThread also caches the thread's name in fThreadName.
     */
    protected Thread          fThread      = null;
    /**
     * Prefix on almost every log line; it stays "" until setThread is called, so call setThread
     * before run.
     */
    protected String          fThreadName  = "";  // cached name of the running thread

    /**
     * Rendezvous shared by all legs of the deployment; each barrier() call blocks until every
     * party has arrived, so every leg must make the same number of calls or the others wait
     * forever.
     */
    protected CyclicBarrier   fBarrier     = null; //sync with all deplys
    /**
     * Separate rendezvous reached by each leg in cleanup after its post-disconnect DNR work, so no
     * leg finishes before all have disconnected.
     */
    protected CyclicBarrier   fPostDisConnectBarrier = null; //sync with all deploys executing the post-disconnect DNR
    /**
     * Native state handed to every iwdeploy call; setup allocates 16 longs only after a successful
     * handshake and cleanup sets it back to null, so a null value tells terminateDeployment and
     * updateMonitor that there is no native session.
     */
    protected long[]          fScratchpads = null; // allocated in setup()

    /**
     * Filled by doIwstats (11 doubles allocated in setup) and copied into the monitor after each
     * native phase.
     */
    protected double[]        fStatsArr    = null;
    /**
     * Feature table taken from fFeatMgr after the version handshake and passed to the native setup
     * call.
     */
    protected int[]           fFeatureLookup = null;
    /**
     * Built from the negotiated sender and receiver versions; isSupported(n) returning 1 gates
     * each protocol feature, and invokeRemoteAction replaces it with the remote task handler's
     * manager.
     */
    protected TFeatureManager fFeatMgr     = null; // feature manager
	/**
	 * Native wrapper for the forward path; setup creates it and the DNR helpers return early while
	 * it is null.
	 */
	protected iwdeploy        fLegacyIwdeploy = null;
    protected int             fLegacyPhase    = 0;

    /** internal config file we're deploying from */
    protected File            fLegacyDepFile  = null;
    /**
     * True only when the TRANSACTIONAL attribute is exactly "true"; it decides whether doTask,
     * commit and rollback wait on fBarrier.
     */
    protected boolean         fDoTransaction  = false;
    /**
     * True only when REVERSE is exactly "true"; run then takes the reverse chain, in which the
     * receiver supplies the content.
     */
    protected boolean         fDoReverse      = false; //is this a reversed deployment
    protected TDeploymentConfiguration fDepCfg = null;
    protected TExecDeploymentTaskCfg   fDefCfg = null;
    protected TNodeSetNodeCfg          fNodeCfg = null;
    protected TMacroDeployMgr          fManager = null;
    /**
     * Result of the latest forward step: negative means failure and stops the later steps, 0 is
     * success, and 9 marks a run with failed items (see checkForFailedItems).
     */
    protected int             fRes = 0;
    /**
     * Set true at the start of the full constructor; getInternalConfigStrForReverse clears it when
     * the internal config file is missing, empty or unreadable.
     */
    protected boolean         fValid = false;
    /**
     * Writer for this leg's own log file; setupLogging opens it and run closes it at the end.
     */
    protected TFileLogWriter  fFileWriter = null;

    /**
     * Set from the VERIFY attribute; doTask then runs the VERIFY native phase in place of COMPARE
     * and PRECOMMIT, and invokePostDeployment returns without a request.
     */
    protected boolean         fVerifyPhase = false;    // verify log mode
    /**
     * The constructor sets this false whatever REPAIR holds; the REPAIR value is only forwarded to
     * the receiver as SYNCHRONIZEPHASE.
     */
    protected boolean         fSynchronizePhase = false; // repair or compare and sync log mode
    protected String          fCompletedString = "COMPLETED";

    /**
     * Set once the version handshake and attribute exchange succeed; run uses it to decide whether
     * the receiver must still be told that the task failed.
     */
    protected boolean         fSetupSuccess = false; // did setup succeed

    /** internal name for our deployment */
    protected String          fInternalDepName = null;

    //----- reverse deployment
    protected long[]          fRevScratchpads = null;
    /**
     * Stats buffer for the reverse path, filled by doIwstats just as fStatsArr is on the forward
     * path.
     */
    protected double[]        fRevStatsArr    = null;
	/**
	 * Native wrapper for the reverse path, created in reverseSetup only after a successful
	 * handshake and local path registration.
	 */
	protected iwdeploy        fRevLegacyIwdeploy = null;
    /**
     * Reverse-path socket; closed by reverseCleanup and again in run's finally block.
     */
    protected TOdSocket       fRevFd = null;
    /**
     * Result of the latest reverse step, with the same sign rules as fRes.
     */
    protected int             fRevRes = 0;
    /**
     * Set by reverseCommit when the native COMMIT fails; it is passed to the COMMIT1 phase.
     */
    protected boolean         fRevCommitFail = false;
    /**
     * Passed to the native ROLLBACK call; reverseCommit sets it true after a failed commit, and
     * reverseDoTask sets it false after a failed precommit or synchronize.
     */
    private   boolean         fRevRollbackFailedCommit = false;
    /**
     * Second flag passed to the native ROLLBACK call on the reverse path; every place that sets it
     * uses true.
     */
    private   boolean         fRevRollbackShouldWait   = true;

    /**
     * Deployment name taken from the parent; it is used in log lines, in file names and in the
     * route-originator test.
     */
    protected String          fName       = null;
    /**
     * API form of the deployment name; it falls back to fName when the parent has none.
     */
    protected String          fNameAPI    = null;
    /**
     * Route originator host and deployment name, read from the PAD1 and PAD2 attributes.
     */
    private   String          fRouteOrigHostName   = null;
    private   String          fRouteOrigDeployName = null;
    /**
     * True when PAD1 is present; together with fGotRouteOriginator it selects which route message
     * run logs.
     */
    private   boolean         fGotRouteDeploy      = false;
    protected boolean         fGotRouteOriginator  = false;
    /**
     * Set in setup when the receiver's attributes cannot be parsed and the parent allows fallback;
     * run then skips everything after setup, including cleanup.
     */
    protected boolean         fTryOd4x             = false;
    protected String          fOwner               = null;
    /**
     * When true, the constructor makes a new UUID for the chained next deployment and adds the
     * next-deployment keys to the cloned attributes.
     */
    protected boolean         fnextDeployment      = false;
    /**
     * Extra rendezvous used at the end of commit when the deployment is multi-tier.
     */
    protected CyclicBarrier   fMultiBarrier        = null;
    protected boolean         fMultiTier           = false;

    /**
     * Socket timeout in seconds used during handshakes: 120 by default, 600 on HP-UX, and replaced
     * by the local node timeout when that is nonzero.
     */
    protected int             fSenderTimeout       = 120; //in seconds

    public        String      fMsgFromEngine       = null;

    // log files and journal files in manifest format (XML string)
    protected String              fManifestPath = null;
    /**
     * Parsed from fManifestPath in run; its string becomes the manifest blob of the published leg
     * event.
     */
    protected IWODManifest        fManifestObj  = null;

    /**
     * Set when COMPRESSION is "true"; setup then rejects a receiver that lacks feature 5.
     */
    private boolean fCompression = false;
    /**
     * Set when an ODADAPTERSET attribute is present; setup then rejects a receiver that lacks
     * feature 8.
     */
    private boolean   fOdAdapter = false;

    //JNI setup succeeded
    private boolean fJniSetup = false;

    //Quorum Leg
    private boolean fQuorum = false;

    /**
     * Set by run when doTask fails; rollback adds one more quorum barrier wait when it is true.
     */
    private boolean fFailedInDoTask = false;

    /** indicated that something in compare failed and file(s) will not succeed
     * in deployment.  Deployment may (dependinng on settings) succeed in deployment.
     **/
    private boolean fHasFailedItems = false;

    /** Holds the current deployment specific cipher properties. See TOdUtil for list  */
    private Properties fCurrentCipherProperties = null;

    /** Holds the current deployment specific cipher information string. "cipherName sslVer enc"  */
    private String fCurrentCipherInfoStr = null;

    /** Holds the current OD version and build number */
    private String fOdVerWithBuildNo = null;

    /** True if we were given a specific sender side timeout for this deployment */
    private boolean fSocketTimeoutSet = false;

    /** True once we've successfully registered for target directory */
    private boolean fTargDirRegistered = false;

    /** Identifies a leg in oddd deployment
     */
    private boolean fIsOdddLeg = false;

    /** true if setup failed
     */
    private boolean fFailedInSetup = false;

    /** cyclic barrier  shared by OD-DD legs */
    protected CyclicBarrier    fOdddBarrier;

    /** one shot latch for oddd rollback failure */
    protected Latch fOdddLatch;

    /**
     * Status detail published when items failed; invokeRemoteAction replaces it with the remote
     * handler's display message after a failed request.
     */
    String failedStatus = "has-failed-items";

    /** True if we recieved TASK-FAILED in remote task execution */
    protected boolean failedInRemoteTask = false;

    /**
     * Set when the adapter set names the adapter class compared in the constructor; setup then
     * checks the license for that add-on.
     */
    protected boolean fIsCisAdapter    = false;  //set true if adapter class is com.melvaza.od.adapter.delivery.sunCIS.SunCISAdapter

    /**
     * When non-null, setup builds the payload filelist through TRetrieval after the handshake.
     */
    protected TFilelistCreateParm fFilelistParm = null;

    /**
     * Cache for getTargetAreas; it is rebuilt whenever it is null or empty.
     */
    private Vector fTargetAreas = null;
    /**
     * Create an empty microdeploy entity.
     */
    public TMicroDeploy() {
        // Records the start time so an empty leg shares the timing base with its parent.
        super.markStartTime(); //sync with TMacroDeploy start time
    }

    /**
     *  constructor for instantiating an object for each deployment thread.
     *  this is a container object wrapping a thread object.
     *  @param id leg label of this micro deployment
     **/
    public TMicroDeploy(String id, Map attrs,
                        File legacyDepFile,
                        TNodeSetNodeCfg    targNodeCfg,
                        TMacroDeploy  parent,
                        String internalDepName,
                        boolean nextDeployment,
                        TODDDSyncDeployment oddd) {
        // Start time is taken first; run takes it again in case the thread starts late.
        super.markStartTime();
        fValid = true;
        fFd          = null;
        fNodeCfg     = targNodeCfg;
        // Deployment config, manager and names all come from the parent, so the parent must be
        // fully built before its legs.
        fDepCfg      = parent.getDepCfg();
        fManager     = parent.getManager();
        fParent      = parent;
        fName        = fParent.getName();
        fNameAPI     = fParent.getNameAPI();
        if (fNameAPI == null || fNameAPI.equals("") ) {
         fNameAPI    = fName;
        }
        // Must be set before cloneAttrs is called on the next line, because cloneAttrs reads it to
        // decide whether to copy the next-deployment keys.
        fnextDeployment = nextDeployment;
        fAttrs       = cloneAttrs(attrs);

        // For an OD-DD leg this writes the DD config into the attributes; on failure the
        // constructor returns here, so fId, fDepUuid and the mode flags keep their defaults while
        // fValid is already true.
        if(!setupForOdDd(oddd))
        {
            return;
        }

        fDepUuid     = (String)fAttrs.get("DEPUUID");
        if (fNodeCfg != null) {
            // TARGHOST is added after cloning; getTargetHostname and the log path read it from the
            // attributes.
            fAttrs.put("TARGHOST", fNodeCfg.getHostName());
        }
        // LEGID is stored in the attributes because getId and getTargetName read it from there
        // rather than from fId.
        fAttrs.put("LEGID",  id);
        fId          = id;
        fLegacyDepFile = legacyDepFile;
        fInternalDepName     = internalDepName;

        fJobId       = fParent.getId();

        //---HP-UX
        String osname  = System.getProperty("os.name"); //OpenDeploy platform
        // HP-UX hosts get a longer handshake timeout of 600 seconds instead of 120.
        if (osname != null && osname != "" &&  osname.equalsIgnoreCase("HP-UX")) {
            fSenderTimeout = 600;
            fParent.log(" Setting socket connection options for HP ");
        }

        // Chained deployment: the next deployment gets a fresh UUID, and this deployment's UUID
        // and leg id are recorded as its predecessor; getId here already works because LEGID and
        // DEFNAME are set.
        if ( fnextDeployment ) {
        new Date().toString ();
        String nextDepUuid     = (new TUuid ()).toString ();
        fAttrs.put ("NEXTDEPUUID", nextDepUuid);
        fAttrs.put ("PREVDEPUUID", fDepUuid); //deployment uuid will already be available as fDepUuid
        fAttrs.put ("PREVDEPLEG", this.getId());
        }

        //get the IP address for target hostname
        try {
            // Lookup runs only when a target node is given; an unresolvable host leaves "" so
            // callers can tell it apart from a missing node (null).
            if (fNodeCfg != null) {
                InetAddress inetAddress = InetAddress.getByName(fNodeCfg.getHostName());
                fTargetIPAddress = inetAddress.getHostAddress();
            }
        }
        catch(UnknownHostException uhe) {
            fTargetIPAddress = "";
        }

        // Check if transactional deployment or no-transactional deployment
        String transactional = (String)fAttrs.get("TRANSACTIONAL");
        // Any value other than the exact string "true", including null, means non-transactional.
        if (transactional != null && transactional.equals("true")) {
            fDoTransaction  = true;
        }
        else {
            fDoTransaction  = false;
        }

        // Check if reverse deployment
        String reverseDeploy = (String)fAttrs.get("REVERSE");
        if (reverseDeploy != null && reverseDeploy.equals("true")) {
            fDoReverse = true;
        }
        else {
           fDoReverse = false;
        }

        //check if reverse. If so, need to read internal config file.
        // Put its content in the attribute
        if (fDoReverse)
        {
          // For a reverse deployment the whole internal config file travels to the receiver as an
          // attribute, because the receiver acts as the source.
          String fileContent  = getInternalConfigStrForReverse ();
          fAttrs.put("REVERSECONFIGCONTENT", fileContent);
        }

        fScratchpads = null; // will get allocated later

        // VERIFY and REPAIR are read from the original attribute map, not from fAttrs, because
        // cloneAttrs does not copy them.
        String verPhase = (String) attrs.get("VERIFY");
        if (verPhase!=null && verPhase.equals("true")) {
            fVerifyPhase = true;
        } else {
            fVerifyPhase = false;
        }
        fAttrs.put("VERIFYPHASE", verPhase);
        String syncPhase = (String) attrs.get("REPAIR");
        fSynchronizePhase = false;
        fAttrs.put("SYNCHRONIZEPHASE", syncPhase);

        // PAD1 carries the route originator's host and PAD2 its deployment name.
        fRouteOrigHostName   = (String) fAttrs.get("PAD1");
        fRouteOrigDeployName = (String) fAttrs.get("PAD2");

        if (fRouteOrigHostName == null) {
            fGotRouteDeploy = false;
            fGotRouteOriginator = false;
        }
        else {
            fGotRouteDeploy = true;
            // This leg belongs to the originating deployment only when the route's deployment name
            // equals this deployment's name; otherwise it is a downstream hop of that route.
            if (!fRouteOrigDeployName.equals (fName)) {
                fGotRouteOriginator = false;
            }
            else {
                fGotRouteOriginator = true;
            }
        }
        fOwner   = (String) fAttrs.get("OWNER");

        // Compression is requested only by the exact value "true".
        String compress = (String) fAttrs.get("COMPRESSION");
        if (compress != null && compress.equals("true") ){
            fCompression = true;
        }
        // The adapter set arrives as an XML fragment; an XML declaration is prepended and the
        // result is parsed as UTF-8 into a TODAdapterSet.
        String adapter = (String) fAttrs.get("ODADAPTERSET");
        if (adapter !=null && !adapter.equals("") ) {
          fOdAdapter = true;
          String XMLHEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>";
          ByteArrayInputStream byteStream = null;
          try {
              byteStream =    new ByteArrayInputStream(new StringBuffer().append(XMLHEADER).append(adapter).toString().getBytes("UTF-8"));
          } catch ( java.io.UnsupportedEncodingException usee ) {
              logBoth("***ERROR - " + usee.getMessage ());
              byteStream = null;
          }
          if (byteStream != null) {
            TODAdapterSet odAdapterSet = new TODAdapterSet(byteStream);

            HashMap odAdapterSetHash = odAdapterSet.getODAdapterSetHash();
            Iterator iter = odAdapterSetHash.values().iterator();
            // Scans the adapters and stops at the first one whose class matches the compared name;
            // null entries and null class names are skipped.
            while ( iter.hasNext()) {
                TODAdapter adapterCfg = (TODAdapter)iter.next();
                 if (adapterCfg!=null) {
                   String derivedClass = adapterCfg.getAdapterClass();
                   if ( derivedClass != null) {
                     if ( derivedClass.equals("com.melvaza.od.adapter.delivery.sunCIS.SunCISAdapter")) {
                       fIsCisAdapter = true;
                       break;
                     }
                   }
                 }
            }

          }
        }
        // check if deployment is a quorum deployment
        fQuorum = fParent.isQuorum();
    }//constructor


    /**
     *  Copy a single attribute into the micro deploy attributes if it is set.
     */
    private void  cloneAttr(Properties to, Object toKey, Map from, Object fromKey) {
        // Missing keys are skipped because the target is a Properties (a Hashtable), which rejects
        // null values.
        Object val = from.get(fromKey);
        if (val != null) {
            to.put(toKey, val);
        }
    }

    /**
     *  clone Macro Deploy attrs for Micro Deploy
     *  for reuse by other agents e.g. AT,ET.
     */
     protected Map cloneAttrs(Map macroAttrs) {
        // Returns a Properties holding only the keys listed below; keys not listed (LEGID,
        // TARGHOST, VERSION and others) are dropped, and setup relies on the Properties type when
        // it casts fAttrs.
        Properties     microAttrs  = new Properties();
        cloneAttr(microAttrs, "DEPLOYNAME",           macroAttrs, "DEPLOYNAME");
        cloneAttr(microAttrs, "DEPLOYNAMEAPI",        macroAttrs, "DEPLOYNAMEAPI");
        cloneAttr(microAttrs, "DEPLOYSUFFIX",         macroAttrs, "DEPLOYSUFFIX");
        cloneAttr(microAttrs, "OWNER",                macroAttrs, "OWNER");
        cloneAttr(microAttrs, "DESCRIPTION",          macroAttrs, "DESCRIPTION");
        cloneAttr(microAttrs, "SYNCH",                macroAttrs, "SYNCH");
        cloneAttr(microAttrs, "KEYVALUES",            macroAttrs, "KEYVALUES");
        cloneAttr(microAttrs, "DEPUUID",              macroAttrs, "DEPUUID");
        cloneAttr(microAttrs, "DEFNAME",              macroAttrs, "DEFNAME");
        cloneAttr(microAttrs, "JOBID",                macroAttrs, "JOBID");
        cloneAttr(microAttrs, "SOURCEHOST",           macroAttrs, "SOURCEHOST");
        cloneAttr(microAttrs, "SOURCEINSTANCE",       macroAttrs, "SOURCEINSTANCE");
        cloneAttr(microAttrs, "TRANSACTIONAL",        macroAttrs, "TRANSACTIONAL");
        cloneAttr(microAttrs, "REVERSE",              macroAttrs, "REVERSE");
        cloneAttr(microAttrs, "REVERSECONFIGCONTENT", macroAttrs, "REVERSECONFIGCONTENT");
        cloneAttr(microAttrs, "DEPLOYTYPE",           macroAttrs, "DEPLOYTYPE");
        cloneAttr(microAttrs, "LOGLEVEL",             macroAttrs, "LOGLEVEL");
        // The chained-deployment keys are copied only when fnextDeployment is already set.
        if ( fnextDeployment ) {
                cloneAttr(microAttrs, "NEXTDEPLOY",                macroAttrs, "NEXTDEPLOY");
                cloneAttr(microAttrs, "NEXTDEPLOYONSUCCESS",       macroAttrs, "NEXTDEPLOYONSUCCESS");
                cloneAttr(microAttrs, "MULTITIER",                 macroAttrs, "MULTITIER");
        }
        cloneAttr(microAttrs, "COMPRESSION",                       macroAttrs, "COMPRESSION");
        cloneAttr(microAttrs, "ROLLOVERSUFFIX1",                   macroAttrs, "ROLLOVERSUFFIX1");
        cloneAttr(microAttrs, "ODADAPTERSET",                      macroAttrs, "ODADAPTERSET");
        cloneAttr(microAttrs, "TARGETAREA",                        macroAttrs, "TARGETAREA");
        cloneAttr(microAttrs, "PAD1",                        macroAttrs, "PAD1");
        cloneAttr(microAttrs, "PAD2",                        macroAttrs, "PAD2");
        cloneAttr(microAttrs, "PAD3",                        macroAttrs, "PAD3");
        // routing deployments
        cloneAttr(microAttrs, "ROUTEDMULTITIER",   macroAttrs, "ROUTEDMULTITIER");

        // routing ui parms
        cloneAttr(microAttrs, "ROUTENAME",         macroAttrs, "ROUTENAME");
        cloneAttr(microAttrs, "ROUTECLASS",        macroAttrs, "ROUTECLASS");
        cloneAttr(microAttrs, "ROUTETABLE",        macroAttrs, "ROUTETABLE");
        cloneAttr(microAttrs, "RECOMPUTEROUTETABLE",macroAttrs, "RECOMPUTEROUTETABLE");
        cloneAttr(microAttrs, "ROUTECFGSTR",       macroAttrs, "ROUTECFGSTR");
        cloneAttr(microAttrs, "ENDNODES",       macroAttrs, "ENDNODES");

        // odnodes
        cloneAttr(microAttrs, "ODNODESLIST",       macroAttrs, "ODNODESLIST");
        // rollback parms
        cloneAttr(microAttrs, "SOURCEHOSTNAME",  macroAttrs, "SOURCEHOSTNAME");
        cloneAttr(microAttrs, "ORIGDEPLOYNAME", macroAttrs,     "ORIGDEPLOYNAME");
        // odbuitinvars
        cloneAttr(microAttrs, "ODBUILTINVARS",  macroAttrs, "ODBUILTINVARS");
        // teamsite vars
        cloneAttr(microAttrs, "ISTEAMSITE",  macroAttrs, "ISTEAMSITE");
        // file content
        cloneAttr(microAttrs, "FILECONTENT",  macroAttrs, "FILECONTENT");
        // route id
        cloneAttr(microAttrs, "ROUTEID",  macroAttrs, "ROUTEID");
        cloneAttr(microAttrs, "USESERVERNODEHOST",  macroAttrs, "USESERVERNODEHOST");

        cloneAttr(microAttrs, "XMLDEPCFG",             macroAttrs, "XMLDEPCFG");
        // OD-DD Integration
        cloneAttr(microAttrs, "EADEPCFG",             macroAttrs, "EADEPCFG");
        cloneAttr(microAttrs, "ODDDSYNCDEP",          macroAttrs, "ODDDSYNCDEP");
        cloneAttr(microAttrs, "TRGTAREAPATHS",        macroAttrs, "TRGTAREAPATHS");
        cloneAttr(microAttrs, "PATHSPECNAMES",        macroAttrs, "PATHSPECNAMES");
        cloneAttr(microAttrs, "EXTERNALTASKID",       macroAttrs, "EXTERNALTASKID");
        cloneAttr(microAttrs, "LICTAG",                macroAttrs, "LICTAG");
        cloneAttr(microAttrs, "DNRENDTARGET",          macroAttrs, "DNRENDTARGET");
        cloneAttr(microAttrs, "ISENDNODE",             macroAttrs, "ISENDNODE");
        cloneAttr(microAttrs, "APPID",                 macroAttrs, "APPID");
        cloneAttr(microAttrs, "CONFSUBDIR",            macroAttrs, "CONFSUBDIR");
        cloneAttr(microAttrs, "WFMODELFILENAME",       macroAttrs, "WFMODELFILENAME");
        cloneAttr(microAttrs, "WFMODELDISPLAYNAME",    macroAttrs, "WFMODELDISPLAYNAME");
        cloneAttr(microAttrs, "WFJOBID",               macroAttrs, "WFJOBID");
         return microAttrs;
    }

    //-----------------
    // Public Methods
    //-----------------

    /**
     *  Answer the class validity.
     */
    public boolean isValid() {
        // False after an OD-DD config failure or an unreadable internal config for a reverse
        // deployment, although the constructor sets it true first.
        return fValid;
    }
    public String getDef() { return (String)fAttrs.get("DEFNAME"); }
    public String getSourceHost() { return (String)fAttrs.get("SOURCEHOST"); }
    public String getSourceInstance() { return (String)fAttrs.get("SOURCEINSTANCE"); }
    /**
     * Leg label and definition name joined by a dot; leg "t1" with definition "d1" gives "t1.d1".
     */
    public String getId() {return (String)fAttrs.get("LEGID")+"."+
                                  (String)fAttrs.get("DEFNAME");
    }
    public String getTargetIPAddress() { return fTargetIPAddress;}
    public String getTargetHostname() { return (String)fAttrs.get("TARGHOST"); }
    public String getTargetName() { return (String)fAttrs.get("LEGID"); }
    public boolean isTransactional() { return fDoTransaction; };
    /**
     * Builds the list lazily from the internal config file, and re-reads it whenever the cached
     * list is null or empty.
     */
    public Vector getTargetAreas() {
         if (null == fTargetAreas || fTargetAreas.size() == 0) { //note: re-retrieve if list was iniialized and not empty
           String fileContent = getInternalConfigStrForReverse();
           if ( null != fileContent && fileContent.length() != 0) {
            fTargetAreas = new Vector<String>();
            // StringTokenizer treats each character of the separator as a delimiter, so "\r\n"
            // splits correctly and blank lines produce no token.
            String lineSeparator = System.getProperty("line.separator");
            String remoteDirStr = "remote_directory=";
            String line = null;
            String value = null;
            int index = 0;
            StringTokenizer tokenizer = new StringTokenizer(fileContent,lineSeparator);
            while(tokenizer.hasMoreTokens()) {
                line = tokenizer.nextToken().trim();
                //if the line contains "remote_directory="
                if((index = line.indexOf(remoteDirStr))>-1) {
                    value = line.substring(index +remoteDirStr.length());
                    fTargetAreas.addElement(value.trim() );
                }
            }
           }
           else {// initializing
            // When the config file is empty or unreadable, the single TARGETAREA attribute is used
            // instead, which may itself be null.
            fTargetAreas = new Vector<String>(1);
            fTargetAreas.addElement((String)fAttrs.get("TARGETAREA")); //TMacroDeploy will pass the target area as an attribute
            }
         }
        return fTargetAreas;
    }

    public String getLegacyFileAbsolutePath() {
      // Returns null when no internal config file was given, as in the empty constructor.
      if ( null != fLegacyDepFile ) {
        return fLegacyDepFile.getAbsolutePath();
      }
      return null;
    }

    /**
     *  Stop install and delete any remote files if possible.
     */
    public void terminateDeployment() {
        // Stops the native install only once setup has allocated the scratchpads; before that, and
        // after cleanup, it does nothing.
        if (fScratchpads != null) {
            fLegacyIwdeploy.doIwstop(fScratchpads);
        }
    }

    /**
     *  Update the internally encapsulated TMonitor struct.
     */
    public void updateMonitor() {
        // Statistics are refreshed only while the current phase number is 3; in any other phase
        // the monitor is left as it is.
        if(currentPhase() != 3 ) {
            return;
        }
        if (fMonitor != null) {
            if (fScratchpads != null) {
                // A negative return from doIwstats is only logged, and the monitor keeps its last
                // copied values.
                int rv = fLegacyIwdeploy.doIwstats(this.fScratchpads, this.fStatsArr);
                if(rv < 0) {
                    log(fThreadName+" "+"***ERROR - "+"updateMonitor:doIwstats failed");
                } else{
                    TMicroDeployRx.copyStatsToMonitor(this.fStatsArr, this.fMonitor);
                }
            }
            // The phase name is updated whenever a monitor exists, even when no native session
            // exists yet.
            fMonitor.phase = currentPhaseStr();
        }
    }

    public void setThread(Thread t) {
        // Caches the thread name used as the log prefix; a null thread throws here.
        fThread = t; fThreadName = fThread.getName();
    }

    public void setBarrier(CyclicBarrier b) {
        fBarrier = b;
    }

    public void setPostDisConnectBarrier(CyclicBarrier b) {
        fPostDisConnectBarrier = b;
    }

    public void setOdddBarrier(CyclicBarrier b) {
        fOdddBarrier = b;
    }

    public void setOdddLatch(Latch b) {
        fOdddLatch = b;
    }

    public void setMultiBarrier(CyclicBarrier b) {
        fMultiBarrier = b;
    }

    public boolean stopDeploy() {
        return true;
    }

    public boolean resumeDeploy() {
        return true;
    }

    public boolean pauseDeploy() {
        return true;
    }

    public int getResult() {
        return 0;
    }

    //-----------------
    // Protected Methods
    //-----------------

	/**
	 *	Set up the micro deploy log file, rolling it over if necessary.
	 */
    protected boolean setupLogging() {

        // Builds a fresh logger for this leg. Its path is derived from the deployment, the
        // definition without its group delimiter, the short source host, the instance and the
        // target name.
        fLogger = new TLogger();
        fLogger.setLogMode(31);

        fFileWriter = null;
        boolean needRmLogNameInLogLock = false;
        String  rollSuffix = null;
        long    rollSize = 0;
        // Create the filename for the log file
        String shortSourceName    = TOdUtil.getShortHostName  (getSourceHost());
        fLogFilepath    = fParent.buildLogfilePath(
          fName,TOdUtil.getNameNoGroupDelim(getDef()),shortSourceName,
          getSourceInstance(),getTargetName(),
          false);

        // Roll over log file and open it for appending.
        try
        {
          // get roll over bytes for this deploy log manager
          TLogRulesCfg logRules = fParent.getDepCfg().getLogRules();
          // The rollover size comes from the deployment's log rules; a missing rule or a
          // non-positive maximum falls back to the server-wide size.
          if ( logRules != null ) {
           rollSize = logRules.getMaxBytes();
           if (rollSize <= 0) {
             rollSize = TLogUtil.serverCfgRollSize;
           }
          }
          else {
             rollSize = TLogUtil.serverCfgRollSize;
          }
            // rollover log file if it's too big
          try
          {
            boolean chkDeployLogLock = true;
            // Returns the suffix the old file was renamed with, or null when no rollover was
            // needed; the lock file serializes rollovers between micro deploy logs.
            rollSuffix = TLogUtil.rollover(fLogFilepath,false ,rollSize, chkDeployLogLock , TLogUtil.srcMicroLogRollOverLock);
          } catch ( TLogUtilException  logE ) {
             fParent.logln(fThreadName+" "+"***ERROR - " + "Failed deployment micro log "+
               "file rollover for "+fLogFilepath+"\n" +
               "TLogUtilException: "+logE.getMessage());
             // also log to stdout if running as deploysvr
             TDeploySvrEngine.log( fThreadName+" "+"***ERROR - " + "Failed deployment micro log "+
               "file rollover for "+fLogFilepath+"\n" +
               "TLogUtilException: "+logE.getMessage() );
             // If rollover failed, change suffix to null to prevent
             // any chance of incorrectly removing the roll log name
             // from the serialization lock file.
             if  ( rollSuffix != null ) {
               needRmLogNameInLogLock = true;
               rollSuffix = null;
             }
          }
          // A rolled file leaves its name in the rollover lock file, which must be removed after
          // the new log opens or on any failure.
          if (rollSuffix != null) {
             needRmLogNameInLogLock = true;
             fParent.log(fThreadName+" "+"Deployment micro log file rolled to "+fLogFilepath+rollSuffix);
             TDeploySvrEngine.log( fThreadName+" "+"Deployment micro log file rolled to "+fLogFilepath+rollSuffix );

             // The suffix is kept as an attribute so the log event can name the rolled file.
             fAttrs.put("ROLLOVERSUFFIX2", rollSuffix); //for log event reporting
          }

          fFileWriter = new TFileLogWriter(fLogFilepath);
          // On an invalid writer, the roll entry is still removed from the lock file and the
          // writer closed before false is returned, so run marks the leg failed.
          if (fFileWriter == null || !fFileWriter.isValid()) {
                fParent.logln(fThreadName+" "+"***ERROR - "+"Could not create log manager for "+
                              "for deployment micro log."+
                              fLogFilepath + "\n Error: null or invalid file writer");
                      TDeploySvrEngine.log(fThreadName+" "+"***ERROR - "+"Could not create log manager for "+
                              "for deployment micro log."+
                              fLogFilepath + "\n Error: null or invalid file writer");
            TDeploySvrEngine.log(fThreadName+" "+"***ERROR - "+"Check the file Path. File path might have exceeded the maximum path length " +
                        "for deployment micro log."+
                            fLogFilepath + "\n Error: null or invalid file writer");

            // still must remove potential roll log name which may have been added before the
            // open/write failure was encountered.
             if ( needRmLogNameInLogLock ) {
               TLogUtil.rmLogPathInLogLock(fLogFilepath, TLogUtil.srcMicroLogRollOverLock);
             }
             if (fFileWriter != null) {
              try{ fFileWriter.closeNoMsg(); }
                  catch ( IOException ioErr ) { /* ignore */ }
             }
             fParent.logln(fThreadName+" "+"***ERROR - "+"Source micro deploy failed in logging setup.");
              TDeploySvrEngine.log(fThreadName+" "+"***ERROR - "+"Source micro deploy failed in logging setup.");
            return false;
          }

          // The same log mode as the logger is applied to the file writer before it is attached.
          fFileWriter.setLogMode(31);


          fLogger.addLogWriter(fFileWriter);
          // change permissions of log file so that all can write to it later when
          // iwdeploy later is invoked and opens the file itself.
          sci.sciJava_ChangeFilePerms(fLogFilepath, 0644);

          // From here on, log lines go to the leg file through fLogger, so the rollover notice is
          // written only now.
          logBln(fThreadName+" "+"Begin logfile ["+fLogFilepath+"] ---------");

          // print warnings after log file setup complete.
          if ( rollSuffix != null ) {
              log(fThreadName+" "+"Previous micro deploy log file renamed to "+fLogFilepath+rollSuffix);
          }
          // Normal path: the lock entry made by the rollover is released once the new file is
          // open.
          if ( needRmLogNameInLogLock ) {
            TLogUtil.rmLogPathInLogLock(fLogFilepath, TLogUtil.srcMicroLogRollOverLock);
          }
        }
      catch(Exception e)
        {
            // Any other failure while setting up the log is reported to the parent and the server
            // log, then cleaned up as in the invalid-writer case.
            fParent.logln(fThreadName+" "+"***ERROR - "+"Could not create log manager for "+
                          "for deployment micro log."+
                          fLogFilepath + "\n Error: " + e.getMessage() + "\n" +
                          TLogUtil.stackTrace(e));
            TDeploySvrEngine.log(fThreadName+" "+"***ERROR - "+"Could not create log manager for "+
                          "for deployment micro log."+
                          fLogFilepath + "\n Error: " + e.getMessage() + "\n" +
                          TLogUtil.stackTrace(e));

            // still must remove potential roll log name which may have been added before the
            // open/write failure was encountered.
             if ( needRmLogNameInLogLock ) {
               TLogUtil.rmLogPathInLogLock(fLogFilepath, TLogUtil.srcMicroLogRollOverLock);
             }
             if (fFileWriter != null) {
              try{
                fFileWriter.closeNoMsg();
                fLogger.removeLogWriter(fFileWriter);
              }
              catch ( IOException ioErr ) { /* ignore */ }
             }
             fParent.logln(fThreadName+" "+"***ERROR - "+"Source micro deploy failed in logging setup.");
             TDeploySvrEngine.log(fThreadName+" "+"***ERROR - "+"Source micro deploy failed in logging setup.");
             return false;
          }

        // set manifest files
        fManifestPath = fLogFilepath + ".mf";
        (new File(fManifestPath)).delete();

        // By this point the manifest path is the log path plus ".mf", and any earlier file at that
        // path has been deleted so run reads only this run's manifest.
        return true;
	}

    /*
    *  @return the current mainfest file path
    */
    public String getManifestPath() {
        return fManifestPath;
    }
    protected void publishLegEvent(String statusDetail) {
        // Does nothing unless the engine-wide event reporting switch is on; run checks the agent
        // configuration separately before calling.
        if (!TDeploySvrEngine.fgEventReportingEnabled) {
            return;
        }

        TLegEventData legEvent = new TLegEventData();

        legEvent.setDeploymentUuid(fDepUuid);
        legEvent.setDeploymentName(fParent.getName());
        legEvent.setLegLabel(this.getId());
        String initVer = null;
        // The versions come from the negotiated feature manager; "N/A" is sent when negotiation
        // never happened, for example when the connection failed.
        if (fFeatMgr != null && (initVer = fFeatMgr.getVerFirst()) != null ) {
            // we're in deployment specific object
            initVer = TFeatureManager.getOrigVersion(initVer);
            legEvent.setInitiatingVer(initVer);
        }
        else {
            legEvent.setInitiatingVer("N/A");
        }
        String listenVer = null;
        if (fFeatMgr != null && (listenVer = fFeatMgr.getVerSecond()) != null ) {
            // we're in deployment specific object
            listenVer = TFeatureManager.getOrigVersion(listenVer);
            legEvent.setListeningVer(listenVer);
        }
        else {
            legEvent.setListeningVer("N/A");
        }

        String instName = this.getSourceInstance ();
        // The instance is shown only when it is set and is not "initial"; host "src" with instance
        // "inst2" gives "src (inst2)".
        if (instName == null || instName.equalsIgnoreCase ("initial")) {
            legEvent.setInitiatingHost(this.getSourceHost());
        }
        else {
            legEvent.setInitiatingHost(
              this.getSourceHost()+ " (" +instName+ ")" );
        }

        legEvent.setListeningHost(this.getTargetHostname());

        legEvent.setOptions("unavailable");

        // Final state 10 or a redirected leg counts as COMPLETED; otherwise a failed getInfo
        // request gives REMOTE_ACTION_FAILED and anything else gives FAILED.
        if ((finalStateToBe() == 10) ||
            this.redirected()
          ) {
            legEvent.setStatus("COMPLETED");
        }
        else {
          if (failedInRemoteTask) {
            legEvent.setStatus("REMOTE_ACTION_FAILED");
          }
          else {
            legEvent.setStatus("FAILED");
          }
        }
        if (fCurrentCipherInfoStr != null) {
          legEvent.setEncryption(fCurrentCipherInfoStr);
        }

        legEvent.setStatusDetail(statusDetail);

        String nextDepUuid = null;
        String nextDepName = null;
        // Next-deployment details are added only for chained deployments and only for keys
        // actually present.
        if ( fnextDeployment ) {
        nextDepUuid = (String)fAttrs.get ("NEXTDEPUUID");
        nextDepName = (String)fAttrs.get ("NEXTDEPLOY");
        if (nextDepUuid != null) {
          legEvent.setNextDeploymentUuid(nextDepUuid);
        }
        if (nextDepName != null) {
          legEvent.setNextDeploymentName(nextDepName);
        }
        }


        // With no parsed manifest, a default blob is built; the source platform is inferred from
        // the file separator ("/" means UNIX, anything else MSWIN32).
        if (fManifestObj != null) {
            legEvent.setManifestBlob(fManifestObj.getString());
        }
        else {
          String srcDir = "N/A";
          String srcPlatformSep = System.getProperty("file.separator");
          String srcPlatform = "N/A";
          if ( srcPlatformSep != null ) {
            if ( srcPlatformSep.equals("/") ) {
              srcPlatform = "UNIX";
            }
            else {
              srcPlatform = "MSWIN32";
            }
          }
          // The target area comes from the TARGETAREA attribute, with "N/A" when it is missing.
          String trgDir = (String)fAttrs.get("TARGETAREA");
          if ( trgDir == null ) {
            trgDir = "N/A";
          }
          String trgPlatform = "N/A";
          String blob = TLegEventData.createDefaultBlob(srcDir, srcPlatform, trgDir, trgPlatform);
          legEvent.setManifestBlob(blob);
        }
        // The start time is the leg's own start; the completion time is the moment of publishing.
        legEvent.setStartTime(this.getStartTime());
        legEvent.setCompleteTime(new Date());

        try {
            // A publishing failure is only logged and never fails the leg.
            legEvent.publish();
            this.log("Published leg event depUuid=[" + fDepUuid + "]" +
              " legLabel=[" + this.getId() + "]" +
              " nextUuid=[" + nextDepUuid + "]" +
              " nextDep=[" + nextDepName + "]");
        } catch (TEventReportingException reportEx) {
            this.log("TEventReportingException: "+reportEx.getMessage());
        }

    }

    /**
     * Publish the leg event for the database update of an OD-DD deployment.
     **/
    private void publishDbLegEvent(String manpath, String statusDetail) {
        // Mirrors publishLegEvent for the OD-DD database update, under the fixed leg label
        // "database-update".
        if (!TDeploySvrEngine.fgEventReportingEnabled) {
            return;
        }

        TDbLegEventData legEvent = new TDbLegEventData();

        legEvent.setDeploymentUuid(fDepUuid);
        legEvent.setDeploymentName(fParent.getName());
        legEvent.setLegLabel("database-update");
        String initVer = null;
        if (fFeatMgr != null && (initVer = fFeatMgr.getVerFirst()) != null ) {
            // we're in deployment specific object
            initVer = TFeatureManager.getOrigVersion(initVer);
            legEvent.setInitiatingVer(initVer);
        }
        else {
            legEvent.setInitiatingVer("N/A");
        }
        String listenVer = null;
        if (fFeatMgr != null && (listenVer = fFeatMgr.getVerSecond()) != null ) {
            // we're in deployment specific object
            listenVer = TFeatureManager.getOrigVersion(listenVer);
            legEvent.setListeningVer(listenVer);
        }
        else {
            legEvent.setListeningVer("N/A");
        }

        String instName = this.getSourceInstance ();
        if (instName == null || instName.equalsIgnoreCase ("initial")) {
            legEvent.setInitiatingHost(this.getSourceHost());
        }
        else {
            legEvent.setInitiatingHost(
              this.getSourceHost()+ " (" +instName+ ")" );
        }

        legEvent.setListeningHost(this.getTargetHostname());

        legEvent.setOptions("unavailable");

        // Only final state 10 counts as COMPLETED here; redirection and remote-action failures are
        // not considered.
        if (finalStateToBe() == 10) {
            legEvent.setStatus("COMPLETED");
        }
        else {
          legEvent.setStatus("FAILED");
        }

        legEvent.setStatusDetail(statusDetail);

        String nextDepUuid = null;
        String nextDepName = null;
        if ( fnextDeployment ) {
        nextDepUuid = (String)fAttrs.get ("NEXTDEPUUID");
        nextDepName = (String)fAttrs.get ("NEXTDEPLOY");
        if (nextDepUuid != null) {
          legEvent.setNextDeploymentUuid(nextDepUuid);
        }
        if (nextDepName != null) {
          legEvent.setNextDeploymentName(nextDepName);
        }
        }

        // A null path marks a failed sync; the collector gets no manifest to parse.
        if (manpath != null) {
            legEvent.setDbManifestPath(manpath);
        }
        else {
          legEvent.setDbManifestPath(null);
        }
        legEvent.setStartTime(this.getStartTime());
        legEvent.setCompleteTime(new Date());

        try {
            legEvent.publish();
            this.log("Published DB leg event depUuid=[" + fDepUuid + "]" +
              " legLabel=[" + this.getId() + "]" +
              " nextUuid=[" + nextDepUuid + "]" +
              " nextDep=[" + nextDepName + "]" );
        } catch (TEventReportingException reportEx) {
            this.log("TEventReportingException: "+reportEx.getMessage());
            reportEx.printStackTrace();
        }

    }

  /**
   * Requests the manifest path from the remote side and then publishes
   * the manifest if we're running in event reporting mode.
   *
   * @param statusFlag If true then we were successful in synching the database
   *   tables.  If false then we failed syncing the tables.
   *
   * @return 0 on success, -1 on failure.
   **/
    private int getRemoteDbManifestForEventReporting (boolean statusFlag) {
      // Runs after commit on OD-DD forward legs; the receiver waits for a directive telling it
      // whether to send the database manifest.
      int rc = 0; // assume success

        // quick exit if not supported in protocol by receiver
        if (fFeatMgr.isSupported(12) != 1 ) {
            return 0;
        }

        // Quick exit if not an OD-DD deployment
        String isODDDDepl = (String)fAttrs.get("ODDDSYNCDEP");
        // ODDDSYNCDEP is set only by setupForOdDd for OD-DD legs, or cloned from the parent; other
        // deployments skip the exchange.
        if (isODDDDepl == null) {
            return 0;
        }

        // Send directive.  No need to transfer manifest if we're not going
        // to publish the event.
        rc = fFd.writeLongLine(TDeploySvrEngine.fgEventReportingEnabled && statusFlag
          ? "SEND-DB-MANIFEST" : "DO-NOT-SEND-DB-MANIFEST");
        // A failed write is logged and 0 is returned, so the caller does not treat it as an error.
        if (rc == -1) {
            this.log(fThreadName+" "+
              "ERROR: Failed to write db-manifest directive to remote");
            return 0;
        }

        // Not reporting events, just release remote and return.
        if (!TDeploySvrEngine.fgEventReportingEnabled) {
          // Event reporting is off: the directive already released the receiver, so there is
          // nothing more to do.
          return 0;
        }

        // Not successful so publish the event without a manifest
        if (!statusFlag) {
          // A failed sync is published without a manifest path and returns the write result, which
          // is nonnegative here.
          publishDbLegEvent(null, null);
          return rc; // return remote call command received
        }

        // Local path where the remote side's manifest is received
        String dbmanPath = fLogFilepath + ".db.mf";
        // The received manifest is stored next to the leg log as "<log path>.db.mf".
        this.log(fThreadName+" "+"DB manifest file: "+ dbmanPath);

        // Receive the manifest
        TSimpleFileTransfer sftp = new TSimpleFileTransfer();

        {
          // A null result means the transfer failed; the event is then not published.
          String rcvfile = sftp.receiveWithAbsName(fFd, dbmanPath);
          if( rcvfile == null ) {
            rc = -1;
          }
        }

        // Only a received file is published, by path, so the event collector parses it.
        if (rc == -1) {
          this.log(fThreadName+" "+"Failed  to receive DB Manifest" + dbmanPath);
        }
        else {
          this.log(fThreadName+" "+"Received DB Manifest" + dbmanPath);

          // Publish the path of the file and let the collector parse it.
          this.log(fThreadName+" "+"Publish the sender side manifest");
          publishDbLegEvent(dbmanPath, null);
        }
        return rc;
    }
    //-----------------
    // Overriden Methods
    //-----------------

    /**
     * Execute a micro deploy entity.<p>
	 * <ul>
	 * <li>Barrier results must be checked internal to calling routine
	 * <li>Declared in super class 'Runnable' interface. <p>
	 * </ul>
     */
    public void run() {
    // Records whether commit succeeded; it decides which directive
    // getRemoteDbManifestForEventReporting sends.
    boolean commitStatus = true;
    // Everything is inside this try so the finally block closes the sockets on every exit path.
    try { // all the code must go in the try for *GUARANTEE* fd closed in
          // finally block.

    super.markStartTime(); // re-synch if thread not started immediately

    // Read from the parent each time the leg runs; commit then waits on fMultiBarrier and setup
    // checks feature 7.
    fMultiTier         = fParent.getMultiTier();
    // Setup logging

	if (!setupLogging()) {
	   // Without a log file the leg fails at once, but it still waits once on the leg barrier
	   // before returning.
	   TDeploySvrEngine.log(fThreadName+"***ERROR - "+"Source deployment failed in micro log setup [" + fInternalDepName +
                            "], log file " + fLogFilepath );
	   fParent.logln(fThreadName+"***ERROR - "+"Source deployment failed in micro log setup [" + fInternalDepName +
                     "], log file " + fLogFilepath);
       // print error to stdout
       System.out.println   (fThreadName+"***ERROR - "+"Source deployment failed in micro log setup [" + fInternalDepName +
                     "], log file " + fLogFilepath);
	   fRes = -1; // store the result
       fRevRes = -1;
	   fHistory.addElement(new THistoryEntry("task-failed", null));
       // The final state is set to failure before the phase, so a published event agrees with the
       // history entry.
       setFinalStateToBe(11); // an error is really a failure. this is set here to be consistent with published events
	   setPhase(11);

       try{
           if (fBarrier != null) {
               int others = fBarrier.barrier();
               log(fThreadName+" "+"still waiting for " + others);
           }
       }
       catch(InterruptedException e) {
           log(fThreadName+" "+"***ERROR - "+"barrier(): " + e.getMessage());
       }
       return;
	}

    log(fThreadName+" "+"Job ID=" + fJobId + "   Deployment=" + fName);
    // Route legs log whether this deployment started the route or is a hop of a route started on
    // another host.
    if ( fGotRouteDeploy && fGotRouteOriginator ) {
            logBln (fThreadName + " " + "Deployment " + fName + " is an originating route deployment." + "\n");
    }
    else if ( fGotRouteDeploy && !fGotRouteOriginator ) {
            logBln (fThreadName + " " + "Deployment " + fName + " is part of the route deployment " + fRouteOrigDeployName + " originated " + "from host " + fRouteOrigHostName + "." +"\n");
    }

    // log version to ensure right version of code
    String version = TDeploySvrEngine.getOdVersion();
    // The version with build number is handed to the native setup call.
    fOdVerWithBuildNo = TCdVersion.getOdVerWithBuildNumber();
    log(fThreadName+" "+"OpenDeploy Version is " + version);
    // VERSION carries the untransformed local version here; setup later replaces it with the
    // compatible form it sends to the receiver.
    fAttrs.put("VERSION", version);
    // external sender version is the same as sender version
    fAttrs.put("EXTSNDRVERSION", version);

    log(fThreadName+" "+"Owner started the deployment is " + fOwner);
    int rc = 0;
    String ack = null;
    String legacySrcCfg = fLegacyDepFile.getAbsolutePath();

    // dump the internal config file to the log
    if(fDoReverse == false)
    {
      // Forward legs copy the internal config file, read as UTF-8, into the log line by line; a
      // read error only skips the dump.
      String fileEncoding = "UTF-8";
      try {
          FileInputStream fis        =  new FileInputStream(legacySrcCfg);
          InputStreamReader isr      =  new InputStreamReader(fis, fileEncoding);
          BufferedReader    br       =  new BufferedReader(isr);
          StringWriter      sw       =  new StringWriter();
          BufferedWriter    bw       =  new BufferedWriter(sw);
          String    textline         =  br.readLine();
          while (textline != null) {
              bw.write(textline, 0, textline.length());
              bw.newLine();
              textline = br.readLine();
          }
          fis.close();
          isr.close();
          br.close();
          sw.close();
          bw.close();
	  log(fThreadName + " " + "Internal config file ["+ legacySrcCfg + "]\n");
			log("-------------------------------------------------\n" +
				sw.toString());
			log("-------------------------------------------------");
			log(fThreadName + " " + "End of internal config file ["+ legacySrcCfg + "]\n");
        } catch (IOException frErr) {
            log(fThreadName + " " + "Failed logging internal config file ["+ legacySrcCfg + "]\n");
        }
    }
    else
    {
      // Reverse legs do not dump the file; its content already went into the REVERSECONFIGCONTENT
      // attribute.
      log(fThreadName + " " + "This is a reversed deployment.");
      log(fThreadName + " " + "Internal config file "+ legacySrcCfg + " will be send over to the OpenDeploy receiver server.");
    }

    // try the od 4.5 client first if necessary
    if (fParent.getOd4x() ) {
       // Older-client path: the deployment is handed to an external iwdeploy from the older
       // install, and the native session here is never used.
       log(fThreadName + " " + "*****Spinning of OD 45 client ");
       try {
         // The phase is advanced twice so the leg's phase count matches a leg that ran setup
         // before deploying.
         nextPhase(fRes);
         String execCmd =  fParent.getOldOdHome()+File.separator+"bin"+ File.separator +"iwdeploy ";
         nextPhase(fRes);
         if (fDoTransaction) {
            execCmd = execCmd+" -T ";
         }
         // The command becomes "<old home>/bin/iwdeploy  -T -fs <config>  <internal name>", with
         // -T only for transactional deployments.
         execCmd =  execCmd+"-fs "+
            legacySrcCfg
          +"  " + fInternalDepName;
         Runtime rt = Runtime.getRuntime();
         log(fThreadName + " " + "*****Cmd = " + execCmd);
         Process proc     = rt.exec(execCmd);
         int stat = 0;
         BufferedReader br = new BufferedReader(new InputStreamReader(proc.getInputStream()));
         // Standard output is copied to the leg log line by line.
         for (String textline = br.readLine(); textline!=null; textline=br.readLine()) {
             log(textline);
         }
         br.close();

         // check the process stderr
         boolean errorFlag = false;
         BufferedReader br1 = new BufferedReader (new InputStreamReader
                                                  (proc.getErrorStream ()));
         for (String textline1 = br1.readLine(); textline1!=null; textline1=br1.readLine()) {
            if (textline1.indexOf("ERROR:") != -1) {
                log(textline1);
                errorFlag = true;
            }
            if (textline1.indexOf("***ERROR - ") != -1) {
                log(textline1);
                errorFlag = true;
            }
         }
         br1.close();
         try {
            stat = proc.waitFor();
         }
         catch (IllegalThreadStateException f) {
         }
         catch (InterruptedException f1) {
            // An interrupted wait counts as exit status -1 and so as failure.
            stat = -1;
         }
         log(fThreadName + " " + "*****Exit Status " + stat);

         // Success needs exit status 0 and no error line on standard error.
         if ( stat == 0 && !errorFlag ) {
            fHistory.addElement(new THistoryEntry("task-done", null));
            setFinalStateToBe(10); // update published state event here
         }
         else {
            fHistory.addElement(new THistoryEntry("task-failed", null));
            setFinalStateToBe(11);// an error is really a failure. this is set here to be consistent with published events
            setPhase(11);
         }
       }
       catch (IOException e) {
             log(fThreadName+" "+"***ERROR - "+"IOException(): "+ e.getMessage());
             fHistory.addElement(new THistoryEntry("task-failed", null));
             setFinalStateToBe(11);// an error is really a failure. this is set here to be consistent with published events
             setPhase(11);
       }
       catch (SecurityException e) {
             log(fThreadName+" "+"***ERROR - "+"SecurityException(): "+ e.getMessage());
             fHistory.addElement(new THistoryEntry("task-failed", null));
             setFinalStateToBe(11); // an error is really a failure. this is set here to be consistent with published events
             setPhase(11);
       }

       // After the external run the leg waits once on the shared barrier.
       try{
               if (fBarrier != null) {
                    int others = fBarrier.barrier();
                    log(fThreadName + " " + "still waiting for " + others);
               }
       }
       catch(InterruptedException e) {
              log(fThreadName + " " + "***ERROR - " + "barrier(): " + e.getMessage());
       }
    }

     // Main TMicroDeploy body
   else if(fDoReverse == false)
       {
          // The result lands in fRes and the final state; the return value is not used here.
          setup();
          // If we are using OD 4.5, don't do anything else.
          if ( fTryOd4x ) {
            // nothing
          }
          else {
            // Each success is reported to the receiver as "task-done" before the next step begins;
            // doTask also exchanges its own status after compare.
            if (fRes >=0 && finalStateToBe() != 11) {
               rc = fFd.writeLongLine("task-done");
               doTask();

               if (fRes >=0 && finalStateToBe() != 11) {
                  rc = fFd.writeLongLine("task-done");
                  // Commit runs only after the task succeeded and the receiver was told so.
                  commit();
                  if (fRes >=0 && finalStateToBe() != 11) {
                    commitStatus = true;
                    rc = fFd.writeLongLine("task-done");
                    // The database manifest exchange comes after the commit verdict, so the
                    // receiver learns whether to send it.
                    rc = getRemoteDbManifestForEventReporting(commitStatus);
                  }
                  else {
                    commitStatus = false;
                    // A failed commit is reported, the database manifest exchange is still done in
                    // failure mode, and then rollback runs.
                    rc = fFd.writeLongLine("task-failed");
                    rc = getRemoteDbManifestForEventReporting(commitStatus);
                    rollback();
                  }
               }
               else {
                 // A task failure is reported as "task-cancel" only when a stop is in progress and
                 // the receiver supports feature 6; otherwise it is reported as "task-failed".
                 if ( fParent.checkStopDeployInProgress() ) {
                   if ( fFeatMgr.isSupported(6) == 1 ) {
                     rc = fFd.writeLongLine("task-cancel");
                   }
                   else {
                     rc = fFd.writeLongLine("task-failed");
                   }
                 }
                 else {
                   rc = fFd.writeLongLine("task-failed");
                 }
                // Marks a failure inside doTask, which rollback uses for the quorum wait count.
                fFailedInDoTask = true;
                rollback();
               }
             } else {
                // Setup failed: the receiver is told only if a socket exists, either because the
                // leg was redirected with a live socket or because the handshake had completed.
                if ( (redirected() && fFd != null) || fSetupSuccess ) {
                  // Cancel has priority over failed.  If cancel was requested and the receiver
                  // supports a return value of cancel, we will return cancel as the reason.
                  // If not, we'll return failed.
                  if ( fParent.checkStopDeployInProgress() ) {
                    if ( fFeatMgr.isSupported(6) == 1 ) {
                      rc = fFd.writeLongLine("task-cancel");
                    }
                    else {
                      rc = fFd.writeLongLine("task-failed");
                    }
                  }
                  else {
                    rc = fFd.writeLongLine("task-failed");
                  }
                }
             }
            // Cleanup runs on every forward path except the fallback, whether the earlier steps
            // succeeded or failed.
            cleanup();
          } // end else not od4x
        }
    else if(fDoReverse == true)//reverse deployment
        {
            // The reverse chain mirrors the forward one, but setup, task and commit results live
            // in fRevRes and each step reads the receiver's status line.
            fLegacyIwdeploy = new iwdeploy();
            reverseSetup();
            // The task runs only after a clean setup; reverseRollback follows a failed task or
            // commit, and reverseCleanup always runs.
            if (fRevRes >=0 && finalStateToBe() != 11) {
			  reverseDoTask();
			  if (fRevRes >=0 && finalStateToBe() != 11) {
                 reverseCommit();
                 if (fRevRes < 0 || finalStateToBe() == 11) {
                    reverseRollback();
                 }
              }
              else {
                 reverseRollback();
              }
			}
            reverseCleanup();
        }

    // The end time is taken before events are published, so the elapsed time excludes reporting.
    super.markEndTime();

    //----------------
    // Create/publish a leg event
    //----------------
    boolean eventEnabled = false;
    // Publishing needs an agent configuration whose event reporting is enabled with "yes", in
    // addition to the engine switch checked inside publishLegEvent.
    if (fManager != null && fManager instanceof TMacroDeployInitiator) {
      TAgentConfiguration agtCfg =
        ((TMacroDeployInitiator)fManager).getAgentConfiguration();
      TEventReportingCfg eventCfg = null;
      if (agtCfg != null) {
        eventCfg = agtCfg.getEventReporting();
      }
      if (eventCfg != null) {
         String enabled = eventCfg.getEnabled();
         if (enabled != null && enabled.equals("yes")) {
           eventEnabled = true;
         }
      }
    }
    if (eventEnabled) {
      // attempt to create and reference the manifest; if that fails
      // publish the event with a default blob
      try {
        // Parses the manifest written during the run; the event carries the failed-items detail
        // when any item failed.
        fManifestObj = new IWODManifest(fManifestPath);
        publishLegEvent(fHasFailedItems ? failedStatus : null);
      } catch (IOException ioErr) {
        fManifestObj = null;
        logln(fThreadName+" "+"***ERROR - "+
          " I/O error with ["+fManifestPath+"]: "+ioErr.getMessage());
        // An unreadable manifest still publishes an event, with the default blob and the detail
        // "manifest error".
        publishLegEvent("manifest error");
      }
    }

    // Elapsed time is measured from the leg start to the markEndTime call above.
    log(fThreadName+" "+"Job ID=" + fJobId + "   Deployment leg="+ this.getId()+
      "   Elapsed Time=" + super.getElapsedTime() + " ms <<<");

    logln(fThreadName+" "+"End logfile ["+fLogFilepath+"]");
    // close log file
    try{
      // The log writer is closed and detached before the thread ends; a close error is ignored.
      fFileWriter.closeNoMsg();
      fLogger.removeLogWriter(fFileWriter);
    }
     catch ( IOException ioErr ) { /* ignore */ }

  } catch (Exception e) {
       // Any exception fails the leg in both directions: both results become -1, failure is
       // recorded, and an event is published with the exception message.
       logBoth(fThreadName+" "+"***ERROR - "+ " Deployment="+fName+" got exception: " + e.getMessage() + "\n" +
         "DETAILS: " + TLogUtil.stackTrace(e));
       fParent.log(fThreadName+" "+"***ERROR - "+" Deployment="+fName+" got exception: " + e.getMessage());
       fRes = -1;
       fRevRes = -1;
       fHistory.addElement(new THistoryEntry("task-failed", null));
       setFinalStateToBe(11);// an error is really a failure. this is set here to be consistent with published events
       setPhase(11);

       // try last-ditch attempt to log that we failed so for case
       // when running as separate thread we know that we failed
       // versus having hung around at setup
       publishLegEvent(e.getMessage());

       // release the sockets, remove the internal config file and close the log
       try {
         // Sockets, the internal config file and the log are released here as a last resort; any
         // error while doing so is ignored.
         if (fFd != null) fFd.close();
         if (fRevFd != null) fRevFd.close();
         String legacySrcCfg = fLegacyDepFile.getAbsolutePath();
         if(legacySrcCfg !=null) {
             File tmpfile = new File(legacySrcCfg);
             if(tmpfile.exists()){
               log (fThreadName + " " + "Deleting the internal config file = " + legacySrcCfg);
               tmpfile.delete();
             }
         }
         if (fFileWriter != null) {
           fFileWriter.closeNoMsg();
           fLogger.removeLogWriter(fFileWriter);
         }
       } catch ( Exception e2 ) { /* ignore */ }

  } finally {
     // GUARANTEE that the sockets are closed whatever happens since they may
     // be network resources that are no longer needed.
     try{
        // The sockets are closed even after a normal run, in case a step returned without closing
        // them.
        if (fFd != null) fFd.close();
        if (fRevFd != null) fRevFd.close(); }
            catch (Exception ignore) {/*ignore*/}
  }
}//run

    /**
     * Move the phase to the next phase, logging the transition.
     */
    protected void nextPhase(int status)
    {
       // The phase names are logged on both sides of the advance; the transition itself comes from
       // the superclass.
       log(fThreadName+" "+"exiting  " + currentPhaseStr());
       // Must run before the second log line, which reports the phase just entered.
       super.nextPhase(status); // must be first

       log(fThreadName+" "+"entering " + currentPhaseStr());
    }

    /**
     * Step the phase twice and wait on the barrier.
     */
     protected void execNextPhase() {
        nextPhase(fRes);
        log(fThreadName+" "+"STUB: call jni function here");
        nextPhase(fRes);


        try{
            if (fBarrier != null) {
                int others = fBarrier.barrier();
                log(fThreadName+" "+"still waiting for " + others);
            }
        }
        catch(InterruptedException e) {
            log(fThreadName+" "+"***ERROR - "+"barrier(): " + e.getMessage());
        }
    }
    /**
     * Run the before-all DNR (once per deployment) and the per-leg
     * before-connect DNR, if any.
     **/
    private void tryRunningPreConnectDnrs ()
    {
       // The DNR hooks run through the native wrapper, so nothing happens before setup or reverse
       // setup has created it.
       if (fLegacyIwdeploy == null)
       {
           return;
       }

       // At before-all phase for the first event triggered
       Mutex dnrMutex = fParent.getDnrMutex ();
       // The before-all DNR runs once per deployment: the parent's mutex serializes the legs, and
       // the first leg to find the flag unset sets it and runs the hook.
       if (dnrMutex != null && fDepCfg.getDeployment().getDnrSet().size() >
         0)
       {
          try
          {
            dnrMutex.acquire ();
            if (!fParent.getPreConnDnrHasRun ())
            {
               fParent.setPreConnDnrHasRun(true);
               fParent.log(fThreadName+ " Executing before-all DNR");
               int result = fLegacyIwdeploy.doIwDnrExec (fLegacyDepFile.getAbsolutePath(), fLogFilepath,
                  fOwner, "client_before_all", "always");
               if(result != 0) {
                  logBoth (fThreadName+ " "+"***ERROR - " + "Job ID=" + fJobId + "Deployment=" + fName + "\n UnSuccessful before-all DNR Execution ..");
               }
            }
            dnrMutex.release ();
          }
          catch (InterruptedException mutexEx)
          {
             logBoth (fThreadName+ " "+ "Job ID=" + fJobId + "Deployment=" + fName+ "\n Mutex interruped at before-all DNR trigger .."+ mutexEx.getMessage());
          }
       }

       // Per-leg before-connect DNR
       int result = fLegacyIwdeploy.doIwDnrExec (fLegacyDepFile.getAbsolutePath(), fLogFilepath,
         fOwner, "client_before_connect", "always");

       // A failing before-connect hook is only logged; the connection still goes ahead.
       if (result != 0)
         log (fThreadName+ " "+"***ERROR - " + "Job ID=" + fJobId + "Deployment=" + fName + "\n UnSuccessful per-leg before-connect DNR Execution ..");
    }


    /**
     * Run the per-leg after-disconnect DNR and the after-all DNR
     * (once per deployment), if any.
     *
     **/
    private void tryRunningPostDisconnectDnrs ()
    {
       // Same precondition as the pre-connect hooks: without a native wrapper no hook runs.
       if (fLegacyIwdeploy == null)
       {
           return;
       }

       // Execute per-leg DNR
       int result = fLegacyIwdeploy.doIwDnrExec (fLegacyDepFile.getAbsolutePath(), fLogFilepath,
         fOwner, "client_after_disconnect", finalStateToBe()
         == 11 ? "failure" : "success");

       // The per-leg hook gets "failure" when this leg's final state is 11 and "success"
       // otherwise; its failure is only logged.
       if (result != 0)
         log (fThreadName+ " "+"***ERROR - " + "Job ID=" + fJobId + "Deployment=" + fName + "\n UnSuccessful per-leg after-disconnect DNR Execution ..");

       // run the after-all DNR once for the deployment
       Mutex dnrMutex = fParent.getDnrMutex ();
       // The after-all hook runs once, chosen under the parent's mutex, and receives the parent's
       // final state rather than this leg's.
       if (dnrMutex != null && fDepCfg.getDeployment().getDnrSet().size() >
         0)
       {
          try
          {
            dnrMutex.acquire ();
            if (!fParent.getPostDiscDnrHasRun ())
            {
               fParent.setPostDiscDnrHasRun(true);
               fParent.log(fThreadName+ "Executing after-all DNR");
               result = fLegacyIwdeploy.doIwDnrExec (fLegacyDepFile.getAbsolutePath(), fLogFilepath,
                  fOwner, "client_after_all", fParent.finalStateToBe ()
                  == 11 ? "failure" : "success");
               if(result != 0) {
                  logBoth (fThreadName+ " "+"***ERROR - " + "Job ID=" + fJobId + "Deployment=" + fName + "\n UnSuccessful after-all DNR Execution ..");
               }
            }
            dnrMutex.release ();
          }
          catch (InterruptedException mutexEx)
          {
             logBoth (fThreadName+ " "+"Job ID=" + fJobId + "Deployment=" + fName + "\n Mutex interruped at after-all DNR trigger .." + mutexEx.getMessage());
          }
       }
    }

    /**
     * Register target directory with remote pathregistry server.
     *
     * @return true if pathregistry accepted directory, false if timeout, explicit cancel, or other error.
     */
    private boolean remoteRegisterTargetDir() {
        // Without feature 12 there is no path registry exchange and the target counts as
        // registered.
        if (fFeatMgr.isSupported(12) != 1 ) {
            return true;
        }
        int rc = 0;
        String depUuid = fDepUuid;
        String trgDir  = (String)fAttrs.get("TARGETAREA");
        TLocalNodeCfg localNodeCfg = fDepCfg.getLocalNode();
        String  maxTimeStr    = localNodeCfg.getBlockMaxWaitTime();
        String  timeIncrStr   = localNodeCfg.getBlockCheckInterval();

        log(fThreadName+" "+"Block max wait time  (sec): " + maxTimeStr);
        log(fThreadName+" "+"Block check interval (sec): " + timeIncrStr);
        long    maxTime;
        long    timeIncr;
        try {
            // Both values are in seconds; unparsable values fall back to 1800 and 30.
            maxTime  = Long.parseLong(maxTimeStr);
            timeIncr = Long.parseLong(timeIncrStr);
        } catch (Exception e) {
            log(fThreadName+" "+"ERROR: Parsing block time values.  Will use defaults.");
            maxTime  = 30 * 60;  // multiple by 1000 in timer call
            timeIncr = 30;
        }

        // The receiver gets the raw configured check interval, for example "checkinterval=30".
        StringBuffer strbuf = new StringBuffer("checkinterval=");
        strbuf.append(timeIncrStr);
        String timeparamsStr = strbuf.toString();

        // Let the receiver know what the check interval is.
        rc = fFd.writeLongLine(timeparamsStr);
        if (rc < 0) {
          log(fThreadName+" "+"ERROR: Initiating pathcheck parms.  writeLongLine failed.");
          return false;
        }
        // A null reply means the connection dropped, and the deployment fails.
        String pathRegEnabled = fFd.readLongLine();
        if (pathRegEnabled == null) {
          log(fThreadName+" "+
            "ERROR: pathRegEnabled from readLongLine got null. Possible sock peer disconnect. " +
            " Returning false and fail deployment.");
          return false;
        }

        // When the receiver's registry is disabled there is nothing to wait for, so the leg
        // proceeds.
        if (pathRegEnabled.equals("PATH-REGISTRY-DISABLED")) {
            log(fThreadName+" "+"Remote side has path registry disabled");
            return true;
        }

        // No point in doing the check-loop if the sock timeout is set lower than
        // the check interval.
        if (fSenderTimeout < timeIncr) {
          // The check loop cannot finish if the socket timeout is shorter than one check interval;
          // a 120 s timeout with a 150 s interval is rejected with a NACK.
          log(fThreadName+" "+
            "ERROR: sock timeout("+fSenderTimeout+") should be larger than the checkinterval("+timeIncr+")");
          rc = fFd.writeLongLine("PATH-REGISTRY-NACK");
          if (rc < 0) {
              log(fThreadName+" "+"ERROR: Failed to write pathregistry error to remote");
          }
          return false;
        }

        // Tells the receiver to start checking its registry; the loop below then reads one verdict
        // per check.
        rc = fFd.writeLongLine("PATH-REGISTRY-ACK");
        if (rc < 0) {
            log(fThreadName+" "+"ERROR: Failed to write pathregistry proceed to remote");
            return false;
        }

        // The one-shot is scheduled only on the first NACK, so the wait limit counts from the
        // first refusal rather than from the first check.
        Timer      timer            = new Timer();
        TOneShot   oneShot          = new TOneShot();
        boolean    keepChecking      = true;
        boolean    firstTime        = true;
        boolean    isPathRegistered = false;
        String     registerResult   = null;
        do {
            // get a response from the remote side.
            registerResult = fFd.readLongLine();
            // A dropped connection ends the loop with the current registration state, which is
            // false at this point.
            if (registerResult == null) {
              log(fThreadName+" "+
                "ERROR: registerResult from readLongLine got null. Possible sock peer disconnect. " +
                " Will auto-cancel out of check loop.");
              keepChecking      = false;
              return isPathRegistered;
            }


            // See if we got an ACK.  If so, keep delivering stuff.
            if (registerResult.equals("PATH-REGISTRY-ACK")) {
                // An ACK is echoed back; registration counts only when that echo is written.
                rc = fFd.writeLongLine("PATH-REGISTRY-ACK");
                if (rc < 0) {
                    log(fThreadName+" "+"ERROR: Failed to write pathregistry ack to remote");
                } else {
                  isPathRegistered = true;
                  log(fThreadName+" "+"Target path remotely registered");
                }
                keepChecking = false;
            }

            // See if we were canceled.  If so, stop checking and return false.
            else if (fParent.checkStopDeployment()) {
              // A stop request ends the wait; the receiver is told to cancel, and false is
              // returned.
              rc = fFd.writeLongLine("PATH-REGISTRY-CANCEL");
              if (rc < 0) {
                  log(fThreadName+" "+"ERROR: Failed to write pathregistry cancel to remote");
              } else {
                log(fThreadName+" "+"*** Deployment cancelled ***");
              }
              keepChecking = false;
            }

            // See if we timed out.  If so, stop checking and return false.
            else if (oneShot.hasExpired()) {
              // Once the one-shot fires, the receiver is told the wait timed out, and false is
              // returned.
              rc = fFd.writeLongLine("PATH-REGISTRY-TIMEOUT");
              if (rc < 0) {
                  log(fThreadName+" "+"ERROR: Failed to write pathregistry timeout to remote");
              } else {
                log(fThreadName+" "+"*** Time expired.  Cancel check loop ***");
              }
              keepChecking = false;
            }

            // Otherwise, on a NACK we'll recheck and keep waiting.
            else if (registerResult.equals("PATH-REGISTRY-NACK")) {
              // Start the timer on the first NACK.
              if (firstTime) {
                  // The first refusal records a blocked history entry and arms the timer.
                  firstTime = false;
                  // Record that we're blocked
                  fHistory.addElement(new THistoryEntry("task-blocked", null));
                  try {
                      if (maxTime > 0) {
                          if ((maxTime - timeIncr) > 0) {
                              // The timer fires one interval early; 1800 s and 30 s schedule it
                              // after (1800-30)*1000 = 1,770,000 ms, a limit no larger than the
                              // interval expires at once, and a limit of 0 or less never arms it.
                              timer.schedule(oneShot, (maxTime-timeIncr)*1000);
                          } else {
                            // no room to set timer, expire now
                            oneShot.setExpired(true);
                          }
                      }
                  } catch (Exception e ) {
                    rc = fFd.writeLongLine("PATH-REGISTRY-CANCEL");
                    log(fThreadName+" "+"PROG ERROR: Exception: " + e.getMessage());
                    return isPathRegistered;
                  }
              }
              // Each refusal asks the receiver to check again; a failed write ends the loop with
              // false.
              rc = fFd.writeLongLine("PATH-REGISTRY-RECHECK");
              if (rc < 0) {
                  log(fThreadName+" "+"ERROR: Failed to write pathregistry recheck to remote");
                  keepChecking = false;
              } else {
                log(fThreadName+" "+"Target path unavailable.  Will keep checking.");
                keepChecking = true;
              }
            }
        } while (keepChecking);
        // True only after an ACK from the receiver was echoed successfully.
        return isPathRegistered;
    }

    /**
     * Locally register target directory with pathregistry and repeat until successful or
     * canceled.  Report success or failure to remote side (PATH-REGISTRY-ACK,
     * PATH-REGISTRY-TIMEOUT, or PATH-REGISTRY-CANCEL).
     *
     * @return true if pathregistry accepted directory, false if timeout, explicit cancel, or other error.
     */
    private boolean localRegisterTargetDir() {
        // Reverse-path counterpart: the target directory is registered in this process's registry
        // and each attempt is reported to the receiver over fRevFd.
        if (fFeatMgr.isSupported(12) != 1 ) {
          log(fThreadName+" "+
            "*** Remote side does not support the path registry protocol ***");
          log(fThreadName+" "+
            "*** Will proceed without the heartbeat                      ***");
        }

        // The handshake with the remote is done even if path registry
        // checking is disabled locally, to keep the protocol in sync.

        if (!TPathRegistry.getEnabled()) {
            log(fThreadName+" "+
          "*** Path registry checking is disabled                      ***");
          if (fFeatMgr.isSupported(12) == 1 ) {
            // The receiver is told that checking is disabled only when it supports feature 12, so
            // the protocol stays in step; a write or read failure returns false.
            int rc = fRevFd.writeLongLine("PATH-REGISTRY-DISABLED");
            if (rc < 0) {
                log(fThreadName+" "+"ERROR: Failed to write pathregistry disabled to remote");
                return false;
            }

            String response = fRevFd.readLongLine();
            if (response == null) {
                log(fThreadName+" "+"ERROR: Failed to read pathregistry ack response from remote");
                return false;
            }

            if (response.equals("PATH-REGISTRY-ACK")) {
                log(fThreadName+" "+"Path registry ACK received");
            } else {
                log(fThreadName+" "+"ERROR: Unknown response "+response);
            }
          }
            // With checking disabled the target counts as registered, whatever the receiver
            // replied.
            return true;
        }

        String depUuid = fDepUuid;
        String trgDir  = (String)fAttrs.get("TARGETAREA");
        TLocalNodeCfg localNodeCfg = fDepCfg.getLocalNode();
        String  maxTimeStr    = localNodeCfg.getBlockMaxWaitTime();
        String  timeIncrStr   = localNodeCfg.getBlockCheckInterval();

        log(fThreadName+" "+"Block max wait time  (sec): " + maxTimeStr);
        log(fThreadName+" "+"Block check interval (sec): " + timeIncrStr);
        long    maxTime;
        long    timeIncr;
        long    timeIncrOriginal;
        try {
            // The values are converted to milliseconds for the registry call; 1800 s and 30 s
            // become 1,800,000 and 30,000, and the defaults are the same.
            maxTime  = Long.parseLong(maxTimeStr);
            timeIncr = Long.parseLong(timeIncrStr);
            maxTime  = maxTime  * 1000;
            timeIncrOriginal = timeIncr;
            timeIncr  = timeIncr * 1000;
        } catch (Exception e) {
            log(fThreadName+" "+"ERROR: Parsing block time values.  Will use defaults.");
            maxTime  = 30 * 60 * 1000;
            timeIncrOriginal = 30;
            timeIncr = timeIncrOriginal * 1000;
        }

        // No point in even trying if the senders sock timeout value is set
        // smaller than the check interval.
        if (fSenderTimeout < timeIncrOriginal) {
          // A socket timeout shorter than one check interval ends the wait at once; the receiver
          // is told it timed out and false is returned.
          log(fThreadName+" "+
            "ERROR: sock timeout should be larger than the checkinterval");
          int rc = fRevFd.writeLongLine("PATH-REGISTRY-TIMEOUT");
          if (rc < 0) {
              log(fThreadName+" "+"ERROR: Sending pathcheck timeout.  writeLongLine failed.");
              return false;
          }

          String response = fRevFd.readLongLine();
          if (response == null) {
              log(fThreadName+" "+"ERROR: Failed to read pathregistry response from remote");
              return false;
          }
          log(fThreadName+" "+"Path registry response: "+response);
          return false;
        }


        // The registry is process-wide, so legs of different deployments compete for the same
        // target directory.
        TPathRegistry pathReg         = TPathRegistry.getSingleton();
        Timer         timer           = null; // created on demand to avoid thread creation
        TOneShot      oneShot         = new TOneShot();
        boolean       keepChecking    = true;
        boolean       isRegistered    = false;
        boolean       firstTime       = true;
        do {

          // Each pass tries to register the target area under this deployment's UUID, with the
          // check interval in milliseconds.
          isRegistered = pathReg.checkAndAdd(trgDir, depUuid, timeIncr);

          // If registration failed the first time through, record the block
          // and start the timer.  Always handshake with the remote.

          if (firstTime) {
            // Only the first refusal records the blocked state and arms the timer.
            if (!isRegistered) {
              firstTime = false;

              // Record that we're blocked
              fHistory.addElement(new THistoryEntry("task-blocked", null));
              try {
                  if (maxTime > 0) {
                      if ((maxTime - timeIncr) > 0) {
                          timer = new Timer();
                          // The timer thread is created only when a wait is needed; it fires one
                          // interval before the limit, at 1,770,000 ms for 1800 s and 30 s.
                          timer.schedule(oneShot, maxTime - timeIncr);
                      } else {
                        // no room to set timer, expire now
                        oneShot.setExpired(true);
                      }
                  }
              } catch (Exception e ) {
                log(fThreadName+" "+"ERROR: Failed to schedule oneshot. Exception: "+e.getMessage());
                return isRegistered;
              }
            }
          }

          // The handshake reports this pass to the receiver and decides whether another pass runs.
          keepChecking = pathRegistryHandshakeForReverse(isRegistered, oneShot);

        } while (keepChecking);

        return isRegistered;
    }

    private boolean pathRegistryHandshakeForReverse(boolean isRegistered, TOneShot oneShot) {
        // Without feature 12 nothing is sent, and the loop continues until the one-shot expires.
        if (fFeatMgr.isSupported(12) != 1 ) {
          if (oneShot.hasExpired()) {
            log(fThreadName+" "+"*** Time expired.  Cancel check loop ***");
            return false;
          } else {
            return true;
          }
        }

        boolean keepChecking = false;

        // Tell remote what's going on.
        if (isRegistered) {
          // The report to the receiver has a fixed priority: registered, then cancelled, then
          // timed out, and otherwise recheck.
          fRevFd.writeLongLine("PATH-REGISTRY-ACK");
          log(fThreadName+" "+"Target path registered");
        } else if (fParent.checkStopDeployment()) {
          fRevFd.writeLongLine("PATH-REGISTRY-CANCEL");
          log(fThreadName+" "+"*** Deployment cancelled ***");
        } else if (oneShot.hasExpired()) {
          fRevFd.writeLongLine("PATH-REGISTRY-TIMEOUT");
          log(fThreadName+" "+"*** Time expired.  Cancel check loop ***");
        } else {
          fRevFd.writeLongLine("PATH-REGISTRY-RECHECK");
          log(fThreadName+" "+"Target path unavailable");
          keepChecking = true;
        }

        // See what remote has to say about it.
        String response = fRevFd.readLongLine();
        // A missing reply ends the loop.
        if (response == null) {
            log(fThreadName+" "+"ERROR: Failed to read pathregistry response from remote");
            return false;
        }

        if (response.equals("PATH-REGISTRY-ACK")) {
            log(fThreadName+" "+"Path registry ACK received");
        } else if (response.equals("PATH-REGISTRY-CANCEL")) {
            log(fThreadName+" "+"Target path check-loop cancelled");
        } else {
            log(fThreadName+" "+"ERROR: Unknown response "+response);
        }
        // The loop continues only after a RECHECK, whatever the receiver replied.
        return keepChecking;
    }


    /**
     *
     * Remove this deployment's registration from the path registry.
     *
     */
    private void unregisterTargetDir() {
        // Nothing was registered when checking is disabled, so there is nothing to remove.
        if (!TPathRegistry.getEnabled()) {
            return;
        }
        String depUuid = fDepUuid;
        TPathRegistry pathReg = TPathRegistry.getSingleton();
        if (pathReg.removeByUuid(depUuid)) {
            log(fThreadName+" "+"Unregistered "+depUuid);
        } else {
            log(fThreadName+" "+"ERROR: Was not able to unregistered "+depUuid);
        }
    }

    /**
     * Create the socket, writeline, readline until version
     * uncertainty is resolved, then call setup.<p>
     */
    protected int setup () {

        // Advances into the setup phase. The method connects with retries, swaps versions and
        // attributes, negotiates features and then starts the native session; every failure sets
        // fRes to -1, and later work tests that value.
        nextPhase(fRes);
        String legacySrcCfg = fLegacyDepFile.getAbsolutePath();
        String legacyDstCfg = "";
        String legacyAuthFile = "";

        boolean proceed = true;
		String host = fNodeCfg.getHostName();
		int    port = fNodeCfg.getPort();
        String sndrVerStr = null;
        String rcvrVerStr = null;
        String realRcvrVerStr = null;

		// The native wrapper must exist before the DNR hooks, which return early without it.
		fLegacyIwdeploy = new iwdeploy();

        // The before-all and before-connect hooks run before any connection is attempted.
        tryRunningPreConnectDnrs();

        log(fThreadName+" "+"Connecting to host=" + host + " port=" + port + "\n");
        //-----
		// Create a connection to the peer
        String cert = "";
        String key = "";
        String caFile = "";
        String verifyMode = "";
        String ciphers = "";
        TTransportPropertiesCfg svrTransportCfg = null;
        // SSL settings come from the local node config, with "" for each one not set.
        if (fDepCfg != null) {
          TLocalNodeCfg localNode = fDepCfg.getLocalNode();
          if(localNode !=null ){
            cert = localNode.getSSLCertificateString();
            if ( cert == null ) {
              cert = "";
            }
            key = localNode.getSSLPrivateKeyString();
            if ( key == null ) {
              key = "";
            }
            caFile = localNode.getSSLCaCertificateString();
            if ( caFile == null ) {
              caFile = "";
            }
            verifyMode = localNode.getVerifyPeerString();
            if ( verifyMode == null ) {
              verifyMode = "";
            }
            ciphers = localNode.getSSLCiphersString();
            if ( ciphers == null ) {
             ciphers = "";
            }

          }
          // A nonzero local node timeout becomes the timeout for the whole deployment; otherwise
          // the timeout is applied only around each handshake exchange.
          int sndTimeout =  localNode.getTimeout();
          log(fThreadName+" "+"Sender Side timeout = "+sndTimeout+"\n");
          if ( sndTimeout != 0 ) {
            fSenderTimeout = sndTimeout;
            fSocketTimeoutSet = true;
            log(fThreadName + "Sender Side timeout set for the entire deployment"+"\n");
          }

        }
        TOdSocket sock = null;

        // MAX local variable sets a cap on # of connect retries
        int kDefRetryCnt = 3;
        // Three retries by default, so at most four connection attempts.
        int retryCnt = kDefRetryCnt;

        // Get connection retry count from agent configuration if it exists.
        if (fManager != null) {
          // The manager is cast to TMacroDeployInitiator, so a manager of another type fails here.
          TAgentConfiguration agentCfg = ((TMacroDeployInitiator)fManager).getAgentConfiguration();
          if (agentCfg != null) {
            TTransportPropertiesSetCfg tsp = agentCfg.getTransportPropertiesSet();
            if (tsp != null) {
              TTransportPropertiesCfg cfg =
                tsp.getTransportByName("od");
              if (cfg != null) {
                svrTransportCfg = cfg;
                String retryCntStr = cfg.getConnectRetries();
                if (retryCntStr != null && !"".equals(retryCntStr)) {
                  try {
                    // A negative or unparsable retry count from the "od" transport config falls
                    // back to 3.
                    retryCnt = Integer.parseInt(retryCntStr);
                    if ( retryCnt < 0) {
                      log("***WARNING - Invalid value specified for retry " +
                          "count '"+ retryCnt + "'.  " +
                          "It will default to " + kDefRetryCnt + ".");
                      retryCnt = kDefRetryCnt;
                    }
                  }
                  catch (NumberFormatException ignore) {
                     // can't parse so we'll go with the default.
                     log("***WARNING - Unable to set connection retry count to '"+
                         retryCntStr+ "'.  It will " +
                         "default to " + kDefRetryCnt + ".");
                     retryCnt = kDefRetryCnt;
                  }
                }
              }
            }
          }
        }


        // Buffer size precedence: the deployment's transport config, then the agent's "od"
        // transport, then the built-in default.
        TTransportPropertiesCfg transportCfg = fDepCfg.getTransportPropertiesCfg();
        int bufferSize;
        if (transportCfg != null) {
            bufferSize = transportCfg.getBufferSize();
        }
        else if (svrTransportCfg != null) {
          bufferSize = svrTransportCfg.getBufferSize();
        }
        else {
          bufferSize = TTransportPropertiesCfg.getDefaultBufferSize();
        }

        log(fThreadName+" "+"Buffer Size " + bufferSize);
        // Captured before the loop counts retryCnt down, so the error message names the configured
        // count.
        String maxRetryCntStr = Integer.toString(retryCnt);


        // Retries with a one-second pause; with 3 retries, four failures leave retryCnt at -1 and
        // the loop stops.
        while(retryCnt >= 0 && sock == null) {
            try{
              // socket creation is serialized on the manager
              synchronized (fParent.getManager()) {
                // Socket creation is serialized on the manager, so parallel legs connect one at a
                // time.
                sock = new TOdSocket(host, port, cert, key, caFile, verifyMode, ciphers, bufferSize);
              }
            }
            catch(IOException e) {

              sock = null;
              // Failure--go back to top, decrement retry count
              retryCnt--;
              try {
                  // Sleep for a second.
                  Thread.sleep(1000);
              } catch (InterruptedException ie) {}
            }
          }

          // If failed, than we fail for real.
          if (sock == null) {
           // A count below zero means every attempt was used up.
           if ( retryCnt < 0 ) {
            logBoth(fThreadName+" "+"***ERROR - "+"Job ID=" + fJobId + "Deployment=" + fName +
              "\n Base: Exceeded all " + maxRetryCntStr +
              " retries to get a connection with the target OpenDeploy host." +
              "\n       Failed creating socket.");
           }
           else {
            logBoth(
              fThreadName+" "+"***ERROR - "+"Job ID=" + fJobId + "Deployment=" +
              fName + "\n Base: failed creating socket, got null.");
           }
		   fRes = -1; // return the error
           // A failed connection still runs the after-deploy DNR hook with the status "failure".
           int result = fLegacyIwdeploy.doIwDnrExec (legacySrcCfg, fLogFilepath,
               fOwner, "client_after_deploy", "failure");
           if(result != 0) {
              logBoth (fThreadName+" "+"***ERROR - " + "Job ID=" + fJobId + "Deployment=" + fName + "\n UnSuccessful return from JNI for doIwDnrExec ..");
             }
        }
        else{
            log(fThreadName+" "+"After Connect RC = " + fRes);
         } /* end of creating a socket */

        // The handshake starts only after a successful connection.
        if (fRes > -1) {
            log(fThreadName+" "+"Sender-side handshake timeout = " + fSenderTimeout + " secs");
            if (sock.isUsingSsl()) {
              // Get the cipher information for the connection to use in the deployment
              // status packet.
              fCurrentCipherProperties = sock.getCurrentCipherProperties();
              // The cipher name, protocol version and encryption are joined with spaces and later
              // reported in the leg event.
              fCurrentCipherInfoStr =
                fCurrentCipherProperties.getProperty("ciphername") +
                " " + fCurrentCipherProperties.getProperty("sslver")+
                " " + fCurrentCipherProperties.getProperty("enc");
              log(fThreadName+" "+"Cipher used: " + fCurrentCipherInfoStr);

            }

            // The socket is kept in fFd before the handshake, so the error paths in run can still
            // reach the receiver.
            fFd = sock;
            // save original attributes from task file to log
            Map fAttrsOrig = cloneAttrs(fAttrs);
            // translate version to compatible value
            String transformedVer = TFeatureManager.getTransformedVersion(TDeploySvrEngine.getOdVersion());
            // The receiver is sent a compatible form of the version, while the untransformed one
            // stays in fAttrsOrig.
            fAttrs.put("VERSION", transformedVer);
            String attrStr = null;

            // All attributes are serialized into one line for writeLongLine; a null result fails
            // setup.
            attrStr = TOdUtil.propertiesToString((Properties)fAttrs);
            if (attrStr == null) {
                log(fThreadName+" "+"***ERROR - "+"Attribute string from properties is null.");
                fRes = -1; // return the error
            }
            else{
                // set session version on deployment object
                String version = TDeploySvrEngine.getOdVersion();
                // cloneAttrs does not copy VERSION, so the real version is put back for the sender
                // profile and the version compare.
                fAttrsOrig.put("VERSION", version);

                // Turn on the socket timeout
                sock.setTimeout(fSenderTimeout);

                // Writeline the version string and wait for response
                fRes = sock.writeLine(version);

                // Turn off the socket timeout
                if ( !fSocketTimeoutSet && sock != null) {
                    // Without a deployment-wide timeout the socket goes back to blocking with no
                    // limit between exchanges.
                    sock.setTimeout(0);
                }

                // A negative write result fails setup, and no attributes are sent.
                if (fRes < 0) {
                    log(fThreadName+" "+"***ERROR - " + " Send version string to receiver got RC = " + fRes);
                    fRes = -1; // return the error
                }
                else{
                    log(fThreadName+" "+"Send version string to receiver, RC = " + fRes);

                    // Turn on the socket timeout
                    if ( !fSocketTimeoutSet && sock != null) {
                        sock.setTimeout(fSenderTimeout);
                    }

                    // Writelongline the attribute string
                    fRes = sock.writeLongLine(attrStr);

                    // Turn off the socket timeout
                    if ( !fSocketTimeoutSet && sock != null) {
                        sock.setTimeout(0);
                    }

                    // The receiver answers the attributes with its own attribute line.
                    if (fRes < 0) {
                        log(fThreadName+" "+"***ERROR - " + " Send attributes to receiver got RC = " + fRes);
                                fRes = -1; // return the error
                       }
                    else{
                        log(fThreadName+" "+"Send attributes to receiver, RC = " + fRes);
                        String rcvrAttrStr = null;

                        // Turn on the socket timeout
                        if ( !fSocketTimeoutSet && sock != null) {
                            sock.setTimeout(fSenderTimeout);
                        }

                        // A null reply means the receiver closed the connection or timed out.
                        rcvrAttrStr = sock.readLongLine();

                        // Turn off the socket timeout
                        if ( !fSocketTimeoutSet && sock != null) {
                            sock.setTimeout(0);
                        }

                        if (rcvrAttrStr == null) {
                            log(fThreadName+" "+"***ERROR - " + " Read attributes from receiver failed, got null.");
                            fRes = -1; // return the error
                           }
                        else{
                            log(fThreadName+" "+"Read attributes from receiver.");
                            //convert rcv attributes to lookups
                            Properties rcvrAttrs = null;
                            // A reply that cannot be parsed as properties fails setup unless the
                            // parent allows falling back to the older client.
                            rcvrAttrs = TOdUtil.stringToProperties(rcvrAttrStr);
                            if (rcvrAttrs == null) {
                              // Fallback: this leg hands the deployment to a route script from the
                              // older install and never starts the native session.
                              if ( fParent.getCsfb () ) {
                                // Fall back to OD 4.5 client.
                                      fTryOd4x = true;
                                    try {
                                      TRouteManager routeMgr = fParent.getRouteManager ();
                                      if ( routeMgr == null ) {
                                        fRes = -1;
                                        log(fThreadName+" "+"***ERROR - " + "Route Manager is  null");
                                        }
                                      else {
                                      // The route manager builds the argument for this leg;
                                      // without a route manager, setup fails.
                                      String parm = routeMgr.gen45Packet (this.getId ()) ;

                                        //invoke a perl script with this parm and wait
                                        String execCmd =  "perl ";
                                        // The command is "perl <old home>/bin/router.pl
                                        // \"<packet>\"", with the packet quoted as one argument.
                                        execCmd = execCmd + fParent.getOldOdHome()+"/bin/router.pl  ";
                                        //quote arguments for router.pl
                                        execCmd = execCmd + "\"" + parm + "\"";
                                        log(fThreadName+" "+"Invoking router 45 perl script " + execCmd);
                                        Runtime rt = Runtime.getRuntime();
                                        Process proc = rt.exec(execCmd);
                                        //wait for the proc to exit
                                        try{ proc.waitFor(); }
                                        catch (IllegalThreadStateException f) {
                                        }
                                        catch (InterruptedException f1) {
                                        }
                                        int stat = 0;
                                        try {
                                           // An interrupted wait leaves the process running, so
                                           // exitValue may throw and the status stays 0.
                                           stat = proc.exitValue();
                                        }
                                        catch (IllegalThreadStateException f) {
                                        }
                                        log(fThreadName+" "+"*****Exit Status from Perl script " + stat);
                                        BufferedReader br = new BufferedReader(new InputStreamReader(proc.getInputStream()));
                                        for (String textline = br.readLine(); textline!=null; textline=br.readLine()) {
                                            log(textline);
                                        }
                                        br.close();

                                        // Exit status 0 counts as done; any other status fails the
                                        // leg.
                                        if ( stat == 0 ) {
                                           fHistory.addElement(new THistoryEntry("task-done", null));
                                           setFinalStateToBe(10); // update published state event here
                                        }
                                        else {
                                           fHistory.addElement(new THistoryEntry("task-failed", null));
                                           setFinalStateToBe(11);// an error is really a failure. this is set here to be consistent with published events
                                           setPhase(11);
                                        }
                                      } // end else for null RouteMgr

                                    }

                                      catch (IOException e) {
                                             log(fThreadName+" "+"***ERROR - "+"IOException(): "+ e.getMessage());

                                      }
                                      catch (SecurityException e) {
                                             log(fThreadName+" "+"***ERROR - "+"SecurityException(): "+ e.getMessage());

                                      }

                              }
                              // cannot send deployment and leg labels, exit with failure
                              else {
                                // Without fallback a reply that cannot be parsed fails setup.
                                log(fThreadName+" "+"***ERROR - " + "Failed loading receiver attributes.");
                                fRes = -1; // return the error
                              }
                            }
                            else{
                                //get sndr/rcvr versions
                                sndrVerStr = (String)fAttrs.get("VERSION");
                                // VERSION is the version the receiver settled on for this session,
                                // RCVRVERSION its real one.
                                rcvrVerStr = (String)rcvrAttrs.get("VERSION"); // calculated receiver version
                                realRcvrVerStr = (String)rcvrAttrs.get("RCVRVERSION"); // real receiver version

                                if ( rcvrVerStr!= null && realRcvrVerStr!= null ) {
                                  int i = 0;
                                  try {
                                    // A positive compare means the receiver's real version is
                                    // above the session version, so the receiver stepped down to
                                    // match the sender.
                                    i = TOdUtil.versionCompare(realRcvrVerStr, rcvrVerStr);
                                  }
                                  catch (IllegalArgumentException ie) {
                                  }
                                  if ( i > 0 ) {
                                    log(fThreadName+" "+"Receiver downgraded to the sender version" +
                                              " as the sender is at a lower version ");
                                    log(fThreadName+" "+"Receiver Real version is " + realRcvrVerStr);
                                    log(fThreadName+" "+"Receiver downgraded to version" + rcvrVerStr);
                                  }
                                }
                                log(fThreadName+" "+"sender-version=" + fAttrsOrig.get("VERSION")
                                    + " receiver-version=" + rcvrVerStr);

                                // Version objects are built from the untransformed sender version;
                                // either one being null fails setup.
                                TOdVersion sndrVer = TOdVersion.createVersionObject((String)fAttrsOrig.get("VERSION"));
                                TOdVersion rcvrVer = TOdVersion.createVersionObject(rcvrVerStr);
                                if (sndrVer != null && rcvrVer != null) {
                                    // The feature manager uses the transformed sender version that
                                    // the receiver saw.
                                    fFeatMgr = new TFeatureManager(sndrVerStr, rcvrVerStr);
                                    fFeatureLookup = fFeatMgr.getFeaturesSupported();


                                // check if receiver supports compression, if needed
                                if (fCompression && fFeatMgr.isSupported(5) != 1) {
                                  // Each unmet requirement sends "master=sndr:incompatible" and
                                  // clears proceed; more than one can be sent, and the ack read
                                  // still follows.
                                  log(fThreadName+" "+ "***ERROR - "+
                                    "Sender rejects receiver--Compression feature not supported by receiver");
                                 if ( !fSocketTimeoutSet && sock != null) {
                                   sock.setTimeout(fSenderTimeout);
                                 }
                                  fRes = sock.writeLongLine("master=sndr" + ":" + "incompatible");
                                  proceed = false;

                                }

                                // check OD adapter support with the receiver
                                if ( fOdAdapter && fFeatMgr.isSupported(8) != 1) {
                                  // An adapter set needs feature 8 on the receiver.
                                  log(fThreadName+" "+ "***ERROR - "+
                                    "Sender rejects receiver--OdAdapter feature not supported by receiver");
                                 if ( !fSocketTimeoutSet && sock != null) {
                                   sock.setTimeout(fSenderTimeout);
                                 }
                                  fRes = sock.writeLongLine("master=sndr" + ":" + "incompatible");
                                  proceed = false;

                                }
                                // CIS Adapter requires the Archival Module license
                                if (fOdAdapter && ( fFeatMgr.isSupported(8) == 1) && fIsCisAdapter ) {
                                   // The adapter class flagged in the constructor also needs a
                                   // license file under the install home whose ARCHIVAL property
                                   // starts with "true"; a missing file or any exception counts as
                                   // unlicensed.
                                   String ODHOME =  TDeploySvrEngine.getOdInstHome();
                                   String sep = System.getProperty("file.separator");

                                    boolean validLic = false;
                                    try { // try to validate the license
                                        License lic = null;
                                        File licFile = new File(ODHOME + sep + "etc" + sep + "OD.lic");
                                        if (licFile.exists()) {
                                        lic = new License(licFile,"OD");
                                        lic.validate();
                                            String archivalAddOn = lic.getProperty("ARCHIVAL");
                                            if(archivalAddOn !=null && archivalAddOn.startsWith("true")) {
                                                validLic = true;
                                            }
                                            else {
                                             validLic = false;
                                            }
                                        }
                                        else {
                                         validLic = false;
                                        }

                                   } catch (Exception e) {
                                        log(fThreadName+" "+"***ERROR - "+" Exception in   CIS Licence processing ");
                                        validLic = false;
                                   }
                                   if (validLic) {
                                        log(fThreadName+" "+" CIS  Adapter is licensed ");
                                   }
                                  else {
                                          log(fThreadName+" "+"***ERROR - "+"CIS Adapter requires Archival Module license ");
                                          log(fThreadName+" "+"***ERROR - "+"Sender rejects receiver--CIS Adapter requires Archival Module License  ");

                                         if ( !fSocketTimeoutSet && sock != null) {
                                           sock.setTimeout(fSenderTimeout);
                                         }
                                          fRes = sock.writeLongLine("master=sndr" + ":" + "incompatible");
                                          proceed = false;


                                  }
                                }

                                // check Multiple Leg Feature
                                if( fMultiTier && fFeatMgr.isSupported(7) != 1 ) {
                                      // Multi-tier deployments need feature 7.
                                      log(fThreadName+" "+ "***ERROR - "+
                                              "Sender rejects receiver--Multi Tier feature not supported by receiver");
                                      if ( !fSocketTimeoutSet && sock != null) {
                                        sock.setTimeout(fSenderTimeout);
                                      }
                                      fRes = sock.writeLongLine("master=sndr" + ":" + "incompatible");
                                      proceed = false;

                                }
                                // check Deployment Group Feature
                                if( fFeatMgr.isSupported(12) != 1 && fName.indexOf('/')!=-1 ) {
                                      // A deployment name that contains '/' is treated as a
                                      // grouped name and needs feature 12.
                                      log(fThreadName+" "+ "***ERROR - "+
                                              "Sender rejects receiver--Deployment Group feature not supported by receiver");
                                      if ( !fSocketTimeoutSet && sock != null) {
                                        sock.setTimeout(fSenderTimeout);
                                      }
                                      fRes = sock.writeLongLine("master=sndr" + ":" + "incompatible");
                                      proceed = false;


                                }

                                // Only when no requirement failed is a master decision sent.
                                if ( proceed ) {
                                    // The sender is master when its version is equal to or above
                                    // the receiver's: it proceeds when the versions are equal or
                                    // down-compatible and refuses otherwise; a newer receiver
                                    // becomes master.
                                    if (sndrVer.compare(rcvrVer) >= 0) {
                                        log(fThreadName+" "+"Sender is version master");
                                        // Sender is same version as Receiver, good.
                                        if ( sndrVer.isEqual(rcvrVer) ) {
                                            log(fThreadName+" "+"Sender compatible with receiver: version same");
                                            if ( !fSocketTimeoutSet && sock != null) {
                                                sock.setTimeout(fSenderTimeout);
                                            }
                                            fRes = sock.writeLongLine("master=sndr" + ":" + "proceed");
                                            // Turn off the socket timeout
                                            if ( !fSocketTimeoutSet && sock != null) {
                                                sock.setTimeout(0);
                                            }
                                        }
                                        // Sender is ahead of Receiver, allow for down compatibles only.
                                        else if ( sndrVer.isDownCompatible(rcvrVer) ) {
                                            log(fThreadName+" "+"Sender compatible with receiver: version down-rev");
                                            if ( !fSocketTimeoutSet && sock != null) {
                                                sock.setTimeout(fSenderTimeout);
                                            }
                                            fRes = sock.writeLongLine("master=sndr" + ":" + "proceed");
                                            // Turn off the socket timeout
                                            if ( !fSocketTimeoutSet && sock != null) {
                                                sock.setTimeout(0);
                                            }
                                        }
                                        // Different base verrsion, no good so fail.
                                        else {
                                            log(fThreadName+" "+"***ERROR - "+"Sender rejects receiver -- version mismatch");
                                            if ( !fSocketTimeoutSet && sock != null) {
                                                sock.setTimeout(fSenderTimeout);
                                            }
                                            fRes = sock.writeLongLine("master=sndr" + ":" + "incompatible");
                                            // Turn off the socket timeout
                                            if ( !fSocketTimeoutSet && sock != null) {
                                                sock.setTimeout(0);
                                            }
                                        }
                                    }
                                    // Version is ahead on Receiver
                                    else{
                                        log(fThreadName+" "+"Sender is version slave");
                                        if ( !fSocketTimeoutSet && sock != null) {
                                            sock.setTimeout(fSenderTimeout);
                                        }
                                        fRes = sock.writeLongLine("master=rcvr" + ":" + "proceed");
                                        // Turn off the socket timeout
                                        if ( !fSocketTimeoutSet && sock != null) {
                                            sock.setTimeout(0);
                                        }
                                    }
                                }//end if(proceed)

                                    // The receiver's answer is read whatever was sent, including
                                    // after "incompatible".
                                    if (fRes < 0) {
                                        log(fThreadName+" "+"***ERROR - "+" Send base version result failed, RC = " + fRes);
                                        fRes = -1; // return the error
                                        }
                                    else{
                                        // Send result complete, readline() ack/nack
                                        String ackOrNack = null;
                                        // Only an answer starting with "ack:" resets fRes to 0;
                                        // anything else fails setup.
                                        ackOrNack = fFd.readLongLine();
                                        if (ackOrNack == null) {
                                            log(fThreadName+" "+"***ERROR - "+" Read rcvr ack/nack failed, got null");
                                            fRes = -1; // return the error
                                           }
                                        else if (ackOrNack.startsWith("ack:")) {
                                            fRes = 0; // return success
                                        }
                                        else{
                                            log(fThreadName+" "+"***ERROR - "+"Receiver didn't reply with ack, it replied: " + ackOrNack);
                                            fRes = -1; // return error
                                        }
                                          } // end of write

                                    }
                                   else{
                                   log(fThreadName+" "+"***ERROR - "+"Invalid version info exchanged");
                                        fRes = -1;
                                    } // version compare check logic
                            }

                            // The native session starts only on a clean handshake and not on the
                            // fallback path.
                            if (fRes > -1 && !fTryOd4x) {
                                // answer the attributes and version string
                                log(fThreadName+" "+"Sender profile"+"\n"
                                    +"#session properties"+"\n"+"#"+new Date().toString()+"\n"
                                    +TOdUtil.propertiesToPrintableString((Properties)fAttrsOrig));
                                // Recorded before path registration, so run still notifies the
                                // receiver if registration or native setup fails.
                                fSetupSuccess = true;

                                // The buffers are allocated only here, which is how other methods
                                // tell that a native session exists.
                                fScratchpads = new long[16];
                                fStatsArr    = new double[11];

                                // The receiver may hold the leg until the target path is free; a
                                // timeout, cancel or error fails setup.
                                fTargDirRegistered = remoteRegisterTargetDir();
                                if (fTargDirRegistered) {
                                    // Native setup in mode 1 here, against mode 2 in reverseSetup;
                                    // the destination config and the auth file are passed as "".
                                    fRes = fLegacyIwdeploy.doIwsetup(1, fFd.getImplHandle(), fScratchpads,
                                            legacySrcCfg, legacyDstCfg, legacyAuthFile, fLogFilepath, fOwner, fFeatureLookup,
                                            fOdVerWithBuildNo, fJobId);
                                    // Set even when native setup returned an error, so cleanup
                                    // still calls native CLEANUP.
                                    fJniSetup = true;
                                    log(fThreadName+" "+"After SETUP, res=" + fRes);
                                 } else {
                                    log(fThreadName+" "+  "ERROR: Path registry check timed-out/cancelled/error");
                                    fRes = -1;
                                }
                            }
                        }
                    }
                }
            }
        }

        // Handle cancel request received during setup

        if ( fParent.checkStopDeployment() ) {
              // Reset the flag so that if it happens QUICKLY, re-enter 2 times on receiver gets 2 cmds
              fParent.setStopDeploymentDone();
              //mark it as cancelled
              fParent.setStopDeployInProgress();
              // A stop request that arrives during setup is treated as a cancel: the stop is
              // acknowledged, marked in progress, and the leg fails with a cancel history entry.
              log(fThreadName+" "+"** Received request to CANCEL deployment **");
              fParent.log(fThreadName+" "+"** CANCEL ** request received by " + fInternalDepName + " after setup phase");
              fRes = -1;
              fHistory.addElement(new THistoryEntry("task-cancel", null));
           }
        // If a filelist-based retrieval was set for a rule
        if ( fFilelistParm != null ) {
            // Create payload filelist via rule
            try {
              // The payload filelist is built from the rule after the handshake; a retrieval error
              // fails setup.
              TRetrieval retrieval = new TRetrieval();
              log(fThreadName+"Creating payload filelist "+
                  fFilelistParm.getFilelistPath() +" for Microdeploy Leg: "+ fFilelistParm.getInternalDepName());

              retrieval.getFilelistFromRule (fFilelistParm.getCfg(),
                                             fFilelistParm.getInternalDepName(),
                                             fFilelistParm.getLogDir(),
                                             fFilelistParm.getLegName(),
                                             fFilelistParm.getFilelistPath(),
                                             fParent.getConfSubDir() );
            }
            catch (TRetrievalUtilException e2) {
                String errMsg = "Failed creating payload filelist." +
                          "\nError  : "+ e2.getMessage()+
                          "\nDetails: "+ e2.getDetails();
                log(fThreadName+" "+ "***ERROR - "+errMsg);
                fHistory.addElement(new THistoryEntry("task-failed", null));
                fRes = -1; // store the result
            }
        }

        // Any nonzero result, not only -1, marks setup as failed; cleanup uses this for the extra
        // quorum waits.
        if ( fRes != 0 ) {
            fFailedInSetup = true;
        }
        nextPhase(fRes);
        try{
            // The leg waits when a barrier exists and the deployment is transactional, or whenever
            // the fallback was taken; with a deployment-wide timeout the socket timeout is cleared
            // around the wait.
            if ( fBarrier != null && fDoTransaction || fTryOd4x ) {
                if ( fSocketTimeoutSet && sock != null) {
                   sock.setTimeout(0);
                }
                int others = fBarrier.barrier();
                if ( fSocketTimeoutSet && sock != null) {
                   sock.setTimeout(fSenderTimeout);
                }
                log(fThreadName+" "+"still waiting for " + others);
                // In a quorum deployment that failed overall, this leg also takes the
                // setup-failure path in cleanup.
                if ( finalStateToBe() == 11 && fQuorum)
                    fFailedInSetup = true;

            }
        }
        catch(InterruptedException e) {
            log(fThreadName+" "+"***ERROR - "+"barrier(): " + e.getMessage());
        }

        return fRes;
    }

    /**
     * Execute deployment task.
     */
    protected int doTask () {

        // Runs the content phase chosen by the mode: COMPARE then PRECOMMIT normally, VERIFY for a
        // verify run, or SYNCH for a synchronize run.
        nextPhase(fRes);
		int rc = 0;

        if ( !fVerifyPhase && !fSynchronizePhase ) {

          log (fThreadName + " " + "COMPARE");
            // COMPARE runs in native code over the socket; a result of 9 marks failed items, and
            // statistics go to the monitor.
            fRes = fLegacyIwdeploy.doIwdeploy(TPhase.COMPARE, fScratchpads);
            checkForFailedItems(fRes);
            log(fThreadName+" "+"After COMPARE, res=" + fRes);
            rc = fLegacyIwdeploy.doIwstats(this.fScratchpads, this.fStatsArr);
            //Copy Stats array to Monitor obj
            TMicroDeployRx.copyStatsToMonitor(this.fStatsArr, this.fMonitor);

            // Send task-status back
            if (!fParent.checkStopDeployment() && fRes >=0  ) {
                 // The receiver gets this leg's compare verdict, and a cancel takes priority over
                 // a plain failure.
                 rc = fFd.writeLongLine("task-done");
            }
            else {
                fRes = -1; // failure or cancel
                if ( fParent.checkStopDeployment() ) {

                  // Reset the flag so that if it happens QUICKLY, re-enter 2 times on receiver gets 2 cmds
                  fParent.setStopDeploymentDone ();
                  //mark it as cancelled
                  fParent.setStopDeployInProgress ();
                  fHistory.addElement(new THistoryEntry("task-cancel", null));
                  log(fThreadName+" "+"** Received request to CANCEL deployment **");
                  fParent.log(fThreadName+" "+"** CANCEL ** request received by " +
                               fInternalDepName + " after compare sub-phase");

                  // If the receiver supports a cancel return value send it,
                  // otherwise return task-failed.
                  if ( fFeatMgr.isSupported(6) == 1 ) {
                    rc = fFd.writeLongLine("task-cancel");
                  }
                  else {
                    rc = fFd.writeLongLine("task-failed");
                  }
                }
                else {
                  rc = fFd.writeLongLine("task-failed");
                }
             }

             // The receiver's own verdict follows; null or "task-failed" fails the leg with final
             // state 11.
             String ack = fFd.readLongLine();
             if ( ack == null || (ack !=null && ack.equals("task-failed")) ) {
                setFinalStateToBe(11);
                log(fThreadName+" "+"Got Task failed in COMPARE ");
                fRes = -1;
             }

             if (fRes > -1) {
                 log(fThreadName+" "+"PRECOMMIT");
                 if (fMonitor != null) {
                  fMonitor.startTime = new Date();
                 }
                 if (fRes > -1) {
                   // Without feature 18, a non-transactional deployment is told it has passed the
                   // point where stopping is possible, just before PRECOMMIT.
                   if( fFeatMgr.isSupported(18) != 1 && fDoTransaction == false) {
                      fParent.setPassedStopDeployment();
                   }
                   // PRECOMMIT is timed through the monitor's start and end times.
                   fRes = fLegacyIwdeploy.doIwdeploy(TPhase.PRECOMMIT, fScratchpads);
                   checkForFailedItems(fRes);
                   if (fMonitor != null) {
                     fMonitor.endTime = new Date();
                   }
                   log (fThreadName + " " + "After PRECOMMIT, res=" +fRes);
                   rc = fLegacyIwdeploy.doIwstats(this.fScratchpads, this.fStatsArr);
                   //Copy Stats array to Monitor obj
                   TMicroDeployRx.copyStatsToMonitor(this.fStatsArr, this.fMonitor);
                   // A stop that arrives during PRECOMMIT fails the step as a cancel.
                   if (fParent.checkStopDeployment()) {
                     fRes = -1; // failure or cancel
                     fParent.setStopDeploymentDone ();
                     //mark it as cancelled
                     fParent.setStopDeployInProgress ();
                     fHistory.addElement(new THistoryEntry("task-cancel", null));
                     log(fThreadName+" "+"** Received request to CANCEL deployment **");
                     fParent.log(fThreadName+" "+"** CANCEL ** request received by " +
                        fInternalDepName + " after precommit sub-phase");
                   }
                 }
            }//fRes ok
        }
        else if ( fVerifyPhase ) {
          // Verify mode runs only the VERIFY native phase, then checks for a stop request.
          log(fThreadName+" "+"Verify phase");
            if ( fRes > -1 ) {
               fRes = fLegacyIwdeploy.doIwdeploy(TPhase.VERIFY, fScratchpads);
               checkForFailedItems(fRes);
               log(fThreadName + " " + "After Verify phase, res=" + fRes);
               rc = fLegacyIwdeploy.doIwstats(this.fScratchpads, this.fStatsArr);
               //Copy Stats array to Monitor obj
               TMicroDeployRx.copyStatsToMonitor(this.fStatsArr, this.fMonitor);

               if (fParent.checkStopDeployment()) {
                 fRes = -1; // failure or cancel
                 fParent.setStopDeploymentDone ();
                 //mark it as cancelled
                 fParent.setStopDeployInProgress ();
                 fHistory.addElement(new THistoryEntry("task-cancel", null));
                 log(fThreadName+" "+"** Received request to CANCEL deployment **");
                 fParent.log(fThreadName+" "+"** CANCEL ** request received by " +
                    fInternalDepName + " after precommit sub-phase");
               }
            }
        }
        else if ( fSynchronizePhase  ) {
            // Synchronize mode runs SYNCH with monitor timing; no receiver verdict is read in this
            // branch.
            if ( fRes > -1 ) {
                log(fThreadName+" "+"SYNCHRONIZE");
                if (fMonitor != null) {
                  fMonitor.startTime = new Date();
                }
                if ( fRes > -1 ) {
                  fRes = fLegacyIwdeploy.doIwdeploy(TPhase.SYNCH, fScratchpads);
                  checkForFailedItems(fRes);
                  log(fThreadName+" "+"After SYNCHRONIZE, res=" + fRes);
                  if (fMonitor != null) {
                    fMonitor.endTime = new Date();
                  }
                  rc = fLegacyIwdeploy.doIwstats(this.fScratchpads, this.fStatsArr);
                  //Copy Stats array to Monitor obj
                  TMicroDeployRx.copyStatsToMonitor(this.fStatsArr, this.fMonitor);

                }
            }
        }// end synchronize phase

        // Only transactional legs wait here, so all legs finish the task phase before any commits.
        nextPhase(fRes);
		  try{
              if (fBarrier != null &&  fDoTransaction ) {
                  if ( fSocketTimeoutSet && fFd != null) {
                      fFd.setTimeout(0);
                  }
                  int others = fBarrier.barrier();
                  if ( fSocketTimeoutSet && fFd != null) {
                      fFd.setTimeout(fSenderTimeout);
                  }
                  log(fThreadName+" "+"still waiting for " + others);
              }
          }
          catch(InterruptedException e) {
             log (fThreadName + " " + "***ERROR - " + "barrier(): " + e.getMessage());
          }
           return fRes;
     }

    /**
     * Call the commit of the environment.
     **/
    protected int commit () {
		// For an OD-DD deployment, the barrier and latch below decide when the OD-DD leg may
		// commit relative to the other legs.
		nextPhase(fRes);
        int rc = 0;

        // The OD-DD leg waits on the OD-DD barrier and then on the latch before committing, so it
        // commits only after the other legs have arrived and the latch has been released.
        if (fParent.isOdddDeployment() && fIsOdddLeg)
        {
        log(" Current deployment thread is an OD-DD leg");
        try
          {
            if (fOdddBarrier != null)
            {
                 if ( fSocketTimeoutSet && fFd != null) {
                     fFd.setTimeout(0);
                 }
                 // The other legs reach this barrier only after their own commit, so it trips once
                 // they have all committed.
                 int others = fOdddBarrier.barrier();
                 //wait on the latch
                 fOdddLatch.acquire();
                 if ( fSocketTimeoutSet && fFd != null) {
                     fFd.setTimeout(fSenderTimeout);
                 }
                 log(fThreadName + " " + "still waiting for " + others);
            }
          }
          catch(InterruptedException e)
          {
            log (fThreadName + " " + "***ERROR - " + "barrier(): " + e.getMessage());
          }
        }

        // Commit is skipped after an earlier failure; the phases still advance and the barriers
        // are still reached.
        if ( fRes > -1  ) {
            // Once committing starts, the parent is told the deployment can no longer be stopped.
            fParent.setPassedStopDeployment();
            fRes = fLegacyIwdeploy.doIwdeploy(TPhase.COMMIT, fScratchpads,fOdddLeg,false);
             checkForFailedItems(fRes);
             log (fThreadName + " " + "After COMMIT, res=" + fRes);
            rc = fLegacyIwdeploy.doIwstats(this.fScratchpads, this.fStatsArr);
            //Copy Stats array to Monitor obj
            TMicroDeployRx.copyStatsToMonitor(this.fStatsArr, this.fMonitor);
        }

        nextPhase(fRes);
        // Non-OD-DD legs of an OD-DD deployment arrive at the shared OD-DD barrier only after
        // their commit.
        if(fParent.isOdddDeployment() && !fIsOdddLeg)
        try{
              if (fOdddBarrier != null )//make sure all the threads wait to call commit1
              {
                 if ( fSocketTimeoutSet && fFd != null) {
                     fFd.setTimeout(0);
                 }
                  int others = fOdddBarrier.barrier();
                 if ( fSocketTimeoutSet && fFd != null) {
                     fFd.setTimeout(fSenderTimeout);
                 }
                 log(fThreadName+" "+"still waiting for " + others);
              }
          }
          catch(InterruptedException e)
          {
            log (fThreadName + " " + "***ERROR - " + "barrier(): " + e.getMessage());
          }
        try{
              // Transactional legs wait together after commit.
              if (fBarrier != null  && (fDoTransaction) ) {
                 if ( fSocketTimeoutSet && fFd != null) {
                     fFd.setTimeout(0);
                 }
                 int others = fBarrier.barrier();
                 if ( fSocketTimeoutSet && fFd != null) {
                     fFd.setTimeout(fSenderTimeout);
                 }
                 log(fThreadName+" "+"still waiting for " + others);
              }
          }
          catch(InterruptedException e) {
             log(fThreadName+" "+"***ERROR - "+"barrier(): " + e.getMessage());
          }

          // check for multiple tier deployment rendezvous
          if ( fMultiTier && fRes > -1 && finalStateToBe() != 11) {
            log(" Waiting for Multi Tier barrier ");
            try {
                if (fMultiBarrier != null) {
                    int others = fMultiBarrier.barrier();
                    log(fThreadName+" "+"still waiting for Multi Tier" + others);
                }

            } catch (InterruptedException e) {
                log(fThreadName + " " + "***ERROR - " + "Multi barrier(): "+ e.getMessage());
            }
          }

          log("Result after commit  " + fRes );
          return fRes;
    }

    /**
     * Clean up the native deployment, close the socket and remove temporary files.
     **/
    protected int cleanup () {

        // Logs the previous and current phase before cleanup changes them.
        logAllPhaseDetails();

        // post-deployment actions are eligible only if the previous phase was phase 5
        boolean pingEligible = previousPhase() == 5;

		// The phase is advanced after checking whether the previous phase was 5, the only case in
		// which the post-deployment request is allowed.
		nextPhase(fRes);

        // Past this point a stop request has no effect.
        fParent.setPassedStopDeployment();

        int rc = 0;

        // Only call into iwdeploy if the JNI setup was done; otherwise
        // invalid parameters would be passed to the native code.

        if (fLegacyIwdeploy != null && fJniSetup)
          {
            // Without a deployment-wide timeout, the handshake timeout is put back on the socket
            // for the native cleanup exchange.
            if ( fFd != null && !fSocketTimeoutSet ) {
              fFd.setTimeout(fSenderTimeout);
            }
            // Native CLEANUP runs only when setup reached the native layer; the socket is then
            // closed.
            fRes = fLegacyIwdeploy.doIwdeploy(TPhase.CLEANUP, fScratchpads);
            checkForFailedItems(fRes);
            log(fThreadName + " " + "After CLEANUP, res=" + fRes);
            if (fFd != null) {
              try { fFd.close(); }
              catch(IOException fdErr) {
                log(fThreadName + " " +
                    "***ERROR - " + "After CLEANUP fdErr=" + fdErr.getMessage());
              }
            }
          }

        nextPhase(fRes);

        // The getInfo request runs only when the previous phase was 5 and native cleanup did not
        // report failed items (9).
        if ( pingEligible && fRes != 9) {
          invokePostDeployment();
        }

         // wait for all legs before exiting
        try{
              // Every leg waits here once, whatever its result.
              if (fBarrier != null) {
                 if ( fSocketTimeoutSet && fFd != null) {
                     fFd.setTimeout(0);
                 }
                 int others = fBarrier.barrier();
                 if ( fSocketTimeoutSet && fFd != null) {
                     fFd.setTimeout(fSenderTimeout);
                 }
                 log(fThreadName+" "+"still waiting for " + others);
              }
          }
          catch(InterruptedException e) {
             log(fThreadName+" "+"***ERROR - "+"barrier(): " + e.getMessage());
          }

        // In quorum mode, a leg that failed in setup makes three more barrier waits, keeping its
        // arrival count level with legs that went on through the task and commit waits.
        if ( fQuorum && fFailedInSetup ) {
          if ( fSocketTimeoutSet && fFd != null) {
              fFd.setTimeout(0);
          }
          try{
              if (fBarrier != null) {
                 int others = fBarrier.barrier();
                 others = fBarrier.barrier();
                 others = fBarrier.barrier();
              }
          }
          catch(InterruptedException e) {
             log(fThreadName+" "+"***ERROR - "+"barrier(): " + e.getMessage());
          }
          if ( fSocketTimeoutSet && fFd != null) {
              fFd.setTimeout(fSenderTimeout);
          }
        }

        // Transactional quorum legs not marked as failed wait once more.
        if ( fQuorum && !fFailedQuorumLeg) {
          try{
                if (fBarrier != null && fDoTransaction ) {

                   if ( fSocketTimeoutSet && fFd != null) {
                       fFd.setTimeout(0);
                   }
                   int others = fBarrier.barrier();
                   if ( fSocketTimeoutSet && fFd != null) {
                       fFd.setTimeout(fSenderTimeout);
                   }
                   log(fThreadName+" "+"still waiting for " + others + " for Quorum");
                }
            }
          catch(InterruptedException e) {
                 log(fThreadName+" "+"***ERROR - "+"barrier(): " + e.getMessage());
          }
        }

      // The after-disconnect hook runs after the socket is closed; the after-all hook runs once
      // for the whole deployment.
      tryRunningPostDisconnectDnrs();

      // Wait for all legs to finish disconnecting.
      try{
          // All legs gather here, after their disconnect hooks, before any leg deletes its files.
          if (fPostDisConnectBarrier != null) {
              int others = fPostDisConnectBarrier.barrier();
              log(fThreadName+" "+"PostDisConnect Dnr still waiting for " + others);
          }
      }
      catch(InterruptedException e) {
          log(fThreadName + " " + "***ERROR - " + "barrier(): " + e.getMessage());
      }

      // Cleared so that terminateDeployment and updateMonitor no longer call into the finished
      // native session.
      fScratchpads = null;

      String legacySrcCfg = fLegacyDepFile.getAbsolutePath();
      try{
      File tmpfile = new File(legacySrcCfg);
      // Before the internal config file is deleted, it is scanned for the search result file it
      // names.
      if(tmpfile.exists()){
        // delete the search result file named in the internal config file, if any
          java.io.BufferedReader reader = new java.io.BufferedReader(new java.io.InputStreamReader(new java.io.FileInputStream(tmpfile)));
          String line = reader.readLine();
          while(line != null)
          {
            line.trim();
            // Only the first "filelist_path=" line is used, and the file it names is deleted if it
            // exists; for "filelist_path=/tmp/r.lst" that is "/tmp/r.lst".
            if(line.startsWith("filelist_path="))
            {
              //parse line to get the filelist path
              String filePath = line.substring((line.indexOf("=")+1));
              File resultFile = new File(filePath);
              if ( resultFile.exists())
              {
                  log (fThreadName + " " + "Deleting the internal search result file = " + filePath);
                  resultFile.delete();
              }
              break;
            }
            else
              line = reader.readLine();
          }
          reader.close();
        log (fThreadName + " " + "Deleting the internal config file = " + legacySrcCfg);
        // The internal config file is deleted after its search result file.
        tmpfile.delete();
      }
      }
      catch (NullPointerException e1) {
          log(fThreadName+" "+"***ERROR - "+"Null Pointer Exception for file = " + legacySrcCfg);
          fRes = -1;
      }
      catch (FileNotFoundException e2) {
          log(fThreadName+" "+"***ERROR - "+"File not find Exception for file = " + legacySrcCfg);
          fRes = -1;
      }
      catch (IOException e3) {
          log(fThreadName+" "+"***ERROR - "+"File IO Exception for file = " + legacySrcCfg);
          fRes = -1;
      }

      // delete temporary filelists marked for deletion after completion
      HashMap dfSet = fDepCfg.getDefinitionSet();
      // Filelists of every definition in the deployment, not only this leg's, are deleted when
      // marked delete-after-complete "yes"; deleting a file that is already gone is skipped.
      Iterator itr = dfSet.keySet().iterator();
      while (itr.hasNext()) {
        String key = (String)itr.next();
        TDefinitionCfg dfg = (TDefinitionCfg)dfSet.get(key);
        TSourceCfg sfg = dfg.getSource();
        HashMap srcSet = sfg.getSet();
        Iterator sitr = srcSet.keySet().iterator();
        while(sitr.hasNext()){
            String skey = (String)sitr.next();
            if(srcSet.get(skey) instanceof TFilelistCfg) {
                TFilelistCfg fcfg = (TFilelistCfg)srcSet.get(skey);
                String deleteAfterComplete = fcfg.getDeleteAfterComplete();
                if (deleteAfterComplete.equalsIgnoreCase("yes")) {
                  String filePath = fcfg.getFilePath();
                  try {
                      File tmpfile = new File(filePath);
                      if(tmpfile.exists()){
                        log (fThreadName + " " + "Deleting the internal temp filelist file = " + filePath);
                        tmpfile.delete();
                      }
                  }
                  catch (Exception e1) {
                    log (fThreadName + "Not able to Delete the internal temp filelist file = " + filePath+". Please check the file existence and permission.");
                  }
                }
            }
        }
      }

        // Returns the native cleanup result, or -1 if reading the config file failed.
        return fRes;
    }



    /**
     * Roll back the deployment.
     **/
    protected int rollback () {
		// Runs native ROLLBACK even for non-transactional deployments, where only the note above
		// is logged.
		nextPhase(fRes);

       // Once rollback starts, the parent is told a stop can no longer take effect.
       fParent.setPassedStopDeployment();
       int rc = 0;

        if (!fDoTransaction) {
            log("ROLLBACK is not applicable for non transactional deployment");
        }

         fRes = fLegacyIwdeploy.doIwdeploy(TPhase.ROLLBACK, fScratchpads);
         checkForFailedItems(fRes);
         if (fDoTransaction) {
            log(fThreadName + " " + "After ROLLBACK, res=" + fRes);
         }

        nextPhase(fRes);

        try{
              // Transactional legs wait here after rollback.
              if (fBarrier != null &&  fDoTransaction ) {
                  int others = fBarrier.barrier();
                  log(fThreadName+" "+"still waiting for " + others);
              }
          }
           catch(InterruptedException e) {
             log(fThreadName + " " + "***ERROR - " + "barrier(): " + e.getMessage());
          }
       // A quorum leg that is marked failed and failed in doTask waits once more, to match the
       // waits the other legs make.
       if (fQuorum && fFailedQuorumLeg && fFailedInDoTask)
          try{
              if (fBarrier != null &&  fDoTransaction ) {
                  if ( fSocketTimeoutSet && fFd != null) {
                      fFd.setTimeout(0);
                  }
                  int others = fBarrier.barrier();
                  if ( fSocketTimeoutSet && fFd != null) {
                      fFd.setTimeout(fSenderTimeout);
                  }
                  log(fThreadName+" "+"still waiting for " + others);
              }
          }
          catch(InterruptedException e) {
             log(fThreadName + " " + "***ERROR - " + "barrier(): " + e.getMessage());
          }

        return fRes;
    }

  /**
   * assign unique id's from a class wide counter.
   **/
    public static synchronized int generateId() {
        // Class-wide synchronized counter; the first call returns 1.
        int id = 0;
		fgId++;
        id = fgId;
        return id;
      }

    //------------------
    // Reverse deployment routines
    //------------------

     protected  int reverseSetup () {
        // Advances into the reverse setup phase; the steps that follow mirror setup.
        nextPhase(fRevRes);
        fLegacyDepFile.getAbsolutePath();

        // In a reverse deployment the received config goes to "<install home>/db/<receiver config
        // name>".
        String legacyDstCfg = TDeploySvrEngine.getOdInstHome() +
              File.separator + "db" +
              File.separator + fParent.getRecvConfigFileName();
        String legacyAuthFile = "";

        boolean proceed = true;

        int rc = 0;
        // The before-all and before-connect hooks need fLegacyIwdeploy, which run creates before
        // calling this method.
        tryRunningPreConnectDnrs();

		String host = fNodeCfg.getHostName();
		int    port = fNodeCfg.getPort();
        String sndrVerStr = null;
        String rcvrVerStr = null;

        TOdSocket sock = null;

        log(fThreadName+" "+"Connecting to host=" + host + " port=" + port + "\n");
        //-----
		// Create a connection to the peer
        String cert = "";
        String key = "";
        String caFile = "";
        String verifyMode = "";
        String ciphers = "";
        if (fDepCfg != null) {
          TLocalNodeCfg localNode = fDepCfg.getLocalNode();
          if(localNode !=null ){
            cert = localNode.getSSLCertificateString();
            if ( cert == null ) {
              cert = "";
            }
            key = localNode.getSSLPrivateKeyString();
            if ( key == null ) {
              key = "";
            }
            caFile = localNode.getSSLCaCertificateString();
            if ( caFile == null ) {
              caFile = "";
            }
            verifyMode = localNode.getVerifyPeerString();
            if ( verifyMode == null ) {
              verifyMode = "";
            }
            ciphers = localNode.getSSLCiphersString();
            if ( ciphers == null ) {
             ciphers = "";
            }

          }
          // A nonzero local node timeout applies to the whole reverse deployment, as in setup.
          int sndTimeout =  localNode.getTimeout();
          if ( sndTimeout != 0 ) {
            fSenderTimeout = sndTimeout;
            fSocketTimeoutSet = true;
            log(fThreadName + "Sender Side timeout set for the entire deployment"+"\n");
           }
        }

        // MAX local variable sets a cap on # of connect retries
        TTransportPropertiesCfg svrTransportCfg = null;
        int kDefRetryCnt = 3;
        int retryCnt = kDefRetryCnt;

        // Get connection retry count from agent configuration if it exists.
        if (fManager != null) {
          TAgentConfiguration agentCfg = ((TMacroDeployInitiator)fManager).getAgentConfiguration();
          if (agentCfg != null) {
            TTransportPropertiesSetCfg tsp = agentCfg.getTransportPropertiesSet();
            if (tsp != null) {
              TTransportPropertiesCfg cfg =
                tsp.getTransportByName("od");
              if (cfg != null) {
                svrTransportCfg = cfg;
                String retryCntStr = cfg.getConnectRetries();
                if (retryCntStr != null && !"".equals(retryCntStr)) {
                  try {
                    retryCnt = Integer.parseInt(retryCntStr);
                    if ( retryCnt < 0) {
                      log("***WARNING - Invalid value specified for retry " +
                          "count '"+ retryCnt + "'.  " +
                          "It will default to " + kDefRetryCnt + ".");
                      retryCnt = kDefRetryCnt;
                    }
                  }
                  catch (NumberFormatException ignore) {
                     // can't parse so we'll go with the default.
                     log("***WARNING - Unable to set connection retry count to '"+
                         retryCntStr+ "'.  It will " +
                         "default to " + kDefRetryCnt + ".");
                     retryCnt = kDefRetryCnt;
                  }
                }
              }
            }
          }
        }


        TTransportPropertiesCfg transportCfg = fDepCfg.getTransportPropertiesCfg();
        int bufferSize;
        if (transportCfg != null) {
            bufferSize = transportCfg.getBufferSize();
        }
        else if (svrTransportCfg != null) {
          bufferSize = svrTransportCfg.getBufferSize();
        }
        else {
          bufferSize = TTransportPropertiesCfg.getDefaultBufferSize();
        }
        log(fThreadName+" "+"Buffer Size is " + bufferSize);
        String maxRetryCntStr = Integer.toString(retryCnt);

        // Same retry rule as setup: with 3 retries, at most four attempts one second apart.
        while(retryCnt >= 0 && sock == null) {
            try{
              // socket creation is serialized on the manager
              synchronized (fParent.getManager()) {
                sock = new TOdSocket(host, port, cert, key, caFile, verifyMode, ciphers, bufferSize);
              }
            }
            catch(IOException e) {

                sock = null;
                // Failure--go back to top, decrement retry count
                retryCnt--;
                try {
                    // Sleep for a second.
                    Thread.sleep(1000);
                } catch (InterruptedException ie) {}
            }
          }

          // If failed, than we fail for real.
          if (sock == null) {
           if ( retryCnt < 0 ) {
            logBoth(fThreadName+" "+"***ERROR - "+"Job ID=" + fJobId + "Deployment=" + fName +
              "\n Base: Exceeded all " + maxRetryCntStr +
              " retries to get a connection with the target OpenDeploy host." +
              "\n       Failed creating socket.");
           }
           else {
            logBoth(
              fThreadName+" "+"***ERROR - "+"Job ID=" + fJobId + "Deployment=" +
              fName + "\n Base: failed creating socket, got null.");
           }
           // A failed connection also advances the phase at once, before the common advance at the
           // end.
           fRevRes = -1;
		   nextPhase(fRevRes);
        }
        if (fRevRes > -1) {
            // Unlike setup, no transformed version is sent; the local version and the attributes
            // go as they are.
            fRevFd = sock;
            // Send attributes
            String attrStr = TOdUtil.propertiesToString((Properties)fAttrs);
            if (attrStr == null) {
                log(fThreadName+" "+"***ERROR - "+"converting  properties");
                fRevRes = -1;
            }
            else{
               String version = TDeploySvrEngine.getOdVersion();
               // The timeout is toggled around each exchange, as in setup.
               sock.setTimeout(fSenderTimeout);
                fRevRes = sock.writeLine(version);
                 if ( !fSocketTimeoutSet && sock != null) {
                    sock.setTimeout(0);
                 }
                log(fThreadName+" "+  "Return from writeLine with RC = " + fRevRes);
                 if ( !fSocketTimeoutSet && sock != null) {
                    sock.setTimeout(fSenderTimeout);
                 }
                fRevRes = sock.writeLongLine(attrStr);
                 if ( !fSocketTimeoutSet && sock != null) {
                    sock.setTimeout(0);
                 }
                log(fThreadName+" "+  "Return from writeLongLine with RC = " + fRevRes);
                if (fRevRes > -1) {
                   if ( !fSocketTimeoutSet && sock != null) {
                       sock.setTimeout(fSenderTimeout);
                   }
                    String rcvrAttrStr = sock.readLongLine();
                     if ( !fSocketTimeoutSet && sock != null) {
                        sock.setTimeout(0);
                    }
                    // A reply that cannot be parsed fails reverse setup; there is no fallback
                    // here.
                    Properties rcvrAttrs = TOdUtil.stringToProperties(rcvrAttrStr);
                    if (rcvrAttrs == null) {
                       fRevRes = -1;
                       log(fThreadName+" "+  "***ERROR - "+"Failed receiving receiver attributes");
                    }
                    else {
                        sndrVerStr = (String)fAttrs.get("VERSION");
                        rcvrVerStr = (String)rcvrAttrs.get("VERSION");

                        log(fThreadName+" "+"sender-version=" + sndrVerStr +
                            " receiver-version=" + rcvrVerStr);

                      TOdVersion sndrVer = TOdVersion.createVersionObject(sndrVerStr);
                      TOdVersion rcvrVer = TOdVersion.createVersionObject(rcvrVerStr);
                      // The compression, adapter and multi-tier checks match setup; the license
                      // and group-name checks are not done on this path.
                      if (sndrVer != null && rcvrVer != null) {
                        fFeatMgr = new TFeatureManager(sndrVerStr, rcvrVerStr);

                        // check if receiver supports compression, if needed
                        if (fCompression && fFeatMgr.isSupported(5) != 1) {
                          log(fThreadName+" "+ "***ERROR - "+"Sender rejects receiver--Compression feature not supported by receiver");
                          if ( !fSocketTimeoutSet && sock != null) {
                            sock.setTimeout(fSenderTimeout);
                          }
                          fRevRes = sock.writeLongLine("master=sndr"+ ":" + "incompatible");
                          proceed = false;
                        }
                        // check OD adapter support with the receiver
                        if ( fOdAdapter &&  fFeatMgr.isSupported(8) != 1) {
                          log(fThreadName+" "+ "***ERROR - "+
                              "Sender rejects receiver--OdAdapter feature not supported by receiver");
                          if ( !fSocketTimeoutSet && sock != null) {
                            sock.setTimeout(fSenderTimeout);
                          }
                          fRevRes = sock.writeLongLine("master=sndr" + ":" + "incompatible");
                          proceed = false;

                        }
                        // check Multiple Leg Feature
                        if( fMultiTier && fFeatMgr.isSupported(7) != 1 ) {
                              log(fThreadName+" "+ "***ERROR - "+
                                      "Sender rejects receiver--Multi Tier feature not supported by receiver");
                              if ( !fSocketTimeoutSet && sock != null) {
                                sock.setTimeout(fSenderTimeout);
                              }
                              fRevRes = sock.writeLongLine("master=sndr" + ":" + "incompatible");
                              proceed = false;

                        }

                        if (proceed) {
                           if (sndrVer.compare(rcvrVer) >= 0) {
                                log(fThreadName+" "+  "Sender is version master");
                                // Sender is same version as Receiver, good.
                                if ( sndrVer.isEqual(rcvrVer) ) {
                                    log(fThreadName+" "+ "Sender compatible with receiver: version same");
                                    fRevRes = sock.writeLongLine("master=sndr" + ":" + "proceed");
                                }
                                // Sender is ahead of Receiver, allow for down compatibles only.
                                else if ( sndrVer.isDownCompatible(rcvrVer) ) {
                                    log(fThreadName+" "+ "Sender compatible with receiver: version down-rev");
                                    fRevRes = sock.writeLongLine("master=sndr" + ":" + "proceed");
                                }
                                // Different base verrsion, no good so fail.
                                else {
                                    log(fThreadName+" "+ "***ERROR - "+"Sender rejects receiver -- version mismatch");
                                    // A version mismatch is sent as "nack:incompatible" rather
                                    // than as a master decision.
                                    fRevRes = sock.writeLongLine("nack:" + "incompatible");
                                }
                            }
                           // Version is ahead on Receiver
                            else{
                                log(fThreadName+" "+  "Sender is version slave");
                                fRevRes = sock.writeLongLine("master=rcvr" + ":" + "proceed");
                            }
                        }// end if(proceed)
                            // The receiver's answer is read even after a refusal; only "ack:"
                            // keeps the setup going.
                            String ackOrNack = sock.readLongLine();
                            if (ackOrNack != null && ackOrNack.startsWith("ack:")) {
                                fRevRes = 0;// ack
                            }
                            else{
                                log(fThreadName+" "+"***ERROR - "+"Receiver has rejected sender -- " + ackOrNack);
                                fRevRes = -1;
                            }
                      }
                        else{
                            log(fThreadName+" "+ "***ERROR - "+"Invalid version info exchanged");
                            fRevRes = -1;
                        }
                    }
                }
            }
        }
        if(fRevRes > -1) {
          // The feature manager is rebuilt only after a successful handshake, and its table goes
          // to the native setup call.
          fFeatMgr = new TFeatureManager(sndrVerStr, rcvrVerStr);
          fFeatureLookup = fFeatMgr.getFeaturesSupported();
          // The target directory is registered in the local registry, and reporting each attempt
          // to the receiver keeps both sides in step.
          fTargDirRegistered = localRegisterTargetDir();
          if (!fTargDirRegistered) {
              fRevRes = -1;
          }
        }
        log(fThreadName+" "+"fRevRes="+fRevRes);
        if ( fRevRes > -1 ) {
          // Reverse buffers are allocated only after registration, which ties them to a live
          // native session.
          fRevScratchpads = new long[16];
          fRevStatsArr    = new double[11];
          fRevLegacyIwdeploy = new iwdeploy();

          // the receiver is the source of this deployment, so the
          // sender passes an empty source config
        String legacyRevSrcCfg = "";
         // Native setup in mode 2, with an empty source config because the receiver sends the
         // content, and with the destination config built above.
         fRevRes = fRevLegacyIwdeploy.doIwsetup(2,
                  fRevFd.getImplHandle(), fRevScratchpads, legacyRevSrcCfg,
                  legacyDstCfg, legacyAuthFile,
                  fLogFilepath, fOwner, fFeatureLookup,
                                    fOdVerWithBuildNo, fJobId);
          log(fThreadName+" "+"After SETUP res=" + fRevRes);
          fJniSetup = true;
          // The receiver then reports its own setup result; null or "task-failed" fails the leg.
          String finalState =  fRevFd.readLongLine ();
           if (finalState == null || (finalState != null && finalState.equals("task-failed") ) )
          {
             setFinalStateToBe(11);
             log(fThreadName + " " + "Got task failed in SETUP " );
             fRevRes=-1;
          }
          else if (finalState != null && finalState.equals("task-done") )  {
           // A stop request at this point is reported to the receiver as "task-failed", not as a
           // cancel.
           if ( fParent.checkStopDeployment() ) {
              fRevRes = -1; // failure or cancel
              fParent.setStopDeploymentDone ();
              //mark it as cancelled
              fParent.setStopDeployInProgress ();
              fHistory.addElement(new THistoryEntry("task-cancel", null));
              rc = fRevFd.writeLongLine("task-failed");
              log(fThreadName+" "+"** Received request to CANCEL deployment **");
              fParent.log(fThreadName+" "+"** CANCEL ** request received by " +
                    fInternalDepName + " after setup phase");
            }
           else{
             rc = fRevFd.writeLongLine("task-done");
        }
         }
        }
        // The phase advances once more whether reverse setup succeeded or not.
        nextPhase(fRevRes);

        try{
              // Transactional reverse legs wait here; a broken barrier is restarted so later waits
              // can still meet.
              if ( fBarrier != null &&  fDoTransaction ) {
                  if ( fSocketTimeoutSet && sock != null) {
                     sock.setTimeout(0);
                  }
                  int others = fBarrier.barrier();
                  if ( fSocketTimeoutSet && sock != null) {
                     sock.setTimeout(fSenderTimeout);
                  }
                  log(fThreadName+" "+"still waiting for " + others);
              }
         }
         catch(BrokenBarrierException e1) {
            // BrokenBarrierException is caught first because it is a subclass of
            // InterruptedException in this library; restart resets the barrier for the next phase.
            log(fThreadName+" "+ "***ERROR - "+"barrier(1): " + e1.getMessage()+"\n"+TLogUtil.stackTrace(e1));
            log(fThreadName+" "+ "Restarting barrier, parties="+fBarrier.parties());
            fBarrier.restart();
         }
        catch(InterruptedException e2) {
            log(fThreadName+" "+ "***ERROR - "+"barrier(2): " + e2.getMessage()+"\n"+TLogUtil.stackTrace(e2));
          }

		return fRevRes;
      }//reverseSetup

      /**
       * Runs the reverse content phase: COMPARE then PRECOMMIT normally, otherwise VERIFY or
       * SYNCH, with the receiver's status read after compare and again at the end.
       */
      protected int reverseDoTask () {

        nextPhase(fRevRes);

          if ( !fVerifyPhase && !fSynchronizePhase ) {

             log(fThreadName+" "+"COMPARE");
             // COMPARE runs natively; failed items are recorded and statistics copied before the
             // receiver's verdict is read.
             fRevRes = fRevLegacyIwdeploy.doIwdeploy(TPhase.COMPARE, fRevScratchpads);
             checkForFailedItems(fRevRes);
             log(fThreadName + " " + "After COMPARE res=" + fRevRes);
             int rc = fRevLegacyIwdeploy.doIwstats(this.fRevScratchpads, this.fRevStatsArr);
             //Copy Stats array to Monitor obj
             TMicroDeployRx.copyStatsToMonitor(this.fRevStatsArr, this.fMonitor);

             // A null or "task-failed" verdict from the receiver fails this leg before it reports
             // its own result.
             String finalState =  fRevFd.readLongLine ();
             if (finalState == null || (finalState != null && finalState.equals("task-failed") ) )
                {
                    setFinalStateToBe(11);
                    log(fThreadName + " " + "Going to failed state ");
                    fRevRes=-1;
                }

             // Send task-status back
             if (!fParent.checkStopDeployment() && fRevRes >=0  ) {
                // Any failure or stop is reported back as "task-failed"; this path never sends
                // "task-cancel".
                rc = fRevFd.writeLongLine("task-done");
             }
             else {
                fRevRes = -1; // failure or cancel
                if ( fParent.checkStopDeployment() ) {
                  fParent.setStopDeploymentDone();
                  //mark it as cancelled
                  fParent.setStopDeployInProgress();
                  fHistory.addElement(new THistoryEntry("task-cancel", null));
                  log(fThreadName+" "+"** Received request to CANCEL deployment **");
                  fParent.log(fThreadName+" "+"** CANCEL ** request received by " +
                            fInternalDepName + " after compare sub-phase");
                  }
                rc = fRevFd.writeLongLine("task-failed");
             }

             if (fRevRes > -1) {
                // A non-transactional reverse deployment cannot be stopped once PRECOMMIT starts.
                if( fDoTransaction == false) {
                  fParent.setPassedStopDeployment();
                }

                 log(fThreadName+" "+"PRECOMMIT");
                 if (fMonitor != null) {
                   fMonitor.startTime = new Date();
                 }
                 // PRECOMMIT is timed through the monitor.
                 fRevRes = fRevLegacyIwdeploy.doIwdeploy(TPhase.PRECOMMIT, fRevScratchpads);
                 checkForFailedItems(fRevRes);
                 log(fThreadName + " " + "After PRECOMMIT res=" + fRevRes);
                 if (fMonitor != null) {
                    fMonitor.endTime = new Date();
                 }
                 if (fRevRes > -1) {
                     rc = fRevLegacyIwdeploy.doIwstats(this.fRevScratchpads, this.fRevStatsArr);
                     //Copy Stats array to Monitor obj
                     TMicroDeployRx.copyStatsToMonitor(this.fRevStatsArr, this.fMonitor);
                 }
                 else {
                   // A failed precommit prepares rollback for a failure that was not a commit
                   // failure.
                   fRevRollbackFailedCommit = false;
                   fRevRollbackShouldWait   = true; //setup for enter
                 }
             }
         }
         else
         {
           // VERIFY runs its statistics whatever the result.
           if (fVerifyPhase) {
             log(fThreadName+" "+"VERIFY");
             fRevRes = fRevLegacyIwdeploy.doIwdeploy(TPhase.VERIFY, fRevScratchpads);
             checkForFailedItems(fRevRes);
             log(fThreadName + " " + "After VERIFY res=" + fRevRes);

             fRevLegacyIwdeploy.doIwstats(this.fRevScratchpads, this.fRevStatsArr);
             //Copy Stats array to Monitor obj
             TMicroDeployRx.copyStatsToMonitor(this.fRevStatsArr, this.fMonitor);
            } else if ( fSynchronizePhase ) {
              if ( fRevRes > -1 ) {
                 log(fThreadName+" "+"SYNCHRONIZE");
                 if (fMonitor != null) {
                   fMonitor.startTime = new Date();
                 }
                 fRevRes = fRevLegacyIwdeploy.doIwdeploy(TPhase.SYNCH, fRevScratchpads);
                 checkForFailedItems(fRevRes);
                 log(fThreadName + " " + "After SYNCHRONIZE res=" + fRevRes);
                 if (fMonitor != null) {
                    fMonitor.endTime = new Date();
                 }
                 if ( fRevRes > -1 ) {
                    fRevLegacyIwdeploy.doIwstats(this.fRevScratchpads, this.fRevStatsArr);
                    TMicroDeployRx.copyStatsToMonitor(this.fRevStatsArr, this.fMonitor);
                 }
                 else {
                   fRevRollbackFailedCommit = false;
                   fRevRollbackShouldWait   = true; //setup for enter
                 }// end failed return from synchronize
               } //  fRevRes > -1
            }
          } // End of Verify
          // After the phase advance the receiver reports its precommit result, which can still
          // fail the leg.
          nextPhase(fRevRes);

         // Now wait for the Receiver to report the precommit result
           String finalState =  fRevFd.readLongLine ();
           if (finalState == null || (finalState != null && finalState.equals("task-failed") ) )
               {
                 setFinalStateToBe(11);
                 log(fThreadName + " " + "Got failed string from PreCommit ");
                 fRevRes=-1;
              }
           // A stop fails the leg here only for transactional runs outside verify and synchronize;
           // any negative result also sends "task-failed".
           if ((fParent.checkStopDeployment() && fDoTransaction
             && !fVerifyPhase && !fSynchronizePhase)
              || fRevRes < 0) {
                fRevRes = -1; // failure or cancel
                if ( fParent.checkStopDeployment() ) {
                  fParent.setStopDeploymentDone();
                  //mark it as cancelled
                  fParent.setStopDeployInProgress();
                  fHistory.addElement(new THistoryEntry("task-cancel", null));
                  log(fThreadName+" "+"** Received request to CANCEL deployment **");
                  fParent.log(fThreadName+" "+"** CANCEL ** request received by " +
                       fInternalDepName + " after precommit sub-phase");
                }
                 fRevFd.writeLongLine("task-failed");
           }
           else {
             fRevFd.writeLongLine("task-done");
        }

         try{
              // Transactional reverse legs wait after the task phase, restarting a broken barrier
              // as in reverseSetup.
              if (fBarrier != null && fDoTransaction) {
                  if ( fSocketTimeoutSet && fRevFd != null) {
                      fRevFd.setTimeout(0);
                 }
                  int others = fBarrier.barrier();
                  if ( fSocketTimeoutSet && fRevFd != null) {
                      fRevFd.setTimeout(fSenderTimeout);
                 }
                  log(fThreadName+" "+"still waiting for " + others);
              }
        }
        catch(BrokenBarrierException e1) {
            log(fThreadName+" "+ "***ERROR - "+"barrier(1): " + e1.getMessage()+"\n"+TLogUtil.stackTrace(e1));
            log(fThreadName+" "+ "Restarting barrier, parties="+fBarrier.parties());
            fBarrier.restart();
        }
        catch(InterruptedException e2) {
            log(fThreadName+" "+ "***ERROR - "+"barrier(2): " + e2.getMessage()+"\n"+TLogUtil.stackTrace(e2));
        }

        return fRevRes;
      }//reverseDoTask

      /**
       * Runs the native COMMIT and then COMMIT1, passing whether COMMIT failed, then reads the
       * receiver's verdict.
       */
      protected int reverseCommit () {

        nextPhase(fRevRes);
        fParent.setPassedStopDeployment();

        fRevCommitFail = false;
        // A negative COMMIT result sets both the COMMIT1 flag and the rollback flags.
        fRevRes = fRevLegacyIwdeploy.doIwdeploy(TPhase.COMMIT, fRevScratchpads);
        if ( fRevRes < 0 ) {
          fRevCommitFail = true;
        }
        checkForFailedItems(fRevRes);
        log (fThreadName + " " + "After COMMIT res=" + fRevRes);
        if ( fRevRes <0 ) {
          fRevRollbackFailedCommit = true;
          fRevRollbackShouldWait   = true; //setup for enter
        }
        fRevLegacyIwdeploy.doIwstats(this.fRevScratchpads, this.fRevStatsArr);
        //Copy Stats array to Monitor obj
        TMicroDeployRx.copyStatsToMonitor(this.fRevStatsArr, this.fMonitor);
        int res = 0;
        log("Failed Commit  " + fRevCommitFail );

        // COMMIT1 receives the commit failure flag; its own negative result replaces fRevRes,
        // while a nonnegative one keeps the COMMIT result.
        res = fRevLegacyIwdeploy.doIwdeploy(TPhase.COMMIT1, fRevScratchpads,fRevCommitFail,false);
        log (fThreadName + " " + "After COMMIT1 res=" + res);
        if ( res <0 ) {
          fRevRes = res;
        }
        checkForFailedItems(fRevRes);
        nextPhase(fRevRes);

        // Any other leg's failure reaches this leg as "task-failed" and sets final state 11
        // without changing fRevRes; run then still calls reverseRollback.
        String finalState =  fRevFd.readLongLine ();
           if (finalState == null || (finalState != null && finalState.equals("task-failed") ) )
               {
                 setFinalStateToBe(11);
                 log(fThreadName + " " + "Another thread in this multi-transaction has failed");

              }

        try{
              // Transactional reverse legs wait after commit.
              if (fBarrier != null && fDoTransaction) {
                  if ( fSocketTimeoutSet && fRevFd != null) {
                     fRevFd.setTimeout(0);
                  }

                  int others = fBarrier.barrier();
                  if ( fSocketTimeoutSet && fRevFd != null) {
                     fRevFd.setTimeout(fSenderTimeout);
                  }
                  log(fThreadName+" "+"still waiting for " + others);
              }
         }
         catch(BrokenBarrierException e1) {
            log(fThreadName+" "+ "***ERROR - "+"barrier(1): " + e1.getMessage()+"\n"+TLogUtil.stackTrace(e1));
            log(fThreadName+" "+ "Restarting barrier, parties="+fBarrier.parties());
            fBarrier.restart();
         }
        catch(InterruptedException e2) {
            log(fThreadName+" "+ "***ERROR - "+"barrier(2): " + e2.getMessage()+"\n"+TLogUtil.stackTrace(e2));
        }
        return fRevRes;
      }//reverseCommit

      /**
       * Runs native CLEANUP, releases the path registration, waits for all legs, runs the
       * disconnect hooks and deletes the internal config file.
       */
      protected int reverseCleanup () {

        nextPhase(fRevRes);
        fParent.setPassedStopDeployment();

        // Only call into iwdeploy if the JNI setup was done; otherwise
        // invalid parameters would be passed to the native code.
        if (fRevLegacyIwdeploy != null && fJniSetup)
          {
            // The handshake timeout is put back on the socket for the cleanup exchange, whatever
            // the deployment-wide setting.
            if (fRevFd != null) {
                fRevFd.setTimeout(fSenderTimeout);
            }
            fRevRes = fRevLegacyIwdeploy.doIwdeploy(TPhase.CLEANUP, fRevScratchpads);
            checkForFailedItems(fRevRes);
            log(fThreadName + " " + "After CLEANUP res=" + fRevRes);
            if (fRevFd != null) {
                try {
                    fRevFd.close();
                }
                catch (IOException fdErr) {
                   log(fThreadName + " " + "***ERROR - " + "After CLEANUP fdErr=" + fdErr.getMessage());
                }
            }//if
         }//if

         // The registry entry is removed only if registration succeeded.
         if(fTargDirRegistered) {
            unregisterTargetDir();
         }

         nextPhase(fRevRes);
         try{
                if (fSocketTimeoutSet && fRevFd != null) {
                    fRevFd.setTimeout(0);
                }
                // This wait has no null check or transactional condition, so the reverse path
                // needs setBarrier called, and every reverse leg waits here.
                int others = fBarrier.barrier();
                if (fSocketTimeoutSet && fRevFd != null) {
                    fRevFd.setTimeout(fSenderTimeout);
                }
                log(fThreadName+" "+"still waiting for " +others);
        }
        catch (BrokenBarrierException e1) {
            log(fThreadName+" "+ "***ERROR - "+"barrier(1): " + e1.getMessage()+"\n"+TLogUtil.stackTrace(e1));
            log(fThreadName+" "+ "Restarting barrier, parties="+fBarrier.parties());
            fBarrier.restart();
        }
        catch (InterruptedException e2) {
            log(fThreadName+" "+ "***ERROR - "+"barrier(2): " + e2.getMessage()+"\n"+TLogUtil.stackTrace(e2));
        }

        // Cleared so no later call reaches the finished reverse native session.
        fRevScratchpads = null;

        // The disconnect hooks run after every leg has passed the cleanup barrier.
        tryRunningPostDisconnectDnrs();

        // Only the internal config file is deleted here; filelists and search result files are not
        // handled on the reverse path.
        String legacySrcCfg = fLegacyDepFile.getAbsolutePath();
        try {
                    File tmpfile = new File(legacySrcCfg);
                    if(tmpfile.exists()){
                      log (fThreadName + " " + "Deleting the internal config file = " + legacySrcCfg);
                      tmpfile.delete();
                    }
        }
        catch (NullPointerException e1) {
                    log(fThreadName+" "+"***ERROR - "+"Null Pointer Exception for file = " + legacySrcCfg);
                    fRevRes = -1;
        }
        return fRevRes;
      }//reverseCleanup

       /**
        * Runs native ROLLBACK with the flags set by reverseDoTask or reverseCommit, then waits
        * with the other transactional legs.
        */
       protected int reverseRollback () {

        nextPhase(fRevRes);
        fParent.setPassedStopDeployment();

         if (fDoTransaction) {
           log(fThreadName + " " + "failedCommit=" + fRevRollbackFailedCommit + " shouldWait=" + fRevRollbackShouldWait);
         }

         // Passes whether the failure came from commit and whether the native side should wait, so
         // it can tell a failed commit from an earlier failure.
         fRevRes = fRevLegacyIwdeploy.doIwdeploy(TPhase.ROLLBACK, fRevScratchpads,
                                                 fRevRollbackFailedCommit,
                                                 fRevRollbackShouldWait );
         checkForFailedItems(fRevRes);
         if (!fDoTransaction) {
            log("ROLLBACK is not applicable for non transactional deployment");
         }
         else {
             log(fThreadName + " " + "After ROLLBACK res=" + fRevRes);
         }

         nextPhase(fRevRes);

         try{
                // Transactional reverse legs wait after rollback, restarting a broken barrier as
                // in the other reverse steps.
                if (fBarrier != null && fDoTransaction) {
                    if ( fSocketTimeoutSet && fRevFd != null) {
                       fRevFd.setTimeout(0);
                    }

                    int others = fBarrier.barrier();
                    if ( fSocketTimeoutSet && fRevFd != null) {
                       fRevFd.setTimeout(fSenderTimeout);
                    }
                    log(fThreadName+" "+"still waiting for " + others);
                }
          }
           catch(BrokenBarrierException e1) {
              log(fThreadName+" "+ "***ERROR - "+"barrier(1): " + e1.getMessage()+"\n"+TLogUtil.stackTrace(e1));
              log(fThreadName+" "+ "Restarting barrier, parties="+fBarrier.parties());
              fBarrier.restart();
           }
          catch(InterruptedException e2) {
              log(fThreadName+" "+ "***ERROR - "+"barrier(2): " + e2.getMessage()+"\n"+TLogUtil.stackTrace(e2));
          }
        return fRevRes;
      }//reverseRollback

    private void setHasFailedItems(boolean state) {
        fHasFailedItems = state;
    }

    private void checkForFailedItems(int resStatus) {
        // A native result of 9 marks failed items on both this leg and the parent; any other value
        // leaves the flags alone, so once set they stay set.
        if (resStatus == 9 ) {
            fParent.setFailedItems(true);
            setHasFailedItems(true);
        }
    }

    /**
     *
     * used for reverse deployment
     * return: internal config file content string
     *
     */
    private String getInternalConfigStrForReverse() {
      // Reads the whole internal config file as UTF-8 and clears fValid when it is missing, empty
      // or unreadable.
      FileInputStream fis        =  null;
      BufferedInputStream bis    =  null;
      long fileBytes             =  0L;
      byte[] byteArray           =  null;
      int bytesRead              =  0;
      boolean gotByteArray       =  false;
      String fileContent         =  "";
      String fileEncoding        =  "UTF-8";

      try {
        fis        =  new FileInputStream(fLegacyDepFile.getAbsolutePath());
        bis        =  new BufferedInputStream(fis);
        // The size comes from available(), and the file is read with a single read() call.
        fileBytes  =  bis.available();

        // Can happen when the internal config file is empty
        if (fileBytes <= 0L) {
          gotByteArray = false;
          fParent.log("***ERROR - Internal config file "
            + fLegacyDepFile.getAbsolutePath() + " is an empty file.");
          fValid = false;
        }
        else {
          // A 2,048-byte file gives a 2,048-byte buffer; the string uses only the bytes that
          // read() returned.
          byteArray = new byte[(int)fileBytes];
          bytesRead = bis.read(byteArray, 0, (int)fileBytes);

          if (bytesRead <= 0) {
            gotByteArray = false;
            fParent.log("***WARNING - Read 0 bytes for internal config file "
              + fLegacyDepFile.getAbsolutePath() + ".");
            fValid = false;
          }
          else {
            gotByteArray = true;
          }
        }

        if(bis != null) {
          bis.close();
        }

        if (!gotByteArray) {
          fileContent =  "";
          fValid = false;
        }
        else {
          // Bytes are decoded as UTF-8; an unsupported encoding clears fValid and leaves the
          // content "".
          fileContent = new String(byteArray, 0, bytesRead, fileEncoding);
        }

      } catch (java.io.UnsupportedEncodingException e) {
        fParent.log("***ERROR - Unsuppoprted file encoding " + fileEncoding
          + " for the internal config file " + fLegacyDepFile.getAbsolutePath());
         try {
           if(bis != null) {
             bis.close();
           }
         }
         catch(IOException IE2){
           // ignore
         }
         fValid = false;
      } catch (java.io.FileNotFoundException FE) {
        fParent.log("***ERROR - Can not found the internal config file "
          + fLegacyDepFile.getAbsolutePath() );
         try {
           if(bis != null) {
             bis.close();
           }
         }
         catch(IOException IE2){
           // ignore
         }
        fValid = false;
      } catch (java.io.IOException IE) {
         fParent.log("***ERROR - Unable to read the internal config file "
           + fLegacyDepFile.getAbsolutePath() );
         try {
           if(bis != null) {
             bis.close();
           }
         }
         catch(IOException IE2) {
           // ignore
         }
        fValid = false;
      }

      // Every result, including "", is passed through the down-revision filter before it is
      // returned.
      fileContent = TNewToOld.pruneForDownRev(fileContent);
      return fileContent;
    }

     private boolean setupForOdDd (TODDDSyncDeployment oddd) {
       // return true for normal non-db sync deployments
       if ( oddd == null ) {
         // A null argument means an ordinary deployment, which has no DD config.
         return true;
       }

       String ddCfgPath = null;
       String ddCfgFileStr = null;
       try { // generate DD config file
        // Writes the DD config to a temporary file and reads it back as a string; any exception
        // stops the leg's construction.
        ddCfgPath = oddd.writeConfigFile();
        ddCfgFileStr = TOdFileUtil.convertFileToString (ddCfgPath);
       }
       catch (Exception e) {
         log("ERROR : Failed to generate DD config file "+ ddCfgPath);
         return false;
       }

       // Log the DD config file path and contents
       log("DD Config file Path  :" + ddCfgPath);
       log("DD Config file String:\n"+ ddCfgFileStr);

       // A non-null config string marks the leg as an OD-DD leg and adds the config, target area
       // paths and path spec names to the attributes.
       if ( ddCfgFileStr != null ) {
             fAttrs.put ("XMLDEPCFG", ddCfgFileStr);
             fIsOdddLeg = true; // set leg as an OD-DD leg
             fAttrs.put ("TRGTAREAPATHS", oddd.getTargetAreaPaths ().toString ());
             fAttrs.put ("PATHSPECNAMES", oddd.getPathSpecNames ().toString ());

              // EA deployments add their sub-deployment id list to ODDDSYNCDEP, DCR deployments
              // use the bare "XMLDEPCFG", and anything else leaves it unset.
              if ( oddd.isEADeployment () ) {
                log ("OD-DD Synchronized Deployment includes EAs\n");
                fAttrs.put ("ODDDSYNCDEP", "EADEPCFG"+":"+oddd.getEaSubDepIdList ());
              }
              else if ( oddd.isDcrDeployment () ) {
                log ("OD-DD Synchronized Deployment of XML/DCR files\n");
                fAttrs.put ("ODDDSYNCDEP", "XMLDEPCFG");
              }
       }
       else {
            // "false" is stored when no config string was produced.
            fAttrs.put ("ODDDSYNCDEP", "false");
       }
       // Remove the temp config file if it exists
       File ddCfgFile = new File (ddCfgPath);
       // The temporary config file is deleted once its content is in the attributes.
       if (ddCfgFile != null && ddCfgFile.exists()) {
           ddCfgFile.delete();
       }
       return true;
     }

    /**
     * Add debugging message of current object phase.
     **/
    public void logAllPhaseDetails() {
        log("previousPhaseStr:" + previousPhaseStr());
        log("currentPhaseStr:"  + currentPhaseStr());
    }

    /**
     * Run the getInfo request configured for this leg's definition, if any.
     */
  public void invokePostDeployment() {
      // A simulated (verify) run sends no getInfo request.
      if ( fVerifyPhase ) {
          log("Simulated deployment: No need to do getInfo request");
          return;
      }
      log ("Begin getInfo request if required");

      TExecDeploymentTaskCfg execDefCfg = null;
      String defName = (String)fAttrs.get("DEFNAME");
      // The execution entry is found by the leg's DEFNAME; without a match nothing is requested.
      execDefCfg = getExecDefCfgByName (defName);
      if(execDefCfg == null) {
        log("Could not find the definition : "+defName);
        return;
      }

      try {
           // Only definitions with a getInfo section send a request.
           if ( !execDefCfg.hasGetInfoCfg() ) {
             return;
           }

           TGetInfoCfg getInfoCfg = execDefCfg.getGetInfoCfg();
           log("Begin GetInfo : " + getInfoCfg.toString());
           String actionName = getInfoCfg.getRequestedAction();
           int  maxIterations  = getInfoCfg.getMaxIterations();
           int  checkIntervalInMins = getInfoCfg.getCheckIntervalInMins();
           String  inputParams = getInfoCfg.getInitArguments();

           // The action name is stored as REMOTEACTION so the remote task sees it in the
           // attributes.
           fAttrs.put("REMOTEACTION",actionName);
           fRes = invokeRemoteAction(actionName,inputParams,maxIterations,checkIntervalInMins);
           checkForFailedItems(fRes);
        } catch (Exception e) {
            // Any exception counts as failed items (9); the leg still completes.
            fRes = 9;
            checkForFailedItems(fRes);
            log(fThreadName + " " + "***ERROR - " + e.getMessage());
            log("Error invoking getInfo: "+TLogUtil.stackTrace(e));
        }
  }

  private TExecDeploymentTaskCfg getExecDefCfgByName (String lookupName) {
    // Returns the first execution entry whose use-definition name equals the lookup name, or null;
    // a null use-definition name throws.
    TExecDeploymentTaskCfg execCfg = null;
    Vector execDefs = fDepCfg.getExecDeploymentTaskSet ();
    int len = execDefs.size ();
    for (int i = 0; i < len; i++) {
      execCfg = (TExecDeploymentTaskCfg)execDefs.elementAt (i);
      String defName = execCfg.getUseDefinitionName ();
      if ( defName.equals (lookupName) ) {
        return execCfg;
      }
    }
    return null;
  }

  /**
   * Create the handler for the named remote action.
   */
  protected final TRemoteTaskHandler getRemoteTaskHandler(String actionName, String inputParams)
    throws ClassNotFoundException, InstantiationException, IllegalAccessException {
       IRemoteTask task;
       // The remote object's temporary file directory and name go into the attributes before the
       // factory reads them.
       fAttrs.put("REM_OBJ_DIR", fParent.getTmpFileDir());
       fAttrs.put("REM_OBJ_FILE", getRemoteObjTmpFileName());
       // The factory resolves the action name against the agent configuration; an unknown action
       // raises a TAgentException with the name in its details.
       task = TRemoteActionFactory.getRemoteAction(getAgentConfiguration(),actionName,(Properties)fAttrs);
       log("taskTable after init");
       TRemoteActionFactory.printTaskTable(fLogger);
       if(task==null) {
           TAgentException ae = new TAgentException("DEPLOY_CONFIG_FILE.");
           ae.setDetails("Remote Action not defined on this system: "+actionName );
           throw ae;
       } else {
           log("Remote task loaded successfully");
       }
       // The handler receives the target, local node and transport settings together with this
       // leg's attributes.
       TTargetInfo targetInfo = getTargetInfo();
       log(targetInfo.toString());
       TRemoteTaskHandler remoteTaskHandler = new TRemoteTaskHandler(fLogger,task,targetInfo,fAttrs,inputParams);
       return remoteTaskHandler;
  }

  private int invokeRemoteAction(String actionName,String inputParams,int maxIterations,int intervalInMins)
      throws ClassNotFoundException, InstantiationException, IllegalAccessException {
      log ("Beginning GetInfo Cycle");
      // The handler is created before polling; a class-loading error propagates to
      // invokePostDeployment, which treats it as failed items.
      TRemoteTaskHandler remoteTaskHandler = getRemoteTaskHandler(actionName, inputParams);
      boolean status  = false;
      int ret = 0;
      try {
          // Polls the target up to maxIterations times, intervalInMins minutes apart; an agent
          // error is logged and leaves status false.
          status = remoteTaskHandler.doPollServerWithTask(maxIterations,intervalInMins);
      } catch (TAgentException ae) {
          log("Error : "+ae.getMessage()+ "\n"+ae.getDetails());
      }
      // Failure returns 9, marks the remote task failed, and makes the handler's display message
      // the event status detail.
      if(!status) {
        failedInRemoteTask = true;
        ret=9;
        log(fThreadName + "***ERROR - "+" in GetInfo" );
        failedStatus = remoteTaskHandler.getDisplayMessage ();
      }
      // Take the remote side's feature manager for this deployment.
      fFeatMgr = remoteTaskHandler.getFeatureManager ();
      // The handler's message is logged in every case.
      log(remoteTaskHandler.getDisplayMessage());
      log("AfterGetInfo, res=" +ret);

      return ret;
   }

  /**
   * Get the target node, local node and transport configuration for this deployment.
   * @return target information for this deployment.
   */
  public TTargetInfo getTargetInfo() {
    // Each configuration part stays null when its source is missing; the agent's transport is the
    // one named "od".
    TLocalNodeCfg     localNode = null;
    TTransportPropertiesCfg svrTransportCfg = null;
    TTransportPropertiesCfg    depTransportCfg = null;
    if (fDepCfg != null) {
      localNode = fDepCfg.getLocalNode();
      depTransportCfg = fDepCfg.getTransportPropertiesCfg();
    }
    if (fManager != null) {
      TAgentConfiguration agentCfg = getAgentConfiguration();
      if (agentCfg != null) {
        TTransportPropertiesSetCfg tsp = agentCfg.getTransportPropertiesSet();
        if (tsp != null) {
          TTransportPropertiesCfg cfg =
            tsp.getTransportByName("od");
          if (cfg != null) {
            svrTransportCfg = cfg;
          }
        }
      }
     }
    TTargetInfo targetInfo = new TTargetInfo(fNodeCfg,localNode,svrTransportCfg, depTransportCfg);
    return targetInfo;
  }


    /**
     * Get the agent configuration instance that is associated with the agent
     * management system that initiated this deployment.
     * Note that this method may return null in some special deployment scenarios.
     * @return instance of TAgentConfiguration associated with this deployment or null if one is not associated.
     */
  public TAgentConfiguration getAgentConfiguration()  {
      TAgentConfiguration agtCfg = null;
      // Returns null when the manager is missing or is not a TMacroDeployInitiator.
      if (fManager != null && fManager instanceof TMacroDeployInitiator) {
        agtCfg =
          ((TMacroDeployInitiator)fManager).getAgentConfiguration();
      }
      return agtCfg;
    }

  /**
   * @return name of the temporary file used for the remote action object
   */
  public String getRemoteObjTmpFileName() {

    String depName = TOdUtil.getNameNoGroupDelim(fName);
    String shortSourceName = TOdUtil.getShortHostName(getSourceHost());
    // Deployment "dep" from source host "src" to target "tgt" gives "dep.src.to.tgt.rat".
    String fileName =
      depName + "." +
      shortSourceName + ".to." +
      this.getTargetHostname() +
      ".rat";
    return fileName;
  }
}//class
