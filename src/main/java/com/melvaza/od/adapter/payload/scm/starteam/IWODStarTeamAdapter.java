package com.melvaza.od.adapter.payload.scm.starteam;

import com.melvaza.deploy.util.TOdFileUtil;
import com.melvaza.deploy.util.TOdUtil;
import com.melvaza.deploy.util.TRetrievalUtilException;
import com.melvaza.od.adapter.payload.scm.TODScmAdapterEx;
import com.melvaza.od.adapter.starteam.BcoType;
import com.melvaza.od.adapter.starteam.StarTeamDocument;
import com.melvaza.od.adapter.util.AdapterFileListIterator;
import com.melvaza.od.adapter.util.AdapterLoggerFactory;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;
import org.apache.xmlbeans.XmlError;
import org.apache.xmlbeans.XmlOptions;
import org.xml.sax.InputSource;

/**
 * Runs every bco element of a StarTeam XML config as a bulk checkout command, then turns the
 * "Checking out: " lines of their combined output into a temporary file list. Temp file names and
 * flags are instance state, reset at the end of each getFileList call.
 */
public class IWODStarTeamAdapter extends TODScmAdapterEx {

    /**
     * Constructor
     */
    public IWODStarTeamAdapter() {
    }

    /**
     *  Get the temp output file name
     */
    public String getTempOutputFileName() {
        return fTempOutputFileName;
    }
    
    /**
     *  Get the temp error file 
     */
    public String getTempErrorFileName() {
        return fTempErrorFileName;
    }    
    
    /**
     *  Get the flag to singal if the 
     *  two temporary files have been created a not.
     * 
     *  @return <code>true</code> if they have; <code>false</code> if not.
     */
    public boolean getCreateFileFlag() {
        return fTempFilesCreatedFlag;
    }
    
    /**
     *  Set the temp output file name
     */
    public void setTempOutputFileName(String fileName) {
       fTempOutputFileName  = fileName;
    }    
    
    /**
     *  Set the temp error file name
     */
    public void setTempErrorFileName(String fileName) {
        fTempErrorFileName  = fileName;
    }      

    /**
     *  Set the flag to singal if the 
     *  two temporary files have been created a not.
     */
    public void setCreateFileFlag(boolean fileFlag) {
        fTempFilesCreatedFlag = fileFlag;
    }    
    
    /**
     *  Execute the command to populate the file system.
     * 
     *  @param cfgWithSubst The Starteam Configuration file.
     *  @param adapterMap The Adapter Configuration Map.
     *
     *  @exception Exception when occurs populating the file system.
     */
    public void execute(InputSource cfgWithSubst, Map adapterMap) throws Exception { 

        if( cfgWithSubst == null ) {
            throw new TRetrievalUtilException("***ERROR - SCM config file is not provided or is not valid.");  
        }

        StarTeamDocument stDoc = null;
        try {
            Reader iReader = null;
            iReader = cfgWithSubst.getCharacterStream();
            stDoc = StarTeamDocument.Factory.parse(iReader);
        } catch(Exception e) {
            throw new TRetrievalUtilException(e);
        } 

        XmlOptions validateOptions = new XmlOptions(); //add a listener to collect each problem:
        ArrayList errorList = new ArrayList();     
        validateOptions.setErrorListener(errorList);        

        boolean isValid = stDoc.validate(validateOptions); //validate the XML:
        if (!isValid) {       
            // Only the first validation error is reported, because the loop throws on its first
            // pass.
            for( int i = 0 ; i < errorList.size() ; i++ ) { //report the first error:
                XmlError error = (XmlError)errorList.get(i);
        
                String errorMsg = error.getMessage() + 
                        TOdUtil.LINE_SEPARATOR +  "Location of invalid XML: " +
                        error.getCursorLocation().xmlText() + TOdUtil.LINE_SEPARATOR;      
        
                throw new TRetrievalUtilException("***ERROR - " + errorMsg);  
            }
        }  
        
        StarTeamDocument.StarTeam st = stDoc.getStarTeam();
        
        if (st.getName() != null ) {
            String name = st.getName();
            if (!name.equals("") ) {
                logger.info("SCM config name: " + name);
            } else {
                logger.warn("SCM config name not specified.");
            }
        } 
 
        BigDecimal version = st.getSchemaVersion();
        // Any numeric value equal to 1.0 is accepted, so "1.00" passes as well. A missing or other
        // version is rejected.
        if (version != null && 1.0 == version.doubleValue()) {
            BcoType[] bco = st.getBcoArray();
            if ( bco == null || bco.length == 0 ) {
                throw new TRetrievalUtilException(
                           "***ERROR - Invalid StarTeam configuration command. Check <bco> tag in adapter config file"); 
            } else {  
                fTempDir = getTempDir(adapterMap);
                // The commands run in config order and all append to the same output file, so the
                // file list covers every bco element. The field keeps only the last command.
                for( int i = 0 ; i < bco.length ; i++ ) {
                    fstarTeamCommand = new TStarTeamBCOCommand( bco[i], fTempDir, this );
                    if ( fstarTeamCommand != null ) {
                        fstarTeamCommand.setExecPath( st.getExecPath() );
                        fstarTeamCommand.run(logger);
                    }
                }  
                // This runs only after every command has succeeded, because a failing command
                // throws before this point.
                generateFileList();
            }
        } else {
             throw new TRetrievalUtilException(
                                     "***ERROR - Invalid StarTeam XML schema version.");  
        }
    }

