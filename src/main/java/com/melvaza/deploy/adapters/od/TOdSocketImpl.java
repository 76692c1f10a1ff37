package com.melvaza.deploy.adapters.od;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketImpl;
import java.net.UnknownHostException;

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
      if (addr.isUnresolved())
        throw new UnknownHostException(addr.getHostName());
      this.port = addr.getPort();
      this.address = addr.getAddress();

      try {
        connect(this.address, this.port);
      } catch (IOException e) {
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

         if (fHandle[0] != 0)
         {
           System.out.println("Handle not zero'd for " + fHandle[0] + " on close!");
           fHandle[0] = 0;
         }
      }
   }

   protected synchronized void finalize() throws IOException
   {
   }

   public Object getOption(int optID) throws SocketException
   {
     return null;
   }

   public void setOption(int optID, Object value) throws SocketException {
   }

   private native int	     odSockConnect(int[] handle, String host, int port, int bufferSize);
   private native void	     odSockDestroy(int[] handle);

   private native int    odSockCreate(String cert, String key, String caFile,
                                      String verifyMode, String ciphers);

   private native int    odSockSetTimeout(int[] handle, int seconds);
   private native void   odSockSetStop(int[] handle);

   private native String odSockReadLongLine(int[] handle);
   private native String odSockReadLine(int[] handle);
   private native int    odSockWriteLongLine(int[] handle, String buff);
   private native int    odSockWriteLine(int[] handle, String buff);
   private native String odSockGetCurrentCipherDesc(int[] handle);

   protected int[] fHandle = new int[1];
   protected int   fBufferSize;
}
