/*
 * Runs a TCP command listener on its own thread that accepts one command line from each allowed
 * host and passes it, with the socket, to a new TCmdExecutor thread. createSingleton builds the
 * shared instance, starts its thread and blocks on the static latch until run() either binds the
 * port or fails; run() releases the latch on each of its exit paths. fIsRunning is written by the
 * listener thread and read by the creating thread once the latch is acquired. destroySingleton
 * calls stop(), which connects to the port and sends the stop directive so the blocked accept()
 * returns.
 */
package com.melvaza.deploy.clt;

import EDU.oswego.cs.dl.util.concurrent.Latch;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Listener whose run() body is the accept loop; start() runs it on a fresh thread and does not
 * wait for the bind.
 */
public class TCltProxy implements Runnable {

    public static final int    kDefaultPort = 3434;

    private static final String kDefaultHost = "localhost";
    private static final String kDefaultAddr = "127.0.0.1";
    /**
     * Compared case-insensitively with the first line a client sends; a match ends the accept
     * loop.
     */
    private static final String kStopDirective  = "iwod-stop-clt-proxy" ;
    private static final int    kCmdReadTimeout = 10000; // ms an allowed client has to send its command line

    private int         fPort = kDefaultPort;
    private String      fHost = kDefaultHost;

    /**
     * Entries are host names or textual addresses, each tested against both the name and the
     * address of a connecting peer.
     */
    private Vector      fAllowedHostsVec  = null;
    /**
     * Cleared when the authCheck argument starts with "n" in any case, so "No" or "never" turn it
     * off.
     */
    private boolean     fAuthCheck = true;
    /**
     * Set true only after the ServerSocket is bound, and set false on bind failure and after the
     * loop exits.
     */
    private boolean     fIsRunning = false;

    private static TCltProxy fgCltProxy = null;
    private static Latch fgLatch = null;

    public static synchronized Boolean createSingleton(Integer port, String bindHost, String allowedHostsStr, String authCheck)
    {
        // Runs on every call, even when the singleton already exists.
        IWDeployCLTMain.initializeCltMap();
        if (fgCltProxy == null){
            // Set latch for OpenDeploy proxy single thread initialization
            fgLatch = new Latch();

        	Vector allowedHostsVec = new Vector();
            StringTokenizer stoker = new StringTokenizer(allowedHostsStr, ",:; ");

            while( stoker.hasMoreTokens() ){
                allowedHostsVec.add( stoker.nextToken() );
            }

            fgCltProxy = new TCltProxy(port.intValue(), bindHost, allowedHostsVec, authCheck);
            fgCltProxy.start();

            try {
                // fgLatch.release() is called from the run() method
                if (fgLatch != null){
                    // Blocks until run() releases the latch after binding or failing; if
                    // interrupted, the isRunning check below may see the listener before it has
                    // bound.
                    fgLatch.acquire();
                }
            } catch ( InterruptedException ie ) {
                TCltUtil.logln("OpenDeploy CLT proxy startup sleep failed.");
            }

            // False here means run() released the latch without binding, for example because no
            // local address matched bindHost.
            if ( ! fgCltProxy.isRunning() ) {
                TCltUtil.logln("OpenDeploy CLT proxy startup FAILED.");
                return Boolean.FALSE;
            }
        }
        return Boolean.TRUE;
    }

    /**
     * stop() only sends the directive; this method does not wait for the listener thread to
     * finish.
     */
    public static synchronized void destroySingleton() {
        if(fgCltProxy != null) {
            fgCltProxy.stop(); 
            fgCltProxy = null;
        }
    }

    /**
     * Keeps the default port and host, and leaves the allowed-host list null.
     */
    public TCltProxy() {
        fPort = kDefaultPort;
    }

    public TCltProxy(int port, String host, Vector allowedHostsVec, String authCheck) {
        fPort            = port;
        fHost            = host;
        fAllowedHostsVec = allowedHostsVec;

        // authCheck must not be null, since toLowerCase is called on it directly.
        String authCheckStr= authCheck.toLowerCase();
        if (authCheckStr.startsWith("n")) {
            fAuthCheck = false;
        }
    }
    
    public void start() {
        Thread thr = new Thread(this);
        thr.start();
    }

    /**
     * The directive ends the loop only if this connection passes the allowed-host check in run();
     * connection errors are printed, not thrown.
     */
    public void stop() {
        try {
            // Connect to port and close it to wake up the waiting
            //   ServerSocket accept() in the run() method.
            Socket sock = new Socket(fHost, fPort);
            OutputStream os     = sock.getOutputStream();
            PrintWriter  pw     = new PrintWriter(os, true);
            pw.println(kStopDirective) ; 
            pw.close();
            os.close();
            sock.close();

        } catch (IOException ioex) {
            System.out.println( "IOException: " + ioex.getMessage() ) ;
        }
    }
    
    public boolean isRunning() {
        return fIsRunning;
    }

