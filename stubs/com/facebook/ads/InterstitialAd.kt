// Stand-in for the Facebook Audience Network SDK InterstitialAd: every load succeeds (reported on the main thread);
// show() puts a blank full-screen view over the activity until the user closes it (tap or Back).
package com.facebook.ads

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.View

class InterstitialAd(private val context: Context, override val placementId: String) : Ad {

    class InterstitialLoadAdConfig internal constructor(internal val listener: InterstitialAdListener?)

    class InterstitialAdLoadConfigBuilder internal constructor() {
        private var listener: InterstitialAdListener? = null

        fun withAdListener(listener: InterstitialAdListener): InterstitialAdLoadConfigBuilder = apply { this.listener = listener }

        fun build(): InterstitialLoadAdConfig = InterstitialLoadAdConfig(listener)
    }

    private val handler = Handler(Looper.getMainLooper())
    private var listener: InterstitialAdListener? = null
    private var destroyed = false

    var isAdLoaded: Boolean = false
        private set

    override val isAdInvalidated: Boolean
        get() = destroyed

    fun buildLoadAdConfig(): InterstitialAdLoadConfigBuilder = InterstitialAdLoadConfigBuilder()

    /**
     * The config's listener replaces any earlier one. Unlike the Audience Network SDK, which
     * requests an ad over the network and may call onError, this stub never reaches onError.
     */
    fun loadAd(config: InterstitialLoadAdConfig) {
        listener = config.listener
        handler.post {
            if (!destroyed) {
                isAdLoaded = true
                listener?.onAdLoaded(this)
            }
        }
    }

    fun show(): Boolean {
        if (!isAdLoaded || destroyed) return false
        isAdLoaded = false
        val activity = context as? Activity
        if (activity == null || activity.isFinishing) {
            // nothing to show it over: displayed and closed at once
            listener?.onInterstitialDisplayed(this)
            listener?.onInterstitialDismissed(this)
            return true
        }
        val dialog = Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        dialog.setContentView(View(activity).apply {
            setBackgroundColor(Color.WHITE)
            setOnClickListener { dialog.dismiss() }
        })
        dialog.setOnDismissListener { listener?.onInterstitialDismissed(this) }
        dialog.show()
        listener?.onInterstitialDisplayed(this)
        listener?.onLoggingImpression(this)
        return true
    }

    override fun destroy() {
        destroyed = true
        isAdLoaded = false
        handler.removeCallbacksAndMessages(null)
    }
}
