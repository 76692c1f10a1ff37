/*
 * Archival run summary type for API clients, built from an existing summary by the superclass
 * constructor.
 */
package com.melvaza.deployapi.deploy;

import com.melvaza.deploy.archive.TArchivalRunSummary;

public class IWArchivalRunSummary extends TArchivalRunSummary
	{
	public IWArchivalRunSummary( TArchivalRunSummary from )
		{
		super( from );
		}
	}
