package com.melvaza.deploy.engine;

import com.melvaza.config100.TAgentConfiguration;
import com.melvaza.config100.TLocalNodeCfg;
import com.melvaza.config100.TTransportPropertiesCfg;
import com.melvaza.config100.TTransportPropertiesSetCfg;
import com.melvaza.deploy.adapters.od.TOdServerSocket;
import com.melvaza.deploy.adapters.od.TOdSocket;
import com.melvaza.listener100.engine.TReThread;
import com.melvaza.listener100.util.TAbstractSocketListener;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

/**
 * TSessionListener is the component that listens for new session connections and 
 * hands each one to a new message handler.
 */
public class TSessionListener extends TAbstractSocketListener
{
    private TDeploySvrEngine 		fEngine;
    private TOdServerSocket         fOdServerSocket;
    
    /**
     * Initializes the listener component.
     * @param iPort the port number to listen on
     * @param engine the engine this listener will use when passing requests
     */
    public TSessionListener(int iPort, TDeploySvrEngine engine)
    {
        fEngine = engine;
        setName("TSessionListener"); // Default name.
        fListenPort = iPort;

        try
        {
            // Create server socket.
            InetAddress localhostAddr = InetAddress.getLocalHost();
            // Host name of the local machine; the configured local node name may replace it below.
            fHostAddrStr = localhostAddr.getHostName();
			if (fHostAddrStr == null || fHostAddrStr.length() < 1)
			{
				TDeploySvrEngine.logln("***ERROR - Session Listener failed because hostname is not availbale.  exiting...");
				// The constructor declares no checked exceptions, so TAgentException is unchecked
				// and passes to the caller. The IOException handler below does not catch it.
				TAgentException ae0 = new TAgentException("SESSION_LISTENER_BIND_FAILED");
				ae0.setDetails("Session Listener failed because hostname is not available.");
				throw ae0;
			}
            // Set up ssl capability if configured
            String cert = "";
            String key = "";
            String caFile = "";
            String verifyMode = "";
            String ciphers = "";
            
            // Stays 0 when there is no server configuration at all.
            int iBufferSize = 0;
            TAgentConfiguration svrCfg = engine.getSvrCfg();
        	
            if (svrCfg != null) {
            	TLocalNodeCfg localNode = svrCfg.getLocalNode();
            	if (localNode != null) {
            		String tmpHostAddrStr = localNode.getHostName();
        			// The configured name wins unless it differs only in case, in which case the
        			// local spelling is kept. A null configured name throws NullPointerException
        			// here.
        			if (!tmpHostAddrStr.equalsIgnoreCase(fHostAddrStr)) {
        				fHostAddrStr = tmpHostAddrStr;
        			}
            		cert = localNode.getSSLCertificateString();
            		if (cert == null)
            			cert = "";
            		key = localNode.getSSLPrivateKeyString();
            		if (key == null)
            			key = "";
            		caFile = localNode.getSSLCaCertificateString();
            		if (caFile == null)
            			caFile = "";
            		verifyMode = localNode.getVerifyPeerString();
            		if (verifyMode == null)
            			verifyMode = "";
            		ciphers = localNode.getSSLCiphersString();
            		if (ciphers == null)
            			ciphers = "";
            	}
            	TTransportPropertiesSetCfg tsp = svrCfg.getTransportPropertiesSet();
            
            	if (tsp != null)
            	{
                	// Buffer size comes from the "od" transport, or from the default when the set
                	// or that transport is absent.
                	TTransportPropertiesCfg transportCfg = tsp.getTransportByName("od");
                   	if (transportCfg != null)
                   	{
                   		iBufferSize = transportCfg.getBufferSize();
                   	}
                   	else
                   	{
                   		iBufferSize = TTransportPropertiesCfg.getDefaultBufferSize();
                   	}
            	}
            	else
            	{
            		iBufferSize = TTransportPropertiesCfg.getDefaultBufferSize();
            	}
            }
            // The socket is bound here in the constructor, so a failed bind stops construction.
            // The IOException is turned into TAgentException below.
            fOdServerSocket = new TOdServerSocket(fHostAddrStr, 
        										  fListenPort, 
        										  cert, 
        										  key, 
        										  caFile, 
        										  verifyMode, 
        										  ciphers, 
        										  iBufferSize);
            TDeploySvrEngine.logln("Session Listener bound on [" + fHostAddrStr + ":" + fListenPort +"]...");
            if (fOdServerSocket.isUsingSsl())
            {
            	TDeploySvrEngine.logln("Session Listener is configured to use SSL");
            }
        }
		catch(IOException bindErr)
		{
			TDeploySvrEngine.logln("***ERROR - Session Listener failed binding on [" + fHostAddrStr + ":" + fListenPort +"]  exiting...");
			TAgentException ae0 = new TAgentException("SESSION_LISTENER_BIND_FAILED");
			ae0.setDetails("Session Listener failed binding on [" + fHostAddrStr + ":" + fListenPort +"]");
			throw ae0;
			
		}

    }


