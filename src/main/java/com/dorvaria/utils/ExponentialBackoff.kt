package com.dorvaria.utils

import android.os.Handler
import android.os.Looper

/**
 * Retries a block on the main thread, waiting [initialDelayMillis] before the first try and [factor] times longer
 * before each next one, at most [maxAttempts] times. Each try reports its outcome through [Attempt.success] or
 * [Attempt.failure]; a failure schedules the next try.
 */
class ExponentialBackoff(
    private val initialDelayMillis: Long,
    private val maxAttempts: Int,
    private val factor: Int
) {
    private val handler = Handler(Looper.getMainLooper())
    private var current: Attempt? = null

    val isRunning: Boolean
        get() = current != null

    inner class Attempt internal constructor(internal val number: Int, internal val block: Attempt.() -> Unit) {

        /** false once this try was answered, the backoff destroyed or another run started */
        val isActive: Boolean
            get() = current === this

        fun success() {
            if (isActive) current = null
        }

        fun failure() {
            if (!isActive) return
            if (number + 1 >= maxAttempts) {
                current = null
            } else {
                schedule(Attempt(number + 1, block))
            }
        }
    }

    fun tryWithBackoff(block: Attempt.() -> Unit) {
        schedule(Attempt(0, block))
    }

    private fun schedule(attempt: Attempt) {
        current = attempt
        var delay = initialDelayMillis
        repeat(attempt.number) { delay *= factor }
        handler.postDelayed({ if (attempt.isActive) attempt.block.invoke(attempt) }, delay)
    }

    fun destroy() {
        current = null
        handler.removeCallbacksAndMessages(null)
    }
}
