package com.melvaza.deploy.engine;

/**
 * Keys of the Properties exchanged between sender and receiver. The string value, not the constant
 * name, is what travels in the serialized properties, so changing a value breaks any peer still
 * using the old key. Several values differ from their constant names.
 */
public interface TDeployAttrs {
	
	/**
	 * In the get-info handshake the sender stores its transformed internal version under this key,
	 * not the external version string.
	 */
	public static final String VERSION = "VERSION";		// the version string of the program
	/**
	 * The receiver builds its feature manager from this value and its own version, so feature
	 * checks on that side depend on the sender supplying it.
	 */
	public static final String EXTSNDRVERSION = "EXTSNDRVERSION"; // the external version string of the sender
	public static final String KEYVALUES = "KEYVALUES";	// key-values passed from sender to receiver
	/**
	 * The compatibility handshake falls back to "GETINFO" when the sender properties lack this
	 * key, and does the same for LEGID.
	 */
	public static final String DEPLOYNAME = "DEPLOYNAME";	// name of deployment
	public static final String DEPLOYNAMEAPI = "DEPLOYNAMEAPI"; // name of deployment passed in via api
	public static final String DEPLOYSUFFIX = "DEPLOYSUFFIX";  //suffix of the name of deployment
	public static final String OWNER = "OWNER";	// name of user who initiated deployment
	/**
	 * The key string is "DESCRIPTION", not "DESC".
	 */
	public static final String DESC = "DESCRIPTION"; // free-format user-defined description
													// of deployment
	
	public static final String JOBID = "JOBID"; 		// if deployment part of job, 4-digit
												// id. This used by the underlying IW 
												// model component of IWvM
							
	public static final String SOURCEHOST = "SOURCEHOST"; // hostname of source server
    /**
     * Copied into the handshake properties only when present; no default is supplied.
     */
    public static final String SOURCEINSTANCE = "SOURCEINSTANCE"; // instancename of the source server  
	public static final String SYNCH = "SYNCH"; 		// not used
	public static final String PENDSOURCE = "PENDSOURCE";	// not used
	public static final String DEPUUID = "DEPUUID";	// not used: unique id of date/time stamp
	public static final String PREVDEPUUID = "PREVDEPUUID"; // roll-over of immediate predecessor leg
	public static final String PREVDEPLEG = "PREVDEPLEG"; // immediate predecessor leg id;
														// allows leg chaining
	public static final String DEFNAME = "DEFNAME";	// name of deployment definition
	public static final String LEGID = "LEGID";		// (synch/asynch) deployment leg
	public static final String TARGHOST = "TARGHOST";	// hostname of target
	public static final String DEPLOYTYPE = "DEPLOYTYPE";	// translated
												// source area name, not currently used
	public static final String TRANSACTIONAL = "TRANSACTIONAL";	// true or false
	public static final String NEXTDEPLOY = "NEXTDEPLOY";// name of next asynchronous deployment
	public static final String NEXTDEPLOYONSUCCESS = "NEXTDEPLOYONSUCCESS";
	// if set to true, then next deployment will always be fired on success
	// regardless of what the DONEXT variable might be set to for the current
	// deployment.  If a next deployment is fired from the current deployment,
	// regardless of where the value came from, a DONEXT variable of
	// NEXTDEPLOYONSUCCESS=... will be created for the dispatched deployment.
	// This is to allow a defining SEND deploy to dispatch a deploy as soon as
	// the defining SEND is done, regardless of what its success status was -
	// i.e. if the repos did not get deployed, should the async deployment
	// still be dispatched.
	public static final String ROLLOVERSUFFIX1 = "ROLLOVERSUFFIX1"; // date/time or filename-constructed
														// suffix added to roll-over source name;
														// see RefSourceContentLoader.java
	public static final String ROLLOVERSUFFIX2 = "ROLLOVERSUFFIX2"; // date/time or filename-constructed
														// suffix added to roll-over source name;
														// see RefSourceContentLoader.java
	public static final String VERIFYPHASE = "VERIFYPHASE";	// verification phase of either sender
												// or receiver
	public static final String SYNCHRONIZEPHASE = "SYNCHRONIZEPHASE"; // synchronization phase of either
													// sender or receiver
	public static final String LOGLEVEL = "LOGLEVEL";	// level of logging //TODO should be incremental
												// but currently just be a bit map
	public static final String MULTITIER = "MULTITIER";	// true or false: operation will involve
												// none (simple Send), one (proxy), or
												// multiple (Dispatch) intermediate tiers
	public static final String ODADAPTERSET = "ODADAPTERSET"; // adapter set used for this operation
	public static final String TARGETAREA = "TARGETAREA";	// target area hostname
	public static final String COMPRESSION = "COMPRESSION"; // permissible compression algorithm for this operation
	public static final String NEXTDEPUUID = "NEXTDEPUUID";	// uuid of next external deployment, added to out
												// file (Verify/Synch input list)
	public static final String RCVRVERSION = "RCVRVERSION"; // version string of the receiver
	/**
	 * The get-info handshake always sends "false" here, as it does for TRANSACTIONAL.
	 */
	public static final String REVERSE = "REVERSE";	// Set to common value;
												// value is not key into
												// receiver properties that
												// maps to the value of byte[]
												// ENTITIES constructed
												// from [entity]REVCONFIG
												// Data common to deployment; that
												// is, forward or reverse
	public static final String REVERSECONFIGCONTENT = "REVERSECONFIGCONTENT";
	public static final String ENDNODES = "ENDNODES";	// configuration file:end nodes,
														// for specifying multi-server
														// destinations outside the target
														// instance.

