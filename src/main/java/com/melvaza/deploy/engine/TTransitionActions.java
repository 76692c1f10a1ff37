package com.melvaza.deploy.engine;

import EDU.oswego.cs.dl.util.concurrent.Latch;

import java.util.Vector;

/**
  * TTransitionActions is the terminal action in a deployment session.  It
  * examines the fate of the children tasks, and if we should retry any paths to
  * the targets.  It is the singular point where exiting the current phase of a
  * Session gets displayed.
  *
  */
public class TTransitionActions implements Runnable
{
   private TMacroDeploy   fSession;
   private Latch  fLatch = null;


   /**
     * @params session - The session to perform transition actions on.
     * @params latch - The latch to release after evaluating child results
     */
   public TTransitionActions(TMacroDeploy session, Latch latch)
   {
      this.fSession = session;
      this.fLatch = latch;
      // The session advances past its wait phase as soon as this object is built, before run
      // executes.
      session.nextNonWaitPhase(0);
   }


   /**
     * Check the number of failed and complete children.  In the quorum case, if
     * enough children succeeded to meet the quorum, we continue.  Otherwise, if
     * only some children failed, the legs set for redirection are failed too.
     * @return 0 to continue, 11 if the session fails
     */
   private int checkChildren()
   {
      // Returns 0 to continue or -1 when the session fails. run passes this to nextNonWaitPhase.
      int numFailed = 0;
      Vector badKids = null;
      Vector goodKids = null;
      Vector kids = this.fSession.getChildTasks();
      boolean isQuorum = this.fSession.isQuorum();
      int quorum = this.fSession.getQuorum();

      // A session already bound for final state 11 fails at once, without checking or logging its
      // children.
      if ((this.fSession.finalStateToBe() == 11))
         return -1;

      for (int i=0; i < kids.size(); i++)
      {
         TPhasedTask kid = (TPhasedTask)kids.elementAt(i);
         if ((kid.finalStateToBe() == 11))
         {
            // Under quorum every failed child is marked, even when the quorum is then met.
            if (isQuorum)
               kid.setQuorumFailedLeg();
            numFailed++;
         }
      }
      String msg;
      if (isQuorum)
         msg = "Quorum = "+quorum+". ";
      else
         msg = "" ;
      // With no children, numFailed stays 0 and the method logs and returns 0.
      msg = msg.concat("No of children = "+kids.size()+", failed = "+numFailed);


      //----------------------------------------------------------------
      // quorum:yes, # of failed > 0, quorum <= the # that completed
      //
      //   don't fail    children, continue on.
      //   keep redirection set on leg(s) that originally got set
      //----------------------------------------------------------------
      if (isQuorum && (numFailed > 0) && (quorum <= kids.size()-numFailed))
      {
         // Quorum 3 with 5 children and 2 failed leaves 3 done, so the session goes on. With 3
         // failed only 2 are done and the next branch applies.
         this.fSession.log(msg);
         return 0;  // don't fail up parent chain or render children
      }
      

      //----------------------------------------------------------------
      // # of failed  > 0, # of failed != total children
      //
      //   fail all legs set for redirection and mark them redirected
      //----------------------------------------------------------------
      if ((numFailed > 0) && (numFailed != kids.size()))
      {
         int numRedirected = 0;
         for (int j=0; j < kids.size(); j++)
         {
            TPhasedTask kid = (TPhasedTask)kids.elementAt(j);
            // Children headed for final state 10 are switched to 11 and flagged redirected, so a
            // partial failure fails every leg.
            if (kid.finalStateToBe() == 10)
            {
               kid.setFinalStateToBe(11);
               kid.setRedirected(true);
               numRedirected++;
               if (isQuorum)
                  kid.setQuorumFailedLeg();
            }
         }
         msg = msg.concat(", redirected = "+numRedirected);

         this.fSession.log(msg);

         return -1; // we failed. this will fail up parent chain
      }


      //----------------------------------------------------------------
      // quorum:?, # of failed > 0, # of failed == total children
      //----------------------------------------------------------------

      if ((numFailed > 0) && (numFailed == kids.size()))
      {
         msg = msg.concat("(all)");
         this.fSession.log(msg);
         return -1;  // tree falls, we fall
      }

      this.fSession.log(msg);
      return 0;
   }


   /**
     * Draw the current state of the session specifying what phase the session
     * just exited and what phase it's entering.
     */
   public void run()
   {
      // non transactional and OD4x sessions release the latch right away,
      // before the children are evaluated
      if (false == this.fSession.getTransaction() || this.fSession.getOd4x())
      {
         // A Latch stays released once released, so the second release at the end has no further
         // effect.
         if (null != this.fLatch)
            this.fLatch.release();
      }

      int rc = checkChildren();
      this.fSession.nextNonWaitPhase(rc);
      // The phase is read right after the transition, before any debug pause.
      int currentPhase = this.fSession.currentPhase();
      this.fSession.log(
         "EXITING ["+fSession.previousPhaseStr()+"] ENTERING ["+fSession.currentPhaseStr()+"]");

   try
   {
      // for debugging
      if (null != TDeploySvrEngine.fgDbgCfg)
      {
         String property = null;
         property = TDeploySvrEngine.fgDbgCfg.getProperty("secsBetweenPhases");
         if (null != property)
         {
            // Debug only: pauses one second per count, printing a "+" each second.
            int secs = TDeploySvrEngine.fgDbgCfg.getPropertyAsInt("secsBetweenPhases");
            for (int i=0; i<secs; i++)
            {
               System.out.print("+");
               Thread.sleep(1000L);
            }
            System.out.println("");
         }
      }
   }
   catch (InterruptedException e)
   {
      // An interrupt ends the pause early, and the completion check below still runs.
      System.out.println("***ERROR - sleep(): "+e.getMessage());
   }

   // now that we've evaluated our children, if the session reached a final
   // phase, release the main launch thread for future work.

   if (currentPhase == 10 || currentPhase == 11)
   {
      this.fSession.log("Signalling completion to MacroDeploy");
      if (null != this.fLatch)
         this.fLatch.release();
   }

   }
}
