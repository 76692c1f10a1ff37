/*
 * Keeps the engine's registered listeners and a run flag, with every method synchronized on the
 * engine itself. addListener registers and starts a listener; removeListener stops one, and the
 * protected stop() stops all of them and closes the shared TReThread pool. shutdown() only clears
 * the flag that isRunning() reports. Work-item status comes from the running TReThread threads,
 * not from the listener list.
 */
package com.melvaza.listener100.engine;

import com.melvaza.listener100.management.TListenerStatus;
import com.melvaza.listener100.management.TStatus;
import com.melvaza.log.TLogger;

import java.util.Vector;

/**
 * Main listener engine.
 *
 */
public abstract class TEngine implements Runnable
{
    // Data members.
    private Vector fListeners = null;
    protected TLogger fLogger = null;
    protected boolean fKeepRunning = true;

    public TEngine()
    {
        fListeners = new Vector();
    }

    public synchronized void setLogger(TLogger logger)
    {
        fLogger = logger;
    }

    public synchronized void shutdown()
    {	       
        fKeepRunning = false;
    }

    protected synchronized void stop()
    {	    
        removeAllListeners();
        TReThread.CloseAll();
    }

    public synchronized boolean isRunning()
    {
        return fKeepRunning;
    }

    public synchronized void addListener(TListener listener)
    {
        fListeners.add(listener);
        // listen() runs while the engine lock is held, so other engine calls wait until it
        // returns.
        listener.listen();
    }

    public synchronized Vector getAllListeners()
    {
        // Returns the engine's own Vector, not a copy, so callers see later additions and
        // removals.
        return fListeners;
    }

    public synchronized int getListenerCount()
    {
        return fListeners.size();
    }

    /**
     * Stops and removes only the first listener with a matching name. If none matches, current
     * ends as null, the list is left as it is and null is returned. A null name throws
     * NullPointerException.
     */
    public synchronized TListener removeListener(String listenerName)
    {
        int i;
        int count;
        TListener current = null;

        count = fListeners.size(); // If list is empty, do nothing.
        for (i = 0; i < count; i++) 
        {
            current = (TListener) fListeners.get(i);
            if(listenerName.equals (current.getName())) 
            {
                current.stop();
                break;
            }
            current = null;
        }
        fListeners.removeElement(current);
        return (current);
    }

    private synchronized void removeAllListeners()
    {
        int i;
        int count;
        TListener current = null;

        count = fListeners.size(); // If list is empty, do nothing.
        for (i = 0; i < count; i++) 
        {
            current = (TListener) fListeners.get(i);
            current.stop();
        }
        fListeners.removeAllElements();
    }

    public synchronized TListenerStatus[] getListenerStatus()
    {
        TListenerStatus status[] = new TListenerStatus[fListeners.size()];
        for(int i = 0; i < status.length; i++)
        {
            // Each listener's getStatus() must return a TListenerStatus, or this cast throws
            // ClassCastException.
            status[i] = (TListenerStatus)((TListener)(fListeners.get(i))).getStatus();
        }
        return status;
    }

    public synchronized TListenerStatus getListenerStatus(String listenerName)
    {
        TListenerStatus status = null;
        int size;
        TListener currListener;

        size = fListeners.size();	
        for(int i = 0; i < size; i++)
        {
            currListener = ((TListener) fListeners.get(i));
            if(currListener.getName().equals(listenerName))
            {
                status = (TListenerStatus)currListener.getStatus();
                break;
            }	
        }
        return status;
    }

    public synchronized TStatus[] getWorkItemStatus()
    {	
        return TReThread.GetThreadStatus();
    }

    public synchronized TStatus getWorkItemStatus(String workItemName)
    {
        return TReThread.GetThreadStatus(workItemName);
    }
}
