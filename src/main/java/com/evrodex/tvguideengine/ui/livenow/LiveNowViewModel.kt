package com.evrodex.tvguideengine.ui.livenow

import android.app.Application
import android.content.Context
import android.os.Looper
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.evrodex.tvguideengine.data.TvGuideRepository
import com.evrodex.tvguideengine.data.enqueueChannels
import com.evrodex.tvguideengine.domain.domainmodel.Channel
import com.evrodex.tvguideengine.helper.MyPreferenceManager
import com.evrodex.tvguideengine.ui.common.SortStatus
import java.util.Locale
import java.util.SortedMap
import java.util.TreeMap

/**
 * The channels with the show on air now, grouped by the genre of that show (a tab per group),
 * filtered by the applied channel list and sorted as the user chose.
 */
class LiveNowViewModel(application: Application) : AndroidViewModel(application) {

    private var channels: ArrayList<Channel>? = null
    private val _channelList = MutableLiveData<SortedMap<String, ArrayList<Channel>>>()

    val channelList: LiveData<SortedMap<String, ArrayList<Channel>>> get() = _channelList

    // set when the groups didn't change: the container keeps its pages, which update themselves
    var trigger = false

    init {
        updateData()
    }

    fun updateData() {
        val context = getApplication<Application>()
        TvGuideRepository.getInstance()
            .fetchLiveNow(
                MyPreferenceManager.getProvider(context),
                MyPreferenceManager.getRegions(context),
                MyPreferenceManager.getAppliedListChannelsString(context)
            )
            .enqueueChannels { loaded ->
                // a failed request keeps the channels already loaded
                if (loaded != null) channels = loaded else if (channels == null) channels = ArrayList()
                triggerChannelObserver()
            }
    }

    // Regroups the channels already loaded (after a change of sort)
    fun triggerChannelObserver() {
        val grouped = group(channels ?: return)
        val previous = _channelList.value
        trigger = previous != null && previous.keys == grouped.keys && _channelList.hasActiveObservers()
        if (Looper.myLooper() == Looper.getMainLooper()) _channelList.value = grouped else _channelList.postValue(grouped)
    }

    private fun group(channels: List<Channel>): SortedMap<String, ArrayList<Channel>> {
        val context = getApplication<Application>()
        val sorted = when (MyPreferenceManager.getSortStatus(context)) {
            SortStatus.SORT_A_Z -> channels.sortedBy { it.name.lowercase(Locale.ROOT) }
            SortStatus.SORT_Z_A -> channels.sortedByDescending { it.name.lowercase(Locale.ROOT) }
            SortStatus.SORT_RECENT -> {
                val recent = context.getSharedPreferences(Channel.KEY_SHARED_PREF_RECENT, Context.MODE_PRIVATE)
                channels.sortedByDescending { recent.getLong(it.name, 0L) }
            }
            else -> channels
        }
        val groups = TreeMap<String, ArrayList<Channel>>()
        sorted.forEach { channel ->
            val key = channel.currentShow.genre.ifEmpty { "other" }
            groups.getOrPut(key) { ArrayList() }.add(channel)
        }
        return groups
    }
}
