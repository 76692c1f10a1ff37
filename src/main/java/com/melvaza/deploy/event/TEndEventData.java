/*
 * Builds the deployment stop event and writes it as one XML file under the instance home's
 * ReportData/<uuid> directory. Callers set the uuid, stop time, status and optional detail, then
 * call publish. Publish formats the stop time under a lock on the shared fIsoDateFormat and writes
 * a Message element holding one Event element under a temporary name. It then closes the file and
 * renames it with an .xml suffix, and any failure is wrapped in TEventReportingException.
 */
package com.melvaza.deploy.event;

import com.melvaza.deploy.engine.TDeploySvrEngine;
import com.melvaza.report100.TEventReportingException;
import com.melvaza.report100.TResourceNotFoundException;

import java.io.File;
import java.io.FileWriter;
import java.util.Date;

public class TEndEventData
    extends TEventData
{
    public static final String kMessageType = "opendeploy.delivery.stop";
    public static final int kMessageVerMajor = 1;
    public static final int kMessageVerMinor = 0;

    public static final String kDeploymentUuid = "DeploymentUuid";
    public static final String kStopTime = "StopTime";
    public static final String kStatus = "Status";
    public static final String kStatusDetail = "StatusDetail";

    private String fDeploymentUuid;
    private Date   fStopTime;
    private String fStatus;
    private String fStatusDetail;

    public TEndEventData()
    {
    }

    public void setDeploymentUuid( String deploymentUuid )
    {
        fDeploymentUuid = deploymentUuid;
    }

    public String getDeploymentUuid()
    {
        return fDeploymentUuid;
    }

    public void setStopTime( Date stopTime )
    {
        fStopTime = stopTime;
    }

    public Date getStopTime()
    {
        return fStopTime;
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

    /**
     * Makes a single pass over the characters, so each one is replaced at most once and entities
     * are never escaped twice: Tom's "x" becomes Tom&apos;s &quot;x&quot;. Unlike the start
     * event's escaper, this one also escapes the apostrophe. Null returns null, which
     * concatenation prints as null.
     */
    private static String escapeXmlAttr( String s )
    {
        if (s == null)
        {
            return null;
        }
        StringBuilder sb = new StringBuilder( s.length() );
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt( i );
            switch (c)
            {
                case '&': sb.append( "&amp;" ); break;
                case '<': sb.append( "&lt;" ); break;
                case '>': sb.append( "&gt;" ); break;
                case '"': sb.append( "&quot;" ); break;
                case '\'': sb.append( "&apos;" ); break;
                default: sb.append( c );
            }
        }
        return sb.toString();
    }

    /**
     * Writes the event as an XML file into the deployment's ReportData directory.
     */
    public void publish() throws TEventReportingException, TResourceNotFoundException
    {
        try
        {
        	String ODHOME = TDeploySvrEngine.getOdInstHome();

        	// Filename format is <millis>T2<EventName><DeploymentUuid>
        	Date time = new Date();
        	// Uuid u1 at 5000 ms gives 5000T2EndEventu1; there is no leg label, and T2 follows the
        	// T1 used by start events.
        	String filename  = time.getTime() + "T2EndEvent" + fDeploymentUuid;

            // Make sure the event directory exists...
        	File dir = new File( ODHOME + File.separator + "ReportData" + File.separator + fDeploymentUuid );
        	// mkdir creates only the uuid directory, so ReportData must already exist.
        	if (!dir.exists())
        	{
        		dir.mkdir();
        	}

        	File file = new File( dir, filename );
        	FileWriter fd = new FileWriter(file, false);

        	String StopTime = null; 
        	synchronized( fIsoDateFormat )     
        	{
        		StopTime = fIsoDateFormat.format(fStopTime);
        	}

        	fd.write("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>");
            fd.write("\n");
        	fd.write(  "<Message>" );
        	fd.write( "\n" );
        	fd.write(  "  <Event" );
        	fd.write( "\n" );
        	fd.write(  "type=\"opendeploy.delivery.stop\"");
        	fd.write( "\n" );
        	// Versions come from the constants here, giving MajorVer="1" and MinorVer="0"; the
        	// type is still a literal equal to kMessageType.
        	fd.write(  "MajorVer=\"" + kMessageVerMajor + "\"");
        	fd.write( "\n" );
        	fd.write(  "MinorVer=\"" + kMessageVerMinor + "\"");
        	fd.write( "\n" );
        	// DeploymentUuid and StopTime are written without escaping, while Status and
        	// StatusDetail go through escapeXmlAttr.
        	fd.write(  "DeploymentUuid=\"" + fDeploymentUuid + "\"");
        	fd.write( "\n" );
        	fd.write(  "StopTime=\"" + StopTime + "\"");
        	fd.write( "\n" );
        	fd.write(  "Status=\"" + escapeXmlAttr( fStatus ) + "\"");
        	// StatusDetail is optional and omitted when null; Status is always written, as null if
        	// unset.
        	if ( fStatusDetail != null)
        	{
        		fd.write( "\n" );
        		fd.write(  "StatusDetail=\"" + escapeXmlAttr( fStatusDetail ) + "\"");
        	}
        	fd.write( "\n" );
        	fd.write(  "/>");
        	fd.write( "\n" );
        	fd.write(  "</Message>" );

        	fd.close();

          	// The .xml name is given only after the writer is closed, so it appears once writing
          	// has finished.
          	File finalFile = new File( dir, filename + ".xml" );
          	file.renameTo( finalFile );
        }
        catch (Exception e)
        {
            // All exceptions are wrapped in TEventReportingException.
            throw new TEventReportingException(e);
        }
    }
}
