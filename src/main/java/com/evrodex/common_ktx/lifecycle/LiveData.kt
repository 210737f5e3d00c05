/*
 * Observes a LiveData and returns a handle, so the callback can dispose itself. Leaving out the
 * owner observes forever.
 */
package com.evrodex.common_ktx.lifecycle

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData

fun <T> LiveData<T>.disposableObserver(
    lifecycleOwner: LifecycleOwner? = null,
    block: (DisposableObserver, T) -> Unit
): DisposableObserver = DisposableObserverImpl(lifecycleOwner, block, this)
