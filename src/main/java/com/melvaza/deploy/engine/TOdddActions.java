/*
 * Checks a session's child tasks at a barrier, then releases a latch so that waiting threads go on
 * only after that check.
 */
package com.melvaza.deploy.engine;

import EDU.oswego.cs.dl.util.concurrent.Latch;

import java.util.Vector;

public class TOdddActions implements Runnable
{
  private TMacroDeploy fSession = null;
  private Latch    fLatch       = null;

  public TOdddActions(TMacroDeploy session, Latch latch)
  {
    fSession = session;
    fLatch = latch;
  }

  /*****************************************************************************
   * Logs the states of the child tasks at the barrier. If any child is headed
   * for final state 11, every child is marked as an ODDD leg.
   ****************************************************************************/
  private int checkChildren()
  {
    int    result  = 0;
    Vector kids    = fSession.getChildTasks();
    boolean failFlag = false;

    fSession.log("States of children at barrier");
    for (int i=0; i<kids.size(); i++)
    {
      TPhasedTask kid = (TPhasedTask)kids.elementAt(i);
      fSession.log("  kid #" + i + ": " + kid.currentPhaseStr());
      
      fSession.log("  kid #" + i + ": " + kid.finalStateToBe());
      if (kid.finalStateToBe() == 11)
      {
        failFlag = true;
      }
    }

    // A second pass is needed so that children already logged before the one reporting 11 are also
    // marked. For example, if only kid #2 of three reports 11, all three get setOdddLeg.
    if (failFlag)
    {
      for (int i=0; i<kids.size(); i++)
      {
        TPhasedTask kid = (TPhasedTask)kids.elementAt(i);
        kid.setOdddLeg();
      }
    }

    return result;
  }

  public void run()
  {
    checkChildren();

    // The release comes after checkChildren, so waiters see every mark already set. With a null
    // latch, nothing is released.
    if (fLatch != null)
    {
      fLatch.release();
    }
  }

}
