/*
 * Sends log output to System.out, using either the default TSimpleFormat or a given format.
 */
package com.melvaza.log;

import java.io.IOException;

public class TSystemOutLogWriter extends TPrintStreamLogWriter {

	public TSystemOutLogWriter() throws IOException {
		super(System.out);
	}

	public TSystemOutLogWriter(TLogFormat logFormatter)
	throws IOException {
		super(System.out, logFormatter);
	}

}
