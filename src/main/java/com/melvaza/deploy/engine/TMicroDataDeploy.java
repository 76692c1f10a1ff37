/*
 * Runs one database leg of a data deployment on its own thread. The constructor copies a subset of
 * the parent's attributes and works out the destination database name. run then sets up a per-leg
 * log file, turns the KEYVALUES properties into a data-deploy argument string, and executes it
 * either as an external iwddexec process or in-process through TRunDdCommand, as the agent's
 * data-deploy server configuration decides. The result code sets the final state, raises
 * failed-item flags on this leg and on the parent, and, when event reporting is on, feeds a leg
 * event built from a manifest kept next to the log file. The parent TMacroDataDeploy supplies
 * configuration, log paths and logging and is signalled when the leg ends; setupLogging must run
 * before anything writes to this leg's logger.
 */
package com.melvaza.deploy.engine;

import com.melvaza.cd.version.TCdVersion;
import com.melvaza.config100.TAgentConfiguration;
import com.melvaza.config100.TDatadeploySvrCfg;
import com.melvaza.config100.TDeploymentConfiguration;
import com.melvaza.config100.TEventReportingCfg;
import com.melvaza.config100.TLogRulesCfg;
import com.melvaza.config100.TNodeSetNodeCfg;
import com.melvaza.dd100.dd.TConfiguration;
import com.melvaza.dd100.dd.TDatabaseCfg;
import com.melvaza.dd100.dd.TDeploymentCfg;
import com.melvaza.dd100.dd.TEndpointCfg;
import com.melvaza.dd100.syncdb.DDUtil;
import com.melvaza.dd100.syncdb.TExecClt;
import com.melvaza.dd100.syncdb.TRunDdCommand;
import com.melvaza.deploy.event.TDbLegEventData;
import com.melvaza.deploy.event.TLegEventData;
import com.melvaza.deploy.util.TLogUtil;
import com.melvaza.deploy.util.TLogUtilException;
import com.melvaza.deploy.util.TOdUtil;
import com.melvaza.log.TFileLogWriter;
import com.melvaza.log.TLogger;
import com.melvaza.od.adapter.delivery.base.IWODManifest;
import com.melvaza.report100.TEventReportingException;
import com.melvaza.sj100.sciface.sci;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;

/** Invokes the data deploy API 
 */  

public class TMicroDataDeploy extends TMicroDeploy implements Runnable
{
    /**
     * Containing macro deployment; besides configuration it receives log lines, the failed-items
     * flag and the completion signal.
     */
    protected TMacroDataDeploy fParent;
    /**
     * Prefix for log lines; starts empty and is not reassigned in this class.
     */
    protected String fThreadName = "";
    /**
     * Taken from the parent in the constructor; when it is null the destination database name
     * stays at the default "database".
     */
    protected TConfiguration fDDCfg;// used to get deploy db name
    /**
     * Cleaned destination database name, worked out once in the constructor and reused as the leg
     * label in log paths, arguments and events.
     */
    protected String fDestDb;   
    protected boolean fValid;
    /**
     * Set whenever run takes a failure path: logging setup failed, or the result was -1 or 1.
     */
    private boolean fFailedInDoTask = false;
    /**
     * Set by checkForFailedItems for any non-zero result; selects the has-failed-items status
     * detail for the leg event.
     */
    private boolean fHasFailedItems = false;
    protected TDeploymentConfiguration fDepCfg;
    /**
     * Fallback data-deploy configuration path from the constructor; used for cfg= only when the
     * deployment configuration gives no data-deploy config path.
     */
    protected String fDepCfgPath = null;
    /**
     * KEYVALUES parsed into a dictionary at construction time.
     */
    protected Dictionary fCmdLineParams = null;
    private String fOdVerWithBuildNo = null;
    private boolean fSocketTimeoutSet = false;

