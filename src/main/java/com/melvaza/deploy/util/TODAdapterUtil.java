package com.melvaza.deploy.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.xml.sax.InputSource;

/**
 * This is an utility class for use by adatper classes. 
 *
 */

public class TODAdapterUtil {
    /**
     * A generic method that checks the license for the execution of the input method code.
     * 
     * @param licenseItem the admin version of the license to be checked
     * @param licenseMethodName name of the method that checks for the license
     * @param className name of the class in which the licenseMethodName is present
     * @param parameterTypes the array of Class objects representing the parameter types of the
     * method to check the license
     * @param methodObj the object with which this method should be invoked
     * @param args the arguments for the method to check the license
     * @param errMsg the message to be displayed if license is invalid
     * @exception TInvalidLicenseException if the license is invalid or cannot be checked
     */
    public static void checkLicense(String licenseItem, String licenseMethodName,
            String className, Class[] parameterTypes, Object methodObj, Object[] args,
            String errMsg) {
        // Set the engine class object.
        String deploySvrEngineName = className;
        Class deploySvrEngine = null;
        try {
            deploySvrEngine = Class.forName(deploySvrEngineName);
        } catch (ClassNotFoundException e) {
            TLogUtil.logln(TLogUtil.SVR, "", "***ERROR - " + e.getMessage());
        }

        boolean isAllowed;

        //check the license
        try {
            if (deploySvrEngine != null) {
                Method isIdLicensedMethod = deploySvrEngine.getMethod(licenseMethodName,
                        parameterTypes);
                // The license method must return a Boolean, and methodObj may be null when that
                // method is static. Any reflective failure is logged and rethrown as
                // TInvalidLicenseException naming licenseItem, so the original cause appears only
                // in the log.
                Boolean isLicensed = (Boolean) isIdLicensedMethod.invoke(methodObj, args);
                isAllowed = isLicensed.booleanValue();

                if (!isAllowed) {
                    throw new TInvalidLicenseException(errMsg);
                }
            }
        } catch (NoSuchMethodException e) {
            TLogUtil.logln(TLogUtil.SVR, "", "***ERROR - " + e.getMessage());
            throw new TInvalidLicenseException("Error occurs in checking the license for "
                + licenseItem);
        } catch (IllegalAccessException e) {
            TLogUtil.logln(TLogUtil.SVR, "", "***ERROR - " + e.getMessage());
            throw new TInvalidLicenseException("Error occurs in checking the license for "
                + licenseItem);
        } catch (InvocationTargetException e) {
            TLogUtil.logln(TLogUtil.SVR, "", "***ERROR - " + e.getMessage());
            throw new TInvalidLicenseException("Error occurs in checking the license for "
                + licenseItem);
        }
    }

    /**
     *  Logs configuration to log file.
     * @param is an InputSource containing configuration
     * @param logger The Logger which the configuration will be logged to
     * @throws IOException if there's a problem reading configuration
     */
    public static void logConfiguration(InputSource is, Logger logger) throws IOException {
        // The configuration is read only when debug logging is enabled.
        if (logger != null && logger.isDebugEnabled()) {
            String config = inputSourceToString(is);
            logger.debug("Configuration begins ---:");
            logger.debug(System.getProperty("line.separator") + config);
            logger.debug("--- Configuration ends.");
        }
    }

    /**
     *  Reads configuration into a string.
     * @param is an InputSource containing configuration
     * @return the configuration as a String
     * @throws IOException if there's a problem reading configuration
     */
    public static String inputSourceToString(InputSource is) throws IOException {
        // Only the character stream is used, so an InputSource holding just a byte stream or
        // system id gives null. The consumed reader is closed and replaced by a StringReader over
        // the same text, so the InputSource can still be parsed afterwards.
        Reader rdr = is.getCharacterStream();

        if (rdr == null) {
            return null;
        }

        StringBuffer sb = new StringBuffer(1024);
        int c;

        while ((c = rdr.read()) != -1) {
            sb.append((char) c);
        }

        rdr.close();
        is.setCharacterStream(new StringReader(sb.toString()));
        
        return sb.toString();
    }
    
