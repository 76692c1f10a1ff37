/*
 * Parses an SQL delivery adapter XML configuration with XMLBeans, validates it against its schema,
 * and turns each database entry into a Map of settings. processConfig checks the document as a
 * whole (schema, root element, schema version 1.0, at least one database), then hands each
 * database element to setDbParams. setDbParams collects error patterns, deploy file patterns (via
 * setScriptFileProperties) and commands into one Map and appends it to the shared
 * databasesConfigList. Any rule that fails throws TRetrievalUtilException carrying one of the
 * message constants, so a Map is added only after its whole database element has passed.
 */
package com.melvaza.od.adapter.delivery.sql;

import com.melvaza.deploy.util.TOdUtil;
import com.melvaza.deploy.util.TRetrievalUtilException;
import com.melvaza.od.adapter.v1.sql.SQLDBCommandStringType;
import com.melvaza.od.adapter.v1.sql.SQLDatabasesParams;
import com.melvaza.od.adapter.v1.sql.SQLDbExecuteParamsType;
import com.melvaza.od.adapter.v1.sql.SQLDeliveryAdapterType;
import com.melvaza.od.adapter.v1.sql.SQLDeployFilePatternType;
import com.melvaza.od.adapter.v1.sql.SQLErrorPatternsType;
import com.melvaza.od.adapter.v1.sql.SQLFileRegExType;
import com.melvaza.od.adapter.v1.sql.SqlAdapterConfigurationDocument;

import java.io.Reader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.xmlbeans.XmlError;
import org.apache.xmlbeans.XmlOptions;
import org.xml.sax.InputSource;

/* This class is used to parse and process the given adapter config file */
class SQLAdapterConfig
{
  Properties cfgProp;
  /**
   * Shared with the caller: one Map per accepted database is appended here in document order, and
   * any entries already present take part in the duplicate-name check.
   */
  List databasesConfigList;

  /**
   * Messages for the TRetrievalUtilException instances thrown below; each begins with "***ERROR -
   * " so callers can show them as-is.
   */
  static final String kNoAdapterConfigFile     = "***ERROR - SQL Adapter config file is not provided or is invalid";

  static final String kNoRootElementDefined    = "***ERROR - Root element <sqlAdapterConfiguration> is missing in the adpater config file";
  static final String kInvalidXMLSchemaVersion = "***ERROR - Invalid SQL Adapter XML schema version";
  static final String kNonSupportedXMLSchemaVersion = "***ERROR - Non-supported SQL Adapter XML schema version";

  static final String kNoDatabasesElemDefined = "***ERROR - No \"databases\" element defined in the adapter config file";
  static final String kNoDatabaseElemDefined  = "***ERROR - No \"database\" element defined in the adapter config file";
  static final String kEmptyDatabaseNameString = "***ERROR - Empty Database \"name\" string given in \"database\" element";

  static final String kInvalidDatabaseElem = "***ERROR - Invalid \"database\" element defined in the adapter config file";

  static final String kInvalidErrorPatternsElem = "***ERROR - Invalid \"errorPatterns\" element defined in the adapter config file";
  static final String kNoStdoutPatternElemDefined = "***ERROR - No \"stdout\" elements defined in \"database\" element in the adapter config file";
  static final String kEmptyStdoutRegexString = "***ERROR - Empty regex string given in \"stdout\" element";

  static final String kNoStderrPatternElemDefined = "***ERROR - No \"stderr\" elements defined in \"database\" element in the adapter config file";
  static final String kEmptyStderrRegexString = "***ERROR - Empty regex string given in \"stderr\" element";

  static final String kNoDeployElemDefined        = "***ERROR - No \"deploy\" element defined in the adapter config file";
  static final String kNoDeployFilePatternElemDefined = "***ERROR - No \"includePattern\" elements defined in \"deploy\" element in the adapter config file";
  static final String kInvalidFilePatternElem    = "***ERROR - Invalid \"includePattern\" element defined in the adapter config file";
  static final String kEmptyRegEx                = "***ERROR - Empty Regular Expression string given in \"includePattern\" element";

  static final String kNoCommandElemDefined      = "***ERROR - No \"command\" elements defined in \"database\" element in the adapter config file";
  static final String kInvalidCommandElem        = "***ERROR - Invalid \"command\" element defined in the adapter config file";
  static final String kEmptyCommandString        = "***ERROR - Empty Command string given in \"command\" element";


