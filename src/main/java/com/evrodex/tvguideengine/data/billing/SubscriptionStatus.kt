/*
 * Room entity for the subscriptions table, one row per purchase keyed by its token, with a sealed
 * account state that the billing extensions turn into access decisions.
 */
package com.evrodex.tvguideengine.data.billing

import androidx.annotation.Keep
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "subscriptions")
data class SubscriptionStatus(
    @PrimaryKey var purchaseToken: String,
    var orderId: String,
    var sku: String,
    var expiryTimeMillis: Long?,
    var accountStatus: AccountStatus
) {
    @Keep
    sealed class AccountStatus {
        object Active : AccountStatus()
        object FreeTrial : AccountStatus()
        object GracePeriod : AccountStatus()
        object Cancelled : AccountStatus()
        object Hold : AccountStatus()
        object Expired : AccountStatus()
    }
}
