/*
 * Holds the genre key and genre name required by the category details destination, and converts
 * them to and from a Bundle. The bundle keys are the property names. toBundle writes both values.
 * fromBundle reads them back and throws IllegalArgumentException when a key is absent or maps to
 * null, so both values are always non-null once parsed.
 */
package com.evrodex.tvguideengine.ui.categorydetails

import android.os.Bundle

import androidx.navigation.NavArgs

data class CategoryDetailsFragmentArgs(
    val genreKey: String,
    val genreName: String
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("genreKey", this.genreKey)
        result.putString("genreName", this.genreName)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): CategoryDetailsFragmentArgs {
            // The bundle's class loader is set to this class's loader before any value is read
            // from it.
            bundle.setClassLoader(CategoryDetailsFragmentArgs::class.java.classLoader)
            val __genreKey : String
            // An absent key and a key present with a null value are rejected with different
            // messages.
            if (bundle.containsKey("genreKey")) {
                __genreKey = bundle.getString("genreKey") ?:
                        throw IllegalArgumentException("Argument \"genreKey\" is marked as non-null but was passed a null value.")
            } else {
                throw IllegalArgumentException("Required argument \"genreKey\" is missing and does not have an android:defaultValue")
            }
            val __genreName : String
            if (bundle.containsKey("genreName")) {
                __genreName = bundle.getString("genreName") ?:
                        throw IllegalArgumentException("Argument \"genreName\" is marked as non-null but was passed a null value.")
            } else {
                throw IllegalArgumentException("Required argument \"genreName\" is missing and does not have an android:defaultValue")
            }
            return CategoryDetailsFragmentArgs(__genreKey, __genreName)
        }
    }
}
