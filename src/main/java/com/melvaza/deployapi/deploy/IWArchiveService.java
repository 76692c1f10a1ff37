/*
 * Binds one user to the remote deploy service and forwards each archival call with that user as
 * the first argument, returning the service's result unchanged. The class keeps no state beyond
 * the service and user fixed at construction, so one instance can serve many calls for that user.
 * Any RemoteException from the remote call passes straight to the caller, and the two
 * startArchivalProcess overloads choose between naming a branch and sending a whole policy.
 */
package com.melvaza.deployapi.deploy;

import java.rmi.RemoteException;
import java.util.List;
import java.util.Vector;

/** Client view of the archival policies and runs. */
public class IWArchiveService
	{
	private IWDeployService fService;
	private IWUser fUser;

	public IWArchiveService( IWDeployService service, IWUser user )
		{
		// Failing here, at construction, rather than on the first remote call lets every method
		// pass fService and fUser without checks.
		if( service == null || user == null ) throw new NullPointerException( "service and user must not be null" );
		fService = service;
		fUser = user;
		}

	public Vector getAllPolicies( boolean active ) throws RemoteException { return fService.getAllPolicies( fUser, active ); }
	public IWArchivalPolicy getArchivalPolicy( String branch ) throws RemoteException { return fService.getArchivalPolicy( fUser, branch ); }
	public void saveArchivalPolicy( IWArchivalPolicy policy ) throws RemoteException { fService.saveArchivalPolicy( fUser, policy ); }
	public IWArchivalRunSummary startArchivalProcess( String branch ) throws RemoteException { return fService.startArchivalProcess( fUser, branch ); }
	public IWArchivalRunSummary startArchivalProcess( IWArchivalPolicy policy ) throws RemoteException { return fService.startArchivalProcess( fUser, policy ); }
	public List getArchivedEditions( String branch ) throws RemoteException { return fService.getArchivedEditions( fUser, branch ); }
	public void updateRunEdition( String runUUID, String editionVPath, String action, String status ) throws RemoteException
		{
		fService.updateRunEdition( fUser, runUUID, editionVPath, action, status );
		}
	public void clearArchivalDatabase( boolean clearPolicies, boolean clearRuns ) throws RemoteException
		{
		fService.clearArchivalDatabase( fUser, clearPolicies, clearRuns );
		}
	public void resetRunEditions( String vpath ) throws RemoteException { fService.resetRunEditions( fUser, vpath ); }
	}
