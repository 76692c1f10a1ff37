package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;

import org.w3c.dom.Element;

/**
 * Holds the content of a restrictDnr element as found in for example:
 * <pre>
 *    <restrictDnr/>
 * </pre>
 * Its only content is the allowDnrExecution attribute.
 */
public class TRestrictDnrExecutionCfg
      extends TBaseCfg
      implements Serializable
{

   /**
    * Tag name.  Used for walking the XML elements
    */
   protected static final String  kTagRoot = "restrictDnr";

    protected static final String  kAttrRestrictDnr     = "allowDnrExecution";


   /**
    * isRestrictDnr is true exactly when this field holds 102.
    */
   private int fRestrictDnr = 102;
     
      /**
    * Get an {@link TRestrictDnrExecutionCfg} object from the DOM-based access
    * to the XML configuration file.
    *
    * @param aRoot the element from which to extract the restrictDnr configuration
    * @param aParameters the parameters applied to attribute values
    */
   public TRestrictDnrExecutionCfg(Element aRoot, Dictionary aParameters, TBaseCfg aParent)
   {
      // False is passed to the base class, and this class never compares the tag either. Any
      // element is accepted.
      super(aRoot, aParameters, false, aParent);

      // we're a leaf-node, there are no children to visit
      SetValidity(true);
                  
      // Overwrites the initial value with whatever getBooleanAttribFromString gives, including
      // when the attribute is absent.
      fRestrictDnr = getBooleanAttribFromString( getAttribute(aRoot, kAttrRestrictDnr, aParameters, false));      
  
   }
   
   /**
    * Get an {@link TRestrictDnrExecutionCfg} object from the DOM-based access
    * to the XML configuration file.
    *
    * @param aRoot the element from which to extract the restrictDnr configuration
    */
   public TRestrictDnrExecutionCfg(Element aRoot)
   {
       this(aRoot, null, null);
   }

   public TRestrictDnrExecutionCfg getRestrictDnr()
   {
      // Returns this object itself, not a copy.
      return this;
   }

   public boolean isRestrictDnr() {
       if (fRestrictDnr == 102) {
           return true;
       } else {
           return false;
       }
   }

   public String toString()
   {
      StringBuffer buf = new StringBuffer();

      buf.append("restrictDnr :\n");
      buf.append(super.toString());
      buf.append("name=" + buildString(getName(), "\n"));
      buf.append("allowDnrExecution=" + buildString(getYesNoString(fRestrictDnr), "\n"));

      return buf.toString();
   }
}
