// Stand-in for the Google Play Billing Library 3.x BillingClient (com.android.billingclient:billing).
// It answers as Play does for a user who has paid for nothing: no purchases, the SKU details of the catalogue file
// billing-catalogue.json (stubs/, on the classpath), and every purchase flow ends as cancelled by the user.
// Only a test adds a purchase, by its own call of BillingClient.addTestPurchase(context, sku).
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID
import java.util.WeakHashMap

class BillingClient private constructor(context: Context, private val listener: PurchasesUpdatedListener?) {

    object SkuType {
        const val INAPP = "inapp"
        const val SUBS = "subs"
    }

    object BillingResponseCode {
        const val SERVICE_TIMEOUT = -3
        const val FEATURE_NOT_SUPPORTED = -2
        const val SERVICE_DISCONNECTED = -1
        const val OK = 0
        const val USER_CANCELED = 1
        const val SERVICE_UNAVAILABLE = 2
        const val BILLING_UNAVAILABLE = 3
        const val ITEM_UNAVAILABLE = 4
        const val DEVELOPER_ERROR = 5
        const val ERROR = 6
        const val ITEM_ALREADY_OWNED = 7
        const val ITEM_NOT_OWNED = 8
    }

    class Builder internal constructor(private val context: Context) {
        private var listener: PurchasesUpdatedListener? = null

        fun setListener(listener: PurchasesUpdatedListener): Builder = apply { this.listener = listener }

        fun enablePendingPurchases(): Builder = this

        fun build(): BillingClient = BillingClient(context, listener)
    }

    private val store = storeOf(context)
    private val mainHandler = Handler(Looper.getMainLooper())

    var isReady: Boolean = false
        private set

    init {
        store.clients.add(this)
    }

    fun startConnection(listener: BillingClientStateListener) {
        isReady = true
        mainHandler.post { listener.onBillingSetupFinished(BillingResult(BillingResponseCode.OK)) }
    }

    fun endConnection() {
        isReady = false
    }

    fun queryPurchases(skuType: String): Purchase.PurchasesResult {
        if (!isReady) return Purchase.PurchasesResult(BillingResult(BillingResponseCode.SERVICE_DISCONNECTED), null)
        val owned = store.purchases.filter { catalogue[it.sku]?.type == skuType }
        return Purchase.PurchasesResult(BillingResult(BillingResponseCode.OK), owned)
    }

    fun querySkuDetailsAsync(params: SkuDetailsParams, listener: SkuDetailsResponseListener) {
        val details = params.skusList.mapNotNull { catalogue[it] }.filter { it.type == params.skuType }
        mainHandler.post { listener.onSkuDetailsResponse(BillingResult(BillingResponseCode.OK), details) }
    }

    // The flow opens, and the user leaves it without paying
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        mainHandler.post {
            listener?.onPurchasesUpdated(BillingResult(BillingResponseCode.USER_CANCELED, "Purchase cancelled"), null)
        }
        return BillingResult(BillingResponseCode.OK)
    }

    fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener) {
        val index = store.purchases.indexOfFirst { it.purchaseToken == params.purchaseToken }
        val code = if (index < 0) BillingResponseCode.ITEM_NOT_OWNED else BillingResponseCode.OK
        if (index >= 0) {
            val purchase = store.purchases[index]
            val json = JSONObject(purchase.originalJson).put("acknowledged", true)
            store.purchases[index] = Purchase(json.toString(), purchase.signature)
        }
        mainHandler.post { listener.onAcknowledgePurchaseResponse(BillingResult(code)) }
    }

    private class Store {
        val purchases = mutableListOf<Purchase>()
        val clients = mutableListOf<BillingClient>()
    }

    companion object {
        // one store per application, so that each test (its own Application) starts with no purchases
        private val stores = WeakHashMap<Context, Store>()

        private fun storeOf(context: Context): Store = synchronized(stores) {
            stores.getOrPut(context.applicationContext ?: context) { Store() }
        }

        private val catalogue: Map<String, SkuDetails> by lazy {
            val text = BillingClient::class.java.getResourceAsStream("/billing-catalogue.json")!!
                .bufferedReader().use { it.readText() }
            val items = JSONArray(text)
            (0 until items.length()).map { SkuDetails(items.getJSONObject(it).toString()) }.associateBy { it.sku }
        }

        @JvmStatic
        fun newBuilder(context: Context): Builder = Builder(context)

        // For tests only: the user now owns `sku` (a product of the catalogue). Connected clients hear of it as
        // Play reports a completed purchase; queryPurchases returns it from then on.
        @JvmStatic
        fun addTestPurchase(context: Context, sku: String): Purchase {
            val details = requireNotNull(catalogue[sku]) { "$sku is not in billing-catalogue.json" }
            val json = JSONObject()
                .put("orderId", "GPA.0000-0000-0000-" + (10000..99999).random())
                .put("packageName", context.packageName)
                .put("productId", sku)
                .put("purchaseTime", System.currentTimeMillis())
                .put("purchaseState", 0)
                .put("purchaseToken", UUID.randomUUID().toString())
                .put("autoRenewing", details.type == SkuType.SUBS)
                .put("acknowledged", false)
            val purchase = Purchase(json.toString(), "")
            val store = storeOf(context)
            store.purchases.add(purchase)
            store.clients.filter { it.isReady }.forEach { client ->
                client.mainHandler.post {
                    client.listener?.onPurchasesUpdated(BillingResult(BillingResponseCode.OK), listOf(purchase))
                }
            }
            return purchase
        }
    }
}
