/*
 * Loads a properties file once from the etc folder under a given home directory, then uses regular
 * expressions stored in it to pull one capture group out of input strings. The property-name form
 * of getMatchedString reads the loaded Properties directly, so it relies on loadAdapterProperties
 * having run first; useAdpProp reports whether a non-empty set was loaded.
 */
package com.melvaza.od.adapter.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class AdapterPropertyHelper {
    public static final String kAdpCfgPropFile = "adpcfg.properties";
    public static final String kAdpCvsUpdatePattern = "adp.cvs.update.pattern";
    public static final String kAdpCvsUpdateGroupNum = "adp.cvs.update.groupnum";
    public static final String kAdpCvsDeletePattern = "adp.cvs.delete.pattern";
    public static final String kAdpCvsDeleteGroupNum = "adp.cvs.delete.groupnum";
    
    private static Properties fAdpCfgProperties = null;
    private static boolean fLoaded = false;
    
    public static void loadAdapterProperties(final String odHome, final Logger logger) {
        if (fLoaded) {
            return;
        }
        
        // With odHome "/opt/od" on Unix this gives "/opt/od/etc/adpcfg.properties".
        String adpPropFile = new StringBuffer()
            .append(odHome)
            .append(File.separator)
            .append("etc")
            .append(File.separator)
            .append(kAdpCfgPropFile)
            .toString();
        
        try {
            FileInputStream propertyFile = new FileInputStream(adpPropFile);
            fAdpCfgProperties = new Properties();
            fAdpCfgProperties.load(propertyFile);
        } catch (FileNotFoundException e) {
            logger.error(e);
            logger.debug("Exception stacktrace: ", e);
            fAdpCfgProperties = null;
        } catch (IOException e) {
            logger.error(e);
            logger.debug("Exception stacktrace: ", e);
            fAdpCfgProperties = null;
        }
        
        // Set even after a failed load, so a missing or unreadable file is not retried and
        // useAdpProp stays false.
        fLoaded = true;
    }
    
    public static boolean useAdpProp() {
        return (fLoaded && fAdpCfgProperties != null && !fAdpCfgProperties.isEmpty());
    }
    
    public static String getMatchedString(final String patternPropName, final String groupNumPropName, final String stringToMatch, final Logger logger) {
        String pattern = fAdpCfgProperties.getProperty(patternPropName);
        String groupNumValue = fAdpCfgProperties.getProperty(groupNumPropName);
        if (pattern != null && pattern.length() > 0) {
            // If the group number is missing or not an integer, the error is logged and group 0 is
            // used, which returns the whole matched string.
            int groupNumInt = 0;
            try {
                groupNumInt = Integer.parseInt(groupNumValue);
            } catch (Exception e) {
                logger.error(e);
                logger.debug("Exception stacktrace: ", e);
            }
            return getMatchedString(pattern, groupNumInt, stringToMatch);
        } else {
            return null;
        }
    }
    
    public static String getMatchedString(final String pattern, final int groupNum, final String stringToMatch) {
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(stringToMatch);
        // matches() needs the whole string to match, not just a substring: for pattern
        // "(\w+)-(\d+)" with group 2, "abc-42" yields "42" but "x abc-42" yields null.
        if (m.matches()) {
            // A group number above the pattern's group count makes Matcher.group throw
            // IndexOutOfBoundsException.
            return m.group(groupNum);
        }
        return null;
    }
}
