/*
 * Dispatches Kotlin blocks either to the main thread or to a shared background pool. The main
 * thread, a Handler on its Looper and AsyncTask's thread-pool executor are captured once in the
 * static initializer. The run methods compare the current thread with the main thread to choose
 * between calling the block inline and wrapping it in BlockRunnable to hand it off.
 */
package com.kakao.ad.common;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class ThreadUtils {
    private static final Executor backgroundExecutor;
    public static final ThreadUtils INSTANCE = new ThreadUtils();
    private static final Handler mainHandler;
    private static final Thread mainThread;

    static {
        Looper mainLooper = Looper.getMainLooper();
        Intrinsics.checkNotNullExpressionValue(mainLooper, "Looper.getMainLooper()");
        mainThread = mainLooper.getThread();
        mainHandler = new Handler(Looper.getMainLooper());
        Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;
        Intrinsics.checkNotNullExpressionValue(executor, "AsyncTask.THREAD_POOL_EXECUTOR");
        backgroundExecutor = executor;
    }

    private ThreadUtils() {
    }

    public final boolean isMainThread() {
        return Intrinsics.areEqual(Thread.currentThread(), mainThread);
    }

    public final boolean isNotMainThread() {
        return !Intrinsics.areEqual(Thread.currentThread(), mainThread);
    }

    public final void runOnMainThread(Function0 block) {
        Intrinsics.checkNotNullParameter(block, "block");
        // On the main thread the block runs synchronously and finishes before this returns;
        // otherwise it is only queued and runs later.
        if (isMainThread()) {
            block.invoke();
        } else {
            mainHandler.post(new BlockRunnable(block));
        }
    }

    public final void runInBackground(Function0 block) {
        Intrinsics.checkNotNullParameter(block, "block");
        // Always queues, even when already off the main thread, unlike runOffMainThread.
        backgroundExecutor.execute(new BlockRunnable(block));
    }

    public final void runOffMainThread(Function0 block) {
        Intrinsics.checkNotNullParameter(block, "block");
        // Called from any non-main thread, the block runs inline on that caller's thread.
        if (isNotMainThread()) {
            block.invoke();
        } else {
            backgroundExecutor.execute(new BlockRunnable(block));
        }
    }
}
