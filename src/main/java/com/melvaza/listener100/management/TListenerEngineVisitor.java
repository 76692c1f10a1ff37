package com.melvaza.listener100.management;

/**
 * The TListenerEngine implementation of the Visitor.  
 * (see Visitor pattern, Gamma et. al.) It is used to allow clients to provide their own
 * Visitor implementations to react to different TStatus classes.
 */
public interface TListenerEngineVisitor extends TStatusVisitor {
	
	/** Process TStatus.
	 * @param status TStatus object, representing generic status of TListenerEngine 
	 * @see TStatus
	 */
	void visit(TStatus status);
	/** Process TStatus subclass, TWorkItemStatus object.
	 * @param status TWorkItemStatus object, representing status of TWorkItem objects
	 * of an TListenerEngine.
     * @see TWorkItemStatus
     */
	void visit(TWorkItemStatus status);
	/** Process TStatus subclass, TListenerStatus object.
	 * @param status TListenerStatus object, representing the status of the
	 * TListenerEngine itself.
     * @see TListenerStatus
     */
	void visit(TListenerStatus status);
	
}
