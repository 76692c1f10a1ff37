package com.melvaza.config100;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Dictionary;

import org.w3c.dom.Element;

/**
 * This class represents the Local Node information.
 * <p>
 * The local node corresponds to the node which is being configured in this
 * configuration file.
 */

public class TLocalNodeCfg extends TNodeCfg implements Serializable
{

	/**
	 * Verify-peer codes run 101 to 103. The constructor uses -1 for a missing or unrecognized
	 * sslVerifyPeer value.
	 */
	protected static final String kRequestString = "request", kRequireString = "require", kNoneString = "none";
	public final static int kVerifyPeerRequest = 101, kVerifyPeerRequire = 102, kVerifyPeerNone = 103;

	/** The XML element tag associated with this class */
	protected static final String kTagRoot = "localNode";
	
	/** The XML attribute 'name' for this class */
	protected static final String kAttrName = "name";

	/** The XML attribute 'ssl certificate' for this class */
	protected static final String kAttrSSLCertificate = "sslCertificate";
	
	/** The XML attribute 'ssl private key' for this class */
	protected static final String kAttrSSLPrivateKey = "sslPrivateKey";
	
	/** The XML attribute 'ssl certificate authority' for this class */
	protected static final String kAttrSSLCaCertificate = "sslCaCertificate";

	/** The XML attribute 'ssl ciphers' for this class */
	protected static final String kAttrSSLCiphers = "sslCiphers";
	
	/** The XML attribute 'ssl verify peer' for this class */
	protected static final String kAttrSSLVerifyPeer = "sslVerifyPeer";
	
	/** The XML attribute 'key file' for this class */
	protected static final String kAttrKeyFile = "keyFile";
	
	/** The XML attribute 'timeout' for this class */
	protected static final String kAttrTimeout = "timeout";
	
	/** The XML attribute 'blockMaxWaitTime' for this class **/
	protected static final String kAttrBlockMaxWaitTime = "blockMaxWaitTime";
	
	/** The XML attribute 'blockCheckInterval' for this class **/
	protected static final String kAttrBlockCheckInterval = "blockCheckInterval";

	
	
	/** SSL related attributes */
	protected String fSSLCertificate = null;
	protected String fSSLPrivateKey = null;
	protected String fSSLCaCertificate = null;
	protected String fSSLCiphers = null;
	/**
	 * Only if the constructor returns early do this and the other fields keep their declared
	 * defaults. Otherwise every field below is reassigned.
	 */
	protected int fVerifyPeer = kVerifyPeerNone;
	protected String fKeyFile = null;
	/**
	 * Stays null when parsing stops early, and getTimeout then throws NumberFormatException.
	 */
	protected String fTimeout;
	/**
	 * Lower-cased copy of fPreserveNameCase, used by getName.
	 */
	protected String fName = ""; 
	protected String fPreserveNameCase = ""; 
	protected String fBlockMaxWaitTime;
	protected String fBlockCheckInterval;
	/**
	 * Class constructor - defers call to the primary constructor.
	 * It is also assumed that the specified 'rootElement' is the
	 * proper child element of the current configuration part.
	 * 
	 * @param rootElement The element for which the node information is parsed
	 */
	public TLocalNodeCfg(Element rootElement)
	{
		this(rootElement, null, false, null);
	}

	/**
	 * Class constructor - defers call to the primary constructor.
	 * It is also assumed that the specified 'rootElement' is the
	 * proper child element of the current configuration part.
	 * 
	 * @param rootElement the element whose information is to be initialized
	 * @param parent the parent configuration element
	 */
	public TLocalNodeCfg(Element rootElement, Dictionary parameters, TBaseCfg parent)
	{
		this(rootElement, parameters, false, parent);
	}

