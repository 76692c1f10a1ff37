/*
 * Wraps a single role database version string in a Serializable object that shares
 * TDeploySvrSecure.ODSERIALV501 as its serial version; toString and roleVersionStr both return it
 * prefixed with "Role database version: ".
 */
package com.melvaza.deploy.secure;

import java.io.Serializable;

public class TRoleDBVersion implements Serializable {
    
    static final long serialVersionUID = TDeploySvrSecure.ODSERIALV501;
	private String  fODRoleDBVersion;
	
	public TRoleDBVersion(String ODRoleDBVersion) {
		setODRoleDBVersion(ODRoleDBVersion);
	}

	public void setODRoleDBVersion(String ODRoleDBVersion) { fODRoleDBVersion = ODRoleDBVersion; }
	
	public String getODRoleDBVersion() { return fODRoleDBVersion; }
	
	public String roleVersionStr() {
		return "Role database version: "+fODRoleDBVersion;
	}

	public String toString() {
		return roleVersionStr();
	}
}
