package com.evrodex.tvguideengine.ads

import android.content.Context
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.nativead.NativeAd

/**
 * Hands out AdMob native ads (for AdMobNativeAdView): keeps one loaded ad ready and loads the next one when it is
 * taken.
 */
class NativeAdmobAdDispenser(context: Context, adUnitId: String) {

    private var readyAd: NativeAd? = null

    private val adLoader = AdLoader.Builder(context, adUnitId)
        .forNativeAd { ad ->
            readyAd?.destroy()
            readyAd = ad
        }
        .build()

    init {
        adLoader.loadAd(AdRequest.Builder().build())
    }

    // The loaded ad, null while none is ready; the caller owns it (and destroys it when done)
    fun getNativeAd(): NativeAd? {
        val ad = readyAd
        readyAd = null
        if (!adLoader.isLoading) {
            adLoader.loadAd(AdRequest.Builder().build())
        }
        return ad
    }
}
