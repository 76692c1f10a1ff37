package com.melvaza.deploy.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Utility class for general functionality.
 *
 */
public class TOdUtil {

    /**
     * Resolved once when the class loads, so it follows the platform the code runs on.
     */
    public static final String LINE_SEPARATOR = System.getProperty("line.separator");

    /**
     * fgServerTzOffset must stay in step with fgServerTz. setServerTimeZone updates both. It is
     * the raw offset, so daylight saving time is not included.
     */
    public static TimeZone fgServerTz = TimeZone.getDefault();
    public static int fgServerTzOffset = fgServerTz.getRawOffset();
    /**
     * Starts as null until one of the setServerLocale methods or setDefaultServerLocale runs.
     */
    public static java.util.Locale fgServerLocale = null;
    public static String fgServerLocaleStr = null;
    public static String fgServerGMTStr = null;

    /**
     * propertiesToString turns a Properties object to a String. Format is based on Properties.store()
     * @param props the Properties object to convert
     * @return String representation of the passed in Properties. Returns null if there are any IO problems.
     */
    public static String propertiesToString (Properties props) {
        ByteArrayOutputStream byteArrOut = new ByteArrayOutputStream();
        try {
            // store writes a comment line and a timestamp line ahead of the entries, so two calls
            // on equal Properties give different strings.
            props.store( byteArrOut, "session properties");  // throws IOException
        }
        catch (IOException e) {
            return null;
        }

        // Turn the ByteArrayOutputStream into a String... see API Javadoc for ByteArrayOutputStream
        String attrStr = new String(byteArrOut.toByteArray());
        return attrStr;
    }

    /**
     * Utility to create a Properties object from a String representation. Uses Properties.load() to do the resulting
     * conversion from String to object.
     *
     * Note the String parameter is only being read  from, in the interest of thread safety we do not lock it,
     * nor do we worry about what other user might do to the String.
     *
     * @param propsStr String representation of the Properties object
     * @return Properties object class instance
     */
    public static Properties stringToProperties (String propsStr) {
        if (propsStr == null)
            return null;

        // Meant to read the output of propertiesToString. A null input gives null rather than an
        // empty Properties.
        ByteArrayInputStream bais = new ByteArrayInputStream (propsStr.getBytes());
        Properties  attrs = new Properties();
        try {
            attrs.load(bais);
        }
        catch (IOException e) {
            return null;
        }
        return attrs;
    }

    /**
     * Given a host and domain name, return the short name of the host.   This method
     * contains the heuristics to determine whether the input string is in fact
     * "in" IP format, and if so, leave it as the short name.
     */
    public static String getShortHostName(String inHostName)
    {
        // Null gives "" and never null. An empty string also comes back as "", because it has no
        // tokens.
        if (inHostName==null)
            return "";

        int tokenCount = 0;
        boolean gotAlpha = false;
        StringTokenizer st = new StringTokenizer(inHostName, ".", false);
        while (st.hasMoreTokens()) {
            String token = st.nextToken();
            Integer tokenInt;
            try {
                // A signed token such as "-1" parses, then fails the range check below, so the
                // input is treated as a name.
                tokenInt = new Integer(token);
            }
            catch (NumberFormatException FE) {
                gotAlpha = true;
                break;
            }

            // A token outside 0..255 cannot be part of an IP address, so treat it as a name.
            if (tokenInt.intValue() < 0 || tokenInt.intValue() > 255) {
                gotAlpha = true;
                break;
            }

            tokenCount++;
        }

        // A IP address should have exactly 4 tokens, all numeric
        if (! gotAlpha && tokenCount != 4) {
            gotAlpha = true;          // it's not an IP address
        }

        // Process the string only if it is not an IP address
        String shortHostName = inHostName;
        if (gotAlpha) {
            st = new StringTokenizer(inHostName, ".", false);
            if (st.hasMoreTokens()) {
                shortHostName = st.nextToken();
            }
        }


        return shortHostName;
    }

