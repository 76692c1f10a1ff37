package com.melvaza.od.adapter.payload.database;

import com.melvaza.deploy.util.TODAdapterUtil;
import com.melvaza.deploy.util.TOdUtil;
import com.melvaza.deploy.util.TRetrievalUtilException;
import com.melvaza.deploy.util.TRetrievalXMLUtil;
import com.melvaza.od.adapter.payload.base.IWODFileRetrieval;

import java.io.File;
import java.math.BigDecimal;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class supports retrieving a list of file paths from a database table
 * by translating an XML query into a SQL select statement.
 */

public class IWQueryDatabaseRetrieval implements IWODFileRetrieval {

    /** Create an instance of the class.
     */ 
	public IWQueryDatabaseRetrieval() {
   }


    /**
    * Get a list of the files in the PATH column of the given table that match the query.
    *
    * The parameter list must provide user, driver, classpath, password, url and table.
    *
    * @param area Location that the filters are looking in.
    * @param xmlString A string in XML query format selecting the files.
    * @param parameter Parameters (name=value) to instantiate a retrieval
    * @param isQuery Must be true; true means that xmlString is an XML Query.
    * @param adapterMap Map with any other information needed to complete the retrieval.
    * @return A Iterator over the paths of the files that match the query.
    */
   public Iterator getFileList(String area, String xmlString, String parameter, boolean isQuery, Map adapterMap) {
    
    // check the license for intelligent delivery
    TODAdapterUtil.checkLicense(
        "inelligent delivery",
        "isIdLicensed",
        "com.melvaza.deploy.engine.TDeploySvrEngine",
        null,
        null,
        null,
        "The license for intelligent delivery is invalid!");
    if (!isQuery) {
       throw new TRetrievalUtilException("***ERROR - Not using the query format.");
    }
    
	// construct the query string
    StringBuffer aBuffer = new StringBuffer();
    
    // The prolog and DOCTYPE are prepended here. xmlString must therefore be only the query
    // element, with no declaration of its own.
    aBuffer.append("<?xml version=\"1.0\"?>\n");
    aBuffer.append("<!DOCTYPE query SYSTEM \"odquery.dtd\">\n");

    aBuffer.append(xmlString);
    //validate the query
    // get the od.home from the adapterMap
     //od.home/dtd/conf
    boolean validate=false;
    String dtd_url=null;
    // Validation against the DTD is on only when odHome is present. Without it, dtd_url stays null
    // and the DOM is built unvalidated.
    String odHome=(String)adapterMap.get("odHome");
    if(null !=odHome) {
    	// odHome is cut back to end at its OpenDeployNG segment. For example,
    	// /opt/OpenDeployNG/conf gives /opt/OpenDeployNG/dtd/conf/odquery.dtd when the separator
    	// is a slash.
    	String subStr=odHome.substring(0,odHome.indexOf("OpenDeployNG"));
    	subStr=subStr+"OpenDeployNG";
    	dtd_url=subStr+File.separator+"dtd"+File.separator+"conf"+File.separator+"odquery.dtd";
    	validate=true;
    }
    
   Document query = TRetrievalXMLUtil.convertStringToDOM(aBuffer.toString(),dtd_url,validate);
        
    // Let's find the real extent of the query element that is an immediate child
    // of the root query element.
    Element queryElem = query.getDocumentElement();
    // Whitespace text between the root and its first child is skipped, so node is the top
    // predicate or conjunctor element.
    Node node = queryElem.getFirstChild();
    while (node.getNodeType() == Node.TEXT_NODE) {
       node = node.getNextSibling();
    }
    // Keys are lowercase element names and values are SQL keywords. processQuery matches element
    // names ignoring case but always looks them up with the lowercase key.
    Map conjunctorMap=new HashMap(3);
    conjunctorMap.put("and","AND");
    conjunctorMap.put("or", "OR");
       
	Map                   parameterMap = new HashMap();
	
	// declarations
	TDatabaseIterator itr = null;
	String classPath = null;
	String driver = null;
	String user = null;
	String password = null;
	String url = null;
	String tableName =null; 
	if (null != parameter && parameter.length() > 0) {
		parameterMap = TOdUtil.processParameter(parameter, ",");
	}
	
	//handle for user
	user = (String) parameterMap.get("user");
	if (null == user) {
		throw new TRetrievalUtilException("***ERROR - Not providing user for database.");
	}
	//handle for driver
	driver = (String) parameterMap.get("driver");
	if (null == driver) {
		throw new TRetrievalUtilException("***ERROR - Not providing driver for database.");
	}
	
	//handle classPath
	classPath = (String) parameterMap.get("classpath");
	if (null == classPath) {
		throw new TRetrievalUtilException("***ERROR - Not providing class path for the database driver.");
	}
	

	//handle for password
	password = (String) parameterMap.get("password");
	if (null == password) {
		throw new TRetrievalUtilException("***ERROR - Not providing password for database.");
	}
	
	//handle for URL
	url = (String) parameterMap.get("url");
	if (null == url) {
		throw new TRetrievalUtilException("***ERROR - Not providing url for database.");
	}
	
	//handle tableName
  tableName = (String) parameterMap.get("table");
   if (null == tableName) {
	   throw new TRetrievalUtilException("***ERROR - Not providing tableName for database.");
   }
	

	//convert to properties object
	Properties prop = new Properties();
	prop.setProperty("user",user);
	prop.setProperty("password",password);
 
    // use a stringBuffer to hold the sql
    StringBuffer stmtBuffer=new StringBuffer();
           	    
    // WHERE is written before the conditions are translated. processQuery appends every condition
    // directly after it.
    stmtBuffer.append("SELECT PATH \n"+"    FROM "+ tableName +"\n"+"    WHERE ");
    // Each ? placeholder added to the statement adds one entry here, in the same order. The
    // iterator binds them by position.
    List values = new ArrayList();
    processQuery(node, conjunctorMap, stmtBuffer, values);
    
   System.out.println(stmtBuffer.toString());
    
    itr = new TDatabaseIterator(area, driver, url, stmtBuffer.toString(), values, classPath, prop);
        
    return itr;
   }
   
   
   /**
    * Process a query to translate to select SQL statement.
    *
    * @param aNode The node that is going to be processed for the query.
    * @param conjunctorMap Holder of the conjunctors to use for this query.
    * @param stmtBuffer Place to hold result.
    * @param values Holder of the values bound to the statement.
    */
   private void processQuery(Node aNode, Map conjunctorMap, StringBuffer stmtBuffer, List values) {
   	   	
   	   	// An and/or element recurses through processConjunctor. Any other element is treated as a
   	   	// predicate.
   	   	String firstElemName = aNode.getNodeName();

      if (firstElemName.equalsIgnoreCase("and")) {
   	   	  // First element is conjunctor, so process it.
   	   	  String value = (String) conjunctorMap.get("and");
          processConjunctor(aNode, value, conjunctorMap, stmtBuffer, values);
      } else if (firstElemName.equalsIgnoreCase("or")) {
   	   	  // First element is conjunctor, so process it.
   	   	  String value = (String) conjunctorMap.get("or");
          processConjunctor(aNode, value, conjunctorMap, stmtBuffer, values);
      } else {
      	
      	// A predicate must be an Element with operator and value attributes and a key child
      	// element.
      	Element predicateElem = (Element) aNode;
      	String operator = predicateElem.getAttribute( "operator" );
      	String value = predicateElem.getAttribute("value");
      	
      	// Only the first key element among its descendants is used.
      	Element keyElem = (Element)predicateElem.getElementsByTagName("key").item(0);
         String keyName = keyElem.getAttribute("name");
       
         value = TRetrievalXMLUtil.substituteWithPredefinedEntity(value);
       
         keyName = TRetrievalXMLUtil.substituteWithPredefinedEntity(keyName);
         // The key name is written into the SQL text itself rather than bound, so only identifier
         // characters are accepted. For example, doc.size passes, while a name with a space or a
         // quote is rejected.
         if (!isColumnName(keyName)) {
            throw new TRetrievalUtilException("***ERROR -  not supported key name \n Error: "+ keyName);
         }
         boolean isNumeric =false;
         
         NodeList numTypeNodeList = keyElem.getElementsByTagName("numericType");
         
         // A numericType element anywhere under the key marks the value as numeric.
         if(numTypeNodeList != null && numTypeNodeList.getLength() > 0) {
       	   
       	    isNumeric = true;
         }
         
       
         NodeList keyTypeNodeList = keyElem.getElementsByTagName("dateType");
         
         String format = null;
         String type = null;
         String dateValue = null;
         
         // For a dateType, format is the SimpleDateFormat pattern of the incoming value. The
         // output is re-formatted to the fixed JDBC escape patterns below. A type other than date
         // or timestamp leaves dateValue null, and the value is then bound as usual.
         if(keyTypeNodeList != null && keyTypeNodeList.getLength() > 0) {
             	    
       	    format = ((Element)keyTypeNodeList.item(0)).getAttribute("format");
       	    type =  ((Element)keyTypeNodeList.item(0)).getAttribute("type");
       	    SimpleDateFormat formatter = new SimpleDateFormat(format);
             ParsePosition pos = new ParsePosition(0);
             Date date=formatter.parse(value, pos);
                
             if(type.equals("date")) {
                 	 	                
               SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd");
               dateValue = formatter2.format(date);
             }
                
             if(type.equals("timestamp")) {
                	
               SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
               dateValue = formatter2.format(date);
            }
                
         }

          // A date key takes precedence over numeric. Numeric values are bound as BigDecimal so
          // the database compares them as numbers. Everything else is bound as the string.
          Object bound = (null == dateValue && isNumeric) ? toNumber(value) : value;

          stmtBuffer.append(keyName + " " );
          
          // Operator names are compared case-sensitively. Date values go inline as {d ...} or {ts
          // ...} escapes, while all other values become a ? placeholder.
          if(operator.equals("GT")) {
      
            if(null != dateValue) {
               if(type.equals("date")) {
                 stmtBuffer.append("> {d '" + dateValue +"'}"+ " ");
               } else {
                 stmtBuffer.append("> {ts '"+ dateValue +"'}"+ " ");
          
               }
            } else if(isNumeric) {
            	stmtBuffer.append("> ? ");
            	values.add(bound);
            } else {
        
             stmtBuffer.append("> ? ");
             values.add(bound);
            }
           
          } else if(operator.equals("LT")) {
                       
               if(null != dateValue) {
                 if(type.equals("date")) {
                  stmtBuffer.append("< {d '" + dateValue + "'}" + " ");
                 } else {
                   stmtBuffer.append("< {ts '" + dateValue +"'}"+ " ");

                 }
               } else if(isNumeric) {
            	   stmtBuffer.append("< ? ");
            	   values.add(bound);
               } else {
               
            	 stmtBuffer.append("< ? ");
            	 values.add(bound);
               }
           
          } else if(operator.equals("GE")) {
       	           	   
          
           if(null != dateValue) {
              if(type.equals("date")) {
                 stmtBuffer.append(">= {d '" + dateValue + "'}"+ " ");
              } else {
                 stmtBuffer.append(">= {ts '" + dateValue + "'}" + " ");
              }
            } else if(isNumeric) {
            	stmtBuffer.append(">= ? ");
            	values.add(bound);
            } else {
         
             stmtBuffer.append(">= ? ");
             values.add(bound);
          }
          
          } else if(operator.equals("LE")) {
          	
            if(null != dateValue) {
              if(type.equals("date")) {
                stmtBuffer.append("<= {d '"+ dateValue + "'}" + " ");
              } else {
               
                stmtBuffer.append("<= {ts '"+ dateValue + "'}" + " ");
              }
            }
              else if(isNumeric) {
            	stmtBuffer.append("<= ? ");
            	values.add(bound);
              } else {
        
              stmtBuffer.append("<= ? ");
              values.add(bound);
             }
            
          } else if(operator.equals("EQ")) {
      
             if(null != dateValue) {
               if(type.equals("date")) { 
                  stmtBuffer.append("= {d '" + dateValue +"'}"+ " ");
               } else {
               
               
                 stmtBuffer.append("= {ts '" + dateValue + "'}" + " ");
               }
             }  else if(isNumeric) {
            	stmtBuffer.append("= ? ");
            	values.add(bound);
             }else { 
                stmtBuffer.append("= ? ");
                values.add(bound);
                   
             }
             
          } else if (operator.equals("NOTEQ")) {

            if(null != dateValue) {
              if(type.equals("date")) {
              
                stmtBuffer.append("<> {d '" + dateValue + "'}"+ " ");
              } else {
              
                
                stmtBuffer.append("<> {ts '" + dateValue + "'}" + " ");
              }
            } else if (isNumeric) {
            	stmtBuffer.append("<> ? ");
            	values.add(bound);
            }
            else {
              
                 stmtBuffer.append("<> ? ");
                 values.add(bound);
             
              }
          } else if(operator.equals("CONTAIN")) {
 
            // CONTAIN ignores numeric and date types and binds the raw value wrapped in wildcards.
            // For example, report becomes %report%. Any % or _ inside the value also act as
            // wildcards.
            stmtBuffer.append("like ? ");
            values.add("%" + value + "%");
           
          }  else {
               // An unrecognised operator aborts the whole translation.
               throw new TRetrievalUtilException("***ERROR -  not supported operator \n Error: "+ operator);
               
          }
       }
   }


