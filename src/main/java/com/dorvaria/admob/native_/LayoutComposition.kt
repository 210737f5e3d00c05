/*
 * Holds switches, all on by default, that choose which native ad assets AdMobNativeAdView fills
 * and shows.
 */
package com.dorvaria.admob.native_

class LayoutComposition {
    var enableIcon: Boolean = true
    var enableRatingIndicator: Boolean = true
    var enableStore: Boolean = true
    var enablePrice: Boolean = true
    var enableBody: Boolean = true
    var enableCallToAction: Boolean = true
    var enableAdvertiser: Boolean = true
    var enableMedia: Boolean = true
}
