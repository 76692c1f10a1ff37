/*
 * Pairs a user name with a TRoleData object; toString prints the name followed by the data's
 * roleDataStr, or "null" when no data is set, so a missing data object never causes an exception
 * there.
 */
package com.melvaza.deploy.secure;

public class TRoleEntry {
	
	private String fUserName;
	private TRoleData fUserData;

	public TRoleEntry(String userName, TRoleData userData) {
		setUserName(userName);
		setUserData(userData);
	}
	
	public void setUserName(String userName) { fUserName = userName; }
	
	public String getUserName() { return fUserName; }
	
	public void setUserData(TRoleData userData) { fUserData = userData; }
	
	public TRoleData getUserData() { return fUserData; }
	
	public String toString() { 
		String userDataStr;
		if (fUserData==null) {
			userDataStr="null";
		} else {
			userDataStr=fUserData.roleDataStr();
		}
        return "User name: "+fUserName+
               ", User data object: "+userDataStr;

    }

}
