package com.melvaza.deploy.event.adminConfig;

import com.melvaza.log100.Logger;
import com.melvaza.log100.LoggerFactory;
import com.melvaza.report100.config.TConfigurationException;
import com.melvaza.report100.config.TDatabase;
import com.melvaza.report100.config.TLog;
import com.melvaza.report100.config.TNodeSet;
import com.melvaza.report100.config.TProcess;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.exolab.castor.mapping.Mapping;
import org.exolab.castor.mapping.MappingException;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;

/**
 * Ondemand Admin's reporting configuration information.
 */
public class TOdAdminReportingConfig
implements Serializable {
   // -----------------------------------------------------------------
   // constants
   // -----------------------------------------------------------------
   private static final String kMapResource =
      "com/melvaza/deploy/event/adminConfig/odReportingConfigMap.xml";

   private static final Logger LOGGER =  LoggerFactory.getLogger("com.melvaza.deploy.event.adminConfig");

   /**
    * Default host version 6.0.2. The constructor applies it, and setHostVersion restores it
    * whenever it rejects its input.
    */
   public static final int kDefHostVerMajor = 6;
   public static final int kDefHostVerMinor = 0;
   public static final int kDefHostVerRev = 2;

   // -----------------------------------------------------------------
   // vars
   // -----------------------------------------------------------------

   /**
    * Map of <code>TLog</code> objects keyed by <code>String</code> name.
    */
   public Map fLogs;

   /**
    * Map of <code>TDatabase</code> objects keyed by <code>String</code>
    * name.
    */
   public Map fDatabases;

   /**
    * Map of <code>TNodeSet</code> objects keyed by <code>String</code>
    * name.
    */
   public Map fNodeSets;

   /**
    * Map of <code>TOdNode</code> objects keyed by themselves.
    */
   public Map fOdNodes;

   /**
    * List of <code>TProcess</code> objects.
    */
   public List fProcesses;

   /**
    * The initial closing timeout of the main Data Exchange queue.
    *
    * @see TOdAdminReportingConfig#getInitialCloseTimeout()
    * @see TOdAdminReportingConfig#setInitialCloseTimeout(int)
    */
   public int fInitialCloseTimeout;

   /**
    * The repeat closing timeout of the main Data Exchange queue.
    *
    * @see TOdAdminReportingConfig#getRepeatCloseTimeout()
    * @see TOdAdminReportingConfig#setRepeatCloseTimeout(int)
    */
   public int fRepeatCloseTimeout;

   /**
    * The interval at which the reporting server sees if it should start
    * up again.
    *
    * @see TOdAdminReportingConfig#getRestartInterval()
    * @see TOdAdminReportingConfig#setRestartInterval(int)
    */
   public int fRestartInterval;

   /**
    * Should a round robin scheme be used when sending event data to
    * targets
    */
   public boolean fRoundRobbin;

   /**
    * Name of OnDemand Admin node that server runs on.
    */
   public String fHostName;

   /**
    * TCP/IP port used for OnDemand Admin node.
    */
   public int fHostPort;

   /**
    * Major version number for OnDemand Admin.
    */
   public int fHostVerMajor;

   /**
    * Minor version number for OnDemand Admin.
    */
   public int fHostVerMinor;

   /**
    * Revision version number for OnDemand Admin.
    */
   public int fHostVerRev;

   /**
    * Indicates if this is a Publisher or a Consumer
    */
   public boolean fPublisher;

   // -----------------------------------------------------------------
   // methods
   // -----------------------------------------------------------------

   /**
    * Constructor.
    */
   public TOdAdminReportingConfig() {
      // Logs, databases and node sets are keyed by name, and nodes are keyed by themselves.
      // Processes stay in insertion order and may repeat.
      fLogs = new HashMap();
      fDatabases = new HashMap();
      fNodeSets = new HashMap();
      fOdNodes = new HashMap();
      fProcesses = new LinkedList();

      fInitialCloseTimeout = 60000;
      fRepeatCloseTimeout = 10000;
      fRestartInterval = 300000;
      fRoundRobbin = false;

      // If the local host name cannot be resolved, "localhost" is used instead, so the host name
      // is set after construction.
      try {
         fHostName = InetAddress.getLocalHost().getHostName();
      }
      catch (UnknownHostException e) {
         fHostName = "localhost";
      }
      fHostPort = 9172;
      fHostVerMajor = kDefHostVerMajor;
      fHostVerMinor = kDefHostVerMinor;
      fHostVerRev = kDefHostVerRev;
      fPublisher = false;
   }

   /**
    * Get the Logs
    *
    * @return The Collection of TLog objects
    */
   public Collection getLogs() {
      // Returns the live values view, not a copy, so removals through it change this config.
      // Iteration order follows the HashMap, not insertion order.
      return fLogs.values();
   }

   /**
    * Add a TLog object
    *
    * @param aLog The TLog object to add
    */
   public void addLog( TLog aLog ) {
      // A log with the same name replaces the earlier one. The key is the name at the time of
      // insertion, so renaming the log later leaves it under its old key.
      fLogs.put( aLog.getName(), aLog );
   }

   /**
    * Get a specific Log
    *
    * @param aName The name of the log to retrieve
    * @return The requested TLog object
    */
   public TLog getLog( String aName ) {
      // Returns null when no log has that name.
      return (TLog)fLogs.get( aName );
   }

   /**
    * Get the Databases
    *
    * @return The collection of TDatabase objects
    */
   public Collection getDatabases() {
      return fDatabases.values();
   }

   /**
    * Add a TDatabase object
    *
    * @param aDatabase The TDatabase object to add
    */
   public void addDatabase( TDatabase aDatabase ) {
      // Same replace-by-name rule as addLog.
      fDatabases.put( aDatabase.getName(), aDatabase );
   }

   /**
    * Get a specific Database
    *
    * @param aName The name of the database to retrieve
    * @return The requested TDatabase object
    */
   public TDatabase getDatabase( String aName ) {
      return (TDatabase)fDatabases.get( aName );
   }

   /**
    * Get the NodeSets
    *
    * @return The collection of TNodeSet objects
    */
   public Collection getNodeSets() {
      return fNodeSets.values();
   }

   /**
    * Add a TNodeSet object
    *
    * @param aNodeSet The TNodeSet object to add
    */
   public void addNodeSet( TNodeSet aNodeSet ) {
      fNodeSets.put( aNodeSet.getName(), aNodeSet );
   }

   /**
    * Get a specific NodeSet
    *
    * @param aName The name of the nodeset to retrieve
    * @return The request TNodeSet object
    */
   public TNodeSet getNodeSet( String aName ) {
      return (TNodeSet)fNodeSets.get( aName );
   }

   /**
    * Get the Nodes
    *
    * @return The collection of TOdNode objects
    */
   public Collection getOdNodes() {
      return fOdNodes.values();
   }

   /**
    * Add a TOdNode object
    *
    * @param aNode The TOdNode object to add
    */
   public void addOdNode( TOdNode aNode ) {
      // The node is its own key, so a node equal in host and port replaces the stored one. TOdNode
      // equals and hashCode decide what counts as a duplicate.
      fOdNodes.put( aNode, aNode );
   }

   /**
    * Look up a specific Node.
    *
    * @param aNode A <code>TOdNode</code> equal to the
    * desired <code>TOdNode</code>.
    */
   public TOdNode getOdNode( TOdNode aNode ) {
      // Any TOdNode with the same host and port works as the probe. Returns the stored instance,
      // or null if none matches.
      return (TOdNode)fOdNodes.get( aNode );
   }

   /**
    * Get the Processes
    *
    * @return The collection of TProcess objects
    */
   public Collection getProcesses() {
      // Returns the live list, not a copy, in insertion order.
      return fProcesses;
   }

   /**
    * Add a TProcess object to the end of the list
    *
    * @param aProcess The TProcess object to add
    */
   public void addProcess( TProcess aProcess ) {
      fProcesses.add( aProcess );
   }

   /**
    * get the initial closing timeout of the main Data Exchange queue
    */
   public int getInitialCloseTimeout() {
      return fInitialCloseTimeout;
   }

   /**
    * Set the initial closing timeout of the main Data Exchange queue
    */
   public void setInitialCloseTimeout( int aTimeout ) {
      fInitialCloseTimeout = aTimeout;
   }

   /**
    * get the repeat closing timeout of the main Data Exchange queue
    */
   public int getRepeatCloseTimeout() {
      return fRepeatCloseTimeout;
   }

   /**
    * Set the repeat closing timeout of the main Data Exchange queue
    */
   public void setRepeatCloseTimeout( int aTimeout ) {
      fRepeatCloseTimeout = aTimeout;
   }

   /**
    * get the Server restart interval
    */
   public int getRestartInterval() {
      return fRestartInterval;
   }

   /**
    * Set the server restart interval
    */
   public void setRestartInterval( int aTimeout ) {
      fRestartInterval = aTimeout;
   }

   /**
    * Should we be using a round-robbin scheme while sending event data.
    */
   public boolean isRoundRobbin() {
      return fRoundRobbin;
   }


   /**
    * should we use a round-robbin scheme while sending event data?
    */
   public void setRoundRobbin( boolean aValue ) {
      fRoundRobbin = aValue;
   }


   /**
    * Get the name of the OnDemand Admin node that the server runs on.
    */
   public String getHostName() {
      return fHostName;
   }

   /**
    * Set the name of the OnDemand Admin node that the server runs on.
    */
   public void setHostName(String aName) {
      fHostName = aName;
   }

   /**
    * Get the port of the OnDemand Admin node that the server runs on.
    */
   public int getHostPort() {
      return fHostPort;
   }

   /**
    * Set the port of the OnDemand Admin node that the server runs on.
    */
   public void setHostPort(int aPort) {
      fHostPort = aPort;
   }

   /**
    * Get the version of the OnDemand Admin node that the server runs
    * on.
    */
   public String getHostVersion() {
      // Joins the three parts with dots, e.g. 6, 0 and 2 give "6.0.2".
      return new StringBuffer().
                    append(fHostVerMajor).append(".").
                    append(fHostVerMinor).append(".").
                    append(fHostVerRev).
                 toString();
   }

   /**
    * Set the version of the OnDemand Admin node that the server runs
    * on.
    */
   public void setHostVersion(String aVersion) {
      // Empty tokens are skipped, so "6..0.2" still counts as three tokens and is accepted as
      // 6.0.2.
      StringTokenizer st = new StringTokenizer(aVersion, ".");
      if (st.countTokens() != 3) {
         LOGGER.warn(new StringBuffer().
                                append("Invalid version (").append(aVersion).append(") specified.  ").
                                append("Using \"").append(kDefHostVerMajor).append(".").
                                   append(kDefHostVerMinor).append(".").
                                   append(kDefHostVerRev).append("\" instead.").
                             toString());
         fHostVerMajor = kDefHostVerMajor;
         fHostVerMinor = kDefHostVerMinor;
         fHostVerRev = kDefHostVerRev;
      }
      else {
         // The parts are assigned one by one. If a later part fails to parse, the catch resets all
         // three, so a half-applied version is never kept. A signed part such as "-1" parses and
         // is accepted.
         try {
            String ver = st.nextToken();
            fHostVerMajor = Integer.parseInt(ver);
            ver = st.nextToken();
            fHostVerMinor = Integer.parseInt(ver);
            ver = st.nextToken();
            fHostVerRev = Integer.parseInt(ver);
         }
         catch (NumberFormatException e) {
            LOGGER.warn(new StringBuffer().
                                   append("Invalid version (").append(aVersion).append(") specified.  ").
                                   append("Using \"").append(kDefHostVerMajor).append(".").
                                      append(kDefHostVerMinor).append(".").
                                      append(kDefHostVerRev).append("\" instead.").
                                toString());
            fHostVerMajor = kDefHostVerMajor;
            fHostVerMinor = kDefHostVerMinor;
            fHostVerRev = kDefHostVerRev;
         }
      }
   }

   /**
    * True if this is a Publisher
    */
   public boolean isPublisher() {
      return fPublisher;
   }

   /**
    * Set the Publisher value
    */
   public void setPublisher( boolean aArg0 ) {
      fPublisher = aArg0;
   }

   /**
    * Writes this object as XML using the mapping resource on the classpath. The writer is not
    * closed here; the caller owns it. Every Castor or I/O failure is logged and rethrown as
    * TConfigurationException.
    */
   private void marshal(Writer aOut)
   throws TConfigurationException {
      try {
         Mapping mapping = new Mapping();
         // The mapping is reloaded from the class loader on every call.
         URL config = TOdAdminReportingConfig.class.
                         getClassLoader().getResource(kMapResource);
         mapping.loadMapping(config);

         Marshaller marshaller = new Marshaller(aOut);
         marshaller.setMapping(mapping);

         marshaller.marshal(this);
      }
      catch (MarshalException e) {
         LOGGER.error("Could not create OD reporting configuration XML document.");
		   LOGGER.debug("Reason: ", e);
         throw new TConfigurationException(e);
      }
      catch (ValidationException e) {
         LOGGER.error("Error validating OD reporting configuration XML document.");
		   LOGGER.debug("Reason: ", e);
         throw new TConfigurationException(e);
      }
      catch (MappingException e) {
         LOGGER.error("Error maping objects to OD reporting configuration XML document.");
		   LOGGER.debug("Reason: ", e);
         throw new TConfigurationException(e);
      }
      catch (IOException e) {
         LOGGER.error("Error writing to OD reporting configuration XML file.");
		   LOGGER.debug("Reason: ", e);
         throw new TConfigurationException(e);
      }
   }

   /**
    * Builds and returns a new config from the XML; this is a fresh instance, not an existing one.
    * Every failure is rethrown as TConfigurationException.
    */
   private static TOdAdminReportingConfig unmarshal(
      Reader aIn
   )
      throws TConfigurationException
   {
      try {
         Mapping mapping = new Mapping();
         URL config = TOdAdminReportingConfig.class.
                         getClassLoader().getResource(kMapResource);
         mapping.loadMapping(config);

         Unmarshaller unmarshaller = new Unmarshaller(
            TOdAdminReportingConfig.class);
         unmarshaller.setMapping(mapping);
         // Validation is on, but unknown attributes are skipped rather than rejected, so documents
         // carrying extra attributes still load.
         unmarshaller.setValidation(true);
         unmarshaller.setIgnoreExtraAttributes(true);
         TOdAdminReportingConfig cfg = (TOdAdminReportingConfig)unmarshaller.unmarshal(aIn);

         return cfg;
      }
      catch (MarshalException e) {
         LOGGER.debug("Could not create objects from OD reporting configuration XML document.");
		   LOGGER.debug("Reason: ", e);
         throw new TConfigurationException(e);
      }
      catch (ValidationException e) {
         LOGGER.error("Error validating OD reporting configuration XML document.");
		   LOGGER.debug("Reason: ", e);
         throw new TConfigurationException(e);
      }
      catch (MappingException e) {
         LOGGER.error("Error maping objects from OD reporting configuration XML document.");
		   LOGGER.error(e.getMessage());
		   LOGGER.info("Reason: ", e);
         throw new TConfigurationException(e);
      }
      catch (IOException e) {
         LOGGER.error("Error reading from OD reporting configuration XML file.");
		   LOGGER.debug("Reason: ", e);
         throw new TConfigurationException(e);
      }
   }

	/**
	 * The FileReader opens before the try block, so a missing file throws FileNotFoundException
	 * with nothing left to close. After that point the reader is closed even when unmarshalling
	 * fails. FileReader decodes text with the platform default charset.
	 */
	public static TOdAdminReportingConfig load(
      File aConfigFile
   )
      throws TConfigurationException, FileNotFoundException, IOException
   {
		Reader in = new BufferedReader(new FileReader(aConfigFile));
		TOdAdminReportingConfig cfg = null;
		try {
			cfg = unmarshal(in);
		}
		finally {
			in.close();
		}
		return cfg;
	}

   public static TOdAdminReportingConfig load(
      String aConfigFileName
   )
      throws TConfigurationException, FileNotFoundException, IOException
   {
		return load(new File(aConfigFileName));
	}

	public boolean save(String aConfigFileName)
   throws TConfigurationException, IOException
   {
		return save(new File(aConfigFileName));
	}

	/**
	 * Keeps a single backup. An existing regular file is renamed to its canonical path plus
	 * ".old", e.g. "<dir>/report.xml.old", replacing any earlier backup. Returns true only when a
	 * new file was written. Returns false, writing nothing, if the path is a directory or the file
	 * could not be moved aside.
	 */
	public boolean save(File aConfigFile)
   throws TConfigurationException, IOException
   {
		if (aConfigFile.exists()) {
			if (aConfigFile.isFile()) {
				String origFileName = new StringBuffer().
                                       append(aConfigFile.getCanonicalPath()).
                                       append(".old").
                                    toString();
				File origFile = new File(origFileName);

				// The previous backup is removed first so the rename has a free target. If removal
				// fails, the rename is still attempted.
				if (origFile.exists()) {
					if (origFile.isFile()) {
						if (! origFile.delete()) {
							LOGGER.error(new StringBuffer().
                                                append("Could not delete old backup file '").
                                                append(origFile.getCanonicalPath()).
                                                append("'.").
                                             toString());
							// continue to next step
						}
					}
					else {
						LOGGER.error(new StringBuffer().
                                          append("Old backup file '").
                                          append(origFile.getCanonicalPath()).
                                          append("' is a directory.").
                                       toString());
						// continue to next step
					}
				}

				// If this rename fails, the original file still exists, so the check below skips
				// writing and the method returns false.
				if (! aConfigFile.renameTo(origFile)) {
					LOGGER.error(new StringBuffer().
                                       append("Could not create backup file '").
                                       append(origFile.getCanonicalPath()).
                                       append("'.").
                                    toString());
					// continue to next step
				}
			}
			else {
				LOGGER.error(new StringBuffer().
                                   append("Cannot save config file '").
                                   append(aConfigFile.getCanonicalPath()).append("' ").
                                   append("because a directory with the same name already exists.").
                                toString());
				// continue to next step
			}
		}

		// Checked again after the backup step, so writing happens only when nothing sits at the
		// path any more.
		if (! aConfigFile.exists()) {
			// FileWriter creates the file. The writer is closed even when marshalling throws, and
			// the ".old" backup is left as it is either way.
			BufferedWriter out = new BufferedWriter(new FileWriter(aConfigFile));
			try {
				marshal(out);
			}
			finally {
				out.close();
			}
			return true;
		}

      return false;
   }
}
