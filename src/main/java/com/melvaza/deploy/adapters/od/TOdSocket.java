package com.melvaza.deploy.adapters.od;

import java.io.IOException;
import java.net.Socket;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * The Socket superclass is left unconnected; all traffic goes through fOdSocketImpl and its
 * registry entry, by handle.
 */
public class TOdSocket extends Socket
{

   /**
    * Return the "handle" or pointer to the implementation. Meant
    * for the native libaryodwrapper which allow the wrapper to
    * know which socket connection the resource is attached to.
    *
    * @return "handle" or pointer to socket implementation.
    */
   public int getImplHandle()
   {
      // 0 means no connection, as everywhere a handle is kept.
      int handle = 0;
      if (fOdSocketImpl != null)
      {
         handle = fOdSocketImpl.getHandle();
      }
      return handle;
   }

   /**
    * Set a timeout on the socket - used for select and read/write
    *  operations.
    *
    * @param seconds - This is the time interval before a timeout
    *                  error occurs.
    */
   public void setTimeout(int seconds)
   {
      if (fOdSocketImpl == null)
        return;
      // Seconds become milliseconds for SO_TIMEOUT, e.g. 30 gives 30000; 0 waits without limit.
      // The value is also kept for a later connect.
      fOdSocketImpl.setTimeout(seconds);
   }

   /**
    * Set a stop so that the socket operation will be stopped
    * immediately.
    */
   public void setStop()
   {
      if (fOdSocketImpl == null)
        return;
      // Closes the underlying Java socket at once, so a blocked read returns null, but the handle
      // stays registered until close().
      fOdSocketImpl.setStop();
   }

   /**
    * Read a long line from the socket.
    *
    * @return Line read from socket; if null, then the socket
    *         connection has been shutdown and closed.
    */
   public String readLongLine()
   {
      if (fOdSocketImpl == null)
        return null;
      // Frames are a 4-byte big-endian length then that many UTF-8 bytes; null also covers a
      // timeout, a bad length or a read error.
      return fOdSocketImpl.ReadLongLine();
   }

   /**
    * Write a long line of data to the socket.
    *
    * @param buff - Line buffer to send to socket.
    *
    * @return Number of bytes sent; if < 0, then an error occured.
    */
   public int writeLongLine(String buff)
   {
      if (fOdSocketImpl == null || buff == null)
      {
        return -1;
      }

      // The count is payload bytes only, without the 4-byte length; e.g. "héllo" gives 6.
      return fOdSocketImpl.WriteLongLine(buff);
   }

  /**
    * Read a line or single buffer of data from the socket. This
    * would be a buffer size of 8000.
    *
    * @return Line read from socket; if null, then the socket
    *         connection has been shutdown and closed.
    */
   public String readLine()
   {
      if (fOdSocketImpl == null)
        return null;
      // Reads up to '\n', which is dropped; '\r' is kept, and a stream ending before '\n' gives
      // null and loses the partial line.
      return fOdSocketImpl.ReadLine();
   }

