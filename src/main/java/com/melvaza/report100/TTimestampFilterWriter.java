/*
 * Wraps a Writer so each output line starts with a timestamp and " - ", and adds an opened banner
 * on construction and a closed banner on the first close.
 */
package com.melvaza.report100;

import java.io.IOException;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TTimestampFilterWriter extends Writer {

	protected Writer fOut;

	private boolean fNewLine = true;
	private boolean fClosed = false;
	/**
	 * Counts how many characters of the line separator have matched so far, so a separator split
	 * across two write calls still ends the line.
	 */
	private int fSepNdx = 0;

	/**
	 * SimpleDateFormat is not thread-safe, so write uses this shared instance only while holding
	 * its lock.
	 */
	private static final DateFormat kFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss zz");
	private static final String kLineSeparator = System.getProperty("line.separator", "\n");
	private static final String kOpened = kLineSeparator + "=== Log Opened ===" + kLineSeparator;
	private static final String kClosed = kLineSeparator + "=== Log Closed ===" + kLineSeparator;
	private static final char[] kSepArray = kLineSeparator.toCharArray();

	public TTimestampFilterWriter(Writer out)
			throws IOException {
		super(out);

		fOut = out;

		// The banner starts with a separator, so the log first shows a stamped empty line and then
		// a stamped "=== Log Opened ===" line.
		write(kOpened);
	}

	/*
	 * (non-Javadoc)
	 * @see java.io.Writer#close()
	 */
	public void close()
			throws IOException {
		if (!fClosed) {
			fClosed = true;
			write(kClosed);
		}

		fOut.close();
	}

	/*
	 * (non-Javadoc)
	 * @see java.io.Writer#flush()
	 */
	public void flush()
			throws IOException {
		fOut.flush();
	}

	/*
	 * (non-Javadoc)
	 * @see java.io.Writer#write(char[], int, int)
	 */
	public void write(char cbuf[], int off, int len)
			throws IOException {
		int i;
		int last;
		String s;

		i = last = off;
		synchronized (kFormat) {
			// One timestamp per call, so every line in a single write gets the same time.
			s = kFormat.format(new Date()) + " - ";
		}

		while ((i - off) < len) {
			if (fNewLine) {
				fNewLine = false;
				fOut.write(s);
			}

			while (((i - off) < len) && (cbuf[i] != kSepArray[fSepNdx]) && (cbuf[i] != kSepArray[0])) {
				i++;
				fSepNdx = 0;
			}
			if (((i - off) < len) && (cbuf[i] == kSepArray[0])) {
				fSepNdx = 0;
			}

			while (((i - off) < len) && (fSepNdx < kSepArray.length) && (cbuf[i] == kSepArray[fSepNdx])) {
				i++;
				fSepNdx++;
			}

			// Example with separator "\n": "a\nb" writes "ts - a\n" and then "ts - b", and the
			// next call continues that line without a new stamp.
			if (fSepNdx >= kSepArray.length) {
				fNewLine = true;
				fSepNdx = 0;
			}

			fOut.write(cbuf, last, i - last);
			last = i;
		}
	}
}
