package com.evrodex.tvguideengine.domain.domainmodel

/**
 * The interstitial ad manager's settings: an ad is due when the costs of the user's actions add up to [triggerCount]
 */
data class InterstitialConfig(
    var triggerCount: Int,
    var costHigh: Int,
    var costMedium: Int,
    var costLight: Int,
    var instantAdDisplaying: Boolean,
    var successiveLoading: Boolean,
    var postponedAction: Boolean
)
