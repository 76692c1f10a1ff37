/*
 * Serializable pair of deployment name and job ID that identifies one scheduled job in schedule
 * requests.
 */
package com.melvaza.deployapi.deploy;

/** A schedule job: deployment name and job id. */
public class IWScheduleListEntry implements java.io.Serializable
	{
	private String fDeployName;
	private String fJobID;

	public IWScheduleListEntry( String deployName, String jobID )
		{
		fDeployName = deployName;
		fJobID = jobID;
		}

	public String getDeployName() { return fDeployName; }
	public String getJobID() { return fJobID; }

	/**
	 * Either field may be null and then prints as "null".
	 */
	public String toString()
		{
		return "IWScheduleListEntry[deploy=" + fDeployName + " jobID=" + fJobID + "]";
		}
	}
