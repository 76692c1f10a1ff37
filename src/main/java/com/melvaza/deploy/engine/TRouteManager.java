package com.melvaza.deploy.engine;

import com.melvaza.config100.TDeployNRouteConfiguration;
import com.melvaza.config100.TDeploymentConfiguration;
import com.melvaza.config100.TNodesConfiguration;
import com.melvaza.config100.TRouteObjectCfg;
import com.melvaza.config100.TRouteParamDefCfg;
import com.melvaza.config100.TRouteParamDnrCfg;
import com.melvaza.config100.TRouteParamNotifyCfg;
import com.melvaza.config100.TRouteParamOptionsCfg;
import com.melvaza.config100.TRouteParamsConfiguration;
import com.melvaza.config100.TRoutesConfiguration;
import com.melvaza.deploy.util.TLogUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Turns a route deployment into a client deployment configuration file, either on the source
 * server or on a hub that receives a forwarded route definition.
 */
public class TRouteManager extends TPhasedTask {

	private static boolean fDEBUG = false;

	private String fODHome;
	private String fHostName;
	protected TDeploymentConfiguration fDepCfg;
	protected TRouteParamNotifyCfg fNotify;
	protected HashMap fDnr;
	protected TRouteParamOptionsCfg fOptions; // filters, transferRules, permissionRules
	protected String fSrcPath; 				 // local path on source server
	protected String fType; 					// production, qa
	protected HashMap fBuckets;				// by target node
	protected HashMap fTargetList;			// list of target nodes
	protected String fCname;
	protected String fPath;
	protected TNodesConfiguration fNodes;
	protected TRoutesConfiguration fRoutes;
	protected String fNodesFileName;
	protected String fRoutesFileName;
	protected HashMap fOptionsHashMap;


	
	/**
	 * Creates new TRouteManager
	 *
	 */
	public TRouteManager() {
		super();
		debug("no-op constructor");

		fODHome = null;
		fHostName = null;
		fDepCfg = null;
		fNotify = null;
		fDnr = null;
		fOptions = null;
		fSrcPath = null;
		fType = null;
		fBuckets = null;
		fTargetList = null;
		fCname = null;
		fPath = null;
		fNodes = null;
		fRoutes = null;
		fNodesFileName = null;
		fRoutesFileName = null;
		fOptionsHashMap = null;
	}

	public void setCname(String val)  {
		debug("setCname(" + val + ")");
		fCname = val;
	}
	public String getCname() {
		debug("getCname() => " + fCname);
		return fCname;
	}

	public void setDnr(HashMap hm)  {
		debug("setDnr");
		fDnr = hm;
	}
	public HashMap getDnr() {
		debug("getDnr");
		return fDnr;
	}

	public void setHostName(String val)  {
		debug("setHostName(" + val + ")");
		fHostName = val;
	}
	public String getHostName() {
		debug("getHostName() => " + fHostName);
		return fHostName;
	}

	public void setNotify(TRouteParamNotifyCfg theObj)  {
		debug("setNotify");
		// A null argument is ignored and the previous notify settings are kept.
		if (theObj != null)
			fNotify = theObj;
	}
	public TRouteParamNotifyCfg getNotify() {
		debug("getNotify");
		return fNotify;
	}

	public void setNodes(TNodesConfiguration val)  {
		debug("setNodes");
		fNodes = val;
	}
	public TNodesConfiguration getNodes() {
		debug("getNodes");
		return fNodes;
	}

	public void setNodesFileName(String val)  {
		debug("setNodesFileName(" + val + ")");
		fNodesFileName = val;
	}
	public String getNodesFileName() {
		debug("getNodesFileName() => " + fNodesFileName);
		return fNodesFileName;
	}

	public void setODHome(String val)  {
		debug("setODHome(" + val + ")");
		fODHome = val;
	}
	public String getODHome() {
		debug("getODHome() => " + fODHome);
		return fODHome;
	}

	public void setOptions(TRouteParamOptionsCfg theObj)  {
		debug("setOptions");
		fOptions = theObj;
	}
	public TRouteParamOptionsCfg getOptions() {
		return fOptions;
	}

	public void setPath(String val)  {
		debug("setPath(" + val + ")");
		// Backslashes become forward slashes, so C:\web\docs is stored as C:/web/docs. A null
		// value throws.
		String path = val.replace('\\','/');
		fPath = path;
	}
	public String getPath() {
		debug("getPath() => " + fPath);
		return fPath;
	}

	public void setRoutesFileName(String val)  {
		debug("setRoutesFilesName(" + val + ")");
		fRoutesFileName = val;
	}
	public String getRoutesFileName() {
		debug("getRoutesFileName() => " + fRoutesFileName);
		return fRoutesFileName;
	}

	public void setOptionsHashMap(HashMap val)  {
		debug("setOptionsHashMap()");
		fOptionsHashMap = val;
	}
	public HashMap getOptionsHashMap() {
		debug("getOptionsHashMap()");
		return fOptionsHashMap;
	}

