/*
 * Builds the start event of a database receive leg and writes it as an XML file. Its fields are
 * filled through setters, for example by TDbReceiveEventData.publishEvents. Publish then formats
 * the start time under a lock on the shared fIsoDateFormat and writes one Event element inside a
 * Message element. The file goes under a temporary name in the instance home's ReportData/<uuid>
 * directory, is closed, and is renamed with an .xml suffix. Some attributes are always written,
 * the rest only when their field is non-null, and every failure is wrapped in
 * TEventReportingException.
 */
package com.melvaza.deploy.event;

import com.melvaza.deploy.engine.TDeploySvrEngine;
import com.melvaza.report100.TEventReportingException;
import com.melvaza.report100.TResourceNotFoundException;

import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.util.Date;

public class TDbReceiveStartEventData
    extends TEventData
{
    /**
     * The type and version that publish writes are hard-coded literals equal to these constants;
     * changing a constant does not change the file.
     */
    public static final String kMessageType = "opendeploy.receiver.dbLegStart";
    public static final int kMessageVerMajor = 1;
    public static final int kMessageVerMinor = 1;

    /**
     * Attribute names used in the XML; they match the literals written by publish, for example
     * kLegLabel is LegName.
     */
    public static final String kDeploymentUuid = "DeploymentUuid";
    public static final String kLegLabel = "LegName";
    public static final String kDeploymentName = "DeploymentName";
    public static final String kInitiatingVer = "InitiatingVer";
    public static final String kListeningVer = "ListeningVer";
    public static final String kOptions= "Options";
    public static final String kStartTime = "StartTime";

    public static final String kInitiatingHost = "InitiatingHost";
    public static final String kListeningHost = "ListeningHost";
    public static final String kStatus = "Status";
    public static final String kStatusDetail = "StatusDetail";
    public static final String kEncryption = "Encryption";

    public static final String kInitiatingPlatform = "InitiatingPlatform";
    public static final String kListeningPlatform = "ListeningPlatform";
    public static final String kInitiatingDir = "InitiatingDir";
    public static final String kListeningDir = "ListeningDir";

    public static final String kRouteId = "RouteId";
    public static final String kExtTaskID = "ExtTaskID";
    public static final String kAppID = "AppID";
    public static final String kWFJobID = "WFJobID";
    public static final String kWFModelFileName = "WFModelFileName";
    public static final String kDeploymentNameWithPath = "DeploymentNameWithPath";
    public static final String kCHConfSubDir = "CHConfSubDir";

    private String fDeploymentUuid;
    private String fLegLabel;
    private String fDeploymentName;
    private String fInitiatingVer;
    private String fListeningVer;
    private String fOptions;
    private Date fStartTime;
    private String fInitiatingHost;
    private String fListeningHost;
    private String fStatus;
    private String fStatusDetail;
    private String fEncryption;
    /**
     * Platform and directory values; TDbReceiveEventData sets all four to N/A, and publish writes
     * them unconditionally.
     */
    private String fInitiatingPlatform;
    private String fListeningPlatform;
    private String fInitiatingDir;
    private String fListeningDir;
    private String fRouteId;
    private String fExtTaskID;
    private String fAppID;
    private String fWFJobID;
    private String fWFModelFileName;
    /**
     * Written as DeploymentNameWithPath.
     */
    private String fPathName;
    private String fConfSubDir;

    public TDbReceiveStartEventData()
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

    public void setLegLabel( String legLabel )
    {
        fLegLabel = legLabel;
    }

    public String getLegLabel()
    {
        return fLegLabel;
    }

    public void setDeploymentName( String deploymentName )
    {
        fDeploymentName = deploymentName;
    }

    public String getDeploymentName()
    {
        return fDeploymentName;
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

    public void setListeningHost( String host)
    {
      fListeningHost = host;
    }

    public String getListeningHost()
    {
      return fListeningHost;
    }

    public void setInitiatingPlatform( String platform)
    {
      fInitiatingPlatform = platform;
    }

    public String getInitiatingPlatform()
    {
      return fInitiatingPlatform;
    }

    public void setListeningPlatform(String platform)
    {
      fListeningPlatform = platform;
    }

    public String getListeningPlatform()
    {
      return fListeningPlatform;
    }

    public void setInitiatingDir(String dir)
    {
      fInitiatingDir = dir;
    }

    public String getInitiatingDir()
    {
      return fInitiatingDir;
    }

    public void setListeningDir(String dir)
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

    public void setStartTime( Date startTime )
    {
        fStartTime = startTime;
    }

    public Date getStartTime()
    {
        return fStartTime;
    }

    public void setRouteId( String routeId )
    {
      fRouteId = routeId;
    }

    public String getRouteId()
    {
      return fRouteId;
    }

    public void setDeploymentPathName( String pathName )
    {
        fPathName = pathName;
    }

    public String getDeploymentPathName()
    {
        return fPathName;
    }

    public void setDeploymentAppID(String appID)
    {
        fAppID=appID;
    }

    public String getDeploymentAppID()
    {
        return fAppID;
    }

    public void setWorkFlowID(String WFID)
    {
        fWFJobID=WFID;
    }

    public String getWorkFlowID()
    {
        return fWFJobID;
    }

    public void setWorkFlowModelFileName(String WFMF)
    {
        fWFModelFileName = WFMF;
    }

    public String getWorkFlowModelFileName()
    {
        return fWFModelFileName;
    }

    public void setControlHubConfSubDir(String ConfSubDir)
    {
        fConfSubDir=ConfSubDir;
    }

    public String getControlHubConfSubDir()
    {
    	return fConfSubDir;
    }

    public void setExternalTaskID(String extTaskID)
    {
      fExtTaskID = extTaskID;
    }

    public String getExternalTaskID()
    {
      return fExtTaskID;
    }

    /**
     * Escapes the characters that would break a double-quoted attribute. The ampersand is replaced
     * first so that the & of entities added by later replacements is not escaped again: a<b&c
     * becomes a&lt;b&amp;c. The apostrophe is left as is, since every attribute here is delimited
     * by double quotes. Null returns null, which string concatenation then writes as the text
     * null.
     */
    private static String escapeXml( String value )
    {
        if ( value == null )
        {
            return null;
        }
        return value.replace( "&", "&amp;" ).replace( "<", "&lt;" ).replace( ">", "&gt;" ).replace( "\"", "&quot;" );
    }

    /**
     * Writes the event as an XML file into the deployment's ReportData directory.
     */
    public void publish() throws TEventReportingException, TResourceNotFoundException
    {
    	 try
         {
         	// deployment start time
         	String StartTime = null;
         	// fIsoDateFormat is a shared field from TEventData, so formatting happens under a lock
         	// on it to keep concurrent publishers from using it at once. Any failure here ends up
         	// in the catch below.
         	synchronized( fIsoDateFormat )
         	{
         		StartTime = fIsoDateFormat.format( fStartTime );
         	}

         	String ODHOME = TDeploySvrEngine.getOdInstHome();
         	FileWriter fd = null;

         	// Filename format is <millis>T1<EventName><DeploymentUuid><LegLabel>.
         	// The follow-on events use T2.
         	Date time = new Date();
         	// With a clock of 5000 ms, uuid u1 and leg L1, the name is
         	// 5000T1DbReceiveStartEventu1L1. There is no separator between the parts, and the .xml
         	// suffix is added only by the rename at the end.
         	String filename  = time.getTime() + "T1DbReceiveStartEvent" + fDeploymentUuid + fLegLabel;

            // Make sure the event directory exists...
         	File dir = new File( ODHOME + File.separator + "ReportData" + File.separator + fDeploymentUuid );
         	// mkdir creates only the uuid directory, so ReportData under the instance home must
         	// already exist; if it does not, the FileWriter below fails and the error is wrapped.
         	if (!dir.exists())
         	{
         		dir.mkdir();
         	}

         	File file = new File( dir, filename );
         	// Writes UTF-8, matching the encoding declared in the XML header, and false truncates
         	// any existing file of the same name.
         	fd = new FileWriter(file, StandardCharsets.UTF_8, false);

         	fd.write("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>");
             fd.write("\n");

         	fd.write(  "<Message>" );
         	fd.write( "\n" );
         	fd.write(  "  <Event" );
         	fd.write( "\n" );
         	// Type and versions are literals, kept equal to kMessageType and the version constants
         	// by hand.
         	fd.write(  "type=\"opendeploy.receiver.dbLegStart\"");
         	fd.write( "\n" );
         	fd.write(  "MajorVer=\"1\"");
         	fd.write( "\n" );
         	fd.write(  "MinorVer=\"1\"");
         	fd.write( "\n" );
         	// These attributes are written even when their field is null, giving output such as
         	// DeploymentUuid="null".
         	fd.write(  "DeploymentUuid=\"" + escapeXml( fDeploymentUuid ) + "\"");
         	fd.write( "\n" );
         	fd.write(  "LegName=\"" + escapeXml( fLegLabel ) + "\"");
         	fd.write( "\n" );
         	fd.write(  "InitiatingVer=\"" + escapeXml( fInitiatingVer ) + "\"");
         	fd.write( "\n" );
         	fd.write(  "InitiatingHost=\"" + escapeXml( fInitiatingHost ) + "\"");
	        fd.write( "\n" );
         	fd.write(  "InitiatingPlatform=\"" + escapeXml( fInitiatingPlatform ) + "\"");
	        fd.write( "\n" );
         	fd.write(  "InitiatingDir=\"" + escapeXml( fInitiatingDir ) + "\"");
         	fd.write( "\n" );
         	fd.write(  "ListeningVer=\"" + escapeXml( fListeningVer ) + "\"");
         	fd.write( "\n" );
         	fd.write(  "ListeningHost=\"" + escapeXml( fListeningHost ) + "\"");
           fd.write( "\n" );
         	fd.write(  "ListeningPlatform=\"" + escapeXml( fListeningPlatform ) + "\"");
	        fd.write( "\n" );
         	fd.write(  "ListeningDir=\"" + escapeXml( fListeningDir ) + "\"");
	        fd.write( "\n" );
         	// Status ends without a newline; each optional attribute below writes its own leading
         	// newline, so the output stays one attribute per line whichever of them are present.
         	fd.write(  "Status=\"" + escapeXml( fStatus ) + "\"");

       		// Optional attributes are written only when their field is non-null, so an absent
       		// value leaves no attribute rather than the text null.
       		if ( fOptions != null)
	        {
            fd.write( "\n" );
         	  fd.write(  "Options=\"" + escapeXml( fOptions ) + "\"");
         	}

	        if ( fEncryption != null)
		    {
            fd.write( "\n" );
         	  fd.write(  "Encryption=\"" + escapeXml( fEncryption ) + "\"");
         	}

		    if ( fAppID != null)
		    {
             fd.write( "\n" );
           	 fd.write(  "AppID=\"" + escapeXml( fAppID ) + "\"");
		    }

	        if ( fWFJobID != null)
		    {
           fd.write( "\n" );
           fd.write(  "WFJobID=\"" + escapeXml( fWFJobID ) + "\"");
		    }

	        if ( fWFModelFileName != null)
		    {
           fd.write( "\n" );
           fd.write(  "WFModelFileName=\"" + escapeXml( fWFModelFileName ) + "\"");
		    }

			if ( fPathName != null)
			{
           fd.write( "\n" );
           fd.write(  "DeploymentNameWithPath=\"" + escapeXml( fPathName ) + "\"");
           }

			if ( fConfSubDir != null)
			{
           fd.write( "\n" );
           fd.write(  "CHConfSubDir=\"" + escapeXml( fConfSubDir ) + "\"");
		    }

          if (fExtTaskID != null)
          {
            fd.write( "\n" );
            fd.write( "ExtTaskID=\"" + escapeXml( fExtTaskID ) + "\"");
          }

		    // StatusDetail is omitted for events built by TDbReceiveEventData, which always sets
		    // it to null.
		    if ( fStatusDetail != null)
		    {
           fd.write( "\n" );
           fd.write(  "StatusDetail=\"" + escapeXml( fStatusDetail ) + "\"");
		    }

		    if ( fRouteId != null)
		    {
           fd.write( "\n" );
           fd.write(  "RouteId=\"" + escapeXml( fRouteId ) + "\"");
		    }

         	fd.write( "\n" );
         	// StartTime is not passed through escapeXml; it is the formatter's output.
         	fd.write(  "StartTime=\"" + StartTime + "\"");
         	fd.write( "\n" );
         	fd.write(  "/>");
         	fd.write( "\n" );
         	fd.write(  "</Message>" );

         	// The writer is closed before the rename so all content is flushed under the temporary
         	// name.
         	fd.close();

          	// Renaming to the .xml name happens only after the content is complete and closed, so
          	// that name appears only once writing has finished.
          	File finalFile = new File( dir, filename + ".xml" );
          	file.renameTo( finalFile );
         }
         catch (Exception e)
         {
             // Every exception, including I/O and formatting errors, is wrapped in
             // TEventReportingException.
             throw new TEventReportingException(e);
         }
    }
}
