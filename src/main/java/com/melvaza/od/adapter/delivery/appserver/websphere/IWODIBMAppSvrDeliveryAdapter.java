/*
 * Deploys or removes a WebSphere application by running the wsadmin tool with a bundled JACL
 * script. deploy() parses the adapter's XML config into the shared cfgProp. getSrcFile then scans
 * the manifest for the item whose path ends with the configured file name, recording SOURCE_FILE
 * and whether that item is a deletion. deploy(Properties) turns the properties into a command line
 * through createCmd and runs it through executeCmd, where two StreamGobbler threads log the tool's
 * output and watch for exception text. processConfig must run before getSrcFile, because the file
 * name it matches comes from the config.
 */
package com.melvaza.od.adapter.delivery.appserver.websphere;

import com.melvaza.deploy.util.B64Code;
import com.melvaza.deploy.util.TOdStringUtil;
import com.melvaza.deploy.util.TOdUtil;
import com.melvaza.od.adapter.delivery.base.IWODDeliveryAdapter;
import com.melvaza.od.adapter.delivery.base.IWODManifestItem;
import com.melvaza.od.adapter.util.AdapterLoggerFactory;
import com.melvaza.xml100.xml.TDomUtils;
import com.melvaza.xml100.xml.TXMLParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.util.Properties;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 *
 * The WebSphere Deploy delivery adapter for MelvaZa OpenDeploy.
 *
 */
public class IWODIBMAppSvrDeliveryAdapter extends IWODDeliveryAdapter
{
  /**
   * Created in deploy() and rollback() and also read by StreamGobbler threads; it is null until
   * one of those runs, so any helper that logs needs it set first.
   */
  protected Logger logger;

  /**
   * Set by getSrcFile from the action of the last matching manifest item: true when that action is
   * DELETE, false otherwise; deploy() uses it to skip work unless the configured action is
   * Uninstall.
   */
  private boolean DeleteFlg = false;

  /**
   * Drains one stream of the child process on its own thread, logging each line and remembering
   * whether any line mentioned an exception.
   */
  protected static class StreamGobbler extends Thread
  {
    InputStream is;
    String type;

    /**
     * Becomes true on the first line containing EXCEPTION in any letter case and is never reset;
     * executeCmd reads it only after join().
     */
    boolean isErrorFlg;
    private final IWODIBMAppSvrDeliveryAdapter adapter;

    StreamGobbler(IWODIBMAppSvrDeliveryAdapter adapter, InputStream is, String type)
    {
      this.adapter = adapter;
      this.is = is;
      this.type = type;
      this.isErrorFlg = false;
    }

    public void run()
    {
      try
      {
        InputStreamReader isr = new InputStreamReader(is);
        BufferedReader br = new BufferedReader(isr);
        String line = null;
        while ((line = br.readLine()) != null)
        {
          // Upper-casing the line makes the match case-insensitive, so both "java.io.IOException"
          // and "exception" set the flag.
          if ((line.toUpperCase().indexOf("EXCEPTION") != -1)
              && (isErrorFlg  == false))
          {
            isErrorFlg = true;
          }
          adapter.logger.info(type + ">" + line);
        }
      }
      catch (IOException ioe)
      {
        adapter.logger.error(ioe);
        adapter.logger.debug("Exception stacktrace: ", ioe);
      }

    }
    public boolean isError()
    {
      return isErrorFlg;
    }
  }

  /**
   * Shared state filled by processConfig and getSrcFile and read by createCmd; keys persist across
   * calls on the same instance, and attributes that are absent leave earlier values in place.
   */
  private Properties cfgProp = new Properties();

  private final static String JACL_INSTALL = "wsappinstall.jacl";
  private final static String JACL_UNINSTALL = "wsappuninstall.jacl";

  private String fs = System.getProperty("file.separator");