  /**
   * Stores references only; the caller's list is filled in place when processConfig runs.
   */
  SQLAdapterConfig(Properties prop, List databaseConfigList)
  {
    cfgProp = prop;
    databasesConfigList = databaseConfigList;
  }


  /* This method will read and parse the given config file and check its validity */
  public boolean processConfig(InputSource cfgWithSubst)
  throws Exception
  {
    // A null source is reported as a missing config file before any parsing starts.
    if (cfgWithSubst == null)
      throw new TRetrievalUtilException(kNoAdapterConfigFile);

    SqlAdapterConfigurationDocument sqlAdapterConfigDoc_v1 = null;
    try
    {
      // Only the InputSource's character stream is used for parsing; any byte stream or system id
      // it carries is not consulted here.
      Reader reader = cfgWithSubst.getCharacterStream();
      sqlAdapterConfigDoc_v1 = SqlAdapterConfigurationDocument.Factory.parse(reader);
    }
    catch (Exception eXP)
    {
      // Parse and I/O failures are wrapped so callers see a TRetrievalUtilException for every
      // config problem.
      throw new TRetrievalUtilException(eXP);
    }

    /* Validate the given config file against the schema defined */
    /* This will tell us, whether the config file is a valid XML document or not */
    XmlOptions validateOptions = new XmlOptions();
    // The listener makes validate() put each schema violation as an XmlError into this list
    // instead of only returning false.
    ArrayList errorList = new ArrayList();
    validateOptions.setErrorListener(errorList);
    boolean isValid = sqlAdapterConfigDoc_v1.validate(validateOptions);

    if (!isValid)
    {
      /* Only the first validation error is reported */
      for (int i = 0; i < errorList.size(); ++i)
      {
        // The throw inside the loop means only the first collected error is reported, together
        // with the XML text at its cursor location.
        XmlError error = (XmlError) errorList.get(i);
        String errorMsg = error.getMessage() + TOdUtil.LINE_SEPARATOR +
                          "Location of invalid XML: " + error.getCursorLocation().xmlText() +
                          TOdUtil.LINE_SEPARATOR;
        throw new TRetrievalUtilException("***ERROR - " + errorMsg);
      }
    }

    /* Now, read and check the contents of the config file */
    SQLDeliveryAdapterType sqlAdpaterConfigType = sqlAdapterConfigDoc_v1.getSqlAdapterConfiguration();

    // A root element marked nil (xsi:nil) is treated as missing.
    if (sqlAdpaterConfigType.isNil())
      throw new TRetrievalUtilException(kNoRootElementDefined);

    BigDecimal version = sqlAdpaterConfigType.getSchemaVersion();
    if (version == null)
      throw new TRetrievalUtilException(kInvalidXMLSchemaVersion);
      
    // The version is compared as a double, so "1.0" and "1.00" both pass while "1.1" or "2" is
    // rejected.
    if (version.doubleValue() != 1.0)
      throw new TRetrievalUtilException(kNonSupportedXMLSchemaVersion);  
      
      
    /* Get the "databases" element */
    SQLDatabasesParams sqlDatabasesParams = sqlAdpaterConfigType.getDatabases();

    if (sqlDatabasesParams.isNil())
      throw new TRetrievalUtilException(kNoDatabasesElemDefined);

    // A databases element with zero database children is rejected before the loop below.
    if(sqlDatabasesParams.sizeOfDatabaseArray() <= 0)
       throw new TRetrievalUtilException(kNoDatabaseElemDefined);

    /* Get the "database" element */
    SQLDbExecuteParamsType[] sqlDbExecuteParamsTypeList = sqlDatabasesParams.getDatabaseArray();

    for(int i = 0; i < sqlDbExecuteParamsTypeList.length; i++)
    {
       // The name is checked for emptiness before the duplicate scan, so the scan below never
       // compares an empty name.
       String userGivenDatabaseName = sqlDbExecuteParamsTypeList[i].getName();
       if (IWODSQLDeliveryAdapter.isEmptyString(userGivenDatabaseName))
         throw new TRetrievalUtilException(kEmptyDatabaseNameString);
      
       /* User defined database names must be unique */
       for(int j = 0; j < databasesConfigList.size(); j++)
       {
         // Each entry is a Map built by setDbParams, whose "database" key holds the user-given
         // name; entries from earlier loop iterations are already in the list, so a repeated name
         // in the same file is caught.
         Map databaseConfig = (Map)databasesConfigList.get(j);

         // When IWODSQLDeliveryAdapter.isWindowsPlatform() is true, "Orders" and "ORDERS" count as
         // the same name; otherwise they are distinct.
         if(IWODSQLDeliveryAdapter.isWindowsPlatform())
         {
            if(userGivenDatabaseName.equalsIgnoreCase(
                   (String)databaseConfig.get("database")))
               throw new TRetrievalUtilException(
                         "***ERROR - Duplicate User defined Database: " + "\"" + userGivenDatabaseName + "\"" +
                         " in the adapter config file" + System.getProperty("line.separator") + 
                         "On windows case insensitive string compare is done for all unique database names defined in the config file");
         }
         else
         {
           if(userGivenDatabaseName.equals(
                  (String)databaseConfig.get("database")))
              throw new TRetrievalUtilException(
                        "***ERROR - Duplicate User defined Database: " + "\"" + userGivenDatabaseName + "\"" +
                        " in the adapter config file");
         }
       }

       // The nil check comes after the name and duplicate checks, so a duplicate name is reported
       // ahead of a nil element.
       if (sqlDbExecuteParamsTypeList[i].isNil())
         throw new TRetrievalUtilException(kInvalidDatabaseElem);

       // In the shown code setDbParams either throws or returns true, so processConfig returns
       // false only if that changes.
       if (!setDbParams(userGivenDatabaseName, sqlDbExecuteParamsTypeList[i]))
         return false;
    }

    return true;
  }


