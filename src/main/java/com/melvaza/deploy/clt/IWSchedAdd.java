/*
 * Parses the arguments of a command-line schedule-add command, builds a schedule detail from them,
 * and submits it to a deploy service for one deployment. The entry point `test` first lets
 * `parseArgs` reset and fill the instance fields with repetition, start, end, description,
 * substitution and user settings. It then resolves a user, builds an `IWScheduleDetail` in
 * `createSchedDetail`, and sends it through `IWSchedule.addSchedule`. Messages and results are
 * appended to the caller's buffer held in `fResultBuff`. The debug flag and the key/value vector
 * are static, so they are shared by every instance.
 */
package com.melvaza.deploy.clt;

import com.melvaza.deployapi.deploy.IWAgentException;
import com.melvaza.deployapi.deploy.IWDeployService;
import com.melvaza.deployapi.deploy.IWRequestDeniedException;
import com.melvaza.deployapi.deploy.IWSchedule;
import com.melvaza.deployapi.deploy.IWScheduleActionException;
import com.melvaza.deployapi.deploy.IWScheduleDetail;
import com.melvaza.deployapi.deploy.IWScheduleListEntry;
import com.melvaza.deployapi.deploy.IWScheduleRecurrence;
import com.melvaza.deployapi.deploy.IWUser;

import java.rmi.RemoteException;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * One instance handles one command; `parseArgs` must run before `createSchedDetail`, because
 * `createSchedDetail` only reads the fields that parsing sets.
 */
public class IWSchedAdd
{
   /**
    * Option switches matched against each argument; `parseArgs` compares most of them without
    * regard to case, but `-v`, `-odinst` and `-debugadd` must match exactly.
    */
   static public final String kHelp               = "-h";
   static public final String kVersion            = "-v";
   
   static public final String kOdInst             = "-odinst";
   static public final String kDescription        = "-c";
   static public final String kRepeatNone         = "-n";
   static public final String kRepeat             = "-r";
   static public final String kStart              = "-s";
   static public final String kEnd                = "-e";
   static public final String kVerbosity          = "-V";
   static public final String kDebugMode          = "-debugadd";
   
   /**
    * Static, so one vector is shared by all instances; `parseArgs` replaces it with a new empty
    * vector on each parse, and `createSchedDetail` passes it into the schedule detail.
    */
   static private Vector fSubsKeyValue = null;
   
   /**
    * Position in the argument array that holds the deployment name; option scanning also starts
    * here, and an unrecognized argument at exactly this index is accepted as the name.
    */
   static private final int kNAMEINDEX = 3;
   
   /**
    * Static; once `test` or `parseArgs` sets it to true, no code here sets it back to false, so
    * debug output continues for later commands in the same process.
    */
   static private boolean fDebug = false;

   /**
    * Command names shown in the usage text; the second one is used when `-iwodcmd` was given.
    */
   static private final String kMyName       = "iwodschedadd";
   static private final String kIwodcmdName  = "iwodcmd schedadd";
   
   /**
    * Unit suffixes of time arguments such as "30m". "mo" contains "m", so the order in which these
    * are searched decides the result.
    */
   static private final String kSuffixMinutes = "m";
   static private final String kSuffixHours   = "h";
   static private final String kSuffixDays    = "d";
   static private final String kSuffixWeeks   = "w";
   static private final String kSuffixMonths  = "mo";
   static private final String kSuffixYears   = "y";

   /**
    * Internal codes for time units, end modes and no-repeat; they are only compared with each
    * other and need only be distinct.
    */
   static private final int kSeconds    = 100;
   static private final int kMinutes    = 101;
   static private final int kHours      = 102;
   static private final int kDays       = 103;
   static private final int kWeeks      = 104;
   static private final int kMonths     = 105;
   static private final int kYears      = 106;
   /**
    * End-type marker meaning no end date; `createSchedDetail` then passes a null end time.
    */
   static private final int kNoEndTime  = 201;
   static private final int kEndTime    = 202;
   /**
    * Repeat-type marker meaning a single run; `createSchedDetail` clears all recurrence for it.
    */
   static private final int kNoRepeat   = 301;
   /**
    * Returned by the suffix lookups when no suffix matches; `parseArgs` treats it as an error.
    */
   static private final int kUninitialized = 999;

   /**
    * Options whose values go into the schedule detail: an instance name, key/value substitutions,
    * and an external task id.
    */
   static private final String kInst      = "-inst";
   static private final String kSubsKeyWord = "-k";
   static private final String kExtTaskID   = "-exttaskid";
 
   /**
    * Parsed schedule settings; each type field holds one of the time codes above and each value
    * field holds the count for it.
    */
   protected int           fRepeatType;
   protected int           fRepeatValue;
   protected int           fStartType;
   protected int           fStartValue;
   protected int           fEndType;
   protected int           fEndValue;
   protected boolean       fIsActive;
   protected String        fDescription;
   /**
    * Null unless `-inst` is given; it is passed as-is into the schedule detail.
    */
   protected String        fInstName = null;
   /**
    * Set from `-odinst`; nothing in this class reads it after parsing.
    */
   protected String        fOdInstName = "initial";
   protected String        fExtTaskID = null;
   protected String        fResultStr = null;
   /**
    * Caller's output buffer, stored by `test`; every message printed through `printAppendLine` in
    * the other methods goes here.
    */
   protected StringBuffer  fResultBuff = null;

