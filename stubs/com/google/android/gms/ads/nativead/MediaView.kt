// Stand-in for the Google Mobile Ads SDK (AdMob) native MediaView: a blank area for the ad's media.
package com.google.android.gms.ads.nativead

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import com.google.android.gms.ads.MediaContent

class MediaView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    fun setMediaContent(mediaContent: MediaContent?) {
    }

    fun setImageScaleType(scaleType: ImageView.ScaleType) {
    }
}
