package com.dorvaria.debugging

/**
 * What the ad managers do with their reports: nothing, or write them to logcat
 */
sealed class DebuggingPolicy {
    object Ignore : DebuggingPolicy()
    object Log : DebuggingPolicy()
}
