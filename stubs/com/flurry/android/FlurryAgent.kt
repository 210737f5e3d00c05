// Stand-in for the Flurry Analytics SDK FlurryAgent: the builder takes the settings, and nothing is sent.
package com.flurry.android

import android.content.Context

class FlurryAgent private constructor() {

    class Builder {
        fun withDataSaleOptOut(isOptOut: Boolean): Builder = this

        fun withCaptureUncaughtExceptions(captureExceptions: Boolean): Builder = this

        fun withIncludeBackgroundSessionsInMetrics(includeBackgroundSessionsInMetrics: Boolean): Builder = this

        fun withLogLevel(logLevel: Int): Builder = this

        fun withPerformanceMetrics(performanceMetrics: Int): Builder = this

        fun build(context: Context, apiKey: String) {
        }
    }
}
