/*
 * Fetches the channel catalogue for the saved provider and regions with an asynchronous Retrofit
 * call. It returns LiveData that holds null until the response arrives, then the channels with the
 * already selected ones first. Each call to liveData sends a new request and returns a new
 * LiveData.
 */
package com.evrodex.tvguideengine.ui.customlists

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.evrodex.tvguideengine.data.TvGuideRepository
import com.evrodex.tvguideengine.data.dbmodel.ListableChannel
import com.evrodex.tvguideengine.data.netmodel.ShallowChannelResponseModel
import com.evrodex.tvguideengine.helper.MyPreferenceManager
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BrowseChannelsViewModel(application: Application) : AndroidViewModel(application) {

    // the backend's channel catalogue, the selected channels first; null while loading
    fun liveData(selected: ArrayList<ListableChannel>): LiveData<List<ListableChannel>?> {
        val liveData = MutableLiveData<List<ListableChannel>?>(null)
        val app = getApplication<Application>()
        TvGuideRepository.getInstance().fetchChannelCatalogue(
            MyPreferenceManager.getProvider(app),
            "[" + MyPreferenceManager.getRegions(app) + "]"
        ).enqueue(object : Callback<ShallowChannelResponseModel> {

            override fun onResponse(call: Call<ShallowChannelResponseModel>, response: Response<ShallowChannelResponseModel>) {
                // A null body or null channels gives an empty list.
                val channels = response.body()?.channels ?: emptyList()
                // sortedBy on a Boolean puts false first, so the selected channels come first. The
                // sort is stable, so each group keeps the backend's order. Matching uses
                // ListableChannel's equals.
                liveData.postValue(channels.sortedBy { !selected.contains(it) })
            }

            override fun onFailure(call: Call<ShallowChannelResponseModel>, t: Throwable) {
                // A failed request posts an empty list instead of leaving null, so the loading
                // state always ends.
                liveData.postValue(emptyList())
            }
        })
        return liveData
    }
}
