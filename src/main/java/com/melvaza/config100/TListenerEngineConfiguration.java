package com.melvaza.config100;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.PatternCompiler;
import org.apache.oro.text.regex.Perl5Compiler;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Dictionary;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;

/**
 * Top-level configuration parsed from an XML document whose root element must be
 * listenerEngineConfiguration.
 */
public class TListenerEngineConfiguration extends TDeployBaseCfg
{
    // Debugging
    protected static final boolean kDEBUG = false;	

	// tag and attribute names
	protected static final String kTagRoot  = "listenerEngineConfiguration";

	private Dictionary fCmdLineParameters;

    /**
     * This PatternCompiler may be shared with others.	Use with caution.
     */
    protected PatternCompiler fPatternCompiler;

    /**
     * Opstasks server configuration information
     */
    protected TOpsServerCfg fOpsServer;

    /**
     * Engine properties
     */
    protected TEnginePropertiesCfg fEngineProps;

	/**
	 * A set of <code>TCRSListenerPropertiesCfg</code> objects, keyed by
	 * the name.
	 */
	protected HashMap fListenerPropSet;

	/**
	 * This constructor skips initBasic() and parsing. fListenerPropSet and the parameters stay
	 * null.
	 */
	public TListenerEngineConfiguration()
	{
		this.fPatternCompiler	   = null;

	}

	public TListenerEngineConfiguration(InputStream stream, Dictionary parameters)
	{
		initBasic(parameters);

		parseStream(stream);
	}
	
	public TListenerEngineConfiguration(String filePath, Dictionary parameters) throws FileNotFoundException
	{
		initBasic(parameters);

		// A missing file throws FileNotFoundException before any parsing or validity setting.
		parseStream(new FileInputStream(filePath));
	}

	/**
	 * @return the engine properties, or
	 * <code>null</code> if there was no information.
	 */
	public TEnginePropertiesCfg getEngineProperties()
	{
		return fEngineProps;
	}

	/**
	 * @return the information about the opstasks server, or
	 * <code>null</code> if there was no information.
	 */
	public TOpsServerCfg getOpsServer()
	{
		return fOpsServer;
	}


	/**
	 * @return the information about the Listener Properties Set,
	 * or <code>null</code> if there was no information.
	 */
	public Object getListenerPropertiesSet()
	{
		return fListenerPropSet;
	}


	/**
	 * Use a PatternCompiler which is internal to this object to compile
	 * a regular expression.
	 * The returned object can be used in creating a PatternMatcher.
	 * This method guarantees synchronous access to the compiler.
	 * @return a Pattern that represents the regular expression passed to it.
	 * @exception MalformedPatternException Perl5Compiler may throw.
	 */
	public synchronized Pattern compileRegularExpression( String szRegExp ) throws MalformedPatternException
    {
		// Created lazily. The method is synchronized because the one compiler instance is shared
		// by all callers.
		if( fPatternCompiler == null )
	 	    fPatternCompiler = new Perl5Compiler();

    	return fPatternCompiler.compile( szRegExp );
    }

    /**
     * The prefix goes only on this object's own lines. The nested toString() output is appended
     * unprefixed.
     */
    public String toString(String prefix)
    {
    	StringBuffer buf = new StringBuffer();
    	final String ln1 = "\n";
		
    	buf.append(prefix + "listener engine configuration" + ln1);
    	// If the config data was invalid, indicate that as well.
    	if( ! this.isValid() )
    	{
    		buf.append(prefix+"    (invalid configuration)");
    		return buf.toString();
    	}
    	
    	if (this.fEngineProps != null)
    	{
    	    buf.append(prefix + " engine properties      ="+ln1);
    	    buf.append(this.fEngineProps.toString()+ln1);
    	}else{
    	    buf.append(prefix+"    (no "+"engineProperties"+" section)"+ln1);
    	}

		if (this.fOpsServer != null){
    	    buf.append(this.fOpsServer.toString()+ln1);
		}else{
    	    buf.append(prefix+"    (no "+"opsServer"+" section)"+ln1);
		}

		if (this.fListenerPropSet != null){
    	    buf.append(prefix+" listener properties set="+ln1);
	    	buf.append(TSetFormatter.setToString((fListenerPropSet)));
		}
		else{
    	    buf.append(prefix+"    (no "+"listenerProperties"+" section)");
		}

    	return buf.toString();
    }

	protected void initBasic(Dictionary d)
	{
		this.fCmdLineParameters = d;
		this.fPatternCompiler = null;
		this.fEngineProps = null;
		this.fOpsServer = null;
		// With load factor 10, HashMap rounds capacity 10 up to 16 buckets and does not resize
		// until 160 entries.
		fListenerPropSet = new HashMap(10, (float)10.0);
		
	}

