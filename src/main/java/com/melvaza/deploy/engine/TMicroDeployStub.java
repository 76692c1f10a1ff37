/*
 * Stands in for the external adapter call of a deployment leg, so engine behaviour can be watched.
 * Each of setup, doTask, commit, cleanup and rollback runs execNextPhase. That method advances the
 * phase, runs jni_deploy (a timed sleep that returns 0), advances the phase again and then waits
 * on fBarrier when one is set. The sleep length is a static shared by every instance and is
 * changed through synchronized static methods.
 */
package com.melvaza.deploy.engine;

import com.melvaza.config100.TDeploymentConfiguration;
import com.melvaza.config100.TExecDeploymentTaskCfg;
import com.melvaza.deploy.adapters.od.TOdSocket;

/**
 * Adapter Stub meant only to stand in for a adapter call to external application.
 * Useful in debugging and inspecting deployment engine behavior.
 * 
 */
public
class TMicroDeployStub extends TMicroDeploy implements Runnable
{
	protected static long fgSleepMs = 2000;

	private TMonitor fMonitor = new TMonitor();

	/**
	 * None of the arguments are kept; only the superclass constructor runs.
	 */
	public
	TMicroDeployStub( String id, TDeploymentConfiguration cfg, TExecDeploymentTaskCfg currDefCfg, TOdSocket onThisFd, Object controlData )
	{
		super();
	}

	protected
	void				nextPhase( int status )
	{
		System.out.println("TMicroDeployStub exiting  "+ currentPhaseStr()+" "+fThread);

		// [2] transition to the next phase of the micro-deploy session
		super.nextPhase( status );

		System.out.println("TMicroDeployStub entering "+ currentPhaseStr()+" "+fThread);
	}

	protected
	void				execNextPhase()
	{
		// nextPhase is called both before and after jni_deploy, so each step method moves the
		// session through two phases.
		nextPhase( fRes );
		
		fRes = jni_deploy( currentPhase(), null, fMonitor, null, fFd );
			
		nextPhase( fRes );

		// Wait here for all legs to finish
		try
		{
			if ( fBarrier != null )
			{
				// An interrupt here is only printed, and the step still returns fRes normally.
				int others = fBarrier.barrier();
				System.out.println("  "+ fThread +" still waiting for "+ others );
			}
		}
		catch( InterruptedException e )
		{
			System.out.println("***ERROR - barrier(): "+ e.getMessage() );
		}
	}

	protected
	int					setup()
	{
		execNextPhase();

		return fRes;
	}

	protected
	int					doTask()
	{
		execNextPhase();

		return fRes;
	}

	protected
	int					commit()
	{
		execNextPhase();

		return fRes;
	}

	protected
	int					cleanup()
	{
		execNextPhase();

		return fRes;
	}

	protected
	int					rollback()
	{
		execNextPhase();

		return fRes;
	}

	/**
	 * Only phase is used, and only for the printout; the method returns 0 even when the sleep is
	 * interrupted, so callers always see success.
	 */
	protected
	int					jni_deploy( int phase, Object phaseData, TMonitor monitor, Object data, Object fd )
	{
		System.out.print( "  STUB jni_deploy    Phase: "+ getString( phase ) );
		System.out.println( " -- Sleeping "+ fgSleepMs +" ms" );

		try
		{
			Thread.sleep( fgSleepMs );
		}
		catch( InterruptedException e )
		{
			System.out.println("***ERROR - Thread sleep: "+ e.getMessage() );
		}

		return 0;
	}

	/**
	 * Every stub shares this value; for example, incrSleep(500) from the starting 2000 gives a
	 * 2500 ms sleep on each call.
	 */
	public static synchronized void		incrSleep( long ticks ) { fgSleepMs += ticks; }

	/**
	 * Sets 1000 ms, which is not the 2000 ms the field starts with.
	 */
	public static synchronized void		resetSleep() { fgSleepMs = 1000; }

	public static synchronized long		getSleepMs() { return fgSleepMs; }

	public static synchronized int		generateId() { fgId++; return fgId; }
}
