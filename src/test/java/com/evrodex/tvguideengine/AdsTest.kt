package com.evrodex.tvguideengine

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.BillingClient
import com.evrodex.tvguideengine.billing.AccountType
import com.evrodex.tvguideengine.billing.SKU
import com.evrodex.tvguideengine.ui.common.NativeAdView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

// Ads as the remote-config defaults set them: a free user gets the banner, the native-ad dispenser and an
// interstitial after leaving show details often enough; premium and remove-ads accounts get none of them.
class AdsTest : AppTest() {

    private lateinit var activity: MainActivity

    private val banner get() = activity.findViewById<ViewGroup>(R.id.bannerContainer)

    private val liveList
        get() = AppDriver.shown<RecyclerView>(activity.window.decorView).first { it.id == R.id.liveShowsRecyclerView }

    private fun startHome(purchase: String? = null) {
        // The purchase is added before launch, so the account is already paid when the home screen
        // first loads.
        purchase?.let { BillingClient.addTestPurchase(AppDriver.app, it) }
        activity = AppDriver.launchReturning().get()
        val account = activity.subscriptionStateViewModel
        // Waiting for both the account state and a filled list keeps the ad checks from racing the
        // backend's answers.
        AppDriver.waitFor("the account and Live Now") {
            (if (purchase == null) account.accountStatus.value == AccountType.Free else account.isSubscribedToPremium()) &&
                AppDriver.shown<RecyclerView>(activity.window.decorView).any { (it.adapter?.itemCount ?: 0) > 0 }
        }
    }

    private fun nativeAdsShown() = AppDriver.shown<NativeAdView>(activity.window.decorView)
        .filter { AppDriver.visibleText(it).isNotEmpty() }

    // Opens a channel's details from Live Now and goes back; true if a full-screen ad came up on the way back
    private fun openDetailsAndLeave(): Boolean {
        // Dialogs shown before this call are counted first, so an older dialog is not taken for a
        // new interstitial.
        val dialogs = ShadowDialog.getShownDialogs().size
        liveList.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        AppDriver.waitFor("show details") { activity.navController.currentDestination?.id == R.id.nav_detail }
        activity.onBackPressed()
        AppDriver.idle()
        assertEquals(R.id.nav_home, activity.navController.currentDestination?.id)
        // A new dialog must have appeared and still be showing to count as the full-screen ad.
        return ShadowDialog.getShownDialogs().size > dialogs && ShadowDialog.getLatestDialog().isShowing
    }

    @Test
    fun freeUserGetsBannerNativeAdsAndAnInterstitialAfterShowDetails() {
        startHome()
        assertEquals(View.VISIBLE, banner.visibility)
        assertTrue((banner.getChildAt(0) as ViewGroup).childCount > 0)
        AppDriver.waitFor("a native ad in Live Now") { nativeAdsShown().isNotEmpty() }

        // leaving show details costs 3 of the 6 that trigger an interstitial: the second time shows it
        assertFalse(openDetailsAndLeave())
        assertTrue(openDetailsAndLeave())
        // Tapping the ad's content closes it, and the counter then starts again from 0.
        ShadowDialog.getLatestDialog().window!!.decorView.findViewById<ViewGroup>(android.R.id.content)
            .getChildAt(0).performClick()
        AppDriver.idle()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(0, activity.interAdManager!!.currentCount)
    }

    @Test
    fun premiumAccountGetsNoAds() {
        startHome(SKU.PREMIUM_YEARLY)
        assertEquals(View.GONE, banner.visibility)
        // No native-ad dispenser exists at all for a paid account.
        assertNull(AppDriver.app.nativeAdDispenser)
        assertTrue(nativeAdsShown().isEmpty())
        assertFalse(openDetailsAndLeave())
        assertFalse(openDetailsAndLeave())
    }

    @Test
    fun buyingRemoveAdsTurnsTheAdsOff() {
        startHome()
        assertEquals(View.VISIBLE, banner.visibility)
        AppDriver.waitFor("a native ad in Live Now") { nativeAdsShown().isNotEmpty() }
        BillingClient.addTestPurchase(AppDriver.app, SKU.REMOVE_ADS)
        AppDriver.waitFor("the ads to go") { banner.visibility == View.GONE }
        // The banner's views are removed, not only hidden.
        assertEquals(0, banner.childCount)
        assertNull(AppDriver.app.nativeAdDispenser)
        assertTrue(nativeAdsShown().isEmpty())
        assertFalse(openDetailsAndLeave())
        assertFalse(openDetailsAndLeave())
    }
}
