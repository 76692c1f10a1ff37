/*
 * Wraps a File built from a directory and file name and exposes its absolute path, parent
 * directory and name; instances come only from getTmpFile, which builds them while holding the
 * shared lock.
 */
package com.melvaza.deploy.engine;

import java.io.File;

public class TmpFile
{
   private File   filePath = null;
   public static Integer lock = new Integer(0);

   private TmpFile(String dirPath, String fileName)
   {
      this.filePath = new File(dirPath, fileName);
   }

   public String getFullFilePath()
   {
      return this.filePath.getAbsolutePath();
   }
   
   /**
    * Returns null when the path has no parent, for example when dirPath was null.
    */
   public String getActingDir()
   {
      return this.filePath.getParent();
   }
   
   public String getName()
   {
      return this.filePath.getName();
   }

   public void cleanup()
   {
      this.filePath.delete();
   }

   public static TmpFile getTmpFile(String dirPath, String fileName)
   {
       synchronized (lock)
       {
         return (new TmpFile(dirPath, fileName));
       }
   }
}
