package com.melvaza.deploy.websvc;

import java.io.Serializable;

/**
 * Base runtime exception for OpenDeploy web service errors.
 */
public class TODWebSvcRuntimeException extends RuntimeException implements Serializable
{
    /**
     * Shares OD_WEBSVC_VER_100 with TODWebSvcException, so both change together.
     */
    static final long          serialVersionUID   = TDeployWebSvc.OD_WEBSVC_VER_100;

    public TODWebSvcRuntimeException(String message)
    {
        super(message);
    }
    
}
