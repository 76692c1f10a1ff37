/*
 * Reports one database deployment leg as XML report files, in three steps. publishEvents first
 * copies the leg's start fields into a TDbLegStartEventData and publishes it. It then reads the
 * database manifest and writes its items as item-list files of at most GroupItemSize items each
 * under the deployment's ReportData directory. Last, it copies the end fields into a
 * TDbLegEndEventData and publishes that. The setters only store values and nothing is written
 * until publish is called, so each field must be set first; a failure in any step ends the
 * sequence and later events are not written.
 */
package com.melvaza.deploy.event;

import com.melvaza.deploy.engine.TDeploySvrEngine;
import com.melvaza.deploy.event.manifest.TDbItem;
import com.melvaza.deploy.event.manifest.TDbManifestException;
import com.melvaza.deploy.event.manifest.TIwOdDbManifest;
import com.melvaza.deploy.event.manifest.TProfile;
import com.melvaza.report100.TEventReportingException;
import com.melvaza.report100.TResourceNotFoundException;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Iterator;

public class TDbLegEventData extends TEventData
{
/**
 *  Message Type for this Event Data.
 *  A construct used to simplify XSL transformations
 *  for incorporating new schemas.
 */
    public static final String kMessageType = "opendeploy.delivery.dbLeg";
    /**
     * Written as the type attribute of the Event element in every item-list file that
     * publishEvents produces.
     */
    public static final String kSubMessageType = "opendeploy.delivery.dbLeg.list";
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
    public static final int    kMessageVerMinor = 1;
/**
 *  Text representation of the Deployment of the deploy command.
 */
    public static final String kDeploymentUuid = "DeploymentUuid";
/**
 *  Text representation of the Leg Label of the deploy command.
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
 *  Deployment ID string representation of the chained deployment
 */
    public static final String kNextDeploymentUuid = "NextDeploymentUuid";
/**
 *  Deployment name of the chained deployment
 */
    public static final String kNextDeploymentName = "NextDeploymentName";
/**
 *  Time at which the Leg processing begins in ISO 8601 format.
 */
    public static final String kStartTime = "StartTime";
/**
 *  Time at which the Leg processing is completed in ISO 8601 format.
 */
    public static final String kCompleteTime = "CompleteTime";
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

    private String fDeploymentUuid;
    private String fDeploymentName;
    private String fLegLabel;
    private String fInitiatingVer;
    private String fListeningVer;
    private String fOptions;
    private String fNextDeploymentUuid;    
    private String fNextDeploymentName;
    /**
     * Manifest XML text; when non-null, publishEvents parses it and ignores fDbManifestPath.
     */
    private String fDbManifestBlob;
    /**
     * Path of a manifest file, read only when fDbManifestBlob is null; when both are null the leg
     * is reported with an empty manifest.
     */
    private String fDbManifestPath;
    private Date   fStartTime;
    /**
     * Passed unchanged to the end event; publishEvents never fills it in itself.
     */
    private Date   fCompleteTime;
    private String fInitiatingHost;
    private String fListeningHost;
    /**
     * Goes only to the end event; the start event always reports IN-PROGRESS instead.
     */
    private String fStatus;
    private String fStatusDetail;
    private String fEncryption;
    /**
     * Number of manifest items per item-list file; when the running count reaches it the current
     * file is finished and a new one is opened.
     */
    private int GroupItemSize= 1000; 

    public TDbLegEventData()
    {
       super();
    }

    /**
     * Escapes a value for use inside a double-quoted XML attribute. Besides the five markup
     * characters it turns newline, carriage return and tab into character references, because an
     * XML parser would otherwise normalize them to spaces in attribute values. A null value
     * becomes the text "null" through String.valueOf, and other objects use their toString.
     * Example: a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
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
    public void setDeploymentName( String deploymentName )
    {
        fDeploymentName = deploymentName;
    }
    public String getDeploymentName()
    {
        return fDeploymentName;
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
    public void setNextDeploymentUuid( String uuid )
    {
        fNextDeploymentUuid = uuid;
    }
    public String getNextDeploymentUuid()
    {
        return fNextDeploymentUuid;
    }
    public void setNextDeploymentName( String name )
    {
        fNextDeploymentName = name;
    }
    public String getNextDeploymentName()
    {
        return fNextDeploymentName;
    }
    public void setDbManifestBlob( String dbManifestBlob )
    {
        fDbManifestBlob = dbManifestBlob;
    }
    public String getDbManifestBlob()
    {
        return fDbManifestBlob;
    }
    public void setDbManifestPath( String manifestPath )
    {
        fDbManifestPath = manifestPath;
    }
    public String getDbManifestPath()
    {
        return fDbManifestPath;
    }
    public void setStartTime( Date startTime )
    {
        fStartTime = startTime;
    }
    public Date getStartTime()
    {
        return fStartTime;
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
     * Publishes the start, item list and end events of the leg.
     */

