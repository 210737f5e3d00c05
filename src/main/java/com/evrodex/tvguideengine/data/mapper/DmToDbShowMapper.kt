/*
 * Maps a domain Show onto a DBShow row, copying the show's fields and stamping every row with the
 * channel and prior given at construction.
 */
package com.evrodex.tvguideengine.data.mapper

import com.evrodex.tvguideengine.data.dbmodel.DBShow
import com.evrodex.tvguideengine.domain.domainmodel.Channel
import com.evrodex.tvguideengine.domain.domainmodel.Show

/**
 * One instance is tied to a single channel; with no channel, channelName and channelLogoUrl are
 * stored as empty strings.
 */
class DmToDbShowMapper(
    private val channel: Channel? = null,
    private val prior: Int
) :
    Mapper<Show, DBShow> {
    /**
     * The row id is taken from paId, while showId is kept in its own column.
     */
    override fun map(input: Show) = DBShow(
        id = input.paId,
        showId = input.showId,
        title = input.title,
        description = input.description,
        imageUrl = input.image,
        startTimeStamp = input.startTimeStamp,
        endTimeStamp = input.endTimeStamp,
        channelName = channel?.name ?: "",
        channelLogoUrl = channel?.logo ?: "",
        genre = input.genre,
        specialisation = input.specialisation,
        startTimeMF = input.startTimeMF,
        endTimeMF = input.endTimeMF,
        prior = prior
    )
}
