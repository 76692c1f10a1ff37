/*
 * Thread-safe FIFO of string work items guarded by the vector's monitor: AddWorkItem appends an
 * item and notifies one waiter, and NextItem waits until the queue is non-empty, then removes and
 * returns the oldest item.
 */
package com.melvaza.deploy.engine;

import java.util.Vector;

/**
 *  TDbDispatchQueue is a work queue backed by a Vector.
 *  The NextItem method blocks while the queue is empty.
 */
public class TDbDispatchQueue
{


  // *************************************************************************
  // *   constructor                                                         *
  // *************************************************************************


  public TDbDispatchQueue()
  {
       fQueue = new Vector(fInitialQueueSize, fIncrementQueueSize);
  }

  // *************************************************************************
  // *   public methods                                                      *
  // *************************************************************************

  public String NextItem() throws InterruptedException
  {
      String item = null;
      synchronized (fQueue)
      {
          // A while rather than an if, so the emptiness test is repeated after every wake-up
          // before an element is taken.
          while ( fQueue.isEmpty())
            fQueue.wait();
          item = (String) fQueue.firstElement();
          fQueue.removeElement(item);
      }
      return item;
 }


 public void AddWorkItem(String item)
 {
     synchronized ( fQueue )
     {
        fItemNum++;
        fQueue.addElement ( item);
        // notify wakes only one waiting consumer, which matches the one item just added.
        fQueue.notify();
     }
 }


 public boolean IsEmpty()
 {
    return fQueue.isEmpty();
 }


 public int GetQueueSize()
 {
    return fQueue.size();
 }



  // *************************************************************************
  // *   fields                                                              *
  // *************************************************************************

    protected Vector fQueue;
    private int fItemNum = 0;

    /**
     * Starting capacity is 256; when full, the vector grows by 64 slots at a time.
     */
    private static final int fInitialQueueSize = 256;
    private static final int fIncrementQueueSize = 64;

}