	private void parseStream(InputStream stream)
	{
		ErrorHandler listener = new TConfigurationErrorListener();

		Document doc = null;
		try
		{
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// External DTDs and external entities are turned off so parsing does not fetch outside
			// resources referenced by the document.
			dbf.setAttribute("http://apache.org/xml/features/nonvalidating/load-external-dtd", Boolean.FALSE);
			// Do not resolve external entities
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder parser = dbf.newDocumentBuilder();
			// Routes parser warnings and errors to the configuration listener rather than the
			// default handler.
			parser.setErrorHandler(listener);

			doc = parser.parse(stream);
		}
		catch (IOException e)
		{
			String[] parms = { e.getMessage() };
			this.CfgError( "OdCfgE0007", parms );
			logBoth("***ERROR - Could not open InputStreamReader: " + parms[0] );
			e.printStackTrace();
			return;
		}
		catch (ParserConfigurationException e)
		{
			e.printStackTrace();
			String[] parms = { e.getMessage() };
			this.CfgError( "OdCfgE0013", parms );
			logBoth("***ERROR - Parser error: " + parms[0] );
			e.printStackTrace();
			return;
		}
		catch (SAXException e)
		{
			String[] parms = { e.getMessage() };
			this.CfgError( "OdCfgE0013", parms );
			logBoth("***ERROR - Parser error: " + parms[0] );
			e.printStackTrace();
			return;
		}

		// doc is non-null here, because every parse exception above returns.
		Element rootElement = doc.getDocumentElement();

		// An empty or badly broken document can leave no document element.
		if (rootElement == null)
		{
				this.CfgError( "OdCfgE0005", null );
				logBoth( "***ERROR - Configuration information is empty or contains serious syntax error.");
				return;
		}

		String rootTag = rootElement.getTagName();

		// Check that the document element has the expected tag.
		if (!rootTag.equals(kTagRoot) )
		{
			String[] parms = { InQuotes(rootTag) };
			this.CfgError( "OdCfgE0008", parms );
			logBoth("***ERROR - Document element has invalid tag "
											+ parms[ 0 ] );
			return;
		}

		TRootChildVisitor theRootChildVisitor = new TRootChildVisitor();

		// Any visitor failure, such as a duplicate section or an invalid listenerProperties, makes
		// the whole configuration invalid.
		if ( true  != TraverseChildElements(rootElement, theRootChildVisitor, this ) )
		{
			// Something was critically wrong during validation.
			// This configuration is invalid.
			this.SetValidity(false);
			return;
		}
		// root element validation here
		this.SetValidity(true);

		// If no Engine Props, set the invalid bit here
		if ( null == fEngineProps || fEngineProps.isValid() == false ) { SetValidity(false); fEngineProps = null; }
		if ( null == fOpsServer || fOpsServer.isValid() == false ) { fOpsServer = null; }
		// An empty set becomes null, so getListenerPropertiesSet() returns null and toString()
		// prints the "no listenerProperties section" line.
		if ( null == this.fListenerPropSet || this.fListenerPropSet.isEmpty() ) { this.fListenerPropSet = null; }
		if ( ! this.isValid() ) return;
    }	

	/** This private class is used to visit the children of 
	 * the root of the configuration document.  This is a visitor
	 * that will be passed to TraverseChildElements().
	 */
	private class TRootChildVisitor implements TNodeVisitor
	{
		public TRootChildVisitor()
		{
		}

		/** 
		 * the visitor for creating instances of the children of the
		 * root node.
		 * @param node The current node to process.
		 * @param parentCfg A reference to a parent.
		 * @return a boolean indicating success or failure
		 */
		public boolean VisitNode(Node node, TBaseCfg parentCfg)
		{
			Element element = (Element)node;
			String tagName = element.getTagName();
			Dictionary parameters = getParameters();
			if(tagName.equals("engineProperties"))
			{
				// A second engineProperties is fatal. This one's own validity is checked
				// afterwards in parseStream.
				if (TListenerEngineConfiguration.this.fEngineProps != null)
				{
					String[] parms = { InQuotes("engineProperties") };
					CfgError( "OdCfgE0002", parms );
					logBoth( "***ERROR - Already have a "
						+ parms[ 0 ] + "." );
					return false;
				}
				TListenerEngineConfiguration.this.fEngineProps = new TEnginePropertiesCfg(element, parameters, parentCfg);
			}
			else if(tagName.equals("opsServer"))
			{
				// A repeated or invalid opsServer stops the traversal, which then makes the whole
				// configuration invalid.
				if (TListenerEngineConfiguration.this.fOpsServer != null)
				{
					String[] parms = { InQuotes("opsServer") };
					CfgError( "OdCfgE0002", parms );
					logBoth( "***ERROR - Already have a "
						+ parms[ 0 ] );
					return false;
				}
				TListenerEngineConfiguration.this.fOpsServer = new TOpsServerCfg(element, parameters, parentCfg);
				if (TListenerEngineConfiguration.this.fOpsServer == null || !TListenerEngineConfiguration.this.fOpsServer.isValid())
				{
					String[] parms = { InQuotes("opsServer") };
					CfgError( "OdCfgE0006", parms );
					logBoth( "***ERROR - Could not create a "
						+ parms[ 0 ] + " object." );
					TListenerEngineConfiguration.this.fOpsServer = null;
					return false;
				}
			}
			else if(tagName.equals("listenerProperties"))
			{
				// Unlike opsServer, an invalid listenerProperties also marks the configuration
				// invalid directly.
				TCRSListenerPropertiesCfg listenerProperties = new TCRSListenerPropertiesCfg(element, parameters, parentCfg);
				if (listenerProperties == null || !listenerProperties.isValid())
				{
					listenerProperties = null;
					SetValidity(false);
					return false;
				}
				
				// Keyed by name. A later entry with the same name replaces the earlier one without
				// warning.
				TListenerEngineConfiguration.this.fListenerPropSet.put(listenerProperties.getName(), listenerProperties);
			}
			else
			{
				// Unknown sections are only warned about and do not stop the traversal.
				String[] parms = { InQuotes(tagName) };
				CfgWarning( "OdCfgW0010", parms );
				logBoth( "***WARNING - Ignoring unrecognized element "
					+ parms[ 0 ] + " in Configuration section" );
			}

			return true;
		}
	}

}
