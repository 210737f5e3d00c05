// Stand-in for the Facebook Audience Network SDK ad listeners (AdListener, InterstitialAdListener, NativeAdListener).
package com.facebook.ads

interface AdListener {
    fun onError(ad: Ad?, adError: AdError?)

    fun onAdLoaded(ad: Ad?)

    fun onAdClicked(ad: Ad?)

    fun onLoggingImpression(ad: Ad?)
}

interface InterstitialAdListener : AdListener {
    fun onInterstitialDisplayed(ad: Ad?)

    fun onInterstitialDismissed(ad: Ad?)
}

interface NativeAdListener : AdListener {
    fun onMediaDownloaded(ad: Ad?)
}
