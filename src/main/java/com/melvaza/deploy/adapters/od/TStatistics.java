/*
 * Slots of the statistics array that iwdeploy.doIwstats copies, index for index, into the caller's
 * double array.
 */
package com.melvaza.deploy.adapters.od;

public interface TStatistics
{
  // Static ints for indexing into the statistics array.
  public static final int DIRGETS       = 0;
  public static final int FILEGETS      = 1;
  public static final int LINKGETS      = 2;
  public static final int DIRDELETES    = 3;
  public static final int FILEDELETES	  = 4;
  public static final int LINKDELETES	  = 5;
  public static final int TOTALBYTES	  = 6;
}
