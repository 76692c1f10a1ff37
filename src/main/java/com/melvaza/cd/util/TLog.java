/*
 * Sends diagnostic messages and stack traces straight to standard error, with no level filtering
 * or buffering.
 */
package com.melvaza.cd.util;

/**
 * Diagnostics Log.
 */
public class TLog {
    public static void LogMessage(final String msg) {
        System.err.println(msg);
    }

    public static void LogError(final String msg) {
        System.err.println(msg);
    }

    public static void LogError(final Throwable t) {
        t.printStackTrace(System.err);
    }
}
