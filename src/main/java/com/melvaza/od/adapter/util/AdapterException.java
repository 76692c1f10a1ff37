package com.melvaza.od.adapter.util;

/**
 * Exception class for catching asset exceptions 
 * 
 *
 */
public class AdapterException extends Exception {

    /**
     * Starts empty rather than null so setDetails can append to it, and toString prints an empty
     * "Details:" line when none were given.
     */
    private String fDetails = "";

    
    /**
     * Constructor- exception given message and details
     * 
     * @param msg string describing details of the exception
     * @param details String
     */
    public AdapterException(String msg, String details) {
        super(msg);
        setDetails(details);
    }
    
    /**
     * Creates an Exception with a message string
     * 
     * @param msg String
     */
    public AdapterException(String msg) {
        super(msg);
    }
    
    /**
     * Exception object in a String
     * 
     * @param e Exception
     */
    public AdapterException(Exception e) {
        super(e.getMessage());
        // The wrapped exception's class name and message go into the details, because only its
        // message is passed to super.
        setDetails(e.toString());
    }
    
    /**
     * Set string containing exception details
     * 
     * @param details String 
     */
    public void setDetails(String details) {
        // Appends instead of replacing, with no separator, so calling it twice joins both strings.
        // A null argument makes concat throw NullPointerException.
        fDetails = fDetails.concat(details);
    }
    
    /**
     * Get details of AdapterException
     * 
     * @return Details of the exception
     */
    public String getDetails() {
        return fDetails;
    }
    
    /**
     * Returns exception message, details separated by newline
     * 
     * @return String
     */
    public String toString() {
        return new StringBuffer().append("message: ").append(super.getMessage())
                .append("\nDetails: ").append(fDetails).append("\n").toString();
    }

}
