// Stand-in for the Google Play Billing Library 3.x Purchase (one SKU per purchase), read from Play's JSON form.
package com.android.billingclient.api

import org.json.JSONObject

class Purchase(val originalJson: String, val signature: String) {

    object PurchaseState {
        const val UNSPECIFIED_STATE = 0
        const val PURCHASED = 1
        const val PENDING = 2
    }

    class PurchasesResult(val billingResult: BillingResult, val purchasesList: List<Purchase>?) {
        val responseCode: Int get() = billingResult.responseCode
    }

    private val json = JSONObject(originalJson)

    val sku: String get() = json.optString("productId")
    val orderId: String get() = json.optString("orderId")
    val packageName: String get() = json.optString("packageName")
    val purchaseToken: String get() = json.optString("purchaseToken")
    val purchaseTime: Long get() = json.optLong("purchaseTime")
    val isAutoRenewing: Boolean get() = json.optBoolean("autoRenewing")
    val isAcknowledged: Boolean get() = json.optBoolean("acknowledged", true)

    // Play's JSON holds 0 for purchased and 4 for pending
    val purchaseState: Int
        get() = when (json.optInt("purchaseState", 1)) {
            0 -> PurchaseState.PURCHASED
            4 -> PurchaseState.PENDING
            else -> PurchaseState.UNSPECIFIED_STATE
        }

    override fun equals(other: Any?): Boolean = other is Purchase && other.originalJson == originalJson

    override fun hashCode(): Int = originalJson.hashCode()

    override fun toString(): String = "Purchase. Json: $originalJson"
}
