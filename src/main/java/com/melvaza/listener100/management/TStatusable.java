package com.melvaza.listener100.management;

/**
 * TStatusable defines the interface expected of an entity that can provide status.
 */

public interface TStatusable {

	//	
	//	Public Interface
	//
	
    /** 
     * Get the Status object for the entity
	 * @return an TStatus object being referenced by the entity.
	 */
    TStatus getStatus();

    /** 
     * Get the name or id for the Statusable object.
	 * @return the name or id for the Statusable object.
	 */
    String getName();

    /** 
     * Set the name or id for the Statusable object.
     * @param newName The name or id for the statusable object.
     */
    void setName(String newName);
    
}