    /**
     * Given a String of key=value lines delimited by \n, convert its contents to
     * a Hashtable.   Lines without a value are skipped, and '=' characters appearing
     * within the value are not discarded.   Returns null if no entries were found.
     */
    public static Dictionary propertiesStringToDictionary(String propString)
    {
        if (propString == null || propString == "")
            return null;

        Dictionary dict = new Hashtable(5);

        // Empty lines are dropped by the tokenizer. A line with no '=', or with nothing after it,
        // has no value and is skipped.
        StringTokenizer lineTok = new StringTokenizer(propString, "\n");
        while (lineTok.hasMoreTokens()) {
            // for each key/value pair
            String kvPair = lineTok.nextToken();

            // Runs of '=' act as one delimiter, and leading or trailing '=' are dropped. "a=b=c"
            // gives key "a", value "b=c". Only the parts after the second '=' are trimmed.
            StringTokenizer tok = new StringTokenizer(kvPair, "=");
            String key = null;
            String value = null;

            while (tok.hasMoreTokens()) {
                if (key == null) {
                    key = tok.nextToken();
                }
                else if (value == null) {
                    value = tok.nextToken();
                }
                else {
                    value += "=";
                    value += tok.nextToken().trim();
                }
            }

            // Duplicate keys keep the last value.
            if (key != null  &&  value != null)
                dict.put(key, value);
        }   // for each key/value pair


        // Callers get null, not an empty Dictionary, when no line had both key and value.
        if ( dict.isEmpty() ) {
            dict = null;
        }

        return dict;
    }

    /**
     * Put Vector entries as lines into a StringBuffer.
     */
     public static String vecToPropertiesString (Vector keyValuePairsVec)
    {
        if (keyValuePairsVec == null) {
            return null;
        }

        int kvPairSize = keyValuePairsVec.size();
        StringBuffer buf = new StringBuffer();

        // let's get the entries inside the vector and put 'em into the StringBuffer
        for (int iX = 0; iX < kvPairSize; iX ++)
        {
            // Every element must be a String, or the cast throws ClassCastException.
            String keyValuePairStr = (String) keyValuePairsVec.elementAt(iX);

            // Each entry, including the last, ends in "\n", so the result feeds
            // propertiesStringToDictionary. An empty Vector gives "".
            buf.append(keyValuePairStr).append("\n");

        }   // let's get the entries inside the vector and put 'em into the StringBuffer

        return buf.toString();

    }

    /**
    * Convert a Properties string to a Vector
    *
    * Some values contain \n inside them and others do not. In order to make it
    * work for both, the caller passes in a separateStr to separate the properties string.
    */
    public static Vector propertiesStringToVector(String propString, String separateStr)
    {
        if (propString == null || propString == "")
            return new Vector(0);

        Vector vec = new Vector();

        // for each key/value pair
        StringTokenizer lineTok = new StringTokenizer(propString, separateStr);
        while (lineTok.hasMoreTokens()) {
            String kvPair = lineTok.nextToken();
            vec.add(kvPair);
        }

        return vec;
    }

    public static void setServerTimeZone(TimeZone tz)
    {
        fgServerTz = tz;
        // Raw offset only. getGMTString adds the daylight hour itself.
        fgServerTzOffset = tz.getRawOffset();
    }

    public static void setServerTimeZone(String tzName)
    {
        // An unknown ID gives the GMT zone instead of failing.
        setServerTimeZone(TimeZone.getTimeZone(tzName));
    }

    public static TimeZone getServerTimeZone()
    {
        return fgServerTz;
    }

    public static int getServerTimeZoneOffset()
    {
        return fgServerTzOffset;
    }

    /**
     * Long display name of the server time zone in the server locale, taking
     * daylight saving time at the current moment into account.
     */
    public static String getServerTimeZoneDisplayName()
    {
        // fgServerLocale must be set first.
        return fgServerTz.getDisplayName(fgServerTz.inDaylightTime(new Date()), TimeZone.LONG, fgServerLocale);
    }

    public static void setDefaultServerTimeZone()
    {
        setServerTimeZone(TimeZone.getDefault());
    }

    public static void setServerLocale(Locale loc)
    {
        fgServerLocale = loc;
    }

