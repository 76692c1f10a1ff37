package com.melvaza.deploy.engine;

import EDU.oswego.cs.dl.util.concurrent.CyclicBarrier;
import EDU.oswego.cs.dl.util.concurrent.Latch;
import EDU.oswego.cs.dl.util.concurrent.Mutex;

import com.melvaza.config100.TAgentConfiguration;
import com.melvaza.config100.TAreaDiffCfg;
import com.melvaza.config100.TDefinitionCfg;
import com.melvaza.config100.TDeployNRouteCfg;
import com.melvaza.config100.TDeploymentCfg;
import com.melvaza.config100.TDeploymentConfiguration;
import com.melvaza.config100.TExecDeploymentTaskCfg;
import com.melvaza.config100.TExternalReplicationFarmCfg;
import com.melvaza.config100.TFilelistCfg;
import com.melvaza.config100.TInitiatorPropertiesCfg;
import com.melvaza.config100.TInternalReplicationFarmCfg;
import com.melvaza.config100.TListenerPropertiesCfg;
import com.melvaza.config100.TLocalNodeCfg;
import com.melvaza.config100.TLogRulesCfg;
import com.melvaza.config100.TNextDeploymentCfg;
import com.melvaza.config100.TNodeRefCfg;
import com.melvaza.config100.TNodeSetNodeCfg;
import com.melvaza.config100.TNodesConfiguration;
import com.melvaza.config100.TODAdapterSet;
import com.melvaza.config100.TOldOdCfg;
import com.melvaza.config100.TPayLoadCfg;
import com.melvaza.config100.TRemoteDiffCfg;
import com.melvaza.config100.TReplicationFarmCfg;
import com.melvaza.config100.TReplicationFarmLinkCfg;
import com.melvaza.config100.TReplicationFarmSetCfg;
import com.melvaza.config100.TReverseSourceCfg;
import com.melvaza.config100.TSerializeDeploymentByTimeCfg;
import com.melvaza.config100.TSerializeDeploymentRandomCfg;
import com.melvaza.config100.TSourceCfg;
import com.melvaza.config100.TSourceFileSystemCfg;
import com.melvaza.config100.TSourceTeamSiteCfg;
import com.melvaza.config100.TTargetCfg;
import com.melvaza.config100.TTargetFileSystemCfg;
import com.melvaza.config100.TTargetPathCfg;
import com.melvaza.config100.TTargetTeamSiteCfg;
import com.melvaza.config100.TTeamsitePropertiesCfg;
import com.melvaza.config100.TTransferRulesCfg;
import com.melvaza.config100.TTransportPropertiesCfg;
import com.melvaza.config100.TTransportPropertiesSetCfg;
import com.melvaza.deploy.adapters.od.TFilelistCreateParm;
import com.melvaza.deploy.adapters.od.TNewToOld;
import com.melvaza.deploy.adapters.od.TNewToOldException;
import com.melvaza.deploy.event.TEndEventData;
import com.melvaza.deploy.event.TStartEventData;
import com.melvaza.deploy.util.TLogUtil;
import com.melvaza.deploy.util.TLogUtilException;
import com.melvaza.deploy.util.TOdUtil;
import com.melvaza.deploy.util.TUuid;
import com.melvaza.log.TFileLogWriter;
import com.melvaza.log.TLogger;
import com.melvaza.report100.TEventReportingException;
import com.melvaza.sj100.sciface.sci;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringWriter;
import java.net.InetAddress;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.Vector;

/**
 * Setup happens in the constructor. run registers the session, applies optional path
 * serialization, starts one thread per child, and waits on the phase and post-disconnect latches.
 * It then does the completion bookkeeping and starts any pending session of the same name.
 */
public class TMacroDeploy extends TPhasedTask implements Runnable {
	protected static final boolean kDEBUG = false;

	// TMacroDeploy is the top of the deployment delegation
	// hierarchy for a single deployment. A single deployment may be
	// comprised of multiple "source deployment legs" defined in the
	// deployment configuration file. These source deployment
	// legs are hierarchically implemented using TMicroDeploy
	// objects to represent them.

	// internal variables
	protected String fName;
	protected String fNameAPI;
	protected String fId;
	protected String fFireDate;
	protected String fDepUuid;
	protected TDeploymentConfiguration fDepCfg;
	protected Vector fChildTasks;
	protected CyclicBarrier fBarrier; // barrier instance to support phase synchronization
	// among deployment threads
	protected Latch fLatch; // latch released when all children completed their phases
	protected Mutex fDnrMutex;
	protected boolean fPreConnDnrHasRun = false;
	protected boolean fPostDiscDnrHasRun = false;
	protected TMacroDeployMgr fManager;
	protected String fSourceHost;
	protected String fDpdFilepath;
	protected String finternalRecvFileName; // internal receiver config file name

	protected boolean fStatus;

	// macro log file writer
	protected TFileLogWriter fFileWriter = null;
	protected boolean fValid;

	// simulate and synchronize phase flags
	protected boolean fVerifyPhase = false;
	protected boolean fSynchronizePhase = false;

	// use stub micro deployments when true
	public static boolean fgRunStub = false;
	protected String fLoglevel = null;
	public String fDeployGroup = null; // deployment group, e.g. ACTIVE or COMPLETED
	public String fDeploySide = null; // SENDING or RECEIVING
	public boolean fOKToUse = false; // flag indicating ready to use or not
	public String fMsgFromEngine = null; // message related to the deployment

	// indicates if deployment is transactional
	public boolean fDoTransaction = false;

	// stop deployment flag
	private boolean fStopDeployment = false;
	private boolean fStopDeployInProgress = false;
	private boolean fPassedStopDeployment = false;
	private boolean fStopDeploymentDone = false;

	// deployment suffix
	public String fDeploySuffix = null;

	// old OpenDeploy home directory
	public String fOldOdHome = null;
	// down revision OpenDeploy Content Service For Binder flag
	public boolean fCsfb = false;

	// down revision flag
	public boolean fOd4x = false;

	// OD Adapter set
	public TODAdapterSet fODAdapterSet = null;

	public Vector fFilelistParm = null;

	// indicated if deployment has non-transaction failed items
	public boolean fHasFailedItems = false;

	// is this deployment using ODDD stuff?
	public boolean fIsOddd = false;

	protected CyclicBarrier fOdddBarrier; // barrier instance to support phase
	// synchronization among deploy threads for ODDD deployments
	protected Latch fOdddLatch; // latch for driving the sync barrier for ODDD deployments

	// in router deployment, this is the originating
	// hostname of the router deployment.
	protected String fRouteOrigHostName = null;

	// in routed deployments, the deployment name could be different than the
	// route deployment name or a deployment that is part of the route
	// deployment distribution. this is the name of the route deployment.
	protected String fRouteOrigDeployName = null;

	// set to true if this is part of route deployment with an originating
	// hostname
	protected boolean fGotRouteDeploy = false;

	// set to true if this is the originating route deployment, which is
	// the deployment with the originating hostname and deployment name the
	// same as the route deployment name
	protected boolean fGotRouteOriginator = false;

	// in route deployment, this is the deployment name of the
	// generated deployment.
	protected String fRouteDeployName = null;

	// fully qualified deployment file path
	protected String fRouteDeployFilePath = null;

	// in router deployment, this is the route manager handling the processing
	// of the route deployment
	protected TRouteManager fRouteManager = null;

	// string of deploy and route data to set in the next deployment
	protected String fDeployNRouteStr = null;

	// route host position
	protected String fRouteHostPosition = null;
	public static final String ORIG_HOST = "ORIG_HOST";
	public static final String MID_HOST = "MID_HOST";
	public static final String END_HOST = "END_HOST";

	// multi-tier deployment support
	protected Latch fMultiTierLatch; // latch

	protected Latch fProceedLock; // latch to signal aggregator

	protected CyclicBarrier fMultiBarrier;

	protected boolean fMultiTier = false;

	protected boolean fEnteredMultiBarrier = false;

	// whether the next deployment has multi-tier
	protected boolean fNextDepHasMultiTier;

	// Quorum
	public int fQuorum;

	// isQuorum
	public boolean fIsQuorum = false;

	// DNR end target
	// whether end target is the Dnr sending node
	public boolean fDnrEndTarget = false;

	// DNR Initial source
	// whether initial source job is DNR sending job
	public boolean fDnrJobInitialSrc = false;

	// whether this is an end node
	public boolean fIsEndNode = false;

	// indicated if DNR should run or not
	// based on the dnrEndTarget and isEndNode flags
	public boolean fDontRunDnr = false;

	// for support for second stage disconnect
	protected Latch fPostDisConnectLatch;

	protected CyclicBarrier fPostDisConnectBarrier;

	// Is this a reverse deployment
	// Set in the constructor for each definition
	public boolean fIsReverse = false;

	// information about all nodes in the configuration
	public TNodesConfiguration fNodesCfg;

	// associated AppID
	protected String fAppID = "";

	// associated CONFSUBDIR (control hub configuration sub-directory)
	protected String fConfSubDir = "";

	// whether this was a scheduled deployment
	protected String fSchedDeployStr = "";

	// associated WFMODELFILENAME (workflow model file name)
	protected String fWFModelFileName = "";

	// associated WFMODELDISPLAYNAME (workflow model display name)
	protected String fWFModelDisplayName = "";

	// associated WFJOBID (workflow job id string)
	protected String fWFJobID = "";

	// associated WFUSERSESSIONSTR (workflow user session string)
	protected String fWFUserSessionString = "";

	// associated EXTERNALTASKID (deployment external task ID string)
	protected String fExtTaskID = null;

	// Deployment serialization information
	private boolean fSerializeDeployments;
	private int fSerializeDeploymentOption;
	private Object fSerializeDeploymentConfigOptionObject;
	private TPathRegistryBase fPathRegistry;
	private static Object fRegistryLock = new Object();
	private long fSerializedMaxDeploymentQueues;
	private long fSerializedMaxQueuelength;
	private Vector fUniqueLockObjects = null;
	private long fSerializedDeploymentMaxWaitTime;

	// A minimalist constructor for unit testing.
	protected TMacroDeploy() {
		// mark as valid
		fValid = true;
		// mark as having no failed items
		setFailedItems(false);
		// Set the start time.
		super.markStartTime();
	}

