package sellaria.jedi;

import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

public class JediLogger {
	private static FileHandler logFileHandler = null;

	/**
	 * Return Logger instance for given class.
	 * Logging messages will be printed to log file jedi.log
	 * placed in current working directory.
	 */
	public static Logger getLogger(Class<?> clazz) {
		// Keyed by simple name, so same-named classes in different packages share one Logger.
		Logger log = Logger.getLogger(clazz.getSimpleName());
		FileHandler handler = getFileHandler();
		if (handler != null) log.addHandler(handler);
		return log;
	}
	
	/**
	 * Print messages with severe and graver importance level to jedi log file.
	 */
	private static FileHandler getFileHandler() {
		// On failure the field stays null, callers skip the handler, and the next call retries.
		if (logFileHandler == null) {
			try {
				logFileHandler = new FileHandler("./jedi.log");
				logFileHandler.setFormatter(new LogFormatter());
				logFileHandler.setLevel(Level.SEVERE);
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return logFileHandler;
	}
	
	/**
	 * Set level of logging severity.
	 */
	public static void setLogLevel(Level logLevel) {
		FileHandler handler = getFileHandler();
		// Only the handler threshold changes; loggers keep their own levels.
		if (handler != null) handler.setLevel(logLevel);
	}
}
