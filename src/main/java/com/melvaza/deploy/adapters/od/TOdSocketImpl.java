package com.melvaza.deploy.adapters.od;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketImpl;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Holds one registry handle in fHandle[0]; 0 means none or closed. Every public read, write and
 * control call checks it and does nothing on 0.
 */
public class TOdSocketImpl extends SocketImpl
{
   /**
    * Return the "handle" or pointer to the implementation. Meant
    * for the native libary odwrapper which allow the wrapper to
    * know which socket connection the resource is attached to.
    */
   public int getHandle()
   {
      return fHandle[0];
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
      if (fHandle[0] == 0)
        return;

       // Stored in the entry as well, so a socket opened later by connect gets it.
       odSockSetTimeout(fHandle, seconds);
   }

   /**
    * Set a stop so that the socket operation will be stopped
    * immediately.
    */
   public void setStop()
   {
      if (fHandle[0] == 0)
        return;

       // Closes the Java socket but keeps the entry, so the handle stays nonzero and close() still
       // has to destroy it.
       odSockSetStop(fHandle);
   }

   /**
    * Get description of SSL cipher being used to encrypt data.
    * 
    * @return String description of cipher; null if none.
    */
   public String GetCurrentCipherDesc()
   {
      String desc = null;

      if (fHandle[0] != 0)
      {
         desc = odSockGetCurrentCipherDesc(fHandle);
      }
      return desc;
   }

   /**
    * Set the buffer size on the native socket.
    *
    * @param bufferSize Set the buffer size on the native socket.
    */
   public void setBufferSize(int bufferSize)
   {
      fBufferSize = bufferSize;
   }

   /**
    * Read a long line from the native socket.
    *
    * @return Line read from socket; if null, then the socket
    *         connection has been shutdown and closed.
    */
   public String ReadLongLine()
   {
      String longLine = null;

      if (fHandle[0] != 0)
      {
         longLine = odSockReadLongLine(fHandle);
      }
      return longLine;
   }

   /**
    * Write a long line of data to the native socket.
    *
    * @param buff - Line buffer to send to socket.
    *
    * @return Number of bytes sent; if < 0, then an error occured.
    */
   public int WriteLongLine(String buff)
   {
      int written = -1;

      if (fHandle[0] != 0)
      {
         written = odSockWriteLongLine(fHandle, buff);
      }
      return written;
   }

   /**
    * Read a line or single buffer of data from the native socket.
    * The assumption is that this data would be equal to or less
    * than 8000 bytes.
    *
    * @return Line read from socket; if null, then the socket
    *         connection has been shutdown and closed.
    */
   public String ReadLine()
   {
      String line = null;

      if (fHandle[0] != 0)
      {
         line = odSockReadLine(fHandle);
      }
      return line;
   }

   /**
    * Write a single line of data to the native socket. The
    * assumption is that the data should be equal to or less
    * than 8000 bytes.
    *
    * @param buff - Line buffer to send to socket.
    *
    * @return Number of bytes sent; if < 0, then an error occured.
    */
   public int WriteLine(String buff)
   {
      int written = -1;

      if (fHandle[0] != 0)
      {
         written = odSockWriteLine(fHandle, buff);
      }
      return written;
   }

   /**
    * Creates a socket
    */
   public TOdSocketImpl()
   throws IOException
   {
      fHandle[0] = odSockCreate("", "", "", "", "");
      if (fHandle[0] == 0)
      {
		   IOException e = new IOException();
		   throw e;
      }
   }

   /**
    * Wraps a handle that already exists; 0 is refused, so a constructed instance never starts with
    * no handle.
    */
   protected TOdSocketImpl(int odSockHandle)
   throws IOException
   {
      fHandle[0] = odSockHandle;
      if (fHandle[0] == 0)
      {
		   IOException e = new IOException();
		   throw e;
      }
   }

   public TOdSocketImpl(String cert, String key, String caFile,
                        String verifyMode, String ciphers)
   throws IOException
   {
      // A non-empty cert makes odSockCreate refuse the socket and return 0, so SSL requests throw
      // here.
      fHandle[0] = odSockCreate(cert, key, caFile, verifyMode, ciphers);
      if (fHandle[0] == 0)
      {
		   IOException e = new IOException();
		   throw e;
      }
   }

   /**
    * Creates a socket; the stream flag is ignored.
    */
   protected synchronized void create(boolean stream) throws IOException
   {
      fHandle[0] = odSockCreate("",
                                "",
                                "",
                                "",
                                "");
      if (fHandle[0] == 0)
      {
         IOException e = new IOException();
         throw e;
      }
   }

