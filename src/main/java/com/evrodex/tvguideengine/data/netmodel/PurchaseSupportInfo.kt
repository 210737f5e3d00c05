/*
 * Holds purchase state in a mutable data class that can travel as a Java Serializable.
 */
package com.evrodex.tvguideengine.data.netmodel

import java.io.Serializable

data class PurchaseSupportInfo(
    var isPremium: Boolean,
    var orderId: String,
    var purchaseToken: String,
    var isAcknowledged: Boolean,
    var isAutoRenewing: Boolean,
    var purchaseTime: String
) : Serializable
