/*
 * Reuses threads to run work items. Start() either creates a thread for this object or pops the
 * newest dormant thread and hands it this object's target, the object then acting as a handle
 * linked through fReThread. After a target returns, its thread leaves fgRunningThreads, joins the
 * dormant pool fgThreads and waits for a new target, Close() or the timeout. fgThreads is also the
 * lock guarding both lists, and CloseAll() clears the global flag and wakes every dormant thread
 * so it exits.
 */
package com.melvaza.listener100.engine;

import com.melvaza.listener100.management.TStatus;
import com.melvaza.log.TLogResourceEvent;
import com.melvaza.log.TLogger;

import java.util.Vector;

/**
 * Reusable thread that runs work items. When a target finishes, the thread
 * waits in a pool of dormant threads until it is handed a new target.
 *
 */
public class TReThread implements Runnable
{
    /**
     * In a handle, the pooled thread running its target; in a pooled thread, the handle it
     * currently serves; null while idle.
     */
    private TReThread fReThread;
    private Thread fThread;

    // The work item run by this thread.
    protected TWorkItem fTarget;

    private static int fgId = 0;
    /**
     * Dormant threads, used last in, first out, and the monitor that guards both lists.
     */
    private static Vector fgThreads = new Vector();
    private static Vector fgRunningThreads = new Vector();
	
    private static boolean fgKeepRunning = true;
    private static int fgTimeout = 0;
    private static TLogger fgLogger = null;

    private static synchronized int GetID()
    {
        return fgId++;
    }

    private static synchronized boolean IsKeepRunning()
    {
        return fgKeepRunning;
    }

    private static synchronized void StopRunning()
    {
        fgKeepRunning = false;
    }


    /**
     * Takes seconds but stores and returns milliseconds: SetTimeout(30) stores 30000 and returns
     * the earlier value, 0 on first use. Values above 2147483 seconds overflow int.
     */
    public static synchronized int SetTimeout(int timeout)
    {
        int ret = fgTimeout;
        fgTimeout = timeout * 1000;
        return ret;
    }

    public static synchronized void SetLogger(TLogger logger)
    {
        fgLogger = logger;
    }

    public static synchronized void CloseAll()
    {
        if (fgLogger != null)
        {
            fgLogger.logEvent(new TLogResourceEvent(reThreadClass == null ? (reThreadClass = classForName("com.melvaza.listener100.engine.TReThread")) : reThreadClass, "CloseAll", "TReThread.CloseAll", 8));
        }
        // The flag is cleared first so woken threads, and threads finishing a target, exit instead
        // of re-entering the pool.
        StopRunning();
        synchronized (fgThreads)
        {
            if (fgThreads != null)
            {
                int threadCount = fgThreads.size();
                int threadIndex;
                TReThread threadElement;

                if (fgLogger != null)
                {
                    fgLogger.logEvent(new TLogResourceEvent(reThreadClass == null ? (reThreadClass = classForName("com.melvaza.listener100.engine.TReThread")) : reThreadClass, "CloseAll", "TReThread.Dormant", 8, new Object[] { new Integer(threadCount)}));
                }
                // Close() nulls each thread's target and wakes it; its run() then finds no target
                // and breaks out.
                for (threadIndex = threadCount; threadIndex > 0; threadIndex--)
                {
                    threadElement = (TReThread) fgThreads.elementAt(threadIndex - 1);
                    threadElement.Close();
                    fgThreads.removeElement(threadElement);
                    threadElement = null;
                }
            }
        }
    }

    public static synchronized int GetThreadCount()
    {
        return fgRunningThreads.size() + fgThreads.size();
    }

    public static TStatus[] GetThreadStatus()
    {
        synchronized (fgThreads)
        {
            int threadCount = fgRunningThreads.size();
            TStatus status[] = new TStatus[threadCount];

            for(int i = 0; i < threadCount; i++)
            {
                status[i] = ((TReThread)fgRunningThreads.get(i)).fTarget.getStatus();
            }
            return status;
        }
    }

