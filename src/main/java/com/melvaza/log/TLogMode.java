/*
 * Log levels built as bitmasks of TLogClass flags, where each level adds one more class to the one
 * before, plus a lookup of their padded display names.
 */
package com.melvaza.log;

public class TLogMode
{
    public final static int MODE_ERROR		= TLogClass.CLASS_CRITICAL |
    							  TLogClass.CLASS_ERROR;
    /**
     * 0x01 | 0x02 | 0x04 gives 0x07, so a writer testing mode & class drops INFO (0x08), since
     * 0x07 & 0x08 is 0.
     */
    public final static int MODE_NORMAL		= TLogClass.CLASS_CRITICAL |
    							  TLogClass.CLASS_ERROR    |
    							  TLogClass.CLASS_WARNING;
    public final static int MODE_VERBOSE	= TLogClass.CLASS_CRITICAL |
    							  TLogClass.CLASS_ERROR    |
    							  TLogClass.CLASS_WARNING  |
    							  TLogClass.CLASS_INFO;
    public final static int MODE_DEBUG		= TLogClass.CLASS_CRITICAL |
	     			          TLogClass.CLASS_ERROR    |
    				          TLogClass.CLASS_WARNING  |
    				          TLogClass.CLASS_INFO     |
    				          TLogClass.CLASS_DEBUG;

    public static String toString(int modeID)
    {
	String modeStr = "";
	// Only the four exact masks match; a mix such as 0x05 falls to NOT RECOGNIZED, and matched
	// names are padded to eight characters.
	switch (modeID) {
	  case MODE_ERROR:
	    modeStr = "ERROR   ";
	    break;
	  case MODE_NORMAL:
	    modeStr = "NORMAL  ";
	    break;
	  case MODE_VERBOSE:
	    modeStr = "VERBOSE ";
	    break;
	  case MODE_DEBUG:
	    modeStr = "DEBUG   ";
	    break;
	  default:
	    modeStr = "NOT RECOGNIZED";
	    break;
	}

	return modeStr;
    }

}