	public void setRoutes(TRoutesConfiguration val)  {
		debug("setRoutes");
		fRoutes = val;
	}
	public TRoutesConfiguration getRoutes() {
		debug("getRoutes");
		return fRoutes;
	}

	public void setSrcPath(String val)  {
		debug("setSrcPath(" + val + ")");
		fSrcPath = val;
	}
	public String getSrcPath() {
		debug("getSrcPath() => " + fSrcPath);
		return fSrcPath;
	}

	public void setTargetList(HashMap hm)  {
		debug("setTargetList");
		fTargetList = hm;
	}
	public HashMap getTargetList() {
		debug("getTargetList");
		return fTargetList;
	}

	public void setType(String val)  {
		debug("setType(" + val + ")");
		// Any value other than exactly "qa" is stored as "production", including "QA". A null
		// value throws.
		if (!val.equals("qa"))
			val = "production";
		fType = val;
	}
	public String getType() {
		debug("getType() => " + fType);
		return fType;
	}



	///////////// Route processing methods for the source server. ///////////////////

	/**
	 * Main method responsible for processing a Route deployment from the
	 * source server.
	 * @param	drcPath		Local path to DRC file.
	 * @param	odhome		odhome of source server.
 	 * @param	hostName	Name of source server.
 	 * @param	odNodes		Nodes of client servers.
 	 * @param	parameters	Dictionary of extra data from the server.  Mostly specified in the DRC.
  	 *
	 * @return	The client server file name.
	 */
    public String processSource(String drcName, String drcPath, String odhome, String hostName, TNodesConfiguration odNodes, Dictionary parameters) {
    	TDeploymentConfiguration tdc;

		try {
			tdc = new TDeploymentConfiguration (drcPath, parameters, odNodes, odhome, this.fLogger);
	 	} catch (FileNotFoundException e) {
			TDeploySvrEngine.log ("***ERROR - Route deployment config file "+InQuotes(drcPath)+" not found "+
									"on source server.\n"+
									"   Error: "+e.getMessage()+"\n"+
									TLogUtil.stackTrace (e));
			return null;
		}
		if (!tdc.isValid()) {
			TDeploySvrEngine.log ("***ERROR - Failed to process routing config file "+InQuotes(drcPath)+" on "+
									 "source server.");
			return null;
		}
		setHostName (hostName);
		setODHome (odhome);
		if (tdc.getRouteInfo() == null) {
			TDeploySvrEngine.log ("***ERROR - Found null route information object on source server.");
			return null;
		}
		TRouteObjectCfg rtObj = tdc.getRouteInfo().getRouteObject ();
		if (rtObj == null) {
			TDeploySvrEngine.log ("***ERROR - Found null route objecton source server.");
			return null;
		}
		setType (rtObj.getType());
		setSrcPath (rtObj.getSrcPath());
		String fn = tdc.getRouteInfo().getNodesFileName();

		// Use embedded nodes file.
		if (!fn.equals("odnodes.xml")) {
			String odnodes = odhome + File.separator + "etc" + File.separator + fn;
			odNodes = new TNodesConfiguration (odnodes, null);
			if (odNodes == null) {
				TDeploySvrEngine.log ("***ERROR - Unable to read node definitions, on source server, from:\n\t"+
										InQuotes(odnodes));
				return null;
			}
			TDeploySvrEngine.log ("INFO: Using Nodes File: "+InQuotes(odnodes));
		}
		setNodesFileName (fn);
		setNodes (odNodes);

		// read in Route definitions ...
		fn = tdc.getRouteInfo().getRoutesFileName();
		setRoutesFileName (fn);
		String odroutes = odhome + File.separator + "etc" + File.separator + fn;
				// The source's symbolic name is passed to the routes constructor, so it must be
				// resolved before the routes file is loaded.
				fn = odNodes.getSymbolicName(hostName);
		// If we can't find the symbolic name, we're in big trouble and need to bail ...
		if (fn == null) {
			TDeploySvrEngine.log ("***ERROR - Unable to determine symbolic name, on source server, for host:\n\t"+
									InQuotes(hostName));
			return null;
		}
		TRoutesConfiguration odRoutes = new TRoutesConfiguration (odroutes, null, fn);
		if (odRoutes == null) {
			TDeploySvrEngine.log ("***ERROR - Unable to read route definitions, on source server, from:\n\t"+
									InQuotes(odroutes));
			return null;
		}
		setRoutes (odRoutes);
		TDeploySvrEngine.log("INFO: Using Routes File: "+InQuotes(odroutes));

		// read in Route parms ...
		fn = tdc.getRouteInfo().getParmsFileName();
		String odparms = odhome + File.separator + "conf" + File.separator + fn;
		TRouteParamsConfiguration trpc = new TRouteParamsConfiguration (odparms, null, rtObj.getDefinitionSrc());
		if (trpc == null) {
			TDeploySvrEngine.log ("***ERROR - Unable to read route parameters, on source server, from:\n\t"+
									InQuotes(odparms));
			return null;
		}
		TDeploySvrEngine.log ("INFO: Using Parms File: "+InQuotes(odparms));
		HashMap hm = trpc.getParamDefinitions();
		if (hm == null) {
			TDeploySvrEngine.log ("***ERROR - Unable to retrieve any route parameters, on source server, from:\n\t"+
									InQuotes(odparms));
			return null;
		}
		// Parameter definitions are keyed by the route object's definitionSrc, the same key given
		// to the parameters constructor.
		TRouteParamDefCfg trpd = (TRouteParamDefCfg) hm.get(rtObj.getDefinitionSrc());
		if (trpd == null) {
			TDeploySvrEngine.log ("***ERROR - Unable to find any route parameters, on source server, for:\n\t"+
			                       InQuotes(rtObj.getDefinitionSrc())+"\nin: "+InQuotes(odparms)+".");
			return null;
		}

		// from that, we can click into the next level for cname/path (production or qa)
		if (isProduction()) {
			if (trpd.getProduction () == null) {
				TDeploySvrEngine.log ("***ERROR - Unable to find 'production' deployment information.\n\tWas it defined correctly in: "+InQuotes(odparms)+"?");
				return null;
			}
			setCname (trpd.getProduction().getCname());
		} else {
			if (trpd.getQa () == null) {
				TDeploySvrEngine.log ("***ERROR - Unable to find 'qa' deployment information.\n\tWas it defined in: "+InQuotes(odparms)+"?");
				return null;
			}

			setCname (trpd.getQa().getCname());
		}

		// path is like replicationPath ...
		setPath (isProduction() ? trpd.getProduction().getPath() : trpd.getQa().getPath());

		// options, dnr, notify
		setOptions (trpd.getOptions());
		setDnr  (trpd.getDnr());
		setNotify (trpd.getNotify());

		// we'll want the target set this way rather than by trpd.getTargetList().getTargetList()
		setTargetList (odNodes.expandTargetList(getCname()));

		// The client file is odhome/conf/<host>_<drc>.xml and the returned name drops ".xml". Host
		// src1 with drcName news gives src1_news.
		fn = odhome + File.separator + "conf" + File.separator + hostName + "_" + drcName + ".xml";
		if (!writeClientConfig(fn)) {
			TDeploySvrEngine.log ("***ERROR - Unable to generate routing config file:\n\t"+
			                       InQuotes(fn)+" on source server.");
			return null;
		}

		// All is well!  The client-dep-name is simply "host_drcName" (no ".xml") ...
		return (hostName + "_" + drcName);
	}




