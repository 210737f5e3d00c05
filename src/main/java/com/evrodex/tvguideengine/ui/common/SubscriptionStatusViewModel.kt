/*
 * Combines the billing client's LiveData and the subscription repository's status list into one
 * account type, a list of subscription offers and a purchase support summary for the UI. Every
 * source is registered on the _accountStatus mediator, so the other outputs are also produced only
 * while something observes accountStatus. The status observer maps the best subscription to an
 * AccountType. The purchase handlers read that type back through isSubscribedToPremium, so the
 * support info depends on the order in which updates arrive.
 */
package com.evrodex.tvguideengine.ui.common

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.evrodex.common.logD
import com.evrodex.tvguideengine.MyApplication
import com.evrodex.tvguideengine.billing.AccountType
import com.evrodex.tvguideengine.billing.BillingClientLifecycle
import com.evrodex.tvguideengine.billing.BillingPeriod
import com.evrodex.tvguideengine.billing.Resource
import com.evrodex.tvguideengine.billing.areAccountsTheSame
import com.evrodex.tvguideengine.billing.superiorPurchase
import com.evrodex.tvguideengine.billing.skuToAccountType
import com.evrodex.tvguideengine.data.billing.SubscriptionStatus
import com.evrodex.tvguideengine.data.billing.grantAccessToContent
import com.evrodex.tvguideengine.data.billing.superiorConsiderableSubscription
import com.evrodex.tvguideengine.data.netmodel.PurchaseSupportInfo
import com.evrodex.tvguideengine.helper.Duration
import com.evrodex.tvguideengine.helper.MyPreferenceManager
import com.evrodex.tvguideengine.ui.subscribtion.SubscriptionActivity
import java.text.SimpleDateFormat
import java.time.Period
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch

class SubscriptionStatusViewModel(application: Application) : AndroidViewModel(application) {
    private val mApplication: MyApplication
        get() = getApplication()
    private val billingClientLifecycle: BillingClientLifecycle
        get() = mApplication.billingClientLifecycle
    /**
     * When true, the status observer skips the repository data and posts a yearly Premium account
     * on every update.
     */
    private val forcePremium: Boolean = false

    /**
     * Posted only when the billing client reports a new purchase of one of the two premium skus
     * checked in init.
     */
    val newPurchaseEvent : SingleLiveEvent<Unit> = SingleLiveEvent()
    val notifyAccountOnHold : SingleLiveEvent<SubscriptionStatus> = SingleLiveEvent()
    private val subscriptionRepository = mApplication.subscriptionRepository

    /**
     * These hold the same LiveData instances as the billing client and repository, taken once at
     * construction, so updates made there reach the mediator sources below.
     */
    private val purchases: MutableLiveData<List<Purchase>> = billingClientLifecycle.purchases
    private val skuWithDetails: MutableLiveData<Map<String,SkuDetails>> = billingClientLifecycle.skusWithSkuDetails
    private val subscriptionStatusList : LiveData<Resource<List<SubscriptionStatus>>> =  subscriptionRepository.subscriptionsStatusList
    /**
     * Besides the account type, this mediator hosts every source in init. LiveData only observes a
     * mediator's sources while the mediator itself has an active observer.
     */
    private val _accountStatus: MediatorLiveData<AccountType> = MediatorLiveData()
    private val _subscriptionData: MutableLiveData<List<SubscriptionActivity.SubscriptionData>> = MutableLiveData()
    private val _supportInfo: MutableLiveData<PurchaseSupportInfo> = MutableLiveData()

    val accountStatus: LiveData<AccountType> get() = _accountStatus
    val subscriptionData: LiveData<List<SubscriptionActivity.SubscriptionData>> get() = _subscriptionData
    // the purchases arrive before their account type is resolved: the premium flag is taken when the info is read
    val supportInfo: LiveData<PurchaseSupportInfo> get() = _supportInfo.apply { value?.isPremium = isSubscribedToPremium() }
    /**
     * Set only on a Success update whose best subscription is non-null. A later fallback to Free
     * leaves the old value in place.
     */
    var activeSubscription: SubscriptionStatus? = null


