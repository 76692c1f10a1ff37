package com.melvaza.deploy.archive;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * <code>TArchivalPolicy</code> represents an archival policy.
 * In general this is a bean with setters and getters to apply an archival
 * policy to a particular resource.
 */

public class TArchivalPolicy implements Serializable, Cloneable
{

    /** Branch name this policy is to be applied to.*/
    private String fBranch  = null;

    /** The user name to execute the run with privs of this account. */
    private String fUserName = null;

    /** The locale of the user. */
    private String fLocale = null;

    /** The edition selection for the archive. */
    private TArchiveEditionsRule fArEditionsRule = null; 

    /** The edition selection for the deletion. */
    private TDeleteEditionsRule fDelEditionsRule = null;

    /** The start time for the scheduled job. */
    private Date fStartTime = null;

    /** Archive runs should happen only once. */
    public static final int FREQ_FIRST = 0;
    /**
     * The FREQ_ values must stay consecutive from 0 because they index FREQUENCIES directly.
     * FREQ_ONCE must equal FREQ_FIRST. Adding a frequency means raising FREQ_LAST and adding its
     * name at the same position in FREQUENCIES.
     */
    public static final int FREQ_ONCE = FREQ_FIRST;

    /** Archive runs should happen once a day. */
    public static final int FREQ_DAILY = 1;

    /** Archive runs should happen once a week. */
    public static final int FREQ_WEEKLY = 2;

    /** Archive runs should happen once a month. */
    public static final int FREQ_MONTHLY = 3;

    /** Sanity value. */
    public static final int FREQ_LAST = FREQ_MONTHLY;

    /** Frequency of the run if scheduled. */
    private int fFrequency = FREQ_ONCE;

    /** Force archive all editions regardless of whether they have been archived before. */
    private boolean fForceArchive = false;

    /** The job id of the scheduler job created for running the policy. */
    private String fSchedJobID = null;

    /** Array of allowable enumeration used for frequency. */
    public static final String FREQUENCIES[] = {
        "Once", // FREQ_ONCE
        "Daily", // FREQ_DAILY
        "Weekly", // FREQ_WEEKLY
        "Monthly", // FREQ_MONTHLY
    };


    /**
     *  Construct an empty archival policy.
     */
    public TArchivalPolicy() {
    }

    /**
     *  Construct an archival policy.
     */
    public TArchivalPolicy(String branch,
        String userName,
        String locale,
        TArchiveEditionsRule arEdsRule,
        TDeleteEditionsRule delEdsRule,
        Date startTime,
        int frequency)
        throws TArPolicyParamException
    {
        // Delegation first sets the user name to "Administrator" and the locale to null. The two
        // calls below then replace those values, so a null or empty user name here still ends as
        // "Administrator".
        this(branch, arEdsRule, delEdsRule, startTime, frequency);
        setUserName(userName);
        setLocale(locale);
    }

    /**
     *  Construct an archival policy.
     */
    public TArchivalPolicy(String branch,
        TArchiveEditionsRule arEdsRule,
        TDeleteEditionsRule delEdsRule,
        Date startTime,
        int frequency)
        throws TArPolicyParamException
    {
        // Construct an archival policy.
        setUserName(null);
        // The user name was just defaulted to "Administrator". The locale stays null, which
        // checkPolicy rejects until a locale is set.
        setLocale(null);
        setBranch(branch);
        setArchiveEditionsRule(arEdsRule);
        setDeleteEditionsRule(delEdsRule);
        // Runs last, so a bad frequency throws after the branch and rules have already been
        // assigned.
        setSchedule(startTime, frequency);
    }


