/*
 * Loads one Audience Network native ad and lets callers wait for it. loadNativeAd starts the load,
 * and the listener records success or failure in the flags. It then answers every queued
 * onNativeAdReady block once, with the ad or with null. Blocks registered after the outcome run at
 * once. destroy drops queued blocks without calling them.
 */
package com.evrodex.tvguideengine.ads

import android.content.Context
import android.util.Log
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdListener

/**
 * One Audience Network native ad and its loading state. [onNativeAdReady] hands the ad over once it is loaded
 * (null if loading failed).
 */
class NativeAdWrapper(context: Context, placementId: String) {

    private val nativeAd = NativeAd(context, placementId)
    private var isLoading = false
    private var isLoaded = false
    private var hasFailed = false
    /**
     * Blocks still waiting for the outcome. notifyReady and destroy empty the list, so each block
     * runs at most once.
     */
    private val readyCallbacks = ArrayList<(NativeAd?) -> Unit>()

    val isAdInvalidated: Boolean
        get() = nativeAd.isAdInvalidated

    fun isAdLoaded(): Boolean = isLoaded

    fun isAdLoading(): Boolean = isLoading

    fun loadNativeAd() {
        isLoading = true
        // Clearing the failure lets blocks registered during a retry wait for its outcome instead
        // of getting null at once.
        hasFailed = false
        nativeAd.loadAd(
            nativeAd.buildLoadAdConfig()
                .withAdListener(object : NativeAdListener {
                    override fun onMediaDownloaded(ad: Ad?) {
                    }

                    override fun onError(ad: Ad?, adError: AdError?) {
                        Log.d(TAG, "native ad failed to load: ${adError?.errorMessage}")
                        isLoading = false
                        hasFailed = true
                        notifyReady(null)
                    }

                    override fun onAdLoaded(ad: Ad?) {
                        isLoading = false
                        isLoaded = true
                        notifyReady(nativeAd)
                    }

                    override fun onAdClicked(ad: Ad?) {
                    }

                    override fun onLoggingImpression(ad: Ad?) {
                    }
                })
                .build()
        )
    }

    // Runs the block with the ad once it is loaded (at once if it already is)
    fun onNativeAdReady(block: (NativeAd?) -> Unit) {
        when {
            // After a success the block gets the ad; after a failure it gets null; while loading
            // it is queued.
            isLoaded -> block(nativeAd)
            hasFailed -> block(null)
            else -> readyCallbacks.add(block)
        }
    }

    fun destroy() {
        readyCallbacks.clear()
        isLoading = false
        isLoaded = false
        nativeAd.destroy()
    }

    private fun notifyReady(ad: NativeAd?) {
        // Copies and clears before running, so each queued block runs once even if a block
        // registers again while the loop runs.
        val callbacks = ArrayList(readyCallbacks)
        readyCallbacks.clear()
        callbacks.forEach { it(ad) }
    }

    companion object {
        private const val TAG = "NativeAdWrapper"
    }
}
