// Stand-in for the Google Mobile Ads SDK (AdMob) app-open ad: every load succeeds (on the main thread); showing it
// puts a blank full-screen view over the activity until the user closes it.
package com.google.android.gms.ads.appopen

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.BlankFullScreenAd
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError

class AppOpenAd private constructor(val adUnitId: String) {

    abstract class AppOpenAdLoadCallback {
        open fun onAdLoaded(ad: AppOpenAd) {}

        open fun onAdFailedToLoad(loadAdError: LoadAdError) {}
    }

    var fullScreenContentCallback: FullScreenContentCallback? = null

    fun show(activity: Activity) {
        BlankFullScreenAd.show(activity, fullScreenContentCallback)
    }

    companion object {
        const val APP_OPEN_AD_ORIENTATION_PORTRAIT = 1
        const val APP_OPEN_AD_ORIENTATION_LANDSCAPE = 2

        @JvmStatic
        fun load(context: Context, adUnitId: String, adRequest: AdRequest, orientation: Int, loadCallback: AppOpenAdLoadCallback) {
            Handler(Looper.getMainLooper()).post { loadCallback.onAdLoaded(AppOpenAd(adUnitId)) }
        }
    }
}
