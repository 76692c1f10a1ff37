package com.melvaza.deploy.adapters.od;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

/**
 * Before either constructor body runs, the inherited no-argument constructor has already
 * registered an empty entry and stored its handle in fHandle[0]; binding fills that entry.
 */
public class TOdServerSocketImpl extends TOdSocketImpl
{
   /**
    * Creates and binds a new socket to the host and port specified.
    *
    * @param host Name of the host to bind (optional).
    *
    * @param port The port number to bind.
    *
    * @exception throws IOException - If the socket wasn't created.
    */
   public TOdServerSocketImpl(String host, int port, 
                              String cert, String key, String caFile,
                              String verifyMode, String ciphers,
                              int bufferSize)
   throws IOException
   {
      fHandle[0] = odSockServerCreate(host,
                                      port,
                                      cert,
                                      key,
                                      caFile,
                                      verifyMode,
                                      ciphers,
                                      bufferSize);
      // Zero means the entry was already removed and its socket closed, so nothing is left to
      // free.
      if (fHandle[0] == 0)
      {
         IOException e = new IOException();
         throw e;
      }
   }

   /**
    * Creates and binds a new socket to the port specified.
    *
    * @param port The port number to bind.
    *
    * @exception throws IOException - If the socket wasn't created.
    */
   public TOdServerSocketImpl(String host, int port)
   throws IOException
   {
      fHandle[0] = odSockServerCreate(host,
                                      port,
                                      "", "", "", "", "", 8000);
      if (fHandle[0] == 0)
      {
         IOException e = new IOException();
         throw e;
      }
   }

   /**
    * Accept a connection.
    *
    * @return The accepted socket.
    *
    * @exception throws IOException - If the socket wasn't accept.
    */
   public TOdSocketImpl accept() throws IOException
   {
      int newSockHandle = odSockAccept(fHandle);

      // The connection gets its own registry handle, separate from the listener's.
      if (newSockHandle == 0)
      {
      	IOException e = new IOException();
      	throw e;
      }

      TOdSocketImpl newOdSock = new TOdSocketImpl(newSockHandle);
      return newOdSock;
   }

   /**
    * Binds a listening socket into the registry entry this object already
    * holds (see TOdSocketImpl); host "" binds all interfaces. SSL is refused.
    */
   private int odSockServerCreate(String host, int port,
                                  String cert, String key, String caFile,
                                  String verifyMode, String ciphers,
                                  int bufferSize)
   {
      TOdSockEntry e = getSockEntry(fHandle[0]);
      try
      {
         if (cert != null && cert.length() > 0)
            throw new IOException("SSL sockets are not supported");
         e.fServer = new ServerSocket();
         // Address reuse has to be enabled before bind; set afterwards it has no defined effect.
         e.fServer.setReuseAddress(true);
         // A null address binds the wildcard; an unknown host throws UnknownHostException, an
         // IOException handled below.
         e.fServer.bind(new InetSocketAddress(host == null || host.length() == 0
                                              ? null : InetAddress.getByName(host), port));
         return fHandle[0];
      }
      catch (IOException ex)
      {
         System.out.println("***ERROR - Listening on " + host + ":" + port + " failed: " + ex.getMessage());
         removeSockEntry(fHandle[0]);
         return 0;
      }
   }

   private int odSockAccept(int[] handle)
   {
      TOdSockEntry e = getSockEntry(handle[0]);
      if (e == null || e.fServer == null)
         return 0;
      try
      {
         TOdSockEntry conn = new TOdSockEntry();
         // A new entry's timeout is 0, so the accepted socket blocks on reads without limit until
         // setTimeout is called on it.
         conn.open(e.fServer.accept());
         return addSockEntry(conn);
      }
      catch (IOException ex)
      {
         return 0;
      }
   }
}
