/*
 * Holds the application context and foreground tracker in static fields so other SDK code can
 * reach them through INSTANCE. SdkInitializer sets both, and every accessor here depends on that
 * having run first. getContext, hasPermission and getPackageName throw an uninitialized-property
 * exception when the context is unset. The metadata, version and receiver lookups catch
 * exceptions, including that one, and return null instead. observeLifecycle forwards a callback to
 * the tracker and returns its Disposable.
 */
package com.kakao.ad.common;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.kakao.ad.tracker.Disposable;
import com.kakao.ad.tracker.ForegroundTracker;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;

public final class AppContext {
    /**
     * Written by setAppLifecycleObserver and read in this class only by observeLifecycle, which
     * throws if it was never set.
     */
    public static ForegroundTracker appLifecycleObserver;
    public static final AppContext INSTANCE = new AppContext();
    @SuppressLint({"StaticFieldLeak"})
    public static Context context;

    private AppContext() {
    }

    public final void setContext(Context context) {
        Intrinsics.checkNotNullParameter(context, "<set-?>");
        AppContext.context = context;
    }

    public final void setAppLifecycleObserver(ForegroundTracker foregroundTracker) {
        Intrinsics.checkNotNullParameter(foregroundTracker, "<set-?>");
        appLifecycleObserver = foregroundTracker;
    }

    public final Context getContext() {
        Context context = AppContext.context;
        if (context != null) {
            return context;
        }
        // throwUninitializedPropertyAccessException always throws, so the throw null after it is
        // never reached and only gives the method an exit Java accepts.
        Intrinsics.throwUninitializedPropertyAccessException("context");
        throw null;
    }

    public final boolean hasPermission(String permission) {
        Intrinsics.checkNotNullParameter(permission, "permission");
        Context context = AppContext.context;
        if (context != null) {
            // checkCallingOrSelfPermission grants when either the calling process or this app
            // holds the permission.
            return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        }
        Intrinsics.throwUninitializedPropertyAccessException("context");
        throw null;
    }

    public final String getPackageName() {
        Context context = AppContext.context;
        if (context != null) {
            String packageName = context.getPackageName();
            Intrinsics.checkNotNullExpressionValue(packageName, "context.packageName");
            return packageName;
        }
        Intrinsics.throwUninitializedPropertyAccessException("context");
        throw null;
    }

    public final Bundle getMetaData() {
        Bundle bundle = null;
        try {
            Context context = AppContext.context;
            if (context == null) {
                Intrinsics.throwUninitializedPropertyAccessException("context");
                throw null;
            }
            // Falls back to the package manager when the cached ApplicationInfo has no metadata.
            Bundle metaData = context.getApplicationInfo().metaData;
            if (metaData != null) {
                bundle = metaData;
            } else {
                // Any lookup failure, such as the package not being found, is caught below and
                // leaves bundle null.
                bundle = context.getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
            }
        } catch (Exception ignored) {
            // metadata stays null when it can't be read
        }
        return bundle;
    }

    public final String getVersionName() {
        try {
            Context context = AppContext.context;
            if (context != null) {
                return context.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            }
            Intrinsics.throwUninitializedPropertyAccessException("context");
            throw null;
        } catch (Exception ignored) {
            return null;
        }
    }

    public final ActivityInfo getReceiverInfo(String receiverName, int flags) {
        Intrinsics.checkNotNullParameter(receiverName, "receiverName");
        try {
            Context context = AppContext.context;
            if (context != null) {
                // Looks up a receiver declared in this app's own package by class name; null comes
                // back when it is not declared or the context is unset.
                return context.getPackageManager().getReceiverInfo(new ComponentName(getPackageName(), receiverName), flags);
            }
            Intrinsics.throwUninitializedPropertyAccessException("context");
            throw null;
        } catch (Exception ignored) {
            return null;
        }
    }

    public final Disposable observeLifecycle(Function2<? super Disposable, ? super Boolean, Unit> onNext) {
        Intrinsics.checkNotNullParameter(onNext, "onNext");
        ForegroundTracker foregroundTracker = appLifecycleObserver;
        if (foregroundTracker != null) {
            // onNext is given the subscription's Disposable together with the Boolean the tracker
            // emits.
            return foregroundTracker.observe(onNext);
        }
        Intrinsics.throwUninitializedPropertyAccessException("appLifecycleObserver");
        throw null;
    }
}
