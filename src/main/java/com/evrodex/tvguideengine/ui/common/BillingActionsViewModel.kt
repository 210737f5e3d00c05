/*
 * Opens the Play Store subscriptions page from the application context. When a purchase is known,
 * the sku of superiorPurchase and the package name are added to the link.
 */
package com.evrodex.tvguideengine.ui.common

import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import com.evrodex.tvguideengine.MyApplication
import com.evrodex.tvguideengine.billing.superiorPurchase

class BillingActionsViewModel(application: Application) : AndroidViewModel(application) {

    // Opens the Play Store page where the user manages (restores, fixes, cancels) the subscription
    fun openPlayStoreSubscriptionSettings() {
        val app: MyApplication = getApplication()
        val sku = app.billingClientLifecycle.purchases.value?.superiorPurchase?.sku
        // With no purchases, or no sku, the plain subscriptions page opens.
        val url = if (sku == null) PLAY_STORE_SUBSCRIPTION_URL
        else "$PLAY_STORE_SUBSCRIPTION_URL?sku=$sku&package=${app.packageName}"
        // FLAG_ACTIVITY_NEW_TASK is needed because the intent is started from the application
        // context rather than from an Activity.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        app.startActivity(intent)
    }

    companion object {
        private const val PLAY_STORE_SUBSCRIPTION_URL = "https://play.google.com/store/account/subscriptions"
    }
}
