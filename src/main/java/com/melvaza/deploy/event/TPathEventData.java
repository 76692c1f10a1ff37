/*
 * Records one path handled in a deployment leg, with its type, action and outcome, and on publish
 * writes it as an XML Event of type opendeploy.delivery.path into ReportData/<deployment UUID>
 * under the install home. Callers set the fields and then call publish, which reads them as they
 * stand; toString gives the same fields as one line of text.
 */
package com.melvaza.deploy.event;

import com.melvaza.deploy.engine.TDeploySvrEngine;
import com.melvaza.report100.TEventReportingException;
import com.melvaza.report100.TResourceNotFoundException;

import java.io.File;
import java.io.FileWriter;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.Date;

public class TPathEventData extends TEventData implements Serializable
{

    /**
     * Message type and version that publish writes as literal text in the type, MajorVer and
     * MinorVer attributes; keep both in step.
     */
    public final static String kMessageType      = "opendeploy.delivery.path";
    public final static int kMessageVerMajor   = 1;
    public final static int kMessageVerMinor   = 0;

    /**
     * Attribute names of the published XML, each matching the attribute publish writes for the
     * field of the same name.
     */
    public final static String kDeploymentUuid        = "DeploymentUuid";
    public final static String kLegLabel              = "LegName";
    public final static String kPath                  = "Path";
    public final static String kAction                = "Action";
    public final static String kType                  = "Type";    
    public final static String kReason                = "Reason";    
    public final static String kStatus                = "Status";
    public final static String kStatusDetail          = "StatusDetail";
    public final static String kInitiatingDir         = "InitiatingDir";
    public final static String kListeningDir          = "ListeningDir";

    /**
     * All fields start null; publish writes some of them as the text null and leaves others out,
     * as noted there.
     */
    private String             fDeploymentUuid;
    private String             fLegLabel;
    private String             fPath;
    private String             fAction;
    private String             fType;
    private String             fReason;
    private String             fStatus;
    private String             fStatusDetail;
    private String             fInitiatingDir;
    private String             fListeningDir;


    public void setDeploymentUuid(final String deploymentUuid)
    {
        fDeploymentUuid = deploymentUuid;
    }

    public String getDeploymentUuid()
    {
        return fDeploymentUuid;
    }

    public void setLegLabel(final String legLabel)
    {
        fLegLabel = legLabel;
    }
    
    public String getLegLabel() {
        return fLegLabel;
    }

    public void setStatus(final String status)
    {
        fStatus = status;
    }

    public String getStatus() {
        return fStatus;
    }

    public void setStatusDetail(final String statusDetail)
    {
        fStatusDetail = statusDetail;
    }

    public String getStatusDetail() {
        return fStatusDetail;
    }

    public void setPath(final String path)
    {
        fPath = path;
    }
    
    public String getPath() {
        return fPath;
    }

    public void setAction(final String action)
    {
        fAction = action;
    }
    
    public String getAction() {
        return fAction;
    }
    
    public void setType(final String type)
    {
        fType = type;
    }
    
    public String getType() {
        return fType;
    }
    
    public void setReason(final String reason)
    {
        fReason = reason;
    }
    
    public String getReason() {
        return fReason;
    }

    public void setInitiatingDir(final String dir) {
        fInitiatingDir = dir;
    } 

    public String getInitiatingDir() {
        return fInitiatingDir;
    }

    public void setListeningDir(final String dir) {
        fListeningDir = dir;
    }

    public String getListeningDir() {
        return fListeningDir;
    }

