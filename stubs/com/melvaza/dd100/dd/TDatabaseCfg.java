/*
 * Stand-in for DataDeploy (com.melvaza.dd100.dd), a separate product that
 * cannot be had.
 * A database destination.
 */
package com.melvaza.dd100.dd;

public class TDatabaseCfg extends TEndpointCfg {

	private String fDBName;

	public String GetDBName() {
		return fDBName;
	}

	public String toString() {
		return "database " + fDBName;
	}
}
