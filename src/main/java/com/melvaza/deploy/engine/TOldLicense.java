package com.melvaza.deploy.engine;

import com.melvaza.deploy.adapters.od.iwdeploy;
import com.melvaza.sj100.sciface.sci;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimerTask;

/**
 * As a timer task, run() disables engine operations; the rest of the class holds and checks the
 * license data.
 */
public class TOldLicense extends TimerTask
{
  public static final String kProdTypeEasy         = "easy";
  public static final String kProdTypeFull         = "full";
  public static final String kProdTypeReceiver     = "receiver";
  public static final String kProdTypeDataDeploy   = "datadeploy";
  public static final String kProdTypeIntelligentDelivery   = "intelligentdelivery";
  
  private String fLicFilePath      = null;
  private String fLicenseKey       = null;
  /**
   * Kept as text and parsed on each use. getTrialPeriod() treats a bad value as no limit, while
   * isTrialExpired() treats it as expired.
   */
  private String fTrialDays        = null;
  private String fProductType      = null;

  private Date   fStartDate        = null;
  private Date   fExpireDate       = null;
  private Date   fLastCheckDate    = null;

  /**
   * TOldLicense Constructor
   */
  public TOldLicense(String key, String days, String type)
  {
    fLicenseKey = key;
    fTrialDays = days;
    fProductType = type;
  }

  public String getLicenseKey()
  {
    return fLicenseKey;
  }

  public String getTrialDays()
  {
    return fTrialDays;
  }

  public String getProductType()
  {
    return fProductType;
  }

