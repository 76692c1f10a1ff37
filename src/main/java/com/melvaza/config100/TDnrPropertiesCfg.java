package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
  * Instances of this class represent dnr properties configuration.
  */
public class TDnrPropertiesCfg extends TDeployBaseCfg implements Serializable {

      /**
       * Indicates information stream format is log format
       */
      final public static int kInfoStreamFormatLog = 101;

      /**
       * Indicates information stream format is manifest format
       */
      final public static  int kInfoStreamFormatManifest = 102;

      /**
       * String form of kInfoStreamFormatLog.  This is the default.
       */
      final public static String kInfoStreamFormatLogStr = "log";

      /**
       * String form of kInfoStreamFormatManifest.
       */
      final public static String kInfoStreamFormatManifestStr = "manifest";


    /**
      * The tag name for this configuration element is:
      * <PRE>
      * &lt;dnrProperties
      * </PRE>
      */
     protected static final String kTagRoot = "dnrProperties";

      /**
       * Optional attribute indicating whether only DNR's listed in the "allowedDnrs" element
       * can be executed.
       */
      protected static final String kAttrRestrictDnr = "allowDnrExecution";


      /**
       * Optional attribute indicating how the information stream will be formatted.
       * Possible values are: kInfoStreamFormatLogStr, or kInfoStreamFormatManifestStr.
       */
      protected static final  String kAttrInfoStreamFormat = "infoStreamFormat";


      /* ********** MEMBER FIELDS ********* */

      /**
       * Value of the "allowDnrExecution" attribute, as returned by
       * <code>getBooleanAttribFromString</code>.
       */
      private int fRestrictDnr;

      /**
       * Contains format of information stream.  Can be one of:
       * kInfoStreamFormatLog or kInfoStreamFormatManifest.
       */
      private int fInfoStreamFormat;

      /**
       * Contains a list of allowed DNR's which may be executed.
       */
      private TAllowedDnrsCfg fAllowedDnrsCfg = null;
      /* ********** END MEMBER FIELDS ********* */


      // ---------------------------------------------------------------
      // A U X I L I A R Y   M E T H O D S
      // ---------------------------------------------------------------

      /**
       * Returns the allowed DNR's configuration, if any.
       */
      public TAllowedDnrsCfg getAllowedDnrsCfg() {
          return fAllowedDnrsCfg;
      }

      /**
       * Returns this instance of <code>TDnrPropertiesCfg</code>.
       */
     public TDnrPropertiesCfg getDnrProperties() {
          return this;
      }

      /**
       * Returns true if only DNR's contained in allowed DNR's list, false otherwise.
       */
      public boolean isRestrictDnr() {
          if (fRestrictDnr == kInfoStreamFormatManifest)
          {
              return true;
          }
          else
          {
              return false;
          }
      }


      /**
       * Returns information stream format as an int.  Can be one of:
       * kInfoStreamFormatLog or kInfoStreamFormatManifest
       */
      public int getInfoStreamFormat() {
          return fInfoStreamFormat;
      }

      /**
       * Returns true if information stream contents should be in manifest format.
       */
      public boolean isInfoStreamFormatManifest() {
          if (fInfoStreamFormat == kInfoStreamFormatManifest)
          {
              return true;
          }
          else
          {
              return false;
          }
      }


      /**
       * Returns information stream format as a String.
       * Can be one of:  kInfoStreamFormatLogStr (default) or kInfoStreamFormatManifestStr
       */
      public String getInfoStreamFormatString(){
          // Any value other than 101 or 102 falls back to the "log" string, the same as the
          // default.
          if (fInfoStreamFormat == kInfoStreamFormatLog)
          {
              return kInfoStreamFormatLogStr;
          }
          else if (fInfoStreamFormat == kInfoStreamFormatManifest)
          {
              return kInfoStreamFormatManifestStr;
          }
          else
          {
              return kInfoStreamFormatLogStr;
          }
      }

    /**
      * Converts an infoStreamFormat string to its int form.
      * Possible results are: kInfoStreamFormatLog, kInfoStreamFormatManifest,
      * or -1 if the value is not recognized.
      */
      protected int getIntAttribFromInfoStreamFormatString(String value)
      {
          // Matching ignores case. For example, "LOG" gives 101 and "Manifest" gives 102. Any
          // other text gives -1. value must not be null, because compareToIgnoreCase is called on
          // it.
          int retVal = -1;
          if (value.compareToIgnoreCase(kInfoStreamFormatLogStr) == 0)
          {
              retVal = kInfoStreamFormatLog;
          }
          else if (value.compareToIgnoreCase(kInfoStreamFormatManifestStr) == 0)
          {
              retVal = kInfoStreamFormatManifest;
          }
          return retVal;
      }

