package com.melvaza.od.adapter.payload.scm.pvcs;

import com.melvaza.deploy.util.TOdCommandLine;
import com.melvaza.deploy.util.TRetrievalUtilException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A class that encapsulates details of a get command.
 */
class TPvcsGet extends TPvcsObject
{
   /**
    * DOM getAttribute returns an empty string for a missing attribute, so each setter receives ""
    * rather than null when the configuration omits it.
    */
   public TPvcsGet(Node commandNode, String tempDir)
   {
      super(tempDir);
      
      // Get all the attributes.
      Element commandElement = (Element) commandNode;  
      
      setProjectDatabase(commandElement.getAttribute("projectDB"));
      setUserId(commandElement.getAttribute("userId"));
      setPassword(commandElement.getAttribute("password"));
      setPasswordEncoded(commandElement.getAttribute("passwordEncoded"));
      setLocalPath(commandElement.getAttribute("localPath"));

      // Global options
      setAutoResponse(commandElement.getAttribute("autoResponse"));
      setOutputFileName(commandElement.getAttribute("output"));

      // GET command options.
      setBaseProject(commandElement.getAttribute("baseProject"));
      setProjectPath(commandElement.getAttribute("projectPath"));
      setWorkSpace(commandElement.getAttribute("workSpace"));
      setLockRevision(commandElement.getAttribute("lock"));
      setRecursive(commandElement.getAttribute("recursive"));
      setWritable(commandElement.getAttribute("writable"));
      setOverride(commandElement.getAttribute("override"));
      setPromotionGroup(commandElement.getAttribute("promotionGroup"));
      setRevision(commandElement.getAttribute("revision"));
      setVersion(commandElement.getAttribute("version"));
      setDateTime(commandElement.getAttribute("dateTime"));
      setFileUseCurrentTime(commandElement.getAttribute("fileUseCurrentTime"));
      setFileNewerThan(commandElement.getAttribute("fileNewerThan"));
      setAllowBranching(commandElement.getAttribute("allowBranching"));
      setAllowMultiLock(commandElement.getAttribute("allowMultiLock"));
      
      // Get items to get. However, unfortunately pvcs does not take a file list.
      // We can only specify the options to get all new/modified files and hope
      // the pvcs system can sort it out.
      NodeList list = commandElement.getChildNodes();
      Node item;
      if (list != null)
      {
        for (int i = 0; i < list.getLength(); i++)
        {
           item = list.item(i);
           
           // Only element children become entities; the whitespace text and comments between tags
           // are skipped. Every element child adds its itemPath attribute, whatever its tag name.
           if ((null != item) &&
               (item.getNodeType() != Node.TEXT_NODE) &&
               (item.getNodeType() != Node.COMMENT_NODE))
           {
              setEntity(((Element)item).getAttribute("itemPath"));
            }
        }
      }
   }
   
   public TOdCommandLine buildCmdLine()
   {         
      // Make sure we have at least one entity get.
      int entitySize = getEntitySize();    
      // At least one entity is required; with none, this throws instead of building a command.
      if (0 < entitySize)
      {
         TOdCommandLine commandLine = new TOdCommandLine();
         commandLine.setExecutable(getExecCommand()); 
      
         // Order matters: Run and the global options first, then Get and its options, and the
         // entity paths last.
         commandLine.addArgument(TPvcsConstants.COMMAND_RUN);
                        
         // Global options
         commandLine.addArgument(getAutoResponse());      
         commandLine.addArgument(getOutputFileName());
      
         // PVCS command
         commandLine.addArgument(TPvcsConstants.COMMAND_GET);

         commandLine.addArgument(getProjectDatabase());
         commandLine.addArgument(getLogin());
         commandLine.addArgument(getLocalpath());   
         commandLine.addArgument(getBaseProject());
         commandLine.addArgument(getProjectPath());
         commandLine.addArgument(getWorkSpace());   
         commandLine.addArgument(getLockRevision());
         commandLine.addArgument(getRecursive());
         commandLine.addArgument(getWritable());
         commandLine.addArgument(getOverride());
         commandLine.addArgument(getPromotionGroup());
         commandLine.addArgument(getRevision());
         commandLine.addArgument(getVersion());
         commandLine.addArgument(getDateTime());
         commandLine.addArgument(getFileUseCurrentTime()); 
         commandLine.addArgument(getFileNewerThan());
         commandLine.addArgument(getAllowBranching());
         commandLine.addArgument(getAllowMultiLock());
          
         for (int i = 0; i < entitySize; i++)
         {
            commandLine.addArgument(getEntity(i));       
         }
         
         return commandLine;
      }
      
      // Didn't supply the argument.
      throw new TRetrievalUtilException("PVCS entity must be set!");
   }
   
