/*
 * Archive-specific agent failure; action, reason, item and detail pass unchanged into
 * IWAgentException's message and getters.
 */
package com.melvaza.deployapi.deploy;

public class IWArchiveException extends IWAgentException
	{
	public IWArchiveException( String action, String reason, String item, String detail )
		{
		super( action, reason, item, detail );
		}
	}