    /**
     * Names the file from the current time in milliseconds, "TPathEvent", the deployment UUID and
     * the leg label, writes the XML, closes it and renames it with .xml appended. For example,
     * time 1000, UUID abc and leg L1 give 1000TPathEvent abc L1 joined without spaces, then the
     * same name plus .xml. Any exception is rethrown wrapped in a TEventReportingException.
     */
    public void publish() throws TEventReportingException, TResourceNotFoundException
    {
        try
        {
            String ODHOME = TDeploySvrEngine.getOdInstHome();
            
            Date time = new Date();
            String filename = time.getTime() + "TPathEvent" + fDeploymentUuid + fLegLabel;
            File dir = new File(ODHOME + File.separator + "ReportData" + File.separator + fDeploymentUuid);
            // mkdir makes only ReportData/<uuid>; ReportData must already exist or the writer
            // below cannot be opened.
            if(!dir.exists()) dir.mkdir();
            File file = new File(dir, filename);
            // Overwrite mode, UTF-8 to match the encoding declared in the first line.
            FileWriter fd = new FileWriter(file,StandardCharsets.UTF_8,false);            
            fd.write("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>");
            fd.write("\n");
            fd.write("<Message>");
            fd.write("\n");
            fd.write("  <Event");
            fd.write("\n");
            fd.write("type=\"opendeploy.delivery.path\"");
            fd.write("\n");
            fd.write("MajorVer=\"1\"");
            fd.write("\n");
            fd.write("MinorVer=\"0\"");
            fd.write("\n");
            fd.write("DeploymentUuid=\"" + escapeXml(fDeploymentUuid) + "\"");
            fd.write("\n");
            fd.write("LegName=\"" + escapeXml(fLegLabel) + "\"");
            fd.write("\n");
            // Path, Type, Action and both directories are always written, as the text null when
            // unset.
            fd.write("Path=\"" + escapeXml(fPath) + "\"");
            fd.write("\n");
            fd.write("Type=\"" + escapeXml(fType) + "\"");
            fd.write("\n");
            fd.write("Action=\"" + escapeXml(fAction) + "\"");
            fd.write("\n");
            fd.write("InitiatingDir=\"" + escapeXml(fInitiatingDir) + "\"");
            fd.write("\n");
            fd.write("ListeningDir=\"" + escapeXml(fListeningDir) + "\"");
            // Ends the ListeningDir line; each optional attribute below adds its own leading
            // newline, so the element holds a blank line there, which XML reads as whitespace
            // between attributes.
            fd.write("\n");
            // StatusDetail, Status and Reason are written only when set, in that order.
            if(fStatusDetail != null)
            {
                fd.write("\n");
                fd.write("StatusDetail=\"" + escapeXml(fStatusDetail) + "\"");
            }
            if(fStatus != null)
            {
                fd.write("\n");            
                fd.write("Status=\"" + escapeXml(fStatus) + "\"");                                    
            }            
            if(fReason != null)
            {
                fd.write("\n");
                fd.write("Reason=\"" + escapeXml(fReason) + "\""); 
            }
            fd.write("\n");
            fd.write("/>");
            fd.write("\n");
            fd.write("</Message>");
            fd.close();
            // Only after close does the file take its .xml name, so a file under that name has
            // been fully written.
            File finalFile = new File(dir, filename+".xml");
            file.renameTo(finalFile);

        }
        catch (Exception e)
        {
            throw new TEventReportingException(e);
        }
    }

    /**
     * Turns &, <, >, " and ' into entity references so the value fits inside a double-quoted
     * attribute, e.g. Tom's <dir> becomes Tom&apos;s &lt;dir&gt;; null becomes the text null.
     */
    private static String escapeXml(final String value)
    {
        if (value == null) return "null";
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            switch (c)
            {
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

    /**
     * Lists every field with its raw, unescaped value, null shown as null, and appends the
     * platform file separator after the closing brace.
     */
    public String toString() {
        return "TPathEventData{" +
                "fDeploymentUuid='" + fDeploymentUuid + '\'' +
                ", fLegLabel='" + fLegLabel + '\'' +
                ", fPath='" + fPath + '\'' +
                ", fAction='" + fAction + '\'' +
                ", fType='" + fType + '\'' +
                ", fReason='" + fReason + '\'' +
                ", fStatus='" + fStatus + '\'' +
                ", fStatusDetail='" + fStatusDetail + '\'' +
                ", fInitiatingDir='" + fInitiatingDir + '\'' +
                ", fListeningDir='" + fListeningDir + '\'' +
                '}' + File.separator;
    }
}
