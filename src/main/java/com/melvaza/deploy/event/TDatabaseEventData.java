/*
 * Holds the details of one database delivery event in plain fields with setters and getters;
 * publish writes them as a single XML Event element with one attribute per field. publish builds a
 * name from the current time in milliseconds, the deployment UUID and the leg label. It writes the
 * document under the install home's ReportData directory, then renames it to that name plus .xml
 * inside a per-deployment subdirectory. Every attribute value passes through xmlAttr, and any
 * failure while publishing is rethrown as TEventReportingException. The setters must be called
 * before publish, since it reads the fields as they stand.
 */
package com.melvaza.deploy.event;

import com.melvaza.deploy.engine.TDeploySvrEngine;
import com.melvaza.report100.TEventReportingException;
import com.melvaza.report100.TResourceNotFoundException;

import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.util.Date;

public class TDatabaseEventData extends TEventData
{

   /**
    * Written as the type attribute of the Event element, together with the major and minor version
    * numbers below.
    */
   public static final String kMessageType        = "opendeploy.delivery.database";
   public static final int    kMessageVerMajor    = 1;
   public static final int    kMessageVerMinor    = 0;

   /**
    * Attribute names used in the published XML, each paired with the field of the same name below.
    */
   public static final String kDeploymentUuid     = "DeploymentUuid";
   public static final String kLegLabel           = "LegName";
   public static final String kTimestamp          = "Timestamp";
   public static final String kDeploymentName     = "DeploymentName";
   public static final String kResult             = "Result";
   public static final String kFilename           = "Filename";
   public static final String kConfigFile         = "ConfigFile";
   public static final String kAreaVPath          = "AreaVPath";
   public static final String kAction             = "Action";
   public static final String kExceptionMsg       = "ExceptionMsg";

   private String             fDeploymentUuid;
   private String             fLegLabel;
   private Date               fTimestamp;
   private String             fDeploymentName;
   private String             fResult;
   private String             fFilename;
   private String             fConfigFile;
   private String             fAreaVPath;
   private String             fAction;
   private String             fExceptionMsg;

   public void
   setDeploymentUuid(String deploymentUuid)
   {
      fDeploymentUuid = deploymentUuid;
   }

   public String
   getDeploymentUuid()
   {
      return fDeploymentUuid;
   }

   public void
   setLegLabel(String legLabel)
   {
      fLegLabel = legLabel;
   }

   public String
   getLegLabel()
   {
      return fLegLabel;
   }

   public void
   setTimestamp(Date timestamp)
   {
      fTimestamp = timestamp;
   }

   public Date
   getTimestamp()
   {
      return fTimestamp;
   }

   public void
   setDeploymentName(String name)
   {
      fDeploymentName = name;
   }

   public String
   getDeploymentName()
   {
      return fDeploymentName;
   }

   public void
   setResult(String result)
   {
      fResult = result;
   }

   public String
   getResult()
   {
      return fResult;
   }

   public void
   setFilename(String filename)
   {
      fFilename = filename;
   }

   public String
   getFilename()
   {
      return fFilename;
   }

   public void
   setConfigFile(String cfg)
   {
      fConfigFile = cfg;
   }

   public String
   getConfigFile()
   {
      return fConfigFile;
   }

   public void
   setAreaVPath(String vPath)
   {
      fAreaVPath = vPath;
   }

   public String
   getAreaVPath()
   {
      return fAreaVPath;
   }

   public void
   setAction(String action)
   {
      fAction = action;
   }

   public String
   getAction()
   {
      return fAction;
   }

   public void
   setExceptionMsg(String msg)
   {
      fExceptionMsg = msg;
   }

   public String
   getExceptionMsg()
   {
      return fExceptionMsg;
   }

   /**
    * Escapes text for a double-quoted XML attribute. Ampersand is replaced first so the entities
    * added by later replaces are not escaped again: a<b&"c" becomes a&lt;b&amp;&quot;c&quot;. A
    * null argument becomes the text null through String.valueOf.
    */
   private static String xmlAttr(String s)
   {
      return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;")
         .replace(">", "&gt;").replace("\"", "&quot;");
   }

   /**
    * Publishes the event information in XML format.
    * 
    * @throws TEventReportingException
    *            On any error
    * @throws TResourceNotFoundException
    *            Resource to publish to not defined
    */

