/*
 * Holds three placement ID strings, each defaulting to empty.
 */
package com.evrodex.tvguideengine.domain.domainmodel

data class FanConfig(
    var interPlacementId : String = "",
    var bannerPlacementId : String = "",
    var nativePlacementId : String = ""
)
