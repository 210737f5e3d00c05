/*
 * String constants naming banner ad sizes, used where a size is chosen by its text value.
 */
package com.evrodex.tvguideengine.domain.domainmodel

object BannerAdSize {

    const val BANNER = "banner"
    const val FULL_BANNER = "full_banner"
    const val LARGE_BANNER = "large_banner"
    const val FLUID = "fluid"
    const val SMART_BANNER = "smart_banner"
}
