/*
 * Runs SQL statements from a file or standard input against a database named in an event reporting
 * config file, and prints the results as text tables. Run parses the command line into fields. Go
 * then opens the JDBC connection through GetSQLConnection, which also records the database product
 * name, and only after that lets OpenSQLScript pick a product-specific variant of the script.
 * ExecuteScript joins input lines into statements split at ';' or 'go', runs each one and hands
 * its results to ProcessResultSet and ProcessUpdateCount, which call each other to walk every
 * result. All output goes through the stream getters, so -o and the script file take effect by
 * replacing the shared stream fields.
 */
package com.melvaza.report100;

import com.melvaza.report100.config.TConfigurationException;
import com.melvaza.report100.config.TDatabase;
import com.melvaza.report100.config.TEventReportingConfig;
import com.melvaza.report100.config.TProperty;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.Iterator;
import java.util.Properties;

public class TSqlScriptRunner
	implements Runnable {

	/**
	 * Return codes of Run, Go and ExecuteScript that main passes to System.exit; on POSIX systems
	 * only the low eight bits reach the parent, so -1 and -2 show up as 255 and 254.
	 */
	public static final int kOk = 0;
	public static final int kError = -1;
	public static final int kException = -2;

	private String[] fArgs;

	private String fCfg;
	/**
	 * Result of the last run() call; it holds kException until run() finishes and is read through
	 * GetRc.
	 */
	private int fRc = -2;
	private String fDatabase;
	private String fFilePath;
	private String fDatabaseType;

	/**
	 * fEcho prints each statement before it runs; fScript is set by -sql and, unless fEcho is also
	 * on, turns off the "> " prompt meant for interactive input.
	 */
	private boolean fEcho = false;
	private boolean fScript = false;
	private boolean fDebug = false;
	/**
	 * Every method reaches these through the getters; -o swaps fOut for a file and OpenSQLScript
	 * swaps fIn for the script file.
	 */
	private InputStream fIn = System.in;
	private PrintStream fOut = System.out;
	private PrintStream fErr = System.err;

	protected TSqlScriptRunner(String[] args) {
		fArgs = args;
	}

	/**
	 * Returns null when the database name is unknown, the driver class is missing or connecting
	 * fails, reporting each case on the error stream; config load or read errors are reported and
	 * thrown as TConfigurationException instead.
	 */
	private Connection GetSQLConnection()
			throws TConfigurationException {
		PrintStream out = GetOutputStream();
		PrintStream err = GetErrorStream();

		TDatabase dbms;
		try {
			// getDatabase returns null for a name the config lacks, which is reported here rather
			// than thrown.
			dbms = this.getDatabase(this.fCfg, this.fDatabase);
			if (dbms == null) {
				err.println("Could not find database '" + this.fDatabase + "' in config file '" + this.fCfg + "'.");
				return null;
			}
		}
		catch (TConfigurationException e) {
			err.println("Error parsing event reporting config file '" + this.fCfg + "'.");
			err.println("Cannot initialize database tool.");
			// Rethrows the same exception after reporting it, so Run's catch prints its message as
			// well.
			throw (TConfigurationException) e.fillInStackTrace();
		}
		catch (FileNotFoundException e) {
			err.println("Unable to find event reporting config file '" + this.fCfg + "'.");
			err.println("Cannot initialize database tool.");
			throw new TConfigurationException(e);
		}
		catch (IOException e) {
			err.println("I/O error reading event reporting config file '" + this.fCfg + "'.");
			err.println("Cannot initialize database tool.");
			throw new TConfigurationException(e);
		}

		try {
			// Loading the class by name lets older JDBC drivers register themselves with
			// DriverManager before getConnection is called.
			Class.forName(dbms.getClassName());
			out.println("Loaded driver: '" + dbms.getClassName() + "'.");
		}
		catch (ClassNotFoundException e) {
			err.println("Could not find JDBC driver '" + dbms.getClassName() + "' for database " + dbms + ".");
			return null;
		}

		out.println();
		try {
			Properties props = new Properties();
			// Each configured name/value pair becomes a connection property handed to the driver.
			Iterator it = dbms.getProperties().iterator();
			while (it.hasNext()) {
				TProperty prop = (TProperty) it.next();
				props.put(prop.getName(), prop.getValue());
			}
			Connection conn = DriverManager.getConnection(dbms.getConnectionString(), props);
			ProcessWarnings(conn.getWarnings());

			DatabaseMetaData metaData = conn.getMetaData();
			// OpenSQLScript needs this product name to choose a file, and ProcessUpdateCount needs
			// it to decide whether to keep asking for counts.
			fDatabaseType = metaData.getDatabaseProductName();

			out.println("Connection with " + fDatabaseType + " at " + dbms.getConnectionString() + " established.");
			out.println();

			return conn;
		}
		catch (SQLException e) {
			err.println("Error connecting to database " + dbms + ".");
			err.println();
			err.println("*** ERROR ***");
			err.println(dbms.getConnectionString());
			err.println(e.getLocalizedMessage());
			err.println("SQLState: " + e.getSQLState());
			err.println("ReturnCode: " + e.getErrorCode());
			err.println();

			return null;
		}
	}

	/**
	 * Returns kOk unless at least one statement failed, in which case it returns kError; a failing
	 * statement does not stop the script, only a read error or an EXIT, QUIT or BYE line ends it
	 * early.
	 */
	private int ExecuteScript(Connection conn)
			throws IOException {
		int rc = kOk;

		PrintStream out = GetOutputStream();
		PrintStream err = GetErrorStream();

		if (fFilePath != null) {
			out.println("Executing SQL script file: " + fFilePath);
		}
		else {
			out.println("Executing SQL script from stdin.");
		}
		out.println();

		if (fEcho || (fScript == false)) {
			out.print("> ");
		}

		BufferedReader in = new BufferedReader(new InputStreamReader(GetInputStream()));
		StringBuffer buff = new StringBuffer();
		String s;
		while ((s = in.readLine()) != null) {
			s = s.trim();

			String sUpper = s.toUpperCase();
			// Tests run on the trimmed line; all except "--" ignore case and match by prefix, so
			// "set echo on" and "Exit;" both match.
			if (s.startsWith("--")
					|| sUpper.startsWith("SET SCAN")
					|| sUpper.startsWith("SET ECHO")) {
				continue;
			}
			else if (sUpper.startsWith("EXIT")
					|| sUpper.startsWith("QUIT")
					|| sUpper.startsWith("BYE")) {
				break;
			}
			else if (s.equals("go") || s.endsWith(";")) {
				if (s.endsWith(";")) {
					buff.append(s);
					// Removes the ';' that was just appended.
					buff.setLength(buff.length() - 1);
				}

				// A lone ';' or "go" with nothing buffered runs nothing.
				if (buff.length() == 0) {
					continue;
				}
			}
			else {
				// Blank lines are dropped and other lines are joined with one space, so the words
				// of a multi-line statement stay apart.
				if (s.length() > 0) {
					buff.append(s);
					buff.append(' ');
				}
				continue;
			}

			s = buff.toString();
			// The buffer is cleared before execution, so a failing statement does not carry over
			// into the next one.
			buff.setLength(0);

			if (fEcho) {
				out.println(s);
				out.println();
			}

			try {
				Statement stmt = conn.createStatement();
				try {
					// execute returns true when the first result is a result set; the two Process
					// methods then follow any further results.
					boolean exec = stmt.execute(s);
					ProcessWarnings(stmt.getWarnings());
					if (exec) {
						ProcessResultSet(stmt);
					}
					else {
						ProcessUpdateCount(stmt);
					}
				}
				finally {
					stmt.close();
				}
			}
			catch (SQLException e) {
				// Each chained exception is printed with the statement text, and rc records the
				// failure for the caller.
				for (SQLException ex = e; ex != null; ex = ex.getNextException()) {
					err.println(s);
					err.println("*** ERROR ***");
					err.println(ex.getLocalizedMessage());
					err.println("SQLState: " + ex.getSQLState());
					err.println("ReturnCode: " + ex.getErrorCode());
					err.println();
				}
				rc = kError;
			}

			if (fEcho || (fScript == false)) {
				out.println();
				out.print("> ");
			}
		}

		// Text without a terminator, left at end of input or at an EXIT line, is still run after a
		// warning on the error stream.
		s = buff.toString();
		if ((s != null) && (s.trim().length() > 0)) {
			err.println("Missing end-of-line: " + s);
			if (fEcho) {
				out.println(s);
				out.println();
			}

			try {
				Statement stmt = conn.createStatement();
				try {
					boolean exec = stmt.execute(s);
					ProcessWarnings(stmt.getWarnings());
					if (exec) {
						ProcessResultSet(stmt);
					}
					else {
						ProcessUpdateCount(stmt);
					}
				}
				finally {
					stmt.close();
				}
			}
			catch (SQLException e) {
				for (SQLException ex = e; ex != null; ex = ex.getNextException()) {
					err.println(s);
					err.println("*** ERROR ***");
					err.println(ex.getLocalizedMessage());
					err.println("SQLState: " + ex.getSQLState());
					err.println("ReturnCode: " + ex.getErrorCode());
					err.println();
				}
				rc = kError;
			}
		}

		out.println();
		out.println("...done.");

		return rc;
	}

	/**
	 * Prints the whole warning chain, but only in -debug mode; otherwise warnings are dropped.
	 */
	private void ProcessWarnings(SQLWarning warn) {
		if (this.IsDebug()) {
			PrintStream out = GetOutputStream();

			for (; warn != null; warn = warn.getNextWarning()) {
				out.println("*** WARNING ***");
				out.println(warn.getLocalizedMessage());
				out.println("SQLState: " + warn.getSQLState());
				out.println("ReturnCode: " + warn.getErrorCode());
				out.println();
			}
		}
	}

	/**
	 * Prints the current result set as a '|'-separated table, then moves to the next result and
	 * recurses, so a statement that yields several result sets or counts prints them all in order.
	 */
	private void ProcessResultSet(Statement stmt)
			throws SQLException {
		PrintStream out = GetOutputStream();

		ResultSet rs = stmt.getResultSet();
		if (rs == null) {
			return;
		}

		try {
			ResultSetMetaData metaData = rs.getMetaData();
			int numCols = metaData.getColumnCount();

			out.print('|');
			for (int i = 1; i <= numCols; i++) {
				int width = metaData.getColumnDisplaySize(i);
				// Columns are at least 6 characters wide. Example: display size 4 and label "ID"
				// print "ID" plus 4 spaces. Text longer than the width is not cut and shifts the
				// later columns right.
				if (width < 6) {
					width = 6;
				}

				String s = metaData.getColumnLabel(i);
				out.print(s);
				for (int j = 0; j < width - s.length(); j++) {
					out.print(' ');
				}
				out.print('|');
			}
			out.println();

			out.print('+');
			for (int i = 1; i <= numCols; i++) {
				int width = metaData.getColumnDisplaySize(i);
				if (width < 6) {
					width = 6;
				}

				for (int j = 0; j < width; j++) {
					out.print('-');
				}
				out.print('+');
			}
			out.println();

			while (rs.next()) {
				ProcessWarnings(rs.getWarnings());

				out.print('|');
				for (int i = 1; i <= numCols; i++) {
					int width = metaData.getColumnDisplaySize(i);
					if (width < 6) {
						width = 6;
					}

					String s = rs.getString(i);
					// SQL NULL is shown as (NULL) rather than as an empty or "null" cell.
					if (rs.wasNull()) {
						s = "(NULL)";
					}
					out.print(s);
					for (int j = 0; j < width - s.length(); j++) {
						out.print(' ');
					}
					out.print('|');
				}
				out.println();
			}
		}
		finally {
			rs.close();
		}
		out.println();

		// true means another result set follows; otherwise ProcessUpdateCount reads the next count
		// or stops at -1.
		if (stmt.getMoreResults()) {
			ProcessResultSet(stmt);
		}
		else {
			ProcessUpdateCount(stmt);
		}
	}

	private void ProcessUpdateCount(Statement stmt)
			throws SQLException {
		int i = stmt.getUpdateCount();
		// -1 is the JDBC marker that no more results are left, which ends the recursion.
		if (i == -1) {
			return;
		}
		GetOutputStream().println(i + " Row(s) affected.");
		GetOutputStream().println();

		if (stmt.getMoreResults()) {
			ProcessResultSet(stmt);
		}
		// further update counts are not requested from Oracle
		else if ((fDatabaseType != null) && !fDatabaseType.equals("Oracle")) {
			ProcessUpdateCount(stmt);
		}
	}

	/**
	 * Connects before opening the script because OpenSQLScript picks the file from the product
	 * name found while connecting; the connection is closed even if the script throws.
	 */
	protected int Go()
			throws Throwable {
		Connection conn = GetSQLConnection();
		if (conn == null) {
			return kError;
		}

		if (fFilePath != null) {
			OpenSQLScript();
		}

		try {
			return ExecuteScript(conn);
		}
		finally {
			conn.close();
		}
	}

	/**
	 * Opens fFilePath, or a product-specific variant of it when one exists next to it, as the
	 * input stream ExecuteScript reads.
	 */
	private void OpenSQLScript()
			throws FileNotFoundException {
		if (fFilePath == null) {
			return;
		}

		File f = new File(fFilePath);

		String ext;
		String base;
		String fileName = f.getName();
		// The test ignores case but keeps the original text, so Report.SQL gives base "Report" and
		// ext ".SQL", and the candidate name is Report plus the suffix plus .SQL.
		if (fileName.toLowerCase().endsWith(".sql")) {
			int ndx = fileName.length() - ".sql".length();
			ext = fileName.substring(ndx);
			base = fileName.substring(0, ndx);
		}
		else {
			ext = "";
			base = fileName;
		}

		String dbExt;
		// The suffix comes from the first listed substring found in the lowercased product name;
		// with no match the suffix is empty, so the candidate is the given file itself.
		String dbType = fDatabaseType.toLowerCase();
		if (0 <= dbType.indexOf("hsql")) {
			dbExt = "_hSql";
		}
		else if (0 <= dbType.indexOf("oracle")) {
			dbExt = "_Ora";
		}
		else if (0 <= dbType.indexOf("microsoft")) {
			dbExt = "_mss";
		}
		else if (0 <= dbType.indexOf("db2")) {
			dbExt = "_db2";
		}
		else if (0 <= dbType.indexOf("mysql")) {
			dbExt = "_MySql";
		}
		else {
			dbExt = "";
		}

		File dbFile = new File(f.getParentFile(), base + dbExt + ext);
		// When the variant exists, fFilePath is updated to it so the "Executing" line names it;
		// otherwise the given file is opened, and a missing file throws FileNotFoundException.
		if (dbFile.isFile()) {
			GetOutputStream().println("Found database specific script '" + dbFile.getName() + "'...");

			fFilePath = dbFile.getAbsolutePath();
			fIn = new FileInputStream(dbFile);
		}
		else {
			fIn = new FileInputStream(f);
		}
	}

	/**
	 * Parses the arguments from left to right into fields, checks that -cfg and -database were
	 * given, then runs Go.
	 */
	protected int Run() {
		int i;
		int rc = kException;

		try {

			for (i = 0; i < fArgs.length; i++) {
				if ("-cfg".equals(fArgs[i])) {
					if (i + 1 >= fArgs.length) {
						GetErrorStream().println("Missing argument!");
						PrintUsage(GetErrorStream());
						return kError;
					}
					fCfg = fArgs[++i];
				}
				else if ("-database".equals(fArgs[i])) {
					if (i + 1 >= fArgs.length) {
						GetErrorStream().println("Missing argument!");
						PrintUsage(GetErrorStream());
						return kError;
					}
					fDatabase = fArgs[++i];
				}
				else if ("-sql".equals(fArgs[i])) {
					if (i + 1 >= fArgs.length) {
						GetErrorStream().println("Missing argument!");
						PrintUsage(GetErrorStream());
						return kError;
					}
					fFilePath = fArgs[++i];
					fScript = true;
				}
				else if ("-echo".equals(fArgs[i])) {
					fEcho = true;
				}
				else if ("-h".equals(fArgs[i])) {
					// -h and -v return at once, before the required-argument checks, and any later
					// arguments are ignored.
					PrintUsage(GetOutputStream());
					return kOk;
				}
				else if ("-v".equals(fArgs[i])) {
					PrintVersion();
					return kOk;
				}
				else if ("-o".equals(fArgs[i])) {
					if (i + 1 >= fArgs.length) {
						GetErrorStream().println("Missing argument!");
						PrintUsage(GetErrorStream());
						return kError;
					}
					// Only normal output is redirected; error output still goes to System.err.
					fOut = new PrintStream(new FileOutputStream(fArgs[++i]));
				}
				else if ("-debug".equals(fArgs[i])) {
					fDebug = true;
				}
				else {
					GetErrorStream().println("Unrecognized argument: '" + fArgs[i] + "'");
					PrintUsage(GetErrorStream());
					return kError;
				}
			}

			if (fCfg == null) {
				GetErrorStream().println("Required argument '-cfg' is missing.");
				return kError;
			}
			if (fDatabase == null) {
				GetErrorStream().println("Required argument '-database' is missing.");
				return kError;
			}

			rc = Go();
		}
		catch (Throwable t) {
			GetErrorStream().println("ERROR: " + t.getLocalizedMessage());
			if (IsDebug()) {
				t.printStackTrace(GetErrorStream());
			}
		}

		return rc;
	}

	protected InputStream GetInputStream() {
		return fIn;
	}

	protected PrintStream GetOutputStream() {
		return fOut;
	}

	protected PrintStream GetErrorStream() {
		return fErr;
	}

	protected boolean IsDebug() {
		return fDebug;
	}

	/**
	 * Loads the whole config file on each call and looks the database up by name.
	 */
	protected TDatabase getDatabase(String cfgFileName, String dbName)
			throws TConfigurationException, FileNotFoundException, IOException {
		TEventReportingConfig cfg = TEventReportingConfig.load(cfgFileName);
		TDatabase dbms = cfg.getDatabase(dbName);
		return dbms;
	}

	protected void PrintUsage(PrintStream out) {
		out.println("java " + getClass().getName() + " -cfg <cfgFile> "
				+ "-database <dbname> [-sql <script>] [-echo] [-o < file>] [-debug]"
		);
		out.println("java " + getClass().getName() + " -h");
		out.println("java " + getClass().getName() + " -v");
		out.println();
		out.println("\t-cfg <cfgFile>       -   (REQ'D) path to config file\n"
				+ "\t-database <dbname>   -   (REQ'D) name of database\n"
				+ "\t-sql <script>        -   sql script to exec\n"
				+ "\t-echo                -   echo commands before execution\n"
				+ "\t-h                   -   help\n"
				+ "\t-v                   -   version\n"
				+ "\t-o < file>            -   send output to file???\n"
				+ "\t-debug               -   display extra debug info\n"
		);
	}

	protected void PrintVersion() {
		GetOutputStream().println("Version: 6.2.0.0.0 Build 69716 Examplesoft 20080204");
	}

	protected int GetRc() {
		return fRc;
	}

	/**
	 * Runnable entry point; it does what main does but stores the code for GetRc instead of
	 * calling System.exit.
	 */
	public void run() {
		fRc = Run();
	}

	public static void main(String[] argv) {
		TSqlScriptRunner self = new TSqlScriptRunner(argv);
		int rc = self.Run();
		System.exit(rc);
	}
}
