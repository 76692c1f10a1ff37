/*
 * Archive-editions rule for API clients; the raw editions list goes unchanged to the superclass
 * constructor.
 */
package com.melvaza.deployapi.deploy;

import java.util.List;

import com.melvaza.deploy.archive.TArchiveEditionsRule;

public class IWArchiveEditionsRule extends TArchiveEditionsRule
	{
	public IWArchiveEditionsRule( List editions )
		{
		super( editions );
		}
	}