    /** 
        Constructor

        @param id data deployment (leg) id
        @param attrs macro deployment attributes
        @param legFile legacy deployment file
        @param tgtNode target node configuration
        @param parent containing macro data deployment
        @param intDepName  internal deployment name that parent assigns to child deployments
        @param isLast next deployment flag
        @param cfgFilePath data deploy configuration file path
    */
    public TMicroDataDeploy(String id, Map attrs, File legFile, TNodeSetNodeCfg tgtNode,
                    TMacroDataDeploy parent, String intDepName, boolean isLast, String cfgFilePath) 
    {
        super( id, attrs, legFile, tgtNode, parent, intDepName, isLast, null );
        
        
        fValid = true;

 
        fDepCfg = parent.getDepCfg();

	    fParent = parent;
	    // fParent must be set before getDestinationDb runs at the end of the constructor, because
	    // that method logs through it.
	    fDDCfg = fParent.getDataDeployCfg();

	    // Replaces the attribute map with a Properties copy holding only the keys listed in
	    // cloneAttrs; later puts such as LEGID, TARGHOST and DEFNAME go to this copy, not to the
	    // caller's map.
	    fAttrs = cloneAttrs( attrs );

	    fName = fParent.getName();

	    fNameAPI = fParent.getNameAPI();
	    // An empty or missing API name falls back to the parent's deployment name.
	    if ( fNameAPI == null || fNameAPI.equals( "" ) )
	        fNameAPI = fName;
	        
        fDepUuid = (String) fAttrs.get( "DEPUUID" );
        fManifestObj = null;
        
        // VERIFYPHASE comes from the macro VERIFY attribute; only the exact string "true" turns
        // verify mode on, so "TRUE" or "yes" leave it off.
        String verPhase = (String) fAttrs.get( "VERIFYPHASE");
        if (verPhase.equals("true") ) {
            fVerifyPhase = true;
        } else {
            fVerifyPhase = false;
        }
            
        // Logs from the original attrs map, which holds the same KEYVALUES string as the copy.
        fParent.log(new StringBuffer().append("DD Attrs :").append((String)attrs.get("KEYVALUES")).toString());
        
        /* get cmd line parms from key-value props */
        String keyValuesString =  (String) fAttrs.get( "KEYVALUES" );  
        // KEYVALUES is parsed twice: into a dictionary for command-line parameters here, and into
        // Properties below to read the iwdd entry.
        fCmdLineParams = TOdUtil.propertiesStringToDictionary( keyValuesString );
        fParent.log( "DD cmd line params : " + fCmdLineParams );
        
        fParent.log("Legid " + id);
        fAttrs.put( "LEGID", id );
        
        fDepCfgPath = cfgFilePath;
        Properties prop = TOdUtil.stringToProperties(keyValuesString);
        String ddDepName = prop.getProperty( "iwdd" );
        // TARGHOST joins the internal deployment name and the iwdd value, so "int1" and "ddA" give
        // "int1.ddA"; without iwdd, string concatenation yields "int1.null".
        fAttrs.put("TARGHOST", intDepName + "." + ddDepName);
        // Replaces any DEFNAME copied from the macro attributes with the iwdd value.
        fAttrs.put( "DEFNAME" , ddDepName );       
        
	    // Computed last because it logs through fParent; the result stays fixed for the life of
	    // the leg and getDestinationDb() returns it.
	    fDestDb = getDestinationDb( fDDCfg, getDataDeploymentName(),fCmdLineParams);
    }
    
    /** 
        Copies an individual named attribute from one set to the other

        @param attrs2 destination set
        @param key2 destination key
        @param attrs1 source set
        @param key1 source key
     */
    private void cloneAttr( Properties attrs2, Object key2, Map attrs1, Object key1 )
    {
        // The null check is needed because the destination is a Properties, a Hashtable, which
        // rejects null values; missing source keys are simply left out.
        Object val = attrs1.get( key1 );
	    if ( val != null )
	        attrs2.put( key2, val );
    }

    /** 
        Clones the relevent attributes for constructing the microdeploy

        @param macroAttrs original attributes
        @return Properties newly constructed attributes
     */
    protected Map cloneAttrs( Map macroAttrs )
    {
        Properties microAttrs = new Properties();

        // The only renamed key: the macro VERIFY value becomes VERIFYPHASE, which the constructor
        // reads.
        cloneAttr( microAttrs, "VERIFYPHASE", macroAttrs, "VERIFY" );
        
        // database-specific
	    cloneAttr( microAttrs, "KEYVALUES", macroAttrs, "KEYVALUES" );

        // deployment
        cloneAttr( microAttrs, "DEPLOYNAME", macroAttrs, "DEPLOYNAME" );
        cloneAttr( microAttrs, "DEPLOYNAMEAPI", macroAttrs, "DEPLOYNAMEAPI" );
        cloneAttr( microAttrs, "DEPLOYSUFFIX", macroAttrs, "DEPLOYSUFFIX" );
        cloneAttr( microAttrs, "OWNER", macroAttrs, "OWNER" );
        cloneAttr( microAttrs, "DESCRIPTION", macroAttrs, "DESCRIPTION" );
        cloneAttr( microAttrs, "SYNCH", macroAttrs, "SYNCH" );
        cloneAttr( microAttrs, "DEPUUID", macroAttrs, "DEPUUID" );
        // A DEFNAME copied here is overwritten by the constructor with the iwdd name.
        cloneAttr( microAttrs, "DEFNAME", macroAttrs, "DEFNAME" );
        cloneAttr( microAttrs, "JOBID", macroAttrs, "JOBID" );
        
        // source
        cloneAttr( microAttrs, "SOURCEHOST", macroAttrs, "SOURCEHOST" );

        // transactionality
        cloneAttr( microAttrs, "TRANSACTIONAL", macroAttrs, "TRANSACTIONAL" );
        cloneAttr( microAttrs, "REVERSE", macroAttrs, "REVERSE" );
        cloneAttr( microAttrs, "REVERSECONFIGCONTENT", macroAttrs, "REVERSECONFIGCONTENT" );
        cloneAttr( microAttrs, "DEPLOYTYPE", macroAttrs, "DEPLOYTYPE" );

        // deployment-main
        cloneAttr( microAttrs, "LOGLEVEL", macroAttrs, "LOGLEVEL" );
        cloneAttr( microAttrs, "COMPRESSION", macroAttrs, "COMPRESSION" );
        cloneAttr( microAttrs, "ROLLOVERSUFFIX1", macroAttrs, "ROLLOVERSUFFIX1" );

        // deployment-main-odbase
        cloneAttr( microAttrs, "ODADAPTERSET", macroAttrs, "ODADAPTERSET" );
        cloneAttr( microAttrs, "TARGETAREA", macroAttrs, "TARGETAREA" );
        
        // deployment-misc
        cloneAttr( microAttrs, "PAD1", macroAttrs, "PAD1" );
        cloneAttr( microAttrs, "PAD2", macroAttrs, "PAD2" );
        cloneAttr( microAttrs, "PAD3", macroAttrs, "PAD3" );
        
        // Keys not listed above are dropped; this class adds LEGID, TARGHOST, ROLLOVERSUFFIX2 and
        // VERSION later.
        return microAttrs;
    }

