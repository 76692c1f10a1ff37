package com.melvaza.listener100.config;

import com.melvaza.config100.TBaseCfg;
import com.melvaza.config100.TNodeVisitor;
import com.melvaza.log.TLogger;
import com.melvaza.log.config.TLogConfig;

import java.io.IOException;
import java.util.Dictionary;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Configuration of one listener element: a name, a port, and optional log and keyfile children. It
 * is valid only if the children parse and a non-empty name is present.
 */
public class TListenerCfg extends TBaseCfg
{
	public static final String	kTagRoot = "listener";
	protected static final String kAttrName = "name";
	protected static final String kAttrPort = "port";
	
	private String fListenerName	; //its attribute (name)
	private String fBindPort;
	private TLogConfig fLogObject			;
	private TSSLConfiguration fSSLConfig ;
	
	/** Create a listener (log) object for a listener 
	 * @see com.melvaza.config100.TBaseCfg#TBaseCfg(Element, Dictionary parameters, boolean, TBaseCfg)
	 * */
	public TListenerCfg (Element rootElement, Dictionary parameters, TBaseCfg parent)
	{
		super (rootElement, parameters, true, parent) ;
		SetValidity (true) ;

		fListenerName = null ;
		fLogObject = null ;
		
		String name = getAttribute (rootElement, kAttrName, parameters, false) ;
		// The name is kept lower-cased, so "Main" and "main" give the same listener name.
		fListenerName = (name != null) ? name.toLowerCase() : null ;
		
		fBindPort = getAttribute (rootElement, kAttrPort, parameters, false ) ;
		
		// Returns early on a visitor failure; children visited before the failure stay set.
		if ( TraverseChildElements (rootElement, new TListenerChildVisitor(), parent) == false )
		{
			SetValidity (false) ;
			return ;
		}
		
		// A missing or empty name makes the listener invalid even when its children parsed.
		if ( fListenerName==null || fListenerName.length() == 0 )
			SetValidity (false) ;
	}
	
	/** Create a listener (log) object for a listener 
	 */
	public TListenerCfg (Element rootElement)
	{
		this (rootElement, null, null) ;
	}

	/** create a listener logger */
	public TLogger getListenerLogger ()	throws IOException
	{
		// Returns null when there was no log element, so callers must allow for it.
		if (fLogObject != null)
			return fLogObject.createLogger() ;

		return null ;
	}

	/** get the name of the listener - this is the argument name in the configuration file */
	public String getListenerName ()
	{
		return fListenerName ;
	}

	/**
	 * @return Returns the bind port.
	 */
	public int getPort() {
		// The port is not checked at construction. This throws NumberFormatException if the port
		// attribute was absent or not numeric.
		return Integer.parseInt(fBindPort);
	}
	
	public TSSLConfiguration getSSLConfig ()
	{
		return fSSLConfig ;
	}

	/** get a string - useful for debugging  
	 */ 
	public String toString (String prefix)
	{
		StringBuffer buf = new StringBuffer() ;

		buf.append (prefix + kTagRoot + " : " ) ;
		buf.append ("name: " + fListenerName + ", ");				
		buf.append ("port: " + fBindPort + "\n");
		
		// has log file name (create log file)
		if (fLogObject != null)
			buf.append (fLogObject.toString (prefix + "  ")) ;
		else
			buf.append ("    (no properties section)\n") ;

		return buf.toString() ;
	}

	/** Visit a listener section */
	private class TListenerChildVisitor implements TNodeVisitor
	{
		/** Visit a child node and process it
		 * @param node	-	current node (node of interest)	
		 * @param data 	-	abstract data that visitors need to maintain
		 * @return 		-	continue on with the other possible nodes
		 */
		public boolean VisitNode (Node node, TBaseCfg data)
		{
			Element element = (Element) node ;
			String tagName = element.getTagName() ;

			if (tagName.equals ("log"))
			{
				// Only the first log element is used; any later one just produces a warning.
				if (fLogObject != null)
				{
					CfgWarning ("Already have a " + InQuotes(tagName) +
								" in " + TListenerCfg.kTagRoot.toString() + " section\n") ;
					return true ;
				}

				fLogObject = new TLogConfig (element, getParameters()) ;
			}
			else if(tagName.equals(TSSLConfiguration.kTagRoot) ){
				// A later keyfile element replaces an earlier one, and its validity is not checked
				// here. It gets null parameters, unlike the log configuration.
				fSSLConfig = new TSSLConfiguration(element, null, data);
			}
			else
			{
				CfgWarning ("Ignoring unrecognized element or element out of place " + InQuotes(tagName) +
							" in " + TListenerCfg.kTagRoot.toString() + " section\n") ;
				return true ;
			}

			return true ;
		}
	} ;
} ;