	/**
	 * Builds the whole deployment before any thread starts. It reads the job attributes, loads
	 * node and deployment configuration, sets up the macro log, converts to internal config files
	 * and creates one TMicroDeploy per node ref of each executed definition. attrs is written as
	 * well as read, and the same map is kept as fAttrs. Failure paths call bookkeepOnFail before
	 * throwing, and fValid becomes true only at the very end.
	 */
	public TMacroDeploy(String jobId, String fireDate, Map attrs, TMacroDeployMgr manager,
			Latch multiTierLatch, Latch proceedLock) throws TAgentException {
		// Set the start time.
		super.markStartTime();

		// mark as not valid
		fValid = false;
		// mark as not containing any non-transaction failed items
		setFailedItems(false);

		// mark as active( no job sent out yet)
		fDeployGroup = "ACTIVE";
		fDeploySide = "SENDING";

		// save parms
		fId = jobId;
		fFireDate = fireDate;
		fManager = manager;
		fAttrs = attrs;
		fMultiTierLatch = multiTierLatch;
		fProceedLock = proceedLock;

		// obtain the associated App ID, CONFSUBDIR and ScheduledDeploy flag
		fAppID = (String) attrs.get("APPID");
		// Missing string attributes default to empty text, and SCHEDULEDDEPLOY defaults to
		// "false". EXTERNALTASKID alone stays null and is then left out of the start event.
		if (fAppID == null) {
			fAppID = "";
		}
		fConfSubDir = (String) attrs.get("CONFSUBDIR");
		if (fConfSubDir == null) {
			fConfSubDir = "";
		}
		fSchedDeployStr = (String) attrs.get("SCHEDULEDDEPLOY");
		if (fSchedDeployStr == null) {
			fSchedDeployStr = "false";
		}

		// obtain the associated WF model file name and WF model display name
		fWFModelFileName = (String) attrs.get("WFMODELFILENAME");
		if (fWFModelFileName == null) {
			fWFModelFileName = "";
		}
		fWFModelDisplayName = (String) attrs.get("WFMODELDISPLAYNAME");
		if (fWFModelDisplayName == null) {
			fWFModelDisplayName = "";
		}

		// obtain the associated WFJOBID job id and user session string
		fWFJobID = (String) attrs.get("WFJOBID");
		if (fWFJobID == null) {
			fWFJobID = "";
		}
		fWFUserSessionString = (String) attrs.get("WFUSERSESSIONSTR");
		if (fWFUserSessionString == null) {
			fWFUserSessionString = "";
		}

		// obtain the associated EXTERNALTASKID
		fExtTaskID = (String) attrs.get("EXTERNALTASKID");

		// obtain the source host name
		fSourceHost = "";
		// A getLocalHost failure is an UnknownHostException, an IOException, and leaves the source
		// host empty. A non-empty logical node name from the agent configuration replaces it
		// below.
		try {
			InetAddress localHostAddr = InetAddress.getLocalHost();
			fSourceHost = localHostAddr.getHostName();
		} catch (IOException e) {
			fSourceHost = "";
		}

		// get the agent configuration
		TAgentConfiguration agtConfiguration = null;
		// The agent configuration is read only when the manager is a TMacroDeployInitiator.
		// Otherwise serialization stays off and the logical node name is not applied.
		if (fManager instanceof TMacroDeployInitiator) {
			agtConfiguration = ((TMacroDeployInitiator) fManager).getAgentConfiguration();
		}
		if (agtConfiguration != null) {
			// Get the host name from local node configuration in agentConfig.xml
			TLocalNodeCfg svrLocalNode = agtConfiguration.getLocalNode();
			String logicalNodeName = "";
			if (svrLocalNode != null) {
				logicalNodeName = svrLocalNode.getNameWithCase();
			}
			if (logicalNodeName != null && !logicalNodeName.equals("")) {
				fSourceHost = logicalNodeName;
			}

			// Get the whether source serialization of deployment is set up
			TInitiatorPropertiesCfg svrInitiatorProperties = agtConfiguration
					.getInitiatorProperties();
			if (null != svrInitiatorProperties) {
				fSerializeDeployments = svrInitiatorProperties
						.getSerializeDeploymentSetUpOption();
				if (fSerializeDeployments) {
					TDeploySvrEngine.log("Serializing transactional deployments...");
					fSerializeDeploymentOption = svrInitiatorProperties
							.getSerializeDeploymentOption();
					fSerializeDeploymentConfigOptionObject = svrInitiatorProperties
							.getSerializeDeploymentConfigOptionObject();
					// option 1: serialize by time
					if (fSerializeDeploymentOption == 1) {
						// Option 1 expects a TSerializeDeploymentByTimeCfg and option 2 a
						// TSerializeDeploymentRandomCfg. Other option values leave fPathRegistry
						// unset, and run serializes only for 1 and 2.
						fSerializedMaxDeploymentQueues = ((TSerializeDeploymentByTimeCfg) fSerializeDeploymentConfigOptionObject)
								.getSerializedMaxDeploymentQueues();
						TDeploySvrEngine
								.log("Maximum Number of queues for serialized deployments: "
										+ fSerializedMaxDeploymentQueues);
						fSerializedMaxQueuelength = ((TSerializeDeploymentByTimeCfg) fSerializeDeploymentConfigOptionObject)
								.getSerializedMaxQueuelength();
						TDeploySvrEngine
								.log("Maximum length of deployment queue: "
										+ fSerializedMaxQueuelength);
						// get the registry instance
						fPathRegistry = (TSerializeDeploymentByTime) TSerializeDeploymentByTime.getPathRegistryInstance();
					}
					// option 2: serialize randomly
					else if (fSerializeDeploymentOption == 2) {
						fSerializedDeploymentMaxWaitTime = ((TSerializeDeploymentRandomCfg) fSerializeDeploymentConfigOptionObject)
								.getSerializedDeploymentMaxWaitTime();
						TDeploySvrEngine
								.log("Wait time-out for serialized deployments: "
										+ fSerializedDeploymentMaxWaitTime);
						// get the registry instance
						fPathRegistry = (TSerializeDeploymentRandom) TSerializeDeploymentRandom.getPathRegistryInstance();
					}
				}
			}
		}
		// Resolves to <instance home>/etc/odnodes.xml. The deployment cannot start without a valid
		// node configuration.
		String odnodes = TDeploySvrEngine.getOdInstHome() + File.separator + "etc"
				+ File.separator + "odnodes.xml";
		fNodesCfg = new TNodesConfiguration(odnodes, null);
		if (!fNodesCfg.isValid()) {
			TDeploySvrEngine.log("***ERROR - Could not find file '" + odnodes
					+ "' or resulting object is not valid.");
			TDeploySvrEngine.log("***ERROR - " + fNodesCfg.toString());

			// bookkeeping for errored deployment
			bookkeepOnFail();

			TAgentException ae0 = new TAgentException("AGENT_INITIATOR_FAILED");
			ae0.setDetails("Could not find file  " + odnodes
					+ " or resulting object is not valid.");
			throw ae0;
		}

		// store away the origin host
		attrs.put("SOURCEHOST", fSourceHost);
		// store away the source instance name
		attrs.put("SOURCEINSTANCE", System.getProperty("od.inst.name", "initial"));

		// store away some of the deploy name components
		fName = (String) attrs.get("DEPLOYNAME");
		fNameAPI = (String) attrs.get("DEPLOYNAMEAPI");
		// An absent or empty DEPLOYNAMEAPI falls back to DEPLOYNAME, before the suffix is appended
		// to both.
		if (null == fNameAPI || fNameAPI.equals("")) {
			fNameAPI = fName;
		}// end if
		fDeploySuffix = (String) attrs.get("DEPLOYSUFFIX");

		// check if the deployment is on the fly routed deployment
		String routedMultiTier = (String) attrs.get("ROUTEDMULTITIER");
		TDeploySvrEngine.log(" Routed Multi Tier = " + routedMultiTier);
		// get DNR related values
		// check if the deployment has to run DNR routine
		String dnrEndTarget = (String) attrs.get("DNRENDTARGET");
		if (dnrEndTarget != null && !dnrEndTarget.equals("")
				&& dnrEndTarget.equalsIgnoreCase("true")) {
			this.fDnrEndTarget = true;
		}
		else {
			this.fDnrEndTarget = false;
		}

		// DNR End Target
		TDeploySvrEngine.log(" DNR End Target = " + this.fDnrEndTarget);

		// check if this is DNR deplyment initial source job
		String dnrJobInitialSrc = (String) attrs.get("DNRJOBINITIALSRC");
		if (dnrJobInitialSrc != null && !dnrJobInitialSrc.equals("")
				&& dnrJobInitialSrc.equalsIgnoreCase("true")) {
			this.fDnrJobInitialSrc = true;
		}
		else {
			this.fDnrJobInitialSrc = false;
		}

		// DNR Deployment Initial Source Job
		TDeploySvrEngine.log(" DNR DeploymentJobInitialSource = "
				+ this.fDnrJobInitialSrc);

		// check if this node is the end node
		String isEndNode = (String) attrs.get("ISENDNODE");
		if (isEndNode != null && !isEndNode.equals("")
				&& isEndNode.equalsIgnoreCase("yes")) {
			this.fIsEndNode = true;
		}
		else {
			this.fIsEndNode = false;
		}

		// Is this End Node
		TDeploySvrEngine.log(" Is this End Node " + this.fIsEndNode);

		// if dnrEndTarget is true and if this is not end node, then
		// don't run DNR, because this would not be the last node in
		// route
		if (this.fDnrEndTarget == false || this.fIsEndNode == true) {
			this.fDontRunDnr = false;
		}
		else {
			// DNR is suppressed only on a non-end node of a deployment whose DNR end target is
			// set. Example: DNRENDTARGET "true" and ISENDNODE "no" give true. ISENDNODE "yes", or
			// DNRENDTARGET anything but "true", give false. ISENDNODE is compared with "yes", the
			// DNR flags with "true".
			this.fDontRunDnr = true;
		}

		// check if generated configuration file is passed as an attribute
		// and if deployment is on the fly routed deployment.
		// if so, the generated config file is used as the deployment
		// config file and its content is passed on as an attribute.
		String genDeployCfg = (String) attrs.get("GENDEPLOYCFG");
		String dpdFilepath = null;
		// Both GENDEPLOYCFG non-empty and ROUTEDMULTITIER exactly "true" are needed to use the
		// generated file. Its text is then copied line by line into ROUTECFGSTR.
		if (genDeployCfg != null && !(genDeployCfg.equals(""))
				&& routedMultiTier != null && (routedMultiTier.equals("true"))) {
			fDpdFilepath = genDeployCfg;
			dpdFilepath = fDpdFilepath;

			// read in the generated config file
			FileReader fr;
			StringWriter sw = new StringWriter();

			try {
				fr = new FileReader(genDeployCfg);
				BufferedReader br = new BufferedReader(fr);
				BufferedWriter bw = new BufferedWriter(sw);
				String textline = br.readLine();
				while (textline != null) {
					bw.write(textline, 0, textline.length());
					bw.newLine();
					textline = br.readLine();
				}
				fr.close();
				br.close();
				sw.close();
				bw.close();
			} catch (IOException e) {
				e.printStackTrace();
				sw = null;
			}
			// A read failure nulls the writer, so ROUTECFGSTR is simply not set and construction
			// continues with the generated file path.
			if (sw != null) {
				attrs.put("ROUTECFGSTR", sw.toString());
			}
			// Set here as well as from next-deployment elements below, so a generated routed run
			// always reports a multi-tier next deployment.
			fNextDepHasMultiTier = true;
		}
		else {
			dpdFilepath = TMacroDeployInitiator.deriveDpdFilepath(fName);
			fDpdFilepath = dpdFilepath;
		}

		// The suffix is appended after the config file path was derived, so the path still uses
		// the unsuffixed name. Example: DEPLOYNAME "site" with DEPLOYSUFFIX "_b" reads the file
		// derived from "site" but runs, logs and reports as "site_b".
		if (fDeploySuffix != null) {
			fName = fName + fDeploySuffix;
			fNameAPI = fNameAPI + fDeploySuffix;
		}

		// set the deployment UUID for the next deployment.
		fDepUuid = (String) fAttrs.get("NEXTDEPUUID");
		// A uuid passed in as NEXTDEPUUID is reused; otherwise a fresh one is made. Either way it
		// is stored as DEPUUID.
		if (fDepUuid == null) {
			TUuid cuuid = new TUuid();
			fDepUuid = cuuid.toString();
		}
		fAttrs.put("DEPUUID", fDepUuid);

		// obtain any key values specified for the deployment
		String keyValuesString = (String) attrs.get("KEYVALUES");
		Dictionary subsDict = TOdUtil.propertiesStringToDictionary(keyValuesString);

		// store away router deployment relevant information
		fRouteOrigHostName = (String) attrs.get("PAD1");
		// PAD1 carries the originating host and PAD2 the route deployment name. PAD2 must be
		// present whenever PAD1 is, since it is compared to the deployment name.
		fRouteOrigDeployName = (String) attrs.get("PAD2");

		// determine if this is an originating route deployment.
		// if so, then this is the deployment whose route deployment
		// name is the same as this deployment's name.
		if (fRouteOrigHostName == null) {
			fGotRouteDeploy = false;
			fGotRouteOriginator = false;
		}
		else {
			fGotRouteDeploy = true;

			// The deployment is the route originator only when the route name equals this
			// deployment's name after the suffix was applied.
			if (fRouteOrigDeployName.equals(fName) == false) {
				fGotRouteOriginator = false;
			}
			else {
				fGotRouteOriginator = true;
				TDeploySvrEngine.log("Generating the deployment from the the "
						+ "originating route deployment " + fName);
				// store away the route deployment name
				fRouteDeployName = fName;
				fRouteOrigDeployName = fRouteDeployName;
				attrs.put("PAD2", fRouteDeployName);

				// store away the route deployment configration file.
				fRouteDeployFilePath = fDpdFilepath;

				// get the router manager engine to handling this
				fRouteManager = new TRouteManager();

				// parse the route deployment config file and generate info about
				// deployment that should be running next
				fName = fRouteManager.processSource(fRouteOrigDeployName,
						fRouteDeployFilePath, TDeploySvrEngine.getOdInstHome(),
						fRouteOrigHostName, fNodesCfg, subsDict);
				// From here on this object runs as the generated deployment named by
				// processSource, with its own derived config path, not as the route deployment.
				fNameAPI = fName;

				// if the generated deployment name is null or blank, error out
				if (fName == null || fName.equals("")) {
					String errMsg = "Got null or blank deployment name for the "
							+ "generated route deployment.\n"
							+ "Can not start originating route deployment "
							+ fRouteDeployName;
					TDeploySvrEngine.log("***ERROR - " + errMsg);

					// bookkeeping for errored deployment
					bookkeepOnFail();

					throw this.createTAgentExceptionForConfig(errMsg);
				}

				TDeploySvrEngine.logln("Successfully generated configuration "
						+ "file for deployment " + fName
						+ " from the originating " + "route deployment "
						+ fRouteDeployName + ".\n\nStarting generated deployment "
						+ fName);

				// get another attribute for this deployment
				attrs.put("DEPLOYNAME", fName);
				attrs.put("DEPLOYNAMEAPI", fNameAPI);

				// derive the path to this deployment's configuration file.
				dpdFilepath = TMacroDeployInitiator.deriveDpdFilepath(fName);
				fDpdFilepath = dpdFilepath;

				// do not pass to TDeploymentConfiguration the key values for the route
				// deployment to apply to generated deployments.
				subsDict = null;

				// do not pass in the route distributed deployment's deployment name
				// suffix to the next deployment.
				fDeploySuffix = "";
				attrs.put("DEPLOYSUFFIX", fDeploySuffix);
			}
		}

		// create a TDeploymentConfiguration object from the deployment
		// config file. Variable substitutions (i.e. - of key values) occur
		// in this object's constructor.
		try {
			// Key values are substituted while the configuration is parsed. A missing file, a bad
			// number or an invalid result each end construction through bookkeepOnFail.
			fDepCfg = new TDeploymentConfiguration(dpdFilepath, subsDict, fNodesCfg,
					fLogger);
		} catch (FileNotFoundException e) {
			String errMsg = "Deployment config file " + dpdFilepath + " not found";
			TDeploySvrEngine.log("***ERROR - " + errMsg);

			// bookkeeping for errored deployment
			bookkeepOnFail();

			throw this.createTAgentExceptionForConfig(errMsg);
		}// end catch (FileNotFoundException e)
		catch (NumberFormatException e) {
			// mark macro deploy as invalid on bad numeric configuration values
			String errMsg = e.getMessage();
			TDeploySvrEngine.log("***ERROR - " + errMsg);

			// bookkeeping for errored deployment
			bookkeepOnFail();
			throw this.createTAgentExceptionForConfig(errMsg);
		}// end catch (NumberFormatException e)
		if (null == fDepCfg || fDepCfg.isValid() == false) {
			String errMsg = "Failed to processing config file " + dpdFilepath;
			TDeploySvrEngine.log("***ERROR - " + errMsg);

			if (null != fDepCfg) {
			}// end if( null != fDepCfg )

			// bookkeeping for errored deployment
			bookkeepOnFail();

			throw this.createTAgentExceptionForConfig(errMsg);
		}// end if (null == fDepCfg)

		// determine the logging level
		// this may be overriden by some log rules. use them if they are there.
		// else use the server's default level.
		String logLevel = (String) attrs.get("LOGLEVEL");
		// LOGLEVEL must be present. An explicit level wins, then the level from the log rules,
		// then the server default. A rules level that still reads UNSPECIFIED also falls back to
		// the server default.
		if (logLevel.equals("UNSPECIFIED")) {
			TLogRulesCfg logRules = getDepCfg().getLogRules();
			if (null != logRules) {
				logLevel = logRules.getLogLevelString();
				logLevel = TLogUtil.chkAndSetLogLevel(logLevel);
				// If still the log level is set to UNSPECIFIED, set it to the server
				// default.
				if (logLevel.equals("UNSPECIFIED")) {
					logLevel = TLogUtil.serverLogLevel;
				}
			}// end if( null != logRules )
			else {
				logLevel = TLogUtil.serverLogLevel;
			}// end else
		}// end if( logLevel.equals("UNSPECIFIED") )

		// setup logging for the deployment
		boolean ok = setupLogging();
		// Logging is set up only after the configuration is parsed, because the log rules supply
		// the rollover size. Failures before this point reach only the server log.
		if (!ok) {
			bookkeepOnFail();
			TAgentException ae0 = new TAgentException("SETUP_LOGGING_FAILED");
			ae0.setDetails("Failed creating sender Macro log for deployment " + fName);
			throw ae0;
		}// end if (!ok)

		// display deployment info to the sender's Macro Log
		log("Job ID=" + fId + "   Deployment=" + fName);
		String pendSource = (String) fAttrs.get("PENDSOURCE");
		if (pendSource != null) {
			if (pendSource.equalsIgnoreCase("iw_sched")) {
				log("Pended deployment was originally a scheduled deployment");
			}
			else {
				log("Pended deployment was originally a commandline invocation");
			}
		}
		// The configuration switches to the macro logger that setupLogging just created.
		fDepCfg.setLogger(fLogger);
		// if this is an originating route deployment, then display for
		// the originating route deployment configuration file to the Job Log
		if (fGotRouteDeploy && fGotRouteOriginator) {
			try {
				this.logln("Deployment " + fRouteDeployName
						+ " is an originating route deployment.");
				FileReader rfr = new FileReader(fRouteDeployFilePath);
				BufferedReader rbr = new BufferedReader(rfr);
				StringWriter rsw = new StringWriter();
				BufferedWriter rbw = new BufferedWriter(rsw);

				String textline2 = rbr.readLine();
				while (textline2 != null) {
					rbw.write(textline2, 0, textline2.length());
					rbw.newLine();
					textline2 = rbr.readLine();
				}
				rfr.close();
				rbr.close();
				rsw.close();
				rbw.close();
				log("Originating route deployment config file[" + fRouteDeployFilePath
						+ "]");
				log("-----------------------------------------------------------\n"
						+ rsw.toString());
				log("-----------------------------------------------------------");
				this.logln("End of originating route deployment " + "config file["
						+ fRouteDeployFilePath + "]");
			} catch (IOException frErr) {
				this.logln("Failed logging originating route deployment "
						+ "config file[" + fRouteDeployFilePath + "]");
			}
		}

		// display the deployment configuration file to the Job Log
		try {
			if (fGotRouteDeploy && fGotRouteOriginator == false) {
				this.logBln("Deployment " + fName
						+ " is part of the route deployment "
						+ fRouteOrigDeployName + " originated " + "from host "
						+ fRouteOrigHostName + ".\n");
			}
			FileReader fr = new FileReader(fDpdFilepath);
			BufferedReader br = new BufferedReader(fr);
			StringWriter sw = new StringWriter();
			BufferedWriter bw = new BufferedWriter(sw);

			String textline = br.readLine();
			while (textline != null) {
				bw.write(textline, 0, textline.length());
				bw.newLine();
				textline = br.readLine();
			}
			fr.close();
			br.close();
			sw.close();
			bw.close();

			// if this is a routed deployment, then this file is a generated one.
			if (fGotRouteDeploy) {
				log("OpenDeploy server generated routing deployment config file["
						+ fDpdFilepath + "]");
			}
			else {
				log("Deployment config file[" + fDpdFilepath + "]");
			}
			log("-----------------------------------------------------------\n"
					+ sw.toString());
			log("-----------------------------------------------------------");
			if (fGotRouteDeploy) {
				this
						.logln("End of OpenDeploy server generated routing "
								+ "deployment config file[" + fDpdFilepath + "]");
			}
			else {
				this.logln("End of deployment config file[" + fDpdFilepath + "]");
			}
		} catch (IOException frErr) {
			if (fGotRouteDeploy) {
				this.logln("Failed logging OpenDeploy server generated routing "
						+ "deployment config file[" + fDpdFilepath + "]");
			}
			else {
				this.logln("Failed logging deployment config file[" + fDpdFilepath + "]");
			}
		}

		// validate the deployment configuration
		TAgentConfiguration agtCfg = null;
		if (fManager instanceof TMacroDeployInitiator) {
			agtCfg = ((TMacroDeployInitiator) fManager).getAgentConfiguration();
		}
		try {
			new TValidateConfig(this.fName, fDepCfg, agtCfg, fLogger);
		} catch (TAgentException ae) {
			this.logln("***ERROR - Failed to start deployment.");

			// bookkeeping for errored deployment
			bookkeepOnFail();

			closeMacroLog();
			throw ae;
		}

		// create first pass od config files
		String bufferSize = null;
		String binderPort = null;
		String teamsiteversion = null;
		HashMap fileObjs = null;
		try {
			// check the agentconfig.xml
			if (agtCfg != null) {
				// get transport property
				TTransportPropertiesSetCfg transportCfg = agtCfg
						.getTransportPropertiesSet();
				TTransportPropertiesCfg transport = null;
				if (null != transportCfg) {
					transport = transportCfg.getFirstTransportCfg();
				}
				// Buffer size comes from the first transport entry, is "8000" when none is
				// configured, and is "1024" when there is no agent configuration at all.
				if (null != transport) {
					bufferSize = transport.getBufferSizeString();
				}
				else {
					bufferSize = "8000";
				}

				// get teamsite version
				TTeamsitePropertiesCfg teamsitePropertiesCfg = agtCfg
						.getTeamsiteProperties();
				if (null != teamsitePropertiesCfg) {
					String tsversion = teamsitePropertiesCfg.getTeamsiteVersion();
					if (tsversion != null && tsversion != "") {
						teamsiteversion = tsversion;
					}
				}

				// Down-revision support
				TOldOdCfg oldOdCfg = agtCfg.getOldOd();
				if (null != oldOdCfg) {
					fOldOdHome = oldOdCfg.getHome();
					this.log("Down revision OpenDeploy home directory is " + fOldOdHome);
				}
				String csfb = "";
				if (oldOdCfg != null) {
					csfb = oldOdCfg.getCsfb();
					if (csfb != null && csfb.equalsIgnoreCase("yes")) {
						this.fCsfb = true;
					}
				}

				// get Od listener port
				TListenerPropertiesCfg listenerCfg = agtCfg.getOdListenerProperties();
				// Listener properties must be present whenever an agent configuration is. Example:
				// a bind port of 20014 gives the receiver file name ".odrcvr.20014".
				binderPort = listenerCfg.getBindPortString();
				finternalRecvFileName = ".odrcvr." + binderPort;
			}
			else {
				this.logBoth("Unable to get to OD Server config and setting. "
						+ "Using BufferSizeString=1024");
				bufferSize = "1024";
			}

			// store the new log-level
			if (null != logLevel && logLevel.equals("NORMAL")) {
				// Only NORMAL maps to "1"; every other level, including the server default, maps
				// to "5".
				fLoglevel = "1";
			}
			else {
				fLoglevel = "5";
			}
			attrs.put("LOGLEVEL", logLevel);

			// check if post deployment verification phase must be performed
			// values are true or false
			String verPhase = (String) attrs.get("VERIFY");
			// VERIFY must be present. Only the exact text "true" turns on the simulate phase,
			// which also adds "simulate" to the published options.
			if (verPhase.equals("true")) {
				fVerifyPhase = true;
			}
			else {
				// do not perform automatic verification after deployment
				fVerifyPhase = false;
			}

			// REPAIR is read but has no effect; the synchronize phase is always off.
			String syncPhase = (String) attrs.get("REPAIR");
			// the synchronize phase is never performed
			fSynchronizePhase = false;

			log("Simulate flag = " + verPhase);

			String synchStr = (String) attrs.get("SYNCH");
			attrs.put("SYNCH", synchStr);
			log("Synchronous flag = " + synchStr);

			// create the filelist.
			if (fFilelistParm == null) {
				fFilelistParm = new Vector();
			}

			this.log("Start perform internal conversion for: " + dpdFilepath);
			// Conversion returns internal config files keyed by internal deployment name and fills
			// fFilelistParm, which run later hands to the children.
			fileObjs = TNewToOld.convert(dpdFilepath, null, TDeploySvrEngine
					.getOdInstHome() // od.inst.home
					, bufferSize
					, fVerifyPhase, fSynchronizePhase
					, binderPort,
					fLoglevel,
					fDepCfg, agtCfg, fDeploySuffix, teamsiteversion, this.getId(),
					this.fFilelistParm
					, this.fDontRunDnr);
			// An empty result means no leg can be built, so it is a configuration error rather
			// than a deployment with no children.
			if (fileObjs.isEmpty()) {
				String errMsg = "Empty internal config file. "
						+ "Check your deployment Config file " + dpdFilepath;
				this.loglnBoth("***ERROR - " + errMsg);
				throw this.createTAgentExceptionForConfig(errMsg);
			}
			this.log("Finished conversion for: " + dpdFilepath);
		} catch (TAgentException ae) {
			// Any TAgentException from this block, including the empty-result error above, closes
			// the macro log after bookkeeping, since logging is already set up.
			this.logln("***ERROR - Failed to start deployment " + fName);

			// bookkeeping for errored deployment
			bookkeepOnFail();

			closeMacroLog();
			throw ae;
		}// end catch (TAgentException ae)
		catch (FileNotFoundException e1) {
			String errMsg = "Failed converting config file " + dpdFilepath
					+ ". \nError: " + e1.getMessage();
			this.loglnBoth("***ERROR - " + errMsg);
			// bookkeeping for errored deployment
			bookkeepOnFail();

			closeMacroLog();
			throw this.createTAgentExceptionForConfig(errMsg);
		}// end catch (FileNotFoundException e1)
		catch (TNewToOldException e2) {
			String errMsg = "Failed converting config file " + dpdFilepath
					+ ". \nError  : " + e2.getMessage() + "\nDetails: "
					+ e2.getDetails();
			this.loglnBoth("***ERROR - " + errMsg);

			// bookkeeping for errored deployment
			bookkeepOnFail();

			closeMacroLog();
			throw this.createTAgentExceptionForConfig(errMsg);
		}// end catch (TNewToOldException e2)
		catch (Exception e3) {
			String errMsg = "Failed to start deployment " + fName + "\nError: "
					+ e3.getMessage();
			this.loglnBoth("***ERROR - " + errMsg);

			// bookkeeping for errored deployment
			bookkeepOnFail();

			closeMacroLog();
			throw this.createTAgentExceptionForConfig(errMsg);
		}// end catch (Exception e3)

		// construct a Vector for this macro deployment's children
		Vector childTasks = new Vector();

		// obtain the replication farm set configurations
		TReplicationFarmSetCfg farmSet = fDepCfg.getReplicationFarmSet();
		TReplicationFarmSetCfg farmSetRef = fDepCfg.getReplicationFarmSetRef();

		// obtain the Definition set configurations
		HashMap defSet = fDepCfg.getDefinitionSet();
		// add a child for each deployment definition and defined target
		// in the macro deplayment's configuration
		TDeploymentCfg dep = fDepCfg.getDeployment();

		Vector deployDefinitions = dep.getExecDeploymentTask();
		boolean reverse = false;
		int legsWithDbLoader = 0;
		// DEFNAME, DEPLOYTYPE, REVERSE, TARGETAREA, COMPRESSION, TRANSACTIONAL and the
		// next-deployment keys are overwritten in attrs for each definition and node. Each child
		// is therefore constructed while they hold its own values. After the loops they hold those
		// of the last node processed, and buildOptionsStr reads them from there.
		for (int i = 0; i < deployDefinitions.size(); i++) {
			TExecDeploymentTaskCfg execCfg = (TExecDeploymentTaskCfg) deployDefinitions
					.elementAt(i);
			String defName = execCfg.getUseDefinitionName();
			String downRev = execCfg.getDownRev();

			boolean thisDefUsesDbLoader = false;
			// Only the one recognised down revision value sets fOd4x; other values are logged and
			// ignored.
			if (downRev != null && downRev != "") {
				this.log("Down revision is " + downRev);
				// currently support only 4.5.2
				if (downRev.equals("4.5.2")) {
					fOd4x = true;
					this.log("Down revision flag for OpenDeploy 4.5.2 is " + fOd4x);
				}
				else {
					this
							.loglnBoth("Only down revision value 4.5.2 is recognized. "
									+ "Ignoring down revision value " + downRev);
				}
			}

			// obtain the definition configuration by defName
			TDefinitionCfg defCfg = (TDefinitionCfg) defSet.get(defName);

			// store the definition name as an attribute
			attrs.put("DEFNAME", defName);

			// determine the deployment type [static] for this deployment
			TSourceCfg src = defCfg.getSource();
			HashMap srcSet = src.getSet();
			Collection srcColl = srcSet.values();
			Object[] srcArr = srcColl.toArray();
			// Only the first value of the source map decides the deployment type, and HashMap
			// iteration order is not insertion order. buildOptionsStr turns these codes back into
			// option names.
			if (srcArr[0] instanceof TSourceTeamSiteCfg) {
				attrs.put("DEPLOYTYPE", Integer.toString(102));
			}
			else if (srcArr[0] instanceof TSourceFileSystemCfg) {
				if (((TSourceFileSystemCfg) srcArr[0]).isFileList() == true) {
					attrs.put("DEPLOYTYPE", Integer
							.toString(101));
				}
				else {
					attrs.put("DEPLOYTYPE", Integer
							.toString(103));
				}
			}
			else if (srcArr[0] instanceof TFilelistCfg) {
				attrs.put("DEPLOYTYPE", Integer
						.toString(101));
			}
			else if (srcArr[0] instanceof TAreaDiffCfg) {
				attrs.put("DEPLOYTYPE", Integer
						.toString(106));
			}
			else if (srcArr[0] instanceof TRemoteDiffCfg) {
				attrs.put("DEPLOYTYPE", Integer
						.toString(107));
			}
			else if (srcArr[0] instanceof TPayLoadCfg) {
				attrs.put("DEPLOYTYPE", Integer
						.toString(108));
			}
			else {
				attrs.put("DEPLOYTYPE", Integer.toString(100));
			}

			// see if this is an ODDD deployment.
			TODDDSyncDeployment oddd = null;
			// The debug property skip_dd_in_oddd skips the dbLoader check entirely, so the license
			// and dbLoader limits below do not apply.
			if (TDeploySvrEngine.fgDbgCfg != null
					&& TDeploySvrEngine.fgDbgCfg.getProperty("skip_dd_in_oddd") != null) {
				this.log("DEBUG: Skipping DD prep code in OD-DD");
			}
			else {
				// check if the defName is using dbLoader
				oddd = new TODDDSyncDeployment(fDepCfg, defName, this);
			}

			if (null != oddd && oddd.isDbLoaderPresent()) {
				this.log("DbLoader elements(s) found");

				// DD used for this deployment, increment counter
				legsWithDbLoader++;
				thisDefUsesDbLoader = true;

				// License check
				if (TDeploySvrEngine.isDdLicensed() == false) {
					this.loglnBoth("***ERROR -  DD license required to run deployment");

					// bookkeeping for errored deployment
					bookkeepOnFail();
					closeMacroLog();

					TAgentException ae = new TAgentException("AGENT_INITIATOR_FAILED");
					ae.setDetails(" DD license not found");
					throw ae;
				}// end if (TDeploySvrEngine.isDdLicensed() == false)

				// Number of DbLoader validation
				if (legsWithDbLoader > 1) {
					// At most one definition per deployment may use dbLoader, and further down
					// only on a farm of one node.
					this
							.loglnBoth("***ERROR - dbLoader cannot be used in more than 1 definition");

					// bookkeeping for errored deployment
					bookkeepOnFail();
					closeMacroLog();

					TAgentException ae0 = new TAgentException("AGENT_INITIATOR_FAILED");
					ae0
							.setDetails("dbLoader cannot be used in more than 1 definition");
					throw ae0;
				}// end if (legsWithDbLoader > 1)

				// ODDD configuration validation
				if (oddd.isValid() == false) {
					// search for error message
					this.log("ERROR: Invalid <dbLoader> configuration");
					String errMsg = oddd.getErrMsg();
					if (null != errMsg) {
						TDeploySvrEngine.log("***ERROR - " + errMsg);
						// bookkeeping for errored deployment
						bookkeepOnFail();
						closeMacroLog();
						throw this.createTAgentExceptionForConfig(errMsg);
					}
				}// end if ( oddd.isValid() == false )

				fIsOddd = true;
			}// end if( null != oddd && oddd.isDbLoaderPresent() == true )
			else {
				// destroy the object
				oddd = null;
			}// end else

			// store the direction for this deployment definition
			// as an attribute for use by the deployment legs
			if (defCfg.isDirectionReverse() == true) {
				attrs.put("REVERSE", "true");
				reverse = true;
			}
			else {
				attrs.put("REVERSE", "false");
				reverse = false;
			}
			// fIsReverse ends up reflecting the last definition, as do fDeployNRouteStr and the
			// quorum fields.
			fIsReverse = reverse;

			// if performing a routed deployment, then set the deployNroute
			// string to associate with this deployment.
			if (fGotRouteDeploy) {
				// PAD3 carries the deployNroute XML only for routed deployments; otherwise it is
				// put as null.
				TDeployNRouteCfg deployNRoute = execCfg.getDeployNRoute();
				if (deployNRoute == null) {
					fDeployNRouteStr = null;
				}
				else {
					fDeployNRouteStr = deployNRoute.getXML();
				}
			}
			else {
				fDeployNRouteStr = null;
			}// end else

			// store away the routing data for the next deployment
			attrs.put("PAD3", fDeployNRouteStr);

			// obtain the build target configurations
			TTargetCfg targ = defCfg.getTarget();

			String farm = null;
			boolean isFarmInternal = true;

			// obtain the replication farm name for forward deployment
			if (reverse == false) {
				// Farm name precedence: a non-empty internal farm from the link, then a non-empty
				// external farm, then the name to use from the target itself. An internal farm
				// element with an empty name still blocks the external lookup. Only an external
				// farm is looked up in the referenced farm set.
				TReplicationFarmLinkCfg farmLink = targ.getReplicationFarmLink();

				if (null != farmLink) {
					TInternalReplicationFarmCfg internalFarm = farmLink
							.getInternalFarm();
					if (null != internalFarm) {
						String internalName = internalFarm.getName();
						if (null != internalName && internalName.equals("") == false) {
							farm = internalName;
						}
					}
					else {
						TExternalReplicationFarmCfg externalFarm = farmLink
								.getExternalFarm();
						if (null != externalFarm) {
							String externalName = externalFarm.getName();
							if (null != externalName && externalName.equals("") == false) {
								farm = externalName;
								isFarmInternal = false;
							}
						}
					}
				}
				if (farm == null || farm.equals("")) {
					farm = targ.getReplicationFarmNameToUse();
				}// end if (farm == null || farm.equals(""))
			}
			// obtain the replication farm name for reverse deployment
			else {
				// For reverse definitions the farm comes from the source, which must be a
				// TReverseSourceCfg.
				TReplicationFarmLinkCfg farmLink = ((TReverseSourceCfg) src)
						.getReplicationFarmLink();
				if (null != farmLink) {
					TInternalReplicationFarmCfg internalFarm = farmLink
							.getInternalFarm();
					if (null != internalFarm) {
						String internalName = internalFarm.getName();
						if (null != internalName && internalName.equals("") == false) {
							farm = internalName;
						}
					}
					else {
						TExternalReplicationFarmCfg externalFarm = farmLink
								.getExternalFarm();
						if (null != externalFarm) {
							String externalName = externalFarm.getName();
							if (null != externalName && externalName.equals("") == false) {
								farm = externalName;
								isFarmInternal = false;
							}
						}
					}
				}

				if (farm == null || farm.equals("")) {
					farm = ((TReverseSourceCfg) src).getReplicationFarmNameToUse();
				}// end if (farm == null || farm.equals(""))
			}

			// get the od adapter set object
			TODAdapterSet odAdapterFarmSet = null;
			odAdapterFarmSet = targ.getODAdapterSet();
			String odFarmObj = "";
			if (odAdapterFarmSet != null) {
				this.log("odAdapterFarmSet is not null ");
				odFarmObj = odAdapterFarmSet.toString();
			}
			attrs.put("ODADAPTERSET", odFarmObj);

			// obtain the replication farm set configuration
			// for the specified replication farm name
			TReplicationFarmCfg farmCfg;
			if (isFarmInternal == true) {
				farmCfg = farmSet.getReplicationFarmByName(farm);
			}
			else {
				farmCfg = farmSetRef.getReplicationFarmByName(farm);
			}
			boolean isQuorum = farmCfg.isQuorum();
			int quorum = farmCfg.getQuorum();
			// Quorum is enabled only when the farm asks for it with a positive count; a quorum of
			// 0 counts as none.
			if (isQuorum == true && quorum > 0) {
				fIsQuorum = true;
				fQuorum = quorum;
				this.log("Quorum = " + fQuorum);
			}
			else {
				fIsQuorum = false;
				this.log("Quorum flag = " + fIsQuorum);
			}

			// obtain the node ref set configurations from the replication farm
			// configuration
			HashMap nodeRefSet = farmCfg.getNodeRefSet();

			Vector targVec = targ.getTargetSet();
			String targetArea = null;
			// Only the first target in the set supplies the target area. A target of neither
			// checked type leaves it null.
			if (targ.isTargetFileSystem()) {
				TTargetFileSystemCfg targFs = (TTargetFileSystemCfg) targVec.elementAt(0);
				targetArea = targFs.getAreaString();
			}
			else if (targ.isTargetTeamSite()) {
				TTargetTeamSiteCfg targTS = (TTargetTeamSiteCfg) targVec.elementAt(0);
				targetArea = targTS.getAreaString();
			}
			attrs.put("TARGETAREA", targetArea);
			this.log("Target Area is " + targetArea);
			// add a child for each node ref in the replication farm
			// node ref set
			int noOfNodes = nodeRefSet.size();

			// DD validation: You can not use DD on multiple nodes
			if (thisDefUsesDbLoader && noOfNodes > 1) {
				this
						.loglnBoth("***ERROR - dbLoader cannot be used with farm size > 1");

				// bookkeeping for errored deployment
				bookkeepOnFail();
				closeMacroLog();

				TAgentException ae0 = new TAgentException("AGENT_INITIATOR_FAILED");
				ae0.setDetails("dbLoader cannot be used with farm size > 1");
				throw ae0;
			}// end if (thisDefUsesDbLoader && noOfNodes > 1)

			Collection nodeRefs = nodeRefSet.values();
			Iterator nodeRefsIter = nodeRefs.iterator();
			// tracks whether any node ref has a multi-tier next deployment
			while (nodeRefsIter.hasNext()) {
				TNodeRefCfg nodeRefCfg = (TNodeRefCfg) nodeRefsIter.next();

				// store away the transfer rule data for the receiver
				TTransferRulesCfg transRules = null;
				TTargetPathCfg targetPath = nodeRefCfg.getTargetPath();
				if (targetPath != null) {
					transRules = targetPath.getTransferRules();
				}
				else {
					transRules = targ.getTransferRules();
				}
				// Transfer rules of the node's own target path take precedence over the target's.
				// Compression is off when neither has rules.
				if (transRules != null && transRules.isCompression()) {
					attrs.put("COMPRESSION", "true");
				}
				else {
					attrs.put("COMPRESSION", "false");
				}

				// A deployment marked transactional makes every node transactional. fDoTransaction
				// is overwritten per node, so after the loop it reflects the last node.
				if (nodeRefCfg.isTransactional() == true || dep.isTransactional() == true) {
					attrs.put("TRANSACTIONAL", "true");
					fDoTransaction = true;
				}
				else {
					attrs.put("TRANSACTIONAL", "false");
					fDoTransaction = false;
				}

				// determine the next deployment
				// and store away its info as an attribute.
				boolean nextDeployment = false;
				Vector nextDepSet = nodeRefCfg.getNextDeploymentSet();
				String nextName = "";
				String nextMultiTier = "";
				// Only the first next-deployment element is used. nextDeployment becomes true
				// whenever the set exists, even if that element is null.
				if (null != nextDepSet) {
					// for now always use the first next deployment
					// element
					TNextDeploymentCfg nextDepCfg = (TNextDeploymentCfg) nextDepSet
							.elementAt(0);
					if (null != nextDepCfg) {
						attrs.put("NEXTDEPLOY", nextDepCfg.getDeploymentNameString());
						nextName = nextDepCfg.getDeploymentNameString();

						if (nextDepCfg.invokeOnSuccessIsYes()) {
							attrs.put("NEXTDEPLOYONSUCCESS", "yes");
						}
						else {
							attrs.put("NEXTDEPLOYONSUCCESS", "no");
						}
						if (nextDepCfg.getMultiTier() == true) {
							attrs.put("MULTITIER", "true");
							nextMultiTier = "true";
							fNextDepHasMultiTier = true;
						}
						else {
							attrs.put("MULTITIER", "false");
							nextMultiTier = "false";
						}
					}// end if (null != nextDepCfg)
					nextDeployment = true;
				}// end if (null != nextDepSet)

				String nodeName = nodeRefCfg.getUseNodeString();
				this.log("Next deployment flag for " + nodeName + " = " + nextDeployment);
				if (nextDeployment == true) {
					this.log("Next deployment name = " + nextName
							+ ", multiTier flag = " + nextMultiTier);
				}

				// obtain the node set node configuration for the specified node name
				TNodeSetNodeCfg nodeCfg = fDepCfg.getNodeByName(nodeName);

				nodeCfg.getHostName();
				nodeCfg.getPort();

				// create the child task
				if (null != fMultiTierLatch) {
					fMultiTier = true;
				} // end if (null != fMultiTierLatch)

				// The case-preserving node name is preferred as the child id, with the plain name
				// as fallback.
				String microId = nodeCfg.getNameWithCase();
				if (microId == null || microId.equals("")) {
					microId = nodeCfg.getName();
				}
				// This name must match a key produced by the conversion step; otherwise the node
				// is skipped below.
				String internalDepName = "." + TOdUtil.getName(fName) + "."
						+ TOdUtil.getNameNoGroupDelim(defName) + "." + nodeName;
				this.log("Internal deployment name is " + internalDepName);
				TMicroDeploy child;
				if (fgRunStub) {
					// Stub children carry no attributes, config file or node.
					child = new TMicroDeployStub(microId, null, null, null, null);
				}
				else {
					File microLegacyFile = (File) fileObjs.get(internalDepName);
					if (microLegacyFile == null) {
						this.loglnBoth("***ERROR - got null internal config file for "
								+ internalDepName);
						// The node is skipped without failing the deployment. The child count, and
						// with it every barrier size and the leg count, can therefore be smaller
						// than the number of node refs.
						continue;
					}
					this.log("Got internal config file for " + internalDepName);

					microLegacyFile.getAbsolutePath();
					child = new TMicroDeploy(microId, attrs, microLegacyFile, nodeCfg,
							this, internalDepName, nextDeployment, oddd);
					if (null == child) {
						this.loglnBoth("***ERROR - Got NULL microdeploy for "
								+ internalDepName);

						// bookkeeping for errored deployment
						bookkeepOnFail();
						closeMacroLog();

						TAgentException ae0 = new TAgentException(
								"AGENT_INITIATOR_FAILED");
						ae0.setDetails("Got NULL microdeploy for " + internalDepName);
						throw ae0;
					}
					else if (child.isValid() == false) {
						this.loglnBoth("***ERROR - Got invalid microdeploy for "
								+ internalDepName);

						// bookkeeping for errored deployment
						bookkeepOnFail();
						closeMacroLog();

						TAgentException ae0 = new TAgentException(
								"AGENT_INITIATOR_FAILED");
						ae0.setDetails("Got invalid microdeploy for " + internalDepName);
						throw ae0;
					}
				} // end else

				if (null != child && child.isValid() == false) {
				}
				childTasks.addElement(child);
			}// end while (nodeRefsIter.hasNext())
		}// end for (int i=0; i < deployDefinitions.size(); i++)
		// at this point has a set of child deployment tasks
		fChildTasks = childTasks;

		// increment the deployment leg count if leg limiting is turned on
		if (TDeploySvrEngine.isDeployLegLimit()) {
			// The leg limit is checked once for all children. A refusal fails the deployment
			// before any barrier is created.
			boolean incrementStatus = TDeploySvrEngine.incrementDeployLeg(fChildTasks
					.size());
			if (!incrementStatus) {
				this
						.loglnBoth("***ERROR - Exceeded maximum number of deployments legs ");

				// bookkeeping for errored deployment
				bookkeepOnFail();
				closeMacroLog();

				TAgentException ae0 = new TAgentException("AGENT_INITIATOR_FAILED");
				ae0.setDetails(" Exceeded maximum number of deployments leg ");
				throw ae0;
			}
		}

		// check for disk threshold

		if (TDeploySvrEngine.isDiskThreshold()) {
			// The disk threshold check follows the leg increment, so this path gives the legs
			// back.
			this.loglnBoth("***ERROR - Exceeded Disk Threshold ");

			// bookkeeping for errored deployment
			bookkeepOnFail();
			closeMacroLog();

			// decrement the deployment leg count if needed
			if (TDeploySvrEngine.isDeployLegLimit()) {
				boolean decrementStatus = TDeploySvrEngine
						.decrementDeployLeg(fChildTasks.size());
				if (!decrementStatus) {
					this.loglnBoth("Decrementing deployment leg failed. \n");
				}
			}
			TAgentException ae0 = new TAgentException("AGENT_INITIATOR_FAILED");
			ae0.setDetails(" Exceeded Disk Threshold ");
			throw ae0;
		}

		// create the completion latch, the transition synchronization barrier
		// and the transition actions
		fLatch = new Latch();
		TTransitionActions actions = new TTransitionActions(this, fLatch);
		// Every barrier is sized to the child count, so each barrier action runs only after all
		// children have arrived. The transition action gets fLatch, which run waits on.
		fBarrier = new CyclicBarrier(fChildTasks.size(), actions);

		// second stage disconnect
		// create the post disconnect latch, barrier and related
		// post disconnect actions
		this.fPostDisConnectLatch = new Latch();
		TPostDisConnectActions disConnectActions = new TPostDisConnectActions(this,
				this.fPostDisConnectLatch);
		this.fPostDisConnectBarrier = new CyclicBarrier(fChildTasks.size(),
				disConnectActions);

		// DNR mutex
		fDnrMutex = new Mutex();

		// ODDD synch support
		if (fIsOddd && fChildTasks.size() > 1) {
			// create the odddLatch and odddBarrier
			fOdddLatch = new Latch();
			// The ODDD barrier exists only with more than one child. A single child receives a
			// null barrier and latch.
			TOdddActions odddActions = new TOdddActions(this, fOdddLatch);
			fOdddBarrier = new CyclicBarrier(fChildTasks.size(), odddActions);
			this.log("Parent deployment is ODDD ");
		} // end if fIsOddd

		// create the multi-tier barrier and multi-tier barrier actions
		// if this is a multi-tier deployment
		if (null != fMultiTierLatch) {
			// The multi-tier barrier exists only when a multi-tier latch was passed in; run hands
			// it to each child.
			TMultiTierActions multiTieractions = new TMultiTierActions(this,
					fMultiTierLatch, fProceedLock);
			fMultiBarrier = new CyclicBarrier(fChildTasks.size(), multiTieractions);
			fMultiTier = true;
			this.log("Parent deployment multi-tier flag = " + fMultiTier);
		}// end if (null != fMultiTierLatch)
		else {
			fMultiBarrier = null;
			fMultiTier = false;
			this.log("Parent deployment multi-tier flag = " + fMultiTier);
		}

		// mark as valid
		fValid = true;

	}// end TMacroDeploy(...)

