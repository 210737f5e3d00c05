// Stand-in for the Facebook Audience Network SDK AdSettings: the settings are kept and change nothing.
package com.facebook.ads

object AdSettings {

    enum class IntegrationErrorMode {
        INTEGRATION_ERROR_CRASH_DEBUG_MODE,
        INTEGRATION_ERROR_CALLBACK_MODE
    }

    var integrationErrorMode = IntegrationErrorMode.INTEGRATION_ERROR_CRASH_DEBUG_MODE
        private set
    private val testDevices = mutableSetOf<String>()

    @JvmStatic
    fun setIntegrationErrorMode(mode: IntegrationErrorMode) {
        integrationErrorMode = mode
    }

    @JvmStatic
    fun addTestDevice(deviceIdHash: String) {
        testDevices.add(deviceIdHash)
    }
}