    public boolean isValid()
    {
        // fValid is set to true in the constructor and not changed elsewhere in this class.
        return fValid;
    }
        
    public String getDataDeploymentName()
    {
        // This value is the key for the data-deploy configuration lookup in getDestinationDb.
        return fId;
    }
     
    /**
     * Builds and return the database name to be used in log file name
     * @param ddCfg datadeploy cfg
     * @param depName name of the deployment whose leg database is to be retrieved
     * @return String database name
     */
    public String getDestinationDb( TConfiguration ddCfg, String depName, Dictionary props )
    {
        // Default label, used when there is no configuration or no matching deployment, or when
        // the first destination is not a database endpoint or has no name.
        String dbname = "database";
        if ( ddCfg != null )
        {
            fParent.log( "Get config for deployment :[" + depName + "]" );
            TDeploymentCfg depCfg = ddCfg.GetDeployment( depName );
            if ( depCfg == null )
                return dbname;
            TEndpointCfg endpts[] =  depCfg.GetDestinationArray();
            fParent.log( "EndPtCfg is " + endpts );
            // Only the first destination endpoint is read; any other destinations of the
            // deployment do not affect the label.
            TEndpointCfg ep =  endpts[0] ;
            if (ep instanceof TDatabaseCfg) {
                TDatabaseCfg dbcfg =  (TDatabaseCfg) ep;
                fParent.log( "DBcfg is " + (TDatabaseCfg) ep );
                String db = dbcfg.GetDBName();
                fParent.log( "DB Name is " + db );
                
                if( db != null )
                    dbname = db;
            } 
        }
        // Strips a query part and makes the name fit for a file name: "host:1521/sales?ssl=true"
        // has '?' at index 15, is cut to "host:1521/sales", and ends as "host_1521_sales".
        if (dbname != null) {
        	int indx = dbname.indexOf('?');
        	// A '?' at index 0 or 1 is not cut, so "a?b" keeps its '?'.
        	if (indx > 1)
        		dbname = dbname.substring(0,indx);
            dbname = dbname.replace(':','_');
            dbname = dbname.replace('/','_');
        }
        return dbname;
    }
    
    public String getDestinationDb()
    {
        return fDestDb;
    }

