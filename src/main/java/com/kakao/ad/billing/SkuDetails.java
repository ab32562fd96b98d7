/*
 * Wraps one product detail record given as a JSON string, parsed once in the constructor. Price in
 * micros, currency code and title are read from the parsed object, while equals, hashCode and
 * toString compare only the raw text, so records whose JSON differs only in formatting are
 * unequal.
 */
package com.kakao.ad.billing;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class SkuDetails {
    private final JSONObject json;
    private final String rawJson;

    @Override
    public String toString() {
        return "SkuDetails: " + this.rawJson;
    }

    public SkuDetails(String jsonData) {
        Intrinsics.checkNotNullParameter(jsonData, "jsonData");
        this.rawJson = jsonData;
        JSONObject parsed;
        try {
            parsed = new JSONObject(jsonData);
        } catch (Throwable ignored) {
            // On malformed JSON the parsed object is empty, so getPriceAmountMicros reads 0 and
            // the string getters return empty strings rather than failing.
            parsed = new JSONObject();
        }
        this.json = parsed;
    }

    public final long getPriceAmountMicros() {
        // Amounts are in millionths of the currency unit, so 1990000 means 1.99; optLong yields 0
        // when the key is missing or not numeric.
        return this.json.optLong("price_amount_micros");
    }

    public final String getPriceCurrencyCode() {
        String currencyCode = this.json.optString("price_currency_code");
        Intrinsics.checkNotNullExpressionValue(currencyCode, "json.optString(\"price_currency_code\")");
        return currencyCode;
    }

    public final String getTitle() {
        String title = this.json.optString("title");
        Intrinsics.checkNotNullExpressionValue(title, "json.optString(\"title\")");
        return title;
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            return (obj instanceof SkuDetails) && Intrinsics.areEqual(this.rawJson, ((SkuDetails) obj).rawJson);
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        String str = this.rawJson;
        return str != null ? str.hashCode() : 0;
    }
}