  /**
   *
   * Constructor of this class
   *
   */
  public IWODIBMAppSvrDeliveryAdapter()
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
    // Rollback does not parse the config; it matches the manifest against whatever cfgProp holds
    // now and runs the same command path as deploy().
    logger = AdapterLoggerFactory.getLogger(getClass().getName(), fLogLevel, fLogLayoutPattern, fLogDirPath,
        fLegName, "wsas");
    logger.info("**** Rolling Back *****");
    getSrcFile(cfgProp);
    // An empty SOURCE_FILE means no manifest item matched the file name, which counts as success
    // with nothing done.
    if (cfgProp.getProperty("SOURCE_FILE", "").equals(""))
    {
      logger.warn("no source file specified in the manifest and noop");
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

    // The logger is created before processConfig because processConfig and every later step log
    // through this field.
    logger = AdapterLoggerFactory.getLogger(getClass().getName(), fLogLevel, fLogLayoutPattern, fLogDirPath,
        fLegName, "wsas");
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
    // Must follow processConfig, since getSrcFile matches manifest paths against APP_FILE_NAME
    // from the config.
    getSrcFile(cfgProp);
    if (cfgProp.getProperty("SOURCE_FILE", "").equals(""))
    {
      logger.warn("no source file specified in the manifest and noop");
      AdapterLoggerFactory.closeAppender(logger);
      return true;
    }
    // A manifest deletion only proceeds when the config also asks for Uninstall; otherwise the
    // mismatch is logged and treated as success.
    if (DeleteFlg && !(cfgProp.getProperty("ACTION_NAME", "").equalsIgnoreCase("Uninstall")))
    {
      logger.info(cfgProp.getProperty("ACTION_NAME", "") + " "
          + cfgProp.getProperty("SOURCE_FILE", ""));
      logger.warn("The action specified in the manifest is not matched "
          + "with the one in the target cfg file. So there is noop");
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

    // executeCmd returns true when the process succeeded, and that value is returned as is.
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
   * Copies an attribute node's value into prop under key; a missing node or a null value leaves
   * any existing entry untouched.
   */
  protected void addToProp(Properties prop, String key, Node node)
  {
    if (node == null)
    {
      return;
    }
    String value = node.getNodeValue();
    if (value != null)
    {
      prop.setProperty(key, value);
    }
    return;
  }

  protected void addToProp(Properties prop, String key, String value)
  {
    if (value != null)
    {
      prop.setProperty(key, value);
    }
    return;
  }

  /**
   * Maps the wsadmin element's attributes onto the WS_ADMIN_* and ADMIN_USER_* keys that createCmd
   * reads.
   */
  private void setWSAdmin(Node node)
  {
    NamedNodeMap nodeMap = node.getAttributes();
    addToProp(cfgProp, "WS_ADMIN_BIN", nodeMap.getNamedItem("exec"));
    addToProp(cfgProp, "ADMIN_USER_NAME", nodeMap.getNamedItem("userName"));
    addToProp(cfgProp, "ADMIN_USER_PWD", nodeMap.getNamedItem("password"));
    addToProp(cfgProp, "PWD_ENCODE_FLG", nodeMap.getNamedItem("passwordEncoded"));
    addToProp(cfgProp, "WS_ADMIN_HOST", nodeMap.getNamedItem("host"));
    addToProp(cfgProp, "WS_ADMIN_PORT", nodeMap.getNamedItem("port"));
  }

  /**
   * Reads the application element and its first action child; the action must exist and contain a
   * taskoptions element, since elementAt(0) throws on an empty result.
   */
  private void setApp(Node appNode)
  {
    Vector vec;
    NamedNodeMap nodeMap;
    nodeMap = appNode.getAttributes();
    addToProp(cfgProp, "SVR_CLUSTER_FLG", nodeMap.getNamedItem("serverClusterFlag"));
    addToProp(cfgProp, "SERVER_NAME", nodeMap.getNamedItem("svrOrClusterName"));
    addToProp(cfgProp, "APP_NAME", nodeMap.getNamedItem("appName"));
    addToProp(cfgProp, "APP_FILE_NAME", nodeMap.getNamedItem("filename"));
    addToProp(cfgProp, "NODE_NAME", nodeMap.getNamedItem("node"));

    NodeList _appNodeList = appNode.getChildNodes();
     Node  node = null;
     vec = TDomUtils.GetChildrenByTagName((Element)appNode, "action");
     node = (Node) vec.elementAt(0);
     nodeMap = node.getAttributes();

     addToProp(cfgProp, "ACTION_NAME", nodeMap.getNamedItem("name"));
     addToProp(cfgProp, "APP_START_FG", nodeMap.getNamedItem("startAppFlag"));
     // UPDATE_FG is reset to an empty string when the attribute is absent, so createCmd then
     // appends no update value.
     if (nodeMap.getNamedItem("updateFlag") != null)
     {
       addToProp(cfgProp, "UPDATE_FG", nodeMap.getNamedItem("updateFlag"));
     }else
     {
       addToProp(cfgProp, "UPDATE_FG", "");
     }
     vec = TDomUtils.GetChildrenByTagName((Element)node, "taskoptions");
     node = (Node) vec.elementAt(0);

     // TASK_OPTIONS is the trimmed text of taskoptions and is appended verbatim to the end of
     // every command.
     addToProp(cfgProp, "TASK_OPTIONS", 
             TDomUtils.GetCharacterDataIn((Element)node).trim());

  }

  private void processConfig(InputSource cfgWithSubst) throws SAXException,
          IOException
  {

    String odHome = this.getOdHome();
    Vector vec;
    logger.info("Printing out the Deployment details ");
    logger.info("ODHOME      =  " + odHome);

    TXMLParser parser = new TXMLParser(true, true);
    Document doc = parser.Parse(cfgWithSubst);
    Element rootElement = doc.getDocumentElement();

    // Only the first appsvr under the root is read; inside it each wsadmin or application element
    // is applied in order, so a later duplicate overwrites the earlier keys.
    vec = TDomUtils.GetChildrenByTagName(rootElement, "appsvr");
    Element appsvrElement = (Element) vec.elementAt(0);
    NodeList nodes = appsvrElement.getChildNodes();
    Node node = null;
    String name = null;
    for (int i = 0; i < nodes.getLength(); i++)
    {
      node = nodes.item(i);
      // Type 1 is the DOM element node type, which skips the text and comment nodes between
      // elements.
      if (node.getNodeType() == 1)
      {
        name = node.getNodeName();       
        if (name.equals("wsadmin"))
        {
          setWSAdmin(node);
        }
        if (name.equals("application"))
        {
          setApp(node);
        }
      }
    }
  }

  /**
   * Consumes the manifest through getManifestItem until it returns null; each item whose path ends
   * with APP_FILE_NAME overwrites SOURCE_FILE, so the last match wins. With an empty file name
   * every path matches, because endsWith("") is true.
   */
  private void getSrcFile(Properties prop)
  {
    IWODManifestItem item = getManifestItem();
    boolean returnFlag = true;
    String srcFile = "";
    String fname = prop.getProperty("APP_FILE_NAME", "");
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
        // Example on a backslash platform: target dir C:\od\tgt and path apps\shop.ear give
        // C:/od/tgt/apps/shop.ear once backslashes become forward slashes.
        srcFile = trgDir + fs + path;
        srcFile = TOdStringUtil.replaceSubstring(srcFile, "\\", "/");
        cfgProp.put("SOURCE_FILE", srcFile);
        if (action.equals("DELETE"))
        {
          DeleteFlg = true;
        } else
        {
          DeleteFlg = false;
        }
      }
      item = getManifestItem();
    }
    return;
  }

