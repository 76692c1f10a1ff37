/*
 * Holds one shared instance, created lazily under a class lock. The constructor is protected and
 * clone always throws, so outside callers reach the instance only through getPathRegistryInstance.
 */
package com.melvaza.deploy.engine;

import java.util.HashMap;

public class TPathRegistryBase 
{
   protected static TPathRegistryBase fgPathRegistry  = null;     
   protected HashMap fHashMapReceiverDeploymentPaths;

   protected TPathRegistryBase() 
   {
   }

   public static synchronized TPathRegistryBase getPathRegistryInstance()
   {
      if(null == fgPathRegistry)
      {
         fgPathRegistry = new TPathRegistryBase();
      }
      return fgPathRegistry;
   }


   // don't allow anyone to clone this class
   public Object clone() throws CloneNotSupportedException 
   {
      throw new CloneNotSupportedException(); 
   }

  
}