   /**
    * When `-u` supplies a user name, `test` asks for that user and role instead of the default
    * user.
    */
   protected String        fUserName = null;
   protected String        fRoleName = null;

   
   /**
    * Only clears the result string; the schedule fields get their defaults in `parseArgs`, not
    * here.
    */
   public IWSchedAdd()
   {
      super();
      fResultStr = null;
   }

   /**
    * Nothing in this class assigns `fResultStr` after construction, so this returns null.
    */
   String getResultStr()
   {  return fResultStr;}
   
   
   /**
    * Returns 0 on success or after help/version output, and 1 on any parse, lookup or scheduling
    * error. The outcome text is appended to `resultBuff` rather than returned.
    */
   public int test (IWDeployService deployService,
                    String[]        args,
                    StringBuffer    resultBuff)
      throws RemoteException,
             IWAgentException,
             IWRequestDeniedException,
             IWScheduleActionException
   {
      String test = kMyName;
      
      int exitCode = 0;
      // Must be stored before `parseArgs` runs, because parse errors and usage text are written to
      // this buffer.
      fResultBuff = resultBuff;
      

      //-------- See if test method is in debug mode.
      if (IWDeployCLTMain.getDebugMode())
      {
         fDebug = true;
      } 
      else
      {
         // Scans every argument for `-debugadd` before parsing, so the argument dump below is
         // already printed in debug mode.
         for( int iX = 0; iX < args.length; iX++ )
         {
            if( args[iX].equals(kDebugMode) )
            {
               fDebug = true;
            }
         }
      }
      
      if (fDebug)
      {
         System.out.println("\n\n---- Entering " + test + ".\n");
         System.out.println("Parsing commands.");
         //-------- Print out the arguments to the method.
         System.out.println("args.length=" + args.length);
         for (int iX=0; iX < args.length; iX++)
         {
            System.out.println("\targs["+iX+"]='"+args[iX]+"'");
         }
      }
      
      //-------- Parse and validate command line args.
      //-------- 254 means usage or version information was requested.
      exitCode = parseArgs(args, kNAMEINDEX);
      // Help and version requests are not failures, so the caller gets 0 after the text has been
      // written.
      if (exitCode == 254)
      {
         return 0;
      }
      // Any other nonzero value, currently always 1 from `parseArgs`, is passed on unchanged; the
      // error text is already in the buffer.
      if( exitCode != 0 )
      {
         return exitCode;
      }
      
      
      // Declared outside the `try` block so the debug print of the task id after the block can
      // read it.
      String deployName    = null;
      IWScheduleDetail schedDetailOut;

      //-------- At this point, arguments are in place.
      if( args.length < (kNAMEINDEX+1) )
      {
         IWDeployCLTMain.printAppendLine("***ERROR -  need deployment name.\n" +
                                 getUsageStr(false), fResultBuff);
         return 1;
      }
      // The name is passed through `TCltUtil.stripXmlSuffix` before use. For example, with args
      // ["a","b","c","nightly"] the name is taken from "nightly", the entry at `kNAMEINDEX`.
      deployName =  TCltUtil.stripXmlSuffix(args[kNAMEINDEX]);
      
      // Any exception from user lookup, the service, or scheduling lands in the catch below, which
      // prints the deployment name and returns 1.
      try
      {
         // The null checks on the service and the user run only in debug mode.
         if (fDebug && deployService == null)
         {
            IWDeployCLTMain.printAppendLine("***ERROR -  Deployment service name is null.", 
                                      fResultBuff);
            return 1;
         }
         
         //-------- Get user.
         IWUser user = null;
         // Without `-u`, the default user from `IWDeployCLTMain` is used; with it, the named user
         // and role.
         if( fUserName == null )
         {
            user = IWDeployCLTMain.getUser();
            if (fDebug) {
               System.out.println("Create home make user: " + user.toString());
            }
         }
         else
         {
            user = IWDeployCLTMain.getUser(fUserName, fRoleName, true);
            if (fDebug) {
               System.out.println("Create specified user: " + user.toString());
            }
         }
         
         if (fDebug && user==null) 
         {
            IWDeployCLTMain.printAppendLine("***ERROR -  User name is null.", fResultBuff);
            return 1;
         }
         
         // Refused before any schedule object is built, so a receiver-only server never sees the
         // add request.
         if (IWDeployCLTMain.isReceiverOnly(deployService, user)) 
         {
            IWDeployCLTMain.printAppendLine("***ERROR -  Cannot perform requested action on " + 
                                              "receiver only server.",
                                      fResultBuff);
            return 1;
         }

         //-------- If setting up a schedule for an installed deployment,
         //-------- fInstName will be set here.
         
         //-------- Create IWSchedule for user.
         IWSchedule sched = new IWSchedule(deployService,user);
         
         
         IWScheduleDetail schedDetailIn = null;
         

         // Returns null after printing its own error, so nothing more is written here.
         schedDetailIn = createSchedDetail(deployName);
         
         if( schedDetailIn == null )
         {
            //-------- Error messages handled in createSchedDetail().
            return 1;
         }
         
         if (fDebug)
         {
            System.out.println("IWSchedDetail to use: " + schedDetailIn.toString() );
            System.out.println("\n\n>>>>>-- Issue addSchedule() for deployment "+deployName);
         }
         
         // The returned detail is what the server stored; it, and not the input, is formatted for
         // output.
         schedDetailOut = sched.addSchedule(schedDetailIn);
         
         if (fDebug)
         {
            System.out.println("IWSchedDetail returned from OD server:");
            System.out.println(schedDetailOut.toString() );
            System.out.println(">>>>>-- DONE addSchedule().\n");
         }
         
         // A null result is reported as a scheduling error with code 1.
         if (schedDetailOut == null)
         {
            IWDeployCLTMain.printAppendLine("***ERROR -  NULL returned from scheduling attempt",
                     fResultBuff);       
            return 1;
         }

         // On success, the only output is the formatted returned detail.
         IWDeployCLTMain.printAppendLine(IWDeployCLTMain.formatSchedDetail(schedDetailOut),
                  fResultBuff);
      }
      catch (Exception e)
      {
         if (fDebug) 
         {
            System.out.println(test + " caught an exception.");
            e.printStackTrace();
         }
         // Avoids appending the text "null" when the exception carries no message.
         String exMsg = (null == e.getMessage()) ? "" : e.getMessage();
         IWDeployCLTMain.printAppendLine("***ERROR -  Error adding schedule for deployment '"
                                   +deployName+"'. "+exMsg, fResultBuff);        
         return 1;
      }

      if (fDebug) 
      {
         System.out.println("\n\n---- TaskID associated with the schedule: "+
                            schedDetailOut.getExternalTaskID()+".\n");
      }
      
      if (fDebug) 
      {
         System.out.println("\n\n---- Exiting " + test + ".\n");
      }
      
      // Still holds the value from `parseArgs`, which is 0 at this point.
      return exitCode;

   }

   
   /**
    * Turns the parsed fields into an `IWScheduleDetail` for `deployName`, with times relative to
    * the current moment. Returns null, after printing an error, if any step throws.
    */
   public IWScheduleDetail createSchedDetail(String deployName)
   {
      String test = "IWSchedAdd, createSchedDetail()";
      boolean bErrors = false;
      
      if (fDebug) System.out.println("- Entering " + test + ".");

      // `startCal` and `endCal` start as null and are created separately, so the end time is
      // counted from the computed start time and not from a second reading of the clock.
      IWScheduleDetail   schedDetail = null;
      GregorianCalendar  startCal = null;
      GregorianCalendar  endCal = null;
      
      IWScheduleListEntry   schedEntry = null;
      // Starts with no recurrence; one interval is set below according to `fRepeatType`.
      IWScheduleRecurrence  schedRec = new IWScheduleRecurrence();
      
      Date     startTime = null;
      Date     endTime   = null;
      String   desc      = null;
      
      schedRec.clearAllRecur();
      
      try
      {
         // The list entry is created with the fixed job id "NONE".
         String jobID = "NONE";
         schedEntry = new IWScheduleListEntry(deployName,
                                              jobID);

         //-------- Compute start time.
         if(fDebug)
         {
           System.out.println("  Creating startCal.");
         }
         // A new `GregorianCalendar` holds the current time; the start offset is added to it. With
         // the defaults from `parseArgs`, the start is one minute from now; with "-s 5m" it is
         // five minutes from now.
         startCal = new GregorianCalendar();
         addTimeToCalendar(startCal,
                           fStartType,
                           fStartValue);
         startTime = startCal.getTime();
         
         //-------- Compute end time.
         if(fEndType == kNoEndTime)
         {
           // A null end time is passed on to the detail and means the schedule has no end.
           endTime = null;
           if(fDebug)
           {
              System.out.println("Repeating forever.");
           }
         
         }
         else
         {
           if(fDebug)
           {
              System.out.println("End date is start date-time plus "+
                                  Integer.toString(fEndValue)+" "+
                                  getTimeTypeString(fEndType)+".");
           }
           if(fDebug)
           {
              System.out.println("  Creating endCal.");
           }
           // The end is counted from the start. For example, "-s 5m -e 3w" gives an end of now
           // plus 5 minutes plus 3 weeks. With no repeat and no `-e`, `parseArgs` sets one second,
           // so the end falls one second after the start.
           endCal = new GregorianCalendar();
           endCal.setTime(startTime);
           addTimeToCalendar(endCal,
                             fEndType,
                             fEndValue);
           endTime = endCal.getTime();
         }
         
         
         //-------- Set-up desc and recurrence.
         int              n    = fRepeatValue;
         
         //-------- Recurrence value
         //-------- Get command-line recurrence description.
         desc = getDescriptionString();
         if( bErrors == false )
         {
            if( fDebug )
            {
              System.out.println("Desc: "+desc);
            }
            // Exactly one interval is set, chosen by repeat type. For example, "-r 30m" gives a
            // minute interval of 30, and "-r 2h" gives an hour interval of 2.
            if( fRepeatType == kNoRepeat )
            {
               schedRec.clearAllRecur();
            }
            else if( fRepeatType == kMinutes )
            {
               schedRec.setMinuteInterval(n);
               if(fDebug)
               {
                  System.out.println("Get minutes: "+Integer.toString(
                                     schedRec.getMinuteInterval()
                                     ));
               }
            }
            else if( fRepeatType == kHours )
            {
               schedRec.setHourInterval(n);
               if(fDebug)
               {
                  System.out.println("Get hours: "+Integer.toString(
                                     schedRec.getHourInterval()
                                     ));
               }
            }
            else if( fRepeatType == kDays )
            {
               schedRec.setDayInterval(n);
               if(fDebug)
               {
                  System.out.println("Get days: "+Integer.toString(
                                     schedRec.getDayInterval()
                                     ));
               }
            }
            else if( fRepeatType == kWeeks )
            {
               schedRec.setWeekInterval(n);
               if(fDebug)
               {
                  System.out.println("Get weeks: "+Integer.toString(
                                     schedRec.getWeekInterval()
                                     ));
               }
            }
            else
            {
               // Any other repeat type falls back to a minute interval of `n`. In debug mode the
               // description is also replaced with a note about this fallback.
               if( fDebug )
               {
                  desc = "Doing default every "+Integer.toString(n)+" minutes.";
                  System.out.println("Desc: "+desc);
               }
               
               schedRec.setMinuteInterval(n);
               if(fDebug)
               {
                  System.out.println("Get minutes: "+Integer.toString(
                                     schedRec.getMinuteInterval()
                                     ));
               }
            }
                     

         }

         // `bErrors` is never set to true in this method, so this branch does not run.
         if( bErrors == true )
         {
            if( fDebug )
            {
               System.out.println("***ERROR -  bErrors is true at IWScheduleDetail time.");
            }
            return null;
         }

         if(fDebug)
         {
            DateFormat df = IWDeployCLTMain.getDateFormatObject();
            if(schedEntry!=null)
            {
               System.out.println("schedEntry = " + schedEntry.toString());
            }
            if(startTime!=null)
            {
              System.out.println("startTime  = " + df.format(startTime));
            }
            else
            {
               System.out.println("startTime  = null");
            }
            
            if(endTime!=null)
            {
              System.out.println("endTime    = " + df.format(endTime));
            }
            else
            {
               System.out.println("endTime    = null");
            }
            if(desc!=null)
            {
               System.out.println("desc       = '" + desc+"'");
            }
            else
            {
               System.out.println("desc       = null");
            }
            System.out.println("fIsActive  = " + fIsActive);
            if(schedRec!=null)
            {
              System.out.println("schedRec   = " + schedRec.toString());
            }
            else
            {
               System.out.println("schedRec   = null");
            }
         }
         // The static substitution vector and the optional instance name and task id go in as they
         // are; they may be empty or null.
         schedDetail   = new IWScheduleDetail(schedEntry,
                                              startTime,
                                              endTime,
                                              desc,
                                              fIsActive,
                                              schedRec,
                                              fSubsKeyValue,
                                              fInstName,
                                              fExtTaskID);
      } 
      catch (Exception e)
      {
         // Any exception turns into a null return, which `test` treats as a failure without
         // printing more.
         IWDeployCLTMain.printAppendLine("***ERROR -  Caught exception while creating schedule detail.",
                                   fResultBuff);
         e.printStackTrace();
         return null;
      }
      
      if (fDebug) System.out.println("- Done " + test + ".");
      return schedDetail;
   }


