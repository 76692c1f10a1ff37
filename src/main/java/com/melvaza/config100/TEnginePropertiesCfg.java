package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Instance of this class represent configuration of portions of a building block
 * configuration having to do with folder monitor "engine" properties.
 * <PRE>
 * &lt;config:engineProperties&gt;
 * </PRE>
 *
 * <BR><BR><hr><B>Auxiliary Methods</B>
 *
 * <LI> <A HREF="#getLogFiles()">getLogFiles()</A>
 * <LI> <A HREF="#getInitialThreadsString()">getInitialThreadsString()</A>
 * <LI> <A HREF="#getInitialThreads()">getInitialThreads()</A>
 * <LI> <A HREF="#getMaxThreadsString()">getMaxThreadsString()</A>
 * <LI> <A HREF="#getMaxThreads()">getMaxThreads()</A>
 * <LI> <A HREF="#getMaxQueueSizeString()">getMaxQueueSizeString()</A>
 * <LI> <A HREF="#getMaxQueueSize()">getMaxQueueSize()</A>
 * <LI> <A HREF="#toString()">toString()</A>
 *
 */
public class TEnginePropertiesCfg extends TDeployBaseCfg implements Serializable

{
	/**
	 * Debug flag.
	 */
	final protected static boolean kDEBUG = false;

    /**
       * The tag name for this configuration element is:
       * <PRE>
       * &lt;engineProperties
       * </PRE>
       */
    protected static final String kTagRoot = "engineProperties";

    /**
     * Optional attribute specifying initial number of pool threads.
     * Optional Value type is a String. Case-sensitive.
     */
    protected static String kAttrInitialThreads = "initThreads";

    /**
     * Optional attribute specifying maximum allowed number of pool threads.
     * Optional Value type is a String. Case sensitive
     */
    protected static String kAttrMaxThreads = "maxThreads";

    /**
     * Optional attribute specifying maximum number of jobs in the job queue.
     * Optional Value type is a String. Case-sensitive.
     */
    protected static String kAttrMaxQueueSize = "maxQueueSize";

    /* ********** MEMBER FIELDS ********* */
    /**
     * Optional logFiles configuration.  Specifies all logging configuration.
     * @see TLogFilesCfg
     */
    private TLogFilesCfg fLogFiles = null;

    /**
     * Optional.  Specifies initial number of pool threads.
     */
    private String fInitialThreads = null;
    /**
     * 0 means the attribute was absent or empty, not a configured zero threads.
     */
    private int fintInitialThreads = 0;

    /**
     * Optional.  Specifies maximum allowed number of pool threads.
     */
    private String fMaxThreads = null;
    private int fintMaxThreads = 0;

    /**
     * Optional. Specifies maximum number of jobs in the job queue.
     */
    private String fMaxQueueSize = null;
    private int fintMaxQueueSize = 0;
    /* ********** END MEMBER FIELDS ********* */



    // ---------------------------------------------------------------
    // A U X I L I A R Y   M E T H O D S
    // ---------------------------------------------------------------

     /**
      * Returns configuration for <code>logFiles</code>.
      * @see #toString()
      */
     public TLogFilesCfg getLogFiles() {
          return fLogFiles;
     }


    /**
     * Returns optional initial number of threads as a String.
     */
     public String getInitialThreadsString() {
          return fInitialThreads;
     }

    /**
     * Returns optional initial number of threads as an int.
     */
     public int getInitialThreads() {
          return fintInitialThreads;
     }

    /**
     * Returns optional maximum number of threads as a String.
     */
     public String getMaxThreadsString() {
          return fMaxThreads;
     }

    /**
     * Returns optional maximum number of threads as an int.
     */
     public int getMaxThreads() {
          return fintMaxThreads;
     }


    /**
     * Returns optional maximum number of jobs in the job queue as a String.
     */
     public String getMaxQueueSizeString() {
          return fMaxQueueSize;
     }

    /**
     * Returns optional maximum number of jobs in the job queue as an int.
     */
     public int getMaxQueueSize() {
          return fintMaxQueueSize;
     }


