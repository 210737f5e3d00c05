/*
 * Bundles the ad settings per format and per network in mutable var fields.
 */
package com.evrodex.tvguideengine.domain.domainmodel

data class AdConfig(
    var adMobConfig: AdMobConfig,
    var appOpen: AppOpenConfig,
    var interstitial: InterstitialConfig,
    var banner: Banner,
    var fanConfig: FanConfig
)
