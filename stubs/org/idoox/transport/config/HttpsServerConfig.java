/*
 * Stand-in for the Systinet WASP web-service container
 * (org.idoox.transport.config), which cannot be had. Settings of an https
 * server transport; the certificate alias and password are kept only.
 */
package org.idoox.transport.config;

public class HttpsServerConfig extends HttpServerConfig {

	private String fAlias;
	private String fPassword;
	private boolean fNeedsClientAuth;

	public void setAlias(String alias) {
		fAlias = alias;
	}

	public void setPassword(String password) {
		fPassword = password;
	}

	public void setNeedsClientAuth(boolean needs) {
		fNeedsClientAuth = needs;
	}
}
