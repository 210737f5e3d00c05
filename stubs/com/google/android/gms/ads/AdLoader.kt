// Stand-in for the Google Mobile Ads SDK (AdMob) AdLoader for native ads: every load gives a native ad of the
// stand-in (NativeAd), reported on the main thread.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.nativead.NativeAd

class AdLoader private constructor(private val onNativeAdLoaded: NativeAd.OnNativeAdLoadedListener?) {

    class Builder(context: Context, adUnitId: String) {
        private var listener: NativeAd.OnNativeAdLoadedListener? = null

        fun forNativeAd(listener: NativeAd.OnNativeAdLoadedListener): Builder = apply { this.listener = listener }

        fun build(): AdLoader = AdLoader(listener)
    }

    var isLoading: Boolean = false
        private set

    fun loadAd(adRequest: AdRequest) {
        isLoading = true
        Handler(Looper.getMainLooper()).post {
            isLoading = false
            onNativeAdLoaded?.onNativeAdLoaded(NativeAd())
        }
    }
}