    /** Copy constructor. */
    public TArchivalPolicy(TArchivalPolicy from)
        throws TArPolicyParamException
    {
        // Every value goes back through its setter. The branch is re-validated, so a source with a
        // null or empty branch makes this throw. The rules are rebuilt with their copy
        // constructors and the start time is cloned.
        setBranch(from.getBranch());
        setUserName(from.getUserName());
        setLocale(from.getLocale());
        setArchiveEditionsRule(from.getArchiveEditionsRule());
        setDeleteEditionsRule(from.getDeleteEditionsRule());
        // The start time is set before the frequency, so the source's frequency is kept even when
        // its start time is null.
        setSchedule(from.getStartTime(), from.getFrequency());
        setForceArchive(from.getForceArchive());
    }



// -------------------------------------------------------------------------
// -------------------------------------------------------------------------
// -------------------------------------------------------------------------
//
//  ACCESSORS


    /** 
     *  Set the branch.
     */
    public void setBranch(String branch)
        throws TArPolicyParamException
    {
        // Validation comes before assignment, so a rejected branch leaves the previous value in
        // place.
        checkBranch(branch);
        fBranch = branch;
    }

    /**
     * Retrieve the branch name.
     * 
     * @return The branch name.
     */
    public String getBranch()
    {
        return fBranch;
    }

    /** 
     *  Set the user name.
     */
    public void setUserName(String userName)
        throws TArPolicyParamException
    {
        // Null or empty falls back to "Administrator". checkUserName therefore only sees a
        // non-empty name here and never throws from this call.
        if (userName == null || userName.length() == 0){
            fUserName = "Administrator";
        } else{
            checkUserName(userName);
            fUserName = new String(userName);
        }
    }

    /**
     * Retrieve the user name.
     * 
     * @return The user name.
     */
    public String getUserName()
    {
        return fUserName;
    }

    /** 
     *  Set the locale.
     */
    public void setLocale(String locale)
        throws TArPolicyParamException
    {
        if (locale == null) {
            fLocale = null;
        } else {
            // A null locale is accepted and stored as null; only checkPolicy rejects it.
            fLocale = new String(locale);
        }

    }

    /**
     * Retrieve the locale name.
     * 
     * @return The locale.
     */
    public String getLocale()
    {
        return fLocale;
    }

    /** 
     *  Set the editions selection rule for archiving. Note: If "arEdsRule" is null,
     *  the editions selection criteria is reset to null.
     */
    public void setArchiveEditionsRule(TArchiveEditionsRule arEdsRule)
        throws TArPolicyParamException
    {
        // Null clears the rule. A non-null rule is stored as a new object built from the argument,
        // not as the argument itself.
        if (arEdsRule == null) {
            fArEditionsRule = null;
        } else {
            // The "archive" editions selection criterion.
            fArEditionsRule = new TArchiveEditionsRule(arEdsRule);
        }

    }

    /**
     *  Gets the editions selection rule for archiving.
     */
    public TArchiveEditionsRule getArchiveEditionsRule()
    {
        return fArEditionsRule;
    }

    /** 
     *  Set the editions selection rule for deletion. Note: If "delEdsRule" is null,
     *  the editions selection criteria is reset to null.
     */
    public void setDeleteEditionsRule(TDeleteEditionsRule delEdsRule)
        throws TArPolicyParamException
    {
        // Same rule as for the archive rule: null clears, otherwise a new object is built from the
        // argument.
        if (delEdsRule == null) {
            fDelEditionsRule = null;
        } else {
            // The "delete" editions selection criterion.
            fDelEditionsRule = new TDeleteEditionsRule(delEdsRule);
        }

    }

    /**
     *  Gets the editions selection rule for deletion.
     */
    public TDeleteEditionsRule getDeleteEditionsRule()
    {
        return fDelEditionsRule;
    }

    /**
     * Set a schedule for running the archival policy, repeated
     * based on "frequency".
     * 
     * @param startTime The start time, null for no schedule.
     * @param frequency see FREQ_ONCE, FREQ_DAILY, FREQ_WEEKLY, FREQ_MONTHLY
     */
    public void setSchedule(Date startTime, int frequency)
        throws TArPolicyParamException
    {
        // Order matters. setStartTime(null) resets the frequency to FREQ_ONCE, and setFrequency
        // then overwrites it, so the frequency passed here is what remains even without a start
        // time.
        setStartTime(startTime);
        setFrequency(frequency);
    }