	/**
	 * Class constructor - performs parsing and initialization of the
	 * object's data fields.  It is assumed that the specified 'rootElement'
	 * is the proper child element of the current configuration part.
	 * 
	 * @param rootElement the element whose information is to be initialized
	 * @param parent the configuration parent element
	 * @param checkElement not used; the super class is always called without element checking
	 */
	public TLocalNodeCfg(Element rootElement, Dictionary parameters, boolean checkElement, TBaseCfg parent)
	{
		// The superclass is always called without element checking, so the tag check below is the
		// only one made here.
		super(rootElement, parameters, false, parent);

		// verify that we have been given the correct child element
		String rootTag = rootElement.getTagName();
		// On a wrong tag an error is reported and the object keeps its defaults.
		if ( !rootTag.equals(kTagRoot) )
		{
			String[] parms = {InQuotes(kTagRoot), InQuotes(rootTag)};
			CfgError("OdCfgE0004", parms);
			System.out.println("***ERROR - Attempt to create " + parms[0] + " from a "+parms[1]);
			return;
		} // if

		// Check to see if base specifier had any tags - if not, then nothing
		// further to parse - the element is invalid
		if ( !isValid() )
		{
			return;
		} // if !isBaseValid

		//If we make it here, then it's okay
		SetValidity(true);
		
		String attrib;
		
		attrib = getAttribute(rootElement, kAttrSSLCertificate, parameters, false); 
		// A missing SSL attribute is stored as "", so the SSL getters return a non-null string
		// once parsing runs.
		if (attrib == null || attrib == "") {
			attrib = "";
		}
		fSSLCertificate = attrib;
		
		attrib = getAttribute(rootElement, kAttrSSLPrivateKey, parameters, false); 
		if (attrib == null || attrib == "") {
			attrib = "";
		}
		fSSLPrivateKey = attrib;
		
		attrib = getAttribute(rootElement, kAttrSSLCaCertificate, parameters, false); 
		if (attrib == null || attrib == "") {
			attrib = "";
		}
		fSSLCaCertificate = attrib;
		
		attrib = getAttribute(rootElement, kAttrSSLCiphers, parameters, false); 
		if (attrib == null || attrib == "") {
			attrib = "";
		}
		fSSLCiphers = attrib;
		
		attrib = getAttribute(rootElement, kAttrSSLVerifyPeer, parameters, false);
		// A missing value and an unrecognized one both give -1. Matching ignores case, so
		// "REQUIRE" gives kVerifyPeerRequire.
		if ((attrib == null) || (attrib == "")) {
			attrib = "";
			fVerifyPeer = -1;
		}
		else if (attrib.compareToIgnoreCase(kRequestString) == 0)
		{
			fVerifyPeer = kVerifyPeerRequest;
		}
		else if (attrib.compareToIgnoreCase(kRequireString) == 0)
		{
			fVerifyPeer = kVerifyPeerRequire;
		}
		else if (attrib.compareToIgnoreCase(kNoneString) == 0)
		{
			fVerifyPeer = kVerifyPeerNone;
		}
		else
		{
			fVerifyPeer = -1;
		}
		
		attrib = getAttribute(rootElement, kAttrKeyFile, parameters, false); 
		if (attrib == null || attrib == "") {
			// Unlike the SSL fields, a missing key file stays null.
			attrib = null;
		}
		fKeyFile = attrib;

		attrib = getAttribute(rootElement, kAttrTimeout, parameters, false); 
		if (attrib == null || attrib.equals("")) {
			// The timeout is kept as text, defaulting to "0". It is parsed only by getTimeout.
			attrib = "0";
		}
		fTimeout = attrib;
		
		attrib = getAttribute(rootElement, kAttrBlockMaxWaitTime, parameters, false); 
		if (attrib == null || attrib.equals("")) {
			// The two block settings are kept as text, defaulting to "1800" and "30".
			attrib = "1800";
		}
		fBlockMaxWaitTime = attrib;
		attrib = getAttribute(rootElement, kAttrBlockCheckInterval, parameters, false); 
		if (attrib == null || attrib.equals("")) {
			attrib = "30";
		}
		fBlockCheckInterval = attrib;
		
		attrib = getAttribute(rootElement, kAttrName, parameters, false);
		if (attrib == null || attrib.equals(""))
		{
			attrib = "";
		}
		fPreserveNameCase = attrib;
		// For example, a name of "NodeA" gives getName "nodea" and getNameWithCase "NodeA".
		fName = attrib.toLowerCase();
	}
	
	public boolean isVerifyPeerRequest(){
		if (fVerifyPeer == kVerifyPeerRequest){
			return true;
		}
		else{
			return false;
		}
	}

	public boolean isVerifyPeerRequire(){
		if (fVerifyPeer == kVerifyPeerRequire){
			return true;
		}
		else {
			return false;
		}
	}
	
	public boolean isVerifyPeerNone(){
		if (fVerifyPeer == kVerifyPeerNone){
			return true;
		}
		else{
			return false;
	    }
	}
	
