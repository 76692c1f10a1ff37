/*
 * Turns one received deployment leg into three kinds of report: a start event, a series of XML
 * files listing each manifest item, and an end event. The caller fills the fields through the
 * setters and then calls publish, which hands over to publishEvents. That method copies the leg
 * fields onto a TReceiveStartEventData, adds the source and target details from the manifest
 * profile, and publishes it. It then writes the items into files of GroupItemSize entries under
 * ReportData/<uuid>, and finally publishes a TReceiveEndEventData with the completion fields. A
 * failure while writing the item files stops the method before the end event is published.
 */
package com.melvaza.deploy.event;

import com.melvaza.deploy.engine.TDeploySvrEngine;
import com.melvaza.deploy.event.manifest.TItem;
import com.melvaza.deploy.event.manifest.TIwOdManifest;
import com.melvaza.deploy.event.manifest.TManifestException;
import com.melvaza.deploy.event.manifest.TProfile;
import com.melvaza.report100.TEventReportingException;
import com.melvaza.report100.TResourceNotFoundException;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Iterator;

public class TReceiveEventData extends TEventData
{
	public static final String kMessageType         = "opendeploy.receiver.leg";
	/**
	 * Type attribute of the item-list files written by publishEvents; the version numbers below
	 * are written alongside it.
	 */
	public static final String kSubMessageType      = "opendeploy.receiver.path.list";

	public static final int kMessageVerMajor		= 1;
	public static final int kMessageVerMinor		= 2;

	public static final String kDeploymentUuid	= "DeploymentUuid";
	public static final String kLegLabel			= "LegName";
	public static final String kInitiatingVer		= "InitiatingVer";
	public static final String kListeningVer		= "ListeningVer";
	public static final String kOptions				= "Options";
	public static final String kStartTime			= "StartTime";
	public static final String kCompleteTime		= "CompleteTime";
	public static final String kDeploymentName	= "DeploymentName";
	public static final String kInitiatingHost	= "InitiatingHost";
	public static final String kListeningHost		= "ListeningHost";
	public static final String kStatus				= "Status";
	public static final String kStatusDetail		= "StatusDetail";
	public static final String kEncryption 		= "Encryption";
	public static final String kRouteId				= "RouteId";
	public static final String kExtTaskID			= "ExtTaskID";

/**
 *  ControlHub deployment Variables
 */
	public static final String kAppID				= "AppID";
	public static final String kWFJobID				= "WFJobID";
	public static final String kWFModelFileName	= "WFModelFileName";
	public static final String kDeploymentNameWithPath	= "DeploymentNameWithPath";
	public static final String kCHConfSubDir   = "CHConfSubDir";

	private String fDeploymentUuid;
	private String fLegLabel;
	private String fInitiatingVer;
	private String fListeningVer;
	private String fOptions;
	/**
	 * Serialized manifest that publishEvents unmarshals into a TIwOdManifest to get both the
	 * profile and the item list.
	 */
	private String fManifestBlob;
	private Date fStartTime;
	private Date fCompleteTime;
	private String fDeploymentName;
	private String fInitiatingHost;
	private String fListeningHost;
	private String fStatus;
	private String fStatusDetail;
	private String fEncryption;
	private String fRouteId;
	private String fExtTaskID;

/**
 *  ControlHub deployment Variables
 */
	private String fAppID;
	private String fWFJobID;
	private String fWFModelFileName;
	private String fPathName;
	private String fConfSubDir;
	
	/**
	 * Number of items written to one report file before that file is closed and a new one is
	 * begun.
	 */
	private int GroupItemSize=1000;

	public TReceiveEventData()
	{
    	super();
	}

	/**
	 * Same containment check as in the end event: returns f only when its canonical path lies
	 * under base followed by a separator, else throws IOException. A UUID such as ../x therefore
	 * cannot place files outside ReportData.
	 */
	private static File within( File base, File f ) throws IOException
	{
		String basePath = base.getCanonicalPath() + File.separator;
		if ( !f.getCanonicalPath().startsWith( basePath ) )
			throw new IOException( "Report path outside of " + base + ": " + f );
		return f;
	}

	/**
	 * Escapes &, <, > and the double quote for double-quoted attributes; null values are written
	 * as the text null.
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
	
	public void setManifestBlob( String manifestBlob )
	{
	   fManifestBlob = manifestBlob;
	}

	public String getManifestBlob()
	{
	   return fManifestBlob;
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

	public void setRouteId( String routeId )
	{
	   fRouteId = routeId;
	}

	public String getRouteId()
	{
	   return fRouteId;
	}

/**
 *  OpenDeploy/ControlHub deployment Variables
 */
	public void setDeploymentPathName(String pathName) { fPathName = pathName; }
	/**
	 * These ControlHub values are used only by publishEvents, which copies them onto the start
	 * event.
	 */
	public String getDeploymentPathName() { return fPathName; }