    /** 
        Set up logging
     */
    protected boolean setupLogging()
    {
        fLogger = new TLogger();
        fLogger.setLogMode( 31 );
        fFileWriter = null;
        // Tracks whether the rollover renamed an earlier file; when it did, each later exit below
        // removes the log path from the micro rollover lock.
        boolean needRmLogNameInLogLock = false;
        String rollSuffix = null;
        long rollSize = 0; // bytes

        // the destination database name is part of the log file name
        String keyValuesString =  (String) fAttrs.get( "KEYVALUES" );
        Dictionary ddSubsDict = TOdUtil.propertiesStringToDictionary( keyValuesString);
        // The iwdd name from KEYVALUES is part of the log file name; UNSPECIFIED keeps the path
        // well formed when it is absent.
        String internalDdDepName = (String)ddSubsDict.get("iwdd");
        if (internalDdDepName == null)
        	internalDdDepName = "UNSPECIFIED";

	String shortSourceName = TOdUtil.getShortHostName( getSourceHost() );
        String instanceName = getSourceInstance();
        // The path combines the deployment name, iwdd name, short source host, source instance and
        // destination database.
        fLogFilepath = fParent.buildLogfilePath( fName, internalDdDepName, shortSourceName,
						     instanceName, getDestinationDb(),
						     false );

        try {

        // get the log rules applied to this source deployment
         
        TLogRulesCfg logRules = fParent.getDepCfg().getLogRules();
        // The maximum size comes from the deployment's log rules when positive; a missing rule
        // set, or a zero or negative value, falls back to the server-wide roll size.
        if ( logRules != null ) {
            rollSize = logRules.getMaxBytes();
            if (rollSize <= 0)
                rollSize = TLogUtil.serverCfgRollSize;
        } else {
            rollSize = TLogUtil.serverCfgRollSize;
        }
                
            // roll over the log file under the micro log rollover lock
            try {
                boolean chkDeployLogLock = true;
                // The rollover runs under the shared micro log rollover lock; a non-null suffix
                // means an earlier file was renamed to fLogFilepath plus that suffix.
                rollSuffix = TLogUtil.rollover( fLogFilepath, false, rollSize, chkDeployLogLock,
                    TLogUtil.srcMicroLogRollOverLock );
            } catch ( TLogUtilException logE ) {
                fParent.logln( fThreadName + " "
                               + "***ERROR - " + "Failed deployment micro log "
                               + "file rollover for " + fLogFilepath
                               + "\n" + "TLogUtilException: " + logE.getMessage() );
                TDeploySvrEngine.log( fThreadName + " "
                               + "***ERROR - " + "Failed deployment micro log "
                               + "file rollover for " + fLogFilepath
                               + "\n" + "TLogUtilException: " + logE.getMessage() );
                if ( rollSuffix != null) {
                    needRmLogNameInLogLock = true;
                    rollSuffix = null;
                }
            }
            if ( rollSuffix != null ) {
                needRmLogNameInLogLock = true;
                fParent.log( fThreadName + " Deployment micro log file rolled to "
                    + fLogFilepath + rollSuffix );
                TDeploySvrEngine.log( fThreadName + " Deployment micro log file rolled to "
                    + fLogFilepath + rollSuffix );
                // The suffix is also kept in the attributes as ROLLOVERSUFFIX2.
                fAttrs.put("ROLLOVERSUFFIX2", rollSuffix );
            }

            fFileWriter = new TFileLogWriter( fLogFilepath );

            // An invalid writer is handled like an exception: the lock entry is released, the
            // writer closed and false returned, so run marks the leg failed.
            if ( fFileWriter == null || 
                 fFileWriter.isValid() != true  )  
            {
                fParent.logln( fThreadName + " "  +
                               "***ERROR - " + 
                               "Could not create log manager for "  +
                               "for deployment micro log " +
                               fLogFilepath +  
                               "\n Error: null or invalid file writer" );
                TDeploySvrEngine.log( fThreadName + " "  +
                               "***ERROR - " + 
                               "Could not create log manager for "  +
                               "for deployment micro log " +
                               fLogFilepath +  
                               "\n Error: null or invalid file writer" );
                TDeploySvrEngine.log( fThreadName + " "  +
                               "***ERROR - " + 
                               "Check the file Path. File path might have exceeded the maximum path length " +
                               "for deployment micro log." +
                               fLogFilepath +  
                               "\n Error: null or invalid file writer" );
                if ( needRmLogNameInLogLock ) {
                    TLogUtil.rmLogPathInLogLock( fLogFilepath,
                        TLogUtil.srcMicroLogRollOverLock );
                }
                if ( fFileWriter != null ) {
                    try {
                        fFileWriter.closeNoMsg();
                    } catch ( IOException ioErr ) { }
                }
                fParent.logln( fThreadName + " " +  
					       "***ERROR - " +   
					       "Source micro deploy failed in logging setup." );
	            TDeploySvrEngine.log( fThreadName + " " +  
					       "***ERROR - " +   
					       "Source micro deploy failed in logging setup." );
                return false;
            }

            // set filewriter log-mode to "ALL"
            fFileWriter.setLogMode( 31 );
            fLogger.addLogWriter( fFileWriter );
            // Sets the permissions with the octal mode 0644 after the writer has created the file.
            sci.sciJava_ChangeFilePerms( fLogFilepath, 0644 );
            logBln(fThreadName + " Begin logfile [" + fLogFilepath + "] ---------" );
            if ( rollSuffix != null ) {
                log( fThreadName + " Previous micro deploy log file renamed to " + 
                    fLogFilepath + rollSuffix  );
            }
            // The lock entry is released only after the new file is open and its first line
            // written.
            if ( needRmLogNameInLogLock ) {
                TLogUtil.rmLogPathInLogLock( fLogFilepath,
                    TLogUtil.srcMicroLogRollOverLock );
            }
        } catch ( Exception e ) {
            fParent.logln( fThreadName + " "   +
                    "***ERROR - " + 
                    "Could not create log manager for "  +
                    "for deployment micro log " +
                    fLogFilepath +  
                    "\n Error: " +
                    e.getMessage() + "\n" +
                    TLogUtil.stackTrace( e ) );
	        TDeploySvrEngine.log( fThreadName + " "   +
	                "***ERROR - " + 
	                "Could not create log manager for "  +
	                "for deployment micro log " +
	                fLogFilepath +  
	                "\n Error: " +
	                e.getMessage() + "\n" +
	                TLogUtil.stackTrace( e ) );
            // Same cleanup as the invalid-writer branch, except the writer is also detached from
            // the logger, since it may already have been added.
            if ( needRmLogNameInLogLock ) {
                TLogUtil.rmLogPathInLogLock( fLogFilepath,
                    TLogUtil.srcMicroLogRollOverLock );
            }
            if ( fFileWriter != null ) {
                try {
                    fFileWriter.closeNoMsg();
                    fLogger.removeLogWriter( fFileWriter );
                } catch ( IOException ioErr ) { }
            }      
            fParent.logln( fThreadName + " " +  
					"***ERROR - " +   
					"Source micro deploy failed in logging setup." );	
	        TDeploySvrEngine.log( fThreadName + " " +  
					"***ERROR - " +   
					"Source micro deploy failed in logging setup." );	
	        return false;
        }

        // The manifest sits next to the log file with a .mf suffix; a file left from an earlier
        // run is deleted so run starts fresh, and the ignored result means a missing file is not
        // an error.
        fManifestPath = fLogFilepath + ".mf";
        File fManifestFile = new File( fManifestPath );
        fManifestFile.delete();

        return true;
    }

