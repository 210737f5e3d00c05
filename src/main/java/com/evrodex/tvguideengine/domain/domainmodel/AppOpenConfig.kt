/*
 * Holds the app-open configuration as a single mutable enabled flag.
 */
package com.evrodex.tvguideengine.domain.domainmodel

data class AppOpenConfig(
    var enabled: Boolean
)
