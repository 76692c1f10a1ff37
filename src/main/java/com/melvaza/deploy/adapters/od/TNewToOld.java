/*
 * Turns a parsed deployment configuration into plain-text directive files for the older file-based
 * deployment engine, one file per execution task and node reference, written under the od home's
 * db directory. The static convert builds an instance, whose constructor validates the
 * configurations and derives the base file name, and then calls the instance convert. That method
 * walks tasks, replication-farm node references and sources, writing header lines, area lines,
 * path-specification blocks and deploy-and-run blocks to each file. Target areas, destination
 * filters and transfer, permission and comparison rules for the current path specification live in
 * shared instance fields. setTargetRules and processPathSpecification fill these in a fixed order
 * so the more specific level wins, and they are cleared after each use. pruneForDownRev is a
 * separate static helper that prefixes newer directives in finished file text so they are
 * commented out.
 */
package com.melvaza.deploy.adapters.od;

import com.melvaza.config100.TAgentConfiguration;
import com.melvaza.config100.TAreaDiffCfg;
import com.melvaza.config100.TComparisonRulesCfg;
import com.melvaza.config100.TDbLoaderCfg;
import com.melvaza.config100.TDefinitionCfg;
import com.melvaza.config100.TDeployBaseCfg;
import com.melvaza.config100.TDeployNRunCfg;
import com.melvaza.config100.TDeploymentCfg;
import com.melvaza.config100.TDeploymentConfiguration;
import com.melvaza.config100.TDnrBaseCfg;
import com.melvaza.config100.TDnrPropertiesCfg;
import com.melvaza.config100.TEaAndXmlDataCfg;
import com.melvaza.config100.TEventReportingCfg;
import com.melvaza.config100.TExceptPathCfg;
import com.melvaza.config100.TExceptPatternCfg;
import com.melvaza.config100.TExcludePathCfg;
import com.melvaza.config100.TExcludePatternCfg;
import com.melvaza.config100.TExecDeploymentTaskCfg;
import com.melvaza.config100.TExtAttrDataCfg;
import com.melvaza.config100.TExternalReplicationFarmCfg;
import com.melvaza.config100.TFilelistCfg;
import com.melvaza.config100.TFiltersCfg;
import com.melvaza.config100.TIncludePathCfg;
import com.melvaza.config100.TIncludePatternCfg;
import com.melvaza.config100.TInternalReplicationFarmCfg;
import com.melvaza.config100.TLocalNodeCfg;
import com.melvaza.config100.TNodeRefCfg;
import com.melvaza.config100.TNodeSetNodeCfg;
import com.melvaza.config100.TNodesConfiguration;
import com.melvaza.config100.TODAdapterSet;
import com.melvaza.config100.TOwnershipTranslationBaseCfg;
import com.melvaza.config100.TPathCfg;
import com.melvaza.config100.TPathSpecificationCfg;
import com.melvaza.config100.TPathWithFiltersCfg;
import com.melvaza.config100.TPayLoadCfg;
import com.melvaza.config100.TPermissionRulesCfg;
import com.melvaza.config100.TRemoteDiffCfg;
import com.melvaza.config100.TReplicationFarmCfg;
import com.melvaza.config100.TReplicationFarmLinkCfg;
import com.melvaza.config100.TReplicationFarmSetCfg;
import com.melvaza.config100.TReverseSourceCfg;
import com.melvaza.config100.TScriptCfg;
import com.melvaza.config100.TSourceAdapterBaseCfg;
import com.melvaza.config100.TSourceCfg;
import com.melvaza.config100.TSourceFileSystemCfg;
import com.melvaza.config100.TSourceTeamSiteCfg;
import com.melvaza.config100.TSourceTransferRulesCfg;
import com.melvaza.config100.TTargetCfg;
import com.melvaza.config100.TTargetFileSystemCfg;
import com.melvaza.config100.TTargetPathCfg;
import com.melvaza.config100.TTargetTeamSiteCfg;
import com.melvaza.config100.TTransferRulesCfg;
import com.melvaza.config100.TTransportPropertiesCfg;
import com.melvaza.deploy.engine.TRetrieval;
import com.melvaza.deploy.util.TLogUtil;
import com.melvaza.deploy.util.TOdUtil;
import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.PatternCompiler;
import org.apache.oro.text.regex.PatternMatcher;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;
import org.apache.oro.text.regex.Perl5Substitution;
import org.apache.oro.text.regex.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/**
 * THis class takes the new-style config object-model and creates
 * deployment files for the old file-based deployment engine base.
 * This class is simply instantiated and then invoked using convert().
 */

public class TNewToOld
{
	/**
	 * Gates debug(); while it holds false, the debug messages are not printed.
	 */
	private static boolean fDEBUG = false;

	/// The prefix for commented-out lines in the dpd
	public static final String gPrefix = "##down-rev-reverse##";
	/// The cached iwmnt string
	public static final String gCachedIwmnt = "/iwmnt";
	/// The non-cached iwmnt string
	public static final String gNonCachedIwmnt = "/.iwmnt";


	/// The server prefix
	public static final String gIwserver = "//IWSERVER";

	/** These directives will be commented out for the dpd
	 *  file sent to a down-rev agent.
	 */
	public static String [] gNewDirectives =
	{
		  "include",	
		  "source_include",
		  "destination_include",
		  "include_pattern", 
		  "source_include_pattern",
		  "destination_include_pattern",
		  "include_force",
		  "source_include_force",
		  "destination_include_force",
		  "include_pattern_force",
		  "source_include_pattern_force",
		  "destination_include_pattern_force",
		  "ts_file_list_based",
		  "ts_dir_diff_based",
		  "ts_remote_diff_based",
		  "ts_area_diff_based",
		  "ts_filelist_based",
		  "ts_payload_based",
		  "fs_payload_based",
		  "fs_filelist_based",
		  "fs_remote_diff_based",
		  "do_manifest_for_dnr",
		  "do_manifest_for_events",
		  "do_compression",
		  "compression_level",
		  "filelist_path",
		  "action_type",
		  "checksum_verify",
		  "checksum_compare",
                  "do_byte_incremental"
	};

	protected final static boolean DOAMBIGUOUSFILEPOLICY = false;

	/**
	 * Host OS name, read once in the constructor; processMagicPath only considers rewriting when
	 * it is present and does not start with "Windows".
	 */
	private String fOsName;
	private TDeploymentConfiguration fDepCfg;
	private TNodesConfiguration fNodesCfg;
        /**
         * Optional; when null, convert writes no info-stream or event-reporting manifest
         * directives.
         */
        private TAgentConfiguration fAgentCfg;
	private String fDepCfgFile;
	/**
	 * Base name shared by every generated file: the config file name without its directory and
	 * ".xml", plus fDepSuffix when one is given (see the constructor for a worked example).
	 */
	private String fDpdName;
        private String fOdHome;
	/**
	 * Starts as the constructor argument, but is replaced by the transport properties' buffer size
	 * whenever the configuration has them, just before each file's buffer_size line is written.
	 */
	private String fBufferSize;
	/**
	 * When true, each non-down-rev file gets a dont_do line and all deploy-and-run blocks are left
	 * out.
	 */
	private boolean fVerifyPhase;
	private boolean fSyncPhase;
	/**
	 * Written as remote_port only for reverse-direction definitions; forward definitions use the
	 * node's own configured port.
	 */
	private String fBinderPort;
	private String fVerbose;
	private String fDepSuffix;
	private String fTsversion;
	private String fJobId;
	/**
	 * Caller-owned vector; convert appends one TFilelistCreateParm for each payload source of each
	 * node, so it must be non-null whenever payload sources can occur.
	 */
	private Vector fFilelistParmVec;
	/**
	 * Reset for every execution task; when true, that task's files leave out the deployment_name,
	 * do_transaction, buffer_size, verbose_level and dont_do lines.
	 */
	private boolean fOd4x = false;
	/**
	 * Maps a node name, or an area key plus "/" plus a path name, to a duplicate-free list of
	 * target areas seen during convert; created in convert and emptied when it finishes.
	 */
	private Map fAreaMap;

	/// rules

	HashMap fTransferRules;
	/**
	 * Transfer, permission and comparison rules for the current path specification, each keyed by
	 * the exact directive text to write. convert nulls each map before every path specification,
	 * and only the first set*Rules call that finds a map null fills it. As a result,
	 * node-reference rules win over path-specification rules, which win over target rules.
	 */
	HashMap fPermissionRules;
	HashMap fComparisonRules;
	// to record different target areas
	String fNodeRefTargetArea;
	/**
	 * Target areas recorded at each level for the current path specification; getTargetArea picks
	 * the first non-empty one in node-reference, path-specification, source, target order and then
	 * clears all four.
	 */
	String fPathSpecTargetArea;
	String fSourceTargetArea;
	String fTargetTargetArea;

	// filters
	String fNodeRefTargetFilters;
	/**
	 * Destination filter text built by setTargetFilters for each level; processPathSpecification
	 * writes only the highest-precedence non-null one (node reference, then path specification,
	 * then target) and then nulls all three.
	 */
	String fPathSpecTargetFilters;
	String fTargetTargetFilters;

	// ExecDeploymentTask  information
	int fNbrExecDeployments;
	
	/**
	 * Last applyEAs value read from a TeamSite target, either at node-reference level or from the
	 * definition's own target.
	 */
	private String fApplyExtAttrs;
	/**
	 * Becomes true once an applyEAs value equals "yes", and nothing in this class sets it back.
	 * From then on, every later path block in this instance gets applyExtAttrs, and a node whose
	 * sources are not purely TeamSite is rejected.
	 */
	private boolean fIsApplyExtAttrs = false;
	/**
	 * Set once a node-reference TeamSite target has been seen; after that, convert no longer reads
	 * applyEAs from the definition-level target.
	 */
	private boolean fIsEASetInNodeRef = false;
	/**
	 * Taken from the most recently processed file-list source; adds destination_follow_links to
	 * the permission rules, or writes it alone when a path has no permission rules.
	 */
	private boolean fTargetFollowLinks = false;
        /**
         * When true, the task-level deploy-and-run entries are skipped; deployment-level entries
         * are still written outside the verify phase.
         */
        private boolean fDontRunDnr = false;
	/**
	 * Copied from each definition's source; adds do_ea_manifest to path blocks whose path
	 * specification has no dbLoader.
	 */
	private boolean fRecordEAs = false;

	/**
	 * Turned on by a file-system remote-diff source and never turned off here; after that, every
	 * path with a positive depth level gets a depthLevel line.
	 */
	private boolean checkForDepthLevel = false;