    /**
     *  This is the function to query the file list and set the
     *  base directory.
     * 
     *  @param area The area.
     *  @param cfgWithSubst The Starteam Configuration file.
     *  @param parameter The parameter.
     *  @param isQuery This should always be false.
     *  @param adapterMap The Adapter Configuration Map.
     *
     *  @return Iterator Returns the file list from Starteam Configuration file.
     *  
     *  @exception TRetrievalUtilException when occurs getting the file list.
     */
    public Iterator getFileList(String area, InputSource cfgWithSubst, 
                                                    String parameter,
                                                    boolean isQuery,   
                                                    Map adapterMap) {
    
        try {
            if (isQuery) {
                throw new TRetrievalUtilException("***ERROR - Should not be the query format.");
            }
        
            // Logging setup must come before execute, which logs through this logger.
            init(adapterMap, "starteam");

            logger.info("Attempting SCM data aggregation from *** StarTeam *** ...");

            //-- execution for the xml code
            execute(cfgWithSubst, adapterMap);

            Iterator glob = null;

            if ( fstarTeamCommand != null ) {
                glob = getFileList(logger);
            }

            return glob;
        } catch (TRetrievalUtilException re) {
            logger.error(re.getMessage());
            logger.debug("Error on accessing StarTeam", re);
            throw re;
        } catch (Exception e) {
            logger.error("General exception", e);
            throw new TRetrievalUtilException(
            "***ERROR - Unexpected error found! Please check log files for error details!");  
        } finally {
            // The output file is copied into the log before cleanUp deletes it. If an earlier step
            // threw before the temp files were made, the name is null and this is skipped.
            if (fTempOutputFileName != null) {
                generateAdapterLogFile();
            }
            logger.info("StarTeam data aggregation attempt finished.");
          
            AdapterLoggerFactory.closeAppender(logger);

            // reset the flags to their default values
            fFilelistCreatedtFlag = false;
            fTempFilesCreatedFlag = false;            
            
            // Any exception thrown in this finally block replaces the one already propagating from
            // the try block.
            try {
                cleanUp();
            } catch(IOException ioe) {
                logger.error("Error deleting temporary files.", ioe);
                throw new TRetrievalUtilException("***ERROR - Unexpected error found! Please check log files for error details!");  
            }
        }
    }
    
    /**
     *  This function generates the filelist and set its path.
     */
    private void generateFileList() {

        // the filelist file is only created once
        try {
            // The file list is created at most once per getFileList call. cleanUp does not delete
            // it, because the returned iterator still reads it afterwards.
            if (!fFilelistCreatedtFlag) {
                fFilelistCreatedtFlag = true;
                File dir = new File(fTempDir);
                File file = File.createTempFile("starteamfilelist", null, dir);
                file.deleteOnExit();
                fFileList = file.getAbsolutePath();
            }
        } catch(IOException ioe) {
            throw new TRetrievalUtilException("***ERROR - Unable to create filelist file.");
        }

        BufferedReader outputReader = null;
        BufferedWriter bw = null;
        try {
            // FileWriter truncates the file, so the list holds only this run's output.
            bw = new BufferedWriter(new FileWriter(fFileList));

            String line = null;
            outputReader = new BufferedReader(new FileReader(fTempOutputFileName));
            while( (line = outputReader.readLine()) != null ) {
                // Lines without the checkout marker come back null and are dropped, along with
                // empty results.
                line = filterLine(line);
                if( line != null && line.length() != 0 ) {
                    bw.write(line);
                    bw.newLine();
                }
            }          
        } catch(Exception e) {
            throw new TRetrievalUtilException(e);
        } finally {
            try {
                if( outputReader != null ) outputReader.close();
            } catch(Exception e) {
            }
            try {
                if( bw != null ) bw.close();
            } catch(Exception e) {
            }
        }
    }
    
