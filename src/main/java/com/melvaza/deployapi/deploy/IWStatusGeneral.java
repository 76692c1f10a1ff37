package com.melvaza.deployapi.deploy;

import java.util.Date;

/**
 * State of one deployment as answered by start and cancel requests.
 * Status is one of S_RUNNING, S_COMPLETED, S_COMPLETED_WITH_ERROR, S_FAILED, S_CANCELLED, ...;
 * the cancel reply one of CANCEL_PENDING, CANCEL_DENIED_TOO_LATE, CANCEL_DENIED.
 */
public class IWStatusGeneral implements java.io.Serializable
	{
	private IWDeployListEntry fDeploy;
	private String fStatus;
	private Date fStartTime;
	private String fStatusMsgDetail;
	private String fCancelReply;

	/**
	 * Nothing is checked here: status and cancelReply are stored as given, and any argument may be
	 * null.
	 */
	public IWStatusGeneral( IWDeployListEntry deploy, String status, Date startTime, String statusMsgDetail, String cancelReply )
		{
		fDeploy = deploy;
		fStatus = status;
		fStartTime = startTime;
		fStatusMsgDetail = statusMsgDetail;
		fCancelReply = cancelReply;
		}

	public IWDeployListEntry getDeploy() { return fDeploy; }
	public String getStatus() { return fStatus; }
	public Date getStartTime() { return fStartTime; }
	public String getStatusMsgDetail() { return fStatusMsgDetail; }
	public String getCancelReply() { return fCancelReply; }

	/**
	 * The deployment shows through its own toString, which gives the name, id and side.
	 */
	public String toString()
		{
		return "IWStatusGeneral[" + fDeploy + " status=" + fStatus + " start=" + fStartTime +
			" cancelReply=" + fCancelReply + " detail=" + fStatusMsgDetail + "]";
		}
	}
