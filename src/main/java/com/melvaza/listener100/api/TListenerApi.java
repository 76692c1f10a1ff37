/*
 * Remote interface that lets an RMI client stop the listener engine and read the status of its
 * work items.
 */
package com.melvaza.listener100.api;

import com.melvaza.listener100.management.TStatus;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface TListenerApi extends Remote 
{
   public boolean shutdown( ) throws RemoteException;

   public TStatus[] getStatus()  throws RemoteException ;
   /**
    * Returns the status of the one work item with this ID.
    */
   public TStatus getStatus( String ID )  throws RemoteException;
}