   /**
    * Normalizes a "key=value" argument by trimming each part around "=" and joining them again.
    * StringTokenizer drops empty pieces, so " a = b " gives "a=b", "a==b" gives "a=b", "a=b=c"
    * stays "a=b=c", "key" gives "key=", and "=v" gives "v=".
    */
   public String buildKeyValueString(String kvString)
  {
    String rtn = "buildKeyValueString";
    
    if(fDebug)
    {
       System.out.println("Entering "+rtn);
    }
    
    String kvSep = "=";
    
    // "=" is the only delimiter, so spaces inside the key or value are kept and only the ends are
    // trimmed.
    StringTokenizer tok = new StringTokenizer(kvString, kvSep);
    String key = null;
    String value = null;
    StringBuffer buf = new StringBuffer();
    while (tok.hasMoreTokens())
    {
       // The first token becomes the key, and "=" is always written after it, even when no value
       // follows.
       if (key==null)
       {
          key = tok.nextToken().trim();
          buf.append(key);
          buf.append(kvSep);
       }
       else if (value==null)
       {
          value = tok.nextToken().trim();
          buf.append(value);
       }
       else
       {
          // Tokens after the value are joined back with "=", so a value that itself contains "="
          // keeps it.
          buf.append(kvSep + tok.nextToken().trim());
       }
    }
    
    if(fDebug)
    {
      System.out.println("Exiting  "+rtn);
    }
    // An empty or all-"=" input yields an empty string.
    return buf.toString();
  }

   
   /**
    * Maps a time argument to a unit code by testing the suffixes in order: minutes, hours, days,
    * weeks, then months. The first one that `chkForSubString` reports wins, and kUninitialized is
    * returned when none does.
    */
   static private int getTimeType(String src)
   {
      if(fDebug)
      {
        System.out.println("getTimeType: examining "+src );
      }
      
      int retCode;
      
      if (IWDeployCLTMain.chkForSubString(src,kSuffixMinutes))
      {
         retCode = kMinutes;
      }
      else if (IWDeployCLTMain.chkForSubString(src,kSuffixHours))
      {
         retCode = kHours;
      }
      else if (IWDeployCLTMain.chkForSubString(src,kSuffixDays))
      {
         retCode = kDays;
      }
      else if (IWDeployCLTMain.chkForSubString(src,kSuffixWeeks)) 
      {
         retCode = kWeeks;
      }
      else if (IWDeployCLTMain.chkForSubString(src,kSuffixMonths))
      {
         retCode = kMonths;
      } 
      else
      {
         // The years suffix is never tested, so a "y" argument ends here unless an earlier suffix
         // matched.
         retCode = kUninitialized;
      }
      
      
      if(fDebug)
      {
        System.out.println("getTimeType: returning "+getTimeTypeString(retCode) );
      }
      
      return retCode;
   }
   
   
   /**
    * Same lookup as `getTimeType`, but an unknown suffix is replaced by `defaultType` with a
    * warning. If `defaultType` is itself kUninitialized, an error is printed and kUninitialized is
    * returned.
    */
   private int getTimeTypeWithDefault(String src, int defaultType)
   {
      if(fDebug)
      {
        System.out.println("getTimeTypeWithDefault: examining "+src );
      }
      
      int retCode;
      
      if( (retCode = getTimeType(src)) == kUninitialized )
      {
         if( defaultType != kUninitialized )
         {
            retCode = defaultType;
            IWDeployCLTMain.printAppendLine("***WARNING -  Invalid time suffix: '"+src+"'. "+
                  "Using default of "+getTimeTypeString(retCode)+".", fResultBuff);
         }
         else
         {
            IWDeployCLTMain.printAppendLine("***ERROR -  Invalid time suffix.", fResultBuff);
            retCode = kUninitialized;
         }
      }
      
      if(fDebug)
      {
        System.out.println("getTimeTypeWithDefault: returning "+getTimeTypeString(retCode) );
      }
      
      return retCode;
   }
   
   
   /**
    * Readable unit names for messages. Codes without a case here, such as months and the end-type
    * markers, give an empty string.
    */
   private static String getTimeTypeString(int timeType)
   {
      StringBuffer buf = new StringBuffer();
      switch (timeType) 
      {
         case kSeconds:
            buf.append("seconds");
            break;
         case kMinutes:
            buf.append("minutes");
            break;
         case kHours:
            buf.append("hours");
            break;
         case kDays:
            buf.append("days");
            break;
         case kWeeks:
            buf.append("weeks");
            break;
         case kNoRepeat:
            buf.append("no repeat");
            break;
         case kUninitialized:
            buf.append("uninitialized");
            break;
      }
      return buf.toString();
   }

   
   /**
    * Returns the integer before the first suffix found, searching "mo", "m", "h", "d", "w" in that
    * order. For example, "30m" gives 30 and "2mo" gives 2. Returns -1 when no suffix is present
    * and -2 when the prefix is not an integer, with an error message in both cases.
    */
   private int getTimeValue(String src)
   {
      int retCode = 0;
      int iX;

      // "mo" is searched first; otherwise "2mo" would be cut at "m" and the same value would be
      // found anyway, but "mo" inside a word must not be split as "m" plus "o".
      if( (iX = src.indexOf(kSuffixMonths)) != -1) {}
      else if( (iX = src.indexOf(kSuffixMinutes)) != -1) {}
      else if( (iX = src.indexOf(kSuffixHours)  ) != -1) {}
      else if( (iX = src.indexOf(kSuffixDays)   ) != -1) {}
      else if( (iX = src.indexOf(kSuffixWeeks)  ) != -1) {}
      else
      {
         retCode = -1;
      }

      if( retCode == -1 )
      {
         IWDeployCLTMain.printAppendLine("***ERROR -  invalid time suffix found, '"+src+"'", fResultBuff);
      }
      // Only runs when the suffix is not the first character. A leading suffix such as "m5" leaves
      // the result at 0, and a missing suffix (index -1) leaves it at -1.
      if( iX > 0 )
      {
         try
         {
            // The whole prefix must parse as an integer. "-5m" gives -5, which `parseArgs` then
            // rejects because it is negative.
            retCode = Integer.parseInt(src.substring(0,iX));
         }
         catch (Exception e)
         {
            retCode = -2;
            IWDeployCLTMain.printAppendLine("***ERROR -  value must be an integer value, found '"+
                            src+"'", fResultBuff);
         }

      }

      return retCode;
   }
   
