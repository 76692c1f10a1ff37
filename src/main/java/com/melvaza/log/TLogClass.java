package com.melvaza.log;

/**
 * <b>TLogClass</b> is a class that defines constants representing the types of message classes
 * utilized by clt05 classes to describe a log message's level of seriousness.
 */
public class TLogClass
{
    /**
     * Each class is a single bit, so modes can combine them with |. For example, MODE_NORMAL is
     * 0x01|0x02|0x04.
     */
    public static final int CLASS_CRITICAL = 0x00000001;
    public static final int CLASS_ERROR    = 0x00000002;
    public static final int CLASS_WARNING  = 0x00000004;
    public static final int CLASS_INFO     = 0x00000008;
    public static final int CLASS_DEBUG    = 0x00000010;

	/**
	 * Return the program readable string representation defined by
	 * the integer parameter identifying the log class.
	 */
    public static String toString(int classID)
    {
		String classStr = "";

		// Matches only single class values. A combined mask such as 0x03 gives NOT RECOGNIZED.
		// Labels are padded to nine characters.
		switch (classID)
		{
		  case 0x01:
			classStr = "CRITICAL ";
		    break;
		  case 0x02:
			classStr = "ERROR    ";
		    break;
		  case 0x04:
			classStr = "WARNING  ";
		    break;
		  case 0x08:
			classStr = "INFO     ";
		    break;
		  case 0x10:
			classStr = "DEBUG    ";
		    break;
		  default:
		    classStr = "NOT RECOGNIZED";
		    break;
		}

		return classStr;
    }

}