	/**
	 * Every configuration problem uses the same error code; the message goes into the details.
	 */
	public TAgentException createTAgentExceptionForConfig(String errMsg) {
		TAgentException ae = new TAgentException("DEPLOY_CONFIG_FILE.");
		ae.setDetails(errMsg);
		return ae;
	}

	/**
	 * returns indication of whether this deployment object was constructed successfully.
	 */
	public boolean isValid() {
		return fValid;
	}// end isValid()

	/**
	 * Does nothing before the latch exists; a second release has no further effect.
	 */
	public void signalCompletion() {
		if (null != fLatch) {
			fLatch.release();
		}
	}// end signalCompletion()

	/**
	 * Besides setting the flag, asks every child to terminate, but only once children exist.
	 */
	public synchronized void setStopDeployment() {
		this.fStopDeployment = true;

		// set stop deployment flag for the children
		if (null != this.fChildTasks) {
			for (int i = 0; i < fChildTasks.size(); i++) {
				// Get the next child to deploy to
				TMicroDeploy child = (TMicroDeploy) fChildTasks.elementAt(i);
				child.terminateDeployment();
			}
		}// end if( null != this.fChildTasks)
	}

	public boolean checkStopDeployment() {
		return fStopDeployment;
	}

	public synchronized void setStopDeployInProgress() {
		this.fStopDeployInProgress = true;
	}

