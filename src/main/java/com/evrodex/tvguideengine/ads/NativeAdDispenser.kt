/*
 * Hands out one native ad repeatedly and renews it on a schedule: the constructor starts loading
 * the first ad, and each getWrappedNativeAd call either returns the current loaded ad, counting
 * the reuse, or swaps in a freshly loading one. A replaced wrapper is not destroyed right away but
 * on the next call, so the view still showing it keeps a live ad until then.
 */
package com.evrodex.tvguideengine.ads

import android.content.Context
import android.util.Log

class NativeAdDispenser
/**
 * @param validityCount The maximum number of times an ad can be reused before deactivating an ad
 */
(private val context: Context, private val placementId: String, private val validityCount: Int) {

    private var wrapperToDestroy: NativeAdWrapper? = null

    // Starts at 1 and counts handouts of the current ad.
    private var currentCount: Int = 1

    private var mNativeAdWrapper: NativeAdWrapper

    init {
        mNativeAdWrapper = NativeAdWrapper(context, placementId)
        mNativeAdWrapper.loadNativeAd()
    }

    fun getWrappedNativeAd(): NativeAdWrapper? {
        Log.d(TAG, "getWrappedNativeAd  |  currentCount: $currentCount  |  validityCount:$validityCount")
        var adToReturn: NativeAdWrapper? = null
        if (wrapperToDestroy != null) {
            Log.d(TAG, "destroying old wrapper")
            wrapperToDestroy!!.destroy()
            wrapperToDestroy = null
        }
        // With validityCount 3 and the ad loaded throughout, the first two calls return the ad and
        // raise the count to 3, and the third returns it once more while starting a replacement,
        // so each ad is given out at most 3 times.
        if (currentCount >= validityCount) { //validity count reached
            Log.d(TAG, "validity count reached, renewing ad")
            //replace the ad and return the old one if it is loaded
            currentCount = 1
            val oldAdWrapper = mNativeAdWrapper
            mNativeAdWrapper = NativeAdWrapper(context, placementId)
            mNativeAdWrapper.loadNativeAd()
            wrapperToDestroy = oldAdWrapper
            if (oldAdWrapper.isAdLoaded())
                adToReturn = oldAdWrapper
        } else { //validity count not reached
            // An invalidated ad is replaced without being returned, so this call yields null.
            if (mNativeAdWrapper.isAdInvalidated) {
                Log.d(TAG, "ad invalidated, renewing ad")
                //return null but replace the ad
                wrapperToDestroy = mNativeAdWrapper
                mNativeAdWrapper = NativeAdWrapper(context, placementId)
                mNativeAdWrapper.loadNativeAd()
            } else {
                if (mNativeAdWrapper.isAdLoaded()) {
                    Log.d(TAG, "validity count is still valid, returning the old wrapper")
                    currentCount++
                    adToReturn = mNativeAdWrapper
                } else if (!mNativeAdWrapper.isAdLoading()) {
                    Log.d(TAG, "ad is not loading nor loaded, renewing...")
                    wrapperToDestroy = mNativeAdWrapper
                    mNativeAdWrapper = NativeAdWrapper(context, placementId)
                    mNativeAdWrapper.loadNativeAd()
                }
            }

        }

        return adToReturn
    }

    /** Runs [block] once the current ad has loaded */
    fun onAdLoaded(block: () -> Unit) = mNativeAdWrapper.onNativeAdReady { if (it != null) block() }


    companion object {
        private val TAG = "NativeAdDispenser"
    }

}