	public static final String ROUTETABLE = "ROUTETABLE";	// routing algorithm (0 or 1).
														// 0 = computation based upon
														// source, target, and 
														// end node server ids
														// 1 = computation based upon
														// empty flag file
														// $PXROOT/.refarchdeploy/[leg]
														//    = created by sourceREADY,
														//        then deleted by targetDONE
														// $PXROOT/.refarchdeploy/[leg].2
														//    = created by targetDONE
														//      (all the while containing the
														//       name of the deployment
														//      name of deployment mentioned above
														//      resides in the "send" directory).
	public static final String RECOMPUTEROUTETABLE = "RECOMPUTEROUTETABLE";
														// determines whether or not to
														//  recompute or reuse existing
														//  route table

	public static final String ROUTENAME = "ROUTENAME"; // algorithm name

						
	public static final String ROUTECLASS = "ROUTECLASS";	// class name that computes route
	public static final String ROUTEDMULTITIER = "ROUTEDMULTITIER";	// flag to define if leg
														// is to be run as multitier

	public static final String GENDEPLOYCFG = "GENDEPLOYCFG";	// whether or not 'GenerateDeploy'
														// requires configuration
														// for this leg

	public static final String ROUTECFGSTR = "ROUTECFGSTR"; // this is part of the overriden
														// value of the odConfigAry
														// parameter in
														// IRemoteNodeUnwrapper.jc
														// method.  The adapter
														// must insure that this
														// variable is passed from
														// master to each end node,
														// which can be part of an
														// end node routing table

	public static final String ODNODESLIST = "ODNODESLIST";	// same as above (ROUTECFGSTR)
														// tied to the parameter
														// nodeNamesList
														//  of
														// IRemoteNodeUnwrapper.jc

	public static final String SOURCEHOSTNAME = "SOURCEHOSTNAME";	// the true host name of the master

	public static final String ORIGDEPLOYNAME = "ORIGDEPLOYNAME";	// the pre-deployname (UUId value) call,
														// to avoid OD errors if deployname starts
														// with a number

	public static final String ODBUILTINVARS = "ODBUILTINVARS";	// built in OD variable values, in
														// a fixed number of elements


	public static final String ISTEAMSITE = "ISTEAMSITE";	// synonymous with IWveR server
														// IWVER_SERVER
	
	public static final String ISPAYLOAD = "ISPAYLOAD";		// flag passed in from dep/admin , quick and dirty
									// fix for distinguish between payload/version deploys
									// assume version means payload
	
	public static final String FILECONTENT = "FILECONTENT";  //intended for internal deploy where an in file content is inlined in a properties file
	
	public static final String ROUTEID =  "ROUTEID";
	public static final String TMPROUTEDFILENAME = "TMPROUTEDFILENAME";

	// To track if the filesdeployed via the deploy server node
	// or via the p4 server node.
	public static final String USESERVERNODEHOST = "USESERVERNODEHOST";
	
    public static final String DNRENDTARGET ="DNRENDTARGET";      
	
	//transient deploy job identifier from task and metadata files for dnr tran 
	public static final String DNRJOBINITIALSRC  ="DNRJOBINITIALSRC";
	
	public static final String ISENDNODE = "ISENDNODE";
	
	public static final String XMLDEPCFG = "XMLDEPCFG";
	
	public static final String EADEPCFG = "EADEPCFG";
	
	public static final String ODDDSYNCDEP = "ODDDSYNCDEP";
	
	public static final String TRGTAREAPATHS = "TRGTAREAPATHS";
	
	public static final String PATHSPECNAMES = "PATHSPECNAMES";

	public static final String EXTERNALTASKID = "EXTERNALTASKID";

	public static final String PAD1 = "PAD1";

	public static final String PAD2 = "PAD2";

	public static final String PAD3 = "PAD3";
	
	public static final String PAD4 = "PAD4";
	
	public static final String PAD5 = "PAD5";

	public static final String PAD6 = "PAD6";
	
	/**
	 * Names the remote operation. The talk handlers use it in log and error text and default it to
	 * "remoteAction" in the handshake.
	 */
	public static final String REMOTEACTION = "REMOTEACTION";
	
	/**
	 * This key and the next two use underscored strings that differ from their constant names.
	 */
	public static final String REMOBJECTDIR = "REM_OBJ_DIR";
	
	public static final String REMOBJECTFILE = "REM_OBJ_FILE";
	
	/**
	 * The receiver allows a remote task only when this value parses as true with Boolean.valueOf,
	 * that is "true" in any case. An absent key or any other value refuses it.
	 */
	public static final String REMACTIONALLOWED = "REM_ACTION_ALLOWED";

	public static final String LICTAG = "LICTAG";
	
	public static final String APPID = "APPID";

	public static final String CONFSUBDIR ="CONFSUBDIR";

	public static final String SCHEDULEDDEPLOY = "SCHEDULEDDEPLOY";

	public static final String WFMODELFILENAME = "WFMODELFILENAME";

	public static final String WFMODELDISPLAYNAME = "WFMODELDISPLAYNAME";

	public static final String WFJOBID = "WFJOBID";

	/**
	 * Same key string as EXTERNALTASKID, so both constants read and write one property and setting
	 * either overwrites the other.
	 */
	public static final String WFTASKID = "EXTERNALTASKID";

    public static final String WFUSERSESSIONSTR = "WFUSERSESSIONSTR";
    
    public static final String SENDSCHEDTOCH = "SENDSCHEDTOCH";
    
}