    /**
     * Set the server locale from a string such as "en_US" or "en_US_variant".
     */
    public static void setServerLocale(String loc)
    {
        // loc must not be null. Tokens after the third are ignored, so "en_US_x_y" uses variant
        // "x".
        StringTokenizer tok = new StringTokenizer(loc, "_");
        String language = null;
        String country = null;
        String variant = null;

        while (tok.hasMoreTokens()) {
            String nxtTok = tok.nextToken();
            if (language == null) {
                language = nxtTok;
            }
            else if (country == null) {
                country = nxtTok;
            }
            else if (variant == null) {
                variant = nxtTok;
            }
            else {
                break;
            }
        }

        setServerLocale(language, country, variant);
    }

    /**
     * Set the server locale from its parts.   Falls back to the default locale
     * when language or country is missing.
     */
    public static void setServerLocale(String language, String country, String variant)
    {
        // A language alone, e.g. "en", has no country, so the default locale is used rather than a
        // language-only locale.
        if (language != null && country != null && variant != null)
            fgServerLocale = new Locale(language, country, variant);
        else if (language != null && country != null)
            fgServerLocale = new Locale(language, country);
        else
            fgServerLocale = Locale.getDefault();
    }

    public static void setDefaultServerLocale()
    {
        setServerLocale(Locale.getDefault());
    }

    public static Locale getServerLocale()
    {
        return fgServerLocale;
    }

    /**
     * Offset of the server time zone at the given time, formatted as "+hh:mm"
     * with the given prefix.
     */
    public static String getGMTString(Date time, String GMT)
    {
        TimeZone stz = getServerTimeZone();
        // Raw offset plus one hour when daylight saving time is in effect at the given time.
        return convertToHours(getServerTimeZoneOffset(), stz.inDaylightTime(time), GMT);
    }

    /**
     * Convert an offset in milliseconds to a "+hh:mm" / "-hh:mm" string, adding an
     * hour when daylight saving time is in effect.
     */
    static String convertToHours(int time, boolean isDST, String GMT)
    {
        BigDecimal n = BigDecimal.valueOf(time);
        n = n.setScale(10);
        // Milliseconds to hours, kept to ten decimal places. 19800000 ms / 3600000 = 5.5, giving
        // "+05:30".
        n = n.divide(BigDecimal.valueOf(3600000L), BigDecimal.ROUND_DOWN);
        if (isDST)
            n = n.add(new BigDecimal("1"));

        int val = n.intValue();
        float remainder = n.subtract(BigDecimal.valueOf(val)).floatValue();
        int remInMinutes = (int) (60.0F * remainder);

        boolean isNegative = false;
        // For -5.5 hours, val is -5 and remInMinutes is -30. Both are flipped here and the sign is
        // written once, giving "-05:30".
        if (val < 0) {
            val *= -1;
            remInMinutes *= -1;
            isNegative = true;
        }

        StringBuffer myResult = new StringBuffer();
        if (GMT != null)
            myResult.append(GMT);

        if (!isNegative)
            myResult.append("+");
        else
            myResult.append("-");

        // Pads to two digits, so 5 hours becomes "05".
        if (val < 10)
            myResult.append("0");
        myResult.append(Integer.toString(val) + ":");

        if (remInMinutes < 10)
            myResult.append("0");
        myResult.append(Integer.toString(remInMinutes));

        return myResult.toString();
    }

