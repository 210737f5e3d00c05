/*
 * Merges stored favorite shows with live programme data fetched over the network and exposes the
 * result as one LiveData. The DAO's LiveData feeds a MediatorLiveData. Each database emission
 * sends a single request for all stored ids, then posts domain shows with an occurrence filled in
 * where the response has full data. The write methods go straight to the DAO, so Room re-emits and
 * the mediator fetches again. lastNetworkFetch, tempSource and mediatorLiveData are shared across
 * calls.
 */
package com.evrodex.tvguideengine.data.favoriteshows

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer

import com.evrodex.tvguideengine.data.TvGuideRepository
import com.evrodex.tvguideengine.data.TvGuideService
import com.evrodex.tvguideengine.data.dbmodel.FavoriteShowDB
import com.evrodex.tvguideengine.data.dbmodel.toFavoriteShow
import com.evrodex.tvguideengine.data.netmodel.FavoriteProgInfoResponse
import com.evrodex.tvguideengine.data.netmodel.stringToTimestamp
import com.evrodex.tvguideengine.domain.domainmodel.FavoriteShow
import com.evrodex.tvguideengine.helper.toJsonString

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FavoriteShowsRepository(private val favoriteShowsDAO: FavoriteShowsDAO, private val service: TvGuideService) {

    private val dataExpiryTimeSeconds = 180
    private var lastNetworkFetch: Long = 0
    /**
     * True for 180 s after the last successful fetch. For example, a fetch at 10:00:00 means a
     * call at 10:02:00 reuses the mediator and the arguments are not applied. lastNetworkFetch
     * starts at 0, so the first call always subscribes.
     */
    private val cacheValid get() = System.currentTimeMillis() - lastNetworkFetch < (dataExpiryTimeSeconds * 1000)
    /**
     * Holds the current DAO source so it can be detached before a new one is attached; otherwise
     * several sources would each trigger their own requests.
     */
    private var tempSource: LiveData<List< FavoriteShowDB>>? = null
    private val mediatorLiveData = MediatorLiveData< List<FavoriteShow>>()


    fun getFavoriteShows(provider: String, regions: String):  LiveData<List<FavoriteShow>> {

        if(cacheValid)
            return mediatorLiveData

        tempSource?.let {
            mediatorLiveData.removeSource(it)
        }

        val dbSource = favoriteShowsDAO.getAll()
        tempSource = dbSource
        mediatorLiveData.addSource(dbSource, object : Observer< List< FavoriteShowDB>> {

            override fun onChanged(t: List< FavoriteShowDB>) {

                // With no favorites, posts an empty list and skips the network call.
                if(t.isEmpty()) {
                    mediatorLiveData.postValue(emptyList())
                    return
                }

                // Builds one comma-separated id string, e.g. "a1,b2", so all shows are fetched in
                // a single request.
                val ids = t.joinToString(",") { it.programmeId }
                val call = service.fetchProgrammeInfoAsync(TvGuideRepository.getInstance().accessToken, ids, provider, regions)
                call.enqueue(object: Callback<FavoriteProgInfoResponse> {

                    override fun onResponse(call: Call<FavoriteProgInfoResponse>, response: Response<FavoriteProgInfoResponse>) {
                        // If the response is unsuccessful or has no body, nothing is posted and
                        // lastNetworkFetch stays unchanged, so the next call fetches again.
                        if(response.isSuccessful && response.body()!=null) {
                            val progData = response.body()!!
                            val shows = progData.result
                            mediatorLiveData.postValue(t.map {
                                val show = it.toFavoriteShow()
                                if(shows.containsKey(it.programmeId))
                                {
                                    val showDataNet = shows[it.programmeId]!!
                                    val channelName = showDataNet.channel.name
                                    val previewPicture = showDataNet.previewPicture
                                    val start = showDataNet.startTimeString?.let { time -> stringToTimestamp(time) }
                                    val end = showDataNet.endTimeString?.let { time -> stringToTimestamp(time) }
                                    // The occurrence is set only when channel, picture, start and
                                    // end are all present; otherwise the show keeps only its
                                    // stored data.
                                    if (channelName != null && previewPicture != null && start != null && end != null)
                                        show.occurrence = FavoriteShow.Occurrence(channelName, previewPicture, start, end)
                                }
                                show
                            })
                            lastNetworkFetch = System.currentTimeMillis()
                        }
                    }

                    override fun onFailure(call: Call<FavoriteProgInfoResponse>, error: Throwable) {
                        // On failure, posts the stored shows without occurrences and leaves the
                        // cache invalid.
                        mediatorLiveData.postValue(t.map { it.toFavoriteShow() })
                    }
                })
            }
        })
        return mediatorLiveData
    }

    suspend fun addShow(favoriteShow: FavoriteShow) {
        // The current time is stored with the row, and the last two fields start as 0 and an empty
        // list, so the incoming reminder's prior and scheduled shows are not saved here.
        favoriteShowsDAO.addShow(arrayOf(FavoriteShowDB(favoriteShow.programmeId, favoriteShow.title,
            favoriteShow.previewUrl, System.currentTimeMillis(),
            favoriteShow.reminder.isActive, favoriteShow.reminder.remindForRepeats,
            favoriteShow.reminder.remindForChannels, 0, emptyList())))
    }

    suspend fun updateReminder(programmeId: String, reminder: FavoriteShow.RecurringReminder) {
        // The list fields are stored as JSON strings, and modified takes the DAO's default of
        // true.
        favoriteShowsDAO.updateReminder(programmeId,
            reminder.isActive,
            reminder.remindForRepeats,
            reminder.prior,
            reminder.remindForChannels.toJsonString(),
            reminder.scheduledShows.toJsonString())
    }

    suspend fun removeShow(favoriteShow: FavoriteShow) {
        // Only programmeId is used, so the other fields of favoriteShow do not affect which row is
        // deleted.
        favoriteShowsDAO.deleteById(favoriteShow.programmeId)
    }

    suspend fun toggleRecurringReminder(programmeId: String, enable: Boolean) {
        // Disabling also turns off repeats, and enabling does not restore them.
        if (enable)
            favoriteShowsDAO.enableRecurringReminder(programmeId)
        else
            favoriteShowsDAO.disableRecurringReminder(programmeId)
    }
}
