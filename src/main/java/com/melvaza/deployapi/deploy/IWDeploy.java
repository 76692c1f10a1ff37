/*
 * Wraps the remote deploy service for one user: listing, starting and stopping deployments and
 * reading configured deployment entries, each call passing the stored user first and returning the
 * server's answer. Listing comes back as the server's Vector, while getEntriesForUser receives a
 * Vector and widens the declared type to Collection.
 */
package com.melvaza.deployapi.deploy;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Vector;

/** Client view of deployments: list, start, cancel, configured deployments. */
public class IWDeploy
	{
	private IWDeployService fService;
	private IWUser fUser;

	public IWDeploy( IWDeployService service, IWUser user )
		{
		// Null checks here let every forwarding method use the fields unchecked.
		if( service == null || user == null ) throw new NullPointerException( "service and user must not be null" );
		fService = service;
		fUser = user;
		}

	public Vector getUserDeployList( IWDeploySelectParm parm ) throws RemoteException
		{
		return fService.getUserDeployList( fUser, parm );
		}

	public IWStatusGeneral startDeploy( IWDeployStartParm parm ) throws RemoteException
		{
		return fService.startDeploy( fUser, parm );
		}

	public IWStatusGeneral stopDeployByName( String deployName, String comment ) throws RemoteException
		{
		return fService.stopDeployByName( fUser, deployName, comment );
		}

	public Collection getEntriesForUser( String configName, String allowed, String listType, String traverse, String relPath )
		throws RemoteException
		{
		return fService.getEntriesForUser( fUser, configName, allowed, listType, traverse, relPath );
		}
	}
