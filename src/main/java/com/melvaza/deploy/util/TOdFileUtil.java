package com.melvaza.deploy.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;

/**
 * Defines utility methods relating to files.
 */
public class TOdFileUtil{

	/** file buffer dimension */
	public static final int kFileBlockSize = 1024;    

	/**
	 * Read contents of a file to a String object.
	 *
	 * @param fileName file to be loaded
	 * @return String representing file contents
	 */
	public static String convertFileToString(String fileName){
		/*Default to using UTF-8 when reading/writing files.*/
        String fileEncoding = "UTF-8";    
        // Lines are rejoined with the platform line separator, so line endings are normalised and
        // every line ends with one. For example, "a\r\nb" read on Unix gives "a\nb\n". An empty
        // file gives "".
        StringWriter sw = new StringWriter();
        try{
            //Open the file as an InputStream so we can change the character encoding.
            FileInputStream fis = new FileInputStream(fileName);
            //Turn the InputStream (bytes) into an InputStreamReader by applying the encoding.
            InputStreamReader isr = new InputStreamReader(fis, fileEncoding);
            //Wrap the InputStreamReader is a BufferedReader since it has optimal read() methods.
            BufferedReader br = new BufferedReader(isr);
            BufferedWriter bw = new BufferedWriter(sw);
            String textline;  
            textline = br.readLine();
            while ( textline != null ) {
                bw.write(textline, 0, textline.length());
                bw.newLine();
                textline = br.readLine();
            }
            fis.close();
            isr.close();
            br.close();
            sw.close();
            bw.close();
        } catch ( IOException frErr ) {
            // Any read failure, including a missing file, is reported only as null.
            return null;
        }
            return sw.toString(); 
	}

	/**
	 * Convert String object to a file.
	 *
	 * @param inputString object to be written to a file
	 * @param fileName file to be written to
	 * @return boolean indicating success or failure
	 */
	public static boolean convertStringToFile(String inputString, String fileName){
			
            /*Default to using UTF-8 when reading/writing files.*/
            String fileEncoding = "UTF-8";
            try{
                //Open the file as a FileOutputStream so we can change the character encoding.
                FileOutputStream fos = new FileOutputStream(fileName);
                //Turn the OutputStream (bytes) into an OutputStreamWriter by applying the encoding.
                OutputStreamWriter fw = new OutputStreamWriter(fos, fileEncoding);
                // A null inputString throws NullPointerException, which is not caught here. An
                // existing file is overwritten.
                int strLen = inputString.length();
                fw.write(inputString, 0, strLen);
                fw.flush();
                fw.close();
                return true;
            } catch ( UnsupportedEncodingException e ) {
                return false;
            } catch ( IOException e ) {
                return false;
            }
    }

	/**
	 * Create all parent directories for this file passed in as fully
         * qualified path.
	 *
	 * @param filePath file path containing the directory path
	 */
	public static void createDir(String filePath){

         if (filePath == null ) return;
         filePath = filePath.trim();

         if(filePath.length() == 0 ) return;


         // Only File.separator is searched, so "/a/b/c.txt" creates "/a/b" on Unix, but on Windows
         // a path using only "/" creates nothing.
         int lastIndex = filePath.lastIndexOf(File.separator);
         String dir = filePath;
         if (lastIndex == -1){
            // no directory part, nothing to create.
            return;
         }
         else {
            dir = filePath.substring(0, lastIndex);
            File file = new File(dir);
            if (!file.exists()){
               // The result of mkdirs is not checked; a failure shows up later, when the file is
               // opened.
               file.mkdirs();
            }
         }
    }

	/**
	 * Remove file from disk
	 *
	 * @param filePath filename to remove
	 */
	public static void removeFile(String filePath) {

            // check for bad input.
            if(filePath == null || filePath.length() == 0)
                return;

            File file = new File(filePath);

            // The result of delete is ignored.
            if (file.exists())
                file.delete();

     }

	/**
	 * Copy file contents.
	 * @param inputFile fully qualified input file name
	 * @param outputFile fully qualified output file name
	 * @return true on success otherwise false
	 */
        public static boolean copyFile(String inputFile, String outputFile) {
            if (inputFile == null || inputFile.trim().length() == 0) return false;
            if (outputFile == null || outputFile.trim().length() == 0) return false;
            inputFile = inputFile.trim();
            outputFile = outputFile.trim();

            // Make sure that we create the dir for the destination
            createDir(outputFile);
            FileInputStream fis = null;

            FileOutputStream fos = null;
            try {

                // The input is opened before the target is removed, so a missing input leaves an
                // existing target untouched.
                fis = new FileInputStream(inputFile);
                // The target is removed before it is written
                removeFile(outputFile);
                fos = new FileOutputStream(outputFile);
                byte[] data = new byte[kFileBlockSize];
                int bytesRead;
                // Copies in kFileBlockSize chunks. For example, 2500 bytes are written as 1024 +
                // 1024 + 452.
                do {
                    bytesRead = fis.read(data);
                    if (bytesRead != -1) fos.write(data, 0, bytesRead);
                } while (bytesRead != -1);

            } catch (FileNotFoundException fnfe) {
               return false;
            } catch (IOException ioe) {
               return false;
            } finally {
                try {
                    if (fis != null) {
                        fis.close();
                    }
                    if (fos != null) {
                        fos.close();
                    }
                } catch (Exception e) {
                }
            }
            return true;
        }


	/**
	 * Move file contents (copy input file to output file, then remove
	 * input file).
	 * @param inputFile fully qualified name of input file
	 * @param outputFile fully qualified output file name
	 * @return true on success otherwise false
	 */
	public static boolean moveFile(String inputFile, String outputFile){
            // The input is removed only after a successful copy. The result reflects only the
            // copy, not whether the removal worked.
            boolean result = copyFile(inputFile, outputFile);
            if (result){
              removeFile(inputFile);
            }
            return result;
	}

        /**
         * Transform a Win or Unix specific file pathname into its platform specific equivalent.
         * @param input file path to transform
         */
        public static String resolveFilePath(String input) {
            if (input == null) return input;
            // Both separator kinds are mapped. For example, "a\\b/c" becomes "a/b/c" on Unix.
            return input.replace('/', File.separatorChar).replace('\\', File.separatorChar);
        }

    public static String driveLetterToUpperCase(String input) {
	    // Only the first character is uppercased, and only when the second is ':'. For example,
	    // "c:\\x" becomes "C:\\x".
	    if ((input!=null) && (input.length()>=2) && (input.charAt(1)==':')) {
		    String returnValue = input.substring(0,1).toUpperCase();
		    returnValue = returnValue + input.substring(1);
		    return returnValue;
	    }
        return input;
        	    	
    }

    /* Check path exists. */
    public static boolean checkPath(String path) {
        // A null path throws NullPointerException from the File constructor.
        File tmpFile = new File(path);
        if (tmpFile.exists()) {
            return true;
        }
    	return false;
  	}

}
