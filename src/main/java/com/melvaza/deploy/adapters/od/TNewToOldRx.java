/*
 * Converts an agent configuration into a line-oriented key=value receiver file. The static convert
 * methods build an instance from a file path or an existing configuration object and call the
 * instance convert. That method opens the output and writes listener, transport, script, transient
 * directory, SSL and event options, then one block per allowed host. It returns the created File
 * in an array. Failed checks add text to a single shared exception, which is thrown as soon as the
 * problem is found, or, for a blank host name, after the file is closed.
 */
package com.melvaza.deploy.adapters.od;

import com.melvaza.config100.TAgentConfiguration;
import com.melvaza.config100.TAllowedDirectoriesCfg;
import com.melvaza.config100.TAllowedDnrsCfg;
import com.melvaza.config100.TAllowedHostsCfg;
import com.melvaza.config100.TDnrCmdCfg;
import com.melvaza.config100.TDnrPropertiesCfg;
import com.melvaza.config100.TEventReportingCfg;
import com.melvaza.config100.TListenerPropertiesCfg;
import com.melvaza.config100.TLocalNodeCfg;
import com.melvaza.config100.TNodeRestrictionCfg;
import com.melvaza.config100.TPathCfg;
import com.melvaza.config100.TRestrictDnrExecutionCfg;
import com.melvaza.config100.TTransportPropertiesCfg;
import com.melvaza.config100.TTransportPropertiesSetCfg;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Vector;

public class TNewToOldRx {
    
    /**
     * Source configuration read by convert. fAgtCfgFile is set only by the path constructor, and
     * fOdHome picks the output directory.
     */
    private TAgentConfiguration fAgtCfg;
    private String              fAgtCfgFile;
    private String              fOdHome;
    
    //------------------------------------------
    // This method allows the converter to be generified so that the Converter 
    // does not have to import TAgentConfiguration
    //------------------------------------------
    public static Object[] convert(String newStyleCfgFilePath, String odhome) throws TNewToOldException, FileNotFoundException {
	// Wraps construction and conversion so a caller needs only a path; the FileNotFoundException
	// declared by the path constructor propagates unchanged.
	TNewToOldRx converter = new TNewToOldRx(newStyleCfgFilePath, odhome);
	Object[] files = converter.convert();
	return files;
    }
    
    //------------------------------------------
    // Converts an already created TAgentConfiguration
    //------------------------------------------
    public static Object[] convert(TAgentConfiguration agtCfg, String odhome) throws TNewToOldException  {
	TNewToOldRx converter = new TNewToOldRx(agtCfg, odhome);
	Object[] files = converter.convert();
	return files;
    }
    
    //------------------------------------------
    // TNewToOldRx (String, String)
    //
    // From String - create a new TAgentConfiguration and convert to old
    //
    //------------------------------------------
    public TNewToOldRx(String newStyleCfgFilePath, String odhome) throws FileNotFoundException {
	this.fOdHome = odhome;
	fAgtCfgFile = newStyleCfgFilePath;
	// The configuration is loaded here, at construction, not when convert runs.
	fAgtCfg = new TAgentConfiguration(newStyleCfgFilePath, null);
    }
    
    //------------------------------------------
    // TNewToOldRx (TAgentConfiguration)
    //
    // From the created TAgentConfiguration - convert to old-style agent config
    //
    //------------------------------------------
    public TNewToOldRx(TAgentConfiguration agtCfg, String odhome) {
       // With this constructor fAgtCfgFile stays null.
       this.fOdHome = odhome;
       fAgtCfg      = agtCfg;
    }
    
