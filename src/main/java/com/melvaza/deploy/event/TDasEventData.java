/*
 * Holds the details of one delivery event in settable fields and, on publish, writes them as a
 * single XML Event element into a new file under ReportData/das in the install home. Callers fill
 * the fields through the setters and then call publish. Nothing is validated, so a string field
 * left null is written as the text null. The file is first written without an extension and
 * renamed to end in .xml only after it is closed.
 */
package com.melvaza.deploy.event;

import com.melvaza.deploy.engine.TDeploySvrEngine;
import com.melvaza.report100.TEventReportingException;
import com.melvaza.report100.TResourceNotFoundException;

import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.util.Date;

public class TDasEventData extends TEventData
{
   /**
    * Written as the Event element's type attribute, together with the major and minor version
    * numbers below.
    */
   public static final String   kMessageType = "datadeploy.delivery.das";
   public static final int      kMessageVerMajor = 1;
   public static final int      kMessageVerMinor = 0;

   /**
    * Attribute names under which each field appears in the published Event element; changing one
    * changes the XML written to the file.
    */
   public static final String   kTimestamp =        "Timestamp";
   public static final String   kDeploymentName =   "DeploymentName";
   public static final String   kDeploymentResult = "Result";
   public static final String   kFileName =         "Filename";
   public static final String   kConfigFile =       "ConfigFile";
   public static final String   kAreaVPath =        "AreaVPath";
   public static final String   kAction =           "Action";
   public static final String   kExceptionMsg =     "ExceptionMsg";

   private Date   fTimestamp;
   private String fDeploymentName;
   private String fDeploymentResult;
   private String fFileName;
   private String fConfigFile;
   private String fAreaVPath;
   private String fAction;
   private String fExceptionMsg;

   public Date
   getTimestamp()
   {
      return fTimestamp;
   }


   public void
   setTimestamp(Date t)
   {
      fTimestamp = t;
   }


   public String
   getDeploymentName()
   {
      return fDeploymentName;
   }


   public void
   setDeploymentName(String name)
   {
      fDeploymentName = name;
   }


   public String
   getDeploymentResult()
   {
      return fDeploymentResult;
   }


   public void
   setDeploymentResult(String result)
   {
      fDeploymentResult = result;
   }


   public String
   getFileName()
   {
      return fFileName;
   }


   public void
   setFileName(String file)
   {
      fFileName = file;
   }


   public String
   getConfigFile()
   {
      return fConfigFile;
   }


   public void
   setConfigFile(String file)
   {
      fConfigFile = file;
   }


   public String
   getAreaVPath()
   {
      return fAreaVPath;
   }


   public void
   setAreaVPath(String path)
   {
      fAreaVPath = path;
   }


   public String
   getAction()
   {
      return fAction;
   }


   public void
   setAction(String action)
   {
      fAction = action;
   }

   /**
    * Sets the exception message; it is written with the event
    * when not null.
    */
   public void setExceptionMsg(String msg) {
       fExceptionMsg = msg;
   }

   /**
    * Returns the exception message.
    */

  public String getExceptionMsg() {
      return fExceptionMsg;
  }

   /**
    * Returns the value with XML attribute special characters escaped.
    */
   private static String escapeAttr(String s)
   {
      // The ampersand is replaced first so the entities added by later steps are not escaped
      // again; for example a<b&"c" becomes a&lt;b&amp;&quot;c&quot;. String.valueOf turns a null
      // argument into the text null instead of failing.
      return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;")
         .replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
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
                String Timestamp = null;
                // Formatting holds the lock on the inherited fIsoDateFormat, the same lock the
                // other event classes here take, so their publish calls format one at a time.
                // fTimestamp is formatted without a null check, so it should be set before
                // publish.
                synchronized (fIsoDateFormat)
                {
                    Timestamp = fIsoDateFormat.format(fTimestamp);
                }
    
                String ODHOME = TDeploySvrEngine.getOdInstHome();
                Date time = new Date();
                // The name is the current time in milliseconds followed by the deployment name:
                // time 1000 and name web give 1000TDasEventweb. Two publishes for one deployment
                // in the same millisecond map to one file, and the false append flag below makes
                // the later one overwrite it.
                String filename = time.getTime() + "TDasEvent" + fDeploymentName;
    
                File dir = new File(ODHOME + File.separator + "ReportData" + File.separator + "das");
                // mkdir creates only the last level, das. If ReportData itself is missing, the
                // directory is not made and opening the writer below fails.
                if (!dir.exists())
                {
                    // Directory doesn't exist create one.
                    dir.mkdir();
                }
                File file = new File(dir,  filename);
                FileWriter fd = new FileWriter(file, StandardCharsets.UTF_8, false);
                fd.write("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>");
                fd.write("\n");
                fd.write("<Message>"); fd.write("\n");
                // The Event element opens here, and each attribute that follows goes on its own
                // line inside it until the closing />.
                fd.write("  <Event "); fd.write("\n");
                fd.write("type=\"" + kMessageType + "\"");fd.write("\n");
                fd.write("MajorVer=\"" + kMessageVerMajor + "\"");fd.write("\n");
                fd.write("MinorVer=\"" + kMessageVerMinor + "\"");fd.write("\n");
                fd.write(kDeploymentName + "=\"" + escapeAttr(fDeploymentName) + "\"");fd.write("\n");
                fd.write(kDeploymentResult + "=\"" + escapeAttr(fDeploymentResult) + "\"");
                fd.write("\n");
                fd.write(kFileName + "=\"" + escapeAttr(fFileName) + "\"");fd.write("\n");
                fd.write(kTimestamp + "=\"" + Timestamp + "\"");fd.write("\n");
                fd.write(kAction + "=\"" + escapeAttr(fAction) + "\"");fd.write("\n");
                fd.write(kConfigFile + "=\"" + escapeAttr(fConfigFile) + "\"");fd.write("\n");
                fd.write(kAreaVPath + "=\"" + escapeAttr(fAreaVPath) + "\"");
    
                if (fExceptionMsg != null) {
                    fd.write("\n");
                    fd.write(kExceptionMsg + "=\"" + escapeAttr(fExceptionMsg) +"\"");
                }
    
                fd.write("\n");
    
                fd.write("/>");fd.write("\n");
                fd.write("</Message>");

                // The file is renamed only after it is closed, so a name ending in .xml appears
                // only once the message is complete; for example 1000TDasEventweb becomes
                // 1000TDasEventweb.xml in the same directory.
                fd.close();

                File finalfile = new File(dir,  filename+".xml");
                file.renameTo(finalfile);
            }
                catch (Exception e)
            {
                // Any exception raised while formatting, creating or writing the file reaches the
                // caller wrapped in TEventReportingException.
                throw new TEventReportingException(e);
            }
        }
}
