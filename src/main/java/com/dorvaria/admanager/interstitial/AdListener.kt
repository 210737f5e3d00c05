package com.dorvaria.admanager.interstitial

/**
 * Interstitial ads states callback
 *
 */
interface AdListener {

    /**
     * Called when ad's loading process successfully ended
     */
    fun onAdLoaded()

    /**
     * Called when ad's loading process ended with an error
     *
     */
    fun onAdLoadingFailed(error: Exception)

    /**
     * Called when ad is presented to the user
     */
    fun onAdDisplayed()

    /**
     * Called when ad is dismissed by the user
     */
    fun onAdDismissed()
}
