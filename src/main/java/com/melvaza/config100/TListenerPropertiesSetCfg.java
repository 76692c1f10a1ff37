package com.melvaza.config100;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Name-keyed set of TListenerPropertiesCfg objects. The constructor always creates the map, so the
 * accessors never see a null field.
 */
public class TListenerPropertiesSetCfg extends TDeployBaseCfg implements Serializable {

	protected static final boolean kDEBUG = false;
	
	HashMap fListenerPropertiesHash;
	
	/** Construct from nothing.
	 */
	public TListenerPropertiesSetCfg() {
		
		// call default super class constructor.
		super();
		
		// initialize the listener properties hashmap.
		if (fListenerPropertiesHash == null) {
			// Initial capacity 10 with load factor 10, so buckets average about ten entries before
			// the table grows.
			fListenerPropertiesHash = new HashMap(10,10);
		} // if
	} // TListenerPropertiesSetCfg();

	/** {@inheritDoc} */
	public String toString() {
		StringBuffer buf = new StringBuffer();;

		if (!isValid()) {
			buf.append("        (invalid listener properties set configuration)");
		} else {
			// A valid set prints as a newline followed by the formatted map contents.
			buf.append("\n" + TSetFormatter.setToString(getListenerPropertiesSet()));
		} // if !isValid()
		return buf.toString();
	} // toString()
	
	/** Get this object's listener properties set.
	 * 
	 * @return HashMap associated with the listener properties
	 * set.
	 */
	public HashMap getListenerPropertiesSet() {
		// Returns the live map, not a copy, so changes made through it change this set.
		return fListenerPropertiesHash;
	} // getListenerPropertiesSet()
	
	/** Determine if the listener properties set is empty
	 * 
	 *  @return true if this set is empty, false otherwise.
	 */
	public boolean isEmpty() {
		return getListenerPropertiesSet().isEmpty();
	} // isEmpty();
	
	/** Get a listener properties configuration object with a certain name
	 * 
	 *  @param name key into {@link #fListenerPropertiesHash} that will
	 *          produce the desired {@link TListenerPropertiesCfg} object.
	 *  @return the matching object, or null if there is none.
	 */
	public TListenerPropertiesCfg getListenerByName(String name) {
		
		// sanity check.
		if (isEmpty() || !getListenerPropertiesSet().containsKey(name)) {
			// Returns null for an empty set or an unknown name, and also for a name mapped to
			// null.
			return null;
		} // if
		
		return (TListenerPropertiesCfg) (getListenerPropertiesSet().get(name));
	} // getListenerByName()

	/** Add a {@link TListenerPropertiesCfg} configuration object with the 
	 *  given name to {@link #fListenerPropertiesHash}
	 *  
	 *  @param name key to us in adding this new listener properties configuration
	 *         object to the listener properties set.
	 *  @return the previous listener properties object associated with
         *         name, or null if there was no mapping for name. (A null
         *         return can also indicate that the map previously associated
         *         null with name.
	 */
	public TListenerPropertiesCfg put(String name, TListenerPropertiesCfg lp) {
		
		// Replaces any existing entry with the same name. HashMap accepts a null name and a null
		// value.
		return (TListenerPropertiesCfg) fListenerPropertiesHash.put(name, lp);
	} // put();
	
} // TListenerPropertiesSetCfg
