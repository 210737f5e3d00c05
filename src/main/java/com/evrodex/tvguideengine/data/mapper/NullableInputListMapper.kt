package com.evrodex.tvguideengine.data.mapper

import com.evrodex.tvguideengine.data.netmodel.ListChannelsResponse
import com.evrodex.tvguideengine.domain.domainmodel.Channel
import com.evrodex.tvguideengine.domain.domainmodel.Show

/**
 * Class for Networking to Domain mapping in case of actual null objects
 * (that is, nullable fields need only to be checked for "" after mapping)
 */
class NullableInputListMapper : Mapper<ListChannelsResponse, ArrayList<Channel>> {

    override fun map(input: ListChannelsResponse): ArrayList<Channel> {
        return input.channels
            .mapTo(ArrayList()) {
                Channel(
                    it.name ?: "",
                    it.logo ?: "",
                    it.id ?: ""
                ).apply {
                    it.shows.mapTo(shows) { show ->
                        Show(
                            channelId = show?.channelId ?: "",
                            description = show?.description ?: ""
                        )
                    }
                }
            }
    }
}
