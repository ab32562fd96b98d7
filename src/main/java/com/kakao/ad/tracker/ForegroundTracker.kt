/*
 * Derives an app-wide started state from activity lifecycle callbacks by counting started and
 * resumed activities. Going to the foreground is reported at once. Going to the background waits
 * until 700 ms after the last pause, so moving between activities, where one pauses before the
 * next resumes, causes no false flip. Callers receive only the started state, through observe, and
 * each observer is called only when its value changes.
 */
package com.kakao.ad.tracker

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import java.util.concurrent.CopyOnWriteArrayList

internal class ForegroundTracker private constructor(application: Application) {

    private var started = false
    private var resumed = false
    private var startedCount = 0
    private var resumedCount = 0
    private val startedObservers = CopyOnWriteArrayList<ForegroundObserver>()
    private val resumedObservers = CopyOnWriteArrayList<ForegroundObserver>()

    private val mainHandler = Handler(Looper.getMainLooper())
    private val delayForStopped = 700L
    /**
     * Clears resumed first, because notifyStartedChange only clears started while resumed is
     * false.
     */
    private val stopCheck = object : Runnable {
        override fun run() {
            notifyResumedChange()
            notifyStartedChange()
        }
    }

    init {
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityDestroyed(activity: Activity) {}
            override fun onActivityStarted(activity: Activity) { incrementStarted() }
            override fun onActivityStopped(activity: Activity) { decrementStarted() }
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityResumed(activity: Activity) { incrementResumed() }
            override fun onActivityPaused(activity: Activity) { decrementResumed() }
        })
    }

    private fun incrementStarted() {
        // Fires only on the first start; !started skips the event if started is still true because
        // a stop check is pending.
        if (++startedCount == 1 && !started) {
            started = true
            startedObservers.forEach { it.emitIfChanged(true) }
        }
    }

    private fun decrementStarted() {
        // While resumed is still true during the delay this does nothing, and the pending
        // stopCheck reports the stop later.
        startedCount--
        notifyStartedChange()
    }

    private fun incrementResumed() {
        if (++resumedCount == 1) {
            // 지연 시간 내에 onResumed 이벤트가 발생한 경우, 따로 값을 변화시킬 필요가 없음
            if (!resumed) {
                resumed = true
                resumedObservers.forEach { it.emitIfChanged(true) }
            } else {
                // Cancels the pending stopCheck. Example: A pauses (0 resumed, check posted), B
                // starts and resumes (check removed), A stops (1 started); observers see nothing.
                mainHandler.removeCallbacks(stopCheck)
            }
        }
    }

    private fun decrementResumed() {
        val count = --resumedCount
        if (count == 0) {
            mainHandler.postDelayed(stopCheck, delayForStopped)
        }
    }

    private fun notifyResumedChange() {
        if (resumedCount == 0) {
            resumed = false
            resumedObservers.forEach { it.emitIfChanged(false) }
        }
    }

    private fun notifyStartedChange() {
        if (startedCount == 0 && !resumed) {
            started = false
            startedObservers.forEach { it.emitIfChanged(false) }
        }
    }

    fun observe(onNext: (Disposable, Boolean) -> Unit): Disposable {
        val observer = ForegroundObserver(onNext) { startedObservers.remove(it) }
        // The new observer gets the current state at once; if it disposes itself during that call,
        // it is never registered.
        observer.emitValue(started)
        if (!observer.isDisposed()) {
            startedObservers.add(observer)
        }
        return observer
    }

    companion object {
        fun create(context: Context): ForegroundTracker {
            // Needs a context whose applicationContext is an Application, or the cast throws.
            return ForegroundTracker(context.applicationContext as Application)
        }
    }

    class ForegroundObserver(
        private val downstream: (Disposable, Boolean) -> Unit,
        private val onDisposed: (ForegroundObserver) -> Unit
    ) : Disposable {
        private var disposed: Boolean = false
        /**
         * emitIfChanged compares against this value to suppress repeats; observe sets it through
         * emitValue.
         */
        private var lastValue: Boolean = false

        override fun dispose() {
            if (!disposed) {
                disposed = true
                // Removes the observer from startedObservers; CopyOnWriteArrayList allows this
                // even inside a forEach over that list.
                onDisposed(this)
            }
        }

        override fun isDisposed(): Boolean {
            return disposed
        }

        fun emitValue(value: Boolean) {
            lastValue = value
            downstream(this, value)
        }

        fun emitIfChanged(value: Boolean) {
            if (!disposed && lastValue != value) {
                lastValue = value
                downstream(this, value)
            }
        }
    }

}
