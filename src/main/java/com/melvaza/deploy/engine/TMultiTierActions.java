package com.melvaza.deploy.engine;

import EDU.oswego.cs.dl.util.concurrent.Latch;

import com.melvaza.deploy.util.TLogUtil;

/**
 * A runnable helper class that holds the wait on the multiTier latch. 
 * 
 */
public
class TMultiTierActions implements Runnable
{
    private TMacroDeploy fSession;
	private Latch fMultiTierLatch; 
	private Latch fProceedLock;


	public
	TMultiTierActions( TMacroDeploy session, Latch multiTierLatch , Latch proceedLock)
	{
	    this.fSession = session;
		this.fMultiTierLatch = multiTierLatch;
		this.fProceedLock = proceedLock;
	}	// cstr

    public 
    void 		run() 
    {
        fSession.log(" Inside the TMultiTierActions run method ");
		// The entered flag is set before the proceed lock is released, so whoever waits on that
		// lock sees it already set.
		fSession.setEnteredMultiBarrier();
		if (fProceedLock != null )
		{
				fProceedLock.release();
				
		}

		fSession.log(" After fProceed Lock release ");
		// Block until the multiTier latch is released
		if( fMultiTierLatch != null )
		{
			try
			{
				// Blocks until the latch is released. Once released it never blocks again. If
				// interrupted, it logs and returns without waiting.
				fMultiTierLatch.acquire();			
			}
			catch( InterruptedException e )
			{
				fSession.log(" Exception from acquire for multiTier "+e.getMessage()+"\n"+TLogUtil.stackTrace(e));
			}
		}
    }
}	// class TMultiTierActions
