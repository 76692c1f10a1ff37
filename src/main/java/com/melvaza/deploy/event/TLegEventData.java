/*
 * Turns one deployment leg and its manifest into report files. publishEvents first fills and
 * publishes a TLegStartEventData from this object's fields and the manifest profile. It then
 * writes every manifest item as an item element into XML files under ODHOME/ReportData/<deployment
 * uuid>, at most GroupItemSize items per file. Last, it fills and publishes a TLegEndEventData.
 * The manifest blob has to be set before publish, since it is parsed first and every later step
 * depends on it.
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
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

/** <p>Leg event data; the path items are written in groups of GroupItemSize per file.</p>
 */
public class TLegEventData extends TEventData {

    /**
     * Item count per output file; when the counter in publishEvents reaches this value, the
     * current file is closed and a new one begun.
     */
    private int GroupItemSize=1000;

	// message types
	public static final String kMessageType = kODDeliveryTopic + ".leg";
	/**
	 * Resolves to opendeploy.delivery.path.list; it is the type attribute written at the head of
	 * every item file.
	 */
	public static final String kSubMessageType = kODDeliveryTopic + ".path.list";

	// version
	public static final int kMessageVerMajor = 1;
	public static final int kMessageVerMinor = 1;

	// data map keys
	public static final String kDeploymentUuid="DeploymentUuid";
	public static final String kLegLabel="LegName";
	public static final String kInitiatingVer="InitiatingVer";
	public static final String kListeningVer="ListeningVer";
	public static final String kOptions="Options";
	public static final String kNextDeploymentUuid="NextDeploymentUuid";
	public static final String kNextDeploymentName="NextDeploymentName";
	public static final String kStartTime="StartTime";
	public static final String kCompleteTime="CompleteTime";
	public static final String kInitiatingHost="InitiatingHost";
	public static final String kListeningHost="ListeningHost";
	public static final String kStatus="Status";
	public static final String kStatusDetail="StatusDetail";
	public static final String kEncryption="Encryption";

	// parameters
	private String fDeploymentUuid;
	private String fDeploymentName;
	private String fLegLabel;
	private String fInitiatingVer;
	private String fListeningVer;
	private String fOptions;
	private String fNextDeploymentUuid;
	private String fNextDeploymentName;
	/**
	 * Parsed by TIwOdManifest.unmarshal in publishEvents; a null value makes the StringReader
	 * constructor throw NullPointerException, which is not a TManifestException and so is not
	 * wrapped there.
	 */
	private String fManifestBlob;
	private Date fStartTime;
	private Date fCompleteTime;
	private String fInitiatingHost;
	private String fListeningHost;
	private String fStatus;
	private String fStatusDetail;
	private String fEncryption;

	public void setDeploymentUuid(String deploymentUuid) {
		fDeploymentUuid = deploymentUuid;
	}

	public String getDeploymentUuid() {
		return fDeploymentUuid;
	}

	public void setDeploymentName(String deploymentName) {
		fDeploymentName = deploymentName;
	}

	public String getDeploymentName() {
		return fDeploymentName;
	}

	public void setLegLabel(String legLabel) {
		fLegLabel = legLabel;
	}

	public String getLegLabel() {
		return fLegLabel;
	}

	public void setInitiatingVer(String ver) {
		fInitiatingVer = ver;
	}

	public String getInitiatingVer() {
		return fInitiatingVer;
	}

	public void setListeningVer(String ver) {
		fListeningVer = ver;
	}

	public String getListeningVer() {
		return fListeningVer;
	}

	public void setInitiatingHost(String host) {
		fInitiatingHost = host;
	}

	public String getInitiatingHost() {
		return fInitiatingHost;
	}

	public void setListeningHost(String host) {
		fListeningHost = host;
	}

	public String getListeningHost() {
		return fListeningHost;
	}

	public void setOptions(String opts) {
		fOptions = opts;
	}

