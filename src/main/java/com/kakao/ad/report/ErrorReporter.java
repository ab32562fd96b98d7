package com.kakao.ad.report;

import android.content.Context;

import com.kakao.ad.log.AdLogger;

/**
 * Collects the library's unexpected errors once started; each is written through AdLogger, with
 * report for failures and log for lesser ones.
 */
public final class ErrorReporter {
    /**
     * One instance, made when the class loads.
     */
    private static final ErrorReporter instance = new ErrorReporter();
    private String appKey;
    private boolean started;

    private ErrorReporter() {
    }

    public static ErrorReporter getInstance() {
        return instance;
    }

    /**
     * The context goes unused; only appKey is kept, for the log messages.
     */
    public final void init(Context context, String appKey) {
        this.appKey = appKey;
    }

    public final void start() {
        this.started = true;
    }

    /**
     * Before start, errors are dropped, not queued for later.
     */
    public final void report(Throwable error) {
        if (this.started) {
            AdLogger.INSTANCE.error("Error reported [" + this.appKey + "]", error);
        }
    }

    /**
     * Same as report, but written at warn level.
     */
    public final void log(Throwable error) {
        if (this.started) {
            AdLogger.INSTANCE.warn("Error logged [" + this.appKey + "]", error);
        }
    }
}
