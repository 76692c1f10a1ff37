/*
 * Serializable rule that picks which editions an action applies to: none, all, those older than a
 * relative age, a fixed number, or an explicit list. fOpType selects the mode, and only the fields
 * of that mode carry meaning; the other fields keep whatever they held before. The setToX methods
 * switch the mode and store validated parameters, and the setX methods change one parameter
 * without changing the mode. The static checkX methods hold the range rules, so checkRule can run
 * them again on any rule object.
 */
package com.melvaza.deploy.archive;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Vector;

public class TArEditionsRuleBase implements Serializable {

    // Number of editions to operate on
    public static final int ED_OP_FIRST = 0;
    public static final int ED_OP_NONE = 0;
    public static final int ED_OP_ALL = 1;
    public static final int ED_OP_IF_OLDER_THAN = 2;
    public static final int ED_OP_NUM_EDS = 3;
    public static final int ED_OP_SELECTED = 4; // individually selected
    public static final int ED_OP_LAST = 4;

    // What it says
    private int fOpType = ED_OP_ALL;

    // For ED_OP_IF_OLDER_THAN
    public static final int OP_IF_OLDER_THAN_FIRST = 1;
    public static final int OP_IF_OLDER_THAN_YEARS = 1;
    public static final int OP_IF_OLDER_THAN_MONTHS = 2;
    public static final int OP_IF_OLDER_THAN_WEEKS = 3;
    public static final int OP_IF_OLDER_THAN_DAYS = 4;
    public static final int OP_IF_OLDER_THAN_LAST = 4;

    private int fOpIfOlderThanType = OP_IF_OLDER_THAN_DAYS;
    // Length of time, counted in units of fOpIfOlderThanType
    private int fOpIfOlderThanLen = 0;

    // For ED_OP_SELECTED
    private Vector fEditions = null;

    // For ED_OP_NUM_EDS
    private int fNumEditions = 0;

    // C'tor
    public TArEditionsRuleBase() { // Fresh policy
        setToOperateAll();
    }

    /**
     * false gives a disabled rule (ED_OP_NONE); true gives a rule that covers all editions.
     */
    public TArEditionsRuleBase(final boolean bEnable) { // Fresh policy
        if( bEnable )
            setToOperateAll();
        else
            setToOperateNone();
    }

    public TArEditionsRuleBase(final List editions) throws TArPolicyParamException {
        setToOpSelectedEds(editions);
    }

    public TArEditionsRuleBase(final int opIfOlderThanType, final int opIfOlderThanLen)
            throws TArPolicyParamException {
        setToOpEdsIfOlderThan( opIfOlderThanType, opIfOlderThanLen );
    }

    /**
     * The one-int constructor selects a count of editions, while the two-int constructor selects
     * an age test.
     */
    public TArEditionsRuleBase(final int numEds) throws TArPolicyParamException {
        setToOpNumEds( numEds );
    }

    // Copy constructor
    public TArEditionsRuleBase(final TArEditionsRuleBase from) throws TArPolicyParamException {
        // Only the parameters of the source's active mode are copied, and the others stay at their
        // defaults. The selected list goes through setOpSelectedEds, so the copy gets its own
        // Vector, and a null or empty list in the source is rejected.
        switch( from.getOpType() ) {

            case ED_OP_NONE:
                setToOperateNone();
                break;

            case ED_OP_ALL:
                setToOperateAll();
                break;

            case ED_OP_IF_OLDER_THAN:
                setToOpEdsIfOlderThan( from.getOpIfOlderThanType(),
                        from.getOpIfOlderThanLen() );
                break;

            case ED_OP_NUM_EDS:
                setToOpNumEds( from.getOpNumEds() );
                break;

            case ED_OP_SELECTED:
                setToOpSelectedEds( from.getOpSelectedEds() );
                break;

            // A source that holds a mode code outside 0..4, which setOpType allows, is rejected
            // here with that code as the value.
            default: // Unknown input
                throw new TArPolicyParamException( TArPolicyParamException.OP_TYPE,
                        Integer.toString( from.getOpType() ));

        } // switch assertions
    } // End of copy c'tor

    public int getOpType() {
        return fOpType;
    }

    // Setters
    public void setOpType( final int type ) {
        // Stores the mode with no range check and leaves that mode's parameters as they are,
        // unlike the setToX methods.
        fOpType = type;
    }

    public void setToOperateNone() {
        fOpType = ED_OP_NONE;
    }

    public void setToOperateAll() {
        fOpType = ED_OP_ALL;
    }

