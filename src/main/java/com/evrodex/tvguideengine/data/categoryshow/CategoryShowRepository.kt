/*
 * Serves a genre's shows from the Room cache and refreshes that cache from the backend in the
 * background. getShows starts the request and at once returns the cache's LiveData, mapped to
 * domain objects. When a body arrives, the genre's rows are deleted and the new ones inserted in
 * the caller's scope, and Room then emits again. Airings are grouped into one row per programme
 * and channel, and each row's show type comes from its genre and specialisation.
 */
package com.evrodex.tvguideengine.data.categoryshow

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import com.evrodex.tvguideengine.data.TvGuideRepository
import com.evrodex.tvguideengine.data.dbmodel.CategoryShowDB
import com.evrodex.tvguideengine.data.netmodel.ListChannelsResponse
import com.evrodex.tvguideengine.data.netmodel.stringToTimestamp
import com.evrodex.tvguideengine.domain.domainmodel.CategoryDetailsShow
import com.evrodex.tvguideengine.domain.domainmodel.ShowType
import com.evrodex.tvguideengine.domain.domainmodel.TimeInterval
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The upcoming shows of a genre: read from the category_show cache, which the backend's answer refreshes
 */
class CategoryShowRepository(private val categoryShowDAO: CategoryShowDAO) {

    fun getShows(genre: String, provider: String, regions: String, scope: CoroutineScope): LiveData<List<CategoryDetailsShow>> {
        TvGuideRepository.getInstance().fetchCategoryShows(genre, provider, regions)
            .enqueue(object : Callback<ListChannelsResponse> {

                override fun onResponse(call: Call<ListChannelsResponse>, response: Response<ListChannelsResponse>) {
                    // A missing body, like onFailure, leaves the cached rows as they are.
                    val body = response.body() ?: return
                    val shows = toCategoryShows(genre, body)
                    // The write runs only while scope is active, so cancelling the scope skips or
                    // stops the refresh.
                    scope.launch(Dispatchers.IO) {
                        categoryShowDAO.deleteByGenre(genre)
                        categoryShowDAO.insertAll(shows)
                    }
                }

                override fun onFailure(call: Call<ListChannelsResponse>, t: Throwable) {
                }
            })
        return Transformations.map(categoryShowDAO.getByGenre(genre)) { list ->
            list.map { it.toCategoryDetailsShow() }
        }
    }

    // one row per programme and channel, holding all its airings
    private fun toCategoryShows(genre: String, response: ListChannelsResponse): List<CategoryShowDB> {
        // LinkedHashMap keeps the rows in the order their first airing appears.
        val rows = LinkedHashMap<String, CategoryShowDB>()
        response.channels.forEach { channel ->
            channel.shows.forEach { show ->
                val start = show.startTimeMF?.let { stringToTimestamp(it) }
                val end = show.endTimeMF?.let { stringToTimestamp(it) }
                // Airings without an id, or whose start or end does not convert to a timestamp,
                // are dropped.
                if (show.id != null && start != null && end != null) {
                    // Example: two airings of programme P7 on channel Ch1 share the key P7@Ch1 and
                    // become one row with two ids and two intervals. A show with neither programme
                    // id nor title falls under null@Ch1.
                    val key = (show.programmeId ?: show.title) + "@" + channel.name
                    val row = rows.getOrPut(key) {
                        CategoryShowDB(genre + "/" + key, emptyList(), show.title ?: "", channel.name ?: "",
                            show.image ?: "", show.programmeId, show.specialisation ?: "", genre, emptyList())
                    }
                    row.ids = row.ids + show.id!!
                    // Both bounds are divided by 1000, so a start of 5000 is stored as 5.
                    row.timeIntervals = row.timeIntervals + TimeInterval(start / 1000, end / 1000)
                }
            }
        }
        return rows.values.toList()
    }

    private fun CategoryShowDB.toCategoryDetailsShow() = CategoryDetailsShow(
        ids, title, channelName, image, genre, programmeId,
        when {
            // Movie is tested first, so a specialisation such as Comedy Drama Film counts as a
            // movie. The genre must equal film or movie, ignoring case, while the specialisation
            // only has to contain one of the words.
            listOf("film", "movie").any { genre.equals(it, true) || specialisation.contains(it, true) } -> ShowType.Movie
            listOf("series", "soap", "sitcom", "drama").any { specialisation.contains(it, true) } -> ShowType.Series
            else -> ShowType.NonClassified
        },
        timeIntervals.sortedBy { it.startTimeStamp }
    )
}
