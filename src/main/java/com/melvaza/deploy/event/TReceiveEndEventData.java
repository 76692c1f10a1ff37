/*
 * Writes the end-of-leg report for one deployment as a small XML file under the installation's
 * ReportData directory. The setters fill four fields. publish then formats the completion time and
 * checks that both the directory and the file name stay inside ReportData. It writes one
 * self-closed Event element whose field values are escaped by xmlAttr, and renames the finished
 * file to add the .xml extension.
 */
package com.melvaza.deploy.event;

import com.melvaza.deploy.engine.TDeploySvrEngine;
import com.melvaza.report100.TEventReportingException;
import com.melvaza.report100.TResourceNotFoundException;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

public class TReceiveEndEventData extends TEventData
{ 
	public static final String kMessageType      = "opendeploy.receiver.legEnd";
	public static final int kMessageVerMajor		= 1;
	public static final int kMessageVerMinor		= 0;
	
	/**
	 * Attribute names under which the matching fields are written in the XML.
	 */
	public static final String kDeploymentUuid	= "DeploymentUuid";
	public static final String kCompleteTime		= "CompleteTime";
	public static final String kStatus				= "Status";
	public static final String kStatusDetail		= "StatusDetail";
	
	private String fDeploymentUuid;
	private Date fCompleteTime;
	private String fStatus;
	private String fStatusDetail;

	public TReceiveEndEventData()
	{
    	super();
	}

	/**
	 * Returns f unchanged when its canonical path lies inside base, else throws IOException. The
	 * separator is appended so that base /od/ReportData does not accept /od/ReportData2. A name
	 * such as ../x that resolves above base is rejected, and f equal to base itself also fails.
	 */
	private static File within( File base, File f ) throws IOException
	{
		String basePath = base.getCanonicalPath() + File.separator;
		if ( !f.getCanonicalPath().startsWith( basePath ) )
			throw new IOException( "Report path outside of " + base + ": " + f );
		return f;
	}

	/**
	 * Escapes &, <, > and the double quote for use inside a double-quoted attribute, so a"b&c
	 * becomes a&quot;b&amp;c. A null value becomes the text null through String.valueOf.
	 */
	private static String xmlAttr( Object value )
	{
		String s = String.valueOf( value );
		StringBuilder sb = new StringBuilder( s.length() );
		for ( int k = 0; k < s.length(); k++ )
		{
			char c = s.charAt( k );
			switch ( c )
			{
				case '&': sb.append( "&amp;" ); break;
				case '<': sb.append( "&lt;" ); break;
				case '>': sb.append( "&gt;" ); break;
				case '"': sb.append( "&quot;" ); break;
				default: sb.append( c );
			}
		}
		return sb.toString();
	}
	
	public void setDeploymentUuid( String deploymentUuid )
	{
	   fDeploymentUuid = deploymentUuid;
	}

	public String getDeploymentUuid()
	{
	   return fDeploymentUuid;
	}

	public void setStatus( String status )
	{
	   fStatus = status;
	}

	public String getStatus()
	{
	   return fStatus;
	}

	public void setStatusDetail( String statusDetail )
	{
	   fStatusDetail = statusDetail;
	}

	public String getStatusDetail()
	{
	   return fStatusDetail;
	}

	public void setCompleteTime( Date completeTime )
	{
	   fCompleteTime = completeTime;
	}

	public Date getCompleteTime()
	{
	   return fCompleteTime;
	}

	/* (non-Javadoc)
	 * @see com.melvaza.deploy.event.TEventData#publish()
	 */
	public void publish() throws  TEventReportingException, TResourceNotFoundException 
	{	
		try {
			String CompleteTime = null;
			// fIsoDateFormat is not declared here; it is locked while formatting so that callers
			// sharing it do not interleave.
			synchronized (fIsoDateFormat) { CompleteTime = fIsoDateFormat.format(fCompleteTime); }
			
			String ODHOME = TDeploySvrEngine.getOdInstHome();	
			
			Date time = new Date();
			File reportDir = new File(ODHOME + File.separator + "ReportData");
			// The deployment UUID becomes a directory name, so within rejects a value that would
			// climb out of ReportData.
			File dir = within(reportDir, new File(ODHOME + File.separator + "ReportData" + File.separator + fDeploymentUuid));
			
			if(!dir.exists())
				dir.mkdir();			
			
			// The name is the current time in milliseconds, then T3ReceiveEndEvent, then the UUID,
			// e.g. 12345T3ReceiveEndEventabc. It has no extension until writing is done.
			String filename = time.getTime() + "T3ReceiveEndEvent" + fDeploymentUuid;
			File file = within(dir, new File(dir,filename));
			FileWriter fd = new FileWriter(file, false);
			
			fd.write("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>");
			fd.write("\n");			
			fd.write("<Message>");
			fd.write("\n");			
			fd.write("  <Event");
			fd.write("\n");	

			fd.write("type=\"" + kMessageType + "\"");
			fd.write("\n");			
			    
			fd.write("MajorVer=\"" + kMessageVerMajor + "\"");
			fd.write("\n");	
			fd.write("MinorVer=\"" + kMessageVerMinor + "\"");
			fd.write("\n");	
			    
			fd.write(kDeploymentUuid + "=\"" + xmlAttr(fDeploymentUuid) + "\"");
			fd.write("\n");	

			fd.write(kCompleteTime + "=\"" + xmlAttr(CompleteTime) + "\"");
			fd.write("\n");	
			    
			fd.write(kStatus + "=\"" + xmlAttr(fStatus) + "\"");
			// StatusDetail is written only when set, whereas a null status is still written, as
			// the text null.
			if(fStatusDetail != null)
			{
				fd.write("\n");	
				fd.write(kStatusDetail + "=\"" + xmlAttr(fStatusDetail) + "\"");
			}
			fd.write("\n");	
			fd.write("/>");				
			fd.write("\n");	
			fd.write("</Message>");
			fd.close();
			
			// Renaming after close means the .xml name only appears on a fully written file.
			File finalFile = new File(dir, filename + ".xml");
			file.renameTo(finalFile);
		}
		catch (  Exception e )
		{
			// Any exception from formatting, the path checks or the I/O leaves as
			// TEventReportingException.
			throw new TEventReportingException( e );
		}  
	}
}