    public void run() {
        ServerSocket svrSock = null;
        try {            
            InetAddress bindAddr = null;
            InetAddress localhostAddr = InetAddress.getLocalHost();
            // These addresses are logged and are also the only candidates that fHost can match for
            // a specific bind.
            InetAddress[] multiAddrs = InetAddress.getAllByName( localhostAddr.getHostAddress() );

            StringBuffer multiAddrStrBuff = new StringBuffer() ;
            multiAddrStrBuff.append( "Network addrs available on localhost:\n" ) ; 
            for (int i = 0; i < multiAddrs.length; i++)
            {
                multiAddrStrBuff.append( " " + multiAddrs[i].getHostAddress() );
                multiAddrStrBuff.append( "\n" );
                multiAddrStrBuff.append( " " + multiAddrs[i].getHostName() );
                multiAddrStrBuff.append( "\n" );
            }
            TCltUtil.log(multiAddrStrBuff.toString());

            // This label stays "localhost:port" even though the null bind address listens on all
            // interfaces.
            String boundStr = "localhost:" + fPort;
            if (fHost.equals(kDefaultHost)) { // listen on all interfaces, (bindAddr = null)
                // do nothing.
            } else { // listen on specified interface passed in as fHost
                for (int i = 0; i < multiAddrs.length; i++)
                {
                    // fHost may be given as either a textual address or a host name; the first
                    // matching entry wins.
                    if(fHost.equals(multiAddrs[i].getHostAddress())||fHost.equals(multiAddrs[i].getHostName())){
                        bindAddr = multiAddrs[i] ;
                    	break;
                    }
                }
                if (bindAddr != null) { // found a matching host
                    boundStr = bindAddr.getHostName() + "/" + bindAddr.getHostAddress() + ":" + fPort ;
                } else {
                    TCltUtil.logln("OpenDeploy CLT proxy bind on " + fHost +" FAILED.") ;
                    fIsRunning = false;
                    // Release latch so the waiting startup sees the failure
                    if (fgLatch!=null){ fgLatch.release();}
                    return;
                }
            }
            
            
            // Backlog of 50 pending connections; a null bindAddr binds every local interface.
            svrSock = new ServerSocket( fPort, 50, bindAddr );
            fIsRunning = true;
            TCltUtil.logln("OpenDeploy CLT proxy bound on ["+boundStr+"]");
            // Release latch and signal successful bind of port
            if (fgLatch!=null){ fgLatch.release();}

            // fIsRunning is never cleared inside the loop, so it ends only by the stop directive's
            // break or by an exception.
            while (fIsRunning) {
                Socket sock = svrSock.accept();
                InetAddress inetAddr = sock.getInetAddress();
                String connHostName = inetAddr.getHostName();
                String connHostAddress = inetAddr.getHostAddress();
                if ( !fAllowedHostsVec.contains(connHostName) && !fAllowedHostsVec.contains(connHostAddress) && 
                        !(connHostAddress.equals("127.0.0.1") && fAllowedHostsVec.contains("localhost"))) {
                    // Rejection reply is a status line "1" followed by the error message, after
                    // which the socket is closed.
                    String errCodeStr="1\n" ;
                    String errMsg=new StringBuffer("ERROR: Rejecting remote execution attempt from ").append(connHostName).append("/").append(connHostAddress).toString();
                    String errResp=new StringBuffer(errCodeStr).append(errMsg).toString();
                    
                    TCltUtil.logln(errMsg);
                    OutputStream os     = sock.getOutputStream();
                    PrintWriter  pw     = new PrintWriter(os, true);
                    pw.println( errResp ) ;
                    pw.close();
                    os.close();
                    sock.close();
                } else {
                    TCltUtil.logln("Allowing execution from " + connHostName + "/" + connHostAddress);
                    InputStream  is     = sock.getInputStream();
                    InputStreamReader isr    = new InputStreamReader(is);
                    BufferedReader br   = new BufferedReader(isr);
                    String str = null;
                    try {
                        // The timeout is set before the read so a silent client cannot stall the
                        // single accept thread, and it stays set on the socket later passed to
                        // TCmdExecutor.
                        sock.setSoTimeout(kCmdReadTimeout);
                        str = br.readLine();
                    } catch (IOException readEx) {
                        // reset or silent client: drop it, keep serving the others
                    }
                    
                    // Client closed, reset or stayed silent without sending a command
                    if (str == null) {
                        sock.close();
                        continue;
                    }
                    if ( str.equalsIgnoreCase( kStopDirective ) ){
                        break;
                    }
                    // With auth checking off, the greedy pattern removes everything from the first
                    // "-u " to the last " od-admin ", so "deploy -u bob -p x od-admin run" becomes
                    // "deploy run".
                    if ( !fAuthCheck && str.indexOf("-u") != -1) {
                        str = str.replaceFirst("-u .* od-admin ", "");
                    }
                    // The executor takes over the socket; the listener does not close it and goes
                    // straight back to accept().
                    TCmdExecutor CmdExecutor = new TCmdExecutor(sock, str);
                    Thread thr = new Thread(CmdExecutor);

                    thr.start();
                }
            } // while ! kStopDirective
        } catch( IllegalThreadStateException thrEx ) {
            System.err.println("ERROR: Starting thread.");
        } catch( IOException ioex ) {
            System.err.println("ERROR: IOException: " + ioex.getMessage() ) ;
        } catch( Exception e ) {
            System.err.println("ERROR: Executing command." ) ;
            System.err.println("  Detail from TCltProxy.run(): " + e.getMessage() + "\n" ) ;
            e.printStackTrace() ;
        }

        // Closing the server socket frees the port, whether the loop ended by break or by
        // exception.
        if (svrSock != null) {
            try { svrSock.close(); } catch (IOException closeEx) { }
        }
        fIsRunning = false;
        // Release latch in case startup failed before the port was bound
        if (fgLatch!=null){ fgLatch.release();}
        TCltUtil.log("Exited OpenDeploy CLT proxy listener\n");
    }
}
