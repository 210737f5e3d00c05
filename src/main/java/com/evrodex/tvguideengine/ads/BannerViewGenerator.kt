/*
 * Builds banners for two ad networks: the AdMob one is sized and colored from the config, added to
 * the container and loaded afterwards; the Facebook one is loaded and returned unattached.
 */
package com.evrodex.tvguideengine.ads

import android.content.Context
import android.graphics.Color
import android.view.ViewGroup
import com.facebook.ads.AdSize
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.evrodex.tvguideengine.domain.domainmodel.AdConfig

object BannerViewGenerator {

    fun getAdmobBanner(context: Context, adConfig: AdConfig, container: ViewGroup): AdView {
        val adView = AdView(context).apply {
            adSize = adConfig.adMobConfig.resolvedBannerAdSize
            adUnitId = adConfig.adMobConfig.bannerUnitId
            try {
                // An unparsable color string, such as a misspelled name, is ignored and the view
                // keeps its default background.
                setBackgroundColor(Color.parseColor(adConfig.banner.backgroundColor))
            } catch (e: Exception) {
                //Do nothing
            }


        }
        container.addView(adView)
        // Loading is posted so it runs after the view has been added to its container.
        adView.post(object : Runnable {

            override fun run() {
                val adRequest = AdRequest.Builder().build()
                adView.loadAd(adRequest)
            }

        })

        return adView
    }

    fun getFanBanner(context: Context, adConfig: AdConfig): com.facebook.ads.AdView {
        val adView = com.facebook.ads.AdView(
            context,
            adConfig.fanConfig.bannerPlacementId,
            AdSize.BANNER_HEIGHT_50
        )

        adView.loadAd()
        return adView
    }

}
