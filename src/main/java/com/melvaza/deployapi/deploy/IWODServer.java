/*
 * Binds one user to the remote deploy service for server-wide operations, namely the receiver-only
 * check, stop, config reload, path registry listing and clearing, and the API version, forwarding
 * each call with that user first.
 */
package com.melvaza.deployapi.deploy;

import java.rmi.RemoteException;

/** Client view of the server itself: state, stop, reload, path registry. */
public class IWODServer
	{
	private IWDeployService fService;
	private IWUser fUser;

	public IWODServer( IWDeployService service, IWUser user )
		{
		if( service == null || user == null ) throw new NullPointerException( "service and user must not be null" );
		fService = service;
		fUser = user;
		}

	public boolean isReceiverOnly() throws RemoteException { return fService.isReceiverOnly( fUser ); }
	public void stopServer() throws RemoteException { fService.stopServer( fUser ); }
	public void reloadServerConfig() throws RemoteException { fService.reloadServerConfig( fUser ); }
	/**
	 * The pattern string goes to the server unchanged; no check or expansion happens on the
	 * client.
	 */
	public void clearPathRegistry( String pattern ) throws RemoteException { fService.clearPathRegistry( fUser, pattern ); }
	public String listPathRegistry() throws RemoteException { return fService.listPathRegistry( fUser ); }
	public IWODAPIServerVersion getODAPIServerVersion() throws RemoteException { return fService.getODAPIServerVersion( fUser ); }
	}
