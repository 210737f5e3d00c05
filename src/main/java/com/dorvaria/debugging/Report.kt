/*
 * Forwards debug, info, warning and error reports to android.util.Log only while the policy is
 * DebuggingPolicy.Log; under Ignore every call returns without logging. The policy is checked
 * again on each call.
 */
package com.dorvaria.debugging

import android.util.Log

/**
 * Writes the ad managers' reports as their [DebuggingPolicy] says
 */
class Report(private val policy: DebuggingPolicy) {

    private val enabled: Boolean
        get() = policy is DebuggingPolicy.Log

    fun d(tag: String, message: String) {
        if (enabled) Log.d(tag, message)
    }

    fun i(tag: String, message: String) {
        if (enabled) Log.i(tag, message)
    }

    fun e(tag: String, exception: Exception) {
        if (enabled) Log.e(tag, exception.message, exception)
    }

    fun wtf(tag: String, message: String) {
        if (enabled) Log.w(tag, message)
    }
}