    /**
     * Resolve "." and ".." segments in a path and rebuild it with the platform
     * separator.   Drive letters and UNC server/share prefixes are kept.   If ".."
     * climbs above the root, "INVALID_PATH:" followed by the input is returned.
     */
    public static String replaceRelativePath(String str)
    {
        char separatorChar = File.separatorChar;
        int strStartNdx = 0;
        int minListSize = 0;
        boolean hasDriveLetter = false;
        boolean hasUNCPath = false;
        boolean isAbsolute = false;
        boolean error = false;
        LinkedList pathList = new LinkedList();

        // "C:\a\.\b\..\c" keeps "C:" as the first list entry. The separator after it makes the
        // path absolute, and the result is "C:" + sep + "a" + sep + "c". str must not be null.
        if (str.length() > 1 && str.charAt(1) == ':' && Character.isLetter(str.charAt(0))) {
            // drive letter
            pathList.add(str.substring(0, 2).toUpperCase());
            hasDriveLetter = true;
            strStartNdx = 2;
            minListSize = 1;
        }
        else if (str.startsWith("\\\\") || str.startsWith("//")) {
            // UNC path: server and share must both be present
            StringTokenizer tok = new StringTokenizer(str, "/\\");
            if (tok.hasMoreTokens()) {
                String s = tok.nextToken();
                if (tok.hasMoreTokens()) {
                    String t = tok.nextToken();
                    pathList.add(s);
                    pathList.add(t);
                    hasUNCPath = true;
                    String tmp = str.replace('/', '\\');
                    // Index of the separator after the share name, e.g. 12 in "\\srv\share\x".
                    // With no third separator this is -1, and only server and share are kept.
                    strStartNdx = tmp.indexOf('\\', tmp.indexOf('\\', 2) + 1);
                    minListSize = 2;
                }
                else {
                    // A UNC prefix without both server and share, e.g. "//srv", is reported as
                    // invalid.
                    error = true;
                }
            }
            else {
                error = true;
            }
        }

        if (strStartNdx >= 0 && strStartNdx < str.length()) {
            if (str.charAt(strStartNdx) == '/' || str.charAt(strStartNdx) == '\\')
                isAbsolute = true;

            StringTokenizer tok = new StringTokenizer(str.substring(strStartNdx), "/\\");
            while (!error && tok.hasMoreTokens()) {
                String s = tok.nextToken();
                if (s.equals("."))
                    continue;
                if (s.equals("..")) {
                    // minListSize keeps ".." from removing the drive letter or the server and
                    // share. In a relative path, ".." with nothing before it, as in "a/../..", is
                    // an error.
                    if (pathList.size() > minListSize)
                        pathList.removeLast();
                    else
                        error = true;
                    continue;
                }
                pathList.add(s);
            }
        }

        StringBuffer buf = new StringBuffer();
        if (error) {
            // The input is echoed unchanged after the marker, so callers can show it.
            buf.append("INVALID_PATH:");
            buf.append(str);
        }
        else {
            if (hasUNCPath && pathList.size() >= 2) {
                // The output uses the platform separator whatever the input used.
                buf.append(separatorChar);
                buf.append(separatorChar);
                buf.append((String) pathList.removeFirst());
                buf.append(separatorChar);
                buf.append((String) pathList.removeFirst());
            }
            if (hasDriveLetter && pathList.size() >= 1)
                buf.append((String) pathList.removeFirst());
            if (isAbsolute)
                buf.append(separatorChar);
            while (pathList.size() > 0) {
                buf.append((String) pathList.removeFirst());
                if (pathList.size() > 0)
                    buf.append(separatorChar);
            }
        }

        return buf.toString();
    }

    /**
     * Format a number with a DecimalFormat pattern and put the prefix in front of it.
     */
    public static String makeFormattedIntegerString(String prefix, String pattern, int number)
    {
        StringBuffer buf = new StringBuffer();
        // An invalid pattern makes DecimalFormat throw IllegalArgumentException. Prefix "N",
        // pattern "000" and 7 give "N007".
        DecimalFormat myFormatter = new DecimalFormat(pattern);
        buf.append(prefix);
        buf.append(myFormatter.format(number));
        return buf.toString();
    }


    /**
     * For Test purposes
     */
    public static void testGetShortHostName()
    {
        String inHostName;
        String outHostName;

        inHostName = "testhost1.corp.example";
        System.out.println("inhostName: " + inHostName);
        outHostName = getShortHostName(inHostName);
        System.out.println("outhostName: " + outHostName);
        System.out.println();

        inHostName = "workstation";
        System.out.println("inhostName: " + inHostName);
        outHostName = getShortHostName(inHostName);
        System.out.println("outhostName: " + outHostName);
        System.out.println();

        inHostName = "10.0.41.24";
        System.out.println("inhostName: " + inHostName);
        outHostName = getShortHostName(inHostName);
        System.out.println("outhostName: " + outHostName);
        System.out.println();

        inHostName = "11.22.33";
        System.out.println("inhostName: " + inHostName);
        outHostName = getShortHostName(inHostName);
        System.out.println("outhostName: " + outHostName);
        System.out.println();

        inHostName = "11.22.33.44.55";
        System.out.println("inhostName: " + inHostName);
        outHostName = getShortHostName(inHostName);
        System.out.println("outhostName: " + outHostName);
        System.out.println();
    }

