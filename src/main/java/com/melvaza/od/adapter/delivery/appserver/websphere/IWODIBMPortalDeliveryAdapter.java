/*
 * Runs the WebSphere Portal xmlaccess tool against an XML input file taken from the deployment
 * manifest. deploy() parses the config's portal/xmlaccess element into this class's own cfgProp,
 * and getSrcFile finds the manifest item whose path ends with the configured file name. createCmd
 * then builds a command with credentials and a config URL, which the inherited executeCmd runs.
 * processConfig must run before getSrcFile, because the matched name comes from the config.
 */
package com.melvaza.od.adapter.delivery.appserver.websphere;

import com.melvaza.deploy.util.B64Code;
import com.melvaza.deploy.util.TOdUtil;
import com.melvaza.od.adapter.delivery.base.IWODManifestItem;
import com.melvaza.od.adapter.util.AdapterLoggerFactory;
import com.melvaza.xml100.xml.TDomUtils;
import com.melvaza.xml100.xml.TXMLParser;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.util.Properties;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 *
 * The Websphere portal xmlaccess delivery adapter 
 * for MelvaZa OpenDeploy.
 *
 */

public class IWODIBMPortalDeliveryAdapter extends IWODIBMAppSvrDeliveryAdapter
{
  /**
   * Shadows the parent's private cfgProp; only this class's methods fill and read it, so the
   * parent's WebSphere keys never mix in.
   */
  private Properties cfgProp = new Properties();

  private String fs = System.getProperty("file.separator");

  private static final String DEFAULT_PORT = "9081";
  /**
   *
   * Constructor of this class
   *
   */
  public IWODIBMPortalDeliveryAdapter()
  {
  }
  //////////////////////////////////////////////////////////////////////
  // Overriding
  /////////////////////////////////////////////////////////////////////

  /**
   *   Perfoms a roll back
   *
   * @return boolean indicate the status of roll back.
   */
  public boolean rollback()
  {
    // Uses the "wspsd" log name and skips config parsing, matching the manifest against whatever
    // cfgProp already holds.
    logger = AdapterLoggerFactory.getLogger(getClass().getName(), fLogLevel, fLogLayoutPattern, fLogDirPath,
        fLegName, "wspsd");
    logger.info("**** Rolling Back ***** ");
    getSrcFile(cfgProp);
    if (cfgProp.getProperty("SOURCE_FILE", "").equals(""))
    {
      logger.warn("no ipnut xml file specified in the manifest and noop");
      AdapterLoggerFactory.closeAppender(logger);
      return true;
    }
    boolean result = deploy(cfgProp);
    AdapterLoggerFactory.closeAppender(logger);
    return result;
  }

  /**
   *   Perfoms a deployment
   *
   * @return boolean indicate the status of deployment.
   */
  public boolean deploy()
  {
    boolean result;
    String parameter = this.getParam();
    this.getOdHome();
    String hostName = "";
    String shortHostName = "";
    InputSource cfgWithSubst = this.getCfgSubst();
    try
    {
      InetAddress localHostAddr = InetAddress.getLocalHost();
      hostName = localHostAddr.getHostName();
      shortHostName = TOdUtil.getShortHostName(hostName);
    } catch (IOException ignore)
    {
    }

    // Created before processConfig, which logs through this inherited field.
    logger = AdapterLoggerFactory.getLogger(getClass().getName(), fLogLevel, fLogLayoutPattern, fLogDirPath,
        fLegName, "wspsd");
    logger.info("Input Parameter(Config) file  =  " + parameter);
    logger.info("logFilepath is " + fLogDirPath);
    try
    {
      processConfig(cfgWithSubst);
    } catch (IOException ioExp)
    {
      logger.error(ioExp);
      logger.debug("Exception stacktrace: ", ioExp);

      return false;
    } catch (SAXException saxExp)
    {
      logger.error("SAXException:" + saxExp);
      logger.debug("Exception stacktrace: ", saxExp);

      return false;
    }
    // Must follow processConfig, which supplies ACCESS_FILE_NAME for the match.
    getSrcFile(cfgProp);
    if (cfgProp.getProperty("SOURCE_FILE", "").equals(""))
    {
      logger.warn("no ipnut xml file specified in the manifest and noop");
      AdapterLoggerFactory.closeAppender(logger);
      return true;
    }
    result = deploy(cfgProp);
    if (result)
    {
      AdapterLoggerFactory.closeAppender(logger);
    }
    return result;
  }

  //////////////////////////////////////////////////////////////////////
  // Helpers
  /////////////////////////////////////////////////////////////////////
  /**
   *
   * Performs the deployment action based on configuration properties
   *
   * @param prop an instance of java.util.Properties
   * @return boolean indicates deployment status
   */
  public boolean deploy(Properties prop)
  {
    boolean hasError;

    String cmd = createCmd(prop);
    if (cmd == null)
    {
      logger.error("failed to create command");
      return false;
    }

    hasError = executeCmd(cmd);
    if (hasError == true)
    {
      return true;
    } else
    {
      return false;
    }
  }


