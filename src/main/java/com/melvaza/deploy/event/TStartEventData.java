/*
 * Holds the data of a delivery start event in fields set by callers, and publish writes it as an
 * XML message file under the install home's ReportData directory, in a subdirectory named by the
 * deployment UUID. Five attributes are always written and the rest only when set. Each value goes
 * through escapeAttribute so that it fits inside a double-quoted attribute. The file is written
 * under a temporary name and renamed with .xml once it is closed.
 */
package com.melvaza.deploy.event;

import com.melvaza.deploy.engine.TDeploySvrEngine;
import com.melvaza.report100.TEventReportingException;
import com.melvaza.report100.TResourceNotFoundException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Date;

/**
 * Class encapsulating data available at the moment of reporting the given event.
 */
public class TStartEventData extends TEventData
{
	/**
	 * Message type
	 */
	static public final String kMessageType = "opendeploy.delivery.start";

	/**
	 * Message version, major component
	 */
	static public final int kMessageVerMajor = 1;

	/**
	 * Message version, minor component
	 */
	static public final int kMessageVerMinor = 2;

	/**
	 * Message elements
	 */
	static public final String kDeploymentUuid = "DeploymentUuid";
	/**
	 * kPrevDeploymentLeg carries fPrevLegLabel, kDeploymentNameWithPath carries fPathName and
	 * kCHConfSubDir carries fConfSubDir.
	 */
	static public final String kDeploymentName = "DeploymentName";
	static public final String kHostId = "HostId";
	static public final String kStartTime = "StartTime";
	static public final String kStatus = "Status";
	static public final String kStatusDetail = "StatusDetail";
	static public final String kOptions = "Options";
	static public final String kUser = "User";
	static public final String kTrigger = "Trigger";
	static public final String kPrevDeploymentUuid = "PrevDeploymentUuid";
	static public final String kPrevDeploymentLeg = "PrevDeploymentLeg";
	static public final String kRouteId = "RouteId";
	static public final String kExtTaskID = "ExtTaskID";
	static public final String kAppID = "AppID";
	static public final String kWFJobID = "WFJobID";
	static public final String kWFModelFileName = "WFModelFileName";
	static public final String kDeploymentNameWithPath = "DeploymentNameWithPath";
	static public final String kCHConfSubDir = "CHConfSubDir";

	/**
	 * All values are null until set; unset required ones print as "null".
	 */
	private String fDeploymentUuid;
	private String fDeploymentName;
	private String fHostId;
	private Date fStartTime;
	private String fStatus;
	private String fStatusDetail;
	private String fOptions;
	private String fUser;
	private String fTrigger;
	private String fPrevDeploymentUuid;
	private String fPrevLegLabel;
	private String fRouteId;
	private String fExtTaskID;
	private String fAppID;
	private String fWFJobID;
	private String fWFModelFileName;
	private String fPathName;
	private String fConfSubDir;


	public void setDeploymentUuid(String depUuid)
	{
		fDeploymentUuid = depUuid;
	}

	public String getDeploymentUuid()
	{
		return fDeploymentUuid;
	}
	/**
	 * Paired with getDepName, not with a getDeploymentName accessor.
	 */
	public void setDeploymentName(String depName)
	{
		fDeploymentName = depName;
	}

	public void setDeploymentPathName(String pathName)
	{
		fPathName = pathName;
	}

	public String getDeploymentPathName()
	{
		return fPathName;
	}

	public void setDeploymentAppID(String appID)
	{
		fAppID = appID;
	}

	public String getDeploymentAppID()
	{
		return fAppID;
	}

	public void setWorkFlowID(String WFID)
	{
		fWFJobID = WFID;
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
		fConfSubDir = ConfSubDir;
	}

	public String getControlHubConfSubDir()
	{
		return fConfSubDir;
	}
	
	/**
	 * Returns the value given to setDeploymentName.
	 */
	public String getDepName()
	{
		return fDeploymentName;
	}

