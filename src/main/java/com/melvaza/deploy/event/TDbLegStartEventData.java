/*
 * Writes the start event of a database deployment leg as one XML report file. Callers set the leg
 * fields through the setters and then call publish. publish formats the start time and creates the
 * deployment's directory under ReportData if needed. It then writes a single self-closing Event
 * element whose attributes hold the fields, and renames the finished file to .xml. TDbLegEventData
 * fills it with status IN-PROGRESS and N/A directories and platforms, and any failure reaches the
 * caller as TEventReportingException.
 */
package com.melvaza.deploy.event;

import com.melvaza.deploy.engine.TDeploySvrEngine;
import com.melvaza.report100.TEventReportingException;
import com.melvaza.report100.TResourceNotFoundException;

import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.util.Date;

public class TDbLegStartEventData extends TEventData
{
/**
 *  Message Type for this Event Data.
 *  A construct used to simplify XSL transformations
 *  for incorporating new schemas.
 */
    public static final String kMessageType = "opendeploy.delivery.dbLegStart";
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
 *  String representation of the Leg Label of the deploy command.
 */
    public static final String kLegLabel = "LegName";
/**
 *  Version of the initiating system.
 */
    public static final String kInitiatingVer = "InitiatingVer";
/**
 *  Version of the listening system.
 */
    public static final String kListeningVer = "ListeningVer";
/**
 *  Text representation of the options passed to OpenDeploy Initiator.
 */
    public static final String kOptions = "Options";
/**
 *  Time at which the Leg processing begins in ISO 8601 format.
 */
    public static final String kStartTime = "StartTime";
/**
 * Host name of the Initiating system.
 */
    public static final String kInitiatingHost = "InitiatingHost";
/**
 * Host name of the Listening system.
 */
    public static final String kListeningHost = "ListeningHost";
/**
 *  Status of the current Leg processing.
 */
    public static final String kStatus = "Status";
/**
 *  Further details on the Status of the current Leg processing
 */
    public static final String kStatusDetail = "StatusDetail";
/**
 * Option that specifies if user based encryption is used for transfer of data.
 */
    public static final String kEncryption = "Encryption";
/**
 * Platform of the Initiating system.
 */
    public static final String kInitiatingPlatform = "InitiatingPlatform";
/**
 * Platform of the Listening system.
 */
    public static final String kListeningPlatform = "ListeningPlatform";
/**
 * The directory on the initiating side.
 */
    public static final String kInitiatingDir = "InitiatingDir";
/**
 * The directory on the listening side.
 */
    public static final String kListeningDir = "ListeningDir";

    private String fDeploymentUuid;
    private String fLegLabel;
    private String fInitiatingVer;
    private String fListeningVer;
    private String fOptions;
    /**
     * Formatted with the shared ISO date format in publish, without a null check, unlike the
     * optional attributes.
     */
    private Date   fStartTime;
    private String fInitiatingHost;
    private String fListeningHost;
    private String fStatus;
    /**
     * Written only when non-null, as are fOptions and fEncryption; every other string field is
     * always written, a null one as the text "null".
     */
    private String fStatusDetail;
    private String fEncryption;
    private String fInitiatingPlatform;
    private String fListeningPlatform;
    /**
     * Emitted as InitiatingDir, next to InitiatingPlatform; TDbLegEventData sets both to N/A.
     */
    private String fInitiatingDir;
    private String fListeningDir;

    public TDbLegStartEventData()
    {
       super();
    }