    /**
     * Set a schedule for running the archival policy, repeated
     * based on "frequency".
     * 
     * @param startTime The start time, null for no schedule.
     * @param frequency One of FREQUENCIES (case insensitive), null for once.
     */
    public void setSchedule(Date startTime, String frequency)
        throws TArPolicyParamException
    {
        setStartTime(startTime);
        if (frequency == null) {
            setFrequency(FREQ_ONCE);
        } else {
            int i;
            // Case-insensitive match against FREQUENCIES; the matching index becomes the frequency
            // code, e.g. "weekly" gives 2 (FREQ_WEEKLY).
            for (i = 0; i < FREQUENCIES.length; ++i) {
                if (frequency.equalsIgnoreCase(FREQUENCIES[i])) {
                    setFrequency(i);
                    break;
                }
            }
            // i reaches FREQUENCIES.length only when the loop ended without a break, i.e. no name
            // matched. The start time has already been stored by then.
            if (i == FREQUENCIES.length) {
                // Didn't find a matching enum.
                throw new TArPolicyParamException(
                        "FREQUENCY",
                        Integer.toString(i));
            }
        }

    }

    /**
     * Get the frequency for running the archival policy repeatedly
     * based on "frequency".
     * 
     * @return see FREQ_ONCE, FREQ_DAILY, FREQ_WEEKLY, FREQ_MONTHLY
     */
    public int getFrequency()
    {
        return fFrequency;
    }

    /**
     * Get the frequency string for running the archival policy repeatedly
     * based on "frequency".
     * 
     * @return see FREQUENCIES.
     */
    public String getFrequencyStr()
    {
        // Keeps the index inside FREQUENCIES. An out-of-range code such as 4 yields "Unknown"
        // instead of an ArrayIndexOutOfBoundsException.
        if (fFrequency < 0
                || fFrequency > FREQ_LAST) {
            return "Unknown";
        }
        return FREQUENCIES[fFrequency];
    }

    /**
     * Set the frequency for running the archival policy repeatedly
     * based on "frequency".
     * 
     * @param freq see FREQ_ONCE, FREQ_DAILY, FREQ_WEEKLY, FREQ_MONTHLY
     */
    public void setFrequency(int freq)
        throws TArPolicyParamException
    {
        // Only FREQ_FIRST through FREQ_LAST (0 to 3) pass. Anything else throws and leaves the
        // current frequency unchanged.
        checkFrequency(freq);
        fFrequency = freq;
    }

    /**
     * Get the start time for running the archival policy.
     * If not scheduled, this time is null.
     * 
     * @return The Date class of the start time.
     */
    public Date getStartTime()
    {
        return fStartTime;
    }

    /**
     * Set the start time for running the archival policy and consequently
     * re-running over and over.
     * 
     * @param startTime
     *            The start time for running the archival policy.
     */
    public void setStartTime(Date startTime)
        throws TArPolicyParamException
    {
        if (startTime == null) {
            // If no start time, then no automatic repeat running either.
            // Set it to "once".
            fStartTime = null;
            // A null start time means unscheduled: isScheduled() turns false and the frequency is
            // forced back to once.
            fFrequency = FREQ_ONCE;
        } else {
            // Stores a clone, so later changes to the caller's Date do not move the schedule.
            fStartTime = (Date) startTime.clone();
        }
    }

    /** 
     * Force archival of all editions and regardless of whether this edition
     * has been archived before.
     */
    public void setForceArchive(boolean forceArchive)
    {
        fForceArchive = forceArchive;
    }

