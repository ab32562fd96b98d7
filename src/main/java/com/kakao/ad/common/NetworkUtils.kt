package com.kakao.ad.common

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.telephony.TelephonyManager
import com.kakao.ad.common.AppContext.INSTANCE as AppContext
import com.kakao.ad.tracker.Disposable
import com.kakao.ad.tracker.NetworkMonitor

/**
 * Reads the device's network state; every connectivity subscription shares one NetworkMonitor.
 */
@Suppress("DEPRECATION")
internal object NetworkUtils {
    /**
     * Made on the first subscription. Lazy's default lock builds it once, even across threads.
     */
    private val monitor by lazy { NetworkMonitor() }

    /**
     * Null when the device has no telephony service.
     */
    fun carrierName(): String? =
        (AppContext.context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)?.networkOperatorName

    // The ConnectivityManager type of the active connected network, or null when offline.
    fun networkType(): Int? = activeNetwork()?.type

    fun isConnected(): Boolean = activeNetwork() != null

    fun onStateChanged(block: (Disposable, Boolean) -> Unit): Disposable = monitor.observe(block)

    /**
     * A network that exists but is not connected counts as offline, so isConnected is false.
     */
    private fun activeNetwork(): NetworkInfo? =
        (AppContext.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
            .activeNetworkInfo?.takeIf { it.isConnected }
}
