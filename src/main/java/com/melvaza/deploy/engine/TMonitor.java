/*
 * Serializable set of counters, phase, progress and start and end times for a deployment run.
 * toString renders them as a fixed-width text report.
 */
package com.melvaza.deploy.engine;

import java.io.Serializable;
import java.util.Date;

public
class TMonitor implements Serializable
{
	/**
	 * The counts are doubles, so they print with a decimal part; for example, 3 files shows as
	 * "3.0".
	 */
	public double numFiles;
	public double numDirs;
	public double numLinks;
	public double numFilesDeleted;
	public double numDirsDeleted;
	public double numLinksDeleted;
	public double numBytes;
	public String phase;
	public String progress;
	public Date startTime;
	public Date endTime;

	/**
	 * The three deleted counters are not set here and keep Java's default of 0.
	 */
	public
	TMonitor()
	{
		numFiles = 0;
		numDirs = 0;
		numLinks = 0;
		numBytes = 0;
		progress = null;
		phase = null;
		startTime = null;
		endTime = null;
	}	// cstr

	public
	String				toString()
	{
		String summary = null;
		{
			summary = "Number of files              : "+ numFiles +"\n";
			summary +="Number of directories        : "+ numDirs +"\n";
			summary +="Number of links              : "+ numLinks +"\n";
			summary +="Number of files deleted      : "+ numFilesDeleted +"\n";
			summary +="Number of directories deleted: "+ numDirsDeleted +"\n";
			summary +="Number of links deleted      : "+ numLinksDeleted +"\n";
			summary +="Number of bytes              : "+ numBytes +"\n";
			summary +="Phase                        : "+ phase +"\n";
			summary +="Progress                     : "+ progress;
		}

		
		// A null start or end time prints "no-time", so a run that has not started still yields
		// the full report.
		String withStart = null;
		if( startTime != null )
			withStart = summary.concat( "\nStartTime: "+startTime.toString() );
		else
			withStart = summary.concat( "\nStartTime: no-time");

		String withEnd = null;
		if( endTime != null )
			withEnd = withStart.concat( "\nEndTime  : "+endTime.toString() );
		else
			withEnd = withStart.concat( "\nEndTIme  : no-time" );

		String result = withEnd+"\n";

		return result;

	}	// toString
}	// class TMonitor
