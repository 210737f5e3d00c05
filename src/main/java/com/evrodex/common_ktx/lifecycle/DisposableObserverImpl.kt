/*
 * Wraps a LiveData observer so the callback gets a handle it can use to stop its own observation.
 * With no lifecycle owner it observes forever until dispose is called. With an owner it also
 * listens for ON_DESTROY to mark itself disposed.
 */
package com.evrodex.common_ktx.lifecycle

import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.OnLifecycleEvent

class DisposableObserverImpl<T> internal constructor(
        lifecycleOwner: LifecycleOwner?,
        private val block: (DisposableObserver, T) -> Unit,
        private val target: LiveData<T>
) : DisposableObserver, LifecycleObserver {
    override fun dispose() {
        removeObserver()
    }

    private fun removeObserver() {
        // The flag makes dispose idempotent: a second call only logs and does not touch the
        // LiveData again.
        if (!disposedOff) {
            Log.d(TAG, "DisposableObserver: disposing off observer")
            target.removeObserver(observer)
            disposedOff = true
        }
        else {
            Log.d(TAG, "DisposableObserver: observer already disposed off")
        }
    }

    /**
     * These two properties are declared before the init block, so they are initialised before init
     * registers the observer. Moving init above them would register a null observer.
     */
    private val observer = Observer<T> { block(this, it) }
    private var disposedOff = false

    init {
        if (lifecycleOwner == null) {
            target.observeForever(observer)
        }
        else {
            target.observe(lifecycleOwner, observer)
            // Registers this object with the lifecycle so that onDestroy is called.
            lifecycleOwner.lifecycle.addObserver(this)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        // Only sets the flag, because LiveData already removes an owner-bound observer when its
        // owner is destroyed. A later dispose then only logs.
        disposedOff = true
    }

    companion object {
        private const val TAG = "Lifecycle Extensions"
    }
}
