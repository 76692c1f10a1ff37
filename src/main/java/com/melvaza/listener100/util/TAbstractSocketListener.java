package com.melvaza.listener100.util;

import com.melvaza.listener100.config.TListenerCfg;
import com.melvaza.listener100.engine.TListener;
import com.melvaza.listener100.event.TListenerStatusEvent;
import com.melvaza.listener100.event.TListenerStatusListener;
import com.melvaza.listener100.management.TListenerStatus;
import com.melvaza.listener100.management.TStatus;

import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Date;
import java.util.Vector;

/**
 * TAbstractSocketListener implements the TListener interface defining a socket 
 * listener that handles multiple socket connections and work item behavior.
 */
public abstract class TAbstractSocketListener implements TListener {
    /**
     * Used only by the no-argument constructor.
     */
    private static final int kDefaultListenPort = 20666;
    
    /** 
     * Management status object.
     * @see TListenerStatus
     */
	protected TListenerStatus fStatus = null;
	/** 
	 * Service socket object
	 */
	protected ServerSocket fListenSocket;	
	/** 
	 * TCP/IP port number.
	 */
	protected int fListenPort;

	/** 
	 * Listener creation date/time.
	 */
	protected Date fCreateDate = null;
    /** 
     * Whether the listener keeps accepting connections.
     */
	protected boolean fKeepRunning = true;
	/** 
	 * Local host name this service is reached on.
	 */
	protected String fHostAddrStr = null;
    
	/** 
	 * Resource name of this TCP/IP listener.
	 */
	protected String fListenerName = null;
	
	/** 
	 * Connection counter.
	 */
	protected int fConnections = 0;
	
	/** 
	 * Vector of TListenerStatusListener instances supporting
	 * event publishing on status changes
	 */
	protected Vector fStatusListenerList = null;
	
	/** 
	 * Listener configuration management object.
	 * @see TListenerCfg
	 */
	protected TListenerCfg fListenerConfigInfo = null;


	/** 
	 * Default constructor for TAbstractSocketListener.  
	 * Reserve default service port 20666.
	 */
	public TAbstractSocketListener() {
	    // The name stays null until setName is called.
	    this(kDefaultListenPort, null);
	}
	
	/** 
	 * Constructor for TAbstractSocketListener.  
	 * @param port INETINT integer port number.
     * @param name The resource name for this service
	 */
	public TAbstractSocketListener(int port, String name) {
	    fListenPort = port;
		fListenerName = name;
		
		// Creation time is taken at construction, not when run() binds the socket.
		fCreateDate = new Date();
		fStatusListenerList = new java.util.Vector();
	}

	/**
	 * Implementation method to expose configuration information.
	 * @param config A configuration information holder.
	 * @see TListenerCfg
	 */
	public void setConfiguration(TListenerCfg config) {
	    fListenerConfigInfo = config;
	}
	
	/**
	 * Accessor for presenting configuration information.
	 * @see TListenerCfg
	 */
	public TListenerCfg getConfiguration() {
	    return fListenerConfigInfo;
	}
	
	/**
	 * This method is implemented to provide shutdown functionality.  
	 * A TCP/IP communication creates a connection with this listener process 
	 * using the fListenPort and fHostAddrStr to stop the process continuing
	 * to wait for a new incoming connection.
	 */
	public void stop() {
		// Cleared before connecting. When accept() returns for the connection made below, the loop
		// sees false and exits without passing that socket to setupWorkItem.
		fKeepRunning = false;
        //	establish a connection with this listener to vault processing 
        //	from waiting for the next connection.
        try {
            // Connects to the host name that run() records after binding. If the connect fails,
            // the IOException is only printed and STOPPED is not published.
            Socket sock = new Socket(fHostAddrStr, fListenPort);			
			if (sock != null) {
            	//	notify the listener that we have been stopped.
            	sock.close();
			}
			notifyStatusListeners(new TListenerStatusEvent(this, TListenerStatusEvent.STOPPED));
        } catch (IOException e) {
            System.err.println("IOException: " + e.getMessage());
        }
	}
	
	/**
	 * Starts this listener on a new thread.
	 */
	public void listen() {
	    // run() executes on the new thread. This method returns at once, before the socket is
	    // bound.
	    Thread newThread = new Thread(this);
	    newThread.start();
	}
	
	/**
	 * This method registers status listeners.
	 */
	public void addStatusListener(TListenerStatusListener statusListener) {
		fStatusListenerList.add(statusListener);
	}

	/**
	 * This method is part of the implementation of the 
	 * Runnable interface.  It runs the implementation specific 
	 * Work Item portion of this listener service.  This implementation
	 * handles multiple socket connections.
	 */
    public void run() {
		try {
			//	notify any event listeners
			notifyStatusListeners(new TListenerStatusEvent(this, TListenerStatusEvent.INITIALIZING));
			
        	// Backlog of 5 pending connections. A bind failure here lands in the BindException
        	// handler below.
        	fListenSocket = new ServerSocket(fListenPort, 5);
            // The host name is recorded only after a successful bind. stop() uses it to reach this
            // listener.
            InetAddress localhostAddr = InetAddress.getLocalHost();
            fHostAddrStr = localhostAddr.getHostName();
			//	notify any event listeners
			notifyStatusListeners(new TListenerStatusEvent(this, TListenerStatusEvent.STARTED));
            
            while (fKeepRunning) {
                // Blocks until a client connects. stop() relies on this returning for its own
                // connection.
                Socket sock = fListenSocket.accept();
                // Counts every accepted socket, including the one opened by stop(). This class
                // never decrements it.
                ++fConnections;
                //	now we have the socket to read
                if (fKeepRunning) { //if we are really still running
					setupWorkItem(sock);
                }
            }
        } catch (BindException e) {
        	// BindException extends IOException, so this catch must come first to report
        	// BIND_FAILED instead of INIT_FAILED.
        	notifyStatusListeners(new TListenerStatusEvent(this, TListenerStatusEvent.BIND_FAILED));
        } catch (IOException e) {
			// Also reached when the host lookup or accept() fails, which can happen after STARTED
			// was already published.
			notifyStatusListeners(new TListenerStatusEvent(this, TListenerStatusEvent.INIT_FAILED));
        } finally {
            // Null when the ServerSocket constructor itself failed.
            if (fListenSocket != null) {
                try {
                    fListenSocket.close();
                } catch (IOException e) {
                    System.err.println("IOException: " + e.getMessage());
                }
            }
        }		
    }
	
	/**
	 * This method constructs a new WorkItem to process one socket
	 * request.
	 */	
    protected abstract void setupWorkItem(Socket sock);
   
	/**
	 * This method returns status information about
	 * the listener for use by management clients and onlookers.
	 */
	public TStatus getStatus() {
		// Created on the first call and then reused. Later calls only refresh the connection
		// count, so a later setName does not change the name in this object.
		if (fStatus == null) {
			fStatus = new TListenerStatus(fListenerName, fListenPort, fCreateDate, fConnections);
		} else {
			fStatus.setClientConnections(fConnections);
		}
		return fStatus;
	}
	
    public String getName() {
        return fListenerName;
    }
	
	public void setName(String newName) {
	    fListenerName = newName;
	}
	
	/**
	 * Tell all interested listeners that we have had a status event.
	 */	
	public void notifyStatusListeners(TListenerStatusEvent evt) {
		// Listeners run on the calling thread in registration order. An exception from one skips
		// the rest.
		for (int i = 0; i < fStatusListenerList.size(); i++) {
			((TListenerStatusListener)fStatusListenerList.elementAt(i)).handleEvent(evt);
		}
	}
	
}
