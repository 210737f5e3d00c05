/*
 * Defines three fixed provider constants, one of them named UNKNOWN.
 */
package com.evrodex.tvguideengine.domain.domainmodel

enum class Provider {
    FAN,
    INMOBI,
    UNKNOWN
}
