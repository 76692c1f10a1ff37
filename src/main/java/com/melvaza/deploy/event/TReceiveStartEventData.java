/*
 * Collects the details of a receiver-side leg start in fields that callers fill through setters.
 * Calling publish then writes those details as one Event element in an XML message file, placed
 * under the install home's ReportData directory in a subdirectory named by the deployment UUID.
 * publish reads the fields in a fixed attribute order and passes each value through
 * escapeAttribute so it fits inside a double-quoted attribute. Unset required values print as the
 * text "null", while unset optional values are left out. The date formatter used for StartTime is
 * not declared here and is shared, so every use of it is locked.
 */
package com.melvaza.deploy.event;

import com.melvaza.deploy.engine.TDeploySvrEngine;
import com.melvaza.report100.TEventReportingException;
import com.melvaza.report100.TResourceNotFoundException;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Date;

/**
 * Class encapsulating data available at the moment of reporting the given event.
 */
public class TReceiveStartEventData extends TEventData
{
	/**
	 * Message type
	 */
	static public final String kMessageType = "opendeploy.receiver.legStart";

	/**
	 * Message version, major component
	 */
	static public final int kMessageVerMajor = 1;

	/**
	 * Message version, minor component
	 */
	static public final int kMessageVerMinor = 1;


	/**
	 * Attribute names used in the XML output; kLegLabel's value is "LegName", so the leg label
	 * appears under that name.
	 */
	static public final String kDeploymentUuid = "DeploymentUuid";
	static public final String kDeploymentName = "DeploymentName";
	static public final String kLegLabel = "LegName";
	static public final String kInitiatingVer = "InitiatingVer";
	static public final String kListeningVer = "ListeningVer";
	static public final String kOptions = "Options";

	static public final String kStartTime = "StartTime";
	static public final String kInitiatingHost = "InitiatingHost";
	static public final String kListeningHost = "ListeningHost";
	static public final String kStatus = "Status";
	static public final String kStatusDetail = "StatusDetail";
	static public final String kEncryption = "Encryption";
	static public final String kInitiatingPlatform = "InitiatingPlatform";
	static public final String kListeningPlatform = "ListeningPlatform";
	static public final String kInitiatingDir = "InitiatingDir";
	static public final String kListeningDir = "ListeningDir";
	static public final String kRouteId = "RouteId";
	static public final String kExtTaskID = "ExtTaskID";
	static public final String kAppID = "AppID";
	static public final String kWFJobID = "WFJobID";
	static public final String kWFModelFileName = "WFModelFileName";
	/**
	 * kDeploymentNameWithPath carries fPathName and kCHConfSubDir carries fConfSubDir.
	 */
	static public final String kDeploymentNameWithPath = "DeploymentNameWithPath";
	static public final String kCHConfSubDir = "CHConfSubDir";



	/**
	 * All values start as null, and no setter checks its argument.
	 */
	private String fDeploymentUuid;
	private String fDeploymentName;
	private String fLegLabel;
	private String fInitiatingVer;
	private String fListeningVer;
	private String fOptions;

	/**
	 * publish hands this to the shared formatter with no null check, so it should be set before
	 * publishing.
	 */
	private Date fStartTime;
	private String fInitiatingHost;
	private String fListeningHost;
	private String fStatus;
	private String fStatusDetail;
	private String fEncryption;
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
	 * Exposed as DeploymentPathName through its accessors but written as the
	 * DeploymentNameWithPath attribute.
	 */
	private String fPathName;
	private String fConfSubDir;


	public void setDeploymentUuid(String deploymentUuid)
	{
		fDeploymentUuid = deploymentUuid;
	}

	public String getDeploymentUuid()
	{
		return fDeploymentUuid;
	}

	public void setDeploymentName(String deploymentName)
	{
		fDeploymentName = deploymentName;
	}

	public String getDeploymentName()
	{
		return fDeploymentName;
	}

	public void setLegLabel(String legLabel)
	{
		fLegLabel = legLabel;
	}

