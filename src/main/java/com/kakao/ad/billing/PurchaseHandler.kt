/*
 * Turns a completed purchase into an InAppPurchase report. The purchase data string is parsed,
 * then a billing client looks up its product id, first as an in-app item and, if that yields
 * nothing, as a subscription. The callback runs at most once, with quantity 1, the price converted
 * from micros and the currency when its code parses. An empty id, unsupported billing or failed
 * lookups end without calling it.
 */
package com.kakao.ad.billing

import android.content.Context
import android.content.Intent
import com.kakao.ad.common.json.InAppPurchase
import com.kakao.ad.common.json.Product
import com.kakao.ad.log.AdLogger
import com.kakao.ad.report.ErrorReporter
import java.util.Currency

object PurchaseHandler {

    /**
     * Missing and empty extras are treated alike and only logged.
     */
    fun handleResult(context: Context, resultData: Intent, callback: (InAppPurchase) -> Unit) {
        resultData.getStringExtra(BillingClient.RESPONSE_INAPP_PURCHASE_DATA)
            ?.let { if (it.isNotEmpty()) it else null }
            ?.also { purchase(context, it, callback) }
            ?: AdLogger.warn("Purchase data is empty")
    }

    fun purchase(context: Context, purchaseData: String, callback: (InAppPurchase) -> Unit) {
        queryPurchase(context, Purchase(purchaseData), callback)
    }

    private fun queryPurchase(context: Context, purchase: Purchase, callback: (InAppPurchase) -> Unit) {
        val productId = purchase.productId
        if (productId.isEmpty()) {
            AdLogger.warn("Sku ID is empty :: $purchase")
            return
        }
        BillingClient.connect(context) { client ->
            if (!client.isBillingSupported(BillingClient.SKU_TYPE_INAPP)) {
                AdLogger.info("In-app billing is not supported")
                return@connect
            }
            // A found in-app item ends the lookup here, so the subscription check runs only when
            // the in-app query returns null.
            client.querySkuDetail(BillingClient.SKU_TYPE_INAPP, productId)?.let {
                callback(it.toInAppPurchase())
                return@connect
            }
            if (!client.isBillingSupported(BillingClient.SKU_TYPE_SUBS)) {
                AdLogger.info("Subscription is not supported")
                return@connect
            }
            client.querySkuDetail(BillingClient.SKU_TYPE_SUBS, productId)?.also { callback(it.toInAppPurchase()) }
        }
    }

    private fun SkuDetails.toInAppPurchase(): InAppPurchase {
        return InAppPurchase().also { purchase ->
            purchase.total_quantity = 1
            // The price is given in micro-units.
            purchase.total_price = priceAmountMicros / 1000000.0
            // An empty code gives null without calling parseCurrency; an unparseable code also
            // ends as null, through parseCurrency.
            purchase.currency = priceCurrencyCode.let { if (it.isNotEmpty()) it else null }?.let { parseCurrency(it) }
            purchase.products = ArrayList<Product>().also { products ->
                products.add(Product().also { product ->
                    product.name = title
                    product.quantity = 1
                    product.price = purchase.total_price!!
                })
            }
        }
    }

    /**
     * Currency.getInstance throws for codes that are not ISO 4217. That is reported and null is
     * returned, so the purchase is still delivered without a currency.
     */
    private fun parseCurrency(currencyCode: String): Currency? {
        return try {
            Currency.getInstance(currencyCode)
        } catch (e: Exception) {
            val error = "Failed to convert to the \"Currency\""
            AdLogger.warn(error, e)
            ErrorReporter.getInstance().report(RuntimeException(error, e))
            null
        }
    }
}