	/**
	 * Main method responsible for processing a Route deployment on the
	 * hub server.
	 * @param	odhome		odhome of hub server.
 	 * @param	hostName	Name of hub server.
 	 * @param	odNodes		Nodes of client servers.
 	 * @param	routeDef	Text of the (fully-qualified) Route definition(s).
  	 *
	 * @return	The client server file name.
	 */
    public String processHub(String drcName, String odhome, String hostName, TNodesConfiguration odNodes, String routeDef) {

 		TDeployNRouteConfiguration tdnrc = new TDeployNRouteConfiguration(odhome, routeDef);
		if (!tdnrc.isValid()) {
			TDeploySvrEngine.log ("***ERROR - Unable to generate routing config file, on hub server, from data:\n"+
									"======================================\n"+
									routeDef+
									"\n======================================");
			return null;
		}
		setHostName (hostName);
		setODHome (odhome);
		// A hub always processes production data, whatever the route definition holds.
		setType("production");

		// Use embedded nodes file.
		String fn = tdnrc.getNodesFileName();
		if (!fn.equals("odnodes.xml")) {
			String odnodes = odhome + File.separator + "etc" + File.separator + fn;
			odNodes = new TNodesConfiguration (odnodes, null);
			if (!odNodes.isValid()) {
				TDeploySvrEngine.log ("***ERROR - Unable to parse node definition data, on hub server,"+
										"from:\n\t"+InQuotes(odnodes));
				return null;
			}
			TDeploySvrEngine.log ("INFO: Using Nodes File: "+InQuotes(odnodes));
		}
		setNodesFileName (fn);
		setNodes (odNodes);

		// read in Route definitions ...
		fn = tdnrc.getRoutesFileName();
		setRoutesFileName (fn);
		String odroutes = odhome + File.separator + "etc" + File.separator + fn;
		fn = odNodes.getSymbolicName(hostName);
		// If we can't find the symbolic name, we're in big trouble and need to bail ...
		if (fn == null) {
			TDeploySvrEngine.log ("***ERROR - Unable to determine symbolic host name, on hub server,"+
									"for host:\n\t"+InQuotes(hostName));
			return null;
		}
		TRoutesConfiguration odRoutes = new TRoutesConfiguration (odroutes, null, fn);
		setRoutes (odRoutes);
		TDeploySvrEngine.log("INFO: Using Routes File: "+InQuotes(odroutes));

		HashMap hm = tdnrc.getParamDefinitions();
		if (hm == null) {
			TDeploySvrEngine.log ("***ERROR - Unable to determine any route parameters, on hub server, "+
									"from data:\n========================================\n"+
									routeDef+
									"\n========================================");
			return null;
		}

		// Use the last parameter definition found.
		TRouteParamDefCfg trpd = null;
		Iterator i = hm.values().iterator();
		while (i.hasNext()) {
			trpd = (TRouteParamDefCfg) i.next ();
		}
		if (trpd == null) {
			TDeploySvrEngine.log ("***ERROR - Unable to find any route parameters, on hub server.");
			return null;
		}

		setSrcPath   (trpd.getSrcPath());
		// Unlike processSource, production is read without a null check and the target list comes
		// from the definition rather than from node expansion.
		setCname     (trpd.getProduction().getCname());
		setPath      (trpd.getProduction().getPath());
		setOptions   (trpd.getOptions());
		setDnr       (trpd.getDnr());
		setNotify    (trpd.getNotify());
		setTargetList(trpd.getTargetList().getTargetList());

		// The hub writes odhome/conf/<drc>.xml and returns drcName unchanged, with no host prefix.
		String fname = odhome + File.separator + "conf" + File.separator + drcName + ".xml";
		if (!writeClientConfig(fname)) {
			TDeploySvrEngine.log ("***ERROR - Unable to generate routing config file:\n\t"+
			                       InQuotes(fname)+" on hub server.");
			return null;
		}
		debug ("Check out: "+fname);

		return drcName;
	}



