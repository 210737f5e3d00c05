/*
 * Keeps the sound list preference's summary in step with the selected ringtone by looking it up in
 * the parallel "values" and "entries" arrays of the ringtones map.
 */
package com.evrodex.tvguideengine.ui.settings

import androidx.preference.ListPreference
import androidx.preference.Preference

internal class SoundSummaryOnChange(private val ringtones: HashMap<String, Any>, private val soundPref: ListPreference) :
    Preference.OnPreferenceChangeListener {
    override fun onPreferenceChange(
        preference: Preference,
        o: Any
    ): Boolean {
        // Only the preference keyed "sound" is handled; any other key rejects the change.
        return if (preference.key == "sound") {
            // Show the entry name matching the selected value as summary
            val index = (ringtones["values"] as Array<CharSequence>).indexOf(o)
            val names = ringtones["entries"] as Array<out CharSequence>?
            soundPref.summary = names?.get(index)
            true
        } else {
            false
        }
    }
}