  /**
   * Builds one command string: the wsadmin binary, optional credentials and host/port, -f with the
   * JACL script under the OD home, then the positional arguments the script expects. Install and
   * Update use the install script, and every other action uses the uninstall script.
   */
  private String createCmd(Properties prop)
  {
    StringBuffer cmd = new StringBuffer();
    // The password is dropped from a copy before the properties are logged; the original still
    // supplies it to the command.
    Properties log_prop = (Properties) prop.clone();
    log_prop.remove("ADMIN_USER_PWD");
    logger.info(log_prop.toString());

    String user = prop.getProperty("ADMIN_USER_NAME", "");
    String pwd = prop.getProperty("ADMIN_USER_PWD", "");
    String wsAdminHost = prop.getProperty("WS_ADMIN_HOST", "");
    String wsAdminPort = prop.getProperty("WS_ADMIN_PORT", "");
    String svrClusterFlg = prop.getProperty("SVR_CLUSTER_FLG", "");
    String serverName = prop.getProperty("SERVER_NAME", "");
    String nodeName = prop.getProperty("NODE_NAME", "");
    String wsAdminBin = prop.getProperty("WS_ADMIN_BIN", "");
    String appName = prop.getProperty("APP_NAME", "");
    String sourceFile = prop.getProperty("SOURCE_FILE", "");
    String actionName = prop.getProperty("ACTION_NAME", "");
    String appStartFG = prop.getProperty("APP_START_FG", "");
    String updateFG = prop.getProperty("UPDATE_FG", "");
    String taskOptions = prop.getProperty("TASK_OPTIONS", "");

    String wsid = "";

    String wsHost = "";
    String jaclCmd = "";

    if (actionName.equalsIgnoreCase("install") ||actionName.equalsIgnoreCase("Update"))
    {
      jaclCmd = JACL_INSTALL;
    }
    else
    {
      jaclCmd = JACL_UNINSTALL;
    }

    String odHome = this.getOdHome();

    if (!(user.equals("")))
    {

      // Only a passwordEncoded value of yes, in any case, triggers Base64 decoding; if decoding
      // throws, pwd keeps the configured text.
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
      // Credentials are added only when a user name is configured; a password on its own is
      // ignored.
      wsid = " -user " + user + " -password " + pwd;

    }
    if (!(wsAdminHost.equals("")))
    {
      wsHost = " -host " + wsAdminHost;
    }
    // The port is appended even without a host, e.g. port 8879 alone gives " -port 8879".
    if (!wsAdminPort.equals(""))
    {
      wsHost = wsHost + " -port " + wsAdminPort;
    }

    // On a platform whose separator is a backslash the binary path is wrapped in double quotes;
    // elsewhere it is passed bare.
    if (File.separator.equals("\\"))
    {
      cmd.append("\"" + wsAdminBin + "\"");
    } else
    {
      cmd.append(wsAdminBin);
    }
    cmd.append(" " + wsid + wsHost + " -f ");
    cmd.append(odHome + fs + "adapters" + fs + "delivery" + fs + "appserver"
        + fs + "websphere" + fs + "bin" + fs + jaclCmd);
    // Uninstall passes only the application name; other actions pass target type, server, node,
    // action, start flag, source file and application name, e.g. "server srv1 node1 install start
    // /tgt/shop.ear Shop".
    if(actionName.equalsIgnoreCase("Uninstall") )
       
    {
      cmd.append(" " + appName);
    }
    else
    {
      cmd.append(" " + svrClusterFlg.toLowerCase());
      cmd.append(" " + serverName);
      cmd.append(" " + nodeName);
      cmd.append(" " + actionName.toLowerCase());
      if (appStartFG.equalsIgnoreCase("true"))
      {
        cmd.append(" start ");
      } else
      {
        cmd.append(" nostart ");
      }
      cmd.append(File.separator.equals("\\") ? " \"" + sourceFile + "\"" : " " + sourceFile);
      cmd.append(" " + appName);
    }
    cmd.append(" " + taskOptions);

    // The update flag goes after the task options, and only for the Update action.
    if (!updateFG.equals("") && actionName.equalsIgnoreCase("update"))
    {
      cmd.append(" " + updateFG);
    }
    return cmd.toString();
  }

