/*
 * Supplies the ad and general settings as fixed values, built once in a Kotlin object. adConfig
 * bundles AdMob unit ids, FAN placement ids, and switches for app-open, interstitial and banner
 * ads, with the banner set to the FAN provider. generalConfig holds the favorite limit.
 * ensureSynchronized lets callers read both inside a block.
 */
package com.evrodex.tvguideengine.data.remoteconfig

import com.evrodex.common.ADMOB_TEST_ID_APP_OPEN_AD
import com.evrodex.common.ADMOB_TEST_ID_BANNER
import com.evrodex.tvguideengine.ads.AdProvider
import com.evrodex.tvguideengine.domain.domainmodel.AdConfig
import com.evrodex.tvguideengine.domain.domainmodel.AdMobConfig
import com.evrodex.tvguideengine.domain.domainmodel.AppOpenConfig
import com.evrodex.tvguideengine.domain.domainmodel.Banner
import com.evrodex.tvguideengine.domain.domainmodel.BannerAdSize
import com.evrodex.tvguideengine.domain.domainmodel.FanConfig
import com.evrodex.tvguideengine.domain.domainmodel.GeneralConfig
import com.evrodex.tvguideengine.domain.domainmodel.InterstitialConfig
import com.dorvaria.admob.ADMOB_TEST_ID_NATIVE

/**
 * The app's ad and general configuration. No remote-config service is used: these are the app's own defaults,
 * so the configuration is always synchronized.
 */
object RemoteConfigRepository {

    /**
     * AdConfig's fields are vars, so a change made through this shared instance is seen by every
     * reader.
     */
    val adConfig = AdConfig(
        adMobConfig = AdMobConfig(
            appOpenUnitId = ADMOB_TEST_ID_APP_OPEN_AD,
            bannerUnitId = ADMOB_TEST_ID_BANNER,
            nativeUnitId = ADMOB_TEST_ID_NATIVE,
            bannerAdSize = BannerAdSize.BANNER
        ),
        appOpen = AppOpenConfig(enabled = true),
        interstitial = InterstitialConfig(
            triggerCount = 6,
            costHigh = 3,
            costMedium = 2,
            costLight = 1,
            instantAdDisplaying = true,
            successiveLoading = true,
            postponedAction = false
        ),
        banner = Banner(enabled = true, backgroundColor = "#000000", provider = AdProvider.FAN),
        fanConfig = FanConfig(
            interPlacementId = "YOUR_FAN_INTERSTITIAL_PLACEMENT_ID",
            bannerPlacementId = "YOUR_FAN_BANNER_PLACEMENT_ID",
            nativePlacementId = "YOUR_FAN_NATIVE_PLACEMENT_ID"
        )
    )

    val generalConfig = GeneralConfig(favoriteLimitCount = 5)

    // Runs the block once the configuration is synchronized (at once: it is local)
    fun ensureSynchronized(block: RemoteConfigRepository.() -> Unit) {
        // The block runs synchronously on the caller's thread, before this returns, with this
        // object as its receiver.
        block()
    }
}
