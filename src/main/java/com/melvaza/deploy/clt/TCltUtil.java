/*
 * Thin helpers that send log text to the shared log utility under its CLT category, plus a trimmer
 * for a trailing XML suffix.
 */
package com.melvaza.deploy.clt;

import com.melvaza.deploy.util.TLogUtil;

public class TCltUtil {
    
    public static final String kIwodcmdFlag    = "-iwodcmd" ;
    public static final String kXMLSuffix      = ".xml";
    
    public static void log( String msgline ) {
        TLogUtil.log(TLogUtil.CLT, msgline);
    }
    public static void logln( String msgline ) {
        TLogUtil.logln(TLogUtil.CLT, msgline);
    }
    public static void logBln( String msgline ) {
        TLogUtil.logBln(TLogUtil.CLT, msgline);
    }
    
    /* utility method
     * Strip trailing ".xml" if present
     */
    public static String stripXmlSuffix(String inStr) {
        String outStr = inStr;
        // Case-sensitive and only at the end: "dir1/mysubscr.xml" becomes "dir1/mysubscr", while
        // "a.XML" is returned unchanged.
        if (inStr.endsWith(kXMLSuffix)) {
            int iXML = inStr.lastIndexOf(kXMLSuffix);
            outStr = inStr.substring(0,iXML);
        }
        return outStr;
    }
}
