package com.melvaza.deployapi.deploy;

/** API version of the server (120 and later report status details). */
public class IWODAPIServerVersion implements java.io.Serializable
	{
	private int fVersion;

	public IWODAPIServerVersion( int version ) { fVersion = version; }

	/**
	 * Compare this with 120: only servers at 120 or later report status details.
	 */
	public int getAPISvrVersion() { return fVersion; }
	}