	/** 
	 *The public accessor for this class.  This is merely a pass-thru
	 * to the instance version of convert, just passing the c'tor params.
	 */
	public static HashMap convert( String newStyleCfgFilePath,
                                       String nodesFile,
									   String odhome,
                                       String bufferSize,
                                       boolean verifyPhase,
                                       boolean syncPhase,
                                       String binderport,
                                       String verbose,
									   TDeploymentConfiguration depCfg,
									   TAgentConfiguration agtCfg,
									   String depSuffix,
									   String tsversion,
									   String jobId,
									   Vector filelistParmVec,
									   boolean dontRunDnr) throws TNewToOldException, FileNotFoundException
	{
		// Passes every argument straight to the constructor. A null nodes file skips node
		// validation, and an invalid deployment configuration surfaces here as
		// FileNotFoundException before any file is written.
		TNewToOld converter = new TNewToOld( newStyleCfgFilePath,
                                             nodesFile,
											 odhome,
                                             bufferSize,
                                             verifyPhase,
                                             syncPhase,
                                             binderport,
                                             verbose,
											 depCfg,
											 agtCfg,
											 depSuffix,
											 tsversion,
											 jobId,
											 filelistParmVec,
											 dontRunDnr );
		HashMap files = converter.convert();
		return files; // cannot be null
	}


	/// Constructor for this class, which loads the nodes config
	public TNewToOld( String newStyleCfgFilePath,
                      String nodesFile,
					  String odhome,
                      String bufSize,
                      boolean verPhase,
                      boolean synchronizePhase,
                      String binderPort,
                      String verbose,
					  TDeploymentConfiguration depCfg,
					  TAgentConfiguration agtCfg,
					  String depSuffix,
					  String tsversion,
					  String jobId,
					  Vector filelistParmVec,
					  boolean dontRunDnr
    )
		throws FileNotFoundException
	{
		// Read here so processMagicPath can decide, per host, whether server-path rewriting
		// applies.
		fOsName=System.getProperty("os.name");
        fOdHome = odhome;

		fDepCfgFile = newStyleCfgFilePath;
		fNodesCfg = null;
		fAgentCfg = agtCfg;
		if ( nodesFile != null ) {
			// The nodes file is parsed so it can be validated: an invalid one is logged in full
			// and rejected with FileNotFoundException, while a valid one is kept in fNodesCfg.
			fNodesCfg = new TNodesConfiguration( nodesFile, null );
			if ( !(fNodesCfg.isValid()) ) {
				logit("***ERROR - Creating TNodesConfiguration -- \nBegin:\n" + fNodesCfg.toString() );
				logit("***ERROR - Creating TNodesConfiguration -- End");
				throw new FileNotFoundException();
			}
		}
		fBufferSize = bufSize;
		fVerifyPhase = verPhase;
		fSyncPhase = synchronizePhase;
		fBinderPort = binderPort;
		fVerbose = verbose;
		fDepSuffix = depSuffix;
		fDepCfg = depCfg;
		fTsversion = tsversion;
		fJobId = jobId;
		fFilelistParmVec = filelistParmVec;
                fDontRunDnr = dontRunDnr;

		// A missing or invalid deployment configuration is rejected in the else branch with
		// FileNotFoundException, after its contents are logged when an object exists.
		if ( fDepCfg != null && fDepCfg.isValid())
		{
                        // Derives the base name. For "/cfg/jobs/site.xml" on a host using '/', the
                        // last separator is at 9 so delimIdx becomes 10, and ".xml" starts at 14,
                        // so fDpdName is "site". The path must contain ".xml" after its last
                        // separator, or substring throws.
                        int suffixIdx = newStyleCfgFilePath.lastIndexOf(".xml");
                        int delimIdx = newStyleCfgFilePath.lastIndexOf(File.separatorChar);
                        // With no separator the name starts at index 0; otherwise it starts just
                        // past the last separator.
                        if (delimIdx < 0) {
                          delimIdx = 0;
                        } else {
                          delimIdx++;
                        }
                        fDpdName = newStyleCfgFilePath.substring(delimIdx, suffixIdx);

			// With suffix "_b", the "site" of the example above becomes "site_b".
			if ( fDepSuffix != null ) {
			fDpdName += fDepSuffix;
			}
			
			// rules
			fAreaMap = null;
			fTransferRules = null;
			fPermissionRules = null;
			fComparisonRules = null;
			fNodeRefTargetArea = null;
			fPathSpecTargetArea = null;
			fSourceTargetArea = null;
			fTargetTargetArea = null;

			// Filters
			fNodeRefTargetFilters = null;
			fPathSpecTargetFilters = null;
			fTargetTargetFilters = null;

			// Execute deploy tasks
			fNbrExecDeployments = 0;
			// extended attributes
			fApplyExtAttrs = null;
			fRecordEAs = false;
		}
		else {
			logit("***ERROR - Creating TDeploymentConfiguration");
			if ( fDepCfg != null ) {
				logit("***ERROR -  -- Begin --\n" + fDepCfg.toString() );
				logit("***ERROR -  --  End  ---");
			}
			throw new FileNotFoundException();
		}
	}

