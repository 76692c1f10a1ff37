package com.melvaza.config100;

import com.melvaza.log.TLogger;
import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.PatternCompiler;
import org.apache.oro.text.regex.Perl5Compiler;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Dictionary;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;

/**
 * Class represents the Java deploy server configuration.
 *
 */
//------------------------------------------------------------------------------
public class TAgentConfiguration extends TDeployBaseCfg
{


	/**
	 * Name under which the Open Deploy listener must appear in the listener set for
	 * getOdListenerProperties() to find it.
	 */
	public static final String kWellKnownListenerName = "MelvazaOpenDeploy";


	protected static final boolean kDEBUG = false;


	/** Expected root tag for configuration information. */
	protected static final String kTagRoot = "deployServerConfiguration";


	/** Compiler used for checking validity of patterns in objects from the configuration. */
	protected PatternCompiler fPatternCompiler;


	/** [TLocalNodeCfg] Specification of the local node/machine. (required) */
	protected TLocalNodeCfg fLocalNode;

	/** [TOpsServerCfg] Specification for contacting Ops Server. */
	protected TOpsServerCfg fOpsServer;

	/** [TAdminServerCfg] Specification for contacting Admin Server. */
	protected TAdminServerCfg fAdminServer;

	/** [TListenerPropertiesSetCfg] Specification for details about the listeners. */
	protected TListenerPropertiesSetCfg fListenerPropertiesSet;

	/** [TTransportPropertiesSetCfg] Specification for details about sending artifacts. */
	protected TTransportPropertiesSetCfg fTransportPropertiesSet;

	/** [TAllowedHostsCfg] Specification of deploy machines allowed to communicate with this server. */
	protected TAllowedHostsCfg fAllowedHosts;

	/** [TAllowedDirectoriesCfg] Specification of deploy root directories allowed from deploy machines. */
	protected TAllowedDirectoriesCfg fAllowedDirectories;

	/** [TDeploymentRestrictionsCfg] Deployment attempts with these result in warnings or errors. */
	protected TDeploymentRestrictionsCfg fDeploymentRestrictions;

	/** [TSchedulerPropertiesCfg] Specification for details about the scheduler. */
	protected TSchedulerPropertiesCfg fSchedulerProperties;

	/** [TPayLoadPropertiesCfg] Specification for the payload in a deployment. */
	protected TPayLoadPropertiesCfg fPayLoadProperties;

	/** [TLogRulesCfg] Specification of how messages are written to the server's log. */
	protected TLogRulesCfg fLogRules;

	/** [TOldOdCfg] Location of older version of Open Deploy server. */
	protected TOldOdCfg fOldOd;

	/** [TTeamsitePropertiesCfg] Specification of details about the TeamSite archive. */
	protected TTeamsitePropertiesCfg fTeamsiteProperties;	

	/** [TRestrictDnrExecutionCfg] DNR Execution Criteria */
	protected TRestrictDnrExecutionCfg fRestrictDnr;	

	/** [TDnrPropertiesCfg] Specification of details about productize authoring */
	protected TDnrPropertiesCfg fDnrProperties;

	/** [TEventReportingCfg] Specification of event reporting */
	protected TEventReportingCfg fEventReporting;

	/** [TDatadeploySvrCfg] Specification of database deployment */
	protected TDatadeploySvrCfg fDatadeploySvrCfg;

	/** [TRemoteActionPropertiesCfg] Specification of details about remote action */
	protected TRemoteActionPropertiesCfg fRemoteActionPropertiesCfg;

	/** [TRemoteUpgradeBitsCfg] Specification of details about remote upgrade */
	protected TRemoteUpgradeBitsCfg fRemoteUpgradeBitsCfg;

	/** [TInitiatorPropertiesCfg] Specification for edit time factory deployment. */
	protected TInitiatorPropertiesCfg fInitiatorProperties;

	/** [TWebServicesCfg] Specification for Web Service calls. */
	protected TWebServicesCfg fWebServices;

	/** [TThresholdCfg] Specification of details for server threshold */
	protected TThresholdCfg fThreshold;

	/** [TArchivePropertiesCfg] Specification of archive properties */
	protected TArchivePropertiesCfg fArchiveProperties;

//## OPERATIONS ===================================================================


	/**
	 * Construct an empty TAgentConfiguration object.
	 */
	//--------------------------------------------------------------------------
	public TAgentConfiguration()
	{
		// This constructor skips initBasic, so every section, including the listener and transport
		// sets, stays null until assigned through the setters.
		super();

		fPatternCompiler = null;		//instantiate only when needed
	}	//TAgentConfiguration()


	/**
	 * Construct a TAgentConfiguration object by parsing configuration information.
	 *
	 * @param s java.io.InputStream - Stream of characters containing configuration info.
	 * @param parameters java.util.Dictionary - Dictionary of parameter substitutions.
	 */
	//--------------------------------------------------------------------------
	public TAgentConfiguration(InputStream s, Dictionary parameters)
	{
		//perform base class initialization (no logger at this time)
		initBasic(parameters);

		//parse the input stream
		parseStream(s);
	}	//TAgentConfiguration(InputStream, Dictionary)


	/**
	 * Construct a TAgentConfiguration object by parsing configuration information.
	 *
	 * @param s java.io.InputStream - Stream of characters containing configuration info.
	 * @param parameters java.util.Dictionary - Dictionary of parameter substitutions.
	 * @param logger com.melvaza.log.TLogger - Logging facility.
	 */
	//--------------------------------------------------------------------------
	public TAgentConfiguration(InputStream s, Dictionary parameters, TLogger logger)
	{
		//perform base class initialization (including logger)
		initBasic(parameters, logger);

		//parse the input stream
		parseStream(s);
	}	//TAgentConfiguration(InputStream, Dictionary, TLogger)


