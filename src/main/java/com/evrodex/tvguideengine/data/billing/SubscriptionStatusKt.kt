/*
 * Extension properties that turn a subscription's account state into access and account-type
 * decisions, convert a Play Billing purchase into a new Active status row, and pick the strongest
 * eligible subscription from a list by product id.
 */
@file:JvmName("SubscriptionStatusKt")

package com.evrodex.tvguideengine.data.billing

import com.android.billingclient.api.Purchase

val SubscriptionStatus.grantAccessToContent: Boolean
    get() {
        return accountStatus.grantAccessToContent
    }

/**
 * Hold and Expired are the only states denied access, so a Cancelled subscription still grants it.
 */
val SubscriptionStatus.AccountStatus.grantAccessToContent: Boolean
    get() =
        this == SubscriptionStatus.AccountStatus.Active ||
                this == SubscriptionStatus.AccountStatus.FreeTrial ||
                this == SubscriptionStatus.AccountStatus.GracePeriod ||
                this == SubscriptionStatus.AccountStatus.Cancelled

/**
 * Hold counts toward the account type even though it grants no access.
 */
val SubscriptionStatus.includeInAccountType: Boolean
    get() =
        grantAccessToContent ||
                accountStatus == SubscriptionStatus.AccountStatus.Hold

fun Purchase.toSubscriptionStatus() =
    SubscriptionStatus(
        purchaseToken = this.purchaseToken,
        orderId = this.orderId,
        sku = this.sku,
        expiryTimeMillis = null,
        accountStatus = SubscriptionStatus.AccountStatus.Active
    )

// Prefers the yearly subscription, then the monthly one, then the ad removal
val List<SubscriptionStatus>.superiorConsiderableSubscription: SubscriptionStatus?
    get() {
        // For [remove_all_ads, premium_version], found moves on to premium_version; for
        // [premium_version, remove_all_ads], the ad removal is skipped because found is already
        // set.
        var found: SubscriptionStatus? = null
        this.forEach {
            if (it.includeInAccountType) {
                if (it.sku == "premium_version_yearly") {
                    return it
                }
                if (it.sku == "premium_version"
                    || (it.sku == "remove_all_ads" && found == null)) {
                    found = it
                }
            }
        }
        return found
    }
