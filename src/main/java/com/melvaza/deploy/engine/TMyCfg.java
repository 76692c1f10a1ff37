/*
 * Loads a Java properties file into a Properties object when constructed and serves lookups by
 * key. init records a load failure instead of throwing it, and the constructor rethrows that
 * failure. An instance that finishes construction therefore has its file loaded.
 */
package com.melvaza.deploy.engine;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

/*
 *Used to read properties from a properties file.
 *
 *read file:
 *1.open filepath
 *2.read properties
 *3.load properties into property object
 *
 *made available:
 *1.getProperty(key) return property 
 *
 */

public class TMyCfg
{
  private Properties fProperties;
  private String    fFilepath;
  private IOException fLoadError;

  /**
   * Rethrows the error recorded by init, so construction fails on a missing or unreadable file.
   */
  public TMyCfg(String path) throws FileNotFoundException, IOException {
    fFilepath = path;
    init();
    if (fLoadError != null) {
      throw fLoadError;
    }
  }

  public void init()
  {
    fProperties = new Properties();
    fLoadError = null;
    try {
      FileInputStream fin = null;
      fin = new FileInputStream(fFilepath);
      fProperties.load(fin);
      // Prints every loaded property to standard output.
      fProperties.list(System.out);
    }
    catch (FileNotFoundException e1) {
    	System.out.println( "ENG 00033: ***ERROR - FileNotFoundException:" + e1.getMessage() );
    	fLoadError = e1;
    }
    catch (IOException e2) {
        System.out.println( "***ERROR - IOException:" + e2.getMessage() );
        fLoadError = e2;
    }
  }

  public String getFilepath() {
    return fFilepath;
  }
  /**
   * Throws NumberFormatException when the key is absent, since parseInt receives null, or when the
   * value is not an integer.
   */
  public int getPropertyAsInt( String key ) {
    return Integer.parseInt(fProperties.getProperty( key ));
  }

  public String getProperty( String key ) {
    return fProperties.getProperty( key );
  }

  public static TMyCfg process(String cfgFilepath) throws IOException {
    TMyCfg cfg = new TMyCfg(cfgFilepath);
    return cfg;
  }

  /**
   * Expects the properties file path as the first argument.
   */
  public static void main( String[] args ) throws Exception {
      System.out.println("Testing TMyCfg");
      System.out.println("args[0]=" + args[0]) ;
      process(  args[0]  );
      System.out.println ("Testing TMyCfg DONE\n");
  }
}