	/**
	 * Construct a TAgentConfiguration object by parsing configuration information.
	 *
	 * @param filename java.lang.String - Name of file with configuration info.
	 * @param parameters java.util.Dictionary - Dictionary of parameter substitutions.
	 * @throws java.io.FileNotFoundException - Unable to open specified configuration file.
	 */
	//--------------------------------------------------------------------------
	public TAgentConfiguration(String filename, Dictionary parameters)
		throws java.io.FileNotFoundException
	{
		// The file is opened before initBasic runs. A missing file is reported and rethrown before
		// any state is reset, and the caller gets the FileNotFoundException instead of an object.
		FileInputStream stream = null;
		try
		{
			stream = new FileInputStream(filename);
		}
		catch (java.io.FileNotFoundException e)
		{
			// Two values fill the OdCfgE0027 message: the quoted file name and this class name.
			String parms[] = new String[] { InQuotes(filename), "TAgentConfiguration" };
			CfgError("OdCfgE0027", parms);
			logBoth("***ERROR - File not found error while processing"	+ parms[0] +
						" in " + parms[1] + " section.");
			//re-throw
			throw e;
		}

		//perform base class initialization (no logger at this time)
		initBasic(parameters);

		//parse the input stream
		parseStream(stream);

		//close stream now that we're done
		try
		{
			// Close errors are ignored because the configuration has already been read. Parse
			// failures are reported through isValid(), not as exceptions.
			stream.close();
		}
		catch (IOException e)
		{
			//ignore errors when closing
		}
		stream = null;
	}	//TAgentConfiguration(String, Dictionary)


	/**
	 * Construct a TAgentConfiguration object by parsing configuration information.
	 *
	 * @param filename java.lang.String - Name of file with configuration info.
	 * @param parameters java.util.Dictionary - Dictionary of parameter substitutions.
	 * @param logger com.melvaza.log.TLogger - Logging facility.
	 * @throws java.io.FileNotFoundException - Unable to open specified configuration file.
	 */
	//--------------------------------------------------------------------------
	public TAgentConfiguration(String filename, Dictionary parameters, TLogger logger)
		throws java.io.FileNotFoundException
	{
		FileInputStream stream = null;
		try
		{
			stream = new FileInputStream(filename);

		}
		catch (java.io.FileNotFoundException e)
		{
			String parms[] = new String[] { InQuotes(filename), "TAgentConfiguration" };
			CfgError("OdCfgE0027", parms);
			logBoth("***ERROR - File not found error while processing"	+ parms[0] +
						" in " + parms[1] + " section.");
			//re-throw
			throw e;
		}

		//perform base class initialization (including logger)
		initBasic(parameters, logger);

		//parse the input stream
		parseStream(stream);

		//close stream now that we're done
		try
		{
			// Same as the two-argument form: a failed close does not affect the parsed result.
			stream.close();
		}
		catch (java.io.IOException e)
		{
			//ignore errors when closing
		}
		stream = null;
	}	//TAgentConfiguration(String, java.util.Dictionary, TLogger)


	/**
	 * Get the local node specification.
	 *
	 * @return TLocalNodeCfg - Information identifying the local node/system.
	 */
	//--------------------------------------------------------------------------
	public TLocalNodeCfg getLocalNode()
	{
		return fLocalNode;
	}	//getLocalNode()


	/**
	 * Set the local node specification.
	 *
	 * @param localNode TLocalNodeCfg - Information identifying the local node/system.
	 */
	//--------------------------------------------------------------------------
	public void setLocalNode(TLocalNodeCfg localNode)
	{
		fLocalNode = localNode;
	}	//setLocalNode()


	/**
	 * Get the set of node listener configurations. There is typically just
	 * one listener, but multiple listeners may be specified.
	 *
	 * @return com.melvaza.config100.TListenerPropertiesSetCfg - The set of listener configurations.
	 */
	//--------------------------------------------------------------------------
	public TListenerPropertiesSetCfg getListenerPropertiesSet()
	{
		return fListenerPropertiesSet;
	}	//getListenerPropertiesSet()


	/**
	 * Set the node listener configuration set.
	 *
	 * @param listenerProperties com.melvaza.config100.TListenerPropertiesSetCfg -
	 *										The set of listener configurations.
	 */
	//--------------------------------------------------------------------------
	public void setListenerPropertiesSet(TListenerPropertiesSetCfg listenerProperties)
	{
		fListenerPropertiesSet = listenerProperties;
	}	//setListenerPropertiesSet()


	/**
	 * Get the Open Deploy listener configurations.
	 *
	 * @return com.melvaza.config100.TListenerPropertiesCfg - Details about the Open Deploy listener.
	 * @see <code>kWellKnownListenerName</code>
	 */
	//--------------------------------------------------------------------------
	public TListenerPropertiesCfg getOdListenerProperties()
	{
		// There is no null check on the set, so this depends on a listener set being present.
		// After parsing, the set is null when every listenerProperties element was invalid. The
		// lookup uses the exact name kWellKnownListenerName.
		return fListenerPropertiesSet.getListenerByName(kWellKnownListenerName);
	}	//getOdListenerProperties()



	/**
	 * Get the set of transport mechanism configurations. There is typically just
	 * one, but multiple transport mechanisms may be specified.
	 *
	 * @return com.melvaza.config100.TTransportPropertiesSetCfg - Details about the transport mechanisms.
	 */
	//--------------------------------------------------------------------------
	public TTransportPropertiesSetCfg getTransportPropertiesSet()
	{
		return fTransportPropertiesSet;
	}	//getTransportPropertiesSet()


	/**
	 * Set the transport configuration set.
	 *
	 * @param transProps com.melvaza.config100.TTransportPropertiesSetCfg - Details about transport mechanisms.
	 */
	//--------------------------------------------------------------------------
	public void setTransportPropertiesSet(TTransportPropertiesSetCfg transProps)
	{
		fTransportPropertiesSet = transProps;
	}	//setTransportPropertiesSet()


