/*
 * Loads the user's favorite shows, arranges them for display and carries out the remove, toggle
 * and save-reminder actions. The favorites LiveData comes from FavoriteShowsRepository and is
 * queried once, with the provider and regions current at construction. toContent is pure apart
 * from reading the remote limit and a string resource. Each action runs on an IO coroutine and
 * mutates the FavoriteShow it receives in place. Saving a reminder first cancels the notifications
 * stored for the show, clears them and stores the reminder. It then asks the backend for matching
 * airings, schedules a notification for each and stores their ids so a later cancel can find them.
 */
package com.evrodex.tvguideengine.ui.favoriteshows

import android.app.Application
import android.widget.Toast
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import com.evrodex.tvguideengine.MyApplication
import com.evrodex.tvguideengine.R
import com.evrodex.tvguideengine.data.AppDatabase
import com.evrodex.tvguideengine.data.TvGuideRepository
import com.evrodex.tvguideengine.data.dbmodel.FavoriteShowDB
import com.evrodex.tvguideengine.data.favoriteshows.FavoriteShowsRepository
import com.evrodex.tvguideengine.data.netmodel.RecurringPostBody
import com.evrodex.tvguideengine.data.netmodel.RecurringSchedulingInfoResponse
import com.evrodex.tvguideengine.data.netmodel.scheduleNotification
import com.evrodex.tvguideengine.data.remoteconfig.RemoteConfigRepository
import com.evrodex.tvguideengine.domain.domainmodel.FavoriteShow
import com.evrodex.tvguideengine.helper.MyPreferenceManager
import com.evrodex.tvguideengine.helper.relativeDayName
import com.evrodex.tvguideengine.notification.NotificationHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import java.util.Date

class FavoriteShowsViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Cast of the Application to MyApplication, which supplies the web service.
     */
    private val mApplication: MyApplication
        get() = getApplication()
    /**
     * The DAO is used both by the repository and directly by saveReminder to read the stored row.
     */
    private val favoriteShowsDAO = AppDatabase.getDatabase(application).favoriteShow()
    private val repository = FavoriteShowsRepository(favoriteShowsDAO, mApplication.tvGuideWebService)
    /**
     * Getters, so each access reads the current preferences.
     */
    private val provider get() = MyPreferenceManager.getProvider(mApplication)
    /**
     * Whatever string the preferences hold for regions is wrapped in square brackets before it is
     * sent.
     */
    private val regions get() = "[" + MyPreferenceManager.getRegions(mApplication) + "]"

    /**
     * Evaluated once, so a provider or region change made later does not re-query this LiveData.
     */
    val favoriteShows: LiveData<List<FavoriteShow>> = repository.getFavoriteShows(provider, regions)

    // the shows by their next airing under day headers; free users keep only their first favorites up to the
    // limit, then the subscribe footer
    fun toContent(shows: List<FavoriteShow>, isPremium: Boolean): List<Content> {
        // The favorites cap for free users, read from remote config on every rebuild.
        val limit = RemoteConfigRepository.generalConfig.favoriteLimitCount
        // The cap keeps the first shows in repository order and is applied before sorting by
        // airing time.
        val kept = if (isPremium) shows else shows.take(limit)
        val contents = mutableListOf<Content>()
        // Shows with no next airing sort last through Long.MAX_VALUE. They are grouped under "No
        // upcoming airing".
        kept.sortedBy { it.occurrence?.startTimeMills ?: Long.MAX_VALUE }.forEach { show ->
            val header = show.occurrence?.let { relativeDayName(Date(it.startTimeMills)) } ?: "No upcoming airing"
            // Sorting keeps same-day shows together, and the scan adds each header title only
            // once. For example, two airings on one day and one on the next give header, show,
            // show, header, show.
            if (contents.none { it is Content.Header && it.title == header }) contents.add(Content.Header(header))
            contents.add(Content.MainContent(show))
        }
        // Added for every free user, even with fewer shows than the limit or none at all.
        if (!isPremium) {
            contents.add(Content.Footer(mApplication.getString(R.string.fav_limit_info, limit)))
        }
        return contents
    }

    fun handleEvent(event: FavoriteShowsEvents) {
        when (event) {
            is FavoriteShowsEvents.OnRemoveShow -> viewModelScope.launch(Dispatchers.IO) {
                // Pending notifications are cancelled before the row goes, since the ids are lost
                // with it.
                event.show.reminder.scheduledShows.forEach { NotificationHelper.cancelIntent(it, mApplication) }
                repository.removeShow(event.show)
            }
            is FavoriteShowsEvents.OnToggleRecurringReminder -> viewModelScope.launch(Dispatchers.IO) {
                // Only disabling cancels notifications. Enabling here does not schedule any; it
                // only flips the flag.
                if (!event.enable) {
                    event.favShow.reminder.scheduledShows.forEach { NotificationHelper.cancelIntent(it, mApplication) }
                }
                // Mutates the shared FavoriteShow, so the list's object reflects the new state
                // before the database emits.
                event.favShow.reminder.isActive = event.enable
                repository.toggleRecurringReminder(event.favShow.programmeId, event.enable)
            }
            is FavoriteShowsEvents.OnSaveReminder -> saveReminder(event.favShow)
            else -> Unit
        }
    }

    // saves the reminder, asks the backend for the airings it covers and schedules each of them
    private fun saveReminder(favShow: FavoriteShow) = viewModelScope.launch(Dispatchers.IO) {
        // Notifications are cancelled from the ids in the database row, because the in-memory
        // reminder has already been replaced with the new one by the fragment.
        val programmeId = favShow.programmeId
        val reminder = favShow.reminder
        favoriteShowsDAO.getShowById(programmeId).firstOrNull()?.scheduledShows?.forEach {
            NotificationHelper.cancelIntent(it, mApplication)
        }
        // Cleared and stored before the request, so a failed request leaves no stale ids behind.
        reminder.scheduledShows = emptyList()
        repository.updateReminder(programmeId, reminder)
        // The backend chooses the airings from the programme, the repeats flag and the chosen
        // channels, scoped by provider and regions.
        TvGuideRepository.getInstance().scheduleRecurring(
            RecurringPostBody(programmeId, reminder.remindForRepeats, reminder.remindForChannels),
            provider, regions
        ).enqueue(object : Callback<List<RecurringSchedulingInfoResponse>> {

            override fun onResponse(
                call: Call<List<RecurringSchedulingInfoResponse>>,
                response: Response<List<RecurringSchedulingInfoResponse>>
            ) {
                // A response without a body, such as a non-2xx status, is handled as a failure
                // with an HttpException.
                val airings = response.body() ?: return onFailure(call, HttpException(response))
                viewModelScope.launch(Dispatchers.IO) {
                    // The row is read again; if the show was removed while the request was in
                    // flight, nothing is scheduled.
                    val dbShow: FavoriteShowDB = favoriteShowsDAO.getShowById(programmeId).firstOrNull() ?: return@launch
                    airings.forEach { it.scheduleNotification(dbShow, mApplication) }
                    // The ids of the scheduled airings are stored so the next save, disable or
                    // removal can cancel them.
                    reminder.scheduledShows = airings.map { it.paId }
                    repository.updateReminder(programmeId, reminder)
                }
            }

            override fun onFailure(call: Call<List<RecurringSchedulingInfoResponse>>, t: Throwable) {
                // viewModelScope runs on the main dispatcher by default, which Toast needs.
                viewModelScope.launch {
                    Toast.makeText(mApplication, "Couldn't schedule the reminder, try again later", Toast.LENGTH_LONG).show()
                }
            }
        })
    }
}