  /**
   * Runs the command and returns true only when the exit code is 0 and neither stream contained
   * exception text; an IOException or an interruption returns false.
   */
  protected boolean executeCmd(String cmd)
  {
    boolean hasError = false;
    Process runningProc;
    int exitVal = 1;

    try
    {
      // keep the password out of the log
      logger.info("Executing " + cmd.replaceAll("(-password|-pwd) \\S+", "$1 ****"));
      runningProc = Runtime.getRuntime().exec(cmd.toString());

      // Both streams are drained on separate threads so the child cannot stall on a full output
      // pipe while waitFor blocks.
      StreamGobbler errorGobbler = new StreamGobbler(this, runningProc
              .getErrorStream(), "ERROR");

      StreamGobbler outputGobbler = new StreamGobbler(this, runningProc
              .getInputStream(), "OUTPUT");

      errorGobbler.start();
      outputGobbler.start();

      exitVal = runningProc.waitFor();
      // Joining after waitFor ensures every line has been read and both error flags are final
      // before they are checked.
      errorGobbler.join();
      outputGobbler.join();
      logger.info("Process return code is " + exitVal);

      hasError = outputGobbler.isError();

      if ((hasError == false) && (exitVal == 0) && (errorGobbler.isError() == false))
      {
        logger.info(" **** native process SUCCEEDED **** ");
        return true;
      } else
      {
        logger.error(" **** native process FAILED ****");
        return false;
      }
    } catch (IOException e)
    {
      logger.error(e);
      logger.debug("Exception stacktrace: ", e);
      return false;
    } catch (InterruptedException e2)
    {
      logger.error(e2);
      logger.debug("Exception stacktrace: ", e2);
      return false;
    }

  }

}
