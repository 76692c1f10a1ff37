/*
 * Serializable set of filters sent with a deploy-list request; all seven values are fixed at
 * construction and have no setters.
 */
package com.melvaza.deployapi.deploy;

/** Selects which deployments IWDeploy.getUserDeployList returns. */
public class IWDeploySelectParm implements java.io.Serializable
	{
	private boolean fJobID;
	private boolean fJobStatus;
	private boolean fDeployName;
	/**
	 * Day count for the selection; no range check is made here, so zero or negative values reach
	 * the server exactly as given.
	 */
	private int fDays;
	private boolean fAllUserJobs;
	private boolean fJobsForDeploy;
	private boolean fArchivedJobsOnly;

	public IWDeploySelectParm( boolean jobID, boolean jobStatus, boolean deployName, int iDays,
		boolean bAllUserJobs, boolean bJobsForDeploy, boolean bArchivedJobsOnly )
		{
		fJobID = jobID;
		fJobStatus = jobStatus;
		fDeployName = deployName;
		fDays = iDays;
		fAllUserJobs = bAllUserJobs;
		fJobsForDeploy = bJobsForDeploy;
		fArchivedJobsOnly = bArchivedJobsOnly;
		}

	public int getDays() { return fDays; }
	public boolean getAllUserJobs() { return fAllUserJobs; }
	public boolean getArchivedJobsOnly() { return fArchivedJobsOnly; }
	}
