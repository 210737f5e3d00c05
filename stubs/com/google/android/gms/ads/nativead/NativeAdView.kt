// Stand-in for the Google Mobile Ads SDK (AdMob) NativeAdView: the layout that holds a native ad's asset views.
package com.google.android.gms.ads.nativead

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

class NativeAdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    lateinit var headlineView: View
    lateinit var bodyView: View
    lateinit var callToActionView: View
    lateinit var iconView: View
    lateinit var priceView: View
    lateinit var starRatingView: View
    lateinit var storeView: View
    lateinit var advertiserView: View
    lateinit var mediaView: MediaView

    fun setNativeAd(ad: NativeAd) {
    }
}
