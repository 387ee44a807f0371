package com.taldevia.util;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Util {

    public static Logger getLogger(Class<?> aClass) {
        // Named by the fully qualified class name, so package-level logging settings apply to it.
        return Logger.getLogger(aClass.getName());
    }

    /**
     * Logs the exception at SEVERE, with its stack trace.
     */
    public static void logError(Logger aLogger, Exception anException) {
        aLogger.log(Level.SEVERE, anException.getMessage(), anException);
    }
}
