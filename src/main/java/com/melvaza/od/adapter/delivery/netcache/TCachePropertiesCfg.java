package com.melvaza.od.adapter.delivery.netcache;

import com.melvaza.config100.TBaseCfg;

import java.io.Serializable;
import java.util.Dictionary;

import org.w3c.dom.Element;

/**
 * Holds the cacheProperties element of a server: minAge, maxAge and lockTimeout. They are kept as
 * strings, and NetCacheClient parses them as integers.
 */
public class TCachePropertiesCfg extends TNetCacheBaseCfg implements Serializable {
   
   protected static final boolean kDEBUG = false;
   protected static final String kTagRoot = "cacheProperties";
   protected static final String kAttrMinAge = "minAge";
   protected static final String kAttrMaxAge = "maxAge";
   protected static final String kAttrLockTimeout = "lockTimeout";

   // attributes
   protected String fMinAge;
   protected String fMaxAge;
   protected String fLockTimeout;


    public String getMinAge(){ 
        return fMinAge;
    }

    public String getMaxAge(){ 
        return fMaxAge;
    }

    

    public String getLockTimeout(){
        return fLockTimeout;
    }

    public String toString() {
        
        StringBuffer buf = new StringBuffer();

        // Returns null rather than text when the object is not valid.
        if(!isValid()){
           return null;
        }
        
        buf.append("minAge=" + getMinAge() + "\n");
        buf.append("maxAge=" + getMaxAge() + "\n");
        buf.append("lockTimeout=" + getLockTimeout() + "\n");

        return buf.toString();
    }


   /**
    * Top-level form: checks the root element and has no parameters or parent.
    */
   protected TCachePropertiesCfg(Element rootElement)   { this(rootElement, null, true, null); }

    /**
     * construct object with a parent
     * @param   rootElement  XML element for this object
     * @param   parameters   Dictionary of parameters to use for substituion
     *                       within the configuration file.
     *                       If no substitution is needed, parameters can be null.
     * @param   parent
     *                       Parent level object.
     */
   protected TCachePropertiesCfg(Element rootElement, Dictionary parameters, TBaseCfg parent)   { this(rootElement, parameters, false, parent); }

   /**
    * construct object
    *
    * @param   rootElement  XML element for this object
    * @param   parameters   Dictionary of parameters to use for substituion
    *                       within the configuration file.
    *                       If no substitution is needed, parameters can be null.
    * @param   checkElement
    *                       True if this is the top level check with a root element.
    * @param   parent
    *                       Parent level object.
    */
   protected TCachePropertiesCfg(Element rootElement, Dictionary parameters, boolean checkElement, TBaseCfg parent)   { 
      
      // The base constructor runs first, as Java requires, and the parameters it keeps are used by
      // each read below.
      super(rootElement, parameters, checkElement, parent);
      // max age of the cache
      this.fMaxAge = super.getAttribute(rootElement, kAttrMaxAge, getParameters(), false) ;
 
     // min age of the cache
      this.fMinAge = super.getAttribute(rootElement, kAttrMinAge, getParameters(), false) ;

      // lock timeout
      this.fLockTimeout = super.getAttribute(rootElement, kAttrLockTimeout, getParameters(), false);

      // Marked valid once the three reads are done; toString relies on this.
      SetValidity(true);
    } 

}
