// Stand-in for the Facebook Audience Network SDK NativeAd: every load succeeds (reported on the main thread) with a
// plain text ad; a tap on a registered view reports a click.
package com.facebook.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View

class NativeAd(context: Context, override val placementId: String) : Ad {

    class NativeLoadAdConfig internal constructor(internal val listener: NativeAdListener?)

    class NativeAdLoadConfigBuilder internal constructor() {
        private var listener: NativeAdListener? = null

        fun withAdListener(listener: NativeAdListener): NativeAdLoadConfigBuilder = apply { this.listener = listener }

        fun build(): NativeLoadAdConfig = NativeLoadAdConfig(listener)
    }

    private val handler = Handler(Looper.getMainLooper())
    private var listener: NativeAdListener? = null
    private var destroyed = false
    private var registeredViews: List<View> = emptyList()

    var isAdLoaded: Boolean = false
        private set

    override val isAdInvalidated: Boolean
        get() = destroyed

    val advertiserName: String? get() = if (isAdLoaded) "Test advertiser" else null
    val adBodyText: String? get() = if (isAdLoaded) "An ad of the stand-in ad network" else null
    val adSocialContext: String? get() = if (isAdLoaded) "" else null
    val adCallToAction: String? get() = if (isAdLoaded) "Open" else null
    val sponsoredTranslation: String get() = "Sponsored"

    fun hasCallToAction(): Boolean = adCallToAction != null

    fun buildLoadAdConfig(): NativeAdLoadConfigBuilder = NativeAdLoadConfigBuilder()

    fun loadAd(config: NativeLoadAdConfig) {
        listener = config.listener
        handler.post {
            if (!destroyed) {
                isAdLoaded = true
                listener?.onMediaDownloaded(this)
                listener?.onAdLoaded(this)
            }
        }
    }

    /**
     * In this stub mediaView and adIconView are ignored and the impression is reported at once,
     * unlike the Audience Network SDK, which renders media and icon into those views and logs the
     * impression when the ad is shown.
     */
    fun registerViewForInteraction(view: View, mediaView: MediaView?, adIconView: MediaView?, clickableViews: List<View>) {
        unregisterView()
        registeredViews = clickableViews.toList()
        registeredViews.forEach { it.setOnClickListener { listener?.onAdClicked(this) } }
        listener?.onLoggingImpression(this)
    }

    fun unregisterView() {
        registeredViews.forEach { it.setOnClickListener(null) }
        registeredViews = emptyList()
    }

    override fun destroy() {
        unregisterView()
        destroyed = true
        isAdLoaded = false
        handler.removeCallbacksAndMessages(null)
    }
}
