/*
 * String constants naming three ad networks, one key each.
 */
package com.evrodex.tvguideengine.ads

object AdProvider {
    const val TAP_DAQ = "tap_daq"

    const val ADMOB = "admob"

    const val FAN = "fan"
}