   /**
    * Process a conjunctors for the query.
    *
    * @param  aNode Node to process.
    * @param  conjunctor The SQL conjunctor placed between the child predicates.
    * @param  conjunctorMap Map of all the conjunctors.
    * @param  stmtBuffer The statement being currently manipulated.
    * @param  values Holder of the values bound to the statement.
    */
   private void processConjunctor(Node aNode, String conjunctor, Map conjunctorMap, StringBuffer stmtBuffer, List values) {
   	   	
   	   	// Only element children are predicates. Whitespace text nodes between them are skipped.
   	   	Node node = getAnElementNode(aNode.getFirstChild());
   	   	
   	   	// Without a first child element there is nothing to search on, so
   	   	// skip the processing of this part of the query.
   	   	if (null == node) {
   	   	   return;
   	   	}
          
          processQuery(node, conjunctorMap, stmtBuffer, values);
          node = getAnElementNode(node.getNextSibling());

   	   	// The conjunctor goes only between children. Three children give c1 AND c2 AND c3, and a
   	   	// single child gets no conjunctor.
   	   	while (null != node) {
             stmtBuffer.append(" " + conjunctor + " \n");
             processQuery(node, conjunctorMap, stmtBuffer, values);
             node = getAnElementNode(node.getNextSibling());
          }
   }