    /**
     * This method parses the input string for any of the word or pattern 
     * present in the input string array and returns true if any match is 
     * found
     * @param line string line to be parsed
     * @param errPatterns String array containing list of words/patterns 
     * to search for
     * @param logger reference to the logger to enable logging
     * @return <CODE>true</CODE>, if any of the word/patterns from the 
     * input string array is found
     * @throws Exception on empty input, empty pattern list or null logger
     */
    public static boolean parseForErrorPattern(String line, String[] errPatterns, Logger logger)
        throws Exception {
        // if the string is empty then throw
        if (null == line || line.trim().length() == 0 || line.trim().equals("")) {
            // A line that is empty after trimming is rejected, as are a null or empty pattern
            // array and a null logger, all with a plain Exception before any matching.
            throw new Exception("Null or Empty input string");
        }

        // if the pattern list is empty then throw
        if (null == errPatterns || errPatterns.length == 0) {
            throw new Exception("Null or Empty error patterns string array");
        }

        if (null == logger) {
            throw new Exception("Null or Invalid reference to the logger");
        }

        String strPatternString = "";

        /* Compile the pattern strings and check for the
         * occurrence of the pattern in the input string
         */
        int includePatternCount = errPatterns.length;
        logger.debug("The regex patterns received are:");

        // Each entry is a regular expression, not literal text, and entries are joined as
        // alternatives: {"ERROR", "fail(ed)?"} gives "(ERROR)|(fail(ed)?)". A null entry fails the
        // instanceof test and throws with its index. An invalid expression makes Pattern.compile
        // throw PatternSyntaxException.
        for (int count = 0; count < includePatternCount; count++) {
            if (!(errPatterns[count] instanceof String)) {
                throw new Exception("Invalid String object at index: " + count
                        + " of string array");
            }

            if (count == (includePatternCount - 1)) {
                strPatternString += ("(" + errPatterns[count].toString() + ")");
                logger.debug(errPatterns[count].toString());
            } else {
                strPatternString += ("(" + errPatterns[count].toString() + ")" + "|");
                logger.debug(errPatterns[count].toString() + ", ");
            }
        }

        Pattern pattern = null;
        Matcher matcher = null;

        //-- Compile the pattern
        pattern = Pattern.compile(strPatternString, Pattern.UNICODE_CASE);
        // UNICODE_CASE alone does not turn on case-insensitive matching, so the patterns match
        // case-sensitively. find() accepts a match anywhere in the line.
        matcher = pattern.matcher(line);

        if (matcher.find() == true) {
            logger.debug("The matched string is: " + matcher.group());
            pattern = null;
            matcher = null;

            return true;
        } else {
            return false;
        }
    }

    /**
     * This method parses the inputstream for any of the word or pattern 
     * present in the input string array and returns true if any match is 
     * found.
     * @param reader stream to be parsed
     * @param errPatterns String array containing list of words/patterns 
     * to search for
     * @param logger reference to the logger to enable logging
     * @return <CODE>true</CODE>, if any of the word/patterns from the 
     * input string array is found
     * @throws Exception on null reader, empty pattern list or null logger
     */
    public static boolean parseForErrorPattern(Reader reader,
                                               String[] errPatterns, 
                                               Logger logger)
                                               throws Exception{
        // Lines before the first match are logged at info. The matching line is logged at error
        // and reading stops there, so later lines are neither read nor logged. Blank lines are
        // skipped because the line version throws on them.
        if (null == reader){
            throw new Exception("Null or Empty reader stream");
        }

        // if the pattern list is empty then throw
        if (null == errPatterns || errPatterns.length == 0) {
            throw new Exception("Null or Empty error patterns string array");
        }

        if (null == logger) {
            throw new Exception("Null or Invalid reference to the logger");
        }

        String strPatternString = "";

        /* Compile the pattern strings and check for the
         * occurrence of the pattern in the input string
         */
        // The regular expression for all errPatterns is
        // "(p1)|(p2)|(p3)|(p4)...".

        int includePatternCount = errPatterns.length;

        for (int count = 0; count < includePatternCount; count++) {
            if (!(errPatterns[count] instanceof String)) {
                throw new Exception("Invalid String object at index: "
                                    + count + " of list");
            }

            if (count == (includePatternCount - 1)) {
                strPatternString += ("(" + errPatterns[count].toString() + ")");
            } else {
                strPatternString += ("(" + errPatterns[count].toString() + ")"
                        + "|");
            }
        }
        
        String line = null;
        // default to Execution Successful
        boolean isErrorFlg = false;
        
        BufferedReader bufferedReader = 
                                    new BufferedReader(reader);
        // The combined pattern is passed as a one-element array, so the line version wraps it once
        // more, e.g. "((ERROR)|(fail(ed)?))". It also logs that pattern at debug for every line
        // read.
        String[] tempPatternStringArray = {strPatternString};
        
        while((line = bufferedReader.readLine()) != null)
        {
            if (line.trim().length() != 0)
            {
                if (parseForErrorPattern(line,tempPatternStringArray,
                                            logger) && !isErrorFlg) {
                    isErrorFlg = true;
                    logger.error(line);
                      break;
                } else {
                    logger.info(line);
                }
            }
        }
        
        if (null != bufferedReader)
        {
            // Closing the BufferedReader also closes the caller's reader.
            bufferedReader.close();
            bufferedReader = null;
        }
        
        if (null != tempPatternStringArray)
        {
            tempPatternStringArray = null;
        }
        
        return isErrorFlg;
    }    
}
