/*
 * Callbacks for one show attempt: shown, failed to show, dismissed.
 */
package com.dorvaria.admanager.appopen

interface ShowAdListener {
    fun onAdShown()
    fun onAdFailedToShow(exception: Exception?)
    fun onAdDismissed()
}
