/*
 * Binds one user to the remote deploy service and forwards each authorization call with that user
 * first. The calls list roles, report on a role database, add and remove users in a role, and read
 * or change which deployments a user may run. Adds and removes take a Vector of names and return
 * the server's Vector reply unchanged.
 */
package com.melvaza.deployapi.deploy;

import java.rmi.RemoteException;
import java.util.Vector;

/** Client view of the role databases and the deployments allowed per user. */
public class IWSecure
	{
	/**
	 * Two role name constants callers can pass as the role argument; methods here forward any role
	 * string unchanged.
	 */
	public static final String OD_ADMIN = "od-admin";
	public static final String OD_USER = "od-user";

	private IWDeployService fService;
	private IWUser fUser;

	public IWSecure( IWDeployService service, IWUser user )
		{
		if( service == null || user == null ) throw new NullPointerException( "service and user must not be null" );
		fService = service;
		fUser = user;
		}

	public Vector getODRoleNames() throws RemoteException { return fService.getODRoleNames( fUser ); }
	public String getRoleDBReportToString( String role ) throws RemoteException { return fService.getRoleDBReportToString( fUser, role ); }
	public Vector getUserNamesInRole( String role ) throws RemoteException { return fService.getUserNamesInRole( fUser, role ); }
	public boolean isUserNameInRole( String userName, String role ) throws RemoteException { return fService.isUserNameInRole( fUser, userName, role ); }
	public Vector addUsersToRole( Vector userNames, String role ) throws RemoteException { return fService.addUsersToRole( fUser, userNames, role ); }
	public Vector removeUsersFromRole( Vector userNames, String role ) throws RemoteException { return fService.removeUsersFromRole( fUser, userNames, role ); }
	public Vector getAllowDeploysForUser( String userName ) throws RemoteException { return fService.getAllowDeploysForUser( fUser, userName ); }
	/**
	 * Asks about another user by name; the caller's own IWUser still goes first as the requester.
	 */
	public boolean isDeployAllowForUser( String userName, String role, String deployName ) throws RemoteException
		{
		return fService.isDeployAllowForUser( fUser, userName, role, deployName );
		}
	public Vector addDeploysToUser( String userName, Vector deploys ) throws RemoteException { return fService.addDeploysToUser( fUser, userName, deploys ); }
	public Vector removeDeploysFromUser( String userName, Vector deploys ) throws RemoteException { return fService.removeDeploysFromUser( fUser, userName, deploys ); }
	/**
	 * Sends the users file, deploys file and action string to the server in one call rather than
	 * one call per user.
	 */
	public void batchUpdDeploysForUsers( String usersFile, String deploysFile, String action ) throws RemoteException
		{
		fService.batchUpdDeploysForUsers( fUser, usersFile, deploysFile, action );
		}
	}
