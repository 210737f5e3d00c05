package com.evrodex.tvguideengine.ui.settings

import androidx.preference.ListPreference
import androidx.preference.Preference

internal class SettingsFragmentOnCreatePreferencesClosure9(private val map: HashMap<String, Any>, private val soundPref: ListPreference) :
    Preference.OnPreferenceChangeListener {
    override fun onPreferenceChange(
        preference: Preference,
        o: Any
    ): Boolean {
        return if (preference.key == "sound") {
            // Show the entry name matching the selected value as summary
            val index = (map["values"] as Array<CharSequence>).indexOf(o)
            val names = map["entries"] as Array<out CharSequence>?
            soundPref.summary = names?.get(index)
            true
        } else {
            false
        }
    }
}
