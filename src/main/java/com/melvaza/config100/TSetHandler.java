package com.melvaza.config100;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

/**
 * Helper class to be used by Hashmap methods that want to walk a set in the configuration process
 * as well as for other methods that do other object specific processing.
 * This class saves an Iterator and returns objects during the walking of a set.
 */
public class TSetHandler implements Serializable
{

    //the key iterator set value used to reference keys to objects in the wrapped set object
    protected Iterator fIt;

    //the key set object in a wrapped storage set object
    protected Set fSet;

    // hold generic obj
    protected Object fObj;


    /**
     * Constructor override that sets up the helper environment for the provided hash map.
     * Saves a local instance of key set iterator.  If parm is null, then iterators are set to null.
     *
     * @param hash    - a map object to walk through
     */
    public TSetHandler(
            HashMap hash) {
        //set to null since working with set
        if (hash == null) {
            // With a null map every field is null: hasMore is false, getNextValue returns null and
            // size returns 0.
            fSet = null;
            fIt = null;
            fObj = null;
            return;
        }

        //initialize wrapped set object and iterator
        fSet = hash.keySet();
        // Iterates the live key set. Changing the map during a walk can throw
        // ConcurrentModificationException.
        fIt = fSet.iterator();
        // The map is kept so that values can be fetched by the keys from fIt.
        fObj = hash;

    }


     /**
     * Constructor override that sets up the helper environment for the provided Vectory object.
     * Saves a local instance of iterator.  If parm is null, then iterators are set to null.
     *
     * @param vec    - a vector object from which to get iterator
     */
    public TSetHandler(
            Vector vec) {
        //set to null since working with vector
        if (vec == null) {
            fSet = null;
            fIt = null;
            fObj = null;
            return;
        }

        //initialize wrapped set object and iterator
        fSet = null;
        // fSet stays null in vector mode, and fIt walks elements in index order.
        fIt = vec.iterator();
        fObj = vec;

    }


     /**
     * Constructor override that sets up the helper environment for the provided Enumeration object.
     * Give additional enumeration support to keep consistent with handler interface.
     * If parm is null, then enum is set to null.
     *
     * @param fObj    - an enumeration object that has been provided
     */
    public TSetHandler(
            Enumeration fObj) {
        //set to null since working with set
        if (fObj == null) {
            fSet = null;
            fIt = null;
            this.fObj = null;
            return;
        }

        //initialize wrapped object for enumeration
        fSet = null;
        // Enumeration mode has no iterator; the enumeration itself is advanced by hasMore and
        // getNextValue.
        fIt = null;
        this.fObj = fObj;

    }


    /**
     * Used to see if the wrapped set value set contains a reference to
     * the provided value.
     *
     * @return true if the set contains the given value.
     */
    public boolean containsValue(String value) {
        // Always false for an enumeration.
        if (isHash()) {
            if (((HashMap) fObj).containsValue(value)) {
                return true;
            }
        } else if (isVector()) {
            if (((Vector) fObj).contains(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the string representation of the next key of a wrapped hash map.
     *
     * @return the next key as a string, or null when there is none.
     */
    public String getNextKey() {
        // getNextKey and getNextValue share fIt, so each call advances it. Calling getNextKey and
        // then getNextValue returns the value of the second key, not the first.
        if (isHash() && fIt.hasNext()) {
            //load and get the string representation of object
            Object obj = fIt.next();
            // A null key, which HashMap permits, returns null just as the end of the walk does.
            if (obj != null) {
                return obj.toString();
            }
        }
        return null;
    }


    /**
     * Used to allow the consumer of this handler to retrieve the next
     * walked element value in the list.  At the end of the list this method
     * returns null.
     *
     * @return the next walked element in the set
     */
    public Object getNextValue() {
        //the next value is the one in the list for the set key
        if (isHashOrVector()) {
            // Returns null both at the end and for a null value, so callers should stop on
            // hasMore, not on null.
            if (fIt.hasNext()) {
                //the set is a hash
                if (fObj instanceof HashMap) {
                    //refer to the next key and return the pointed to value
                    return ((HashMap) fObj).get(fIt.next());
                } else  //the set is a vector
                if (fObj instanceof Vector) {
                    // Vector elements are returned directly, and a null element also reads as
                    // null.
                    return (fIt.next());
                }
            }
        } else if (isEnum()) {
            // Consumes the caller's enumeration.
            if (((Enumeration) fObj).hasMoreElements()) {
                //return the next enumerated element
                return (((Enumeration) fObj).nextElement());
            }
        }
        return null;
    }


    /**
     * Return the associated value for the given key.
     *
     * @return  the associated value for given key
     */
    public Object getValueByKey(
            Object key) {

        if (isHash()) {
            return ((HashMap) fObj).get(key);
        }
        return null;
    }


    /**
     * Used to see if the wrapped set key set contains a reference to
     * the provided object.
     *
     * @return true if the set contains the given reference key.
     */
    public boolean hasKey(
            Object key) {

        //does set contain the object key
        if (isHash()) {
            return ((HashMap) fObj).containsKey(key);
        }
        return false;
    }


    /**
     * Used to see if the wrapped set has more objects.
     *
     * @return true if the set iterator has more objects.
     */
    public boolean hasMore() {
        boolean hasMore = false;
        if (isHashOrVector()) {
            hasMore = fIt.hasNext();
        } else if (isEnum()) {
            hasMore = ((Enumeration) fObj).hasMoreElements();
        }
        return hasMore;
    }


    /**
     * Return the size of the wrapped set.
     *
     * @return  count of items in the wrapped set
     */
    public int size() {
        if (isHash()) {
            return (((HashMap) fObj).size());
        } else if (isVector()) {
            return (((Vector) fObj).size());
        } else {
            // An enumeration always reports 0, whatever elements remain.
            return 0;
        }
    }

    private boolean isHashOrVector()
    {
        return isHash() | isVector();
    }


    private boolean isHash()
    {
        if ((fObj != null) && (fObj instanceof HashMap))
        {
            return true;
        }
        return false;
    }

    private boolean isVector()
    {
        if ((fObj != null) && (fObj instanceof Vector))
        {
            return true;
        }
        return false;
    }

    private boolean isEnum()
    {
        if ((fObj != null) && (fObj instanceof Enumeration))
        {
            return true;
        }
        return false;
    }
}
