/*
 * Turns an archival policy's start time and frequency code into scheduler parameters and a time
 * expression, and registers the workflow with the engine's initiator. The constructor captures the
 * initiator from the engine and wraps a new TArDBPolicy built from the one passed in.
 * scheduleWorkflow reads the policy, picks a recurrence from the frequency, and calls the
 * initiator with the policy UUID as client data. It then records the returned job ID through
 * updateScheduleJob. unscheduleWorkFlow cancels a job by its ID, and both operations log their
 * start and end through TArchiveManager.logInfo.
 */
package com.melvaza.deploy.archive;

import com.melvaza.deploy.engine.IWSchKey;
import com.melvaza.deploy.engine.TDeploySvrEngine;
import com.melvaza.deploy.engine.TMacroDeployInitiator;
import com.melvaza.report100.TConnectionNotFoundException;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class TArchivalSchedulerAction {
    private TDeploySvrEngine fEngine;
    private TArDBPolicy fDBPolicy;
    private TMacroDeployInitiator fInitiator;

    /**
     * Values passed as strRecurSet to setSchParm; NO_RECUR stays in effect for frequency 0 and for
     * any code outside 1 to 3.
     */
    class TArchivalScheduleRecurrence {
        public final static String N_DAYS = "N_DAYS";
        public final static String N_WEEKS_ON_DAY = "N_WEEKS_ON_DAY";
        public final static String DAYS_OF_MONTH = "DAYS_OF_MONTH";
        public final static String NO_RECUR = "NO_RECUR";
    }

    public TArchivalSchedulerAction(TDeploySvrEngine engine, TArDBPolicy dbPolicy) {
        fEngine = engine;
        fInitiator = engine.getInitiator();
        fDBPolicy = new TArDBPolicy(dbPolicy);
    }

    public void scheduleWorkflow() throws TConnectionNotFoundException, TArDBException {
        try {
            TArchiveManager.logInfo("Starting schedule workflow ...");
            // A fixed en_US locale keeps the EEE weekday abbreviation in English whatever the JVM
            // default locale is.
            Locale enUSLocale = new Locale("en", "US");
            IWSchKey schKey = new IWSchKey();

            TArchivalPolicy archivalPolicy = fDBPolicy.getPolicy();
            Date startTime = archivalPolicy.getStartTime();
            GregorianCalendar startTimeCal = new GregorianCalendar();
            startTimeCal.setTime(startTime);

            String recurSet = TArchivalScheduleRecurrence.NO_RECUR;
            boolean repeat = true;
            int days = 0;
            int weeks = 0;
            String wkDayStr = null;
            String moDaysStr = null;
            String timeExp = null;
            SimpleDateFormat formatter = null; // format date / time to string

            // A code outside 0 to 3 matches no case and leaves repeat true, recurSet NO_RECUR,
            // days and weeks 0 and timeExp null.
            switch (archivalPolicy.getFrequency()) {
                case 0:
                    repeat = false;
                    break;

                case 1: {
                    recurSet = TArchivalScheduleRecurrence.N_DAYS;
                    // With days = 1 the expression becomes "+1d".
                    days = 1;   // schedule runs (n) Days;
                    timeExp = "+" + days + "d";
                    break;
                }

                case 2: {
                    recurSet = TArchivalScheduleRecurrence.N_WEEKS_ON_DAY;
                    weeks = 1;  // schedule runs (n) Weeks on the same day as start time;

                    // A start time falling on a Wednesday gives wkDayStr "Wed", and timeExp
                    // becomes "+1w".
                    formatter = new SimpleDateFormat("EEE", enUSLocale);    // Mon Tue Wed ...
                    wkDayStr = formatter.format(startTime);
                    timeExp = "+" + weeks + "w";
                    break;
                }
                case 3: {
                    recurSet = TArchivalScheduleRecurrence.DAYS_OF_MONTH;
                    // The day of month is zero-padded, so the 5th becomes "05"; this string also
                    // goes to setSchParm as nMonthDays.
                    formatter = new SimpleDateFormat("dd", enUSLocale);  // 01,31
                    moDaysStr = formatter.format(startTime);

                    formatter = new SimpleDateFormat("ss", enUSLocale);  // 00-59
                    String ss = formatter.format(startTime);
                    formatter = new SimpleDateFormat("mm", enUSLocale);  // 00-59
                    String mm = formatter.format(startTime);
                    formatter = new SimpleDateFormat("HH", enUSLocale);  // 00-23
                    String HH = formatter.format(startTime);

                    // seven-field time expression repeating on the same day of every month
                    timeExp = "";
                    // For example, a start time of 14:30:15 on the 5th gives "0 15 30 14 05 * *";
                    // every field comes from SimpleDateFormat in the JVM default time zone.
                    timeExp = timeExp.concat("0 " + ss + " " + mm + " " + HH + " " + moDaysStr + " * *");
                    break;
                }
            }
            // All parameters are strings, so the primitives are concatenated with "", giving for
            // example "true", "1" and "0"; the start date uses Date.toString.
            schKey.setSchParm(startTime.toString(),         // long date
                    null,                              // time of day
                    repeat + "",                       // bRepeat
                    null,                              // nOnTime
                    null,                              // nOnPeriod
                    days + "",                         // nEveryDays
                    weeks + "",                        // nEveryWeeks
                    wkDayStr,                          // noWeeksDays
                    moDaysStr,                         // nMonthDays
                    null,                              // nRelativePos
                    recurSet);                         // strRecurSet

            // The initiator returns the new job ID, and the policy UUID string travels with the
            // job as its client data.
            String jobID = fInitiator.scheduleWorkflow(schKey,              // IWSchKey
                    startTime,           // anyStartTime
                    timeExp,             // anyTimeExp
                    null,                // List correlate;
                    fDBPolicy.getUUID().toString());  //ClientData

            // Runs only if scheduling returned without throwing, so a failed schedule records no
            // job ID.
            fDBPolicy.updateScheduleJob(jobID);
        } finally {
            TArchiveManager.logInfo("Ending schedule workflow ...");
        }
    }

    public void unscheduleWorkFlow(String jobID) {
        TArchiveManager.logInfo("Starting unschedule workflow ...");
        // Unlike scheduleWorkflow there is no finally here, so an exception from the initiator
        // skips the end log.
        fInitiator.unscheduleWorkflow(jobID);
        TArchiveManager.logInfo("Ending unschedule workflow ...");
    }
}
