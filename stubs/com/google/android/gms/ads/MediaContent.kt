// Stand-in for the Google Mobile Ads SDK (AdMob) MediaContent: the media of a native ad.
package com.google.android.gms.ads

interface MediaContent {
    val aspectRatio: Float
}
