/*
 * Parses one manifest item line into its attributes. The constructor puts the declaration line in
 * front of the item line and parses the result with a DOM parser that loads no external DTD or
 * entities. It checks that the root is an item element and copies nine attributes into fields for
 * the getters. A parse failure or a wrong root tag is printed to standard output and leaves the
 * attributes null instead of throwing.
 */
package com.melvaza.od.adapter.delivery.base;

import com.melvaza.config100.TBaseCfg;
import com.melvaza.config100.TConfigurationErrorListener;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class IWODManifestItem extends TBaseCfg
{
	private String fPath = null;
	private String fType = null;
	private String fAction = null;
	private String fReason = null;
	private String fStatus = null;
	private String fStatusDetail = null;
	private String fSrcDir = null;
	private String fTrgDir = null;
	private String fPathSpecName = null;
	private String fItemStr = null;
	public IWODManifestItem( String itemStr, String encodingLine )
	{
		ErrorHandler listener = new TConfigurationErrorListener();
		Document doc = null;
		try
		{
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// disables loading of an external DTD
			dbf.setAttribute( "http://apache.org/xml/features/nonvalidating/load-external-dtd", Boolean.FALSE );
			// no external entities are resolved
			dbf.setFeature( "http://xml.org/sax/features/external-general-entities", false );
			dbf.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
			// For example, a declaration line followed by <item path="a$b"/> forms a one-element
			// document. IWODManifest has already doubled the dollar, so getPath returns "a$$b".
			String itemDoc = encodingLine + itemStr;
			InputSource charSource = new InputSource( new StringReader( itemDoc ) );
			DocumentBuilder parser = dbf.newDocumentBuilder();
			parser.setErrorHandler( listener ); 
			doc = parser.parse( charSource );
       }
       catch( IOException e4 )
       {
		   System.out.println( "***ERROR - IWODManifest.next: IOException:"+e4.getMessage() );
		   return;
	   }
	   catch( ParserConfigurationException e5 )
       {
		   System.out.println( "***ERROR - IWODManifest.next: ParserConfigurationException:"+e5.getMessage() );
		   return;
	   }
       catch( SAXException e6 )		  
       {
		   System.out.println( "***ERROR - IWODManifest.next: org.xml.sax.SAXException:"+e6.getMessage() );
		   return;
	   }
		// Set only after a successful parse, so getString returns null when parsing failed. When
		// only the root-tag check fails, it returns the raw line.
		fItemStr = itemStr;
		// handle empty item documents (eg item contains serious syntax error):
		Element rootElement = doc.getDocumentElement();
		if( rootElement == null )
		{
			System.out.println( "***ERROR - Configuration information is empty or contains serious syntax error" );
		   return;
	   }
		// check the root tag name directly:
		String rootTag = rootElement.getTagName();
		if( rootTag.equals( "item" ) == false )
		{
			String [] parms = new String[1];
			parms[0] = InQuotes( rootTag );
			System.out.println( "***ERROR - Document element has invalid tag " + parms[0] );
			return;
		}
		// Values are stored as written, with no check on their content.
		fPath = getAttribute( rootElement, "path", null, false );
		fReason = getAttribute( rootElement, "reason", null, false );
		fType = getAttribute( rootElement, "type", null, false );
		fAction = getAttribute( rootElement, "action", null, false );
		fStatus = getAttribute( rootElement, "status", null, false );
		fStatusDetail = getAttribute( rootElement, "statusDetail", null, false );
		fSrcDir = getAttribute( rootElement, "srcDir", null, false );
		fPathSpecName = getAttribute( rootElement, "pathSpecName", null, false );
		fTrgDir = getAttribute( rootElement, "trgDir", null, false );
	}
	public String getPath()
	{
		return( fPath );
	}
	public String getType()
	{
		return( fType );
	}
	public String getAction()
	{
		return( fAction );
	}
	public String getReason()
	{
		return( fReason );
	}
	public String getStatus()
	{
		return( fStatus );
	}
	public String getStatusDetail()
	{
		return( fStatusDetail );
	}
	public String getSrcDir()
	{
		return( fSrcDir );
	}
	public String getPathSpecName()
	{
		return( fPathSpecName );
	}
	public String getTrgDir()
	{
		return( fTrgDir );
	}
	public String getString()
	{
		return( fItemStr );
	}
	/**
	 * The match ignores case, so "completed" and "COMPLETED" both count; a missing status counts
	 * as not completed.
	 */
	public boolean isStatusCompleted()
	{
		if( fStatus == null )
		{
			return( false );
		}
		else
		{
			return( fStatus.equalsIgnoreCase( "COMPLETED" ) );
		}
	}
	/**
	 * An empty string counts the same as an absent attribute.
	 */
	public boolean hasPathSpecName()
	{
		if( (fPathSpecName == null) || (fPathSpecName.length() == 0) )
		{
			return( false );
		}
		else
		{
			return( true );
		}
	}
}