   //------------------------------------------------------------------------------------------------
   //
   //                    Method:    parseArgs
   //
   //
   //               Purpose:    Parse arguments, set options and record parsed values
   //                             in class-member variables.
   //
   //                Return:    0 if args parse ok, 254 if usage or version was requested.
   //                                    Else suitable error exit code.
   //
   //------------------------------------------------------------------------------------------------
   private int parseArgs(String[] args, int startIndex)
   {
      // The return value is 0 for a valid parse, 254 for help or version, and 1 for every error.
      int    retCode = 0;
      boolean     bDoHelp         = false;
      boolean     bDoVersion         = false;
      boolean     bIwodcmdFlag    = false;
      
      // Defaults are reset on every call: no repeat, a start one minute ahead, and an end of 0
      // minutes that the checks after the loop replace.
      fRepeatType = kNoRepeat;
      fRepeatValue = 0;
      
      fStartValue = 1;
      fStartType = kMinutes;
      
      fEndValue = 0;
      fEndType = kMinutes;
      
      
      fIsActive = true;
      fDescription = "";
      
      // `currKVSize` totals the lengths of the normalized key/value strings; nothing after the
      // loop uses the total.
      int currKVSize = 0;      // current size of key/value string vector
      int kvPairLen = 0;
      // A new vector on each parse, so substitutions from an earlier command on the shared static
      // field do not carry over.
      fSubsKeyValue = new Vector(10,10);
  
      //---- Set flag to indicate if time params given.
      boolean  bSawStart  = false;
      boolean  bSawEnd    = false;
      boolean  bSawRep    = false;
      
      // Scanning starts at the deployment-name index, so the name itself passes through all of the
      // option tests before reaching the final branch that accepts it.
      for( int iX = startIndex; iX < args.length; iX++ )
      {
         if(fDebug)
         {
            System.out.println("Examining argument "+iX+": '"+args[iX]+"'");  
         }
         if( args[iX].equalsIgnoreCase(kRepeatNone))
         {
            // Errors in the repeat, start, end and description options stop the loop at once with
            // `break`.
            if( bSawRep )
            {
               retCode = 1;
               IWDeployCLTMain.printAppendLine("***ERROR -  Repetition has already been set", fResultBuff);
               break;
            }
            fRepeatType = kNoRepeat;
            fRepeatValue = 0;
            bSawRep = true;
         }
         else if( args[iX].equalsIgnoreCase(kRepeat))
         {
            if( bSawRep )
            {
               retCode = 1;
               IWDeployCLTMain.printAppendLine("***ERROR -  Repetition has already been set", fResultBuff);
               break;
            }
            // If `nextArg` reports false, the option fails with code 1. Otherwise the following
            // argument is consumed as the option's value and the index moves past it.
            if(!IWDeployCLTMain.nextArg( iX, args, 
                                 false 
           ) )
            {
               retCode = 1;
               break;
            }
            iX = iX+1;

            // Both the type and the value are read from the same argument. For example, "30m"
            // gives kMinutes and 30.
            fRepeatType = getTimeType(args[iX]);
            fRepeatValue = getTimeValue(args[iX]);
            
            // Months are rejected for repetition, as are unknown suffixes and negative or failed
            // values (-1, -2).
            if ((fRepeatType == kMonths) 
                  ||
                  (fRepeatType == kUninitialized )
                  ||
                  (fRepeatValue < 0))
            {
               retCode = 1;
               IWDeployCLTMain.printAppendLine("***ERROR -  Repetition time period is invalid", fResultBuff);
               break;
            }
            bSawRep = true;
         }
         else if( args[iX].equalsIgnoreCase(kStart))
         {
            if(!IWDeployCLTMain.nextArg( iX, args, 
                                 false 
           ) )
            {
               retCode = 1;
               break;
            }
            iX = iX+1;
            

            // Start accepts any unit that `getTimeType` recognizes, including months, as long as
            // the value is not negative.
            fStartType = getTimeType(args[iX]);
            fStartValue = getTimeValue(args[iX]);

            if ((fStartType == kUninitialized)
                 ||
                 (fStartValue < 0))
            {
               retCode = 1;
               IWDeployCLTMain.printAppendLine("***ERROR -  start time value is invalid", fResultBuff);
               break;
            }
            bSawStart = true;
         }
         else if( args[iX].equalsIgnoreCase(kEnd))
         {
            if(!IWDeployCLTMain.nextArg( iX, args, 
                                 false 
            ))
            {
               retCode = 1;
               break;
            }
            iX = iX+1;
            

            // End is validated the same way as start; the combination with repetition is checked
            // after the loop.
            fEndType = getTimeType(args[iX]);
            fEndValue = getTimeValue(args[iX]);
            
            if ((fEndType == kUninitialized)
                 ||
                 (fEndValue < 0))
            {
               retCode = 1;
               IWDeployCLTMain.printAppendLine("***ERROR -  End time value is invalid", fResultBuff);
               break;
            }
            bSawEnd = true;
         }
         else if( args[iX].equalsIgnoreCase(kDescription))
         {
            if(!IWDeployCLTMain.nextArg( iX, args, 
                                 false 
            ))
            {
               retCode = 1;
               break;
            }
            iX = iX+1;
            
            // The next argument is stored as the description without any change.
            fDescription = args[iX];
         }
         else if( args[iX].equalsIgnoreCase(kSubsKeyWord) )
         {
            // Each `-k` adds one normalized pair, so the option can be repeated. For example, "-k
            // a=1 -k b=2" stores "a=1" and "b=2".
            if ( IWDeployCLTMain.nextArg(iX, args, false) )
            {
              iX = iX+1;
              String kvPair = buildKeyValueString(args[iX]);
              kvPairLen = kvPair.length();
              fSubsKeyValue.add(kvPair);
              currKVSize += kvPairLen;
              if (fDebug)
              { System.out.println("Added element (" + kvPairLen + "): '" + kvPair + "'");
              }
            }
            else
            {  retCode = 1;
            }
         }
         else if (args[iX].equalsIgnoreCase(kInst))
         {
           // This error and the ones for `-k`, `-exttaskid`, `-odinst` and `-u` set code 1 without
           // leaving the loop, so the arguments after them are still examined.
           if( !IWDeployCLTMain.nextArg( iX, args, 
                                 false ) )
           {
             retCode = 1;
           }
           else
           {  
             iX++;
             fInstName = args[iX];
             if(fDebug)
             {  System.out.println("Saw InstName flag");
             }
           }
           
         }
         else if (args[iX].equals(kDebugMode))
         {
            // The exact-case `-debugadd` switch is consumed here; other arguments that start with
            // "-debug" are skipped without error.
            fDebug = true;
            System.out.println("Enabling debug mode.");
         }
         // Ignore other -debug arguments
         else if (args[iX].startsWith("-debug"))
         {
           continue;
         }
         else if( args[iX].equalsIgnoreCase(kHelp))
         {
            // Help and version set 254, which makes the checks after the loop skip and makes
            // `test` return 0.
            bDoHelp = true;
            retCode = 254;
         }
         else if( args[iX].equals(kVersion))
         {
            bDoVersion = true;
            retCode = 254;
         }
         else if (args[iX].equalsIgnoreCase(kExtTaskID))
         {
           if(!IWDeployCLTMain.nextArg( iX, args, 
                                 false 
           ))
           {
              IWDeployCLTMain.printAppendLine("***ERROR -  Missing parameters for  argument '"+
                                       args[iX]+"'.", fResultBuff);
              retCode = 1;
           }
           else
           {
             iX++;
             fExtTaskID = args[iX];
             if (fDebug) {System.out.println("Saw External Task ID");}
           }
         }
         // Handle OpenDeploy instance
         else if( args[iX].equals(kOdInst))
         {
            if( IWDeployCLTMain.nextArg( iX, args, 
                                  true 
            ))
            {
               iX = iX+1;
               fOdInstName = args[iX];
            }
            else
            {
               IWDeployCLTMain.printAppendLine("***ERROR -  missing OpenDeploy instance name", fResultBuff);
               retCode = 1;
            }
         }
         // handle user credential options
         else if(args[iX].equalsIgnoreCase("-u"))
         {
            // `-u` consumes two following arguments: the user name and then the role. A missing
            // role is reported separately from a missing name.
            if( IWDeployCLTMain.nextArg( iX, args, 
                  true 
                  ))
            {
               iX = iX+1;
               fUserName = args[iX];
               
               if( IWDeployCLTMain.nextArg( iX, args, 
                     true 
                     ))
               {
                  iX = iX+1;
                  fRoleName = args[iX];
               }
               else
               {
                  IWDeployCLTMain.printAppendLine("***ERROR -  missing user role", fResultBuff);
                  retCode = 1;
               }
            }
            else
            {
               IWDeployCLTMain.printAppendLine("***ERROR -  missing user name", fResultBuff);
               retCode = 1;
            }
         }
         else if(args[iX].equals("-iwodcmd"))
         {
            // Only changes the command name shown in the usage text.
            bIwodcmdFlag = true;
         }
         
         //---- The argument at kNAMEINDEX is the deployment name.
         else if( iX != kNAMEINDEX )
         {
            // Any argument not matched above, other than the one at the name index, is an error
            // and also triggers the usage text.
            IWDeployCLTMain.printAppendLine("***ERROR - Unrecognized argument: '"+args[iX]+"'.\n", 
                                    fResultBuff);
            bDoHelp = true;
            retCode = 1;
         }
      }
      
      //------------------------------------------------------------------
      //  Run some checks. If no error yet, check combinations of options.
      //------------------------------------------------------------------

      if( retCode == 0 )
      {
         // Option combinations are checked only when nothing has failed, and each branch can
         // adjust the end defaults.
         if(fRepeatType==kNoRepeat)
         {
            // Without repetition, giving both a start and an end is an error.
            if( (bSawStart==true)  && (bSawEnd==true) )
            {
               IWDeployCLTMain.printAppendLine("***ERROR -  Start and end times specified without " +
                     "a recurrence period.", fResultBuff);
               retCode = 1;
            }
            else if( bSawEnd==false )
            {
               // A single run with no `-e` ends one second after its start.
               fEndValue = 1;
               fEndType = kSeconds;
            }
         }
         else
         {
            // With repetition and no `-e`, the schedule has no end, and `createSchedDetail` passes
            // a null end time.
            if( bSawEnd==false )
            {
               fEndType = kNoEndTime;
            }
            if( bSawStart==false )
            {
               if(bSawEnd && (fRepeatType == kNoRepeat))
               {
                  IWDeployCLTMain.printAppendLine("***ERROR -  End time was specified without a start time.", 
                                     fResultBuff);
                  retCode = 1;
               }
            }
         }

      }
      

      // The usage text follows any error message already written; help takes precedence when both
      // help and version were requested.
      if( bDoHelp )
      {
         String usageStr = getUsageStr(bIwodcmdFlag);
         IWDeployCLTMain.printAppendLine(usageStr, fResultBuff);
      }
      else if(bDoVersion)
      {
         IWDeployCLTMain.printVersion(fResultBuff);
      }

      return retCode;
   }
   
