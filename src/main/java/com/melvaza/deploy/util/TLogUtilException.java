/*
 * Unchecked exception that TLogUtil throws when a log rollover cannot delete, rename or find a
 * file, carrying a code constant as its message and optional accumulated details.
 */
package com.melvaza.deploy.util;

/** **********************************************************************
 * Custom exception class for exceptions utility class TLogUtil
 *
 * *********************************************************************
 */
public class TLogUtilException extends RuntimeException {


   public final static String LOGUTIL_RENAME_ERROR = "LOGUTIL_RENAME_ERROR.";
   public final static String LOGUTIL_FILE_NOT_FOUND_ERROR = "LOGUTIL_FILE_NOT_FOUND_ERROR.";
   public final static String LOGUTIL_NULL_SUFFIX_ERROR = "LOGUTIL_NULL_SUFFIX_ERROR.";
   public final static String LOGUTIL_FILE_DELETE_ERROR = "LOGUTIL_FILE_DELETE_ERROR.";



   private String fDetails = "";

   public TLogUtilException(String msg, String details) {
      super(msg);
      setDetails(details);
   }

   public TLogUtilException(String msg) {
      super(msg);
   }

   public void setDetails(String details) {
      // Appends, so repeated calls accumulate; the empty initial value keeps toString from
      // printing null.
      fDetails = fDetails.concat(details);
   }

   public String getDetails() {
      return fDetails;
   }

   public String toString() {

      // With no details, a rename failure prints as message: LOGUTIL_RENAME_ERROR. then an empty
      // Details line.
      return "message: " + super.getMessage() + "\nDetails: "
          + fDetails + "\n";
   }
}
