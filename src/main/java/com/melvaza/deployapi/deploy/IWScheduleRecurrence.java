/*
 * Serializable description of how a schedule repeats, holding one recurrence type and the interval
 * or day fields that type uses. Each interval setter first clears every field through
 * clearAllRecur, then stores its count and sets the matching type, so only the latest interval
 * survives. setWeekDay and setMonthDays do not clear, so a week day set before setWeekInterval is
 * wiped and must be set after it.
 */
package com.melvaza.deployapi.deploy;

import java.util.Vector;

/**
 * How a schedule repeats. The recurrence type has the values of IWSchKey.recurSet:
 * N_MINUTES, N_HOURS, N_DAYS, N_WEEKS_ON_DAY, DAYS_OF_MONTH, N_YEARS, NO_RECUR.
 */
public class IWScheduleRecurrence implements java.io.Serializable
	{
	public static final String N_MINUTES = "N_MINUTES";
	public static final String N_HOURS = "N_HOURS";
	public static final String N_DAYS = "N_DAYS";
	public static final String N_WEEKS_ON_DAY = "N_WEEKS_ON_DAY";
	public static final String DAYS_OF_MONTH = "DAYS_OF_MONTH";
	public static final String N_YEARS = "N_YEARS";
	public static final String NO_RECUR = "NO_RECUR";

	/**
	 * A new object starts as NO_RECUR with all counts zero and no week day or month days.
	 */
	private String fRecurType = NO_RECUR;
	private int fMinuteInterval = 0;
	private int fHourInterval = 0;
	private int fDayInterval = 0;
	private int fWeekInterval = 0;
	private int fYearInterval = 0;
	private String fWeekDay = null;
	private Vector fMonthDays = null;

	public IWScheduleRecurrence() {}

	public void clearAllRecur()
		{
		fRecurType = NO_RECUR;
		fMinuteInterval = fHourInterval = fDayInterval = fWeekInterval = fYearInterval = 0;
		fWeekDay = null;
		fMonthDays = null;
		}

	public void setMinuteInterval( int n ) { clearAllRecur(); fMinuteInterval = n; fRecurType = N_MINUTES; }
	public void setHourInterval( int n ) { clearAllRecur(); fHourInterval = n; fRecurType = N_HOURS; }
	public void setDayInterval( int n ) { clearAllRecur(); fDayInterval = n; fRecurType = N_DAYS; }
	public void setWeekInterval( int n ) { clearAllRecur(); fWeekInterval = n; fRecurType = N_WEEKS_ON_DAY; }
	public void setYearInterval( int n ) { clearAllRecur(); fYearInterval = n; fRecurType = N_YEARS; }
	public void setWeekDay( String weekDay ) { fWeekDay = weekDay; }
	/**
	 * A non-null list switches the type to DAYS_OF_MONTH but leaves any earlier interval count in
	 * place, while null is stored and keeps the previous type. Example: setHourInterval(2) then
	 * setMonthDays(v) gives type DAYS_OF_MONTH with hour interval still 2.
	 */
	public void setMonthDays( Vector monthDays ) { fMonthDays = monthDays; if( monthDays != null ) fRecurType = DAYS_OF_MONTH; }

	public int getMinuteInterval() { return fMinuteInterval; }
	public int getHourInterval() { return fHourInterval; }
	public int getDayInterval() { return fDayInterval; }
	public int getWeekInterval() { return fWeekInterval; }
	public int getYearInterval() { return fYearInterval; }
	public String getWeekDay() { return fWeekDay; }
	public Vector getMonthDays() { return fMonthDays; }
	public String getRecurType() { return fRecurType; }

	public String toString()
		{
		return "IWScheduleRecurrence[" + fRecurType + " min=" + fMinuteInterval + " hour=" + fHourInterval +
			" day=" + fDayInterval + " week=" + fWeekInterval + " weekDay=" + fWeekDay +
			" monthDays=" + fMonthDays + " year=" + fYearInterval + "]";
		}
	}
