package com.melvaza.deploy.engine;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Splits a master file list into one temporary file list per path spec. Index i of the path spec
 * names, the target areas and the split files always refer to the same entry.
 */
public class TDBLFileListGenerator
{


        /**
         *
         * @param masterFileList  File containing list of all files being deployed by source pathspec.
         * @param targetPaths  Indexed list of target areas contained in xml deploy doc
         * @param pathSpecNames  Indexed list of pathSpecs dispatched from configurator
         * @param splitFiles  Vector to be populated by target filenames mirroring the path entry indexes.
         * @param odTmpDir  OpenDeploy tmp directory where filelists will be created.
         * @return  list of filelists to be used to populate arguments in the
         *          legacy dynamic nodes -  e.g., filelist_ps5="34044.txt" filelist_ps7 = "30033.txt"
         */
        public String generateSplitFileLists( final String masterFileList,
                                                      final String targetPaths,
                                                      final String pathSpecNames,
                                                      Vector splitFiles,
                                                      File   odTmpDir
                                                      )
    {
        MasterFileReader mfr        = null;
        TmpFileHandler   tmpFh      = null;

        try {
                Vector   targetArea = null;
                String   line       = null;
                StringTokenizer st  = null;

                // Both arguments are bracketed, comma-separated lists; for example "[a, b]" gives
                // ["a","b"].
                Vector pathSpecNamesVec = sanitizeAreaPath(pathSpecNames);

                targetArea = sanitizeAreaPath(targetPaths);

                // Files are appended, so splitFiles must arrive empty or the size check below
                // fails. One temp file is created per target area, so each index lines up with a
                // path spec name.
                splitFiles.addAll( buildSplitFilesFromTargetPath(targetPaths, odTmpDir) );

                int srcSize        = pathSpecNamesVec.size();
                int targetSize     = targetArea.size();
                int splitFileSize = splitFiles.size();
                // A length mismatch would pair a path spec with the wrong target or file. The
                // exception is caught below and the method returns "".
                if(srcSize != targetSize || srcSize != splitFileSize)
                    {
                    throw new TAgentException("The splitfile method failed since the file.\nmismatch in the size or targetList, pathSpecNames, and tmpFileLists");
                    }

                // Split into files here
                mfr = new MasterFileReader(masterFileList);
                tmpFh = new TmpFileHandler();



                while ((line = mfr.getNextLine()) != null)  /* loop 'til end of file */   {
                    // With "=" as the delimiter, lines that do not split into exactly two
                    // non-empty tokens are skipped. For example "[ps_name_ps5]=/a/b.txt" is kept,
                    // and a line with no "=" is dropped.
                    st = new StringTokenizer(line, "=");
                    if(st.countTokens() != 2) {
                        continue;
                    }
                    String lookupPath = st.nextToken();
                    String deployedFile = st.nextToken();

                    for( int counter  = 0; counter < srcSize; counter++ ) {
                            File file = (File)splitFiles.get(counter);
                            // addFile opens a writer only on the first visit. Later visits keep
                            // the open writer, so lines written earlier stay in the file.
                            tmpFh.addFile( file );

                            String singlePathSpecName = (String)pathSpecNamesVec.get(counter);
                            singlePathSpecName = sanitizePathString( singlePathSpecName );

                            String targetPath = (String)targetArea.get(counter);
                            targetPath = sanitizePathString( targetPath );

                            String match = "[ps_name_" + singlePathSpecName + "]";

                            // The first path spec whose name matches takes the line. A repeated
                            // name later in the list never receives lines.
                            if( match.equals( lookupPath ) ) {
                                    writeLineToFile( tmpFh.getBuffWriter( file ), deployedFile, targetPath );
                                    break;  // jump out and go back and process next line in the master file list
                            }

                    } // end FOR
                 } // end while
                // The argument string is built before the finally block closes and flushes the
                // writers. The files are complete by the time the caller receives the string.
                return bldArgListForGeneratedFiles(splitFiles, pathSpecNamesVec);

        } catch (Exception e) {
            System.out.println("ERROR: splitFileLists() got exception: " + e.getMessage() );
            e.printStackTrace();
        } finally {
            try  {
                if(mfr != null)
                    mfr.close();
                if(tmpFh != null)
                    tmpFh.closeAllFileHandles();
             } catch (Exception e) {
            System.out.println("ERROR: splitFileLists() got exception on close files call: " + e.getMessage() );
            e.printStackTrace();
            }
        }

        // Returned on any failure, including a size mismatch. splitFiles may still hold temp files
        // that were created before the failure.
        return "";
    }

    // *************************************************************************
    // *   inner classes                                                       *
    // *************************************************************************


    class TmpFileHandler {



    /**
     * Maps each split File to its open writer chain. Lookups depend on File.equals.
     */
    Hashtable table = new Hashtable();
    class FileHandlers {


            FileOutputStream    fos = null;
            OutputStreamWriter  osw = null;
            BufferedWriter currWriter      = null;

