/*
 * Base class for tasks moved through a fixed phase machine: INITIAL, SETUP, DOTASK, COMMIT,
 * CLEANUP, then TASKDONE. ROLLBACK is taken on failure, and TASKFAILED ends a failed run.
 * nextPhase also passes through the AWAITING_ states; nextNonWaitPhase skips them. After the first
 * negative status, fFinalStateToBe stays TASKFAILED and every later step follows the failure
 * table, whatever its own status. Each transition adds a THistoryEntry to fHistory. The class also
 * keeps start and end times and offers log helpers that write to fLogger or standard output, plus
 * Both variants that also write through TLogUtil.
 */
package com.melvaza.deploy.engine;

import com.melvaza.deploy.util.TLogUtil;
import com.melvaza.log.TLogger;

import java.util.Date;
import java.util.Map;
import java.util.Vector;

public abstract class TPhasedTask 
{
//======= STATIC DATA MEMBERS =======================================
   public static final String UNDEFINED_STR = "undefined";
   public static final int UNDEFINED = -1;
   public static final String INITIAL_STR = "initial";
   public static final String SETUP_STR = "setup";
   public static final String AWAITING_DOTASK_STR = "awaiting-dotask";
   public static final String DOTASK_STR = "dotask";
   public static final String AWAITING_COMMIT_STR = "awaiting-commit";
   public static final String COMMIT_STR = "commit";
   public static final String AWAITING_ROLLBACK_STR = "awaiting-rollback";
   public static final String ROLLBACK_STR = "rollback";
   public static final String AWAITING_CLEANUP_STR = "awaiting-cleanup";
   public static final String CLEANUP_STR = "cleanup";
   public static final String TASKDONE_STR = "task-done";
   public static final String TASKFAILED_STR = "task-failed";
   public static final int INITIAL = 0;
   public static final int SETUP = 1;
   public static final int AWAITING_DOTASK = 2;
   public static final int DOTASK = 3;
   public static final int AWAITING_COMMIT = 4;
   public static final int COMMIT = 5;
   /**
    * The numbers do not follow the order of the flow: AWAITING_ROLLBACK and ROLLBACK come after
    * CLEANUP. Compare phases by equality, not with < or >.
    */
   public static final int AWAITING_ROLLBACK = 8;
   public static final int ROLLBACK = 9;
   public static final int AWAITING_CLEANUP = 6;
   public static final int CLEANUP = 7;
   public static final int TASKDONE = 10;
   public static final int TASKFAILED = 11;

   public static final String INITIAL0_STR = "initial0";
   public static final String DERIVE_STR  = "derive";
   public static final String COMPARE_STR = "compare";
   public static final String TRANSFER_STR = "transfer";
   /**
    * Sub-phase codes start at 100. getString maps DERIVE, COMPARE and TRANSFER but not INITIAL0,
    * which prints as "undefined".
    */
   public static final int INITIAL0 = 100;
   public static final int DERIVE   = 101;
   public static final int COMPARE  = 102;
   public static final int TRANSFER = 103;

   /**
    * These two labels have no int code, so getString never returns them.
    */
   public static final String TASKCANCELLED_STR = "task-cancel";
   public static final String TASKBLOCKED_STR = "task-blocked";

   protected int fPreviousPhase;
   protected int fPhase;
   protected int fPreviousSubPhase;
   protected int fSubPhase;
   /**
    * Stays TASKDONE until the first failure, then becomes TASKFAILED. The nextPhase methods read
    * it to pick the success or failure table.
    */
   protected int fFinalStateToBe;
   protected boolean fRedirected;
   protected int fOriginatingFailState;
   protected Vector fHistory = null;
   protected TMonitor fMonitor = null;
   protected Date fStartTime;
   protected Date fEndTime;
   /**
    * Stays 0 until markEndTime runs; getElapsedTime uses that 0 to mean the task is still running.
    */
   protected long fElapsedTime;
   protected java.util.Map fAttrs;
   protected String fLogFilepath;
   protected TLogger fLogger;
   private   int    fStateData;

   protected boolean fFailedQuorumLeg = false;
   protected boolean fOdddLeg = false;

//======= CONSTRUCTOR METHODS =======================================
   public TPhasedTask()
   {
      // initialize can be overridden and runs from this constructor. An override therefore
      // executes before the subclass's own field initializers have run.
      initialize();
   }

//======= INSTANCE METHODS ==========================================


