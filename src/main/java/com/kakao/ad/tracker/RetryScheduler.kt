/*
 * Runs queue retries on the main looper. retryNow clears the pending flag and posts an immediate
 * retry. scheduleRetry sets the flag. On each flag change, probeTask subscribes to network state
 * while a retry is pending and disposes the subscription otherwise. While subscribed, an
 * offline-to-online change posts a retry after 5000 ms, and going offline cancels it.
 */
package com.kakao.ad.tracker

import android.os.Handler
import android.os.Looper
import com.kakao.ad.common.NetworkUtils
import java.util.concurrent.atomic.AtomicBoolean

internal class RetryScheduler(
    private val onRetry: () -> Unit
) {
    private val retryInterval = 5000L
    private val handler = Handler(Looper.getMainLooper())
    private val retryTask = Runnable(onRetry)
    private val retryScheduled = AtomicBoolean(false)
    private val probeTask = Runnable {
        if (!retryScheduled.get()) {
            subscription?.dispose()
            subscription = null
        } else if (subscription == null) {
            // online is reset before subscribing, so the first online report after subscribing
            // counts as a change and schedules a retry.
            online = false
            subscription = NetworkUtils.onStateChanged { _, online ->
                if (this@RetryScheduler.online != online) {
                    this@RetryScheduler.online = online
                    if (online) {
                        handler.removeCallbacks(retryTask)
                        handler.postDelayed(retryTask, retryInterval)
                    } else {
                        handler.removeCallbacks(retryTask)
                    }
                }
            }
        }
    }
    private var subscription: Disposable? = null
    private var online: Boolean = false

    fun retryNow() {
        // compareAndSet posts probeTask only on an actual flag change. For example, two failures
        // in a row post one probe.
        if (retryScheduled.compareAndSet(true, false)) {
            handler.post(probeTask)
        }
        handler.removeCallbacks(retryTask) // a delayed retry still queued is replaced by this one
        handler.post(retryTask) // retry immediately
    }

    fun scheduleRetry() {
        if (retryScheduled.compareAndSet(false, true)) {
            handler.post(probeTask)
        }
    }
}
