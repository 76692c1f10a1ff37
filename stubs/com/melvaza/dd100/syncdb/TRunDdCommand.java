/*
 * Stand-in for DataDeploy (com.melvaza.dd100.syncdb), a separate product
 * that cannot be had.
 * The in-process DataDeploy engine is not available: every run fails.
 */
package com.melvaza.dd100.syncdb;

public class TRunDdCommand {

	/** Runs DataDeploy with args; -1 = the leg failed (always: the engine is not available). */
	public int runDataDeploy(String args) {
		System.out.println("DataDeploy engine not available (stand-in), cannot run: " + args);
		return -1;
	}
}
