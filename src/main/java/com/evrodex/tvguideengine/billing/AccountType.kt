/*
 * Defines the app's account tiers and maps a purchased sku, together with its subscription status,
 * onto one of them.
 */
package com.evrodex.tvguideengine.billing

import com.evrodex.tvguideengine.data.billing.SubscriptionStatus
import com.evrodex.tvguideengine.data.billing.grantAccessToContent

enum class BillingPeriod {
    Monthly,
    Yearly
}

sealed class AccountType {
    object Free : AccountType()
    object RemoveAds : AccountType()
    data class Premium(
        val billingPeriod: BillingPeriod,
        val accountStatus: SubscriptionStatus.AccountStatus = SubscriptionStatus.AccountStatus.Active
    ) : AccountType()
}

/**
 * Both premium skus map to Premium whatever the status and keep that status in the result. The ad
 * removal sku maps to RemoveAds only while grantAccessToContent holds. Any other sku gives Free.
 */
fun skuToAccountType(sku: String, accountStatus: SubscriptionStatus.AccountStatus): AccountType =
    when (sku) {
        SKU.PREMIUM_YEARLY -> AccountType.Premium(BillingPeriod.Yearly, accountStatus)
        SKU.PREMIUM_MONTHLY -> AccountType.Premium(BillingPeriod.Monthly, accountStatus)
        SKU.REMOVE_ADS -> if (accountStatus.grantAccessToContent) AccountType.RemoveAds else AccountType.Free
        else -> AccountType.Free
    }

/**
 * This uses data-class equality: Premium(Yearly) equals Premium(Yearly, Active), because Active is
 * the default status.
 */
fun areAccountsTheSame(first: AccountType, second: AccountType): Boolean = first == second
