/*
 * Runs text searches through TvGuideRepository and exposes one list for SearchAdapter. The list
 * holds channels followed by shows, or a single marker object when there is nothing to list. At
 * most one request is tracked: every search cancels the previous call first.
 */
package com.evrodex.tvguideengine.ui.search

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.evrodex.tvguideengine.data.TvGuideRepository
import com.evrodex.tvguideengine.data.netmodel.SearchResponseModel
import com.evrodex.tvguideengine.helper.MyPreferenceManager
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SearchViewModel(application: Application) : AndroidViewModel(application) {

    private val _results = MutableLiveData<ArrayList<Any>>(arrayListOf(SearchAdapter.KEY_PLACEHOLDER))
    /**
     * Kept so that the next search, including a blank one, can cancel a reply that is still
     * pending.
     */
    private var lastCall: Call<SearchResponseModel>? = null

    // channels, then shows; or one of the adapter's markers (placeholder, loading, no data)
    val results: LiveData<ArrayList<Any>>
        get() = _results

    fun search(query: String) {
        lastCall?.cancel()
        // A blank query resets to the placeholder without any request. The earlier call has
        // already been cancelled above.
        if (query.isBlank()) {
            _results.value = arrayListOf(SearchAdapter.KEY_PLACEHOLDER)
            return
        }
        _results.value = arrayListOf(SearchAdapter.KEY_LOADING)
        val app = getApplication<Application>()
        lastCall = TvGuideRepository.getInstance().search(
            query.trim(),
            MyPreferenceManager.getProvider(app),
            "[" + MyPreferenceManager.getRegions(app) + "]"
        )
        lastCall!!.enqueue(object : Callback<SearchResponseModel> {

            override fun onResponse(call: Call<SearchResponseModel>, response: Response<SearchResponseModel>) {
                val found = ArrayList<Any>()
                response.body()?.response?.let {
                    found.addAll(it.channels)
                    found.addAll(it.shows)
                }
                // A missing body, for example on an HTTP error, an absent response, or empty
                // channel and show lists all end as the no-data marker.
                if (found.isEmpty()) found.add(SearchAdapter.KEY_NO_DATA)
                _results.postValue(found)
            }

            override fun onFailure(call: Call<SearchResponseModel>, t: Throwable) {
                // Cancelled calls also arrive here. Skipping them stops a superseded search from
                // overwriting the loading state of the newer one.
                if (!call.isCanceled) _results.postValue(arrayListOf(SearchAdapter.KEY_NO_DATA))
            }
        })
    }
}
