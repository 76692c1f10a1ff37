/*
 * Validates a deployment configuration against the agent configuration inside the constructor and
 * throws a TAgentException at the first rule it breaks. First it checks that a farm set exists and
 * applies the easy-license limits. Then, for each exec deployment task, it resolves the
 * definition, source, target, replication farm, node refs, quorum and compression level. For
 * forward tasks it also checks source areas, paths and file lists on local disk. Every failure is
 * logged through loglnBoth and built by createTAgentExceptionForConfig; facts recorded along the
 * way are read back through the getters.
 */
package com.melvaza.deploy.engine;

import com.melvaza.config100.TAgentConfiguration;
import com.melvaza.config100.TAreaDiffCfg;
import com.melvaza.config100.TDefinitionCfg;
import com.melvaza.config100.TDeploymentCfg;
import com.melvaza.config100.TDeploymentConfiguration;
import com.melvaza.config100.TExecDeploymentTaskCfg;
import com.melvaza.config100.TExternalReplicationFarmCfg;
import com.melvaza.config100.TFilelistCfg;
import com.melvaza.config100.TInternalReplicationFarmCfg;
import com.melvaza.config100.TLocalNodeCfg;
import com.melvaza.config100.TNextDeploymentCfg;
import com.melvaza.config100.TNodeRefCfg;
import com.melvaza.config100.TNodeSetNodeCfg;
import com.melvaza.config100.TPathSpecificationCfg;
import com.melvaza.config100.TPathWithFiltersCfg;
import com.melvaza.config100.TPayLoadCfg;
import com.melvaza.config100.TRemoteDiffCfg;
import com.melvaza.config100.TReplicationFarmCfg;
import com.melvaza.config100.TReplicationFarmLinkCfg;
import com.melvaza.config100.TReplicationFarmSetCfg;
import com.melvaza.config100.TReverseSourceCfg;
import com.melvaza.config100.TRoutedDeploymentCfg;
import com.melvaza.config100.TSourceAdapterBaseCfg;
import com.melvaza.config100.TSourceCfg;
import com.melvaza.config100.TSourceFileSystemCfg;
import com.melvaza.config100.TSourceTeamSiteCfg;
import com.melvaza.config100.TTargetCfg;
import com.melvaza.config100.TTargetFileSystemCfg;
import com.melvaza.config100.TTargetPathCfg;
import com.melvaza.config100.TTransferRulesCfg;
import com.melvaza.deploy.util.TLogUtil;
import com.melvaza.log.TLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class TValidateConfig
{
	protected TLogger fLogger;
	/**
	 * Returned by isValid. The constructor reports failures by throwing and never changes this
	 * flag, so any object that gets constructed reports true.
	 */
	protected boolean fValid = true;
	protected String fName;
	/**
	 * Collects the useNode name of every nodeRef in each resolved farm, appended task by task in
	 * iteration order. A farm shared by two tasks adds its names twice.
	 */
	protected Vector fUseNodeVector;
	/**
	 * Stays null unless a routed deployment is configured. While it is null, a node name that
	 * cannot be resolved is an error.
	 */
	protected String fRouteDefinition = null;
	protected String fRouteClass = null;
	/**
	 * Stays empty when the agent configuration has no local node.
	 */
	protected String fSvrLocalNodeName = "";
	/**
	 * The farm, target area and source area hold the value from the last task or source element
	 * that set them.
	 */
	protected String fReplicationFarm  = "";
	protected String fTargetArea       = "";
	protected String fSourceArea       = "";
	/**
	 * These flags are only ever set to true, so each one reports whether any source element of any
	 * task matched.
	 */
	protected boolean fTeamSite        = false;
	protected boolean fPayLoad         = false;
	protected boolean fFileList        = false;
	protected String fFileListName     = "";
	protected boolean fMultiDefinition = false;
	protected boolean fMultiSrcFileSystem = false;
	/**
	 * Reflects the direction of the last exec deployment task only.
	 */
	protected boolean fReverseDeploy   = false;
	/**
	 * Defaults to true and is overwritten only for routed deployments.
	 */
	protected boolean fUseServerNodeHost = true;
    protected boolean fDnrDeploymentJobInitialSource = false;
    protected boolean fDnrEndTarget = false;


	/**
	 * Both config and aconfig are dereferenced without a null check, so they must be non-null. A
	 * remote-action config returns early, and its getters then report the initial defaults.
	 */
	public TValidateConfig(String name,TDeploymentConfiguration config,TAgentConfiguration aconfig,TLogger aLogger) throws TAgentException
	{
		fLogger = aLogger;
		fName = name;
		fUseNodeVector = new Vector();
		TDeploymentCfg dep = null;
		TRoutedDeploymentCfg routeCfg  = null;
		TReplicationFarmSetCfg farmSet = config.getReplicationFarmSet();
		TReplicationFarmSetCfg farmSetRef = config.getReplicationFarmSetRef();

		if(farmSet == null && farmSetRef == null)
		{
			String errMsg =  "Replication FarmSet not found.";
			loglnBoth("***ERROR - " + errMsg );
			throw createTAgentExceptionForConfig(errMsg);
		}

		// reject if easy license has more than 1 farm
		if( TDeploySvrEngine.fgOdLicense != null && TDeploySvrEngine.fgOdLicense.isEasyLicense())
		{
			// The two farm-count checks apply to each set separately, so a set holding one farm in
			// farmSet plus one in farmSetRef still passes.
			if( farmSet != null && farmSet.getReplicationFarmSet()!=null && farmSet.getReplicationFarmSet().size() > 1)
			{
				String errMsg =  "EasyDeploy license does not allow deployment (" + fName + ") to have multiple replication farms";
				loglnBoth("***ERROR - " + errMsg );
				throw createTAgentExceptionForConfig(errMsg);
			}

			if( farmSetRef!=null && farmSetRef.getReplicationFarmSet()!=null && farmSetRef.getReplicationFarmSet().size() > 1)
			{
				String errMsg =  "EasyDeploy license does not allow deployment (" + fName + ") to have multiple replication farms";
				loglnBoth("***ERROR - " + errMsg );
				throw createTAgentExceptionForConfig(errMsg);
			}

			// Because of the else-if, the node count in farmSetRef's single farm is checked only
			// when farmSet does not hold exactly one farm. For example, farmSet with 1 farm of 1
			// node plus farmSetRef with 1 farm of 3 nodes passes.
			if( farmSet != null && farmSet.getReplicationFarmSet()!=null && farmSet.getReplicationFarmSet().size() == 1)
			{
				HashMap hm = farmSet.getReplicationFarmSet();
				Collection coll = hm.values();
				Iterator iter = coll.iterator();

				// The map holds exactly one entry here, so only the first value is examined.
				if( iter.hasNext())
				{
					TReplicationFarmCfg repFarm = (TReplicationFarmCfg)iter.next();
					if(repFarm.getNodeRefSet()!=null && repFarm.getNodeRefSet().size() > 1)
					{
						String errMsg =  "EasyDeploy license does not allow deployment (" + fName + ") to have multiple nodeRefs in farm";
						loglnBoth("***ERROR - " + errMsg );
						throw createTAgentExceptionForConfig(errMsg);
					}
				}
			}
			else if( farmSetRef != null && farmSetRef.getReplicationFarmSet()!=null && farmSetRef.getReplicationFarmSet().size() == 1)
			{
				HashMap hm = farmSetRef.getReplicationFarmSet();
				Collection coll = hm.values();
				Iterator iter = coll.iterator();

				if( iter.hasNext())
				{
					TReplicationFarmCfg repFarm = (TReplicationFarmCfg)iter.next();
					if(repFarm.getNodeRefSet()!=null && repFarm.getNodeRefSet().size() > 1)
					{
						String errMsg =  "EasyDeploy license does not allow deployment (" + fName + ") to have multiple nodeRefs in farm";
						loglnBoth("***ERROR - " + errMsg );
						throw createTAgentExceptionForConfig(errMsg);
					}
				}
			}

			// reject if easy license uses encryption
			TLocalNodeCfg localNode = config.getLocalNode();
			// Any non-empty key file on the deployment's own local node counts as encryption.
			if( localNode != null)
			{
				String keyfile = localNode.getKeyFileString();
				if( keyfile != null && keyfile.length() > 0)
				{
					String errMsg =  "EasyDeploy license does not allow deployment (" + fName + ") to use encryption";
					loglnBoth("***ERROR - " + errMsg );
					throw createTAgentExceptionForConfig(errMsg);
				}
			}

			// check server for ssl and keyfile
			TLocalNodeCfg svrLocalNode = aconfig.getLocalNode();
			if( svrLocalNode != null)
			{
				// A non-empty value in any one of the six server key or SSL settings is enough to
				// reject.
				if( (svrLocalNode.getKeyFileString() != null && svrLocalNode.getKeyFileString().length() > 0) ||
					(svrLocalNode.getSSLCertificateString() != null && svrLocalNode.getSSLCertificateString().length() > 0) ||
					(svrLocalNode.getSSLPrivateKeyString() != null && svrLocalNode.getSSLPrivateKeyString().length() > 0) ||
					(svrLocalNode.getSSLCaCertificateString() != null && svrLocalNode.getSSLCaCertificateString().length() > 0)||
					(svrLocalNode.getSSLCiphersString() != null && svrLocalNode.getSSLCiphersString().length() > 0) ||
					(svrLocalNode.getSSLVerifyPeerString() != null && svrLocalNode.getSSLVerifyPeerString().length() > 0) )
				{
					String errMsg =  "EasyDeploy license does not allow deployment (" + fName + ") to use SSL or keyfile encryption";
					loglnBoth("***ERROR - " + errMsg );
					throw createTAgentExceptionForConfig(errMsg);
				}
			}
		}

		// nothing more to validate for a remote action
		if( config.getRemoteActionCfg() != null )
		{
			// Every later field keeps its initial default: empty strings, null route values and an
			// empty node vector.
			return;
		}

		TLocalNodeCfg svrNode = aconfig.getLocalNode();

		if(svrNode != null)
		{
			fSvrLocalNodeName = svrNode.getName();
		}

		HashMap defSet = config.getDefinitionSet();
		if(defSet == null)
		{
			String errMsg =  "Got null definitions hashmap.";
			loglnBoth("***ERROR - " + errMsg );
			throw createTAgentExceptionForConfig(errMsg);
		}

		dep = config.getDeployment();


		// for route deploy
		if( dep == null)
		{
			// A plain deployment takes precedence, and the routed deployment is consulted only
			// when getDeployment returns null. The route values copied here are what the route
			// getters later return.
			routeCfg = config.getRoutedDeployment();
			if(routeCfg == null)
			{
				String errMsg =  "Got null deploymentConfiguration.";
				loglnBoth("***ERROR - " + errMsg );
				throw createTAgentExceptionForConfig(errMsg);
			}
			fRouteDefinition = routeCfg.getUseRouteDefinition();
			fRouteClass = routeCfg.getUseRouteClass();
			fUseServerNodeHost = routeCfg.getUseServerNodeHost();
			fDnrEndTarget = routeCfg.getDnrEndTarget();
			fDnrDeploymentJobInitialSource = routeCfg.getDnrDeploymentJobInitialSource();

		}

		Vector deployDefinitions = null;

		// At this point exactly one of dep and routeCfg is non-null, so exactly one of these two
		// blocks sets deployDefinitions.
		if( dep != null)
		{
			deployDefinitions = dep.getExecDeploymentTask();

			if(deployDefinitions == null)
			{
				String errMsg =  "Got null execDeploymentTask vector.";
				loglnBoth("***ERROR - " + errMsg );
				throw createTAgentExceptionForConfig(errMsg);
			}
		}

		if( routeCfg != null)
		{
			deployDefinitions = routeCfg.getExecDeploymentTask();

			if(deployDefinitions == null)
			{
				String errMsg =  "Got null execDeploymentTask vector.";
				loglnBoth("***ERROR - " + errMsg );
				throw createTAgentExceptionForConfig(errMsg);
			}
		}

		boolean reverse = false;
		// With an empty task vector the loop below does nothing, and only the fields set so far
		// are recorded.
		if( deployDefinitions.size() > 1)
			fMultiDefinition = true;

		// support multiple definitions
		for(int i=0; i<deployDefinitions.size(); i++)
		{
			TExecDeploymentTaskCfg execCfg = (TExecDeploymentTaskCfg)deployDefinitions.elementAt(i);
			String defName = execCfg.getUseDefinitionName();
			if(defName == null)
			{
				String errMsg =  "Got null execDeploymentTask useDefinition name.";
				loglnBoth("***ERROR - " + errMsg );
				throw createTAgentExceptionForConfig(errMsg);
			}

			// The definition is looked up by name as the key in the definition map.
			TDefinitionCfg defCfg = (TDefinitionCfg)defSet.get(defName);
			if(defCfg == null)
			{
				String errMsg =  "Can not found definition " + defName + " specified in execDeploymentTask";
				loglnBoth("***ERROR - " + errMsg );
				throw createTAgentExceptionForConfig(errMsg);
			}

			if(defCfg.isDirectionReverse())
				reverse = true;
			else
				reverse = false;
			// This is overwritten for every task, so after a mix of directions it reflects the
			// last task.
			fReverseDeploy = reverse;

			TSourceCfg src = defCfg.getSource();
			if(src == null)
			{
				String errMsg =  "Got null for source.";
				loglnBoth("***ERROR - " + errMsg );
				throw createTAgentExceptionForConfig(errMsg);
			}

			TTargetCfg tgt = defCfg.getTarget();
			if(tgt == null)
			{
				String errMsg =  "Got null for target.";
				loglnBoth("***ERROR - " + errMsg );
				throw createTAgentExceptionForConfig(errMsg);
			}

			// check target
			if(tgt.isTargetFileSystem())
			{
				// Only the first entry of the target set is read. When the target is not a file
				// system, fTargetArea keeps whatever an earlier task set.
				TTargetFileSystemCfg targFs = (TTargetFileSystemCfg)tgt.getSet().elementAt(0);

				String tgtArea = targFs.getAreaString();

				fTargetArea = tgtArea;
			}

			Object [] srcArr = null;
			String farm = null;
			boolean isFarmInternal = true;

			// In a forward task, the source elements come from the source map and the farm link
			// from the target. In a reverse task the roles swap: the target set supplies the
			// elements, and the source, cast to TReverseSourceCfg, supplies the farm link.
			if(!reverse)
			{
				HashMap srcSet = src.getSet();
				if(srcSet == null)
				{
					String errMsg =  "Got null for source hashmap.";
					loglnBoth("***ERROR - " + errMsg );
					throw createTAgentExceptionForConfig(errMsg);
				}

				Collection srcColl = srcSet.values();
				if(srcColl == null)
				{
					String errMsg =  "Got null for source collection.";
					loglnBoth("***ERROR - " + errMsg );
					throw createTAgentExceptionForConfig(errMsg);
				}

				srcArr = srcColl.toArray();

				// check farm
				TReplicationFarmLinkCfg farmLink = tgt.getReplicationFarmLink();
				if(null != farmLink)
				{
					// An internal farm link is considered first. If it exists but has an empty
					// name, the external link is not consulted and the name falls back to the
					// target's farm name. isFarmInternal becomes false only when a named external
					// farm is used.
					TInternalReplicationFarmCfg internalFarm = farmLink.getInternalFarm();
					if(null != internalFarm)
					{
						String internalName = internalFarm.getName();
						if (null != internalName && !internalName.equals(""))
						{
							farm = internalName;
						}
					}
					else
					{
						TExternalReplicationFarmCfg externalFarm = farmLink.getExternalFarm();
						if(null != externalFarm)
						{
							String externalName = externalFarm.getName();
							if (null != externalName && !externalName.equals(""))
							{
								farm = externalName;
								isFarmInternal = false;
							}
						}
					}
				}

				if(farm == null ||farm.equals(""))
					farm = tgt.getReplicationFarmNameToUse();
			}
			else  // reverse
			{
				Vector srcSet = tgt.getSet();
				if(srcSet == null)
				{
					String errMsg =  "Got null for source set vector.";
					loglnBoth("***ERROR - " + errMsg );
					throw createTAgentExceptionForConfig(errMsg);
				}

				srcArr = srcSet.toArray();

				// check farm
				TReplicationFarmLinkCfg farmLink = ((TReverseSourceCfg)src).getReplicationFarmLink();
				if(null != farmLink)
				{
					TInternalReplicationFarmCfg internalFarm = farmLink.getInternalFarm();
					if(null != internalFarm)
					{
						String internalName = internalFarm.getName();
						if (null != internalName && !internalName.equals(""))
						{
							farm = internalName;
						}
					}
					else
					{
						TExternalReplicationFarmCfg externalFarm = farmLink.getExternalFarm();
						if(null != externalFarm)
						{
							String externalName = externalFarm.getName();
							if (null != externalName && !externalName.equals(""))
							{
								farm = externalName;
								isFarmInternal = false;
							}
						}
					}
				}
				if(farm == null ||farm.equals(""))
				{
					farm = ((TReverseSourceCfg)src).getReplicationFarmNameToUse();
				}

			}

			// Only a null name is rejected here. An empty name goes on to the lookup and fails
			// below unless a farm is registered under it.
			if(farm == null)
			{
				String errMsg =  "Got null for replicationFarm name.";
				loglnBoth("***ERROR - " + errMsg );
				throw createTAgentExceptionForConfig(errMsg);
			}

			TReplicationFarmCfg farmCfg;

			// Internal farm names are looked up in farmSet and external ones in farmSetRef, so
			// each kind needs its own set to be present.
			if( isFarmInternal )
			{
				if(farmSet == null)
				{
					String errMsg = "No Internal Replication Farm Defined in the Config File.";
					loglnBoth("***ERROR - " + errMsg );
					throw createTAgentExceptionForConfig(errMsg);
				}

				farmCfg = farmSet.getReplicationFarmByName(farm);

			}
			else //external farm
			{
				if(farmSetRef == null )
				{
					String errMsg = "No Internal Replication Farm Defined in the External Nodes Config File.";
					loglnBoth("***ERROR - " + errMsg );
					throw createTAgentExceptionForConfig(errMsg);
				}

				farmCfg = farmSetRef.getReplicationFarmByName(farm);
			}

			if(farmCfg == null)
			{
				String errMsg = "Replication Farm " + farm + " not found.";
				loglnBoth("***ERROR - " + errMsg );
				throw createTAgentExceptionForConfig(errMsg);
			}


			// Overwritten for each task, so the getter returns the farm of the last task.
			fReplicationFarm = farm;

			// For example, a farm with 3 nodeRefs and quorum 2 passes. Quorum 4 fails the
			// node-count check, quorum 0 fails the positive check, and any positive quorum fails
			// when there are two or more tasks.
			boolean isQuorum = farmCfg.isQuorum();
			int quorum = farmCfg.getQuorum();

			HashMap nodeRefSet = farmCfg.getNodeRefSet();
			if(nodeRefSet == null)
			{
				String errMsg =  "Got null for nodeRef hashmap.";
				loglnBoth("***ERROR - " + errMsg );
				throw createTAgentExceptionForConfig(errMsg);
			}

			int noOfNodes = nodeRefSet.size();


			// check nodes in the farm
			Collection nodeRefs = nodeRefSet.values();
			if(isQuorum && quorum > 0 )
			{
				// check if multiple definitions
				if( deployDefinitions.size() > 1)
				{
					String errMsg = "Replication farm " + farm + " can not use quorum when there are multiple execDeploymentTask elements.";
					loglnBoth("***ERROR - " + errMsg );
					throw createTAgentExceptionForConfig(errMsg);
				}
			}

			// quorum value cannot be <= 0
			if(isQuorum && quorum <= 0 )
			{
				String errMsg = "Replication farm " + farm + " quorum value cannot be less than or equal to 0 ";
				loglnBoth("***ERROR - " + errMsg );
				throw createTAgentExceptionForConfig(errMsg);
			}

			// quorum value cannot be > number of nodes
			if(isQuorum && quorum > noOfNodes)
			{
				String errMsg = "Replication farm " + farm + " quorum value("+ (new Integer(quorum)).toString() + ") can not be larger than number of nodeRefs(" + (new Integer(noOfNodes)).toString() + ")";
				loglnBoth("***ERROR - " + errMsg );
				throw createTAgentExceptionForConfig(errMsg);
			}

			// The map's iteration order decides the order in which node names are added to
			// fUseNodeVector.
			Iterator nodeRefsIter = nodeRefs.iterator();

			// go through all nodes in the replication farm
			while(nodeRefsIter.hasNext())
			{
				TNodeRefCfg nodeRefCfg = (TNodeRefCfg)nodeRefsIter.next();
				if(nodeRefCfg==null)
				{
					String errMsg =  "Got null for nodeRef .";
					loglnBoth("***ERROR - " + errMsg );
					throw createTAgentExceptionForConfig(errMsg);
				}

				String nodeName = nodeRefCfg.getUseNodeString();
				if(nodeName == null)
				{
					String errMsg =  "Got null for useNode name in nodRef name.";
					loglnBoth("***ERROR - " + errMsg );
					throw createTAgentExceptionForConfig(errMsg);
				}

				TNodeSetNodeCfg nodeCfg = config.getNodeByName(nodeName);
				// When a route definition is set, a node name missing from the node set is
				// tolerated and still added to fUseNodeVector.
				if(nodeCfg == null)
				{
					if( fRouteDefinition == null)
					{
						String errMsg = "Unable to resolve Node name " + nodeName + ". Check your node name.";
						loglnBoth("***ERROR - " + errMsg );
						throw createTAgentExceptionForConfig(errMsg);
					}
				}

				fUseNodeVector.add(nodeName);

				Vector nextDepSet = nodeRefCfg.getNextDeploymentSet();
				if( nextDepSet != null)
				{
					// Only the first next-deployment entry is examined. The transactional setting
					// comes from dep when it is present, and from routeCfg otherwise.
					TNextDeploymentCfg nextDepCfg = (TNextDeploymentCfg)nextDepSet.elementAt(0);
					if( nextDepCfg != null)
					{
						// reject if easy license uses next deployment
						if( TDeploySvrEngine.fgOdLicense != null && TDeploySvrEngine.fgOdLicense.isEasyLicense())
						{
							String errMsg =  "EasyDeploy license does not allow deployment (" + fName + ") to define multi-tier deployments";
							loglnBoth("***ERROR - " + errMsg );
							throw createTAgentExceptionForConfig(errMsg);
						}

						// multiTierTransactional is valid only for Transactional deployment
						if(nextDepCfg.getMultiTier() && !(dep != null ? dep.isTransactional() : routeCfg.isTransactional()))
						{
							String errMsg =  "multiTierTransactional is valid only for Transactional deployment.";
							loglnBoth("***ERROR - " + errMsg );
							throw createTAgentExceptionForConfig(errMsg);
						}
					}
				}
				// check compressionLevel
                TTargetCfg targ = defCfg.getTarget();
                // A nodeRef's targetPath supplies the transfer rules whenever it exists, even when
                // it has none; only without a targetPath are the target's rules used. The level
                // must lie in 0..9 inclusive and is checked only when compression is enabled.
                TTransferRulesCfg transRules = null;
                TTargetPathCfg targetPath = nodeRefCfg.getTargetPath();
                if(targetPath != null)
                {
                    transRules = targetPath.getTransferRules();
                }
                else
                {
                    transRules = targ.getTransferRules();
                }
                if(transRules != null)
                {

                    if(transRules.isCompression())
                    {
                        int compLevel  = transRules.getCompressionLevel();
                        if (compLevel < 0 || compLevel >9)
                        {
                            String errMsg =  "Invalid Compression level.Should be between 0 and 9";
                            loglnBoth("***ERROR - " + errMsg );
                            throw createTAgentExceptionForConfig(errMsg);
                        }
                    }
                }
			}

			// now check source areas

			if(!reverse)
			{

				// Source checks run for forward tasks only, so reverse tasks never touch the disk.
				// fMultiSrcFileSystem becomes true when any task has two or more source elements.
				if(srcArr.length > 1)
					fMultiSrcFileSystem = true;


				// The array order comes from the source map's values, so fSourceArea ends up
				// holding the area of whichever element comes last in that order.
				for(int j=0; j<srcArr.length; j++)
				{
					Object srcEl = srcArr[j];
	
					String fileList = null;
	
					// The cast requires every forward source element to extend
					// TSourceAdapterBaseCfg.
					String area = ((TSourceAdapterBaseCfg)srcEl).getAreaName();
					fSourceArea = area;
	
					Vector pathSpecs = ((TSourceAdapterBaseCfg)srcEl).getPathSpecifications();
	
					// Only the first matching type applies. A file-system file list or a
					// TFilelistCfg sets fFileList and fFileListName, while the file list of a
					// TSourceTeamSiteCfg is checked on disk but sets neither.
					if( srcEl instanceof TSourceTeamSiteCfg)
					{
						fTeamSite = true;
						String previousArea =((TSourceTeamSiteCfg)srcEl).getPreviousAreaString();
						TSourceTeamSiteCfg tTSTcfg = (TSourceTeamSiteCfg)srcEl;
						if(tTSTcfg.isFileList())
						{
							fileList = tTSTcfg.getFileListString();
						}
					}
					else if( srcEl instanceof TSourceFileSystemCfg)
					{
						if(((TSourceFileSystemCfg)srcEl).isFileList())
						{
							fileList = ((TSourceFileSystemCfg)srcEl).getFileListString();
							fFileList = true;
							fFileListName = fileList;
						}
					}
					else if( srcEl instanceof TAreaDiffCfg)
					{
						fTeamSite = true;
						String previousArea =((TAreaDiffCfg)srcEl).getPreviousAreaString();
					}
					else if( srcEl instanceof TFilelistCfg)
					{
						fFileList = true;
						fileList = (((TFilelistCfg)srcEl).getFilePath());
						fFileListName = fileList;
					}
					else if( srcEl instanceof TRemoteDiffCfg)
					{
						// remote diff sources set no flag
					}
					else if( srcEl instanceof TPayLoadCfg )
					{
						fPayLoad = true;
					}
	
					// The disk checks are skipped for areas ending in EDITION or IW_PREV, for
					// areas with IWSERVER starting at index 2, and whenever fPayLoad is set.
					// Because fPayLoad stays true, once any payload source has been seen, later
					// source elements are not checked either.
					if(!area.endsWith("EDITION") &&
						!area.endsWith("IW_PREV") &&
						!area.startsWith("IWSERVER",2) &&
						!fPayLoad)
					{
						// Each path is resolved as the area, a separator and the path name. For
						// example, area /data/src with path docs is checked as /data/src/docs.
						File areaFile = new File(area);
						if( !areaFile.exists())
						{
							String errMsg =  "Area = " + areaFile + " not found.";
							loglnBoth("***ERROR - " + errMsg );
							throw createTAgentExceptionForConfig(errMsg);
						}
	
						for(int l=0; l < pathSpecs.size(); l++)
						{
							TPathSpecificationCfg pathSpec = (TPathSpecificationCfg)pathSpecs.elementAt(l);
							Vector pathSet = pathSpec.getPathSet();
	
	
							for(int k=0; k < pathSet.size(); k++)
							{
								TPathWithFiltersCfg path = (TPathWithFiltersCfg)pathSet.elementAt(k);
								String localDirectory = path.getName();
		
								String fullPath = area + File.separator + localDirectory;
		
								File fullPathFile = new File(fullPath);
								if( !fullPathFile.exists())
								{
									String errMsg =  "Local Directory  = " + fullPath + " not found.";
									loglnBoth("***ERROR - " + errMsg );
									throw createTAgentExceptionForConfig(errMsg);
		
								}
							}
						}
					}
	
					// The file list must exist, and then every line is scanned for a
					// parent-directory step.
					if( fileList != null)
					{
						File fileListFile = new File(fileList);
						if( !fileListFile.exists())
						{
							String errMsg = "FileList " + fileList + " not found.";
							loglnBoth("***ERROR - " + errMsg );
							throw createTAgentExceptionForConfig(errMsg);
							
						}
						else // see if there is .. in the filepath or filename
						{
							try
							{
							    //get all of the filenames from the file list and see if they contain ..
							    FileReader fr = new FileReader(fileList);
							    
							    BufferedReader br = new BufferedReader(fr);
							    String textline = br.readLine();
							    
							    while((textline)!=null)
							    {
							    	// Backslashes are turned into slashes first, so Windows-style
							    	// entries are caught too. For example, a\..\b becomes a/../b
							    	// and is rejected, while a..b and ..hidden pass.
							    	String tmpStr = textline.replace('\\', '/');
							        if(tmpStr.startsWith("../") ||
			        						tmpStr.indexOf("/../") != -1 ||
							        		tmpStr.endsWith("/.."))
							        {
							            String errMsg = "FileList " + fileList
							            +  " contains .. in " + textline + " , which is not allowed in "
			        					+ "the path for specifying the file";
							            loglnBoth("***ERROR - " + errMsg );
							            throw createTAgentExceptionForConfig(errMsg);			
				                        
							        }
							        
								    textline = br.readLine();
							    }
							    
								fr.close();
								br.close();		
							}
							catch(IOException frErr)
							{
							    // A read failure is reported as the same kind of configuration
							    // exception as the other failures.
							    String errMsg = "Failed reading the file list " + fileList;
							    loglnBoth("***ERROR - " + errMsg );
							    throw createTAgentExceptionForConfig(errMsg);
							}
						}
					}
				}
			}

		}
	}
	public boolean isValid( )
	{
		return fValid;
	}

	/**
	 * With a logger, the message goes out as a debug event and is flushed at once. Without one, it
	 * goes to the engine's static log. Both carry the ENG header.
	 */
	public void logln(String msg)
	{
		if(fLogger!= null)
		{
			fLogger.debugEvent(TLogUtil.msgHeader(TLogUtil.ENG) + msg + "\n");
			fLogger.flushAll();
		}
		else
		{
			TDeploySvrEngine.logln(TLogUtil.msgHeader(TLogUtil.ENG) + msg + "\n");
		}
	}

	/**
	 * Writes the message through TLogUtil and then through logln, so it appears in both logs.
	 */
	public void loglnBoth(String message)
	{
		TLogUtil.logln(TLogUtil.ENG,message);
		logln(message);
	}

	/**
	 * Builds the exception with a fixed message key and the specific text as details. It is
	 * returned, not thrown, and callers throw it themselves.
	 */
	public TAgentException createTAgentExceptionForConfig(String errMsg)
	{
		TAgentException ae = new TAgentException("DEPLOY_CONFIG_FILE.");
		ae.setDetails(errMsg);
		return ae;
	}

	/**
	 * Returns the field itself, so changes made by the caller are seen by this object.
	 */
	public Vector getUseNodes()
	{
		return fUseNodeVector;
	}

	public String getRouteDefinition()
	{
		return fRouteDefinition;
	}

	public String getRouteClass()
	{
		return fRouteClass;
	}

	/**
	 * This value and the two Dnr values are read only from a routed deployment; otherwise they
	 * keep their defaults.
	 */
	public boolean getUseServerNodeHost()
	{
		return fUseServerNodeHost;
	}

    public boolean getDnrEndTarget()
    {
        return fDnrEndTarget;
    }

    public boolean getDnrDeploymentJobInitialSource()
    {
        return fDnrDeploymentJobInitialSource;
    }
	/**
	 * Empty when the agent configuration has no local node or the constructor returned early for a
	 * remote action.
	 */
	public String getSvrLocalNodeName()
	{
		return fSvrLocalNodeName;
	}

	public String getReplicationFarm()
	{
		return fReplicationFarm;
	}

	public String getTargetArea()
	{
		return fTargetArea;
	}

	public String getSourceArea()
	{
		return fSourceArea;
	}

	public boolean isTeamSite()
	{
		return fTeamSite;
	}

	public boolean isPayLoad()
	{
		return fPayLoad;
	}
	public boolean isFileList()
	{
		return fFileList;
	}
	/**
	 * Holds the most recent file list from a file-system or TFilelistCfg source, or an empty
	 * string if there was none.
	 */
	public String getFileListName()
	{
		return fFileListName;
	}
	public boolean isMultiDefinition()
	{
		return fMultiDefinition;
	}
	public boolean isMultiSrcFileSystem()
	{
		return fMultiSrcFileSystem;
	}
	/**
	 * True only if the last exec deployment task was reverse.
	 */
	public boolean isReverseDeploy()
	{
		return fReverseDeploy;
	}
}
