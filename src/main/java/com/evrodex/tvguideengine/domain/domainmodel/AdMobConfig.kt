/*
 * Holds the ad unit ids and a banner size name as mutable fields, and turns that name into an
 * AdMob AdSize on each read.
 */
package com.evrodex.tvguideengine.domain.domainmodel

import com.google.android.gms.ads.AdSize

data class AdMobConfig(
    var appOpenUnitId: String,
    var bannerUnitId: String,
    var nativeUnitId: String,
    var bannerAdSize: String
) {
    // the AdMob size that a BannerAdSize name stands for
    val resolvedBannerAdSize: AdSize
        get() = when (bannerAdSize) {
            // The name is compared by string equality with the BannerAdSize constants; any other
            // name gives AdSize.BANNER.
            BannerAdSize.FULL_BANNER -> AdSize.FULL_BANNER
            BannerAdSize.LARGE_BANNER -> AdSize.LARGE_BANNER
            BannerAdSize.FLUID -> AdSize.FLUID
            BannerAdSize.SMART_BANNER -> AdSize.SMART_BANNER
            else -> AdSize.BANNER
        }
}
