package com.dorvaria.admanager.interstitial

import androidx.lifecycle.LifecycleOwner

/**
 * Ads show only once currentCount reaches triggerCount. Each requestAd call adds its importance to
 * that count, and a successful show resets it.
 */
interface InterstitialAdManager {

    /**
     * indicates if [requestAd] should perform any action, set to
     * false if you don't want the manager to show ads for some reason
     */
    var isEnabled: Boolean

    /**
     * Indicates at which count no more action that can trigger an interstitial ad can be performed
     * until an interstitial ads is showed.
     *
     * By default this count is incremented each time [.requestAd] is called
     * and reset after the display of an ad.
     */
    val triggerCount: Int

    /**
     * Indicates the triggering counter value
     */
    val currentCount: Int

    /**
     * It's highly recommended to tie the manager which an activity's lifecycle so you won't have
     * to call this method yourself. In case you absolutely need to call this method
     * use it on [.onStart] method and make sure to call [.destroy] on [.onStop] method.
     *
     */
    fun create()

    /**
     * Destroys the ad and the manager
     *
     */
    fun destroy()

    /**
     * Requests an interstitial ad to be showed this depends on the [.triggerCount] value.
     * In case the triggering count hasn't been reached the manager stays silent and the interstitial isn't showed,
     * so you may perform what's in the [postponedAction] in case of no ad was shown
     *
     * @param importance indicates the importance of the requested ad
     * @param postponedAction action that can be postponed until the ad is dismissed. ex: starting a new activity.
     * it's invoked immediately unless a loaded ad is about to be shown
     */
    fun requestAd(importance: Int = 1, postponedAction: (() -> Unit)? = null)

    /**
     * Forces the immediate display of an interstitial ads
     * if ad is not loaded then it's loaded first and shown once ready
     *
     * @param resetCount ad should also indicate if the trigger count should be reset or not
     */
    fun forceShowAd(resetCount: Boolean = false)

    companion object {

        // Used as the log tag for every report the implementation writes.
        const val TAG = "InterstitialAdManager";

        /**
         * Creates a new interstitial ad manager instance using a [ManagerFactory]
         * @param factory provides different interstitial ad components
         * @param lifecycleOwner (optional) component that is tied with the ad manager so they can share the same lifecycle
         */
        fun newInstance(factory: ManagerFactory, lifecycleOwner: LifecycleOwner? = null): InterstitialAdManager {
            // With an owner already at least CREATED, the manager creates itself at once. It then
            // follows ON_CREATE and ON_DESTROY. Without an owner, create() and destroy() must be
            // called by hand.
            return InterstitialAdManagerImpl(factory, lifecycleOwner)
        }
    }
}