   /**
    * Run the command.
    */
   public void run(Logger logger)
   {
      // The file list can only be built after the command has run, because it is parsed from the
      // command's output file.
      super.run(logger);
      generateFileList(logger);
   }
 
   /**
    * Need to generate a file list by walking through the output file.
    */
   private void generateFileList(Logger logger)
   {
       BufferedReader reader = null;
       BufferedWriter writer = null;
      
       // Get the file list file.
       try
       {
          // The list goes to a new temp file under fTempDir that is deleted when the JVM exits.
          // Its absolute path is kept in fFileList for getFileList to read.
          File dir = new File(fTempDir);
          File file = File.createTempFile("pvcsfilelist", null, dir);          
          
          // Save the filelist file name and delete the file on exit.
          file.deleteOnExit();
          fFileList = file.getAbsolutePath(); 
      }
      catch(IOException e)
      {
         throw new TRetrievalUtilException("***ERROR - Unable to create filelist file.");
      }
      
      // Now parse the output file.
      try 
      {
         String fileToRead;
         
         // Use user supplied file first.
         if ((null != fOutputFileName) &&
             (0 != fOutputFileName.length()))
         {
            fileToRead = fOutputFileName;
         }
         else
         {
            fileToRead = fTempOutputFileName;
         }
         
         // Open readers and writers.
         reader = new BufferedReader(new FileReader(fileToRead));
         writer = new BufferedWriter(new FileWriter(fFileList));
     
         // We have to parse the output file looking for lines with entity information.
         // i.e.
         // fusion Project A /myproj P3 d:\dev\C\me.txt NEW
         // fusion Project A /myproj P3 d:\dev\C\abc.java <- abc.java 1.1
         // Number of odd spaces added by pvcs does not match the number of params set
         // so we have no way of knowing when an entity starts when we read each line.
         // Let's just use the fact that PVCS always returns the "<-" string :)
         String line = null;      
         String currentPath = null;
         String subPath = null;
         while (null != (line = reader.readLine()))
         {
            // Strip off most of the spaces in front ...
            line = line.trim();
            if(line.length() ==  0)
            {
               continue;
            }
            
            // Look for the occurrence of a "<-" string.
            int index = line.indexOf(" <- ");
            // Lines without " <- " are dropped, including the ones ending in NEW. For the rest,
            // only the text before the marker is written. For example, "fusion Project A /myproj
            // P3 d:\dev\C\abc.java <- abc.java 1.1" becomes "fusion Project A /myproj P3
            // d:\dev\C\abc.java".
            if( index == -1)
            {
               continue;
            }
            else
            {
                // Find the entity and write it out. We don't have to
                // handle the NEW case as PVCS takes care of that for us.
                writer.write( line.substring( 0, index) );
                writer.newLine();
            }
         }         
      }
      catch (Exception e)
      {
           // Any failure while reading or writing is wrapped in TRetrievalUtilException, and the
           // list file may then hold only part of the entries.
           throw new TRetrievalUtilException(e);
      }
      finally
      {
         // Close the reader and writer.
         try 
         {
           // Each stream is closed in its own try, so a failure closing the reader still lets the
           // writer close and flush. Close errors are only logged.
           if(reader != null)
           {
              reader.close();
           }
         }
         catch (Exception e)
         {
            logger.debug("Error on generate file list", e);
            logger.error(e);
         }
         
         // Close the writer
         try 
         {
           if(writer != null)
           {
              writer.close();
           }
         }
         catch (Exception e)
         {
            logger.debug("Error on generate file list", e);
            logger.error(e);
         }
      }  
   }
}