	/** Creates the dpd files for the old deployment engine
	 *  to consume.
	 */
	public HashMap convert() throws TNewToOldException
	{
		// Maps each generated file's bare name, such as ".site.main.n1", to its File. The method
		// never returns null, and an empty map means no task produced a node file.
		HashMap files = new HashMap();
		
		boolean err = false;
		// One exception object serves every failure path in convert; each path sets its details
		// and throws it at once.
		TNewToOldException newToOldErr = new TNewToOldException("CONFIG_FILE.");

		debug("### Performing internal conversions ###");
		
		TLocalNodeCfg depLocalNode = fDepCfg.getLocalNode();

		// The local node's host name is written as hostname in every file, whether the definition
		// is forward or reverse.
		String senderhost = depLocalNode.getHostName();
		
		TReplicationFarmSetCfg farmSet = 	fDepCfg.getReplicationFarmSet();

		// get set of external farm references
		TReplicationFarmSetCfg farmSetRef = 	fDepCfg.getReplicationFarmSetRef();

		// Get the top-level deployment
		TDeploymentCfg dep = fDepCfg.getDeployment();

		TExecDeploymentTaskCfg execCfg;

		// Tasks are processed in vector order; a null set counts as zero tasks, and an empty map
		// is returned.
		Vector deployDefinitions = fDepCfg.getExecDeploymentTaskSet();
		if ( deployDefinitions != null ) {

			setNbrExecDeploymentTasks(deployDefinitions.size());
		}
		else {
			setNbrExecDeploymentTasks(0);
		}
		
		boolean reverse = false;
		String senderport = null;  // set if reverse agent

		// The map is created only if an earlier call has not left one, and it is cleared again at
		// the end of this method.
		if (fAreaMap == null) {
			fAreaMap = new HashMap(10);
		}
		// Go through all the ExecDeploymentTasks
		for ( int i = 0; i < getNbrExecDeploymentTasks(); ++i ) {

			// Get an individual ExecDeploymentTask
			execCfg = (TExecDeploymentTaskCfg) deployDefinitions.elementAt(i);

			// Get the deployment definitions for this deployment job           
			String defName = execCfg.getUseDefinitionName();
			String downRev = execCfg.getDownRev();
			// Reset per task so a down-rev task does not carry its reduced header over to the next
			// one; only the exact literal compared below turns it on.
			fOd4x = false;
                         if (downRev != null && downRev != "" ) {
			    if ( downRev.equals("4.5.2"))
	                    fOd4x = true;
                         }

			// The definition's direction decides whether the farm is taken from the target
			// (forward) or the source (reverse), and which port is written.
			TDefinitionCfg defCfg = fDepCfg.getDefinitionByName(defName);

			if (defCfg.isDirectionReverse() ) {
				reverse = true;
			} else {
				reverse = false;
			}

			TSourceCfg src = defCfg.getSource();
			
			// save whether the source records extended attributes
			fRecordEAs = src.getRecordEAs();

			// Get a sorted set of the source targets
			TreeMap srcSet = new TreeMap(src.getSet());

			// copy tree into array for speed of access.
			Collection srcColl = srcSet.values();
			// Sources are handled in the key order of the TreeMap built just above, so output
			// order does not depend on the source map's own ordering.
			Object [] srcArr = srcColl.toArray();

			// Get the target
			TTargetCfg targ = defCfg.getTarget();

			// farm becomes the farm link's internal farm name when that name is non-empty. When
			// the link has no internal farm, it becomes the external farm's non-empty name
			// instead. Only when neither supplies a name does the fallback name-to-use apply.
			// isFarmInternal turns false only for an external link name, and it selects which farm
			// set is searched.
			String farm = null;
			// did we get the replication farm name from internal farm set
			// or external farm set?
                        boolean isFarmInternal = true;

			// Forward definitions read the farm link and the fallback farm name from the target.
			if (!reverse) {
				// first see if we have a replication link instead		
			TReplicationFarmLinkCfg farmLink = targ.getReplicationFarmLink();

				if ( null != farmLink ) {

			TInternalReplicationFarmCfg internalFarm = farmLink.getInternalFarm();

					if ( null != internalFarm ) {
				
						String internalName = internalFarm.getName();
						if ((null != internalName) && !(internalName.equals(""))) {

							farm = internalName;
						}
				}
					else {
		TExternalReplicationFarmCfg externalFarm = farmLink.getExternalFarm();
						if (null != externalFarm) {
							String externalName = externalFarm.getName();
							if ((null != externalName) && !(externalName.equals(""))) {
								farm = externalName;
                                                                isFarmInternal = false;
							}
						}
					}
				}

				if ((farm == null) || farm.equals("")) {
					farm = targ.getReplicationFarmNameToUse();
				}
			} else {
				// REVERSE AGENT

				// first see if we have a replication link instead		
				TReplicationFarmLinkCfg farmLink = src.getReplicationFarmLink();

				// Same selection as the forward branch, but the link comes from the source, and
				// the fallback needs the source cast to TReverseSourceCfg.
				if ( null != farmLink ) {
					TInternalReplicationFarmCfg internalFarm = farmLink.getInternalFarm();

					if ( null != internalFarm ) {

						String internalName = internalFarm.getName();
						if ((null != internalName) && !(internalName.equals(""))) {
							farm = internalName;
						}
					}
					else {
						TExternalReplicationFarmCfg externalFarm = farmLink.getExternalFarm();
						if (null != externalFarm) {
							String externalName = externalFarm.getName();
							if ((null != externalName) && !(externalName.equals(""))) {
								farm = externalName;
                                                                isFarmInternal = false;
							}
						}
					}
				}

				if ((farm == null) || farm.equals("")) {
					farm = ((TReverseSourceCfg)src).getReplicationFarmNameToUse();
				}

				// set port for reverse
				senderport = fBinderPort;
			}

			// Get the replication farm configuration from either local or external farm

                        TReplicationFarmCfg farmCfg;
                        // External link names are looked up in the referenced farm set; all other
                        // names are looked up in the local farm set.
                        if (isFarmInternal) { // use farmSet
			  farmCfg = farmSet.getReplicationFarmByName(farm);
			}
			else { // use farmSetRef
		          farmCfg = farmSetRef.getReplicationFarmByName(farm);
			}

			// Get the set of noderef's 
			HashMap nodeRefSet = farmCfg.getNodeRefSet();

			// Only the first element of this target set is read, for the default target area in
			// the path-specification loop below.
			Vector targVec = targ.getTargetSet();
		
			// Get the noderefs and iterate

			Collection nodeRefs = nodeRefSet.values();
			// One output file is written for each node reference in the farm; iteration follows
			// the HashMap's values order, which is unspecified.
			Iterator nodeRefsIter = nodeRefs.iterator();
			while (nodeRefsIter.hasNext()) {
				TNodeRefCfg nodeRefCfg = (TNodeRefCfg)nodeRefsIter.next();
				String nodeName = nodeRefCfg.getUseNodeString();
                                TNodeSetNodeCfg nodeCfg = fDepCfg.getNodeByName(nodeName);
                                // A node reference naming a node absent from the configuration
                                // aborts the whole conversion; files already written stay on disk,
                                // but no map is returned.
                                if (nodeCfg == null) {
 	                          newToOldErr.setDetails("Null nodeCfg for node name = " + nodeName + " Check useNode in" + " your deployment config file ");
      	                          throw newToOldErr;
                                }
				String host = nodeCfg.getHostName();
				int port = nodeCfg.getPort();

				String nodeCfgName = nodeCfg.getName();
                                // With base name "site", definition "web/main" on a host using
                                // '/', and node "n1", this yields ".site.web_main.n1", combining
                                // base name, definition and node name.
                                String internalDepName = "." + fDpdName + "." + defName.replace( File.separatorChar, '_') + "." + nodeCfgName;
								
				String internalDepPath;
				// With an od home, the file goes to <odhome>/db/<name>; otherwise it is created
				// relative to the working directory.
				if ( fOdHome != null ) {
				internalDepPath = fOdHome + File.separator + "db" + File.separator + internalDepName;
				} else {
				internalDepPath = internalDepName;
				}

				PrintWriter ps;
				// The file is written as UTF-8; each failure to open it is logged and rethrown as
				// the shared exception, and the map entry is added only after the writer has
				// opened.
				try {
					File microFile = new File( internalDepPath );
					FileOutputStream fos = new  FileOutputStream(microFile);
					OutputStreamWriter osw =   new OutputStreamWriter(fos,
					"UTF8");
					ps = new PrintWriter(osw);
					files.put(internalDepName, microFile);				
				} catch (NullPointerException e1) {
					logit("***ERROR - Null pathame");
					newToOldErr.setDetails("null pathname");
					throw newToOldErr;
				} catch (FileNotFoundException e2) {
					logit("ENG 00031: ***ERROR - File not found");
					newToOldErr.setDetails("File not found");
					throw newToOldErr;
				} catch (UnsupportedEncodingException e3) {
					logit("***ERROR - unsupported encoding");
					newToOldErr.setDetails("encoding type not supported");
					throw newToOldErr;
				} catch (Exception e4) {
					logit("***ERROR - " + e4.getMessage());
					newToOldErr.setDetails("Error: " + e4.getMessage());
					throw newToOldErr;
				}

				// Down-rev tasks get neither line; otherwise do_transaction appears when either
				// the deployment or this node reference is transactional.
				if ( !fOd4x ) {
					// Fill up the micro-file
					ps.println( "deployment_name="+internalDepName );
				  // If transation between source and nodes, then fill it in
					if ( dep.isTransactional() || nodeRefCfg.isTransactional() ) {
					  ps.println( "do_transaction" );
                                        }
				}


                                // Reverse definitions pair the remote server with the binder port
                                // passed in, instead of the node's configured port.
                                if (!reverse) {
					ps.println( "hostname="+senderhost );
					ps.println( "remote_server="+host );
                                        ps.println( "remote_port="+port );
				}
				else {
					ps.println( "hostname="+senderhost );
					ps.println( "remote_server="+host );
					ps.println( "remote_port="+senderport );
                                }

                                // Write out the SSL certificate file name
                                String sslCertificate = depLocalNode.getSSLCertificateString();
                                // Each SSL and key setting below is written only when present and
                                // non-empty, so an absent setting produces no line at all.
                                if (sslCertificate != null && !sslCertificate.equals("") ) {
                                  ps.println( "ssl_certificate="+sslCertificate );
                                }
                                // Write out the SSL private key file name
                                String sslPrivateKey = depLocalNode.getSSLPrivateKeyString();
                                if (sslPrivateKey != null && !sslPrivateKey.equals("") ) {
                                  ps.println( "ssl_privatekey="+sslPrivateKey );
                                }
                                // Write out the CAFile name
                                String sslCaFile = depLocalNode.getSSLCaCertificateString();
                                if (sslCaFile != null && !sslCaFile.equals("") ) {
                                  ps.println( "ssl_cafile="+sslCaFile );
                                }
                                // Write out the SSL Ciphers
                                String sslCiphers = depLocalNode.getSSLCiphersString();
                                if (sslCiphers != null && !sslCiphers.equals("") ) {
                                  ps.println( "ssl_ciphers="+sslCiphers );
                                }
                                // Write out the SSL Verify Peer value
                                String sslVerifyPeer = depLocalNode.getSSLVerifyPeerString();
                                if (sslVerifyPeer != null && !sslVerifyPeer.equals("") ) {
                                  ps.println( "ssl_verify_peer="+sslVerifyPeer );
                                }
				String keyFile = depLocalNode.getKeyFileString();
				if ( keyFile != null && !keyFile.equals("") ) {
				 ps.println( "key_file="+keyFile );
				 }

                                // Re-read for every node, so the transport configuration, when
                                // present, decides the buffer_size written below.
                                TTransportPropertiesCfg transportCfg = fDepCfg.getTransportPropertiesCfg();
                                if (transportCfg != null)
                                  fBufferSize = transportCfg.getBufferSizeString();

				// Buffer size and verbose level are omitted for down-rev tasks.
				if ( !fOd4x ) {
				ps.println( "buffer_size="+fBufferSize );

				// Verbose level
				ps.println( "verbose_level="+fVerbose );
				}

				// DnR manifest when OD adapters are configured
				boolean isDnrManifestPrinted = false;
				// An OD adapter set on the target forces do_manifest_for_dnr; isDnrManifestPrinted
				// keeps the info-stream check below from writing it a second time.
				TODAdapterSet odAdapterFarmSet = targ.getODAdapterSet() ;
				if ( odAdapterFarmSet != null ) {
				  ps.println("do_manifest_for_dnr");
				  isDnrManifestPrinted = true;
				}

                                // String-based info-stream formatting
				if ( fAgentCfg != null ) {
					TDnrPropertiesCfg dnrPropsCfg = fAgentCfg.getDnrProperties();
					if ( dnrPropsCfg != null ) {
						int infoStreamFormat = dnrPropsCfg.getInfoStreamFormat();

						// An info-stream format equal to 102 also needs the manifest line, which
						// is written only if the adapter check has not already done so.
						if ( infoStreamFormat == 102 ) {
							if ( !isDnrManifestPrinted ) {
								ps.println("do_manifest_for_dnr");
							}
						}
					}

					TEventReportingCfg eventReportingCfg = fAgentCfg.getEventReporting();
					if ( eventReportingCfg != null ) {
						String cfgPath = eventReportingCfg.getCfgPath();
						String enabled = eventReportingCfg.getEnabled();

						// The event manifest needs both a config path and an enabled value equal
						// to "yes", ignoring case.
						if ( (cfgPath != null) && (enabled != null) && enabled.equalsIgnoreCase("yes") ) {
							ps.println( "do_manifest_for_events" );
						}
					}
				}

				// Every file has a deployment line with the same internal name; dont_do follows it
				// only in the verify phase of non-down-rev tasks.
				ps.println( "deployment="+internalDepName );
				if ( !fOd4x && fVerifyPhase  ) {
				ps.println("dont_do");
				}
				// Iterate the sources of data and process them

				boolean sourceTeamSiteUsed = false;
				boolean sourceFileSystemUsed = false;
				// Holds the first target-level area found for this node, so later path
				// specifications reuse it instead of recording it again.
				String targetTargetArea = null;
				
		    // Sources are handled in sorted order. Each source writes its kind lines and an area
		    // line, then one block for each of its path specifications.
		    for ( int j = 0; j < srcArr.length; ++j ) {
				
				String areaName  = null;
				String prevArea  = null;

				Vector pspecs = new Vector();
				// Only TSourceAdapterBaseCfg sources supply an area name, path specifications and
				// a source-level target area; any other source keeps the empty pspecs vector and a
				// null area name.
				if (srcArr[j] instanceof TSourceAdapterBaseCfg) {
					TSourceAdapterBaseCfg adapCfg =  (TSourceAdapterBaseCfg) srcArr[j];
					
                                        // target area
                                        fSourceTargetArea = adapCfg.getTargetAreaString();
					areaName= adapCfg.getAreaName();
					pspecs = adapCfg.getPathSpecifications();
				}
				// TeamSite sources write one of three kind lines. A TeamSite-based source also
				// writes previous_area when present, and that value joins the area key below.
				if (srcArr[j] instanceof TSourceTeamSiteCfg) {
					TSourceTeamSiteCfg tTSTcfg = (TSourceTeamSiteCfg)srcArr[j] ;
					if (tTSTcfg.isTSBased()) {
						ps.println("    teamsite_based");
						prevArea = ((TSourceTeamSiteCfg) srcArr[j]).getPreviousAreaString();
						if ( prevArea != null ) {
						  prevArea = processMagicPath(prevArea);
						  ps.println("    previous_area="+prevArea );
						}
					}
					else if (tTSTcfg.isFileList()) {
						ps.println("    ts_file_list_based");
						ps.println("    file_list="+((TSourceTeamSiteCfg) srcArr[j]).getFileListString());
					}else if (tTSTcfg.isDirDiffDeploy()) {
						ps.println("    ts_dir_diff_based");
					}
					sourceTeamSiteUsed = true;
				}
				else if (  srcArr[j] instanceof TSourceFileSystemCfg) {
					TSourceFileSystemCfg sfs =  (TSourceFileSystemCfg) srcArr[j];

					// Is this a FileListBased deployment?
					if (sfs.isFileList()) {
						String filelistValue = sfs.getFileListString();
						if ((filelistValue != null) && (filelistValue.length() > 0)) {
							ps.println("    file_list="+filelistValue);
						}
					}
					sourceFileSystemUsed = true;
				}
				else if ( srcArr[j] instanceof TAreaDiffCfg) {
					TAreaDiffCfg areaDiff =  (TAreaDiffCfg) srcArr[j];
					ps.println("    teamsite_based");
					prevArea = areaDiff.getPreviousAreaString();
					if ( prevArea != null ) {
					  prevArea = processMagicPath(prevArea);
					  ps.println("    previous_area="+prevArea );
					}

					sourceTeamSiteUsed = true;
				}
				else if ( srcArr[j] instanceof TFilelistCfg) {
					// Repository type 2 writes the ts_file_list_based line and counts as TeamSite,
					// type 1 writes nothing and counts as file system; file_list is written for
					// any type.
					if (  ((TFilelistCfg) srcArr[j]).getRepositoryType() == 2 ) {
						ps.println("    ts_file_list_based");
						sourceTeamSiteUsed = true;
					}
					if (  ((TFilelistCfg) srcArr[j]).getRepositoryType() == 1 ) {
						// no directive is written for a file system filelist
						sourceFileSystemUsed = true;
					}
					ps.println("    file_list="+((TFilelistCfg) srcArr[j]).getFilePath());
					// The last file-list source processed decides destination follow-links for
					// every later path block.
					fTargetFollowLinks = ((TFilelistCfg)srcArr[j]).isTargetFollowLinks();
				}
				else if ( srcArr[j] instanceof TRemoteDiffCfg) {				
					if (  ((TRemoteDiffCfg) srcArr[j]).getRepositoryType() == 2 ) {
						ps.println("    ts_dir_diff_based");
						sourceTeamSiteUsed = true;
					}
					// Type 1 remote diff also turns on depthLevel output for the rest of this
					// instance.
					if (  ((TRemoteDiffCfg) srcArr[j]).getRepositoryType() == 1 ) {
						// no directive is written for a file system remote diff
						sourceFileSystemUsed = true;
						checkForDepthLevel = true;
					}
				}
				else if (srcArr[j]  instanceof TPayLoadCfg ) {
						// Payload sources register a TFilelistCreateParm for later filelist
						// creation and write filelist_path and action_type. The leg name joins
						// base name, definition, short sender host and node, for example
						// "site.main.h1.to.n1". The log directory gains the base name's
						// subdirectory when TOdUtil finds one.
						String tmpShortName = TOdUtil.getShortHostName(senderhost);
						String depNameOnly = TOdUtil.getName(fDpdName);
						String subdir = TOdUtil.getSubdir(fDpdName);
                                                String logdir = TLogUtil.serverLogDirStr;
						if ( subdir != null ) {
							logdir = TLogUtil.serverLogDirStr + File.separator + subdir;
						}
                                                String legName  = depNameOnly + "." + defName + "." +tmpShortName + ".to." + nodeCfgName;

						// A missing filelist name, or a missing action type below, aborts the
						// conversion with the shared exception.
						String filelistPath = TRetrieval.getFilelistName(internalDepName);
						if ((null == filelistPath)  || (filelistPath.equals(""))){
							  newToOldErr.setDetails("Null filelist for payload " +
								 " Check payload element in your deployment config file " +
								 " or the adapter class in the odbase file.");
			  			  throw newToOldErr;
						}
						/// Create the filelist creation parameters object	
						TFilelistCreateParm filelistParm = new TFilelistCreateParm();
						filelistParm.setCfg((TPayLoadCfg)srcArr[j]); 
						filelistParm.setInternalDepName(internalDepName);
                                                filelistParm.setLogDir(logdir);
						filelistParm.setLegName(legName);
						filelistParm.setFilelistPath(filelistPath);
						fFilelistParmVec.addElement(filelistParm);

						String actionType = TRetrieval.getActionTypeFromRule(((TPayLoadCfg)srcArr[j]));
						if ((null == actionType)  || (actionType.equals(""))){
							  newToOldErr.setDetails("Wrong action type for payload " +
								 " Check payload element in your deployment config file ");
			  			  throw newToOldErr;
						}
						
						String deploymentTypeTS = "ts_payload_based";
						String deploymentTypeFS = "fs_payload_based";
						// Write out the pertinent lines
						ps.println("filelist_path=" + filelistPath);
						ps.println("action_type=" + actionType);
						if (  ((TPayLoadCfg) srcArr[j]).getRepositoryType() == 2 ) {
						  ps.println("    " + deploymentTypeTS);
						  sourceTeamSiteUsed = true;
						}
						if (  ((TPayLoadCfg) srcArr[j]).getRepositoryType() == 1 ) {
						  ps.println("    " + deploymentTypeFS);
						  sourceFileSystemUsed = true;
						}

				}

				// Once both kinds of source have been seen for this node, both flags drop to
				// false; with applyExtAttrs active, the path loop then fails its TeamSite check.
				if (sourceFileSystemUsed && sourceTeamSiteUsed) {
					sourceTeamSiteUsed =false;
					sourceFileSystemUsed = false;
				}

				// Every source writes an area line, including sources without path specifications.
				areaName =  processMagicPath(areaName);

				ps.println("    area="+areaName);

				// The key concatenates the area and the previous area with no separator, and it
				// prefixes the fAreaMap keys recorded for this source's path specifications.
				String areaKeyName = areaName;
				if (prevArea != null) {
					areaKeyName +=  prevArea;
				}

				if ( pspecs != null ) {
					for ( int psi=0; psi < pspecs.size(); ++psi ) {
						TPathSpecificationCfg pathSpec =  (TPathSpecificationCfg) pspecs.elementAt(psi);

						// Clear out target rules until we have info for paths
						fTransferRules = null;
                                                fPermissionRules = null;
						fComparisonRules = null;
						fPathSpecTargetArea = null;
						// Re-read because getTargetArea clears this field after every path block.
						if (srcArr[j] instanceof TSourceAdapterBaseCfg) {
							fSourceTargetArea = ((TSourceAdapterBaseCfg) srcArr[j]).getTargetAreaString();
						}

	// Set target Rules

                        setTargetRules(nodeRefCfg.getUseNodeName(), nodeRefCfg.getTargetPath(),
                                         "noderef");

                        // The node-reference call just above runs first so its area, filters and
                        // rules take precedence. tmpStr then takes the area of the first target
                        // element, cast to whichever target kind the definition's target reports.
                        String tmpStr = null;
						if (targ.isTargetFileSystem()) {
							TTargetFileSystemCfg targFs = (TTargetFileSystemCfg) targVec.elementAt(0);
							tmpStr = targFs.getAreaString();
						} else if (targ.isTargetTeamSite()) {
							TTargetTeamSiteCfg targTS = (TTargetTeamSiteCfg) targVec.elementAt(0);
							tmpStr = targTS.getAreaString();
							// The definition-level applyEAs is read only until a "yes" value has
							// been seen, or until a node-reference TeamSite target has supplied
							// it.
							if (!fIsApplyExtAttrs && !fIsEASetInNodeRef) {
								fApplyExtAttrs = targTS.getApplyEAs();
								if (fApplyExtAttrs != null && fApplyExtAttrs.equals("yes"))
									fIsApplyExtAttrs = true;
							}
						}

						// Restores the remembered target area each time, because getTargetArea
						// cleared the field after the previous block.
						fTargetTargetArea = targetTargetArea;

						//no area at noderef, path, or target level...  record for all nodes
						//first area is used when we have more than one
						if (fNodeRefTargetArea == null && targetTargetArea == null) {
							targetTargetArea = tmpStr;
							fTargetTargetArea = tmpStr;
							
							if (fAreaMap != null && farm != null) {
								// Get the set of noderef's 
								HashMap nrSet = farmCfg.getNodeRefSet();
								Collection nrs = nrSet.values();
								Iterator nrItr = nrs.iterator();
								// Go through the noderefs and associate the area with the node name
								while (nrItr.hasNext()){
									TNodeRefCfg nrCfg = (TNodeRefCfg)nrItr.next();
									String key = nodeRefCfg.getUseNodeName();
									if (key != null) {
										Collection areaCollection = (Collection) fAreaMap.get(key);
										if (areaCollection != null) {										
											if (!areaCollection.contains(tmpStr)) {
												areaCollection.add(tmpStr);
											}
										}else {
											areaCollection = new ArrayList();
											areaCollection.add(tmpStr);
										}
										fAreaMap.put(key, areaCollection);
									}
								}
							}
						}
				// PathSpec level
				if ( fIsApplyExtAttrs && !sourceTeamSiteUsed ) {
					logit("***ERROR - applyExtAttr is specified for sourceFileSystem" );
					newToOldErr.setDetails("applyExtAttr is " +
					  "specified for sourceFileSystem");
					throw newToOldErr;
				}

						// Set PathSpecs
						String pathSpecString = processPathSpecification(areaKeyName, pathSpec, targ);
						// The block is printed only after it is fully built, so a filter conflict
						// that throws inside it leaves nothing of this path specification in the
						// file.
						ps.print(pathSpecString);
						
					} // For each PathSpec
				} // pathSpec not null

			} // for each source  

			// DnR
			Vector dnrSet = execCfg.getDeployNRunSet();
			// Task-level deploy-and-run entries are written unless this is the verify phase or
			// running them was switched off; entries that setDnrString rejects come back null and
			// are skipped.
			if ( dnrSet != null && !fVerifyPhase && !fDontRunDnr ) {
				for ( int d = 0; d < dnrSet.size(); ++d ) {
				  TDeployNRunCfg dnrCfg = (TDeployNRunCfg) dnrSet.elementAt(d);

				  if ( dnrCfg != null ) {
				 	Vector dnrVec = dnrCfg.getDnrSet();
					if ( dnrVec != null ) {
						for ( int dd = 0; dd < dnrVec.size(); ++dd ) {
							String dnrString = setDnrString( (TDnrBaseCfg) dnrVec.elementAt(dd) );
							if ( dnrString != null ) {
								ps.print( dnrString );
							}
						}
					}
				  }
				}
			}

			// Deployment-level entries follow the task-level ones, and they are skipped only in
			// the verify phase.
			Vector dnrVec = dep.getDnrSet();
			if ( dnrVec != null && !fVerifyPhase ) {
				for ( int dd = 0; dd < dnrVec.size(); ++dd ) {
					String dnrString = setDnrString( (TDnrBaseCfg) dnrVec.elementAt(dd) );
					if ( dnrString != null ) {
						ps.print( dnrString );
					}
				}
			}

				// set final semicolon
			ps.println( ";" );
			// The lone semicolon line written just above ends the node's directive list before the
			// file is flushed and closed.
			ps.flush();
			ps.close();
			debug("### Wrote out "+internalDepName+" ###");

		} // iterate nodereferences

		}

	// fAreaMap only serves this call; clearing it lets a second convert on the same instance start
	// empty.
	if ( fAreaMap != null && !fAreaMap.isEmpty() ) {
			fAreaMap.clear();
		}

	if (err) {
		throw newToOldErr;
	}	

		return files;	 // cannot be null
	}