  public boolean isFullLicense()
  {
    // Case is ignored, and a null product type matches none of the types.
    if (fProductType != null && fProductType.equalsIgnoreCase(kProdTypeFull))
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  public boolean isEasyLicense()
  {
    if (fProductType != null && fProductType.equalsIgnoreCase(kProdTypeEasy))
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  /**
   *  Overview:
   *    Is this a "Receiver-only" License ?
   *
   *  Arguments:
   *    none
   *
   *  Returns:
   *     true: prod type is "receiver"
   *    false: all other prod types
   */
  public boolean isReceiverLicense()
  {
    if (fProductType != null && fProductType.equalsIgnoreCase(kProdTypeReceiver))
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  /**
   *  DataDeploy:
   *    Is this license a "DataDeploy" License ?
   *
   *  Arguments:
   *    none
   *
   *  Returns:
   *     true: prod type is "datadeploy"
   *    false: all other prod types
   */
  public boolean isDataDeployLicense()
  {
    if (fProductType != null && fProductType.equalsIgnoreCase(kProdTypeDataDeploy))
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  /**
   *  IntelligentDelivery:
   *    Is this a "IntelligentDelivery" License ?
   *
   *  Arguments:
   *    none
   *
   *  Returns:
   *     true: prod type is "intelligentdelivery"
   *    false: all other prod types
   */
  public boolean isIntelligentDeliveryLicense()
  {
    if (fProductType != null && fProductType.equalsIgnoreCase(kProdTypeIntelligentDelivery))
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  public long getTrialPeriod()
  {
    // Result is in milliseconds. Null, "0" or non-numeric text give 0, and a negative count gives
    // a negative period.
    if (fTrialDays == null)
    {
      return 0;
    }
    if (fTrialDays != null && fTrialDays.equalsIgnoreCase("0"))
    {
      return 0;
    }

    long period = 0;
    // 24 hr * 60 mn * 60 sec * 1000 ms per day
    try
    {
      long days = Long.parseLong(fTrialDays);

      // The daily factor is 86,400,000 and fits in an int. It is multiplied by a long, so 30 days
      // gives 2,592,000,000 ms without overflow.
      period = (24 * 60 * 60 * 1000) * days;
    }
    catch (NumberFormatException nfEx)
    {
      period = 0;
    }

    return period;
  }

  /**
   * toString
   *
   *  Returns a formatted String of current license data.
   *
   */
  public String toString(Locale locale)
  {
    StringBuffer sb = new StringBuffer(
      "License Information\n"
    + "  Product Type        : " + fProductType + "\n"
    + "  Trial Period (days) : " + fTrialDays   + "\n"
    );

    // The dates are only set by isTrialExpired(), so before that call only type and trial days are
    // printed.
    if (fStartDate     != null
    &&  fExpireDate    != null
    &&  fLastCheckDate != null
    )
    {
      DateFormat df = null;
      // A null locale falls back to the default locale.
      if (locale != null)
      {
        df = DateFormat.getDateTimeInstance(
            DateFormat.LONG
          , DateFormat.LONG
          , locale
          );
      }
      else
      {
        df = DateFormat.getDateTimeInstance(
            DateFormat.LONG
          , DateFormat.LONG
          );
      }

      String expStr   = df.format(fExpireDate);
      String startStr = df.format(fStartDate);
      String nowStr   = df.format(fLastCheckDate);

      sb.append("  Trial start         : " + startStr);
      sb.append("\n  Trial expire        : " + expStr);
      sb.append("\n  Current date        : " + nowStr);
    }

    return sb.toString();
  }

  /**
   * readLicenseFile
   *
   */
  public static TOldLicense readLicenseFile(
    String odHome,
    String licFilePath)
  {
    TOldLicense odlic = null;

    try
    {
      // The trial length is always 30 days here, whatever the file holds.
      String numDaysStr = "30";
      String prodTypeStr = null;
      String keySeqStr = null;

      // get the license product type from installed pkg
      int pkgType = TIwLicense.checkInstalledPackage(odHome);
      // Package type 1 gives a full license; any other value gives a receiver license.
      if (pkgType == 1)
      {
        prodTypeStr = TOldLicense.kProdTypeFull;
        keySeqStr = "107611jnfcc60a-12r";
      }
      else
      {
        prodTypeStr = TOldLicense.kProdTypeReceiver;
        keySeqStr = "107611jnfcc60m-12f";
      }


      iwdeploy jniIwdeployHandle = new iwdeploy();
      int rc = jniIwdeployHandle.checkLicense(keySeqStr, numDaysStr, prodTypeStr);
      // Any return code other than 1 means no license, and the caller gets null.
      if (rc != 1)
      {
        return null;
      }

      // the license check succeeded

      odlic = new TOldLicense(keySeqStr, numDaysStr, prodTypeStr);
    }
    catch (FileNotFoundException fnfEx)
    {
      System.out.println("FileNotFoundException: " + fnfEx.getMessage());
      return null;
    }
    catch (SecurityException secEx)
    {
      System.out.println("SecurityException: " + secEx.getMessage());
      return null;
    }
    catch (IOException ioEx)
    {
      System.out.println("IOException: " + ioEx.getMessage());
      return null;
    }
    catch (NumberFormatException nfEx)
    {
      System.out.println("NumberFormatException: " + nfEx.getMessage());
      return null;
    }

    return odlic;
  }

  /**
   * isLicenseFileValid(String odHome)
   *
   * Returns the license if the license check succeeds, null otherwise.
   *
   */
  public static TOldLicense isLicenseFileValid(String odHome)
  {
    // The path is always odHome/install/odlic.
    String licFilePath =
        odHome
      + "/"
      + "install"
      + "/"
      + "odlic"
      ;

    TOldLicense odlic = TOldLicense.readLicenseFile(odHome, licFilePath);

    return odlic;
  }

  /**
   * getExpireDate
   */
  public Date getExpireDate()
  {
    return fExpireDate;
  }

  /**
   * recordShutdownForCheck
   *
   *  Keep track of the date/time of when Server was shutdown, so that
   *  at the next startup the Server can determine whether the current
   *  date is somehow before that shutdown date/time.  This check prevents
   *  license expiration tampering.  The time at Server shutdown will be
   *  recorded if this function is called.
   */
  public static boolean recordShutdownForCheck(String odHome)
  {
    if (odHome == null)
    {
      return false;
    }

    // This is the same ".odsysdata.1" file that isTrialExpired() reads as the last shutdown time.
    String timeFilePath =
        odHome
      + "/"
      + "db"
      + "/"
      + ".odsysdata"
      + "."
      + "1"
      ;

    File timeFile = new File(timeFilePath);

    // The old record is removed first so the new one holds only this shutdown time.
    if (timeFile.exists())
    {
      try
      {
        timeFile.delete();
      }
      catch (SecurityException secEx)
      {
        System.out.println("SecurityException: " + secEx.getMessage());
        return false;
      }
    }

    try
    {
      timeFile.createNewFile();

      FileOutputStream  fos    = new FileOutputStream(timeFile);
      ObjectOutputStream objOut  = new ObjectOutputStream(fos);

      Date shutdownDate = new Date();
      objOut.writeObject(shutdownDate);
      objOut.flush();
      fos.close();
      System.out.println("shutdownDate: " + shutdownDate.toString());

      // 420 decimal == 0644 octal
      sci.sciJava_ChangeFilePerms(timeFilePath, 420);
    }
    catch (FileNotFoundException fnfEx)
    {
        System.out.println("FileNotFoundException: " + fnfEx.getMessage());
        return false;
    }
    catch (IOException ioEx)
    {
        System.out.println("IOException: " + ioEx.getMessage());
        return false;
    }

    return true;
  }

  /**
   * writeTimeFile
   */
  private static boolean writeTimeFile(String filePath, Date dateToRecord)
  {
    // With a null path or date nothing is written and false is returned.
    if (filePath == null || dateToRecord == null)
    {
      return false;
    }

    File timeFile = new File(filePath);

    try
    {
      timeFile.createNewFile();

      FileOutputStream  fos    = new FileOutputStream(timeFile);
      ObjectOutputStream objOut  = new ObjectOutputStream(fos);

      objOut.writeObject(dateToRecord);
      objOut.flush();
      fos.close();
      System.out.println("dateToRecord: " + dateToRecord.toString());

      // 420 decimal == 0644 octal
      sci.sciJava_ChangeFilePerms(filePath, 420);
    }
    catch (FileNotFoundException fnfEx)
    {
        System.out.println("FileNotFoundException: " + fnfEx.getMessage());
        return false;
    }
    catch (IOException ioEx)
    {
        System.out.println("IOException: " + ioEx.getMessage());
        return false;
    }

    return true;
  }

  /**
   * readTimeFile
   */
  private static Date readTimeFile(String filePath)
  {
    if (filePath == null)
    {
      return null;
    }

    File timeFile = new File(filePath);

    // A missing file gives null, as does any read or class error below; isTrialExpired() treats
    // null as a first run.
    if (!timeFile.exists())
    {
      return null;
    }

    Date trialStartDate = null;

    try
    {
      FileInputStream   fis    = new FileInputStream(timeFile);
      ObjectInputStream objIn  = new ObjectInputStream(fis);

      trialStartDate = (Date)objIn.readObject();

      fis.close();
    }
    catch (FileNotFoundException fnfEx)
    {
      System.out.println("FileNotFoundException: " + fnfEx.getMessage());
    }
    catch (IOException ioEx)
    {
      System.out.println("IOException: " + ioEx.getMessage());
    }
    catch (ClassNotFoundException cnfEx)
    {
      System.out.println("ClassNotFoundException: " + cnfEx.getMessage());
    }

    return trialStartDate;
  }

  /**
   * isTrialExpired
   */
  public boolean isTrialExpired(String odHome)
  {
    // Has side effects: on first use it creates the trial start file, and it sets the start,
    // expire and last-check dates that toString() prints.
    int trialDays = 0;

    try
    {
      // A null fTrialDays also throws NumberFormatException here, so it counts as expired.
      trialDays = Integer.parseInt(fTrialDays);
    }
    catch (NumberFormatException nfEx)
    {
      System.out.println("NumberFormatException: " + nfEx.getMessage());
      return true;  // if trial days invalid, consider it expired
    }

    // if no trial limit, trial will never expire
    if (trialDays == 0)
    {
      return false;
    }

    // check the recorded time and the shutdown time (if valid)
    String timeFilePath =
        odHome
      + "/"
      + "db"
      + "/"
      + ".odsysdata"
      ;

    String shutdownTimeFilePath =
        odHome
      + "/"
      + "db"
      + "/"
      + ".odsysdata"
      + "."
      + "1"
      ;

    // The trial start lives in ".odsysdata", the last shutdown in ".odsysdata.1".
    Date trialStartDate = readTimeFile(timeFilePath);
    Date shutdownDate = readTimeFile(shutdownTimeFilePath);

    if (trialStartDate == null)
    {
      // trial must still be valid if record does not exist
      trialStartDate = new Date();
      // A missing or unreadable start record starts a new trial from now. If it cannot be written,
      // the trial counts as expired.
      if (!writeTimeFile(timeFilePath, trialStartDate))
      {
        return true;  // if we cannot write the trial start time, consider it expired
      }

    }

    if (trialStartDate != null)
    {
      // the recorded date exists
      GregorianCalendar startCal = new GregorianCalendar();
      startCal.setTime(trialStartDate);

      GregorianCalendar expCal = new GregorianCalendar();
      expCal.setTime(trialStartDate);
      // Expiry is the start plus trialDays calendar days at the same time of day. A start at 09:00
      // with 30 days expires at 09:00 thirty days later.
      expCal.add(Calendar.DATE, trialDays);

      GregorianCalendar nowCal = new GregorianCalendar();
      fLastCheckDate = new Date();
      nowCal.setTime(fLastCheckDate);

      fStartDate = startCal.getTime();
      fExpireDate = expCal.getTime();

      // A clock set earlier than the recorded start counts as expired.
      if (nowCal.before(startCal))
      {
        // the current date is somehow before the recorded date
        return true;
      }

      if (shutdownDate != null)
      {
        GregorianCalendar downCal = new GregorianCalendar();
        downCal.setTime(shutdownDate);

        // A clock earlier than the last recorded shutdown also counts as expired.
        if (nowCal.before(downCal))
        {
          // the current date is somehow before the recorded shutdown date
          return true;
        }
      }

      // after() is strict, so the exact expiry instant is still valid.
      if (nowCal.after(expCal))
      {
        // expire date is before current date
        return true;
      }
    }
    else
    {
      // we don't know what the recorded trial start date is (bogus trial)
      return true;
    }

    return false;
  }

  public void run()
  {
    // Operations are disabled before the warning is logged.
    TDeploySvrEngine.setDisableOperations(true);

    TDeploySvrEngine.log(
      "\n\n"
    + "  **** WARNING WARNING WARNING **** \n"
    + "       TRIAL LICENSE HAS EXPIRED !!! \n"
    + "       DISABLING OPENDEPLOY FUNCTIONS !!! \n"
    + "\n\n");
  }

} // TOldLicense
