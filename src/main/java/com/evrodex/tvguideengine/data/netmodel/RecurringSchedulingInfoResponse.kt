/*
 * Holds one recurring programme entry read from JSON, with every property bound to an explicit key
 * through Gson's @SerializedName and the channel carried as a nested object.
 */
package com.evrodex.tvguideengine.data.netmodel

import com.google.gson.annotations.SerializedName

/**
 * Property names and JSON keys differ in places, such as paId reading "occurenceId" and
 * specialization reading "Specialisation", so renaming a property leaves parsing unchanged while
 * editing an annotation changes which key is read.
 */
data class RecurringSchedulingInfoResponse(
    @SerializedName("id")
    var id: String,
    @SerializedName("Title")
    var title: String,
    @SerializedName("channelId")
    var channelId: String,
    @SerializedName("Description")
    var description: String,
    @SerializedName("StartTimeMF")
    var startTimeMF: String,
    @SerializedName("EndTimeMF")
    var endTimeMF: String,
    @SerializedName("Genre")
    var genre: String,
    @SerializedName("Image")
    var image: String,
    @SerializedName("occurenceId")
    var paId: String,
    @SerializedName("ProgrammeId")
    var programmeId: String,
    @SerializedName("Specialisation")
    var specialization: String,
    @SerializedName("channel")
    var channel: Channel
) {

    /**
     * Filled from the nested "channel" object, with its own name and id keys.
     */
    data class Channel(
        @SerializedName("name")
        var name: String,
        @SerializedName("id")
        var id: String
    )
}
