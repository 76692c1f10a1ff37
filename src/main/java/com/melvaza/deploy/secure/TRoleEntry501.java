package com.melvaza.deploy.secure;

/**
 A 5.0.1 role database entry: the user name key and the user's role data.
 The data gets the user name and is marked valid.
 **/
public class TRoleEntry501 {

	private String fUserNameKey;
	private TRoleData501 fUserData;

	/**
	 * The key is the folded name, but the data object itself is changed to hold the name as given
	 * and marked valid; null data stays null.
	 */
	public TRoleEntry501(String userName, TRoleData501 userData) {
		fUserNameKey = TSecureUtil.convertUserNameToKey(userName);
		fUserData = userData;
		if (fUserData != null) {
			fUserData.setUserNameNotKey(userName);
			fUserData.setValidFlag(true);
		}
	}

	public String getUserNameKey() { return fUserNameKey; }

	public TRoleData501 getUserData() { return fUserData; }

	public String toString() {
		return "User name key: "+fUserNameKey+", User data object: "+
		       (fUserData==null ? "null" : fUserData.roleDataStr());
	}
}
