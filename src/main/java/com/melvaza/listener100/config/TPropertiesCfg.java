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
 * an object to store the configuration for listener engine properties
 * 
 */
public class TPropertiesCfg extends TBaseCfg
{
	public static final String	kTagRoot = "properties" ;
	protected static String kAttrThreadLife = "threadLife";

	/**
	 * Stays 0 when the threadLife attribute is missing or empty.
	 */
	private int fThreadLife; //thread lifetime
	private TLogConfig fLogObject ;

	/** Create a properties object */
	public TPropertiesCfg (Element rootElement, Dictionary parameters, TBaseCfg parent)
	{
		super (rootElement, parameters, true, parent) ;
		SetValidity (true) ;

		fThreadLife = 0 ;
		fLogObject = null ;
		
		String threadLife = getAttribute (rootElement, kAttrThreadLife, parameters, false) ;
		// A non-numeric value throws NumberFormatException out of the constructor. There is no
		// range check, so a negative value is kept as given.
		if (threadLife != null && threadLife.length() > 0) 
			fThreadLife = Integer.parseInt(threadLife);

		if (TraverseChildElements (rootElement, new TEnginePropertiesChildVisitor(), parent)
			== false)
		{
			SetValidity (false) ;
			return ;
		}

		// The log element is required. Without a valid one this section is invalid, and that also
		// invalidates the enclosing listener configuration.
		if (fLogObject == null || !fLogObject.isValid())
			SetValidity (false) ;
	}

	/** Create a properties object */
	public TPropertiesCfg (Element rootElement)
	{
		this (rootElement, null, null) ;
	}

	/** query the thread lifetime length */
	public int getThreadLife ()
	{
		return fThreadLife ;
	}

	/** get a logger for use after is has been properly configured
	 */
	public TLogger getConfiguredLogger ()	throws IOException
	{
		// fLogObject is null when no log element was given, so call this only on a valid object.
		return fLogObject.createLogger() ;
	}
	
	/** get the log configuration from which no logger has been created yet
	 */
	public TLogConfig getUnConfiguredLogger ()
	{
		return fLogObject ;
	}

	/** get a string - useful for debugging  
	 */ 
	public String toString (String prefix)
	{
		StringBuffer buf = new StringBuffer() ;

		buf.append (prefix + kTagRoot + " = ") ;

		if (!isValid())
			buf.append ("    (invalid configuration)") ;
		else
		{
			buf.append (" Thread life: " + fThreadLife + "\n");
			
			// has log
			if (fLogObject != null)
				buf.append (fLogObject.toString (prefix + "  ")) ;
			else
				buf.append ("    (no properties section)\n") ;
		}

		return buf.toString() ;
	}

	private class TEnginePropertiesChildVisitor implements TNodeVisitor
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
				// The first log element wins; later ones only produce a warning.
				if (fLogObject != null)
				{
					CfgWarning ("Already have a " + InQuotes(tagName) +
								" in " + TPropertiesCfg.kTagRoot.toString() + " section\n") ;
					return true ;
				}

				fLogObject = new TLogConfig (element, getParameters()) ;
			}
			else
			{
				CfgWarning ("Ignoring unrecognized element or element out of place " + InQuotes(tagName) +
							" in " + TPropertiesCfg.kTagRoot.toString() + " section\n") ;
				return true ;
			}

			return true ;
		}
	} ;
} ;
