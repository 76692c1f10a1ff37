/*
 * Works as a one-shot flag: run sets it when the timer fires, and callers poll hasExpired.
 */
package com.melvaza.deploy.engine;

import java.util.TimerTask;

public class TOneShot extends TimerTask
{
  private boolean fExpired = false;

  public TOneShot()
  {
  }

  public boolean hasExpired()
  {
    return fExpired;
  }

  public void setExpired(boolean b)
  {
    fExpired = b;
  }

  public void run()
  {
    fExpired = true;
  }
}
