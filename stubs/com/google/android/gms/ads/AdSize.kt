// Stand-in for the Google Mobile Ads SDK (AdMob) AdSize: the banner sizes in dp (negative: full width / automatic).
package com.google.android.gms.ads

class AdSize(val width: Int, val height: Int) {

    companion object {
        const val FULL_WIDTH = -1
        const val AUTO_HEIGHT = -2

        @JvmField val BANNER = AdSize(320, 50)
        @JvmField val FULL_BANNER = AdSize(468, 60)
        @JvmField val LARGE_BANNER = AdSize(320, 100)
        @JvmField val FLUID = AdSize(-3, -4)
        @JvmField val SMART_BANNER = AdSize(FULL_WIDTH, AUTO_HEIGHT)
    }

    override fun toString(): String = "${width}x$height"
}
