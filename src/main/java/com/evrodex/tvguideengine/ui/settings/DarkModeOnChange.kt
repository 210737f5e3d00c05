/*
 * Applies each new dark mode switch value as the app-wide night mode and always accepts the
 * change; a value that is neither true nor false leaves the mode untouched.
 */
package com.evrodex.tvguideengine.ui.settings

import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.Preference

internal object DarkModeOnChange: Preference.OnPreferenceChangeListener {
    override fun onPreferenceChange(preference: Preference, o: Any): Boolean {
        if (o == true) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
        } else if (o == false) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        }
        return true
    }
}
