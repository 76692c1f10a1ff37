package com.melvaza.listener100.management;

import java.util.Date;

/**
 * Use subclass of TStatus to publish status of the running socket listener. This class holds
 * status for the overall socket listener.  See the TWorkItemStatus for status on work item
 * instances.  Use the TListenerEngineVisitor for processing.
 */
public class TListenerStatus extends TStatus {
    /** 
     * Listening port number. 
     */
    private int fPort = 0;
    /** 
     * Creation time of listener. 
     */
    private Date fCreateDate = null;
	/** 
	 * Current number of client connections.
	 */
	private int	fClientConnects = 0;

    /**
     * Constructor for TListenerStatus subclass of TStatus.
     */
	public TListenerStatus(String theName, int port, Date theDate, int connectionCount) {
		// Name, port and create date are fixed once constructed. Only the connection count can
		// change later, through setClientConnections.
		super(theName);
		fPort = port;
		// The Date reference is stored as passed, so the caller and this status share one Date
		// object.
		fCreateDate = theDate;
		fClientConnects = connectionCount;
	}	
	
    /**
     * Getter for retrieving the TCP/IP port used by this listener.
     * @return an integer representing the TCP/IP port used by this listener.
     */
	public int getPort() {
		return fPort;
	}
	
    /**
     * Getter for retrieving the creation date/time of this TListener.
     * @return the Date object holding the creation date/time of this TListener.
     * @see Date
     */
	public Date getCreateDate() {
		return fCreateDate;
	}

	/**
	 * Getter for retrieving the number of active client connections
	 * at the time of publishing status.
	 * @return integer value for active connections
	 */
	public int getClientConnections() {
	    return fClientConnects;
	}
	
	/**
	 * Setter for capturing the active client connections at the
	 * time of publishing status.
	 * @param connectionCount an integer representing the
	 * active client connections.
	 */
	public void setClientConnections(int connectionCount) {
	    // Lets one status object be reused across publishes, refreshing only the count.
	    fClientConnects = connectionCount;
	}
	
	/**
	 * Implements the Visitor pattern for this TStatus subclass.
	 * @param visitor TListenerEngineVisitor that publishes status information
	 * for a given object.
	 * @see TListenerEngineVisitor
	 */
	public void accept(TStatusVisitor visitor) {
		// The cast requires a TListenerEngineVisitor, and any other TStatusVisitor throws
		// ClassCastException. Because of the cast, overload resolution calls
		// visit(TListenerStatus).
		TListenerEngineVisitor listenVisitor = (TListenerEngineVisitor)visitor;
		listenVisitor.visit(this);
	}
}