  /**
   * Maps the xmlaccess attributes onto ACCESS_* keys; absent attributes leave earlier values,
   * since addToProp skips null nodes.
   */
  private void setXMLAccess(Node node)
  {
    NamedNodeMap nodeMap = node.getAttributes();
    addToProp(cfgProp, "ACCESS_ADMIN_BIN", nodeMap.getNamedItem("exec"));
    addToProp(cfgProp, "ACCESS_USER_NAME", nodeMap.getNamedItem("userName"));
    addToProp(cfgProp, "ACCESS_USER_PWD", nodeMap.getNamedItem("password"));
    addToProp(cfgProp, "PWD_ENCODE_FLG", nodeMap.getNamedItem("passwordEncoded"));
    addToProp(cfgProp, "ACCESS_ADMIN_HOST", nodeMap.getNamedItem("host"));
    addToProp(cfgProp, "ACCESS_ADMIN_PORT", nodeMap.getNamedItem("port"));
    addToProp(cfgProp, "ACCESS_FILE_NAME", nodeMap.getNamedItem("filename"));
  }


  private void processConfig(InputSource adapterCfgWithSubst) throws SAXException,
          IOException
  {

    String odHome = this.getOdHome();
    Vector vec;
    logger.info("Printing out the Deployment details ");
    logger.info("ODHOME      =  " + odHome);

    TXMLParser parser = new TXMLParser(true, true);
    Document doc = parser.Parse(adapterCfgWithSubst);
    Element rootElement = doc.getDocumentElement();

    // Only the first portal element and its first xmlaccess child are read; if either is missing,
    // elementAt(0) throws.
    vec = TDomUtils.GetChildrenByTagName(rootElement, "portal");
    Element portalElement = (Element) vec.elementAt(0);
    vec = TDomUtils.GetChildrenByTagName(portalElement, "xmlaccess");
    Node xmlaccessNode = (Node) vec.elementAt(0);
    setXMLAccess(xmlaccessNode);
  }

  /**
   * Reads the manifest until getManifestItem returns null; each item whose path ends with
   * ACCESS_FILE_NAME overwrites SOURCE_FILE, so the last match wins. Unlike the parent, the path
   * keeps its native separators and no delete flag is tracked.
   */
  private void getSrcFile(Properties prop)
  {
    IWODManifestItem item = getManifestItem();
    String srcFile = "";
    String fname = prop.getProperty("ACCESS_FILE_NAME", "");
    while (item != null)
    {
      String path = item.getPath();
      String type = item.getType();
      String action = item.getAction();
      String reason = item.getReason();
      String status = item.getStatus();
      String srcDir = item.getSrcDir();
      String trgDir = item.getTrgDir();

      if (path.endsWith(fname))
      {
        srcFile = trgDir + fs + path;
        prop.put("SOURCE_FILE", srcFile);
      }
      item = getManifestItem();
    }
    return;
  }

  /**
   * Returns null, which deploy turns into a false result, when no user name or no host is
   * configured, because both are required for the command.
   */
  private String createCmd(Properties prop)
  {
    StringBuffer cmd = new StringBuffer();
    Properties log_prop = (Properties) prop.clone();
    log_prop.remove("ACCESS_USER_PWD");
    logger.info(log_prop.toString());

    String user = prop.getProperty("ACCESS_USER_NAME", "");
    String pwd = prop.getProperty("ACCESS_USER_PWD", "");
    String accessAdminHost = prop.getProperty("ACCESS_ADMIN_HOST", "");
    String accessAdminPort = prop.getProperty("ACCESS_ADMIN_PORT", "");
    String accessAdminBin = prop.getProperty("ACCESS_ADMIN_BIN", "");
    String sourceFile = prop.getProperty("SOURCE_FILE", "");
    String wsid = "";
    StringBuffer url = new StringBuffer(" -url http://");
    if (!(user.equals("")))
    {

      // Decoding applies only when passwordEncoded is yes in any case; a decode failure leaves pwd
      // as configured.
      if (prop.getProperty("PWD_ENCODE_FLG", "").equalsIgnoreCase("yes"))
      {
        try
        {
          pwd = B64Code.decode(pwd);
        } catch (IllegalArgumentException illegalArgExp)
        {
          // it is not encoded, treat it as a clear text password
          logger.warn("The password is not encoded properly, "
              + "attempt to use it as a clear text password");
        }
      }
      wsid = " -user " + user + " -pwd " + pwd;
      if (!accessAdminHost.equals(""))
      {
        url.append(accessAdminHost);

        url.append(":");
        if (!accessAdminPort.equals(""))
        {
          url.append(accessAdminPort);
        } else
        {
          url.append(DEFAULT_PORT);
        }
        url.append("/wps/config");
        String q = File.separator.equals("\\") ? "\"" : "";  // Runtime.exec keeps quotes on other systems
        cmd.append(q + accessAdminBin + q);
        cmd.append(" -in " + q + sourceFile + q);
        cmd.append(" " + wsid);
        cmd.append(" " + url.toString());
        return cmd.toString();

      }
      else
      {
        logger.error("Target server host is not specified");
        return null;
      }
    }
    else
    {
      logger.error("uid/pwd are not specified");
      return null;
    }

  }

}