	/**
	  *  @return Format:
	  *
	      * <PRE>
	      *  initial threads= #
	      *  max threads    = #
          *  max queue size = #
          *  ... <logFiles config>
	      * </PRE>
	  */
    public String toString() {
      StringBuffer buf = new StringBuffer();

     buf.append( super.toString() );
     buf.append( "initial threads=" );
     // Absent attributes print as "<null>". The int forms are not shown here.
     if (fInitialThreads != null) buf.append(fInitialThreads.toString()); else  buf.append("<null>".toString());
     buf.append( "\nmax threads    =" );
     if (fMaxThreads != null) buf.append(fMaxThreads.toString()); else  buf.append("<null>".toString());
     buf.append( "\nmax queue size =" );
     if (fMaxQueueSize != null) buf.append(fMaxQueueSize.toString()); else  buf.append("<null>".toString());
     buf.append( "\n");
     if (fLogFiles != null) buf.append(fLogFiles.toString()); else  buf.append("<null>".toString());

      return buf.toString();
     }

      //-------------------------------------------------
      //      C O N S T R U C T O R S
      //-------------------------------------------------
      /**
       * Instantiates an engine properties configuration and initializes it with information from
       * the element specified in <B>rootElement</B>.
       * @param rootElement must be &lt;engineProperties (default: kTagRoot).
          */
    public TEnginePropertiesCfg(Element rootElement, Dictionary parameters, TBaseCfg parent) {

      super(rootElement, parameters, false, parent);

    	// Must make sure all derived configurations complete construction - so, must process all
    	// children configurations now. THEN, "I'm valid".
    	TEnginePropertiesChildVisitor ListVisitor = new TEnginePropertiesChildVisitor();

    	// Children are processed before the attributes. If traversal fails, the method returns
    	// with validity false, the thread and queue strings still null, and their int forms still
    	// 0.
    	if (!TraverseChildElements(rootElement, (TNodeVisitor) ListVisitor, parent))
    	{
			SetValidity(false);
			return;
    	}

    	// Integer.parseInt throws NumberFormatException out of the constructor for a non-numeric
    	// value such as "4x". An absent or empty attribute leaves the int at 0. For example,
    	// initThreads="8" gives fintInitialThreads 8.
    	fInitialThreads = getAttribute(rootElement, kAttrInitialThreads,
                    parameters, false);
    	if (fInitialThreads != null && !fInitialThreads.equals(""))
    	{
			fintInitialThreads = Integer.parseInt(fInitialThreads);
    	}

		fMaxThreads = getAttribute(rootElement, kAttrMaxThreads,
                    parameters, false);
    	if (fMaxThreads != null && !fMaxThreads.equals(""))
    	{
			fintMaxThreads = Integer.parseInt(fMaxThreads);
    	}

        fMaxQueueSize = getAttribute(rootElement, kAttrMaxQueueSize,
                    parameters, false);
    	if (fMaxQueueSize != null && !fMaxQueueSize.equals(""))
    	{
			fintMaxQueueSize = Integer.parseInt(fMaxQueueSize);
    	}


      // Let base build everything else completely before doing "my part"
		SetValidity(true);

   }

     public TEnginePropertiesCfg(Element rootElement) {
             // Passes null parameters and a null parent to the full constructor.
             this(rootElement, null, null);
    }



        /**
         * TEnginePropertiesChildVisitor - supports visitor pattern per GoF
         *
         */
    private class TEnginePropertiesChildVisitor implements TNodeVisitor
    {

    	public TEnginePropertiesChildVisitor()
    	{
    	}
        /**
         * @see TNodeVisitor
         */
		public boolean VisitNode(Node node, TBaseCfg parent)
    	{
    		Element elt = (Element) node;
    	    String tagName = elt.getTagName();
    	    Dictionary parameters = TEnginePropertiesCfg.this.getParameters();

    		if (tagName.equals("logFiles"))
    		{
    			// The first logFiles element is kept. Later ones are warned about and skipped.
    			if (fLogFiles != null )
    			{
    				String parms[] = { InQuotes(tagName) };
    				CfgWarning("OdCfgW0003",parms);
    				logBoth("***WARNING - Already have a " + parms[0] + " in " + kTagRoot + " section.");
                    return true;
    			}

    			// An invalid logFiles is dropped without a warning. fLogFiles stays null, so a
    			// later logFiles element can still be accepted.
    			TLogFilesCfg log = new TLogFilesCfg(elt, parameters, parent);
    			if (!log.isValid()) log = null;
    			else fLogFiles = log;
    		}
    		else
    		{

    			// Unrecognized elements warn but return true, so they never fail the traversal.
    			String parms[] = { InQuotes(tagName) };
    			CfgWarning("OdCfgW0010",parms);
    			logBoth("***WARNING - Ignoring unrecognized element or element out of place " + parms[0]);
			}

    		return true;
    	}

    }
}
