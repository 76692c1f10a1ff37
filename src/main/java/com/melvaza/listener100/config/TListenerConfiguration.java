package com.melvaza.listener100.config;

import com.melvaza.config100.TBaseCfg;
import com.melvaza.config100.TConfigurationErrorListener;
import com.melvaza.config100.TNodeVisitor;
import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.PatternCompiler;
import org.apache.oro.text.regex.Perl5Compiler;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;

/**
 * Class <code>TListenerConfiguration</code> is the root object representing all configuration
 * information.
 */
public class TListenerConfiguration extends TBaseCfg
{
	/** the tag name for the base configuration element */
	protected static final String	kTagRoot = "listenerConfiguration" ;

	/** hashtable of command line passed parameters */
	private Dictionary fCmdLineParameters ;

	protected PatternCompiler fPatternCompiler ;
	
	/** the properties object when one exists */
	protected TPropertiesCfg fProperties ;
	/**
	 * Holds only valid TListenerCfg entries, because traversal stops at the first invalid
	 * listener.
	 */
	protected Vector fListenerSet ;

	/** Create a valid or default listener configuration */
	public TListenerConfiguration ()
	{
		// This constructor skips initBasic and parsing, so fListenerSet and fProperties stay null;
		// toString allows for a null listener set.
		fPatternCompiler = null ;
	}

	public TListenerConfiguration (InputStream stream, Dictionary parameters)
	{
		initBasic (parameters) ;
		parseStream (stream) ;
	}

	/**
	 * Throws FileNotFoundException before parsing if the file cannot be opened. Parse errors are
	 * reported through CfgError instead of being thrown.
	 */
	public TListenerConfiguration (String filePath, Dictionary parameters) throws
																				  FileNotFoundException
	{
		initBasic (parameters) ;
		parseStream (new FileInputStream (filePath)) ;
	}

	public TPropertiesCfg getProperties ()
	{
		return (fProperties) ;
	}
	
	public Vector getListenerSet()
	{
		return fListenerSet ;
	}
	
	/**
	 * Synchronized because the compiler is created lazily on first use and then shared by all
	 * callers.
	 */
	public synchronized Pattern compileRegularExpression (String regex)
		throws MalformedPatternException
	{
		if (fPatternCompiler == null) fPatternCompiler = new Perl5Compiler() ;
		return fPatternCompiler.compile (regex) ;
	}

	/** display this object - very good for debug purposes */
	public String toString (String prefix)
	{
		StringBuffer buf = new StringBuffer (prefix + "listener engine configuration\n") ;

		if (!isValid())
		{
			buf.append (prefix + "    (invalid configuration)") ;
		}
		else
		{
			// print properties first
			if (fProperties != null)
				buf.append (fProperties.toString (prefix + "  ") + "\n") ;
			else
				buf.append (prefix + "    " + "(no " + TPropertiesCfg.kTagRoot + " section)\n") ;

			// print listeners next
			if (fListenerSet != null)
			{
				buf.append (prefix + " listener set           =" + "\n") ;
				for (Enumeration e = fListenerSet.elements() ; e.hasMoreElements() ;)
					buf.append (((TListenerCfg) e.nextElement()).toString (prefix + "  ")) ;
			}
			else
				buf.append (prefix + "    " + "(no " + TListenerCfg.kTagRoot + " section)\n") ;
		}

		return buf.toString() ;
	}

	/** perform initialization fro non-defaut configuration (when xml configuration file has been specified) */
	protected void initBasic (Dictionary parameters)
	{
		fCmdLineParameters = parameters ;
		fPatternCompiler = null ;
		fProperties = null ;
		// Starts as an empty vector, so the root visitor can add listeners without a null check.
		fListenerSet = new Vector ();
	}

