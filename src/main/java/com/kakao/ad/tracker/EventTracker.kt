/*
 * Turns app events into Tracker records and passes them to one EventSender shared by every
 * tracker. Each record carries the app identity, SDK info, device state, advertising ID and, when
 * known, the install referrer. On construction the tracker watches the app lifecycle. On the first
 * callback it sends an install event if the persisted flag is unset, then a launch event. It also
 * fetches the install referrer once and stores it in Prefs, so later events carry it as the page
 * ref_url. Purchase results go through PurchaseHandler, which is given sendEvent to emit its
 * events through the same track path.
 */
package com.kakao.ad.tracker

import android.content.Intent
import android.net.ConnectivityManager
import com.kakao.ad.billing.PurchaseHandler
import com.kakao.ad.common.json.AppInstall
import com.kakao.ad.common.json.AppLaunch
import com.kakao.ad.common.json.Device
import com.kakao.ad.common.json.Event
import com.kakao.ad.common.json.Page
import com.kakao.ad.common.json.Sdk
import com.kakao.ad.common.json.Site
import com.kakao.ad.common.json.Tracker
import com.kakao.ad.common.AppContext.INSTANCE as AppContext
import com.kakao.ad.common.NetworkUtils
import com.kakao.ad.common.Prefs.INSTANCE as Prefs

class EventTracker(private val trackId: String) {

    private val appId = AppContext.packageName
    private val appVersion = AppContext.versionName?.takeUnless { it.isBlank() } ?: "UNKNOWN"
    private val sender = eventSender

    init {
        // The tracker acts only when first is true and disposes the observer there, so this
        // observer does not repeat the install and launch sequence.
        AppContext.observeLifecycle { observer, first ->
            if (first) {
                observer.dispose()
                // The flag is persisted and set before the event is sent. AppInstall is therefore
                // sent only while no earlier run has stored the flag.
                if (!installed) {
                    installed = true
                    sendEvent(AppInstall())
                }
                sendEvent(AppLaunch())
                // referrerChecked is set only inside the callback. When the fetch never calls back
                // (service unavailable, client not ready, or an exception), the next first-launch
                // callback tries again. Because the referrer arrives asynchronously, events
                // tracked before then have no page.
                if (!referrerChecked) {
                    InstallReferrerClient.fetchInstallReferrer { referrer ->
                        installReferrer = referrer
                        referrerChecked = true
                    }
                }
            }
        }
    }

    fun track(event: Event) {
        // The record is built inside the ad ID callback, so device, network and referrer values
        // are read when that callback runs.
        AdIdProvider.fetchAdId(getContext()) { adId, limitAdTracking ->
            val tracker = Tracker().apply {
                track_id = trackId
                site = Site().apply {
                    identifier = appId
                    app_version = appVersion
                }
                sdk = Sdk().apply {
                    type = "AA"
                    version = "0.3.9"
                }
                device = Device().also { device ->
                    if (limitAdTracking) {
                        ad_id = null
                        device.dnt = "Y"
                    } else {
                        ad_id = adId ?: "00000000-0000-0000-0000-000000000000"
                        device.dnt = "N"
                    }
                    device.carrier = NetworkUtils.carrierName()?.takeUnless { it.isBlank() } ?: "UNKNOWN"
                    // Any mobile connection is reported as "3G". No network gives "OFFLINE", and
                    // every other type gives "UNKNOWN".
                    device.network = when (NetworkUtils.networkType()) {
                        null -> "OFFLINE"
                        ConnectivityManager.TYPE_WIFI -> "WIFI"
                        ConnectivityManager.TYPE_MOBILE -> "3G"
                        else -> "UNKNOWN"
                    }
                }
                // The event code is the event's class simple name, for example "AppLaunch", so
                // renaming an event class changes the code that is sent.
                event_code = event::class.java.simpleName
                params = event
                // A null or blank referrer leaves page unset.
                installReferrer?.also {
                    if (it.isNotBlank()) {
                        page = Page().apply {
                            ref_url = it
                        }
                    }
                }
            }
            sender.track(tracker)
        }
    }

    fun trackPurchaseIntent(resultData: Intent) {
        PurchaseHandler.handleResult(getContext(), resultData, ::sendEvent)
    }

    fun trackPurchaseData(resultData: String) {
        PurchaseHandler.purchase(getContext(), resultData, ::sendEvent)
    }

    private fun sendEvent(event: Event) {
        track(event)
    }

    private fun getContext() = AppContext.context

    companion object {

        // One sender for every tracker: each EventSender owns a disk queue over the same journal.
        private val eventSender by lazy { EventSender() }

        internal var installReferrer: String?
            get() = Prefs.getString("kakao-ad-tracker-install-referrer", null)
            set(value) = Prefs.putString("kakao-ad-tracker-install-referrer", value)

        // Flags are stored as "Y" when set and removed otherwise
        internal var installed: Boolean
            get() = Prefs.getString("kakao-ad-tracker-installed", null) == "Y"
            set(value) = Prefs.putString("kakao-ad-tracker-installed", if (value) "Y" else null)

        internal var referrerChecked: Boolean
            get() = Prefs.getString("kakao-ad-tracker-install-referrer-checked", null) == "Y"
            set(value) = Prefs.putString("kakao-ad-tracker-install-referrer-checked", if (value) "Y" else null)
    }
}
