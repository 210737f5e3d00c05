/*
 * Callback pair for one ad load; failures may carry a null exception.
 */
package com.dorvaria.admanager.appopen

interface LoadAdListener {
    fun onAdLoaded()
    fun onAdFailedToLoad(exception: Exception?)
}