   	/**
	 * Responsible for writing out client-configuration file.
	 * primary logic for building out client configuration file.
	 *
	 * @param filePathName	fully qualified path to output file
     *
     * @return true if successfully created, otherwise false
	 */
	public boolean writeClientConfig(String filePathName) {
		FileOutputStream		fos;		// output stream stuff ...
		BufferedOutputStream	bos;
		PrintStream				pStream;	// print stream

		// Only failures while opening are caught. PrintStream reports later write errors through
		// checkError rather than by throwing, so true means the file was opened and written to.
		try {
			fos = new FileOutputStream(filePathName);
			bos = new BufferedOutputStream(fos, 1024);
			pStream = new PrintStream(bos, true);	// autoflush ...
		} catch (Exception e) {
			TDeploySvrEngine.log ("***ERROR - Attempt to create file "+InQuotes(filePathName)+" failed.\n"+
									"   Error: "+e.getMessage()+"\n"+
									TLogUtil.stackTrace (e));
			return false;
		}
		pStream.print(genClientConfig());
		// Closing the PrintStream also closes the buffered and file streams beneath it.
		pStream.close();
		debug ("Check out: "+filePathName);
		return true;
	}


	/**
	 * Return t/f depending on whether we're handling "production" or "qa" data
	 * @return	true = production, false = qa
	 */
	public boolean isProduction() {
		debug("isProduction");
		// Throws if setType has not been called, since fType starts as null.
		return getType().equals("production");
	}

	public void initBuckets() {
		debug("initBuckets");
		if (fBuckets == null)
			fBuckets = new HashMap(10, 10);
	}
	public HashMap getBuckets() {
		debug("getBuckets");
		return fBuckets;
	}
	public HashMap getBucket(String bName) {
		debug ("getBucket("+bName+")");
		initBuckets();
		return ((HashMap) fBuckets.get(bName));
	}
	public void setBucket(String bName, HashMap entry) {
		debug ("setBucket("+bName+", entry)");
		fBuckets.put(bName, entry);
	}
	public void buildBuckets() {
		String bucketName;
		HashMap entry;
		
		debug("buildBuckets");

		// refs from route-name -to-> nodes-name and put in buckets. Result is a series of buckets
		// popuplated with nodes that all hang off a single node redirector ...

		TRoutesConfiguration trc = getRoutes();
		if (trc == null) {
			TDeploySvrEngine.log("***ERROR - [a] Found null routes object.\n\t"+
									"Unable to determine routing information.");
			return;
		}
		HashMap targetList = getTargetList();
		if (targetList == null) {
			TDeploySvrEngine.log("***ERROR - Found null target list.\n\t"+
									"Unable to determine route.");
			return;
		}
		// Targets are grouped by the node they route through, and bucket keys are lowercased while
		// the target keeps its own case. Targets WebA and WebB that both resolve to Hub1 end up in
		// bucket "hub1" = {WebA, WebB}. Targets with no route match are logged and left out.
		Iterator tl = targetList.keySet().iterator();
		while (tl.hasNext()) {
			String target = tl.next().toString();

			// use target to get bucket name ...
			bucketName = trc.getNodeRefNameForName(target.toLowerCase());
			if (bucketName == null) {
				TDeploySvrEngine.log ("***ERROR - Unable to find route match for: "+InQuotes(target)+".");
				continue;
			}

			// if exists, reuse hashmap else gen empty one ...
			entry = getBucket (bucketName.toLowerCase());
			if (entry == null)  entry = new HashMap(10, 10);

			// add target to hashmap ...
			entry.put(target, target);

			// update buckets with bucketname
			setBucket (bucketName.toLowerCase(), entry);
	   }
  	}



