// Stand-in for the Flurry Analytics SDK FlurryPerformance: the flags of the performance metrics.
package com.flurry.android

object FlurryPerformance {
    const val NONE = 0
    const val COLD_START = 1
    const val SCREEN_TIME = 2
    const val ALL = COLD_START or SCREEN_TIME
}
