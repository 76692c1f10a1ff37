package com.melvaza.listener100.management;

/**
 * The TStatusVisitor is responsible for managing status
 * information that the TListener must publish about TWorkItem instances.
 * There is a status object subclass for each object that maintains status.
 * A TListenerEngineVisitor in the com.melvaza.listener100.management package
 * is arranged to receive status information from different TStatus subclasses.
 * TStatusVisitor is realized by TListenerEngineVisitor.
 * There are two other extensions for TStatusVisitor by TListenerEngineVisitor.
 */
public interface TStatusVisitor {
	/** Process a generic TStatus object.
	 * @param s generic TStatus object
	 * @see TStatus
	 */
	void visit(TStatus s);
}
