/*
 * Keeps the stored subscription statuses observable and replaces them from reported purchases. The
 * stored rows reach subscriptionsStatusList through a MediatorLiveData. They are wrapped as
 * Loading until updateSubscriptions has run once and as Success after that. updateSubscriptions
 * prefers a status stored in Firestore under the purchase token and otherwise derives one from the
 * purchase itself. It writes the result to the DAO and then posts it.
 */
package com.evrodex.tvguideengine.data

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import com.android.billingclient.api.Purchase
import com.evrodex.tvguideengine.billing.BillingClientLifecycle
import com.evrodex.tvguideengine.billing.Resource
import com.evrodex.tvguideengine.data.billing.SubscriptionStatus
import com.evrodex.tvguideengine.data.billing.SubscriptionStatusDao
import com.evrodex.tvguideengine.data.billing.toSubscriptionStatus
import com.evrodex.tvguideengine.data.netmodel.SubscriptionStatusNET
import com.evrodex.tvguideengine.data.netmodel.toSubscriptionStatus
import com.google.android.gms.tasks.Tasks
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SubscriptionStatusRepository private constructor(
    private val subscriptionStatusDao: SubscriptionStatusDao,
    private val firestore: FirebaseFirestore
) {
    // Stored statuses are Loading until the billing client has reported its purchases
    private var purchasesReported = false
    private val _subscriptionsStatusList = MediatorLiveData<Resource<List<SubscriptionStatus>>>()
    val subscriptionsStatusList: LiveData<Resource<List<SubscriptionStatus>>> get() = _subscriptionsStatusList

    init {
        // Each emission of the stored rows is wrapped again; a null list becomes empty.
        _subscriptionsStatusList.addSource(subscriptionStatusDao.getAllAsync()) { stored ->
            val list = stored ?: emptyList()
            _subscriptionsStatusList.value = if (purchasesReported) Resource.Success(list) else Resource.Loading(list)
        }
    }

    // Replaces the stored statuses with those of the purchases that the billing client reported
    suspend fun updateSubscriptions(purchases: List<Purchase>) {
        // Tasks.await blocks and must not run on the main thread, so the lookups and the DAO write
        // run on the IO dispatcher. Purchases are looked up one after another.
        val statuses = withContext(Dispatchers.IO) {
            purchases.map { verifiedStatus(it) ?: it.toSubscriptionStatus() }
                .also { subscriptionStatusDao.updateSubscriptions(it) }
        }
        purchasesReported = true
        // The list is posted directly, so observers get Success with these statuses without
        // waiting for the DAO's next emission.
        _subscriptionsStatusList.postValue(Resource.Success(statuses))
    }

    // The status that the backend verified for this purchase, if it stored one
    private fun verifiedStatus(purchase: Purchase): SubscriptionStatus? =
        try {
            // The Firestore document is used only if it converts and names the same sku as the
            // purchase; otherwise the null result lets the caller derive the status locally.
            Tasks.await(firestore.collection("subscriptions").document(purchase.purchaseToken).get())
                .toObject(SubscriptionStatusNET::class.java)
                ?.toSubscriptionStatus()
                ?.takeIf { it.sku == purchase.sku }
        } catch (e: Exception) {
            // An exception from any one lookup yields null, so that purchase falls back and the
            // rest of the update goes on.
            null
        }

    companion object {
        @Volatile
        private var INSTANCE: SubscriptionStatusRepository? = null

        /**
         * Only the DAO and Firestore passed on the first call are kept.
         */
        fun getInstance(
            billingClientLifecycle: BillingClientLifecycle,
            subscriptionStatusDao: SubscriptionStatusDao,
            firestore: FirebaseFirestore
        ): SubscriptionStatusRepository =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: SubscriptionStatusRepository(subscriptionStatusDao, firestore)
                    .also { INSTANCE = it }
            }
    }
}
