// Stand-in for the Google Play Billing Library 3.x SkuDetails, read from Play's JSON form (see billing-catalogue.json).
package com.android.billingclient.api

import org.json.JSONObject

class SkuDetails(val originalJson: String) {
    private val json = JSONObject(originalJson)

    val sku: String get() = json.optString("productId")
    val type: String get() = json.optString("type")
    val title: String get() = json.optString("title")
    val description: String get() = json.optString("description")
    val price: String get() = json.optString("price")
    val priceAmountMicros: Long get() = json.optLong("price_amount_micros")
    val priceCurrencyCode: String get() = json.optString("price_currency_code")
    val subscriptionPeriod: String get() = json.optString("subscriptionPeriod")
    val freeTrialPeriod: String get() = json.optString("freeTrialPeriod")

    override fun equals(other: Any?): Boolean = other is SkuDetails && other.originalJson == originalJson

    override fun hashCode(): Int = originalJson.hashCode()

    override fun toString(): String = "SkuDetails: $originalJson"
}
