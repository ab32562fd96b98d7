/*
 * Wraps one purchase record given as a JSON string, keeping both the raw text and a parsed
 * JSONObject; the product id is read from the parsed object, while equality, hash code and
 * toString use only the raw text, so two records with the same fields but different spacing are
 * unequal.
 */
package com.kakao.ad.billing;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class Purchase {
    private final JSONObject json;
    private final String rawJson;

    @Override
    public String toString() {
        return "Purchase. Json: " + this.rawJson;
    }

    public Purchase(String jsonData) {
        Intrinsics.checkNotNullParameter(jsonData, "jsonData");
        this.rawJson = jsonData;
        JSONObject parsed;
        try {
            // Malformed input does not throw here: the parsed form falls back to an empty object,
            // so getProductId then returns an empty string, while rawJson still holds the original
            // text.
            parsed = new JSONObject(jsonData);
        } catch (Throwable ignored) {
            parsed = new JSONObject();
        }
        this.json = parsed;
    }

    public final String getProductId() {
        String productId = this.json.optString("productId");
        Intrinsics.checkNotNullExpressionValue(productId, "json.optString(\"productId\")");
        return productId;
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            return (obj instanceof Purchase) && Intrinsics.areEqual(this.rawJson, ((Purchase) obj).rawJson);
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
