package com.melvaza.deploy.secure;

/**
 Helpers of the role databases.
 **/
public class TSecureUtil {

	/** true if the string is null or empty. */
	public static boolean ckNullEmpty(String str) {
		// A string of only blanks is not empty here.
		return (str == null || str.length() == 0);
	}

	/** The key a user name is stored under: the name with its case folded. */
	public static String convertUserNameToKey(String userName) {
		if (userName == null) return null;
		// Folded with the default locale, so one name can give different keys under different
		// locales.
		return userName.toLowerCase();
	}
}
