package com.melvaza.deploy.archive;

import java.util.HashMap;
import java.util.Stack;

/*
 * Generic Object Pool with following properties:
 * - pre-creates objects
 * - creates new objects as need
 * - doesn't create more than 'maxObjects'
 * - replaces released objects older than maxLife with new ones
 * 
 * Note: Objects are owned by this pool are valid only
 * between calls to 'get' and 'release'
*/
public class TObjectPool
{
  private final TObjectLifeCycleManager lcm;
  private final Object[] creationArgs;
  private int maxObjects ;
  private int warmObjects ;
  private int idleTime;
  private int maxLife;
  private Stack idleObjects = new Stack();
  private HashMap activeObjects = new HashMap();
  
  
  public TObjectPool(TObjectLifeCycleManager lcm,
                     Object[]                creationArgs, 
                     int                maxObjects,
                     int                warmObjects,
                     int                idleTime,
                     int                maxLife)
  {
    this.lcm = lcm;
    this.creationArgs = creationArgs;
    // The limit is raised to at least warmObjects so every pre-created object fits.
    this.maxObjects = Math.max(maxObjects, warmObjects);
    this.warmObjects = warmObjects;
    this.idleTime = idleTime;
    this.maxLife = maxLife;
    // Warm objects are created here, in the constructor. A creation failure only surfaces on a
    // later get.
    for (int i = 0; i < warmObjects; i++)
    {
      addObject();  
    }
  }

  private void addObject()
  {
    Entry entry = new Entry(lcm.create(creationArgs),
                           System.currentTimeMillis());
    idleObjects.push(entry);
  }
  
  /**
   * Blocks while all maxObjects are checked out. Returns null if the wait is interrupted. Idle
   * objects come off a stack, so the most recently released one is reused first.
   */
  public synchronized Object get() throws TPoolException
  {
    try
    {
      while (idleObjects.isEmpty())
      {
        if (activeObjects.size() >= maxObjects)
        {
          // busy; wait for someone to call 'release'
          wait();
        }
        else
        {
          // no idle objects, but we can create more
          addObject();  // loop again and get one
        }
      }
    }
    catch (InterruptedException e)
    {
      return null;
    }

    Entry e = (Entry)idleObjects.pop();
    // A failed creation is popped and not put back, so the next get can try to create again.
    if (e.object instanceof Throwable)
    {
      throw new TPoolException("Object creation error ", (Throwable)e.object);
    }

    // Active objects are keyed by the object itself, so its equals and hashCode decide which entry
    // release finds.
    activeObjects.put(e.object, e);
    return e.object;
  }
 
  public synchronized void release(Object obj)
  {
    // Objects that get did not hand out are ignored here.
    if(activeObjects.get(obj) != null)
    {
      Entry e = (Entry)activeObjects.remove(obj);
      e.timeReleased = System.currentTimeMillis();
      // maxLife is in milliseconds, measured from timeCreated. A value of zero or less turns
      // replacement off.
      if (maxLife > 0 && (e.timeReleased - e.timeCreated) > maxLife)
      {
        // object is too old! Destroy it and create a new one.
        lcm.dispose(e.object);
        e.object = lcm.create(creationArgs);
      }
      // add it to the idle list
      idleObjects.push(e);
    }
    // Wakes one thread waiting in get, matching the single object just returned. It runs even when
    // nothing was added.
    notify();    
  }

  /**
   * Bookkeeping for one pooled object. Equality uses the object and its creation time. The hash
   * uses the creation time masked to be non-negative.
   */
  protected static class Entry
  {
    public long timeCreated;
    public Object object;
    public long timeReleased;

    protected Entry(Object obj, long time)
    {
      timeCreated = time;
      object = obj;
      timeReleased = time;
    }

    public boolean equals(Object obj)
    {
      if (obj instanceof Entry)
      {
        Entry other = (Entry)obj;
        return (object.equals(other.object)) && (timeCreated == other.timeCreated);
      }
      else
      {
        return false;
      }
    }

    public int hashCode()
    {
      return (int) timeCreated & 0x7FFFFFFF; // non-negative
    }
  }
}
