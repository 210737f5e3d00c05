/*
 * Declares the app-open ad contract. create always returns an AppOpenManagerImpl bound to the
 * given application and ManagerFactory.
 */
package com.dorvaria.admanager.appopen

import android.app.Application

interface AppOpenAdManager {
    fun conditionalShowing(conditionBlock: () -> Boolean)
    fun onAdDismissed(block: () -> Unit)
    fun isShowingAd(): Boolean

    companion object {
        fun create(application: Application, managerFactory: ManagerFactory): AppOpenAdManager {
            return AppOpenManagerImpl(application, managerFactory)
        }
    }
}