	/**
	 * True both when sslVerifyPeer was absent and when its value matched none of the three
	 * keywords.
	 */
	public boolean isVerifyPeerUnspecified(){
		if (fVerifyPeer == -1){
			return true;
		}
		else{
			return false;
	    }
	}
	
	public int getVerifyPeer()
	{
		return fVerifyPeer;
	}

	public String getVerifyPeerString()
	{
		StringBuffer buf = new StringBuffer();
		switch (fVerifyPeer) {
			case kVerifyPeerRequest:
				buf.append(kRequestString);
				break;
			case kVerifyPeerRequire:
				buf.append(kRequireString);
				break;
			case kVerifyPeerNone:
				buf.append(kNoneString);
				break;
			// Unspecified and unknown codes yield "". getSSLVerifyPeerString turns the unspecified
			// case into null.
			default:
				buf.append("");
		}
		return buf.toString();
	}

	public String getKeyFileString()
	{
		return fKeyFile;
	}

	/**
	 * Fetches the local node's SSL certificate
	 * 
	 * @return certificate
	 */
	public String getSSLCertificateString()
	{
		return fSSLCertificate;
	}
	
	/**
	 * Fetches the local node's SSL private key
	 * 
	 * @return private key
	 */	
	public String getSSLPrivateKeyString()
	{
		return fSSLPrivateKey;
	}
	
	/**
	 * Fetches the local node's certificate authority
	 * 
	 * @return authority
	 */
	public String getSSLCaCertificateString()
	{
		return fSSLCaCertificate;
	}
	
	/**
	 * Fetches the local node's SSL ciphers
	 * 
	 * @return ciphers
	 */
	public String getSSLCiphersString()
	{
		return fSSLCiphers;
	}

	public String getTimeoutString()
	{
		return fTimeout;
	}

	public String getBlockMaxWaitTime()
	{
		return fBlockMaxWaitTime;
	}

	public String getBlockCheckInterval()
	{
		return fBlockCheckInterval;
	}
	
	
	
	public String getName()
	{
		return fName;
	} // getName()

	public String getNameWithCase()
	{
		return fPreserveNameCase;
	} // getNameWithCase()

	public int getTimeout()
	{
		//parse string and return int
		return Integer.parseInt(fTimeout);
	}


	/**
	 * Returns the verify peer setting, or null if it is unspecified.
	 * 
	 */
	public String getSSLVerifyPeerString()
	{
		// Lets callers tell an unspecified setting (null) apart from a recognized keyword.
		// toString prints it as "null".
		if (isVerifyPeerUnspecified())
		{
			return null;
		}
		return getVerifyPeerString();
	}

	
	/**
	 * Override of default toString(). The base class toString() does most
	 * of the work. As each value is processed, it is appended to a buffer.
	 * This buffer is used for the return value.
	 * 
	 * @return A string representing the result of calling this class'
	 *         toString() method
	 */
	public String toString()
	{
   		StringBuffer buf = new StringBuffer();
		buf.append(super.toString());

		buf.append("\nSSL Certificate   =" + getSSLCertificateString());
		buf.append("\nSSL PrivateKey    =" + getSSLPrivateKeyString());
		buf.append("\nSSL CA Certificate=" + getSSLCaCertificateString());
		buf.append("\nSSL Ciphers       =" + getSSLCiphersString());
		buf.append("\nSSL Verify Peer   =" + getSSLVerifyPeerString());
		buf.append("\nkey file          =");
		buf.append(buildString(fKeyFile, null));
		return buf.toString();
	}

	
	/**
	* isThisHost
	* @param host name of the remote host.
	* @return true if host is the same machine, otherwise, return false.
	*/
	private boolean isThisHost(String host)
	{
		boolean rc = false;
		try
		{
			InetAddress ta = InetAddress.getLocalHost();
			String th = ta.getHostName();
			InetAddress[] ia = InetAddress.getAllByName(th);
			for (int i=0; i<ia.length; i++)
			{
				// compare the host names
				if (host.equalsIgnoreCase(ia[i].getHostName()))
				{
					rc = true;
					break;
				} // if
				// compare the IP addresses
				if (ia[i].equals(InetAddress.getByName(host)))
				{
					rc = true;
					break;
				} // if
			} // for
		}
		catch (java.net.UnknownHostException ue)
		{
			rc = false;
		}
		catch (Exception e)
		{
			rc = false;
		}
		return rc;
	} // isThisHost()
}