	/// Builds the deploy_run_script directive for one DnR entry
	private String setDnrString( TDnrBaseCfg dnrBase )
	{
		debug("setDnrString");

		// Builds a block of a deploy_run_script line, an async yes or no line, optional where and
		// as lines, a when line, an optional mask line and a closing "    ;". A null return means
		// the entry is skipped.
		StringBuffer buf = new StringBuffer();

		int location = dnrBase.getLocation();
		int state = dnrBase.getState();
		int when = dnrBase.getWhen();
		
		TScriptCfg scriptCfg = dnrBase.getScript();
		if ( scriptCfg == null ) {
			logit("***ERROR - Missing script defintion for DNR" );
			return null;
		}
		String cmd = scriptCfg.getCommandString();
		String as = scriptCfg.getAsString();
		String where = scriptCfg.getWhereString();
		boolean asyncFlag = scriptCfg.isAsync();

		String mask = dnrBase.getMaskString();

		// deploy_run_script
		buf.append( "    deploy_run_script="+cmd+"\n" );

		// async
		buf.append( "        async=" );
		// A missing async setting is written explicitly as "no" rather than left out.
		if ( asyncFlag ) {
			buf.append( "yes\n" );
		}
		else {
			buf.append( "no\n" );
		}

		// where
		if ( where != null ) {
			buf.append( "        where="+where+"\n" );
		}

		// as
		if ( as != null ) {
			buf.append( "        as="+as+"\n" );
		}

		// when
		buf.append( "        when=" );
		// Location 101 gives the client_ prefix and 102 the server_ prefix; any other value logs a
		// warning and drops the entry.
		if ( location == 101 ) {
			buf.append( "client_" );
		}
		else if ( location == 102 ) {
			buf.append( "server_" );
		}
		else {
			logit( "***WARNING - Unknown location for dnr: \'"+location+"\'"+
				" - skipping." );
			return null;
		}

		// Deployment entries choose the event from trigger and when. For example, location 102,
		// trigger 402, when 302 and state 201 give "when=server_after_deploy   on_success".
		// Triggers outside 401 to 404 fall back to before_deploy or after_deploy.
		if ( dnrBase instanceof com.melvaza.config100.TDnrDeploymentCfg ) {
			int trigger = dnrBase.getTrigger();
			if ( trigger == 401 ) {
				if ( when == 301 ) {
					buf.append( "before_connect " );
				}
				else {
					buf.append( "before_deploy  " );
				}
			}
			else if ( trigger == 402 ) {
				if ( when == 302 ) {
					buf.append( "after_deploy  " );
				}
				else {
					buf.append( "after_compare  " );
				}
			}
			else if ( trigger == 403 ) {
				if ( when == 301 ) {
					buf.append( "after_deploy " );
				}
				else {
					buf.append( "after_disconnect  " );
				}
			}
			else if ( trigger == 404 ) {
				if ( when == 301 ) {
					buf.append( "before_rollback " );
				}
				else {
					buf.append( "after_rollback " );
				}
			}
			else {

				if ( when == 301 ) {
					buf.append( "before_deploy  " );
				}
				else {
					buf.append( "after_deploy  " );
				}
			}
		}
		else if ( dnrBase instanceof com.melvaza.config100.TDnrDeploymentJobCfg ) {
			if ( when == 301 ) {
				buf.append( "before_all " );
			}
			else {
				buf.append( "after_all  " );
			}
		}
		else if ( dnrBase instanceof com.melvaza.config100.TDnrFileCfg) {
			if ( when == 301 ) {
				buf.append( "before_file  " );
			}
			else {
				buf.append( "after_file  " );
			}
		}
		else if ( dnrBase instanceof com.melvaza.config100.TDnrDirCfg) {
			if ( when == 301 ) {
				buf.append( "before_dir  " );
			}
			else {
				buf.append( "after_dir  " );
			}
		}

		// State 201 adds on_success and 202 adds on_failure; any other value adds both.
		if ( state == 201 ) {
			buf.append( " on_success\n" );
		}
		else if ( state == 202 ) {
			buf.append( " on_failure\n" );
		}
		else {
			buf.append( " on_success on_failure\n" );
		} 

		// File and directory entries are kept only for location 102, and their mask becomes
		// file_mask or dir_mask.
		if ( dnrBase instanceof com.melvaza.config100.TDnrFileCfg) {
			if ( location != 102 ) {
				logit( "***WARNING - DnrFile only applies when location=\'target\' - skipped." );
				return null;
			}

			if ( mask != null ) {
				buf.append( "        file_mask="+mask+"\n" );
			}
		}
		else if ( dnrBase instanceof com.melvaza.config100.TDnrDirCfg) {
			if ( location != 102 ) {
				logit( "***WARNING - DnrDir only applies to locaiton=\'target\' - skipped." );
				return null;
			}

			if ( mask != null ) {
				buf.append( "        dir_mask="+mask+"\n" );
			}
		}

		buf.append( "    ;\n" );

		return buf.toString();


	}

