/*
 * Gson model of a favorite show's airing: the capitalized Image, StartTimeMF and EndTimeMF keys
 * map to nullable strings.
 */
package com.evrodex.tvguideengine.data.netmodel

import com.google.gson.annotations.SerializedName

data class FavoriteShowNET(
    @SerializedName("channel") var channel: ChannelFAV,
    @SerializedName("Image") var previewPicture: String?,
    @SerializedName("StartTimeMF") var startTimeString: String?,
    @SerializedName("EndTimeMF") var endTimeString: String?
)