    // gets location of manifest path
    public String getManifestPath()
    {
        return fManifestPath;
    }
    
    /** publish leg event data
     */

    protected void publishLegEvent( String statusDetail )
    {
	    // Engine-wide switch: when reporting is off, nothing is built or published, including from
	    // run's exception path.
	    if ( !TDeploySvrEngine.fgEventReportingEnabled ) {
	        return;
	    }

	    TDbLegEventData legEvent = new TDbLegEventData();
        
        legEvent.setDeploymentUuid( fDepUuid );        
        legEvent.setDeploymentName( fName );        
        legEvent.setLegLabel( getDestinationDb() );
        legEvent.setInitiatingVer( "N/A" );
        legEvent.setListeningVer( "N/A" );
        
        String instName = getSourceInstance();
        // The instance is appended only when it is set and is not "initial" in any letter case,
        // for example "src1 (inst2)".
        if(instName != null && ! instName.equalsIgnoreCase("initial")) {
            legEvent.setInitiatingHost( getSourceHost() +
                                       " (" + instName + ")" );
        } else {
            legEvent.setInitiatingHost( getSourceHost() );
        }

        legEvent.setListeningHost( "N/A" );
        legEvent.setOptions( "unavailable" );

        // COMPLETED only when run set the success state 10; any other final state publishes
        // FAILED.
        if ( finalStateToBe() == 10 ) {
            legEvent.setStatus( "COMPLETED" );
        } else {
            legEvent.setStatus( "FAILED" );
        }
        legEvent.setStatusDetail( statusDetail );

        String nextDepUuid = null;
        String nextDepName = null;
    
        if ( fManifestObj != null ) {   // convert to string
            legEvent.setDbManifestBlob( fManifestObj.getString() );
        } else {   // no manifest: publish a default summary blob
            String srcDir = "N/A";
            // The platform label comes from this JVM's file separator: "/" gives UNIX, anything
            // else MSWIN32.
            String srcPlatformSep = System.getProperty("file.separator");
            String srcPlatform = "N/A";
            if (srcPlatformSep != null) {
                if (srcPlatformSep.equals("/")) {
                    srcPlatform = "UNIX";
                } else {
                    srcPlatform = "MSWIN32";
                }
            }
            String trgDir = (String) fAttrs.get( "TARGETAREA" );
            if ( trgDir == null )
                trgDir = "N/A";
            String blob = TLegEventData.createDefaultBlob( srcDir,
                    srcPlatform, "N/A", "N/A" );
            legEvent.setDbManifestBlob( blob );
        }
        
        legEvent.setStartTime( getStartTime() );
        legEvent.setCompleteTime( new Date() );
        
        // Publishing errors are logged to the leg log and not rethrown, so a reporting error does
        // not change the leg's result.
        try {
            legEvent.publish();
            log( "Published leg event depUuid=[" + fDepUuid + "]" +
                    " legLabel=[" + "database" + "]" +
                    " nextUuid=[" + nextDepUuid + "]" +
                    " nextDep=[" + nextDepName + "]" );
        } catch ( TEventReportingException reportEx ) {
            log( "TEventReportingException: " + reportEx.getMessage() );
        }
    }
    
     
    public void run()
    {
	try {
	    // The start time is marked before logging setup, so both the elapsed time and the event
	    // start time include it.
	    super.markStartTime();
	    boolean status;
	    
	    status = setupLogging();
	    // Without a log file the leg fails at once; this return skips the signal at the end of
	    // run, so the parent is signalled here.
	    if ( !status ) { //unrecoverable dep
		TDeploySvrEngine.log( fThreadName + "***ERROR - " + 
				      "Source deployment failed in micro log setup [" + 
				      fInternalDepName + "], log file " + 
				      fLogFilepath );
		fParent.logln( fThreadName + "***ERROR - " + 
			       "Source deployment failed in micro log setup [" + 
			       fInternalDepName + "], log file " + 
			       fLogFilepath );
		System.out.println( fThreadName + "***ERROR - " + 
				    "Source deployment failed in micro log setup [" + 
				    fInternalDepName + "], log file " + 
				    fLogFilepath );
	        fRes = -1;
	        fFailedInDoTask = true;
	        fHistory.addElement( new THistoryEntry("task-failed",null) );
	        setFinalStateToBe( 11 );
	        setPhase( 11 );
	        fParent.signalCompletion();
	        return;
	    } 
	    
	    log( fThreadName + " Job ID=" + fJobId + "   Deployment=" + fName);
	    
	    String version = TDeploySvrEngine.getOdVersion();
        fOdVerWithBuildNo = TCdVersion.getOdVerWithBuildNumber();
	    log( fThreadName + " DataDeploy Version is " + version );
	    fAttrs.put( "VERSION", version );
	    log( fThreadName + " Owner started the deployment is " + fOwner );
    	  
	    int rc = 0;
	    String ack = null;
	    
         String keyValuesString =  (String) fAttrs.get( "KEYVALUES" );
	    Dictionary ddSubsDict = TOdUtil.propertiesStringToDictionary( keyValuesString);	    
        // A logfile entry in KEYVALUES overrides the leg's own log path for the data-deploy
        // module's output.
        String ddLogFile = (String)ddSubsDict.get("logfile");
        if (ddLogFile == null )
            ddLogFile = fLogFilepath;
            
        String ddcfgfilepath = null;
        if ( fDepCfg != null && fDepCfg.getDataDeployCfg() != null) {
            ddcfgfilepath = fDepCfg.getDataDeployCfg().getConfigFilePath();
            log("DD Config filepath " + fDepCfg.getDataDeployCfg().getConfigFilePath());
        }
    
        // Build the arguments string that has to be passed to Datadeploy Module
        for (Enumeration enum1 = ddSubsDict.keys();
             enum1.hasMoreElements(); ) {
            String key   = (String)enum1.nextElement();
            String value = (String)ddSubsDict.get(key);
            ddSubsDict.put(key, "\"" + value + "\"");            
        }

        // Braces and commas in the printed dictionary become spaces, so a printed form like
        // {iwdd="d1", logfile="/l"} turns into iwdd="d1"  logfile="/l" with padding spaces.
        String ddargs = ddSubsDict.toString();
        ddargs = ddargs.replace('{',' ');
        ddargs = ddargs.replace('}',' ');
        ddargs = ddargs.replace(',',' ');

	// The deployment configuration's data-deploy path takes precedence over the path given to the
	// constructor.
	if(ddcfgfilepath != null)
        	ddargs = ddargs + " cfg=" + ddcfgfilepath;
	else
        	ddargs = ddargs + " cfg=" + fDepCfgPath;
	ddargs = ddargs + " need-result=yes";  
        // need-result, depuuid and leglabel are appended unquoted after the KEYVALUES arguments,
        // whatever KEYVALUES holds.
        ddargs = ddargs + " depuuid=" + fDepUuid + " leglabel=" + getDestinationDb() + " ";
    
        //
        // simulate the deployment in the verify phase
        //
        if ( fVerifyPhase ) {
            // In the verify phase the same argument string is built with iw_simulate_ddd=yes
            // added.
            ddargs = ddargs + " iw_simulate_ddd=yes ";
        }

        logln("DD args "+ ddargs);

        logln("Proceed to execute the database deployment");
        
        
	 	TAgentConfiguration agtCfg =  
	 	    ((TMacroDeployInitiator)fManager).getAgentConfiguration();
	 	// Without an agent configuration neither branch below runs, and fRes is not assigned in
	 	// this method.
	 	if (agtCfg != null ) {
	 		TDatadeploySvrCfg ddSvrCfg = agtCfg.getDatadeploySvrCfg();
	    	// A missing, disabled or non-standalone data-deploy server configuration fails the leg
	    	// with -1 before anything runs.
	    	if (ddSvrCfg == null ||  ! ddSvrCfg.isEnabled() || !ddSvrCfg.isStandaloneEnabled() ) {
            	logln("ERROR: Standalone DataDeploy module not enabled");
                fRes = -1;
	    	} else {
	    		boolean doExecProcess = ddSvrCfg.doExecProcess();
	    		// doExecProcess chooses the path. The external iwddexec process gets the log as
	    		// svrlogfile plus the event-reporting and execProcess flags; the in-process run
	    		// gets it as logfile.
	    		if (doExecProcess) {
            		ddargs = ddargs.concat(" svrlogfile=" + ddLogFile);
		            TEventReportingCfg eventRepCfg = agtCfg.getEventReporting();
	    			// doEvtrpt=yes is added only when reporting is configured with "yes"; a
	    			// missing reporting config adds doEvtrpt=no, and a config with any other value
	    			// adds neither.
	    			if (eventRepCfg != null) {
	    				String enabled = eventRepCfg.getEnabled();
	    				if(enabled != null && enabled.equals("yes"))
		                  ddargs = ddargs.concat(" doEvtrpt=yes");
					}else {
		               ddargs = ddargs.concat(" doEvtrpt=no");
		    		}
		            ddargs = ddargs.concat(" execProcess=yes");
	    		    fRes = doTaskDdExec(ddargs);
	    		}else {
            		ddargs = ddargs.concat(" logfile=" + ddLogFile);
	    		    fRes = doTask(ddargs);
	    		}
	    	}
	    }

        logln("Database deployment execution returned " + fRes);
        
        log("<<< Completed database deployment Invocation>>>\n");


        // Any non-zero code flags failed items on this leg and on the parent, even when the state
        // set below is success.
        checkForFailedItems(fRes);
        // Only -1 and 1 count as failure. For example, 0 gives success with event detail
        // "success", while 2 gives success with detail "has-failed-items".
        if ( fRes != -1  && fRes != 1 ) {
            logln( "doTask returned " + fRes );
            logln( "Setting final state to TASKDONE" );
            fHistory.addElement( new THistoryEntry( "task-done", null) );
            setFinalStateToBe( 10 );
            setPhase( 10 );
        } else {
            fFailedInDoTask = true;
            fHistory.addElement( new THistoryEntry( 
                "task-failed", null) );
            setFinalStateToBe( 11 );
            setPhase( 11 );
        }
        
        // The end time is taken before the event is published, so the logged elapsed time leaves
        // out reporting.
        super.markEndTime();

        // Publish the leg event if event reporting is enabled
	    
	 boolean eventEnabled = false;
		// Leg events are published here only when the manager is a TMacroDeployInitiator whose
		// agent configuration sets event reporting to "yes".
		if ( fManager !=null ) {
		if ( fManager instanceof TMacroDeployInitiator) {
        	TEventReportingCfg eventCfg = null;
			if (agtCfg != null) {
				  eventCfg = agtCfg.getEventReporting();
			}
			if (eventCfg != null) {
				String enabled = eventCfg.getEnabled();
				if (enabled != null && enabled.equals("yes"))
				      eventEnabled = true;
			}
		}
   		}
        if(eventEnabled){

            try {
                // Backslashes become forward slashes before the manifest file is created and
                // opened.
                fManifestPath = fManifestPath.replace( '\\', '/' );
                logln("Manifest path is " + fManifestPath);
                File fout = new File(fManifestPath);
                // createNewFile makes an empty manifest when none exists; its return value is not
                // used, since an existing file is fine.
                boolean tmp = fout.createNewFile();
                fManifestObj = new IWODManifest( fManifestPath );
                logln("Got Manifest object " + fManifestObj);
                logln("fHasFailedItems is set to "+fHasFailedItems);
                publishLegEvent( fHasFailedItems ? "has-failed-items" : "success" );
            } catch ( IOException ioErr ) {
                // publishLegEvent handles the null manifest object
                fManifestObj = null;
                logln( fThreadName + " " + "***ERROR - " + 
                                  " I/O error with [" + fManifestPath + 
                                  "]: " + ioErr.getMessage() );
                          // With fManifestObj null, publishLegEvent falls back to the default
                          // summary blob.
                          publishLegEvent( "manifest error" );
            }
        }
	    
	    log( fThreadName + " Job ID=" + fJobId + "   Deployment leg=" + getDestinationDb()  + "   Elapsed Time=" + super.getElapsedTime() + " ms <<<" );	    
	    logln( fThreadName + " End logfile [" + fLogFilepath + "]" );
	    // The writer is closed and detached after the end line; a close failure is ignored.
	    try {
		fFileWriter.closeNoMsg();
		fLogger.removeLogWriter( fFileWriter );
	    } catch ( IOException ioErr ) { 	
				// unrecoverable 
	    }
	} catch ( Exception e ) {
	    // Any exception marks the leg failed with -1 and publishes a leg event whose detail is the
	    // exception message.
	    logBoth( fThreadName + " "  + "***ERROR - " + 
                          " Deployment=" + fName + 
                                          " got exception: " + e.getMessage() + 
                                          "\nDETAILS: " + TLogUtil.stackTrace( e ) );
            fParent.log( fThreadName + " "+ "***ERROR - " + 
                                                " Deployment=" + fName + 
                                                " got exception: " + e.getMessage() );
	    fRes = -1;
	    fHistory.addElement( new THistoryEntry( "task-failed", null) );
	    setFinalStateToBe( 11 );
	    setPhase( 11 );
	    publishLegEvent( e.getMessage() );
	    
	    // Now at least close the child file
	    try {
		// The writer may be null if the exception came before it was created.
		if ( fFileWriter != null ) {
		    fFileWriter.closeNoMsg();
		    fLogger.removeLogWriter( fFileWriter );
		}
	    } catch ( Exception e2 ) {
	    }
	}
	// Reached by both the normal path and the exception path, so the parent learns the leg
	// finished either way.
	fParent.signalCompletion();
	fParent.log( "Signal Completion to Parent done" );
    }
    
