/*
 * Converts a network channel list into domain Channel objects, each holding its Shows, and
 * substitutes empty strings for missing text and false for missing flags. Start and end timestamps
 * come from the MF time strings, passed through stringToTimestamp and divided by 1000.
 */
package com.evrodex.tvguideengine.data.mapper

import com.evrodex.tvguideengine.data.netmodel.ListChannelsResponse
import com.evrodex.tvguideengine.data.netmodel.stringToTimestamp
import com.evrodex.tvguideengine.domain.domainmodel.Channel
import com.evrodex.tvguideengine.domain.domainmodel.Show

/**
 * Class for Networking to Domain mapping in case of actual null objects
 * (that is, nullable fields need only to be checked for "" after mapping)
 */
class NullableInputListMapper : Mapper<ListChannelsResponse, ArrayList<Channel>> {

    override fun map(input: ListChannelsResponse): ArrayList<Channel> {
        // The result is a new ArrayList in the same order as input.channels.
        return input.channels
            .mapTo(ArrayList()) {
                // A null name, logo or id falls back to an empty string, so no channel is dropped
                // for lacking one.
                Channel(
                    it.name ?: "",
                    it.logo ?: "",
                    it.id ?: ""
                ).apply {
                    // Shows are appended to the new channel's own shows list. A null show entry
                    // still yields a Show with empty text, false flags, null optional fields and
                    // zero timestamps. For example, a null startTimeMF, or a null result from
                    // stringToTimestamp, gives startTimeStamp 0.
                    it.shows.mapTo(shows) { show ->
                        Show(
                            showId = show?.id ?: "",
                            paId = show?.paId ?: "",
                            programmeId = show?.programmeId,
                            channelId = show?.channelId ?: "",
                            title = show?.title ?: "",
                            description = show?.description ?: "",
                            image = show?.image ?: "",
                            genre = show?.genre ?: "",
                            specialisation = show?.specialisation ?: "",
                            startTimeMF = show?.startTimeMF ?: "",
                            endTimeMF = show?.endTimeMF ?: "",
                            startTimeStamp = show?.startTimeMF?.let { stringToTimestamp(it) }?.div(1000) ?: 0,
                            endTimeStamp = show?.endTimeMF?.let { stringToTimestamp(it) }?.div(1000) ?: 0,
                            link = show?.link,
                            episodeId = show?.episodeId,
                            episodePositionInSeries = show?.episodePositionInSeries,
                            isNewSeries = show?.isNewSeries ?: false,
                            isRepeat = show?.isRepeat ?: false
                        )
                    }
                }
            }
    }
}
