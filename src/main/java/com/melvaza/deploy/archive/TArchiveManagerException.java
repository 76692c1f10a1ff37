package com.melvaza.deploy.archive;

/**
 * Exception class for Archive Manager.
 * It's used as a wrapper for other exceptions coming back from the code.
 */
@SuppressWarnings("serial")
public class TArchiveManagerException extends Exception
{
  /**
   * Type codes that identify where an error came from. Nothing in this class stores or reads them.
   */
  public static final int  TYPE_INTERNAL              = 1;
  public static final int  TYPE_ARCHIVAL_DB           = 2;
  public static final int  TYPE_TEAMSITE              = 3;

  /**
   * This is the only constructor, so every instance wraps a cause.
   */
  public TArchiveManagerException(String text, Throwable cause)
  {
    super(text, cause);    
  }
}