	/**
	 * Checks the given bucket and returns true if there's only 1 entry and it's
	 * the same name as the bucket.
	 * @param	bucket  The bucket (node) to check.
	 * @returns	boolean Depending on whether the bucket is an endpoint (and a target) or not.
	 */
	public boolean isTarget (String bucket) {
		debug ("isTarget("+bucket+")");

		String b;
		HashMap hm = getBucket (bucket);

		if (hm == null) {
			TDeploySvrEngine.log ("***ERROR - Unable to retrieve target list for: "+
									InQuotes(bucket)+".");
			return false;
		}
		// A bucket counts as an endpoint only when it holds exactly one target whose name equals
		// the bucket name, ignoring case. Bucket "weba" holding {"WebA"} is an endpoint; "hub1"
		// holding {"WebA", "WebB"} is a hop.
		if (hm.size() == 1) {
			Iterator i = hm.keySet().iterator();
			while (i.hasNext()) {
				String t;
				b = bucket.toLowerCase();
				t = i.next().toString().toLowerCase();
				if (b.equals(t))
					return true;
			}
		}
		return false;
	}
	public String genClientConfig() {
		debug("genClientConfig");

		StringBuffer buf = new StringBuffer();

		// Parse the options into a hashmap of "tag=value" strings ...
		if (getOptions() != null)
			setOptionsHashMap(getOptions().getConfigXML());

		buf.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		if (getODHome() != null)
			buf.append("<deploymentConfiguration nodeSetFile=\""+
				getODHome()+"/etc/"+getNodesFileName()+"\">\n");
		else
			buf.append("<deploymentConfiguration>\n");

		// Insert local node ...
		buf.append(genLocalNode());

		// Insert log rules ...
		buf.append(genLogRules());

		// generate nodes & refs ...
		buildBuckets();

		// We'll hold replication farms, definitions, & deployments in separate string buffers
		// and at the end, add them back in ...
		StringBuffer repFarm = new StringBuffer();
		StringBuffer depDefs = new StringBuffer();
		StringBuffer execDep = new StringBuffer();

		// start replication farm
		repFarm.append("  <replicationFarmSet>\n");

		// start deployment
		TRouteParamOptionsCfg routeParamOptions = getOptions();
		execDep.append("\n  <deployment");
		if (routeParamOptions != null)
			execDep.append(" transactional=\""+routeParamOptions.getTransactional()+"\"");
		execDep.append(">\n");

		// bList contains the nodes, and targets, created from the route def
		HashMap bList = getBuckets();
		if (bList == null) {
			debug ("bList is NULL");
			TDeploySvrEngine.log("***ERROR - Unable to get list of deployment 'buckets'");
			return "";
		}

		// for each entry ...
		int bCount = 0;
		Iterator i = bList.keySet().iterator();
		while (i.hasNext()) {
			String bucket = i.next().toString();
			// Names are numbered in HashMap iteration order, and DEFn always points at RFn from
			// the same bucket, so the pairing holds whatever that order is.
			String rf = "RF"+bCount;
			String df = "DEF"+bCount;
			boolean isTarget = isTarget(bucket);

			// generate replication farm
			repFarm.append(genReplicationFarm(bucket, rf));
			// generate definition
			depDefs.append(genDefinition(bucket, df, rf, isTarget));
			// generate deployment(s) ...
			execDep.append(genExecDeploymentTask(bucket, df, isTarget));

			// incr number of buckets
			bCount++;
		}

		// close replication farm
		repFarm.append("  </replicationFarmSet>\n\n");

		// close deployment
		execDep.append("  </deployment>\n");

		// put this shiznat back together ...
		buf.append(repFarm.toString());
		buf.append(depDefs.toString());
		buf.append(execDep.toString());

		buf.append("</deploymentConfiguration>\n");

		return buf.toString();
	}



	/**
	 * Generates the replication farm information for the conf file.
	 * @param	bucket	The name of the node to populate the farm with.
	 * @param	name	The name of the farm (essentially RFx where "x" is monotonically incr'g int)
	 * @returns	String	The farm-filled text needed by the conf file.
	 */
	public String genReplicationFarm(String bucket, String name) {
		StringBuffer buf = new StringBuffer();

		genFilter();

		buf.append("    <replicationFarm name="+InQuotes(name)+">\n");
		buf.append("      <nodeRef useNode="+InQuotes(bucket)+"/>\n");
		buf.append("    </replicationFarm>\n");

		return buf.toString();
	}



