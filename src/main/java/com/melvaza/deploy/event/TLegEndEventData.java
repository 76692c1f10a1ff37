/*
 * Writes the end-of-leg summary for one deployment leg as a small XML file. Callers fill the
 * fields through the setters and then call publish. publish gets the install home from
 * TDeploySvrEngine and writes one self-closed Event element into ODHOME/ReportData/<deployment
 * uuid>. Only after that does the file get its .xml name. StatusDetail, NextDeploymentUuid,
 * NextDeploymentName and CompleteTime are written only when set, while DeploymentUuid, LegName and
 * Status are always written.
 */
package com.melvaza.deploy.event;

import com.melvaza.deploy.engine.TDeploySvrEngine;
import com.melvaza.report100.TEventReportingException;
import com.melvaza.report100.TResourceNotFoundException;

import java.io.File;
import java.io.FileWriter;
import java.util.Date;

public class TLegEndEventData extends TEventData {

	// message type
	public static final String kMessageType = kODDeliveryTopic + ".legEnd";

	// version
	public static final int kMessageVerMajor = 1;
	public static final int kMessageVerMinor = 0;

	// data map keys
	public static final String kDeploymentUuid="DeploymentUuid";
	public static final String kLegLabel="LegName";
	public static final String kNextDeploymentUuid="NextDeploymentUuid";
	public static final String kNextDeploymentName="NextDeploymentName";
	public static final String kCompleteTime="CompleteTime";
	public static final String kStatus="Status";
	public static final String kStatusDetail="StatusDetail";

	// parameters
	private String fDeploymentUuid;
	private String fLegLabel;
	private String fNextDeploymentUuid;
	private String fNextDeploymentName;
	private Date fCompleteTime;
	private String fStatus;
	private String fStatusDetail;
	
	public void setDeploymentUuid(String deploymentUuid) {
		fDeploymentUuid = deploymentUuid;
	}

	public String getDeploymentUuid() {
		return fDeploymentUuid;
	}

	public void setLegLabel(String legLabel) {
		fLegLabel = legLabel;
	}

	public String getLegLabel() {
		return fLegLabel;
	}


	public void setStatus(String status) {
		fStatus = status;
	}

	public String getStatus() {
		return fStatus;
	}
	
	public void setStatusDetail(String statusDetail) {
		fStatusDetail = statusDetail;
	}

	public String getStatusDetail() {
		return fStatusDetail;
	}
	/** If NextDeploymentName or NextDeploymentUuid is not null
	 * these specify the (leg) deployment within the same DeploymentId the item
	 * is to continue on
	 * 
	 */
	public void setNextDeploymentUuid(String uuid) {
		fNextDeploymentUuid = uuid;
	}

	public String getNextDeploymentUuid() {
		return fNextDeploymentUuid;
	}
	

	public void setNextDeploymentName(String name) {
		fNextDeploymentName = name;
	}

	public String getNextDeploymentName() {
		return fNextDeploymentName;
	}
	

	public void setCompleteTime(Date completeTime) {
		fCompleteTime = completeTime;
	}

	public Date getCompleteTime() {
		return fCompleteTime;
	}
	
	/**
	 * Any failure while creating the directory or writing the file, including IOException, is
	 * wrapped in a TEventReportingException by the catch below.
	 */
	public void publish() throws TEventReportingException, TResourceNotFoundException {
		try {
			//	Get the ODHOME path
			String ODHOME = TDeploySvrEngine.getOdInstHome();
			Date time = new Date();

			// The name is the current epoch milliseconds followed by T3LegEndEvent, the deployment
			// uuid and the leg label; for example time 5000, uuid u1 and leg A give
			// 5000T3LegEndEventu1A. Leg item files from TLegEventData use T2LegEvent in the same
			// place.
			String filename = time.getTime()+"T3LegEndEvent"+fDeploymentUuid+fLegLabel;

			//	create a temp file in the ReportData directory based on filename
			String separator=File.separator;
			File dir = new File(ODHOME+separator+"ReportData"+separator+fDeploymentUuid);
			// mkdir creates only the last level, so ODHOME/ReportData has to exist already for the
			// file below to open.
			if(dir.exists()==false) dir.mkdir();
			File file = new File(dir, filename);

			FileWriter fd = new FileWriter(file, false);

			String CompleteTime = null;
			//	process dates
			synchronized(fIsoDateFormat) {
				// fIsoDateFormat is a single static SimpleDateFormat shared by every event-data
				// class, and SimpleDateFormat is not thread-safe, so formatting is done under its
				// lock; the text comes out in GMT with milliseconds.
				if (fCompleteTime != null) {       
					CompleteTime = fIsoDateFormat.format(fCompleteTime);
				}
			}//end synch

			
			// create the file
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
			fd.write("DeploymentUuid=\"" + escapeXml(fDeploymentUuid) + "\"");
			fd.write("\n");
			fd.write("LegName=\"" + escapeXml(fLegLabel) + "\"");
			fd.write("\n");
			fd.write("Status=\"" + escapeXml(fStatus) + "\"");
			if (fStatusDetail != null)
			{
				fd.write("\n");
				fd.write("StatusDetail=\"" + escapeXml(fStatusDetail) + "\"");
			}
			
			if (fNextDeploymentUuid != null)
			{
				fd.write("\n");
				fd.write("NextDeploymentUuid=\"" + escapeXml(fNextDeploymentUuid) + "\"");
			}

			if (fNextDeploymentName != null)
			{
				fd.write("\n");
				fd.write("NextDeploymentName=\"" + escapeXml(fNextDeploymentName) + "\"");
			}
			if (CompleteTime != null) 
			{
				fd.write("\n");
				fd.write("CompleteTime=\"" + CompleteTime + "\"");
			}
			fd.write("\n");	
			// The Event element is self-closed here, unlike in the leg item files, whose Event
			// element holds item children.
			fd.write("/>");
			fd.write("\n");	
			fd.write("</Message>");
			fd.close();

			// The content is written and closed under the bare name first, so the .xml name
			// appears only once the file is complete.
			File finalFile = new File(dir, filename+".xml");

			file.renameTo(finalFile);
		} 
		
		catch (Exception e) {
			throw new TEventReportingException(e);
		}
	}

	/**
	 * Replaces the five XML-special characters with their entity forms so a value can sit inside a
	 * double-quoted attribute; for example a&"b becomes a&amp;&quot;b. A null value is turned into
	 * the text null by String.valueOf.
	 */
	private static String escapeXml(Object value) {
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length());
		for (int k = 0; k < s.length(); k++) {
			char c = s.charAt(k);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

}
