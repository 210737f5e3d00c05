// Stand-in for the Facebook Audience Network SDK AdSize of banners (width -1: the full width).
package com.facebook.ads

class AdSize private constructor(val width: Int, val height: Int) {

    companion object {
        @JvmField val BANNER_HEIGHT_50 = AdSize(-1, 50)
        @JvmField val BANNER_HEIGHT_90 = AdSize(-1, 90)
        @JvmField val RECTANGLE_HEIGHT_250 = AdSize(-1, 250)
    }
}
