/*
 * Caches one LiveData per requested show and one per channel-day, so repeated requests get the
 * same stream instead of a new call. Each stream is filled once, through enqueueChannels, from a
 * repository call. The screen's own content loads lazily on the first read of contentLiveData,
 * from the show_id saved-state argument.
 */
package com.evrodex.tvguideengine.ui.showdetails

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import com.evrodex.tvguideengine.data.TvGuideRepository
import com.evrodex.tvguideengine.data.enqueueChannels
import com.evrodex.tvguideengine.domain.domainmodel.Show
import com.evrodex.tvguideengine.helper.MyPreferenceManager

/**
 * The data of the show details screen, shared with its day pages:
 * a show by id, the show of the arguments ("show_id") with its channel, and a channel's shows of a day.
 */
class DetailsViewModel(application: Application, savedState: SavedStateHandle) : AndroidViewModel(application) {

    private val showId: String? = savedState.get<String>("show_id")
    /**
     * Keyed by show id. Entries live as long as the ViewModel, including ones whose fetch found
     * nothing.
     */
    private val shows = HashMap<String, MutableLiveData<Show>>()
    /**
     * Keyed by "channelName|yyyy-MM-dd", so the same channel on two dates gets two requests.
     */
    private val dayShows = HashMap<String, MutableLiveData<List<Show>>>()

    val contentLiveData: LiveData<List<ShowDetailsAdapter.Content>> by lazy {
        val liveData = MutableLiveData<List<ShowDetailsAdapter.Content>>()
        // Without a show_id this LiveData never receives a value. Otherwise only the first channel
        // with shows counts, and its first show becomes the single item.
        showId?.let { id ->
            TvGuideRepository.getInstance().fetchShow(id).enqueueChannels { channels ->
                val channel = channels?.firstOrNull { it.shows.isNotEmpty() } ?: return@enqueueChannels
                liveData.postValue(listOf(ShowDetailsAdapter.Content.ShowDetails(channel.shows[0], channel)))
            }
        }
        liveData
    }

    fun show(showId: String): LiveData<Show> = shows.getOrPut(showId) {
        val liveData = MutableLiveData<Show>()
        TvGuideRepository.getInstance().fetchShow(showId).enqueueChannels { channels ->
            channels?.firstOrNull { it.shows.isNotEmpty() }?.let { liveData.postValue(it.shows[0]) }
        }
        liveData
    }

    /**
     * The shows of [channelName] on [date] (yyyy-MM-dd), by start time
     */
    fun showList(channelName: String, date: String): LiveData<List<Show>> = dayShows.getOrPut("$channelName|$date") {
        val liveData = MutableLiveData<List<Show>>()
        val context = getApplication<Application>()
        val call = TvGuideRepository.getInstance().fetchChannelSchedule(
            channelName, date, MyPreferenceManager.getProvider(context), MyPreferenceManager.getRegions(context)
        )
        call.enqueueChannels { channels ->
            liveData.postValue(channels.orEmpty().flatMap { it.shows }.sortedBy { it.startTimeStamp })
        }
        liveData
    }
}
