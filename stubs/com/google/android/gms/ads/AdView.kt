// Stand-in for the Google Mobile Ads SDK (AdMob) banner AdView: loading shows a blank view of the ad size.
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

class AdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    var adSize: AdSize? = null
    var adUnitId: String? = null

    fun loadAd(adRequest: AdRequest) {
        val size = adSize ?: AdSize.BANNER
        val density = resources.displayMetrics.density
        val width = if (size.width > 0) (size.width * density).toInt() else ViewGroup.LayoutParams.MATCH_PARENT
        val height = if (size.height > 0) (size.height * density).toInt() else (50 * density).toInt()
        removeAllViews()
        addView(View(context), LayoutParams(width, height))
    }
}
