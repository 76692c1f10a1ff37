/*
 * Deployment-action agent failure; all four fields pass unchanged to IWAgentException, which
 * builds the message.
 */
package com.melvaza.deployapi.deploy;

public class IWDeployActionException extends IWAgentException
	{
	public IWDeployActionException( String action, String reason, String item, String detail )
		{
		super( action, reason, item, detail );
		}
	}
