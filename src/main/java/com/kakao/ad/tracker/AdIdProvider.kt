/*
 * Supplies the advertising ID and the limit-ad-tracking flag to a callback. It reuses values
 * stored in Prefs when they were refreshed less than five minutes ago. A refresh queries Google
 * Play services on a background thread, then stores the time and any result on the main thread and
 * releases a latch. A second background task waits up to five seconds on that latch and then
 * reports whatever Prefs holds, on the main thread. The callback always reads from Prefs, so a
 * failed lookup yields the earlier values, or null and true if nothing was ever stored.
 */
package com.kakao.ad.tracker

import android.content.Context
import android.os.RemoteException
import com.kakao.ad.common.Prefs.INSTANCE as Prefs
import com.kakao.ad.common.ThreadUtils.INSTANCE as ThreadUtils
import com.kakao.ad.log.AdLogger
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.kakao.ad.report.ErrorReporter
import java.io.IOException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

internal object AdIdProvider {

    fun fetchAdId(context: Context, callback: (adId: String?, limited: Boolean) -> Unit) {
        val delta = System.currentTimeMillis() - readCachedTime()
        // A negative delta means the clock moved backward, and that also forces a refresh.
        // Example: a value cached 100 s ago gives delta 100000, which is within 300000, so the
        // stored values are used; with no stored time, delta is the whole epoch time and a refresh
        // runs.
        if (0L > delta || 5 * 60 * 1000L < delta) {
            fetchAdIdInternal(context, callback)
        } else {
            callback(readAdid(), readLimited())
        }
    }

    private fun fetchAdIdInternal(context: Context, callback: (adId: String?, limited: Boolean) -> Unit) {
        val latch = CountDownLatch(1)
        ThreadUtils.runInBackground {
            var advertisingIdInfo: AdvertisingIdClient.Info? = null
            try {
                advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
            } catch (e: ClassNotFoundException) {
                AdLogger.warn("Failed to get advertising id: Could not find Google Play services API class.")
            } catch (e: Throwable) {
                if (e.isPlayServicesUnavailable()) {
                    AdLogger.warn("Failed to get advertising id: Google Play services is not available.")
                } else {
                    AdLogger.warn("Failed to get advertising id: $e")
                    // IO, remote and timeout failures are only logged; any other failure is also
                    // sent to ErrorReporter.
                    if (!e.isRetryableException()) {
                        ErrorReporter.getInstance().log(RuntimeException("Failed to get advertising id", e))
                    }
                }
            }
            ThreadUtils.runOnMainThread {
                // The time is written even when the lookup failed, so a failure is not retried
                // until five minutes have passed.
                writeCachedTime(System.currentTimeMillis())
                advertisingIdInfo?.let {
                    writeAdid(it.id)
                    writeLimited(it.isLimitAdTrackingEnabled)
                }
                latch.countDown()
            }
        }
        ThreadUtils.runInBackground {
            // The await result is ignored: after five seconds the callback runs with whatever is
            // stored, and a write posted later still updates Prefs for the next call.
            latch.await(5L, TimeUnit.SECONDS)
            ThreadUtils.runOnMainThread { callback(readAdid(), readLimited()) }
        }
    }

    private fun readAdid(): String? {
        return Prefs.getString("kakao_ad_tracker_adid", null)
    }

    private fun writeAdid(adid: String?) {
        Prefs.putString("kakao_ad_tracker_adid", adid)
    }

    private fun readLimited(): Boolean {
        // Defaults to true, so an unknown state counts as limited.
        return Prefs.getBoolean("kakao_ad_tracker_limited", true)
    }

    private fun writeLimited(limited: Boolean) {
        Prefs.putBoolean("kakao_ad_tracker_limited", limited)
    }

    private fun readCachedTime(): Long {
        return Prefs.getLong("kakao_ad_tracker_cached_time", 0L)
    }

    private fun writeCachedTime(time: Long) {
        Prefs.putLong("kakao_ad_tracker_cached_time", time)
    }

    private fun Throwable.isRetryableException(): Boolean {
        return this is IOException || this is RemoteException || this is TimeoutException
    }

    /**
     * Returns false instead of throwing when the exception class cannot be loaded, so the caller
     * falls through to the generic warning.
     */
    private fun Throwable.isPlayServicesUnavailable(): Boolean {
        return try {
            // Touching the class fails here when the Play services library is missing
            GooglePlayServicesNotAvailableException::class.java
            this is GooglePlayServicesNotAvailableException
        } catch (ignored: Throwable) {
            false
        }
    }
}
