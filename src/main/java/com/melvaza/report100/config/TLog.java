package com.melvaza.report100.config;

import java.io.File;

/**
 * State for keeping track of event reporting configuration log files.
 */
public class TLog extends TNamedObject
{
  //***************************************************
  //Class Data
  //---------------------------------------------------
  public static final String kStdout = "stdout";
  public static final String kStderr = "stderr";

  //***************************************************
  //Private Data
  //---------------------------------------------------
  private String fPath;
  /**
   * Appending is the default.
   */
  private String fEncoding = null;
  private boolean fAppend = true;


  //================================================
  //Methods
  //------------------------------------------------

  public TLog()
  {
  } //end Constructor

  public TLog(String name, String path)
  {
    super(name);
    fPath = TEventReportingConfig.expandAttributes(path);
  } //end Constructor

  public TLog(String name, File path)
  {
    super(name);
    // A File path is stored as given, without expanding ${...} attributes, unlike the String
    // forms.
    fPath = path.getPath();
  } //end Constructor

  /**
   * Gets file system path for this log. Returns null if no path was set.
   *
   * @return file system path for this log
   */ 
  public String getPath()
  {
    return fPath;
  } //end getPath()
  
  public void setPath(String path)
  {
    fPath = TEventReportingConfig.expandAttributes(path);
  } //end setPath(path)

  public void setPath(File path)
  {
    fPath = path.getPath();
  } //end setPath(path)

  public String getEncoding()
  {
    return fEncoding;
  } //end getEncoding()

  public void setEncoding(String encoding)
  {
    fEncoding = encoding;
  } //end setEncoding(encoding)

  public boolean isAppend()
  {
    return fAppend;
  } //end isAppend()

  public void setAppend(boolean append)
  {
    fAppend = append;
  } //end setAppend(append)

  public boolean isStdout()
  {
    // The match is case-insensitive, so 'STDOUT' also counts. A null path matches neither stream.
    return kStdout.equalsIgnoreCase(fPath);
  } //end isStdout()

  public boolean isStderr()
  {
    return kStderr.equalsIgnoreCase(fPath);
  } //end isStderr()
  
  public boolean canClose()
  {
    // The standard streams are never closed, while any other path, including null, may be.
    return !isStdout() && !isStderr();
  } //end canClose()
  
} //class TLog
