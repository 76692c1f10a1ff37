package com.melvaza.deploy.event.adminConfig;

import com.melvaza.log100.Logger;
import com.melvaza.log100.LoggerFactory;

import java.util.StringTokenizer;

/**
 * An object used to define nodes in an Ondemand Admin's reporting
 * configuration.
 */
public class TOdNode {
   // -----------------------------------------------------------------
   // constants
   // -----------------------------------------------------------------

   private static final Logger LOGGER =  LoggerFactory.getLogger("com.melvaza.deploy.event.adminConfig");

   /**
    * Default node version 5.6.0. The constructor applies it, and setVersion falls back to it. It
    * differs from the host default in TOdAdminReportingConfig.
    */
   private static final int kDefVerMajor = 5;
   private static final int kDefVerMinor = 6;
   private static final int kDefVerRev = 0;

   // -----------------------------------------------------------------
   // vars
   // -----------------------------------------------------------------

   /**
    * This node's host.
    *
    * @see TOdNode#getHost()
    * @see TOdNode#setHost(String)
    */
   private String fHost;

   /**
    * This node's port.
    *
    * @see TOdNode#getPort()
    * @see TOdNode#setPort(int)
    */
   private int fPort;

   /**
    * This OnDemand Admin version.
    */
   private int fVerMajor;
   private int fVerMinor;
   private int fVerRev;
   
   
   private boolean fUnsubscribed;
   private boolean fDebug;
   
   private boolean fBaseServer;
   
   private boolean fDasEnabled;

   // -----------------------------------------------------------------
   // methods
   // -----------------------------------------------------------------

   /**
    * Constructor
    */
   public TOdNode() {
      // A new node has no host and port 0 until they are set. It starts as a base server with DAS
      // off.
      fVerMajor = kDefVerMajor;
      fVerMinor = kDefVerMinor;
      fVerRev = kDefVerRev;
      
      fUnsubscribed = false;
      fDebug = false;
      
      fBaseServer = true;
      fDasEnabled = false;
   }

   /**
    * get the host for this node
    *
    * @return the host of this node
    */
   public String getHost() {
      return fHost;
   }

   /**
    * set the host for this node.
    *
    * @param aHost the host of this node
    */
   public void setHost(String aHost) {
      fHost = aHost;
   }

   /**
    * get the port for this node
    *
    * @return the port for this node
    */
   public int getPort() {
      return fPort;
   }

   /**
    * set the port for this node.
    *
    * @param aPort the port of this node
    */
   public void setPort(int aPort) {
      fPort = aPort;
   }

   /**
    * Get the version of the OnDemand Admin node.
    */
   public String getVersion() {
      return new StringBuffer().
                    append(fVerMajor).append(".").
                    append(fVerMinor).append(".").
                    append(fVerRev).
                 toString();
   }

   /**
    * Set the version of the OnDemand Admin node.
    */
   public void setVersion(String aVersion) {
      // Same parsing rules as setHostVersion: exactly three non-empty, dot-separated integers.
      // Otherwise all three parts reset to 5.6.0.
      StringTokenizer st = new StringTokenizer(aVersion, ".");
      if (st.countTokens() != 3) {
         LOGGER.warn(new StringBuffer().
                                append("Invalid version (").append(aVersion).append(") specified.  ").
                                append("Using \"").append(kDefVerMajor).append(".").
                                   append(kDefVerMinor).append(".").
                                   append(kDefVerRev).append("\" instead.").
                             toString());
         fVerMajor = kDefVerMajor;
         fVerMinor = kDefVerMinor;
         fVerRev = kDefVerRev;
      }
      else {
         try {
            String ver = st.nextToken();
            fVerMajor = Integer.parseInt(ver);
            ver = st.nextToken();
            fVerMinor = Integer.parseInt(ver);
            ver = st.nextToken();
            fVerRev = Integer.parseInt(ver);
         }
         catch (NumberFormatException e) {
            LOGGER.warn(new StringBuffer().
                                   append("Invalid version (").append(aVersion).append(") specified.  ").
                                   append("Using \"").append(kDefVerMajor).append(".").
                                      append(kDefVerMinor).append(".").
                                      append(kDefVerRev).append("\" instead.").
                                toString());
            fVerMajor = kDefVerMajor;
            fVerMinor = kDefVerMinor;
            fVerRev = kDefVerRev;
         }
      }
   }
   
   /**
    * Check if this node has not been subscribed.
    */
   public boolean isUnsubscribed() {
	   return fUnsubscribed;
   }
   
   /**
    * Set if this node has not been subscribed or not.
    */
   public void setUnsubscribed( boolean aArg0 ) {
	   fUnsubscribed = aArg0;
   }
   
   /**
    * Check to see if this node is in debug mode.
    */
   public boolean isDebug() {
	   return fDebug;
   }
   
   /**
    * Set if this node is in debug mode.
    */
   public void setDebug( boolean aArg0 ) {
	   fDebug = aArg0;
   }
   
   /**
    * Return the hash code for this node.
    */
   public int hashCode() {
      // Combines the host hash and the port with XOR, so nodes with the same host and port hash
      // alike, matching equals. A node without a host hashes to 0.
      int rc;
      if (fHost != null) {
         rc = fHost.hashCode() ^ fPort;
      }
      else {
         rc = 0;
      }

      return rc;
   }

   public boolean equals(Object aArg0) {
      if (aArg0 instanceof TOdNode) {
         return ((fHost.equals(((TOdNode)aArg0).getHost())) &&
                 (fPort == ((TOdNode)aArg0).fPort));
      }
      else {
         return aArg0 != null && aArg0.equals(this);
      }
   }

   public String toString() {
      // Formats the node as host:port, e.g. host "alpha" and port 9172 give "alpha:9172".
      return new StringBuffer().
                    append(fHost).
                    append(":").append(Integer.toString(fPort)).
                 toString();
   }
   
   /**
    * Get the major portion of the version of the
    * OnDemand Admin node.
    */
   public int getVerMajor() {
      // The version parts have no setters of their own; they change only through setVersion.
      return fVerMajor;
   }
   
   /**
    * Get the minor portion of the version of the
    * OnDemand Admin node.
    */
   public int getVerMinor() {
      return fVerMinor;
   }
   
   /**
    * Get the revision portion of the version of the
    * OnDemand Admin node.
    */
   public int getVerRev() {
      return fVerRev;
   }
   
   public boolean isBaseServer() {
   	return fBaseServer;
   }
   
   /**
    * Turning base server off also turns DAS off. This keeps the rule that an enabled DAS implies a
    * base server.
    */
   public void setBaseServer( boolean aArg0 ) {
   	fBaseServer = aArg0;
   	if ( !aArg0 ) {
   		fDasEnabled = false;
   	}
   }
   
   public boolean isDasEnabled() {
   	return fDasEnabled;
   }
   
   /**
    * Enabling DAS forces base server on. Call order matters: setDasEnabled(true) followed by
    * setBaseServer(false) ends with both false.
    */
   public void setDasEnabled( boolean aArg0 ) {
   	fDasEnabled = aArg0;
   	if ( aArg0 ) {
   		fBaseServer = true;
   	}
   }
}
