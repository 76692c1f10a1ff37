package com.melvaza.deploy.engine;

import com.melvaza.deploy.adapters.od.TOdSocket;
import com.melvaza.deploy.adapters.od.TSimpleTransferImpl;

import java.io.File;

/**
* TSimpleFileTransfer represents a straight blocking client and server trasfer
* of a single file to a target machine.
*/
public class TSimpleFileTransfer
{
   /**
    * Both fields hold the result of the most recent call on this instance.
    */
   private String  fName = null;
   private int     fRetCode = 0;

   public TSimpleFileTransfer() {}

   /**
    * @return the name of the file last sent, null if no send got that far
    *
    */
   public String getName()
   {
      return fName;
   }


   /**
    * @return 0 for success, else the error code of the transfer
    *
    */
   public int getRetCode()
   {
      return this.fRetCode;
   }


   /**
    * Send the file described by filePathStr over the given socket.
    * @param sockObj - Server socket to send on
    * @param filePathStr - Path to the file to send
    */
   public String send(TOdSocket sockObj, String filePathStr)
   {
      if (null == sockObj || null == filePathStr)
      {
         // -1 marks missing arguments and is set before any transfer is tried.
         fRetCode = -1;
         return null;
      }

      File f = new File(filePathStr);
      // The name is recorded before the transfer, so getName returns it even when the send then
      // fails.
      fName = f.getName();
      int sockHandle = sockObj.getImplHandle();

      // a fresh impl object is used for every transfer

      TSimpleTransferImpl jniObj = new TSimpleTransferImpl();
      // File.getParent is null for a bare name such as "app.war", so the directory passed is null
      // in that case.
      fRetCode = jniObj.fileSend(sockHandle, f.getParent(), fName);
      if (0 != fRetCode)
         return null;
      return fName;
   }


   /**
    * Recieve a file from the target host/port and store it in dirPathStr, name
    * of file will be whatever it was on the target and talked about in the
    * protocol handshake for file naming.
    * @param sockObj - The socket to recieve on
    * @param dirPathStr - Dir where the file should be placed on receipt
    */
   public String receive(TOdSocket sockObj, String dirPathStr)
   {
      // receive never updates fRetCode, so getRetCode still reports the previous call.
      if (null == sockObj ||  null == dirPathStr)
         return null;

      int sockHandle = sockObj.getImplHandle();
      TSimpleTransferImpl jniObj = new TSimpleTransferImpl();
      jniObj.fileReceive(sockHandle, dirPathStr);
      String nameReceived = jniObj.getName();
      return nameReceived;
   }


   /**
    * Receive a file from the target host/port and place it in dirPathStr with
    * the name provided by name.
    * @param sockObj - The socket to recieve on
    * @param dirPathStr - Dir string where we are to place the file upon receipt
    * @param name - the name to give the received file
    */
   public String receiveWithName(TOdSocket sockObj, String dirPathStr, String name)
   {
      if (null == sockObj ||  null == dirPathStr ||  null == name)
      {
         fRetCode = -1;
         return null;
      }

      int sockHandle = sockObj.getImplHandle();
      TSimpleTransferImpl jniObj = new TSimpleTransferImpl();
      fRetCode = jniObj.fileReceiveWithName(sockHandle, dirPathStr, name);
      if (0 !=  fRetCode)
         return null;
      return name;
   }


   /**
    * Receive a file from the target host/port and place it at the path provided;
    * the last path component is used as the file name.
    * @param sockObj - The socket to recieve on
    * @param absPathStr - the full path description of where to place the file
    */
   public String receiveWithAbsName(TOdSocket sockObj, String absPathStr)
   {
      if (null == sockObj ||  null == absPathStr )
      {
         fRetCode = -1;
         return null;
      }

      // Splits at the last separator, so "/opt/in/app.war" gives dir "/opt/in" and name "app.war".
      // With no separator, idx is -1 and substring(0, -1) throws StringIndexOutOfBoundsException.
      // A trailing separator gives an empty name.
      int idx = absPathStr.lastIndexOf(File.separator);
      String dirPathStr = absPathStr.substring(0, idx);
      String name = absPathStr.substring((idx+1),absPathStr.length());
      int sockHandle = sockObj.getImplHandle();
      TSimpleTransferImpl jniObj = new TSimpleTransferImpl();
      fRetCode = jniObj.fileReceiveWithName(sockHandle, dirPathStr, name);
      if (0 != fRetCode)
         return null;
      return name;
   }


}