    /**
     * A null or non-Premium value gives false. The value lags anything queued with postValue until
     * the main thread applies it.
     */
    fun isSubscribedToPremium() : Boolean = when (_accountStatus.value) {
        is AccountType.Premium -> (_accountStatus.value as AccountType.Premium).accountStatus.grantAccessToContent
        else -> false
    }

    fun isSubscribedToRemoveAds() : Boolean = _accountStatus.value == AccountType.RemoveAds

    /**
     * The Success, Loading and null cases below post a new account type, or null for unknown.
     * Error posts nothing.
     */
    private val statusObserver = object : Observer<Resource<List<SubscriptionStatus>>>{
        override fun onChanged(resource: Resource<List<SubscriptionStatus>>?) {
            if (forcePremium) {
                _accountStatus.postValue(AccountType.Premium(BillingPeriod.Yearly))
                logD(this@SubscriptionStatusViewModel, "billingClient: forcing account status to premium")
                return
            }
            when(resource) {
                is Resource.Success -> {
                    if (resource.data.isNotEmpty()) {
                        val superiorConsiderableSub = resource.data.superiorConsiderableSubscription
                        if (superiorConsiderableSub != null){
                            shouldNotifyForAccountHold(superiorConsiderableSub)
                            activeSubscription = superiorConsiderableSub
                            val targetAccountType = skuToAccountType(superiorConsiderableSub.sku, superiorConsiderableSub.accountStatus)
                            // A null current value counts as Free here. For example, if a Premium
                            // type is already set and the target maps to the same account, nothing
                            // is posted.
                            val currentAccountType = _accountStatus.value ?: AccountType.Free
                            if (!areAccountsTheSame(currentAccountType, targetAccountType)) {
                                _accountStatus.postValue(targetAccountType)
                            }
                        }
                        else {
                            _accountStatus.postValue(AccountType.Free)
                        }
                    }
                    else {
                        _accountStatus.postValue(AccountType.Free)
                    }
                }
                is Resource.Loading -> {
                    if (resource.data.isNullOrEmpty()) {
                        // Null means the status is not yet known, so both isSubscribedTo checks
                        // return false until a later update.
                        _accountStatus.postValue(null)
                    }
                    else {
                        // Unlike Success, cached Loading data is mapped without the hold check,
                        // without setting activeSubscription and without the equality check.
                        val superiorConsiderableSub = resource.data.superiorConsiderableSubscription
                        if (superiorConsiderableSub != null)
                            _accountStatus.postValue(skuToAccountType(superiorConsiderableSub.sku, superiorConsiderableSub.accountStatus))
                        else
                            _accountStatus.postValue(null)
                    }
                }
                is Resource.Error -> {
                    // errors leave the account status unchanged
                }
                null -> {
                }
            }
        }
    }

    init {
        _accountStatus.addSource(subscriptionStatusList, statusObserver)

        // The lambda argument is ignored and purchases.value is re-read, which is the same
        // LiveData.
        _accountStatus.addSource(purchases) { purchasesList ->
            purchasesList?.let {
                _supportInfo.postValue(buildSupportInfo(purchases.value ?: emptyList()))
            }
        }

        _accountStatus.addSource(skuWithDetails) { map ->
            logD(this, "skuWithDetails observer triggered from mediator")
            map?.let { _subscriptionData.postValue(buildSubscriptionData(map)) }
        }

        // Only the literal skus premium_version and premium_version_yearly raise newPurchaseEvent.
        // Other skus are dropped.
        _accountStatus.addSource(billingClientLifecycle.newPurchaseEvent) { purchase ->
            purchase?.let {
                if (purchase.sku == "premium_version" || purchase.sku == "premium_version_yearly")
                    newPurchaseEvent.postValue(Unit)
            }
        }
        // Each purchase update starts a repository update in viewModelScope, so the update is
        // cancelled if the ViewModel is cleared.
        _accountStatus.addSource(billingClientLifecycle.purchaseUpdateEvent) { purchasesList ->
            purchasesList?.let{ viewModelScope.launch { subscriptionRepository.updateSubscriptions(it) } }
        }
    }

