package com.melvaza.deployapi.deploy;

/** API version of a client (the CLT sends 150). */
public class IWODAPIClientVersion implements java.io.Serializable
	{
	private int fVersion;

	public IWODAPIClientVersion( int version ) { fVersion = version; }

	public int getAPIClntVersion() { return fVersion; }

	/**
	 * Just the bare number, so IWUser.toString shows for example "version=150".
	 */
	public String toString() { return Integer.toString( fVersion ); }
	}