    /**
     * For Test purposes
     */
    public static void testVecToProperties()
    {
        //add some keys to a "keyValuePairsVec" then convert it to a Dictionary
        Vector vec = new Vector(3);
        vec.add("keyA=valueA");
        // Keys and values containing spaces are kept as they are, because only "\n" and "=" split
        // the string.
        vec.add("keyWithSpace B=valueWithSpace B");
        vec.add("keyC=C:\\Program Files\\OD");
        vec.add("keyD=/space2/OD/stuff");
        System.out.println("keyValuePairsVec: " + vec.toString());

        //convert keyValuePairsVector to a Dictionary
        System.out.println("call TOdUtil.vecToPropertiesString(vec)");
        String kvPair = vecToPropertiesString(vec);
        System.out.println("kvPair string: '" + kvPair.toString() + "'");

        System.out.println("call TOdUtil.propertiesStringToDictionary(vec)");
        // Not null here, because every line has a key and a value.
        Dictionary dict = propertiesStringToDictionary(kvPair);

        System.out.println("testVecProperties: dict = '" + dict.toString() + "'");


        System.out.println("Dictionary object: ");
        for ( Enumeration keys = dict.keys(); keys.hasMoreElements(); ) {
            String key = (String) keys.nextElement();
            String value = (String) dict.get(key);
            System.out.println("Key: " + key + ", value: " + value);
        }         //print out the dict
    }

    /**
     * Compare two version strings. Returns 0 if the versions are the same, 1 if the first version is higher, and -1
     * if the first version is lower
     * @param version1 Version number to be compared to the second version number.
     * @param version2 Version number that the first version number is compared to.
     * @return int an integer indicating if the two version numbers are the same, or which version number is more recent.
     * @exception IllegalArgumentException occurs when a parsing of a token to an integer fails.
     */
    public static int versionCompare(String version1, String version2)
        throws IllegalArgumentException {

        StringTokenizer st1 = new StringTokenizer(version1, ".", false);
        StringTokenizer st2 = new StringTokenizer(version2, ".", false);
        while (st1.hasMoreTokens() || st2.hasMoreTokens()) {
            // A missing token counts as 0, so "1.2" equals "1.2.0". Tokens compare as numbers, so
            // "1.10" is greater than "1.9".
            String token1 = st1.hasMoreTokens() ? st1.nextToken() : "0";
            String token2 = st2.hasMoreTokens() ? st2.nextToken() : "0";
            Integer tokenInt1 = null, tokenInt2 = null;
            try {
                tokenInt1 = new Integer(token1);
                tokenInt2 = new Integer(token2);
            }
            catch (NumberFormatException FE) {
                IllegalArgumentException e1 = new IllegalArgumentException();
                throw e1;
            }

            if (tokenInt1.intValue() == tokenInt2.intValue()) // 0 for a match.
                continue;                                     // look at the next token.
            if (tokenInt1.intValue() > tokenInt2.intValue())
                return 1;
            if (tokenInt1.intValue() < tokenInt2.intValue())
                return -1;
        }
        return 0;
    }

    /**
     * Little utility function to pick off the last index of the last (forward or backward)
     * slash.
     */
    private static int lastIndexOfDelim(String depstr)
    {
        if (depstr == null)
            return -1;

        // Both separators are searched, so mixed paths work. "a/b\c" splits at the backslash.
        int lastidxForward = depstr.lastIndexOf("/");
        int lastidxBackward = depstr.lastIndexOf("\\");
        if (lastidxForward == -1 && lastidxBackward == -1) {
            return -1;
        }

        if (lastidxForward > lastidxBackward)
            return lastidxForward;
        else
            return lastidxBackward;
    }

