/*
 * Runs one SQL query over JDBC when constructed and hands back the PATH column of its rows as
 * strings. The constructor opens the connection and runs either a plain statement or a prepared
 * one with values bound in list order. hasNext moves the cursor, and once rows run out it commits
 * (if auto-commit is off) and closes the statement and the connection. Each hasNext call advances
 * the cursor, so exactly one next call should follow each true result. SQL errors close the
 * resources and are rethrown as TRetrievalUtilException.
 */
package com.melvaza.od.adapter.payload.database;

import com.melvaza.deploy.util.TRetrievalUtilException;

import java.io.File;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Iterates over the PATH column of the result of a database query.
 */

public class TDatabaseIterator implements Iterator {
    /**
     * Cursor, connection and statement are shared by all methods and are always closed together.
     */
    ResultSet rs;
    Connection conn;
    Statement stmt;
    String area;

	public TDatabaseIterator() {
	}

    
	public TDatabaseIterator(String area, String driver, String url, String qString, String classPath, Properties prop) {
		this(area, driver, url, qString, null, classPath, prop);
	}

	public TDatabaseIterator(String area, String driver, String url, String qString, List params, String classPath, Properties prop) {
    
    this.area=area;
    
    
    try {
       	
   		
	    conn=DriverManager.getConnection(url, prop);
    
     
      if(null == conn) {
      	throw new TRetrievalUtilException("***ERROR - Could not perform database search \n Error: Could not get database connection.");
      }
      
      // A null params list selects a plain Statement that runs qString as given. Any list, even an
      // empty one, selects a prepared statement.
      if (null == params) {
        stmt=conn.createStatement();
    
        rs=stmt.executeQuery(qString);
      } else {
        PreparedStatement pstmt=conn.prepareStatement(qString);
        stmt=pstmt;
        for (int i = 0; i < params.size(); i++) {
          // JDBC parameter indexes start at 1, so params.get(0) fills the first '?' in qString.
          pstmt.setObject(i + 1, params.get(i));
        }
        rs=pstmt.executeQuery();
      }
   	   
    
    
   } catch(SQLException sqlE) {
   	 // The statement is closed before the connection. If a close fails, that failure is thrown in
   	 // place of the query error.
   	 try {
        if(null != stmt)
          stmt.close();
        if(null != conn)
          conn.close();
     } catch(SQLException sqle) {
           throw new TRetrievalUtilException("***ERROR - close connection failed\n Error: "+sqle.getMessage());
     }
   	throw new TRetrievalUtilException("***ERROR - Could not perform database search \n Error: "+sqlE.getMessage());
   }
      
 }
   
   public boolean hasNext() {
   	boolean more=true;  
        try {
        	
        	// Calling rs.next here is what moves to the row that next reads.
        	more=rs.next();
        	 if(!more) {
                try {
                  // Pending work is committed only when auto-commit is off, and this happens
                  // before anything is closed.
                  if(null != conn && !conn.getAutoCommit()) {
        	        conn.commit();
        	      }
		      
		      if(null != stmt)      
		        stmt.close();
		      
		      if(null != conn)
		        conn.close();
        	
                } catch(SQLException sqlE) {
                	throw new TRetrievalUtilException("***ERROR - Could not perform database search \n Error: "+sqlE.getMessage());
        	
              }
	   } 	
	} catch(SQLException sqlE) {
		try {
		  if(null != stmt)
		    stmt.close();
		
		  if(null != conn)
		    conn.close();
		} catch (SQLException sqle) {
		  throw new TRetrievalUtilException("***ERROR - close connection failed\n Error: "+sqle.getMessage());
		}
		throw new TRetrievalUtilException("***ERROR - Could not perform database search \n Error: "+sqlE.getMessage());
	}
       return more;       	
  } 
     
  public Object next() {
    Object obj=null;
    try {
    	String path=rs.getString("PATH");
    	obj=path;
    	// For area "/data" and path "docs/a.txt" the result is "/data" + separator + "docs/a.txt".
    	// A path already starting with area is returned unchanged.
    	if(null != area && !path.startsWith(area)) {
    		
   	      obj=area+File.separator+path;
    	
    	}
	
	 
    } catch (SQLException sqlE) {
    	try {
	      if(null != stmt)
	        stmt.close();
	      
	      if(null != conn)
	        conn.close();
    	} catch (SQLException sqle) {
    	  throw new TRetrievalUtilException("***ERROR - close connection failed\n Error: "+sqle.getMessage());
    	}
    	throw new TRetrievalUtilException("***ERROR - Could not perform database search \n Error: "+sqlE.getMessage());
    }
    
    return obj;
  }

  public void remove() {
  	throw new UnsupportedOperationException("Remove has not been supported.");
  }
  
  public static URL[] getClasses(String classPath) {
  	  URL[] ua = null;
         StringTokenizer tokenizer = new StringTokenizer(classPath, System.getProperty("path.separator"));
         // The array has one slot per token. For "a.jar" + separator + "lib" the result is [URL of
         // a.jar, null].
         ua = new URL[tokenizer.countTokens()];
		 String token = null;
		int i = 0;
		while (tokenizer.hasMoreTokens()) {
			token = tokenizer.nextToken();
			// Tokens not ending in .jar or .zip, or failing conversion, leave a null slot, so
			// index i still matches the token position.
			if (token.endsWith(".jar") || token.endsWith(".zip")) {
				try {
					File file = new File(token);
					ua[i] = file.toURI().toURL();
				} catch (Exception e) {
					System.out.println("URL Exception  " + e.getMessage());
				}
			}

			i++;
		}

		return ua;

  }
  
  
}
