package com.melvaza.od.adapter.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * Iterator that will return file list by the given text file.
 *
 */
public class AdapterFileListIterator implements Iterator {

    /**
     * Store the value to be returned by next()
     */
    Object fValue = null;
    /**
     * BufferedReader to get strings from the text file.
     */
    BufferedReader fInReader;
    
    /**
     * The logger.
     */
    Logger fLogger = null;
    
    /**
     * Initiate a Text File List Iterator.
    
     * @param filePath A text file represent the file list.
     * @throws Exception exception
     */
    public AdapterFileListIterator(String filePath) throws Exception {
        this(filePath, null);
    }

    /**
     * Initiate a Text File List Iterator.
     * @param filePath A text file represent the file list.
     * @param logger Logger, such as the adapter's normal or autoCheckedIn logger
     * @throws Exception exception
     */
    public AdapterFileListIterator(String filePath, Logger logger) throws Exception {
        if (filePath == null || filePath.length() == 0) {
            throw new Exception ("Invalid filepath to retrieve file list.");
		}

        File file = new File(filePath);
        if (!file.exists()) {
            throw new Exception ("Invalid filepath to retrieve file list.");
		}
        
        fLogger = logger;
        fInReader = new BufferedReader(new FileReader(filePath));
    }

    /* (non-Javadoc)
     * @see java.util.Iterator#hasNext()
     */
    public boolean hasNext() {
        if (fInReader == null) {
            return false;
		}
        try {
            String line = null;
            while ((line = fInReader.readLine()) != null) {
                line = line.trim();
                
                // Ignore empty lines.
                if ( line.length() != 0) {
                    fValue = line;
                    return true;
                }
            }
        }
        catch (Exception exception) {
            log(exception);
        }
        try {
            if (fInReader != null) {
                fInReader.close();
                fInReader = null;
            }
        } catch (Exception e) {
            log(e);
        }
        return false;
    }

    
    /* (non-Javadoc)
     * @see java.util.Iterator#next()
     */
    public Object next() {
        return fValue;
    }

    
    /* (non-Javadoc)
     * @see java.util.Iterator#remove()
     */
    public void remove() {
        throw new UnsupportedOperationException ("Remove has not been supported.");
    }
    
    private void log(
            final Exception e) {
        if (fLogger != null) {
            fLogger.debug("Error on accessing adapter filelist iterator", e);
            fLogger.error(e);
        } else {
            e.printStackTrace(System.out);
        }
    }

}