    public static TStatus GetThreadStatus(String name)
    {
        synchronized (fgThreads)
        {
            int threadCount = fgRunningThreads.size();
            TReThread current;

            for(int i = 0; i < threadCount; i++)
            {
                current = (TReThread)fgRunningThreads.get(i);
                if(current.fTarget.getName().equals(name))
                {
                    return current.fTarget.getStatus();
                }
            }
            return null;
        }
    }

    public TReThread(TWorkItem target)
    {
        fTarget = target;
    }

    private synchronized void Close()
    {
        fTarget = null;
        notify();
    }

    public synchronized void Start()
    {
        TReThread current = null;

        // Only the first call has an effect; afterwards fThread or fReThread stays set.
        if(fThread == null && fReThread == null)
        {
            synchronized (fgThreads) 
            {
                if(fgThreads.isEmpty())
                {
                    fThread = new Thread (this, new StringBuffer().append("ReThread-").append(GetID()).toString());
                    fThread.start();
                    current = this;
                }
                else
                {
                    fReThread = (TReThread)fgThreads.lastElement();
                    fgThreads.setSize(fgThreads.size()-1);
                    fReThread.Start(this);
                    current = fReThread;
                }
                // The list holds the object that actually runs the target, so for a reused thread
                // it is the pooled thread, not this handle.
                fgRunningThreads.addElement(current);
            }
        }
    }

    protected synchronized void Start(TReThread reThread)
    {
        fReThread = reThread;
        // The target is set before notify() so the thread waking in WaitForTarget finds it
        // non-null and keeps looping.
        fTarget = reThread.fTarget;
        notify();
    }

    public synchronized void Interrupt()
    {
        // The XOR holds only after Start(), when exactly one link is set. A thread owner that is
        // serving another handle has both set, so its own Interrupt() then does nothing.
        if(fTarget != null && (fThread != null ^ fReThread != null))
        {
            if(fThread != null)
            {
                fThread.interrupt();
            }
            else
            {
                fReThread.Interrupt(this);
            }
        }
    }

    protected synchronized void Interrupt(TReThread reThread)
    {
        // The identity check keeps a stale handle from interrupting a thread that has since taken
        // another handle's target.
        if(fTarget != null && reThread == fReThread)
        {
            fThread.interrupt(); 
        }
    }

    protected synchronized void WaitForTarget()
    {
        synchronized (fgThreads)
        {
            fTarget = null;
            fgRunningThreads.removeElement(this);
        }
        fReThread = null;
        // Once stopping, the thread skips the pool and returns at once with no target, so run()
        // exits.
        if (IsKeepRunning())
        {
            synchronized (fgThreads) 
            {
                fgThreads.addElement(this);
            }
            try
            {
                // wait releases this monitor so Start(TReThread) or Close() can enter and notify;
                // a timeout of 0 waits without limit.
                wait(fgTimeout);
            }
            catch(InterruptedException ie)
            {
                // run() takes this thread out of the pool when no target came
            }
        }
    }

    public void run()
    {
        while (IsKeepRunning())
        {
            try 
            {
                fTarget.run();
            }
            catch(RuntimeException ex)
            {
                ex.printStackTrace();
            }
            WaitForTarget();
            // Leave the pool outside this thread's monitor: Start() holds fgThreads while it takes that monitor
            synchronized (fgThreads)
            {
                // A null target after waking means timeout, interrupt, Close() or stopping;
                // removing an element already taken out by CloseAll() changes nothing.
                if (fTarget == null)
                {
                    fgThreads.removeElement(this);
                    break;
                }
            }
        }
        if (fgLogger != null)
        {
            fgLogger.logEvent(new TLogResourceEvent(getClass(), "run", "TReThread.ThreadExit", 8, new Object[] { fThread.getName()}));
        }
    }

    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    static Class reThreadClass;
}
