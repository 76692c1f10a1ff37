/*
 * Delete-editions rule for API clients; the enable flag goes straight to the superclass
 * constructor.
 */
package com.melvaza.deployapi.deploy;

import com.melvaza.deploy.archive.TDeleteEditionsRule;

public class IWDeleteEditionsRule extends TDeleteEditionsRule
	{
	public IWDeleteEditionsRule( boolean bEnable )
		{
		super( bEnable );
		}
	}
