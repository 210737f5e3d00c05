/*
 * Builds the category screen's list. It loads the genre's shows from the database repository,
 * using the saved provider and regions, and drops airings that have already ended. It then orders
 * the shows by their next airing and puts a day header string before the first show of each day.
 */
package com.evrodex.tvguideengine.ui.categorydetails

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.Transformations
import androidx.lifecycle.viewModelScope
import com.evrodex.tvguideengine.data.AppDatabase
import com.evrodex.tvguideengine.data.categoryshow.CategoryShowRepository
import com.evrodex.tvguideengine.helper.MyPreferenceManager

class CategoryDetailsViewModel(application: Application, savedState: SavedStateHandle) :
    AndroidViewModel(application) {

    /**
     * genreKey has to be in the saved state, which holds the navigation arguments; if it is
     * missing, construction throws.
     */
    private val genreKey: String = savedState.get<String>("genreKey")!!

    /**
     * Regions are wrapped in brackets before they are passed on; the same format is used by the
     * other screens that query by region.
     */
    private val repository = CategoryShowRepository(AppDatabase.getDatabase(application).categoryShow())

    // the shows still to come, each day under its header (a String)
    val items: LiveData<List<Any>> = Transformations.map(
        repository.getShows(
            genreKey,
            MyPreferenceManager.getProvider(application),
            "[" + MyPreferenceManager.getRegions(application) + "]",
            viewModelScope
        )
    ) { shows ->
        val nowSeconds = System.currentTimeMillis() / 1000
        // Mixed list: String day headers and show items, which the adapter has to tell apart by
        // type.
        val items = mutableListOf<Any>()
        shows.mapNotNull { show ->
            val intervals = show.timeIntervals.filter { it.endTimeStamp >= nowSeconds }
            // Shows with no airing left are dropped, so every kept show has a timeIntervals[0] to
            // sort on. For example, an airing that ends one second ago is removed, and one that
            // ends exactly now stays.
            if (intervals.isEmpty()) null else show.copy(timeIntervals = intervals)
        }.sortedBy { it.timeIntervals[0].startTimeStamp }
            .forEach { show ->
                if (!items.contains(show.relativeDayName)) items.add(show.relativeDayName)
                // The sort puts shows of the same day next to each other, so contains() adds each
                // header only once, before that day's first show.
                items.add(show)
            }
        items
    }
}