    /**
     * Stops this listener from running; the listening socket is closed by
     * the run loop.
     */
    public void stop()
    {
        // Cleared before the self-connect so that run() sees false when accept() returns.
        fKeepRunning = false;
        TDeploySvrEngine.logln("Stopping listener on " + this.fListenPort);
        // Connect to itself, so TOdServerSocket.accept() will break out of the block.
        try{
            // Connecting to our own address wakes the blocked accept(). run() then closes the
            // accepted end without handing it on.
            TOdSocket sock = new TOdSocket(fHostAddrStr, 
            							   fListenPort, 
            							   8000);
            if (sock != null) 
            {
               sock.close();
            }
        }
        catch (IOException e)
        {
            TDeploySvrEngine.logln("***ERROR - Listener failed in stop. IOException: "+e.getMessage());
        }
        
    }
    
    
    /**
     * Starts the listening loop on a new thread.
     */
    public void listen()
    {
        // Returns at once; the accept loop runs on the new thread.
        TReThread newThread = new TReThread(this);
        newThread.Start();      
    }

    /**
     * Loops while the server is listening and forwards the connections to 
     * {@link TSessionMsgHandler}
     */
    public void run()
    {
        TOdSocket sock = null;
        while(fKeepRunning)
        {
            // Accept the next request.
            try
            {
                if (fOdServerSocket != null)
                {
                	sock = fOdServerSocket.accept();
                }
            }
            catch(IOException e)
            {
                // If keepRunning has been cleared, this is probably because stop() connected to ourself.
                if (fKeepRunning)
                {
                    TDeploySvrEngine.logln("***ERROR - Listener accept failed. IOException: "+e.toString());
                    continue;       // From while.
                }
            }

            if (sock == null)
            {
				if (fKeepRunning)
                	TDeploySvrEngine.logln("***ERROR - Listener accept failure");
                continue;       // From while.
            }

            // Connections accepted after stop(), including the one stop() makes itself, are closed
            // instead of handled.
            if(fKeepRunning)
            {
                // Instantiate work item and write request to it.
                setupWorkItem(sock);
            }
            else
            {
                // Ignore the request, so close the socket, which appears as a connection drop by the client.
                try
                {
                    sock.close();
                }
                catch (IOException e)
                {
                    TDeploySvrEngine.logln("***ERROR - Listener close accept socket failed.\nIOException: " + e.toString());
                }
            }
        }
        

        // If not listening, then server is being terminated, so close socket.
        try
        {
            // The server socket is closed only here, on the listener thread, after the loop ends.
            if (fOdServerSocket != null)
            {
                fOdServerSocket.close();   // Release.
            }
            fOdServerSocket = null;
        }
        catch (IOException e)
        {
            TDeploySvrEngine.logln("***ERROR - Listener failed in stop. IOException: "+e.getMessage());
        }

        TDeploySvrEngine.logln("Stopped listener on port " +this.fListenPort);
    }


    protected void setupWorkItem(Socket sock)
    {
        TSessionMsgHandler msgHandler;
        try
        {
            // One new thread per accepted connection. The socket passes to the handler and is not
            // closed here.
            msgHandler = new TSessionMsgHandler(sock, fEngine);
            TReThread newThread = new TReThread(msgHandler);
            newThread.Start();
        }
        catch(IOException e1)
        {
            TDeploySvrEngine.logln("***ERROR - Listener failed in setupWorkItem. IOException: "+e1.toString());
        }        
    }
}