	public void setHostId(String hostId)
	{
		fHostId = hostId;
	}

	public String getHostId()
	{
		return fHostId;
	}

	public void setStartTime(Date startTime)
	{
		fStartTime = startTime;
	}

	public Date getStartTime()
	{
		return fStartTime;
	}
	
	public void setStatus(String status)
	{
		fStatus = status;
	}

	public String getStatus()
	{
		return fStatus;
	}

	public void setStatusDetail(String statusDetail)
	{
		fStatusDetail = statusDetail;
	}

	public String getStatusDetail()
	{
		return fStatusDetail;
	}


	public void setOptions(String options)
	{
		fOptions = options;
	}

	public String getOptions()
	{
		return fOptions;
	}

	public void setUser(String user)
	{
		fUser = user;
	}

	public String getUser()
	{
		return fUser;
	}

	public void setTrigger(String trigger)
	{
		fTrigger = trigger;
	}

	public String getTrigger()
	{
		return fTrigger;
	}

	public void setPrevDeploymentUuid(String prevDepUuid)
	{
		fPrevDeploymentUuid = prevDepUuid;
	}

	public String getPrevDeploymentUuid()
	{
		return fPrevDeploymentUuid;
	}

	/**
	 * publish writes this value as the PrevDeploymentLeg attribute.
	 */
	public void setPrevLegLabel(String prevLegLabel)
	{
		fPrevLegLabel = prevLegLabel;
	}

	public String getPrevLegLabel()
	{
		return fPrevLegLabel;
	}

	public void setRouteId(String routeId) {
		fRouteId = routeId;
	}

	public String getRouteId() {
		return fRouteId;
	}

	/**
	 * @param extTaskID	external task ID
	 */
	public void setExternalTaskID(String extTaskID) {
		fExtTaskID = extTaskID;
	}
	
	public String getExternalTaskID() {
		return fExtTaskID;
	}

