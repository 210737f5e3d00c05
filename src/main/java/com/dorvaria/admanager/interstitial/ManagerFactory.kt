package com.dorvaria.admanager.interstitial

import com.dorvaria.debugging.DebuggingPolicy

/**
 * The manager reads these values through getters on each use, so changes apply to the next
 * request. Exceptions from the ad methods are caught and reported.
 */
abstract class ManagerFactory {

    abstract val triggerCount: Int

    /**
     * Indicates the debugging policy of the interstitial ad manager
     */
    abstract var debuggingPolicy: DebuggingPolicy

    /**
     * Counts ahead of triggerCount and is ignored when successiveLoading is true.
     */
    abstract var preloadThreshold: Int

    abstract var successiveLoading: Boolean

    abstract var instantAdDisplaying: Boolean

    /**
     * Creates a new ad instance
     */
    abstract fun createAd()

    /**
     * Loads an ad then sets its [AdListener]
     * for other callbacks
     */
    abstract fun loadAd(adListener: AdListener)

    /**
     * Shows an ad that's already
     * loaded
     */
    abstract fun showAd()

    /**
     * Clears the loaded ad.
     * It may be as well being called to release or free assets allocated
     * by the ad.
     */
    abstract fun clearAd()

    /**
     * Clears the loaded ad then destroys it indefinitely
     */
    abstract fun destroyAd()
}