   protected synchronized int available() throws IOException
   {
      return 0;
   }

   protected synchronized void bind(InetAddress address, int port) throws IOException
   {

   }

   protected void connect(InetAddress address, int port) throws IOException
   {
      // getHostName may do a reverse lookup; the name is then resolved again when connecting.
      connect(address.getHostName(), port);
   }

   protected void connect(String host, int port) throws IOException
   {
      int rc = odSockConnect(fHandle, host, port, fBufferSize);
      if (rc == 0)
      {
         return;
      }
      else
      {
         IOException e = new IOException();
         throw e;
      }
   }

   protected void connect(SocketAddress address, int timeout) throws IOException {
      if (address == null || !(address instanceof InetSocketAddress))
        throw new IllegalArgumentException("unsupported address type");
      InetSocketAddress addr = (InetSocketAddress) address;
      // Unresolved addresses are rejected before any state changes; the timeout argument is not
      // used.
      if (addr.isUnresolved())
        throw new UnknownHostException(addr.getHostName());
      this.port = addr.getPort();
      this.address = addr.getAddress();

      try {
        connect(this.address, this.port);
      } catch (IOException e) {
        // Frees the entry, so after a failed connect the handle is 0.
        close();
        throw e;
      }
   }

   protected synchronized void listen(int count) throws IOException
   {

   }

   protected synchronized InputStream getInputStream() throws IOException
   {
      return null;
   }

   protected synchronized OutputStream getOutputStream() throws IOException
   {
      return null;
   }

   protected synchronized void accept(SocketImpl s) throws IOException
   {
      // Both objects then name the same entry; the first close frees it and the other's calls find
      // no entry.
      fHandle[0] = ((TOdSocketImpl) s).fHandle[0];
   }

   protected void sendUrgentData(int data) throws IOException
   {
      throw new IOException("Unsupported operation");
   }

   protected synchronized void close() throws IOException
   {
       if (fHandle[0] != 0)
       {
         odSockDestroy(fHandle);

         // odSockDestroy zeroes the slot; this only catches a destroy that did not.
         if (fHandle[0] != 0)
         {
           System.out.println("Handle not zero'd for " + fHandle[0] + " on close!");
           fHandle[0] = 0;
         }
      }
   }

   /**
    * Nothing is released here: the static registry keeps the entry reachable, so only close()
    * frees it.
    */
   protected synchronized void finalize() throws IOException
   {
   }

   public Object getOption(int optID) throws SocketException
   {
     return null;
   }

   public void setOption(int optID, Object value) throws SocketException {
   }

   /**
    * Java side of the socket "natives": an OpenDeploy handle names one
    * entry of this registry (a connected socket with its streams, or a
    * listening socket). The other Java "natives" of this package
    * (iwdeploy, TSimpleTransferImpl) reach the connection through
    * getSockEntry(handle) and must read and write through fIn and fOut.
    */
   static class TOdSockEntry
   {
      Socket           fSock;
      ServerSocket     fServer;
      DataInputStream  fIn;
      DataOutputStream fOut;
      int              fTimeout;

      void open(Socket sock) throws IOException
      {
         fSock = sock;
         // Applied before the streams are built; fTimeout is in seconds, e.g. 10 gives 10000 ms,
         // and 0 blocks without limit.
         fSock.setSoTimeout(fTimeout * 1000);
         fIn = new DataInputStream(new BufferedInputStream(sock.getInputStream()));
         // Output is buffered, so every write must flush to reach the peer.
         fOut = new DataOutputStream(new BufferedOutputStream(sock.getOutputStream()));
      }

      void close()
      {
         try
         {
            if (fSock != null)
               fSock.close();
            if (fServer != null)
               fServer.close();
         }
         catch (IOException e)
         {
         }
      }
   }

   private static final Map<Integer, TOdSockEntry> fgSockets = new ConcurrentHashMap<Integer, TOdSockEntry>();
   /**
    * Starts at 1 so 0 stays free for "no handle"; handles are not reused until the counter
    * overflows, so a stale handle finds no entry.
    */
   private static final AtomicInteger fgNextHandle = new AtomicInteger(1);

   static TOdSockEntry getSockEntry(int handle)
   {
      return fgSockets.get(handle);
   }

   static int addSockEntry(TOdSockEntry entry)
   {
      int handle = fgNextHandle.getAndIncrement();
      fgSockets.put(handle, entry);
      return handle;
   }

