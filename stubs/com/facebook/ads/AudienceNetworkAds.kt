// Stand-in for the Facebook Audience Network SDK initializer: there is nothing to initialize.
package com.facebook.ads

import android.content.Context

object AudienceNetworkAds {

    @JvmStatic
    fun initialize(context: Context) {
    }
}
