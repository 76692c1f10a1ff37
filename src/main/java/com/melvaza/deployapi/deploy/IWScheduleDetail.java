/*
 * Serializable description of one schedule as exchanged with the server: the job it runs, its
 * start and end times, a description, an active flag, how it repeats, key/value parameters, an
 * instance name and an external task ID. All fields are set once by the constructor, and the Date,
 * Vector and recurrence objects are stored and returned by reference.
 */
package com.melvaza.deployapi.deploy;

import java.util.Date;
import java.util.Vector;

/** A schedule: job, start / end, description, state, recurrence and parameters. */
public class IWScheduleDetail implements java.io.Serializable
	{
	private IWScheduleListEntry fSchedEntry;
	private Date fStartTime;
	private Date fEndTime;
	private String fDesc;
	private boolean fIsActive;
	private IWScheduleRecurrence fRepeatInfo;
	private Vector fKeyValuePairs;
	private String fInstName;
	private String fExternalTaskID;

	public IWScheduleDetail( IWScheduleListEntry schedEntry, Date startTime, Date endTime, String desc,
		boolean isActive, IWScheduleRecurrence repeatInfo, Vector keyValuePairs, String instName, String externalTaskID )
		{
		fSchedEntry = schedEntry;
		fStartTime = startTime;
		fEndTime = endTime;
		fDesc = desc;
		fIsActive = isActive;
		fRepeatInfo = repeatInfo;
		fKeyValuePairs = keyValuePairs;
		fInstName = instName;
		fExternalTaskID = externalTaskID;
		}

	public IWScheduleListEntry getSchedEntry() { return fSchedEntry; }
	public Date getStartTime() { return fStartTime; }
	public Date getEndTime() { return fEndTime; }
	public String getDesc() { return fDesc; }
	public boolean getIsActive() { return fIsActive; }
	public IWScheduleRecurrence getRepeatInfo() { return fRepeatInfo; }
	public Vector getKeyValuePairs() { return fKeyValuePairs; }
	public String getInstName() { return fInstName; }
	public String getExternalTaskID() { return fExternalTaskID; }

	/**
	 * Nested objects print through their own toString, so a null field shows as "null" and the
	 * recurrence adds its full interval dump.
	 */
	public String toString()
		{
		return "IWScheduleDetail[" + fSchedEntry + " start=" + fStartTime + " end=" + fEndTime +
			" desc=" + fDesc + " active=" + fIsActive + " repeat=" + fRepeatInfo +
			" keyValues=" + fKeyValuePairs + " inst=" + fInstName + " extTaskID=" + fExternalTaskID + "]";
		}
	}
