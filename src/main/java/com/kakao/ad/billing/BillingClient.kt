/*
 * Wraps a bound in-app billing service. Factory.connect creates a client, binds it, runs the
 * caller's block once the binder arrives, then unbinds whether the block returns or throws. The
 * service counts as available only when its interface class loads and some service matches the
 * bind intent. The service and serviceConnection fields hold the live binding. The query methods
 * read only service, so they give false or null outside the connected block; they turn Bundle
 * responses into SkuDetails and count a missing response code as success.
 */
package com.kakao.ad.billing

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import com.android.vending.billing.IInAppBillingService
import com.kakao.ad.log.AdLogger
import com.kakao.ad.report.ErrorReporter

class BillingClient private constructor(private val context: Context) {

    companion object Factory {

        /**
         * False if the interface class cannot be loaded. Otherwise true only when
         * queryIntentServices finds at least one match; a null or empty result counts as none.
         */
        @Suppress("DEPRECATION")
        fun isAvailable(context: Context): Boolean {
            try {
                Class.forName(IN_APP_BILLING_SERVICE_CONNECTION_CLASS)
                AdLogger.debug("In-app billing service class found")
            } catch (e: Throwable) {
                AdLogger.warn("In-app billing service class not found")
                return false
            }
            return context.packageManager.queryIntentServices(createIntent(), 0).let { result ->
                if (result == null || result.isEmpty()) {
                    AdLogger.warn("In-app billing service intent not matched")
                    false
                } else {
                    AdLogger.debug("In-app billing service intent matched")
                    true
                }
            }
        }

        /**
         * Setting the package makes the intent explicit, so only that package's service matches,
         * both in isAvailable and in bindService.
         */
        fun createIntent(): Intent {
            return Intent()
                .setPackage(SKU_PACKAGE_COM_VENDING)
                .setAction(IN_APP_BILLING_SERVICE_ACTION)
        }

        /**
         * onConnected runs only after onServiceConnected succeeds, and never if binding cannot
         * start. Its throwables are logged and reported, not propagated. unbind follows either
         * way, so the client must not be used after the block.
         */
        fun connect(context: Context, onConnected: (BillingClient) -> Unit) {
            val client = BillingClient(context).also { client ->
                client.connect {
                    try {
                        onConnected(client)
                    } catch (e: Throwable) {
                        AdLogger.warn("Unexpected Error while billing client is connecting :: $e")
                        ErrorReporter.getInstance().report(
                            RuntimeException("Unexpected Error while billing client is connecting :: $e", e)
                        )
                    }
                    client.unbind()
                }
            }
        }

        /**
         * Success code; getResponseCode also maps an absent code to it.
         */
        private const val RESPONSE_RESULT_OK = 0

        private const val BILLING_SUPPORTED_API_VERSION = 3

        private const val SKU_DETAILS_QUERY_API_VERSION = 3

        private const val RESPONSE_CODE = "RESPONSE_CODE"

        /**
         * Key for the requested ids in the getSkuDetails request Bundle.
         */
        private const val ITEM_ID_LIST = "ITEM_ID_LIST"

        /**
         * Key of the string list in the getSkuDetails response; each entry becomes one SkuDetails.
         */
        private const val RESPONSE_SKU_DETAILS_LIST = "DETAILS_LIST"

        const val RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA"

        const val SKU_TYPE_INAPP = "inapp"

        const val SKU_TYPE_SUBS = "subs"

        private const val SKU_PACKAGE_COM_VENDING = "com.android.vending"

        private const val IN_APP_BILLING_SERVICE_ACTION = "com.android.vending.billing.InAppBillingService.BIND"

        private const val IN_APP_BILLING_SERVICE_CONNECTION_CLASS = "com.android.vending.billing.IInAppBillingService"
    }

    /**
     * Non-null only from a successful onServiceConnected until unbind or disconnection.
     */
    private var service: IInAppBillingService? = null
    /**
     * Set before bindService so unbind can release a binding that is requested but not yet
     * connected.
     */
    private var serviceConnection: ServiceConnection? = null

    private fun clearConnection(internal: Boolean) {
        if (!internal) {
            service = null
            serviceConnection = null
        }
    }

