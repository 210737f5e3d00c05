/*
 * Builds the list shown on the show-occurrences screen. The repository supplies episodes for a
 * programme, and the mapper observer filters and sorts them, interleaves header rows and posts the
 * result to the episodes LiveData. handleEvent saves the repeats preference and swaps the
 * repository source so that the mapper runs again. Declaration order matters, because the init
 * block attaches the first source only after _episodes and episodeSource have been initialized.
 */
package com.evrodex.tvguideengine.ui.showoccurrences

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.SavedStateHandle

import com.evrodex.tvguideengine.MyApplication
import com.evrodex.tvguideengine.data.showocc.ShowOccRepository
import com.evrodex.tvguideengine.domain.domainmodel.Episode
import com.evrodex.tvguideengine.helper.relativeDayName
import com.evrodex.tvguideengine.helper.startOfDay
import com.evrodex.tvguideengine.helper.MyPreferenceManager

import java.util.Date

class ShowOccurrencesViewModel(application: Application, savedState: SavedStateHandle) :
    AndroidViewModel(application) {

    private val programmeId: String? = savedState.get<String>("programmeId")
    /**
     * The !! requires the saved state to hold programmeTitle, while programmeId may be absent.
     */
    private val programmeTitle: String = savedState.get<String>("programmeTitle")!!
    private val mApplication: MyApplication
        get() {
            // The cast runs on every access, so the running Application must be a MyApplication.
            return super.getApplication<Application>() as MyApplication
        }
    private val showOccRepo: ShowOccRepository =
        ShowOccRepository(mApplication.tvGuideWebService)

    private val mapper = Observer<List<Episode>> { eps ->
        val contents: MutableList<Content> = mutableListOf()
        val timeNow: Long = System.currentTimeMillis()
        val inFrontOfTV: MutableList<Episode> = mutableListOf()
        // Sorting by start time lets each episode be compared with its predecessor alone. Repeats
        // are dropped when the preference excludes them, and so are episodes that have already
        // ended.
        eps.sortedBy { it.startTimestamp }
            .forEachIndexed { _, episode: Episode ->
                if (!MyPreferenceManager.includeRepeats(application) && episode.isRepeat) {
                    return@forEachIndexed
                }
                if (timeNow > episode.endTimestamp) {
                    return@forEachIndexed
                }
                inFrontOfTV.add(episode)
            }
        inFrontOfTV.forEachIndexed { index: Int, episode: Episode ->
            val previousStart: Long? = if (index - 1 >= 0) {
                inFrontOfTV[index - 1].startTimestamp
            } else {
                null
            }
            val previousEnd: Long? = if (index - 1 >= 0) {
                inFrontOfTV[index - 1].endTimestamp
            } else {
                null
            }
            // Header
            val needsLiveHeader = (episode.startTimestamp <= timeNow
                    && episode.endTimestamp >= timeNow)
                    && (previousStart != null
                    && previousStart <= timeNow
                    && previousEnd!! >= timeNow).not()
            // A day header goes before the first episode and before the first episode that is not
            // airing after one that is. It also goes before any episode that starts on a later day
            // than its predecessor, for example a predecessor on Monday at 20:00 and an episode on
            // Tuesday at 09:00.
            val needsDayHeader =
                (previousStart != null
                        && (previousStart > timeNow
                        || previousEnd!! < timeNow
                        || (episode.startTimestamp <= timeNow
                        && episode.endTimestamp >= timeNow))
                        && startOfDay(Date(episode.startTimestamp)) <= startOfDay(
                    Date(previousStart)
                ))
                        .not()
            // "Live Now" marks an episode airing at timeNow whose predecessor was not airing, and
            // it takes priority over a day header.
            if (needsLiveHeader) {
                contents.add(Content.Header("Live Now"))
            } else {
                if (needsDayHeader) {
                    contents.add(
                        Content.Header(
                            relativeDayName(Date(episode.startTimestamp))
                                .replace("Today", "Later Today")
                        )
                    )
                }
            }
            contents.add(Content.MainContent(episode))
        }
        // NoContent has to be added before the Menus row is inserted at index 0, otherwise the
        // list would never be empty at this check.
        if (contents.isEmpty()) {
            contents.add(Content.NoContent)
        }
        contents.add(
            0,
            Content.Menus(includeRepeats = MyPreferenceManager.includeRepeats(application))
        )
        _episodes.postValue(contents)
    }

    private val _episodes = MediatorLiveData<List<Content>>()

    val episodes: LiveData<List<Content>>
        get() = _episodes

    /**
     * Regions are passed wrapped in square brackets, in the same form as the refetch in
     * handleEvent.
     */
    private var episodeSource: LiveData<List<Episode>> = showOccRepo.getEpisodes(
        programmeId,
        programmeTitle,
        MyPreferenceManager.getProvider(mApplication),
        "["
                + MyPreferenceManager.getRegions(mApplication)
                + "]"
    )


    fun handleEvent(event: ShowOccEvents) {
        when (event) {
            is ShowOccEvents.OnShowRepeatsCheckChange -> {
                // The preference is saved before the source is re-added because the mapper reads
                // includeRepeats each time it runs.
                MyPreferenceManager.persistIncludeRepeats(mApplication, event.showRepeats)
                // The old source is removed first so that it does not feed the mapper alongside
                // the new one.
                _episodes.removeSource(episodeSource)
                episodeSource = showOccRepo.getEpisodes(
                    programmeId,
                    programmeTitle,
                    MyPreferenceManager.getProvider(mApplication),
                    "["
                            + MyPreferenceManager.getRegions(mApplication)
                            + "]"
                )
                _episodes.addSource(episodeSource, mapper)
            }
            else -> {}
        }
    }

    init {
        _episodes.addSource(episodeSource, mapper)
    }
}
