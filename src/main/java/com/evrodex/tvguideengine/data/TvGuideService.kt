package com.evrodex.tvguideengine.data

import com.evrodex.tvguideengine.data.netmodel.CategoriesResponseModel
import com.evrodex.tvguideengine.data.netmodel.FavoriteProgInfoResponse
import com.evrodex.tvguideengine.data.netmodel.ListChannelsResponse
import com.evrodex.tvguideengine.data.netmodel.RecurringPostBody
import com.evrodex.tvguideengine.data.netmodel.RecurringReminderInfoNET
import com.evrodex.tvguideengine.data.netmodel.RecurringSchedulingInfoResponse
import com.evrodex.tvguideengine.data.netmodel.SearchResponseModel
import com.evrodex.tvguideengine.data.netmodel.ShallowChannelResponseModel
import com.evrodex.tvguideengine.data.netmodel.ShowNextEpisodesResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

// The TV-guide backend. Every call takes the API token (TvGuideRepository hands it on), the provider and the
// regions as a JSON array string; "channels" is the JSON array of channel names of the applied list ("[]": all).
interface TvGuideService {

    // channels with the show on air now
    @GET("live")
    fun fetchLiveNow(@Header("Authorization") token: String?, @Query("provider") provider: String,
                     @Query("regions") regions: String, @Query("channels") channels: String): Call<ListChannelsResponse>

    // a channel's shows on a day (yyyy-MM-dd)
    @GET("schedule")
    fun fetchChannelSchedule(@Header("Authorization") token: String?, @Query("channel") channelName: String,
                             @Query("date") date: String, @Query("provider") provider: String,
                             @Query("regions") regions: String): Call<ListChannelsResponse>

    // one show by id, inside its channel
    @GET("show/{id}")
    fun fetchShow(@Header("Authorization") token: String?, @Path("id") showId: String): Call<ListChannelsResponse>

    /**
     * Retrofit leaves a null token header or a null programmeId query out of the request, so the
     * title is always sent as well.
     */
    @GET("episodes")
    fun fetchNextEpisodes(@Header("Authorization") token: String?, @Query("programmeId") programmeId: String?,
                          @Query("title") title: String, @Query("provider") provider: String,
                          @Query("regions") regions: String): Call<ShowNextEpisodesResponse>

    /**
     * Categories for the provider and regions; unlike the live call, there is no channel filter.
     */
    @GET("categories")
    fun fetchCategories(@Header("Authorization") token: String?, @Query("provider") provider: String,
                        @Query("regions") regions: String): Call<CategoriesResponseModel>

    // the upcoming shows of a genre, inside their channels
    @GET("categories/{genre}")
    fun fetchCategoryShows(@Header("Authorization") token: String?, @Path("genre") genre: String,
                           @Query("provider") provider: String, @Query("regions") regions: String): Call<ListChannelsResponse>

    /**
     * Retrofit URL-encodes the query. No channels parameter is sent, so the applied list does not
     * narrow the results.
     */
    @GET("search")
    fun search(@Header("Authorization") token: String?, @Query("query") query: String,
               @Query("provider") provider: String, @Query("regions") regions: String): Call<SearchResponseModel>

    /**
     * The full channel catalogue for the provider and regions, which is where custom lists pick
     * their channels from.
     */
    @GET("channels")
    fun fetchChannelCatalogue(@Header("Authorization") token: String?, @Query("provider") provider: String,
                              @Query("regions") regions: String): Call<ShallowChannelResponseModel>

    // the next airing of each programme of ids (comma-separated)
    @GET("programmes")
    fun fetchProgrammeInfoAsync(@Header("Authorization") token: String?, @Query("ids") ids: String,
                                @Query("provider") provider: String, @Query("regions") regions: String): Call<FavoriteProgInfoResponse>

    /**
     * Retrofit encodes programmeId into the path, so ids containing slashes or spaces stay one
     * segment.
     */
    @GET("recurring/{programmeId}")
    fun fetchRecurringInfo(@Header("Authorization") token: String?, @Path("programmeId") programmeId: String,
                           @Query("provider") provider: String, @Query("regions") regions: String): Call<RecurringReminderInfoNET>

    // the airings that a recurring reminder covers
    @POST("recurring")
    fun scheduleRecurring(@Header("Authorization") token: String?, @Body body: RecurringPostBody,
                          @Query("provider") provider: String, @Query("regions") regions: String): Call<List<RecurringSchedulingInfoResponse>>
}
