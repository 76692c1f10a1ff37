package com.melvaza.deployapi.deploy;

/** Failure of a server-level request (reload, path registry, stop). */
public class IWODServerException extends RuntimeException
	{
	private String fAction;
	private String fReason;

	/**
	 * The message is "action: reason". Unlike IWAgentException, it has no item or detail.
	 */
	public IWODServerException( String action, String reason )
		{
		super( action + ": " + reason );
		fAction = action;
		fReason = reason;
		}

	public String getAction() { return fAction; }
	public String getReason() { return fReason; }
	}
