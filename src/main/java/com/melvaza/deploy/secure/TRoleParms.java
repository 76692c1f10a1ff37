package com.melvaza.deploy.secure;

/**
 Parameters of a role database: the role name, the file (and folder) the
 role database is kept in, and how often it is polled for changes.
 **/
public class TRoleParms {

	private String fRoleName;
	private String fRoleFileName;
	private String fRoleFileDir;
	private int fRoleDBMonitorInv;

	/**
	 * Values are stored as given, with no checks; folder and file name are kept apart and never
	 * joined here.
	 */
	public TRoleParms(String roleName, String roleFileName, String roleFileDir, int roleDBMonitorInv) {
		fRoleName = roleName;
		fRoleFileName = roleFileName;
		fRoleFileDir = roleFileDir;
		fRoleDBMonitorInv = roleDBMonitorInv;
	}

	public String getRoleName() { return fRoleName; }

	public String getRoleFileName() { return fRoleFileName; }

	public String getRoleFileDir() { return fRoleFileDir; }

	public int getRoleDBMonitorInv() { return fRoleDBMonitorInv; }

	public String toString() {
		return "Role name: "+fRoleName+", Role file name: "+fRoleFileName+
		       ", Role file dir: "+fRoleFileDir+", Role DB monitor interval: "+fRoleDBMonitorInv;
	}
}
