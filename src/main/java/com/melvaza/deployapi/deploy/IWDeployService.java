/*
 * Declares the remote contract between API clients and the deployment server, grouped into server
 * control, deployments, schedules, offers and subscriptions, role authorization, and archival.
 * Because it extends Remote and each method declares RemoteException, clients reach it through an
 * RMI stub, so every argument and return value crosses the wire by serialization and must be
 * Serializable or itself remote. The leading IWUser also carries the client API version and
 * enforce-policy flag to the server on each call. The wrapper classes each hold one IWUser and
 * fill that leading argument for every call they forward.
 */
package com.melvaza.deployapi.deploy;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;
import java.util.Vector;

/**
 * Remote service of the OpenDeploy server, bound in the RMI registry as "IWDeployService".
 * Clients use it through the wrappers IWODServer, IWDeploy, IWSchedule, IWODSyndication,
 * IWSecure and IWArchiveService; every call names the requesting user first.
 */
public interface IWDeployService extends Remote
	{
	// server
	boolean isReceiverOnly( IWUser user ) throws RemoteException;
	void stopServer( IWUser user ) throws RemoteException;
	void reloadServerConfig( IWUser user ) throws RemoteException;
	void clearPathRegistry( IWUser user, String pattern ) throws RemoteException;
	String listPathRegistry( IWUser user ) throws RemoteException;
	/**
	 * Returns the server's API version; the client's own version travels inside the IWUser passed
	 * here and with every other call.
	 */
	IWODAPIServerVersion getODAPIServerVersion( IWUser user ) throws RemoteException;

	// deployments
	Vector getUserDeployList( IWUser user, IWDeploySelectParm parm ) throws RemoteException;
	IWStatusGeneral startDeploy( IWUser user, IWDeployStartParm parm ) throws RemoteException;
	IWStatusGeneral stopDeployByName( IWUser user, String deployName, String comment ) throws RemoteException;
	/**
	 * Declared to return Vector, though IWDeploy exposes it as Collection; the five strings are
	 * passed through unchanged.
	 */
	Vector getEntriesForUser( IWUser user, String configName, String allowed, String listType,
		String traverse, String relPath ) throws RemoteException;

	// schedules
	IWScheduleDetail addSchedule( IWUser user, IWScheduleDetail detail ) throws RemoteException;
	Vector getUserScheduleList( IWUser user ) throws RemoteException;
	IWScheduleDetail getASchedule( IWUser user, IWScheduleListEntry entry ) throws RemoteException;
	Vector getSchedulesByDeploy( IWUser user, String deployName ) throws RemoteException;
	Vector getAllSchedules( IWUser user ) throws RemoteException;
	/**
	 * Schedule changes identify the job by an IWScheduleListEntry, a deployment name plus job ID,
	 * and answer with a String from the server.
	 */
	String deleteSchedule( IWUser user, IWScheduleListEntry entry ) throws RemoteException;
	String activateSchedule( IWUser user, IWScheduleListEntry entry ) throws RemoteException;
	String deactivateSchedule( IWUser user, IWScheduleListEntry entry ) throws RemoteException;

	// offers and subscriptions
	void createOffer( IWUser user, String offerName, String offerXml ) throws RemoteException;
	void deleteOffer( IWUser user, String offerName ) throws RemoteException;
	String getOffer( IWUser user, String offerName ) throws RemoteException;
	/**
	 * A subscription is created by naming its offer alongside its own name; offer and subscription
	 * bodies travel as XML strings.
	 */
	void createSubscription( IWUser user, String offerName, String subscriptionName, String subscriptionXml ) throws RemoteException;
	void deleteSubscription( IWUser user, String subscriptionName ) throws RemoteException;
	String getSubscription( IWUser user, String subscriptionName ) throws RemoteException;
	Vector getSubscriptionsFromOffer( IWUser user, String offerName ) throws RemoteException;
	void updateSubscriptionSchedule( IWUser user, String subscriptionName, String scheduleXml ) throws RemoteException;
	void suspendSubscription( IWUser user, String subscriptionName ) throws RemoteException;
	void activateSubscription( IWUser user, String subscriptionName ) throws RemoteException;

	// authorization
	Vector getODRoleNames( IWUser user ) throws RemoteException;
	String getRoleDBReportToString( IWUser user, String role ) throws RemoteException;
	Vector getUserNamesInRole( IWUser user, String role ) throws RemoteException;
	boolean isUserNameInRole( IWUser user, String userName, String role ) throws RemoteException;
	/**
	 * Role and deployment grant changes take a Vector of names and return a Vector from the
	 * server.
	 */
	Vector addUsersToRole( IWUser user, Vector userNames, String role ) throws RemoteException;
	Vector removeUsersFromRole( IWUser user, Vector userNames, String role ) throws RemoteException;
	Vector getAllowDeploysForUser( IWUser user, String userName ) throws RemoteException;
	boolean isDeployAllowForUser( IWUser user, String userName, String role, String deployName ) throws RemoteException;
	Vector addDeploysToUser( IWUser user, String userName, Vector deploys ) throws RemoteException;
	Vector removeDeploysFromUser( IWUser user, String userName, Vector deploys ) throws RemoteException;
	/**
	 * Batch update passes two file references and an action as plain strings in one call.
	 */
	void batchUpdDeploysForUsers( IWUser user, String usersFile, String deploysFile, String action ) throws RemoteException;

	// archival
	Vector getAllPolicies( IWUser user, boolean active ) throws RemoteException;
	IWArchivalPolicy getArchivalPolicy( IWUser user, String branch ) throws RemoteException;
	void saveArchivalPolicy( IWUser user, IWArchivalPolicy policy ) throws RemoteException;
	/**
	 * Two overloads start an archival run: one names a branch, the other sends a whole policy
	 * object.
	 */
	IWArchivalRunSummary startArchivalProcess( IWUser user, String branch ) throws RemoteException;
	IWArchivalRunSummary startArchivalProcess( IWUser user, IWArchivalPolicy policy ) throws RemoteException;
	List getArchivedEditions( IWUser user, String branch ) throws RemoteException;
	void updateRunEdition( IWUser user, String runUUID, String editionVPath, String action, String status ) throws RemoteException;
	void clearArchivalDatabase( IWUser user, boolean clearPolicies, boolean clearRuns ) throws RemoteException;
	void resetRunEditions( IWUser user, String vpath ) throws RemoteException;
	}
