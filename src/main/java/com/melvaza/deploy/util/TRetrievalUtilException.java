package com.melvaza.deploy.util;

/**
 * Exceptions thrown from the retrieval util framework that requires
 * additional information to be specified. An add on to the general exceptions thrown
 * by the system.
 *
 */
public class TRetrievalUtilException extends  RuntimeException{

    //Detailed information on the exception.
    private String fDetails = "";

    /**
     * Creates a retrieval utility exception.
     * @param msg Main message indicating the type of exception thrown.
     * @param details Detailed information regarding the exception.
     * @see #TRetrievalUtilException(java.lang.String)
     */
    public TRetrievalUtilException(String msg, String details) {
        // Unchecked, so callers need not declare it.
        super(msg);
        // details must not be null, because String.concat throws NullPointerException on null.
        setDetails(details);
    }

    /**
     * Creates a retrieval utility exception.
     * @param msg Main message indicating the type of exception thrown.
     * Nothing more will be said with this constructor.
     * @see #TRetrievalUtilException(java.lang.String, java.lang.String)
     */
    public TRetrievalUtilException(String msg) {
        super(msg);
    }

    /**
     * Creates a retrieval utility exception.
     * @param e Any exception thrown from the system that was causing this exception to occur.
     */
    public TRetrievalUtilException(Exception e){
        super(e.getMessage());
        // The message may be null when e has none. The details still carry e's class name.
        setDetails(e.toString()); 
    }

    /**
     * Sets detailed information about an exception. If already present, the information will append the supplied
     * information to the original.
     * @param details Detailed information pertaining to the exception that occured.
     */
    public void setDetails(String details){
        // Appends with no separator, so add one to details when calling this more than once.
        fDetails = fDetails.concat(details);
    }

    /**
     * Gets the detailed information pertaining to the exception.
     *@return String which minutely defines the exception
     */
    public String getDetails(){
        return fDetails;
    }

    /**
     * Creates a formatted message string which includes the basic message information as well as the detailed
     * information about the exception.
     * @return String Details of the exception.
     */
    public String toString(){
        // Overrides Throwable.toString, so stack traces and string concatenation show this message
        // and details form.
        return "message: " + super.getMessage() + "\nDetails: "+ fDetails + "\n";
    }

}
