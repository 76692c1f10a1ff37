package com.melvaza.od.adapter.delivery.appserver.weblogic;

import com.melvaza.deploy.util.TOdCommandLine;
import com.melvaza.od.adapter.wlappserver.SSLType;

/**
 * class which holds options for WebLogic Server SSL setup
 */
/* package */class WLSSLOption implements WLOption
{

  // XML tags
  protected static final String kUseDemoTrustKS = "useDemoTrustKS";
  protected static final String kJavaStdTrustKSPwd = "javaStdTrustKSPwd";
  protected static final String kCustomTrustKS = "customTrustKS";
  protected static final String kCustomTrustKSPwd = "customTrustKSPwd";
  protected static final String kHostNameVerifier = "hostNameVerifier";
  protected static final String kIgnoreHostNameVerifier = "ignoreHostNameVerifier";

  // command line options
  protected static final String kUseDemoTrustKSOpt = "-Dweblogic.security.TrustKeyStore=DemoTrust";

  /**
   * The value is appended straight onto this -D flag, so flag and value go in as one argument,
   * e.g. a set pass phrase becomes "-Dweblogic.security.JavaStandardTrustKeystorePassPhrase="
   * followed directly by it.
   */
  protected static final String kJavaStdTrustKSPwdOpt = "-Dweblogic.security.JavaStandardTrustKeystorePassPhrase=";

  protected static final String kCustomTrustKSOpt = "-Dweblogic.security.CustomTrustKeyStoreFileName=";

  /**
   * Carries no value; it is only added alongside the custom keystore file name, never on its own.
   */
  protected static final String kCustomTrustKSTypeOpt = 
    "-Dweblogic.security.TrustKeystoreType=CustomTrust";

  protected static final String kCustomTrustKSPwdOpt = 
    "-Dweblogic.security.CustomTrustKeystorePassPhrase=";

  protected static final String kHostNameVerifierOpt = 
    "-Dweblogic.security.SSL.hostnameVerifier=";

  protected static final String kIgnoreHostNameVerifierOpt = 
    "-Dweblogic.security.SSL.ignoreHostnameVerification=true";

  // members

  // by default, we will not use the demo trust keystore
  private boolean fUseDemoTrustKS = false;
  // no explicitly set JavaStandardTrustKeystorePassPhrase by default
  private String fJavaStdTrustKSPwd = null;
  // no custom keystore by default
  private String fCustomTrustKS = null;
  // no custom keystore password by default
  private String fCustomTrustKSPwd = null;
  // no custom host name verifier by default
  private String fHostNameVerifier = null;
  // do not ignore host name verifier by default
  private boolean fIgnoreHostNameVerifier = false;

  /**
   * constructor
   * 
   * @param sslType_ SSL related options set from application.xml
   */
  public WLSSLOption(SSLType sslType_) {
    // With no SSL element every field keeps its default, so addToCommandLine adds no arguments.
    if(sslType_ == null)
      return;

    // saves off their values
    if(sslType_.isSetUseDemoTrustKS())
      setUseDemoTrustKS(sslType_.getUseDemoTrustKS());
    // Only elements present in the XML override the defaults; an absent element leaves its field
    // untouched.
    if(sslType_.isSetJavaStdTrustKSPwd())
      setJavaStdTrustKSPwd(sslType_.getJavaStdTrustKSPwd());
    if(sslType_.isSetCustomTrustKS())
      setCustomTrustKS(sslType_.getCustomTrustKS());
    if(sslType_.isSetCustomTrustKSPwd())
      setCustomTrustKSPwd(sslType_.getCustomTrustKSPwd());
    if(sslType_.isSetHostNameVerifier())
      setHostNameVerifier(sslType_.getHostNameVerifier());
    if(sslType_.isSetIgnoreHostNameVerifier())
      setIgnoreHostNameVerifier(sslType_.getIgnoreHostNameVerifier());
  }

  /**
   * sets whether to use demo trust key store
   * 
   * @param useDemoTrustKS_ to use demo trust key store
   */
  public void setUseDemoTrustKS(boolean useDemoTrustKS_) {
    fUseDemoTrustKS = useDemoTrustKS_;
  }

  /**
   * sets to use a specific JavaStandardTrustKeystorePassPhrase
   * 
   * @param javaStdTrustKSPwd_ the explicit JavaStandardTrustKeystorePassPhrase to be use
   */
  public void setJavaStdTrustKSPwd(String javaStdTrustKSPwd_) {
    // Null, empty or whitespace-only input is ignored and keeps any earlier value; a kept value is
    // stored trimmed, so "  abc " is stored as "abc". The other string setters follow the same
    // rule.
    if(javaStdTrustKSPwd_ != null) {
      javaStdTrustKSPwd_ = javaStdTrustKSPwd_.trim();
      if(javaStdTrustKSPwd_.length() != 0)
        fJavaStdTrustKSPwd = javaStdTrustKSPwd_;
    }
  }

  /**
   * setup to use custom keystores
   * 
   * @param customTrustKS_ keystore file name
   */
  public void setCustomTrustKS(String customTrustKS_) {
    if(customTrustKS_ != null) {
      customTrustKS_ = customTrustKS_.trim();
      if(customTrustKS_.length() != 0)
        fCustomTrustKS = customTrustKS_;
    }
  }

  /**
   * sets to use a specific custom keystore's pass phrase
   * 
   * @param customTrustKSPwd_ the explicit custom keystore pass phrase to be use
   */
  public void setCustomTrustKSPwd(String customTrustKSPwd_) {
    if(customTrustKSPwd_ != null) {
      customTrustKSPwd_ = customTrustKSPwd_.trim();
      if(customTrustKSPwd_.length() != 0)
        fCustomTrustKSPwd = customTrustKSPwd_;
    }
  }

  /**
   * sets a custom host name verifier to be used
   * 
   * @param hostNameVerifier_ the custom host name verifier (implemented
   *          .weblogic.security.SSL.HostnameVerifier)
   */
  public void setHostNameVerifier(String hostNameVerifier_) {
    if(hostNameVerifier_ != null) {
      hostNameVerifier_ = hostNameVerifier_.trim();
      if(hostNameVerifier_.length() != 0)
        fHostNameVerifier = hostNameVerifier_;
    }
  }

  /**
   * sets whether host name of certificates should be verified
   * 
   * @param ignoreHostNameVerifier_ if true, host name is not compared against the
   *          CommonName in the server's digital certificate
   */
  public void setIgnoreHostNameVerifier(boolean ignoreHostNameVerifier_) {
    fIgnoreHostNameVerifier = ignoreHostNameVerifier_;
  }

  /* to command line methods */
  /**
   * adds use demo trust key store option to command line
   * 
   * @param command_ command line to which options are added
   */
  public void getUseDemoTrustKS(TOdCommandLine command_) {
    // add this option only if to use demo trust key store
    if(fUseDemoTrustKS) {
      // A fixed flag with no value, added only when the field is true.
      command_.addArgument(kUseDemoTrustKSOpt);
    }
  }

  /**
   * adds pass phrase for java standard trust key store option to command line
   * 
   * @param command_ command line to which options are added
   */
  public void getJavaStdTrustKSPwd(TOdCommandLine command_) {
    // add this option only if to use a specific java standard trust keystore PWD
    if(fJavaStdTrustKSPwd != null) {
      command_
        .addArgument(kJavaStdTrustKSPwdOpt + fJavaStdTrustKSPwd);
    }
  }

  /**
   * adds custom trust key store option to command line
   * 
   * @param command_ command line to which options are added
   */
  public void getCustomTrustKS(TOdCommandLine command_) {
    // add this option only if to use a specific custom trust keystore
    if(fCustomTrustKS != null) {
      // The file name and the CustomTrust type flag are always added as a pair, so the type flag
      // never appears without a file name.
      command_
        .addArgument(kCustomTrustKSOpt + fCustomTrustKS);
      command_.addArgument(kCustomTrustKSTypeOpt);
    }
  }

  /**
   * adds pass phrase for custom trust key store option to command line
   * 
   * @param command_ command line to which options are added
   */
  public void getCustomTrustKSPwd(TOdCommandLine command_) {
    // add this option only if a specific pass phrase is specified
    if(fCustomTrustKSPwd != null) {
      // Added whether or not a custom keystore file was set.
      command_
          .addArgument(kCustomTrustKSPwdOpt + fCustomTrustKSPwd);
    }
  }

  /**
   * adds custom host name verifier option to command line
   * 
   * @param command_ command line to which options are added
   */
  public void getHostNameVerifier(TOdCommandLine command_) {
    // add this option only if a specific host name verifier is specified
    if(fHostNameVerifier != null) {
      command_
        .addArgument(kHostNameVerifierOpt + fHostNameVerifier);
    }
  }

  /**
   * adds ignore host name verifier option to command line
   * 
   * @param command_ command line to which options are added
   */
  public void getIgnoreHostNameVerifier(TOdCommandLine command_) {
    // add this option only if to ignore host name verifier
    if(fIgnoreHostNameVerifier) {
      command_.addArgument(kIgnoreHostNameVerifierOpt);
    }
  }

  /**
   * adds options to command line
   * 
   * @param command_ command line to which options are added
   */
  public void addToCommandLine(TOdCommandLine command_) {
    // add all options in a row
    getUseDemoTrustKS(command_);
    // Arguments appear in exactly this order; each call adds nothing while its field is at its
    // default.
    getJavaStdTrustKSPwd(command_);
    getCustomTrustKS(command_);
    getCustomTrustKSPwd(command_);
    getHostNameVerifier(command_);
    getIgnoreHostNameVerifier(command_);
  }

}