    public void publish()
      throws TEventReportingException, TResourceNotFoundException
    {

        // Does no work of its own; publish and publishEvents have the same effect.
        publishEvents();
    }
    public void publishEvents()
      throws TEventReportingException, TResourceNotFoundException
  {



        // Order is fixed: start event, then the manifest item files, then the end event. A
        // manifest that cannot be read stops everything before even the start event is published,
        // while a failure writing items comes after the start event is already written and leaves
        // no end event.
        TDbLegStartEventData event = new TDbLegStartEventData();
        event.setDeploymentUuid(fDeploymentUuid);
        event.setEncryption(fEncryption);
        event.setInitiatingHost(fInitiatingHost);
        event.setInitiatingVer(fInitiatingVer);
        event.setLegLabel(fLegLabel);
        event.setListeningHost(fListeningHost);
        event.setListeningVer(fListeningVer);
        event.setOptions(fOptions);
        event.setStartTime(fStartTime);
        // The start event always reports IN-PROGRESS with no detail, whatever fStatus holds; the
        // real outcome goes only into the end event.
        event.setStatus("IN-PROGRESS");
        event.setStatusDetail(null);
         TIwOdDbManifest man;
        try
        {
            // The in-memory blob takes precedence over the path when both are set.
            if( fDbManifestBlob != null )
            {
                StringReader in = new StringReader( fDbManifestBlob );
                man = TIwOdDbManifest.unmarshal( in );
            }
            else
            if( fDbManifestPath != null )
            {
                FileReader in = new FileReader( fDbManifestPath );
                man = TIwOdDbManifest.unmarshal( in );
            }
            else
            {
                // With no manifest source the item loop below runs zero times and the header-only
                // item file is deleted.
                man = new TIwOdDbManifest();
            }
        }
        catch ( TDbManifestException e )
        {
          // Parse and IO failures are both wrapped, so callers handle a single exception type.
          throw new TEventReportingException(e);
        }
        catch ( IOException ioe )
        {
          throw new TEventReportingException(ioe);
        }

        // The start event's directory and platform attributes are filled from this profile, which
        // holds only "N/A" in all four, so those attributes always read N/A here.
        TProfile profileData = new TProfile();

        profileData.setSrcDir("N/A");
        profileData.setSrcPlatform("N/A");
        profileData.setTrgDir("N/A");
        profileData.setTrgPlatform("N/A");



        event.setInitiatingDir(profileData.getSrcDir());
        event.setInitiatingPlatform(profileData.getSrcPlatform());
        event.setListeningDir(profileData.getTrgDir());
        event.setListeningPlatform(profileData.getTrgPlatform());

        // The start event file is written now, before any item file, so it exists even if item
        // writing fails later.
        event.publish();

     Iterator it = man.getDbItems().iterator();
      // One timestamp is taken for all item files of this leg, so their names share the same
      // millisecond prefix and differ only in the trailing chunk number, which the first file
      // lacks.
      Date time=new Date();
      String ODHOME= TDeploySvrEngine.getOdInstHome();

      // i counts items in the open file and is reset to 0 after each full chunk; j counts finished
      // chunks and becomes the suffix of the next file name.
      int i=0;
      int j=0;
      try {
          // First file name is <millis>T2DbLegEvent<uuid><leg> with no numeric suffix; a null uuid
          // or leg label appears as "null" through string concatenation.
          String filename =  time.getTime()+ "T2DbLegEvent"+fDeploymentUuid + fLegLabel;
          File dir= new File(ODHOME +File.separator+"ReportData" +File.separator + fDeploymentUuid);
          // The first file is created directly in ReportData, not in the deployment directory; it
          // is moved there when renamed to .xml below.
          File file= new File(ODHOME +File.separator+"ReportData" +File.separator + filename);
          // mkdir creates only the last path level, so ReportData itself must already exist.
          if (!dir.exists()){ dir.mkdir();  } 

          // Opened in overwrite mode with UTF-8, the encoding the header declares.
          FileWriter fd=new FileWriter(file,StandardCharsets.UTF_8,false);
               fd.write("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>");
               fd.write("\n");
               fd.write("<Message>");
               fd.write("\n");
               // The Event start tag stays open while its attributes are written on separate lines
               // and is closed by ">" after MinorVer, so the item elements become its children.
               fd.write("  <Event");
               fd.write("\n");
               fd.write("type="+"\"" + kSubMessageType + "\"");
               fd.write("\n");
               fd.write("MajorVer=\""+kMessageVerMajor+"\"");
              fd.write("\n");
               fd.write("MinorVer=\""+kMessageVerMinor+"\">");
             fd.write("\n");
          while( it.hasNext() )
      {
          i++;
          TDbItem item = (TDbItem) it.next();
         TDatabaseEventData deData = new TDatabaseEventData();

          deData.setDeploymentUuid( fDeploymentUuid );
          deData.setLegLabel(          fLegLabel );
          deData.setAction( item.getAction() );
          deData.setAreaVPath( item.getAreaVPath() );
          deData.setConfigFile( item.getConfigFile() );
          deData.setDeploymentName( item.getDeploymentName() );
          deData.setExceptionMsg( item.getExceptionMsg() );
          deData.setFilename( item.getFileName() );
          deData.setResult( item.getDeploymentResult() );
          deData.setTimestamp( item.getTimestamp());

         // Each item becomes one self-closing item element; every attribute goes through xmlAttr
         // so quotes and markup in messages or paths cannot break the XML.
         fd.write( "<item");
         fd.write("\n");
         fd.write("AreaVPath=\""+xmlAttr(item.getAreaVPath())+"\"");
         fd.write("\n");
         fd.write("ConfigFile=\""+xmlAttr(item.getConfigFile())+"\"");
         fd.write("\n");
         fd.write("DeploymentName=\""+xmlAttr(item.getDeploymentName())+"\"");
         fd.write("\n");
         fd.write("ExceptionMsg=\""+xmlAttr(item.getExceptionMsg())+"\"");
         fd.write("\n");
         fd.write("Result=\""+xmlAttr(String.valueOf(item.getDeploymentResult()))+"\"");
         fd.write("\n");
         fd.write("Filename=\""+xmlAttr(item.getFileName())+"\"");
         fd.write("\n");
         fd.write("Timestamp=\""+xmlAttr(String.valueOf(item.getTimestamp()))+"\"");
         fd.write("\n");
         fd.write("/>");
         fd.write("\n");
         // Chunk split. Example with 2500 items: at item 1000 the file is closed and renamed to
         // <millis>T2DbLegEvent<uuid><leg>.xml and file ...1 is opened; at item 2000, ...1 becomes
         // ...1.xml and ...2 is opened; after the loop i is 500, so ...2 is closed as ...2.xml.
         if(i== GroupItemSize)
         {
            j++;
            fd.write("\n");
            fd.write("</Event>");
            fd.write("\n");
            fd.write("</Message>");
            // Closed before the rename, so the .xml name appears only once the chunk is complete.
            fd.close();
            File finalfile  =new File(dir, filename + ".xml");
            file.renameTo(finalfile);


            filename =  time.getTime()+ "T2DbLegEvent"+fDeploymentUuid + fLegLabel + Integer.toString(j);
            // Later chunk files are created inside the deployment directory itself.
            file= new File(dir,filename );
            fd=new FileWriter(file,StandardCharsets.UTF_8,false);
                fd.write("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>");
                fd.write("\n");
                fd.write("<Message>");
                fd.write("\n");
                fd.write("  <Event");
                fd.write("\n");
                fd.write("type="+"\"" + kSubMessageType + "\"");
                fd.write("\n");
                fd.write("MajorVer=\""+kMessageVerMajor+"\"");
                fd.write("\n");
                fd.write("MinorVer=\""+kMessageVerMinor+"\">");
                fd.write("\n");
                // Restarts the count for the new file, which already holds a header; the check
                // after the loop relies on that.
                i=0;

         }
      }
          //To check whether some items are pending to be written to the fd, we check the values of i.
          if(i!=0)
          {
              fd.write("\n");
              fd.write("</Event>");
              fd.write("\n");
              fd.write("</Message>");
              fd.close();
              File finalfile  =new File(dir, filename + ".xml");
              file.renameTo(finalfile);
          }else
          {
                // i is 0 here when the manifest was empty or the item count was an exact multiple
                // of GroupItemSize, for example 0 or 1000 items; the open file then holds only a
                // header and is closed and deleted rather than renamed.
                fd.close();
                file.delete();//Delete the file if empty
          }
    }catch(Exception e)
    {
        // Any failure while writing items, checked or not, is wrapped, and the end event below is
        // then never published.
        throw new TEventReportingException(e);
    }


   // The end event carries the final status, completion time and chained deployment, and is
   // published last, after all item files.
   TDbLegEndEventData end = new  TDbLegEndEventData();

        end.setCompleteTime(fCompleteTime);
        end.setDeploymentUuid(fDeploymentUuid);
        end.setLegLabel(fLegLabel);
        end.setNextDeploymentName(fNextDeploymentName);
        end.setNextDeploymentUuid(fNextDeploymentUuid);
        end.setStatus(fStatus);
        end.setStatusDetail(fStatusDetail);

        end.publish();

  }
}
