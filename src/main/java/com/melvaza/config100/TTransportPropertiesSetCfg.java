package com.melvaza.config100;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
   Configuration options related to a transport property.
   @ For Internal Use Only (FIUO)
*/
public class TTransportPropertiesSetCfg extends TDeployBaseCfg implements Serializable
{
    protected static final boolean kDEBUG = false;
    HashMap fTransportPropertiesHash;

    /**
       No args constructor.
    */
    public TTransportPropertiesSetCfg() { 
	if(fTransportPropertiesHash == null) {
	    // HashMap rounds the capacity of 10 up to 16; with a load factor of 10 the table does not
	    // grow until it holds more than 160 entries. Lookups still work, buckets just get longer.
	    fTransportPropertiesHash = new HashMap(10,(float)10.0);
	}
    }


    /**
       @returns a string representation of this object.
    */
    public String toString() {
	StringBuffer buf = new StringBuffer();
	if(!isValid()) {
	    buf.append("        (invalid " + "transport properties set" + " configuration)");
	} else {
	    buf.append(TSetFormatter.setToString(getTransportPropertiesSet()));
	}
	return buf.toString();
    }

    /**
       @returns the transport set.
    */
    public HashMap getTransportPropertiesSet() {
	// Returns the live map, not a copy; changes made through it change this set.
	return fTransportPropertiesHash;
    }

    /**
       @returns true if the configured transport set is
       empty, otherwise false;
    */
    public boolean isEmpty() { 
	return getTransportPropertiesSet().isEmpty(); 
    }

    /**

       @returns the first transport configuration object found in the
       transport set, or null if the set is empty;
    */
    public TTransportPropertiesCfg getFirstTransportCfg() {
	if (!isEmpty()) {

	    // HashMap has no defined key order, so the first key here is not necessarily the first one
	    // added.
	    Set fHashSet = getTransportPropertiesSet().keySet();
	    Iterator fIterator = fHashSet.iterator();
	    if (fIterator.hasNext()) {
		String name = (String) fIterator.next();
		return getTransportByName(name);
	    }
	}
	return null;
    }

    /**
       @returns the named transport configuration object, or null if a transport
       named by <code>name</code> is not found
    */
    public  TTransportPropertiesCfg getTransportByName(String name) {
	if(
	   (!isEmpty()) && 
	   (getTransportPropertiesSet().containsKey(name))
	   ) {
	    return (TTransportPropertiesCfg)getTransportPropertiesSet().get(name);
	}
	return null;
    }

    /**
       Adds the <code>com.melvaza.config100.TTransportPropertiesCfg</code>
       object <code>lp</code> to the hashmap. 
       @param name Name of transport property.
       @param lp <code>com.melvaza.config100.TTransportPropertiesCfg</code>
       object to add to transport properties set.
       @returns the previous value associated with key name, or null if there was no
       mapping for key. (A null return can also indicate that the map
       previously associated null with key name.)
    */
    public TTransportPropertiesCfg put(String name, TTransportPropertiesCfg lp) {
	// A second put under the same name replaces the earlier transport and returns it.
	return (TTransportPropertiesCfg) fTransportPropertiesHash.put(name, lp);
    }

}
