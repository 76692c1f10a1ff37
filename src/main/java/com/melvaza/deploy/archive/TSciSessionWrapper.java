/*
 * Pairs an open sci session with the timeout it was created with; both are fixed at construction.
 */
package com.melvaza.deploy.archive;

import com.melvaza.sj100.sciface.session;

public class TSciSessionWrapper
{
	private session s;
	private int timeOut;
	
	public TSciSessionWrapper(session s, int timeOut)
	{
		this.s = s;
		this.timeOut = timeOut; 
	}

	public session getSession()
	{
		return s;
	}
	
	public int getTimeOut()
	{
		return timeOut;
		
	}
}