   public void
   publish()
         throws TEventReportingException, TResourceNotFoundException
   {
      try
      {
         String Timestamp = null;
         // The formatter object is inherited from TEventData and may be shared between events, so
         // it is used only while holding its lock.
         synchronized (fIsoDateFormat)
         {
            Timestamp = fIsoDateFormat.format(fTimestamp);
         }
         String ODHOME = TDeploySvrEngine.getOdInstHome();
         Date time = new Date();
         // Current time in milliseconds followed by UUID and leg label; for time 1234, UUID u1 and
         // leg L the name is 1234TDatabaseEventu1L. A null UUID or leg is concatenated as the text
         // null.
         String filename = time.getTime() + "TDatabaseEvent" + fDeploymentUuid + fLegLabel;

         // mkdir creates only the last path level, so the ReportData directory must already exist
         // for the per-deployment subdirectory to be made.
         File dir = new File(ODHOME + File.separator + "ReportData" + File.separator + fDeploymentUuid);
         if (!dir.exists())
         {
            // Directory doesn't exist create one.
            dir.mkdir();
         }

         // The file is first written directly under ReportData without an extension, not in the
         // deployment subdirectory; the false flag below truncates any existing file of the same
         // name.
         File file = new File(ODHOME + File.separator + "ReportData" + File.separator + filename );
         FileWriter fd = new FileWriter(file, StandardCharsets.UTF_8, false);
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
         // These seven attributes are always written, each on its own line inside the Event start
         // tag; a null field shows up as the text null.
         fd.write(kDeploymentUuid + "=\"" + xmlAttr(fDeploymentUuid) + "\"");
         fd.write("\n");
         fd.write(kLegLabel + "=\"" + xmlAttr(fLegLabel) + "\"");
         fd.write("\n");
         fd.write(kResult + "=\"" + xmlAttr(fResult) + "\"");
         fd.write("\n");
         fd.write(kFilename + "=\"" + xmlAttr(fFilename) + "\"");
         fd.write("\n");
         fd.write(kAction + "=\"" + xmlAttr(fAction) + "\"");
         fd.write("\n");
         fd.write(kConfigFile + "=\"" + xmlAttr(fConfigFile) + "\"");
         fd.write("\n");
         fd.write(kDeploymentName + "=\"" + xmlAttr(fDeploymentName) + "\"");
         fd.write("\n");
         // AreaVPath and ExceptionMsg are the only optional attributes and are left out entirely
         // when their field is null.
         if (fAreaVPath != null)
         {
            fd.write("\n");
            fd.write(kAreaVPath + "=\"" + xmlAttr(fAreaVPath) + "\"");
         }
         
         if (fExceptionMsg != null)
         {
            fd.write("\n");
            fd.write(kExceptionMsg + "=\"" + xmlAttr(fExceptionMsg) + "\"");
         }

         fd.write("\n");

         fd.write("/>");
         fd.write("\n");
         fd.write("</Message>");

         // The writer is closed before the rename so all content is flushed by the time the file
         // takes its final name.
         fd.close();

         // Moves the finished file into the deployment subdirectory as name.xml, for example
         // ReportData/u1/1234TDatabaseEventu1L.xml.
         File finalfile = new File(dir, filename + ".xml");
         file.renameTo(finalfile);
      }
      catch (Exception e)
      {
         // Every exception in the body, I/O errors included, reaches the caller wrapped in
         // TEventReportingException.
         throw new TEventReportingException(e);
      }
   }

   @Override
   public String toString()
   {
      // Lists every field with its raw value, nulls shown as null, and ends with the platform file
      // separator after the closing brace.
      return "TDatabaseEventData{" + "fDeploymentUuid='" + fDeploymentUuid + '\'' +
            ", fLegLabel='" + fLegLabel + '\'' +
            ", fTimestamp=" + fTimestamp +
            ", fDeploymentName='" + fDeploymentName + '\'' +
            ", fResult='" + fResult + '\'' +
            ", fFilename='" + fFilename + '\'' +
            ", fConfigFile='" + fConfigFile + '\'' +
            ", fAreaVPath='" + fAreaVPath + '\'' +
            ", fAction='" + fAction + '\'' +
            ", fExceptionMsg='" + fExceptionMsg + '\'' +
            '}' + File.separator;
   }
}