	/**
	 * Get the "allowedHosts" configuration.
	 *
	 * @return com.melvaza.config100.TAllowedHostsCfg - List of client/deployment machines.
	 */
	//--------------------------------------------------------------------------
	public TAllowedHostsCfg getAllowedHosts()
	{
		return fAllowedHosts;
	}	//getAllowedHosts()
	
	/**
	 * Get the "threshold" configuration.
	 *
	 * @return com.melvaza.config100.TThresholdCfg - Threshold configuration.
	 */
	public TThresholdCfg getThreshold()
	{
		return fThreshold;
	} //getThreshold()


	/**
	 * Set the "allowedHosts" configuration.
	 *
	 * @param allowedHosts com.melvaza.config100.TAllowedHostsCfg -
	 *										New "allowedHosts" configuration.
	 */
	//--------------------------------------------------------------------------
	public void setAllowedHosts(TAllowedHostsCfg allowedHosts)
	{
		// A null argument is ignored and keeps the current value. Setters without this guard, such
		// as setOpsServer, do store null.
		if (allowedHosts != null)
		{
			fAllowedHosts = allowedHosts;
		}
	}	//setAllowedHosts()


	/**
	 * Get the "allowedDirectories" configuration.
	 *
	 * @return com.melvaza.config100.TAllowedDirectoriesCfg - List of deployable directories.
	 */
	//--------------------------------------------------------------------------
	public TAllowedDirectoriesCfg getAllowedDirectories()
	{
		return fAllowedDirectories;
	}	//getAllowedDirectories()


	/**
	 * Set the "allowedDirectories" configuration.
	 *
	 * @param allowedDirectories com.melvaza.config100.TAllowedDirectoriesCfg -
	 *										New "allowedDirectories" configuration.
	 */
	//--------------------------------------------------------------------------
	public void setAllowedDirectories(TAllowedDirectoriesCfg allowedDirectories)
	{
		// Null is ignored here too, so this setter cannot clear the section.
		if (allowedDirectories != null)
		{
			fAllowedDirectories = allowedDirectories;
		}
	}	//setAllowedDirectories()


	/**
	 * Get the scheduler properties for the node.
	 *
	 * @return com.melvaza.config100.TSchedulerPropertiesCfg - Details about the scheduler.
	 */
	//--------------------------------------------------------------------------
	public TSchedulerPropertiesCfg getSchedulerProperties()
	{
		return fSchedulerProperties;
	}	//getSchedulerProperties()


	/**
	 * Set the scheduler properties for the node.
	 *
	 * @param schedProps com.melvaza.config100.TSchedulerPropertiesCfg -
	 *											Details about the scheduler.
	 */
	//--------------------------------------------------------------------------
	public void setSchedulerProperties(TSchedulerPropertiesCfg schedProps)
	{
		fSchedulerProperties = schedProps;
	}	//setSchedulerProperties()


	/**
	 * Get the pay load properties for the node.
	 *
	 * @return com.melvaza.config100.TPayLoadPropertiesCfg - Details about the pay load.
	 */
	//--------------------------------------------------------------------------
	public TPayLoadPropertiesCfg getPayLoadProperties()
	{
		return fPayLoadProperties;
	}	//getPayLoadProperties()


	/**
	 * Set the pay load properties for the node.
	 *
	 * @param payLoadProps com.melvaza.config100.TPayLoadPropertiesCfg -
	 *											Details about the pay load.
	 */
	//--------------------------------------------------------------------------
	public void setPayLoadProperties(TPayLoadPropertiesCfg payLoadProps)
	{
		fPayLoadProperties = payLoadProps;
	}	//setPayLoadProperties()


	/**
	 * Get the "opsServer" configuration.
	 *
	 * @return com.melvaza.config100.TOpsServerCfg - Where to find the Ops Server.
	 */
	//--------------------------------------------------------------------------
	public TOpsServerCfg getOpsServer()
	{
		return fOpsServer;
	}	//getOpsServer()


	/**
	 * Set the "opsServer" configuration.
	 *
	 * @param opsServer com.melvaza.config100.TOpsServerCfg -
	 *										New "opsServer" configuration.
	 */
	//--------------------------------------------------------------------------
	public void setOpsServer(TOpsServerCfg opsServer)
	{
		fOpsServer = opsServer;
	}	//setOpsServer()


	/**
	 * Get the "adminServer" configuration.
	 *
	 * @return com.melvaza.config100.TAdminServerCfg - Where to find the Admin Server.
	 */
	//--------------------------------------------------------------------------
	public TAdminServerCfg getAdminServer()
	{
		return fAdminServer;
	}	//getAdminServer()


	/**
	 * Set the "adminServer" configuration.
	 *
	 * @param adminServer com.melvaza.config100.TAdminServerCfg -
	 *										New "adminServer" configuration.
	 */
	//--------------------------------------------------------------------------
	public void setAdminServer(TAdminServerCfg adminServer)
	{
		fAdminServer = adminServer;
	}	//setAdminServer()


	/**
	 * Get the "deploymentRestrictions" configuration.
	 *
	 * @return com.melvaza.config100.TDeploymentRestrictionsCfg - Excluded deployments.
	 */
	//--------------------------------------------------------------------------
	public TDeploymentRestrictionsCfg getDeploymentRestrictions()
	{
		return fDeploymentRestrictions;
	}	//getDeploymentRestrictions()


	/**
	 * Set the "deploymentRestrictions" configuration.
	 *
	 * @param deploymentRestrictions com.melvaza.config100.TDeploymentRestrictionsCfg -
	 *										New "deploymentRestrictions" configuration.
	 */
	//--------------------------------------------------------------------------
	public void setDeploymentRestrictions(TDeploymentRestrictionsCfg deploymentRestrictions)
	{
		// Null is ignored, so the current restrictions cannot be removed through this setter.
		if (deploymentRestrictions != null)
		{
			fDeploymentRestrictions = deploymentRestrictions;
		}
	}	//setDeploymentRestrictions()



