/*
 * Displays one Google Mobile Ads NativeAd inside a CardView. setAd inflates a fresh NativeAdView
 * from a layout and hands it to populateNativeAdView. That method styles the attribution badge,
 * call-to-action button and icon card from this view's public properties. It then registers each
 * asset view, fills or hides each asset according to layoutComposition and whether the ad supplies
 * it, binds the ad, and makes the new view the card's only child. The properties are read only
 * during that pass, so they must be set before setAd to take effect.
 */
package com.dorvaria.admob.native_

import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.util.AttributeSet
import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible

import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.dorvaria.admob.DOT
import com.dorvaria.admob.R

class AdMobNativeAdView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : CardView(context, attrs, defStyleAttr) {

    /**
     * Holds the view inflated by the latest setAd call; as a lateinit property it stays
     * uninitialized until setAd has run once.
     */
    private lateinit var mNativeAdView: NativeAdView

    /**
     * Decides which optional assets are filled and shown; changes take effect only on the next
     * setAd call.
     */
    var layoutComposition = LayoutComposition()
    /**
     * For this and the other color properties that default to -1, the value -1 means keep whatever
     * the layout already defines.
     */
    var badgeBackgroundColor = -1
    /**
     * Unlike the -1 colors, the stroke and text colors are always applied, defaulting to the
     * tp_ad_attribution_color resource.
     */
    var badgeStrokeColor = ContextCompat.getColor(context, R.color.tp_ad_attribution_color)
    var badgeTextColor = ContextCompat.getColor(context, R.color.tp_ad_attribution_color)
    var callToActionBackgroundColor = -1
    var callToActionTextColor = -1
    var iconBackgroundColor = -1
    /**
     * Radius and elevation are always written to the icon card in pixels, so the 0f defaults
     * replace any values the layout sets.
     */
    var iconCornerRadius = 0f
    var iconElevation = 0f
    /**
     * When true, the media view gets the same side margins as the icon card's left margin.
     */
    var clipMediaToContentArea = false

    /**
     * Each call builds a new view tree, and the old one is removed at the end of population.
     */
    fun setAd(ad: NativeAd) {
        // A fresh ad view is inflated for every ad.
        (inflate(context, R.layout.tp_view_native_ad_2, null) as NativeAdView).let {
            mNativeAdView = it
            populateNativeAdView(ad, it)
        }
    }

