/*
 * Turns an event into one tab-separated line: date, 12-hour time with an AM/PM marker, the message
 * class name, and the message text in the formatter's locale.
 */
package com.melvaza.log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * Simple delimited format for logging.
 * 
 */
public class TSimpleFormat extends TLogFormat
{
	protected static String DELIMITER = "\t";
	protected static DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
	protected static java.text.DateFormat timeFormat = new SimpleDateFormat("hh:mm:ss aa");

	public String format(TLogEvent event) 
	{
		// Allocate initial memory size for the string buffer
		StringBuffer buffer = new StringBuffer(256);

		buffer.append( dateFormat.format(event.Date() )); buffer.append(DELIMITER); 
		buffer.append( timeFormat.format(event.Date() )); buffer.append(DELIMITER);
		buffer.append( TLogClass.toString(event.getMessageClass()) ); buffer.append(DELIMITER);
		
		// Add extra info for debug modes
		
		if (fLogMode == 31 ) {
			// With mode exactly 31 the short class and method names are added, e.g.
			// com.melvaza.log.TLogger with main() gives TLogger.main(); a name with no dot gives
			// -1 + 1 = 0, so the whole name is kept.
			String className = event.getSourceClass().getName(); 
			buffer.append( className.substring( className.lastIndexOf(".")+1 ) ); buffer.append("."); 
			buffer.append( event.getSourceMethodName() ); buffer.append(DELIMITER);
		}
		
		buffer.append( event.getMessageString(fLocale) );
		return buffer.toString();
	}

}
