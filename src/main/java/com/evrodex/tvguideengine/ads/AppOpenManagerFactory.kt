/*
 * Loads and shows AdMob app-open ads for a manager library that drives the calls: fetchAd requests
 * an ad and stores it when it arrives, isAdAvailable reports whether one is stored, and showAd
 * attaches a full-screen callback to the stored ad and displays it. Load and show outcomes are
 * forwarded to the library's listeners, with AdMob errors wrapped as exceptions carrying only the
 * message. The stored ad is the state these methods share, and it stays until clearAd drops it.
 */
package com.evrodex.tvguideengine.ads

import android.app.Activity
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import com.dorvaria.admanager.appopen.LoadAdListener
import com.dorvaria.admanager.appopen.ManagerFactory
import com.dorvaria.admanager.appopen.ShowAdListener
import com.dorvaria.admanager.appopen.ShowAdStrategy
import com.dorvaria.debugging.DebuggingPolicy

class AppOpenManagerFactory(
    override var showAdStrategy: ShowAdStrategy,
    override var coldStartPostDelayMillis: Long,
    private val appOpenId: String
) : ManagerFactory {

    override val debuggingPolicy: DebuggingPolicy
        get() = DebuggingPolicy.Ignore

    /**
     * Set only by a successful load; null means there is nothing to show.
     */
    private var appOpenAd: AppOpenAd? = null
    /**
     * Held in a field so the callback object stays referenced while the load is in flight.
     */
    private var loadCallback: AppOpenAd.AppOpenAdLoadCallback? = null
    override var dismissAdWhenBackgrounded: Boolean = true

    override fun clearAd() {
        appOpenAd = null
    }

    override fun fetchAd(loadAdListener: LoadAdListener, activity: Activity) {
        val adRequest = getAdRequest()
        loadCallback = object : AppOpenAd.AppOpenAdLoadCallback() {
            override fun onAdLoaded(ad: AppOpenAd) {
                super.onAdLoaded(ad)
                appOpenAd = ad
                loadAdListener.onAdLoaded()
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                super.onAdFailedToLoad(loadAdError)
                loadAdListener.onAdFailedToLoad(Exception(loadAdError.message))
            }
        }
        // Orientation is fixed to portrait for every request.
        AppOpenAd.load(
            activity, appOpenId, adRequest,
            AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback as AppOpenAd.AppOpenAdLoadCallback
        )
    }

    override fun isAdAvailable(): Boolean {
        return appOpenAd != null
    }

    override fun showAd(showAdListener: ShowAdListener, activity: Activity) {
        // With no stored ad, both this block and the show call below are skipped, and the listener
        // is never called.
        appOpenAd?.apply {
            fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent()
                    showAdListener.onAdDismissed()
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    super.onAdFailedToShowFullScreenContent(adError)
                    showAdListener.onAdFailedToShow(Exception(adError.message))
                }

                override fun onAdShowedFullScreenContent() {
                    super.onAdShowedFullScreenContent()
                    showAdListener.onAdShown()
                }
            }
        }
        appOpenAd?.show(activity)
    }

    private fun getAdRequest(): AdRequest {
            return AdRequest.Builder().build()

    }
}