	/**
	 * Generates the deployment "definition" information: source filesystem,
	 * target filesystem, filters and transfer, comparison and permission rules.
	 *
	 * @param	bucket	name of node
	 * @param	def		name of definition (for reuse)
	 * @param	rf		name of farm on which this def rests
	 * @returns	String	Filled-in text.
	 */
	public String genDefinition (String bucket, String def, String rf, boolean isTarget) {
		StringBuffer buf = new StringBuffer();

		// opening def tag
		buf.append("  <definition name="+InQuotes(def)+">\n");
 		buf.append("    <source>\n");

		// source-fs and path-spec
 		buf.append("      <sourceFilesystem area="+InQuotes(getSrcPath()));
 		buf.append(">\n");
 		buf.append("        <pathSpecification>\n");
 		buf.append("          <path name='.'/>\n");

		// Filters are written twice, once inside the source pathSpecification and again under the
		// target.
		String filters = genFilter();
		buf.append(filters);

 		buf.append("        </pathSpecification>\n");
 		buf.append("      </sourceFilesystem>\n");
 		buf.append("    </source>\n");


		// targeting farm
 		buf.append("    <target useReplicationFarm="+InQuotes(rf)+">\n");

		// target filesystem
 		buf.append("      <targetFilesystem area="+
 		            InQuotes(genTargetPath(bucket, isTarget))+"/>\n");

		// filters, transfer & comparison rules, permission-rules
		buf.append(genFilter());
		buf.append(genTransferRules());
		buf.append(genComparisonRules());
		buf.append(genPermissionRules());

 		buf.append("    </target>\n");

		buf.append("  </definition>\n");
		return buf.toString();
	}



	/**
	 * Builds in a deployment-runner with parameter setting and copy operation if non isTarget
	 * or just parameter if isTarget.
	 *
	 * @param	bucket		The (node) name for this task.
	 * @param	def			The name of the definition associated with this task.
	 * @param	isTarget	Short-circuit; if this is an endpoint, don't do stuff recursively.
	 * @returns	String		Filled-in string re: "exec-dep-task".
	 */
	public String genExecDeploymentTask(String bucket, String def, boolean isTarget) {
		StringBuffer buf = new StringBuffer();

		buf.append("     <execDeploymentTask useDefinition="+InQuotes(def)+">\n");

		// run anyway -- capture items re: dnr
		buf.append(genDeployNRun(isTarget));
		if (!isTarget) {
			// use info from odnodes, odroutes to route on to the next node
			buf.append(genDeployNRoute(bucket, isTarget));
		}

		// in any eventuality, close out.
		buf.append("     </execDeploymentTask>\n");
		return buf.toString();
	}

	/**
	 * Builds the filter information.
	 */
	public String genFilter () {
		StringBuffer buf = new StringBuffer();

		if (getOptions() != null) {
			HashMap hm = getOptionsHashMap();
			if ((hm != null) && (hm.size() > 0)) {
				String filters = (String) hm.get("filters");
				if (filters != null)
					buf.append("\t    <filters>\n"+filters+"\t    </filters>\n");
			}
		}
		return buf.toString();
	}

	/**
	 * Builds the deployment transfer rules from the options hashmap.
	 * @return	String of filled-in transfer rules.
	 */
	public String genTransferRules () {
		debug("genTransferRules");

		StringBuffer buf = new StringBuffer();

		if (getOptions() != null) {
			HashMap hm = getOptionsHashMap();
			if ((hm != null) && (hm.size() > 0)) {
				String tRules = (String) hm.get("tRules");
				if (tRules != null)
					buf.append("\t    <transferRules"+tRules+"/>\n");
			}
		}
		return buf.toString();
	}

	/**
	 * Builds the deployment comparison rules from the options hashmap.
	 * @return	String of filled-in comparison rules.
	 */
	public String genComparisonRules() {
		debug("genComparisonRules");

		StringBuffer buf = new StringBuffer();

		if (getOptions() != null) {
			HashMap hm = getOptionsHashMap();
			if ((hm != null) && (hm.size() > 0)) {
				String cRules = (String) hm.get("cRules");
				if (cRules != null)
					buf.append("\t    <comparisonRules"+cRules+"/>\n");
			}
		}
		return buf.toString();
	}

	/**
	 * Builds the deployment permission rules from the options hashmap.
 	 * @return	String of filled-in permission rules.
	 */
	public String genPermissionRules() {
		StringBuffer buf = new StringBuffer();

		if (getOptions() != null) {
			HashMap hm = getOptionsHashMap();
			if ((hm != null) && (hm.size() > 0)) {
				String pRules = (String) hm.get("pRules");
				if (pRules != null) {
					buf.append("\t    <permissionRules"+pRules+"/>\n");

				}
			}
		}
		return buf.toString();
	}

	/**
	 * Returns target path to be utilized by the target (or hop) to deploy.
	 * @param	bucket		the bucket (node) for which we need to generate this value.
	 * @param	isTarget	is the bucket (node) an endpoint (and a target)?
	 * @return	String		the properly formed target path.
	 */
  	public String genTargetPath(String bucket, boolean isTarget) {
  		debug("genTargetPath("+bucket+", "+isTarget+")");
  		// An endpoint deploys straight to the configured path; only a hop gets the hubRoot/cname
  		// prefix.
  		if (isTarget) {
  			return getPath();
  		}

  		// it's a hop, get "hubRoot" and append cname and path.
  		TNodesConfiguration tnc = getNodes();
  		if (tnc == null) {
  			TDeploySvrEngine.log("***ERROR - Unable to retrieve any node data for: "+
									InQuotes(bucket)+".");
  			return null;
  		}
  		StringBuffer buf = new StringBuffer();

  		// now get &node by using the bucket name
		String hubRoot = tnc.getNodeByName(bucket).getHubRoot();
		if (hubRoot == null) {
  			TDeploySvrEngine.log("***ERROR - Unable to determine 'hubRoot' for node: "+
									InQuotes(bucket)+".");
			return null;
		}
		String p = getPath();
		// strip a drive letter ("C:") from the path
        if (p.length() > 1 && p.charAt(1) == ':') {
          	p = p.substring(2);
		}
		buf.append(hubRoot+"/"+getCname()+p);

		return buf.toString();
	}

