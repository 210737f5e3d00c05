package com.evrodex.tvguideengine.ui.common

import android.util.Log
import androidx.annotation.MainThread
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicBoolean

/**
 * A muted livedata which you can subscribe to and get notified when internal data changes
 */
class SingleLiveEvent<T> : MutableLiveData<T>() {
    /**
     * Set by setValue and cleared by the first delivery. Each value reaches an observer at most
     * once and isn't redelivered on re-subscription.
     */
    private val pending = AtomicBoolean(false)

    @MainThread
    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {

        // Only the first wrapper to win the compareAndSet receives a value. Other observers see
        // nothing.
        if (hasActiveObservers()) {
            Log.w(TAG, "Multiple observers registered but only one will be notified of changes.")
        }

        // Observe the internal MutableLiveData
        super.observe(owner, Observer<T> { t ->
            if (pending.compareAndSet(true, false)) {
                observer.onChanged(t)
            }
        })
    }

    @MainThread
    override fun setValue(t: T?) {
        pending.set(true)
        super.setValue(t)
    }

    /**
     * Used for cases where T is Void, to make calls cleaner.
     */
    @MainThread
    fun call() {
        // Observers receive null here.
        value = null
    }

    companion object {

        private const val TAG = "SingleLiveEvent"
    }
}