        private FileHandlers(File file) throws IOException {

            fos   = new FileOutputStream ( file );
            osw  = new OutputStreamWriter (fos);
            currWriter = new BufferedWriter(osw);

            }
            /**
             * Closing the BufferedWriter first flushes its buffered lines before the streams
             * beneath it are closed.
             */
            private void close() throws IOException {

            currWriter.close();
            osw.close();
            fos.close();
         }
        }

        public void addFile(File file) throws IOException {
            // open the file only once; reopening would truncate it and leak the handle
            if( getBuffWriter(file) == null) {
                FileHandlers fh = new FileHandlers(file);
                table.put(file,fh);
            }
        }

        public BufferedWriter getBuffWriter(File file) throws IOException {
            if(table.get(file) != null)
                return ((FileHandlers)table.get(file)).currWriter;
            else
                return null;
        }


        public void closeAllFileHandles() throws IOException {
            for (Enumeration e = table.keys(); e.hasMoreElements();)
                ((FileHandlers)table.get((File)e.nextElement())).close();
        }

    }

    class MasterFileReader {
        private String masterFileList = null;
        InputStreamReader   isr  = null;
        BufferedReader br = null;


    MasterFileReader(String file) throws IOException {
        masterFileList = file;
            // The master list is read as UTF-8. The split files are written with the platform
            // default charset.
            isr         = new InputStreamReader(new FileInputStream(masterFileList), "UTF-8");
            br = new BufferedReader(isr);
    }


    /**
     * Returns the next line trimmed, or null at end of file.
     */
    String getNextLine()  throws IOException {
            String line = null;
            line = br.readLine();
            if( line == null)
                return null;
            line = line.trim();
            return line;

    }

    public void close() throws IOException {
        if( br != null)
            br.close();
        if( isr != null)
            ;
            isr.close();

    }
    }

    // *************************************************************************
    // *   utils                                                               *
    // *************************************************************************

    // Writes the full path as a comment line, followed by the path
    // relative to the target area.
    private void writeLineToFile(BufferedWriter currWriter, String line, String targetToMatch) throws IOException
    {
    // The target plus "/" is used as a regex by split, and the text after its last occurrence is
    // written. Example: "/x/area/dir/f.txt" with target "/x/area" gives "dir/f.txt". If the target
    // does not occur, the whole path is written.
    targetToMatch = sanitizePathString(targetToMatch) + "/";
    line = sanitizePathString(line);

    currWriter.write("#Full file path [" + line + "]");

    currWriter.newLine();
    String[] split = line.split( targetToMatch );
    String relpath = split[split.length-1];
    currWriter.write(relpath, 0, relpath.length());
    currWriter.newLine();

    }

    /**
     * On every platform the path is trimmed. Only on Windows are separators and case changed.
     */
    public String sanitizePathString( String path ) {

        if (File.separatorChar == '\\') {
            // on Windows use / as separator and compare paths in lower case
            path = path.replace(File.separatorChar, '/');
            path = path.toLowerCase();
        }
        // remove surrounding whitespace
        path = path.trim();
        return path;

    }

    /**
     * Brackets anywhere in the string are blanked, not only at the ends. Empty tokens are dropped
     * by StringTokenizer, so "[a,,b]" gives ["a","b"].
     */
    public Vector sanitizeAreaPath(  String path ) {
            Vector pathVec = new Vector();

            //  we need to strip of the []'s from the string
            path =  path.replace('[', ' ');
            path = path.replace(']', ' ');

            path = sanitizePathString(path);


            StringTokenizer st = new StringTokenizer(path, ",");
            while (st.hasMoreTokens()) {
                String token = st.nextToken();
                token =  sanitizePathString(token);
                pathVec.add(token);
            }
            return pathVec;
    }

        /**
         * return a vector of files that will be populated during
         * the build process. The current implementation just allocates
         * a file for each element in the area array.
         *
         * @param targetPaths  list of target areas
         * @param odTmpDir  directory where the files are created
         * @return  the newly created temporary files
         */
        private Vector buildSplitFilesFromTargetPath(String targetPaths, File odTmpDir) throws IOException {
            Vector pathVec = sanitizeAreaPath(targetPaths);
            Vector splitFiles = new Vector();
            int max = pathVec.size();
            for(int i = 0; i < max; i++) {
                // Each call creates a new, uniquely named empty file in odTmpDir. Nothing here
                // deletes it.
                File tmpf = File.createTempFile("ddfilelist", ".txt", odTmpDir);
                splitFiles.add(tmpf);
            }
            return splitFiles;
        }


        private String bldArgListForGeneratedFiles(Vector splitFiles, Vector pathSpecNames) {
            StringBuffer strBuff = new StringBuffer();
            int max = splitFiles.size();
            for(int i = 0; i < max; i++) {
                // Example: names ["ps5","ps7"] give "filelist_ps5=<path1> filelist_ps7=<path2> ",
                // with a trailing space.
                strBuff.append("filelist_" + (String)pathSpecNames.get(i) + "=" +
                        ((File)splitFiles.get(i)).getAbsolutePath() + " ");
            }
            return strBuff.toString();
        }

}