   protected void initialize()
   {
      fPreviousPhase = UNDEFINED;
      fPhase = INITIAL;
      fPreviousSubPhase = UNDEFINED;
      fSubPhase = UNDEFINED;
      fElapsedTime = 0;
      fHistory = new Vector();
      // The history always starts with an entry for "initial", before any transition.
      fHistory.addElement(new THistoryEntry( currentPhaseStr(), null ));
      fMonitor = null;
      fStateData = UNDEFINED;
      fFinalStateToBe = TASKDONE;
      fRedirected = false;
   }

   protected void markStartTime()
   {
      fStartTime = new Date();
   }

   protected void markEndTime()
   {
      fEndTime = new Date();
      if(fStartTime != null) 
      {
         fElapsedTime = fEndTime.getTime() - fStartTime.getTime();
      }
   }

   public Date getStartTime() 
   {
      return fStartTime;
   }

   public Date getEndTime() 
   {
      return fEndTime;
   }

   public long getElapsedTime()
   {
      if(fElapsedTime != 0)
      {
         return fElapsedTime;
      }
      // While the task is running, this measures from fStartTime to now, so markStartTime must
      // have been called first. If the task ran for exactly 0 ms, this line is also reached after
      // it ended.
      return (new Date().getTime() - fStartTime.getTime());
   }

   public Vector getHistory()
   {
      return fHistory;
   }

   public void addToHistory(THistoryEntry historicalEvent)
   {
      if(fHistory != null)
      {
         fHistory.addElement(historicalEvent);         
      }
   }

   public java.util.Map getAttrs()
   {
      return fAttrs;
   }

   public String getLogFilepath()
   {
      return fLogFilepath;
   }

   public TLogger getLogger()
   {
      return fLogger;
   }

   /**
    * log adds no newline; logln adds "\n", and println on standard output adds one more; logBln
    * puts the newline before the header. Every variant flushes fLogger after writing to it.
    */
   public void log(String msgnum, String msg)
   {
      if(fLogger != null)
      {
         fLogger.debugEvent( 
              TLogUtil.msgHeader(TLogUtil.ENG,msgnum) + msg );
         fLogger.flushAll();
      } else {
         System.out.print( 
              TLogUtil.msgHeader(TLogUtil.ENG,msgnum) + msg );
      }
   }

   public void log(String msg)
   {
      if(fLogger != null)
      {
         fLogger.debugEvent( 
              TLogUtil.msgHeader(TLogUtil.ENG,"") + msg );
         fLogger.flushAll();
      } else {
         System.out.print( 
              TLogUtil.msgHeader(TLogUtil.ENG,"") + msg );
      }
   }

   public void logln(String msgnum, String msg)
   {
      if(fLogger != null)
      {
         fLogger.debugEvent( 
              TLogUtil.msgHeader(TLogUtil.ENG,msgnum) + msg + "\n" );
         fLogger.flushAll();
      } else {
         System.out.println( 
              TLogUtil.msgHeader(TLogUtil.ENG,msgnum) + msg + "\n" );
      }
   }

   public void logln(String msg)
   {
      if(fLogger != null)
      {
         fLogger.debugEvent( 
              TLogUtil.msgHeader(TLogUtil.ENG,"") + msg + "\n" );
         fLogger.flushAll();
      } else {
         System.out.println( 
              TLogUtil.msgHeader(TLogUtil.ENG,"") + msg + "\n" );
      }
   }

   public void logBln(String msgnum, String msg)
   {
      if(fLogger != null)
      {
         fLogger.debugEvent( 
              "\n" + TLogUtil.msgHeader(TLogUtil.ENG,msgnum) + msg );
         fLogger.flushAll();
      } else {
         System.out.println( 
              "\n" + TLogUtil.msgHeader(TLogUtil.ENG,msgnum) + msg );
      }
   }

   public void logBln(String msg)
   {
      if(fLogger != null)
      {
         fLogger.debugEvent( 
              "\n" + TLogUtil.msgHeader(TLogUtil.ENG,"") + msg );
         fLogger.flushAll();
      } else {
         System.out.println( 
              "\n" + TLogUtil.msgHeader(TLogUtil.ENG,"") + msg );
      }
   }

   /**
    * Sends the same message through TLogUtil and then through this task's own log path.
    */
   public void logBoth(String msgnum, String message)
   {
      TLogUtil.log(TLogUtil.ENG, msgnum, message);
      log(msgnum, message);
   }

