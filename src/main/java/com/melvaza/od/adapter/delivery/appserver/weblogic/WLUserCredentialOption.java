package com.melvaza.od.adapter.delivery.appserver.weblogic;

import com.melvaza.deploy.util.B64Code;
import com.melvaza.deploy.util.TOdCommandLine;
import com.melvaza.od.adapter.util.AdapterException;
import com.melvaza.od.adapter.wlappserver.UserCredentialsType;

/**
 * class which holds options for Weblogic Server connection information
 */
/* package */class WLUserCredentialOption implements WLOption
{
  // command line options
  protected static final String kUserName = "-username";
  protected static final String kPassword = "-password";
  protected static final String kUserConfigFile = "-userconfigfile";
  protected static final String kUserKeyFile = "-userkeyfile";

  // members
  private String fUserName = null;
  private String fPassword = null;
  private boolean fPasswordEncoded = false;
  private String fUserConfigFile = null;
  private String fUserKeyFile = null;

  /**
   * constructor
   * 
   * @param userCredentialType_ information of a user which has enough privilege to
   *          deploy
   */
  public WLUserCredentialOption(UserCredentialsType userCredentialType_) {
    // bail out if no options specified
    if(userCredentialType_ == null)
      return;

    // grab user credential information
    if(userCredentialType_.isSetUserName())
      setUserName(userCredentialType_.getUserName());
    // Each credential is copied only when the XML sets it; absent ones stay null or false.
    if(userCredentialType_.isSetPassword())
      setPassword(userCredentialType_.getPassword());
    if(userCredentialType_.isSetPasswordEncoded())
      setPasswordEncoded(userCredentialType_.getPasswordEncoded());
    if(userCredentialType_.isSetUserConfigFile())
      setUserConfigFile(userCredentialType_.getUserConfigFile());
    if(userCredentialType_.isSetUserKeyFile())
      setUserKeyFile(userCredentialType_.getUserKeyFile());
  }

  /**
   * sets the user name
   * 
   * @param userName_ user name
   */
  public void setUserName(String userName_) {
    // accept any old string at this point. Security will deal with it
    if(userName_ != null) {
      userName_ = userName_.trim();
      if(userName_.length() != 0)
        fUserName = userName_;
    }
  }

  /**
   * sets the password
   * 
   * @param password_ password for the user
   */
  public void setPassword(String password_) {
    // accept any old string at this point. Security will deal with it
    if(password_ != null) {
      // The password is trimmed like the other fields, so leading and trailing spaces never reach
      // decoding or the command line, and a whitespace-only password is ignored.
      password_ = password_.trim();
      if(password_.length() != 0)
        fPassword = password_;
    }
  }

  /**
   * sets flag whether password is encoded
   * 
   * @param passwordEncoded_ whether the password is encoded (to remove some of the
   *          overt naked passwords out there .. to slightly prevent the casual
   *          onlooker)
   */
  public void setPasswordEncoded(boolean passwordEncoded_) {
    fPasswordEncoded = passwordEncoded_;
  }

  /**
   * sets location of user config file
   * 
   * @param userConfigFile_ user config file
   */
  public void setUserConfigFile(String userConfigFile_) {
    // accept any old string at this point. Security will deal with it
    if(userConfigFile_ != null) {
      userConfigFile_ = userConfigFile_.trim();
      if(userConfigFile_.length() != 0)
        fUserConfigFile = userConfigFile_;
    }
  }

  /**
   * sets location of user config key file
   * 
   * @param userKeyFile_ user config key file
   */
  public void setUserKeyFile(String userKeyFile_) {
    // accept any old string at this point. Security will deal with it
    if(userKeyFile_ != null) {
      userKeyFile_ = userKeyFile_.trim();
      if(userKeyFile_.length() != 0)
        fUserKeyFile = userKeyFile_;
    }
  }

  /**
   * adds user name and password to the command line
   * 
   * @param command_ add the user name and password related options
   * @param forLog_ whether arguments are to be displayed in logs
   * @throws AdapterException if the encoded password cannot be decoded
   */
  public void getUserNamePassword(TOdCommandLine command_,
      boolean forLog_) throws AdapterException {
    // The password is only ever added after a user name; a password with no user name adds
    // nothing.
    if(fUserName != null) {
      command_.addArgument(kUserName);
      command_.addArgument(fUserName);
      getPassword(command_, forLog_);
    }
  }

  /**
   * adds password to the command line
   * 
   * @param command_ add the password related options
   * @param forLog_ whether arguments are to be displayed in logs
   * @throws AdapterException if the encoded password cannot be decoded
   */
  public void getPassword(TOdCommandLine command_, boolean forLog_)
      throws AdapterException {
    if(fPassword != null) {
      String password2Use;
      // The log form takes precedence over decoding: the placeholder replaces the password whether
      // or not it is encoded, so an undecodable password cannot fail while a log line is built.
      if(forLog_)
        password2Use = "<encrypted>";
      else if(fPasswordEncoded) {
        try {
          password2Use = B64Code.decode(fPassword);
        }
        catch(IllegalArgumentException illegalArgExp) {
          // A decoding failure is reported as an AdapterException; the original exception is not
          // kept.
          throw new AdapterException(
              "***ERROR - The password is not encoded properly.");
        }
      }
      else
        password2Use = fPassword;

      // Added only after the value is resolved, so a decoding failure adds neither -password nor a
      // value, though the user name is already on the command line.
      command_.addArgument(kPassword);
      command_.addArgument(password2Use);
    }
  }

  /**
   * adds user configuration and key files to the command line
   * 
   * @param command_ add the user config and key file related options
   */
  public void getUserConfigAndKeyFile(TOdCommandLine command_) {
    if(fUserConfigFile != null) {
      command_.addArgument(kUserConfigFile);
      command_.addArgument(fUserConfigFile);

      // The key file is only added together with a config file; a key file set on its own is left
      // out.
      if(fUserKeyFile != null) {
        command_.addArgument(kUserKeyFile);
        command_.addArgument(fUserKeyFile);
      }
    }
  }

  /**
   * adds options to command line
   * 
   * @param command_ add the options related to deploy to the command line here
   * @throws AdapterException if the encoded password cannot be decoded
   */
  public void addToCommandLine(TOdCommandLine command_)
      throws AdapterException {
    // Builds the real command line, not the log form.
    addToCommandLine(command_, false);
  }

  /**
   * adds options to command line
   * 
   * @param command_ add the options related to deploy to the command line here
   * @param forLog_ whether arguments are to be displayed in logs
   * @throws AdapterException if the encoded password cannot be decoded
   */
  public void addToCommandLine(TOdCommandLine command_,
      boolean forLog_) throws AdapterException {
    // add all options in a row
    getUserNamePassword(command_, forLog_);
    // User name and password come before the config and key files; both groups can appear
    // together.
    getUserConfigAndKeyFile(command_);
  }
}
