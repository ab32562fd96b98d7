/*
 * Performs one-time SDK setup: stores the application context and a new foreground tracker in
 * AppContext, then initializes and starts the error reporter. An atomic flag lets only the first
 * call do anything, even when calls race on several threads. Later calls return at once, whatever
 * context they pass.
 */
package com.kakao.ad.common;

import android.content.Context;

import com.kakao.ad.report.ErrorReporter;
import com.kakao.ad.tracker.ForegroundTracker;

import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.jvm.internal.Intrinsics;

public final class SdkInitializer {
    private static final AtomicBoolean initialized = new AtomicBoolean(false);
    public static final SdkInitializer INSTANCE = new SdkInitializer();

    private SdkInitializer() {
    }

    public final void initialize(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // The flag flips before setup runs, so if setup throws partway, later calls still skip it
        // and nothing retries.
        if (initialized.compareAndSet(false, true)) {
            AppContext appContext = AppContext.INSTANCE;
            Context applicationContext = context.getApplicationContext();
            Intrinsics.checkNotNullExpressionValue(applicationContext, "context.applicationContext");
            // Storing the application context rather than the given one keeps AppContext from
            // holding an Activity.
            appContext.setContext(applicationContext);
            ForegroundTracker tracker = ForegroundTracker.Companion.create(context);
            appContext.setAppLifecycleObserver(tracker);
            ErrorReporter errorReporter = ErrorReporter.getInstance();
            errorReporter.init(context, "<ERROR_REPORTER_APP_KEY>");
            errorReporter.start();
        }
    }
}
