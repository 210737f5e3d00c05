package com.evrodex.tvguideengine.domain.domainmodel

data class Banner(
        var enabled: Boolean = true,
        var backgroundColor: String = "#000000",
        var provider: String = "fan"
)