    /**
     * Escapes a value for a double-quoted XML attribute: the five markup characters become entity
     * references, and newline, carriage return and tab become numeric references so they survive
     * attribute normalization. A null value becomes the text "null"; for example, a tab becomes
     * &#9;.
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
    public void setLegLabel( String legLabel )
    {
        fLegLabel = legLabel;
    }
    public String getLegLabel()
    {
        return fLegLabel;
    }
    public void setInitiatingVer( String ver )
    {
        fInitiatingVer = ver;
    }
    public String getInitiatingVer()
    {
        return fInitiatingVer;
    }
    public void setListeningVer( String ver )
    {
        fListeningVer = ver;
    }
    public String getListeningVer()
    {
        return fListeningVer;
    }
    public void setInitiatingHost( String host )
    {
        fInitiatingHost = host;
    }
   public String getInitiatingHost()
    {
        return fInitiatingHost;
    }
    public void setListeningHost( String host )
    {
        fListeningHost = host;
    }
    public String getListeningHost()
    {
        return fListeningHost;
    }
    public void setInitiatingPlatform( String platform )
    {
        fInitiatingPlatform = platform;
    }
   public String getInitiatingPlatform()
    {
        return fInitiatingPlatform;
    }
    public void setListeningPlatform( String platform )
    {
        fListeningPlatform = platform;
    }
    public String getListeningPlatform()
    {
        return fListeningPlatform;
    }
    public void setInitiatingDir( String dir )
    {
        fInitiatingDir = dir;
    }
   public String getInitiatingDir()
    {
        return fInitiatingDir;
    }
    public void setListeningDir( String dir )
    {
        fListeningDir = dir;
    }
    public String getListeningDir()
    {
        return fListeningDir;
    }
    public void setOptions( String opts )
    {
        fOptions = opts;
    }
    public String getOptions()
    {
        return fOptions;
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
    public void setEncryption( String encryption )
    {
        fEncryption = encryption;
    }
    public String getEncryption()
    {
        return fEncryption;
    }
    public void setStartTime( Date time )
    {
        fStartTime = time;
    }
    public Date getStartTime()
    {
        return fStartTime;
    }

    /**
     * Writes the leg start event to a report data file.
     */
    public void publish()
      throws TEventReportingException, TResourceNotFoundException
    {
        // Every step, including date formatting and directory creation, sits inside one try, so
        // any exception, checked or not, is rethrown as TEventReportingException.
        try
        {
            String StartTime = null;
            //TEventData.fIsoDateFormat is not thread safe
            synchronized( fIsoDateFormat )
            {
                // Done while holding the shared formatter's own lock, so concurrent publishers
                // that also lock it do not interleave calls on the one instance.
                StartTime = fIsoDateFormat.format( fStartTime );
            }

            // Reports go under <home>/ReportData/<deploymentUuid>, with the base directory taken
            // from the engine.
            String ODHOME= TDeploySvrEngine.getOdInstHome();
            FileWriter fd=null; 

      Date time=new Date();
      // Name is <current millis>T1DbLegStartEvent<uuid><leg>, with no extension until the file is
      // complete; the T1 tag separates it from the T2 item-list files written for the same leg in
      // the same directory.
      String filename =  time.getTime()+ "T1DbLegStartEvent"+fDeploymentUuid + fLegLabel;
      File dir= new File(ODHOME +File.separator+"ReportData" +File.separator + fDeploymentUuid);
      // mkdir creates only the deployment level; ReportData must already exist.
      if (!dir.exists())
        { 
        dir.mkdir();
        }  
      File file= new File(dir,filename);
      // Overwrite mode, and UTF-8 to match the declaration written next.
      fd=new FileWriter(file,StandardCharsets.UTF_8,false);

    
    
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
             // No ">" follows MinorVer: the attributes continue and the element closes itself with
             // "/>" below, so this event has no children.
             fd.write("MinorVer=\""+kMessageVerMinor+"\"");
            fd.write("\n"); 
           
            fd.write("DeploymentUuid=\"" + xmlAttr(fDeploymentUuid) + "\"");
            fd.write("\n");
            fd.write("LegName=\"" + xmlAttr(fLegLabel) + "\"");
            fd.write("\n");
            fd.write("InitiatingVer=\"" + xmlAttr(fInitiatingVer) + "\"");
            fd.write("\n");
            fd.write("InitiatingHost=\"" + xmlAttr(fInitiatingHost) + "\"");
            fd.write("\n");
            fd.write("InitiatingPlatform=\"" + xmlAttr(fInitiatingPlatform) + "\"");
            fd.write("\n");
            fd.write("InitiatingDir=\"" + xmlAttr(fInitiatingDir) + "\"");
            fd.write("\n");
            fd.write("ListeningVer=\"" + xmlAttr(fListeningVer) + "\"");
            fd.write("\n");
            fd.write("ListeningHost=\"" + xmlAttr(fListeningHost) + "\"");
            fd.write("\n");
            fd.write("ListeningPlatform=\"" + xmlAttr(fListeningPlatform) + "\"");
            fd.write("\n");
            fd.write("ListeningDir=\"" + xmlAttr(fListeningDir) + "\"");
            fd.write("\n");
            fd.write("Status=\"" + xmlAttr(fStatus) + "\"");
            // Optional attributes are left out entirely when null, whereas the required ones above
            // would be written as "null".
            if( fOptions != null )
            {
                fd.write("\n");
                fd.write("Options=\"" + xmlAttr(fOptions) + "\"");
            } 
            if( fEncryption != null )
            {
                fd.write("\n");
                fd.write("Encryption=\"" + xmlAttr(fEncryption) + "\"");
            } 
            if( fStatusDetail != null )
            {
                fd.write("\n");
                fd.write("StatusDetail=\"" + xmlAttr(fStatusDetail) + "\"");
            } 
            
            fd.write("\n");
            // The formatted start time goes last, just before the element is closed.
            fd.write("StartTime=\"" + xmlAttr(StartTime) + "\"");
            fd.write("\n");
            fd.write("/>");
            fd.write("\n");
            fd.write("</Message>");
            // Closed before the rename, so the .xml file appears only after all content is
            // flushed.
            fd.close();

         // Final name is the same name with .xml added, in the same directory.
         File finalFile  =new File(dir, filename + ".xml");
         file.renameTo(finalFile);

        }
        catch( Exception e )
        {
            throw new TEventReportingException( e );
        }
    }
}
