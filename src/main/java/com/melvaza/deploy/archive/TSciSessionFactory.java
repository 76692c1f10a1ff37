/*
 * Opens and closes sci sessions for an object life-cycle manager: create opens a session on the
 * /default/main version path of the configured host and wraps it, and dispose closes the wrapped
 * session. The host is read once, at construction.
 */
package com.melvaza.deploy.archive;

import com.melvaza.config100.TArchivePropertiesCfg;
import com.melvaza.deploy.engine.TDeploySvrEngine;
import com.melvaza.sj100.sciface.intResult;
import com.melvaza.sj100.sciface.locator;
import com.melvaza.sj100.sciface.newsessioninfo;
import com.melvaza.sj100.sciface.sci;
import com.melvaza.sj100.sciface.session;

import java.io.File;

public class TSciSessionFactory implements TObjectLifeCycleManager {
	private final String fHostName;
	private final int timeOut = -1;

	public TSciSessionFactory() {
		fHostName = getTeamSiteHostName();
	}

	public static String getTeamSiteHostName() {
		// Falls back to localhost when there is no archive config or its repository host is null
		// or empty.
		String hostName = "localhost";

		TArchiveManager arManager = TArchiveManager.getInstance();
		TArchivePropertiesCfg cfg = arManager.getConfig();
		if (cfg != null) {
			String host = cfg.getRepositoryHost();

			if (host != null && host.length() > 0)
				hostName = new String(host);
		}
		return hostName;
	}

	public static String getLocaleDir() {
		String localDir = new String(TDeploySvrEngine.fgIWOdHome + File.separator + "lib" + File.separator + "locale");
		return localDir;
	}

	public Object create(final Object args[]) {
		// We don't examine the arguments.
		session sess = new session();
		newsessioninfo sessionInfo = new newsessioninfo();
		locator loc = new locator();

		sessionInfo.hostname = fHostName;
		sessionInfo.useenvq = true;

		intResult errParse = new intResult();
		intResult errLookup = new intResult();
		int result = sci.OpenSessionWithVersionPath("/default/main", null, sessionInfo, -1, loc, null, errParse,
				errLookup, sess);

		// A failed open is not thrown: the TServiceUnavailableException is returned as the created
		// object, so callers must check the result type.
		if (result != 0) {
			TArchiveManager.logln("Failed to open sci session to " + fHostName);
			return new TServiceUnavailableException("TeamSite at " + fHostName + " (" + result + ")");
		}

		TArchiveManager.logInfo("Opened session to " + fHostName);

		return new TSciSessionWrapper(sess, timeOut);
	}

	public void dispose(Object objectToDispose) {
		// Only results of a successful create may be passed here; anything other than a
		// TSciSessionWrapper fails the cast.
		final TSciSessionWrapper wrapper = (TSciSessionWrapper) objectToDispose;
		sci.CloseSession(wrapper.getSession());
	}
}
