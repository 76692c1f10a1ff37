package com.melvaza.deploy.engine;

import com.melvaza.config100.TLocalNodeCfg;
import com.melvaza.config100.TNodeSetNodeCfg;
import com.melvaza.config100.TTransportPropertiesCfg;
import com.melvaza.deploy.util.TLogUtil;
import com.melvaza.deploy.util.TOdVersion;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
* TTargetInfo contains information about a single target node
*/
public class TTargetInfo
{
    final int kDefRetryCnt   = 3;
    final int kDefBufferSize = 8000;
    
    private String hostName;
    private String targetIPAddress;
    private int    targetPort;
    private TOdVersion targetOdVersion = null;

    /* SSL values */
    private String cert        = "";
    private String key         = "";
    private String caFile      = "";
    private String verifyMode  = "";
    private String ciphers     = "";
    /* Transport item values */
    private int    bufferSize  = TTransportPropertiesCfg.getDefaultBufferSize();
    private int    connectRetryCount = kDefRetryCnt;

    /**
     * 120 seconds is used unless a timeout is configured. socketTimeoutSet tells the two cases
     * apart.
     */
    private int senderTimeout = 120;
    private boolean socketTimeoutSet = false;

    private boolean valid = false;

       public String toString()
       {
                StringBuffer                strBuff = new StringBuffer();
                strBuff.append("\ngetHostName:"+this.getHostName());
                strBuff.append("\ngetTargetIPAddress: "+this.getTargetIPAddress());
                strBuff.append("\ngetTargetPort: "+this.getTargetPort());
                strBuff.append("\ngetCert: "+this.getCert());
                strBuff.append("\ngetKey: "+this.getKey());
                strBuff.append("\ngetCAFile: "+this.getCAFile());
                strBuff.append("\ngetVerifyMode: "+this.getVerifyMode());
                strBuff.append("\ngetCiphers: "+this.getCiphers());
                strBuff.append("\ngetBufferSize: "+this.getBufferSize());
                strBuff.append("\ngetConnectRetryCount: "+this.getConnectRetryCount());
                strBuff.append("\ngetSenderTimeout: "+this.getSenderTimeout());
                strBuff.append("\ngetSocketTimeoutSet: "+this.getSocketTimeoutSet());
                strBuff.append("\nisValid: "+this.isValid());

                return strBuff.toString();
       }

    /**
     * @return the version associated with this node.
     */
    public TOdVersion getTargetVersion()
    {
       return this.targetOdVersion;
    }

    /**
     * Use this to set the version associated with this node. 
     * @param version version for this node.
     */
    public void      setTargetVersion(TOdVersion version)
    {
       this.targetOdVersion = version;
    }
    /**
     * @return the name (FQDN) of the target host.
     */
    public String getHostName()
    {
        return hostName;
    }

    /**
     * @return IP of the machine, in ww.xx.yy.zz form.
     */
    public String getTargetIPAddress()
    {
        return targetIPAddress;
    }

    /**
     * @return the port on which the remote node listens
     */
    public int getTargetPort()
    {
        return targetPort;
    }

    /**
     * @return the certificate to use in the SSL handshake
     */
    public String getCert()
    {
        return cert;
    }

    /**
     * @return the key to use in the SSL handshake
     */
    public String getKey()
    {
        return key;
    }

    /**
     * @return the certificate authority to use in the SSL Handshake
     */
    public String getCAFile()
    {
        return caFile;
    }

    /**
     * @return the verify mode as a string
     */
    public String getVerifyMode()
    {
        return verifyMode;
    }

    /**
     * @return the cipher to use in the SSL handshake
     */
    public String getCiphers()
    {
        return ciphers;
    }

    /**
     * @return the size of a single buffer to use in socket I/O used to
     *  send and recv files
     */
    public int getBufferSize()
    {
        return bufferSize;
    }

    /**
     * @return the number of times to retry a connection initiation request
     */
    public int getConnectRetryCount()
    {
        return connectRetryCount;
    }


