// Stand-in for the Facebook Audience Network SDK Ad: what every ad of the network offers.
package com.facebook.ads

interface Ad {
    val placementId: String
    val isAdInvalidated: Boolean

    fun destroy()
}