	public String getLegLabel()
	{
		return fLegLabel;
	}

	public void setInitiatingVer(String ver)
	{
		fInitiatingVer = ver;
	}

	public String getInitiatingVer()
	{
		return fInitiatingVer;
	}

	public void setListeningVer(String ver)
	{
		fListeningVer = ver;
	}

	public String getListeningVer()
	{
		return fListeningVer;
	}

	public void setInitiatingHost(String host)
	{
		fInitiatingHost = host;
	}

	public String getInitiatingHost()
	{
		return fInitiatingHost;
	}

	public void setListeningHost(String host)
	{
		fListeningHost = host;
	}

	public String getListeningHost()
	{
		return fListeningHost;
	}

	public void setInitiatingPlatform(String platform)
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

	public void setOptions(String opts)
	{
		fOptions = opts;
	}

	public String getOptions()
	{
		return fOptions;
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

	public void setEncryption(String encryption)
	{
		fEncryption = encryption;
	}

	public String getEncryption()
	{
		return fEncryption;
	}

	public void setStartTime(Date startTime)
	{
		fStartTime = startTime;
	}

	public Date getStartTime()
	{
		return fStartTime;
	}

	public void setRouteId(String routeId) {
		fRouteId = routeId;
	}

	public String getRouteId() {
		return fRouteId;
	}

	/**
	 * Written by publish as DeploymentNameWithPath, and only when non-null.
	 */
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

	/**
	 * Stored in fWFJobID, which publish writes as the WFJobID attribute when non-null.
	 */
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

	/**
	 * Stored in fConfSubDir, which publish writes as the CHConfSubDir attribute when non-null.
	 */
	public void setControlHubConfSubDir(String ConfSubDir)
	{
		fConfSubDir = ConfSubDir;
	}

	public String getControlHubConfSubDir()
	{
		return fConfSubDir;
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
	 * Makes any value fit inside a double-quoted XML attribute by replacing markup and whitespace
	 * control characters with entity or character references; for example a<b "c" becomes a&lt;b
	 * &quot;c&quot;.
	 */
	private static String escapeAttribute(Object value)
	{
		// String.valueOf turns null into "null", so an unset field yields that text instead of an
		// exception.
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
				// Literal newlines, carriage returns and tabs in attributes become spaces under
				// XML attribute-value normalization; as character references they survive parsing.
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

	 */
	public void publish() throws TEventReportingException, TResourceNotFoundException
	{

		// Every failure in the body, including the path check's IOException, is rethrown wrapped
		// in TEventReportingException.
		try
		{


			String ODHOME = TDeploySvrEngine.getOdInstHome();
			Date time =  new Date();

			// For a time of 1000 ms, UUID "u1" and leg "L2", this gives
			// "1000T1ReceiveStartEvent.u1L2"; the .xml suffix is added only at the final rename.
			String filename = ""+time.getTime()+"T1ReceiveStartEvent" + "." + fDeploymentUuid + fLegLabel;
			File dir = new File(ODHOME+File.separator+"ReportData"+File.separator+fDeploymentUuid);
			// The canonical parent of dir must be the canonical ReportData root, so the UUID
			// resolves to exactly one level below it. The file's canonical parent must be dir, so
			// the UUID and leg label in the name add no path components. For example, UUID "../x"
			// resolves to a sibling of ReportData and throws.
			File reportRoot = new File(ODHOME+File.separator+"ReportData").getCanonicalFile();
			if (!reportRoot.equals(dir.getCanonicalFile().getParentFile())
				|| !dir.getCanonicalFile().equals(new File(dir, filename).getCanonicalFile().getParentFile()))
			{
				throw new IOException("Invalid report file name: " + filename);
			}
			// mkdir creates only the last level, so ReportData must already exist; otherwise mkdir
			// returns false and the FileWriter below fails.
			if(!dir.exists())
			{
				dir.mkdir();
			}

			File file = new File(dir,filename);
			// UTF-8 matches the encoding named in the declaration written below, and false
			// truncates any file of the same name.
			FileWriter fd = new FileWriter(file , StandardCharsets.UTF_8 , false);


			// Convert time instance to ISO-formatted string
			String StartTime = null;

			// Locked so that concurrent publish calls never use the shared formatter at the same
			// time.
			synchronized (fIsoDateFormat) {
				StartTime = fIsoDateFormat.format(fStartTime);
			}

			// The output is the declaration, a Message root and one self-closing Event element
			// with each attribute on its own line.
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

			// Required attributes are always written in this order, each followed by a newline,
			// even when unset.
			fd.write(kDeploymentName+"=\""+escapeAttribute(fDeploymentName)+"\"");
			fd.write("\n");
			fd.write(kDeploymentUuid+"=\""+escapeAttribute(fDeploymentUuid)+"\"");
			fd.write("\n");
			fd.write(kStartTime+"=\""+escapeAttribute(StartTime)+"\"");
			fd.write("\n");
			fd.write(kLegLabel+"=\""+escapeAttribute(fLegLabel)+"\"");
			fd.write("\n");
			fd.write(kStatus+"=\""+escapeAttribute(fStatus)+"\"");
			fd.write("\n");
			fd.write(kInitiatingHost+"=\""+escapeAttribute(fInitiatingHost)+"\"");
			fd.write("\n");
			fd.write(kInitiatingVer+"=\""+escapeAttribute(fInitiatingVer)+"\"");
			fd.write("\n");
			fd.write(kInitiatingPlatform+"=\""+escapeAttribute(fInitiatingPlatform)+"\"");
			fd.write("\n");
			fd.write(kListeningVer+"=\""+escapeAttribute(fListeningVer)+"\"");
			fd.write("\n");
			fd.write(kListeningHost+"=\""+escapeAttribute(fListeningHost)+"\"");
			fd.write("\n");
            fd.write(kInitiatingDir+"=\""+escapeAttribute(fInitiatingDir)+"\"");
			fd.write("\n");
            fd.write(kListeningPlatform+"=\""+escapeAttribute(fListeningPlatform)+"\"");
			fd.write("\n");
			fd.write(kListeningDir+"=\""+escapeAttribute(fListeningDir)+"\"");
			fd.write("\n");

			// Optional attributes are written only when non-null, each after its own leading
			// newline; combined with the newline after ListeningDir this leaves blank lines, which
			// XML allows between attributes.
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
			if (fExtTaskID != null) {
				fd.write("\n");
				fd.write(kExtTaskID+"=\""+escapeAttribute(fExtTaskID)+"\"");
			}
			if(fStatusDetail != null)
			{
				fd.write("\n");
				fd.write(kStatusDetail+"=\""+escapeAttribute(fStatusDetail)+"\"");
			}
			if(fOptions != null)
			{
				fd.write("\n");
				fd.write(kOptions+"=\""+escapeAttribute(fOptions)+"\"");
			}

            if(fEncryption != null)
			{
				fd.write("\n");
				fd.write(kEncryption+"=\""+escapeAttribute(fEncryption)+"\"");
			}

			if(fRouteId != null) {
				fd.write("\n");
				fd.write(kRouteId+"=\""+escapeAttribute(fRouteId)+"\"");
			}

			// Closes the Event and Message elements; close flushes the writer and releases the
			// file.
			fd.write("\n");
			fd.write("/>");
			fd.write("\n");
			fd.write("</Message>");
			fd.close();

			// The .xml name is given only after the file is fully written and closed, so a file
			// with that name is complete when it appears. renameTo's result is ignored, so if the
			// rename fails the file stays under its unsuffixed name.
			File finalFile = new File(dir,filename+".xml");
			file.renameTo(finalFile);


		}

		catch (Exception e)
		{
			// The cause is kept inside the wrapper, so callers see a single exception type from
			// the body.
			throw new TEventReportingException(e);
		}
	}

}
