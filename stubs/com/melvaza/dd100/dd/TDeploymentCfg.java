/*
 * Stand-in for DataDeploy (com.melvaza.dd100.dd), a separate product that
 * cannot be had.
 * A deployment of a DataDeploy configuration.
 */
package com.melvaza.dd100.dd;

public class TDeploymentCfg {

	private TEndpointCfg[] fDestinations = new TEndpointCfg[0];

	public TEndpointCfg[] GetDestinationArray() {
		return fDestinations;
	}
}
