/*
 * Finds a named database for the inherited SQL script runner by reading an agent configuration
 * file and merging databases from two sources: an event reporting config file and the archival
 * database section of the archive properties. Failures loading the event reporting file are logged
 * rather than thrown, so archive databases can still be found. main builds a runner from the
 * command-line arguments, runs it and exits with its return code.
 */
package com.melvaza.deploy.engine;

import com.melvaza.config100.TAgentConfiguration;
import com.melvaza.config100.TArchivalDBCfg;
import com.melvaza.config100.TArchivePropertiesCfg;
import com.melvaza.config100.TDatabaseCfg;
import com.melvaza.config100.TEventReportingCfg;
import com.melvaza.config100.TLogCfg;
import com.melvaza.config100.TPropertiesCfg;
import com.melvaza.deploy.event.reportingConfig.TEventReportingConfig;
import com.melvaza.report100.TSqlScriptRunner;
import com.melvaza.report100.config.TConfigurationException;
import com.melvaza.report100.config.TDatabase;
import com.melvaza.report100.config.TLog;
import com.melvaza.report100.config.TProperty;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Enumeration;

/**
 * This class simply overrides getDatabase so that the base sql script runner
 * returns information from the proper location.  Since databases are specified
 * in two places, we have to go look really hard to find it.
 */
public class TOdBaseSqlScriptRunner
	extends TSqlScriptRunner
{
	protected TOdBaseSqlScriptRunner(
		String[] argv)
	{
		super(argv);
	}

	/**
	 * Returns null when neither source produced a config or when the merged config has no database
	 * named dbName. Exceptions from reading cfgFileName propagate to the caller, but exceptions
	 * from the event reporting file are caught below.
	 */
	protected TDatabase getDatabase(
		String cfgFileName,
		String dbName)
		throws TConfigurationException,
			FileNotFoundException,
			IOException
	{
		TAgentConfiguration svrCfg = new TAgentConfiguration(cfgFileName,null);

		// collects the configured logs and databases
		TEventReportingConfig odCfg =  null;

		TEventReportingCfg eventReportingCfg = svrCfg.getEventReporting();
		if( eventReportingCfg != null )
		{
			String cfgPath = eventReportingCfg.getCfgPath();
			String enabled = eventReportingCfg.getEnabled();
			// Loading needs both a path and an enabled value equal to "yes" in any case. For
			// example, "YES" loads the file, while "true" or a missing value falls through to the
			// disabled message.
			if (cfgPath != null && enabled != null && enabled.equalsIgnoreCase("yes"))
			{
				try
				{
					// If any of the three exceptions below is caught, odCfg stays null, and the
					// archive branch creates an empty config in its place.
					odCfg = TEventReportingConfig.load(cfgPath);
				}
				catch(TConfigurationException e)
				{
					TDeploySvrEngine.logBln("***ERROR - Error parsing event reporting config file '"+cfgPath+"'.");
					TDeploySvrEngine.log("*** Reason: " + e.getLocalizedMessage());
					TDeploySvrEngine.logln("*** Can't initialize event reporting system. ***");
				}
				catch(FileNotFoundException e)
				{
					TDeploySvrEngine.logBln("***ERROR - Unable to find event reporting config file '"+cfgPath+"'.");
					TDeploySvrEngine.log("*** Reason: " + e.getLocalizedMessage());
					TDeploySvrEngine.logln("*** Can't initialize event reporting system. ***");
				}
				catch(IOException e)
				{
					TDeploySvrEngine.logBln("***ERROR - I/O error reading event reporting config file '"+cfgPath+"'.");
					TDeploySvrEngine.log("*** Reason: " + e.getLocalizedMessage());
					TDeploySvrEngine.logln("*** Can't initialize event reporting system. ***");
				}
			}
			else if (cfgPath == null && enabled != null && enabled.equalsIgnoreCase("yes"))
			{
				TDeploySvrEngine.log("***ERROR - Event reporting is configurated with no configuration path.");
				TDeploySvrEngine.logln("*** Event reporting can not be started ***");				
			}
			else
			{	
				TDeploySvrEngine.logln("*** Event reporting is configurated to be disabled ***");
			}													 
		}
		else
		{
			TDeploySvrEngine.logln("*** Event reporting is not configured. It will not be enabled. ***");
		}

		TArchivePropertiesCfg archiveProperties = svrCfg.getArchiveProperties();

		if( archiveProperties != null)
		{
			boolean enabled = archiveProperties.getEnabled();
			if(enabled)
			{
				// Archive logs and databases are appended to the loaded event reporting config, so
				// one lookup covers both sources. Without a loaded config, the new config holds
				// only archive entries.
				if (odCfg == null)
				{
					odCfg = new TEventReportingConfig();
				}
				TArchivalDBCfg dbCfg = archiveProperties.getArchivalDB();
				
				if(dbCfg != null)
				{
					Enumeration logs = dbCfg.getLogs();
					// A null enumeration is treated as empty here, and in the two loops below.
					while (logs != null && logs.hasMoreElements())
					{
						TLogCfg log = (TLogCfg) logs.nextElement();
						TLog newLog = new TLog(log.getName(),log.getLogPath());
						newLog.setAppend(log.getAppend());
						odCfg.addLog(newLog);
					}
					
					Enumeration databases = dbCfg.getDatabases();
					while (databases != null && databases.hasMoreElements())
					{
						TDatabaseCfg dbms = (TDatabaseCfg) databases.nextElement();
						// Each archive database copies its name, driver class name and connection
						// string, then each name/value property in turn.
						TDatabase newDb = new TDatabase(dbms.getName(),dbms.getClassName(),dbms.getConnectionString());

						Enumeration properties = dbms.getProperties();
						while (properties != null && properties.hasMoreElements())
						{
							TPropertiesCfg prop = (TPropertiesCfg)properties.nextElement();
							TProperty newProp = new TProperty(prop.getName(),prop.getValue());

							newDb.addProperty(newProp);
						}

						odCfg.addDatabase(newDb);
					}
				}
			}
			else
			{
				TDeploySvrEngine.logln("*** Archive module is configurated to be disabled ***");
			}
		}
		else
		{
			TDeploySvrEngine.logln("*** Archival module is not configured. It will not be enabled. ***");
		}
		TDatabase dbms = null;
		// odCfg is null only when the event reporting config did not load and the archive module
		// is absent or disabled.
		if(odCfg != null)
		{
			dbms = odCfg.getDatabase(dbName);		
		}
		return dbms;
	}

	public static void main( String[] argv )
	{
		TOdBaseSqlScriptRunner self =
			new TOdBaseSqlScriptRunner( argv );
		int rc = self.Run();
		System.exit( rc );
	}
}
