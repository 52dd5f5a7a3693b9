package com.fenvezo.union.util;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The request/response log lines the views collect while AdView.logSwitch is on; CacheCleaner
 * writes them out.
 */
public class LogReporter {
    private static final LogReporter INSTANCE = new LogReporter();
    private final ConcurrentLinkedQueue<String> lines = new ConcurrentLinkedQueue<>();

    public static LogReporter getInstance() {
        return INSTANCE;
    }

    public void write(String line) {
        lines.add(line);
    }

    /** The next line to write out, or null. */
    String poll() {
        return lines.poll();
    }

    /** True when every line has been written out. */
    public boolean isIdle() {
        return lines.isEmpty();
    }
}
