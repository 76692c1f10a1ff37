/*
 * Stand-in for the Flux job scheduler API (org.publicinterface.js, Sims
 * Computing), which cannot be had.
 * A scheduled job as the scheduler reports it (a copy).
 */
package org.publicinterface.js;

import java.io.Serializable;
import java.util.Date;

public class ScheduledItem implements Serializable {

	private static final long serialVersionUID = 1L;

	String fId;
	Key fKey;
	Date fScheduleDate;
	Date fEndDate;
	String fTimeExpression;
	/** Firings left; -1 = no limit. */
	int fRepeatCount = -1;
	boolean fPaused;
	/** The date after the schedule date, null when this is the last firing. */
	transient Date fNextDate;

	public String getId() {
		return fId;
	}

	public Key getKey() {
		return fKey;
	}

	public Date getScheduleDate() {
		return fScheduleDate;
	}

	public Date getEndDate() {
		return fEndDate;
	}

	public String getTimeExpression() {
		return fTimeExpression;
	}

	public int getRepeatCount() {
		return fRepeatCount;
	}

	public boolean isRepeating() {
		return fTimeExpression != null;
	}

	public boolean isScheduleDateLastFiring() {
		return fNextDate == null;
	}
}
