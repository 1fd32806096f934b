/*
 * Keeps one slf4j logger named com.bralelor for the library; error hands its format and arguments
 * to that logger unchanged.
 */
package com.bralelor.commons.utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The shared slf4j logger of the library.
 */
public class LogUtil {

    private static final Logger LOGGER = LoggerFactory.getLogger("com.bralelor");

    public static Logger getLogger() {
        return LOGGER;
    }

    public static void error(String format, Object... args) {
        LOGGER.error(format, args);
    }
}
