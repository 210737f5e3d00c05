package com.evrodex.tvguideengine.data.netmodel

import com.google.gson.annotations.SerializedName

/**
 * Class carrying all the fields for a Show that comes with the network response
 */
data class EpisodeNT(
    @SerializedName("id")
    var showId: String?,
    @SerializedName("ProgrammeId")
    var programmeId: String?,
    @SerializedName("channelId")
    var channelId: String?,
    @SerializedName("channel")
    var channel: ChannelEp?,
    @SerializedName("ContinuationState")
    var continuationState: String?,
    @SerializedName("EpisodeId")
    var episodeId: String?,
    @SerializedName("EpisodePositionInSeries")
    var episodePositionInSeries: String?,
    @SerializedName("Season")
    var season: String?,
    @SerializedName("Genre")
    var genre: String?,
    @SerializedName("Link")
    var link: String?,
    @SerializedName("IsNewSeries")
    var isNewSeries: Boolean?,
    @SerializedName("IsRepeat")
    var isRepeat: Boolean?,
    @SerializedName("Image")
    var previewUrl: String?,
    @SerializedName("Title")
    var title: String?,
    @SerializedName("StartTimeMF")
    var startTime: String?,
    @SerializedName("EndTimeMF")
    var endTime: String?
)
