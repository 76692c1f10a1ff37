package com.melvaza.od.adapter.delivery.appserver.weblogic;

import com.melvaza.deploy.util.TOdCommandLine;
import com.melvaza.od.adapter.wlappserver.UndeployType;

/**
 * class which holds options for weblogic Server undeploy command
 */
/* package */class WLUndeployCommandOption extends WLCommandOptionBase
{
  // command line options
  protected static final String kAppVersion = "-appversion";
  protected static final String kPlanVersion = "-planversion";
  protected static final String kGraceful = "-graceful";
  protected static final String kIgnoreSessions = "-ignoreSessions";

  /** the appVersion of the application to undeploy */
  protected String fAppVersion = null;

  /** the planVersion of the application to undeploy */
  protected String fPlanVersion = null;

  /** the attribute turning on/off graceful shutdown */
  protected boolean fGraceful = false;

  /** the attribute turning on/off undeploy despite active sessions */
  protected boolean fIgnoreSessions = false;

  /**
   * constructor
   * 
   * @param undeploy_ Undeploy type from application.xml
   */
  public WLUndeployCommandOption(UndeployType undeploy_) {
    // When undeploy_ is null the base-class state is left as constructed. Otherwise the deployment
    // name is always passed on even if the XML left it unset, while every other field is copied
    // only when present.
    super();

    // no-op if no undeploy information
    if(undeploy_ == null)
      return;

    // grab common arguments

    // targets, subModuleTargets and id if specified
    if(undeploy_.isSetTargets())
      setTargets(undeploy_.getTargets());
    if(undeploy_.isSetSubModuleTargets())
      setSubModuleTargets(undeploy_.getSubModuleTargets());
    if(undeploy_.isSetId())
      setId(undeploy_.getId());

    // deployment name is mandatory
    setDeploymentName(undeploy_.getDeploymentName());

    // now save undeploy options
    if(undeploy_.isSetAppVersion())
      setAppVersion(undeploy_.getAppVersion());
    if(undeploy_.isSetPlanVersion())
      setPlanVersion(undeploy_.getPlanVersion());
    if(undeploy_.isSetGraceful())
      setGraceful(undeploy_.getGraceful());
    if(undeploy_.isSetIgnoreSessions())
      setIgnoreSessions(undeploy_.getIgnoreSessions());
  }

  /**
   * sets the application's appVersion
   * 
   * @param appVersion_ the appVersion of the application to undeploy
   */
  public void setAppVersion(String appVersion_) {
    // accepts any old string, as long as its non empty
    if(appVersion_ != null) {
      // remove white spaces
      appVersion_ = appVersion_.trim();
      // Null, empty or whitespace-only input keeps the previous value; a kept value is stored
      // trimmed.
      if(appVersion_.length() != 0)
        fAppVersion = appVersion_;
    }
  }

  /**
   * sets the plan version
   * 
   * @param planVersion_ plan version of the plan to undeploy
   */
  public void setPlanVersion(String planVersion_) {
    // accepts any old string, as long as its non empty
    if(planVersion_ != null) {
      // remove white spaces
      planVersion_ = planVersion_.trim();
      if(planVersion_.length() != 0)
        fPlanVersion = planVersion_;
    }
  }

  /**
   * sets shutdown the application before undeploying
   * 
   * @param graceful_ if true shutdown the application before undeploying
   */
  public void setGraceful(boolean graceful_) {
    fGraceful = graceful_;
  }

  /**
   * sets continue with undeploy if there are active sessions
   * 
   * @param ignoreSessions_ ignore active sessions if true
   */
  public void setIgnoreSessions(boolean ignoreSessions_) {
    fIgnoreSessions = ignoreSessions_;
  }

  /*
   * to command line methods
   */
  public void getAppVersion(TOdCommandLine command_) {
    // The switch and its value go in as two separate arguments, e.g. "-appversion" then "v2",
    // unlike the single -D arguments of the SSL options.
    if(fAppVersion != null) {
      command_.addArgument(kAppVersion);
      command_.addArgument(fAppVersion);
    }
  }

  public void getPlanVersion(TOdCommandLine command_) {
    if(fPlanVersion != null) {
      command_.addArgument(kPlanVersion);
      command_.addArgument(fPlanVersion);
    }
  }

  /**
   * Boolean options add only their switch, and nothing at all when false.
   */
  public void getGraceful(TOdCommandLine command_) {
    if(fGraceful)
      command_.addArgument(kGraceful);
  }

  public void getIgnoreSessions(TOdCommandLine command_) {
    if(fIgnoreSessions)
      command_.addArgument(kIgnoreSessions);
  }

  /**
   * adds options to command line
   * 
   * @param command_ add the options related to undeploy to the command line here
   */
  public void addToCommandLine(TOdCommandLine command_) {
    // first add all the commonly shared option
    super.addToCommandLine(command_);

    // add all options in a row
    getAppVersion(command_);
    // The shared options from the base class come first, then the undeploy options in this fixed
    // order.
    getPlanVersion(command_);
    getGraceful(command_);
    getIgnoreSessions(command_);
  }

}
