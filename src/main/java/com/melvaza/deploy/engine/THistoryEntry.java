/*
 * Holds the phase name, monitor and message text for one phase of a task, and converts them to a
 * three-line string for logging. appendMessage builds up the message text over time.
 */
package com.melvaza.deploy.engine;

import java.io.Serializable;

/* This class contains monitor and message data for a phase
 * in the pre/do/postTask. This allows for seperate monitors
 * for the phases.
 */
public class THistoryEntry implements Serializable
{
	// Data
	public String fPhase = null;
   	public TMonitor fMonitor = null;	
   	public String fMessage = null;
   	   	
   	// Constructors
   	public THistoryEntry()
   	{
   		fPhase = null;
   		fMonitor = null;
   		// Starting from an empty string means a first appendMessage gives just the appended text.
   		fMessage = "";
   	}
   	
   	public THistoryEntry(String phase, TMonitor monitor)
   	{
   		fPhase = phase;
   		fMonitor = monitor;
   		fMessage = "";
   	}

   	public THistoryEntry(String phase, TMonitor monitor, String msg)
   	{
   		fPhase = phase;
   		fMonitor = monitor;
   		fMessage = msg;
   	}

   	// Operations
	public void setPhase(String phase) { fPhase = phase; }
   	public String getPhase() { return fPhase; }
   	public TMonitor getMonitor() { return fMonitor; }
   	public void setMessage(String msg) {fMessage = msg; }
   	/**
   	 * Plain string concatenation: appending null adds the text "null".
   	 */
   	public void appendMessage(String appMsg) {fMessage = fMessage + appMsg; }
   	public String getMessage() {return fMessage; }
   	
	public String toString()
	{
		String monitorStr = null;
		// Without a monitor, the line reads "Monitor: null".
		if (fMonitor != null)
		{
			monitorStr = fMonitor.toString();
		}
		return ( "Phase: " + fPhase + "\n" +
							"Message: " + fMessage + "\n" +
							"Monitor: " + monitorStr + "\n");
	} // toString
}
