/*
 * Stand-in for the Systinet WASP web-service container
 * (org.idoox.transport.config), which cannot be had. Settings of an http
 * server transport.
 */
package org.idoox.transport.config;

public class HttpServerConfig {

	private int fPort;
	private int fMaxReadTime;
	private int fMaxThreads;
	private int fMinThreads;
	private int fMaxIdleTime;
	private String fHostName;

	public void setPort(int port) {
		fPort = port;
	}

	public void setMaxReadTime(int ms) {
		fMaxReadTime = ms;
	}

	public void setMaxThreads(int n) {
		fMaxThreads = n;
	}

	public void setMinThreads(int n) {
		fMinThreads = n;
	}

	public void setMaxIdleTime(int ms) {
		fMaxIdleTime = ms;
	}

	public void setHostName(String host) {
		fHostName = host;
	}

	public int getPort() {
		return fPort;
	}

	public int getMaxThreads() {
		return fMaxThreads;
	}

	public int getMinThreads() {
		return fMinThreads;
	}

	public int getMaxIdleTime() {
		return fMaxIdleTime;
	}

	public String getHostName() {
		return fHostName;
	}
}
