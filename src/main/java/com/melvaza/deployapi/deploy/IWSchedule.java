/*
 * Binds one user to the remote deploy service and forwards each schedule operation with that user
 * first, returning the server's result unchanged. A schedule is added as a full IWScheduleDetail
 * and the server's returned detail is handed back. Later lookups and changes name a job through an
 * IWScheduleListEntry, and delete, activate and deactivate return the server's String reply.
 */
package com.melvaza.deployapi.deploy;

import java.rmi.RemoteException;
import java.util.Vector;

/** Client view of the deployment schedules. */
public class IWSchedule
	{
	private IWDeployService fService;
	private IWUser fUser;

	public IWSchedule( IWDeployService service, IWUser user )
		{
		// A null service or user fails here, so no forwarding method needs its own check.
		if( service == null || user == null ) throw new NullPointerException( "service and user must not be null" );
		fService = service;
		fUser = user;
		}

	public IWScheduleDetail addSchedule( IWScheduleDetail detail ) throws RemoteException { return fService.addSchedule( fUser, detail ); }
	public Vector getUserScheduleList() throws RemoteException { return fService.getUserScheduleList( fUser ); }
	public IWScheduleDetail getASchedule( IWScheduleListEntry entry ) throws RemoteException { return fService.getASchedule( fUser, entry ); }
	public Vector getSchedulesByDeploy( String deployName ) throws RemoteException { return fService.getSchedulesByDeploy( fUser, deployName ); }
	public Vector getAllSchedules() throws RemoteException { return fService.getAllSchedules( fUser ); }
	public String deleteSchedule( IWScheduleListEntry entry ) throws RemoteException { return fService.deleteSchedule( fUser, entry ); }
	public String activateSchedule( IWScheduleListEntry entry ) throws RemoteException { return fService.activateSchedule( fUser, entry ); }
	public String deactivateSchedule( IWScheduleListEntry entry ) throws RemoteException { return fService.deactivateSchedule( fUser, entry ); }
	}
