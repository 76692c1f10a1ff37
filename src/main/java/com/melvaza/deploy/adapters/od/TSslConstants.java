package com.melvaza.deploy.adapters.od;

/**
 * Keys for the Properties built by TOdSocket.getCurrentCipherProperties, one per token of the
 * cipher description, in this order.
 */
public interface TSslConstants
{
  /**
  * For a property set containing cipher information, cipher name.
  */
  public static final String	kCipherName = "ciphername";
  
  /**
   * For a property set containing cipher information, SSL version used.
   */
  public static final String kSslVer = "sslver";

  /**
   * For a property set containing cipher information, key exchange method used.
   */
  public static final String kKeyEx = "keyex";

  /**
   * For a property set containing cipher information, authentication method used.
   */
  public static final String kAuth = "auth";

  /**
   * For a property set containing cipher information, encryption method used.
   */
  public static final String kEnc = "enc";

  /**
   * For a property set containing cipher information, MAC method used.
   */
  public static final String kMac = "mac";
}
