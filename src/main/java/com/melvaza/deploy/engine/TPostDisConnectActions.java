/*
 * Runnable that logs two lines through the TMacroDeploy session and then releases the Latch, so a
 * thread waiting on it can go on. With a null latch it only logs.
 */
package com.melvaza.deploy.engine;

import EDU.oswego.cs.dl.util.concurrent.Latch;

public class TPostDisConnectActions implements Runnable
{

     private TMacroDeploy fSession;
     private Latch fLatch;

     public TPostDisConnectActions(TMacroDeploy session, Latch latch)
     {
         fSession = session;
         fLatch = latch;
     }

     public void run()         
     {
       fSession.log(" In TPostDisConnectActions run method  ");
       fSession.log("Signalling macroDeploy about completion of  PostDisConnect routines ");
       if (fLatch != null) fLatch.release();
     } 
      
   
}