	/**
	 * Same escaping as the receiver event: for example Tom & "Ann" becomes Tom &amp;
	 * &quot;Ann&quot;, and newline, carriage return and tab become character references so
	 * attribute normalization keeps them.
	 */
	private static String escapeAttribute(Object value)
	{
		// A null value becomes the text "null".
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch (c)
			{
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				case '\n': sb.append("&#10;"); break;
				case '\r': sb.append("&#13;"); break;
				case '\t': sb.append("&#9;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Reports this event, with all currently set data, by writing it as an XML
	 * file into the report data directory of the deployment.
	 *
	 * @throws TEventReportingException error reporting event
	 *
	 */
	public void publish() throws TEventReportingException, TResourceNotFoundException
	{
		// Any exception from the body is rethrown wrapped in TEventReportingException.
		try
		{
		String ODHOME = TDeploySvrEngine.getOdInstHome();
		Date time =  new Date();

		// There is no separator before the UUID: time 1000 and UUID "u1" give
		// "1000T1StartEventu1".
		String filename = ""+time.getTime()+"T1StartEvent" + fDeploymentUuid;
		File dir = new File(ODHOME+File.separator+"ReportData"+File.separator+fDeploymentUuid);
		
		// mkdir creates only the last level and returns false, ignored here, when the directory
		// exists or ReportData is missing; in the latter case the stream below fails.
		dir.mkdir();

		File file = new File(dir,filename);
		// The UTF-8 writer matches the encoding in the declaration, and false truncates any
		// existing file of that name.
		Writer fd = new OutputStreamWriter(new FileOutputStream(file , false), "UTF-8");


		// Convert time instance to ISO-formatted string
		String StartTime = null;

		// Locked so that concurrent publish calls never use the shared formatter at the same time.
		synchronized (fIsoDateFormat) {
			StartTime = fIsoDateFormat.format(fStartTime);
		}

		// The output is the declaration, a Message root and one self-closing Event element with
		// attributes on separate lines.
		fd.write("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>");
		fd.write("\n");
		fd.write("<Message>");
		fd.write("\n");
		fd.write("  <Event");
		fd.write("\n");
		fd.write("type=\""+kMessageType+"\"");
		fd.write("\n");
		fd.write("MajorVer=\""+kMessageVerMajor+"\"");
		fd.write("\n");
		fd.write("MinorVer=\""+kMessageVerMinor+"\"");
		fd.write("\n");
		// DeploymentName, DeploymentUuid, StartTime, HostId and Status are always written; Status
		// gets no trailing newline because each optional attribute writes its own leading one.
		fd.write(kDeploymentName+"=\""+escapeAttribute(fDeploymentName)+"\"");
		fd.write("\n");
		fd.write(kDeploymentUuid+"=\""+escapeAttribute(fDeploymentUuid)+"\"");
		fd.write("\n");
		fd.write(kStartTime+"=\""+escapeAttribute(StartTime)+"\"");
		fd.write("\n");
		fd.write(kHostId+"=\""+escapeAttribute(fHostId)+"\"");
		fd.write("\n");
		fd.write(kStatus+"=\""+escapeAttribute(fStatus)+"\"");
		
		// Optional attributes are written in this fixed order and only when non-null.
		if(fStatusDetail != null)
		{
			fd.write("\n");
			fd.write(kStatusDetail+"=\""+escapeAttribute(fStatusDetail)+"\"");
		}
		
		if(fAppID != null)
		{
			fd.write("\n");
			fd.write(kAppID+"=\""+escapeAttribute(fAppID)+"\"");
		}
		if(fWFJobID != null)
		{
			fd.write("\n");
			fd.write(kWFJobID+"=\""+escapeAttribute(fWFJobID)+"\"");
		}
		if(fWFModelFileName != null)
		{
			fd.write("\n");
			fd.write(kWFModelFileName+"=\""+escapeAttribute(fWFModelFileName)+"\"");
		}
		if(fPathName != null)
		{
			fd.write("\n");
			fd.write(kDeploymentNameWithPath+"=\""+escapeAttribute(fPathName)+"\"");
		}
		if(fConfSubDir != null)
		{
			fd.write("\n");
			fd.write(kCHConfSubDir+"=\""+escapeAttribute(fConfSubDir)+"\"");
		}
		if(fOptions != null)
		{
		fd.write("\n");
		fd.write(kOptions+"=\""+escapeAttribute(fOptions)+"\"");
		}
		
		
		if(fUser != null)
		{
			fd.write("\n");
			fd.write(kUser+"=\""+escapeAttribute(fUser)+"\"");
		}
		if(fTrigger != null)
		{
			fd.write("\n");
			fd.write(kTrigger+"=\""+escapeAttribute(fTrigger)+"\"");
		}
		if(fPrevDeploymentUuid != null)
		{
			fd.write("\n");
			fd.write(kPrevDeploymentUuid+"=\""+escapeAttribute(fPrevDeploymentUuid)+"\"");
		}
		if(fPrevLegLabel != null)
		{
			fd.write("\n");
			fd.write(kPrevDeploymentLeg+"=\""+escapeAttribute(fPrevLegLabel)+"\"");
		}
		if (fRouteId != null) {
			fd.write("\n");
			fd.write(kRouteId+"=\""+escapeAttribute(fRouteId)+"\"");
		}
		if (fExtTaskID != null) {
			fd.write("\n");
			fd.write(kExtTaskID+"=\""+escapeAttribute(fExtTaskID)+"\"");
		}

		// Closes the Event and Message elements; close flushes the writer and releases the file.
		fd.write("\n");
		fd.write("/>");
		fd.write("\n");
		fd.write("</Message>");
		fd.close();

		// The .xml name appears only after the file is closed; renameTo's result is ignored, so a
		// failed rename leaves the unsuffixed file.
		File finalFile = new File(dir,filename+".xml");
		file.renameTo(finalFile);


		}
			catch (Exception e)
		{
			// Wraps the cause so callers of the body see only TEventReportingException.
			throw new TEventReportingException(e);
		}

	}
}
