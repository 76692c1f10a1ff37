/*
 * Serializable value holding one deployment's name, ID, side, UUID and external task ID, all set
 * once in the constructor with no setters.
 */
package com.melvaza.deployapi.deploy;

/** One deployment (active, finished or configured) as seen by a client. */
public class IWDeployListEntry implements java.io.Serializable
	{
	private String fDeployName;
	private String fDeployID;
	private String fDeploySide;
	private String fDeployUuid;
	private String fExternalTaskID;

	public IWDeployListEntry( String deployName, String deployID, String deploySide, String deployUuid, String externalTaskID )
		{
		fDeployName = deployName;
		fDeployID = deployID;
		fDeploySide = deploySide;
		fDeployUuid = deployUuid;
		fExternalTaskID = externalTaskID;
		}

	public String getDeployName() { return fDeployName; }
	public String getDeployID() { return fDeployID; }
	public String getDeploySide() { return fDeploySide; }
	public String getDeployUuid() { return fDeployUuid; }
	public String getExternalTaskID() { return fExternalTaskID; }

	/**
	 * Shows only name, ID and side, separated by single spaces; UUID and external task ID are left
	 * out, and null fields print as "null".
	 */
	public String toString()
		{
		return fDeployName + " " + fDeployID + " " + fDeploySide;
		}
	}
