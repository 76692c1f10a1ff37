/*
 * Builds the leg-end message from a deployment UUID, a leg label, a status with an optional
 * detail, optional next-deployment identifiers and an optional completion time. It writes the
 * message into the ReportData subdirectory named by the deployment UUID under the install home.
 * Unlike the other event classes here, it has no required timestamp: the completion time is
 * formatted only when set, and each optional field is left out of the XML when null. The file is
 * written without an extension and renamed to .xml after it is closed.
 */
package com.melvaza.deploy.event;

import com.melvaza.deploy.engine.TDeploySvrEngine;
import com.melvaza.report100.TEventReportingException;
import com.melvaza.report100.TResourceNotFoundException;

import java.io.File;
import java.io.FileWriter;
import java.util.Date;

/**
 * Publishes the end of a database deployment leg as an XML event.
 */

public class TDbLegEndEventData extends TEventData
{
   /**
    * Written as the Event's type attribute, followed by MajorVer and MinorVer.
    */
   public static final String    kMessageType        = "opendeploy.delivery.dbLegEnd";
   public static final int    kMessageVerMajor = 1;
   public static final int    kMessageVerMinor = 0;

   public static final String   kDeploymentUuid = "DeploymentUuid";
   public static final String   kLegLabel       = "LegName";
   /**
    * Identify the deployment that follows this leg; each attribute is written only when its field
    * is non-null.
    */
   public static final String   kNextDeploymentUuid = "NextDeploymentUuid";
   public static final String   kNextDeploymentName = "NextDeploymentName";
   public static final String   kCompleteTime   = "CompleteTime";
   public static final String   kStatus         = "Status";
   public static final String   kStatusDetail   = "StatusDetail";

   private String               fDeploymentUuid;
   private String               fLegLabel;
   private String               fNextDeploymentUuid;
   private String               fNextDeploymentName;
   private Date                 fCompleteTime;
   private String               fStatus;
   private String               fStatusDetail;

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
   setStatus(String status)
   {
      fStatus = status;
   }


   public String
   getStatus()
   {
      return fStatus;
   }


   public void
   setStatusDetail(String statusDetail)
   {
      fStatusDetail = statusDetail;
   }


   public String
   getStatusDetail()
   {
      return fStatusDetail;
   }


   public void
   setNextDeploymentUuid(String uuid)
   {
      fNextDeploymentUuid = uuid;
   }


   public String
   getNextDeploymentUuid()
   {
      return fNextDeploymentUuid;
   }


   public void
   setNextDeploymentName(String name)
   {
      fNextDeploymentName = name;
   }


   public String
   getNextDeploymentName()
   {
      return fNextDeploymentName;
   }


   public void
   setCompleteTime(Date completeTime)
   {
      fCompleteTime = completeTime;
   }


   public Date
   getCompleteTime()
   {
      return fCompleteTime;
   }


   private static String xmlAttr(String s)
   {
      return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;")
         .replace(">", "&gt;").replace("\"", "&quot;");
   }

   /**
    * Publishes the event information in XML format.
    *
    * @throws TEventReportingException On any error
    * @throws TResourceNotFoundException Resource to publish to not defined
    */

   public void
   publish()
      throws TEventReportingException, TResourceNotFoundException
   {
      try
      {

         String ODHOME = TDeploySvrEngine.getOdInstHome();
         Date time = new Date();
         // For example, time 1000, UUID u1 and leg legA give 1000T3DbLegEndEventu1legA in
         // ReportData/u1, renamed at the end to 1000T3DbLegEndEventu1legA.xml.
         String filename = time.getTime() + "T3DbLegEndEvent"+ fDeploymentUuid + fLegLabel;
         File dir = new File(ODHOME + File.separator + "ReportData" + File.separator + fDeploymentUuid);
         // mkdir creates only the UUID level, so ReportData must already exist or the writer below
         // fails.
         if (!dir.exists())
         {
            dir.mkdir();
         }
         File file = new File(dir, filename);

         FileWriter fd = new FileWriter(file,false);

         String CompleteTime = null;
         // The null check sits inside the lock on the formatter shared with the other event
         // classes. When fCompleteTime is null, CompleteTime stays null and the CompleteTime
         // attribute is omitted below.
         synchronized (fIsoDateFormat)
         {
            if(fCompleteTime != null)
            {
               CompleteTime = fIsoDateFormat.format(fCompleteTime);
            }
         }

         fd.write("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>"); fd.write("\n");
         fd.write("<Message> ");fd.write("\n");
         fd.write("  <Event ");fd.write("\n");
         fd.write("type=\"" + kMessageType + "\"");fd.write("\n");
         fd.write("MajorVer=\""  + kMessageVerMajor  + "\"");fd.write("\n");
         fd.write("MinorVer=\"" + kMessageVerMinor + "\"");fd.write("\n");

         fd.write(kDeploymentUuid + "=\""  + fDeploymentUuid  + "\"");fd.write("\n");
         fd.write(kLegLabel + "=\""  + fLegLabel  + "\"");fd.write("\n");
         // Status is always written, as the text null if unset; each optional attribute after it
         // starts with a newline so that every attribute keeps its own line whatever combination
         // is present.
         fd.write(kStatus + "=\""  + xmlAttr(fStatus)  + "\"");
         if(fStatusDetail != null)
         {
            fd.write("\n");
            fd.write(kStatusDetail + "=\""  + xmlAttr(fStatusDetail)  + "\"");
         }
         if(fNextDeploymentUuid != null )
         {
            fd.write("\n");
            fd.write(kNextDeploymentUuid + "=\""  + fNextDeploymentUuid  + "\"");
         }
         if(fNextDeploymentName != null)
         {
            fd.write("\n");
            fd.write(kNextDeploymentName + "=\""  + fNextDeploymentName  + "\"");
         }
         if(CompleteTime != null)
         {
            fd.write("\n");
            fd.write(kCompleteTime + "=\""  + CompleteTime  + "\"");
         }
         // After the last attribute, the Event element is closed on its own line as a self-ending
         // tag.
         fd.write("\n");

         fd.write("/>");fd.write("\n");
         fd.write("</Message>");
         // The file is closed before the rename, so a .xml name appears only once the message is
         // complete.
         fd.close();

         File finalFile = new File(dir,  filename+".xml");
         file.renameTo(finalFile);
      }
      catch (Exception e)
      {
         // Any exception raised while formatting, creating or writing the file reaches the caller
         // wrapped in TEventReportingException.
         throw new TEventReportingException(e);
      }
   }
}
