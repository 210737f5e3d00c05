/*
 * Holds the general configuration as one mutable favoriteLimitCount value.
 */
package com.evrodex.tvguideengine.domain.domainmodel

data class GeneralConfig(
    var favoriteLimitCount: Int
)
