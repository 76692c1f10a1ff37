/*
 * Stand-in for the TeamSite Search client (com.melvaza.search.client), whose
 * search server cannot be had.
 * One search result.
 */
package com.melvaza.search.client;

public class Result {

	private String fFileName;

	public String getFileName() {
		return fFileName;
	}
}
