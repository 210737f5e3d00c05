/*
 * Wraps a Facebook interstitial for a manager library that calls createAd, loadAd, showAd and
 * destroyAd on it. createAd must run first: loadAd and showAd act on the interstitial it builds
 * and do nothing while none exists. The load callbacks are forwarded to the library's listener,
 * and clicks are also logged as an analytics event. destroyAd releases the interstitial, so a
 * later load needs a new createAd.
 */
package com.evrodex.tvguideengine.ads

import android.content.Context
import android.util.Log
import androidx.lifecycle.LifecycleObserver
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.google.firebase.analytics.FirebaseAnalytics
import com.evrodex.common.CustomEvents
import com.evrodex.common.logNoParamsEvent
import com.dorvaria.admanager.interstitial.AdListener
import com.dorvaria.admanager.interstitial.ManagerFactory
import com.dorvaria.debugging.DebuggingPolicy

class FanManagerFactory(
    private val context: Context,
    private val placementId: String,
    override val triggerCount: Int,
    override var instantAdDisplaying: Boolean,
    override var successiveLoading: Boolean,
) : ManagerFactory(), LifecycleObserver {

    private var fanInterstitial: InterstitialAd? = null

    override var preloadThreshold = 1

    override var debuggingPolicy: DebuggingPolicy = DebuggingPolicy.Ignore

    override fun loadAd(adListener: AdListener) {
        fanInterstitial?.apply {
            buildLoadAdConfig()
                .withAdListener(object : InterstitialAdListener {
                    override fun onError(ad: Ad?, error: AdError?) {
                        // The error may be null, giving an exception with no message.
                        adListener.onAdLoadingFailed(Exception(error?.errorMessage))
                    }

                    override fun onAdLoaded(ad: Ad?) {
                        adListener.onAdLoaded()
                    }

                    override fun onAdClicked(ad: Ad?) {

                        FirebaseAnalytics.getInstance(context).logNoParamsEvent(CustomEvents.INTER_AD_CLICK)
                        Log.d(TAG, "Ad clicked")
                    }

                    override fun onLoggingImpression(ad: Ad?) {

                    }

                    override fun onInterstitialDisplayed(ad: Ad?) {
                        adListener.onAdDisplayed()
                    }

                    override fun onInterstitialDismissed(ad: Ad?) {
                        adListener.onAdDismissed()

                    }
                })
                .build()
                .let {
                    // Resolves to the interstitial's own loadAd, since the apply receiver is
                    // searched before this class, and starts the load with the built config.
                    loadAd(it)
                }
        }
    }

    override fun showAd() {
        // The comparison with false also skips the call when no interstitial exists.
        if (fanInterstitial?.isAdInvalidated == false)
            fanInterstitial?.show()
    }

    override fun createAd() {
        fanInterstitial = InterstitialAd(context, placementId)
    }

    override fun destroyAd() {
        fanInterstitial?.destroy()
        // Cleared so a destroyed ad is never loaded or shown again.
        fanInterstitial = null
    }

    override fun clearAd() {
    }

    companion object {
        private const val TAG = "FanManagerFactory"
    }


}