        /**
         * Applies one level's target path. With type "noderef" it records the area, the applyEAs
         * value and an fAreaMap entry under targetFrom. With "pathspec" it records these only when
         * no node-reference area is set. It then stores the filters and fills any rule maps still
         * null. A null obj changes nothing.
         */
        private void setTargetRules( String targetFrom, TTargetPathCfg obj, String type )
                throws TNewToOldException
        {

		if ( obj != null ) {
	  
		String tmpStr = obj.getAreaString();

                if (type.equals("noderef")) {
		  if (obj.isTargetTeamSite()) {
		    TTargetTeamSiteCfg tTScfg = obj.getTargetTeamSiteCfg();
		    // A node-reference TeamSite target overrides applyEAs and stops convert from reading
		    // the definition-level value afterwards.
		    fApplyExtAttrs = tTScfg.getApplyEAs();
			fIsEASetInNodeRef = true;
		    if (fApplyExtAttrs != null && fApplyExtAttrs.equals("yes"))
		      fIsApplyExtAttrs = true;
		  }
		  
		  // Areas are collected per targetFrom key without duplicates; contains compares by
		  // equals, so a null area is stored at most once.
		  if (fAreaMap != null && targetFrom != null) {
				Collection areaCollection = (Collection) fAreaMap.get(targetFrom);
				if (areaCollection != null) {
					if(!areaCollection.contains(tmpStr)){
						areaCollection.add(tmpStr);
					}
				}else {
					areaCollection = new ArrayList();
					areaCollection.add(tmpStr);
				}
				fAreaMap.put(targetFrom, areaCollection);
			}

		  // Set even when null or empty; getTargetArea skips such values and falls back to the
		  // lower levels.
		  fNodeRefTargetArea = tmpStr;
                }
                else if (type.equals("pathspec")) {
                  // A node-reference area hides the path-specification one, so neither fAreaMap
                  // nor fPathSpecTargetArea is updated in that case.
                  if (fNodeRefTargetArea == null) {
						if (fAreaMap != null && targetFrom != null) {
						Collection areaCollection = (Collection) fAreaMap.get(targetFrom);
						if (areaCollection != null) {
							if(!areaCollection.contains(tmpStr)){
								areaCollection.add(tmpStr);
							}
						}else {
							areaCollection = new ArrayList();
							areaCollection.add(tmpStr);
						}
						fAreaMap.put(targetFrom, areaCollection);
						}
                    fPathSpecTargetArea = tmpStr;
                  }
                }

                // FILTERS
                TFiltersCfg filters = obj.getFilter();
                // Filters are validated and stored for this level even when the target path
                // carries no rule elements.
                setTargetFilters( filters, type );

                // TRANSFER RULES
                TTransferRulesCfg trans = obj.getTransferRules(); 
                if (trans != null) {
                   setTransferRules( trans );
                }

                // COMPARISON RULES
                TComparisonRulesCfg comp = obj.getComparisonRules();
                if (comp != null) {
                  setComparisonRules( comp );
                }

                // Permission Rules
                TPermissionRulesCfg perms = obj.getPermissionRules();
                if (perms != null) {
		  setPermissionRules( perms );
                }
              }
        }

        /**
         * Turns a filters element into destination_* lines, checks the allowed combinations and
         * stores the text in the field chosen by type; an empty result leaves that field as it
         * was. With any exclude filter, include path and include pattern are forbidden, and only
         * one kind of except filter is allowed. Without an exclude filter, include path and
         * include pattern cannot be combined, and no except filter is allowed.
         */
        private void setTargetFilters( TFiltersCfg filters, String type) throws TNewToOldException {
          StringBuffer buf = new StringBuffer();
          boolean hasExcludePath = false;
          boolean hasExcludePattern = false;
          boolean hasIncludePath = false;
          boolean hasIncludePattern = false;
          boolean hasExceptPath = false;
          boolean hasExceptPattern = false;
          
          if (filters != null) {
            Vector filterVec = filters.getFilterSet();
            if (filterVec != null) {
              for (int m=0; m < filterVec.size(); ++m) {
                Object o = filterVec.elementAt(m);
                if (o instanceof com.melvaza.config100.TExcludePathCfg) {
                  TExcludePathCfg obj = (TExcludePathCfg) o;
                  // Exclude maps to destination_exclude, include to destination_include and except
                  // to the _force forms; patterns are wrapped in double quotes by inQuotes.
                  buf.append("        destination_exclude="+obj.getSubPath()+"\n");
		  hasExcludePath = true;
                }
                else if (o instanceof com.melvaza.config100.TExcludePatternCfg) {
                  TExcludePatternCfg obj = (TExcludePatternCfg) o;
		  buf.append("        destination_exclude_pattern="+
			     inQuotes(obj.getRegexString())+"\n");
		  hasExcludePattern = true;
		}
                else if (o instanceof com.melvaza.config100.TIncludePathCfg) {
		  TIncludePathCfg obj = (TIncludePathCfg) o;
                  buf.append("        destination_include="+obj.getSubPath()+"\n");
		  hasIncludePath = true;
		}
		else if (o instanceof com.melvaza.config100.TIncludePatternCfg) {
		  TIncludePatternCfg obj = (TIncludePatternCfg) o;
                  buf.append("        destination_include_pattern="+
                             inQuotes(obj.getRegexString())+"\n");
		  hasIncludePattern = true;
		}
		else if (o instanceof com.melvaza.config100.TExceptPathCfg) {
		  TExceptPathCfg obj = (TExceptPathCfg) o;
                  buf.append("        destination_include_force="+obj.getSubPath()+"\n");
		  hasExceptPath = true;
		}
		else if (o instanceof com.melvaza.config100.TExceptPatternCfg) {
		  TExceptPatternCfg obj = (TExceptPatternCfg) o;
                  buf.append("        destination_include_pattern_force="+
                             inQuotes(obj.getRegexString())+"\n");
		  hasExceptPattern = true;
		}
              }
            }
          }
          
          // check for illegal combinations

          if (hasExcludePath || hasExcludePattern) {
            if (hasIncludePath) {
              throw new TNewToOldException("CONFIG_FILE.",
                "'includePath' is not allowed to be combined with exclude filters.");
            }
            if (hasIncludePattern) {
              throw new TNewToOldException("CONFIG_FILE.",
                "'includePattern' is not allowed to be combined with exclude filters.");
            }
            if (hasExceptPath && hasExceptPattern) {
              throw new TNewToOldException("CONFIG_FILE.",
                "'exceptPattern' may not be combined with 'exceptPath'.");
            }
          }
          else {
            if (hasIncludePath && hasIncludePattern) {
              throw new TNewToOldException("CONFIG_FILE.",
                "'includePattern' may not be combined with 'includePath'.");
            }
  
            if (hasExceptPath) {
              throw new TNewToOldException("CONFIG_FILE.",
                "'exceptPath' is not allowed unless at least one exclude filter is specified.");
            }
  
            if (hasExceptPattern) {
              throw new TNewToOldException("CONFIG_FILE.",
                 "'exceptPattern' is not allowed unless at least one exclude filter is specified.");
            }
          }
          
          // Any type other than noderef or pathspec, such as "target", goes to
          // fTargetTargetFilters.
          if (type.equals("noderef") && buf.length() > 0) {
            fNodeRefTargetFilters = buf.toString();
          }
          else if (type.equals("pathspec") && buf.length() > 0) {
            fPathSpecTargetFilters = buf.toString();
          }
          else if (buf.length() > 0) {
            fTargetTargetFilters = buf.toString();
          }
        }

