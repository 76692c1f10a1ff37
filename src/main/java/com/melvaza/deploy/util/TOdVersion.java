/*
 * Parses a dot-separated version string into five non-negative integer parts and rebuilds them as
 * a normalized five-part string, filling missing parts with 0. isEqual compares the numeric parts.
 * compare orders the normalized strings through TOdUtil.versionCompare. isDownCompatible checks
 * the other version's normalized string against the list that TFeatureManager supplies.
 * createVersionObject is the non-throwing way to build an instance.
 */
package com.melvaza.deploy.util;

import com.melvaza.cd.version.TCdVersion;

import java.lang.reflect.Array;
import java.util.StringTokenizer;

/**
 * This class defines an internal object representation for a OD version to make version
 * comparisons easier and to push the "compatibility" knowledge out of the compatibility
 * checks in the various special transports.
 *
 */
public class TOdVersion
{
    /**
     * Numeric parts default to 0, so a version given with fewer than five parts still has every
     * field defined.
     */
    public int fMajor = 0;
    public int fMinor = 0;
    public int fPatch = 0;
    public int fSP = 0;
    public int fInc = 0;

    /**
     * Normalized string read by isDownCompatible, compare and toString, so those methods see "6.1"
     * as "6.1.0.0.0".
     */
    public String fVerString = "";
    public String fOdVersion = "";

    /**
     * Returns null instead of throwing when the input is null, has a non-numeric or negative part,
     * or has more than five parts.
     */
    public static TOdVersion createVersionObject(String version) {
        TOdVersion versObj = null;
        try {
            versObj = new TOdVersion(version);
            return versObj;
        }
        catch (IllegalArgumentException e) {
            return null;
        }
    }

    public TOdVersion(String version)
        throws IllegalArgumentException
    {
        if (version == null) {
            IllegalArgumentException e = new IllegalArgumentException();
            throw e;
        }

        // initialize version strings
        fOdVersion = TCdVersion.getOdVersion();

        String token = null;
        Integer tokenInt;
        int tokenCount = 0;
        // StringTokenizer skips empty tokens, so "1..2" parses the same as "1.2".
        StringTokenizer st = new StringTokenizer(version, ".", false);
        while (st.hasMoreTokens()) {
            token = st.nextToken();
            tokenInt = null;
            try {
                tokenInt = new Integer(token);          // since we want to compare with Integer
            }
            catch (NumberFormatException FE) {
                IllegalArgumentException e = new IllegalArgumentException();
                throw e;
            }

            if (tokenInt.intValue()  <  0) {
                IllegalArgumentException e = new IllegalArgumentException();
                throw e;
            }

            // at most 5 tokens are accepted
            if (tokenCount > 4) {
                IllegalArgumentException e = new IllegalArgumentException();
                throw e;
            }

            // Position picks the field, and the order is major, minor, fInc, fSP, fPatch; for
            // "7.2.3" fInc is 3 and fPatch stays 0.
            if (tokenCount == 0)
                fMajor = tokenInt.intValue();
            else if (tokenCount == 1)
                fMinor = tokenInt.intValue();
            else if (tokenCount == 2)
                fInc = tokenInt.intValue();
            else if (tokenCount == 3)
                fSP = tokenInt.intValue();
            else if (tokenCount == 4)
                fPatch = tokenInt.intValue();

            // Counting happens after the check above, so the sixth token of "1.2.3.4.5.6" sees
            // tokenCount 5 and throws.
            tokenCount++;
        }

        // repackage the version data in the expected format
        fVerString = Integer.toString(fMajor) + "." + Integer.toString(fMinor) + "." + Integer.toString(fInc) +
                        "." + Integer.toString(fSP) + "." + Integer.toString(fPatch);

    } // end constructor


    public boolean isEqual(TOdVersion other)
    {
        if (other == null)
            return false;

        // Compares numeric fields rather than strings, so versions built from "6.1" and "6.1.0"
        // are equal.
        if (fMajor == other.fMajor  &&   fMinor == other.fMinor  &&  fInc == other.fInc  &&   fSP == other.fSP &&
            fPatch == other.fPatch)
            return true;

        // else
        return false;
    }


    /**
     * Consult the supported versions from TFeatureManager to make this compatibility determination.
     *
     */
    public boolean isDownCompatible(TOdVersion other)
    {
        if (other == null)
            return false;

        // Three passes in order: an exact match of the full string, a match on the first three
        // parts, then a match on TFeatureManager's transformed form.
        String supportedOdVersions[] = TFeatureManager.getSupportedOdVersions();
        for(int k=0; k<Array.getLength(supportedOdVersions); k++)
        {
            if(other.fVerString.equals(supportedOdVersions[k]))
                return true;
        }

        // else

        // compare only the first 3 tokens of the version
        String strippedVer = "";

        String token = "";

        // For "6.1.3.0.0" the stripped form is "6.1.3".
        StringTokenizer st = new StringTokenizer(other.fVerString, ".", false);
        int count = 0;
        while (st.hasMoreTokens() && count < 3) {
            // let's store upto 3 tokens
            token = st.nextToken();
            if(strippedVer != "")
                strippedVer += ".";
            strippedVer += token;
            count++;
        }

        for(int k=0; k<Array.getLength(supportedOdVersions); k++)
        {
            // The appended "." keeps "6.1.3" from matching an entry such as "6.1.30".
            if(supportedOdVersions[k].equals(strippedVer) || supportedOdVersions[k].startsWith(strippedVer + "."))
                return true;
        }

        String transformedVersion = TFeatureManager.getTransformedVersion(other.fVerString);

        for(int k=0; k<Array.getLength(supportedOdVersions); k++)
        {
            if(transformedVersion.equals(supportedOdVersions[k]))
                return true;
        }

        return false;
    }

    public int compare(TOdVersion other)
    {
        int i = 0;
        try
        {
            // Both strings are zero-padded to five parts, so unequal lengths still compare part by
            // part; a parse failure leaves the result at 0.
            i = TOdUtil.versionCompare(fVerString, other.fVerString);
        }
        catch(IllegalArgumentException ie)
        {
        }

        return i;
    }

    public String toString()
    {
        return fVerString;
    }


}
