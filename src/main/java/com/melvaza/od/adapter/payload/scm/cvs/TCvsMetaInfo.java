/*
 * Reads the text printed by a cvs log run for one module, keeps the fields of the first revision
 * entry it finds, and writes them out as key=value lines. The constructor fixes the module and
 * server, then parse fills the other fields. The caller checks isValid before calling
 * outputToMetadataFile. Fields that parse never reaches stay null and are left out of the file.
 */
package com.melvaza.od.adapter.payload.scm.cvs;

import com.melvaza.deploy.util.TRetrievalUtilException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * It encapsulates the metadata information retrieved from cvs log command.
 */
class TCvsMetaInfo
{
    private String fModule = null; // module name
    private String fHeader = null; // header
    private String fUserName = null; // user name who made this check-in
    private String fDateTime = null; // modified time for this check-in
    private String fRevision = null; // revision number for this check-in
    private String fComment = null; // checkin comment        
    private String fState = null; // Current state for this check-in. e.g. 'Exp' or 'dead'.
    private String fServer = null; // Which server that the module is checked in
        
    /**
     * Server may be null when no repository is set; it is only echoed into the output file as
     * serverHost.
     */
    public TCvsMetaInfo(String server, String module)
    {                
        fServer = server;
        fModule = module;
    }
    
    
    /**
     * Parse the metadata retrieved from cvs log file, and generate the object from the parsed information
     * @param metadataInfo metadata information   
     */
    public void parse(String metadataInfo)
    {
        // Converts with the platform default charset, both to bytes and back to characters.
        BufferedReader bf = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(metadataInfo.getBytes())));
        
        try 
        {
            String line;            
            // Every line before the first one starting with "revision" counts as header, including
            // the file and description lines. Later revision entries in the output are never read.
            while ((line = bf.readLine()) != null && !line.startsWith("revision"))
            {
                // Header lines are joined with no separator between them.
                fHeader = fHeader + line;                       
            }    
         
            // With no revision line, every field that isValid checks stays null, so the module
            // gets no metadata file.
            if (line == null)
            {
                return;                
            }
            
            // Example: revision 5           
            fRevision = line.substring("revision ".length()).trim();
            
            if ((line = bf.readLine()) == null)
            {
                return;                
            }
            
            // Example: date: 2004/07/05 08:47:48;  author: user1;  state: Exp;  lines: +6 -1            
            int startIndex = "date:".length();
            // Only IOException is caught below. If the line has no "author:", indexOf gives -1 and
            // substring throws an unchecked exception, which reaches the caller unwrapped.
            int endIndex = line.indexOf("author:");
            fDateTime = line.substring(startIndex, endIndex).trim();
            // The text between "date:" and "author:" trims to something like "... 08:47:48;".
            // Dropping the last character removes the semicolon.
            fDateTime = fDateTime.substring(0, fDateTime.length() -1);
            startIndex = endIndex + "author:".length();
            endIndex = line.indexOf("state:");
            fUserName = line.substring(startIndex, endIndex).trim();
            // For "author: user1;  state:" this trims to "user1;" and then becomes "user1".
            fUserName = fUserName.substring(0, fUserName.length() -1);
            startIndex = endIndex + "state:".length();
            endIndex = line.indexOf("lines:");
            // When the line has no "lines:" part, the state runs to the end of the line. It is
            // still expected to end with a semicolon, which the next step removes.
            if (endIndex != -1)
            {
                fState = line.substring(startIndex, endIndex).trim();            
            }
            else
            {
                fState = line.substring(startIndex).trim();
            }
            fState = fState.substring(0, fState.length() - 1);
            
            if ((line = bf.readLine()) == null)
            {
                return;                
            }
            
            // Example: branches:  1.1.2;
            if (line.startsWith("branches:"))
            {
                // A branches line is skipped so that the comment comes from the line after it.
                if ((line = bf.readLine()) == null)
                {
                    return;                
                }
            }
            // Only the first line of a multi-line log message is kept.
            fComment = line;
        }
        catch (IOException e)
        {
            throw new TRetrievalUtilException(e);
        }
        finally
        {
            try
            {
                if (bf != null)
                {
                    bf.close();
                }
            }
            catch (Exception e)
            {
            }
        }
    }

    /**
     * If the metadata information is valid.
     * @return boolean true, if valid; false, if not.
     */
    public boolean isValid()
    {
        // Valid as soon as any one parsed field is set. Header, module and server are not checked,
        // since they do not show that a revision was found.
        if (fUserName == null && fDateTime == null && 
            fRevision == null && fComment == null && fState == null)
        {
            return false;
        }
        return true;
            
    }
        
    /**
     * Generate one metadata file.
     * @param metadataFileName metadata file name        
     */
    public void outputToMetadataFile(String metadataFileName)
    {        
        BufferedWriter bw = null;
        
        try
        {
            // FileWriter replaces any existing file with this name.
            bw = new BufferedWriter(new FileWriter(metadataFileName));
            
            // Each non-null field is written in this fixed order, one key=value pair per line.
            // Values are written as they are, with no escaping.
            if (fModule != null)
            {
                bw.write("CVSModule=" + fModule);
                bw.newLine();
            }
            if (fUserName != null)
            {
                bw.write("userName=" + fUserName);
                bw.newLine();
            }
            if (fRevision != null)
            {
                bw.write("revision=" + fRevision);
                bw.newLine();
            }
            if (fDateTime != null)
            {
                bw.write("dateTime=" + fDateTime);
                bw.newLine();
            }
            if (fComment != null)
            {
                bw.write("comment=" + fComment);
                bw.newLine();
            }
            if (fServer != null)
            {
                bw.write("serverHost=" + fServer);
                bw.newLine();
            }
            if (fState != null)
            {
                bw.write("state=" + fState);
                bw.newLine();
            }            
        }
        catch (IOException e)
        {
            throw new TRetrievalUtilException(e);
        }
        finally
        {
            try
            {
                if (bw != null)
                {
                    bw.close();
                }
            }
            catch (Exception e)
            {
            }
        }
    }
}
