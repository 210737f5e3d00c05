package com.evrodex.common_ktx.lifecycle

/**
 * Handle returned by disposableObserver. Calling dispose more than once only logs.
 */
interface DisposableObserver {
    /**
     * remove the observer off the live data. Call this function at the end of execution to avoid long processing and memory leaks.
     * */
    fun dispose()
}