   /**
    * Retrieve the given node or the first following sibling that is not a text node.
    *
    * @param node The node to start from.
    * @return The node that is available (or null if none are available).
    */
   private Node getAnElementNode(Node node) {
   	   if (null == node) {
   	   	  return null;
   	   }
   	   
   	   // Only text nodes are skipped. Comments or other node types are returned as they are.
   	   while (node.getNodeType() == Node.TEXT_NODE) {
   	   	   node = node.getNextSibling();
   	   	   if (null == node) {
   	   	      return null;
   	       }
   	   }
   	   
   	   return node;
   }


   /**
    * Convert a numeric query value to a number for binding.
    *
    * @param value The value from the query.
    * @return The numeric value.
    */
   private Object toNumber(String value) {
      try {
         // Surrounding whitespace is trimmed first. For example, " 42 " binds as 42.
         return new BigDecimal(value.trim());
      } catch (NumberFormatException e) {
         // A parse failure is reported as a retrieval error naming the value, not as a
         // NumberFormatException.
         throw new TRetrievalUtilException("***ERROR -  not a numeric value \n Error: "+ value);
      }
   }

   /**
    * Return true if the given key name is a plain column name.
    *
    * @param name The key name from the query.
    * @return True if the name only holds column name characters.
    */
   private boolean isColumnName(String name) {
      // A null or empty name is rejected.
      if (null == name || name.length() == 0) {
         return false;
      }
      for (int i = 0; i < name.length(); i++) {
         char c = name.charAt(i);
         // Letters and digits follow Character.isLetterOrDigit, so non-ASCII letters are accepted
         // too.
         if (!Character.isLetterOrDigit(c) && c != '_' && c != '.' && c != '$' && c != '#' && c != '@') {
            return false;
         }
      }
      return true;
   }


   /**
    * Return true if the retrieval facility is available on this system at this time.
    *
    * @return True if the retrieval facility is available.
    */
   public boolean isAvailable() {
      return true;
   }
}
