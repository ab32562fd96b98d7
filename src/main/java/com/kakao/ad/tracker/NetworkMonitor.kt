/*
 * Tracks network connectivity for any number of observers. observe adds a Subscription and calls
 * updateRegistration, which subscribes to the AppContext lifecycle on the first observer and tears
 * everything down when the last one leaves. Each lifecycle change sets forced and re-runs
 * updateRegistration, which registers or unregisters the receiver and then recomputes the state.
 * The value reported is true only while the receiver is registered and NetworkUtils reports
 * connected.
 */
package com.kakao.ad.tracker

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import com.kakao.ad.common.AppContext.INSTANCE as AppContext
import com.kakao.ad.common.NetworkUtils
import com.kakao.ad.report.ErrorReporter
import java.util.concurrent.CopyOnWriteArrayList

internal class NetworkMonitor {

    class Subscription(
        private val downstream: (upstream: Disposable, value: Boolean) -> Unit,
        private val onDisposed: (sub: Subscription) -> Unit
    ) : Disposable {
        private var lastValue: Boolean = false
        private var disposed: Boolean = false

        override fun dispose() {
            if (disposed) return
            disposed = true
            onDisposed(this)
        }

        override fun isDisposed(): Boolean {
            return disposed
        }

        /**
         * Passes only values that differ from the last one this subscription saw. For example,
         * after emit(false), emitIfChanged(false) is dropped and emitIfChanged(true) passes;
         * disposal stops delivery.
         */
        fun emitIfChanged(value: Boolean) {
            if (!disposed && lastValue != value) {
                lastValue = value
                downstream(this, value)
            }
        }

        /**
         * Delivers unconditionally and ignores disposal; observe uses it for the initial value.
         */
        fun emit(value: Boolean) {
            lastValue = value
            downstream(this, value)
        }
    }

    /**
     * Copy-on-write so a downstream can dispose, removing itself, while notifyObservers iterates.
     */
    private val observers = CopyOnWriteArrayList<Subscription>()
    private var connectionSubscription: Disposable? = null
    private var receiverRegistered = false
    private var connected = false
    private var forced = false
    private var started = false

    private val receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            notifyObservers()
        }
    }

    private fun notifyObservers() {
        // Reported as disconnected whenever the receiver is not registered.
        val connected = receiverRegistered && NetworkUtils.isConnected()
        if (this.connected != connected) {
            this.connected = connected
            observers.forEach { it.emitIfChanged(connected) }
        }
    }

    private fun registerReceiver() {
        if (!receiverRegistered) {
            receiverRegistered = true
            AppContext.getContext().registerReceiver(
                receiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
            )
        }
    }

    // Emits the current state right away, then again on every change until disposed.
    fun observe(onNext: (d: Disposable, value: Boolean) -> Unit): Disposable {
        return Subscription(
            downstream = onNext,
            onDisposed = {
                observers.remove(it)
                updateRegistration()
            }
        ).also { sub ->
            sub.emit(receiverRegistered && connected)
            // The initial emit may dispose the subscription through its Disposable argument; it is
            // then never added.
            if (!sub.isDisposed()) {
                observers.add(sub)
                updateRegistration()
            }
        }
    }

    /**
     * started keeps the lifecycle subscription from being made twice. notifyObservers runs after
     * the receiver follows forced, so observers see the state that registration implies.
     */
    private fun updateRegistration() {
        if (observers.isEmpty()) {
            unregisterReceiver()
            connectionSubscription?.dispose()
            connectionSubscription = null
            started = false
            forced = false
        } else {
            if (!started) {
                started = true
                connectionSubscription.let {
                    if (it == null || it.isDisposed()) {
                        connectionSubscription = AppContext.observeLifecycle { _, foreground ->
                            forced = foreground
                            updateRegistration()
                        }
                    }
                }
            }
            if (forced) registerReceiver()
            else unregisterReceiver()
            notifyObservers()
        }
    }

    private fun unregisterReceiver() {
        if (receiverRegistered) {
            receiverRegistered = false
            // The flag is cleared before the call, so a failed unregister is reported once and not
            // retried.
            try {
                AppContext.getContext().unregisterReceiver(receiver)
            } catch (e: Exception) {
                ErrorReporter.getInstance().report(
                    RuntimeException("Failed to unregister Wi-Fi state receiver.", e)
                )
            }
        }
    }
}