	/**
	 * Get the "logRules" configuration.
	 *
	 * @return com.melvaza.config100.TLogRulesCfg - Rules for writing to the log.
	 */
	//--------------------------------------------------------------------------
	public TLogRulesCfg getLogRules()
	{
		return fLogRules;
	}	//getLogRules()


	/**
	 * Get the "oldOdHome" configuration.
	 *
	 * @return com.melvaza.config100.TOldOdCfg - Location of older OD server.
	 */
	//--------------------------------------------------------------------------
	public TOldOdCfg getOldOd()
	{
		return fOldOd;
	}	//getOldOd()


	/**
	 * Get the "teamsiteProperties" configuration.
	 *
	 * @return com.melvaza.config100.TTeamsitePropertiesCfg - Teamsite config.
	 */
	//--------------------------------------------------------------------------
	public TTeamsitePropertiesCfg getTeamsiteProperties()
	{
		return fTeamsiteProperties;
	}	//getTeamsiteProperties()


	/**
	 * Get the "RestrictDnr" configuration.
	 *
	 * @return com.melvaza.config100.TRestrictDnrExecutionCfg - DNR execution criteria.
	 */
	//--------------------------------------------------------------------------
	public TRestrictDnrExecutionCfg getRestrictDnr()
	{
		return fRestrictDnr;
	}	//getRestrictDnr()


	/**
	 * Get the "DnrProperties" configuration.
	 *
	 * @return com.melvaza.config100.TDnrPropertiesCfg - DNR properties.
	 */
	//--------------------------------------------------------------------------
	public TDnrPropertiesCfg getDnrProperties()
	{
		return fDnrProperties;
	}	//getDnrProperties()


	/**
	 * Get the "EventReporting" configuration.
	 *
	 * @return com.melvaza.config100.TEventReportingCfg - Event reporting.
	 */
	//--------------------------------------------------------------------------
	public TEventReportingCfg getEventReporting()
	{
		return fEventReporting;
	}	//getEventReporting()


	/**
	 * Get the "Archive Properties" configuration.
	 *
	 * @return com.melvaza.config100.TArchivePropertiesCfg - archive properties.
	 */
	//--------------------------------------------------------------------------
	public TArchivePropertiesCfg getArchiveProperties()
	{
		return fArchiveProperties;
	}	//getArchiveProperties()

	
	/**
	 * Get the "webServices" configuration.
	 *
	 * @return com.melvaza.config100.TWebServicesCfg - Web Services.
	 */
	//--------------------------------------------------------------------------
	public TWebServicesCfg getWebServices()
	{
		return fWebServices;
	}	//getWebServices()


	/**
	 * Get the "databaseDeployment" configuration.
	 *
	 * @return com.melvaza.config100.TDatadeploySvrCfg - Database deployment configuration.
	 */
	//--------------------------------------------------------------------------
	public TDatadeploySvrCfg getDatadeploySvrCfg()
	{
		return fDatadeploySvrCfg;
	}	//getDatadeploySvrCfg()


	/**
	 * Get the "remoteActionProperties" configuration.
	 *
	 * @return com.melvaza.config100.TRemoteActionPropertiesCfg - Remote action properties.
	 */
	//--------------------------------------------------------------------------
	public TRemoteActionPropertiesCfg getRemoteActionPropertiesCfg()
	{
		return fRemoteActionPropertiesCfg;
	}	//getRemoteActionPropertiesCfg()


	/**
	 * Get the "upgradeBitsMap" configuration, creating an empty one if none was configured.
	 *
	 * @return com.melvaza.config100.TRemoteUpgradeBitsCfg - Configuration parameters for remote upgrades.
	 */
	//--------------------------------------------------------------------------
	public TRemoteUpgradeBitsCfg getRemoteUpgradeBitsCfg()
	{
		// Never returns null. When no upgradeBitsMap section was configured, an empty object is
		// created on the first call and kept for later calls.
		if (fRemoteUpgradeBitsCfg == null ){
			fRemoteUpgradeBitsCfg = new TRemoteUpgradeBitsCfg();
		}
		return fRemoteUpgradeBitsCfg;
	}	//getRemoteUpgradeBitsCfg()


	/**
	 * Set the "logRules" configuration.
	 *
	 * @param logRules com.melvaza.config100.TLogRulesCfg - New log rules.
	 */
	//--------------------------------------------------------------------------
	public void setLogRules(TLogRulesCfg logRules)
	{
		// Null is ignored; the current log rules are kept.
		if (logRules != null)
		{
			fLogRules = logRules;
		}
	}	//setLogRules()


	/**
	 * Get the edit-time factory deployment properties for the node.
	 *
	 * @return com.melvaza.config100.TInitiatorPropertiesCfg - Details about factory deployment.
	 */
	//--------------------------------------------------------------------------
	public TInitiatorPropertiesCfg getInitiatorProperties()
	{
		return fInitiatorProperties;
	}	//getInitiatorProperties()


	/**
	 * Set the edit-time factory deployment properties for the node.
	 *
	 * @param initiatorProps com.melvaza.config100.TInitiatorPropertiesCfg -
	 *											Details about factory deployment.
	 */
	//--------------------------------------------------------------------------
	public void setInitiatorProperties(TInitiatorPropertiesCfg initiatorProps)
	{
		fInitiatorProperties = initiatorProps;
	}	//setInitiatorProperties()


