// Stand-in for the Facebook Audience Network SDK banner AdView: loading shows a blank view of the banner's height.
package com.facebook.ads

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

class AdView(context: Context, override val placementId: String, private val adSize: AdSize) : FrameLayout(context), Ad {

    override var isAdInvalidated: Boolean = false
        private set

    fun loadAd() {
        val density = resources.displayMetrics.density
        removeAllViews()
        addView(View(context), LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (adSize.height * density).toInt()))
    }

    override fun destroy() {
        removeAllViews()
        isAdInvalidated = true
    }
}
