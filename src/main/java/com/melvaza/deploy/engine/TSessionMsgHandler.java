package com.melvaza.deploy.engine;

import com.melvaza.listener100.engine.TWorkItem;
import com.melvaza.listener100.management.TStatus;

import java.io.IOException;
import java.net.Socket;

/**
 * TSessionMsgHandler handles a single session connection by passing its socket
 * to the engine's receiver.
 */
public class TSessionMsgHandler implements TWorkItem
{
    private Socket fSocket;
    private TDeploySvrEngine fEngine;
    protected String fName = "OD Administrative Message Handler"; //default name setting


    /**
     * Initializes the workitem.
     * @param sock the accepted socket
     * @param engine the engine that should be asked for information
     * @throws IOException declared for callers; not thrown here
     */
    public TSessionMsgHandler(Socket sock, TDeploySvrEngine engine) throws IOException
    {
        // This class never closes the socket; that is left to the receiver.
        fSocket = sock;
        fEngine = engine;
    }

    /**
     * From the TWorkItem interface - not implemented yet.
     * @return null for now
     */
    public TStatus getStatus()
    {
    	// Always null, so callers must allow for that.
    	return null;
    }

    /**
     * Get the name of this object.
     * @return the current name of this workitem
     */
    public String getName()
    {
        return fName;
    }
    
    /**
     * Set the name of this object.
     * @param name a string representing the name of this workitem
     */
    public void setName (String name)
    {
        fName = name;
    }

    /**
     * Hands the socket to the engine's receiver.
     */
    public void run()
	{
	    
    	// Issue request using the passed socket.

    	TMacroDeployReceiver receiver = fEngine.getReceiver();
		// Runs on the handler's own thread, one per accepted connection.
		receiver.receiveRequest(fSocket);	
    }

}
