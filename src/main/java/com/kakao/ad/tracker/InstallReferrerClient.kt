package com.kakao.ad.tracker

import a7.s_2
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import com.kakao.ad.log.AdLogger
import com.kakao.ad.report.ErrorReporter
import com.kakao.ad.common.AppContext

internal class InstallReferrerClient private constructor(context: Context) {

    companion object {
        /**
         * Creates a new client for each fetch. The block gets the referrer, or null when the API
         * is not supported. For other failures it is never called.
         */
        fun fetchInstallReferrer(block: (String?) -> Unit) {
            InstallReferrerClient(AppContext.context).connect(block)
        }
    }

    private val client: f1.a_2 =
        f1.c_2(context.applicationContext ?: throw IllegalArgumentException("Please provide a valid Context."))

    private fun connect(block: (String?) -> Unit) {
        AdLogger.debug("Connect install referrer service.")
        val listener = object : f1.d_2 {

            // Always closes the connection at the end, whatever the code, so every setup outcome
            // releases the bound service.
            override fun onInstallReferrerSetupFinished(responseCode: Int) {
                AdLogger.debug("Install referrer service connection setup is finished. responseCode = $responseCode")

                when (responseCode) {
                    0 -> {
                        AdLogger.info("Install referrer service is connected.")

                        try {
                            if (client.b()) {
                                val response = client.a()

                                val referrer = response.a.getString("install_referrer")
                                AdLogger.info("Install referrer = $referrer")
                                block(referrer)
                            }
                        } catch (e: Exception) {
                            val error = RuntimeException("Failed to get install referrer.", e)
                            ErrorReporter.instance.report(error)
                        }
                    }
                    // The block is not called here, so referrerChecked stays false and the fetch
                    // runs again on a later launch.
                    1 -> {
                        AdLogger.warn("Install referrer service is unavailable.")
                    }
                    2 -> {
                        AdLogger.warn("Install referrer API is not supported.")
                        block(null)
                    }
                    else -> {
                        AdLogger.warn("Failed to connect install referrer service.")
                    }
                }

                AdLogger.debug("Disconnect install referrer service.")
                try {
                    // Close the client's service connection
                    val impl = client as f1.c_2
                    // The log on state 3 in connect() says a closed client can't be reused, so
                    // setting it makes later connects fail.
                    impl.a = 3
                    if (impl.d != null) {
                        s_2.f("Unbinding from service.")
                        impl.b.unbindService(impl.d)
                        impl.d = null
                    }
                    impl.c = null
                } catch (ignored: Exception) {
                }
            }

            override fun onInstallReferrerServiceDisconnected() {
                AdLogger.warn("Install referrer service is disconnected.")
            }
        }

        // Bind the client to the Play Store install referrer service
        val impl = client as f1.c_2
        // Reuses an already valid connection and goes straight to the success path.
        if (impl.b()) {
            s_2.f("Service connection is valid. No need to re-initialize.")
            listener.onInstallReferrerSetupFinished(0)
            return
        }
        when (impl.a) {
            1 -> {
                s_2.g("Client is already in the process of connecting to the service.")
                // Code 3 reaches the else branch of the listener, which only logs and does not
                // call the block.
                listener.onInstallReferrerSetupFinished(3)
            }
            3 -> {
                s_2.g("Client was already closed and can't be reused. Please create another instance.")
                listener.onInstallReferrerSetupFinished(3)
            }
            else -> {
                s_2.f("Starting install referrer service setup.")
                impl.d = f1.b_2(impl, listener)
                val intent = Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE")
                intent.component = ComponentName(
                    "com.android.vending",
                    "com.google.android.finsky.externalreferrer.GetInstallReferrerService"
                )
                val context = impl.b
                val services: List<ResolveInfo>? = context.packageManager.queryIntentServices(intent, 0)
                val serviceInfo = services?.firstOrNull()?.serviceInfo
                // No resolvable Play Store service means the API is reported as not supported.
                if (serviceInfo == null) {
                    impl.a = 0
                    s_2.f("Install Referrer service unavailable on device.")
                    listener.onInstallReferrerSetupFinished(2)
                    return
                }
                val compatible = "com.android.vending" == serviceInfo.packageName && serviceInfo.name != null &&
                    try {
                        // Version code 80837300 matches the logged minimum of 8.3.73. A missing
                        // package counts as incompatible.
                        context.packageManager.getPackageInfo("com.android.vending", 128).versionCode >= 80837300
                    } catch (e: PackageManager.NameNotFoundException) {
                        false
                    }
                if (!compatible) {
                    s_2.g("Play Store missing or incompatible. Version 8.3.73 or later required.")
                    impl.a = 0
                    listener.onInstallReferrerSetupFinished(2)
                    return
                }
                // On a successful bind, the result arrives later through the connection created
                // above, not from this call.
                if (context.bindService(Intent(intent), impl.d, 1)) {
                    s_2.f("Service was bonded successfully.")
                    return
                }
                s_2.g("Connection to service is blocked.")
                impl.a = 0
                listener.onInstallReferrerSetupFinished(1)
            }
        }
    }
}
