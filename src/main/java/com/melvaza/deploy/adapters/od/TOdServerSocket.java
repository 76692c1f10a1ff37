package com.melvaza.deploy.adapters.od;

import java.io.IOException;

/**
 * Listening socket: wraps one TOdServerSocketImpl and returns each accepted connection as a
 * TOdSocket carrying this listener's SSL flag.
 */
public class TOdServerSocket
{
   /**
    * Creates and binds a new native socket to the host and port specified.
    * Create a server socket with SSL enabled.
    * 
    * @param host Name of the host to bind (optional).
    *
    * @param port The port number to bind.
    *
    * @param cert The name of the PEM certificate file (without
    *             the .pem extension) - for example: "server" will
    *				 in turn yield the server.pem file. Since this is being
    *				 used as a server-side socket, the "-server" tag will have
    *				 been added.
    *
    * @param key  The name of the PEM key file (without the .pem extension) -
    *             for example: "server" will in turn yield the server.pem file.
    *				 Since this is being used as a server-side socket, the "-server" tag
    *				 will have been added.
    *
    * @param caFile The name of the PEM CA file(s) to use (without the
    *               .pem extension). Both certificate and CA files are
    *               included in these files.
    *
    * @param verifyMode A value indicating if the certificate will be
    *                   verified by both peers; "none" value will mean
    *                   that both peers will not be verified, the value "peer"
    *                   will mean that only the server or the client will
    *                   be verified and the value "cert" will mean that both
    *                   peers will be verified.
    *
    * @param ciphers The ciphers to use in the connection's SSL context, if 
    *                an empty string is used then all SSL v2 and v3 ciphers
    *                will be attempted - the cipher list follows
    *                openssl ciphers line specs.
    *
    * @param bufferSize Controls what size of buffer/file chunk the socket
    *                    uses; this is a number greater than zero.
    */
   public TOdServerSocket(String host, int port, String cert, String key,
                          String caFile, String verifyMode, String ciphers,
                          int bufferSize)
   throws IOException
   {
      // If creating or binding fails the impl constructor throws, so no half-built listener is
      // returned and nothing needs closing.
      fOdServerSocketImpl = new TOdServerSocketImpl(host,
                             port,
                             cert,
                             key,
                             caFile,
                             verifyMode,
                             ciphers,
                             bufferSize);
      // The flag depends only on a non-empty cert name; null or "" means a plain listener.
      if (cert != null && cert.length() > 0)
      {
         fIsUsingSsl = true;
      }
   }

   /**
    * Creates and binds a new native socket to the host and port specified.
    *
    * @param host Name of the host to bind (optional).
    *
    * @param port The port number to bind.
    */
   public TOdServerSocket(String host, int port)
   throws IOException
   {
      // Plain listener: empty strings, not null, for every SSL setting, and the same 8000 chunk
      // size the impl's own plain constructor uses.
      fOdServerSocketImpl = new TOdServerSocketImpl(host,
                             port,
                             "",    // cert
                             "",    // key
                             "",    // caFile
                             "",    // verifyMode
                             "",    // ciphers
                             8000); // bufferSize
   }

   /**
    * Accept a connection.
    *
    * @return The accepted socket.
    *
    * @exception throws IOException - If the socket wasn't accept.
    */
   public TOdSocket accept()
          throws IOException
   {
      TOdSocketImpl s = fOdServerSocketImpl.accept();
      TOdSocket odSock = new TOdSocket(s);
      // A socket built from an accepted impl starts with the flag false, so it is copied here.
      if (fIsUsingSsl)
      {
      	odSock.setIsUsingSsl(true);
      }
      return odSock;
   }

   /**
    * Closes this socket.
    *
    * @exception IOException - If an I/O error occurs when closing
    *                          the socket.
    */
   public void close() throws IOException
   {
      // Closing twice is harmless: the impl skips destroy once its handle is zero.
      if (fOdServerSocketImpl != null)
      {
        fOdServerSocketImpl.close();
      }
   }

   /**
    * Determine whether a secure layer is being used (SSL).
    * 
    * @return True if SSL is being used by the connection;
    *         false otherwise.
    */
   public boolean isUsingSsl()
   {
   	return fIsUsingSsl;
   }

   protected boolean       fIsUsingSsl;
   protected TOdServerSocketImpl fOdServerSocketImpl;
}