        /**
         * Builds the text for one path specification. Each path gets a local_directory line,
         * source filters, the chosen destination filters, rules, dbLoader and extended-attribute
         * lines, a remote_directory line and a closing "    ;". It first applies the path
         * specification's own target path through setTargetRules, adding to the state convert
         * prepared.
         */
        private String processPathSpecification( String areaKeyName,
			 				TPathSpecificationCfg pathSpec,
							TTargetCfg targ)
          throws TNewToOldException
        {
          StringBuffer buf = new StringBuffer();


          // Path Specification filters
          Vector pathSpecFilterVec = pathSpec.getFiltersSet();

          Vector pathspecexclpatt = new Vector();
          Vector pathspecexclpath = new Vector();
          Vector path_spec_inclpatt = new Vector();
          Vector path_spec_inclpath = new Vector();
          Vector path_spec_inclpatt_force = new Vector();
          Vector path_spec_inclpath_force = new Vector();
          // Only the first filters element of the path specification is read; its entries are
          // sorted into six lists and repeated ahead of every path's own filters.
          if (pathSpecFilterVec.size() > 0) {
            Vector psFiltVec = ((TFiltersCfg)pathSpecFilterVec.elementAt(0)).getFilterSet();
            if (psFiltVec != null)  {
              for (int m=0; m < psFiltVec.size(); ++m) {
                Object o = psFiltVec.elementAt(m);
                if (o instanceof com.melvaza.config100.TExcludePathCfg) {
                  TExcludePathCfg obj = (TExcludePathCfg) o;
                  pathspecexclpath.add( obj.getSubPath() );
                }
                else if (o instanceof com.melvaza.config100.TExcludePatternCfg) {
                  TExcludePatternCfg obj = (TExcludePatternCfg) o;
                  pathspecexclpatt.add( obj.getRegexString() );
                }
                else if (o instanceof com.melvaza.config100.TIncludePathCfg) {
                  TIncludePathCfg obj = (TIncludePathCfg) o;
                  path_spec_inclpath.add( obj.getSubPath() );
                }
                else if (o instanceof com.melvaza.config100.TIncludePatternCfg) {
                  TIncludePatternCfg obj = (TIncludePatternCfg) o;
                  path_spec_inclpatt.add( obj.getRegexString() );
                }
                else if (o instanceof com.melvaza.config100.TExceptPathCfg) {
                  TExceptPathCfg obj = (TExceptPathCfg) o;
                  path_spec_inclpath_force.add( obj.getSubPath() );
                }
                else if (o instanceof com.melvaza.config100.TExceptPatternCfg) {
                  TExceptPatternCfg obj = (TExceptPatternCfg) o;
                  path_spec_inclpatt_force.add( obj.getRegexString() );
                }
              }
            }
          }

          // The first path supplies the name for the fAreaMap key: a TPathWithFiltersCfg gives its
          // name and a TPathCfg its path. pathSet must be non-null, since the path loop below
          // reads its size.
          Vector pathSet = pathSpec.getPathSet();
          String pathName = null;
          if ( pathSet != null ) {
            if (!pathSet.isEmpty()) {
              TDeployBaseCfg base = (TDeployBaseCfg) pathSet.elementAt(0);
              if ( base instanceof TPathCfg ) { 
                pathName = ((TPathCfg)base).getPath();
              }
              if ( base instanceof TPathWithFiltersCfg ) {
                pathName = base.getName(); 
              }
          }

            }
          
          // Set target Rules
            setTargetRules(areaKeyName + "/" + pathName, pathSpec.getTargetPath(), "pathspec");
          
          
          // follow symlinks in the source
          TSourceTransferRulesCfg srcXferRules = pathSpec.getSourceTransferRules();
          // source_follow_links is written once per specification, before the first path.
          if ( srcXferRules != null ) {
            if ( srcXferRules.isFollowLinks() ) {
              buf.append("    source_follow_links\n");
            }
          }
 
          // Go through each path and apply it to the path specification.
          for (int k=0; k < pathSet.size(); ++k) {
            
              // Every element of the path set is cast to TPathWithFiltersCfg here, whatever type
              // supplied the key name above.
              TPathWithFiltersCfg path = (TPathWithFiltersCfg) pathSet.elementAt(k);
              
            // LOCAL DIRECTORY
              buf.append("    local_directory="+path.getName()+"\n");
            
              // Only output depthLevel when it is positive
		  if (checkForDepthLevel) {
			// Only read once a file-system remote-diff source has turned the flag on; a depth
			// level of zero or less writes nothing.
			int depthLevel = path.getDepthLevel();
			if (depthLevel > 0) {
				buf.append("        depthLevel=" + depthLevel + "\n");
			}
		  }
		
            // First add what was not under the pathwithfilters

		  boolean hasExcludePath = false;
		  // Reset for each path and set by both specification-level and path-level filters, so the
		  // combination rules below apply to their union.
		  boolean hasExcludePattern = false;
		  boolean hasIncludePath = false;
		  boolean hasIncludePattern = false;
		  boolean hasExceptPath = false;
		  boolean hasExceptPattern = false;

            // Specification-level filters map like setTargetFilters' filters but with the source_
            // prefix, for example exclude to source_exclude and except to source_include_force.
            for (int n=0; n < pathspecexclpath.size(); ++n) {
			buf.append("        source_exclude="+pathspecexclpath.elementAt(n)+"\n");
			hasExcludePath = true;
		}
            for (int n=0; n < pathspecexclpatt.size(); ++n) {
			buf.append("        source_exclude_pattern="+
				inQuotes((String)pathspecexclpatt.elementAt(n))+"\n");
			hasExcludePattern = true;
		}
            for (int n=0; n < path_spec_inclpath.size(); ++n) {
			buf.append("        source_include="+path_spec_inclpath.elementAt(n)+"\n");
			hasIncludePath = true;
		}
            for (int n=0; n < path_spec_inclpatt.size(); ++n) {
			buf.append("        source_include_pattern="+
				inQuotes((String)path_spec_inclpatt.elementAt(n))+"\n");
			hasIncludePattern = true;
		}

            for (int n=0; n < path_spec_inclpath_force.size(); ++n) {
			buf.append("        source_include_force="+path_spec_inclpath_force.elementAt(n)+"\n");
			hasExceptPath = true;
		}

            for (int n=0; n < path_spec_inclpatt_force.size(); ++n) {
			buf.append("        source_include_pattern_force="+
				inQuotes((String)path_spec_inclpatt_force.elementAt(n))+"\n");
			hasExceptPattern = true;
		}

		TFiltersCfg filters = path.getFilters();
            if ( filters != null) {
                  Vector filterVec = filters.getFilterSet();
                  if ( filterVec != null ) {

                for (int m=0; m < filterVec.size(); ++m) {
                  Object o = filterVec.elementAt(m);
                  if (o instanceof  com.melvaza.config100.TExcludePathCfg) {
                    String exclpath = ((TExcludePathCfg) o).getSubPath();
                    buf.append("        source_exclude="+exclpath + "\n");
				hasExcludePath = true;
                  }

                  else if (o instanceof  com.melvaza.config100.TExcludePatternCfg) {
                    String exclpatt =  ((TExcludePatternCfg) o).getRegexString();
				buf.append("        source_exclude_pattern="+
					inQuotes(exclpatt)+"\n");
				hasExcludePattern = true;
                  }
                  else if (o instanceof  com.melvaza.config100.TIncludePathCfg) {
                    String exclpath = ((TIncludePathCfg) o).getSubPath();
                    buf.append("        source_include="+exclpath + "\n");
				hasIncludePath = true;
                  }

                  else if (o instanceof  com.melvaza.config100.TIncludePatternCfg) {
                    String exclpatt =  ((TIncludePatternCfg) o).getRegexString();
				buf.append("        source_include_pattern="+
					inQuotes(exclpatt)+"\n");
				hasIncludePattern = true;
                  }
                  else  if (o instanceof  com.melvaza.config100.TExceptPathCfg) {
                    String exclpath = ((TExceptPathCfg) o).getSubPath();
                    buf.append("        source_include_force="+exclpath + "\n");
				hasExceptPath = true;
                  }

                  else if (o instanceof  com.melvaza.config100.TExceptPatternCfg) {
                    String exclpatt =  ((TExceptPatternCfg) o).getRegexString();
				buf.append("        source_include_pattern_force="+
					inQuotes(exclpatt)+"\n");
				hasExceptPattern = true;
                  }
			}
                  }
                }

		// Same combination rules as setTargetFilters, applied to the source filters of this one
		// path.
		if (hasExcludePath || hasExcludePattern) {
			if (hasIncludePath) {
				throw new TNewToOldException("CONFIG_FILE.",
				  "'includePath' is not allowed to be combined with exclude filters.");
			}
			if (hasIncludePattern) {
				throw new TNewToOldException("CONFIG_FILE.",
				  "'includePattern' is not allowed to be combined with exclude filters.");
			}
			if (hasExceptPath && hasExceptPattern) {
				throw new TNewToOldException("CONFIG_FILE.",
				  "'exceptPattern' may not be combined with 'exceptPath'.");
			}
		}
		else {
			if (hasIncludePath && hasIncludePattern) {
				throw new TNewToOldException("CONFIG_FILE.",
				  "'includePattern' may not be combined with 'includePath'.");
			}

			if (hasExceptPath) {
				throw new TNewToOldException("CONFIG_FILE.",
				  "'exceptPath' is not allowed unless at least one exclude filter is specified.");
			}

			if (hasExceptPattern) {
				throw new TNewToOldException("CONFIG_FILE.",
				   "'exceptPattern' is not allowed unless at least one exclude filter is specified.");
			}
		}


		// If any TNodeRef filters, use those, otherwise, pathspec filters,
            // then the filters for the entire model (target filters).
		setTargetFilters(targ.getFilter(),"target");
		// The target-level call just above refreshes the target filters for every path; the
		// node-reference text wins over the path-specification text, which wins over the target
		// text.
		if (fNodeRefTargetFilters != null) {
			buf.append(fNodeRefTargetFilters);
		}
		else if (fPathSpecTargetFilters != null) {
                  buf.append(fPathSpecTargetFilters);
                }
		else if (fTargetTargetFilters != null) {
                  buf.append(fTargetTargetFilters);
                }

		// Cleared after every path, so a later path of the same specification gets only what the
		// target-level call stores again.
		fNodeRefTargetFilters = null;
		fPathSpecTargetFilters = null;
		fTargetTargetFilters = null;
		
             // PERMISSION RULES
             TPermissionRulesCfg perms = targ.getPermissionRules();
             if ( perms != null ) {
                setPermissionRules( perms );
             }

             // Target permission rules are applied only if no earlier level filled the map; when
             // no permission rule exists at all, follow-links may still be written on its own.
             if (fPermissionRules != null && fPermissionRules.size() > 0) {
                buf.append( getPermissionRulesString() );
             }
			 // Make sure at least 'destination_follow_links' is there
			 else if (fTargetFollowLinks) {
				 buf.append("        destination_follow_links \n");
			 }

             // TRANSFER RULES
             TTransferRulesCfg trans = targ.getTransferRules(); 
             if (trans != null) {
               setTransferRules( trans );
             }

             if (fTransferRules != null && fTransferRules.size() > 0) {
               buf.append( getTransferRulesString() );
             }
		
             // COMPARISON RULES
             TComparisonRulesCfg comp = targ.getComparisonRules();
             if (comp != null) {
               setComparisonRules( comp );
             }

             if (fComparisonRules != null && fComparisonRules.size() > 0) {
               buf.append( getComparisonRulesString() );
             }
		else {
			 // When no level has any comparison rule, ignore_acls is written by default.
			 buf.append("        ignore_acls\n");
		}
             // dbLoader
             TDbLoaderCfg dbLdr = pathSpec.getDbLoader();
             // A named dbLoader path specification writes ps_name as "ps_name_" plus its name.
             // Either EA data element adds do_ea_manifest, and without a dbLoader the source's
             // record flag decides it.
             if ( dbLdr != null ) {
                String name = pathSpec.getName();
            	if ( name != null && name.length() != 0 ) {
                         buf.append("        ps_name="+ "ps_name_"+name+"\n");
                }
			TExtAttrDataCfg eaCfg = dbLdr.getExtAttrDataCfg();
			TEaAndXmlDataCfg eaAndXmlCfg = dbLdr.getEaAndXmlDataCfg();
                 if ( eaCfg != null || eaAndXmlCfg != null ) {
                      buf.append("        do_ea_manifest\n");
                 }
	     }
	     else if (fRecordEAs) {
			// Without a dbLoader, do_ea_manifest depends only on the source's
			// record-extended-attributes setting.
			buf.append("        do_ea_manifest\n");
		}
	     //Apply extended attributes
	     if ( fIsApplyExtAttrs ) {
	       buf.append("        applyExtAttrs\n");
	     }
	     // Add target area
	     buf.append(getTargetArea());
	     // Final set of info
	     buf.append("    ;\n");
           }
          // With an empty path set, the result holds at most the source_follow_links line.
          return buf.toString();

	}