    /**
     * Substring after the last forward or backward slash that delimits the
     * directory hierarchy.   If the string contains no slashes, the original
     * string is returned.
     */
    public static String getName(String depArg)
    {
        if (depArg == null)
            return null;

        try {
            int lastidx = lastIndexOfDelim(depArg);
            if (lastidx == -1)
                return depArg;

            // A trailing separator gives "" as the name.
            String name = depArg.substring(lastidx+1);
            return name;
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * Strip the name portion from a deployment argument.   If the passed in string
     * does not contain structure, return null.
     */
    public static String getSubdir(String depArg)
    {
        if (depArg == null)
            return null;

        try {
            int lastidx = lastIndexOfDelim(depArg);
            if (lastidx == -1)
                return null;

            // "/x" gives "" here, not null. Null only means no separator at all.
            String subdir = depArg.substring( 0, lastidx );
            return subdir;
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * Given a delimited string containing name value pairs, with = interposed,
     * extract all the values from the string, and store it in a HashMap.
     *
     * @param parameter a string containing name = value smooshed together
     * @param delimiter a delimiter string, such as "\r\n" or "\r"
     * @return the Map containing our parameters properly parsed.
     */
    public static Map processParameter(String parameter, String delimiter)
        {
            Map returnMap = new HashMap();
            StringTokenizer tokenizer1 = new StringTokenizer(parameter, delimiter);

            while (tokenizer1.hasMoreTokens())
                {
                    String token = tokenizer1.nextToken();

                    // Unlike propertiesStringToDictionary, a name without a value is kept with "",
                    // and names and values are trimmed. A leading '=' is dropped, so "=x" gives
                    // name "x". Duplicate names keep the last value.
                    StringTokenizer tokenizer2 = new StringTokenizer(token, "=");
                    if (tokenizer2.hasMoreTokens())
                        {
                            String name = tokenizer2.nextToken().trim();
                            String value = "";
                            if (tokenizer2.hasMoreTokens())
                                {
                                    value = tokenizer2.nextToken().trim();
                                }

                            // and don't discard everything AFTER the second = sign!!
                            while (tokenizer2.hasMoreTokens()) {
                                value += "=" + tokenizer2.nextToken().trim();
                            }

                            returnMap.put(name, value);
                        }
                }
            return returnMap;
        }

    /**
     * Substitute underscores for forward and backward slashes in a group name,
     * so that the name contains no delimiters.
     */
    public static String getNameNoGroupDelim(String name)
    {
        if (name == null)
            return null;

        // "grp/sub\x" becomes "grp_sub_x".
        String strNoForwardSlash = name.replace('/', '_');
        String strNoSlash = strNoForwardSlash.replace('\\', '_');

        return strNoSlash;
    }

	/**
	 * Substitutes predefined entities in a string and replaces the remaining '&' with ':'.
	 * @param data
	 * @return the processed string.
	 */
	  public static String getERFriendly(String data)
	  {
	 	String tmp = data;
	 	///1. substitute the predefined entities.
		tmp = TRetrievalXMLUtil.substituteWithPredefinedEntity(tmp);
		/////2. replace the remaining '&' with a ':'.
		tmp = tmp.replaceAll("&", ":");
		return tmp;
	  }

  /**
   * propertiesToPrintableString turns a Properties object to an unspecified format String suitable for messaging and debugging.
   * Uses Properties.propertyNames() and Properties.getProperty() to generate the output.
   * @param props the Properties object to convert
   * @return String representation of the passed in Properties.
   */
  public static String propertiesToPrintableString(Properties props) {
    if (props == null)
      return null;

    StringBuffer buffer = new StringBuffer();

    // loop through the names in the Properties to build the full output String.
    for( Enumeration propertyKeys = props.propertyNames(); propertyKeys.hasMoreElements();  ) {
      String key = (String) propertyKeys.nextElement();
      String value = props.getProperty(key);
      buffer.append(key +"=" + value + "\n");
    }

    return buffer.toString();
  }
}
