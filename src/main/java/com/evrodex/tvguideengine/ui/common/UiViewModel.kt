/*
 * Keeps activity-wide UI state in LiveData fields that other screens observe and set, remembers a
 * tab position per key, and caches one LiveData per channel id so repeated requests for a channel
 * share a single fetch. The top-level helpers turn tab indices into tab names and convert between
 * sort menu item ids and SortStatus values.
 */
package com.evrodex.tvguideengine.ui.common

import android.app.Application
import androidx.annotation.IdRes
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.evrodex.tvguideengine.R
import com.evrodex.tvguideengine.data.TvGuideRepository
import com.evrodex.tvguideengine.data.enqueueChannels
import com.evrodex.tvguideengine.domain.domainmodel.ActionBarState
import com.evrodex.tvguideengine.domain.domainmodel.Channel
import com.evrodex.tvguideengine.helper.MyPreferenceManager

/**
 * The activity's ViewModel: what the action bar shows, the loading state, the data refresh requests
 * and the selected tab of each screen.
 */
class UiViewModel(application: Application) : AndroidViewModel(application) {

    val requestDataRefresh: MutableLiveData<Boolean> = MutableLiveData()
    val visibleContent: MutableLiveData<ActionBarState> = MutableLiveData()
    /**
     * Starts as true, so an observer sees the loading state before anything else sets it.
     */
    val isLoading: MutableLiveData<Boolean> = MutableLiveData(true)
    val isMenuVisible: MutableLiveData<Boolean> = MutableLiveData(true)

    /**
     * Held only in memory, so positions last as long as this ViewModel does.
     */
    private val tabStates = HashMap<String, Int>()
    private val liveShows = HashMap<String, MutableLiveData<Channel>>()

    fun saveTabState(key: String, position: Int) {
        tabStates[key] = position
    }

    /**
     * Gives null for a key that was never saved.
     */
    fun retrieveTabState(key: String): Int? = tabStates[key]

    /**
     * The channel of [channelId] with the show on air now first; a channel with no name when it can't be had
     */
    fun channelLiveShow(channelId: String): LiveData<Channel> = liveShows.getOrPut(channelId) {
        // Runs only the first time an id is asked for; later calls get the cached LiveData, which
        // this class never fetches again.
        val liveData = MutableLiveData<Channel>()
        val context = getApplication<Application>()
        // When the callback gets null or no channel with the matching id, an empty Channel() is
        // posted; postValue works from any thread.
        TvGuideRepository.getInstance()
            .fetchLiveNow(MyPreferenceManager.getProvider(context), MyPreferenceManager.getRegions(context), "[]")
            .enqueueChannels { channels -> liveData.postValue(channels?.firstOrNull { it.id == channelId } ?: Channel()) }
        liveData
    }
}

/**
 * Any position not listed falls to "Live Now", e.g. 0 or 7 both give "Live Now".
 */
fun tabPosToName(position: Int): String = when (position) {
    1 -> "Explore"
    2 -> "Favorites"
    3 -> "Reminders"
    else -> "Live Now"
}

/**
 * A null or unrecognised menu id gives SORT_UNKNOWN.
 */
fun getIdToEnum(@IdRes integer: Int?): SortStatus = when (integer) {

    R.id.action_filter_provider -> SortStatus.SORT_PROVIDER_POS

    R.id.action_filter_a_z -> SortStatus.SORT_A_Z
    R.id.action_filter_z_a -> SortStatus.SORT_Z_A
    R.id.action_filter_recent -> SortStatus.SORT_RECENT
    else -> SortStatus.SORT_UNKNOWN
}


/**
 * Not an exact inverse of getIdToEnum: SORT_UNKNOWN falls to the A–Z item, so
 * getIdToEnum(getEnumToId(SORT_UNKNOWN)) gives SORT_A_Z.
 */
fun getEnumToId(status: SortStatus) = when (status) {
    SortStatus.SORT_PROVIDER_POS -> R.id.action_filter_provider
    SortStatus.SORT_A_Z -> R.id.action_filter_a_z
    SortStatus.SORT_Z_A -> R.id.action_filter_z_a
    SortStatus.SORT_RECENT -> R.id.action_filter_recent
    else -> R.id.action_filter_a_z
}
