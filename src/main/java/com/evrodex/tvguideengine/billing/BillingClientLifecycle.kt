/*
 * Wraps one Play Billing client for the whole process. The constructor connects at once, and a
 * successful setup queries the details of the three skus and the current purchases. Results leave
 * through LiveData: skusWithSkuDetails holds product details, purchases and purchaseUpdateEvent
 * carry the full purchased list after each query, and newPurchaseEvent carries each purchase
 * completed in a billing flow. launchBillingFlow depends on the details having arrived first.
 */
package com.evrodex.tvguideengine.billing

import android.app.Activity
import android.app.Application
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.evrodex.tvguideengine.ui.common.SingleLiveEvent

class BillingClientLifecycle private constructor(
    app: Application
) : PurchasesUpdatedListener, BillingClientStateListener, SkuDetailsResponseListener {

    // The purchases the billing client reports; only these are turned into an account type
    val purchases: MutableLiveData<List<Purchase>> = MutableLiveData()
    /**
     * Holds the merged details of both product types, keyed by sku; a fresh copy is posted after
     * each answer.
     */
    val skusWithSkuDetails: MutableLiveData<Map<String, SkuDetails>> = MutableLiveData()
    val newPurchaseEvent: SingleLiveEvent<Purchase> = SingleLiveEvent()
    val purchaseUpdateEvent: SingleLiveEvent<List<Purchase>> = SingleLiveEvent()
    /**
     * Accumulates across the SUBS and INAPP answers, which arrive separately.
     */
    private val skuDetailsMap: MutableMap<String, SkuDetails> = HashMap()

    private val billingClient: BillingClient = BillingClient.newBuilder(app.applicationContext)
        .setListener(this)
        .enablePendingPurchases()
        .build()

    init {
        billingClient.startConnection(this)
    }

    /**
     * Only an OK setup triggers the queries; with any other code, skusWithSkuDetails and purchases
     * stay unset.
     */
    override fun onBillingSetupFinished(billingResult: BillingResult) {
        Log.d(TAG, "onBillingSetupFinished: ${billingResult.responseCode} ${billingResult.debugMessage}")
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            querySkuDetails()
            queryPurchases()
        }
    }

    override fun onBillingServiceDisconnected() {
        Log.d(TAG, "onBillingServiceDisconnected")
    }

    // The premium versions are subscriptions; the ad removal is a one-time product
    private fun querySkuDetails() {
        querySkuDetails(BillingClient.SkuType.SUBS, listOf(SKU.PREMIUM_MONTHLY, SKU.PREMIUM_YEARLY))
        querySkuDetails(BillingClient.SkuType.INAPP, listOf(SKU.REMOVE_ADS))
    }

    private fun querySkuDetails(skuType: String, skus: List<String>) {
        val params = SkuDetailsParams.newBuilder()
            .setType(skuType)
            .setSkusList(skus)
            .build()
        billingClient.querySkuDetailsAsync(params, this)
    }

    /**
     * Each of the two queries answers here on its own, and putAll merges the answers so the INAPP
     * one keeps the SUBS entries. A null list counts as empty. Example: SUBS returns the monthly
     * and yearly details and INAPP the ad removal, so the map ends with three keys.
     */
    override fun onSkuDetailsResponse(billingResult: BillingResult, skuDetailsList: List<SkuDetails>?) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            skuDetailsMap.putAll(skuDetailsList.orEmpty().associateBy { it.sku })
            skusWithSkuDetails.postValue(HashMap(skuDetailsMap))
        } else {
            Log.w(TAG, "onSkuDetailsResponse: ${billingResult.responseCode} ${billingResult.debugMessage}")
        }
    }

    /**
     * Calls the synchronous queryPurchases for both types. The combined list is processed only
     * when both calls return OK; otherwise the values posted earlier stay.
     */
    fun queryPurchases() {
        val subs = billingClient.queryPurchases(BillingClient.SkuType.SUBS)
        val inApp = billingClient.queryPurchases(BillingClient.SkuType.INAPP)
        if (subs.responseCode == BillingClient.BillingResponseCode.OK && inApp.responseCode == BillingClient.BillingResponseCode.OK) {
            processPurchases(subs.purchasesList.orEmpty() + inApp.purchasesList.orEmpty())
        } else {
            Log.w(TAG, "queryPurchases: ${subs.responseCode} ${inApp.responseCode}")
        }
    }

    /**
     * On OK, each completed purchase is announced, then all purchases are queried again so that
     * purchases shows the full set. A cancel or an error posts nothing.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                purchases?.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }
                    ?.forEach { newPurchaseEvent.postValue(it) }
                queryPurchases()
            }
            BillingClient.BillingResponseCode.USER_CANCELED -> Log.d(TAG, "onPurchasesUpdated: the user cancelled the purchase")
            else -> Log.w(TAG, "onPurchasesUpdated: ${billingResult.responseCode} ${billingResult.debugMessage}")
        }
    }

    private fun processPurchases(purchasesList: List<Purchase>) {
        // Pending purchases are left out of both posted lists and out of acknowledgement.
        val purchased = purchasesList.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }
        purchases.postValue(purchased)
        purchaseUpdateEvent.postValue(purchased)
        // Each purchased item that is still unacknowledged gets its own acknowledge request; the
        // result is only logged.
        purchased.filter { !it.isAcknowledged }.forEach { acknowledgePurchase(it.purchaseToken) }
    }

    private fun acknowledgePurchase(purchaseToken: String) {
        val params = AcknowledgePurchaseParams.newBuilder()
            .setPurchaseToken(purchaseToken)
            .build()
        billingClient.acknowledgePurchase(params) { billingResult ->
            Log.d(TAG, "acknowledgePurchase: ${billingResult.responseCode} ${billingResult.debugMessage}")
        }
    }

    // Starts the Play purchase flow for one of the skus in SKU; returns the billing response code
    fun launchBillingFlow(activity: Activity, sku: String): Int {
        // Reads the last value already delivered. postValue applies on the main thread later, so
        // details that have just arrived may not be visible yet.
        val skuDetails = skusWithSkuDetails.value?.get(sku)
        if (skuDetails == null) {
            Log.w(TAG, "launchBillingFlow: no details for $sku")
            return BillingClient.BillingResponseCode.ITEM_UNAVAILABLE
        }
        val params = BillingFlowParams.newBuilder()
            .setSkuDetails(skuDetails)
            .build()
        return billingClient.launchBillingFlow(activity, params).responseCode
    }

    companion object {
        private const val TAG = "BillingLifecycle"

        /**
         * Creation is double-checked, so the first Application passed wins and later arguments are
         * ignored.
         */
        @Volatile
        private var INSTANCE: BillingClientLifecycle? = null

        fun getInstance(app: Application): BillingClientLifecycle =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: BillingClientLifecycle(app).also { INSTANCE = it }
            }
    }
}
