/*
 * Formats each java.util.logging record as one line of timestamp, level, logger name and the
 * parameter-filled message, followed by the full stack trace when the record carries an exception.
 */
package sellaria.jedi;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * Formatter of jedi log file: one line per record, then stack trace of thrown exception.
 */
public class LogFormatter extends Formatter {
	/**
	 * Pattern gives day.month.year and 24-hour time to the second.
	 */
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

	@Override
	public String format(LogRecord record) {
		StringBuilder line = new StringBuilder();
		line.append(dateFormat.format(new Date(record.getMillis()))).append(' ')
			.append(record.getLevel()).append(' ')
			.append(record.getLoggerName()).append(": ")
			.append(formatMessage(record)).append(System.lineSeparator());
		// Only records with a throwable get a trace; printStackTrace writes into a StringWriter so
		// the text, causes included, can be appended to the line.
		if (record.getThrown() != null) {
			StringWriter trace = new StringWriter();
			record.getThrown().printStackTrace(new PrintWriter(trace));
			line.append(trace);
		}
		return line.toString();
	}
}