    /**
     * Entries come out in the map's iteration order, one SubscriptionData per sku except the
     * skipped one.
     */
    private fun buildSubscriptionData(skuWithDetails: Map<String, SkuDetails>) : List<SubscriptionActivity.SubscriptionData> {
        val subscriptionData = ArrayList<SubscriptionActivity.SubscriptionData>()
        skuWithDetails.forEach { entry ->
            if (entry.key.equals("remove_all_ads")) return@forEach // the remove-ads sku is not offered as a subscription
            val title = entry.value.title
            val description = entry.value.description
            // An empty trial period is passed through unchanged. Otherwise the ISO-8601 period is
            // parsed and only its day count is kept, so P7D gives "7 days" and P1W, which parses
            // to 7 days, also gives "7 days".
            val freeTrial = if (entry.value.freeTrialPeriod == "") entry.value.freeTrialPeriod else
                Period.parse(entry.value.freeTrialPeriod).days.toString() + " days"
            val price = entry.value.price
            val currency = entry.value.priceCurrencyCode
            val period = entry.value.subscriptionPeriod.run { Duration.format(this, true) }
            val sku = entry.value.sku
            subscriptionData.add(SubscriptionActivity.SubscriptionData(
                    title,
                    description,
                    freeTrial,
                    price,
                    currency,
                    period,
                    sku
            ))
        }
        return subscriptionData
    }

    /**
     * When no superior purchase is found, the text fields fall back to "N/A" and the flags fall
     * back to false.
     */
    private fun buildSupportInfo(purchases: List<Purchase>) : PurchaseSupportInfo {
        val superiorPurchase = purchases.superiorPurchase
        return PurchaseSupportInfo(
            isSubscribedToPremium(),
            superiorPurchase?.orderId ?: "N/A",
            superiorPurchase?.purchaseToken ?: "N/A",
            superiorPurchase?.isAcknowledged ?: false,
            superiorPurchase?.isAutoRenewing ?: false,
            purchaseTime(superiorPurchase)
        )
    }

    /**
     * Formats the purchase time in epoch milliseconds with the default time zone. For example, 0
     * in a UTC zone gives "1970-01-01 00:00". Any exception also yields "N/A".
     */
    private fun purchaseTime(purchase: Purchase?) : String {
        if (purchase == null) return "N/A"
        return try {
            val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.UK)
            formatter.format(Date(purchase?.purchaseTime!!))
        }
        catch (e: Exception) {
            "N/A"
        }
    }

    /**
     * Removing the source and adding it back makes the mediator deliver the repository's current
     * value to statusObserver again without waiting for a change. Adding the same source again
     * without removing it first would not re-deliver.
     */
    fun refreshAccountType() {
        _accountStatus.removeSource(subscriptionStatusList)
        _accountStatus.addSource(subscriptionStatusList, statusObserver)
    }

    /**
     * Called on every Success update with a best subscription, so it posts again each time until
     * dialogShownForOrderId returns true for that order id.
     */
    private fun shouldNotifyForAccountHold(superiorConsiderableSub: SubscriptionStatus) {
        if (superiorConsiderableSub.accountStatus == SubscriptionStatus.AccountStatus.Hold
                && !MyPreferenceManager.dialogShownForOrderId(mApplication, superiorConsiderableSub.orderId)) {
            notifyAccountOnHold.postValue(superiorConsiderableSub)
        }
    }
}
