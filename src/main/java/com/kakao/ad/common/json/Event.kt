package com.kakao.ad.common.json

import java.util.Currency

/**
 * Base of the tracked events; a tracker reports an event under its class's simple name, with its
 * fields as the params.
 */
open class Event

class AppInstall : Event()

class AppLaunch : Event()

class InAppPurchase : Event() {
    /**
     * Field names are the JSON keys, so renaming one changes the payload sent.
     */
    var total_quantity: Int? = null
    var total_price: Double? = null
    var currency: Currency? = null
    var products: List<Product>? = null
}

class Product {
    var name: String? = null
    var quantity: Int? = null
    var price: Double? = null
}
