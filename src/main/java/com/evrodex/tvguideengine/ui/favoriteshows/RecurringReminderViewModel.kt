/*
 * Prepares the data for the recurring-reminder dialog. In init it requests the programme's
 * channels from the backend once. On success it reads the stored favorite, then publishes the info
 * followed by the Presenting state. When editing an existing reminder, the stored channels,
 * repeats flag and prior time replace the defaults; otherwise every channel starts selected. A
 * failed request or an empty body moves the state to Error instead.
 */
package com.evrodex.tvguideengine.ui.favoriteshows

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.evrodex.tvguideengine.data.AppDatabase
import com.evrodex.tvguideengine.data.TvGuideRepository
import com.evrodex.tvguideengine.data.dbmodel.toFavoriteShow
import com.evrodex.tvguideengine.data.netmodel.RecurringReminderInfoNET
import com.evrodex.tvguideengine.data.netmodel.toRecurringReminder
import com.evrodex.tvguideengine.domain.domainmodel.RecurringReminderInfo
import com.evrodex.tvguideengine.helper.MyPreferenceManager
import kotlinx.coroutines.launch
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The channels of a programme from the backend, with the stored choices when an existing reminder is edited
 */
class RecurringReminderViewModel(application: Application, savedState: SavedStateHandle) :
    AndroidViewModel(application) {

    /**
     * Starts as Loading and changes once, to Presenting or Error. Nothing here retries.
     */
    enum class UiState { Loading, Presenting, Error }

    /**
     * The dialog must put the programme id into its arguments; without it, creation throws on the
     * non-null assertion.
     */
    private val programmeId: String = savedState.get<String>(RecurringReminderDialog.KEY_PROGRAMME_ID)!!
    /**
     * Missing means a new reminder, so no stored choices are loaded.
     */
    private val edit: Boolean = savedState.get<Boolean>(RecurringReminderDialog.KEY_EDIT_EXISTENT) ?: false

    private val _infoLiveData = MutableLiveData<RecurringReminderInfo>()
    private val _uiState = MutableLiveData(UiState.Loading)

    val infoLiveData: LiveData<RecurringReminderInfo>
        get() = _infoLiveData
    val uiState: LiveData<UiState>
        get() = _uiState

    /**
     * Runs once per ViewModel instance, so a configuration change reuses the loaded result instead
     * of requesting again.
     */
    init {
        TvGuideRepository.getInstance().fetchRecurringInfo(
            programmeId,
            MyPreferenceManager.getProvider(application),
            "[" + MyPreferenceManager.getRegions(application) + "]"
        ).enqueue(object : Callback<RecurringReminderInfoNET> {

            override fun onResponse(call: Call<RecurringReminderInfoNET>, response: Response<RecurringReminderInfoNET>) {
                // A null body, for example from an error status, ends in Error just like a network
                // failure.
                val info = response.body()?.toRecurringReminder()
                if (info == null) {
                    _uiState.postValue(UiState.Error)
                    return
                }
                viewModelScope.launch {
                    val stored = AppDatabase.getDatabase(getApplication()).favoriteShow()
                        .getShowById(programmeId).firstOrNull()?.toFavoriteShow()?.reminder
                    if (edit && stored != null) {
                        // Only stored channels the backend still offers stay selected. Stored {A,
                        // B} with offered [B, C] gives {B}.
                        info.selectedChannels = stored.remindForChannels.filter { it in info.channels }.toSet()
                        info.includeRepeats = stored.remindForRepeats
                        info.prior = stored.prior
                    } else {
                        // A new reminder starts with every offered channel selected.
                        info.selectedChannels = info.channels.toSet()
                    }
                    // The info is set before the state, so an observer reacting to Presenting
                    // already finds it.
                    _infoLiveData.value = info
                    _uiState.value = UiState.Presenting
                }
            }

            override fun onFailure(call: Call<RecurringReminderInfoNET>, t: Throwable) {
                // postValue lets this run from whatever thread delivers the callback.
                _uiState.postValue(UiState.Error)
            }
        })
    }
}
