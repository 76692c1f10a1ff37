/*
 * Server-side RMI object that answers each remote call by passing it straight to the TEngine given
 * to its constructor.
 */
package com.melvaza.listener100.api;

import com.melvaza.listener100.engine.TEngine;
import com.melvaza.listener100.management.TStatus;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

public class TListenerApiImpl extends UnicastRemoteObject implements TListenerApi
{

	protected TEngine fEngine = null;
	
	public TListenerApiImpl( TEngine engine ) throws RemoteException 
	{
		// UnicastRemoteObject's constructor exports this object for remote calls, which can fail
		// with RemoteException.
		super();
		
		fEngine = engine;
	}
	
	public boolean shutdown()  throws RemoteException
	{
		fEngine.shutdown();
		// Reports true whenever the engine's shutdown call returns without throwing.
		return true;
	}
	
	public TStatus[] getStatus() throws RemoteException
	{
		return fEngine.getWorkItemStatus( );
	}
	
	public TStatus getStatus( String ID ) throws RemoteException
	{
		return fEngine.getWorkItemStatus( ID );
	}
	
}
