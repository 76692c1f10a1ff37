/*
 * Runs SQL scripts through the inherited TSqlScriptRunner, replacing how it gets its database
 * settings: getDatabase scans a configuration file line by line for named entries and builds a
 * TDatabase from them. main builds the runner from the command-line arguments, runs it and exits
 * the JVM with its return code.
 */
package com.melvaza.deploy.event;

import com.melvaza.report100.TSqlScriptRunner;
import com.melvaza.report100.config.TConfigurationException;
import com.melvaza.report100.config.TDatabase;
import com.melvaza.report100.config.TProperty;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class TOdSqlScriptRunner extends com.melvaza.report100.TSqlScriptRunner{

    protected TOdSqlScriptRunner(String [] args)
    {
        super(args);
    }
    
    /**
     * Treats cfgFileName as plain text, not parsed XML: a line containing a marker such as
     * url</name> arms one flag, and the next line becomes that value with the value tags removed
     * and whitespace trimmed. A later entry with the same name overwrites an earlier one.
     */
    protected TDatabase getDatabase (String cfgFileName, String dbName) 
    throws TConfigurationException, FileNotFoundException, IOException
    {    	
    	File f = new File(cfgFileName);
    	FileReader fr = new FileReader(f);
    	BufferedReader br = new BufferedReader(fr);
    	String InputString = "";
    	String ClassName = null;
    	String ConnectString = null;
    	String UserName = null;
    	String Password = null;    	
    	String dbname = null;
    	String selectMethod = null;
    	// f1 to f6 stand for driverClassName, url, username, password, databaseName and
    	// selectMethod in that order; each is cleared once its value line is read.
    	boolean f1 = false;
    	boolean f2 = false;
    	boolean f3 = false;
    	boolean f4 = false;
    	boolean f5 = false;
    	boolean f6 = false;
    	
    	// Each value sits on the line following its <name> element
    	while ((InputString = br.readLine()) != null)    	
    	{    		
    		// Values are taken before markers are checked, so a marker line is never read as its
    		// own value; lines <name>url</name> then <value>jdbc:x</value> give ConnectString
    		// jdbc:x.
    		if (f1)
    		{
    			ClassName = InputString.replaceAll("<value>", "");
    			ClassName = ClassName.replaceAll("</value>", "");
    			ClassName = ClassName.trim();
    			f1 = false;
    		}
    		if (f2)
    		{
    			ConnectString = InputString.replaceAll("<value>", "");
    			ConnectString = ConnectString.replaceAll("</value>", "");
    			ConnectString = ConnectString.trim();
    			f2 = false;
    		}
    		if (f3)
    		{
    			UserName = InputString.replaceAll("<value>", "");
    			UserName = UserName.replaceAll("</value>", "");
    			UserName = UserName.trim();
    			f3 = false;
    		}
    		if (f4)
    		{
    			Password = InputString.replaceAll("<value>", "");
    			Password = Password.replaceAll("</value>", "");
    			Password = Password.trim();
    			f4 = false;
    		}
    		if (f5)
    		{
    			dbname = InputString.replaceAll("<value>", "");
    			dbname = dbname.replaceAll("</value>", "");
    			dbname = dbname.trim();
    			f5 = false;
    		}
    		if (f6)
    		{
    			selectMethod = InputString.replaceAll("<value>", "");
    			selectMethod = selectMethod.replaceAll("</value>", "");
    			selectMethod = selectMethod.trim();
    			f6 = false;
    		}
    		// indexOf must return more than 0, so a marker counts only when it does not start at
    		// the first column; the usual leading < or indentation satisfies this.
    		if (InputString.indexOf("driverClassName</name>") > 0) f1 = true;
    		if (InputString.indexOf("url</name>") > 0) f2 = true;
    		if (InputString.indexOf("username</name>") > 0) f3 = true;
    		if (InputString.indexOf("password</name>") > 0) f4 = true;
    		if (InputString.indexOf("databaseName</name>") > 0) f5 = true;
    		if (InputString.indexOf("selectMethod</name>") > 0) f6 = true;
		}      	
		// A driverClassName entry must have been found, since ClassName is dereferenced below;
		// user and password are added even when null.
		TDatabase dbms = new TDatabase(dbName, ClassName, ConnectString);

    	TProperty p1 = new TProperty("user", UserName);    	
    	TProperty p2 = new TProperty("password", Password);
    	dbms.addProperty(p1);
    	dbms.addProperty(p2);    	    
    	// databaseName and selectMethod are added only when the driver class name contains
    	// SQLServerDriver after its first character.
    	if (ClassName.indexOf("SQLServerDriver") > 0 )
    	{
    		TProperty p3 = new TProperty("databaseName", dbname);
    		TProperty p4 = new TProperty("selectMethod", selectMethod);
    		dbms.addProperty(p3);
    		dbms.addProperty(p4);    	    
    	}    	    	    	
    	return (dbms);
    }
    
    public static void main(String[] argv)
    {
    	TOdSqlScriptRunner self = new TOdSqlScriptRunner(argv);
    	int rc = self.Run();
    	System.exit(rc);
    }
    
}
