package com.fenvezo.polyunion.view;

/**
 * The poly SDK's log, written through the union SDK's: debug and info lines only while its log
 * switch is on, warnings and errors always.
 */
public class Logger {
    public static void debug(Object... msgs) {
        StringBuilder line = new StringBuilder();
        for (Object msg : msgs) {
            line.append(line.length() > 0 ? " " : "").append(msg);
        }
        com.fenvezo.union.util.Logger.debug(line);
    }

    public static void info(Object msg) {
        com.fenvezo.union.util.Logger.info(msg);
    }

    public static void log(Object msg) {
        info(msg);
    }

    public static void logWithTag(String tag, Object msg) {
        info(tag + ": " + msg);
    }

    public static void warn(Object msg) {
        com.fenvezo.union.util.Logger.warn(msg);
    }

    public static void error(Object msg) {
        com.fenvezo.union.util.Logger.error(msg);
    }

}