    /** Runs DD command locally.

        @return result of cmd (where non 0 indicates some kind of failure)
     */
    protected int doTaskDdExec( String ddargs )
    {
        String cmdstr = new String();
        // On Windows NT the command runs through cmd.exe with /C; elsewhere the launcher path is
        // the command itself.
        if (DDUtil.IsNTOs()) {  // Windows NT
            cmdstr = cmdstr.concat("cmd.exe /E:1900 /C ");
        }
        // Both branches build the OD home's lib/iwddexec followed by the arguments; only the
        // loadhopi value differs, taken from the engine-wide flag.
        if( TDeploySvrEngine.fgLoadHopiLibrary ) {
            cmdstr = cmdstr.concat(TDeploySvrEngine.fgIWOdHome +
                               File.separator + "lib" + File.separator + "iwddexec " +
                               ddargs + " " + "loadhopi=\"yes\"");
        } else {
            cmdstr = cmdstr.concat(TDeploySvrEngine.fgIWOdHome +
                               File.separator + "lib" + File.separator + "iwddexec " + ddargs +
                               " " + "loadhopi=\"no\"");
        }
        int rc = execDdProcess( cmdstr );
        return rc;
    }
    
    protected int doTask( String ddargs ) {
        
        // Repeats the enablement check from run. A missing manager, a manager of another type, or
        // missing configuration also returns -1, which run treats as failure.
        boolean continueWithDd = false;
	    if ( fManager !=null ) {
		if ( fManager instanceof TMacroDeployInitiator) {
    		TAgentConfiguration agtCfg = 
    		    ((TMacroDeployInitiator)fManager).getAgentConfiguration();
    		if (agtCfg != null) {
    		    TDatadeploySvrCfg ddModCfg = agtCfg.getDatadeploySvrCfg();
    		    if (ddModCfg != null) {
            	          continueWithDd = ddModCfg.isEnabled() && ddModCfg.isStandaloneEnabled();
            	          if ( ! continueWithDd) {    	    	
            	      		log( fThreadName + " ERROR: Standalone DataDeploy Module was not enabled");
            	      		continueWithDd = false;
            	          }
            	      }
    		}
    	    }
    	}
        if( !continueWithDd ) {
          return -1;
        }
        TRunDdCommand ddcmd = new TRunDdCommand();
	       
        System.out.println("DD args :" + ddargs );
        
        // Runs the module in this JVM; its return code becomes fRes unchanged.
        int result = ddcmd.runDataDeploy( ddargs );

        return result;
    }
    