   /**
    * Write a single line of data to the socket. The assumption
    * is that the data should be equal to or less than 8000
    * bytes.
    *
    * @param buff - Line buffer to send to socket.
    *
    * @return Number of bytes sent; if < 0, then an error occured.
    */
   public int writeLine(String buff)
   {
      if (fOdSocketImpl == null || buff == null)
      {
        return -1;
      }

      // The count includes the appended newline: "abc" gives 4. Text holding '\n' arrives as
      // several lines.
      return fOdSocketImpl.WriteLine(buff);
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

   /**
    * Set a flag that will indicate whether a secure
    *      layer is being used (SSL).
    *
    * @param flag The value to set whether the connection
    *			  uses a secure layer (SSL).
    */
   public void setIsUsingSsl(boolean flag)
   {
   	fIsUsingSsl = flag;
   }

   /**
    * Get description of SSL cipher being used to encrypt data.
    * 
    * @return String description of cipher; null if none.
    */
   public String getCurrentCipherDesc()
   {
      if (fOdSocketImpl == null)
        return null;
      return fOdSocketImpl.GetCurrentCipherDesc();
   }

   /**
    * Get properties of SSL cipher used to encrypt data.
    * <br>See TSslConstants for the property keys.
    *
    * @return Cipher properties; null if none.
    */
   public Properties getCurrentCipherProperties()
   {
      if (fOdSocketImpl == null)
        return null;
   	String desc = fOdSocketImpl.GetCurrentCipherDesc();
   	if (desc == null)
        return null;

   	// The description must hold at least six whitespace-separated tokens, taken in this order;
   	// fewer throws NoSuchElementException, extra ones are ignored.
   	StringTokenizer st = new StringTokenizer(desc);
   	String cipher = st.nextToken();
   	String sslver = st.nextToken();
   	String keyex = st.nextToken();
   	String auth = st.nextToken();
   	String enc = st.nextToken();
   	String mac = st.nextToken();

   	Properties cipherProps = new Properties();
   	cipherProps.setProperty(TSslConstants.kCipherName,cipher);
   	cipherProps.setProperty(TSslConstants.kSslVer,sslver);
   	cipherProps.setProperty(TSslConstants.kKeyEx,keyex);
   	cipherProps.setProperty(TSslConstants.kAuth,auth);
   	cipherProps.setProperty(TSslConstants.kEnc,enc);
   	cipherProps.setProperty(TSslConstants.kMac,mac);
   	return cipherProps;
   }

   /**
    * An SSL-enabled socket that connects to the server.
    * 
    * @param host		 The IP host of the server.
    *
    * @param port        The port number to use.
    *
    * @param cert        The name of the PEM certificate file (without
    *                    the .pem extension) - for example: "server" will
    *                    in turn yield the server.pem file.
    *
    * @param key         The name of the PEM key file (without the .pem extension) -
    *                    for example: "server" will in turn yield the server.pem file.
    *
    * @param caFile      The name of the PEM CA files to use (without the
    *                    .pem extension). Both certificate and CA files are
    *                    included in these files.
    *
    * @param verifyMode  A value indicating if the certificate will be
    *                    verified by both peers; "none" value will mean
    *                    that both peers will not be verified, the value "peer"
    *                    will mean that only the server or the client will
    *                    be verified and the value "cert" will mean that both
    *                    peers will be verified.
    *
    * @param ciphers     The ciphers to use in the connection's SSL context, if
    *                    an empty string is used then all SSL v2 and v3 ciphers
    *                    will be attempted - the cipher list follows
    *                    openssl ciphers line specs.
    *
    * @param bufferSize  Controls what size of buffer/file chunk the socket
    *                    uses; this is a number greater than zero.
    *
    * @exception IOException - If the socket wasn't created.
    */
   public TOdSocket(String host, int port, String cert, String key, String caFile,
                    String verifyMode, String ciphers, int bufferSize)
   throws IOException
   {
      try {
         // A refused create, such as one with a cert name, throws here before any handle exists,
         // so nothing needs freeing.
         fOdSocketImpl = new TOdSocketImpl(cert, key, caFile, verifyMode, ciphers);
      }
      catch (IOException e) {
         throw e;
      }

      try {
         // The size has to be stored before connect, which reads it.
         fOdSocketImpl.setBufferSize(bufferSize);
         fOdSocketImpl.connect(host, port);
      }
      catch (IOException e2) {
         // Frees the entry registered above, so a failed connect leaves no handle behind.
         fOdSocketImpl.close();
         throw e2;
      }

      // The SSL flag is set only for a non-empty cert name, and only after a successful connect.
      if (cert != null && cert.length() > 0)
      {
         fIsUsingSsl = true;
      }
   }

   /**
    * An SSL-enabled socket that doesn't immediately connect to the
    * server. In other words, use this TOdSocket constructor if you
    * intend to make use of a TOdServerSocket.
    *
    * @param cert The name of the PEM certificate file (without
    *             the .pem extension) - for example: "server" will
    *             in turn yield the server.pem file.
    *
    * @param key  The name of the PEM key file (without the .pem extension) -
    *             for example: "server" will in turn yield the server.pem file.
    *
    * @param caFile The name of the PEM CA files to use (without the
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
    * @exception IOException - If the socket wasn't created.
    */
   public TOdSocket(String cert, String key, String caFile,
                    String verifyMode, String ciphers)
   throws IOException
   {
      // Registered but not connected: reads give null and writes -1 until the entry has a stream.
      fOdSocketImpl = new TOdSocketImpl(cert, key, caFile, verifyMode, ciphers);
      if (cert != null && cert.length() > 0)
      {
         fIsUsingSsl = true;
      }
   }

   /**
    * Create a non-SSL socket that doesn't immediately connect to the
    * server. In other words, use this TOdSocket constructor if you
    * intend to make use of a TOdServerSocket.
    *
    * @exception IOException - If the socket wasn't created.
    */
   public TOdSocket()
   throws IOException
   {
      fOdSocketImpl = new TOdSocketImpl("", "", "", "", "");
   }


   /**
    * Create a non-SSL socket that connects to the server.
    *
    * @param host The IP host of the server.
    *
    * @param port The port number to use.
    *
    * @param bufferSize Controls what size of buffer/file chunk the socket
    *                    uses; this is a number greater than zero.
    *
    * @exception IOException - If the socket wasn't created.
    */
   public TOdSocket(String host, int port, int bufferSize)
   throws IOException
   {
      try {
         fOdSocketImpl = new TOdSocketImpl("", "", "", "", "");
      }
      catch (IOException e) {
         throw e;
      }
      try {
         fOdSocketImpl.setBufferSize(bufferSize);
         fOdSocketImpl.connect(host, port);
      }
      catch (IOException e2) {
         fOdSocketImpl.close();
         throw e2;
      }
   }

   /**
    * Called internally by a TOdServerSocket because of the blocking
    * accept that takes place in native code, it transfers the actual
    * connection reference to the TOdSocketImpl which is ultimately
    * part of the connection for the Socket (TOdSocket).
    *
    * @param odSocketImpl - internal representation of an OpenDeploy
    *                       native socket connection.
    */
   protected TOdSocket(TOdSocketImpl odSocketImpl)
   {
      // This socket takes over the accepted handle; closing it destroys the connection.
      fOdSocketImpl = odSocketImpl;
   }

   /**
    * Closes this socket.
    *
    * @exception IOException - If an I/O error occurs when closing
    *                          the socket.
    */
   public void close() throws IOException
   {
      if (fOdSocketImpl != null)
      {
        // Repeated close is harmless; the impl does nothing once its handle is zero.
        fOdSocketImpl.close();
      }
   }

   protected boolean       fIsUsingSsl;
   protected TOdSocketImpl fOdSocketImpl;
}
