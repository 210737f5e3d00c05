// Stand-in for the Google Mobile Ads SDK (AdMob) native ad: a plain text ad with no icon, image or rating.
package com.google.android.gms.ads.nativead

import android.graphics.drawable.Drawable
import com.google.android.gms.ads.MediaContent

class NativeAd internal constructor() {

    abstract class Image {
        abstract val drawable: Drawable?
    }

    fun interface OnNativeAdLoadedListener {
        fun onNativeAdLoaded(nativeAd: NativeAd)
    }

    val headline: String = "Test ad"
    val body: String? = "An ad of the stand-in ad network"
    val callToAction: String? = "Open"
    val icon: Image? = null
    val store: String? = null
    val price: String? = null
    val starRating: Double? = null
    val advertiser: String? = null
    val mediaContent: MediaContent = object : MediaContent {
        override val aspectRatio: Float = 16f / 9f
    }

    fun destroy() {
    }
}
