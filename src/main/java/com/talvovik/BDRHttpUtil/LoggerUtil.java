/*
 * Sets up at run time a Log4j2 logger that writes INFO and higher events to a rolling,
 * gzip-archived file, and hands it out lazily. GetLogger returns the cached logger, or first calls
 * InitializeLogger. InitializeLogger builds a layout and a size-triggered rolling appender, and
 * registers the appender in the live LoggerContext configuration. It then attaches the appender to
 * a logger config under a fixed key and refreshes loggers so LogManager returns a logger bound to
 * it. The static logger field is the only state the two methods share.
 */
package com.talvovik.BDRHttpUtil;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.RollingFileAppender;
import org.apache.logging.log4j.core.appender.rolling.DefaultRolloverStrategy;
import org.apache.logging.log4j.core.appender.rolling.SizeBasedTriggeringPolicy;
import org.apache.logging.log4j.core.config.AppenderRef;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.apache.logging.log4j.core.layout.PatternLayout;

public class LoggerUtil {

    /**
     * Parsed by SizeBasedTriggeringPolicy, so the active file rolls over once it grows past twenty
     * megabytes.
     */
    private static final String MAX_LOG_FILE_SIZE = "20MB";
    /**
     * Given to DefaultRolloverStrategy as its max, which bounds the %i index in the archive name,
     * giving LicenseUpdate-1.log.gz up to LicenseUpdate-5.log.gz.
     */
    private static final String MAX_LOG_FILE_COUNT = "5";

    /**
     * Stays null until InitializeLogger has run, which is how GetLogger decides whether to
     * initialize.
     */
    private static Logger logger = null;

    public static void InitializeLogger() {
       
		  String logLoc = "log/LicenseUpdate.log";
	       String loggerKey = "HttpCommunicator";

        // Changes are made to the configuration already in use, so they take effect without
        // loading a configuration file.
        LoggerContext ctx = (LoggerContext) LogManager.getContext(false);
        Configuration config = ctx.getConfiguration();

        // Create a pattern layout
        PatternLayout layout = PatternLayout.newBuilder()
				.withConfiguration(config)
				.withPattern("[%d{dd-MM-yyyy HH:mm:ss}] [%5p] [%F:%L] %m%n")
                .build();

        // Create the rolling file appender using the builder
        @SuppressWarnings("deprecation")
		RollingFileAppender appender = RollingFileAppender.newBuilder()
                .setConfiguration(config)
                .setName("RollAppender")
                .setLayout(layout)
                .withFileName(logLoc)
                .withAppend(true)
                .withFilePattern("log/LicenseUpdate-%i.log.gz")
                .withPolicy(SizeBasedTriggeringPolicy.createPolicy(MAX_LOG_FILE_SIZE))
                .withStrategy(DefaultRolloverStrategy.newBuilder()
                    .withMax(MAX_LOG_FILE_COUNT)
                    .build())
                .build();
        if (appender == null) {
            System.out.println("Error occurred while initializing logger : Appender is Null");
        }
        // Start and add the appender to the configuration
        appender.start();
        config.addAppender(appender);

        // This name must equal the one set on the appender builder, or the reference would not
        // resolve to the appender.
        AppenderRef ref = AppenderRef.createAppenderRef("RollAppender", null, null);
        AppenderRef[] refs = {ref};

        // Create a LoggerConfig for the client logger
        LoggerConfig loggerConfig = LoggerConfig.newBuilder()
        		.withAdditivity(false)
        		.withLevel(Level.INFO)
        		.withLoggerName(loggerKey)
        		.withIncludeLocation(String.valueOf(true))
        		.withConfig(config)
                .withRefs(refs)
                .build();
		// The config above is non-additive, so events are not also passed to the root logger's
		// appenders. It includes location data, which the %F:%L part of the layout needs.
		loggerConfig.addAppender(appender, null, null);

        // Add the LoggerConfig to the configuration
        config.addLogger(loggerKey, loggerConfig);
        // Without this refresh, loggers could stay bound to the configuration as it was before the
        // new logger config was added.
        ctx.updateLoggers();

        // Get the logger for the client
        logger = LogManager.getLogger(loggerKey);
    }

    /**
     * Only the first call initializes; later calls return the same instance.
     */
    public static Logger GetLogger() {
        if (logger != null) {
            return logger;
        }
        InitializeLogger();
        return logger;
    }
}