	public String getOptions() {
		return fOptions;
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

	public void setEncryption(String encryption) {
		fEncryption = encryption;
	}

	public String getEncryption() {
		return fEncryption;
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

	/** The leg manifest blob, as a unicode String.
	 * @param manifestBlob
	 */
	public void setManifestBlob(String manifestBlob) {
		fManifestBlob = manifestBlob;
	}

	/** The leg manifest blob, as a unicode String.
	 * @return the manifest blob
	 */
	public String getManifestBlob() {
		return fManifestBlob;
	}

	public void setStartTime(Date startTime) {
		fStartTime = startTime;
	}

	public Date getStartTime() {
		return fStartTime;
	}

	public void setCompleteTime(Date completeTime) {
		fCompleteTime = completeTime;
	}

	public Date getCompleteTime() {
		return fCompleteTime;
	}

	/**
	 * Builds a minimal transfer manifest with only a profile and no items; for example ("/a",
	 * "unix", "/b", "win") gives <iwodManifest type='transfer'><profile srcDir='/a' trgDir='/b'
	 * srcPlatform='unix' trgPlatform='win' /></iwodManifest>. Arguments are inserted verbatim
	 * between single quotes, so they must not hold a quote or other XML-special character for the
	 * result to parse.
	 */
	public static String createDefaultBlob(String srcDir, String srcPlatform, String trgDir, String trgPlatform) {

		StringBuffer sb = new StringBuffer("<iwodManifest type='transfer'>");
		sb.append("<profile srcDir='");
		sb.append(srcDir);
		sb.append("' trgDir='");
		sb.append(trgDir);
		sb.append("' srcPlatform='");
		sb.append(srcPlatform);
		sb.append("' trgPlatform='");
		sb.append(trgPlatform);
		sb.append("' />");

		sb.append("</iwodManifest>");

		return sb.toString();
	}

	/**
	 * Delegates to publishEvents, so one call yields the start event, the item files and the end
	 * event, in that order.
	 */
	public void publish() throws TEventReportingException, TResourceNotFoundException {
		//	Publish the event
		publishEvents();
	}

	/**
	 * Publishes the Opendeploy deployment events to an xml file instead of topic
	 * @throws TEventReportingException
	 * @throws TResourceNotFoundException
	 */
	public void publishEvents() throws TEventReportingException, TResourceNotFoundException {

		// create summary starting event
		TLegStartEventData start = new TLegStartEventData();

		start.setDeploymentUuid(fDeploymentUuid);

		start.setEncryption(fEncryption);

		start.setInitiatingHost(fInitiatingHost);

		start.setInitiatingVer(fInitiatingVer);

		start.setLegLabel(fLegLabel);

		start.setListeningHost(fListeningHost);

		start.setListeningVer(fListeningVer);

		start.setOptions(fOptions);

		start.setStartTime(fStartTime);

		// The start event always reports IN-PROGRESS with no detail; this object's own status and
		// detail go only to the end event.
		start.setStatus("IN-PROGRESS");

		start.setStatusDetail(null);

		// determine profile info
		TIwOdManifest man;
		try {
			StringReader in = new StringReader(fManifestBlob);
			// A manifest that fails to parse is wrapped before anything is published, so no start
			// event, item file or end event is produced.
			man = TIwOdManifest.unmarshal(in);
		} catch (TManifestException e) {
			throw new TEventReportingException(e);
		}

		TProfile profile = man.getProfile();
		// Without a profile element, all four directory and platform values fall back to UNKNOWN,
		// so the start event still gets values for them.
		if (null == profile) {
			profile = new TProfile();
			profile.setSrcDir("UNKNOWN");
			profile.setSrcPlatform("UNKNOWN");
			profile.setTrgDir("UNKNOWN");
			profile.setTrgPlatform("UNKNOWN");
		}

		start.setInitiatingDir(profile.getSrcDir());

		start.setInitiatingPlatform(profile.getSrcPlatform());

		start.setListeningDir(profile.getTrgDir());

		start.setListeningPlatform(profile.getTrgPlatform());

		//	publish the start event
		start.publish();

		new ArrayList<>(getBatchMessageSize());

		// publish each item event
		Iterator it = man.getItems().iterator();

		//	output the events to the ReportData directory

		//	Get the ODHOME path
		String ODHOME = TDeploySvrEngine.getOdInstHome();

		//	get the current date
		Date time = new Date();

		try {

			//ToDo: this is not GUARANTEED to be unique, eventually we will collide
			String filename = time.getTime()+"T2LegEvent"+fDeploymentUuid+fLegLabel;

			//	create a temp file in the ReportData directory based on filename
			String separator=File.separator;
			// Same folder layout as TLegEndEventData, so the item files and end file of one
			// deployment share a directory; mkdir makes only the last level.
			File dir = new File(ODHOME+separator+"ReportData"+separator+fDeploymentUuid);
			if(dir.exists()==false) dir.mkdir();
			File file = new File(dir, filename);

			Writer fd = new OutputStreamWriter(new FileOutputStream(file, false), StandardCharsets.UTF_8);

			// create the file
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
			// Unlike in the end event, this Event tag is closed with > so that item elements can
			// follow as its children; the closing </Event> is written when a group ends.
			fd.write("MinorVer=\"" + kMessageVerMinor + "\">");
			fd.write("\n");

			int i = 0;
			int groupNo = 0;
			while (it.hasNext()) {

				TItem item = (TItem)it.next();
				i++;

				// go backwards to synthesize a complete event
				TPathEventData path = new TPathEventData();

				// Each item's values go through a TPathEventData and are read back from it for the
				// attributes below; the deployment uuid and leg label come from this leg, not from
				// the item.
				path.setDeploymentUuid(fDeploymentUuid);

				path.setLegLabel(fLegLabel);

				path.setAction(item.getAction());

				path.setInitiatingDir(item.getSrcDir());

				path.setListeningDir(item.getTrgDir());

				path.setPath(item.getPath());

				path.setReason(item.getReason());

				path.setStatus(item.getStatus());

				path.setStatusDetail(item.getStatusDetail());

				path.setType(item.getType());


				fd.write("<item");
				fd.write("\n");
				fd.write("DeploymentUuid=\"" + escapeXml(fDeploymentUuid) + "\"");
				fd.write("\n");
				fd.write("LegName=\"" + escapeXml(fLegLabel) + "\"");
				fd.write("\n");
				fd.write("Path=\"" + escapeXml(path.getPath()) + "\"");
				fd.write("\n");
				fd.write("Type=\"" + escapeXml(path.getType()) + "\"");
				fd.write("\n");
				fd.write("Reason=\"" + escapeXml(path.getReason()) + "\"");
				fd.write("\n");
				fd.write("Action=\"" + escapeXml(path.getAction()) + "\"");
				fd.write("\n");
				fd.write("Status=\"" + escapeXml(path.getStatus()) + "\"");
				fd.write("\n");
				// StatusDetail is written for every item, unlike in the end event, so a null
				// detail appears as the text null.
				fd.write("StatusDetail=\"" + escapeXml(path.getStatusDetail()) + "\"");
				fd.write("\n");
				fd.write("InitiatingDir=\"" + escapeXml(path.getInitiatingDir()) + "\"");
				fd.write("\n");
				fd.write("ListeningDir=\"" + escapeXml(path.getListeningDir()) + "\"");
				fd.write("\n");
				fd.write("/>");

				//	split to a new file after GroupItemSize items
				if(i==GroupItemSize){
					// The group is full, so close the Event and Message, give the file its .xml
					// name, and open a fresh file with the same header, with i reset to 0. Example
					// with GroupItemSize 1000 and 2500 items: items 1-1000 go to the base name,
					// 1001-2000 to the name ending in 1, and 2001-2500 to the name ending in 2,
					// finished by the tail step below.
					groupNo++;
					fd.write("\n");
					fd.write("</Event>");
					fd.write("\n");
					fd.write("</Message>");
					fd.close();

					File finalFile = new File(ODHOME+separator+"ReportData"+separator+fDeploymentUuid+separator+filename+".xml");

					file.renameTo(finalFile);

					// The suffix reuses the first file's timestamp, so every group of one call
					// shares the prefix and differs only by the number, starting at 1.
					filename = time.getTime()+"T2LegEvent"+fDeploymentUuid+fLegLabel+Integer.toString(groupNo);

					file = new File(ODHOME+separator+"ReportData"+separator+fDeploymentUuid+separator+filename);
					fd = new OutputStreamWriter(new FileOutputStream(file, false), StandardCharsets.UTF_8);

					// create the file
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

					//	reset count
					i=0;
				}

			}

			// A partly filled last file is closed and renamed here. When the item count is zero or
			// an exact multiple of GroupItemSize, the file open at this point holds only the
			// header, so it is closed and deleted instead; 2000 items thus give two files, and no
			// items give none.
			if(i != 0) {
				fd.write("\n");
				fd.write("</Event>");
				fd.write("\n");
				fd.write("</Message>");
				fd.close();

				File finalFile = new File(dir, filename+".xml");

				file.renameTo(finalFile);	}
			else {
				fd.close();
				file.delete();
			}

		}
		catch (Exception e) {
			// The start event has already been published by this point, so a failure in the item
			// files leaves a start with no matching end event.
			throw new TEventReportingException(e);
		}

		// create summary ending event
		TLegEndEventData end = new TLegEndEventData();

		// The end event takes this leg's completion time, status and detail, plus the
		// next-deployment fields, and is published only after every item file has been written.
		end.setCompleteTime(fCompleteTime);

		// set the rest
		end.setDeploymentUuid(fDeploymentUuid);

		end.setLegLabel(fLegLabel);

		end.setNextDeploymentName(fNextDeploymentName);

		end.setNextDeploymentUuid(fNextDeploymentUuid);

		end.setStatus(fStatus);
		end.setStatusDetail(fStatusDetail);

		end.publish();
	}

	/**
	 * Same escaping as in TLegEndEventData: the five XML-special characters become entities, and a
	 * null value becomes the text null.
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
