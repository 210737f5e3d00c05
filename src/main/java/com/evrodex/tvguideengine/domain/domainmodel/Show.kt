/*
 * Carries one show airing as a Serializable data class, so it can be put in an Intent or Bundle.
 * Every field has a default, so the JVM also gets a no-argument constructor.
 */
package com.evrodex.tvguideengine.domain.domainmodel

import java.io.Serializable

/**
 * A show airing on a channel; start and end time stamps are in seconds
 */
data class Show(
    var showId: String = "",
    var paId: String = "",
    var programmeId: String? = null,
    var channelId: String = "",
    var title: String = "",
    var description: String = "",
    var image: String = "",
    var genre: String = "",
    var specialisation: String = "",
    var startTimeMF: String = "",
    var endTimeMF: String = "",
    var startTimeStamp: Long = 0,
    var endTimeStamp: Long = 0,
    var season: String? = null,
    var link: String? = null,
    var episodeId: String? = null,
    var episodePositionInSeries: String? = null,
    var isNewSeries: Boolean = false,
    var isRepeat: Boolean = false,
    var additionalInfo: AdditionalInfo? = null
) : Serializable {

    /**
     * AdditionalInfo is Serializable too, because serializing a Show with a non-null nested field
     * that isn't Serializable would throw NotSerializableException.
     */
    data class AdditionalInfo(
        var genre: String? = null,
        var runtime: String? = null
    ) : Serializable
}
