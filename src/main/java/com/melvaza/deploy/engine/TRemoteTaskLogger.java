/*
 * Wraps a logger handed in by package code and forwards each message through TLogUtil with a fixed
 * prefix; the logger field is transient, so serialization does not keep it.
 */
package com.melvaza.deploy.engine;

import com.melvaza.deploy.util.TLogUtil;
import com.melvaza.deploy.util.TOdLogger;
import com.melvaza.log.TLogger;

/**
 * Logs remote task messages with a "RemoteTask:" prefix.
 */
public class TRemoteTaskLogger
{
	private transient TLogger fLogger    = null;
	public final void log(String message)
		{TLogUtil.logToLogger(fLogger, "RemoteTask:" + message);}
	TRemoteTaskLogger(TOdLogger logger)
	{ fLogger=logger; }
}
