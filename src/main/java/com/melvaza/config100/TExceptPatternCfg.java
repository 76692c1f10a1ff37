package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;

import org.w3c.dom.Element;

/**
 * The class represents the "exceptPattern" configuration
 *  of a fileFilter subelement of watch element
 *
 * <BR><BR><hr><B>Example</B>
 * <PRE>
 * &lt;exceptPattern ... />
 * </PRE>
 * <PRE>
 * &lt;config:exceptPattern ... />
 * </PRE>
 */
public class TExceptPatternCfg extends TPatternBaseCfg implements Serializable

{
    /**
     * Debug flag.
     */
    final protected static boolean kDEBUG = false;


    /**
     * The tag name for this configuration element is:
     * <PRE>
     * &lt;exceptPattern
     * </PRE>
     */
     protected static final String kTagRoot = "exceptPattern";


    /**
     * Returns the superclass description followed by the pattern.
    */
    public String toString() {
      StringBuffer buf = new StringBuffer();

      if (!isValid())
      {
      		buf.append("        (invalid " + kTagRoot.toString() + " configuration)");
      }
      else
      {
      		buf.append(super.toString());
      		buf.append("pattern=");
      		// fPatternString is inherited. This class never assigns it.
      		if (fPatternString != null) buf.append(fPatternString.toString()); else  buf.append("<null>".toString());
	  }

      return buf.toString();
    }


   //-------------------------------------------------
   //      C O N S T R U C T O R S
   //-------------------------------------------------

   /**
     * Instantiates a TExceptPatternCfg configuration and initializes it from
	*  information in the <B>rootElement</B>, if possible, otherwise instance remains inValid.
     * @param rootElement ...
    */
  public TExceptPatternCfg(Element rootElement) {
       	// Unlike TExceptPathCfg, both shorter constructors pass chkElementType true, so the tag
       	// name is checked.
       	this(rootElement, null, true, null);
  }

   /**
     * Instantiates a TExceptPatternCfg configuration and initializes it from
	 *  information in the <B>rootElement</B>, if possible, otherwise instance remains inValid.
     * @param rootElement ...
    */
   public TExceptPatternCfg(Element rootElement, Dictionary parameters, TBaseCfg parent) {
   	this(rootElement, parameters, true, parent);
   }

   /**
     * Instantiates a TExceptPatternCfg configuration and initializes it from
	 *  information in the <B>rootElement</B>, if possible, otherwise instance remains inValid.
     * @param rootElement ...
    */
	public TExceptPatternCfg(Element rootElement, Dictionary parameters, boolean chkElementType, TBaseCfg parent) {

     super(rootElement, parameters, false, parent);


    		String rootTag = rootElement.getTagName();
      if (chkElementType)
      {
	      	// A mismatched tag raises an error and returns. Beyond this check, the constructor
	      	// does nothing else.
	      	if (!rootTag.equals(kTagRoot))
	      	{
	    			String parms[] = { InQuotes(kTagRoot), InQuotes(rootTag) };
	    			CfgError("OdCfgE0010",parms);
	    			logBoth("***ERROR - Attempt to create " + parms[0] + " from " + parms[1]);
	      		return;
	      	}
       }

    }

}
