package com.melvaza.listener100.management;

import java.io.Serializable;

/**
 * The super class for all Status items.  Status is published for the
 * overall listener service and for each work item instance.
 */
public abstract class TStatus implements Serializable {

    /**
     * The name or id for the status.
     */
    private String fName = null;

    /**
     * Constructor taking name or id of status.
     * @param theName the name or id for the status.
     */
    public TStatus(String theName) {
        // No check on theName, so a null name is kept and returned by getName. Subclasses inherit
        // Serializable, so their fields must be serializable too.
        fName = theName;
    }

    /** 
     * Get the name or id of the status.
     * @return fName The name or id for the status.
     */
    public String getName() {
    	return fName;
    }
    
    /**
     * Implements the Visitor pattern.
     * @param visitor TStatusVisitor implementation to provide capabilities
     * to react to TStatus items.
     * @see TStatusVisitor
     */
    public abstract void accept(TStatusVisitor visitor);
    
}