    /**
     *  This function filters the line.
     * 
     *  @param line The line to be processed.
     *
     *  @return String The function returns the filtered line.
     */
    private String filterLine(String line) {

        // Null and empty input are returned unchanged, and the caller skips them anyway.
        if( line == null || line.length() == 0 ) return line;

        int index;
        if( (index = line.indexOf("Checking out: ")) != -1 ) {
            // 14 is the length of "Checking out: ". Any text before the marker is dropped too: "x
            // Checking out: src/a.java" gives "src/a.java".
            return line.substring(index + 14, line.length());
        }
        
        return null;        
    }

    /**
     *  This function generates the output log.
     */ 
    private void generateAdapterLogFile() {
        
        BufferedReader outReader   = null;        
        
        try {
            String line = null;
            // Every non-empty output line is logged at info level, with the password masked first.
            outReader   = new BufferedReader(new FileReader(fTempOutputFileName));
            while ((line = outReader.readLine()) != null ) {
                if( line != null && line.length() != 0 ) {
                    logger.info(filterPassword(line));
                }
            }         
            outReader.close();  
            outReader   = null; 
        } catch(Exception e) {
                String errMsg =  "Failed to make the log file. Following error occured:"
                                  + e.getMessage();
                logger.info(errMsg);   
                // This is called from a finally block, so a failure here replaces any exception
                // already in flight.
                throw new TRetrievalUtilException("***ERROR - " + e.getMessage());
        } 
    }
    
    /**
     *  This function filters the password.
     * 
     *  @param line The line to filter.
     *
     *  @return String The filtered password.
     */    
    private String filterPassword(String line) {

        int index;
        // This masks the text between the first ':' after ` -p "` and the next '@'. For example,
        // `-p "u:pw@host:49201/p"` becomes `-p "u:<encrypted>@host:49201/p"`. If there is no colon
        // or no '@', the line is returned unchanged.
        if ((index = line.indexOf(" -p \"")) != -1) {        
            String newLine = line.substring(index);
            int newIndex = 0;
            if ((newIndex = newLine.indexOf(":")) != -1) {        
                newLine = newLine.substring(newIndex);
                String preString = line.substring(0, index + newIndex + 1);
                if ((index = newLine.indexOf("@")) != -1) {        
                    String postString =  newLine.substring(index);         
                    return preString + "<encrypted>" + postString;
                }
            }
        }
        return line;    
    }

    /**
     *  Deletes the temporary files.
     */    
    private void cleanUp() throws IOException {
        // This removes only the output and error files and nulls their names. The file list is
        // left alone because the returned iterator still needs it.
        if (fTempOutputFileName != null) {
            TOdFileUtil.removeFile(fTempOutputFileName);
            fTempOutputFileName = null;
        }

        if (fTempErrorFileName != null) {
            TOdFileUtil.removeFile(fTempErrorFileName);
            fTempErrorFileName = null;
        }           
    }   

    /** 
     *  This returns the list of files by selecting the TStarTeam command option.
     *
     *  @param logger The Logger.
     *
     *  @return Iterator The starteam file list.
     *
     *  @exception Exception if the list cannot be made.
     */
    public Iterator getFileList(Logger logger) throws Exception {
        // The iterator reads fFileList from disk, so that file must exist until iteration ends.
        return new AdapterFileListIterator(fFileList, logger);
    }

    /**
     * Release the temporary file list.
     */
    public void finalize() {
        // The file list is deleted only here or by deleteOnExit, never by cleanUp.
        if (fFileList != null) {            
           TOdFileUtil.removeFile(fFileList);
           fFileList = null;
        }
    }

    // --- member fields
    private TStarTeamBCOCommand fstarTeamCommand = null;
    private String fTempDir = null;
    private String fFileList = null;
    private boolean fFilelistCreatedtFlag         = false;
    private String fTempOutputFileName = null;
    private String fTempErrorFileName  = null;
    private boolean fTempFilesCreatedFlag         = false;
}
