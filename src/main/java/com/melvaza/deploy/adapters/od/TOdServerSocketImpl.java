package com.melvaza.deploy.adapters.od;

import java.io.IOException;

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

      if (newSockHandle == 0)
      {
      	IOException e = new IOException();
      	throw e;
      }

      TOdSocketImpl newOdSock = new TOdSocketImpl(newSockHandle);
      return newOdSock;
   }

   private native int	 odSockServerCreate(String host, int port,
                                        String cert, String key, String caFile,
                                        String verifyMode, String ciphers,
                                        int bufferSize);

   private native int	 odSockAccept(int[] handle);
}
