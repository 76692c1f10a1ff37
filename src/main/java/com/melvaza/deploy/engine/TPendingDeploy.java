/*
 * Describes a deployment waiting to run by name, with either an IWSchKey or an attribute map. Each
 * constructor sets one of the two and leaves the other null, so callers must check which one is
 * present.
 */
package com.melvaza.deploy.engine;

import java.util.Map;

public class TPendingDeploy {

   public String fName = null;
   public IWSchKey fSchKey = null;
   public java.util.Map fAttrs = null;
      
   public TPendingDeploy( String name, IWSchKey schKey )
   {
      fName = name;
      fSchKey = schKey;
      fAttrs = null;
   }

   public TPendingDeploy( String name, java.util.Map attrs )
   {
      fName = name;
      fSchKey = null;
      fAttrs = attrs;
   }

   public String getName() { return fName; }

   public IWSchKey getSchKey() { return fSchKey; }

   public java.util.Map getAttrs() { return fAttrs; }
}