	/**
	 * Parse/compile a regular expression pattern.
	 *
	 * @param regExpr String - String representing the regular expression pattern to be compiled.
	 * @return Pattern - Compiled instance of the regular expression.
	 * @exception org.apache.oro.text.regex.MalformedPatternException - The pattern is invalid.
	 */
	//~--------------------------------------------------------------------------
	public synchronized Pattern CompileRegularExpression(String regExpr) throws MalformedPatternException
	{
		// The method is synchronized so the lazily created compiler is made once and used by one
		// caller at a time. An invalid pattern propagates as MalformedPatternException.
		if (fPatternCompiler == null)
		{
			//create the compiler only when first needed
			fPatternCompiler = new Perl5Compiler();
		}
		return fPatternCompiler.compile(regExpr);
	}	//CompileRegularExpression()


	/**
	 * Get read-only access to the parameters dictionary.
	 * <p>
	 * Since the Dictionary returned is not copied, be sure not to modify the Dictionary!
	 *
	 * @return java.util.Dictionary - what we got in the constructor
	 */
	//--------------------------------------------------------------------------
	public java.util.Dictionary getParameters()
	{
		return fParameters;
	}	//getParameters()


	/**
	 * Format the configuration as a printable string.
	 *
	 * @param prefix String - String to put before each line of output.
	 * @return String - Printable string containing the configuration.
	 */
	//--------------------------------------------------------------------------
	public String toString(String prefix)
	{
		// Only the header and the "(no ...)" placeholder lines carry the prefix; each present
		// section prints its own toString() text unchanged. Sections such as oldOdHome,
		// teamsiteProperties, thresholdProperties, initiatorProperties and databaseDeployment are
		// not printed.
		StringBuffer buf = new StringBuffer();
		buf.append(prefix + "agent configuration\n");
		if (!this.isValid())
		{
			buf.append(prefix + "    (invalid configuration)");
		}
		buf.append(super.toString() + "\n");
		if (fLocalNode != null)
		{
			buf.append(fLocalNode.toString() + "\n");
		}
		else
		{
			buf.append(prefix + "    (no " + "localNode" + " section)" + "\n");
		}

		if (fListenerPropertiesSet != null)
		{
			buf.append(fListenerPropertiesSet.toString() + "\n");
		}
		else
		{
			buf.append(prefix + "    (no " + "listenerProperties" + " section)" + "\n");
		}

		if (fTransportPropertiesSet != null)
		{
			buf.append(fTransportPropertiesSet.toString() + "\n");
		}
		else
		{
			buf.append(prefix + "    (no " + "transportProperties" + " section)" + "\n");
		}

		if (fSchedulerProperties != null)
		{
			buf.append(fSchedulerProperties.toString() + "\n");
		}
		else
		{
			buf.append(prefix + "    (no " + "schedulerProperties" + " section)" + "\n");
		}

		if (fPayLoadProperties != null)
		{
			buf.append(fPayLoadProperties.toString() + "\n");
		}
		else
		{
			buf.append(prefix + "    (no " + "payLoadProperties" + " section)" + "\n");
		}

		if (fAllowedHosts != null)
		{
			buf.append(fAllowedHosts.toString() + "\n");
		}
		else
		{
			buf.append(prefix + "    (no " + "allowedHosts" + " section)" + "\n");
		}

		if (fAllowedDirectories != null)
		{
			buf.append(fAllowedDirectories.toString() + "\n");
		}
		else
		{
			buf.append(prefix + "    (no " + "allowedDirectories" + " section)" + "\n");
		}

		if (fOpsServer != null)
		{
			buf.append(fOpsServer.toString() + "\n");
		}
		else
		{
			buf.append(prefix + "    (no " + "opsServer" + " section)" + "\n");
		}

		if (fAdminServer != null)
		{
			// adminServer, deploymentRestrictions and logRules are appended without an added
			// newline, unlike the other sections.
			buf.append(fAdminServer.toString());
		}
		else
		{
			buf.append(prefix + "    (no " + "adminServer" + " section)" + "\n");
		}

		if (fDeploymentRestrictions != null)
		{
			buf.append(fDeploymentRestrictions.toString());
		}
		else
		{
			buf.append(prefix + "    (no " + "deploymentRestrictions" + " section)" + "\n");
		}

		if (fEventReporting != null)
		{
			buf.append(fEventReporting.toString() + "\n");
		}
		else
		{
			buf.append(prefix + "    (no " + "eventReporting" + " section)" + "\n");
		}

		if (fWebServices != null)
		{
			buf.append(fWebServices.toString() + "\n");
		}
		else
		{
			buf.append(prefix + "    (no " + "webServices" + " section)" + "\n");
		}

		if (fArchiveProperties != null)
		{
			buf.append(fArchiveProperties.toString() + "\n");
		}
		else
		{
			buf.append(prefix + "    (no " + "archiveProperties" + " section)" + "\n");
		}

		if (fLogRules != null)
		{
			buf.append(fLogRules.toString());
		}
		else
		{
			buf.append(prefix + "    (no " + "logRules" + " section)");
		}

		return buf.toString();
	}	//toString()


	/**
	 * Helper method to perform the initialization in one place.
	 *
	 * @param parameters java.util.Dictionary - Dictionary of parameter substitutions.
	 * @param logger com.melvaza.log.TLogger - Logging facility.
	 */
	//--------------------------------------------------------------------------
	protected void initBasic(Dictionary parameters, TLogger logger)
	{
		// Order matters: the one-argument form clears the logger. setLogger must come after it, or
		// the supplied logger would be wiped.
		initBasic(parameters);
		setLogger(logger);
	}	//initBasic()