   static void removeSockEntry(int handle)
   {
      // remove is atomic, so only one caller gets and closes a given entry.
      TOdSockEntry e = fgSockets.remove(handle);
      if (e != null)
         e.close();
   }

   private int odSockConnect(int[] handle, String host, int port, int bufferSize)
   {
      TOdSockEntry e = getSockEntry(handle[0]);
      try
      {
         // Connects without a timeout; open then applies the entry's stored read timeout.
         e.open(new Socket(host, port));
         return 0;
      }
      catch (IOException ex)
      {
         return -1;
      }
   }

   private void odSockDestroy(int[] handle)
   {
      removeSockEntry(handle[0]);
      // Zeroing the slot lets close() see the destroy took effect.
      handle[0] = 0;
   }

   /** SSL is not available: an SSL socket (cert given) is refused. */
   private int odSockCreate(String cert, String key, String caFile,
                            String verifyMode, String ciphers)
   {
      if (cert != null && cert.length() > 0)
      {
         System.out.println("***ERROR - SSL sockets are not supported (sslCertificate " + cert + ")");
         return 0;
      }
      return addSockEntry(new TOdSockEntry());
   }

   private int odSockSetTimeout(int[] handle, int seconds)
   {
      TOdSockEntry e = getSockEntry(handle[0]);
      if (e == null)
         return -1;
      e.fTimeout = seconds;
      try
      {
         // Seconds above 2147483 overflow the int product; a negative result makes setSoTimeout
         // throw IllegalArgumentException, which is not caught here.
         if (e.fSock != null)
            e.fSock.setSoTimeout(seconds * 1000);
         return 0;
      }
      catch (IOException ex)
      {
         return -1;
      }
   }

   private void odSockSetStop(int[] handle)
   {
      TOdSockEntry e = getSockEntry(handle[0]);
      if (e != null)
         e.close();
   }

   /** A long line is framed as its UTF-8 byte count (int) and the bytes, so it may hold newlines. */
   private String odSockReadLongLine(int[] handle)
   {
      TOdSockEntry e = getSockEntry(handle[0]);
      if (e == null || e.fIn == null)
         return null;
      try
      {
         // Locking the input stream keeps concurrent readers from splitting a frame.
         synchronized (e.fIn)
         {
            // The length comes from the peer; a negative one throws NegativeArraySizeException,
            // caught below as a RuntimeException. E.g. "hi" arrives as 00 00 00 02 68 69.
            byte[] b = new byte[e.fIn.readInt()];
            e.fIn.readFully(b);
            return new String(b, StandardCharsets.UTF_8);
         }
      }
      catch (IOException | RuntimeException ex)
      {
         return null;
      }
   }

   /** A line is its UTF-8 bytes ended by a newline. */
   private String odSockReadLine(int[] handle)
   {
      TOdSockEntry e = getSockEntry(handle[0]);
      if (e == null || e.fIn == null)
         return null;
      try
      {
         synchronized (e.fIn)
         {
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            // Byte-by-byte reads come from the buffered stream; "\n" alone gives "".
            for (int c = e.fIn.read(); c != '\n'; c = e.fIn.read())
            {
               if (c < 0)
                  return null;
               line.write(c);
            }
            return line.toString("UTF-8");
         }
      }
      catch (IOException ex)
      {
         return null;
      }
   }

   private int odSockWriteLongLine(int[] handle, String buff)
   {
      byte[] b = buff.getBytes(StandardCharsets.UTF_8);
      TOdSockEntry e = getSockEntry(handle[0]);
      if (e == null || e.fOut == null)
         return -1;
      try
      {
         // Locking keeps length and payload of one frame together when several threads write.
         synchronized (e.fOut)
         {
            e.fOut.writeInt(b.length);
            e.fOut.write(b);
            e.fOut.flush();
         }
         return b.length;
      }
      catch (IOException ex)
      {
         return -1;
      }
   }

   private int odSockWriteLine(int[] handle, String buff)
   {
      // The newline is added before encoding, so it is counted in the returned length.
      byte[] b = (buff + "\n").getBytes(StandardCharsets.UTF_8);
      TOdSockEntry e = getSockEntry(handle[0]);
      if (e == null || e.fOut == null)
         return -1;
      try
      {
         synchronized (e.fOut)
         {
            e.fOut.write(b);
            e.fOut.flush();
         }
         return b.length;
      }
      catch (IOException ex)
      {
         return -1;
      }
   }

   /** No SSL, so no cipher. */
   private String odSockGetCurrentCipherDesc(int[] handle)
   {
      return null;
   }

   protected int[] fHandle = new int[1];
   protected int   fBufferSize;
}
