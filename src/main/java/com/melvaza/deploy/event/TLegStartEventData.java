/*
 * Holds the facts of one deployment leg start in settable fields and, on publish, writes them as
 * one XML Event element to a file under the install home's ReportData directory, in a subdirectory
 * named after the deployment UUID. Callers fill the fields through the setters and then call
 * publish, which reads them as they stand at that moment. The kX constants name the attributes
 * that publish writes.
 */
package com.melvaza.deploy.event;

import com.melvaza.deploy.engine.TDeploySvrEngine;
import com.melvaza.report100.TEventReportingException;
import com.melvaza.report100.TResourceNotFoundException;

import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.util.Date;

public class TLegStartEventData extends TEventData
{

    /**
     * Message type and version written as the type, MajorVer and MinorVer attributes; publish
     * writes them as literal text, so a change here must be repeated there.
     */
    public final static String kMessageType      = "opendeploy.delivery.legStart";
    public final static int kMessageVerMajor   = 1;
    public final static int kMessageVerMinor   = 0;

    /**
     * Attribute names of the published XML, each matching what publish writes for its field, e.g.
     * kLegLabel is LegName for fLegLabel.
     */
    public final static String kDeploymentUuid        = "DeploymentUuid";
    public final static String kLegLabel              = "LegName";
    public final static String kInitiatingVer        = "InitiatingVer";
    public final static String kListeningVer        = "ListeningVer";
    public final static String kOptions               = "Options";
    public final static String kStartTime             = "StartTime";
    public final static String kInitiatingHost        = "InitiatingHost";
    public final static String kListeningHost        = "ListeningHost";
    public final static String kStatus                = "Status";
    public final static String kStatusDetail          = "StatusDetail";
    public final static String kEncryption            = "Encryption";
    public final static String kInitiatingPlatform           = "InitiatingPlatform";     
    public final static String kListeningPlatform            = "ListeningPlatform";    
    public final static String kInitiatingDir         = "InitiatingDir";
    public final static String kListeningDir         = "ListeningDir";
    /**
     * All fields start null; publish writes a null string field as the text null, except fOptions,
     * fEncryption and fStatusDetail, which it then leaves out.
     */
    private String             fDeploymentUuid;
    private String             fLegLabel;
    private String             fInitiatingVer;
    private String             fListeningVer;
    private String             fOptions;
    /**
     * Turned into text through the ISO date format when published, not escaped.
     */
    private Date               fStartTime;
    private String             fInitiatingHost;
    private String             fListeningHost;
    private String             fStatus;
    private String             fStatusDetail;
    private String             fEncryption;
    private String fInitiatingPlatform;
    private String fListeningPlatform;
    private String fInitiatingDir;
    private String fListeningDir;
    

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

    public void setInitiatingVer(final String ver)
    {
        fInitiatingVer = ver;
    }

    public String getInitiatingVer() {
        return fInitiatingVer;
    }

    public void setListeningVer(final String ver)
    {
        fListeningVer = ver;
    }

    public String getListeningVer() {
        return fListeningVer;
    }

    public void setInitiatingHost(final String host)
    {
        fInitiatingHost = host;
    }

    public String getInitiatingHost() {
        return fInitiatingHost;
    }

    public void setListeningHost(final String host)
    {
        fListeningHost = host;
    }

    public String getListeningHost() {
        return fListeningHost;
    }

    public void setInitiatingPlatform(final String platform) {
        fInitiatingPlatform = platform;
    }

    public String getInitiatingPlatform() {
        return fInitiatingPlatform;
    }

    public void setListeningPlatform(final String platform) {
        fListeningPlatform = platform;
    }

