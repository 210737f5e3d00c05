/*
 * Carries the three navigation arguments for the show-occurrences screen and converts them to and
 * from a Bundle under the keys "programmeId", "showPicture" and "programmeTitle". toBundle writes
 * the same keys that fromBundle reads, so a round trip yields an equal instance.
 */
package com.evrodex.tvguideengine.ui.showoccurrences

import android.os.Bundle

import androidx.navigation.NavArgs

data class ShowOccurrencesFragmentArgs(
    val programmeId: String?,
    val showPicture: String,
    val programmeTitle: String
) : NavArgs {
    /**
     * A null programmeId is still written, so its key is present and fromBundle accepts it.
     */
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("programmeId", this.programmeId)
        result.putString("showPicture", this.showPicture)
        result.putString("programmeTitle", this.programmeTitle)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ShowOccurrencesFragmentArgs {
            bundle.classLoader = ShowOccurrencesFragmentArgs::class.java.classLoader
            val __programmeId: String?
            if (bundle.containsKey("programmeId")) {
                // Only the key has to be present here, and a stored null becomes a null
                // programmeId, unlike the two fields below.
                __programmeId = bundle.getString("programmeId")
            } else {
                throw IllegalArgumentException("Required argument \"programmeId\" is missing and does not have an android:defaultValue")
            }
            val __showPicture: String
            if (bundle.containsKey("showPicture")) {
                // A missing key or a null value for either non-null field makes fromBundle throw
                // IllegalArgumentException rather than build a partial instance.
                __showPicture = bundle.getString("showPicture")
                    ?: throw IllegalArgumentException("Argument \"showPicture\" is marked as non-null but was passed a null value.")
            } else {
                throw IllegalArgumentException("Required argument \"showPicture\" is missing and does not have an android:defaultValue")
            }
            val __programmeTitle: String
            if (bundle.containsKey("programmeTitle")) {
                __programmeTitle = bundle.getString("programmeTitle")
                    ?: throw IllegalArgumentException("Argument \"programmeTitle\" is marked as non-null but was passed a null value.")
            } else {
                throw IllegalArgumentException("Required argument \"programmeTitle\" is missing and does not have an android:defaultValue")
            }
            return ShowOccurrencesFragmentArgs(__programmeId, __showPicture, __programmeTitle)
        }
    }
}
