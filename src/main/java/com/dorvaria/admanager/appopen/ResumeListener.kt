/*
 * Observer called on ON_RESUME; showAd uses it to wait for the activity to resume.
 */
package com.dorvaria.admanager.appopen

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

interface ResumeListener: LifecycleObserver {
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResumed()
}
