// Stand-in for the Google Play Billing Library 3.x BillingFlowParams: the SKU a purchase flow is started for.
package com.android.billingclient.api

class BillingFlowParams private constructor(val skuDetails: SkuDetails?) {

    class Builder internal constructor() {
        private var skuDetails: SkuDetails? = null

        fun setSkuDetails(skuDetails: SkuDetails): Builder = apply { this.skuDetails = skuDetails }

        /**
         * This builds even when no SkuDetails were set, whereas the library's build() throws then.
         */
        fun build(): BillingFlowParams = BillingFlowParams(skuDetails)
    }

    companion object {
        @JvmStatic
        fun newBuilder(): Builder = Builder()
    }
}
