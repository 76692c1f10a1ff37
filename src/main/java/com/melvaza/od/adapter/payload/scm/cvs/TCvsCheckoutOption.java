package com.melvaza.od.adapter.payload.scm.cvs;

import com.melvaza.deploy.util.TOdCommandLine;

/**
 * Option class of cvs checkout command
 *
 */

public class TCvsCheckoutOption
	implements TCvsOption{

	/**
	 * Boolean options default to off; each one maps to a single checkout flag that
	 * addToCommandLine emits only when the option is set.
	 */
	private boolean fResetStickyTag    	 	   = false;
	private boolean fDoNotShortModule	   	   = false;
	private boolean fPruneEmptyDir   	       = false;
	private boolean fRecursive    		  	   = false;
	private boolean fCatModule    			   = false;
	private boolean fForce    	    	 	   = false;
	private boolean fLocal     		    	   = false;
	private boolean fDoNotExecuteCheckout  	   = false;
	private boolean fCheckoutToStdOut	 	   = false;
	private boolean fCatModuleWithStatus   	   = false;
	/**
	 * String options stay null until a setter receives a non-blank value. Once set they hold the
	 * trimmed text, never an empty string.
	 */
	private String  fRevision	               = null;
	private String  fDate  	         	   	   = null;
	private String  fCheckoutToDir             = null;
	private String  fUseKOption                = null;
	private String  fMergeRev1                 = null;
	private String  fMergeRev2                 = null;

	/**
	 * Constructor.
	 */

	public TCvsCheckoutOption(){
	}

	/**
	 * Set -A flag of CVS checkout,
	 * reset any sticky tags, dates, or -k options.
	 *
	 * @param resetStickyTag
	 *
	 */

	public void setResetStickyTag(boolean resetStickyTag){
	  fResetStickyTag = resetStickyTag;
	}

	/**
	 * Set -N flag of CVS checkout
	 * do not shorten module paths if -d specified
	 *
	 * @param doNotShortModule
	 *
	 */

	public void setDoNotShortModule(boolean doNotShortModule){
	  fDoNotShortModule = doNotShortModule;
	}

	/**
	 * Set -P flag of CVS checkout
	 * prune empty directories.
	 *
	 * @param pruneEmptyDir
	 *
	 */

	public void setPruneEmptyDir(boolean pruneEmptyDir){
	  fPruneEmptyDir = pruneEmptyDir;
	}

	/**
	 * Set -R flag of CVS checkout
	 * process directories recursively.
	 *
	 * @param recursive
	 *
	 */

	public void setRecursive(boolean recursive){
	  fRecursive = recursive;
	}

	/**
	 * Set -c flag of CVS checkout
	 * cat the module database.

	 * @param catModule
	 *
	 */

	public void setCatModule(boolean catModule){
	  fCatModule = catModule;
	}

	/**
	 * Set -f flag of CVS checkout
	 * force a head revision match if tag/date not found.
	 *
	 * @param force
	 *
	 */

	public void setForce(boolean force){
	  fForce = force;
	}

	/**
	 * Set -l flag of CVS checkout
	 * do not recurse into sub-directories.
	 *
	 * @param local
	 *
	 */

	public void setLocal(boolean local){
	  fLocal = local;
	}

	/**
	 * Set -n flag of CVS checkout
	 * do not run module program (if any).
	 *
	 * @param doNotExecuteCheckout
	 *
	 */

	public void setDoNotExecuteCheckout(boolean doNotExecuteCheckout){
	  fDoNotExecuteCheckout = doNotExecuteCheckout;
	}

	/**
	 * Set -p flag of CVS checkout
	 * check out each file to stdout, disable recurse.
	 *
	 * @param checkoutToStdOut
	 *
	 */

	public void setCheckoutToStdOut(boolean checkoutToStdOut){
	  fCheckoutToStdOut = checkoutToStdOut;
	}

	/**
	 * Set -s flag of CVS checkout
	 * cat the module database and keep status.
	 *
	 * @param catModuleWithStatus
	 *
	 */

	public void setCatModuleWithStatus(boolean catModuleWithStatus){
	  fCatModuleWithStatus = catModuleWithStatus;
	}

	/**
	 * Set -r flag of CVS checkout
	 * check out revision REV.
	 *
	 * @param revision
	 *
	 */

	public void setRevision(String revision){
		if(null == revision)
			return;

	   // Surrounding spaces are dropped, so " 1.4 " is stored as "1.4". A null or blank revision
	   // is ignored and leaves any earlier value in place, so this setter cannot clear -r.
	   revision = revision.trim();
	   if(0 == revision.length())
			  return;

	  fRevision = revision;
	}

	/**
	 * Set -D flag of CVS checkout
	 * check out revision on DATE.
	 *
	 * @param date
	 *
	 */

	public void setDate(String date){
		if(null == date)
			return;

		// Same rule as setRevision: the date is trimmed, and null or blank input keeps the
		// previous date.
		date = date.trim();
		if(0 == date.length())
			  return;

	  fDate = date;
	}

	/**
	 * Set -d flag of CVS checkout
	 * check out into DIR instead of module name.
	 *
	 * @param checkoutToDir
	 *
	 */

	public void setCheckoutToDir(String checkoutToDir){
		if(null == checkoutToDir)
			return;

	    // Trimmed; null or blank input keeps the previous directory.
	    checkoutToDir = checkoutToDir.trim();
	    if(0 == checkoutToDir.length())
			  return;

		fCheckoutToDir = checkoutToDir;
	}

	/**
	 * Set -k flag of CVS checkout
	 * use RCS kopt -k.
	 *
	 * @param useKOption
	 *
	 */

	public void setUseKOption(String useKOption){
		if(null == useKOption)
			return;

		// Trimmed; null or blank input keeps the previous -k value.
		useKOption = useKOption.trim();
		if(0 == useKOption.length())
			  return;

	  fUseKOption = useKOption;

	  return;
	}

	/**
	 * Set -j flag of CVS checkout
	 * merge in changes into working dir, two args for rev1 rev2.
	 *
	 * @param mergeRev1
	 *
	 */

	public void setMergeRev1(String mergeRev1){
		if(null == mergeRev1)
			return;

		// Each merge revision is stored on its own, so setting only one of them yields a single -j
		// on the command line.
		mergeRev1 = mergeRev1.trim();
		if(0 == mergeRev1.length())
			  return;

		fMergeRev1 = mergeRev1;
	}

	/**
	 * Set -j flag of CVS checkout
	 * merge in changes into working dir, two args for rev1 rev2.
	 *
	 * @param mergeRev2
	 *
	 */

	public void setMergeRev2(String mergeRev2){
		if(null == mergeRev2)
			return;

		mergeRev2 = mergeRev2.trim();
		if(0 == mergeRev2.length())
			  return;

		fMergeRev2 = mergeRev2;
	}

	/**
	 * Get CVS checkout -A flag
	 * reset any sticky tags, dates, or -k options.
	 *
	 * @return String the CVS -A flag
	 *
	 */
    //default, no reset any sticky tags, dates, or -k options.
	public String getResetStickyTag(){
	  // An unset flag yields an empty string, never null, so addToCommandLine passes the result on
	  // without a check.
	  return (fResetStickyTag == true) ? TCvsConstants.FLAG_RESET_STICKY_TAG : "";
	}

	/**
	 * Get CVS checkout -N flag
	 * do not shorten module paths if -d specified
	 *
	 * @return String the CVS -N flag
	 *
	 */
    //default, not using the -N flag
	public String getDoNotShortModule(){
	  return (fDoNotShortModule == true) ? TCvsConstants.FLAG_DO_NOT_SHORT_MODULE : "";
	}

	/**
	 * Get CVS checkout -P flag
	 * Remove empty directories.
	 *
	 * @return String the CVS -P flag
	 *
	 */
    //default, not prune empty dir
	public String getPruneEmptyDir(){
	  return (fPruneEmptyDir == true) ? TCvsConstants.FLAG_PRUNE_EMPTY_DIR : "";
	}

	/**
	 * Get CVS checkout -R flag
	 * process directories recursively.
	 *
	 * @return String the CVS -R flag
	 *
	 */
    //default, not recursive
	public String getRecursive(){
	  return (fRecursive == true) ? TCvsConstants.FLAG_RECURSIVE : "";
	}

    /**
     * Get CVS -c flag
     * cat the module database.
     *
     * @return String the CVS -c flag
     *
     */
    //default, not cat the module database.
    public String getCatModule(){
      return (fCatModule == true) ? TCvsConstants.FLAG_CAT_MODULE : "";
    }

    /**
     * Get CVS -f flag
     * force a head revision match if tag/date not found.
     *
     * @return String the CVS -f flag
     *
     */
    //default, not forced
    public String getForce(){
      return (fForce == true)? TCvsConstants.FLAG_FORCE : "";
    }

    /**
     * Get CVS -l flag
     * do not recurse into sub-directories.
     *
     * @return String the CVS -l flag
     *
     */
    //default, recurse into sub-directories
    public String getLocal(){
      return (fLocal == true) ? TCvsConstants.FLAG_LOCAL : "";
    }

    /**
     * Get CVS checkout -n flag
     * do not run module program (if any).
     *
     * @return String the CVS -n flag
     *
     */
    //default, run module program
    public String getDoNotExecuteCheckout(){
      return (fDoNotExecuteCheckout == true) ? TCvsConstants.FLAG_DO_NOT_EXECUTE_CHECKOUT : "";
    }

    /**
     * Get CVS checkout -p flag
     * check out each file to stdout, disable recurse.
     *
     * @return String the CVS -p flag
     *
     */
    //default, not checkout each file to stdout
    public String getCheckoutToStdOut(){
      return (fCheckoutToStdOut == true) ? TCvsConstants.FLAG_CHECKOUT_TO_STD_OUT : "";
    }


    /**
     * Get CVS checkout -s flag
     * cat the module database and keep status.
     *
     * @return String the CVS -s flag
     *
     */
    //default, not cat the module database and keep status.
    public String getCatModuleWithStatus(){
      return (fCatModuleWithStatus == true) ? TCvsConstants.FLAG_CAT_MODULE_WITH_STATUS : "";
    }

    /**
     * Get CVS checkout -r flag
     * check out revision rev.
     *
     * @param commandLine TOdCommandLine command line object
     *
     */

    public void getRevision(TOdCommandLine commandLine){
		// Flag and value go in as two separate arguments, "-r" and then the revision. Nothing is
		// added when no revision was stored.
		if(null == fRevision)
			  return;

		if( 0 ==fRevision.trim().length())
			   return;

       commandLine.addArgument(TCvsConstants.FLAG_REVISION);

	   commandLine.addArgument(fRevision);
    }

    /**
     * Get CVS checkout -r flag
     *
     * @return String
     */
    public String getRevision(){
		// Returns the stored revision text, or null when none was set. Unlike the overload above,
		// it adds nothing to a command line.
		return fRevision;
	}


    /**
     * Get CVS checkout -D flag
     * check out revision on DATE.
     *
     * @param commandLine TOdCommandLine command line object
     *
     */

    public void getDate(TOdCommandLine commandLine){
		if(null == fDate)
			  return;

		if( 0 ==fDate.trim().length())
			  return;

	  commandLine.addArgument(TCvsConstants.FLAG_DATE);

	  commandLine.addArgument(fDate);
    }

    /**
     * Get CVS checkout -D flag
     *
     * @return String
     */
    public String getDate(){
		return fDate;
	}

    /**
     * Get CVS checkout -d flag
     * check out into DIR instead of module name.
     *
     * @param commandLine TOdCommandLine command line object
     *
     */

    public void getCheckoutToDir(TOdCommandLine commandLine){
		 if(null == fCheckoutToDir)
		   return;

		if(0 == fCheckoutToDir.trim().length())
		   return;

	  commandLine.addArgument(TCvsConstants.FLAG_CHECKOUT_TO_DIR);

	  commandLine.addArgument(fCheckoutToDir);
    }

    /**
     * Get CVS checkout -k flag
     * use RCS kopt -k.
     *
     * @param commandLine TOdCommandLine command line object
     *
     */

    public void getUseKOption(TOdCommandLine commandLine){
		 if(null == fUseKOption)
		   return;

		if(0 == fUseKOption.trim().length())
		   return;

	  commandLine.addArgument(TCvsConstants.FLAG_USE_K_OPTION);

	  commandLine.addArgument(fUseKOption);
    }

    /**
     * Get CVS checkout -j flag
     * merge in changes into working dir.
     *
     * @param commandLine TOdCommandLine command line object
     *
     */

    public void getMergeRev(TOdCommandLine commandLine){
		if((((null == fMergeRev1) || (0 == fMergeRev1.trim().length()))) &&
		   (((null == fMergeRev2) || (0 == fMergeRev2.trim().length())))){
		   return;
		}

	   // Each set revision gets its own -j, rev1 first. With "1.2" and "1.5" the arguments are "-j
	   // 1.2 -j 1.5"; with only rev2 set, just "-j 1.5" is added.
	   if((null != fMergeRev1) &&(0 != fMergeRev1.trim().length())){
		  commandLine.addArgument(TCvsConstants.FLAG_MERGE_REV);
		  commandLine.addArgument(fMergeRev1);
	   }

	   if((null != fMergeRev2) &&(0 != fMergeRev2.trim().length())){
		  commandLine.addArgument(TCvsConstants.FLAG_MERGE_REV);
		  commandLine.addArgument(fMergeRev2);
	  }
    }

    /**
     * Add options to command line object
     *
     * @param commandLine TOdCommandLine command line object
     *
     */
    //each option is added as a separate argument
	public void addToCommandLine(TOdCommandLine commandLine){
	  // Several of these letters (-d, -f, -l, -n, -r, -s) are also global CVS options with another
	  // meaning. CVS tells them apart by whether they come after the command name, so this list
	  // must follow the command word. Switches come first, then options that carry a value, and
	  // the two -j arguments keep their rev1, rev2 order.
	  commandLine.addArgument(getResetStickyTag());
	  commandLine.addArgument(getDoNotShortModule());
	  commandLine.addArgument(getPruneEmptyDir());
	  commandLine.addArgument(getRecursive());
	  commandLine.addArgument(getCatModule());
	  commandLine.addArgument(getForce());
	  commandLine.addArgument(getLocal());
	  commandLine.addArgument(getDoNotExecuteCheckout());
	  commandLine.addArgument(getCheckoutToStdOut());
	  commandLine.addArgument(getCatModuleWithStatus());
	  getRevision(commandLine);
	  getDate(commandLine);
	  getCheckoutToDir(commandLine);
	  getUseKOption(commandLine);
	  getMergeRev(commandLine);
	}
}
