package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;

import org.w3c.dom.Element;

/**
 * The class represents the "exceptPath" configuration
 *  of the config element
 *
 * <BR><BR><hr><B>Auxiliary Methods</B>
 *
 * <LI> <A HREF="#getSubPath()">getSubPath()</A>
 * <LI> <A HREF="#toString()">toString()</A>
 *
 * <BR><BR><hr><B>Example</B>
 * <PRE>
 * &lt;exceptPath subPath="sales" />
 * </PRE>
 * <PRE>
 * &lt;config:exceptPath subPath="${rootPath}\" />
 * </PRE>
 * where:  "rootPath" from namespace "config" is equal to
 * value of "path" element in OD.cfg.
 */
public class TExceptPathCfg extends TDeployBaseCfg implements Serializable

{
    /**
     * Debug flag.
     */
    final protected static boolean kDEBUG = false;


    /**
     * The tag name for this configuration element is:
     * <PRE>
     * &lt;exceptPath
     * </PRE>
     */
     protected static final String kTagRoot = "exceptPath";



    /**
     * Required attribute specifying a sub directory of a path in
     *  "inputSpooler" folder.
     */
     protected static final String kAttrSubPath = "subPath";


    /* ********** MEMBER FIELDS ********* */
	 /**
	  * Sub path portion to append to "inputSpooler" folder
	 */
	 String fSubPath;

    /* ********** END MEMBER FIELDS ********* */

    // ---------------------------------------------------------------
    // A U X I L I A R Y   M E T H O D S
    // ---------------------------------------------------------------



    /**
     * Returns the "excepts" subPath attribute.
     */
    public String getSubPath() {
	return fSubPath;
    }


    /**
     * Format:
     * <PRE>
     * name    =name : sub path=sales
     * </PRE>
    */
    public String toString() {
      StringBuffer buf = new StringBuffer();

      if (!isValid())
      {
      		buf.append("        (invalid exceptPath configuration)");
      }
      else
      {
      		// The name and subPath are printed only for a valid object. Otherwise only the invalid
      		// marker is printed.
      		buf.append("name    =").append( super.getName() ).append(" : ");
	  		buf.append("sub path=");
      		if (fSubPath != null) buf.append(fSubPath.toString()); else  buf.append("<null>".toString());
	  }

      return buf.toString();
    }
    /* ********** END AUXILIARY METHODS ********* */


    //-------------------------------------------------
    //      C O N S T R U C T O R S
    //-------------------------------------------------

   /**
     * Instantiates a TExceptPathCfg configuration and initializes it
	 * using information provided in the <B>rootElement</B>.
     * @param rootElement &lt;exceptPath
    */
   protected TExceptPathCfg(Element rootElement) {
	   // Both shorter constructors pass chkElementType false, so the tag name is never checked
	   // through them.
	   this(rootElement, null, false, null);
   }

   	  /**
  	   * Instantiates a TExceptPathCfg configuration and initializes it
	   * using information provided in the <B>rootElement</B>.
	   * @param rootElement &lt;exceptPath
	   */

   protected TExceptPathCfg(Element rootElement, Dictionary parameters, TBaseCfg parent) {
	   this(rootElement, parameters,false, parent);
   }

   	  /**
  	   * Instantiates a TExceptPathCfg configuration and initializes it
	   * using information provided in the <B>rootElement</B>.
	   * @param rootElement &lt;exceptPath
	   */
  protected TExceptPathCfg(Element rootElement, Dictionary parameters, boolean chkElementType, TBaseCfg parent) {

     super(rootElement, parameters, false, parent);


      // Only when the caller asks for it is a mismatched tag rejected. In that case the method
      // returns before subPath is read.
      if (chkElementType)
      {
    		String rootTag = rootElement.getTagName();
	      	if (!rootTag.equals(kTagRoot))
	      	{
	    			String parms[] = { InQuotes(kTagRoot), InQuotes(rootTag) };
	    			CfgError("OdCfgE0004",parms);
	    			logBoth("***ERROR - Attempt to create " + parms[0] + " from " + parms[1]);
	      		return;
	      	}
       }

       // see if subPath is specified
       String subPath = getAttribute(rootElement,kAttrSubPath,
						parameters, false);

       // A missing or empty subPath is reported, and the object is not marked valid here. Only the
       // else branch sets validity and stores the path.
       if ((subPath == null) || (subPath.equals("")))
       {
			String parms[] = {InQuotes(kAttrSubPath)};
			CfgError("OdCfgE0019",parms);
			logBoth("***ERROR - " + parms[0] + " required attribute value for " + InQuotes(kTagRoot) + " is null or an empty string.");
       }
	   else
	   {
		SetValidity(true);
      	this.fSubPath = subPath;
		subPath = null;
	   }
      }

}
