package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;

import org.w3c.dom.Element;

/**
 * Instance of this class represent configuration of portions of a folder monitor
 * building block configuration having to do with event reporting configuration.
 * <PRE>
 * &lt;config:eventReporting&gt;
 * </PRE>
 *
 * <BR><BR><hr><B>Auxiliary Methods</B>
 *
 * <LI> <A HREF="#getName()">getName()</A>
 * <LI> <A HREF="#getCfgPath()">getCfgPath()</A>
 * <LI> <A HREF="#getEnabled()">getEnabled()</A>
 * <LI> <A HREF="#getDaysToLive()">getDaysToLive()</A>
 * <LI> <A HREF="#toString()">toString()</A>
 *
 */
public class TEventReportingCfg extends TBaseCfg implements Serializable

{
    /**
       * The tag name for this configuration element is:
       * <PRE>
       * &lt;eventReporting
       * </PRE>
       */
       protected static final String kTagRoot = "eventReporting";


     /**
      * Attribute specifying path to Event Reporting configuration file.
      * Value type is a String.  Case-sensitive.
      */
       protected static final String kAttrCfgPath = "cfgPath";

    /**
      * Optional attribute indicating whether event reporting will be active or not.
      * Optional value type is a String.  Case-sensitive.
      */
       protected static final String kAttrEnabled = "enabled";

    /**
      * Optional attribute specifying number of days to keep event files.
      * Optional value type is a String.  Case-sensitive.
      */
       protected static final String kAttrDaysToLive = "daysToLive";


    /* ********** MEMBER FIELDS ********* */
    /**
     * Specifies the path to the config file.
     */
    private String fCfgPath = null;

    /**
     * Optional.  Indicates whether event reporting will be done.
     */
     private String fEnabled = null;

    /**
     * Optional.  Specifies number of days to keep event files.
     */
     private String fDaysToLive = null;

    /* ********** END MEMBER FIELDS ********* */



    // ---------------------------------------------------------------
    // A U X I L I A R Y   M E T H O D S
    // ---------------------------------------------------------------
    /**
     * Returns this instance of <code>TEventReportingCfg</code>.
     */
    public TEventReportingCfg getEventReporting() {
          return this;
      }

    /**
     * Returns path to event reporting cfg file.
     */
      public String getCfgPath()
    {
          return fCfgPath;
     }

    /**
     * Returns the "enabled" attribute value.
     */
     public String getEnabled()
    {
          return fEnabled;
     }

    /**
     * Returns delete interval in days of event files.
     */
     public String getDaysToLive()
    {
          return fDaysToLive;
     }

    /**
     * Returns "name" and path to event reporting cfg file.
     */
      public String toString()
      {
      StringBuffer buf = new StringBuffer();
         String endl = "\n";

          buf.append(kTagRoot).append(" :").append(endl);
          buf.append(super.toString());
         buf.append("name=").append(buildString(getName(),endl));
          // Only name and cfgPath are printed. enabled and daysToLive are omitted.
          buf.append("cfgPath=").append(buildString(getCfgPath(),endl));

      return buf.toString();
     }



      //-------------------------------------------------
      //      C O N S T R U C T O R S
      //-------------------------------------------------
      /**
       * Instantiates a event reporting configuration and initializes it with information from
       * the element specified in <B>rootElement</B>.
       * @param rootElement must be &lt;eventReporting (default: kTagRoot).
          */
    public TEventReportingCfg(Element rootElement, Dictionary parameters, TBaseCfg parent)
    {

        super(rootElement, parameters, false, parent);


      	// Validity is set before reading attributes, and none of them is checked afterward. A
      	// missing cfgPath still leaves a valid object with a null path.
      	this.SetValidity(true);

	// see if cfgPath is specified
	String cfgPath = getAttribute(rootElement,kAttrCfgPath,
						parameters, false);
	this.fCfgPath = cfgPath;

	// see if enable is specified
	String enabled = getAttribute(rootElement,kAttrEnabled,
                    parameters, false);
	// enabled and daysToLive are kept as raw strings with no parsing, so any text is accepted.
	this.fEnabled = enabled;

	// see if daysToLive is specified
	String daysToLive = getAttribute(rootElement,kAttrDaysToLive,
                    parameters, false);
	this.fDaysToLive = daysToLive;

   }

     public TEventReportingCfg(Element rootElement) {
             // Passes null parameters and a null parent to the full constructor.
             this(rootElement, null, null);
    }




}