	/**
  	 * Build the DNR element.  The only time we set the notifications here is if dnr:isTarget is true.
  	 * @param	isTarget	is the bucket (node) an endpoint?
  	 */
  	public String genDeployNRun (boolean isTarget) {
		StringBuffer buf = new StringBuffer();

		// Get the notification script engine(commands), name, and parameters,
		// and arguments from routes file if they exist.

		TRoutesConfiguration trc = getRoutes();

		// If there's going to be a problem getting the script
		// file name and the engine-name, log an error.
		String engine = null;
		if (trc == null) {
			TDeploySvrEngine.log("***ERROR - [b] Found null routes object.\n\t"+
									"Unable to determine routing information.");
		} else {
			engine = trc.getScriptEngineName();
		}

		StringBuffer script = null;
		if (engine == null)  engine = "";
		// The script command is built only when the routes file names a script and notify settings
		// exist. It has the form "engine odhome/bin/script iwmaster@host success failure". With no
		// engine configured, it starts with a space.
		if (trc != null && trc.getScriptFileName() != null) {
			if (getNotify() != null) {
				script = new StringBuffer();
				script.append(engine +" "+getODHome()+"/bin/"+trc.getScriptFileName()+" "+
							  "iwmaster@"+getHostName()+" "+
							  getNotify().getSuccess()+" "+ // success
							  getNotify().getFailure()); // failure
			} else {
				TDeploySvrEngine.log ("***WARNING - Notification is enabled, but no notification directives "+
										"found in configuration.");
			}
		}
		// and if there's information in DNR entries put them in ...
		HashMap dnr = getDnr();
		// A deployNRun element is written only when there is a notification script, or when this
		// is an endpoint with DNR entries. Otherwise nothing is emitted.
		if ((script != null) || (isTarget && (dnr != null))) {
			buf.append("    <deployNRun>\n");

			if (script != null) {
 				buf.append("      <dnrDeployment location='source' when='after'>\n");
 				buf.append("        <script cmd="+InQuotes(script.toString())+
 		                           " async=\"yes\"/>\n");
 				buf.append("      </dnrDeployment>\n");
 			}

			// DNR entries run only on endpoints. For hops they are handed on inside deployNRoute
			// instead.
			if (isTarget && (dnr != null)) {
				Iterator i = dnr.values().iterator();
				while (i.hasNext()) {
					TRouteParamDnrCfg obj = (TRouteParamDnrCfg) i.next();
					buf.append(obj.getConfigXML());
				}
			}
			buf.append("    </deployNRun>\n");
		}
		return buf.toString();
	}

	/**
  	 * Build the dNR element ...
  	 */
  	public String genDeployNRoute (String bucket, boolean isTarget) {
  		String s;
  		StringBuffer buf = new StringBuffer();

  		// <deployNRoute
  		StringBuffer attrs = new StringBuffer();
  		if ((s = getNodesFileName()) != null)
  			attrs.append(" nodesFileName="+InQuotes(s));
  		if ((s = getRoutesFileName()) != null)
  			attrs.append(" routesFileName="+InQuotes(s));
 		buf.append("       <deployNRoute"+attrs+">\n");

 		//  <routeDef
 		buf.append("          <routeDef");
	  	// The route definition sent to the next hop uses this hop's target path as its source and
	  	// always describes production. processHub on that hop reads it back in that form.
	  	buf.append(" src="+InQuotes(genTargetPath(bucket, isTarget)) +
 		           ">\n");
	  	buf.append("             <production");
		buf.append(" cname="+InQuotes(getCname())+
				   " path="+InQuotes(getPath())+
				   "/>\n");

		// <options ...>
		if (getOptions() != null) {
			buf.append(getOptions().getXML());
		}

		// <dnr ...>
		HashMap dnr = getDnr();
		if (dnr != null) {
			Iterator i = dnr.values().iterator();
			while (i.hasNext()) {
				TRouteParamDnrCfg obj = (TRouteParamDnrCfg) i.next();
				buf.append(obj.getXML());
			}
		}

		// <notify ...>
		if (getNotify() != null) {
			buf.append(getNotify().getXML());
		}

		// targetList ...
		HashMap hm = getBucket (bucket);
		if (hm == null) {
			TDeploySvrEngine.log ("***ERROR - Unable to retrieve target list for: "+
									InQuotes(bucket)+".");
			return null;
		}
		// init
		buf.append("             <targetList>\n");

		// and for each entry in bucket,
		// output <nodeRef> element
		Iterator i = hm.keySet().iterator();
		while (i.hasNext()) {
			buf.append("            <nodeRef useNode="+InQuotes(i.next().toString())+"/>\n");
		}

		// close out
		buf.append("             </targetList>\n");
  		buf.append("          </routeDef>\n");

  		buf.append("       </deployNRoute>\n");

  		return buf.toString();
  	}




