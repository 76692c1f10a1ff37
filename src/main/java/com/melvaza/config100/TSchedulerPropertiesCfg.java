package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;

import org.w3c.dom.Element;

/**
 *
 * Configuration object for the "schedulerProperties" element
 * (JDBC database of the scheduler).
 */
public class TSchedulerPropertiesCfg extends TDeployBaseCfg implements Serializable
{
  // XML root tag and attribute names
  protected static final String kTagRoot = "schedulerProperties";
  protected static final String kAttrClassName = "className";
  protected static final String kAttrDbURL = "dbURL";
  protected static final String kAttrDbUser = "dbUser";
  protected static final String kAttrDbPassword = "dbPassword";
  protected static final String kAttrClearPassword = "clearPassword";
  protected static final String kAttrHsqlScriptSize = "hsqlScriptSize";

  private String fClassName = null;
  private String fDbURL = null;
  private String fDbUser = null;
  private String fDbPassword = null;
  private String fClearPassword = null;
  private String fHsqlScriptSize = null;

  /**
   * Create a scheduler properties object from its corresponding XML
   * configuration file element.
   * @param rootElement The schedulerProperties XML element to use when building this object.
   * @param parameters  The user parameters to use when re-evaluating dynamic
   *                    attribute expressions. This may be null.
   * @param parent The TBaseObject.
   */
  public TSchedulerPropertiesCfg( Element rootElement, Dictionary parameters, TBaseCfg parent )
  {
    super( rootElement, parameters, false, parent );

    // Valid from the start: there is no tag check and every attribute is optional.
    SetValidity( true );

    fClassName = getAttribute( rootElement, kAttrClassName, parameters, false);

    fDbURL = getAttribute( rootElement, kAttrDbURL, parameters, false);

    fDbUser = getAttribute( rootElement, kAttrDbUser, parameters, false);

    fDbPassword = getAttribute( rootElement, kAttrDbPassword, parameters, false);

    fClearPassword = getAttribute( rootElement, kAttrClearPassword, parameters, false);

    fHsqlScriptSize = getAttribute( rootElement, kAttrHsqlScriptSize, parameters, false);
  }


  public String getClassName()
  {
      return fClassName;
  }


  public String getDbURL()
  {
      return fDbURL;
  }


  public String getDbUser()
  {
      return fDbUser;
  }


  /**
   * @return the password, Base64 encoded unless isClearPassword()
   */
  public String getDbPassword()
  {
      return fDbPassword;
  }


  public boolean isClearPassword()
  {
      // True only when the string converts to kYes; any other result means the password is treated
      // as Base64 encoded.
      return getBooleanAttribFromString( fClearPassword ) == kYes;
  }


  /**
   * @return the maximum size of the HSQL script file in MB, or null
   */
  public String getHsqlScriptSize()
  {
      // Returned as the raw attribute text and never parsed here.
      return fHsqlScriptSize;
  }


  /**
   * Convert this scheduler properties configuration object to a human-friendly
   * string representation.  The password is not shown.
   * @return the converted string representation of the configuration object.
   */
  public String toString()
  {
    StringBuffer buf = new StringBuffer();

    buf.append("schedulerProperties :" + "\n");
    buf.append("\tclassName=" + buildString( fClassName, "\n" ));
    buf.append("\tdbURL=" + buildString( fDbURL, "\n" ));
    buf.append("\tdbUser=" + buildString( fDbUser, "\n" ));
    buf.append("\tclearPassword=" + buildString( fClearPassword, "\n" ));
    // The last line has no trailing newline.
    buf.append("\thsqlScriptSize=" + buildString( fHsqlScriptSize, "" ));

    return buf.toString();
  }
}
