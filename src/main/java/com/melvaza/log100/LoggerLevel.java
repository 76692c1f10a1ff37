package com.melvaza.log100;

/**
 * Representation of a Logger Level.  This shields applications from
 * underlying loggerImplementation specific Level objects, like Log4j
 * org.apache.log4j.Level.
 */

public class LoggerLevel implements Comparable
{
    /**
     * Linear scale in which higher is more verbose. DEBUG (5) compares greater than WARN (3), and
     * OFF is the lowest at 0.
     */
    public static final int ALL_INT = 6;
    public static final int DEBUG_INT = 5;
    public static final int INFO_INT = 4;
    public static final int WARN_INT = 3;
    public static final int ERROR_INT = 2;
    public static final int FATAL_INT = 1;
    public static final int OFF_INT = 0;

    public static final String ALL_STRING = "ALL";
    public static final String DEBUG_STRING = "DEBUG";
    public static final String INFO_STRING = "INFO";
    public static final String WARN_STRING = "WARN";
    public static final String ERROR_STRING = "ERROR";
    public static final String FATAL_STRING = "FATAL";
    public static final String OFF_STRING = "OFF";

    public static final LoggerLevel ALL = new LoggerLevel (ALL_INT, ALL_STRING);
    public static final LoggerLevel DEBUG = new LoggerLevel (DEBUG_INT, DEBUG_STRING);
    public static final LoggerLevel INFO = new LoggerLevel (INFO_INT, INFO_STRING);
    public static final LoggerLevel WARN = new LoggerLevel (WARN_INT, WARN_STRING);
    public static final LoggerLevel ERROR = new LoggerLevel (ERROR_INT, ERROR_STRING);
    public static final LoggerLevel FATAL = new LoggerLevel (FATAL_INT, FATAL_STRING);
    public static final LoggerLevel OFF = new LoggerLevel (OFF_INT, OFF_STRING);

    /**
     * Only this value takes part in comparison and equality; fString is used only for display.
     */
    private int fLevelInt;
    private String fString;

    /**
     * Constructor
     * @param levelInt For comparison between levels, this is a linear scale,
     * greater values mean more verbose. OFF is 0, FATAL is 1 etc.
     * @param string the human readable string identifier to be used
     * in child logger class
     */
    public LoggerLevel (int levelInt, String string)
    {
        fLevelInt = levelInt;
        fString = string;
    }

    //-----------------------------------------------------------------------------
    /**
     * Compare Two LoggerLevels for equality. Does an integer comparison between
     * the two levels index values.
     * @param obj Object to comapre
     * @return true if obj is a LoggerLevel with an equal integer index value
     */
    public boolean equals (Object obj)
    {
        // Two levels built with the same int but different names are equal. A null or a
        // non-LoggerLevel argument gives false, because compareTo returns 1 for it.
        return (this.compareTo (obj) == 0);
    }

    //-----------------------------------------------------------------------------
    /**
     * Compare Two LoggerLevels. Does an integer comparison between the two levels
     * index values.
     * Implements Comparable Interface.
     * @param obj Object to comapre
     * @return 0 if obj equals this Object or it has an equal integer index
     * value, greater than 0 if this level is more verbose that obj, less than 0
     * if this level is less verbose than obj, or 1 if obj is not an instance of
     * LoggerLevel
     */
    public int compareTo (Object obj)
    {
        if (obj instanceof LoggerLevel)
        {
            // Yields -1, 0 or 1. For example, INFO against ERROR gives 1 because 4 > 2.
            return new Integer (this.fLevelInt).compareTo
                   (new Integer (((LoggerLevel) obj).fLevelInt));
        }
        // Also reached for null, since null is never an instance of LoggerLevel.
        return 1;
    }

    //-----------------------------------------------------------------------------
    /**
     * Used to convert the LoggerLevel to a underlying level string representation.
     * @return the String name of the LoggerLevel.
     */
    public String toString ()
    {
        return fString;
    }

    //-----------------------------------------------------------------------------
    /**
     * Used to convert the LoggerLevel to an integer value index.
     * @return int index where greater values are more verbose
     */
    public int toInt ()
    {
        return fLevelInt;
    }
}
