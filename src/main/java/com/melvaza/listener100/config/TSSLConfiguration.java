/*
 * Holds the key file settings read as attributes of a keyfile element: its path, key store
 * password and key password. The constructor marks the configuration invalid when any of the three
 * is missing or empty. Each getter throws TConfigErrorException in the same case, so a caller can
 * rely either on isValid or on the getters' own checks. TListenerCfg builds one, passing null
 * parameters, when it meets a keyfile child inside a listener element.
 */
package com.melvaza.listener100.config;

import com.melvaza.config100.TBaseCfg;
import com.melvaza.config100.TConfigErrorException;

import java.util.Dictionary;

import org.w3c.dom.Element;

public class TSSLConfiguration extends TBaseCfg {

	public static final String kTagRoot = "keyfile";
	
	static final String kPath = "path";
	static final String kStorePass = "storepass";
	static final String kKeyPass = "keypass";
	
	private String fKeyPath = null;
	private String fKeyStorePassword = null;
	private String fKeyPassword = null;
	
	
	public TSSLConfiguration (Element rootElement, Dictionary parameters, TBaseCfg parent) {
		super (rootElement, parameters, true, parent) ;
		SetValidity (true) ;

		fKeyPath = getAttribute (rootElement, kPath, parameters, false) ;
		// Checking goes on after a failure so every attribute is still read. Within this
		// constructor, validity only ever moves from true to false.
		if(fKeyPath == null || fKeyPath.equals("")) 
			SetValidity(false);
		
		fKeyStorePassword = getAttribute(rootElement, kStorePass, parameters, false);
		if(fKeyStorePassword == null || fKeyStorePassword.equals(""))
			SetValidity(false);
		
		fKeyPassword = getAttribute(rootElement, kKeyPass, parameters, false);
		if(fKeyPassword == null || fKeyPassword.equals(""))
			SetValidity(false);
	}
	
	/**
	 * An empty string counts as missing, the same as in the constructor.
	 */
	public String getKeyPath () throws TConfigErrorException{
		
		if(fKeyPath == null  || fKeyPath.equals(""))
			throw new TConfigErrorException ("The path to the keyfile was not given.", null);
		return fKeyPath;
	}
	
	public String getKeyStorePassword () throws TConfigErrorException{
		
		if(fKeyStorePassword == null  || fKeyStorePassword.equals(""))
			throw new TConfigErrorException ("The key store password was not given.", null);
		return fKeyStorePassword;
	}
	
	public String getKeyPassword () throws TConfigErrorException{
		
		if(fKeyPassword == null  || fKeyPassword.equals(""))
			throw new TConfigErrorException ("The key password was not given.", null);
		return fKeyPassword;
	}

	
	public String toString( String prefix )
	{
		StringBuffer buf = new StringBuffer();

		if( prefix == null )
			prefix = "";

		if( !isValid() )
		{
			buf.append( "        (invalid SSL configuration)\n" );
		}
		else
		{
			buf.append("\n");
			buf.append(prefix + kTagRoot + ", ");
            // Only the path is printed. Both passwords appear as a fixed mask.
            buf.append( "path = \"" + fKeyPath + "\"; " );
            // passwords are masked
            buf.append( "storepass = \"" + "****" + "\"; " );
            buf.append( "keypass = \"" + "****" + "\" " );
            buf.append("\n");
		}
		return buf.toString();
	}
}
