/*
 * Holds the state that one delivery adapter run shares with its subclasses: the manifest being
 * delivered, deployment attributes, a return code and an adapter log. setDeployAttributes must
 * come before setupLogging for the rollover size to apply, and closeAdapterLog relies on the
 * writer that setupLogging created. Manifest items are handed out one at a time through
 * getManifestItem. deploy and rollback return true without doing anything here, so a subclass
 * overrides them to do real work. log and logln write through fLogger once logging is set up, and
 * to standard output before that.
 */
package com.melvaza.od.adapter.delivery.base;

import com.melvaza.deploy.util.TLogUtil;
import com.melvaza.deploy.util.TLogUtilException;
import com.melvaza.log.TFileLogWriter;
import com.melvaza.log.TLogger;

import java.io.File;
import java.io.IOException;

import org.xml.sax.InputSource;

public abstract class IWODDeliveryAdapter
{
    	private int           fRetCode = 0;                      // script return code
		
		protected String      fManifestPath = "";                // path to manifest file
		protected String      fParameter = "";                   // adapter parameter
		protected String      fDeployName = "";                  // deploy name
		protected String      fDeploySuffix = "";                // deploy suffix
		protected String 	  fSourceHost = "";                  // source host 
		protected String      fOdHome = "";                      // od home dir.
		protected IWODManifest fManifestObj = null;              // manifest object
		protected String      fLogFilepath = "";                 // adapter log file path
		protected TLogger     fLogger = null;                    // log manager
		protected TFileLogWriter fFileWriter = null;             // log file writer
		protected long        fRollOverSize;                     // log roll over size
	protected String      fUniqueLogId;                      // a unique logical leg id
	protected String      fLegName;
	protected String      fLogDirPath;
		protected String      fLogLevel;
		protected String      fLogLayoutPattern;
		protected InputSource fAdapterCfgSubst;