    private fun populateNativeAdView(
        nativeAd: NativeAd,
        adViewAdMob: NativeAdView
    ) {
        val contentContainer = adViewAdMob.findViewById<ConstraintLayout>(R.id.nativeAdContentContainer)

        val appIconContainer = adViewAdMob.findViewById<CardView>(R.id.ad_app_icon_container)
        val adAttributionView = adViewAdMob.findViewById<TextView>(R.id.adAttributionView)
        // The cast requires the badge background in the layout to be a GradientDrawable; any other
        // drawable throws ClassCastException here.
        val badgeBackground = (adAttributionView.background as GradientDrawable)

        if (badgeBackgroundColor != -1) {
            badgeBackground.setColor(badgeBackgroundColor)
        }
        // The stroke is 1 dp converted to whole pixels: at density 2.75 the product is 2.75,
        // truncated to a 2 px stroke.
        badgeBackground.setStroke((resources.displayMetrics.density * 1).toInt(), badgeStrokeColor)
        adAttributionView.setTextColor(badgeTextColor)

        // Register the view used for each individual asset.
        adViewAdMob.iconView = adViewAdMob.findViewById(R.id.ad_app_icon)

        adViewAdMob.mediaView = adViewAdMob.findViewById(R.id.ad_media)

        adViewAdMob.headlineView = adViewAdMob.findViewById(R.id.ad_headline)

        adViewAdMob.bodyView = adViewAdMob.findViewById(R.id.ad_body)

        adViewAdMob.callToActionView = adViewAdMob.findViewById(R.id.ad_call_to_action)
        adViewAdMob.priceView = adViewAdMob.findViewById(R.id.ad_price)
        adViewAdMob.starRatingView = adViewAdMob.findViewById(R.id.ad_stars)
        adViewAdMob.storeView = adViewAdMob.findViewById(R.id.ad_store)
        adViewAdMob.advertiserView = adViewAdMob.findViewById(R.id.ad_advertiser)
        // Tinting the RippleDrawable background colors the button and keeps its touch ripple; the
        // cast requires the layout to use that drawable.
        if (callToActionBackgroundColor != -1) {
            ((adViewAdMob.callToActionView as Button).background as RippleDrawable)
                .setTint(callToActionBackgroundColor)
        }
        if (callToActionTextColor != -1) {
            (adViewAdMob.callToActionView as Button).setTextColor(callToActionTextColor)
        }
        appIconContainer.radius = iconCornerRadius
        appIconContainer.cardElevation = iconElevation
        if (iconBackgroundColor != -1) {
            appIconContainer.setCardBackgroundColor(iconBackgroundColor)
        }
        (adViewAdMob.headlineView as TextView).text = nativeAd.headline

        // The MediaView will display a video asset if one is present in the ad, and the
        // first image asset otherwise.
        if (!layoutComposition.enableMedia) {
            adViewAdMob.mediaView.visibility = View.GONE
        } else {
            if (clipMediaToContentArea) {
                // Example: if the icon card has a 16 px left margin, the media view gets 16 px on
                // both its left and right sides.
                val cardViewContentContainerStartMargin =
                    (appIconContainer.layoutParams as ConstraintLayout.LayoutParams).leftMargin
                val mediaViewParams = adViewAdMob.mediaView.layoutParams as ConstraintLayout.LayoutParams
                mediaViewParams.rightMargin = cardViewContentContainerStartMargin
                mediaViewParams.leftMargin = cardViewContentContainerStartMargin
                adViewAdMob.mediaView.layoutParams = mediaViewParams
            }
            adViewAdMob.mediaView.setMediaContent(nativeAd.mediaContent)

            // The ratio comes from the ad's media content. A value of 1.5 yields "1.5:1"; zero or
            // negative (unknown) falls back to "16:9".
            val mainImageAspectRatio = nativeAd.mediaContent.aspectRatio
            // Cloning captures the container's current constraints, so applying the set afterwards
            // changes only the media view's ratio.
            val constraintSet = ConstraintSet()
            constraintSet.clone(contentContainer)
            constraintSet.setDimensionRatio(
                adViewAdMob.mediaView.id,
                if (nativeAd.mediaContent.aspectRatio > 0) "$mainImageAspectRatio:1" else "16:9"
            )

            constraintSet.applyTo(contentContainer)
            // CENTER_CROP fills the ratio box and trims whatever overflows it.
            adViewAdMob.mediaView.setImageScaleType(ImageView.ScaleType.CENTER_CROP)
        }
        // Some assets are guaranteed to be in every NativeAd.

        // Some aren't guaranteed, however, and should be checked

        if (layoutComposition.enableBody && nativeAd.body != null && nativeAd.body.isNotEmpty()) {
            adViewAdMob.bodyView.visibility = View.VISIBLE
            (adViewAdMob.bodyView as TextView).text = nativeAd.body
        } else {
            adViewAdMob.bodyView.visibility = View.GONE
        }

        if (layoutComposition.enableCallToAction && nativeAd.callToAction != null) {
            adViewAdMob.callToActionView.visibility = View.VISIBLE
            (adViewAdMob.callToActionView as Button).text =
                nativeAd.callToAction
        } else {
            adViewAdMob.callToActionView.visibility = View.GONE
        }

        // When the icon is missing or disabled, the whole icon card is hidden, not just the image,
        // so no empty card is left.
        if (layoutComposition.enableIcon && nativeAd.icon != null) {
            (adViewAdMob.iconView as ImageView).setImageDrawable(
                nativeAd.icon!!.drawable
            )
            adViewAdMob.iconView.visibility = View.VISIBLE
        } else {
            appIconContainer.visibility = View.GONE
        }

        if (layoutComposition.enableStore && nativeAd.store != null && nativeAd.store.isNotEmpty()) {
            adViewAdMob.storeView.visibility = View.VISIBLE
            (adViewAdMob.storeView as TextView).text = nativeAd.store
        } else {
            adViewAdMob.storeView.visibility = View.GONE
        }

        // The store block must run first: the separator prefix depends on whether storeView is
        // visible. With store "Play" and price "0.99", the price view reads "  •  0.99".
        if (layoutComposition.enablePrice && nativeAd.price != null && nativeAd.price.isNotEmpty()) {
            adViewAdMob.priceView.visibility = View.VISIBLE
            (adViewAdMob.priceView as TextView).text = "${if (adViewAdMob.storeView.isVisible) DOT else ""}${nativeAd.price}"
        } else {
            adViewAdMob.priceView.visibility = View.GONE
        }

        // The SDK reports the rating as a Double; RatingBar takes a Float.
        if (layoutComposition.enableRatingIndicator && nativeAd.starRating != null) {
            (adViewAdMob.starRatingView as RatingBar).rating =
                nativeAd.starRating!!.toFloat()
            adViewAdMob.starRatingView.visibility = View.VISIBLE
        } else {
            adViewAdMob.starRatingView.visibility = View.GONE
        }

        if (layoutComposition.enableAdvertiser && nativeAd.advertiser != null && nativeAd.advertiser.isNotEmpty()) {
            (adViewAdMob.advertiserView as TextView).text = nativeAd.advertiser
            adViewAdMob.advertiserView.visibility = View.VISIBLE
        } else {
            adViewAdMob.advertiserView.visibility = View.GONE
        }

        // Assign native ad object to the native view.
        adViewAdMob.setNativeAd(nativeAd)
        // Clearing the card first keeps exactly one ad view as its child.
        removeAllViews()
        addView(adViewAdMob)
    }

}