	/**
	 * Builds the remote_directory line from the first non-empty area in node-reference,
	 * path-specification, source and target order. It resolves relative parts with
	 * TOdUtil.replaceRelativePath and clears all four fields so the next path block starts over.
	 */
	private String getTargetArea() throws TNewToOldException {
	StringBuffer buf = new StringBuffer();
	StringBuffer buf1 = new StringBuffer();
	buf.append("        remote_directory=");
	if ( fNodeRefTargetArea != null && !fNodeRefTargetArea.equals("") ) {
		buf1.append(fNodeRefTargetArea);
	}
	else if ( fPathSpecTargetArea != null && !fPathSpecTargetArea.equals("")  ) {
		buf1.append(fPathSpecTargetArea);
	}
	else if ( fSourceTargetArea != null && !fSourceTargetArea.equals("") ) {
		buf1.append(fSourceTargetArea);
	}
	else
	{ 
	 // The target-level area is the last resort and is used without an emptiness check.
	 buf1.append(fTargetTargetArea);
	}
	fNodeRefTargetArea = null;
	fPathSpecTargetArea = null;
	fSourceTargetArea = null;
	fTargetTargetArea = null;

	/// Resolve relative path parts
	buf.append(TOdUtil.replaceRelativePath(buf1.toString()));

	buf.append("\n");
	return buf.toString();
	}

        /**
         * Fills fTransferRules only while it is still null, so the first level with transfer rules
         * wins; each directive is a key and the values are unused. Numbers are folded into the
         * key: a try count of 3 becomes "svr_try_count=3", and counts of zero or less are left
         * out.
         */
        private void setTransferRules( TTransferRulesCfg trans) {

          if (fTransferRules == null) {
            // Lines are written in HashMap iteration order, not insertion order; the load factor
            // of 10 keeps the map from resizing for the handful of keys it holds.
            fTransferRules = new HashMap(10, (float)10.0);
            if (trans.isDoDeletes()) {
              fTransferRules.put("do_deletes", "true");
            }
            if (trans.isDontDo()) {
              fTransferRules.put("dont_do", "true");
            }
            if (trans.isPreserveDelta()) {
              fTransferRules.put("preserve_delta", "true");
            }
            if (trans.isPreserveACLs()) {
              fTransferRules.put("preserve_acls", "true");
            }

            if (trans.isSvrTryDisableOverwrite()) {
              fTransferRules.put("svr_try_disable_overwrite", "true");
            }

            int tmpval = trans.getSvrTryCount();
            if (tmpval > 0) {
              fTransferRules.put("svr_try_count="+tmpval, "true");
            }
            tmpval = trans.getSvrTryInterval();
            if (tmpval > 0) {
              fTransferRules.put("svr_try_interval="+tmpval, "true");
            }

            if (trans.isRmReadOnly()) {
              fTransferRules.put("rm_readonly", "true");
            }
            if (trans.isCompression()) {
              fTransferRules.put("do_compression", "true");
              // A compression level of 0 or more is written; a negative level omits the line but
              // keeps do_compression.
              int complevel = trans.getCompressionLevel();
              if (complevel >= 0) {
                fTransferRules.put("compression_level="+complevel, "true");
              }
            }
   	    if (trans.isByteIncremental()) {
                fTransferRules.put("do_byte_incremental", "true");
            }

	    // Time cloning is the default, so only the disabled state writes skip_time_clone.
	    if(!trans.doCloneFileTime()) {
	      fTransferRules.put("skip_time_clone", "true");
	    }

	    if (trans.isChecksumVerify()) {
	      fTransferRules.put("checksum_verify", "true");
	    }
          }
        }

        /**
         * Writes one eight-space-indented line per key; fTransferRules must be non-null, which the
         * caller checks first.
         */
        private String getTransferRulesString() {

          StringBuffer buf = new StringBuffer();
          Iterator i = fTransferRules.keySet().iterator();
          while (i.hasNext()) {
            String key = i.next().toString();
            buf.append("        "+key+"\n");
          }
          return buf.toString();
        }

        /**
         * Same first-caller-wins rule as setTransferRules; the user and group settings are written
         * as ignore_users and ignore_groups.
         */
        private void setComparisonRules( TComparisonRulesCfg comp) {

          if (fComparisonRules == null) {
            fComparisonRules = new HashMap(10, (float)10.0);
            if (comp.isDateDifferent()) {
              fComparisonRules.put("date_different", "true");
            }
            if (comp.isRevert()) {
              fComparisonRules.put("revert", "true");
            }
            if (comp.isIgnoreModes()) {
              fComparisonRules.put("ignore_modes", "true");
            }
            if (comp.isIgnoreUser()) {
              fComparisonRules.put("ignore_users", "true");
            }
            if (comp.isIgnoreGroup()) {
              fComparisonRules.put("ignore_groups", "true");
            }
            if (comp.isRemoteCompare()) {
              fComparisonRules.put("remote_compare", "true");
            }
            if (comp.isIgnoreACLs()) {
              fComparisonRules.put("ignore_acls", "true");
            }
            if (comp.isChecksumCompare()) {
              fComparisonRules.put("checksum_compare", "true");
            }
          }

        }

        /**
         * Writes one eight-space-indented line per comparison key; fComparisonRules must be
         * non-null, which the caller checks first.
         */
        private String getComparisonRulesString() {

          StringBuffer buf = new StringBuffer();
          Iterator i = fComparisonRules.keySet().iterator();
          while (i.hasNext()) {
            String key = i.next().toString();
            buf.append("        "+key+"\n");
          }
          return buf.toString();
        }

