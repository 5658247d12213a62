/*
 * Reads and sets Logback logger levels at runtime by logger name by casting SLF4J's logger factory
 * to Logback's LoggerContext, so it works only when Logback is the SLF4J binding.
 */
package com.midator.platform.log;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChangeLogLevel {

    private final Logger lOG = LoggerFactory.getLogger(getClass());

    private static final List VALID_LEVELS = Arrays.asList("TRACE", "DEBUG", "INFO", "WARN", "ERROR");

    public void setLogLevel(String logLevel, String packageName){
        LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();
        ch.qos.logback.classic.Logger logger = loggerContext.getLogger(packageName);
        // Level.toLevel falls back to DEBUG for a null or unknown name, and the new level also
        // applies to child loggers that have no level of their own.
        logger.setLevel(Level.toLevel(logLevel));
    }

    public String getLogLevel(String packageName){
        LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();
        ch.qos.logback.classic.Logger logger = loggerContext.getLogger(packageName);
        // A logger with no level of its own answers the level it inherits.
        return logger.getEffectiveLevel().levelStr;
    }
}
