/*
 * Serializable bundle of the options for one deployment start, all set by the constructor and read
 * through getters, passed to IWDeployService.startDeploy.
 */
package com.melvaza.deployapi.deploy;

import java.util.Vector;

/** Parameters of a deployment start request. */
public class IWDeployStartParm implements java.io.Serializable
	{
	private String fDeployName;
	private String fLogLevel;
	/**
	 * verify, synch and synchronous are three separate flags with separate getters; none is
	 * derived from another.
	 */
	private boolean fVerify;
	private boolean fSynch;
	/**
	 * Key/value substitutions as a raw Vector; the getter hands back the same Vector the
	 * constructor received, so later changes by either side show in this object.
	 */
	private Vector fSubsKeyValue;
	private boolean fSynchronous;
	private String fInstName;
	private String fExtTaskID;

	public IWDeployStartParm( String deployName, String logLevel, boolean verify, boolean synch,
		Vector subsKeyValue, boolean synchronous, String instName, String extTaskID )
		{
		fDeployName = deployName;
		fLogLevel = logLevel;
		fVerify = verify;
		fSynch = synch;
		fSubsKeyValue = subsKeyValue;
		fSynchronous = synchronous;
		fInstName = instName;
		fExtTaskID = extTaskID;
		}

	public String getDeployName() { return fDeployName; }
	public String getLogLevel() { return fLogLevel; }
	public boolean getVerify() { return fVerify; }
	public boolean getSynch() { return fSynch; }
	public Vector getSubsKeyValue() { return fSubsKeyValue; }
	public boolean getSynchronous() { return fSynchronous; }
	public String getInstName() { return fInstName; }
	public String getExtTaskID() { return fExtTaskID; }

	public String toString()
		{
		return "IWDeployStartParm[deploy=" + fDeployName + " logLevel=" + fLogLevel + " verify=" + fVerify +
			" synch=" + fSynch + " keyValues=" + fSubsKeyValue + " synchronous=" + fSynchronous +
			" inst=" + fInstName + " extTaskID=" + fExtTaskID + "]";
		}
	}