    /**
      *  @return tag name, base description, name, allowDnrExecution and infoStreamFormat
      */
     public String toString() {
         StringBuffer buf = new StringBuffer();
         String endl = "\n";

          buf.append(kTagRoot).append(" :").append(endl);
          buf.append(super.toString());
          buf.append("name=").append(buildString(getName(),endl));
	  // allowDnrExecution is printed through getYesNoString from the int value held in
	  // fRestrictDnr.
	  buf.append("allowDnrExecution=").append(buildString(getYesNoString(fRestrictDnr),endl));
	  buf.append("infoStreamFormat=").append(buildString(getInfoStreamFormatString(),endl));
          return buf.toString();
     }
     // ---------------------------------------------------------------
      // C O N S T R U C T O R S
      // ---------------------------------------------------------------

      /**
       * Instantiates a dnr properties configuration and initializes it using
       * information provided in the <B>rootElement</B>.
       * @param rootElement element tag from OD.cfg.
       * @param parameters dictionary of build tags.
       */
     public TDnrPropertiesCfg(Element rootElement, Dictionary parameters, TBaseCfg parent) {
            super(rootElement, parameters, false, parent);

             this.fRestrictDnr = kInfoStreamFormatManifest;
             // Log format is the default. It stays in place unless infoStreamFormat parses to a
             // known value.
             this.fInfoStreamFormat = kInfoStreamFormatLog;


      // Let base build everything else completely before doing "my part"
          SetValidity(true);

          String strVal = null;
          strVal = getAttribute(rootElement, kAttrRestrictDnr,
                                parameters, false);
         this.fRestrictDnr = getBooleanAttribFromString(strVal);

         strVal = getAttribute(rootElement, kAttrInfoStreamFormat,
                                parameters, false);
         // A missing infoStreamFormat attribute is treated as "log". An unrecognized value returns
         // -1 and leaves the default set above, so fInfoStreamFormat is always 101 or 102.
         if (strVal != null)
         {
            ;  // okay
         }
         else
         {
             strVal = kInfoStreamFormatLogStr;
         }
         int iVal = -1;
         // The lookup ignores case, so "Manifest" and "MANIFEST" both select manifest format.
         iVal = this.getIntAttribFromInfoStreamFormatString(strVal);
         if (iVal != -1)
         {
             this.fInfoStreamFormat = iVal;
         }


    	// Children are read after both attributes, so the visitor sees final attribute values. The
    	// visitor takes parameters from getParameters(), not from the constructor argument.
    	TDnrPropertiesChildVisitor ListVisitor = new TDnrPropertiesChildVisitor();

      	// Traversal failure only clears the allowed-DNR list. Validity was already set true above,
      	// so the object stays valid and keeps the attribute values read so far.
      	if (!TraverseChildElements(rootElement, (TNodeVisitor) ListVisitor, parent))
      	{
      	    fAllowedDnrsCfg = null;
		return;
      	}

     }


         /**
           * Instantiates a dnr properties configuration and initializes it using
           * information provided in the <B>rootElement</B>.
           * @param rootElement element tag from OD.cfg.
           */
          public TDnrPropertiesCfg(Element rootElement) {
             // Passes null parameters and a null parent to the full constructor.
             this(rootElement, null, null);
        }

     private void debug(String mesg) {
     }

    private class TDnrPropertiesChildVisitor implements TNodeVisitor
    {

    	public TDnrPropertiesChildVisitor()
    	{
    	}


        /**
         * Visitor pattern per GoF
         */

    	public boolean VisitNode(Node node, TBaseCfg parent)
    	{
    		debug("CV: VisitNode");
    		Element elt = (Element) node;
    		String tagName = elt.getTagName();
    	    Dictionary parameters = TDnrPropertiesCfg.this.getParameters();
    		debug("CV: Element = " + elt.toString());
    		debug("CV: tagName = " + tagName);

    		// Only an exact, case-sensitive "allowedDnrs" tag is accepted. If several appear, the
    		// last one wins. The child is stored without checking isValid().
    		if (tagName.equals("allowedDnrs"))
    		{

    			TAllowedDnrsCfg AllowedDnrsCfg = new TAllowedDnrsCfg(elt, parameters, parent);

    			if (AllowedDnrsCfg != null)
    			{
    			    TDnrPropertiesCfg.this.fAllowedDnrsCfg = AllowedDnrsCfg;
    			}

    		}
    		else
    		{
    			// Unrecognized children log a warning but return true, so traversal continues and
    			// the configuration is not failed.
    			String parms[] = { InQuotes(tagName) };
    			CfgWarning("OdCfgW0010",parms);
    			logBoth("***WARNING - Ignoring unrecognized element " + parms[0] + " in " + kTagRoot);
    		}
    			return true;
    		}
    	}

}