		/**
		 * A null path or missing file makes the IWODManifest constructor throw, which leaves
		 * fManifestObj null. Callers then get null from getManifestItem instead of an exception.
		 */
		public void createManifest( String filepath, String param )
		{
				fManifestPath = filepath;
				fParameter = param;
				try
				{
						fManifestObj = new IWODManifest( fManifestPath );
				}
				catch( IOException ioErr )
				{
						fManifestObj = null;
				}
		}
		/**
		 * Takes the unique log id as given and leaves the leg name, log directory, level, layout
		 * and substituted configuration unchanged.
		 */
		public void setDeployAttributes( String deployName, String dsuffix, String sourceHost, String odHome, long rollOverSize, String uniqueLegId )
		{
				fDeployName = deployName;
				fDeploySuffix = dsuffix;
				fSourceHost = sourceHost;
				fOdHome = odHome;
				fRollOverSize = rollOverSize;
				fUniqueLogId = uniqueLegId;
		}
	public final void setDeployAttributes( String deployName, String dsuffix, String sourceHost, String odHome, 
																					   long rollOverSize, String logDirPath, String legName, String logLevel,
																					   String logLayoutPattern, InputSource substitutedConfiguration )
	{
			fDeployName = deployName;
		fDeploySuffix = dsuffix;
		fSourceHost = sourceHost;
		fOdHome = odHome;
		fRollOverSize = rollOverSize;
				fLegName = legName;
		fLogDirPath = logDirPath;
		fLogLevel = logLevel;
		fLogLayoutPattern = logLayoutPattern;
		// The id is built from the directory and the leg name, so "/logs" and "leg1" give
		// "/logs/leg1" where the separator is a slash.
		fUniqueLogId = logDirPath + File.separator + legName;
				fAdapterCfgSubst = substitutedConfiguration;
	}
		public void setReturnCode( int code )
		{
				fRetCode = code;
		}
		public int getReturnCode()
		{
				return( fRetCode );
		}
		public IWODManifest getManifestObj()
		{
				return( fManifestObj );
		}
		public String getManifestFilePath()
		{
				return( fManifestPath );
		}
		public String getParam()
		{
				return( fParameter );
		}
		/**
		 * Each call moves the manifest on by one item, because hasNext reads ahead to the next
		 * item line. Null marks the end, and the call after that starts again from the top of the
		 * file.
		 */
		public IWODManifestItem getManifestItem()
		{
				if( fManifestObj != null && fManifestObj.hasNext() == true )
				{
						IWODManifestItem item = fManifestObj.next();
						return( item );
				}
				else
				{
						return( null );
				}
		}
		public String getDeployName()
		{
				return( fDeployName );
		}
		public String getDeploySuffix()
		{
				return( fDeploySuffix );
		}
		public String getSourceHost()
		{
				return( fSourceHost );
		}
		public String getOdHome()
		{
				return( fOdHome );
		}
		public long getRollOverSize()
		{
				return( fRollOverSize );
		}
	public String getUniqueLogId()
	{
		return( fUniqueLogId );
	}
		public InputSource getCfgSubst()
		{
				return( fAdapterCfgSubst );
		}
		public boolean deploy()
		{
				return( true );
		}
		public boolean rollback()
		{
				return( true );
		}
	public boolean setupLogging( String logFilepath )
	{
		fLogFilepath = logFilepath;
		fLogger = new TLogger();
		// log mode bit mask
		fLogger.setLogMode( 31 );
		fFileWriter = null;
		boolean doRollover = false;
		String rolloverFilepath = "";
		TLogUtilException logErr = null;
		File rf = null;
		// fRollOverSize is compared with File.length in bytes. It stays 0 until
		// setDeployAttributes runs, so calling this earlier rolls over any existing log that is
		// not empty.
		File f = new File( fLogFilepath );
		if( (f.exists()) && (f.length() > fRollOverSize) )
		{
			String rolloverSuffix = TLogUtil.deriveRolloverSuffix( fLogFilepath );
			rolloverFilepath = fLogFilepath + rolloverSuffix;
			doRollover = true;
		}
		if( doRollover )
		{
			rf = new File( rolloverFilepath );
			// The rename-failure exception is thrown outside the try below, so it reaches the
			// caller instead of becoming a false return.
			if( f.renameTo( rf ) == false )
			{
				logErr = new TLogUtilException( "LOGUTIL_RENAME_ERROR." );
				throw logErr;
			}
		}
		try
		{
			fFileWriter = new TFileLogWriter( fLogFilepath );
			// A writer that reports itself invalid is closed and never attached. The error below
			// therefore goes to fLogger, which has no writer yet, and not to standard output.
			if( (fFileWriter == null) || (fFileWriter.isValid() == false) )
			{
				if( fFileWriter != null )
				{
					try
					{
						fFileWriter.closeNoMsg();
                    }
                    catch( IOException ioErr )
                    {
                        ;
                    }
                }
				log( "***ERROR - Adapter log failed in logging setup." );
				return( false );
            }
			fFileWriter.setLogMode( 31 );
			fLogger.addLogWriter( fFileWriter );
                   
			log( "Begin logfile [" + fLogFilepath + "] ---------" );
			return( true );
         }
		catch( Exception e )
		{
			log( "***ERROR - Could not create log manager for for Adapter log."+fLogFilepath+"\n Error: "+e.getMessage()+"\n"+TLogUtil.stackTrace( e ) );
			if( fFileWriter != null )
			{
				try
				{
					fFileWriter.closeNoMsg();
					fLogger.removeLogWriter( fFileWriter );
                }
                catch( IOException ioErr )
                {
                    ;
                }
			}
			return( false );
         }
    }

	/**
	 * Same as log: both add the ADAPTER header and a newline, and flush every writer after each
	 * message.
	 */
	public void logln( String msg )
	{
		if( fLogger != null )
		{
			fLogger.debugEvent( TLogUtil.msgHeader( "ADAPTER" ) + msg + "\n" );
			fLogger.flushAll();
		}
		else
		{
			System.out.println( TLogUtil.msgHeader( "ADAPTER" ) + msg + "\n" );
		}
	    return;
    }
	public void log( String msg )
    {
		if( fLogger != null )
		{
			fLogger.debugEvent( TLogUtil.msgHeader( "ADAPTER" ) + msg + "\n" );
			fLogger.flushAll();
		}
		else
		{
			System.out.println( TLogUtil.msgHeader( "ADAPTER" ) + msg + "\n" );
		}
		return;
    }

	/**
	 * Writes the end marker while the writer is still attached, then closes and detaches it; an
	 * IOException on close is ignored.
	 */
	public void closeAdapterLog()
	{
		log( "End logfile [" + fLogFilepath + "]" );
		try
		{
			fFileWriter.closeNoMsg();
			fLogger.removeLogWriter( fFileWriter );
		}
		catch( IOException ioErr )
		{
	            ;
		}
	    return;
	}
}