    /** 
     * Force archival of all editions and regardless of whether this edition
     * has been archived before.
     * 
     * @return "true" if the editions are to be force archived regardless of
     * whether they've been archived before, "false" otherwise.
     */
    public boolean getForceArchive()
    {
        return fForceArchive;
    }

    /** 
     * Sets the job id of the scheduler job created for running the policy.
     */
    public void setScheduleJobID(String schedJobID)
    {
        fSchedJobID = schedJobID;
    }

    /** 
     * Gets the job id of the scheduler job created for running the policy.
     */
    public String getScheduleJobID()
    {
        return fSchedJobID;
    }


// -------------------------------------------------------------------------
// -------------------------------------------------------------------------
// -------------------------------------------------------------------------
//
// OPERATIONS

    /**
     * Gets the default archival policy. Does not include test for existence.
     * 
     * @param branchVPath The branch to get the default policy for.
     * @return The default archival policy.
     */
    public static TArchivalPolicy getDefaultPolicy(String branchVPath)
        throws TArPolicyParamException
    {
        TArchiveEditionsRule arEdsRule = 
            new TArchiveEditionsRule(false);
        TDeleteEditionsRule delEdsRule = 
            new TDeleteEditionsRule(false);

        // A null start time with FREQ_ONCE makes the default policy unscheduled. The user name
        // becomes "Administrator" and the locale stays null, so checkPolicy rejects it until a
        // locale is set. A null or empty branch throws here.
        return new TArchivalPolicy(branchVPath, 
                arEdsRule,
                delEdsRule,
                null, // startNow
                FREQ_ONCE
                );
    }


    /**
     * Clone this object.
     * 
     * @return The policy clone.
     */
    public Object clone()
    {
        // Goes through the copy constructor, so the branch is re-validated and the rules and start
        // time are copied as the setters do.
        Object theClone = new TArchivalPolicy(this);
        return theClone;
    }


    /**
     * Checks whether this policy is scheduled, i.e. has a time specified.
     * If scheduled the fFrequency may be used to specified how often to
     * run the policy.
     * 
     * @return The policy status.
     */
    public boolean isScheduled()
    {
        // Only the start time decides; the frequency has no effect while it is null.
        return fStartTime != null;
    }


// ----------------------------------------------------------------------------
//
// Static checkers

    /**
     * Checks the user name.
     * 
     * @param userName
     *            The user name to check.
     * @throws NullPointerException
     *             user name is NULL
     */
    public static void checkUserName(String userName)
        throws TArPolicyParamException
    {
        if (userName == null) {
            throw new NullPointerException("USERNAME");
        }
    }

    /**
     * Checks the locale.
     * 
     * @param locale
     *            The locale to check.
     * @throws NullPointerException
     *             locale is NULL
     */
    public static void checkLocale(String locale)
        throws TArPolicyParamException
    {
        if (locale == null) {
            throw new NullPointerException("LOCALE");
        }
    }

    /**
     * Checks that the archive frequency is valid.
     * 
     * @param freq
     *            The frequency code to check.
     * @throws TArPolicyParamException
     *             The frequency is not valid.
     */
    public static void checkFrequency(int freq)
        throws TArPolicyParamException
    {
        // Same range as the FREQUENCIES indices; e.g. -1 or 4 throws with the value as text.
        if (freq < FREQ_FIRST
                || freq > FREQ_LAST) {
            throw new TArPolicyParamException("FREQUENCY",
                    Integer.toString(freq));
        }
    }

    /**
     * Checks that the branch is specified.
     * 
     * @param branch
     *            The branch to check.
     * @throws TArPolicyParamException
     *             The branch is empty.
     * @throws NullPointerException
     *             branch is NULL
     */
    public static void checkBranch(String branch)
        throws TArPolicyParamException, NullPointerException
    {
        // Null and empty are reported differently. Null throws NullPointerException; an empty
        // string throws TArPolicyParamException.
        if (branch == null) {
            throw new NullPointerException("BRANCH_VPATH");
        }
        if (branch.length() == 0) {
            throw new TArPolicyParamException("BRANCH_VPATH");
        }
    }


