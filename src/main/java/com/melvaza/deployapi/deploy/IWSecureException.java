/*
 * Authorization agent failure; the four fields pass unchanged to IWAgentException, which builds
 * the message.
 */
package com.melvaza.deployapi.deploy;

public class IWSecureException extends IWAgentException
	{
	public IWSecureException( String action, String reason, String item, String detail )
		{
		super( action, reason, item, detail );
		}
	}
