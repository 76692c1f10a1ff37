package com.melvaza.deploy.engine;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/** 
* <P>
* TMacroDeployMgr:  Macro-level Deployment Engine Manager.
* This object is used to hold a reference to 
* active and completed sessions.
*
* 
* 
*/
public class TMacroDeployMgr {
  
    // store current/active sessions, keyed by name
    protected Hashtable fSessions = new Hashtable();
  
    // store completed sessions
    protected TSessionsQueue fCompletedSessions = new TSessionsQueue();

    // store information about pending un-processed xfers
    protected Hashtable fPendingSessions = new Hashtable();
  
    protected boolean fValid = true;

    /** Return state of object instantiation
     * 
     * @return true if object instantiated OK
     */
    public boolean isValid() {
        return fValid;
    } // isValid()

  
    /** Return vector of active sessions.
     * 
     * @return vector of active macro sessions
     */  
    public Vector getActiveSessions() {
    
        // fSessions is protected and could be replaced by a subclass; a null table yields null
        // rather than an empty vector.
        if (fSessions == null)
            return null;
        
        Vector v = new Vector();

        // Holding the table's own lock keeps other threads' put/remove out while iterating, which
        // would otherwise throw ConcurrentModificationException. The returned vector is a
        // snapshot, not a live view.
        synchronized (fSessions) {
        Collection collection = fSessions.values();
        Iterator iter = collection.iterator();

        while (iter.hasNext() ) {
            Object obj = iter.next();
            v.add( obj );
        } // end while
        }

        return v;
    
    } // getActiveSessions()


    /** Return vector of completed job sessions.
     * 
     * @return vector of completed macro sessions
     */  
    public Vector getCompletedSessions() {
    
        return ( fCompletedSessions.getVector() );
    
    } // getCompletedSessions()
    

    /** Set the capacity of the completed job sessions queue.
     * 
     * @param cap  capacity to set the completed job sessions queue
     */  
    public void setCompletedSessionsCapacity(int cap) {
        fCompletedSessions.setCapacity(cap);
    } // setCompletedSessionsCapacity()

    
    /** Return the capacity of the completed job sessions queue.
     * 
     * @return capacity of the queue
     */  
    public int getCompletedSessionsCapacity() {
        return fCompletedSessions.getCapacity();
    } // getCompletedSessionsCapacity()
    
    
    /** Return the current capacity (current size) of the completed job 
     * sessions queue.
     * 
     * @return current size of the queue
     */  
    public int getCompletedSessionsSize() {
        return fCompletedSessions.getSize();
    } // getCompletedSessionsSize()
    
    
    /**
     * Hashtable rejects null keys and values with NullPointerException. A second session under the
     * same key replaces the first.
     */
    protected void addSession(String key, Object sessionObj) {
        TDeploySvrEngine.log("Adding session " + key);
        fSessions.put(key, sessionObj);
    }
    
    protected void removeSession(String key) {
        TDeploySvrEngine.log("Removing session " + key);
        fSessions.remove(key);
    }

    /**
     * Callers treat true as the queue having dropped its oldest entry to make room.
     */
    protected boolean addCompletedSession(String key, Object sessionObj) {
        return fCompletedSessions.add(key, sessionObj);
    }
    

    // Pending = received but not processed by instantiating engine
    protected void addPendingSession(String key, Object sessionObj) {
    
        // Any earlier entry under the same key is discarded; the last session added for a key
        // wins.
        Object obj = fPendingSessions.get(key);
        if (obj != null) {
            fPendingSessions.remove(key);
        }
      
        fPendingSessions.put(key, sessionObj);
      
    } // addPendingSession()
  
  
    // get pending session for key
    protected Object getPendingSession(String key) {
        return fPendingSessions.get(key);
    } // getPendingSession() 

  
}  //  TMacroDeployMgr
