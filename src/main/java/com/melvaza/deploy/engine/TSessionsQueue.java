package com.melvaza.deploy.engine;

import java.util.Hashtable;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Vector;

/**
  * Use TSessionsQueue to keep a max of 50 (default) most recent TDeploySession
  * objects in memory.  Once the cap is reached, we remove the oldest added
  * session before another one can be added.  Buffers of sessions are used
  * for status requests which can come in after a session completed.
  *
  */

public class TSessionsQueue
{
   /**
    * Upper bound on stored sessions. Eviction fires only when the size equals this value exactly,
    * and at most one pair goes per add.
    */
   private   int        fCapacity;
   static final public int kDefaultMaxCapacity = 50;
   /**
    * The list keeps insertion order with the oldest at the head, and the table gives lookup by
    * key. Both must always hold the same keys.
    */
   private   LinkedList fLinkedList = null;
   private   Hashtable  fHashtable = null;

   /**
     * Constructor - uses the default max number of sessions to keep before
     * dropping the oldest ones on the next add.
     */
   public TSessionsQueue()
   {
      this.fCapacity = kDefaultMaxCapacity;
      this.fLinkedList = new LinkedList();
      this.fHashtable = new Hashtable();
   }


   /**
     * Constructor - consumer can explicitly set the max number of sessions to
     * keep before dropping the oldests ones on the next add.
     * @param cap - The capacity for this queue
     */
   public TSessionsQueue(int cap)
   {
      this.fCapacity = cap;
      this.fLinkedList = new LinkedList();
      this.fHashtable = new Hashtable();
   }


   /**
     * Set to a new value - but up to the consumer to know what he's doing.  Note
     * that if the new value is smaller than the existing we don't immediately drop
     * the extra, unless by chance this queue happens to be sitting at the new
     * capacity.
     */
   public void setCapacity(int cap)
   {
      this.fCapacity = cap;
   }


   /**
     * Returns the max number of sessions we cache
     */
   public int getCapacity()
   {
      return this.fCapacity;
   }


   /**
     * Current number of sessions we contain
     */
   public int getSize()
   {
      return this.fLinkedList.size();
   }


   /**
     *  Returns the stored sessions of this queue as a Vector, oldest first
     */
   synchronized public Vector getVector()
   {
      // Builds a new Vector under the lock, so later adds or evictions do not change what the
      // caller got.
      Vector v = new Vector();
      ListIterator iter = this.fLinkedList.listIterator();
      while (iter.hasNext())
      {
         TKeyValuePair kv = (TKeyValuePair) iter.next();
         v.add(kv.getValue());
      }
      return v;
   }


   /**
     *  The order in which we add/update sessions to this queue is in reverse
     *  of how old each session is.  I.e, ensure that we store our sessions in a
     *  fashion where sessions on the tail are the most recent and sessions on
     *  the head are the oldest.  If the key is already assigned, then the assign
     *  is dropped and the session is moved from its current position to the tail.
     *
     *  @param  key - String typically representation of a session ID.
     *  @param  session - the session Object to store (add/update)
     *  @return true - if we had to drop an older session to add the new one.
     */
   protected synchronized boolean add(String key, Object session)
   {
      // The same pair is used to find the old entry and as the new tail. LinkedList.remove matches
      // by equals(), so the old pair is found only through TKeyValuePair's equality.
      TKeyValuePair kv =  new TKeyValuePair(key, session);
      // Hashtable rejects null keys, so a null key throws NullPointerException here before
      // anything changes.
      Object obj = this.fHashtable.get(key);
      if (obj != null) // already in container, now move to tail
      {
         // The old entry is removed before the capacity check. Updating a key while full drops the
         // size from 50 to 49, so nothing is evicted.
         this.fHashtable.remove(key);
         this.fLinkedList.remove(kv);   // O(n) tho
      }

      boolean kickedOutOldest = false;
      int listSize = this.fLinkedList.size();
      if (listSize == fCapacity) // at capacity, now have to dump oldest sessions
      {
         TKeyValuePair firstKV = (TKeyValuePair)this.fLinkedList.removeFirst();
         this.fHashtable.remove(firstKV.getKey());
         kickedOutOldest = true;
      }

      // now add this session to the tail
      this.fHashtable.put(key, session);
      this.fLinkedList.add(kv);
      return kickedOutOldest;
   }
}
