package com.melvaza.od.adapter.delivery.email;

import com.melvaza.log.TFileLogWriter;

import java.io.File;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.log4j.Logger;

/**
 * Sends one SMTP message with a text part and each listed file attached.
 */
public class EmailHelper {

    private String fReceiver= "";
    private String fSender= "";
    private String fHost= "";
    private String fSubject = "";
    
    protected TFileLogWriter fFileWriter = null;
    
    private String fFileSeparator = "";
    
    private Logger logger;
    
    public EmailHelper(String host, String receiver, String sender, String subject, Logger dlogger )
    {
    	
        fHost = host;
        fReceiver = receiver;
        fSender = sender;
        fSubject = subject;
        logger = dlogger;
        fFileSeparator = System.getProperty("file.separator");
    }
    
    /** A subroutine used to create the message, and to send it */
    
    public boolean mailFiles(Collection fileList, int fileNum, boolean cleanupFile) {

        // Mail properties
        Properties props = new Properties();

        // Setup mail server
        props.put("mail.smtp.host", fHost);

        // Turn off JavaMail debug output
        props.put("mail.debug","false");

        // Get the Session object.
        Session session = Session.getInstance(props);

        // Becomes true only after sendMessage and close both succeed. The finally block uses it to
        // decide whether files are deleted.
        boolean sent = false;

        try{
            // Get a Transport object to send e-mail
            Transport bus = session.getTransport("smtp");

            // Connect only once here
           bus.connect();

            // Instantiate a message
            Message msg = new MimeMessage(session);

            //Set message attributes
            msg.setFrom(new InternetAddress(fSender));
            
            // Recipients may be separated by commas or semicolons, and empty tokens are skipped.
            // For example, "a,b;;c" gives three recipients.
            StringTokenizer tokenizer = new StringTokenizer(fReceiver, ",;");
            int tokens = tokenizer.countTokens();
            
            InternetAddress[] address = new InternetAddress[tokens];
            
            for (int i=0; i<tokens; i++)
            	address[i]= new InternetAddress(tokenizer.nextToken());

            msg.setRecipients(Message.RecipientType.TO,address);

            msg.setSubject(fSubject);
            msg.setSentDate(new Date());
            
            // Set the attachment
            setFileAsAttachment(msg, fileList, fileNum);

            // Save the changes before sending
            msg.saveChanges();
            
            // The message is delivered to exactly the TO array built above.
            bus.sendMessage(msg, address);
           
            // Close and terminate the connection.
            bus.close();
            sent = true;
        }
        catch (MessagingException mex) {
            // On failure sent stays false, so the attached files are kept. The chain is followed
            // only while the nested exceptions are MessagingExceptions.
            logger.error("Failed to send deployment email", mex);
            // Prints all nested (chained) exceptions as well
            mex.printStackTrace();
            // How to access nested exceptions
            while (mex.getNextException() != null) {
                // Get next exception in chain
                Exception ex = mex.getNextException();
                ex.printStackTrace();
                if (!(ex instanceof MessagingException))
                    break;
                mex = (MessagingException)ex;
            }
        }
        finally
        {
          // Files are deleted only when the caller asked for it and the message was actually sent.
          // Each list entry must be a String path.
          if(cleanupFile && sent)
          {
            if(null != fileList)
            {
                Iterator itr = fileList.iterator();
                while(itr.hasNext())
                {
                  File file = new File((String)itr.next());
                  if(file.exists())
                  {
                    file.delete();
                  }
                }
                
            }
            
          }
        }
        return sent;
    }// end mailFiles
    
    
    /**
     * The body text reports fileNum as given by the caller, not the size of the list. Each
     * attachment is named after its file's base name, and fileNameList must not be null.
     */
    public static void setFileAsAttachment(Message msg, Collection fileNameList, int fileNum ) throws MessagingException
    {
        // Create part one of the message
        MimeBodyPart p1 = new MimeBodyPart();
        p1.setText("This is email of an OpenDeploy update. \n" + fileNum + " files are included in the attached zip file.\n" );
        
        // Create multipart
        Multipart mp = new MimeMultipart();
        mp.addBodyPart(p1);
        // Create part two of the message
        Iterator itr = fileNameList.iterator();
        while(itr.hasNext())
        {
            String filename = (String)itr.next();
            MimeBodyPart p2 = new MimeBodyPart();

            // Use setDataHandler() to set the data. Use the 
            // DataHandler and FileDataSource supplied by JAF.
            FileDataSource fds = new FileDataSource(filename); 
   
            p2.setDataHandler(new DataHandler(fds));
            p2.setFileName(fds.getName());
            mp.addBodyPart(p2);
        }
        msg.setContent(mp);
    }
   
}
