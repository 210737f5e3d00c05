/*
 * Bundles three shared executors: one thread for disk work, so disk jobs run one at a time in
 * submission order, three threads for network work, and the main thread.
 */
package com.evrodex.tvguideengine

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * Global executor pools for the whole application.
 */
class AppExecutors {
    val diskIO: Executor = Executors.newSingleThreadExecutor()
    val networkIO: Executor = Executors.newFixedThreadPool(NETWORK_THREADS)
    val mainThread: Executor = MainThreadExecutor()

    private class MainThreadExecutor : Executor {
        private val mainThreadHandler = Handler(Looper.getMainLooper())
        override fun execute(command: Runnable) {
            // Always queued for a later loop turn, even when called from the main thread.
            mainThreadHandler.post(command)
        }

    }

    companion object {
        private val NETWORK_THREADS = 3
    }
}
