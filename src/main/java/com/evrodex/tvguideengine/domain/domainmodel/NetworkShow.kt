/*
 * Gson-mapped model of one scheduled programme in a channel listing; each property takes its value
 * from the JSON key named in its annotation, which is mostly capitalised.
 */
package com.evrodex.tvguideengine.domain.domainmodel

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable, so Gson leaves absent keys as null. The JSON key occurenceId lands
 * in paId, and the start and end times stay as strings here.
 */
data class NetworkShow(@SerializedName("id") var id: String?,
@SerializedName("channelId") var channelId: String?,
@SerializedName("ContinuationState") var continuationState: String?,
@SerializedName("Description") var description: String?,
@SerializedName("EndTimeMF") var endTimeMF: String?,
@SerializedName("EpisodeId") var episodeId: String?,
@SerializedName("EpisodePositionInSeries") var episodePositionInSeries: String?,
@SerializedName("FilmStarRating") var filmStarRating: Long?,
@SerializedName("Genre") var genre: String?,
@SerializedName("Image") var image: String?,
@SerializedName("IsNewSeries") var isNewSeries: Boolean?,
@SerializedName("IsRepeat") var isRepeat: Boolean?,
@SerializedName("IsTvChoice") var isTvChoice: Boolean?,
@SerializedName("Link") var link: String?,
@SerializedName("occurenceId") var paId: String?,
@SerializedName("ProgrammeId") var programmeId: String?,
@SerializedName("Specialisation") var specialisation: String?,
@SerializedName("StartTimeMF") var startTimeMF: String?,
@SerializedName("Title") var title: String?)
