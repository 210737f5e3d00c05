/*
 * Shows a placeholder while a NativeAdWrapper is loading, then swaps in a filled ad layout once
 * the wrapper hands over a ready ad. populateAd is the entry point and passes its callback to the
 * wrapper; inflateAd clears the view, inflates the ad layout, copies the ad's texts into it, adds
 * the AdChoices icon and registers the media, icon and clickable views with the ad. Because
 * inflateAd removes all children first, a later ad replaces the placeholder or the previous ad
 * instead of being stacked on it.
 */
package com.evrodex.tvguideengine.ui.common

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import com.facebook.ads.AdOptionsView
import com.facebook.ads.MediaView
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdLayout
import com.evrodex.tvguideengine.R
import com.evrodex.tvguideengine.ads.NativeAdWrapper
import java.util.ArrayList

class NativeAdView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : NativeAdLayout(context, attrs, defStyleAttr){

    /**
     * The placeholder is inflated only when the wrapper reports loading; if the ready callback
     * gives a null ad, nothing more is drawn and any placeholder stays.
     */
    fun populateAd(nativeAdWrapper: NativeAdWrapper) {
        if (nativeAdWrapper.isAdLoading()){
            inflate(context, R.layout.loading_placeholder, this)
        }
        nativeAdWrapper.onNativeAdReady { ad ->
            if (context != null && ad != null){
                inflateAd(ad)
                Log.d("NativeAd", "ad loaded, inflating")
            }
        }
    }

    private fun inflateAd(nativeAd: NativeAd) {
        // Clearing the children drops the placeholder or an earlier ad, and unregisterView
        // detaches the ad from views it was registered with before, ahead of the new registration
        // below.
        removeAllViews()
        nativeAd.unregisterView()
        inflate(context, R.layout.widget_native_ad_view2, this)


        // Add the AdChoices icon
        val adChoicesView = AdOptionsView(context, nativeAd, this)
        // Emptying the container first keeps exactly one AdChoices view, placed at index 0.
        this.findViewById<FrameLayout>(R.id.ad_choices_container).removeAllViews()
        this.findViewById<FrameLayout>(R.id.ad_choices_container).addView(adChoicesView, 0)

        // Create native UI using the ad metadata.
        findViewById<TextView>(R.id.native_ad_title).text = nativeAd.advertiserName
        findViewById<TextView>(R.id.native_ad_body).text = nativeAd.adBodyText
        findViewById<TextView>(R.id.native_ad_social_context).text = nativeAd.adSocialContext
        // GONE hides the button without keeping its space when the ad has no call to action; its
        // text is still set on the next line.
        findViewById<Button>(R.id.native_ad_call_to_action).visibility = if (nativeAd.hasCallToAction()) View.VISIBLE else View.GONE
        findViewById<Button>(R.id.native_ad_call_to_action).text = nativeAd.adCallToAction
        findViewById<TextView>(R.id.native_ad_sponsored_label).text = nativeAd.sponsoredTranslation

        // Create a list of clickable views
        val clickableViews: MutableList<View> = ArrayList()
        // Only the title and the call-to-action button are passed as clickable; body, social
        // context and sponsored label are not.
        clickableViews.add(findViewById<TextView>(R.id.native_ad_title))
        clickableViews.add(findViewById<Button>(R.id.native_ad_call_to_action))

        // Register the Title and CTA button to listen for clicks.
        nativeAd.registerViewForInteraction(
            this,
            findViewById<MediaView>(R.id.native_ad_media),
            findViewById<MediaView>(R.id.native_ad_icon),
            clickableViews
        )
    }


}
