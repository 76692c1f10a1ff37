package com.melvaza.od.adapter.util;

import com.melvaza.deploy.util.TLogUtil;

import java.io.File;
import java.util.Hashtable;
import java.util.Map;

import org.apache.log4j.Appender;
import org.apache.log4j.Hierarchy;
import org.apache.log4j.Layout;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;
import org.apache.log4j.config.PropertySetter;
import org.apache.log4j.spi.LoggerRepository;
import org.apache.log4j.spi.RootCategory;

/**
 * A utility class to get logger and create an appender which has been based on
 * the Log4J Category for a particular class.
 *
 * 
 */
public class AdapterLoggerFactory {

    // Initialize the default category to be the ROOT.
    private static LoggerRepository adapterHier =
        new Hierarchy(new RootCategory(Level.DEBUG));

    /**
     * Copied once when the class loads. Appenders created later keep these values even if the
     * fields in TLogUtil change afterwards.
     */
    private static long logMaxFileSize;
    private static long logMaxBackupIndex;

    static {
        logMaxFileSize = TLogUtil.serverCfgRollSize;
        logMaxBackupIndex = TLogUtil.serverMaxBackupIndex;
    }

    /**
     * Default logger level.
     */
    private static final Level DEFAULT_LOG_LEVEL = Level.INFO;

    /**
     * Hide default constructor
     */
    private AdapterLoggerFactory() {
    }

    /**
     * Store the default conversion patter in the code.
     * The default conversion patter is "%d %-5p %m%n".
     */
    private static final String DEFAULT_CONVERSION_PATTERN = "%d %-5p %m%n";

    /**
     * Map containing mapping between the logger and the appender that
     * this factory created
     */
    static Map logger2appender = new Hashtable();

    /**
     * Get a logger and clear existing assigned FileAppender and create a new one.
     *
     * @param fqcn the fully qualified class name for per concrete logger.
     * @param logLevel the logLevel of the logger.
     * @param conversionPattern the conversion pattern. For example, "%d %-5p %m%n."
     * @param logDir The log directory specified in the config file directly.
     * @param legName The leg name to differentiate the log file for per leg.
     * @param adapterSignature The adapter's signature
     * @return the logger being set.
     */
    public static Logger getLogger(final String fqcn
                                    , final String logLevel
                                    , String conversionPattern
                                    , final String logDir
                                    , final String legName
                                    , final String adapterSignature
                                    ) {
        // Dots in the leg name become underscores, so the leg is one level under fqcn and not a
        // chain of child loggers. For example, leg "a.b" gives logger "<fqcn>.a_b". A null leg
        // name is appended as "<fqcn>.null".
        String loggerNameSuffix = null;
        if (legName != null) {
            loggerNameSuffix = legName.replace('.', '_');
        }
        // Loggers come from this class's own Hierarchy, not the default log4j repository, so
        // configuration of the global root logger does not reach them. The level parsed below
        // falls back to DEBUG for a null or unknown name.
        Logger logger = adapterHier.getLogger(
                new StringBuffer()
                    .append(fqcn).append(".").append(loggerNameSuffix).toString());

        // Set the log level.
        Level log4jLevel = Level.toLevel(logLevel);

                // Set the conversion pattern, if missing, use the default.
        if ((conversionPattern == null) ||
                (conversionPattern.trim().equals("") ||
                        conversionPattern.toLowerCase().trim().equals("null"))) {
            // A blank value counts as missing, and so does the literal "null" in any case with
            // surrounding spaces.
            conversionPattern = DEFAULT_CONVERSION_PATTERN;
        }

        // Set logger's level.
        logger.setLevel(log4jLevel);

        // Set the log file
        String logFilePath = new StringBuffer()
                            .append(logDir)
                            .append(File.separatorChar)
                            .append("adp.")
                            .append(adapterSignature)
                            .append(".")
                            .append(legName)
                            .append(".log").toString();
        // The appender's name is set to the file path below, so a repeated call for the same
        // directory, signature and leg reuses it and adds no duplicate. The conversion pattern of
        // such a later call is then not applied. The leg name in the path keeps its dots. For
        // example, "/logs", "sig", "L1" gives "/logs/adp.sig.L1.log" where the separator is '/'.
        Appender appender = logger.getAppender(logFilePath);
        if (appender == null) {
            // Set the layout pattern.
            // Create a Pattern Layout based on the specified conversion patter.
            Layout appenderLayout = new PatternLayout(conversionPattern);

            // Use and set rolling file appender.
            appender = new RollingFileAppender();
            // The layout, file and sizes must all be set before activate(), which opens the file
            // with whatever values are present at that point.
            appender.setLayout(appenderLayout);
            PropertySetter ps = new PropertySetter(appender);
            ps.setProperty("File", logFilePath);
            ps.setProperty("Name", logFilePath);
            // Both values are passed as plain digit strings, with no KB or MB suffix.
            ps.setProperty("MaxBackupIndex", Long.toString(logMaxBackupIndex));
            ps.setProperty("MaxFileSize", Long.toString(logMaxFileSize));
            ps.activate();

            // The map records only appenders created here, so closeAppender leaves appenders added
            // elsewhere alone. The map holds one appender per logger, and a later one for the same
            // logger replaces the earlier entry.
            logger.addAppender(appender);

            // Put the logger and appender mapping in the global map.
            logger2appender.put(logger, appender);
        }

        // Written on every call, including when the appender is reused, so each call adds another
        // Begin marker to the same file. It is suppressed when the level is above INFO.
        logger.info(
                new StringBuffer()
                    .append("Begin logfile [")
                    .append(logFilePath).append("] ---------")
                .toString());

        logger.debug(
                new StringBuffer()
                    .append("Got logger: level=")
                    .append(log4jLevel).append(", logFile=")
                    .append(logFilePath).append(", layoutPattern=\"")
                    .append(conversionPattern).append("\"")
                .toString());

        // Return the logger.
        return logger;
    }

    /**
     * Close the logger's appender if and only if the appender is assigned by
     * this factory directly.
     * @param logger the logger to close the appender
     */
    public static void closeAppender(Logger logger) {
        // Close the appender assigned to the logger.
        Appender inBuiltAppender = (Appender) logger2appender.get(logger);
        // A logger with no appender from this factory, or one already closed, is left untouched,
        // so calling this twice is harmless.
        if (inBuiltAppender != null) {
            // Logged before close() so the End marker still reaches the file.
            logger.info(new StringBuffer()
                            .append("End logfile [").append(
                                inBuiltAppender.getName()).append("]\n")
                            .toString());
            inBuiltAppender.close();
            // Removed from both the logger and the map, so a later getLogger finds no appender
            // under that name and opens a fresh one.
            logger.removeAppender(inBuiltAppender);
            logger2appender.remove(logger);
        }
    }
}