   public void logBoth(String message)
   {
      TLogUtil.log(TLogUtil.ENG, "", message);
      log("", message);
   }

   public void loglnBoth(String msgnum, String message)
   {
      TLogUtil.logln(TLogUtil.ENG, msgnum, message);
      logln(msgnum, message);
   }

   public void loglnBoth(String message)
   {
      TLogUtil.logln(TLogUtil.ENG, "", message);
      logln("", message);
   }

   public void logBlnBoth(String msgnum, String message)
   {
      TLogUtil.logBln(TLogUtil.ENG, msgnum, message);
      logBln(msgnum, message);
   }

   public void logBlnBoth(String message)
   {
      TLogUtil.logBln(TLogUtil.ENG, "", message);
      logBln("", message);
   }

   public int originatingFailState()
   {
      return fOriginatingFailState;
   }

   /* Returns the final state the task is heading for. */
   public int finalStateToBe()
   {
      return fFinalStateToBe;
   }

   public void setFinalStateToBe(int finalStateToBe)
   {
      // Only the first switch from TASKDONE to TASKFAILED records the phase. nextPhase calls this
      // before it moves fPhase, so a failure during DOTASK stores DOTASK, and later failures keep
      // that value.
      if((finalStateToBe == TASKFAILED) && (fFinalStateToBe == TASKDONE))
      {
         fOriginatingFailState = currentPhase();
      }
      fFinalStateToBe = finalStateToBe;
   }

   public void setRedirected( boolean flag )
   {
      fRedirected = flag;
   } 

   public boolean redirected()
   {
      return fRedirected;
   }
   protected void setPhase(int phase)
   {
      // Jumps straight to any phase and adds no history entry, unlike nextPhase.
      fPreviousPhase = fPhase;
      fPhase = phase;
   }
  
   public int currentPhase()
   {
      return fPhase;
   }

   public int previousPhase()
   {
      return fPreviousPhase;
   }

   public String currentPhaseStr()
   {
      return getString(fPhase);
   }

   public String previousPhaseStr()
   {
      return getString(fPreviousPhase);
   }
 
   /**
    * Any code not listed, including UNDEFINED and INITIAL0, gives UNDEFINED_STR.
    */
   public String getString(int code)
   {
      switch(code)
      {
         case INITIAL:
            return INITIAL_STR;
         case SETUP:
            return SETUP_STR;
         case AWAITING_DOTASK:
            return AWAITING_DOTASK_STR;
         case DOTASK:
            return DOTASK_STR;
         case AWAITING_COMMIT:
            return AWAITING_COMMIT_STR;
         case COMMIT:
            return COMMIT_STR;
         case AWAITING_ROLLBACK:
            return AWAITING_ROLLBACK_STR;
         case ROLLBACK:
            return ROLLBACK_STR;
         case AWAITING_CLEANUP:
            return AWAITING_CLEANUP_STR;
         case CLEANUP:
            return CLEANUP_STR;
         case TASKDONE:
            return TASKDONE_STR;
         case TASKFAILED:
            return TASKFAILED_STR;
         case DERIVE:
            return DERIVE_STR;
         case COMPARE:
            return COMPARE_STR;
         case TRANSFER:
            return TRANSFER_STR;
      }
      return UNDEFINED_STR;
   }

   /*
      Advances fPhase to the state that follows the current one after a failure.
   */
   private void nextStateOnFailure()
   {

      // A failure in DOTASK then runs AWAITING_ROLLBACK, ROLLBACK, AWAITING_CLEANUP, CLEANUP,
      // TASKFAILED. A failure in SETUP skips rollback and goes to AWAITING_CLEANUP. Phases not
      // listed, such as TASKDONE or the sub-phase codes, stay unchanged.
      switch(fPhase)
      {
         case INITIAL:
            fPhase = TASKFAILED;
            break;
         case SETUP:
            fPhase = AWAITING_CLEANUP;
            break;
         case AWAITING_DOTASK:
            fPhase = CLEANUP;
            break;
         case DOTASK:
            fPhase = AWAITING_ROLLBACK;
            break;
         case AWAITING_COMMIT:
            fPhase = ROLLBACK;
            break;
         case COMMIT:
            fPhase = AWAITING_ROLLBACK;
            break;
         case AWAITING_CLEANUP:
            fPhase = CLEANUP;
            break;
         case CLEANUP:
            fPhase = TASKFAILED;
            break;
         case AWAITING_ROLLBACK:
            fPhase = ROLLBACK;
            break;
         case ROLLBACK:
            fPhase = AWAITING_CLEANUP;
            break;
         case TASKFAILED:
            // Already in failed state
            return;
      }
   }