    public String getListeningPlatform() {
        return fListeningPlatform;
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
    
    public void setOptions(final String opts)
    {
        fOptions = opts;
    }

    public String getOptions() {
        return fOptions;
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

    public void setEncryption(final String encryption)
    {
        fEncryption = encryption;
    }

    public String getEncryption() {
        return fEncryption;
    }

    public void setStartTime(final Date startTime)
    {
        fStartTime = startTime;
    }
    
    public Date getStartTime() {
        return fStartTime;
    }

    /**
     * Names the file from the current time in milliseconds, the deployment UUID and the leg label,
     * writes the XML, closes it, then renames it with an .xml suffix. For example, at time 1000
     * with UUID abc and leg L1 it writes 1000T1LegStartEventabcL1, which becomes
     * 1000T1LegStartEventabcL1.xml. Any exception on the way is rethrown wrapped in a
     * TEventReportingException.
     */
    public void publish() throws TEventReportingException, TResourceNotFoundException
    {
        try
        {
            String ODHOME = TDeploySvrEngine.getOdInstHome();
            FileWriter fd = null;
            Date time = new Date();
            String filename = time.getTime() + "T1LegStartEvent" + fDeploymentUuid + fLegLabel;
            // mkdir creates only the last level, ReportData/<uuid>, so ReportData itself must
            // already exist under the install home or opening the writer below fails.
            File dir = new File(ODHOME + File.separator + "ReportData" + File.separator + fDeploymentUuid);
            if(!dir.exists()) dir.mkdir();
            File file = new File(dir, filename);
            // Opened in overwrite mode (append false) and written as UTF-8, matching the encoding
            // named in the XML declaration.
            fd = new FileWriter(file,StandardCharsets.UTF_8,false);
            String StartTime = "";
            
            // The lock on fIsoDateFormat lets only one thread at a time format with that object.
            synchronized (fIsoDateFormat)
            {
                StartTime = fIsoDateFormat.format(fStartTime);
            }   
            
            // The XML is built by hand: each attribute goes on its own line and each value passes
            // through escapeXml, except StartTime, which comes from the date format.
            fd.write("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>");
            fd.write("\n");
            fd.write("<Message>");
            fd.write("\n");
            fd.write("  <Event");
            fd.write("\n");
            fd.write("type=\"opendeploy.delivery.legStart\"");
            fd.write("\n");
            fd.write("MajorVer=\"1\"");
            fd.write("\n");
            fd.write("MinorVer=\"0\"");
            fd.write("\n");
            fd.write("DeploymentUuid=\"" + escapeXml(fDeploymentUuid) + "\"");
            fd.write("\n");
            fd.write("LegName=\"" + escapeXml(fLegLabel) + "\"");
            fd.write("\n");
            fd.write("InitiatingVer=\"" + escapeXml(fInitiatingVer) + "\"");
            fd.write("\n");
            fd.write("InitiatingHost=\"" + escapeXml(fInitiatingHost) + "\"");
            fd.write("\n");
            fd.write("InitiatingPlatform=\"" + escapeXml(fInitiatingPlatform) + "\"");
            fd.write("\n");
            fd.write("InitiatingDir=\"" + escapeXml(fInitiatingDir) + "\"");
            fd.write("\n");
            fd.write("ListeningVer=\"" + escapeXml(fListeningVer) + "\"");
            fd.write("\n");
            fd.write("ListeningHost=\"" + escapeXml(fListeningHost) + "\"");
            fd.write("\n");
            fd.write("ListeningPlatform=\"" + escapeXml(fListeningPlatform) + "\"");
            fd.write("\n");
            fd.write("ListeningDir=\"" + escapeXml(fListeningDir) + "\"");
            fd.write("\n");
            fd.write("Status=\"" + escapeXml(fStatus) + "\"");
            // Options, Encryption and StatusDetail are written only when set, in that order, while
            // every attribute above is always present.
            if(fOptions != null)
            {
                fd.write("\n");
                fd.write("Options=\"" + escapeXml(fOptions) + "\"");
            }
            if(fEncryption != null)
            {                
                fd.write("\n");
                fd.write("Encryption=\"" + escapeXml(fEncryption) + "\"");
            }
            if(fStatusDetail != null)
            {
                fd.write("\n");
                fd.write("StatusDetail=\"" + escapeXml(fStatusDetail) + "\"");
            }                      
            fd.write("\n");
            fd.write("StartTime=\"" + StartTime + "\"");                                    
            fd.write("\n");
            fd.write("/>");
            fd.write("\n");
            fd.write("</Message>");
            fd.close();
            // The .xml name is given only after the writer is closed, so a file under that name
            // has already been fully written.
            File finalFile = new File(dir, filename+".xml");
            file.renameTo(finalFile);
        }
        catch (Exception e)
        {
            throw new TEventReportingException(e);
        }
    }

    /**
     * Replaces the five XML special characters with entity references so a value can sit inside a
     * double-quoted attribute, e.g. a<b & "c" becomes a&lt;b &amp; &quot;c&quot;. A null value
     * yields the four-letter text null rather than an empty value.
     */
    private static String escapeXml(final String value)
    {
        if (value == null) return "null";
        // Sized to the input length; the builder grows when entities make the result longer.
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

}
