/*
 * Checks a deployment configuration XML file against a DTD with a validating SAX parser. main
 * builds the file path and a default DTD directory URI from the home path argument, then passes
 * both to validate(File, String). That method rewrites the text in memory so it carries a DOCTYPE
 * pointing at oddeployment.dtd in that directory, and re-encodes it in the encoding its XML
 * declaration names. It then hands the text to validate(InputSource), which reports true only if
 * parsing finishes without an exception.
 */
package com.melvaza.deploy.clt;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.ParserAdapter;

/**
 * Validate a deployment configuration file.
 */
public class IWDeployValidate {

  /**
   * 
   * 
   * @param argv
   *           1: OpenDeploy home path
   *           2: a config file name (relative to the conf dir), or -h
   *           3: optional DTD location URI
   * @throws IOException
   */
  public static void main(String[] argv) throws IOException {
    
    // argv[0] is not read; the home path is argv[1] and the config name is argv[2], so three
    // elements is the minimum.
    if ( argv.length < 3 ) {
      System.out.println("Too few arguments.");
      showUsage();
      System.exit(1);
    }

    String odhome = argv[1];

    String dtdFile = "file://"+odhome+File.separator+"dtd"+File.separator+"conf"+File.separator;

    if (!odhome.startsWith("/"))
      dtdFile = "file:///"+odhome+File.separator+"dtd"+File.separator+"conf"+File.separator;

    if (argv[2].equalsIgnoreCase("-h")) {
      showUsage();
      System.exit(0);
    }

    String cfgFile = argv[2]; 
    // Example: "myCfg" becomes "myCfg.xml", and a name that already ends in .xml is left
    // unchanged.
    if (!cfgFile.endsWith(".xml"))
      cfgFile = cfgFile+".xml";

    String deployCfg = 
      odhome+File.separator+"conf"+File.separator+cfgFile;

    File file = new File(deployCfg);

    // assume an oddeployment.dtd is in the dtd/conf/ dir
     
    if (argv.length > 3) { // override
      // The override replaces the whole URI, so it also needs a trailing separator for the
      // inserted DOCTYPE reference to resolve.
      dtdFile = argv[3];
    }
    
    if (validate(file, dtdFile))
      System.out.println("xml is valid!");
    else
      System.out.println("xml is invalid!");

    System.exit(0);
  }

   
  /**
   * Validate an exported deployment file
   * @param aFile
   * @param systemId - the URI of the DTD location
   * @return true if the file is valid
   */
  public static boolean validate(File aFile, String systemId) {
    try {
      // The file is decoded with the platform default charset, then re-encoded below in the
      // encoding the declaration names.
      BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(aFile)));
      
      StringBuffer buffer = new StringBuffer();
      String line = reader.readLine();
      
      while (line != null) {
        // After the XML declaration, blank lines are dropped. Unless the first non-empty line is
        // already a DOCTYPE, one naming deploymentConfiguration and systemId plus oddeployment.dtd
        // is inserted before that line.
        if(line.startsWith("<?xml")){
          buffer.append(line+"\n");
          for(line = reader.readLine();line != null;line = reader.readLine()){
            if(line.length() > 0){
              if(!line.startsWith("<!DOCTYPE"))
                buffer.append("<!DOCTYPE deploymentConfiguration SYSTEM \"" + systemId + "oddeployment.dtd\">" + "\n");
              break;
            }
          }
        }
        buffer.append(line+"\n");
          line = reader.readLine();
      }
      ByteArrayInputStream baStream = null;
      String xmlStr = buffer.toString();
      System.out.println(xmlStr);
      try {
        String encoding = getEncoding(xmlStr);
        // Encoding the bytes in the declared encoding keeps them consistent with what the parser
        // will read from the declaration.
        byte[] theData = xmlStr.getBytes(encoding);
        baStream = new ByteArrayInputStream(theData);
      }
      catch(UnsupportedEncodingException ue) {
        ue.printStackTrace();
        return false;
      }
      InputSource aSource = new InputSource(baStream);
      System.out.println(systemId);
      // Setting the system ID lets relative references in the document resolve against the DTD
      // directory URI.
      if (null != systemId) aSource.setSystemId(systemId);
      return validate(aSource);
    } catch (IOException e) {
      e.printStackTrace();
      return false;
    }
  }
  
  /**
   * Validate an XML configuration file
   * @param aSource
   * @return boolean value for validation
   */
  public static boolean validate( InputSource aSource )
  {
    try
    {
      SAXParserFactory spf = SAXParserFactory.newInstance();
      spf.setValidating( true ); 
 
      SAXParser sp = spf.newSAXParser();

      // The SAX1 parser is wrapped in a ParserAdapter so that SAX2 handlers can be attached to it.
      ParserAdapter pa = new ParserAdapter( sp.getParser() );
      pa.setContentHandler(new MyErrorHandler());
      // Errors rethrown by this handler, and fatal errors, which DefaultHandler throws by default,
      // surface as SAXException and make the method return false.
      pa.setErrorHandler(new MyErrorHandler());
      
      pa.parse( aSource );
    }
    catch ( ParserConfigurationException err )
    {
      err.printStackTrace();
      return(false);
    }
    catch ( SAXException e )
    {
      e.printStackTrace();
      return(false);
    }
    catch ( IOException e )
    {
      e.printStackTrace();
      return(false);
    }
    return(true);
  }
  
  public static String getEncoding(String xmlStr) {
    // Example: text beginning <?xml version="1.0" encoding="ISO-8859-1"?> yields ISO-8859-1. Text
    // not starting exactly with <?xml, or a declaration without an encoding, falls back to UTF-8.
    if ( null != xmlStr && xmlStr.startsWith("<?xml") && (xmlStr.indexOf("?>") != -1) ) {

      String pi = xmlStr.substring(xmlStr.indexOf("<?xml"),xmlStr.indexOf("?>"));
      if ( pi.indexOf("encoding") == -1 )
        return("UTF-8");

      String sub = pi.substring(pi.indexOf("encoding"));
      int fromIndex = sub.indexOf("\"")+1;
      int endIndex = sub.indexOf("\"",fromIndex);
      if ( fromIndex == 0 || endIndex == -1 )
        return("UTF-8");
      else
        return(sub.substring(fromIndex,endIndex));
    }
    else return("UTF-8");
  }

  public static void showUsage() { 
    System.out.println(" Usage: iwodvalidate -h\n"
        +" Usage: iwodvalidate configName [dtdPath]\n"
        +"      where \n"
        +"       -h               - Display usage information\n"
        +"\n"
        +"       configName       - The name of a config file\n"
        +"       dtdPath          - Optional. The URI to a DTD location\n"
        +"\n"
      );
  }
  
  static class MyErrorHandler extends DefaultHandler {
  
  /**
   * Rethrowing turns every recoverable validation error into a parse failure.
   */
  public void error( SAXParseException e ) throws SAXParseException {
    throw e;
  }

  // Validation warnings are reported but do not fail validation

  public void warning( SAXParseException err ) throws SAXParseException {
    System.out.println("** Warning, line "
                    + err.getLineNumber() + ", uri "
                    + err.getSystemId());
    System.out.println("   " + err.getMessage());
  }
}
}