   /* Advances fPhase to the state that follows the current one after a success. */
   private void nextStateOnSuccess()
   {
      switch(fPhase)
      {
         case INITIAL:
            fPhase = SETUP;
            break;
         case SETUP:
            fPhase = AWAITING_DOTASK;
            break;
         case AWAITING_DOTASK:
            fPhase = DOTASK;
            // A new TMonitor is created each time DOTASK is entered. The history entry added by
            // nextPhase for DOTASK refers to it.
            fMonitor = new TMonitor();
            break;
         case DOTASK:
            fPhase = AWAITING_COMMIT;
            break;
         case AWAITING_COMMIT:
            fPhase = COMMIT;
            break;
         case COMMIT:
            fPhase = AWAITING_CLEANUP;
            break;
         case AWAITING_CLEANUP:
            fPhase = CLEANUP;
            break;
         case CLEANUP:
            fPhase = TASKDONE;
            break;
         case TASKFAILED:
            // Already in failed state
            return;
      }
   }


   protected void nextPhase(int status)
   {
      fPreviousPhase = fPhase;
      // A non-negative status counts as success only if no earlier step failed. For example, a
      // DOTASK failure (-1) leads to AWAITING_ROLLBACK, and the next call with status 0 still
      // moves to ROLLBACK.
      if((status >= 0) && (finalStateToBe() != TASKFAILED))
      {
         // Assume success OK 
         nextStateOnSuccess();
      } else {
         setFinalStateToBe(TASKFAILED);
         nextStateOnFailure();
      }

      // record the new phase in the history 
      if(currentPhase() == DOTASK)
      {
         fHistory.addElement(new THistoryEntry( currentPhaseStr(), fMonitor ));
      } else {
         fHistory.addElement(new THistoryEntry( currentPhaseStr(), null ));
      }
   }


   private void nextNonWaitStateOnFailure()
   {
     
      // DOTASK or COMMIT fails to ROLLBACK, then CLEANUP, then TASKFAILED. The AWAITING_ states
      // are not in this table, so they stay unchanged.
      switch(fPhase)
      {
         case INITIAL:
            fPhase = TASKFAILED;
            break;
         case SETUP:
            fPhase = CLEANUP;
            break;
         case DOTASK:
            fPhase = ROLLBACK;
            break;
         case COMMIT:
            fPhase = ROLLBACK;
            break;
         case CLEANUP:
            fPhase = TASKFAILED;
            break;
         case ROLLBACK:
            fPhase = CLEANUP;
            break;
         case TASKFAILED:
            // Already in failed state
            return;
      }
   }

   /**
    * INITIAL goes to SETUP, then DOTASK, COMMIT, CLEANUP, TASKDONE. Unlike nextStateOnSuccess,
    * this creates no TMonitor.
    */
   private void nextNonWaitStateOnSuccess()
   {
      switch(fPhase)
      {
         case INITIAL:
            fPhase = SETUP;
            break;
         case SETUP:
            fPhase = DOTASK;
            break;
         case DOTASK:
            fPhase = COMMIT;
            break;
         case COMMIT:
            fPhase = CLEANUP;
            break;
         case CLEANUP:
            fPhase = TASKDONE;
            break;
         case TASKFAILED:
            // Already in failed state
            return;
      }
   }

   public void nextNonWaitPhase(int status)
   {
      fPreviousPhase = fPhase;
      if((status >= 0) && (finalStateToBe() != TASKFAILED))
      {
         nextNonWaitStateOnSuccess();
      }
      else
      {
         setFinalStateToBe(TASKFAILED);
         nextNonWaitStateOnFailure();
      }

      // record the new phase in the history 
      if(currentPhase() == DOTASK)
      {
         fHistory.addElement(new THistoryEntry( currentPhaseStr(), fMonitor ));
      } else {
         fHistory.addElement(new THistoryEntry( currentPhaseStr(), null ));
      }
   }


   public void setQuorumFailedLeg()
   {
       fFailedQuorumLeg = true;
   }

   /**
    * Besides setting the flag, writes a marker line through both log paths.
    */
   public void setOdddLeg()
   {
       fOdddLeg = true;

       loglnBoth("********* In setOdddLeg********* ");
   }

}
