/*
 * Sends log output to System.err, using the parent's defaults or a given format and open/close
 * setting.
 */
package com.melvaza.log;

import java.io.IOException;

public class TSystemErrLogWriter extends TPrintStreamLogWriter {

	public TSystemErrLogWriter() throws IOException {
		super(System.err);
	}

	public TSystemErrLogWriter(TLogFormat logFormatter, boolean logOpenAndClose)
			throws IOException {
		super(System.err, logFormatter, logOpenAndClose);
	}

}