	public boolean checkStopDeployInProgress() {
		return fStopDeployInProgress;
	}

	public synchronized void setPassedStopDeployment() {
		this.fPassedStopDeployment = true;
	}

	public boolean checkPassedStopDeployment() {
		return fPassedStopDeployment;
	}

	public synchronized void setStopDeploymentDone() {
		this.fStopDeploymentDone = true;
	}

	public boolean checkStopDeploymentDone() {
		return this.fStopDeploymentDone;
	}

	public void setMsgFromEngine(String msg) {
		this.fMsgFromEngine = msg;
	}

	/**
	 * Text is appended without a separator, so callers supply their own line breaks.
	 */
	public void appendToMsgFromEngine(String msg) {
		if (this.fMsgFromEngine != null) {
			this.fMsgFromEngine = this.fMsgFromEngine.concat(msg);
		}// end if( this.fMsgFromEngine != null )
		else {
			this.fMsgFromEngine = msg;
		}// end else
	}

	public void clearMsgFromEngine() {
		this.fMsgFromEngine = null;
	}

	public String getMsgFromEngine() {
		return fMsgFromEngine;
	}

	/**
	 * Perform session bookkeping for a failed deployment
	 */
	private void bookkeepOnFail() {
		((TMacroDeployInitiator) fManager).getSessionMutex().release();

		// The session mutex released above is the one run releases when it starts; a failed
		// construction never reaches run, so it is released here. publishEndEvent reports any
		// phase other than 10 as FAILED.
		setPhase(11);

		fHistory
				.addElement(new THistoryEntry(currentPhaseStr(), null));

		// Moves the session to the completed queue. addCompletedSession returns true when the
		// oldest session was dropped to make room.
		if (fManager != null) {
			// remove it from the Active Queue, add it to the Completed Queue
			// for later monitor read
			if (fManager.addCompletedSession(fName, this)) {
				TDeploySvrEngine
						.log("Completed session queue capacity reached.  "
								+ "Removed oldest session.\n");
			}
			fManager.removeSession(fId);

			fDeployGroup = "COMPLETED";
		}// end if( fManager != null )
	}// end bookkeepOnFail()

