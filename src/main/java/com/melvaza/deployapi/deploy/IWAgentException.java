package com.melvaza.deployapi.deploy;

/**
 * Failure reported by the OpenDeploy server to an API client.
 * Reason is the engine's code (e.g. DEPLOYMENT_QUEUED, AGENT_INITIATOR_FAILED).
 */
public class IWAgentException extends RuntimeException
	{
	private String fAction;
	private String fReason;
	private String fItem;
	private String fDetail;

	public IWAgentException( String action, String reason, String item, String detail )
		{
		// The message is "action: reason", then " (item)" and " detail" only when they are
		// non-null. For example, a null detail gives "start: DEPLOYMENT_QUEUED (nightly)".
		super( action + ": " + reason + (item == null ? "" : " (" + item + ")") + (detail == null ? "" : " " + detail) );
		fAction = action;
		fReason = reason;
		fItem = item;
		fDetail = detail;
		}

	public String getAction() { return fAction; }
	public String getReason() { return fReason; }
	public String getItem() { return fItem; }
	public String getDetail() { return fDetail; }
	}
