package com.melvaza.deploy.engine;

import com.melvaza.listener100.engine.TReThread;
import com.melvaza.listener100.util.TAbstractSocketListener;
import com.melvaza.listener100.util.THttpServerRequestHandler;

import java.io.IOException;
import java.net.Socket;

/**  
*   The Admin Listener class
**/

public class TAdminListener extends TAbstractSocketListener {

	private TDeploySvrEngine fEngine;

    /**
     *	Constructor to call base class constructor
     */
    public TAdminListener() 
    {
		super(); 
    }

    /**
     *	Constructor to call base class constructor
     */
    public TAdminListener(final int port, final TDeploySvrEngine engine) 
    { 
    	super(port, "TAdminListener");
		fEngine = engine;
    } 


    /**
     * Method sets up for a new task that is to be delegated off to a
     * task that implements runnable.  This new task is started on
     * another thread thereby allowing the server to be responsive to
     * further requests.
     *
     * @param sock the socket input created by a connenction from the client
     */
    protected void setupWorkItem(Socket sock) 
    {
		try 
		{
			// admin requests are taken from this host's own tools only, over loopback
			if (!sock.getInetAddress().isLoopbackAddress())
			{
				sock.close();
				return;
			}
	    	// create message handler object to handle delegation
            THttpServerRequestHandler transHandler = new THttpServerRequestHandler(sock);		    
	    	TAdminMsgHandler msgHandler = new TAdminMsgHandler(transHandler, fEngine);

            // put the new message handler on a thread to get it running asynchronously
			TReThread newThread = new TReThread( msgHandler );
	    	newThread.Start();
		} 
		catch (IOException e) 
		{
	    	System.out.println("IOException: " + e.toString());
		}
    }
} 

// end class TAdminListener