    /**
     * Checks the start time is possible.
     * 
     * @param locale
     *            The user's locale to display the date in.
     * @param time
     *            The time to check for validity.
     * @throws TArPolicyParamException
     *             The start time is in the past.
     */
    public static void checkStartTime(String locale, Date time)
        throws TArPolicyParamException
    {
        if (time == null) {
            // Time can be set to null to specify no scheduling.
            return;
        }
        // The locale must be non-null, because the Locale constructor throws NullPointerException
        // on null. The locale only picks the calendar and cannot change the result, since before()
        // compares instants.
        Locale loc = new Locale(locale);
        Calendar rightNow = Calendar.getInstance(loc);
        Calendar startTime = Calendar.getInstance(loc);
        startTime.setTime(time);


        // Any start time earlier than the current instant fails, even by a millisecond.
        if (startTime.before(rightNow)) {
            // The specifications are not valid.
            throw new TArPolicyParamException("START_TIME");
        }

    }

    /**
     * Checks the policy and throws an exception if not correct.
     * 
     * @param policy
     *            Checks the validity of a policy.
     * @throws TArPolicyParamException
     *             The policy is not correct.
     */
    public static void checkPolicy(TArchivalPolicy policy)
        throws TArPolicyParamException, NullPointerException
    {
        // Branch, user name and locale are checked first, so a null among them surfaces as
        // NullPointerException before any rule or time check.
        checkBranch(policy.getBranch());
        checkUserName(policy.getUserName());
        checkLocale(policy.getLocale());

        TArchiveEditionsRule arEdsRule = policy.getArchiveEditionsRule();
        TDeleteEditionsRule delEdsRule = policy.getDeleteEditionsRule();
        // At least one rule is required; a policy with neither is rejected whatever its schedule.
        if (arEdsRule == null 
                && delEdsRule == null) {
            throw new NullPointerException("NO_RULES_DEFINED");
        }

        if (arEdsRule != null) {
            TArchiveEditionsRule.checkRule(arEdsRule);
        }
        if (delEdsRule != null) {
            TArchiveEditionsRule.checkRule(delEdsRule);
        }

        checkFrequency(policy.getFrequency());
        // Runs after checkLocale, which guarantees the non-null locale checkStartTime needs. A
        // null start time passes.
        checkStartTime(policy.getLocale(), policy.getStartTime());
    }


    /**
     * Create the string for displaying this policy in a readable format.
     * Uses FREQUENCIES to get the frequency display string.
     */
    public String toString()
    {
        Date startTime = getStartTime();
        String frequency = getFrequencyStr();
        String ls = "Start immediately.\n";

        // An unscheduled policy prints "Start immediately." and no frequency.
        if (startTime != null) {
            ls = "Start Time: " + startTime.toString();
            ls += "\n";
            if (frequency != null) {
                ls += "Frequency: " + frequency;
            }
            ls += "\n";
        }

        TArchiveEditionsRule arEditionsRule = getArchiveEditionsRule();
        TDeleteEditionsRule delEditionsRule = getDeleteEditionsRule();

        return "\n"
            + "---------------------------------------------------------------\n"
            + "Archival Policy: \n"
            + "Branch:\n\t" + getBranch()
            + "\n\nUser Name:\n\t" + getUserName()
            + "\n\nLocale:\n\t" + getLocale()
            + "\n\nArchive Editions Rule:" + "\n\t"
            + ((arEditionsRule == null) ? "No Archiving." : arEditionsRule.toString())
            + "\n\nDelete Editions Rule:" + "\n\t"
            + ((delEditionsRule == null) ? "No Deletion." : delEditionsRule.toString())
            + "\n\n"
            + ls
            + "---------------------------------------------------------------\n"
            ;
    }


}
