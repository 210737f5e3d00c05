/*
 * Supplies ad loading, showing and clearing, plus the strategy, start delay, background-dismissal
 * flag and debugging policy AppOpenManagerImpl reads.
 */
package com.dorvaria.admanager.appopen

import android.app.Activity
import com.dorvaria.debugging.DebuggingPolicy

interface ManagerFactory {
    val debuggingPolicy: DebuggingPolicy
    var coldStartPostDelayMillis: Long
    fun isAdAvailable(): Boolean

    fun fetchAd(loadAdListener: LoadAdListener, activity: Activity)

    var dismissAdWhenBackgrounded: Boolean

    fun showAd(showAdListener: ShowAdListener, activity: Activity)
    fun clearAd()

    var showAdStrategy: ShowAdStrategy
}