    public Object[] convert() throws TNewToOldException {
        Vector files = new Vector();

  	    boolean err = false;

  	    // Created up front and shared: every failure below appends to its details and throws this
  	    // same instance, carrying the CONFIG_FILE message.
  	    TNewToOldException newToOldErr = new TNewToOldException(TNewToOldException.CONFIG_FILE);
  
        TListenerPropertiesCfg listenerCfg = fAgtCfg.getOdListenerProperties();
  
  	    PrintWriter ps = null;
  
        try {  
        	
        	// The name comes from the listener's bind port; for example, port 20014 gives
        	// ".odrcvr.20014". With fOdHome "/opt/od" and a "/" separator the path is
        	// "/opt/od/db/.odrcvr.20014", and with a null fOdHome the file lands in the working
        	// directory.
        	String internalRcvrFileName = ".odrcvr." + listenerCfg.getBindPort();
        	String internalRcvrFilePath = null;
        	
        	if (fOdHome != null) {
        	    internalRcvrFilePath = fOdHome + File.separator + "db" + File.separator + internalRcvrFileName; 
        	} else {
        	    internalRcvrFilePath = internalRcvrFileName;
        	}
        	
        	File rcvrFile = new File(internalRcvrFilePath);
        	// Opening the stream creates the file, or truncates an existing one with the same
        	// name.
        	FileOutputStream fos = new FileOutputStream(rcvrFile);

  	      	OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF8");  
  	      	ps = new PrintWriter (osw);
  	      	// The file is recorded only after the writer is built, so every error path in this
  	      	// block throws before anything is added.
  	      	files.add(rcvrFile);
   
  	    } catch (NullPointerException e1){
		    System.out.println("ERROR: null pathame");
		    newToOldErr.setDetails("null pathname");
		    throw newToOldErr;
  	    } catch (FileNotFoundException e2){
   		    System.out.println("ERROR e2: File not found");
		    newToOldErr.setDetails("File not found");
		    throw newToOldErr;
  	    } catch (UnsupportedEncodingException e3){
   		    System.out.println("ERROR: unsupported encoding");
		    newToOldErr.setDetails("encoding type not supported");
		    throw newToOldErr;
  	    } catch (Exception e4){
   		    System.out.println("ERROR e4: File not found");
		    newToOldErr.setDetails("Error: " + e4.getMessage());
		    throw newToOldErr;
  	    } 
	  
  	    //
  	    // Convert <localNode> data
   
  	    TLocalNodeCfg localNodeCfg = fAgtCfg.getLocalNode();  
  	    // Lines appear in the order of the println calls, so bind_address is always the first line
  	    // of the file.
  	    ps.println("bind_address="+ localNodeCfg.getName());
	  
  	    //
  	    // Convert <shared> data
   
        // Convert only the first transport (not the whole set) to get only one buffer_size
        
        TTransportPropertiesSetCfg transportCfg = fAgtCfg.getTransportPropertiesSet(); 
        
        TTransportPropertiesCfg transport = null;
        
        // Only the first transport of the set is used, so a single buffer_size line is written;
        // when the set or its first entry is missing, 8000 is written instead.
        if (transportCfg != null) {
            transport = transportCfg.getFirstTransportCfg();
        }
        
        // if no transport CFG - just set to the default 8000
        
        if (transport != null) {
            ps.println ("buffer_size=" + transport.getBufferSizeString());
        } else {
            ps.println ("buffer_size=8000");
        }
    
  	    ps.println("port="+listenerCfg.getBindPort());
  	    ps.println("strict_partner_checking="+listenerCfg.isStrictPartnerChecking());
  	    ps.println("allow_target_follow_links="+listenerCfg.isAllowTargetFollowLinks());
       
      // restrict DNR option
       
        boolean dnrDisable = false;
        // dnrDisable records that disable_scripts was already written, so the DNR properties
        // section below does not write it a second time.
        TRestrictDnrExecutionCfg restrictDnrCfg = fAgtCfg.getRestrictDnr();

        if (restrictDnrCfg != null) {
            if (restrictDnrCfg.isRestrictDnr()) {
                ps.println("disable_scripts=yes");
                dnrDisable = true;
            }
        }
       
      // get TRANSIENT DIRECTORY configuration
       
         String tranDir = listenerCfg.getDir();
      
         // An unset or empty directory writes no transient_dir line. A set one must exist, be a
         // directory and be writable, checked in that order, and the first check that fails throws
         // with its reason.
         if ((tranDir != null) && (!tranDir.equals("")) && (tranDir.length() > 0)) {
            File tmpDir = new File(tranDir);
           
     	    if (!tmpDir.exists()) {
                System.out.println("ERROR: Transient Directory " + tranDir + " not found ");
    		    newToOldErr.setDetails("Transient Directory " + tranDir + " not found ");
     		    throw newToOldErr;
    	    } else {
                if (!tmpDir.isDirectory()) {
                    System.out.println("ERROR: Transient Directory " + tranDir + " is not a directory");
     		        newToOldErr.setDetails("Transient Directory " + tranDir + " is not a directory");
    		        throw newToOldErr;
     	        } else {
                    if (!tmpDir.canWrite()) {
                        System.out.println("ERROR: Transient Directory " + tranDir + " is not writable");
					    newToOldErr.setDetails("Transient Directory " + tranDir + " is not  writable");
					    throw newToOldErr;
				    } else {
					// Write transient_dir option to old-style config file
                    ps.println("transient_dir=" + tranDir);
                }
            }
        }
    } 
   
    // get DNR CONFIGURATION
    
    TDnrPropertiesCfg dnrPropsCfg = fAgtCfg.getDnrProperties();
    
    if (dnrPropsCfg != null) {
    
        // When DNR execution is restricted, no regexes are written at all; otherwise each allowed
        // command adds one allowed_dnr_cmd_regex line, in list order.
        if (dnrPropsCfg.isRestrictDnr()) {
            if (!dnrDisable) {
                ps.println("disable_scripts=yes");
            }
        } else {
            TAllowedDnrsCfg allowedDnrsCfg = dnrPropsCfg.getAllowedDnrsCfg();
        
            if (allowedDnrsCfg != null) {
                if (allowedDnrsCfg.getSize() > 0) {
	                Vector dnrCmds = allowedDnrsCfg.getAllowedDnrsVector();
	              
                    for (int i = 0; i < dnrCmds.size(); i++) {
                        TDnrCmdCfg dnrCmd = (TDnrCmdCfg)dnrCmds.elementAt(i);
                        ps.println("allowed_dnr_cmd_regex=" + dnrCmd.getRegex());
                    }
                }
            }       
        }
    }
    // get ssl parameter values and write to old-style agent configuration file
  
          String sslCertificate = localNodeCfg.getSSLCertificateString();

	      // Each SSL option is written only when its value is non-null and non-empty, so an absent
	      // setting leaves no key in the file.
	      if (sslCertificate != null && !sslCertificate.equals("")) {   
	          ps.println("ssl_certificate="+ sslCertificate);
           }
   
           String sslPrivateKey = localNodeCfg.getSSLPrivateKeyString();

           if (sslPrivateKey != null && !sslPrivateKey.equals("")) {
               ps.println("ssl_privatekey="+ sslPrivateKey);
           }
    
           String sslCaFile = localNodeCfg.getSSLCaCertificateString();

           if (sslCaFile != null && !sslCaFile.equals("")) {
               ps.println("ssl_cafile="+ sslCaFile);
           }

           String sslCiphers = localNodeCfg.getSSLCiphersString();

           if (sslCiphers != null && !sslCiphers.equals("")) {
               ps.println("ssl_ciphers="+ sslCiphers);
           }

           String sslVerifyPeer = localNodeCfg.getSSLVerifyPeerString();

           if (sslVerifyPeer != null && !sslVerifyPeer.equals("")) {
               ps.println("ssl_verify_peer="+ sslVerifyPeer);
           }
    
           if (fAgtCfg != null) {
               TEventReportingCfg eventReportingCfg = fAgtCfg.getEventReporting();
    
               if (eventReportingCfg != null) {
                   String cfgPath = eventReportingCfg.getCfgPath();
                   String enabled = eventReportingCfg.getEnabled();
                   // do_manifest_for_events is a bare flag line with no value. It is written only
                   // when a config path is present and enabled equals "yes" in any letter case.
                   if (cfgPath != null && enabled != null) {
                       if (enabled.equalsIgnoreCase("yes")) {
                           // Write do_manifest_for_events option to old-style config file
                           ps.println("do_manifest_for_events");
                       }
                   }
               }
           }
           
   	       // The node-wide key file is the fallback for hosts that give no key file of their own.
   	       String globalKeyFile = localNodeCfg.getKeyFileString();
      
   	       TAllowedHostsCfg allowedHostsCfg = fAgtCfg.getAllowedHosts();
	  
   	       Enumeration allowedHostsEnum = allowedHostsCfg.getEnumeration();
   	       String connectingHost = null;
      
        // A null or blank host name sets err and ends the loop. Hosts before it are already
        // written, the file is still flushed and closed, and the shared exception is thrown
        // afterwards.
        while (allowedHostsEnum.hasMoreElements()) {
            
            TNodeRestrictionCfg nodeRestrict = (TNodeRestrictionCfg)allowedHostsEnum.nextElement();
            
            connectingHost = nodeRestrict.getName();
            if (connectingHost == null || connectingHost.equals(""))  {
                err = true;
                break;
            }          
            // teamsite_server opens a host block; the indented lines after it belong to that host
            // until the ";" line closes it.
            ps.println ("teamsite_server=" + connectingHost);
            ps.println ("    allowed_hosts=" + connectingHost);
            
            // Override global key file with local key file, if both are present:
            
            String localKeyFile = nodeRestrict.getKeyFileString();
                       
            // A host's own key file wins: local "a.key" with global "g.key" gives
            // "key_file=a.key", and with no local value "g.key" is used.
            if (localKeyFile != null && !localKeyFile.equals("")) {
                ps.println ("    key_file=" + localKeyFile);
            } else if (globalKeyFile != null && !globalKeyFile.equals("")) {
                ps.println ("    key_file=" + globalKeyFile);
            }           
            
        	//
        	// Process the allowedDirectories for this allowedHost
            Vector allowedDirsSet = nodeRestrict.getAllowedDirectoriesSet();
            Enumeration allowedDirsEnum = null;
            TAllowedDirectoriesCfg allowedDirsCfg = null;
            
            // Every allowed-directories group of the host is flattened into allowed_directory
            // lines, in group order.
            for (int i = 0; i < allowedDirsSet.size(); i++) {
                allowedDirsCfg = (TAllowedDirectoriesCfg)allowedDirsSet.elementAt(i);
                
                allowedDirsEnum = allowedDirsCfg.getEnumeration();
                
                while (allowedDirsEnum.hasMoreElements()) {
                    TPathCfg pathCfg = (TPathCfg)allowedDirsEnum.nextElement();
                    String allowedPathname = pathCfg.getName();
                    allowedPathname = allowedPathname.trim();
                    
                    int idx = 0;
                    
                    // Exactly one trailing separator is removed after trimming: "/data/web/"
                    // becomes "/data/web", "C:\web\" becomes "C:\web", and "/" becomes an empty
                    // value.
                    if (allowedPathname.endsWith("/")) {
                        idx = allowedPathname.lastIndexOf('/');
                        allowedPathname = allowedPathname.substring(0, idx);
                    } else if (allowedPathname.endsWith("\\")) {
                        idx = allowedPathname.lastIndexOf('\\');
                        allowedPathname = allowedPathname.substring(0, idx);
                    }
                    
                    ps.println ("    allowed_directory=" + allowedPathname);
                }
            }
            
            // Ends the current host block.
            ps.println(";");
        }
   
        // Reached on every normal path and on the blank-host path, so the file holds everything
        // written before the loop stopped.
        if (ps != null) {
            ps.flush();
    	    ps.close();
        }
	  
  	    if( err ){
            throw newToOldErr;
  	    }
        
        // The array holds the single receiver file as a java.io.File.
        Object[] fileArr = files.toArray();	  
        return fileArr;
    }
   
    //---------------------------------
    //  CL driver
    //--------------------------------
  
    public static void main(String[] args) throws Exception {
	
        // The first argument is the configuration path; odhome is null, so the output goes to the
        // working directory.
        convert(args[0], null);
  
        System.out.println("Conversion Done");
    }
}