    private void setHasFailedItems( boolean state )
    {
        fHasFailedItems = state;
    }

    private void checkForFailedItems (int resStatus)
    {
    // Only raises the flags; a zero result leaves earlier values untouched.
    if(resStatus != 0)
        { 
        fParent.setFailedItems(true);
	    setHasFailedItems(true);
	    }
    }

	
    private int execDdProcess( String command )
    {
        log( "Exec'ing [" + command + "]" );
        String[] stdoutPatterns = null;
	    String[] stderrPatterns = null;
        // Error patterns come from the data-deploy server configuration; with no agent
        // configuration they stay null and the command still runs.
        TAgentConfiguration agtCfg =  
            ((TMacroDeployInitiator)fManager).getAgentConfiguration();
		if ( agtCfg != null ) {
		    TDatadeploySvrCfg ddSvrCfg = agtCfg.getDatadeploySvrCfg();
		    if ( ddSvrCfg == null || !ddSvrCfg.isEnabled() || !ddSvrCfg.isStandaloneEnabled() ) {
        		log( fThreadName + " ERROR: Standalone DataDeploy Module was not enabled");
        		return -1;
		    } else {
		        // This path requires execProcess to be enabled; otherwise it returns -1 without
		        // running anything.
		        if (ddSvrCfg.doExecProcess()) {
		        	stdoutPatterns  = ddSvrCfg.getOutputStreamErrorPatterns();
		        	stderrPatterns  = ddSvrCfg.getErrorStreamErrorPatterns(); 
		        } else {
        			log( fThreadName + " ERROR: DataDeploy option execProcess set to \"no\" in odbase.xml");
        			return -1;
		        }
    	        }
        }
	    // The client gets the command and both pattern lists; its error and output text are logged
	    // afterwards when not empty.
	    TExecClt tExecClt = new TExecClt(command, stdoutPatterns, stderrPatterns);
        String errStr = tExecClt.getErrorString();
        String outStr = tExecClt.getOutputString();
        if( errStr != null &&  errStr.length() != 0)
            log("ErrorString "+ errStr);
        if( outStr != null && outStr.length() != 0)
            log(outStr);
        
        // The result is the client's fgErr value, which run reads the same way as the in-process
        // result.
        return tExecClt.fgErr;
    }
}
