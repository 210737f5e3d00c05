/*
 * Maps a raw subscription status into SubscriptionStatus, deriving the account state from expiry
 * time, auto-renewal and payment state.
 */
@file:JvmName("SubscriptionStatusNETKt")

package com.evrodex.tvguideengine.data.netmodel

import com.evrodex.tvguideengine.data.billing.SubscriptionStatus

fun SubscriptionStatusNET.toSubscriptionStatus() =
    SubscriptionStatus(
        purchaseToken = this.purchaseToken!!,
        orderId = this.orderId!!,
        sku = this.sku!!,
        expiryTimeMillis = try {
            // A missing or non-numeric expiry is stored as null instead of failing the conversion.
            this.expiryTimeMillis?.toLong()
        } catch (e: Exception) {
            null
        },
        accountStatus = getAccountStatus()
    )

/**
 * Needs expiryTimeMillis and autoRenewing set; compares expiry with the current clock, so the same
 * input can give different states over time.
 */
fun SubscriptionStatusNET.getAccountStatus(): SubscriptionStatus.AccountStatus {
    val currentTime = System.currentTimeMillis()
    return if (this.expiryTimeMillis!!.toLong() > currentTime) {
        if (this.autoRenewing!!) {
            // A paymentState of null or outside 0..2 falls back to GracePeriod.
            when (this.paymentState) {
                0 -> SubscriptionStatus.AccountStatus.GracePeriod
                1 -> SubscriptionStatus.AccountStatus.Active
                2 -> SubscriptionStatus.AccountStatus.FreeTrial
                else -> SubscriptionStatus.AccountStatus.GracePeriod
            }
        } else {
            SubscriptionStatus.AccountStatus.Cancelled
        }
    } else {
        // Example: expiry passed, autoRenewing true, paymentState 1 gives Expired; only
        // paymentState 0 gives Hold.
        if (this.autoRenewing!! && this.paymentState == 0) {
            SubscriptionStatus.AccountStatus.Hold
        } else {
            SubscriptionStatus.AccountStatus.Expired
        }
    }

}
