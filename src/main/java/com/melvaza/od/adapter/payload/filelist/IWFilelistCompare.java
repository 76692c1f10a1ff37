/*
 * Returns an iterator over the lines of the plain text file named by filepathOrQuery, one entry
 * per line, and rejects the query format. The file is opened in the iterator's constructor.
 * hasNext reads the next line ahead and keeps it, and next only returns that kept line, so each
 * next call must follow a hasNext call. At end of file the reader is closed and dropped.
 */
package com.melvaza.od.adapter.payload.filelist;

import com.melvaza.deploy.util.TRetrievalUtilException;
import com.melvaza.od.adapter.payload.base.IWODFileRetrieval;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.Map;

public class IWFilelistCompare implements IWODFileRetrieval
{
	public Iterator getFileList(String target, String filepathOrQuery, 
		String fileNameLike, boolean isQueryFormat, Map messageContext) {
		if (isQueryFormat) {
			throw new TRetrievalUtilException("***ERROR - Should not be the query format.");
		}
		String tmpDir = (String)messageContext.get("odHome");

		// The file is opened here, so a bad path fails in this call and not later during
		// iteration.
		Iterator itr = new FileListIterator(filepathOrQuery);
			
		return itr;
	}
	
	public boolean isAvailable()
    {
        return true;
    }
	
	/**
	 * Iterates over the lines of a file list, one file path per line.
	 */
	class FileListIterator implements Iterator {
		/**
		 * Holds the line read by the latest hasNext call; it is null before the first call and
		 * after end of file.
		 */
		Object value = null;
		BufferedReader inReader;

		public FileListIterator() {}

		public FileListIterator(String filepath) {
			if (filepath == null || filepath.length() == 0) {
				throw new TRetrievalUtilException("***ERROR - Invalid filepath to retrieve file list.");
			}
			else {
				try {
        			inReader = new BufferedReader(new InputStreamReader(new FileInputStream(filepath)));
    			} catch (Exception e) {
					System.err.println ("Caught exception "+e + ".");
					e.printStackTrace();
					throw new TRetrievalUtilException("***ERROR - Invalid filepath to retrieve file list.");
				}
			}
		}
		
		// reads ahead one line; next() returns the line read here
		public boolean hasNext() {
			if (inReader == null) {
				return false;
			}
			else {
				try {
					value = inReader.readLine();
				} catch (Exception e) {
					System.err.println ("Caught exception "+e + ".");
					e.printStackTrace();
				}
				if (value != null) {
					return true;
				}
				else {
					try {
						inReader.close();
					} catch (Exception e) {
						System.err.println ("Caught exception "+e + ".");
						e.printStackTrace();
					}
					// With the reader gone, every later hasNext returns false without touching the
					// closed stream.
					inReader = null;
					return false;
				}
			}
		}
	  /**
	   * Does not advance, so two calls without hasNext in between return the same line.
	   */
	  public Object next() {  return value;   }
  		public void remove() {
			throw new UnsupportedOperationException("Remove has not been supported.");
		}
			
		}
			
	}
