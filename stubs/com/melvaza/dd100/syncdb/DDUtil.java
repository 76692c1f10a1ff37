/*
 * Stand-in for DataDeploy (com.melvaza.dd100.syncdb), a separate product
 * that cannot be had.
 * Small platform and file helpers.
 */
package com.melvaza.dd100.syncdb;

import java.io.File;

public class DDUtil {

	public static boolean IsNTOs() {
		return System.getProperty("os.name").startsWith("Windows");
	}

	public static boolean FileExists(String path) {
		return path != null && new File(path).exists();
	}
}
