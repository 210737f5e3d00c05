/*
 * Groups an episode's show, channel, series, genre and start/end timestamp values into one mutable
 * record.
 */
package com.evrodex.tvguideengine.domain.domainmodel

/**
 * Every property has a default, so no arguments are needed; only programmeId and image are
 * nullable.
 */
data class Episode(
    var showId : String = "",
    var programmeId : String? = "",
    var channelId : String = "",
    var channelName : String = "",
    var image : String? = null,
    var continuationState : String = "",
    var episodeId : String = "",
    var episodePositionInSeries : String = "",
    var season : String = "",
    var genre : String = "",
    var isNewSeries : Boolean = false,
    var isRepeat : Boolean = false,
    var previewUrl : String = "",
    var title : String = "",
    var startTimestamp : Long = 0,
    var endTimestamp : Long = 0
)