	/**
	 * Helper method to perform the initialization in one place.
	 *
	 * @param parameters java.util.Dictionary - Dictionary of parameter substitutions.
	 */
	//--------------------------------------------------------------------------
	protected void initBasic(Dictionary parameters)
	{
		// The dictionary is kept by reference, not copied, and getParameters() hands out this same
		// object.
		fParameters = parameters;

		// Reset so that a new compiler is created on the next CompileRegularExpression call.
		fPatternCompiler = null;
		fLocalNode = null;
		// The listener and transport sets start as empty objects, not null. The visitor can add to
		// them directly, and toString prints them even when no section was present.
		fListenerPropertiesSet = new TListenerPropertiesSetCfg();
		fTransportPropertiesSet = new TTransportPropertiesSetCfg();
		fAllowedHosts = null;
		fAllowedDirectories = null;
		fSchedulerProperties = null;
		fPayLoadProperties = null;
		fOpsServer = null;
        fAdminServer = null;
		fDeploymentRestrictions = null;
		fLogRules = null;
		fOldOd = null;
		fTeamsiteProperties = null;
		fRestrictDnr = null;
		fDnrProperties = null;
		fEventReporting = null;
		fWebServices = null;
		fThreshold = null;
		fArchiveProperties = null;

		//clear the logger
		setLogger(null);
	}	//initBasic()


	/**
	 * Parse a stream of characters as the configuration.
	 * After the stream is parsed, the caller should check isValid() because
	 * some errors will set this object to invalid.
	 *
	 * @param s java.io.InputStream - Stream of characters containing configuration info.
	 */
	//--------------------------------------------------------------------------
	private void parseStream(InputStream s)
	{
		ErrorHandler listener = new TConfigurationErrorListener();
		Document doc = null;
		try
		{
		    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	        // When not validating, this keeps the parser from loading an external DTD named in the
	        // DOCTYPE. setAttribute throws IllegalArgumentException if the JAXP implementation
	        // does not recognise the attribute, and that exception is not caught below.
	        dbf.setAttribute("http://apache.org/xml/features/nonvalidating/load-external-dtd", Boolean.FALSE);
			// do not resolve external entities
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			// A feature the implementation does not support makes setFeature throw
			// ParserConfigurationException, which is reported below as OdCfgE0013 like any parse
			// error.
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		    DocumentBuilder parser = dbf.newDocumentBuilder();
			// Problems found while parsing go to TConfigurationErrorListener. A failure that ends
			// parsing arrives as the SAXException caught below.
			parser.setErrorHandler(listener);

			// parse the stream into doc
			doc = parser.parse(s);
		}
		catch (IOException e)
		{
			String parms[] = new String[] { e.getMessage() };
			CfgError("OdCfgE0007", parms);
			logBoth("***ERROR - Could not open InputStreamReader: " + parms[0]);
			return;
		}
		catch (ParserConfigurationException e)
		{
			// Only this branch prints a stack trace. All three branches return before validity is
			// set.
			e.printStackTrace();
			String parms[] = new String[] { e.getMessage() };
			CfgError("OdCfgE0013", parms);
			logBoth("***ERROR - Parser error: " + parms[0]);
			return;
		}
		catch (SAXException e)
		{
			String parms[] = new String[] { e.getMessage() };
			CfgError("OdCfgE0013", parms);
			logBoth("***ERROR - Parser error: " + parms[0]);
			return;
		}

		Element rootElement = doc.getDocumentElement();
		// Guard for a document without a root element; nothing has been marked valid at this
		// point.
		if (rootElement == null)
		{
			CfgError("OdCfgE0005", null);
			logBoth("***ERROR - Configuration information is empty or contains serious syntax error");
			return;
		}

		// Check the root tag
		String rootTag = rootElement.getTagName();
		// The match is exact and case-sensitive, so a root tag of "DeployServerConfiguration" is
		// rejected with OdCfgE0008.
		if (!rootTag.equals(kTagRoot))
		{
			String parms[] = new String[] { InQuotes(rootTag) };
			CfgError("OdCfgE0008", parms);
			logBoth("***ERROR - Document element has invalid tag " + parms[0]);
			return;
		}

		//assume valid until an error says otherwise
		SetValidity(true);

		// The visitor returns false on a second copy of a single-instance section, or on an
		// invalid deploymentRestrictions, opsServer, remoteActionProperties or upgradeBitsMap
		// section. Returning here then skips the required-section checks below.
		if (!TraverseChildElements(rootElement, new TRootChildVisitor(), this))
		{
			return;
		}

		//check for required elements of the configuration
		if (fLocalNode == null || !fLocalNode.isValid())
		{
			String parms[] = new String[] { InQuotes("localNode") };
			CfgError("OdCfgE0023", parms);
			logBoth("***ERROR - " + parms[0] + " is required and was not found.");
		}

		// The null test is needed because the visitor replaces an empty listener set with null. If
		// no listenerProperties element appears at all, the set is still the empty object from
		// initBasic and fails the isEmpty() test instead.
		if (fListenerPropertiesSet == null || fListenerPropertiesSet.isEmpty())
		{
			String parms[] = new String[] { InQuotes("listenerProperties") };
			CfgError("OdCfgE0024", parms);
			logBoth("***ERROR - " + parms[0] + " is required and was not found.");
		}
	}	//parseStream()


	/**
	 * Inner utility class to isolate tree walking.
	 */
	//-------------------------------------------------------------------------
	private class TRootChildVisitor implements TNodeVisitor
	{
		public TRootChildVisitor()
		{
		}

