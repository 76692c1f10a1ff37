package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;

import org.w3c.dom.Element;

/**
 * Holds information about the destination of a reverse replication.
 * For now, this behaves exactly the same way as the base class.
 */
public class TReverseTargetCfg
   extends TTargetCfg
   implements Serializable
{
   protected static final boolean  kDEBUG        = false;
   protected static final String   kTagRoot      = "reverseTarget";   

   /**
    * Renders this object into a string.
    * @return  a human readable string representation of this object.
    */
   public String toString()
   {
      StringBuffer buf = new StringBuffer();
      
      // An invalid object renders only this marker line.
      if ( !isValid() ) {
         buf.append("        (invalid reverse target configuration)");
      } else {
         
         // put the heading and the name
         buf.append(super.toString());
         
      }
      return(buf.toString());
   }
   
  
   /**
    * Create a reverse target object from a node
    *
    * @param aRoot the XML node to create the object for
    */
   public TReverseTargetCfg(Element aRoot) 
   {
       // Null parameters and a null parent are passed on.
       this(aRoot, null, null);
   }

   /**
    * Create a reverse target object from a node and a list of parameters
    *
    * @param aRoot the XML node to create the object for
    * @param aPaths the parameters which must be applied to the resulting object
    * @param aParent the parent configuration object
    */
   public TReverseTargetCfg(Element aRoot, Dictionary aPaths, TBaseCfg aParent)
   {
      // False goes to the base class, and this class never compares the tag. kTagRoot is used only
      // in the message below.
      super(aRoot, aPaths, false, aParent);

      // Relies on the base constructor leaving fTargetVector non-null. An empty vector is
      // reported, but validity is not changed here.
      if (fTargetVector.isEmpty())
      {
         String parms[] = new String[2];
         parms[0] = InQuotes(TReverseTargetCfg.kTagRoot);
         parms[1] = "targets";
         
         CfgError("OdCfgE0012", parms);
         logBoth("***ERROR - " + parms[0] + " contains empty vector of targets.");
      }
   }
   
   
}
