/*
 * Product identifier strings compared against purchase SKUs when ranking purchases.
 */
package com.evrodex.tvguideengine.billing

object SKU {
    const val PREMIUM_MONTHLY = "premium_version"
    const val PREMIUM_YEARLY = "premium_version_yearly"
    const val REMOVE_ADS = "remove_all_ads"
}
