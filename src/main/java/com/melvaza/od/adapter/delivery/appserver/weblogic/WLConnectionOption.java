package com.melvaza.od.adapter.delivery.appserver.weblogic;

import com.melvaza.deploy.util.TOdCommandLine;
import com.melvaza.od.adapter.wlappserver.ConnectionType;

/**
 * Option wrapper class for WebLogic AppServer Server connection options: 
 * <ul>
 *   <li>protocol: Protocol to be used to connect to the server or administration server. 
 *   <li>listenServer: Provide the server name here.
 *   <li>listenPort: Port this server uses to listen for regular connections. 
 * </ul>
 * <p>
 * The protocol, listenServer and listenPort values are combined into the 
 * admin URL passed to the deployer.
 * </p>
 * 
 * 
 */
class WLConnectionOption implements WLOption
{
    protected static final String kAdminURL = "-adminurl";

    private String fProtocol                = null;
    private String fListenServer            = null;
    private int fListenPort                 = 0;
    
    public WLConnectionOption(ConnectionType connectionType)
    {
        if (connectionType == null)
            return;
        
        // Set Protocol
        if (connectionType.isSetProtocol()) {
            // The protocol is optional; without it the admin URL carries no scheme.
            ConnectionType.Protocol.Enum propocolEnum = connectionType.getProtocol();
            if (propocolEnum != null) {
                setProtocol(propocolEnum.toString());
            }
        }
        
        // Set ListenServer
        String listenServer = connectionType.getServer();
        setListenServer(listenServer);
        
        // Set ListenPort
        int listenPort = connectionType.getPort().intValue();
        // A port of zero or less is ignored and the field keeps 0.
        setListenPort(listenPort);
    }
    
    //----------------------------------------------------- Setter methods.
    
    /**
     * Set the protocol.
     * <p>
     * The protocol, listenServer and listenPort values are combined into the 
     * admin URL passed to the deployer.
     * </p>
     * @param protocol protocol to be used to connect to the server or administration server.
     */
    public void setProtocol(String protocol)
    {
        if (protocol == null || (protocol = protocol.trim()).length() == 0)
            return;
        
        fProtocol = protocol;
    }

    /**
     * Set the listen server
     * <p>
     * The listenServer specifies the the server name of the WebLogic Server 
     * Administration Server.
     * </p>
     * 
     * @param listenServer the listen server
     */
    public void setListenServer(String listenServer)
    {
        if (listenServer == null || (listenServer = listenServer.trim()).length() == 0)
            return;
        
        fListenServer = listenServer;
    }
    
    /**
     * Set the listen port
     * <p>
     * The listenPort specifies the number of the port the target WebLogic Server 
     * Administration Server is listening on.
     * </p>
     * 
     * @param listenPort the listen port
     */
    public void setListenPort(int listenPort)
    {
        if (listenPort > 0) {
            fListenPort = listenPort;
        }
    }    
    
    //----------------------------------------------------- Public Methods.
    
    /* (non-Javadoc)
     * @see com.melvaza.od.adapter.delivery.appserver.weblogic.WLOption#addToCommandLine(com.melvaza.deploy.util.TOdCommandLine)
     */
    public void addToCommandLine(TOdCommandLine commandLine)
    {
        String adminURL = "";
        if (fProtocol != null)
            adminURL = fProtocol + "://";
        
        adminURL += fListenServer + ":" + fListenPort;
        
        // Emitted whenever this option object exists; there is no per-field check here.
        commandLine.addArgument(kAdminURL);
        commandLine.addArgument(adminURL);
    }    

}
