/*
 * Holds a subscription's raw status fields as nullable values, with start and expiry times kept as
 * strings.
 */
package com.evrodex.tvguideengine.data.netmodel

data class SubscriptionStatusNET(
    var sku: String? = null,
    var purchaseToken: String? = null,
    var orderId: String? = null,
    var startTimeMillis: String? = null,
    var expiryTimeMillis: String? = null,
    var autoRenewing: Boolean? = null,
    var paymentState: Int? = null,
    var cancelReason: Int? = null
)
