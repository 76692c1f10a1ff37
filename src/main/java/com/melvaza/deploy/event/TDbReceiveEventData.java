/*
 * Holds the data of one database receive leg of a deployment and reports it as two events instead
 * of one. Callers fill the fields through the setters and then call publish, which hands off to
 * publishEvents. That method copies the identifying and configuration fields into a start event
 * marked IN-PROGRESS and publishes it. It then copies the completion time, uuid, status and detail
 * into an end event and publishes that. This object writes nothing itself; output comes only from
 * the two event objects it builds.
 */
package com.melvaza.deploy.event;

import com.melvaza.report100.TEventReportingException;
import com.melvaza.report100.TResourceNotFoundException;

import java.io.File;
import java.util.Date;

public class TDbReceiveEventData
    extends TEventData
{
    /**
     * Message type and version for the combined leg event; publishEvents does not write them,
     * since each split event it builds carries its own type.
     */
    public static final String kMessageType = "opendeploy.receiver.dbLeg";
    public static final String kSubMessageType = "opendeploy.receiver.dbleg.list";
    public static final int kMessageVerMajor = 1;
    public static final int kMessageVerMinor = 2;

    /**
     * Attribute names for the fields below, the same names TDbReceiveStartEventData writes; for
     * example kLegLabel maps to LegName and kDeploymentNameWithPath is the name used for
     * fPathName.
     */
    public static final String kDeploymentUuid = "DeploymentUuid";
    public static final String kLegLabel = "LegName";
    public static final String kInitiatingVer = "InitiatingVer";
    public static final String kListeningVer = "ListeningVer";
    public static final String kOptions= "Options";

    public static final String kStartTime = "StartTime";
    public static final String kCompleteTime = "CompleteTime";

    public static final String kDeploymentName = "DeploymentName";

    public static final String kInitiatingHost = "InitiatingHost";
    public static final String kListeningHost = "ListeningHost";
    public static final String kStatus = "Status";
    public static final String kStatusDetail = "StatusDetail";
    public static final String kEncryption = "Encryption";
    public static final String kRouteId = "RouteId";
    public static final String kExtTaskID = "ExtTaskID";
    public static final String kAppID = "AppID";
    public static final String kWFJobID = "WFJobID";
    public static final String kWFModelFileName = "WFModelFileName";
    public static final String kDeploymentNameWithPath = "DeploymentNameWithPath";
    public static final String kCHConfSubDir = "CHConfSubDir";

    private String fDeploymentUuid;
    private String fLegLabel;
    private String fInitiatingVer;
    private String fListeningVer;
    private String fOptions;
    /**
     * Manifest text kept for toString; publishEvents copies it into neither split event.
     */
    private String fManifestBlob;
    /**
     * The two times go to different events: fStartTime to the start event, fCompleteTime to the
     * end event.
     */
    private Date fStartTime;
    private Date fCompleteTime;
    private String fDeploymentName;
    private String fInitiatingHost;
    private String fListeningHost;
    /**
     * Final outcome of the leg; it reaches only the end event, because the start event is always
     * given IN-PROGRESS and a null detail.
     */
    private String fStatus;
    private String fStatusDetail;
    private String fEncryption;
    private String fRouteId;
    private String fExtTaskID;
    private String fAppID;
    private String fWFJobID;
    private String fWFModelFileName;
    /**
     * Deployment name with path, written by the start event as DeploymentNameWithPath.
     */
    private String fPathName;
    private String fConfSubDir;

    public TDbReceiveEventData() {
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

    public void setManifestBlob( String manifestBlob ) { fManifestBlob = manifestBlob; }

    public String getManifestBlob() { return fManifestBlob; }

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
        fWFModelFileName=WFMF;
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
     * Publishes the database receive event as separate start and end events.
     * @throws com.melvaza.report100.TEventReportingException
     * @throws com.melvaza.report100.TResourceNotFoundException
     */

    public void publish()
    	throws TEventReportingException, TResourceNotFoundException
    {
    	// publish 2 events, split the database receive event
    	publishEvents();
    }


    /**
     * Split the DbReceiveEvent data into a start and an end data object, and call their
     * respective publish methods.
     * @throws com.melvaza.report100.TEventReportingException
     * @throws com.melvaza.report100.TResourceNotFoundException
     */
    public void publishEvents()
    	throws TEventReportingException, TResourceNotFoundException
    {
		// start event
    	TDbReceiveStartEventData start = new TDbReceiveStartEventData();
    	// The start event receives every identifying and configuration field, so a new field added
    	// here must also exist in TDbReceiveStartEventData and be written by its publish to appear
    	// in the output.
    	start.setDeploymentUuid(fDeploymentUuid);
    	start.setDeploymentName(fDeploymentName);
    	start.setEncryption(fEncryption);
    	start.setInitiatingHost(fInitiatingHost);
    	start.setInitiatingVer(fInitiatingVer);
    	start.setLegLabel(fLegLabel);
    	start.setListeningHost(fListeningHost);
    	start.setListeningVer(fListeningVer);
    	start.setOptions(fOptions);
    	start.setStartTime(fStartTime);
    	// Status is forced to IN-PROGRESS and detail to null whatever this object holds; with a
    	// null detail the start event leaves out the StatusDetail attribute.
    	start.setStatus("IN-PROGRESS");
    	start.setStatusDetail(null);
    	start.setRouteId(fRouteId);
    	start.setDeploymentAppID(fAppID);
    	start.setDeploymentPathName(fPathName);
    	start.setWorkFlowID(fWFJobID);
    	start.setWorkFlowModelFileName(fWFModelFileName);
    	start.setControlHubConfSubDir(fConfSubDir);

      // The external task id is copied only when present; otherwise the start event keeps its own
      // null and omits ExtTaskID.
      if (fExtTaskID != null) start.setExternalTaskID(fExtTaskID);
      // This data has no directory or platform values, so all four get the literal N/A, which the
      // start event writes as InitiatingDir, InitiatingPlatform, ListeningDir and
      // ListeningPlatform.
      start.setInitiatingDir("N/A");
      start.setInitiatingPlatform("N/A");
      start.setListeningDir("N/A");
      start.setListeningPlatform("N/A");

      // publish
    	start.publish();

		TDatabaseReceiveEventData path = new TDatabaseReceiveEventData();
		path.setDeploymentUuid(fDeploymentUuid);

    	// complete event
    	TDbReceiveEndEventData end = new TDbReceiveEndEventData();
    	// The end event carries only the uuid, which ties it to the start event, plus the
    	// completion time and the real status and detail. If start.publish throws, the end event
    	// is never built or published.
    	end.setCompleteTime(fCompleteTime);
    	end.setDeploymentUuid(fDeploymentUuid);
    	end.setStatus(fStatus);
    	end.setStatusDetail(fStatusDetail);
    	// An exception here propagates to the caller after the start event has already been
    	// written.
    	end.publish();
    }

    /**
     * Lists a subset of the fields, from fRouteId back to fDeploymentUuid; the external task, app,
     * workflow, path and config subdirectory fields are left out. Dates print through
     * Date.toString, and the text ends with File.separator after the closing brace.
     */
    public String toString()
    {
        return "TDbReceiveEventData{" +
                "fRouteId='" + fRouteId + '\'' +
                ", fEncryption='" + fEncryption + '\'' +
                ", fStatusDetail='" + fStatusDetail + '\'' +
                ", fStatus='" + fStatus + '\'' +
                ", fListeningHost='" + fListeningHost + '\'' +
                ", fInitiatingHost='" + fInitiatingHost + '\'' +
                ", fDeploymentName='" + fDeploymentName + '\'' +
                ", fCompleteTime=" + fCompleteTime +
                ", fStartTime=" + fStartTime +
                ", fManifestBlob='" + fManifestBlob + '\'' +
                ", fOptions='" + fOptions + '\'' +
                ", fListeningVer='" + fListeningVer + '\'' +
                ", fInitiatingVer='" + fInitiatingVer + '\'' +
                ", fLegLabel='" + fLegLabel + '\'' +
                ", fDeploymentUuid='" + fDeploymentUuid + '\'' +
                '}' + File.separator;
    }

}
