/*
 * Stand-in for the Flux job scheduler API (org.publicinterface.js, Sims
 * Computing), which cannot be had.
 * The changes to apply to a scheduled job through Scheduler.modify():
 * only the fields whose setter was called are changed.
 */
package org.publicinterface.js;

import java.util.Date;

public class Job {

	Key fKey;
	Date fScheduleDate;
	Date fEndDate;
	boolean fEndDateSet;
	String fTimeExpression;
	boolean fTimeExpressionSet;
	int fRepeatCount;
	boolean fRepeatCountSet;

	Job() {
	}

	public void setKey(Key key) {
		fKey = key;
	}

	public void setScheduleDate(Date date) {
		fScheduleDate = date;
	}

	public void setEndDate(Date date) {
		fEndDate = date;
		fEndDateSet = true;
	}

	public void setTimeExpression(String expr) {
		fTimeExpression = expr;
		fTimeExpressionSet = true;
	}

	public void setRepeatCount(int count) {
		fRepeatCount = count;
		fRepeatCountSet = true;
	}
}
