/*
 * Int codes for deploy phases, 0 meaning unknown; iwdeploy.doIwdeploy takes one as its command and
 * discards the session once CLEANUP has run.
 */
package com.melvaza.deploy.adapters.od;

public interface TPhase
{
  public static final int	UNKNOWN_PHASE    = 0;
  public static final int	SETUP     	   = 1;
  public static final int	DEPLOY    	   = 2;
  public static final int	COMPARE  	   = 3;
  public static final int   PRECOMMIT  	   = 4;
  public static final int   COMMIT    	   = 5;
  public static final int   ROLLBACK  	   = 6;
  public static final int   CLEANUP  	   = 7;
  public static final int   VERIFY  	   = 8;
  public static final int   SYNCH  	   	   = 9;
  public static final int   COMMIT1  	   = 10;
}
