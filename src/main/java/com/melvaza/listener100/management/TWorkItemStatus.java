package com.melvaza.listener100.management;

/**
 * Use subclass of TStatus to publish status of the running Work Item thread. 
 * See TListenerEngineVisitor for processing.  Client applications must implement
 * the abstract visit() method to respond to this status type.
 */

public class TWorkItemStatus extends TStatus {
	/**
     * Constructor for status of TWorkItem.
	 */
    public TWorkItemStatus(String theThreadName) {
		super(theThreadName);
	}

    /**
     * Implementation of the Visitor pattern.
	 * @param visitor TStatusVisitor subclass that has visit() methods.
	 * @see TListenerEngineVisitor
	 */
	public void accept(TStatusVisitor visitor) {
		// The cast makes overload resolution pick visit(TWorkItemStatus). A visitor that is only a
		// TStatusVisitor throws ClassCastException here.
		TListenerEngineVisitor listenVisitor = (TListenerEngineVisitor)visitor;
		listenVisitor.visit(this);
	}	
	
}
