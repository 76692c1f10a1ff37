/*
 * Unchecked exception whose message is one of the code constants below, such as
 * WEBSVC_STARTUP_FAILURE, and whose detail carries the readable error text.
 */
package com.melvaza.deploy.websvc;

import java.io.Serializable;

/**
 * Exception for OpenDeploy web service errors, carrying an error detail.
 */
public class TODWebSvcException extends TODWebSvcRuntimeException implements Serializable
{
    static final long          serialVersionUID   = TDeployWebSvc.OD_WEBSVC_VER_100;

    private String             fDetail         = "";

    // Exceptions
    public static String NULL_WEBSVC_HANDLE        = "NULL_WEBSVC_HANDLE";
    public static String WEBSVC_INIT_FAILURE       = "WEBSVC_INIT_FAILURE";
    public static String WEBSVC_STARTUP_FAILURE     = "WEBSVC_STARTUP_FAILURE";
    public static String ERROR_GETTING_ENGINE_HANDLE = "ERROR_GETTING_ENGINE_HANDLE";
    
    
    public TODWebSvcException( String message, String detail )
    {
        super( message );

        // A null detail is skipped, so getDetail returns the empty string instead of null;
        // setDetail itself still accepts null.
        if(detail != null)
        	setDetail(detail);
    }
    
    public void setDetail( String detail )
    {
        fDetail = detail;
    }

    public String getDetail( )
    {
        return fDetail;
    }

}
