package com.evrodex.common

import android.util.Log

private const val DEFAULT_LOG_TAG = "TvGuide"

fun logD(message: String) {
    Log.d(DEFAULT_LOG_TAG, message)
}

// logs with the simple class name of source as tag
fun logD(source: Any, message: String) {
    Log.d(source::class.java.simpleName.ifEmpty { DEFAULT_LOG_TAG }, message)
}