   //------------------------------------------------------------------------------------------------
   //
   //                    Method:    getDescriptionString
   //
   //              Purpose:    Returns description string from command-line args.
   //
   //                Return:    Description string.
   //
   //------------------------------------------------------------------------------------------------
   private String getDescriptionString()
   {
      // Returns the `-c` text, which is an empty string when `-c` was not given.
      return fDescription;
   }
      
   /**
    * Builds text such as "Every 30 minutes", or "Does not repeat." for kNoRepeat; nothing in this
    * class calls it.
    */
   private String getRecurrenceDescriptionString(int timeType, int timeValue)
   {
      
      StringBuffer buf = new StringBuffer();
      if (timeType==kNoRepeat)
      {
         buf.append("Does not repeat.");
      }
      else
      {
         buf.append("Every "+timeValue+" "+getTimeTypeString(timeType));
      }
      
      return buf.toString();

   }
   
   /**
    * Adds `timeValue` units of the given type to `cal` in place, using Calendar arithmetic, so
    * overflow into larger fields is handled by the calendar.
    */
   private static void addTimeToCalendar(Calendar cal,
                                         int       timeType,
                                         int       timeValue)
   {
      int calType;

      switch (timeType) 
      {
         case kSeconds:
            calType = GregorianCalendar.SECOND;
            break;
         case kMinutes:
            calType = GregorianCalendar.MINUTE;
            break;
         case kHours:
            // `Calendar.HOUR` adds whole hours, so adding it works the same as adding hour-of-day.
            calType = GregorianCalendar.HOUR;
            break;
         case kDays:
            // Adding to day-of-year or week-of-year moves the date forward by days or weeks and
            // rolls into the next year when needed. For example, "-e 2w" adds 14 days.
            calType = GregorianCalendar.DAY_OF_YEAR;
            break;
         case kWeeks:
            calType = GregorianCalendar.WEEK_OF_YEAR;
            break;
         case kMonths:
            calType = GregorianCalendar.MONTH;
            break;
         // Unknown codes, including kNoEndTime, add minutes; `createSchedDetail` does not call
         // this method for kNoEndTime.
         default:
            calType = GregorianCalendar.MINUTE;
      }

      // A zero value leaves the calendar unchanged.
      cal.add(calType,timeValue); 
   }

 
   //------------------------------------------------------------------------------------------------
   //
   //                    Method:    getUsageStr
   //
   //
   //              Purpose:    Builds a usage string for caller.
   //
   //                Return:    Usage string.
   //
   //------------------------------------------------------------------------------------------------
   private static String getUsageStr(boolean iwodcmdFlag)
   {
      // The shown command name depends on whether `-iwodcmd` was present among the parsed
      // arguments.
      String cltName = kMyName;
      if( iwodcmdFlag == true )
      {
         cltName = kIwodcmdName;
      }

      // The first line covers the help and version forms; the second begins the full schedule
      // form.
      String usageStr = 
         " Usage: "+cltName +
         " "+kHelp+" | "+kVersion+"\n"+
         " Usage: "+cltName+" depName ";
      // The option names are built from the same constants that `parseArgs` matches, so renaming a
      // switch also updates its usage text.
      usageStr = usageStr
               + "[" + kRepeat + " nX] "
               + "[" + kStart + " nX] [" + kEnd + " nX] "
               + "[" + kDescription + " comment]"
               + "\n                     "
               + "[" + kInst + " instName] "
               + "[" + kSubsKeyWord + " \"key=value\"]+ "
               + "["+ kOdInst + " instName]\n\n"
               + "      where\n"
               + "       " + kHelp + "         -  displays usage information"  + "\n"
               + "       " + kVersion + "         -  displays version information"  + "\n\n"
               + "       depName    -  Name of deployment to be scheduled for execution" + "\n\n"
               + "       " + kRepeat + " nX           -  deployment recurs every nX units of time\n"
               + "                          Example: -r 30m, recurs every 30 minutes\n"
               + "                          (default is no recurrence)\n\n"
               + "       " + kStart + " nX           -  deployment starts in nX units of time"
               +" from \"now\"\n"
               + "                          Example: -s 5m, starts in 5 minutes\n"
               + "                          (default start time is immediately)\n\n"
               + "       " + kEnd + " nX           -  deployment ends in nX units of time from "
               + "the\n                          start time\n"
               + "                          Example: -e 3w, ends 3 weeks from start time\n"
               + "                          (default is no end time, i.e., repeats forever)\n"
               + "\n"
               + "       " + kDescription + " \"arg\"        -  use arg as description for deployment\n"
               + "                          (no default value)\n"
               + "\n"
               + "       n               -  numeric value\n"
               + "       X               -  unit of time measurement\n"
               + "                          X is one of m, h, d, w (minutes, hours, days, weeks)\n\n"
               + "      " + kInst + " arg        -  appends arg to depName to form a unique name\n"
               + "      " + kSubsKeyWord + " arg           -  key/value substitution with \"key=value\" as arg\n\n"
               + "      " + kOdInst + " instName -  use OpenDeploy instance instName"  + "\n";
      return usageStr;
  }
  
} //-------- end class IWSchedAdd
