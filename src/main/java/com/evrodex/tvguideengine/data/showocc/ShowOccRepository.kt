/*
 * Fetches a programme's next episodes straight from the service and exposes the answer as
 * LiveData. Each getEpisodes call creates its own LiveData and its own request. The token is read
 * from TvGuideRepository when the call is made.
 */
package com.evrodex.tvguideengine.data.showocc

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.evrodex.tvguideengine.data.TvGuideRepository
import com.evrodex.tvguideengine.data.TvGuideService
import com.evrodex.tvguideengine.data.netmodel.ShowNextEpisodesResponse
import com.evrodex.tvguideengine.data.netmodel.toEpisodes
import com.evrodex.tvguideengine.domain.domainmodel.Episode
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The next episodes (occurrences) of a programme
 */
class ShowOccRepository(private val service: TvGuideService) {

    fun getEpisodes(programmeId: String?, title: String, provider: String, regions: String): LiveData<List<Episode>> {
        val liveData = MutableLiveData<List<Episode>>()
        // This throws unless TvGuideRepository was initialized first.
        val token = TvGuideRepository.getInstance().accessToken
        service.fetchNextEpisodes(token, programmeId, title, provider, regions)
            .enqueue(object : Callback<ShowNextEpisodesResponse> {

                override fun onResponse(call: Call<ShowNextEpisodesResponse>, response: Response<ShowNextEpisodesResponse>) {
                    val body = response.body()
                    if (response.isSuccessful && body != null) {
                        // postValue works from whatever thread the callback runs on.
                        liveData.postValue(body.result.toEpisodes())
                    } else {
                        // Unsuccessful responses, a null body and failures all post an empty list,
                        // so observers see no episodes rather than an error.
                        liveData.postValue(emptyList())
                    }
                }

                override fun onFailure(call: Call<ShowNextEpisodesResponse>, t: Throwable) {
                    liveData.postValue(emptyList())
                }
            })
        return liveData
    }
}
