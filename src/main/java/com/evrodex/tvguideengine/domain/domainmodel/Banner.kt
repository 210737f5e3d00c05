/*
 * Holds mutable banner ad settings, defaulting to enabled, a black background and AdProvider.FAN.
 */
package com.evrodex.tvguideengine.domain.domainmodel

import com.evrodex.tvguideengine.ads.AdProvider

data class Banner(
        var enabled: Boolean = true,
        var backgroundColor: String = "#000000",
        var provider: String = AdProvider.FAN
)
