/*
 * Holds one native package handle: a constructor creates it via odPackageFdCreate or adopts one,
 * getHandle returns it, and close destroys it once, leaving zero; finalize also closes.
 */
package com.melvaza.deploy.adapters.od;

import java.io.IOException;

public class TOdPackageFdImpl
{
   private native int	 odPackageFdCreate( String filePath, int type);
   private native void   odPackageFdDestroy(int[] handle);

   public TOdPackageFdImpl(String filePath, int type)
   {
      fHandle[0] = odPackageFdCreate(filePath, type);
   }

   protected TOdPackageFdImpl(int odPackageFdHandle)
   {
      fHandle[0] = odPackageFdHandle;
   }

   protected synchronized void close() throws IOException
   {
       if (fHandle[0] != 0)
       {
         // Passing the array lets destroy zero the slot; if it stays nonzero it is reported and
         // cleared, so a repeated close is skipped.
         odPackageFdDestroy(fHandle);

         if (fHandle[0] != 0)
         {
           System.out.println("Handle not zero'd for " + fHandle[0] + " on close!");
           fHandle[0] = 0;
         }
      }
   }

   protected synchronized void finalize() throws IOException
   {
      close();
   }

   public int getHandle()
   {
      return fHandle[0];
   }
   
   protected int[] fHandle = new int[1];
   
   public static final int CREATE = 1;
   public static final int OPEN = 2;
}
