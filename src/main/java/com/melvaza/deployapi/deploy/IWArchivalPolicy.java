/*
 * Archival policy type for API clients; one constructor starts empty, the other builds from an
 * existing policy.
 */
package com.melvaza.deployapi.deploy;

import com.melvaza.deploy.archive.TArchivalPolicy;

public class IWArchivalPolicy extends TArchivalPolicy
	{
	public IWArchivalPolicy()
		{
		super();
		}

	public IWArchivalPolicy( TArchivalPolicy from )
		{
		super( from );
		}
	}
