/*
 * Syndication-specific agent failure; action, reason, item and detail pass unchanged to
 * IWAgentException.
 */
package com.melvaza.deployapi.deploy;

public class IWODSyndicationDefinitionException extends IWAgentException
	{
	public IWODSyndicationDefinitionException( String action, String reason, String item, String detail )
		{
		super( action, reason, item, detail );
		}
	}
