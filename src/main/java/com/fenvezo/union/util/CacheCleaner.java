package com.fenvezo.union.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Runs on AdView.MTHREADPOOL: writes LogReporter's lines to the log file in the cache dir,
 * starting the file anew once it passes MAX_LOG_BYTES, and drops cached ad videos older than a day.
 */
public class CacheCleaner implements Runnable {
    static final long MAX_LOG_BYTES = 512 * 1024;
    static final long MAX_VIDEO_AGE = 24 * 60 * 60 * 1000L;
    private static CacheCleaner instance;
    private static volatile boolean running = false;
    private final Context context;
    private volatile boolean finished = false;

    private CacheCleaner(Context context) {
        this.context = context;
    }

    public static synchronized CacheCleaner getInstance(Context context) {
        if (instance == null) {
            instance = new CacheCleaner(context.getApplicationContext());
        }
        return instance;
    }

    public static boolean isRunning() {
        return running;
    }

    public boolean isFinished() {
        return finished;
    }

    /** Ends this run; the next log line starts the cleaner again. */
    public void stop() {
        running = false;
    }

    @Override
    public void run() {
        running = true;
        finished = false;
        try {
            File log = new File(context.getCacheDir(), "fenvezo_ad_log.txt");
            boolean append = log.length() < MAX_LOG_BYTES;
            try (Writer out = new OutputStreamWriter(new FileOutputStream(log, append), "UTF-8")) {
                String line;
                while ((line = LogReporter.getInstance().poll()) != null) {
                    out.write(line);
                    out.write('\n');
                }
            }
            File[] videos = new File(context.getFilesDir(), "fenvezo.video.sources").listFiles();
            for (int i = 0; videos != null && i < videos.length; i++) {
                if (System.currentTimeMillis() - videos[i].lastModified() > MAX_VIDEO_AGE) {
                    videos[i].delete();
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        finished = true;
    }
}
