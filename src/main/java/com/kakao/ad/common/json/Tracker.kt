package com.kakao.ad.common.json

import java.lang.reflect.Modifier
import java.util.Currency
import org.json.JSONArray
import org.json.JSONObject

/**
 * The payload sent for one event. Field names are the JSON keys; toJson writes every field that is
 * set, nested objects as objects, lists as arrays and a currency as its code.
 */
class Tracker {
    /**
     * Names stay in snake case because toJson writes them unchanged as keys.
     */
    var track_id: String? = null
    var site: Site? = null
    var sdk: Sdk? = null
    var device: Device? = null
    var event_code: String? = null
    var params: Event? = null
    var page: Page? = null
    var ad_id: String? = null

    fun toJson(): JSONObject = jsonObjectOf(this)
}

class Site {
    var identifier: String? = null
    var app_version: String? = null
}

class Sdk {
    var type: String? = null
    var version: String? = null
}

class Device {
    var dnt: String? = null
    var carrier: String? = null
    var network: String? = null
}

class Page {
    var ref_url: String? = null
}

private fun jsonObjectOf(value: Any): JSONObject {
    val json = JSONObject()
    var type: Class<*>? = value.javaClass
    while (type != null && type != Any::class.java) {
        for (field in type.declaredFields) {
            // Static and synthetic fields hold no payload data.
            if (Modifier.isStatic(field.modifiers) || field.isSynthetic) continue
            // Lets get read the private backing fields of the properties.
            field.isAccessible = true
            // Null fields are left out rather than written as JSON null.
            field.get(value)?.let { json.put(field.name, jsonValueOf(it)) }
        }
        // Superclass fields go in too. One with a subclass field's name overwrites that key.
        type = type.superclass
    }
    return json
}

/**
 * Lists drop null items. Any other type is written field by field as a nested object.
 */
private fun jsonValueOf(value: Any): Any = when (value) {
    is String, is Number, is Boolean -> value
    is Currency -> value.currencyCode
    is List<*> -> JSONArray(value.filterNotNull().map(::jsonValueOf))
    else -> jsonObjectOf(value)
}