    /**
     * Returns without binding, and without ever calling callback, when already connected or
     * unavailable. Otherwise callback runs later from onServiceConnected, and only if asInterface
     * yields an interface.
     */
    private fun connect(callback: () -> Unit) {
        when {
            isConnected() -> {
                AdLogger.warn("In-app billing service is already connected or connecting")
                return
            }
            !Factory.isAvailable(context) -> {
                AdLogger.warn("In-app billing service is not available")
                return
            }
        }
        Factory.createIntent().also { intent ->
            object : ServiceConnection {
                override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
                    try {
                        // Stored again because onServiceDisconnected clears it, and the system may
                        // deliver a binder again afterwards.
                        serviceConnection = this
                        service = IInAppBillingService.Stub.asInterface(binder)
                            ?: throw NullPointerException("In-app billing service interface is null")
                    } catch (e: Throwable) {
                        AdLogger.warn("In-app billing service connecting failed :: $e")
                        ErrorReporter.getInstance().report(
                            RuntimeException("In-app billing service connecting failed :: $e")
                        )
                        // Releases the binding and skips callback, so Factory.connect's block
                        // never runs.
                        unbind()
                        return
                    }
                    AdLogger.debug("In-app billing service connected")
                    callback()
                }

                override fun onServiceDisconnected(name: ComponentName?) {
                    AdLogger.warn("In-app billing service disconnected")
                    clearConnection(internal = false)
                }
            }.also { conn ->
                serviceConnection = conn
                try {
                    context.bindService(intent, conn, Context.BIND_AUTO_CREATE)
                } catch (e: Throwable) {
                    AdLogger.warn("In-app billing service binding failed :: $e")
                    ErrorReporter.getInstance().report(RuntimeException("In-app billing service binding failed :: $e"))
                    // Non-local return from connect, which skips the "connection started" log.
                    return
                }
            }
        }
        AdLogger.debug("In-app billing service connection started")
    }

    /**
     * Does nothing when no connection is held. A failing unbindService is reported, and both
     * fields are still cleared so a later connect starts afresh.
     */
    private fun unbind() {
        serviceConnection?.also { connection ->
            try {
                context.unbindService(connection)
            } catch (e: Throwable) {
                AdLogger.warn("In-app billing service unbinding failed :: $e")
                ErrorReporter.getInstance().report(RuntimeException("In-app billing service unbinding failed :: $e"))
            }
            AdLogger.debug("In-app billing service connection finished")
            clearConnection(internal = false)
        }
    }

    /**
     * True only for the success code; false when not connected or when the remote call throws.
     */
    fun isBillingSupported(skuType: String): Boolean {
        val inAppBillingService = service
        if (inAppBillingService == null) {
            AdLogger.warn("In-app billing service is not connected")
            return false
        }
        var responseCode: Int? = null
        try {
            responseCode = inAppBillingService.isBillingSupported(
                BILLING_SUPPORTED_API_VERSION, context.packageName, skuType
            )
        } catch (e: Throwable) {
            AdLogger.warn("Billing supported query failed :: skuType = $skuType, error = $e")
            return false
        }
        AdLogger.debug("Billing supported query finished :: skuType = $skuType, responseCode = $responseCode")
        return responseCode == RESPONSE_RESULT_OK
    }

    /**
     * Null when not connected, when the call throws or returns no Bundle, when the code is not
     * success, or when the list is absent. An empty list stays empty.
     */
    fun querySkuDetails(skuType: String, skuIds: ArrayList<String>): List<SkuDetails>? {
        val inAppBillingService = service
        if (inAppBillingService == null) {
            AdLogger.warn("In-app billing service is not connected")
            return null
        }
        var querySkus: Bundle? = null
        try {
            val skuIdsBundle = Bundle().also { bd ->
                bd.putStringArrayList(ITEM_ID_LIST, skuIds)
            }
            querySkus = inAppBillingService.getSkuDetails(
                SKU_DETAILS_QUERY_API_VERSION, context.packageName, skuType, skuIdsBundle
            ).let { response ->
                response ?: throw NullPointerException("Response is null")
            }
        } catch (e: Throwable) {
            AdLogger.warn("SkuDetails query failed :: skuType = $skuType, skuIds = $skuIds, error = $e")
            return null
        }
        // getResponseCode can throw here, outside the try. Inside Factory.connect's block that
        // exception is caught and reported.
        val responseCode = querySkus?.getResponseCode()
        val skuDetails = querySkus?.getStringArrayList(RESPONSE_SKU_DETAILS_LIST)
        AdLogger.debug("SkuDetails query finished :: skuType = $skuType, skuIds = $skuIds, responseCode = $responseCode")
        return if (responseCode == RESPONSE_RESULT_OK) {
            skuDetails?.map { details -> SkuDetails(details) }
        } else null
    }

    /**
     * For skuId "a" it requests ["a"] and returns element 0, or null when the query fails or
     * returns nothing.
     */
    fun querySkuDetail(skuType: String, skuId: String): SkuDetails? {
        return querySkuDetails(skuType, ArrayList<String>().also { ids -> ids.add(skuId) })?.getOrNull(0)
    }

    /**
     * Long is narrowed with toInt, so 5L gives 5 but values beyond the Int range wrap. Any other
     * type is logged and thrown.
     */
    private fun Bundle.getResponseCode(): Int {
        return when (val code = get(RESPONSE_CODE)) {
            null -> RESPONSE_RESULT_OK
            is Int -> code
            is Long -> code.toInt()
            else -> {
                val errorMessage = "Bundle response code is unexpected :: ${code.javaClass.name}"
                AdLogger.debug(errorMessage)
                throw RuntimeException("Unexpected type for bundle response code: ${code.javaClass.name}")
            }
        }
    }

    private fun isConnected(): Boolean {
        return service != null && serviceConnection != null
    }
}