	/** process the XML stream */
	private void parseStream (InputStream stream)
	{
		Document doc ;

		ErrorHandler listener = new TConfigurationErrorListener () ;

		try
		{
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Keeps the parser from loading an external DTD. A parser that does not recognise this
			// attribute throws IllegalArgumentException out of the constructor.
			dbf.setAttribute( "http://apache.org/xml/features/nonvalidating/load-external-dtd", Boolean.FALSE);
			// do not resolve external entities
			dbf.setFeature( "http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature( "http://xml.org/sax/features/external-parameter-entities", false);

			DocumentBuilder parser = dbf.newDocumentBuilder();
			parser.setErrorHandler (listener);

			// Recoverable errors go to the error handler; fatal ones arrive as SAXException below.
			doc = parser.parse (stream);
		}
		catch (IOException e)
		{
			CfgError ("Could not open InputStreamReader: " +  e.getMessage()) ;
			return ;
		}
		catch (ParserConfigurationException e)
		{
			CfgError ("Parser error: " + e.getMessage()) ;
			return ;
		}
		catch (SAXException e)
		{
			CfgError ("Parser error: " + e.getMessage()) ;
			return ;
		}

		Element rootElement = doc.getDocumentElement() ;

		if (rootElement == null)
		{
			CfgError ("Configuration information is empty or contains serious syntax error") ;
			return ;
		}

		String rootTag = rootElement.getTagName() ;
		// The root tag must equal kTagRoot exactly; the comparison is case-sensitive.
		if (!rootTag.equals (kTagRoot))
		{
			CfgError ("Document element has invalid tag " + InQuotes (rootTag)) ;
			SetValidity (false) ;
			return ;
		}

		// Marked valid before traversal, so the child visitors can clear it.
		SetValidity (true) ;

		// go through all nodes and add processes them accordingly - report
		// invalid entries (very good for user)
		if (!TraverseChildElements (rootElement, new TRootChildVisitor())) 
		{
			SetValidity (false) ;
			return ;
		}

		// enforce required sections
		if (fProperties==null || !fProperties.isValid())
			SetValidity (false) ;
		
		// A valid properties section and at least one listener are both required. Without either,
		// the whole configuration is invalid.
		if (fListenerSet==null || fListenerSet.size() == 0) 
			SetValidity (false) ;
	}

	/** Visit a child of the root node */
	private class TRootChildVisitor implements TNodeVisitor
	{
		public TRootChildVisitor ()
		{
		}

		/** Visit a child node and process it
		 * @param node	-	current node (node of interest)	
		 * @param parent 	-	abstract data that visitors need to maintain
		 * @return 		-	continue on with the other possible nodes
		 */
		public boolean VisitNode (Node node, TBaseCfg parent)
		{
			Element element = (Element) node ;
			String tagName = element.getTagName() ;

			Dictionary parameters = getParameters() ;

			if (tagName.equals (TPropertiesCfg.kTagRoot))
			{
				// A second properties element is fatal here, while a repeated log element inside a
				// section only warns.
				if (fProperties != null)
				{
					CfgError ("Already have a " + TPropertiesCfg.kTagRoot + ".") ;
					SetValidity (false) ;
					return false ;
				}

				fProperties = new TPropertiesCfg (element, parameters, parent) ;
			}
			else if (tagName.equals (TListenerCfg.kTagRoot))
			{
				TListenerCfg listenerProperties = new TListenerCfg (element, parameters, parent) ;
				
				// An invalid listener invalidates everything and stops traversal, so later sibling
				// elements are never visited.
				if ( listenerProperties != null && listenerProperties.isValid() )
					fListenerSet.addElement( listenerProperties );
				else
				{	listenerProperties = null ;
					SetValidity(false) ;
					return false ;
				}
			}
			else
			{
				CfgWarning ("Ignoring unrecognized element " + InQuotes (tagName) +
							" in Configuration section") ; // not an fatal error - condition is nice to know about
				return true ;
			}

			return true ;
		}
	} ;

	// test main
	public final static void main (String args[])
	{
		TListenerConfiguration config = null ;
		try
		{
			// Expects the configuration file path as the first argument; with no arguments,
			// args[0] throws ArrayIndexOutOfBoundsException.
			config = new TListenerConfiguration (args[0], null) ;
			System.out.println (config.toString ("")) ;
		}
		catch (IOException e)
		{
			System.out.println ("ERROR!!!") ;
		}
	}

}
