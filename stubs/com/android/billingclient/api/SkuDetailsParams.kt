// Stand-in for the Google Play Billing Library 3.x SkuDetailsParams: the SKUs and their type to look up.
package com.android.billingclient.api

class SkuDetailsParams private constructor(val skuType: String, val skusList: List<String>) {

    class Builder internal constructor() {
        private var skuType = ""
        private var skusList: List<String> = emptyList()

        fun setSkusList(skusList: List<String>): Builder = apply { this.skusList = ArrayList(skusList) }

        fun setType(type: String): Builder = apply { skuType = type }

        fun build(): SkuDetailsParams = SkuDetailsParams(skuType, skusList)
    }

    companion object {
        @JvmStatic
        fun newBuilder(): Builder = Builder()
    }
}
