/*
 * Stand-in for DataDeploy (com.melvaza.dd100.dd), a separate product that
 * cannot be had.
 * The module thread runs, hands back an event loop and ends on stopDDD();
 * it has no TeamSite events to subscribe to (IsEventSubValid() is false, so
 * the module reports PARTIAL). The DataDeploy engine itself (Go()) is not
 * available.
 */
package com.melvaza.dd100.dd;

import java.io.IOException;
import java.io.PrintStream;

public class IWDataDeploy implements Runnable {

	private static int fgHopiFlag;

	private PrintStream fLog = System.out;
	private String[] fArgs;
	private TEventLoop fEventLoop;
	private boolean fStopped;

	public IWDataDeploy() {
	}

	public IWDataDeploy(PrintStream log, String[] args) {
		if (log != null)
			fLog = log;
		fArgs = args;
	}

	public static void setHopiFlag(int flag) {
		fgHopiFlag = flag;
	}

	public void ProcessArgs(String[] args) {
		fArgs = args;
	}

	public void run() {
		synchronized (this) {
			fEventLoop = new TEventLoop();
			fLog.println("DataDeploy module started (stand-in): TeamSite events are not available");
			while (!fStopped) {
				try {
					wait();
				} catch (InterruptedException e) {
					break;
				}
			}
			fEventLoop = null;
		}
		fLog.println("DataDeploy module stopped");
	}

	public synchronized TEventLoop GetEventLoop() {
		return fEventLoop;
	}

	public boolean hasDASSupportEnabled() {
		return true;
	}

	public boolean IsEventSubValid() {
		return false;
	}

	public synchronized void stopDDD() {
		fStopped = true;
		notifyAll();
	}

	public boolean Go() throws IOException {
		fLog.println("DataDeploy engine not available");
		return false;
	}
}
