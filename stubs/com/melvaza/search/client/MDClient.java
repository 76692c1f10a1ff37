/*
 * Stand-in for the TeamSite Search client (com.melvaza.search.client), whose
 * search server cannot be had.
 * Every search fails, naming the missing server.
 */
package com.melvaza.search.client;

public class MDClient {

	private String fHost;
	private int fPort;

	public MDClient(String host, int port) {
		fHost = host;
		fPort = port;
	}

	public void setDebug(boolean debug) {
	}

	public ResultCollection search(String sessionString, SearchQuery query, int start, int max) throws Exception {
		throw new Exception("TeamSite search server " + fHost + ":" + fPort + " not available (search client stand-in)");
	}
}