  /* Set the database params */
  private boolean setDbParams(String userGivenDatabaseName, SQLDbExecuteParamsType sqlDbExecuteParamsType)
  throws Exception
  {
    // Keys written into this Map: "database", the optional stdout/stderr pattern counts and
    // arrays, "deploy_file_patterns_cnt", "deploy_file_patterns", "command_cnt" and
    // "command_line_".
    Map databaseConfig = new HashMap();
    databaseConfig.put("database", userGivenDatabaseName);

    /* If it exists, then validate the <errorPatterns> element */
    if(sqlDbExecuteParamsType.isSetErrorPatterns())
    {      
      // errorPatterns is optional, but once it is present both stdout and stderr lists must have
      // at least one non-empty entry.
      SQLErrorPatternsType sqlErrorPatternsType = sqlDbExecuteParamsType.getErrorPatterns();
  
      if (sqlErrorPatternsType.isNil())
        throw new TRetrievalUtilException(kInvalidErrorPatternsElem);
  
      if(sqlErrorPatternsType.sizeOfStdoutArray() <= 0)
        throw new TRetrievalUtilException(kNoStdoutPatternElemDefined);
  
      if(sqlErrorPatternsType.sizeOfStderrArray() <= 0)
        throw new TRetrievalUtilException(kNoStderrPatternElemDefined);
  
      // Patterns are copied into new arrays trimmed, so leading or trailing whitespace in the XML
      // does not reach the stored regex.
      String[] errorRegexList = sqlErrorPatternsType.getStdoutArray();   
      String[] stdoutErrorRegexArray = new String[errorRegexList.length];
  
      for(int counter = 0; counter < errorRegexList.length; counter++)
      {           
        if (IWODSQLDeliveryAdapter.isEmptyString(errorRegexList[counter]))
          throw new TRetrievalUtilException(kEmptyStdoutRegexString);
  
        /* trim the given regex */
        stdoutErrorRegexArray[counter] = errorRegexList[counter].trim();
      }
  
      errorRegexList = sqlErrorPatternsType.getStderrArray();   
      String[] stderrErrorRegexArray = new String[errorRegexList.length];
  
      for(int counter = 0; counter < errorRegexList.length; counter++)
      {           
        if (IWODSQLDeliveryAdapter.isEmptyString(errorRegexList[counter]))
          throw new TRetrievalUtilException(kEmptyStderrRegexString);
  
        /* trim the given regex */
        stderrErrorRegexArray[counter] = errorRegexList[counter].trim();
      }    
  
      /* Populate */
      databaseConfig.put("stdout_error_pattern_cnt", new Integer(stdoutErrorRegexArray.length).toString());
      // Counts are stored as decimal strings next to the arrays, e.g. two stdout patterns give
      // "stdout_error_pattern_cnt" = "2".
      databaseConfig.put("stdout_error_patterns", stdoutErrorRegexArray);
      databaseConfig.put("stderr_error_pattern_cnt", new Integer(stderrErrorRegexArray.length).toString());
      databaseConfig.put("stderr_error_patterns", stderrErrorRegexArray);
    }

    // Unlike errorPatterns, the deploy element is required for every database.
    SQLDeployFilePatternType sqlDeployPatternType = sqlDbExecuteParamsType.getDeploy();
    
    if (sqlDeployPatternType.isNil())
      throw new TRetrievalUtilException(kNoDeployElemDefined);

    // Adds the deploy file pattern array and its count to the same databaseConfig Map.
    if (!setScriptFileProperties(sqlDeployPatternType, databaseConfig))
      return false;

    // At least one command element is required per database.
    if (sqlDbExecuteParamsType.sizeOfCommandArray() <= 0)
      throw new TRetrievalUtilException(kNoCommandElemDefined);

    SQLDBCommandStringType[] sqlDBCommandStringList = sqlDbExecuteParamsType.getCommandArray();
    Map commandMap = new HashMap();
    int counter = 0;
    for(counter = 0; counter < sqlDBCommandStringList.length; counter++)
    {
       if (sqlDBCommandStringList[counter].isNil())
          throw new TRetrievalUtilException(kInvalidCommandElem);

       // The value is trimmed before the empty check, so a command made only of whitespace is
       // rejected.
       String value = sqlDBCommandStringList[counter].getValue().trim();
       boolean encoded = sqlDBCommandStringList[counter].getPasswordEncoded();
       if (IWODSQLDeliveryAdapter.isEmptyString(value))
          throw new TRetrievalUtilException(kEmptyCommandString);
          
       // Each command is stored as a two-element array: the trimmed command text and "True" or
       // "False" from its passwordEncoded attribute.
       String[] cmdValues = new String[2];
       cmdValues[0] = value;
       if(encoded)
         cmdValues[1] = "True";
       else
         cmdValues[1] = "False";

       // Keys are numbered from 1, so three commands give command_line_1, command_line_2 and
       // command_line_3.
       String key = "command_line_" + new Integer(counter+1).toString();
       
       commandMap.put(key, cmdValues);
    }
    // After the loop counter equals the number of commands, e.g. "3" for the example above.
    databaseConfig.put("command_cnt", new Integer(counter).toString());
    // The nested map of all commands is stored under the key prefix "command_line_" itself.
    databaseConfig.put("command_line_", commandMap);

    /* Add to the database config list */
    databasesConfigList.add(databaseConfig);
    
    return true;
  }