    public void setToOpSelectedEds( final List editions) throws TArPolicyParamException, NullPointerException {
        // The mode is assigned before the list is checked, so a rejected list leaves fOpType at
        // ED_OP_SELECTED with the previous fEditions still in place.
        fOpType = ED_OP_SELECTED;
        setOpSelectedEds( editions );
    }

    public void setOpSelectedEds( final List editions) {
        checkOpSelectedEds( editions);
        // Because the list is copied, later changes to the caller's list do not alter the rule.
        fEditions = new Vector<>(editions);
    }

    public List getOpSelectedEds() {
        // Returns the stored Vector itself, not a copy, so changes made through it reach the rule;
        // returns null if no list was ever set.
        return fEditions;
    }

    public void setToOpEdsIfOlderThan( final int opIfOlderThanType, final int opIfOlderThanLen )
            throws TArPolicyParamException {
        // The mode changes first. If the type passes its check but the length check throws, the
        // new type is kept and the old length remains.
        fOpType = ED_OP_IF_OLDER_THAN;
        setOpEdsIfOlderThanType( opIfOlderThanType );
        setOpEdsIfOlderThanLen( opIfOlderThanLen );
    }

    public void setOpEdsIfOlderThanType( final int type ) {
        checkOpIfOlderThanType( type );
        this.fOpIfOlderThanType = type;
    }

    public void setOpEdsIfOlderThanLen( final int len ) {
        checkOpIfOlderThanLen( len );
        this.fOpIfOlderThanLen = len;
    }

    public int getOpIfOlderThanType() {
        return fOpIfOlderThanType;
    }

    public int getOpIfOlderThanLen() {
        return fOpIfOlderThanLen;
    }

    public void setToOpNumEds( final int numEditions) throws TArPolicyParamException {
        fOpType = ED_OP_NUM_EDS;
        setOpNumEds( numEditions );
    }

    public void setOpNumEds( final int numEditions ) {
        checkOpNumEds( numEditions );
        fNumEditions = numEditions;
    }

    public int getOpNumEds() {
        return fNumEditions;
    }

    /**
     * Formats the length and then the unit; for example, length 3 with OP_IF_OLDER_THAN_WEEKS
     * gives "3 week(s)". A unit code outside 1..4 gives "unknown".
     */
    public String getOpIfOlderThanString() {
        String type = "unknown";
        switch( fOpIfOlderThanType ) {
            case OP_IF_OLDER_THAN_YEARS:
                type = "year(s)";
                break;
            case OP_IF_OLDER_THAN_MONTHS:
                type = "month(s)";
                break;
            case OP_IF_OLDER_THAN_WEEKS:
                type = "week(s)";
                break;
            case OP_IF_OLDER_THAN_DAYS:
                type = "day(s)";
                break;
            default:
                // Already set
                break;
        }

        return new StringBuffer().append(Integer.toString(fOpIfOlderThanLen))
                .append(" ")
                .append(type)
                .toString();
    }

    public Date getOlderThanDate() throws TArPolicyParamException {
        // Only age mode has a cutoff date; any other mode is reported as an OP_TYPE error that
        // carries the mode code.
        if( getOpType() != ED_OP_IF_OLDER_THAN ) {
            throw new TArPolicyParamException( TArPolicyParamException.OP_TYPE,
                    Integer.toString( getOpType() ));
        }
        return getOlderThanDate( getOpIfOlderThanType(), getOpIfOlderThanLen() );
    }

    // Return the cutoff date based on a time offset from now.
    // I.e. returning date for x amount of weeks back from now.
    public static Date getOlderThanDate( final int opIfOlderThanType, final int opIfOlderThanLen )
            throws TArPolicyParamException {
        checkOpIfOlderThanType( opIfOlderThanType );
        checkOpIfOlderThanLen( opIfOlderThanLen );

        // Calendar.getInstance uses the default time zone and locale, and the cutoff keeps the
        // current time of day.
        Calendar cal = Calendar.getInstance(); // Now

        switch( opIfOlderThanType ) {
            case OP_IF_OLDER_THAN_YEARS:
                // Calendar.add adjusts the day as needed, so one month back from 31 March lands on
                // the last day of February.
                cal.add( Calendar.YEAR, opIfOlderThanLen * -1 );
                break;
            case OP_IF_OLDER_THAN_MONTHS:
                cal.add( Calendar.MONTH, opIfOlderThanLen * -1 );
                break;
            case OP_IF_OLDER_THAN_WEEKS:
                // Weeks are turned into days: length 2 subtracts 14 days, so a run at 10:00 on the
                // 20th gives 10:00 on the 6th of the same month.
                cal.add( Calendar.DATE, opIfOlderThanLen * -1 * 7 );
                break;
            case OP_IF_OLDER_THAN_DAYS:
                cal.add( Calendar.DATE, opIfOlderThanLen * -1 );
                break;
            default:
                // Invalid types were rejected by the check above
                break;
        }

        // Return the date and time
        return cal.getTime();
    }

