/*
 * Requests the categories once, when the ViewModel is created. Each key of the response map
 * becomes a display name, and the categories are posted sorted by that name.
 */
package com.evrodex.tvguideengine.ui.explore

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.evrodex.tvguideengine.data.TvGuideRepository
import com.evrodex.tvguideengine.data.netmodel.CategoriesResponseModel
import com.evrodex.tvguideengine.domain.domainmodel.Category
import com.evrodex.tvguideengine.helper.MyPreferenceManager
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.Locale

class ExploreViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Written only from the Retrofit callbacks with postValue; outside code sees the read-only
     * categories.
     */
    private val _categories = MutableLiveData<List<Category>>()

    val categories: LiveData<List<Category>>
        get() = _categories

    init {
        TvGuideRepository.getInstance().fetchCategories(
            MyPreferenceManager.getProvider(application),
            "[" + MyPreferenceManager.getRegions(application) + "]"
        ).enqueue(object : Callback<CategoriesResponseModel> {

            override fun onResponse(call: Call<CategoriesResponseModel>, response: Response<CategoriesResponseModel>) {
                // A missing body or result becomes an empty map, so an empty list is posted.
                val result = response.body()?.result ?: HashMap()
                // Only the lowercased key is used to pick a fixed name. The fallback works on the
                // key as given: "science_fiction" becomes "Science fiction", and "SCIENCE_FICTION"
                // stays "SCIENCE FICTION".
                _categories.postValue(result.map { (key, pictures) ->
                    val name = when (key.lowercase(Locale.ROOT)) {
                        "current_affairs" -> "Current affairs"
                        "childrens" -> "Children"
                        else -> key.replace("_", " ").replaceFirstChar { it.titlecase(Locale.ROOT) }
                    }
                    // The raw key is kept next to the display name, so navigation can use the key.
                    Category(name, key, pictures)
                }.sortedBy { it.name })
            }

            override fun onFailure(call: Call<CategoriesResponseModel>, t: Throwable) {
                // A failed request posts an empty list, which still hides the fragment's progress
                // bar.
                _categories.postValue(emptyList())
            }
        })
    }
}
