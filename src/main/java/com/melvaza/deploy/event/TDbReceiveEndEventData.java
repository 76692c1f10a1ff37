/*
 * Writes the receiver-side end event of a database deployment as one XML report file under
 * <home>/ReportData/<deploymentUuid>. Callers set the uuid, status, detail and completion time,
 * then call publish. publish writes a self-closing Event element holding those values as
 * attributes and renames the finished file to .xml. Any failure comes back as
 * TEventReportingException.
 */
package com.melvaza.deploy.event;

import com.melvaza.deploy.engine.TDeploySvrEngine;
import com.melvaza.report100.TEventReportingException;
import com.melvaza.report100.TResourceNotFoundException;

import java.io.File;
import java.io.FileWriter;
import java.util.Date;

public class TDbReceiveEndEventData extends TEventData
{
/**
 *  Message Type for this Event Data.
 *  A construct used to simplify XSL transformations
 *  for incorporating new schemas.
 */
    public static final String kMessageType = "opendeploy.receiver.dbLegEnd";
/**
 *  Message Major Version.
 *  A construct used to simplify XSL transformations
 *  for incorporating new schemas.
 */
    public static final int    kMessageVerMajor = 1;
/**
 *  Message Minor Version.
 *  A construct used to simplify XSL transformations
 *  for incorporating new schemas.
 */
    public static final int    kMessageVerMinor = 0;
/**
 *  String representation of the Deployment of the deploy command.
 */
    public static final String kDeploymentUuid = "DeploymentUuid";
/**
 *  Time at which Listener processing completes in ISO 8601 format.
 */
    public static final String kCompleteTime = "CompleteTime";
/**
 *  Status of the current Leg processing.
 */
    public static final String kStatus = "Status";
/**
 *  Further details on the Status of the current Leg processing
 */
    public static final String kStatusDetail = "StatusDetail";
    private String fDeploymentUuid;
    /**
     * May be null; publish then skips formatting and leaves out the CompleteTime attribute.
     */
    private Date   fCompleteTime;
    private String fStatus;
    private String fStatusDetail;

    public TDbReceiveEndEventData()
    {
        super();
    }

    /**
     * Escapes a value for a double-quoted XML attribute. The five markup characters become entity
     * references, and newline, carriage return and tab become numeric references so they survive
     * attribute normalization. A null value becomes the text "null"; for example, a"b becomes
     * a&quot;b.
     */
    private static String xmlAttr( Object value )
    {
        String s = String.valueOf( value );
        StringBuffer sb = new StringBuffer( s.length() );
        for( int k = 0; k < s.length(); k++ )
        {
            char c = s.charAt( k );
            switch( c )
            {
                case '&':  sb.append( "&amp;" );  break;
                case '<':  sb.append( "&lt;" );   break;
                case '>':  sb.append( "&gt;" );   break;
                case '"':  sb.append( "&quot;" ); break;
                case '\'': sb.append( "&apos;" ); break;
                case '\n': sb.append( "&#10;" );  break;
                case '\r': sb.append( "&#13;" );  break;
                case '\t': sb.append( "&#9;" );   break;
                default:   sb.append( c );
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

    /**
     * Writes the receive end event to a report data file.
     */

    public void publish()
      throws TEventReportingException, TResourceNotFoundException
    {
        // All steps share one try, so any exception, including an unchecked one, is rethrown as
        // TEventReportingException.
        try
        {       
    
      String ODHOME= TDeploySvrEngine.getOdInstHome();
      
      Date time=new Date();    
      // Name is <current millis>T3DbReceiveEndEvent<uuid>; unlike the T1 and T2 leg files it
      // carries no leg label.
      String filename =  time.getTime()+ "T3DbReceiveEndEvent"+ fDeploymentUuid;
      File dir= new File(ODHOME +File.separator+"ReportData" +File.separator + fDeploymentUuid);
      // mkdir creates only the deployment level; ReportData must already exist.
      if (!dir.exists())
        {
        dir.mkdir(); 
        } 
      File file= new File(dir,filename);
      FileWriter fd=new FileWriter(file,false);

      String CompleteTime = null;
      //TEventData.fIsoDateFormat is not thread safe
      synchronized( fIsoDateFormat )
      {
        if( fCompleteTime != null )
        {
            CompleteTime = fIsoDateFormat.format( fCompleteTime );
        }
      }

       fd.write("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>");
       fd.write("\n");
       fd.write("<Message>");
       fd.write("\n");
       fd.write("  <Event");
       fd.write("\n");
       fd.write("type="+"\"" + kMessageType + "\"");
       fd.write("\n");
       fd.write("MajorVer=\""+kMessageVerMajor+"\"");
      fd.write("\n");
       fd.write("MinorVer=\""+kMessageVerMinor+"\"");
      fd.write("\n");
        
            fd.write("DeploymentUuid=\"" + xmlAttr(fDeploymentUuid) + "\"");
            fd.write("\n");
            // Status is always written, as "null" if unset; StatusDetail and CompleteTime appear
            // only when present.
            fd.write("Status=\"" + xmlAttr(fStatus) + "\"");
            if( fStatusDetail != null )
            {
                fd.write("\n");
                fd.write("StatusDetail=\"" + xmlAttr(fStatusDetail) + "\"");
            }
            if( CompleteTime != null )
            {
                fd.write("\n");
                fd.write("CompleteTime=\"" + xmlAttr(CompleteTime) + "\"");
            }     
            fd.write("\n");
            fd.write("/>");
            fd.write("\n");
            fd.write("</Message>");
            // Closed before the rename, so the .xml file appears only once it is fully written.
            fd.close();
            File finalFile  =new File(dir, filename + ".xml");
         file.renameTo(finalFile);  
        } 
        catch( Exception e )
        {
            throw new TEventReportingException( e );
        }
    }
}