    // Methods for input checking
    // ---------------------------
    public static void checkOpIfOlderThanType( final int opIfOlderThanType )
            throws TArPolicyParamException {
        // Accepts only the unit codes 1..4; a rejected code goes into the exception as its value.
        if(( opIfOlderThanType > OP_IF_OLDER_THAN_LAST ) ||
                (opIfOlderThanType < OP_IF_OLDER_THAN_FIRST)) {
            throw new TArPolicyParamException( TArPolicyParamException.OP_IF_OLDER_THAN_TYPE,
                    Integer.toString( opIfOlderThanType ));
        }
    }

    public static void checkOpIfOlderThanLen( final int opIfOlderThanLen )
            throws TArPolicyParamException {
        // Zero is allowed and puts the cutoff at the current moment.
        if( opIfOlderThanLen < 0 ) {
            throw new TArPolicyParamException( TArPolicyParamException.OP_IF_OLDER_THAN_LEN,
                    Integer.toString( opIfOlderThanLen ));
        }
    }

    public static void checkOpNumEds( final int numEditions ) throws TArPolicyParamException {
        // A count of zero editions is accepted; only negative counts are rejected.
        if( numEditions < 0 )
            throw new TArPolicyParamException( TArPolicyParamException.OP_NUM_EDITIONS,
                    Integer.toString( numEditions ));
    }

    public static void checkOpSelectedEds( final List editions) throws TArPolicyParamException, NullPointerException {
        // A null list raises NullPointerException with the parameter name as its message, while an
        // empty list raises the policy exception instead.
        if (editions == null) {
            throw new NullPointerException(TArPolicyParamException.OP_NUM_SELECTED_EDITIONS);
        }
        if(editions.size() == 0 )
            throw new TArPolicyParamException( TArPolicyParamException.OP_NUM_SELECTED_EDITIONS,
                    Integer.toString( editions.size() ));
    }

    // Do a consistency check for this rule and its type
    // throws fits if out of bounds or other inconsistency
    public static void checkRule( final TArEditionsRuleBase arEds )
            throws TArPolicyParamException, NullPointerException {

        // Re-runs the range checks for the active mode only; the parameters of other modes are not
        // checked. A null rule fails at once on this call.
        switch( arEds.getOpType() ) {
            case ED_OP_SELECTED:
                checkOpSelectedEds( arEds.getOpSelectedEds() );
                break;
            case ED_OP_NUM_EDS:
                checkOpNumEds( arEds.getOpNumEds() );
                break;
            case ED_OP_IF_OLDER_THAN:
                checkOpIfOlderThanType( arEds.getOpIfOlderThanType() );
                checkOpIfOlderThanLen( arEds.getOpIfOlderThanLen() );
                break;
            // ED_OP_ALL falls through to ED_OP_NONE, since neither mode has parameters to check.
            case ED_OP_ALL: ;
            case ED_OP_NONE:
                break;
            default:
                throw new TArPolicyParamException( TArPolicyParamException.OP_TYPE,
                        Integer.toString( arEds.getOpType() ));
        } // switch
    }

    // Are we implementing no version deletion policy?
    boolean isDisabled()
    {
        return (getOpType() == ED_OP_NONE);
    }

    public String toString() {
        String ls;

        // Each text ends with a newline. ED_OP_SELECTED prints the list with Vector's toString on
        // its own line, for example "[a, b]".
        switch( fOpType ) {
            case ED_OP_NONE:
                ls = "Disabled.\n";
                break;
            case ED_OP_ALL:
                ls = "All editions.\n";
                break;
            case ED_OP_IF_OLDER_THAN:
                ls = new StringBuffer()
                .append( "Editions older than " )
                .append( getOpIfOlderThanString() )
                .append( "\n" ).toString();
                break;
            case ED_OP_NUM_EDS:
                ls = new StringBuffer()
                .append( getOpNumEds() )
                .append( " editions.\n" ).toString();
                break;
            case ED_OP_SELECTED:
                ls = "Selected editions:\n";
                List editions = getOpSelectedEds();
                ls += editions.toString() + "\n";
                break;
        default:
                ls = "Unknown\n";
                break;
        } // switch

        return ls;
    } // toString()

} // TArEditionsRuleBase