	/**
	 * Returns the deployment name.
	 */
	public String getName() {
		return fName;
	}

	/**
	 * Returns the API version of deployment name, for use when generating receiver
	 * deployment to be used by receivers, to be able to display in common folder
	 * DEPLOYNAME attribute is the encoded version
	 */
	public String getNameAPI() {
		return fNameAPI;
	}

	/**
	 * Returns the internal receiver config file name.
	 */
	public String getRecvConfigFileName() {
		return finternalRecvFileName;
	}

	/**
	 * Returns the task manager for this deployment.
	 */
	public TMacroDeployMgr getManager() {
		return fManager;
	}

	/**
	 * Returns the taskid/jobid for this deployment.
	 */
	public String getId() {
		return fId;
	}

	/**
	 * Returns the uuid for this sending deployment.
	 */
	public String getUuid() {
		return fDepUuid;
	}

	/**
	 * Returns the fire date string for this deployment.
	 */
	public String getFireDate() {
		return fFireDate;
	}

	/**
	 * Returns the hostname of the sending Opendeploy instance for this deployment.
	 */
	public String getSourceHostname() {
		return fSourceHost;
	}

	/**
	 * Returns the child session queue.
	 */
	public Vector getChildSessions() {
		// Refreshes each child's monitor data, then returns the live child vector.
		if (null != fChildTasks) {
			for (int i = 0; i < fChildTasks.size(); i++) {
				// Get the next child to deploy to
				TMicroDeploy child = (TMicroDeploy) fChildTasks.elementAt(i);
				child.updateMonitor();
			}
		}// end if( null != fChildTasks)
		return fChildTasks;
	}

	/**
	 * Returns the Macro deployment configuration.
	 */
	public TDeploymentConfiguration getDepCfg() {
		return fDepCfg;
	}

	/**
	 * Returns the Micro deploy list.
	 */
	public Vector getChildTasks() {
		return fChildTasks;
	}

	/**
	 * Returns the deploymet transaction status.
	 */
	public boolean getTransaction() {
		return fDoTransaction;
	}

	/**
	 * Returns the deploymet non-transaction failed items status.
	 */
	public boolean hasFailedItems() {
		return fHasFailedItems;
	}

	/**
	 * sets the deploymet non-transaction failed items status.
	 * 
	 * @param state
	 *          true if there are non-transaction failed items, else false.
	 */
	public void setFailedItems(boolean state) {
		fHasFailedItems = state;
	}

	/**
	 * get the OpenDeploy 4.x flag
	 */
	public boolean getOd4x() {
		return fOd4x;
	}

	/**
	 * get the down revision OpenDeploy home directory
	 */
	public String getOldOdHome() {
		return fOldOdHome;
	}

	/**
	 * See if down-revision OpenDeploy is Content Service For Binder module
	 */
	public boolean getCsfb() {
		return fCsfb;
	}

	/**
	 * get the multi-tier flag for next deployment
	 */
	public boolean getNextDepHasMultiTier() {
		return fNextDepHasMultiTier;
	}

	/**
	 * get the Route Job ID
	 */
	public String getRouteID() {
		String routeId = (String) fAttrs.get("ROUTEID");
		return routeId;
	}

	/**
	 * get the AppID
	 */
	public String getAppID() {
		return fAppID;
	}

	/**
	 * get the CONFSUBDIR
	 */
	public String getConfSubDir() {
		return fConfSubDir;
	}

	/**
	 * get the scheduled deployment flag string
	 */
	public String getSchedDeployStr() {
		return fSchedDeployStr;
	}

	/**
	 * get the WFMODELFILENAME (workflow model file name)
	 */
	public String getWFModelFileName() {
		return fWFModelFileName;
	}

	/**
	 * get the WFMODELDISPLAYNAME (workflow model display name)
	 */
	public String getWFModelDisplayName() {
		return fWFModelDisplayName;
	}

	/**
	 * get the WFJOBID (workflow job id)
	 */
	public String getWFJobID() {
		return fWFJobID;
	}

	/**
	 * get the WFUSERSESSIONSTR (workflow user session string)
	 */
	public String getWFUserSessionString() {
		return fWFUserSessionString;
	}

	/**
	 * get the workflow task id (the external task id)
	 */
	public String getWFTaskID() {
		return fExtTaskID;
	}

	/**
	 * get the EXTERNALTASKID (workflow or command line external task id)
	 */
	public String getExternalTaskID() {
		return fExtTaskID;
	}

	public int getQuorum() {
		return fQuorum;
	}

	public boolean isQuorum() {
		return fIsQuorum;
	}

	/**
	 * Returns the deployment router manager.
	 */
	public TRouteManager getRouteManager() {
		return fRouteManager;
	}