	public void setDeploymentAppID(String appID) { fAppID = appID; }
	public String getDeploymentAppID() { return fAppID; }

	public void setWorkFlowID(String WFID) { fWFJobID = WFID; }
	public String getWorkFlowID() { return fWFJobID; }

	public void setWorkFlowModelFileName(String WFMF) { fWFModelFileName = WFMF; }
	public String getWorkFlowModelFileName() { return fWFModelFileName; }

	public void setControlHubConfSubDir(String ConfSubDir) { fConfSubDir= ConfSubDir; }
	public String getControlHubConfSubDir() { return fConfSubDir; }

	public void setExternalTaskID(String extTaskID) { fExtTaskID = extTaskID; }
	public String getExternalTaskID() { return fExtTaskID; }

	
	/* (non-Javadoc)
	 * @see com.melvaza.deploy.event.TEventData#publish()
	 */
	public void publish() throws  TEventReportingException, TResourceNotFoundException 
	{	
		// publish adds nothing of its own; all the reporting happens in publishEvents.
		publishEvents();
	}

	public void publishEvents() throws  TEventReportingException, TResourceNotFoundException 
	{
		/*
		 * Create and publish a start event.
		 */
		TReceiveStartEventData start = new TReceiveStartEventData();
		start.setDeploymentUuid ( fDeploymentUuid );
		start.setDeploymentName( fDeploymentName );
		start.setEncryption( fEncryption );
		start.setInitiatingHost( fInitiatingHost );
		start.setInitiatingVer( fInitiatingVer );
		start.setLegLabel( fLegLabel );
		start.setListeningHost( fListeningHost );
		start.setListeningVer( fListeningVer );
		start.setOptions( fOptions );
		start.setStartTime( fStartTime );
		// The start event is always marked IN-PROGRESS with no detail; the final outcome goes to
		// the end event.
		start.setStatus( "IN-PROGRESS" );
		start.setStatusDetail( null );
		start.setRouteId( fRouteId );
		start.setDeploymentAppID( fAppID );
		start.setDeploymentPathName( fPathName );
		start.setWorkFlowID( fWFJobID );
		start.setWorkFlowModelFileName( fWFModelFileName );
		start.setControlHubConfSubDir(fConfSubDir);
		// Copied only when set, so a null here leaves the start event's own external task ID as it
		// was.
		if(fExtTaskID != null) start.setExternalTaskID(fExtTaskID);
		
		/*
		 * Deserialize the manifest list.
		 */
		TIwOdManifest man;
		try
		{
			StringReader in = new StringReader( fManifestBlob );
			// Only TManifestException is converted here. The profile and the items used below both
			// come from this parsed manifest.
			man = TIwOdManifest.unmarshal(in);
		} 
		catch ( TManifestException e )
		{
			throw new TEventReportingException( e );
		}

		TProfile profile = man.getProfile();
		
		if ( profile == null )
		{
			//no profile in the manifest, so fill in some defaults
			
			profile = new TProfile();
			profile.setSrcDir( "UNKNOWN" );
			profile.setSrcPlatform( "UNKNOWN" );
			profile.setTrgDir( "UNKNOWN" );
			profile.setTrgPlatform( "UNKNOWN" );
		}
		
		start.setInitiatingDir( profile.getSrcDir() );
		start.setInitiatingPlatform( profile.getSrcPlatform() );
		start.setListeningDir( profile.getTrgDir() );
		start.setListeningPlatform( profile.getTrgPlatform() );
		
		// Published before any item file is written. An exception while writing the items below
		// therefore ends the method before the end event is published.
		start.publish();

/*
 * Write the items to report files, GroupItemSize items per file.
 */
		Iterator it = man.getItems().iterator();
		
		String ODHOME = TDeploySvrEngine.getOdInstHome();	
		
		// Taken once so that each item file of this leg shares the same millisecond prefix.
		Date time = new Date();
		try
		{  				
			// i counts the items in the open file; j counts the files already finished.
			int i=0; int j=0;
			// The first file has no number suffix, e.g. 12345T2ReceiveEventabcmain. Later files
			// append 1, 2 and so on from j, e.g. 12345T2ReceiveEventabcmain1.
			String filename = time.getTime() + "T2ReceiveEvent" + fDeploymentUuid + fLegLabel;
			File reportDir = new File(ODHOME + File.separator + "ReportData");
			File dir = within(reportDir, new File(ODHOME + File.separator + "ReportData" + File.separator + fDeploymentUuid));
			if(!dir.exists())
				dir.mkdir();			
			
			File file = within(dir, new File(dir,filename));
			// Written without .xml and renamed once closed, so only complete files carry the
			// extension.
			FileWriter fd = new FileWriter(file, StandardCharsets.UTF_8, false);			
			fd.write("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>");
			fd.write("\n");			
			fd.write("<Message>");
			fd.write("\n");			
			fd.write("  <Event");
			fd.write("\n");	
			
			fd.write("type=\"" + kSubMessageType + "\"");
			fd.write("\n");			
			    
			fd.write("MajorVer=\"" + kMessageVerMajor + "\"");
			fd.write("\n");	
			// Here the Event start tag is closed with > so that the item elements become its
			// children, unlike the self-closed Event of the end event.
			fd.write("MinorVer=\"" + kMessageVerMinor + "\">");
			fd.write("\n");	
			
			while ( it.hasNext() )
			{
				TItem item = (TItem)it.next();
				TPathReceiveEventData path = new TPathReceiveEventData();
				
				i++;
				path.setDeploymentUuid( fDeploymentUuid );
				path.setAction( item.getAction() );
				path.setInitiatingDir( item.getSrcDir() );
				path.setListeningDir( item.getTrgDir() );
				path.setPath( item.getPath() );
				path.setReason( item.getReason() );
				path.setStatus( item.getStatus() );
				path.setStatusDetail( item.getStatusDetail() );
				path.setType( item.getType() );
			    
			    // Each item becomes one self-closed item element. Each value passes through
			    // xmlAttr, so a null field appears as null.
			    fd.write("<item");
			    fd.write("\n");
			    
		    fd.write("Path=\"" + xmlAttr(item.getPath()) + "\"" );
		    fd.write("\n");
		    
		    fd.write("DeploymentUuid=\"" + xmlAttr(fDeploymentUuid) + "\"" );
		    fd.write("\n");
		    
		    fd.write("Type=\"" + xmlAttr(item.getType()) + "\"" );
		    fd.write("\n");
		    
		    fd.write("Reason=\"" + xmlAttr(item.getReason()) + "\"" );
		    fd.write("\n");
		    
		    fd.write("Action=\"" + xmlAttr(item.getAction()) + "\"");
		    fd.write("\n");
		    
		    fd.write("Status=\"" + xmlAttr(item.getStatus()) + "\"");
		    fd.write("\n");
		    
		    fd.write("StatusDetail=\"" + xmlAttr(item.getStatusDetail()) + "\"");
		    fd.write("\n");
		    
			fd.write("InitiatingDir=\"" + xmlAttr(item.getSrcDir()) + "\"" );
			fd.write("\n");
			    
			fd.write("ListeningDir=\"" + xmlAttr(item.getTrgDir()) + "\"" );
			fd.write("\n");
			
			fd.write("/>");
			
		  
		  // When the open file reaches GroupItemSize items, it is finished and renamed, and a
		  // fresh file with the same header is opened. With 2500 items this gives files with no
		  // suffix, then suffix 1, then suffix 2, holding 1000, 1000 and 500 items.
		  if(i==GroupItemSize)
		  {
			j++;
			fd.write("\n");
			fd.write("</Event>");
			fd.write("\n");
			fd.write("</Message>");
			fd.close();
			
			File finalFile = new File(dir, filename + ".xml");
			file.renameTo(finalFile);
			
			// The suffix j keeps each file's name distinct, since the time, UUID and leg label are
			// fixed for the whole leg.
			filename = time.getTime() + "T2ReceiveEvent" + fDeploymentUuid + fLegLabel + Integer.toString(j);
			file = within(dir, new File(dir,filename));
			fd = new FileWriter(file, StandardCharsets.UTF_8, false);			
			fd.write("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>");
			fd.write("\n");			
			fd.write("<Message>");
			fd.write("\n");			
			fd.write("  <Event");
			fd.write("\n");	
			
			fd.write("type=\"" + kSubMessageType + "\"");
			fd.write("\n");			
			    
			fd.write("MajorVer=\"" + kMessageVerMajor + "\"");
			fd.write("\n");	
			fd.write("MinorVer=\"" + kMessageVerMinor + "\">");
			fd.write("\n");	
			// Reset so that the newly opened file counts from zero.
			i=0; 
		  }
		  
		}
		  
			// i is zero when there were no items, or when the count was an exact multiple of
			// GroupItemSize. For example, with 2000 items the file opened after the second chunk
			// holds only a header, so it is closed and deleted rather than renamed.
			if(i!=0)
			{
			   fd.write("\n");
			   fd.write("</Event>");
			   fd.write("\n");
			   fd.write("</Message>");
		       fd.close();
		       
		       File finalFile = new File(dir, filename + ".xml");
			   file.renameTo(finalFile);	 
			}
			else
			{
				fd.close();
				file.delete();
			}
	    	
		}
		catch (  Exception e )
		{
			// Any exception from the path checks or the writing becomes TEventReportingException.
			throw new TEventReportingException( e );
		}   
			

		/*
		 * Create a end event.
		 */
		TReceiveEndEventData end = new TReceiveEndEventData();
		end.setCompleteTime( fCompleteTime );
		end.setDeploymentUuid( fDeploymentUuid );
		end.setStatus( fStatus );
		end.setStatusDetail( fStatusDetail );
		
		end.publish();
	}
	
}