        /**
         * Fills fPermissionRules only while it is still null, like the other rule setters. Giving
         * a user or group translation set together with a plain user or group is an error. Even
         * then the map is filled completely, and the shared exception, carrying the last detail
         * set, is thrown at the end.
         */
        private void setPermissionRules(TPermissionRulesCfg perms)
                throws TNewToOldException {
          debug("setPermissionRules");

          boolean errFlag = false;
          TNewToOldException e = new TNewToOldException("CONFIG_FILE.");
			
          if (fPermissionRules == null) {
            fPermissionRules = new HashMap(10, (float)10.0);
              String tmpval;
              if ((tmpval=perms.getAMask()) != null) {
                fPermissionRules.put("amask="+tmpval, "true");
              }
              if ((tmpval=perms.getOMask()) != null) {
                fPermissionRules.put("omask="+tmpval, "true");
              }
              if ((tmpval=perms.getFile()) != null) {
                fPermissionRules.put("file_perm="+tmpval, "true");
              }
              if ((tmpval=perms.getDirectory()) != null) {
                fPermissionRules.put("dir_perm="+tmpval, "true");
              }
              if ((tmpval=perms.getUser()) != null) {
                fPermissionRules.put("user="+tmpval, "true");
              }
              if ((tmpval=perms.getGroup()) != null) {
                fPermissionRules.put("group="+tmpval, "true");
              }

		if ((tmpval=perms.getSetAccess()) != null) {
                fPermissionRules.put("setaccess="+tmpval, "true");
              }

		if ((tmpval=perms.getChangeAccess()) != null) {
                fPermissionRules.put("changeaccess="+tmpval, "true");
              }
            
              // get user translations if any
              HashMap umap = perms.getUserTranslationSet();
              if (umap != null) {

                // caller mistake - invalid
                if (perms.getUser() != null) {
                  e.setDetails("You cannot specify user and userTranslation simultaneously ");
                  errFlag = true;
                }

                 // Translations become one multi-line key, for example "user_translations\n
                 // u1=u2\n        ;", which getPermissionRulesString prints as a nested block.
                 StringBuffer utrans = new StringBuffer();
                 String space2 = "        ";
                 String space3 = "            ";
                 utrans.append("user_translations\n");
                 Iterator ui = umap.values().iterator();
                 while (ui.hasNext()) {
                    TOwnershipTranslationBaseCfg trans = 
                        (TOwnershipTranslationBaseCfg) ui.next();
                    utrans.append(space3 + trans.getFromString()+"="+
                                  trans.getToString()+"\n");
                 }
                utrans.append(space2+";");

                fPermissionRules.put(utrans.toString(), "true");
              }

              // get group translations if any
              HashMap gmap = perms.getGroupTranslationSet();
              if (gmap != null) {
                 // caller mistake - invalid
                 if (perms.getGroup() != null) {
                   e.setDetails("You cannot specify group and groupTranslation simultaneously ");
                   errFlag = true;
                 }
                 StringBuffer gtrans = new StringBuffer();
                 String space2 = "        ";
                 String space3 = "            ";
                 gtrans.append("group_translations\n");
                 Iterator gi = gmap.values().iterator();
                 while (gi.hasNext()) {
                   TOwnershipTranslationBaseCfg trans =
                       (TOwnershipTranslationBaseCfg) gi.next();
                    gtrans.append(space3 + trans.getFromString()+"="+
                                  trans.getToString()+"\n");
                 }
                gtrans.append(space2+";");

                fPermissionRules.put(gtrans.toString(), "true");
              }
		// record destination_follow_links with the permission rules
		if (fTargetFollowLinks) {
			// destination_follow_links rides along with the permission rules, so it is written
			// together with them.
			fPermissionRules.put("destination_follow_links", "true");
		}
          }

		// Thrown only after the map has been stored, so a later call for another level will not
		// refill it.
		if (errFlag) {
			throw e;
		}
        }

        /**
         * Public, but fPermissionRules must first have been filled by setPermissionRules, or this
         * throws on the null map.
         */
        public String getPermissionRulesString() {
          StringBuffer buf = new StringBuffer();
          Iterator i = fPermissionRules.keySet().iterator();
          while (i.hasNext()) {
            String key = i.next().toString();
            buf.append("        "+key+"\n");
          }

          return buf.toString();
        }

	/**
	 * Read a file from the command line for testing purposes.
	 */
	public static void main (String args[]) throws Exception 
	{
		// With two arguments, the nodes file is parsed and validated, and then args[0] is parsed
		// against it. With any other count, args[0] is parsed alone. Each form runs convert twice
		// with the same inputs, rewriting the same files, and an invalid or unreadable
		// configuration exits with status 1.
		TDeploymentConfiguration depCfg = null;
                if ( args.length == 2 ) {
		  try {
                  TNodesConfiguration nodeCfg = new TNodesConfiguration(
                    args[1],
		    null );
                  if ( !(nodeCfg.isValid()) ) {
				logit("***ERROR - Invalid nodeCfg returned from constructor!\n"+
				nodeCfg.toString());
                    System.exit(1);
                  }

                  depCfg = new TDeploymentConfiguration(  args[0] ,
                    null ,
                    nodeCfg );
                  if ( !(depCfg.isValid()) ) {
				logit("***ERROR - Invalid depCfg returned from constructor!\n"+
 				depCfg.toString());
                    System.exit(1);
                  }
		  } 
                  catch (FileNotFoundException e) {
		    logit("***ERROR - Can't open configuration file, "+inQuotes(args[0])+".");
		    System.exit(1);
		  }

		  try {
			Vector filelistParmVec = new Vector();
		        convert( args[0],
				 args[1],
                                 null,
				 null, 
				 false, 
				 false,
				 null,
				 "1",
				 depCfg,
				 null,
				 null,
				 null,
				 null,
				 filelistParmVec,
				 false);
		  } catch (Exception e) {
				logit("***ERROR - [1] Caught exception while running convert("+args[0]+","+args[1]+
		                        ",null,null,false,false,null,\"1\",depCfg,null,null,null);");
		                        e.printStackTrace();
		  }

		System.out.println("1st time");
 		  try {
			Vector filelistParmVec = new Vector();
		        convert( args[0],
				 args[1],
                                 null,
				 null, 
				 false, 
				 false,
				 null,
				 "1",
				 depCfg,
				 null,
				 null,
				 null,
				 null,
				 filelistParmVec,
				 false);
		  } catch (Exception e) {
				logit("***ERROR - [2] Caught exception while running convert("+args[0]+","+args[1]+
		                        ",null,null,false,false,null,\"1\",depCfg,null,null,null);");
		                        e.printStackTrace();
		  }

		System.out.println("2nd time");
                }
                else
                {
		  try {
		    // The casts select the constructor that takes a Dictionary and a nodes configuration.
		    depCfg = new TDeploymentConfiguration( args[0], (Dictionary)null, (TNodesConfiguration)null );
		  } catch (FileNotFoundException e) {
		    logit("***ERROR - Can't open configuration file, "+inQuotes(args[0])+".");
		    System.exit(1);
		  }


		  try {
			Vector filelistParmVec = new Vector();
		        convert( args[0],
				 null, 
				 null, 
				 null,
				 false, 
				 false,
				 null,
				 "1",
				 depCfg,
				 null,
				 null,
				 null,
				 null,
				 filelistParmVec,
				 false);
		  } catch (Exception e) {
				logit("***ERROR - [3] Caught exception while running convert("+args[0]+
		                        ",null,null,null,false,false,null," +
			       	        "\"1\",depCfg,null,null,null);");
		                        e.printStackTrace();
		  }

		System.out.println("first time");
 		  try {
			Vector filelistParmVec = new Vector();
		        convert( args[0],
				 null, 
				 null, 
				 null,
				 false, 
				 false,
				 null,
				 "1",
				 depCfg,
				 null,
 				 null,
				 null,
				 null,
				 filelistParmVec,
				 false);
		  } catch (Exception e) {
				logit("***ERROR - [4] Caught exception while running convert("+args[0]+
		                        ",null,null,null,false,false,null," +
			       	        "\"1\",depCfg,null,null,null);");
		                        e.printStackTrace();
		  }

		System.out.println("second time");
                }

		System.out.println("Conversion Done");
	}

	private void setNbrExecDeploymentTasks(int size) {
		fNbrExecDeployments = size;
	}

	private int getNbrExecDeploymentTasks() {
		return fNbrExecDeployments;
	}

	/**
	 * Wraps a value in double quotes for pattern directives; null stays null, which string
	 * concatenation then prints as "null".
	 */
	private static String inQuotes( String input ) {
	  if ( input != null ) {
	    return ('"' + input + '"');
	  }
	  return null;
	}
	
	/**
	 * All log output goes to standard output with the class prefix.
	 */
	private static void logit( String str )
	{
		System.out.println("[TNewToOld]: "+str );
	}
	
	private void debug(String str){
		if(fDEBUG){
			System.out.println("###DEBUG - TNewToOld: "+str);
		}
	}

	/**
	 *  Support for the down-rev-reverse.  Prefixes each directive
	 *  in gNewDirectives with gPrefix so that it is commented out.
	 */
	public static String pruneForDownRev( String cfgStr )
	{
		// One matcher and compiler serve all passes. A directive matches only with whitespace
		// before it and whitespace or '=' after it. So "    include=x" becomes "
		// ##down-rev-reverse##include=x", while "include_pattern" is untouched by the include
		// pass.
		PatternMatcher matcher = new Perl5Matcher();
		PatternCompiler compiler = new Perl5Compiler();
		// A limit of -1 replaces every match, and interps 0 lets $1 to $3 in the substitution
		// refer to the captured groups.
		int limit = -1;
		int interps = 0;
		String sub = "$1"+gPrefix+"$2$3";
		String workStr = cfgStr;

		// One substitution pass over the string per directive
		for ( int i = 0; i < gNewDirectives.length; ++i ) {
			String directive = gNewDirectives[i];
			// Directive names go into the regex verbatim; they hold only letters and underscores,
			// so nothing needs escaping. A directive at the very start of the text, with no
			// whitespace before it, is not matched.
			String regularExpression = "(\\s+)(" + directive + ")([\\s=]+)";

			Pattern pattern;
			try {
				pattern = compiler.compile(regularExpression);
			} catch (MalformedPatternException e) {
				System.err.println("Bad pattern.");
				System.err.println(e.getMessage());
				// A compile failure returns the original text, unpruned, with an error line in
				// front.
				return "## ERROR: Bad pattern\n"+cfgStr;
			}

			String result = Util.substitute(matcher, 
				pattern, new Perl5Substitution(sub, interps), workStr, limit);
			workStr = result;
		}

		return workStr;
	}
	
	/**
	 *  Computes the iwmnt form of a server path on non-Windows hosts;
	 *  the path passed in is what gets returned.
	 */
	private String processMagicPath(String path)
	{
		String retPath = path;
		// Rewriting is considered only on non-Windows hosts, and there path must be non-null. A
		// //IWSERVER path loses that prefix and gains /iwmnt when it ends in EDITION or IW_PREV,
		// or /.iwmnt otherwise; for example, "//IWSERVER/x/EDITION" gives "/iwmnt/x/EDITION" in
		// the local variable. A /.iwmnt path ending in either word loses that prefix.
		if (fOsName != null  && !(fOsName.startsWith("Windows")) ) {
			if (path.startsWith(gIwserver) ) {
			  path = path.substring((gIwserver).length());
			  if (path.endsWith("EDITION") || path.endsWith("IW_PREV")) {
				path = gCachedIwmnt + path;
			  }
			  else {
				path = gNonCachedIwmnt + path;
			  }
			}
			else if (path.startsWith(gNonCachedIwmnt) && (path.endsWith("EDITION") || path.endsWith("IW_PREV"))) {
			  path = path.substring((gNonCachedIwmnt).length());
			}
		}
		return retPath;
	}

}
