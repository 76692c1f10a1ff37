/*
 * Schedule-action agent failure; the four fields pass unchanged to IWAgentException, which
 * composes the message.
 */
package com.melvaza.deployapi.deploy;

public class IWScheduleActionException extends IWAgentException
	{
	public IWScheduleActionException( String action, String reason, String item, String detail )
		{
		super( action, reason, item, detail );
		}
	}