   /**
     * @return the amount of seconds to use for the timeout on the sender
     */
   public int getSenderTimeout()
   {
      return senderTimeout;
   }


   /**
     * @return true if the consumer specified a timeout.
     */
   public boolean getSocketTimeoutSet()
   {
      return socketTimeoutSet;
   }


   /**
    * Does nothing unless initTargetNodeProps has already marked this object valid.
    */
   private void initLocaLNodeProps(TLocalNodeCfg localNode)
   {
      if (!isValid())
         return;

      if (null == localNode)
         return;

      cert = localNode.getSSLCertificateString();
      if (null == cert)
         cert = "";

      key = localNode.getSSLPrivateKeyString();
      if (null == key)
         key = "";

      caFile     = localNode.getSSLCaCertificateString();
      if (null == caFile)
         caFile = "";

      verifyMode = localNode.getVerifyPeerString();
      if (null == verifyMode)
         verifyMode = "";

      ciphers    = localNode.getSSLCiphersString();
      if (null == ciphers)
         ciphers = "";

      /* A timeout of 0 means none was configured, so the default
       * set at the top of this class is kept.
       */
      
      if (localNode.getTimeout() != 0)
      {
         senderTimeout = localNode.getTimeout();
         socketTimeoutSet = true;
      }
   }


   private void initTransportProps(TTransportPropertiesCfg svrTransportCfg,
                                   TTransportPropertiesCfg depTransportCfg)
   {
      if (!isValid())
         return;

      // Resets to the defaults first, so a null server config leaves 3 retries and the default
      // buffer size.
      connectRetryCount = kDefRetryCnt;
      bufferSize = TTransportPropertiesCfg.getDefaultBufferSize();

      if (null != svrTransportCfg)
      {
         // get number of retries; the value is only validated, the default is always used
         String retryCntStr = svrTransportCfg.getConnectRetries();
         if (null != retryCntStr && retryCntStr.length() != 0)
         {
            try
            {
               connectRetryCount = Integer.parseInt(retryCntStr);
               connectRetryCount = kDefRetryCnt;
            }
            catch (NumberFormatException ignore)
            {
               connectRetryCount = kDefRetryCnt;
            }
         }
         bufferSize = svrTransportCfg.getBufferSize();
      }

      if (null != depTransportCfg)
      {
         // The deployment config wins over the server config. A server size of 16384 and a
         // deployment size of 4096 give 4096.
         bufferSize = depTransportCfg.getBufferSize();
      }
   }


    /**
     * The DNS lookup can throw UnknownHostException. A null config gives an invalid object rather
     * than an exception.
     */
    private void initTargetNodeProps(TNodeSetNodeCfg targtNodeCfg) throws java.net.UnknownHostException
    {
       if (null == targtNodeCfg)
       {
          setValid(false);
          return;
       }

       hostName = targtNodeCfg.getHostName();
       InetAddress inetAddress = InetAddress.getByName(hostName);
       targetIPAddress = inetAddress.getHostAddress();

       targetPort = targtNodeCfg.getPort();
       // Valid is set only after the host resolved, which lets the other init steps run.
       setValid(true);
    }

    private void setValid(boolean state)
    {
       this.valid = state;
    }

    public boolean isValid()
    {
       return this.valid;
    }