		/**
		 * Writes straight into the enclosing configuration's fields. Each section is built with
		 * the parent object handed to TraverseChildElements, which parseStream passes as this
		 * configuration.
		 */
		public boolean VisitNode(Node node, TBaseCfg parent)
		{
			// The cast assumes the walk passes only element nodes; any other node type would throw
			// ClassCastException.
			Element element = (Element)node;
			String tagName = element.getTagName();
			Dictionary parameters = getParameters();		//shorthand to reduce verbosity

			if (tagName.equals("logRules"))
			{
				// Sections guarded like this one take a single occurrence: a second one records
				// OdCfgE0002 and stops the walk. Sections without the guard (schedulerProperties,
				// payLoadProperties, opsServer, adminServer, initiatorProperties) let the last
				// occurrence replace earlier ones.
				if (fLogRules != null)
				{
					String parms[] = new String[] { InQuotes("logRules") };
					CfgError("OdCfgE0002", parms);
					logBoth("***ERROR - Already have a " + parms[0] + ".");
					return false;		//already have one, no point in continuing
				}
				fLogRules = new TLogRulesCfg(element, parameters, parent);
				if (!fLogRules.isValid())
				{
					String parms[] = new String[] { InQuotes("logRules") };
					CfgWarning("OdCfgW0030", parms);
					logBoth("***WARNING - Ignoring invalid " + parms[0] + " object.");
				}
			}
			else if (tagName.equals("oldOdHome"))
			{
				if (fOldOd != null)
				{
					String parms[] = new String[] { InQuotes("oldOdHome") };
					CfgError("OdCfgE0002", parms);
					logBoth("***ERROR - Already have a " + parms[0] + ".");
					return false;		//already have one, no point in continuing
				}
				fOldOd = new TOldOdCfg(element, parameters, parent);
			}
			else if (tagName.equals("teamsiteProperties"))
			{
				if (fTeamsiteProperties != null)
				{
					String parms[] = new String[] { InQuotes("teamsiteProperties") };
					CfgError("OdCfgE0002", parms);
					logBoth("***ERROR - Already have a " + parms[0] + ".");
					return false;		//already have one, no point in continuing
				}
				fTeamsiteProperties = new TTeamsitePropertiesCfg(element, parameters, parent);
			}
			else if (tagName.equals("restrictDnr"))
			{
				if (fRestrictDnr != null)
				{
					String parms[] = new String[] { InQuotes("restrictDnr") };
					CfgError("OdCfgE0002", parms);
					logBoth("***ERROR - Already have a " + parms[0] + ".");
					return false;		//already have one, no point in continuing
				}
				fRestrictDnr = new TRestrictDnrExecutionCfg(element, parameters, parent);
			}
			else if (tagName.equals("dnrProperties"))
			{
				if (fDnrProperties != null)
				{
					String parms[] = new String[] { InQuotes("dnrProperties") };
					CfgError("OdCfgE0002", parms);
					logBoth("***ERROR - Already have a " + parms[0] + ".");
					return false;		//already have one, no point in continuing
				}
				fDnrProperties = new TDnrPropertiesCfg(element, parameters, parent);
			}			
			else if (tagName.equals("eventReporting"))
			{
				if (fEventReporting != null)
				{
					String parms[] = new String[] { InQuotes("eventReporting") };
					CfgError("OdCfgE0002", parms);
					logBoth("***ERROR - Already have a " + parms[0] + ".");
					return false;		//already have one, no point in continuing
				}
				fEventReporting = new TEventReportingCfg(element, parameters, parent);
			}

			else if (tagName.equals("databaseDeployment"))
			{
				if (fDatadeploySvrCfg != null)
				{
					String parms[] = new String[] { InQuotes("databaseDeployment") };
					CfgError("OdCfgE0002", parms);
					logBoth("***ERROR - Already have a " + parms[0] + ".");
					return false;		//already have one, no point in continuing
				}
				fDatadeploySvrCfg = new TDatadeploySvrCfg(element, parameters, parent);
			}
			else if (tagName.equals("webServices"))
			{
				if (fWebServices != null)
				{
					String parms[] = new String[] { InQuotes("webServices") };
					CfgError("OdCfgE0002", parms);
					logBoth("***ERROR - Already have a " + parms[0] + ".");
					return false;		//already have one, no point in continuing
				}
				fWebServices = new TWebServicesCfg(element, parameters, parent);
			}
			else if (tagName.equals("thresholdProperties"))
			{
				if (fThreshold != null)
				{
					String parms[] = new String[] { InQuotes("thresholdProperties") };
					CfgError("OdCfgE0002", parms);
					logBoth("***ERROR - Already have a " + parms[0] + ".");
					return false;		//already have one, no point in continuing
				}
				fThreshold = new TThresholdCfg(element, parameters, parent);
			}
			else if (tagName.equals("localNode"))
			{
				if (fLocalNode != null)
				{
					String parms[] = new String[] { InQuotes("localNode") };
					CfgError("OdCfgE0002", parms);
					logBoth("***ERROR - Already have a " + parms[0] + ".");
					return false;		//already have one, no point in continuing
				}
				fLocalNode = new TLocalNodeCfg(element, parameters, parent);
			}
			else if (tagName.equals("listenerProperties"))
			{
				TListenerPropertiesCfg listenerProperties = new TListenerPropertiesCfg(element, parameters, parent);
				// The set is recreated here because an earlier listenerProperties element may have
				// left it null when no valid listener had been added yet.
				if (fListenerPropertiesSet == null)
				{
					fListenerPropertiesSet = new TListenerPropertiesSetCfg();
				}
				// Only valid listeners are added, keyed by getName(). An invalid element is
				// dropped here without any warning.
				if (listenerProperties.isValid())
				{
					fListenerPropertiesSet.put(listenerProperties.getName(), listenerProperties);
				}
				// An empty set is stored as null rather than kept. A non-empty one is marked
				// valid, so a set that exists always holds at least one valid listener.
				if (fListenerPropertiesSet.isEmpty())
				{
					fListenerPropertiesSet = null;
				}
				else
				{
					fListenerPropertiesSet.SetValidity(true);
				}
			}
			else if (tagName.equals("transportProperties"))
			{
				TTransportPropertiesCfg transportProperties = new
									TTransportPropertiesCfg(element, parameters, parent);
				if (fTransportPropertiesSet == null)
				{
					fTransportPropertiesSet = new TTransportPropertiesSetCfg();
				}
				// Same rule as listeners: only valid transports are added, and the set is null
				// while no valid transport has been seen. Unlike listeners, transports are not
				// checked as required after the walk.
				if (transportProperties.isValid())
				{
					fTransportPropertiesSet.put(transportProperties.getName(), transportProperties);
				}
				if ( fTransportPropertiesSet.isEmpty() )
				{
					fTransportPropertiesSet = null;
				}
				else
				{
					fTransportPropertiesSet.SetValidity(true);
				}
			}
			else if (tagName.equals("initiatorProperties"))
			{
				fInitiatorProperties = new TInitiatorPropertiesCfg(element, parameters, parent);
				// An invalid initiatorProperties is cleared to null with a warning and the walk
				// continues. A later valid occurrence can therefore still be taken.
				if (!fInitiatorProperties.isValid())
				{
					String parms[] = new String[] { InQuotes("initiatorProperties") };
					CfgWarning("OdCfgW0030", parms);
					logBoth("***WARNING - Ignoring invalid " + parms[0] + " object.");
					fInitiatorProperties = null;
				}
			}
			else if (tagName.equals("allowedHosts"))
			{
				if (fAllowedHosts != null)
				{
					String parms[] = new String[] { InQuotes("allowedHosts") };
					CfgError("OdCfgE0002", parms);
					logBoth("***ERROR - Already have a " + parms[0] + ".");
					return false;		//already have one, no point in continuing
				}
				fAllowedHosts = new TAllowedHostsCfg(element, parameters, parent);

			}
			else if (tagName.equals("allowedDirectories"))
			{
				if (fAllowedDirectories != null)
				{
					String parms[] = new String[] { InQuotes("allowedDirectories") };
					CfgError("OdCfgE0002", parms);
					logBoth("***ERROR - Already have a " + parms[0] + ".");
					return false;		//already have one, no point in continuing
				}
				fAllowedDirectories = new TAllowedDirectoriesCfg(element, parameters, parent);
			}
			else if(tagName.equals("deploymentRestrictions"))
			{
				if (fDeploymentRestrictions != null)
				{
					String parms[] = new String[] { InQuotes("deploymentRestrictions") };
					CfgError("OdCfgE0002", parms);
					// Same single-occurrence rule as the other guarded sections; a duplicate stops
					// the walk before the new section is built.
					logBoth("***ERROR -  - Already have a " + parms[0] + ".");
					return false;		//already have one, no point in continuing
				}
				// Built into a local first, so an invalid section never reaches
				// fDeploymentRestrictions. The field keeps its previous null and the walk stops.
				TDeploymentRestrictionsCfg restrictions = new TDeploymentRestrictionsCfg(element, parameters, parent);
				if (!restrictions.isValid())
				{
					String parms[] = new String[] { InQuotes("deploymentRestrictions") };
					CfgError("OdCfgE0023", parms);
					logBoth("***ERROR - " + parms[0] + " attribute is not valid, and is required.");
					return false;		//stop on an invalid section
				}
				fDeploymentRestrictions = restrictions;
			}
			else if (tagName.equals("schedulerProperties"))
			{
				fSchedulerProperties = new TSchedulerPropertiesCfg(element, parameters, parent);
			}
			else if (tagName.equals("payLoadProperties"))
			{
				fPayLoadProperties = new TPayLoadPropertiesCfg(element, parameters, parent);
			}
			else if (tagName.equals("opsServer"))
			{
				fOpsServer = new TOpsServerCfg(element, parameters, parent);
				// When the walk stops here, the invalid object remains assigned to fOpsServer.
				if (!fOpsServer.isValid())
				{
					String parms[] = new String[] { InQuotes("opsServer") };
					CfgError("OdCfgE0023", parms);
					logBoth("***ERROR - " + parms[0] + " attribute is not valid, and is required.");
					return false;		//stop on an invalid section
				}
			}
			else if (tagName.equals("adminServer"))
			{
				fAdminServer= new TAdminServerCfg(element, parameters, parent);
			}
			else if (tagName.equals("remoteActionProperties"))
			{
				if (fRemoteActionPropertiesCfg != null)
				{
					String parms[] = new String[] { InQuotes("remoteActionProperties") };
					CfgError("OdCfgE0002", parms);
					logBoth("***ERROR - Already have a " + parms[0] + ".");
					return false;		//already have one, no point in continuing
				}
				fRemoteActionPropertiesCfg = new TRemoteActionPropertiesCfg (element, parameters, parent);
				// An invalid section is cleared back to null before stopping, and no error is
				// logged at this point.
				if(! fRemoteActionPropertiesCfg.isValid()){
					fRemoteActionPropertiesCfg = null;
					return false;		//stop on an invalid section
				}


			}
			else if (tagName.equals("upgradeBitsMap"))
			{
				if (fRemoteUpgradeBitsCfg != null)
				{
					String parms[] = new String[] { InQuotes("upgradeBitsMap") };
					CfgError("OdCfgE0002", parms);
					logBoth("***ERROR - Already have a " + parms[0] + ".");
					return false;		//already have one, no point in continuing
				}
				fRemoteUpgradeBitsCfg = new TRemoteUpgradeBitsCfg(element, parameters, parent);
				// Cleared to null on failure, so getRemoteUpgradeBitsCfg() later falls back to
				// creating an empty object.
				if(! fRemoteUpgradeBitsCfg.isValid()){
					fRemoteUpgradeBitsCfg = null;
					return false;		//stop on an invalid section
				}


			}
			else if (tagName.equals("archiveProperties"))
			{
				if (fArchiveProperties != null)
				{
					String parms[] = new String[] { InQuotes("archiveProperties") };
					CfgError("OdCfgE0002", parms);
					logBoth("***ERROR - Already have a " + parms[0] + ".");
					return false;		//already have one, no point in continuing
				}
				fArchiveProperties = new TArchivePropertiesCfg (element, parameters, parent);

			}

			else
			{
				//Make a note for unrecognized stuff, but not an error
				String parms[] = new String[] { InQuotes(tagName) };
				CfgWarning("OdCfgW0010", parms);
				logBoth("***WARNING - Ignoring unrecognized element " + parms[0]);
			}

			return true;			//keep parsing
		}
	}

}	//class TAgentConfiguration
