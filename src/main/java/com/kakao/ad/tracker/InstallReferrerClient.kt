/*
 * Fetches the install referrer string from the Play install referrer library for a one-shot
 * caller. Each fetchInstallReferrer call builds a new client on the application context and starts
 * a service connection. The setup callback reads the referrer, passes it to the block and then
 * ends the connection. The block gets the referrer when setup succeeds and the client is ready,
 * and null when the API is not supported. It is not called when the service is unavailable, for
 * any other code, when the client is not ready, or when reading throws. Callers must therefore
 * treat a missing callback as "try later".
 */
package com.kakao.ad.tracker

import android.content.Context
import com.android.installreferrer.api.InstallReferrerStateListener
import com.android.installreferrer.api.InstallReferrerClient as PlayInstallReferrerClient
import com.kakao.ad.log.AdLogger
import com.kakao.ad.report.ErrorReporter
import com.kakao.ad.common.AppContext

internal class InstallReferrerClient private constructor(context: Context) {

    companion object {
        fun fetchInstallReferrer(block: (String?) -> Unit) {
            InstallReferrerClient(AppContext.context).connect(block)
        }
    }

    /**
     * Construction throws IllegalArgumentException when the context has no application context.
     */
    private val client: PlayInstallReferrerClient =
        PlayInstallReferrerClient.newBuilder(context.applicationContext ?: throw IllegalArgumentException("Please provide a valid Context.")).build()

    private fun connect(block: (String?) -> Unit) {
        AdLogger.debug("Connect install referrer service.")
        val listener = object : InstallReferrerStateListener {

            override fun onInstallReferrerSetupFinished(responseCode: Int) {
                AdLogger.debug("Install referrer service connection setup is finished. responseCode = $responseCode")

                // The branches follow their log messages. Only the "not supported" case calls the
                // block with null, which lets the caller record the check as done and stop asking.
                when (responseCode) {
                    0 -> {
                        AdLogger.info("Install referrer service is connected.")

                        try {
                            if (client.isReady) {
                                val response = client.installReferrer

                                val referrer = response.installReferrer
                                AdLogger.info("Install referrer = $referrer")
                                block(referrer)
                            }
                        } catch (e: Exception) {
                            val error = RuntimeException("Failed to get install referrer.", e)
                            ErrorReporter.getInstance().report(error)
                        }
                    }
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

                // The connection is ended after every setup result, whatever the outcome, so each
                // client serves a single fetch.
                AdLogger.debug("Disconnect install referrer service.")
                try {
                    // Close the client's service connection
                    client.endConnection()
                } catch (ignored: Exception) {
                }
            }

            // A disconnect is only logged. There is no reconnect, and the block is not called.
            override fun onInstallReferrerServiceDisconnected() {
                AdLogger.warn("Install referrer service is disconnected.")
            }
        }

        // Bind the client to the Play Store install referrer service
        client.startConnection(listener)
    }
}
