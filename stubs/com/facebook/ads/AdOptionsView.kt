// Stand-in for the Facebook Audience Network SDK AdOptionsView: the AdChoices mark of a native ad.
package com.facebook.ads

import android.content.Context
import android.widget.TextView

/**
 * Ignores nativeAd and nativeAdLayout and shows plain text, unlike the SDK's tappable AdChoices
 * icon.
 */
class AdOptionsView(context: Context, nativeAd: NativeAd, nativeAdLayout: NativeAdLayout?) : TextView(context) {
    init {
        text = "AdChoices"
    }
}
