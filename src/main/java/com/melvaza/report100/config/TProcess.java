/*
 * Holds one configured process: its start and stop commands, start directory, stdio paths and
 * environment entries. Setters store text as given, and getters expand ${name} references, looking
 * first in the process's own environment and then in system properties. Environment entries are
 * kept twice: as TProperty objects in insertion order, and as a table of already expanded values
 * that the getters and getEnv read. Because each entry is expanded when it is added, an entry must
 * be added after any entries it refers to.
 */
package com.melvaza.report100.config;

import java.util.Collection;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

public class TProcess extends TNamedObject
{
  private String fStartCommand;
  private String fStopCommand;
  private String fStartDir;
  private String fStdin;
  private String fStdout;
  private String fStderr;
  /**
   * Maps each name to its expanded value; adding a name twice replaces the value here while both
   * entries stay in fEnvironment.
   */
  private Properties fEnv  = new Properties();
  private List fEnvironment   = new LinkedList();

  public TProcess()
  {
  } //end Constructor

  public TProcess(String name)
  {
    super(name);
  } //end Constructor

  /**
   * No null check is needed here because expandAttributes returns null for null input.
   */
  public String getStartCommand()
  {
    return TEventReportingConfig.expandAttributes(fStartCommand, fEnv);
  } //end getStartCommand()

  /**
   * Returns the command as set, with ${name} references left unexpanded.
   */
  public String getStartCommandRaw()
  {
    return fStartCommand;
  }

  public void setStartCommand(String startCommand)
  {
    fStartCommand = startCommand;
  } //end setStartCommand(startCommand)

  public String getStopCommand()
  {
    if (fStopCommand != null)
    {
      return TEventReportingConfig.expandAttributes(fStopCommand, fEnv);
    }
    else
    {
      return null;
    }
  } //end getStopCommand()

  public String getStopCommandRaw()
  {
    return fStopCommand;
  } //end getStopCommandRaw()

  public void setStopCommand(String stopCommand)
  {
    fStopCommand = stopCommand;
  } //end setStopCommand(stopCommand)

  public String getStartDir()
  {
    if (fStartDir != null)
    {
      return TEventReportingConfig.expandAttributes(fStartDir, fEnv);
    }
    else
    {
      return null;
    }
  } //end getStartDir()

  public String getStartDirRaw()
  {
    return fStartDir;
  } //end getStartDirRaw()

  public void setStartDir(String startDir)
  {
    fStartDir = startDir;
  } //end setStartDir(startDir)

  public String getStdin()
  {
    if (fStdin != null)
    {
      return TEventReportingConfig.expandAttributes(fStdin, fEnv);
    }
    else
    {
      return null;
    }
  } //end getStdin()

  public void setStdin(String stdin)
  {
    fStdin = stdin;
  } //end setStdin(stdin)

  public String getStdout()
  {
    if (fStdout != null)
    {
      return TEventReportingConfig.expandAttributes(fStdout, fEnv);
    }
    else
    {
      return null;
    }
  } //end getStdout()

  public void setStdout(String stdout)
  {
    fStdout = stdout;
  } //end setStdout(stdout)

  public String getStderr()
  {
    if (fStderr != null)
    {
      return TEventReportingConfig.expandAttributes(fStderr, fEnv);
    }
    else
    {
      return null;
    }
  } //end getStderr()

  public void setStderr(String stderr)
  {
    fStderr = stderr;
  } //end setStderr(stderr)

  public Collection getEnvironment()
  {
    return fEnvironment;
  } //end getEnvironment()

  public void addEnvironment(TProperty prop)
  {
    fEnvironment.add(prop);
    // Expanded only against entries added so far. After HOME=/opt, adding BIN=${HOME}/bin stores
    // /opt/bin. In the reverse order, ${HOME} stays literal unless a system property HOME exists.
    String value = TEventReportingConfig.expandAttributes(prop.getRawValue(), fEnv);
    fEnv.put(prop.getName(), value);
  } //end addEnvironment(prop)

  public String getEnv(String name)
  {
    return fEnv.getProperty(name);
  } //end getEnv(name)

  /**
   * Each name appears once, even when it was added repeatedly.
   */
  public Enumeration getEnvNames()
  {
    return fEnv.propertyNames();
  } //end getEnvNames()
} //end class TProcess
