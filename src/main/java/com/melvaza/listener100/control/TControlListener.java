/*
 * Accepts control connections on port 23111 and runs one command per connection against the
 * engine. run() binds the server socket and loops on accept(), passing loopback connections to
 * setupWorkItem() and closing every socket afterwards. stop() clears fKeepRunning, then connects
 * to the listener itself so the blocked accept() returns and the loop sees the flag. Informational
 * events need bit 8 of the logger's mode; error events are always logged.
 */
package com.melvaza.listener100.control;

import com.melvaza.listener100.engine.TEngine;
import com.melvaza.listener100.management.TStatus;
import com.melvaza.listener100.util.TAbstractSocketListener;
import com.melvaza.log.TLogResourceEvent;
import com.melvaza.log.TLogger;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.InvalidClassException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Control listener.
 *
 */
public class TControlListener extends TAbstractSocketListener
{
    // Resources.
    private static final String kClassName = "TControlListener";
    private static final String kCreate = kClassName + ".create";
    private static final String kStop = kClassName + ".stop";
    private static final String kStopErr = kClassName + ".stopErr";
    private static final String kListen = kClassName + ".listen";
    private static final String kConnect = kClassName + ".connect";
    private static final String kListenErr = kClassName + ".listenErr";
    private static final String kWorkItemErr = kClassName + ".workItemErr";

    /**
     * Log argument slots shared by every method; each call fills only the slots its message uses,
     * leaving the others as earlier calls set them.
     */
    private Object fArgs[] = new Object[5];

    // Data members.
    protected TLogger fLogger = null;
    protected TEngine fEngine;

    public TControlListener(TEngine engine, TLogger logger)
    {
        super(23111, "Melvaza Control Listener");
        fEngine = engine;
        fLogger = logger;
        if((fLogger.fLogMode & 8) > 0)
        {
            fArgs[0] = fListenerName;
            fArgs[1] = new Integer(fListenPort);		
            fLogger.logEvent(new TLogResourceEvent(getClass(), "create", kCreate, 8, fArgs));
        }
    }

    public void stop()
    {
        // Stop the control listener.
        fKeepRunning = false;
        // The self-connect targets fHostAddrStr, which run() sets after binding. If it fails, a
        // level-1 event is logged and accept() stays blocked until some other connection arrives;
        // the cleared flag then makes run() close that socket unread and end the loop.
        try
        {
            // Connect to the listen socket so that accept() returns.
            Socket sock = new Socket(fHostAddrStr, fListenPort);
            if(sock != null)
            {
                sock.setTcpNoDelay(true);
                sock.close();
            }
        }
        catch(IOException e)
        {
            fArgs[0] = fListenerName;
            fLogger.logEvent(new TLogResourceEvent(getClass(), "stop", kStopErr, 1, fArgs));
        }
        if((fLogger.fLogMode & 8) > 0)
        {
            fArgs[0] = fListenerName;
            fArgs[1] = new Integer(fListenPort);		
            fLogger.logEvent(new TLogResourceEvent(getClass(), "stop",kStop, 8, fArgs));
        }
    }

    public void listen()
    {
        super.listen();
        if((fLogger.fLogMode & 8) > 0)
        {
            fArgs[0] = fListenerName;
            fArgs[1] = new Integer(fListenPort);		
            fLogger.logEvent(new TLogResourceEvent(getClass(), "listen", kListen, 8, fArgs));
        }
    }

    public void run()
    {

        // Bind a socket to a localport and wait for connection from listener.
        try
        {
            // Up to 5 connections can queue while one command is handled, because each command
            // runs inline on this thread.
            fListenSocket = new ServerSocket(fListenPort, 5);
            InetAddress localhostAddr = InetAddress.getLocalHost();
            fHostAddrStr = localhostAddr.getHostName();
            while(fKeepRunning)
            {
                Socket sock = fListenSocket.accept();
                // control commands are taken from this host's own tools only, over loopback
                if(fKeepRunning && sock.getInetAddress().isLoopbackAddress())
                {
                    setupWorkItem(sock);
                    if((fLogger.fLogMode & 8) > 0)
                    {
                        fArgs[0] = fListenerName;
                        fArgs[1] = sock.getInetAddress().getHostName();
                        fArgs[2] = sock.getInetAddress().getHostAddress();
                        fLogger.logEvent(new TLogResourceEvent(getClass(), "run", kConnect, 8, fArgs));
                    }
                }
                // Every accepted socket is closed here, including unread non-loopback ones and the
                // one stop() opens; setupWorkItem leaves the socket open.
                sock.close();
            }
        }
        catch(IOException e)
        {
            // Any I/O failure, accept() included, ends the loop; nothing here restarts it.
            fArgs[0] = fListenerName;
            fArgs[1] = e.toString();
            fLogger.logEvent(new TLogResourceEvent(getClass(), "run", kListenErr, 1, fArgs));
        }
        finally
        {
            try
            {
                if(fListenSocket != null)
                    fListenSocket.close();
            }
            catch(IOException e)
            {
            }
        }
    }

    /**
     * The peer must send exactly one serialized String: shutdown stops the engine, status gets the
     * engine's status array back on the same socket, and any other string gets no reply.
     */
    protected void setupWorkItem(Socket sock)
    {
        ObjectInputStream in;
        ObjectOutputStream out;
        // Read a control command from the connection and act on it.
        try
        {
            if(sock != null)
            {
                in = new ObjectInputStream(sock.getInputStream())
                {
                    // A String arrives without a class descriptor, so reading one never calls this
                    // method; any other object, arrays included, reaches it and fails with
                    // InvalidClassException, which the IOException handler logs.
                    protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
                    {
                        // Control commands are plain strings; no class descriptors are accepted.
                        throw new InvalidClassException(desc.getName());
                    }
                };
                // A null object makes the equals call throw NullPointerException, which the
                // RuntimeException handler logs.
                String command = (String) in.readObject();
                if(command.equals("shutdown"))
                {
                    fEngine.shutdown();
                }
                else if(command.equals("status"))
                {
                    out = new ObjectOutputStream(sock.getOutputStream());
                    TStatus status[] = fEngine.getWorkItemStatus();
                    out.writeObject(status);
                }
            }
            else
            {
                fArgs[0] = fListenerName;
                fLogger.logEvent(new TLogResourceEvent(getClass(), "run", kWorkItemErr, 2, fArgs));
            }
        }
        catch(IOException e)
        {
            fArgs[0] = fListenerName;
            fLogger.logEvent(new TLogResourceEvent(getClass(), "run", kWorkItemErr, 2, fArgs));
        }
        catch(ClassNotFoundException e)
        {
        }
        catch(RuntimeException e)
        {
            fArgs[0] = fListenerName;
            fLogger.logEvent(new TLogResourceEvent(getClass(), "run", kWorkItemErr, 2, fArgs));
        }
    }

}
