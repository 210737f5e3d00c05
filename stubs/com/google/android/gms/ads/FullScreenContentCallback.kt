// Stand-in for the Google Mobile Ads SDK (AdMob) FullScreenContentCallback: the events of a full-screen ad.
package com.google.android.gms.ads

abstract class FullScreenContentCallback {
    open fun onAdShowedFullScreenContent() {}

    open fun onAdFailedToShowFullScreenContent(adError: AdError) {}

    open fun onAdDismissedFullScreenContent() {}
}