	/**
	 * Returns the start date for this deployment.
	 */
	public Date getStartDate() {
		if (null != fAttrs) {
			String startDateStr = (String) fAttrs.get("STARTTIME");
			SimpleDateFormat formatter;
			try {
				// The pattern matches the text of Date.toString. The US locale keeps day and month
				// names parseable whatever the default locale. Unparseable text or missing
				// attributes give null.
				formatter = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy",
						new Locale("en", "US"));
				Date startDate = formatter.parse(startDateStr);
				return startDate;
			} catch (ParseException e) {
				this
						.loglnBoth("***ERROR - Failed getting MacroDeploy start date.. \n"
								+ " Error: " + e.getMessage());
				return null;
			}
		}
		return null;
	}

	/**
	 * Returns the description for this deployment.
	 */
	public String getDescription() {
		if (null != fAttrs) {
			return (String) fAttrs.get("DESCRIPTION");
		}
		return null;
	}

	/**
	 * Returns whether this sending deployment is non-transactional and has failed items
	 */
	public boolean isNonTxWithFailedItems() {
		// True only for a non-transactional deployment with failed items; run uses it for the end
		// event's status detail.
		if (false == this.getTransaction() && this.hasFailedItems()) {
			return true;
		}
		return false;
	}

	/**
	 * Sets the entered multi-tier barrier flag this deployment.
	 */
	public void setEnteredMultiBarrier() {
		fEnteredMultiBarrier = true;
	}

	/**
	 * Returns OD Adapter Set for this deployment.
	 */
	public TODAdapterSet getODAdapterSet() {
		return this.fODAdapterSet;
	}

	/**
	 * Returns the macro deployment log filepath
	 */
	public String buildLogfilePath(String depName, String def, String shortHostName,
			String instanceName, String target, boolean mkdirsFlag) {
		String logdir = TLogUtil.serverLogDirStr;
		String logFilepath = null;
		String subdir;

		// settle the path
		subdir = TOdUtil.getSubdir(depName);
		// A deployment name with a subdirectory puts the log in that subdirectory under the server
		// log directory, created on request. A failed mkdirs is only logged.
		if (subdir != null) {
			logdir = TLogUtil.serverLogDirStr + File.separator + subdir;
			if (mkdirsFlag) {
				try {
					File logSubdirPath = new File(logdir);
					if (!logSubdirPath.exists()) {
						logSubdirPath.mkdirs();
					}
				} catch (Exception ex) {
					this
							.loglnBoth("***ERROR - Failed creating log subdirectories.\n Error: "
									+ ex.getMessage());
					// keep going; a failure to create the log file surfaces later
				}
			}
		}

		// Example: def "d1", host "h1", instance "i2" and target "t1" give
		// src.N.d1.h1.i2.to.t1.log, where N is TOdUtil.getName(depName). Instance "initial" drops
		// the instance part. A null def, host or target gives src.N.log.
		if (def != null && shortHostName != null && target != null) {
			if (instanceName != null && !instanceName.equalsIgnoreCase("initial")) {
				logFilepath = logdir + File.separator + "src" + "." + TOdUtil.getName(depName)
						+ "." + def + "." + shortHostName + "." + instanceName
						+ ".to." + target + "." + "log";
			}
			else {
				logFilepath = logdir + File.separator + "src" + "." + TOdUtil.getName(depName)
						+ "." + def + "." + shortHostName + ".to." + target + "."
						+ "log";
			}
		}
		else {
			logFilepath = logdir + File.separator + "src" + "." + TOdUtil.getName(depName)
					+ "." + "log";
		}

		return logFilepath;
	}

	protected boolean setupLogging() {
		boolean ok = true;

		fLogger = new TLogger();
		fLogger.setLogMode(31);

		// setup the log WRITER to go to a file
		fFileWriter = null;

		// log file rollover vars
		long rollSize = 0;
		boolean needRmLogNameInLogLock = false;
		String rollSuffix = null;

		// The macro log uses the short form src.N.log.
		fLogFilepath = buildLogfilePath(fName, null, null, null, null, true);
		try {
			// perform log file rollover if it is needed
			// get the max log file size
			TLogRulesCfg logRules = this.getDepCfg().getLogRules();
			// Rollover size comes from MaxBytes in the log rules; zero, negative or absent falls
			// back to the server default.
			if (null != logRules) {
				// the roll size is in bytes
				rollSize = logRules.getMaxBytes();
				// if a zero or negative value is specified for MaxBytes,
				// then use the server's default rollover size.
				if (rollSize <= 0) {
					rollSize = TLogUtil.serverCfgRollSize;
				}
			}// end if( null != logRules)
			else {
				rollSize = TLogUtil.serverCfgRollSize;
			}
			try {
				boolean chkDeployLogLock = true;

				rollSuffix = TLogUtil.rollover(fLogFilepath, false, rollSize,
						chkDeployLogLock, TLogUtil.srcMacroLogRollOverLock);
			} catch (TLogUtilException logE) {
				TDeploySvrEngine.log("***ERROR - Failed deployment macro log file "
						+ "rollover for " + fLogFilepath + "\n"
						+ "TLogUtilException: " + logE.getMessage());
				// remove log path from the lock if it is put in.
				if (rollSuffix != null) {
					needRmLogNameInLogLock = true;
					rollSuffix = null;
				}
			}
			if (rollSuffix != null) {
				// macro log file is rolled over; the log path stays in
				// the rollover lock until logging setup is done
				needRmLogNameInLogLock = true;
				TDeploySvrEngine.log("Deployment macro log file rolled to "
						+ fLogFilepath + rollSuffix);
				// MACRO Log file got rolled over
				fAttrs.put("ROLLOVERSUFFIX1", rollSuffix);
			}

			// attach our logger there
			fFileWriter = new TFileLogWriter(fLogFilepath);
			// Every exit after rollover removes the path from srcMacroLogRollOverLock when
			// needRmLogNameInLogLock is set.
			if (null == fFileWriter || fFileWriter.isValid() == false) {
				TDeploySvrEngine.log("***ERROR - Could not create log manager "
						+ "for deployment macro log " + fLogFilepath + "\n"
						+ " Error: null or invalid file writer");
				// remove path from the lock if it is put in
				if (needRmLogNameInLogLock) {
					TLogUtil.rmLogPathInLogLock(fLogFilepath,
							TLogUtil.srcMacroLogRollOverLock);
				}
				if (null != fFileWriter) {
					try {
						fFileWriter.closeNoMsg();
					} catch (IOException ioErr) {
						// ignore
					}
				}
				TDeploySvrEngine.log("***ERROR - Source macro deploy failed "
						+ "in logging setup.");
				return false;
			}// end if ( null == fFileWriter || fFileWriter.isValid() == false )
			fFileWriter.setLogMode(31);

			fLogger.addLogWriter(fFileWriter);

			// 420 = octal 644
			sci.sciJava_ChangeFilePerms(fLogFilepath, 420);

			logBln("Begin logfile [" + fLogFilepath + "] ---------");
			if (rollSuffix != null) {
				// logged after the begin line
				this.log("Previous macro deploy log file renamed to " + fLogFilepath
						+ rollSuffix);
			}

			// remove the rolled over log before return true.
			if (needRmLogNameInLogLock) {
				TLogUtil.rmLogPathInLogLock(fLogFilepath, TLogUtil.srcMacroLogRollOverLock);
			}

		} catch (Exception e) {
			ok = false;
			TDeploySvrEngine.log("***ERROR - Could not create log manager "
					+ "for deployment macro log " + fLogFilepath + "\n" + " Error: "
					+ e.getMessage() + "\n" + TLogUtil.stackTrace(e));
			// remove path from the lock if it is put in
			if (needRmLogNameInLogLock) {
				TLogUtil.rmLogPathInLogLock(fLogFilepath, TLogUtil.srcMacroLogRollOverLock);
			}
			if (null != fFileWriter) {
				try {
					fFileWriter.closeNoMsg();
					fLogger.removeLogWriter(fFileWriter);
				} catch (IOException ioErr) {
					// ignore
				}
			}

			TDeploySvrEngine.log("***ERROR - Source macro deploy failed in logging setup.");
		}// end catch

		return ok;
	}// end setupLogging()

	protected String buildOptionsStr() {
		StringBuffer sb = new StringBuffer();

		String deploytype = (String) fAttrs.get("DEPLOYTYPE");
		String txmode = (String) fAttrs.get("TRANSACTIONAL");
		String reverse = (String) fAttrs.get("REVERSE");
		String multitier = (String) fAttrs.get("MULTITIER");

		// Options are joined with commas in a fixed order. Example: TRANSACTIONAL "true", REVERSE
		// "false", DEPLOYTYPE "101", MULTITIER "false" and simulate on give
		// "transactional,filelist,multitier,simulate". TRANSACTIONAL, REVERSE and DEPLOYTYPE must
		// be set. DEPLOYTYPE 100 adds no type option.
		boolean addComma = false;

		// set transaction option
		if (txmode.equals("true")) {
			sb.append("transactional");
			addComma = true;
		}

		// set reverse option
		if (reverse.equals("true")) {
			if (addComma)
				sb.append(",");
			sb.append("reverse");
			addComma = true;
		}

		// set deploy type option
		int deploytypeInt = Integer.parseInt(deploytype);
		if (deploytypeInt == 102) {
			if (addComma)
				sb.append(",");
			sb.append("tsbased");
			addComma = true;
		}
		else if (deploytypeInt == 103) {
			if (addComma)
				sb.append(",");
			sb.append("dirdiff");
			addComma = true;
		}
		else if (deploytypeInt == 101) {
			if (addComma)
				sb.append(",");
			sb.append("filelist");
			addComma = true;
		}
		else if (deploytypeInt == 106) {
			if (addComma)
				sb.append(",");
			sb.append("areaDiff");
			addComma = true;
		}
		else if (deploytypeInt == 107) {
			if (addComma)
				sb.append(",");
			sb.append("remoteDiff");
			addComma = true;
		}
		else if (deploytypeInt == 108) {
			if (addComma)
				sb.append(",");
			sb.append("payload");
			addComma = true;
		}
		else if (deploytypeInt == 109) {
			if (addComma)
				sb.append(",");
			sb.append("RemoteAction");
			addComma = true;
		}
		// MULTITIER is set only when a node had a next deployment; without it neither multitier
		// option appears.
		if (multitier != null) {
			if (addComma)
				sb.append(",");
			if (multitier.equals("true")) {
				sb.append("multitiertx");
			}
			else {
				sb.append("multitier");
			}
			addComma = true;
		}
		// set simulate option
		if (this.fVerifyPhase) {
			if (addComma)
				sb.append(",");
			sb.append("simulate");
			addComma = true;
		}

		TLocalNodeCfg localNode = this.fDepCfg.getLocalNode();
		// A non-empty key file or CA certificate in the local node adds the matching option, and
		// both may appear.
		if (localNode != null && localNode.getKeyFileString() != null
				&& localNode.getKeyFileString().length() > 0) {
			if (addComma)
				sb.append(",");
			sb.append("40bit-key-enc");
			addComma = true;
		}

		if (localNode != null && localNode.getSSLCaCertificateString() != null
				&& localNode.getSSLCaCertificateString().length() > 0) {
			if (addComma)
				sb.append(",");
			sb.append("SSL");
			addComma = true;
		}

		String opts = sb.toString();
		return opts;
	}

	protected void publishStartEvent() {
		// get out of here right now if event reporting is not enabled
		if (TDeploySvrEngine.fgEventReportingEnabled == false) {
			return;
		}// end if( TDeploySvrEngine.fgEventReportingEnabled == false )

		// get the name of this opendeploy instance
		String instName = System.getProperty("od.inst.name", "initial");

		// Obtain and publish the deployment start event now.
		try {
			TStartEventData startEvent = new TStartEventData();

			startEvent.setDeploymentName(this.fNameAPI);
			startEvent.setDeploymentAppID(this.fAppID);

			startEvent.setDeploymentPathName(this.fName);
			startEvent.setWorkFlowID(this.fWFJobID);
			startEvent.setWorkFlowModelFileName(this.fWFModelFileName);
			startEvent.setControlHubConfSubDir(this.fConfSubDir);
			startEvent.setDeploymentUuid(this.fDepUuid);
			// Example host id: "hostA" for the instance named initial, "hostA (inst2)" for
			// another.
			if (instName.equalsIgnoreCase("initial")) {
				startEvent.setHostId(this.fSourceHost);
			}
			else {
				startEvent.setHostId(this.fSourceHost + " (" + instName + ")");
			}
			startEvent.setStartTime(this.getStartTime());
			startEvent.setStatus("IN-PROGRESS");

			// set deployment options
			startEvent.setOptions(buildOptionsStr());

			// set the user that initiated the deployment
			String owner = (String) fAttrs.get("OWNER");
			if (owner == null) {
				owner = "N/A";
			}
			startEvent.setUser(owner);

			// Prefixes are tested in this order and the first match wins. A job id matching none
			// is reported as scheduler-triggered.
			String trigger = "scheduler";
			if (this.fId.startsWith(TDeploySvrEngine.fManualJobIdPrefix)) {
				trigger = "manual";
			}
			else if (this.fId.startsWith(TDeploySvrEngine.fRouteJobIdPrefix)) {
				trigger = "router";
			}
			// this value will be sent only for
			// OD 4.X submitted deployment
			else if (this.fId.startsWith(TDeploySvrEngine.fManualJobIdPrefix4x)) {
				trigger = "manual4x";
			}
			startEvent.setTrigger(trigger);

			// specify the previous deployment (i.e. - predecessor) in the route this deployment is
			// part of, if any.
			String prevDepUuid = (String) fAttrs.get("PREVDEPUUID");
			if (prevDepUuid != null) {
				startEvent.setPrevDeploymentUuid(prevDepUuid);
			}

			String prevLegLabel = (String) fAttrs.get("PREVDEPLEG");
			if (prevLegLabel != null) {
				startEvent.setPrevLegLabel(prevLegLabel);
			}
			// set only for router deployments
			String routeId = (String) fAttrs.get("ROUTEID");
			if (routeId != null) {
				startEvent.setRouteId(routeId);
			}// end if( routeId != null )

			// set only if this deployment is using an external task id
			if (null != this.fExtTaskID) {
				startEvent.setExternalTaskID(this.fExtTaskID);
			}// end if( null != this.fExtTaskID )

			startEvent.publish();

			this.log("Published start event uuid=[" + this.fDepUuid + "]" + " prevUuid=["
					+ prevDepUuid + "]" + " prevLeg=[" + prevLegLabel + "]");
		} catch (TEventReportingException reportEx) {
			log("TEventReportingException: " + reportEx.getMessage());
		}// end catch
	}// end publishStartEvent()

	protected void publishEndEvent(String statusDetail) {
		// get out of here right now if event reporting is not enabled
		if (TDeploySvrEngine.fgEventReportingEnabled == false) {
			return;
		}// end if( TDeploySvrEngine.fgEventReportingEnabled == false )

		// Obtain and publish the deployment end event now.
		try {
			TEndEventData endEvent = new TEndEventData();
			endEvent.setDeploymentUuid(this.fDepUuid);
			endEvent.setStopTime(new Date());
			String status = "COMPLETED";
			// Only phase 10 is reported as COMPLETED; any other phase is FAILED.
			if (this.currentPhase() != 10) {
				status = "FAILED";
			}
			endEvent.setStatus(status);

			endEvent.setStatusDetail(statusDetail);

			endEvent.publish();

			log("Published end event uuid=[" + this.fDepUuid + "]" + " status=["
					+ status + "]");
		} catch (TEventReportingException reportEx) {
			log("TEventReportingException: " + reportEx.getMessage());
		}// end catch
	}// end publishEndEvent()

	public void run() {
		// Mark the start time of the thread run here
		// rather than when the deployment object is
		// constructed
		super.markStartTime();

		// This deployment is ok to be used by the engine
		fOKToUse = true;

		// Session registration and release of the initiator's session mutex happen at the start of
		// run. When construction fails instead, bookkeepOnFail releases the same mutex.
		if (fManager != null) {
			fManager.addSession(fId + "(" + fName + ")", this);
			// release the pending queue lock
			((TMacroDeployInitiator) fManager).getSessionMutex().release();
		}// end if( fManager != null )

		// Only transactional deployments are serialized, and only for options 1 and 2. Any other
		// option value runs without waiting.
		if (fSerializeDeployments && fDoTransaction) {
			try {
				boolean result = false;
				// option 1: serialize by time, option 2: serialize randomly
				if (fSerializeDeploymentOption == 1) {
					result = doTimeBasedSerialization();
					if (!result)
						throw new Exception("Failed serializing deployment " + fDepUuid);
				}
				else if (fSerializeDeploymentOption == 2) {
					result = doRandomSerialization();
					if (!result)
						throw new Exception("Failed serializing deployment " + fDepUuid);
				}
			} catch (Exception ignoreExp) {
				// bookkeeping for errored deployment
				// decrement the deployment leg count if needed
				if (TDeploySvrEngine.isDeployLegLimit()) {
					// The constructor incremented the leg count by the child count, so the same
					// count is given back before the deployment is abandoned.
					if (!TDeploySvrEngine.decrementDeployLeg(fChildTasks.size())) {
						this.loglnBoth("Decrementing deployment leg failed. \n");
					}
				}

				TMicroDeploy childTask = null;

				String legacySrcCfg = null;

				// The internal config files made by the conversion step are removed because no
				// child will run to use them.
				for (int i = 0; i < fChildTasks.size(); i++) {
					childTask = (TMicroDeploy) fChildTasks.elementAt(i);
					legacySrcCfg = childTask.getLegacyFileAbsolutePath();
					if (null != legacySrcCfg) {
						File tmpfile = new File(legacySrcCfg);
						if (tmpfile.exists()) {
							this.log("Deleting the internal config file = "
									+ legacySrcCfg);
							tmpfile.delete();
						}
					}
				}// end for (int i = 0; i < fChildTasks.size(); i++)

				closeMacroLog();
				setPhase(11);
				fHistory.addElement(new THistoryEntry(currentPhaseStr(), null));
				if (fManager.addCompletedSession(fName, this)) {
					this.loglnBoth("Completed session queue capacity reached.  "
							+ "Removed oldest session.\n");
				}
				fManager.removeSession(fId + "(" + fName + ")");
				fDeployGroup = "COMPLETED";
				if (fManager.getPendingSession(fName) != null) {
					this.loglnBoth("Pending deployment " + fName
							+ " detected. Will start up " + "after this one is completed\n");
				}// end if( fManager.getPendingSession( this.fName ) != null )
				String errMsg = "Deployment Aborted for " + fDepUuid;
				this.loglnBoth("***ERROR - " + errMsg);
				TAgentException ae0 = new TAgentException("AGENT_INITIATOR_FAILED");
				ae0.setDetails(errMsg);
				// run declares no checked exceptions, so TAgentException is unchecked. It ends
				// this thread without publishing start or end events and without starting any
				// child.
				throw ae0;
			}// end catch (Exception ignoreExp)
		}

		// publish the deployment start event
		this.publishStartEvent();

		// Each filelist parameter collected during conversion goes to the child whose internal
		// deployment name matches. Children without a match are given none here.
		if (fFilelistParm != null) {

			if (fFilelistParm.size() > 0) {
				for (int i = 0; i < fFilelistParm.size(); i++) {
					TFilelistCreateParm microFilelistParm = (TFilelistCreateParm) fFilelistParm
							.elementAt(i);
					for (int j = 0; j < fChildTasks.size(); j++) {
						TMicroDeploy childTask = (TMicroDeploy) fChildTasks.elementAt(j);
						if (microFilelistParm.getInternalDepName().equals(
								childTask.fInternalDepName)) {
							childTask.fFilelistParm = microFilelistParm;
						}// end if
					}
				}
			}
			else {
				logBoth("No need to create payload filelists - no entry");
			}
		}
		else {
			logBoth("No need to create payload filelists - no vector");
		}
		String statusDetail = null;
		// All children share the phase barrier and the post-disconnect barrier, each sized to the
		// child count, so a barrier action runs only once every child has arrived. A child that
		// fails to start is only logged.
		for (int i = 0; i < fChildTasks.size(); i++) {
			// Get the next child to deploy to
			TMicroDeploy childTask = (TMicroDeploy) fChildTasks.elementAt(i);

			try {
				// Create a new thread
				Thread t = new Thread(childTask);

				// Store the thread reference
				childTask.setThread(t);

				// Give the child task a reference to the latch and barrier
				// synchronization objects
				childTask.setBarrier(fBarrier);

				// Give the child task a reference to the odddBarrier synchronization
				// object
				childTask.setOdddBarrier(fOdddBarrier);

				// Give the child task a reference to the odddLatch synchronization
				// object
				childTask.setOdddLatch(fOdddLatch);

				// pass in the post disconnect barrier
				childTask.setPostDisConnectBarrier(fPostDisConnectBarrier);

				if (null != this.fMultiTierLatch) {
					// Give the child task a reference to the multiBarrier
					// synchronization object
					childTask.setMultiBarrier(fMultiBarrier);
				}// end if (null != this.fMultiTierLatch)

				// Start execution of the child job
				this.log("Starting internal deployment " + childTask.getId() + ", "
						+ t.getName());
				t.start();
			}// end try {
			catch (Exception e1) {
				this
						.logln("***ERROR - Failed starting source microdeploy child.\n Error: "
								+ TLogUtil.stackTrace(e1));
			}// end catch
		}// end for (int i=0; i < fChildTasks.size(); i++)

		try {
			// block and wait until we finish
			this.log("Waiting for " + fChildTasks.size()
					+ " children to complete phases");
			// Blocks until fLatch is released, either through TTransitionActions, which was given
			// the latch, or directly by signalCompletion. An already released Latch returns
			// immediately.
			if (fLatch != null) {
				fLatch.acquire();
			}

			this.log("All " + fChildTasks.size()
					+ " children completed their phases");

			// Down-revision and reverse deployments do not wait for the post-disconnect action.
			// All others block until fPostDisConnectLatch is released.
			if (this.fOd4x || this.fIsReverse) {
				// no need to do anything
			}
			else {
				// now wait for the disconnect
				this.log("Waiting for " + fChildTasks.size()
						+ " children for completion of  disconnect  routine");
				if (fPostDisConnectLatch != null) {
					fPostDisConnectLatch.acquire();
				}
				this.log("Post DisConnect routine completed");
			}

			if (null != fManager) {
				// bookkeeping for completed deployment
				if (this.fDoTransaction == false || this.fOd4x) {
					// for all the children, see if they are complete
					boolean statflag = false;
					// For non-transactional or down-revision runs the parent phase is derived
					// here. It becomes 10 if at least one child is at phase 10 or redirected, else
					// 11, and any other child marks failed items. Example: three children with one
					// failed give phase 10 with failed items; all three failed give phase 11.
					// Transactional runs keep the phase set elsewhere.
					for (int i = 0; i < fChildTasks.size(); i++) {
						TMicroDeploy childTask = (TMicroDeploy) fChildTasks.elementAt(i);
						if (childTask.currentPhase() != 10
								&& childTask.redirected() == false) {
							setFailedItems(true);
						}
						else {
							statflag = true;
						}
					}
					if (statflag) {
						setPhase(10);
					}
					else {
						setPhase(11);
					}
				}

				if (fStopDeploymentDone) {
					fHistory
							.addElement(new THistoryEntry("task-cancel", null));
					TDeploySvrEngine.logBln("** CANCELLED ** sending deployment "
							+ fName);
				}

				// remove it from the Active Queue, add it to the Completed Queue
				// for later monitor read
				if (fManager.addCompletedSession(fName, this)) {
					this.loglnBoth("Completed session queue capacity reached.  "
							+ "Removed oldest session.\n");
				}
				fManager.removeSession(fId + "(" + fName + ")");
				fDeployGroup = "COMPLETED";
				if (fManager.getPendingSession(fName) != null) {
					this.loglnBoth("Pending deployment " + fName
							+ " detected. Will start up " + "after this one is completed\n");
				}// end if( fManager.getPendingSession( this.fName ) != null )
			}
		} catch (InterruptedException e2) {
			this.loglnBoth("***ERROR - Latch.acquire():" + e2.getMessage() + "\n"
					+ TLogUtil.stackTrace(e2));
		}

		// release the multi-tier proceed lock if the multi-tier barrier was never entered
		if (fMultiTier && !fEnteredMultiBarrier) {
			// When no child entered the multi-tier barrier, whatever waits on fProceedLock is
			// released here instead.
			if (null != this.fProceedLock) {
				this.fProceedLock.release();
			}

			log(" After fProceed Lock release ");

		}// end if ( fMultiTier && !fEnteredMultiBarrier )

		// The start time was re-marked at the top of run, so the elapsed time covers any
		// serialization wait as well as the child runs.
		super.markEndTime();
		log("Job ID=" + fId + "   Deployment=" + fName + "   Elapsed Time="
				+ super.getElapsedTime() + " ms <<<");

		// publish the deployment end event
		if (isNonTxWithFailedItems() == true) {
			statusDetail = "has-failed-items";
		}
		this.publishEndEvent(statusDetail);

		// delete the temp file created when propagating od server generated
		// deployment cfg
		String routedMultiTier = (String) fAttrs.get("ROUTEDMULTITIER");
		// The file named by TMPROUTEDFILENAME is deleted only for routed multi-tier runs.
		if (routedMultiTier != null && routedMultiTier.equals("true")) {
			String fTmpFileName = (String) fAttrs.get("TMPROUTEDFILENAME");
			if (fTmpFileName != null) {
				logln("Deleting the tmp file = " + fTmpFileName);
				File tmpfile = new File(fTmpFileName);
				if (tmpfile.exists()) {
					tmpfile.delete();
				}
			}
		}
		this.closeMacroLog();
		// decrement the deployment leg counter if leg limiting is on
		if (TDeploySvrEngine.isDeployLegLimit()) {
			// Matches the constructor's increment by the child count.
			boolean decrementStatus = TDeploySvrEngine
					.decrementDeployLeg(fChildTasks.size());
			if (!decrementStatus) {
				this.loglnBoth("Decrementing deployment leg failed. \n");
			}
		}
		TMacroDeployInitiator initiator = (TMacroDeployInitiator) fManager;
		// Pending sessions under the same name start last, after this one has moved to the
		// completed queue. fManager must be a TMacroDeployInitiator here.
		initiator.startPendingSession(this.fName);
	}// end run()

	public void closeMacroLog() {
		// Closing the macro log also releases this deployment's serialized paths and wakes queued
		// deployments. Every exit that closes the log, including constructor failures, therefore
		// frees the queues for others.
		if (fSerializeDeployments && fDoTransaction) {
			if (fSerializeDeploymentOption == 1) {
				notifyTimeBasedSerializedDeployments();
			}
			else if (fSerializeDeploymentOption == 2) {
				notifyRandomlySerializedDeployments();
			}
		}
		logln("End logfile [" + fLogFilepath + "]");
		try {
			if (null != fFileWriter) {
				fFileWriter.closeNoMsg();
				fLogger.removeLogWriter(fFileWriter);
			}// end if (null != fFileWriter)
		} catch (IOException ioErr) {
			// ignore
		}
	}

	public boolean getMultiTier() {
		return fMultiTier;
	}

	// sync for DNRs
	public synchronized Mutex getDnrMutex() {
		// Synchronized so a value set by one child thread is seen by the others.
		return this.fDnrMutex;
	}

	public synchronized boolean getPreConnDnrHasRun() {
		return this.fPreConnDnrHasRun;
	}

	public synchronized void setPreConnDnrHasRun(boolean b) {
		this.fPreConnDnrHasRun = b;
	}

	public synchronized boolean getPostDiscDnrHasRun() {
		return this.fPostDiscDnrHasRun;
	}

	public synchronized void setPostDiscDnrHasRun(boolean b) {
		this.fPostDiscDnrHasRun = b;
	}

	// ODDD methods
	public boolean isOdddDeployment() {
		return this.fIsOddd;
	}

	// directory for temporary files under the OpenDeploy instance home
	public String getTmpFileDir() {
		// Resolves to <instance home>/db.
		String dirPath = TDeploySvrEngine.getOdInstHome() + File.separator + "db";
		return dirPath;
	}

	// Time-based deployment serialization support.
	// Registers all target paths of this deployment in the path registry,
	// failing if the maximum queue length or the maximum number of queues
	// would be exceeded, then waits in each queue until notified.
	public boolean doTimeBasedSerialization() {
		TMicroDeploy childTask = null;
		String hostName = null;
		Vector targetDirs = null;
		String targetPath = null;
		String lockObject = null;
		String registeredPath = null;
		String rcvrPathKey = null;
		Vector deploymentVector = null;
		String pathStr = null;
		String errMsg = null;
		String legacySrcCfg = null;
		int i = 0, j = 0;
		int curIndex = 0;
		int reqdRegistrySize = 0;
		try {
			int myIndex = 0;
			boolean mustWait = false;
			// All queue checks and registrations for every child happen under the class-wide
			// fRegistryLock, so two deployments cannot interleave entries while this one is still
			// deciding whether it fits. The waiting below runs outside this lock.
			synchronized (fRegistryLock) {
				fUniqueLockObjects = new Vector();
				for (i = 0; i < fChildTasks.size(); i++) {
					// Get the next child
					childTask = (TMicroDeploy) fChildTasks.elementAt(i);
					hostName = childTask.getTargetHostname();
					targetDirs = childTask.getTargetAreas();
					for (j = 0; j < targetDirs.size(); j++) {
						targetPath = (String) (targetDirs.get(j));
						// first check for the length of the deployment
						// queue for that path
						registeredPath = ((TSerializeDeploymentByTime) fPathRegistry)
								.getRegisteredPath(hostName, targetPath);
						rcvrPathKey = hostName + registeredPath;
						deploymentVector = ((TSerializeDeploymentByTime) fPathRegistry)
								.getDeploymentVector(rcvrPathKey);
						// the vector may not be there when
						// first deployment comes
						if (null != deploymentVector) {
							// Queue-length rule: joining must leave the queue at no more than
							// fSerializedMaxQueuelength entries. Example: with a limit of 3, a
							// queue already holding 3 entries gives 3 < 4 and fails, while one
							// holding 2 gives 3 < 3 and passes.
							if (this.fSerializedMaxQueuelength < deploymentVector.size() + 1) {
								errMsg = "Size of queue for target path \""
										+ targetPath
										+ "\" for child ["
										+ i
										+ "] in receiver \""
										+ hostName
										+ "\" is "
										+ (deploymentVector.size() + 1)
										+ " which exceeds the maximum queue size of "
										+ this.fSerializedMaxQueuelength
										+ " and is being failed";
								// roll-back all the entries in the registry
								for (int k = i; k >= 0; k--) {
									// roll-back all the paths registered
									// till now for this child
									childTask = (TMicroDeploy) fChildTasks.elementAt(k);
									hostName = childTask.getTargetHostname();
									targetDirs = childTask.getTargetAreas();
									// Rollback walks back from the failing child to child 0. For
									// the failing child only the j paths already registered are
									// undone; for earlier children all of them are. curIndex is
									// decremented so each deRegisterPath gets the lock object
									// registered for that path, in reverse order.
									for (int l = (k == i ? j : targetDirs.size()) - 1; l >= 0; l--) {
										targetPath = (String) targetDirs.get(l);
										// remove from the registry
										lockObject = (String) fUniqueLockObjects.get(--curIndex);
										((TSerializeDeploymentByTime) fPathRegistry)
												.deRegisterPath(hostName, targetPath, lockObject);
									}// end for (int l = j-1; l >= 0; l--)
								}// end for (int k = i; k >= 0; k--)
								childTask = (TMicroDeploy) fChildTasks.elementAt(i);
								hostName = childTask.getTargetHostname();
								targetDirs = childTask.getTargetAreas();
								targetPath = (String) (targetDirs.get(j));
								loglnBoth("***ERROR - " + errMsg);
								return false;
							}// end if ( this.fSerializedMaxQueuelength <
							// deploymentVector.size() + 1 )
						}// end if (null != deploymentVector)
						// no queue yet for this receiver and path: a new one
						// will be added to the registry
						else {
							// include this new entry in the next checking
							reqdRegistrySize++;
							// fail if the registry would exceed the
							// maximum number of deployment queues
							if (this.fSerializedMaxDeploymentQueues < (((TSerializeDeploymentByTime) fPathRegistry)
									.getRegistrySize() + reqdRegistrySize)) {
								// Reached when the queues already in the registry plus the
								// reqdRegistrySize new ones this deployment needs exceed
								// fSerializedMaxDeploymentQueues. Example: a limit of 10, 9 queues
								// registered and 2 new paths needed gives 10 < 11, so the
								// deployment fails after rolling back what it registered.
								errMsg = "Serialized deployment "
										+ this.fName
										+ " queue requirement exceeds the "
										+ "maximum allowable number of deployment "
										+ "queues and is being failed";
								// roll-back all the entries in the registry
								for (int k = i; k >= 0; k--) {
									// roll-back all the paths registered
									// till now for this child
									childTask = (TMicroDeploy) fChildTasks.elementAt(k);
									hostName = childTask.getTargetHostname();
									targetDirs = childTask.getTargetAreas();
									for (int l = (k == i ? j : targetDirs.size()) - 1; l >= 0; l--) {
										targetPath = (String) targetDirs.get(l);
										// remove from the registry
										lockObject = (String) fUniqueLockObjects.get(--curIndex);
										log("Deregistering " + targetPath);
										((TSerializeDeploymentByTime) fPathRegistry)
												.deRegisterPath(hostName, targetPath, lockObject);
									}// end for (int l = j-1; l >= 0; l--)
								}// end for (int k = i; k >= 0; k--)
								childTask = (TMicroDeploy) fChildTasks.elementAt(i);
								hostName = childTask.getTargetHostname();
								targetDirs = childTask.getTargetAreas();
								targetPath = (String) (targetDirs.get(j));
								loglnBoth("***ERROR - " + errMsg);
								return false;
							}
						}
						// a unique lock object per registered path; this
						// deployment waits on it until notified
						lockObject = new String(fDepUuid);
						// The lock object above is built with new String, so each registered path
						// gets its own monitor even though every entry of this deployment has the
						// same uuid text. Waits on different paths therefore never share a
						// monitor.
						fUniqueLockObjects.addElement(lockObject);
						curIndex++;
						((TSerializeDeploymentByTime) fPathRegistry)
								.checkPathRegistryAndAdd(hostName, targetPath, lockObject);
					}// end for (j = 0; j < targetDirs.size(); j++)
				}// end for (i=0; i < fChildTasks.size(); i++)
				// The second pass restarts at child 0 with curIndex 0. It visits paths in the same
				// order as the registration pass, so it picks up the matching lock object for each
				// one.
				myIndex = 0;
				curIndex = 0;
				mustWait = false;
				i = 0;
			}// end synchronized(fRegistryLock)
			// The waiting pass holds no registry lock. A deployment waits in each of its queues in
			// turn and proceeds only after passing the wait in every queue it registered in.
			for (; i < fChildTasks.size(); i++) {
				// Get the next child
				childTask = (TMicroDeploy) fChildTasks.elementAt(i);
				hostName = childTask.getTargetHostname();
				targetDirs = childTask.getTargetAreas();
				for (j = 0; j < targetDirs.size(); j++) {
					targetPath = (String) targetDirs.get(j);
					mustWait = false;
					registeredPath = ((TSerializeDeploymentByTime) fPathRegistry)
							.getRegisteredPath(hostName, targetPath);
					rcvrPathKey = hostName + registeredPath;
					deploymentVector = ((TSerializeDeploymentByTime) fPathRegistry)
							.getDeploymentVector(rcvrPathKey);
					// the registry must contain the queue added above
					if (null == deploymentVector) {
						// A missing queue here means the registry no longer holds what the
						// registration pass added. The deployment is then failed rather than run
						// without serialization.
						return false;
					}
					// get the unique object corresponding to this deployment
					lockObject = (String) fUniqueLockObjects.get(curIndex++);
					// synchronized on the lock object as we have to wait on them
					while (true) {
						synchronized (lockObject) {
							// compute the index in the queue under this object's lock
							synchronized (this) {
								// Vector.indexOf compares with equals, so it finds the first entry
								// whose uuid text matches this deployment, not necessarily this
								// exact lock object.
								myIndex = deploymentVector.indexOf(lockObject);
								// At the head of the queue (index 0), or absent from it (-1),
								// there is nothing to wait for.
								if (myIndex <= -1 || myIndex == 0) {
									log("My index is "
											+ myIndex
											+ " in the queue of target path \""
											+ targetPath
											+ "\" for child ["
											+ i
											+ "] in receiver \""
											+ hostName
											+ "\". Moving on...");
									break;
								}
								// Waiting is skipped when the preceding entry carries the same
								// uuid text. Any other predecessor means another deployment is
								// ahead in this queue.
								if (((String) deploymentVector.get(myIndex))
										.equals(((String) deploymentVector
												.get(myIndex - 1)))) {
									mustWait = false;
								}
								else {
									mustWait = true;
								}
							}
							if (!mustWait) {
								continue;
							}
							// this Macro Deploy waits in this queue
							// till it gets notified by other completing
							// deployments
							log("WAITING in queue of target path \""
									+ targetPath + "\" for child [" + i
									+ "] in receiver \"" + hostName
									+ "\" till Notified");
							// wait releases only the monitor of lockObject. It returns when
							// notifyTimeBasedSerializedDeployments notifies this same object after
							// the entry ahead is deregistered.
							lockObject.wait();
						}// end synchronized (lockObject)
						break;
					}// end while(true)
				}// end for(j=0; j < targetDirs.size(); j++)
			}// end for(; i < fChildTasks.size(); i++)
			return true;
		} catch (Exception ieExp) {
			log("***ERROR - Got exception when registering target path \"" + targetPath
					+ "\" for child [" + i + "] in receiver \"" + hostName + "\"");
			log("***ERROR - " + TLogUtil.stackTrace(ieExp));
		}
		return false;
	}// end doTimeBasedSerialization()

	public void notifyTimeBasedSerializedDeployments() {
		TMicroDeploy childTask = null;
		String hostName = null;
		Vector targetDirs = null;
		String registeredPath = null;
		String rcvrPathKey = null;
		Vector deploymentVector = null;
		String targetPath = null;
		String lockObject = null;
		int curIndex = 0;
		boolean endLoop = false;
		// Release walks children and paths in registration order and takes lock objects by the
		// same curIndex sequence, so each deRegisterPath uses the object registered for that path.
		for (int i = 0; i < fChildTasks.size() && !endLoop; i++) {
			// Get the next child
			childTask = (TMicroDeploy) fChildTasks.elementAt(i);
			hostName = childTask.getTargetHostname();
			targetDirs = childTask.getTargetAreas();
			for (int j = 0; j < targetDirs.size(); j++) {
				try {
					targetPath = (String) targetDirs.get(j);
					registeredPath = ((TSerializeDeploymentByTime) fPathRegistry)
							.getRegisteredPath(hostName, targetPath);
					rcvrPathKey = hostName + registeredPath;
					deploymentVector = ((TSerializeDeploymentByTime) fPathRegistry)
							.getDeploymentVector(rcvrPathKey);
					if (null != deploymentVector) {
						// Once every registered lock object has been consumed, the remaining paths
						// were never registered, so the walk stops.
						if (curIndex >= this.fUniqueLockObjects.size()) {
							endLoop = true;
							break;
						}
						lockObject = (String) fUniqueLockObjects.get(curIndex++);
						// Deregistration and wake-up happen under fRegistryLock, so no other
						// deployment can register or check queues halfway through.
						synchronized (fRegistryLock) {
							// remove from the registry
							if (((TSerializeDeploymentByTime) fPathRegistry)
									.deRegisterPath(hostName, targetPath, lockObject)) {
								// Only the new head of the queue is woken. notify requires holding
								// the monitor of the object it is called on, hence the
								// synchronized block on firstElement.
								if (!deploymentVector.isEmpty()) {
									// notify the next deployment waiting in the queue
									synchronized (deploymentVector.firstElement()) {
										log("Notifying next deployment thread "
												+ ((String) (deploymentVector.firstElement()))
												+ " in queue " + rcvrPathKey + " to wake up");
										((String) (deploymentVector.firstElement())).notify();
									}
								}
							}// end if( deRegisterPath( hostName, targetPath, lockObject ) )
						}// end synchronized(fRegistryLock)
					}// end if (null != deploymentVector)
				} catch (Exception ignoreExp) {
					// ignore
				}
			}// end for (int j = 0; j < targetDirs.size(); j++)
		}// end for(int i=0; i < fChildTasks.size() && !endLoop; i++)
	}// end notifyTimeBasedSerializedDeployments()

	// Random deployment serialization support
	public boolean doRandomSerialization() {
		TMicroDeploy childTask = null;
		String hostName = null;
		Vector targetDirs = null;
		String targetPath = null;
		int i = 0, j = 0;
		Timer timer = null;
		TOneShot oneShot = null;
		boolean isRegistered = false;
		try {
			// we need to start keeping count of time here if the wait time out is set
			if (this.fSerializedDeploymentMaxWaitTime != 0) {
				// The one-shot timer measures the whole wait across all retries. A maximum wait
				// time of 0 means no timer and unbounded waiting.
				timer = new Timer();
				oneShot = new TOneShot();
				timer.schedule(oneShot, this.fSerializedDeploymentMaxWaitTime);
			}
			// The check pass registers nothing. Any path already held sends the whole deployment
			// to wait and rescan, so a deployment never holds some paths while blocked on others.
			synchronized (fRegistryLock) {
			for (i = 0; i < fChildTasks.size(); i++) {
				// Get the next child
				childTask = (TMicroDeploy) fChildTasks.elementAt(i);
				hostName = childTask.getTargetHostname();
				targetDirs = childTask.getTargetAreas();
				for (j = 0; j < targetDirs.size(); j++) {
					targetPath = (String) targetDirs.get(j);
					// first check only if the path is already registered
					// and don't register it till we know all other paths
					// can be registered
					isRegistered = ((TSerializeDeploymentRandom) fPathRegistry)
							.isPathAlreadyRegistered(hostName, targetPath, fDepUuid);
					if (isRegistered) {
						log("Didn't get target path \"" + targetPath + "\" for child ["
								+ i + "] in receiver \"" + hostName + "\"");
						log("WAITING....till " + this.fSerializedDeploymentMaxWaitTime
								+ " milli-seconds or when Notified");
						// lock on the lock
						synchronized (fRegistryLock) {
							// wait for the maximum specified time
							if (this.fSerializedDeploymentMaxWaitTime != 0) {
								// wait releases fRegistryLock completely, even though both the
								// outer and this nested block hold it, so other deployments can
								// register, finish and notify. After a timed wait, the one-shot
								// timer decides whether the total budget is spent, not this single
								// wait.
								fRegistryLock.wait(this.fSerializedDeploymentMaxWaitTime);
								// check if the timer has expired
								if (oneShot.hasExpired()) {
									String errMsg = "Serialized deployment " + this.fName
											+ " has timed-out and is being failed";
									loglnBoth("***ERROR - " + errMsg);
									return false;
								}// end if(oneShot.hasExpired())
							}// end if(this.fSerializedDeploymentMaxWaitTime != 0)
							else // no timeout checking
							{
								fRegistryLock.wait();
							}// end else
							// now after wait is over, go back again for checking
							// the paths for this deployment
							i = -1;
							// With i set to -1 just above, this break leaves the path loop and the
							// outer i++ restarts the scan at child 0. Paths checked before the
							// wait may have been taken in the meantime.
							break;
						}// end synchronized(fRegistryLock)
					}// end if(isRegistered)
				}// end for (j = 0; j < targetDirs.size(); j++)
			}// end for (i=0; i < fChildTasks.size(); i++)
			// Reached only after a full scan found no path held, and still under fRegistryLock, so
			// every path is registered at once with no other deployment slipping in.
			for (i = 0; i < fChildTasks.size(); i++) {
				// Get the next child
				childTask = (TMicroDeploy) fChildTasks.elementAt(i);
				hostName = childTask.getTargetHostname();
				targetDirs = childTask.getTargetAreas();
				for (j = 0; j < targetDirs.size(); j++) {
					targetPath = (String) targetDirs.get(j);
					// all paths can be registered at this point
					((TSerializeDeploymentRandom) fPathRegistry).registerPath(hostName,
							targetPath, fDepUuid);
					log("Got target path \"" + targetPath + "\" for child [" + i
							+ "] in receiver \"" + hostName + "\"");
				}// end for (j = 0; j < targetDirs.size(); j++)
			}// end for (i=0; i < fChildTasks.size(); i++)
			}// end synchronized(fRegistryLock)
			return true;
		} catch (Exception ieExp) {
			log("***ERROR - Got exception when registering target path \"" + targetPath
					+ "\" for child [" + i + "] in receiver \"" + hostName + "\"");
			log("***ERROR - " + TLogUtil.stackTrace(ieExp));
		}
		return false;
	}// end doRandomSerialization()

	public void notifyRandomlySerializedDeployments() {
		TMicroDeploy childTask = null;
		String hostName = null;
		Vector targetDirs = null;
		String targetPath = null;
		for (int i = 0; i < fChildTasks.size(); i++) {
			try {
				// Get the next child
				childTask = (TMicroDeploy) fChildTasks.elementAt(i);
				hostName = childTask.getTargetHostname();
				targetDirs = childTask.getTargetAreas();
				for (int j = 0; j < targetDirs.size(); j++) {
					targetPath = (String) targetDirs.get(j);
					((TSerializeDeploymentRandom) fPathRegistry).deRegisterPath(hostName,
							targetPath, fDepUuid);
				}// end for (int j = 0; j < targetDirs.size(); j++)
			} catch (Exception ignoreExp) {
				// ignore
			}
		}// end for(int i=0; i < fChildTasks.size(); i++)
		// wake up one thread waiting on fRegistryLock
		synchronized (fRegistryLock) {
			// notify wakes one waiter, which then rescans all of its paths. Other waiters stay
			// asleep until the next deployment finishes or their timed wait runs out.
			fRegistryLock.notify();
			log("Notifying next thread in waiting to wake up");
		}
	}// end notifyRandomlySerializedDeployments()

	public static void main(String[] args) throws Exception {
		System.out.println(new Date() + " -- Testing TMacroDeploy");
		System.out.println("Firing off 3 children");
		Vector childTasks = new Vector();
		TMicroDeployStub child1 = new TMicroDeployStub("a", null, null, null, null);
		TMicroDeployStub child2 = new TMicroDeployStub("b", null, null, null, null);
		TMicroDeployStub child3 = new TMicroDeployStub("c", null, null, null, null);
		childTasks.addElement(child1);
		childTasks.addElement(child2);
		childTasks.addElement(child3);

		System.out.println(new Date() + " -- Testing TMacroDeploy DONE");
	}// end main()

}
