/*
 * Fetches the deploy server engine singleton for the web service, logging any failure to the web
 * log and rethrowing it as a TODWebSvcException coded ERROR_GETTING_ENGINE_HANDLE.
 */
package com.melvaza.deploy.websvc;

import com.melvaza.deploy.engine.TAgentException;
import com.melvaza.deploy.engine.TDeploySvrEngine;
import com.melvaza.deploy.util.TLogUtil;

/**
 * Class for utility methods that are shared by one or more classes.
 */
public class TWebSvcUtil {
	public static TDeploySvrEngine getEngine() throws TODWebSvcException {
		TDeploySvrEngine engine = null;
		try {
			engine = TDeploySvrEngine.instance();
		} catch (TAgentException exp) {
			TDeployWebSvc.log("01022", "***ERROR - Web server startup failed with TAgentException\nError: "
							+ exp.getMessage() + "\n" + "Stack trace**\n");
			TDeployWebSvc.log(TLogUtil.stackTrace(exp));

			TODWebSvcException SE = new TODWebSvcException(TODWebSvcException.ERROR_GETTING_ENGINE_HANDLE,
					"Web server startup failed with TAgentException.\n" + "Error message: " + exp.getMessage());

			throw SE;
		} catch (Exception e) {
			// Every other exception from instance(), unchecked ones included, gets the same
			// handling under message number 01023; the TAgentException clause must stay first,
			// because Java rejects a catch placed after a broader one.
			TDeployWebSvc.log("01023", "***ERROR - Web server startup failed with Exception\nError: "
							+ e.getMessage() + "\n" + "Stack trace**\n");
			TDeployWebSvc.log(TLogUtil.stackTrace(e));

			TODWebSvcException SE = new TODWebSvcException(TODWebSvcException.ERROR_GETTING_ENGINE_HANDLE,
					"Web server startup failed with Exception.\n" + "Error message: " + e.getMessage());

			throw SE;
		}
		
		return engine;
	}
}
