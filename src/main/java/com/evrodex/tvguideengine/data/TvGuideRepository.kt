/*
 * Holds the backend access token in a process-wide instance and builds every backend request with
 * it. Each fetch method reads accessToken at the moment it is called. It returns a Retrofit Call
 * that is not sent until the caller enqueues or executes it. A token set afterwards therefore does
 * not reach a Call already built. initialize has to run before getInstance, and enqueueChannels
 * sends a channel Call and maps its body into channels.
 */
package com.evrodex.tvguideengine.data

import com.evrodex.tvguideengine.data.mapper.NullableInputListMapper
import com.evrodex.tvguideengine.data.netmodel.CategoriesResponseModel
import com.evrodex.tvguideengine.data.netmodel.ListChannelsResponse
import com.evrodex.tvguideengine.data.netmodel.RecurringPostBody
import com.evrodex.tvguideengine.data.netmodel.RecurringReminderInfoNET
import com.evrodex.tvguideengine.data.netmodel.RecurringSchedulingInfoResponse
import com.evrodex.tvguideengine.data.netmodel.SearchResponseModel
import com.evrodex.tvguideengine.data.netmodel.ShallowChannelResponseModel
import com.evrodex.tvguideengine.data.netmodel.ShowNextEpisodesResponse
import com.evrodex.tvguideengine.domain.domainmodel.Channel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Holds the API token and hands it to every request of the backend
 */
class TvGuideRepository private constructor(private val service: TvGuideService) {

    /**
     * The field is volatile, so a token set on one thread is seen by requests built on another.
     * The private setter means only the two methods below change it.
     */
    @Volatile
    var accessToken: String? = null
        private set

    fun setAccessToken(token: String) {
        accessToken = token
    }

    /**
     * After this call, requests pass a null token to the service until setAccessToken runs again.
     */
    fun invalidateAccessToken() {
        accessToken = null
    }

    fun fetchLiveNow(provider: String, regions: String, channels: String): Call<ListChannelsResponse> =
        service.fetchLiveNow(accessToken, provider, regions, channels)

    fun fetchChannelSchedule(channelName: String, date: String, provider: String, regions: String): Call<ListChannelsResponse> =
        service.fetchChannelSchedule(accessToken, channelName, date, provider, regions)

    fun fetchShow(showId: String): Call<ListChannelsResponse> =
        service.fetchShow(accessToken, showId)

    fun fetchNextEpisodes(programmeId: String?, title: String, provider: String, regions: String): Call<ShowNextEpisodesResponse> =
        service.fetchNextEpisodes(accessToken, programmeId, title, provider, regions)

    fun fetchCategories(provider: String, regions: String): Call<CategoriesResponseModel> =
        service.fetchCategories(accessToken, provider, regions)

    fun fetchCategoryShows(genre: String, provider: String, regions: String): Call<ListChannelsResponse> =
        service.fetchCategoryShows(accessToken, genre, provider, regions)

    fun search(query: String, provider: String, regions: String): Call<SearchResponseModel> =
        service.search(accessToken, query, provider, regions)

    fun fetchChannelCatalogue(provider: String, regions: String): Call<ShallowChannelResponseModel> =
        service.fetchChannelCatalogue(accessToken, provider, regions)

    fun fetchRecurringInfo(programmeId: String, provider: String, regions: String): Call<RecurringReminderInfoNET> =
        service.fetchRecurringInfo(accessToken, programmeId, provider, regions)

    fun scheduleRecurring(body: RecurringPostBody, provider: String, regions: String): Call<List<RecurringSchedulingInfoResponse>> =
        service.scheduleRecurring(accessToken, body, provider, regions)

    companion object {
        @Volatile
        private var INSTANCE: TvGuideRepository? = null

        // Calling it again replaces the instance and drops the token held by the old one.
        fun initialize(service: TvGuideService) {
            INSTANCE = TvGuideRepository(service)
        }

        // Throws IllegalStateException if initialize has not run yet.
        fun getInstance(): TvGuideRepository {
            return INSTANCE ?: throw IllegalStateException("TvGuideRepository is not initialized")
        }
    }
}

/**
 * Sends a request of channels and hands over its channels: null when it failed or came back empty
 */
fun Call<ListChannelsResponse>.enqueueChannels(onResult: (ArrayList<Channel>?) -> Unit) =
    enqueue(object : Callback<ListChannelsResponse> {
        // Retrofit gives a null body for non-2xx responses, so an error status also hands null to
        // onResult.
        override fun onResponse(call: Call<ListChannelsResponse>, response: Response<ListChannelsResponse>) =
            onResult(response.body()?.let { NullableInputListMapper().map(it) })

        // Network and conversion failures end up here.
        override fun onFailure(call: Call<ListChannelsResponse>, t: Throwable) = onResult(null)
    })