	private String genLocalNode () {
		StringBuffer buf = new StringBuffer();
		String localNodeString = "";

		debug ("genLocalNode");

		// Figure out lnoRules setting ...
		if (getOptions() == null) {
			localNodeString = "host="+InQuotes(getHostName());
		} else {
			// With options present but an empty or null options map, localNodeString stays empty
			// and the element is written with no host attribute at all.
			HashMap hm = getOptionsHashMap();
			if ((hm != null) && (hm.size() > 0)) {
				String hostString = (String) hm.get("lnoRules");
				if (hostString == null || hostString.equals(""))
					hostString = " host="+InQuotes(getHostName());
				String lrules = (String) hm.get("lRules");

				// An incoming key-file path may be relative (vs. fully qualified).
				// Prefix it with odhome at this point.
				if (lrules != null) {
					// An lRules value may carry a relative key-file path, so odhome plus a
					// separator goes right after the opening quote. The offset skips the 9
					// characters of keyFile=" and assumes a double quote follows the equals sign.
					// With odhome /od, keyFile="keys/a.key" becomes keyFile="/od/keys/a.key" on
					// Unix.
					int i = lrules.indexOf("keyFile=");
					if (i >= 0) {
						i += "keyFile=\"".length();
						localNodeString = lrules.substring(0, i) +
										  getODHome()+File.separator+
										  lrules.substring(i);
					} else {
						localNodeString = lrules;
					}
				}

				localNodeString = hostString + " " + localNodeString;
			}
		}
		buf.append("  <localNode "+localNodeString+"/>\n");

		return buf.toString();
	}

	private String genLogRules () {
		StringBuffer buf = new StringBuffer();
		HashMap hm = getOptionsHashMap();
		if ((hm != null) && (hm.size() > 0)) {
			String logRules = (String) hm.get("logRules");
			if (logRules != null) {
				buf.append("  <logRules "+logRules+"/>\n");
				return buf.toString();
			}
		}
		// The comment stands in for the element so the output still shows that log rules were
		// considered.
		return "  <!-- No logRules element generated -->\n";
 	}

	/**
	 * Generates the old-style 4.5 "packet" string for the appropriate Route&Deploy element.
	 * @returns	String	The Route&Deploy element.
	 */
	public String gen45Packet(String bucket) {
		StringBuffer buf = new StringBuffer();

		// 1	source of assets.
		buf.append(getSrcPath() + ";");
		// 2	target cname
   		buf.append(getCname() + ";");
		// 3	target path
   		buf.append(getPath() + ";");
		// 4	operations (if options specified; otherwise default = "")
		String oldOps = "";
		String oldArgs = "";
        if (getOptions() != null) {
			HashMap hm = getOptionsHashMap();
			if ((hm != null) && (hm.size() > 0)) {
				// Either key may be absent, so a null is skipped below and leaves its field empty.
				oldOps = (String) hm.get("oldOps");
				oldArgs = (String) hm.get("oldArgs");
			}
		}
		if (oldOps != null)	buf.append(oldOps);
		buf.append(";");

		// 5	argument list
		if (oldArgs != null)	buf.append(oldArgs);
		buf.append(";");

		// 6	DNR cmds
		HashMap dnr = getDnr();
		if (dnr != null) {
			int j = 0;
			Iterator i = dnr.values().iterator();
			while (i.hasNext()) {
				TRouteParamDnrCfg obj = (TRouteParamDnrCfg) i.next();
				// separator before every entry but the first ...
				if (j > 0)  buf.append("[");
				j++;
				buf.append(obj.get45String());
			}
		}
		buf.append(";");

		// 7	notify(s) [[success ~ failure]]
		if (getNotify() != null) {
			buf.append(getNotify().getSuccess()+"~"+
					   getNotify().getFailure()+";");
		} else {
			buf.append("NO_NOTIFY~NO_NOTIFY;");
		}

		// 8	target list
		if (isTarget(bucket)) {
  			// indicate an in-pipeline action.
  			buf.append("LOCALHOST");
		} else {
		HashMap hm = getBucket(bucket);
  		if (hm == null) {
  			TDeploySvrEngine.log("***ERROR - Unable to retrieve target list for: "+
									InQuotes(bucket)+".");
  			return null;
  		}
			int j = 0;
			Iterator i = hm.keySet().iterator();
			while (i.hasNext()) {
				if (j > 0)  buf.append("~");
				j++;
				buf.append(i.next().toString());
			}
		}
		return buf.toString();
  	}



	///////////// Private helper methods. /////////////
	private String InQuotes (String str)  {
		// The value is wrapped as is, with no escaping, and a null becomes the text "null".
		return ("\""+str+"\"");
	}

	private void debug (String str) {
		// fDEBUG is static and false, so tracing goes to standard output only if it is changed
		// here.
		if (fDEBUG)
			System.out.println("TRouteManager: "+str);
	}

}
