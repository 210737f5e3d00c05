// Stand-in for the Facebook Audience Network SDK AdSettings: the settings change nothing.
package com.facebook.ads

object AdSettings {

    enum class IntegrationErrorMode {
        INTEGRATION_ERROR_CRASH_DEBUG_MODE,
        INTEGRATION_ERROR_CALLBACK_MODE
    }

    @JvmStatic
    fun setIntegrationErrorMode(mode: IntegrationErrorMode) {
    }

    @JvmStatic
    fun addTestDevice(deviceIdHash: String) {
    }
}
