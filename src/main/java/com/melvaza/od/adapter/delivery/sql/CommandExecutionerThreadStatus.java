package com.melvaza.od.adapter.delivery.sql;

/**
 * Status of one CommandExecutioner thread, filled by the thread when it ends
 * and read by the SQL delivery adapter for its summary.
 */
class CommandExecutionerThreadStatus
{
	private String threadName;

	private String threadLogFileName;

	/**
	 * Stays false until the thread sets it, so a thread that never reports counts as failed in
	 * deploy().
	 */
	private boolean threadExitStatus;

	/**
	 * May stay null. deploy() then logs no summary for this thread.
	 */
	private String threadExecutionStatusSummary;

	public void setThreadName(String threadName)
	{
		this.threadName = threadName;
	}

	public String getThreadName()
	{
		return threadName;
	}

	public void setThreadLogFileName(String threadLogFileName)
	{
		this.threadLogFileName = threadLogFileName;
	}

	public String getThreadLogFileName()
	{
		return threadLogFileName;
	}

	public void setThreadExitStatus(boolean threadExitStatus)
	{
		this.threadExitStatus = threadExitStatus;
	}

	public boolean getThreadExitStatus()
	{
		return threadExitStatus;
	}

	public void setThreadExecutionStatusSummary(String threadExecutionStatusSummary)
	{
		this.threadExecutionStatusSummary = threadExecutionStatusSummary;
	}

	public String getThreadExecutionStatusSummary()
	{
		return threadExecutionStatusSummary;
	}
}