   /**
    * Constructor initialize a low level target node Info.   It is used for OD target information only. 
    * Use TTargetInfo(String, int, String, String, String, String, String, int, int, int)
    * for non OD connection 
    * @param targtNodeCfg Config node which repesent a Target node
    * @param localNode Local Node configuration contains OpenSSL config variables 
    * @param svrTransportCfg server transport cfg object
    * @param depTransportCfg deployment transport cfg object
    */
    public TTargetInfo(TNodeSetNodeCfg targtNodeCfg, TLocalNodeCfg localNode, TTransportPropertiesCfg svrTransportCfg,
                                   TTransportPropertiesCfg depTransportCfg)
    {
       // The order matters. Local-node and transport settings are skipped unless the target step
       // marked the object valid.
       try
       {
           initTargetNodeProps(targtNodeCfg);
           initLocaLNodeProps(localNode);
           initTransportProps(svrTransportCfg, depTransportCfg);
            return;
       }
       catch (Exception anyException )
       {
          // we failed to create a target info object, note this fact and report it
          setValid(false);
          // Any failure, including an unresolvable host, surfaces as TAgentException, and no
          // object is returned.
          TAgentException ae = new TAgentException("DEPLOY_CONFIG_FILE.");
          ae.setDetails("Failed to create a valid targetInfo: "+TLogUtil.stackTrace(anyException));
          throw ae;
       }
    }

   /**
    * Constructor initialize a low level target node Info.  It is used for non OD target information only. 
    * Use TTargetInfo(TNodeSetNodeCfg, TLocalNodeCfg, TTransportPropertiesCfg, TTransportPropertiesCfg)
    * for OD connection
    *
    * @param _hostName host name (FQDN)
    * @param _hostPort port of host
    * @param _cert keystore cert
    * @param _key keystore key
    * @param _caFile cert authority cert
    * @param _verifyMode set ssl verify mode
    * @param _ciphers cipher settings
    * @param _senderTimeout seconds for read time out
    * @param _bufferSize read/write buffer size to use
    * @param _retries number of connection retries
    */
   TTargetInfo(String _hostName, int _hostPort, String _cert, String _key, String _caFile, String _verifyMode, String _ciphers,
                                  int _senderTimeout, int _bufferSize, int _retries) throws java.net.UnknownHostException
   {
      // Package-private; builds the object from explicit values instead of config objects.
      initilizeForTest(_hostName, _hostPort, _cert, _key, _caFile, _verifyMode, _ciphers, _senderTimeout, _bufferSize, _retries );
   }
   
   protected void initilizeForTest(String _hostName, int _hostPort, String _cert, String _key, String _caFile, String _verifyMode, String _ciphers,
                                  int _senderTimeout, int _bufferSize, int _retries) throws java.net.UnknownHostException
   {
      // A null host is rejected before any DNS lookup.
      if (null == _hostName)
         throw new NullPointerException("Hostname can not be null");

      this.hostName = _hostName;

      // Resolution happens before the port check, so an unknown host is reported first even when
      // the port is also bad.
      InetAddress inetAddress = InetAddress.getByName(hostName);
      targetIPAddress = inetAddress.getHostAddress();

      // Only negative ports are rejected. 0 and values above 65535 are stored as given.
      if (_hostPort < 0)
         throw new IllegalArgumentException("Port Number needs to be valid");
      this.targetPort = _hostPort;

      this.cert = _cert;
      if (null == this.cert)
         this.cert = "";
      this.key = _key;
      if (null == this.key)
         this.key = "";
      this.caFile = _caFile;
      if (null == this.caFile)
         this.caFile = "";
      this.verifyMode = _verifyMode;
      if (null == this.verifyMode)
         this.verifyMode = "";
      this.ciphers = _ciphers;
      if (null == this.ciphers)
         this.ciphers = "";
      this.senderTimeout = _senderTimeout;
      // Only -1 selects the 120-second default. Any other value, 0 included, counts as
      // consumer-set.
      if (this.senderTimeout == -1)
         this.senderTimeout = 120;
      else
         this.socketTimeoutSet = true;

      this.bufferSize = _bufferSize;
      // Only -1 selects the default. Other negative sizes are kept as given.
      if (this.bufferSize == -1)
         this.bufferSize = TTransportPropertiesCfg.getDefaultBufferSize();

      this.connectRetryCount = _retries;
      if (this.connectRetryCount == -1)
         this.connectRetryCount = kDefRetryCnt;
      
      // Reached only when every check above passed.
      setValid(true);
   }
}
