/*
 * Serializable identity sent as the first argument of every IWDeployService call: user name, role,
 * client API version, an enforce-policy flag and an optional client application name.
 */
package com.melvaza.deployapi.deploy;

/** The user on whose behalf an API request is made. */
public class IWUser implements java.io.Serializable
	{
	private String fUserName;
	private String fUserRole;
	private IWODAPIClientVersion fClientVersion;
	private boolean fEnforcePolicy;
	private String fClntApp = null;

	public IWUser( String userName, String userRole, IWODAPIClientVersion clientVersion, boolean enforcePolicy )
		{
		// Name and role are required and fail fast; the client version may be null and then prints
		// as "null" in toString.
		if( userName == null || userRole == null ) throw new NullPointerException( "user name and role must not be null" );
		fUserName = userName;
		fUserRole = userRole;
		fClientVersion = clientVersion;
		fEnforcePolicy = enforcePolicy;
		}

	/**
	 * The only mutable field; it stays null until set.
	 */
	public void setClntApp( String clntApp ) { fClntApp = clntApp; }
	public String getClntApp() { return fClntApp; }
	public String getUserName() { return fUserName; }
	public String getUserRole() { return fUserRole; }
	public IWODAPIClientVersion getClientVersion() { return fClientVersion; }
	public boolean getEnforcePolicy() { return fEnforcePolicy; }

	public String toString()
		{
		return "IWUser[name='" + fUserName + "' role=" + fUserRole + " version=" + fClientVersion +
			" enforcePolicy=" + fEnforcePolicy + " app=" + fClntApp + "]";
		}
	}