  /**
   * Takes Object and checks the type at run time; anything other than SQLDeployFilePatternType
   * raises a plain Exception naming the class received.
   */
  private boolean setScriptFileProperties(Object sqlFilePatternType, Map databaseConfig)
  throws Exception
  {
    SQLFileRegExType[] fileRegExList = null;

    if(sqlFilePatternType instanceof SQLDeployFilePatternType)
    {
      SQLDeployFilePatternType sqlDeployPatternType = (SQLDeployFilePatternType)sqlFilePatternType;

      if(sqlDeployPatternType.isNil())
        throw new TRetrievalUtilException(kNoDeployElemDefined);
        
      // At least one includePattern is required under deploy.
      if(sqlDeployPatternType.sizeOfIncludePatternArray() <= 0)
        throw new TRetrievalUtilException(kNoDeployFilePatternElemDefined);  

      fileRegExList = sqlDeployPatternType.getIncludePatternArray();

    }
    else
       throw new Exception(
            "Object expected of class \"SQLDeployFilePatternType\", " + 
            "but received of class \"" + sqlFilePatternType.getClass().getName() +
            "\"");

    String[] regExArray = new String[fileRegExList.length];
    int counter = 0;

    for(counter = 0; counter < fileRegExList.length; counter++)
    {
       if (fileRegExList[counter].isNil())
          throw new TRetrievalUtilException(kInvalidFilePatternElem);

       // Unlike the error patterns, include regexes are stored exactly as given, without trimming.
       String regex = fileRegExList[counter].getRegex();
       if (IWODSQLDeliveryAdapter.isEmptyString(regex))
           throw new TRetrievalUtilException(kEmptyRegEx);

       regExArray[counter] = regex; 
    }

    // counter equals the array length here, so two include patterns give
    // "deploy_file_patterns_cnt" = "2".
    databaseConfig.put("deploy_file_patterns_cnt", new Integer(counter).toString());
    databaseConfig.put("deploy_file_patterns", regExArray);
    
    return true;    
  }
}
