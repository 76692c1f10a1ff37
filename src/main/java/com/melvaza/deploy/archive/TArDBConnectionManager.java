/*
 * Opens a JDBC connection to the archive's HSQLDB database and builds the file path under the
 * deployment install home on every call. Each call returns a new connection that nothing here
 * keeps, so the caller owns it. Any failure is logged and raised as TConnectionNotFoundException.
 */
package com.melvaza.deploy.archive;

import com.melvaza.deploy.engine.TDeploySvrEngine;
import com.melvaza.report100.TConnectionNotFoundException;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;

public class TArDBConnectionManager {
        public static String AR_DB_NAME = "ArchiveDB";

        // Connection credential defaults
        public static String sDriver       = "org.hsqldb.jdbcDriver";
        public static String sURL          = "jdbc:hsqldb:";
        public static String sUsername     = "sa";
        public static String sPassword     = "";

        // Get a connection
        public static Connection getConnection() throws TConnectionNotFoundException
        {
          Connection conn = null;

          try {
                  final String ODHOME = TDeploySvrEngine.getOdInstHome();
                  // Example: with install home /opt/od on a system that uses '/' as separator, the
                  // URL becomes jdbc:hsqldb:/opt/od/db/archiveDB.data.
                  final String URL = sURL + ODHOME + File.separator + "db"
                          + File.separator + "archiveDB.data";

              conn = DriverManager.getConnection(URL, sUsername, sPassword);

            return conn;
          } catch ( Exception te ) {
                  TArchiveManager.logln("Failed to connect to database: "
                          + AR_DB_NAME);
                  TArchiveManager.logln( te.getMessage() );
                  te.printStackTrace();
                  throw new TConnectionNotFoundException( te.getMessage());
          }
        }

}
