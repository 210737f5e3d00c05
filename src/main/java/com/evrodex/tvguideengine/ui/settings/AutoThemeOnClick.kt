/*
 * Reacts to clicks on the automatic theme checkbox. When it is checked, night mode follows the
 * system, or battery saver before Android Q. When it is unchecked, the manual switch's state picks
 * the theme.
 */
package com.evrodex.tvguideengine.ui.settings

import android.os.Build
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.CheckBoxPreference
import androidx.preference.Preference
import androidx.preference.SwitchPreference

internal class AutoThemeOnClick(private val enableDarkMode: SwitchPreference?) :
    Preference.OnPreferenceClickListener
{
    override fun onPreferenceClick(preference: Preference): Boolean {
        // While the automatic mode is checked the manual dark mode switch is disabled
        if ((preference as CheckBoxPreference).isChecked) {
            AppCompatDelegate.setDefaultNightMode(if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY else AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
            enableDarkMode?.isEnabled = false
        } else {
            // If there is no switch, it counts as unchecked, so light mode is applied.
            AppCompatDelegate.setDefaultNightMode(if (enableDarkMode?.isChecked == true) AppCompatDelegate.MODE_NIGHT_YES else AppCompatDelegate.MODE_NIGHT_NO)
            enableDarkMode?.isEnabled = true
        }

        return true
    }
}
