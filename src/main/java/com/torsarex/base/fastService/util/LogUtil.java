/*
 * Logs an error message with its throwable through one SLF4J logger named after this class.
 */
package com.torsarex.base.fastService.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(LogUtil.class);

    public static void error(String msg, Throwable e) {
        LOGGER.error(msg, e);
    }
}
