/*
 * Binds one user to the remote deploy service and forwards each offer and subscription operation
 * with that user first, returning the server's result unchanged. Offers, subscriptions and
 * subscription schedules are sent and returned as XML strings, and a subscription is created by
 * naming its offer alongside its own name. Later subscription calls identify it by its name alone.
 */
package com.melvaza.deployapi.deploy;

import java.rmi.RemoteException;
import java.util.Collection;

/** Client view of offers (conf/iwodoffer) and subscriptions (conf/iwodsubscr). */
public class IWODSyndication
	{
	private IWDeployService fService;
	private IWUser fUser;

	public IWODSyndication( IWDeployService service, IWUser user )
		{
		if( service == null || user == null ) throw new NullPointerException( "service and user must not be null" );
		fService = service;
		fUser = user;
		}

	public void createOffer( String offerName, String offerXml ) throws RemoteException { fService.createOffer( fUser, offerName, offerXml ); }
	public void deleteOffer( String offerName ) throws RemoteException { fService.deleteOffer( fUser, offerName ); }
	public String getOffer( String offerName ) throws RemoteException { return fService.getOffer( fUser, offerName ); }
	public void createSubscription( String offerName, String subName, String subXml ) throws RemoteException
		{
		fService.createSubscription( fUser, offerName, subName, subXml );
		}
	public void deleteSubscription( String subName ) throws RemoteException { fService.deleteSubscription( fUser, subName ); }
	public String getSubscription( String subName ) throws RemoteException { return fService.getSubscription( fUser, subName ); }
	/**
	 * The server returns a Vector, widened here to Collection, so callers see only Collection
	 * methods through this signature.
	 */
	public Collection getSubscriptionsFromOffer( String offerName ) throws RemoteException { return fService.getSubscriptionsFromOffer( fUser, offerName ); }
	/**
	 * Schedule updates go through the subscription name only; the offer is not named again.
	 */
	public void updateSubscriptionSchedule( String subName, String schedXml ) throws RemoteException
		{
		fService.updateSubscriptionSchedule( fUser, subName, schedXml );
		}
	public void suspendSubscription( String subName ) throws RemoteException { fService.suspendSubscription( fUser, subName ); }
	public void activateSubscription( String subName ) throws RemoteException { fService.activateSubscription( fUser, subName ); }
	}
