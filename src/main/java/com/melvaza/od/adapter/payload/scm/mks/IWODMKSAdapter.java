/*
 * Parses a substituted SCM configuration into an XMLBeans MksDocument, validates it against its
 * schema, checks the schema version and the resync element, then builds and runs a
 * TMKSResyncCommand and returns its file list. getFileList is the entry point: it initialises the
 * adapter, calls execute, and then reads the command that execute stored in mksCommand, so execute
 * must run before that field is read. Failures surface as TRetrievalUtilException, and the logger
 * appender is closed on every exit path of getFileList.
 */
package com.melvaza.od.adapter.payload.scm.mks;

import com.melvaza.deploy.util.TOdUtil;
import com.melvaza.deploy.util.TRetrievalUtilException;
import com.melvaza.od.adapter.mks.MKSResyncType;
import com.melvaza.od.adapter.mks.MKSType;
import com.melvaza.od.adapter.mks.MksDocument;
import com.melvaza.od.adapter.payload.scm.TODScmAdapterEx;
import com.melvaza.od.adapter.util.AdapterLoggerFactory;

import java.io.Reader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.apache.xmlbeans.XmlError;
import org.apache.xmlbeans.XmlOptions;
import org.xml.sax.InputSource;

public class IWODMKSAdapter extends TODScmAdapterEx
{
    /**
     * Set by execute and read by getFileList; it stays null until execute reaches the
     * command-building step.
     */
    private TMKSCommandBase mksCommand    = null;

    public IWODMKSAdapter()
    {
        super();
    }
    
    public void execute(InputSource cfgWithSubst, Map adapterMap) throws Exception
    {
         if( cfgWithSubst == null )
        {
            throw new TRetrievalUtilException( "***ERROR - SCM config file is not provided or is not valid." );
        }
        
        MksDocument mksDoc = null;
        
        try
        {
            Reader reader = cfgWithSubst.getCharacterStream();            
            mksDoc          = MksDocument.Factory.parse( reader );
        }
        catch( Exception e )
        {
            throw new TRetrievalUtilException( e );
        }

        XmlOptions  validateOptions = new XmlOptions();
        ArrayList   errorList       = new ArrayList();

        // The listener collects validation errors into errorList so that their messages and XML
        // locations can be reported.
        validateOptions.setErrorListener( errorList );
        
        boolean isValid = mksDoc.validate( validateOptions );

        if( isValid == false )
        {
            // Throws on the first collected error, so only that one is reported.
            for( int i=0; i < errorList.size(); i++)
            {
                XmlError error = (XmlError)errorList.get( i );
            
                String errorMsg = error.getMessage() + TOdUtil.LINE_SEPARATOR +
                                    "Location of invalid XML: " +
                                    error.getCursorLocation().xmlText() + TOdUtil.LINE_SEPARATOR;
                throw new TRetrievalUtilException( "***ERROR - " + errorMsg );
            }
        }
        
        MKSType mksType = mksDoc.getMks();

        // The optional name is only logged and has no effect on processing.
        if( mksType.isSetName() )
        {
            String name = mksType.getName();
            logger.info( "SCM config name: " + name );
        }

        BigDecimal version = mksType.getSchemaVersion();
        // The comparison is done as a double, so a scale difference such as 1.00 against 1.0 still
        // matches, while a missing version fails.
        if( version == null || TMKSConstants.MKS_SCHEMA_VERSION != version.doubleValue() )
        {
            throw new TRetrievalUtilException( "***ERROR - " + "Invalid MKS XML schema version." );
        }
        MKSResyncType mksResyncType = mksType.getMksResync();
        
        // A configuration without a resync element is rejected, because resync is the only command
        // built here.
        if (mksResyncType == null) {
        	throw new TRetrievalUtilException( "***ERROR - " + "Invalid MKS configuration command." );
        }
        
        // The temp directory taken from adapterMap is passed to the resync command together with
        // the resync settings.
        String tempDir = getTempDir( adapterMap );
        
        mksCommand = new TMKSResyncCommand( mksResyncType, tempDir );
        
        if( mksCommand != null )
        {
            mksCommand.setExecPath( mksType.getExecPath() );
            mksCommand.run( logger );
        }
    }

    public Iterator getFileList( String area, InputSource cfgWithSubst, String program, boolean queryFormat, Map adapterMap )
    {
        try
        {
            // Only the non-query format is supported, and a true flag is rejected before any
            // initialisation happens.
            if( queryFormat == true )
            {
                throw new TRetrievalUtilException( "***ERROR - Should not be the query format." );
            }
            
            // init is called first, ahead of every log call and of execute.
            init( adapterMap, "mks" );

            logger.info( "Starting a SCM data aggregation from *** MKS *** ..." );
            
            execute( cfgWithSubst, adapterMap );          // parse the MKS XML file

            Iterator filelist = (mksCommand != null) ? mksCommand.getFileList( logger ) : null;

            logger.info( "Successfully aggregate data from MKS system.");
            
            return filelist;
        }
        catch( TRetrievalUtilException retrieveException )
        {
            // Retrieval errors keep their own message and are rethrown unchanged after logging.
            logger.error(retrieveException );
            logger.debug( "Error on accessing MKS", retrieveException );
            throw retrieveException;
        }
        catch( Exception e )
        {
            // Any other exception is logged in full and replaced by a generic retrieval error that
            // points to the logs.
            logger.error( "General exception", e );
            throw new TRetrievalUtilException( "***ERROR - Unexpected error found! Please check log files for error details!" );
        }
        finally
        {
            // Runs on success and on every exception path, so the logger's appender is closed
            // after each call.
            AdapterLoggerFactory.closeAppender( logger );
        }
    }

}
